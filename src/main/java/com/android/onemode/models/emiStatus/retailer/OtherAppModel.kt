/*
 * Describes one other_apps entry, which Gson fills from the JSON key in each property's
 * SerializedName, so name is read from product_name while fullname keeps its own key.
 */
package com.android.onemode.models.emiStatus.retailer

import com.google.gson.annotations.SerializedName

data class OtherAppModel(
    @SerializedName("icon")
    val icon: String,
    @SerializedName("product_name")
    val name: String,
    @SerializedName("download_url")
    val downloadUrl: String,
    @SerializedName("package_name")
    val packageName: String,
    @SerializedName("package_class_name")
    val packageClassName: String,
    @SerializedName("fullname")
    val fullname: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("anti_theft_code")
    val anti_theft_code: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("product_org_id")
    val product_org_id: String
) {
    /**
     * Replaces the generated data-class text with a braced form that single-quotes each of the ten
     * properties; ConfigurationResult's toString embeds this text for every other_apps entry.
     */
    override fun toString(): String {
        return "OtherAppModel{icon='$icon', name='$name', downloadUrl='$downloadUrl', packageName='$packageName', packageClassName='$packageClassName', fullname='$fullname', email='$email', anti_theft_code='$anti_theft_code', mobile='$mobile', product_org_id='$product_org_id'}"
    }
}
