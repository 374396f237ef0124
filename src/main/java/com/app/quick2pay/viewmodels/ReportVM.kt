/*
 * Loads one report list per call from a shared endpoint and posts it to the LiveData for the
 * requested type.
 */
package com.app.quick2pay.viewmodels

import androidx.lifecycle.MutableLiveData
import com.app.quick2pay.model.FundRequestReportModel
import com.app.quick2pay.model.RechargeReportModel
import com.app.quick2pay.model.ReportBBPSModel
import com.app.quick2pay.model.ReportPayoutTxnModel
import org.json.JSONObject

class ReportVM : BaseVM() {
    val rechargeListRes = MutableLiveData<List<RechargeReportModel>>()
    val bbpsListRes = MutableLiveData<List<ReportBBPSModel>>()
    val payoutPayRes = MutableLiveData<List<ReportPayoutTxnModel>>()
    val fundRequestRes = MutableLiveData<List<FundRequestReportModel>>()

    fun getTransaction(type: String) {
        call("report/list", JSONObject().put("type", type)) { res ->
            val data = res.optJSONArray("data")
            // Only "recharge", "bbps", "payout" and "fundrequest" are posted. Any other type still
            // sends the request, but its reply is dropped.
            when (type) {
                "recharge" -> rechargeListRes.postValue(parse(data))
                "bbps" -> bbpsListRes.postValue(parse(data))
                "payout" -> payoutPayRes.postValue(parse(data))
                "fundrequest" -> fundRequestRes.postValue(parse(data))
            }
        }
    }
}
