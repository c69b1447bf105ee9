package id.alberix.desa.data

import kotlinx.serialization.json.Json

/** Konfigurasi JSON bersama: kunci tak dikenal diabaikan, null atau kunci hilang memakai default. */
object JsonCfg {
    val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        isLenient = true
        // Defaults are written when encoding, so request bodies carry every field.
        encodeDefaults = true
    }
}
