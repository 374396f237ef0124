/*
 * Robolectric tests that drive the payment flows through the app's own screens: mobile and DTH
 * recharge, number checks, BBPS bill payment, and money transfer to a new remitter and
 * beneficiary. @Before logs in as the default retailer. Each flow starts from the home screen, and
 * every next activity is opened by hand from the intent the previous one started. Results are read
 * from dialogs and toasts, wallet debits are checked by comparing mainBalance before and after,
 * and the matching report is opened to find the new row first.
 */
package com.app.quick2pay

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.quick2pay.network.LocalCache
import com.app.quick2pay.ui.bbps.BbpsProviderList
import com.app.quick2pay.ui.payout.ActivityBenList
import com.app.quick2pay.ui.recharge.ActivityEnterNumber
import com.app.quick2pay.ui.recharge.ActivitySelectPlanAndPay
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @Before
    fun logIn() = login()

    /**
     * Taps the home tile named by label, enters the number, picks the operator and an optional
     * circle from list dialogs, and types the amount. It returns the message of the dialog the pay
     * click brings up. Circle is null for DTH, where no circle is picked.
     */
    private fun recharge(label: String, number: String, amount: String, operator: String, circle: String? = null): String? {
        val main = openHome()
        main.homeItem(R.id.rvService, label).tap()
        // Opening the next screen with the started intent carries over the extras the app put on
        // it, such as the service type.
        val enter = open(ActivityEnterNumber::class.java, nextStarted(main))
        enter.type(R.id.etNumber, number)
        enter.click(R.id.btnContinue)
        val pay = open(ActivitySelectPlanAndPay::class.java, nextStarted(enter))
        assertEquals(number, pay.text(R.id.tvNumber))
        // chooseItem throws when no item matches, so the operator list must not be opened before
        // CIRCLE_DATA has been filled.
        waitFor("operators") { LocalCache.CIRCLE_DATA.isNotEmpty() }
        pay.click(R.id.tvOperator)
        chooseItem(operator)
        if (circle != null) {
            pay.click(R.id.tvCircle)
            chooseItem(circle)
        }
        pay.type(R.id.etAmount, amount)
        // answerTo waits for a message that differs from the one already shown, so a dialog left
        // from an earlier recharge is not taken as this answer.
        return answerTo { pay.click(R.id.btnPay) }
    }

    @Test
    fun mobileAndDthRechargeDebitTheWalletAndReport() {
        // before is read again after the first recharge, so each check sees only its own debit;
        // for example, 1000 falls to 851 after Rs 149, then 851 to 601 after Rs 250.
        var before = mainBalance()
        assertEquals("Recharge of Rs 149 for 9811122233 successful", recharge("Mobile", "9811122233", "149", "Jio", "Delhi NCR"))
        assertEquals(before - 149, mainBalance(), 0.001)
        before = mainBalance()
        assertEquals("Recharge of Rs 250 for 300123456 successful", recharge("DTH", "300123456", "250", "Tata Play"))
        assertEquals(before - 250, mainBalance(), 0.001)
        val rows = openReport("Recharge Report").second
        // The DTH recharge, made second, is expected at row 0, so the report must list the newest
        // entry first.
        assertEquals(listOf("300123456", "9811122233"), (0..1).map { text(rows.row(it), R.id.tvMobile) })
    }

    @Test
    fun enterNumberChecks() {
        // Each pair is a number the screen must refuse for its type, and the refusal shows as no
        // started intent. The message names the failing pair.
        for ((type, number) in listOf("MOBILE" to "98111", "DTH" to "123456")) {
            val enter = open(ActivityEnterNumber::class.java, Intent().putExtra("DATA", type))
            enter.type(R.id.etNumber, number)
            enter.click(R.id.btnContinue)
            assertNull("$type $number", nextStarted(enter))
        }
    }

    @Test
    fun billPaidThroughProviderListAppearsInBbpsReport() {
        val before = mainBalance()
        val list = open(BbpsProviderList::class.java, Intent().putExtra("DATA", "electricity"))
        val rows = list.view<RecyclerView>(R.id.rvList)
        // The provider rows arrive asynchronously, so the test polls until both are bound, then
        // taps the second one, which the later dialog names as BESCOM.
        waitFor("providers") { rows.count() == 2 }
        rows.row(1).tap()
        // Continue is pressed once with the fields empty, to see the customer-number check before
        // the valid values are typed.
        sheet().click(R.id.btnContinue)
        assertEquals("Please enter customer number", latestToast())
        sheet().type(R.id.etNumber, "BES55501")
        sheet().type(R.id.etAmount, "620")
        sheet().click(R.id.btnContinue)
        // The reply comes back after a network call, so the test polls for the exact message
        // rather than for any change.
        waitFor("answer") { dialogMessage() == "Bill of Rs 620 paid to BESCOM" }
        assertEquals(before - 620, mainBalance(), 0.001)
        val (report, bills) = openReport("BBPS Report")
        // For bills, the customer number is shown in the tvRRN view of the newest row, and a bill
        // without a due date shows NA on its receipt.
        assertEquals("BES55501", text(bills.row(0), R.id.tvRRN))
        bills.row(0).tap()
        assertTrue("Due Date: NA" in receipt(report).details())
    }

    /**
     * Enters a mobile number the server does not know, waits for the sheet to reveal the name
     * field with the not-registered notice, registers the name, and opens the beneficiary list.
     * awaitStart polls because that screen only starts after the server replies.
     */
    private fun moveFund(mobile: String, name: String): ActivityBenList {
        val main = openHome()
        main.click(R.id.secMoveFund)
        sheet().type(R.id.etMobile, mobile)
        sheet().click(R.id.btnContinue)
        waitFor("register") { sheet().findViewById<View>(R.id.etName)?.visibility == View.VISIBLE }
        assertEquals("Remitter not registered, please register", sheet().findViewById<TextView>(R.id.tvInfo)!!.text)
        sheet().type(R.id.etName, name)
        sheet().click(R.id.btnContinue)
        return open(ActivityBenList::class.java, awaitStart(main, ActivityBenList::class.java))
    }

    private fun pay(list: ActivityBenList, amount: String): String? {
        list.view<RecyclerView>(R.id.rvList).row(0).tap()
        sheet().type(R.id.etAmount, amount)
        return answerTo { sheet().click(R.id.btnContinue) }
    }

    @Test
    fun newRemitterAddsABeneficiaryPaysAndShowsInCustomers() {
        // Builds a fresh ten-digit number from an 8 and the last nine digits of nanoTime, padded
        // with zeros, so every run registers a new remitter; for example, a nanoTime ending in
        // 000000042 gives 8000000042.
        val mobile = "8" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')
        val list = moveFund(mobile, "Kiran Rao")
        waitFor("empty list") { list.view<View>(R.id.tvNoData).visibility == View.VISIBLE }
        list.click(R.id.btnAdd)
        listOf(R.id.etName to "Kiran Rao", R.id.etAccount to "1234567890", R.id.etIfsc to "icic0001234", R.id.etBankName to "ICICI Bank")
            .forEach { (id, text) -> sheet().type(id, text) }
        sheet().click(R.id.btnContinue)
        waitFor("added") { list.view<RecyclerView>(R.id.rvList).count() == 1 }
        val before = mainBalance()
        // The oversized amount is refused without a debit. The Rs 500 payment then costs 510 in
        // total, 500 plus a Rs 10 charge, which is the figure checked against before.
        assertEquals("Insufficient balance", pay(list, "99999999"))
        assertEquals("Rs 500 paid to Kiran Rao (charge Rs 10)", pay(list, "500"))
        assertEquals(before - 510, mainBalance(), 0.001)
        val report = openReport("Payout Report").second.row(0)
        assertEquals("1234567890", text(report, R.id.tvMobile))
        assertEquals("₹ 10.00", text(report, R.id.tvCharge))

        val main = openHome()
        // The customers list is expected to hold older customers as well, so the test waits for
        // more than one row and then finds this remitter by the mobile number at the end of the
        // row text. Tapping that row must start a screen carrying the mobile as an extra.
        main.selectFragment(R.id.customer)
        waitFor("customers") { (main.findViewById<RecyclerView>(R.id.rvList)?.count() ?: 0) > 1 }
        val customers = main.view<RecyclerView>(R.id.rvList)
        (0 until customers.count()).map { customers.row(it) }.first { text(it, R.id.tvServiceMore).endsWith(mobile) }.tap()
        assertEquals(mobile, nextStarted(main)!!.getStringExtra("mobile"))
    }

    @Test
    fun sheetChecksMobileAndName() {
        openHome().click(R.id.secMoveFund)
        // A five-digit mobile is refused by toast before any network call, since the toast is read
        // at once.
        sheet().type(R.id.etMobile, "12345")
        sheet().click(R.id.btnContinue)
        assertEquals("Please enter valid mobile number", latestToast())
        sheet().type(R.id.etMobile, "8000000009")
        sheet().click(R.id.btnContinue)
        // 8000000009 is expected to be unregistered, so the name field appears. Pressing continue
        // with no name typed must then give the name toast.
        waitFor("register") { sheet().findViewById<View>(R.id.etName)?.visibility == View.VISIBLE }
        sheet().click(R.id.btnContinue)
        assertEquals("Please enter remitter name", latestToast())
    }
}
