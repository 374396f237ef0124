/*
 * Sends login, password-change and registration requests through BaseVM and posts each server
 * message to its own LiveData for the screen to observe.
 */
package com.app.quick2pay.viewmodels

import androidx.lifecycle.MutableLiveData
import com.app.quick2pay.app.AppPref
import org.json.JSONObject

class AuthVM : BaseVM() {
    val loginOtpRes = MutableLiveData<String>()
    val loginRes = MutableLiveData<String>()
    val changePassOtpSendRes = MutableLiveData<String>()
    val changePassRes = MutableLiveData<String>()
    val registerRes = MutableLiveData<String>()

    /**
     * Login runs in two steps. With an empty otp, the server's message goes to loginOtpRes. With
     * an otp, every field of the returned data object is copied into AppPref and the user is
     * marked logged in before loginRes fires. A reply without a data object throws inside call and
     * reaches error instead.
     */
    fun appLogin(password: String, otp: String = "") {
        val params = JSONObject().put("mobile", AppPref.getValue("user_mobile")).put("password", password).put("otp", otp)
        for (key in listOf("latitude", "longitude", "fcm_token")) params.put(key, AppPref.getValue(key))
        call("auth/login", params) { res ->
            if (otp.isEmpty()) {
                loginOtpRes.postValue(res.optString("message"))
            } else {
                val profile = res.getJSONObject("data")
                for (key in profile.keys()) AppPref.setValue(key, profile.optString(key))
                AppPref.setValue("user_logged_in", "yes")
                loginRes.postValue(res.optString("message"))
            }
        }
    }

    fun getChangePasswordOtp(mobile: String) {
        say("auth/password-otp", JSONObject().put("mobile", mobile), changePassOtpSendRes)
    }

    fun changePassRequest(params: JSONObject) {
        say("auth/change-password", params, changePassRes)
    }

    fun register(params: JSONObject) {
        say("auth/register", params, registerRes)
    }
}
