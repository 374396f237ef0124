package com.app.quick2pay.network

import com.app.quick2pay.app.AppPref
import com.app.quick2pay.util.extension.tryCatchBlock
import org.json.JSONObject

fun apiCallUpdateFcmToken(fcmToken: String) {
    // Kept for the login request too, which attaches it to the account that logs in.
    AppPref.setValue("fcm_token", fcmToken)
    val params = JSONObject().put("mobile", AppPref.getValue("user_mobile")).put("fcmToken", fcmToken)
    ApiClient.executor.execute { tryCatchBlock { ApiClient.post("user/fcm-token", params) } }
}
