/*
 * Pairs a profile user, defaulting to ProfileUserDto(), with a resident that stays null when
 * absent.
 */
package id.alberix.desa.data

import kotlinx.serialization.Serializable

@Serializable
data class MyProfileDto(
    val user: ProfileUserDto = ProfileUserDto(),
    val resident: ProfileResidentDto? = null,
)
