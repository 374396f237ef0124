package com.app.quick2pay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.viewmodels.AuthVM
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The seeded retailer of stubs/data.json. */
const val RETAILER = "9876543210"
const val RETAILER_PASSWORD = "asha@1234"

/** Runs the main looper until cond holds; the backend answers on other threads. */
fun waitFor(what: String = "condition", cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(20)
    }
    fail("Timed out waiting for $what")
}

/** The last OTP the server sent to mobile, from its SMS outbox. */
fun lastOtp(mobile: String): String =
    File("stubs/sms_outbox.txt").readLines().last { it.startsWith(mobile) }.takeLast(6)

/** Logs in through AuthVM as the login screen does, so the profile and session are saved. */
fun login(mobile: String = RETAILER, password: String = RETAILER_PASSWORD) {
    AppPref.setValue("user_mobile", mobile)
    val vm = AuthVM()
    vm.appLogin(password)
    waitFor("OTP") { vm.loginOtpRes.value != null }
    vm.appLogin(password, lastOtp(mobile))
    waitFor("login") { vm.loginRes.value != null || vm.error.value != null }
    if (vm.loginRes.value == null) fail("login refused: ${vm.error.value}")
}

fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/** The message of the dialog on top, once one is showing. */
fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)
    ?.takeIf { it.isShowing }?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

fun View.tap(): Boolean {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    return performClick()
}

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

fun Activity.click(id: Int) = view<View>(id).tap()

fun latestDialog(): android.app.Dialog = ShadowDialog.getLatestDialog()

fun <T : View> android.app.Dialog.view(id: Int): T = findViewById<T>(id)!!

/** Taps after a second has passed, so a tap guarded against double taps counts. */
fun android.app.Dialog.click(id: Int) = view<View>(id).tap()

fun android.app.Dialog.type(id: Int, text: String) = view<android.widget.EditText>(id).setText(text)

fun Activity.type(id: Int, text: String) = view<android.widget.EditText>(id).setText(text)

/** Picks the item with that label in the choice dialog on top. */
fun chooseItem(label: String) {
    val list = (latestDialog() as AlertDialog).listView
    val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
    list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
}

/** The main wallet of the logged-in retailer, from the server. */
fun mainBalance(): Double {
    val vm = com.app.quick2pay.viewmodels.HomeVM()
    vm.getBalance()
    waitFor("balance") { vm.walletBalRes.value != null }
    return vm.walletBalRes.value!!.mainWallet
}

/** Creates an account on the server, once per mobile. */
fun registerAccount(mobile: String, password: String = "first@123") {
    val vm = AuthVM()
    vm.register(org.json.JSONObject(mapOf("name" to "Neha", "mobile" to mobile, "email" to "n@x.in", "shopname" to "Neha Store",
        "address" to "4 Lake Road", "city" to "Nashik", "state" to "MH", "pincode" to "422001", "password" to password)))
    waitFor("account") { vm.registerRes.value != null || vm.error.value != null }
}
