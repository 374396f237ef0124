/*
 * Shared helpers for the Robolectric tests, which run the real screens and view models against a
 * live backend. Login and registration go through AuthVM, and the one-time password is read from
 * stubs/sms_outbox.txt. waitFor is the common way to wait for asynchronous replies: it drains the
 * main looper while real time passes. The other helpers open activities from intents the app
 * started, read dialogs and toasts, type and click by view id, force RecyclerView rows to be laid
 * out, and reach the home screen, reports and receipts. form, fill and press handle screens whose
 * fields have no ids.
 */
package com.app.quick2pay

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.ui.MainActivity
import com.app.quick2pay.ui.reciept.TransactionReceipt
import com.app.quick2pay.viewmodels.AuthVM
import com.app.quick2pay.viewmodels.HomeVM
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Default mobile used by login, and the account whose seeded data the report tests expect.
 */
const val RETAILER = "9876543210"

/**
 * Runs all queued main-looper work and then tests cond, every 20 ms, for up to 15 seconds of
 * wall-clock time. Real time is needed because network replies arrive from other threads. On
 * timeout, the test fails and names what.
 */
fun waitFor(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(20)
    }
    fail("Timed out waiting for $what")
}

/**
 * Takes the last outbox line that starts with the mobile and uses its final six characters as the
 * code. It throws NoSuchElementException when no such line exists.
 */
fun lastOtp(mobile: String) = File("stubs/sms_outbox.txt").readLines().last { it.startsWith(mobile) }.takeLast(6)

/**
 * Clears the static path cache of FileProvider by reflection, so a strategy cached in an earlier
 * test is not reused. Logging in then takes two calls: one with only the password, which triggers
 * the OTP, and one with the OTP read from the outbox.
 */
fun login(mobile: String = RETAILER, password: String = "asha@1234") {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    AppPref.setValue("user_mobile", mobile)
    val vm = AuthVM()
    vm.appLogin(password)
    waitFor("OTP") { vm.loginOtpRes.value != null }
    vm.appLogin(password, lastOtp(mobile))
    waitFor("login") { vm.loginRes.value != null }
}

fun registerAccount(mobile: String) {
    val vm = AuthVM()
    vm.register(JSONObject(mapOf("name" to "Neha", "mobile" to mobile, "email" to "n@x.in", "shopname" to "Neha Store",
        "address" to "4 Lake Road", "city" to "Nashik", "state" to "MH", "pincode" to "422001", "password" to "first@123")))
    // The wait also ends on an error, so registering a number that already exists does not time
    // out.
    waitFor("account") { vm.registerRes.value != null || vm.error.value != null }
}

fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

/**
 * nextStartedActivity removes each intent it returns, so the last non-null one is kept between
 * polls. Intents for other screens are used up while waiting, and only an intent naming screen
 * ends the wait.
 */
fun awaitStart(activity: Activity, screen: Class<*>): Intent {
    var intent: Intent? = null
    waitFor(screen.simpleName) { intent = nextStarted(activity) ?: intent; intent?.component?.className == screen.name }
    return intent!!
}

fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(screen, intent).setup().get()

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/**
 * Returns the message of the last AlertDialog still showing, or null when none is showing.
 */
fun dialogMessage(): String? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }
    ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

fun answerTo(action: () -> Unit): String? {
    val old = dialogMessage()
    action()
    waitFor("answer") { dialogMessage() != old }
    return dialogMessage()
}

/**
 * Advances the shadow clock by one second before clicking, so delayed work posted by an earlier
 * step runs first.
 */
fun View.tap() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    performClick()
}

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

fun Activity.click(id: Int) = view<View>(id).tap()

fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

fun Activity.text(id: Int) = text(window.decorView, id)

/**
 * The latest dialog created, even if it has since been dismissed.
 */
fun sheet(): Dialog = ShadowDialog.getLatestDialog()

fun Dialog.click(id: Int) = findViewById<View>(id)!!.tap()

fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

/**
 * Matches the label against each item's toString and throws if none matches. The click goes
 * through the list's item-click listener, using a freshly made view for that row.
 */
fun chooseItem(label: String) {
    val list = (sheet() as AlertDialog).listView
    val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
    list.performItemClick(list.adapter.getView(index, null, list), index, 0)
}

/**
 * A new HomeVM is used on each call, so the value is a fresh server reply and not a cached one.
 */
fun balances() = HomeVM().run {
    getBalance()
    waitFor("balance") { walletBalRes.value != null }
    walletBalRes.value!!
}

fun mainBalance() = balances().mainWallet

/**
 * Measures and lays the list out at a fixed 1000 by 5000 so its view holders get bound. A row
 * beyond that height has no holder, and the !! throws.
 */
fun RecyclerView.row(position: Int): View {
    measure(0, 0)
    layout(0, 0, 1000, 5000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun RecyclerView.count() = adapter?.itemCount ?: 0

/**
 * Sets the spinner and calls the layout's private listener by reflection, which is what a real
 * swipe would trigger.
 */
fun refresh(swipe: SwipeRefreshLayout) = swipe.apply {
    isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/**
 * The home screen counts as ready once the service list has three sections and the main wallet
 * amount is filled in.
 */
fun openHome(): MainActivity = open(MainActivity::class.java).also { main ->
    waitFor("home") { main.view<RecyclerView>(R.id.rvService).count() == 3 && main.text(R.id.tvMainWallet).isNotEmpty() }
}

/**
 * Each row of the section holds a nested grid, rvItems. All grid cells are flattened in order, and
 * the first whose tvServiceMore text equals label is returned.
 */
fun MainActivity.homeItem(section: Int, label: String): View {
    val rows = view<RecyclerView>(section)
    return (0 until rows.count()).flatMap { i ->
        val grid = rows.row(i).findViewById<RecyclerView>(R.id.rvItems)!!
        (0 until grid.count()).map { grid.row(it) }
    }.first { text(it, R.id.tvServiceMore) == label }
}

/**
 * Picks the report from the home screen's list dialog and opens whichever activity class the
 * started intent names. It waits until rows arrive or the no-data view shows, and checks that the
 * title equals the label.
 */
fun openReport(label: String): Pair<Activity, RecyclerView> {
    val main = openHome()
    main.click(R.id.tvTxnReportBtn)
    chooseItem(label)
    val intent = nextStarted(main)!!
    @Suppress("UNCHECKED_CAST")
    val report = open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    val rows = report.view<RecyclerView>(R.id.rvList)
    waitFor(label) { rows.count() > 0 || report.view<View>(R.id.tvNoData).visibility == View.VISIBLE }
    assertEquals(label, report.text(R.id.tvTitle))
    return report to rows
}

fun receipt(from: Activity) = open(TransactionReceipt::class.java, awaitStart(from, TransactionReceipt::class.java))

fun TransactionReceipt.details() = view<LinearLayout>(R.id.secRows).let { rows ->
    (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }
}

/**
 * Returns the children of the root layout under the content view, in order.
 */
fun Activity.form(): List<View> = (view<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
    .let { form -> (0 until form.childCount).map { form.getChildAt(it) } }

/**
 * Fills the EditTexts in order with the values. zip stops at the shorter list, so extra values or
 * fields are left alone.
 */
fun Activity.fill(vararg values: String) = form().filterIsInstance<EditText>().zip(values).forEach { (f, v) -> f.setText(v) }

fun Activity.press(label: String) = form().filterIsInstance<Button>().first { it.text == label }.tap()
