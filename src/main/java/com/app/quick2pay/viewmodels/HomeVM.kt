/*
 * Backs the home, payout, fund, recharge, bill and affiliate screens with one method per server
 * call, each posting its parsed result to a matching LiveData. Most methods use load, which parses
 * the reply's data field into the LiveData's type. Methods whose replies carry extra fields use
 * call directly and store those fields in plain vars before posting. messageRes is shared by
 * beneficiary add, payout, recharge and bill payment, so an observer sees the success message of
 * whichever of these ran last.
 */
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

class HomeVM : BaseVM() {
    val walletBalRes = MutableLiveData<WalletBalance>()
    val servicesRes = MutableLiveData<List<ServiceModel>>()
    val departmentRes = MutableLiveData<List<AFDepartment>>()
    val extraServiceRes = MutableLiveData<List<ExtraService>>()
    /**
     * Set on the request thread before extraServiceRes is posted, so it is already current when
     * that list reaches observers.
     */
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
    val providersRes = MutableLiveData<List<OperatorModel>>()
    val productsRes = MutableLiveData<List<ProductModel>>()

    val messageRes = MutableLiveData<String>()

    fun getBalance() = load("wallet/balance", walletBalRes)

    fun getServices() = load("home/services", servicesRes)

    fun getDepartment() = load("home/departments", departmentRes)

    fun getExtraService() = call("home/quick-links") {
        extraServiceLink = it.optString("link")
        extraServiceRes.postValue(parse(it.get("data")))
    }

    /**
     * Builds a new object on every call, so keys that matmInitiate adds never carry over into
     * aepsInitiate.
     */
    private fun location() = JSONObject().put("latitude", AppPref.getValue("latitude")).put("longitude", AppPref.getValue("longitude"))

    fun aepsInitiate() = load("aeps/initiate", aepsInitiateRes, location())

    fun matmInitiate(type: String, amount: String) =
        load("matm/initiate", matmInitiateRes, location().put("type", type).put("amount", amount))

    /**
     * Nothing is posted on success; a failure still reaches error.
     */
    fun updateAepsTxn(data: JSONObject) = call("aeps/update", data) {}

    fun updateMatmTxn(data: JSONObject) = call("matm/update", data) {}

    var remitterMobile = ""

    /**
     * Records the mobile before sending. A reply with no data object means the number has no
     * remitter yet, so its message goes to newRemitterRes; otherwise the data is parsed into a
     * Remitter.
     */
    fun getBenList(mobile: String) = call("payout/remitter", JSONObject().put("mobile", mobile.also { remitterMobile = it })) {
        val remitter = it.optJSONObject("data")
        if (remitter == null) newRemitterRes.postValue(it.optString("message")) else benListRes.postValue(parse(remitter))
    }

    fun registerRemitter(mobile: String, name: String) =
        call("payout/register", JSONObject().put("mobile", mobile).put("name", name)) {
            remitterRegisterSuccess.postValue(RemitterResponse(mobile, it.optString("message")))
        }

    fun getRemitters() = load("payout/remitters", remittersRes)

    fun getBeneficiaries(mobile: String) =
        load("payout/beneficiaries", beneficiaryRes, JSONObject().put("mobile", mobile))

    fun addBeneficiary(params: JSONObject) = say("payout/beneficiary-add", params, messageRes)

    fun payout(params: JSONObject) = say("payout/pay", params, messageRes)

    /**
     * Splits one reply into the QR text and a pair of bank and transfer-mode lists. A missing
     * data, banks or modes key fails the whole call.
     */
    fun getFundBankList() = call("fund/banks") {
        val data = it.getJSONObject("data")
        loadWalletQRString = data.optString("qr")
        fundBankRes.postValue(Pair(parse(data.get("banks")), parse(data.get("modes"))))
    }

    fun addFundLoadFundRequest(params: JSONObject) = say("fund/request", params, fundRequestRes)

    fun getUserBank() = load("user/banks", userBankRes)

    fun addUserBank(params: JSONObject) = say("user/bank-add", params, addUserBankRes)

    fun commissionSettlement(params: JSONObject) =
        say("commission/settle", params, commissionSettlementRes)

    /**
     * Skips the request when mobile operators are already cached. Otherwise the mobile, DTH and
     * circle lists are written to LocalCache from the request thread and no LiveData is posted, so
     * screens read LocalCache when the user opens a picker.
     */
    fun getOperators() {
        if (LocalCache.OPERATOR_DATA_MOBILE.isNotEmpty()) return
        call("recharge/operators") {
            val data = it.getJSONObject("data")
            LocalCache.OPERATOR_DATA_MOBILE = parse(data.get("mobile"))
            LocalCache.OPERATOR_DATA_DTH = parse(data.get("dth"))
            LocalCache.CIRCLE_DATA = parse(data.get("circles"))
        }
    }

    fun recharge(params: JSONObject) = say("recharge/pay", params, messageRes)

    fun getProviders(slug: String) =
        load("bbps/providers", providersRes, JSONObject().put("slug", slug))

    fun payBill(params: JSONObject) = say("bbps/pay", params, messageRes)

    fun getProducts(depId: String) =
        load("affiliate/products", productsRes, JSONObject().put("depId", depId))
}
