package com.android.onemode.models.emiStatus.retailer

import com.google.gson.annotations.SerializedName as b_2

/**
 * Every property has a default, so a no-argument instance is a complete theme. Colours stay
 * "#RRGGBB" strings and are never parsed here, so a malformed value passes through unchanged. The
 * imei fields and bgImage default to empty, not null.
 */
data class ColorModel(
    @b_2("imei1") var imei1: String = "",
    @b_2("imei2") var imei2: String = "",
    @b_2("primary_color") var primaryColor: String = "#0A1F4A",
    @b_2("secondary_color") var secondaryColor: String = "#B52704",
    @b_2("card_primary_color") var cardPrimaryColor: String = "#DBBB56",
    @b_2("card_secondary_color") var cardSecondaryColor: String = "#ffffff",
    @b_2("bg_color") var bgColor: String = "#0A1F4A",
    @b_2("text_primary_color") var textPrimaryColor: String = "#000000",
    @b_2("text_secondary_color") var textSecondaryColor: String = "#ffffff",
    @b_2("text_ternary_color") var textTernaryColor: String = "#F41414",
    @b_2("icon_tint_color_1") var iconTintColor1: String = "#000000",
    @b_2("icon_tint_color_2") var iconTintColor2: String = "#82C5FB",
    @b_2("bg_image") var bgImage: String = "",
    @b_2("company_name") var companyName: String = "Acme Devices 2",
    @b_2("company_logo") var companyLogo: String = "https://res.cloudinary.com/demo/image/upload/v1312461204/sample.jpg",
    @b_2("product_logo") var productLogo: String = "https://res.cloudinary.com/demo/image/upload/v1312461204/sample.jpg",
    @b_2("privacy_policy") var privacyPolicy: String = "https://www.google.com/",
    @b_2("product_name") var productName: String = "Acme Vault"
) {
    /**
     * Written by hand so the output keeps this field list and the ColorModel{...} layout in place
     * of the generated data-class text.
     */
    override fun toString(): String =
        "ColorModel{imei1='$imei1', imei2='$imei2', primaryColor='$primaryColor', " +
            "secondaryColor='$secondaryColor', cardPrimaryColor='$cardPrimaryColor', " +
            "cardSecondaryColor='$cardSecondaryColor', bgColor='$bgColor', " +
            "textPrimaryColor='$textPrimaryColor', textSecondaryColor='$textSecondaryColor', " +
            "textTernaryColor='$textTernaryColor', iconTintColor1='$iconTintColor1', " +
            "iconTintColor2='$iconTintColor2', bgImage='$bgImage', companyName='$companyName', " +
            "companyLogo='$companyLogo', productLogo='$productLogo', privacyPolicy='$privacyPolicy'}"
}
