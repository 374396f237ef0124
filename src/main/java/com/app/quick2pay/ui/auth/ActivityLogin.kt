/*
 * Drives the login screen: Continue sends the typed mobile and password through AuthVM, and the
 * observers react to the view model's results. A loginOtpRes emission opens an OTP bottom sheet,
 * which repeats appLogin with the six-digit code. A loginRes emission opens MainActivity and
 * clears this task. The forgot-password sheet requests an OTP, then posts the OTP, new password
 * and mobile as JSON. Both sheets read etMobile and etPassword from the main layout when their
 * buttons are clicked, so edits made behind a sheet are what get sent.
 */
package com.app.quick2pay.ui.auth

import android.text.method.LinkMovementMethod
import android.os.Bundle
import com.app.quick2pay.R
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityLoginBinding
import com.app.quick2pay.databinding.LayoutBottomForgotPasswordBinding
import com.app.quick2pay.databinding.LayoutBottomSheetOtpLoginBinding
import com.app.quick2pay.ui.MainActivity
import com.app.quick2pay.util.extension.VM
import com.app.quick2pay.util.extension.getLength
import com.app.quick2pay.util.extension.getString
import com.app.quick2pay.util.extension.getValue
import com.app.quick2pay.util.extension.openActivity
import com.app.quick2pay.util.extension.setSafeOnClickListener
import com.app.quick2pay.viewmodels.AuthVM
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject
import androidx.lifecycle.ViewModelProvider
import kotlin.LazyThreadSafetyMode

class ActivityLogin : BaseActivity() {

    /**
     * Inflated on first access, with no synchronization; the setContentView call in onCreate is
     * that first access.
     */
    private val binding: ActivityLoginBinding by lazy(LazyThreadSafetyMode.NONE) {ActivityLoginBinding.inflate(layoutInflater)} // ViewBinding
    /**
     * Assigned only in onInit; any observer or click that reaches it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: AuthVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        getLocationCoordinates()
        initFirebase()
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this).get(AuthVM::class.java)
        binding.tvLinkAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun addObservers() {
        viewModelDefault(viewModel)
        viewModel.loginRes.observe(this){
            // The typed mobile goes to MainActivity as an extra, and finishAffinity drops this
            // screen so Back cannot return to login.
            openActivity(this@ActivityLogin, MainActivity::class.java, getValue(binding.etMobile))
            finishAffinity()
        }

        viewModel.changePassOtpSendRes.observe(this){
            showToast(it, 1)
        }

        viewModel.changePassRes.observe(this){
            showToast(it, 1)
        }

        // Each emission builds and shows a new sheet; nothing dismisses an earlier one.
        viewModel.loginOtpRes.observe(this){
            dialogOtpLogin()
        }
    }

    override fun setUpClicks() {
        binding.btnContinue.setOnClickListener { sendOtp() }
        binding.tvSignup.setOnClickListener {
            openActivity(this@ActivityLogin, ActivityRegister::class.java)
        }
        binding.tvForgot.setOnClickListener {
            // Each else binds to the nearest if: an unticked box gives the terms toast at any
            // length, and a ticked box with 9 characters gives the username toast.
            if (binding.check.isChecked)
            if (binding.etMobile.length() == 10)
                dialogPasswordForget()
            else showToast("Please enter valid username", 2)
            else showToast("Please accept Terms and conditions")
        }
    }

    //perform otp send to mobile number for login
    private fun sendOtp(){
        val mobile = getValue(binding.etMobile)
        val password = getValue(binding.etPassword)
        // An invalid number is ignored here without any message. appLogin receives only the
        // password, and the mobile is stored under user_mobile just before it.
        if(VM.isValidMobileNumber(mobile)) {
            AppPref.setValue("user_mobile", mobile)
            viewModel.appLogin(password)
        }
    }

    //perform dialog to change password
    private fun dialogPasswordForget(){
        val dialogBinding = LayoutBottomForgotPasswordBinding.inflate(layoutInflater)
        val bottomSheet = BottomSheetDialog(this@ActivityLogin, R.style.BottomCurvedSheetDialogTheme)
        bottomSheet.setContentView(dialogBinding.root)
        bottomSheet.setCancelable(false)
        dialogBinding.imgIcon.setOnClickListener { bottomSheet.dismiss() }
        dialogBinding.tvSendOtp.setSafeOnClickListener {
            // The OTP goes to the number in the main screen's field; the sheet has no mobile input
            // of its own.
            if(getLength(binding.etMobile) != 10)
                showToast("Please enter valid number", 2)
            else {
                viewModel.getChangePasswordOtp(getString(binding.etMobile))
            }
        }
        dialogBinding.btnContinue.setSafeOnClickListener {
            val mobile = getString(binding.etMobile)
            val pin = getString(dialogBinding.etPin)
            // Needs at least 7 characters, so a 6-character "abc123" is rejected before the OTP is
            // checked.
            if (pin.isNullOrEmpty() || pin.length < 7)
                showToast("Please enter strong password", 2)
            else if (dialogBinding.otpView.getOTP().length != 6)
                showToast("Enter 6 digit otp", 2)
            else {
                // The sheet closes before the request, so the result appears only as a toast from
                // the changePassRes observer.
                bottomSheet.dismiss()
                val param = JSONObject()
                param.put("otp",dialogBinding.otpView.getOTP())
                param.put("password", pin)
                param.put("mobile", mobile)
                viewModel.changePassRequest(param)
            }
        }
        bottomSheet.show()
    }

    //perform otp login
    private fun dialogOtpLogin() {
        val dialogBinding = LayoutBottomSheetOtpLoginBinding.inflate(layoutInflater)
        val bottomSheet = BottomSheetDialog(this@ActivityLogin, R.style.BottomCurvedSheetDialogTheme)
        bottomSheet.setContentView(dialogBinding.root)
        bottomSheet.setCancelable(false)
        // The +91 prefix is fixed text placed before whatever the mobile field holds.
        dialogBinding.tvSubtitle.text = "Please enter otp send on mobile\n+91${getString(binding.etMobile)}"
        dialogBinding.imgIcon.setOnClickListener { bottomSheet.dismiss() }

        dialogBinding.tvSendOtp.setSafeOnClickListener {
            // Resend closes this sheet and repeats the password-only login; a further loginOtpRes
            // emission would open a fresh sheet.
            bottomSheet.dismiss()
            viewModel.appLogin(getString(binding.etPassword))
        }

        dialogBinding.btnContinue.setSafeOnClickListener {
            //perform otp veification
            if (dialogBinding.otpView.getOTP().length != 6)
                showToast("Enter 6 digit otp", 2)
            else {
                bottomSheet.dismiss()
                // The retry sends the password again, read from the main field, together with the
                // code.
                viewModel.appLogin(getString(binding.etPassword),dialogBinding.otpView.getOTP())
            }
        }
        bottomSheet.show()
    }
}
