package id.alberix.desa.ui

import id.alberix.desa.data.Repo

/** Kirim data identitas KYC lewat [Repo.identityData]. */
suspend fun identitySubmit(fields: Map<String, String>) {
    // Field keys must match what Repo.identityData expects: nik, no_kk, nama.
    Repo.identityData(fields)
}
