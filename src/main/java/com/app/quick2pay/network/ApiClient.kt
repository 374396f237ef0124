/*
 * Blocking JSON POST helper against a base URL read from string resources. Each call opens a fresh
 * connection, sends the stored token as a header and parses the whole body as a JSONObject. It
 * performs network I/O, so it must run off the main thread, for example on the shared cached
 * executor.
 */
package com.app.quick2pay.network

import com.app.quick2pay.R
import com.app.quick2pay.app.App
import com.app.quick2pay.app.AppPref
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

object ApiClient {
    val executor = Executors.newCachedThreadPool()

    fun post(path: String, params: JSONObject): JSONObject {
        val connection = URL(App.instance.getString(R.string.base_url) + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 10000
        connection.readTimeout = 20000
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Token", AppPref.getValue("token"))
        try {
            connection.outputStream.use { it.write(params.toString().toByteArray()) }
            // Status 400 and above reads the error stream, so server error bodies are parsed and
            // returned instead of throwing; a body that is not a JSON object still makes the parse
            // throw.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            return JSONObject(stream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
