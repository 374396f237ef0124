package com.app.quick2pay

import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.ui.MainActivity
import com.app.quick2pay.ui.auth.ActivityLogin
import com.app.quick2pay.ui.auth.ActivityRegister
import com.app.quick2pay.util.extension.VM
import com.app.quick2pay.viewmodels.AuthVM
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val mobile = "7" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')

    private fun loginScreen(password: String): ActivityLogin {
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        login.type(R.id.etMobile, mobile)
        login.type(R.id.etPassword, password)
        login.click(R.id.btnContinue)
        return login
    }

    private fun register() = registerAccount(mobile)

    @Test
    fun signUpThenLoginWithOtpOpensHome() {
        val form = Robolectric.buildActivity(ActivityRegister::class.java).setup().get()
        listOf(R.id.etName to "Neha", R.id.etMobile to mobile, R.id.etEmail to "n@x.in", R.id.etShop to "Neha Store",
            R.id.etAddress to "4 Lake Road", R.id.etCity to "Nashik", R.id.etState to "MH", R.id.etPincode to "422001",
            R.id.etPassword to "first@123").forEach { (id, text) -> form.type(id, text) }
        form.click(R.id.btnRegister)
        waitFor("sign up") { form.isFinishing }

        val login = loginScreen("first@123")
        waitFor("OTP sheet") { latestDialog() is BottomSheetDialog }
        latestDialog().type(R.id.otpView, lastOtp(mobile))
        latestDialog().click(R.id.btnContinue)
        waitFor("home") { nextStarted(login)?.component?.className == MainActivity::class.java.name }
        assertEquals("Neha", AppPref.getValue("user_name"))
        assertEquals(FirebaseMessaging.getInstance().let { var t = ""; it.getToken { s -> t = s }; t }, AppPref.getValue("fcm_token"))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Neha", main.view<TextView>(R.id.tvSName).text)
        assertEquals("4 Lake Road", main.view<TextView>(R.id.tvSAddress).text)
    }

    @Test
    fun wrongPasswordOrOtpShowsTheServersMessage() {
        register()
        loginScreen("wrong@123")
        waitFor("refusal") { dialogMessage() == "Invalid mobile or password" }
        val login = loginScreen("first@123")
        waitFor("OTP sheet") { latestDialog() is BottomSheetDialog }
        latestDialog().type(R.id.otpView, "000000".takeIf { it != lastOtp(mobile) } ?: "111111")
        latestDialog().click(R.id.btnContinue)
        waitFor("refusal") { dialogMessage() == "Invalid OTP" }
        assertNull(generateSequence { nextStarted(login) }.find { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun forgotPasswordChangesIt() {
        register()
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        login.type(R.id.etMobile, mobile)
        login.click(R.id.tvForgot)
        assertEquals("Please accept Terms and conditions", latestToast())
        login.click(R.id.check)
        login.type(R.id.etMobile, "98765")
        login.click(R.id.tvForgot)
        assertEquals("Please enter valid username", latestToast())
        login.type(R.id.etMobile, mobile)
        login.click(R.id.tvForgot)
        val sheet = latestDialog()
        sheet.click(R.id.tvSendOtp)
        waitFor("OTP") { latestToast() == "OTP sent to your mobile" }
        sheet.type(R.id.etPin, "short")
        sheet.click(R.id.btnContinue)
        assertEquals("Please enter strong password", latestToast())
        sheet.type(R.id.etPin, "second@123")
        sheet.type(R.id.otpView, "123")
        sheet.click(R.id.btnContinue)
        assertEquals("Enter 6 digit otp", latestToast())
        sheet.type(R.id.otpView, lastOtp(mobile))
        sheet.click(R.id.btnContinue)
        waitFor("change") { latestToast() == "Password changed" }
        login(mobile, "second@123")
    }

    @Test
    fun mobileRuleAndTermsLink() {
        assertTrue(VM.isValidMobileNumber("9876543210"))
        listOf("5876543210", "987654321", "98765432101", "98765x3210", null).forEach { assertFalse(VM.isValidMobileNumber(it)) }
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        val text = login.view<TextView>(R.id.tvLinkAgreement)
        val link = (text.text as Spanned).getSpans(0, text.text.length, URLSpan::class.java).single()
        link.onClick(text)
        assertEquals(link.url, nextStarted(login)?.dataString)
        assertTrue(link.url.endsWith("/terms"))
    }
}
