// STAND-IN of the village server (not the real one): renders a letter's data as a one-page PDF.
package villageserver

import java.io.ByteArrayOutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName

fun letterPdf(call: Call, l: Rec): ByteArray = with(call) {
    if (l["subject"] == null) fail(422, "Surat belum disiapkan.")
    val v = db.cfg("village")
    val u = db.user(l.longOf("user_id"))
    val r = u?.let { residentOf(it) }
    val signer = db.user(l.longOf("signer_user_id"))
    val lines = mutableListOf<Pair<String, Boolean>>()
    fun add(s: String, bold: Boolean = false) = lines.add(s to bold)
    add("PEMERINTAH KABUPATEN ${v["kabupaten"]}".uppercase(), true)
    add("KECAMATAN ${v["kecamatan"]} - DESA ${v["name"]}".uppercase(), true)
    add(""); add(l.stringOf("subject")!!.uppercase(), true)
    add("Nomor: ${l["number"] ?: "(belum bernomor - DRAF)"}"); add("")
    add("Yang bertanda tangan di bawah ini menerangkan bahwa:")
    add("Nama: ${r?.get("nama_lengkap") ?: u?.get("name") ?: "-"}")
    add("NIK: ${r?.get("nik") ?: "-"}")
    add("Tempat/tanggal lahir: ${r?.get("tempat_lahir") ?: "-"}, ${r?.get("tanggal_lahir") ?: "-"}")
    add("Alamat: ${r?.get("alamat") ?: "-"}, ${unitLabel(r?.let { unit(it.longOf("unit_id")) })}"); add("")
    l.stringOf("body_text")!!.split("\n").forEach { p -> wrap(p, 90).forEach { add(it) } }
    add(""); add("Surat ini dibuat untuk keperluan: ${l["keperluan"]}."); add("")
    add("${v["name"]}, ${(l.stringOf("approved_at") ?: l.stringOf("created_at")).orEmpty().take(10)}")
    add(l.stringOf("signer_capacity") ?: "Kepala Desa ${v["name"]}")
    add(if (l["status"] == "approved") (if (l.stringOf("signature_type")?.contains("wet") == true) "(ditandatangani basah)" else "(ditandatangani elektronik)") else "(menunggu tanda tangan)")
    add(signer?.stringOf("name") ?: "")
    PDDocument().use { doc ->
        val page = PDPage(PDRectangle.A4).also { doc.addPage(it) }
        val font = PDType1Font(FontName.HELVETICA)
        val bold = PDType1Font(FontName.HELVETICA_BOLD)
        PDPageContentStream(doc, page).use { cs ->
            var y = page.mediaBox.height - 60
            for ((text, isBold) in lines) {
                cs.beginText(); cs.setFont(if (isBold) bold else font, 11f); cs.newLineAtOffset(56f, y)
                cs.showText(text.map { if (it.code in 32..126 || it.code in 160..255) it else '?' }.joinToString("")); cs.endText()
                y -= 16
            }
        }
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }
}

private fun wrap(text: String, width: Int): List<String> {
    val out = mutableListOf<String>()
    var line = ""
    for (w in text.split(' ')) {
        if (line.isNotEmpty() && line.length + w.length + 1 > width) { out.add(line); line = w } else line = if (line.isEmpty()) w else "$line $w"
    }
    return out + line
}
