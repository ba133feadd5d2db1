/*
 * Sends the credentials as a JSON POST to the chat service's login path on an IO thread, then
 * turns the JSON reply, or any exception on the way, into a LoginResult.
 */
package com.cyderel

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * token is the chat service's token on success; error stays empty on success.
 */
data class LoginResult(val success: Boolean, val token: String = "", val error: String = "")

suspend fun loginHttp(username: String, password: String): LoginResult = withContext(Dispatchers.IO) {
    var conn: HttpURLConnection? = null
    try {
        // A retro.chat.url system property, when set, replaces the default base; the path is
        // appended to either.
        val url = URL(System.getProperty("retro.chat.url", "https://chat-service.example") + "/private/login.php")
        conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true
        conn.connectTimeout = 10000
        conn.readTimeout = 10000

        val json = JSONObject().apply {
            put("username", username)
            put("password", password)
        }.toString()

        conn.outputStream.use { it.write(json.toByteArray()) }

        // Non-2xx replies are read from errorStream, which can be null, hence the fallback text.
        val response = if (conn.responseCode in 200..299) conn.inputStream.bufferedReader().readText()
        else conn.errorStream?.bufferedReader()?.readText() ?: "Server error: ${conn.responseCode}"

        val parsed = JSONObject(response)
        // Any reply without success true is a failure; getString throws if success comes without a
        // token, and the catch below turns that into a failed result.
        if (parsed.optBoolean("success", false)) {
            LoginResult(true, token = parsed.getString("token"))
        } else {
            LoginResult(false, error = parsed.optString("error", "Login failed"))
        }
    } catch (e: Exception) {
        LoginResult(false, error = e.mapNetworkError("LoginHttp"))
    } finally {
        conn?.disconnect()
    }
}
