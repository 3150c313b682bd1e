/*
 * One EMI instalment whose id, amount, date and status are all strings.
 */
package com.android.onemode.models.retailer

data class EmiResult (
    var id: String,
    var emi_amount:String,
    var emi_date:String,
    var status:String
)
