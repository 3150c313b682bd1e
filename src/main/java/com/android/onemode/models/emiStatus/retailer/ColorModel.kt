/*
 * Holds theming and identity values read from JSON as one mutable record: two IMEI strings,
 * colours as hex text, image and logo URLs, names and a policy link. Every property has a default,
 * so Kotlin also emits a no-argument constructor, and Gson keeps those defaults for any key
 * missing from the JSON. toString turns the values into one line of text.
 */
package com.android.onemode.models.emiStatus.retailer

import com.google.gson.annotations.SerializedName

/**
 * Each JSON key is fixed by its SerializedName, so renaming a property does not change the key it
 * is read from. Colours stay as text such as "#ffffff" and are not parsed here, so a malformed
 * value passes through unchanged.
 */
data class ColorModel(
    @SerializedName("imei1") var imei1: String = "",
    @SerializedName("imei2") var imei2: String = "",
    @SerializedName("primary_color") var primaryColor: String = "#0A1F4A",
    @SerializedName("secondary_color") var secondaryColor: String = "#B52704",
    @SerializedName("card_primary_color") var cardPrimaryColor: String = "#DBBB56",
    @SerializedName("card_secondary_color") var cardSecondaryColor: String = "#ffffff",
    @SerializedName("bg_color") var bgColor: String = "#0A1F4A",
    @SerializedName("text_primary_color") var textPrimaryColor: String = "#000000",
    @SerializedName("text_secondary_color") var textSecondaryColor: String = "#ffffff",
    @SerializedName("text_ternary_color") var textTernaryColor: String = "#F41414",
    @SerializedName("icon_tint_color_1") var iconTintColor1: String = "#000000",
    @SerializedName("icon_tint_color_2") var iconTintColor2: String = "#82C5FB",
    @SerializedName("bg_image") var bgImage: String = "",
    @SerializedName("company_name") var companyName: String = "Acme Devices 2",
    @SerializedName("company_logo") var companyLogo: String = "https://res.cloudinary.com/demo/image/upload/v1312461204/sample.jpg",
    @SerializedName("product_logo") var productLogo: String = "https://res.cloudinary.com/demo/image/upload/v1312461204/sample.jpg",
    @SerializedName("privacy_policy") var privacyPolicy: String = "https://www.google.com/",
    @SerializedName("product_name") var productName: String = "Acme Vault"
) {
    // Overrides the generated data-class toString, so adding or renaming a property does not
    // update this text by itself.
    override fun toString(): String =
        "ColorModel{imei1='$imei1', imei2='$imei2', primaryColor='$primaryColor', " +
            "secondaryColor='$secondaryColor', cardPrimaryColor='$cardPrimaryColor', " +
            "cardSecondaryColor='$cardSecondaryColor', bgColor='$bgColor', " +
            "textPrimaryColor='$textPrimaryColor', textSecondaryColor='$textSecondaryColor', " +
            "textTernaryColor='$textTernaryColor', iconTintColor1='$iconTintColor1', " +
            "iconTintColor2='$iconTintColor2', bgImage='$bgImage', companyName='$companyName', " +
            "companyLogo='$companyLogo', productLogo='$productLogo', privacyPolicy='$privacyPolicy'}"
}
