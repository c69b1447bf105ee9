package id.alberix.desa.data

/** Kesalahan API dengan kode HTTP & pesan. */
class ApiException(val code: Int, message: String) : Exception(message)
