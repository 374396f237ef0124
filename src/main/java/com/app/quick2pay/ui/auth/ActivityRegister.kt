/*
 * Registration screen that collects nine text fields, validates them locally and submits them as
 * one JSON object through AuthVM. A registerRes emission shows the returned message as a toast and
 * closes the screen; loading and errors come from viewModelDefault.
 */
package com.app.quick2pay.ui.auth

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityRegisterBinding
import com.app.quick2pay.util.extension.VM
import com.app.quick2pay.util.extension.getString
import com.app.quick2pay.viewmodels.AuthVM
import org.json.JSONObject

class ActivityRegister : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityRegisterBinding.inflate(layoutInflater) }
    private lateinit var viewModel: AuthVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[AuthVM::class.java]
    }

    override fun addObservers() {
        viewModelDefault(viewModel)
        viewModel.registerRes.observe(this) {
            showToast(it, 1)
            closeActivity()
        }
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener { closeActivity() }
        binding.btnRegister.setOnClickListener {
            // Map keys become the JSON field names sent to register, so renaming a key changes the
            // request body.
            val fields = with(binding) {
                mapOf(
                    "name" to etName, "mobile" to etMobile, "email" to etEmail, "shopname" to etShop, "address" to etAddress,
                    "city" to etCity, "state" to etState, "pincode" to etPincode, "password" to etPassword
                ).mapValues { it.value.getString() }
            }
            when {
                // Checks run in order and stop at the first failure: any empty field, then the
                // mobile number, then the password length, where 6 characters are rejected and 7
                // pass.
                fields.values.any { it.isEmpty() } -> showToast("Please fill all the fields", 2)
                !VM.isValidMobileNumber(fields["mobile"]) -> showToast("Please enter valid mobile number", 2)
                fields.getValue("password").length < 7 -> showToast("Please enter strong password", 2)
                else -> viewModel.register(JSONObject(fields))
            }
        }
    }
}
