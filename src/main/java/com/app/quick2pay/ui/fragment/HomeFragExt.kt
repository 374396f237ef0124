/*
 * Extension and factory functions that build HomeFrag's dialogs and bottom sheets: report picker,
 * payout remitter lookup, fund request, commission settlement, adding a bank account, and receipts
 * for AEPS and Micro ATM results. Choices live in local vars or Ref objects captured by the click
 * lambdas, so a sheet's state lasts only as long as its listeners. Validation runs on Continue,
 * one check at a time, toasting the first failure and leaving the sheet open; only a fully valid
 * form dismisses the sheet and forwards parameters to the view model or callback.
 */
package com.app.quick2pay.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseFragment
import com.app.quick2pay.databinding.LayoutBottomAddBankBinding
import com.app.quick2pay.databinding.LayoutBottomCommissionSettleBinding
import com.app.quick2pay.databinding.LayoutBottomFundRequestBinding
import com.app.quick2pay.databinding.LayoutBottomPayoutBinding
import com.app.quick2pay.model.BankAccount
import com.app.quick2pay.model.BaseModel
import com.app.quick2pay.model.FundBankModel
import com.app.quick2pay.model.TransferMode
import com.app.quick2pay.model.WalletBalance
import com.app.quick2pay.ui.LoadWalletQR
import com.app.quick2pay.ui.reciept.TransactionReceipt
import com.app.quick2pay.ui.report.BBPSTxnReport
import com.app.quick2pay.ui.report.LoadWalletFundReport
import com.app.quick2pay.ui.report.PayoutTxnReport
import com.app.quick2pay.ui.report.RechargeTxnReport
import com.app.quick2pay.util.extension.VM
import com.app.quick2pay.util.extension.getLength
import com.app.quick2pay.util.extension.getString
import com.app.quick2pay.util.extension.isBlank
import com.app.quick2pay.util.extension.openActivity
import com.app.quick2pay.util.extension.shouldVisible
import com.app.quick2pay.util.extension.toArrayString
import com.app.quick2pay.util.extension.visible
import com.app.quick2pay.viewmodels.HomeVM
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.jvm.internal.Ref
import org.json.JSONObject

fun BaseFragment.showReportListBottomSheetExt() {
    // The dialog's which index selects the same Triple, so list order is menu order; each entry
    // pairs a label with the type key and report screen.
    val reports = listOf(
        Triple("Recharge Report", "recharge", RechargeTxnReport::class.java),
        Triple("BBPS Report", "bbps", BBPSTxnReport::class.java),
        Triple("Payout Report", "payout", PayoutTxnReport::class.java),
        Triple("Fund Request Report", "fundrequest", LoadWalletFundReport::class.java)
    )
    MaterialAlertDialogBuilder(requireContext()).setItems(reports.map { it.first }.toTypedArray()) { _, which ->
        val (label, type, screen) = reports[which]
        // The report screen receives both the type key and the visible label as extras.
        openActivity(screen, Bundle().apply { putString("type", type); putString("label", label) })
    }.show()
}

/**
 * Shows a titled list; a pick writes the chosen label into this TextView and reports its index, so
 * picking the second label calls onChosen(1).
 */
fun TextView.chooseFrom(title: String, labels: List<String>, onChosen: (Int) -> Unit) {
    MaterialAlertDialogBuilder(context).setTitle(title).setItems(labels.toTypedArray()) { _, which ->
        text = labels[which]
        onChosen(which)
    }.show()
}

/**
 * Shared sheet builder; not cancellable, so back presses and outside taps leave it open and only
 * the buttons' own dismiss calls close it.
 */
private fun BaseFragment.sheet(root: View) = BottomSheetDialog(requireContext(), R.style.BottomCurvedSheetDialogTheme).apply {
    setContentView(root)
    setCancelable(false)
}

/**
 * Payout entry sheet in two modes: with isInfoShow false it asks only for a mobile number and
 * loads that remitter's beneficiaries; with it true it shows message and a name field, pre-fills
 * viewModel.remitterMobile and registers a new remitter.
 */
fun BaseFragment.openPayoutDialogExt(isInfoShow: Boolean, message: String, viewModel: HomeVM) {
    val dialogBinding = LayoutBottomPayoutBinding.inflate(layoutInflater)
    val bottomSheet = sheet(dialogBinding.root)
    dialogBinding.tvInfo.text = message
    dialogBinding.tvInfo.shouldVisible(isInfoShow)
    dialogBinding.etName.shouldVisible(isInfoShow)
    if (isInfoShow) dialogBinding.etMobile.setText(viewModel.remitterMobile)
    dialogBinding.btnCancel.setOnClickListener { bottomSheet.dismiss() }
    dialogBinding.btnContinue.setOnClickListener {
        val mobile = dialogBinding.etMobile.getString()
        // Mobile validity is checked in both modes, and the name only when the field is shown.
        if (!VM.isValidMobileNumber(mobile)) return@setOnClickListener showToast("Please enter valid mobile number", 2)
        if (isInfoShow && dialogBinding.etName.getString().isBlank()) return@setOnClickListener showToast("Please enter remitter name", 2)
        bottomSheet.dismiss()
        if (isInfoShow) viewModel.registerRemitter(mobile, dialogBinding.etName.getString()) else viewModel.getBenList(mobile)
    }
    bottomSheet.show()
}

/**
 * data.first lists deposit banks and data.second transfer modes; bank and mode start unset and are
 * filled only through the pickers.
 */
fun BaseFragment.loadFundRequestDialogExt(
    data: Pair<List<FundBankModel>, List<TransferMode>>, qrString: String, onSubmit: (JSONObject) -> Unit
) {
    val dialogBinding = LayoutBottomFundRequestBinding.inflate(layoutInflater)
    val bottomSheet = sheet(dialogBinding.root)
    var bank: FundBankModel? = null
    var mode: TransferMode? = null
    dialogBinding.tvBank.setOnClickListener {
        // Picker labels read name - account, and the chosen index maps back to the same list
        // position.
        dialogBinding.tvBank.chooseFrom("Bank", data.first.map { "${it.name} - ${it.account}" }) { bank = data.first[it] }
    }
    dialogBinding.tvMode.setOnClickListener {
        dialogBinding.tvMode.chooseFrom("Transfer mode", data.second.map { "${it.name}" }) { mode = data.second[it] }
    }
    // The QR option appears only when a non-blank QR string was given.
    dialogBinding.tvQr.shouldVisible(!qrString.isBlank())
    dialogBinding.tvQr.setOnClickListener {
        bottomSheet.dismiss()
        // Only the first bank's details accompany the QR screen; with no banks the extra is null.
        val account = data.first.firstOrNull()
        startActivity(Intent(requireContext(), LoadWalletQR::class.java).apply {
            putExtra("qrUrl", qrString)
            putExtra("accountDetails", account?.let { "${it.name}\nA/c ${it.account}\nIFSC ${it.ifsc}\n${it.branch}" })
        })
    }
    dialogBinding.btnCancel.setOnClickListener { bottomSheet.dismiss() }
    dialogBinding.btnContinue.setOnClickListener {
        // The parsed amount only drives validation; the raw text is what gets sent, so 100.50 goes
        // out exactly as typed.
        val amount = dialogBinding.etAmount.getString().toDoubleOrNull() ?: 0.0
        // First failing check wins: bank, then mode, then a positive amount, then a non-blank
        // reference.
        when {
            bank == null -> showToast("Please choose bank", 2)
            mode == null -> showToast("Please choose transfer mode", 2)
            amount <= 0 -> showToast("Please enter amount", 2)
            dialogBinding.etRef.getString().isBlank() -> showToast("Please enter reference number", 2)
            else -> {
                bottomSheet.dismiss()
                onSubmit(
                    JSONObject().put("bankId", bank?.id).put("modeId", mode?.id)
                        .put("amount", dialogBinding.etAmount.getString()).put("refNo", dialogBinding.etRef.getString())
                )
            }
        }
    }
    bottomSheet.show()
}

/**
 * Returns an observer for the user's bank list: an empty list only toasts, otherwise the picker
 * opens at once and again on each tvBank tap, storing the choice in the bank Ref that
 * commissionContinueListener reads.
 */
fun commissionBankListener(
    dialogBinding: LayoutBottomCommissionSettleBinding, fragment: HomeFrag, bank: Ref.ObjectRef<BankAccount>
) = Observer<List<BankAccount>> { banks ->
    if (banks.isEmpty()) return@Observer fragment.showToast("Please add a bank first", 2)
    val choose = {
        dialogBinding.tvBank.chooseFrom("Bank", banks.map { "${it.bankName} - ${it.accountNumber}" }) {
            bank.element = banks[it]
            // Holder, account and IFSC are shown on three lines, and the block is then made
            // visible.
            dialogBinding.secBankDetails.text = banks[it].run { "$holderName\nA/c $accountNumber\nIFSC $ifsc" }
            dialogBinding.secBankDetails.visible()
        }
    }
    dialogBinding.tvBank.setOnClickListener { choose() }
    choose()
}

/**
 * Returns the Continue handler for commission settlement; type and bank are shared Refs, so their
 * values are read at click time, not when the handler is built.
 */
fun commissionContinueListener(
    type: Ref.ObjectRef<String>, bank: Ref.ObjectRef<BankAccount>, fragment: HomeFrag,
    dialogBinding: LayoutBottomCommissionSettleBinding, bottomSheet: BottomSheetDialog
): (View) -> Unit = {
    val amount = dialogBinding.etAmount.getString()
    if ((amount.toDoubleOrNull() ?: 0.0) <= 0) {
        fragment.showToast("Please enter amount", 2)
    } else if (type.element == "BANK" && bank.element == null) {
        fragment.showToast("Please choose bank", 2)
    } else {
        bottomSheet.dismiss()
        val params = JSONObject().put("amount", amount).put("type", type.element)
        // bankId is added only for BANK, so other types send just amount and type.
        if (type.element == "BANK") params.put("bankId", bank.element.id)
        fragment.viewModel.commissionSettlement(params)
    }
}

/**
 * Closes the sheet and calls addUserBank only when bankParams returns a body; on failure the toast
 * was already shown and the sheet stays open.
 */
fun addUserBankClickListener(
    dialogBinding: LayoutBottomAddBankBinding, fragment: HomeFrag, bottomSheet: BottomSheetDialog
): (View) -> Unit = {
    bankParams(dialogBinding, fragment::showToast)?.let {
        bottomSheet.dismiss()
        fragment.viewModel.addUserBank(it)
    }
}

/**
 * Validates the add-bank form in order and returns the request body, or toasts the first failure
 * and returns null. The account needs at least 6 characters, and the IFSC is upper-cased and must
 * be four letters, a 0, then six letters or digits, so abcd0123456 is accepted and sent as
 * ABCD0123456.
 */
fun bankParams(dialogBinding: LayoutBottomAddBankBinding, showToast: (String?, Int) -> Unit): JSONObject? = with(dialogBinding) {
    when {
        etName.getString().isBlank() -> showToast("Please enter account holder name", 2)
        etAccount.getLength() < 6 -> showToast("Please enter valid account number", 2)
        !Regex("[A-Z]{4}0[A-Z0-9]{6}").matches(etIfsc.getString().uppercase()) -> showToast("Please enter valid IFSC", 2)
        etBankName.getString().isBlank() -> showToast("Please enter bank name", 2)
        else -> return JSONObject().put("name", etName.getString()).put("account", etAccount.getString())
            .put("ifsc", etIfsc.getString().uppercase()).put("bankName", etBankName.getString())
    }
    // Reached only after one of the toast branches.
    null
}

/**
 * Returns a deferred action that sets totalBalance to main plus AEPS, leaving out commission and
 * reward wallets; 100.0 and 25.5 give 125.5.
 */
fun walletTotalBalanceBlock(totalBalance: Ref.DoubleRef, balance: WalletBalance): () -> Unit = {
    totalBalance.element = balance.mainWallet + balance.aepsBalance
}

/**
 * Every key except status and message becomes a BaseModel row for the receipt; txnId comes from
 * clientRefId and amount from the key named by amountKey, and optString turns absent keys into
 * empty strings.
 */
private fun BaseFragment.openSdkReceipt(data: JSONObject, status: String, message: String, label: String, amountKey: String) {
    val rows = data.keys().asSequence().filter { it != "status" && it != "message" }
        .map { BaseModel(it, data.optString(it)) }.toList()
    openActivity(TransactionReceipt::class.java, Bundle().apply {
        putString("status", status)
        putString("txnTypeLabel", label)
        putString("txnId", data.optString("clientRefId"))
        putString("amount", data.optString(amountKey))
        putString("message", message)
        putString("response", rows.toArrayString())
    })
}

/**
 * Micro ATM results carry their own message and report the amount under txnAmount.
 */
fun BaseFragment.openMatmReceiptExt(obj: JSONObject, status: String) =
    openSdkReceipt(obj, status, obj.optString("message"), "Micro ATM", "txnAmount")

/**
 * AEPS takes its message separately and reads the amount key.
 */
fun BaseFragment.openAepsReceiptExt(data: JSONObject, status: String, message: String) =
    openSdkReceipt(data, status, message, "AEPS", "amount")
