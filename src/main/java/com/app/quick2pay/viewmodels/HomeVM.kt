package com.app.quick2pay.viewmodels

import androidx.lifecycle.MutableLiveData
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.model.AFDepartment
import com.app.quick2pay.model.AepsInitiate
import com.app.quick2pay.model.BankAccount
import com.app.quick2pay.model.Beneficiary
import com.app.quick2pay.model.ExtraService
import com.app.quick2pay.model.FundBankModel
import com.app.quick2pay.model.OperatorModel
import com.app.quick2pay.model.ProductModel
import com.app.quick2pay.model.Remitter
import com.app.quick2pay.model.RemitterResponse
import com.app.quick2pay.model.ServiceModel
import com.app.quick2pay.model.TransferMode
import com.app.quick2pay.model.WalletBalance
import com.app.quick2pay.network.LocalCache
import org.json.JSONObject

/** The home screen and the services it opens: balances, catalogue, payments, fund and commission. */
class HomeVM : BaseVM() {
    val walletBalRes = MutableLiveData<WalletBalance>()
    val servicesRes = MutableLiveData<List<ServiceModel>>()
    val departmentRes = MutableLiveData<List<AFDepartment>>()
    val extraServiceRes = MutableLiveData<List<ExtraService>>()
    var extraServiceLink = ""
    val aepsInitiateRes = MutableLiveData<AepsInitiate>()
    val matmInitiateRes = MutableLiveData<AepsInitiate>()
    val newRemitterRes = MutableLiveData<String>()
    val remitterRegisterSuccess = MutableLiveData<RemitterResponse>()
    val benListRes = MutableLiveData<Remitter>()
    val remittersRes = MutableLiveData<List<Remitter>>()
    val beneficiaryRes = MutableLiveData<List<Beneficiary>>()
    val fundBankRes = MutableLiveData<Pair<List<FundBankModel>, List<TransferMode>>>()
    var loadWalletQRString = ""
    val fundRequestRes = MutableLiveData<String>()
    val userBankRes = MutableLiveData<List<BankAccount>>()
    val addUserBankRes = MutableLiveData<String>()
    val commissionSettlementRes = MutableLiveData<String>()
    val operatorRes = MutableLiveData<Boolean>()
    val providersRes = MutableLiveData<List<OperatorModel>>()
    val productsRes = MutableLiveData<List<ProductModel>>()

    /** The server's answer to a payment or an addition made on a screen of these services. */
    val messageRes = MutableLiveData<String>()

    fun getBalance() = call("wallet/balance") { walletBalRes.postValue(parse(it.get("data"))) }

    fun getServices() = call("home/services") { servicesRes.postValue(parse(it.get("data"))) }

    fun getDepartment() = call("home/departments") { departmentRes.postValue(parse(it.get("data"))) }

    fun getExtraService() = call("home/quick-links") {
        extraServiceLink = it.optString("link")
        extraServiceRes.postValue(parse(it.get("data")))
    }

    private fun location() = JSONObject().put("latitude", AppPref.getValue("latitude")).put("longitude", AppPref.getValue("longitude"))

    fun aepsInitiate() = call("aeps/initiate", location()) { aepsInitiateRes.postValue(parse(it.get("data"))) }

    fun matmInitiate(type: String, amount: String) =
        call("matm/initiate", location().put("type", type).put("amount", amount)) { matmInitiateRes.postValue(parse(it.get("data"))) }

    fun updateAepsTxn(data: JSONObject) = call("aeps/update", data) {}

    fun updateMatmTxn(data: JSONObject) = call("matm/update", data) {}

    /** A known remitter opens the beneficiary list; for an unknown one the server's message comes back. */
    var remitterMobile = ""

    fun getBenList(mobile: String) = call("payout/remitter", JSONObject().put("mobile", mobile.also { remitterMobile = it })) {
        val remitter = it.optJSONObject("data")
        if (remitter == null) newRemitterRes.postValue(it.optString("message")) else benListRes.postValue(parse(remitter))
    }

    /** The status handed on is the new remitter's mobile, which getBenList takes. */
    fun registerRemitter(mobile: String, name: String) =
        call("payout/register", JSONObject().put("mobile", mobile).put("name", name)) {
            remitterRegisterSuccess.postValue(RemitterResponse(mobile, it.optString("message")))
        }

    fun getRemitters() = call("payout/remitters") { remittersRes.postValue(parse(it.get("data"))) }

    fun getBeneficiaries(mobile: String) =
        call("payout/beneficiaries", JSONObject().put("mobile", mobile)) { beneficiaryRes.postValue(parse(it.get("data"))) }

    fun addBeneficiary(params: JSONObject) = call("payout/beneficiary-add", params) { messageRes.postValue(it.optString("message")) }

    fun payout(params: JSONObject) = call("payout/pay", params) { messageRes.postValue(it.optString("message")) }

    fun getFundBankList() = call("fund/banks") {
        val data = it.getJSONObject("data")
        loadWalletQRString = data.optString("qr")
        fundBankRes.postValue(Pair(parse(data.get("banks")), parse(data.get("modes"))))
    }

    fun addFundLoadFundRequest(params: JSONObject) = call("fund/request", params) { fundRequestRes.postValue(it.optString("message")) }

    fun getUserBank() = call("user/banks") { userBankRes.postValue(parse(it.get("data"))) }

    fun addUserBank(params: JSONObject) = call("user/bank-add", params) { addUserBankRes.postValue(it.optString("message")) }

    fun commissionSettlement(params: JSONObject) =
        call("commission/settle", params) { commissionSettlementRes.postValue(it.optString("message")) }

    /** Fills LocalCache's operator and circle lists once; later calls answer from it. */
    fun getOperators() {
        if (LocalCache.OPERATOR_DATA_MOBILE.isNotEmpty()) return operatorRes.setValue(true)
        call("recharge/operators") {
            val data = it.getJSONObject("data")
            LocalCache.OPERATOR_DATA_MOBILE = parse(data.get("mobile"))
            LocalCache.OPERATOR_DATA_DTH = parse(data.get("dth"))
            LocalCache.CIRCLE_DATA = parse(data.get("circles"))
            operatorRes.postValue(true)
        }
    }

    fun recharge(params: JSONObject) = call("recharge/pay", params) { messageRes.postValue(it.optString("message")) }

    fun getProviders(slug: String) =
        call("bbps/providers", JSONObject().put("slug", slug)) { providersRes.postValue(parse(it.get("data"))) }

    fun payBill(params: JSONObject) = call("bbps/pay", params) { messageRes.postValue(it.optString("message")) }

    fun getProducts(depId: String) =
        call("affiliate/products", JSONObject().put("depId", depId)) { productsRes.postValue(parse(it.get("data"))) }
}
