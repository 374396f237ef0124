/*
 * Robolectric tests of sign-up, two-step login with OTP, password reset and the terms link,
 * driving the real screens. Each test instance builds its own mobile number, and the OTP to type
 * is read back with lastOtp, so every flow runs through to its final screen or message.
 */
package com.app.quick2pay

import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.ui.MainActivity
import com.app.quick2pay.ui.auth.ActivityLogin
import com.app.quick2pay.ui.auth.ActivityRegister
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * Builds a ten-digit number starting with 7 from nanoTime modulo 10^9, padded to nine digits,
     * so it passes the mobile check and differs between runs. For example, a remainder of 42 gives
     * 7000000042.
     */
    private val mobile = "7" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')

    private fun loginScreen(password: String) = open(ActivityLogin::class.java).apply {
        type(R.id.etMobile, mobile)
        type(R.id.etPassword, password)
        click(R.id.btnContinue)
    }

    private fun otpSheet() = waitFor("OTP sheet") { sheet() is BottomSheetDialog }

    /**
     * Registers, logs in with the password and then the OTP, and checks three things: home opens,
     * the stored fcm_token equals the messaging token, and the registered name and address appear
     * on the main screen.
     */
    @Test
    fun signUpThenLoginWithOtpOpensHome() {
        val form = open(ActivityRegister::class.java)
        listOf(R.id.etName to "Neha", R.id.etMobile to mobile, R.id.etEmail to "n@x.in", R.id.etShop to "Neha Store",
            R.id.etAddress to "4 Lake Road", R.id.etCity to "Nashik", R.id.etState to "MH", R.id.etPincode to "422001",
            R.id.etPassword to "first@123").forEach { (id, text) -> form.type(id, text) }
        form.click(R.id.btnRegister)
        waitFor("sign up") { form.isFinishing }
        val login = loginScreen("first@123")
        otpSheet()
        sheet().type(R.id.otpView, lastOtp(mobile))
        sheet().click(R.id.btnContinue)
        awaitStart(login, MainActivity::class.java)
        var token = ""
        FirebaseMessaging.getInstance().getToken { token = it }
        assertEquals(token, AppPref.getValue("fcm_token"))
        val main = open(MainActivity::class.java)
        assertEquals("Neha", main.text(R.id.tvSName))
        assertEquals("4 Lake Road", main.text(R.id.tvSAddress))
    }

    @Test
    fun wrongPasswordOrOtpShowsTheServersMessage() {
        registerAccount(mobile)
        loginScreen("wrong@123")
        waitFor("refusal") { dialogMessage() == "Invalid mobile or password" }
        val login = loginScreen("first@123")
        otpSheet()
        // Picks an OTP that is guaranteed to differ from the real one, so the refusal is certain.
        sheet().type(R.id.otpView, if (lastOtp(mobile) == "000000") "111111" else "000000")
        sheet().click(R.id.btnContinue)
        waitFor("refusal") { dialogMessage() == "Invalid OTP" }
        // Drains every started intent to prove that none of them opened the home screen.
        assertNull(generateSequence { nextStarted(login) }.find { it.component?.className == MainActivity::class.java.name })
    }

    /**
     * Walks the reset checks in order: terms accepted, valid mobile, strong password, six-digit
     * OTP. Each failing step must show its toast, and then the valid OTP changes the password,
     * which must work for the next login.
     */
    @Test
    fun forgotPasswordChecksThenChangesIt() {
        registerAccount(mobile)
        val login = open(ActivityLogin::class.java)
        login.type(R.id.etMobile, mobile)
        login.click(R.id.tvForgot)
        assertEquals("Please accept Terms and conditions", latestToast())
        login.click(R.id.check)
        login.type(R.id.etMobile, "98765")
        login.click(R.id.tvForgot)
        assertEquals("Please enter valid username", latestToast())
        login.type(R.id.etMobile, mobile)
        login.click(R.id.tvForgot)
        val sheet = sheet()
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
    fun termsLinkOpensTheTermsPage() {
        val login = open(ActivityLogin::class.java)
        val text = login.view<TextView>(R.id.tvLinkAgreement)
        // The agreement text must hold exactly one link, and clicking it must start an intent
        // whose data is that same URL.
        val link = (text.text as Spanned).getSpans(0, text.length(), URLSpan::class.java).single()
        link.onClick(text)
        assertTrue(link.url.endsWith("/terms"))
        assertEquals(link.url, nextStarted(login)?.dataString)
    }
}
