/*
 * Collects a mobile number or subscriber ID for a recharge and passes it to
 * ActivitySelectPlanAndPay. onInit stores the "DATA" extra in rechargeType and sets the title,
 * hint and length limit. The continue click uses that stored type to choose a validation rule,
 * then forwards the type and text as "R_TYPE" and "NUMBER".
 */
package com.app.quick2pay.ui.recharge

import android.content.Intent
import android.os.Bundle
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityEnterNumberBinding
import com.app.quick2pay.util.extension.VM
import com.app.quick2pay.util.extension.getLength
import com.app.quick2pay.util.extension.getString
import com.app.quick2pay.util.extension.setMaxLength
import kotlin.LazyThreadSafetyMode

class ActivityEnterNumber : BaseActivity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityEnterNumberBinding.inflate(layoutInflater) }
    private var rechargeType: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        // Prefixing "" turns a missing extra into the text "null", so rechargeType is never null
        // but then matches no branch.
        rechargeType = "" + intent.getStringExtra("DATA")

        // Any other value keeps the layout's default title and hint.
        when (rechargeType) {
            "MOBILE" -> {
                binding.tvTitle.text = "Mobile Recharge"
                binding.etNumber.hint = "Enter Mobile Number"
                binding.etNumber.setMaxLength(10)
            }
            "DTH" -> {
                binding.tvTitle.text = "DTH Recharge"
                binding.etNumber.hint = "Enter Subscriber ID"
            }
        }

    }

    override fun setUpClicks() {
        binding.cardBack.setOnClickListener {
            closeActivity()
        }
        binding.btnContinue.setOnClickListener {
            val intent = Intent(this@ActivityEnterNumber, ActivitySelectPlanAndPay::class.java)
            intent.putExtra("R_TYPE", rechargeType)
            intent.putExtra("NUMBER", binding.etNumber.getString())
            // Only MOBILE and DTH can set this to true, so any other type never starts the next
            // screen.
            var isValid = false

            when (rechargeType) {
                "MOBILE" -> {
                    isValid = VM.isValidMobileNumber(binding.etNumber.getString())
                }
                "DTH" -> {
                    // A DTH ID needs at least seven characters: "123456" fails and "1234567"
                    // passes.
                    if (binding.etNumber.getLength() > 6) {
                        isValid = true
                    }
                }

            }

            if (isValid) {
                startActivity(intent)
            }
        }
    }
}
