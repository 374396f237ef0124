/*
 * Shows the stored support email and phone number and lets the user either dial that number or
 * open an email draft addressed to it. Every value is read from preferences once in onCreate, so
 * the subject and the click targets keep those values until the screen is created again.
 */
package com.app.quick2pay.ui

import android.os.Bundle
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivitySupportBinding
import com.app.quick2pay.util.extension.composeEmail
import com.app.quick2pay.util.extension.dialContactPhone

class ContactUs : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivitySupportBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.imgClose.setOnClickListener {
            closeActivity()
        }
        var supportEmail = AppPref.getValue("supportemail")
        var supportNumber = AppPref.getValue("supportnumber")
        binding.tvSupportEmail.text = supportEmail
        binding.tvSupportMobile.text = supportNumber
        binding.imgCall.setOnClickListener {
            dialContactPhone(this, supportNumber)
        }

        var mobile = AppPref.getValue("user_mobile")
        var name = AppPref.getValue("user_name")
        // composeEmail takes an array of recipients, and here the array holds only the support
        // address.
        var emailAddresses = arrayOf(supportEmail)
        // Example: a stored name Ravi and mobile 98xxxx gives the subject "Ticket From : Ravi
        // (98xxxx)".
        var subject = "Ticket From : ${name} (${mobile})"
        var body = "Ticket Description"

        binding.imgEmail.setOnClickListener {
            composeEmail(this, emailAddresses, subject, body)
        }
    }

    override fun setUpClicks() {

    }

}
