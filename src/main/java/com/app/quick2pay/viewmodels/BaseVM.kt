/*
 * Base for the app's ViewModels. Each request runs on ApiClient's executor and toggles loading; a
 * reply whose status is true goes to a success lambda, and anything else goes to error.
 */
package com.app.quick2pay.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.quick2pay.network.ApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

open class BaseVM : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<String>()

    /**
     * Must be called on the main thread because loading is set directly. Success lambdas run on
     * the executor thread, so they must post their values. Exceptions thrown by the request or by
     * the lambda, such as a missing key, become the error message.
     */
    protected fun call(path: String, params: JSONObject = JSONObject(), onSuccess: (JSONObject) -> Unit) {
        loading.value = true
        ApiClient.executor.execute {
            try {
                val res = ApiClient.post(path, params)
                if (res.optBoolean("status")) onSuccess(res) else error.postValue(res.optString("message"))
            } catch (e: Exception) {
                error.postValue(e.message ?: "Something went wrong")
            }
            loading.postValue(false)
        }
    }

    protected inline fun <reified T> load(path: String, res: MutableLiveData<T>, params: JSONObject = JSONObject()) =
        call(path, params) { res.postValue(parse(it.get("data"))) }

    protected fun say(path: String, params: JSONObject, res: MutableLiveData<String>) =
        call(path, params) { res.postValue(it.optString("message")) }

    /**
     * The reified T lets the TypeToken keep generic types such as List<Beneficiary>, which Gson
     * needs to build the right element class.
     */
    protected inline fun <reified T> parse(json: Any?): T =
        Gson().fromJson(json.toString(), object : TypeToken<T>() {}.type)
}
