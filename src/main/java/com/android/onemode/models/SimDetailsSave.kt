/*
 * Holds operator and SIM values for two slots plus one shared insertion time, all mutable strings
 * defaulting to empty.
 */
package com.android.onemode.models

data class SimDetailsSave(
    var operator1: String = "",
    var operator2: String = "",
    var sim1: String = "",
    var sim2: String = "",
    var simInsertedTime: String = ""
) {
    override fun toString(): String {
        return "SimDetailsModel(operator1='$operator1', operator2='$operator2', sim1='$sim1', sim2='$sim2', simInsertedTime='$simInsertedTime')"
    }
}
