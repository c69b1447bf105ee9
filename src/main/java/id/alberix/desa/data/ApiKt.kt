package id.alberix.desa.data

import java.util.Locale

/** Format Rupiah: Rp1.500.000 */
fun rupiah(value: Long): String {
    // Locale.US groups with commas, which are swapped for dots: 1500000 becomes "1,500,000", then
    // "Rp1.500.000".
    val s = "%,d".format(Locale.US, value).replace(',', '.')
    return "Rp$s"
}

/**
 * Whole quantities drop the decimal: 2.0 gives "2", 2.5 gives "2.5".
 */
fun qtyText(q: Double): String =
    if (q == q.toLong().toDouble()) q.toLong().toString() else q.toString()

/** URL publik web desa. */
@Suppress("ConstPropertyName")
const val DEFAULT_WEB_URL = "https://village-web.example"
