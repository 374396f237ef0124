/*
 * Robolectric tests of the wallet flows: a fund request and its checks, the QR screen and its
 * share, commission settlement to the wallet and to a newly added bank, and AEPS and micro ATM
 * through their SDK screens. fundSheet opens home, opens the add-fund sheet and waits for its bank
 * field. Balance checks compare snapshots from balances taken before and after each step. SDK
 * screens are opened from the intents the app started, and for micro ATM the SDK's result is
 * handed back to the main activity with receiveResult.
 */
package com.app.quick2pay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.app.quick2pay.ui.LoadWalletQR
import com.app.quick2pay.ui.MainActivity
import ipayaeps.mobile.sdk.ui.IPayAepsMainActivity
import ipaymatm.mobile.sdk.ui.XMatmTxn
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @Before
    fun logIn() = login()

    /**
     * Returns the home activity, so a caller can read the intents it starts from the sheet.
     */
    private fun fundSheet() = openHome().also {
        it.click(R.id.secAddFund)
        waitFor("fund sheet") { sheet().findViewById<View>(R.id.tvBank) != null }
    }

    @Test
    fun fundRequestIsPendingInTheReport() {
        fundSheet()
        val sheet = sheet()
        // The checks run in order: with nothing chosen the bank is missing, and once bank, mode
        // and amount are set the reference number is missing.
        sheet.click(R.id.btnContinue)
        assertEquals("Please choose bank", latestToast())
        sheet.click(R.id.tvBank)
        chooseItem("Axis Bank - 917020012345")
        sheet.click(R.id.tvMode)
        chooseItem("IMPS")
        sheet.type(R.id.etAmount, "1500")
        sheet.click(R.id.btnContinue)
        assertEquals("Please enter reference number", latestToast())
        sheet.type(R.id.etRef, "UTR778899")
        assertEquals("Fund request of Rs 1500 submitted, pending approval", answerTo { sheet.click(R.id.btnContinue) })
        // The new request is expected at row 0, still pending.
        val row = openReport("Fund Request Report").second.row(0)
        assertEquals("Axis Bank", text(row, R.id.tvMobile))
        assertEquals("pending", text(row, R.id.tvStatus))
    }

    @Test
    fun qrScreenShowsTheShopAndSharesASnapshot() {
        val main = fundSheet()
        sheet().click(R.id.tvQr)
        val intent = nextStarted(main)!!
        // The intent carries the QR image address in qrUrl, and the opened screen must show the
        // seeded shop name and address.
        assertTrue(intent.getStringExtra("qrUrl")!!.endsWith("/img/qr.png"))
        val qr = open(LoadWalletQR::class.java, intent)
        assertEquals("Asha Mobile Point", qr.text(R.id.tvShop))
        assertEquals("12 Main Road, Pune, Maharashtra, 411001", qr.text(R.id.tvAddress))
        qr.click(R.id.btnShare)
        val chooser = nextStarted(qr)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Sharing must go through a chooser wrapping an intent whose stream is a content URI, not
        // a file path.
        assertEquals("content", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        assertEquals("Fund Request QR", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Opens the commission sheet, chooses the bank option, and waits until the latest dialog is an
     * AlertDialog, the bank list. It returns the settlement sheet, not that list.
     */
    private fun bankSettlement(main: MainActivity) = main.run {
        click(R.id.secCommission)
        sheet().also { settle ->
            settle.click(R.id.rbBank)
            waitFor("banks") { sheet() is AlertDialog }
        }
    }

    @Test
    fun commissionSettlesToWalletAndToAnAddedBank() {
        val before = balances()
        val main = openHome()
        main.click(R.id.secCommission)
        sheet().click(R.id.btnContinue)
        assertEquals("Please enter amount", latestToast())
        sheet().type(R.id.etAmount, "25")
        assertEquals("Rs 25 settled to your wallet", answerTo { sheet().click(R.id.btnContinue) })
        val wallet = balances()
        // Settling to the wallet moves the amount between wallets; for example, commission 100 and
        // main 1000 become 75 and 1025.
        assertEquals(before.commissionWallet - 25, wallet.commissionWallet, 0.001)
        assertEquals(before.mainWallet + 25, wallet.mainWallet, 0.001)

        val settle = bankSettlement(main)
        // The bank list is closed unanswered so that continue hits the missing-bank check.
        sheet().dismiss()
        settle.type(R.id.etAmount, "30")
        settle.click(R.id.btnContinue)
        assertEquals("Please choose bank", latestToast())
        settle.click(R.id.imgAddBank)
        // IFSC "BAD" must be refused by its toast. It is then replaced with a valid code while the
        // other fields keep their text.
        for ((id, text) in listOf(R.id.etName to "Asha", R.id.etAccount to "778899001122", R.id.etIfsc to "BAD", R.id.etBankName to "Kotak Bank"))
            sheet().type(id, text)
        sheet().click(R.id.btnContinue)
        assertEquals("Please enter valid IFSC", latestToast())
        sheet().type(R.id.etIfsc, "KKBK0000123")
        sheet().click(R.id.btnContinue)
        // After the bank is added, a new settlement sheet must appear. bankSettlement is then run
        // again so the list, which now holds Kotak Bank, is opened from that sheet.
        waitFor("settlement again") { latestToast() == "Bank added" && sheet().findViewById<View>(R.id.rbBank) != null }
        val again = bankSettlement(main)
        chooseItem("Kotak Bank - 778899001122")
        again.type(R.id.etAmount, "30")
        assertEquals("Rs 30 settled to Kotak Bank", answerTo { again.click(R.id.btnContinue) })
        assertEquals(wallet.commissionWallet - 30, balances().commissionWallet, 0.001)
        // A bank settlement lowers only the commission wallet, by 30, and leaves the main wallet
        // as it was after the first settlement.
        assertEquals(wallet.mainWallet, balances().mainWallet, 0.001)
    }

    @Test
    fun aepsCompletesWithAReceiptAndTheServerRecordsIt() {
        val before = balances().aepsBalance
        val main = openHome()
        main.homeItem(R.id.rvService, "AEPS").tap()
        // The controller is kept so the SDK screen can be taken through pause, stop and destroy
        // after Complete is pressed. Only then is a receipt awaited from the main activity.
        val sdk = Robolectric.buildActivity(IPayAepsMainActivity::class.java, awaitStart(main, IPayAepsMainActivity::class.java)).setup()
        sdk.get().fill("200")
        sdk.get().press("Complete")
        sdk.pause().stop().destroy()
        val receipt = receipt(main)
        assertEquals("SUCCESS", receipt.text(R.id.tvStatus))
        assertEquals("₹ 200.00", receipt.text(R.id.tvAmount))
        assertTrue("txnType: CW" in receipt.details())
        // The server credits the AEPS balance on its own, so the test polls until it has risen by
        // exactly 200.
        waitFor("AEPS credit") { balances().aepsBalance == before + 200 }
    }

    /**
     * A null amount leaves the cash-withdrawal option unset, which is how the test runs a balance
     * enquiry. The SDK's result code and intent are delivered to the main activity for the
     * original request, just as a finished activity would return them.
     */
    private fun matm(main: MainActivity, amount: String?, action: String) {
        main.homeItem(R.id.rvService, "Micro ATM").tap()
        amount?.let { sheet().click(R.id.radioCW); sheet().type(R.id.etAmount, it) }
        sheet().click(R.id.btnContinue)
        val request = awaitStart(main, XMatmTxn::class.java)
        val sdk = open(XMatmTxn::class.java, request)
        sdk.press(action)
        shadowOf(main).receiveResult(request, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
    }

    @Test
    fun matmCashWithdrawalAndBalanceEnquiry() {
        val before = balances().aepsBalance
        val main = openHome()
        matm(main, "100", "Complete")
        val cash = receipt(main)
        assertEquals("₹ 100.00", cash.text(R.id.tvAmount))
        assertTrue("transType: CW" in cash.details())
        waitFor("AEPS credit") { balances().aepsBalance == before + 100 }
        matm(main, null, "Complete")
        assertTrue("transType: BE" in receipt(main).details())
        // A balance enquiry must not change the balance, which stays 100 above the starting value.
        assertEquals(before + 100, balances().aepsBalance, 0.001)
    }

    @Test
    fun matmChecksTheAmountAndShowsACancel() {
        val main = openHome()
        main.homeItem(R.id.rvService, "Micro ATM").tap()
        sheet().click(R.id.radioCW)
        // An amount of 9 must be refused with the amount toast.
        sheet().type(R.id.etAmount, "9")
        sheet().click(R.id.btnContinue)
        assertEquals("Please enter amount", latestToast())
        sheet().dismiss()
        main.homeItem(R.id.rvService, "Micro ATM").tap()
        sheet().click(R.id.btnContinue)
        // First, a cancelled result with no data is delivered; the test only goes on if the main
        // activity handles it. Then the SDK's own Cancel action must bring up the cancel dialog.
        shadowOf(main).receiveResult(awaitStart(main, XMatmTxn::class.java), Activity.RESULT_CANCELED, null)
        matm(main, "500", "Cancel")
        waitFor("cancel") { dialogMessage() == "Seems you have cancelled the transaction" }
    }
}
