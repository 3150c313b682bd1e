/*
 * Holds one SIM's operator, SIM value and insertion time as mutable strings that default to empty.
 */
package com.android.onemode.models

data class SimDetailsDto(
    var operator: String = "",
    var sim: String = "",
    var simInsertedTime: String = ""
) {
    override fun toString(): String {
        return "SimDetailsModel(operator1='$operator', sim1='$sim', simInsertedTime='$simInsertedTime')"
    }
}
