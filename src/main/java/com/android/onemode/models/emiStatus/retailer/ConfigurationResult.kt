/*
 * Holds a configuration record that Gson reads from JSON, matching each SerializedName key to its
 * property and nesting a ColorModel under colorCode and OtherAppModel entries under other_apps.
 */
package com.android.onemode.models.emiStatus.retailer

import com.google.gson.annotations.SerializedName

data class ConfigurationResult(
    @SerializedName("org_id")
    val orgId: String,
    @SerializedName("colorCode")
    val colorModel: ColorModel,
    @SerializedName("frp_email")
    val frpEmail: String,
    @SerializedName("frp_account_id")
    val frpNo: String,
    @SerializedName("privacy_policy_link")
    val privacyPolicyLink: String,
    @SerializedName("language")
    val language: String?,
    @SerializedName("support_numbers")
    val supportNumbers: List<String>,
    @SerializedName("other_apps")
    val otherApps: List<OtherAppModel>,
) {
    /**
     * Replaces the generated data-class text; a null language still appears in quotes, as 'null'.
     */
    override fun toString(): String {
        return "ConfigurationResult(orgId='$orgId', colorModel=$colorModel, frpEmail='$frpEmail', frpNo='$frpNo', privacyPolicyLink='$privacyPolicyLink', language='$language', supportNumbers=$supportNumbers, otherApps=$otherApps)"
    }
}
