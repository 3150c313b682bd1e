/*
 * Checks that Gson fills the app's reply models from JSON under their serialized key names, and
 * what a field holds when the reply leaves it out.
 */
package com.android.onemode.models

import com.android.onemode.models.emiStatus.retailer.ConfigurationPost
import com.android.onemode.models.retailer.CustomerPost
import com.android.onemode.models.retailer.SyncDataResponse
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ModelsJsonTest {
    private val gson = Gson()

    @Test
    fun repliesParseUnderTheirSerializedKeys() {
        val customer = gson.fromJson(
            """{"status":"200","response":"success","data":[{"fullname":"Asha","customer_id":"C7",
            "lockMessage":"Pay now","emidetails":[{"emi_amount":"1200"}]}]}""",
            CustomerPost::class.java,
        )
        assertEquals("success", customer.response)
        // A reply with no message key leaves message null.
        assertNull(customer.message)
        val result = customer.data!![0]
        // customer_id and lockMessage keep their JSON names, while the emidetails array lands in
        // result.data.
        assertEquals(listOf("Asha", "C7", "Pay now"), listOf(result.fullname, result.customer_id, result.lockMessage))
        assertEquals(1, result.data!!.size)

        val sync = gson.fromJson(
            """{"status":"200","response":"success","message":"ok","data":{"command":["LOCK","UNLOCK"]}}""",
            SyncDataResponse::class.java,
        )
        // The JSON key command fills the commands property.
        assertEquals(listOf("LOCK", "UNLOCK"), sync.data.commands)

        val config = gson.fromJson(
            """{"status":"200","response":"success","message":"ok","data":[{"org_id":"O1",
            "colorCode":{"primary_color":"#112233","company_name":"Shop"},"frp_account_id":"F9",
            "support_numbers":["100"],"other_apps":[{"product_name":"Locker","package_name":"a.b"}]}]}""",
            ConfigurationPost::class.java,
        )
        // frp_account_id fills frpNo, and colorCode fills colorModel with primary_color and
        // company_name renamed. Each other_apps entry maps product_name to name.
        val configuration = config.configurationResults[0]
        assertEquals("F9", configuration.frpNo)
        assertEquals("#112233", configuration.colorModel.primaryColor)
        assertEquals("Shop", configuration.colorModel.companyName)
        // Keys the reply leaves out keep ColorModel's defaults.
        assertEquals("#B52704", configuration.colorModel.secondaryColor)
        assertEquals("", configuration.colorModel.imei1)
        assertEquals("Locker", configuration.otherApps[0].name)
        assertEquals("a.b", configuration.otherApps[0].packageName)
    }
}
