/*
 * Sends a password change request to the chat service as a JSON POST and turns the reply into a
 * ChangePasswordResult. Any thrown exception becomes a failed result through mapNetworkError. The
 * work runs on the IO dispatcher, so callers can await it from the main thread.
 */
package com.cyderel

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun changePasswordHttp(username: String, currentPassword: String, newPassword: String): ChangePasswordResult = withContext(Dispatchers.IO) {
    var connection: HttpURLConnection? = null
    try {
        connection =
            (URL(System.getProperty("retro.chat.url", "https://chat-service.example") + "/private/change_password.php").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
                connectTimeout = 10000
                readTimeout = 10000
            }
        val json = JSONObject().apply {
            put("username", username)
            put("current_password", currentPassword)
            put("new_password", newPassword)
        }.toString()
        connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
        val code = connection.responseCode
        // A non-2xx reply without an error body yields plain text, so JSONObject throws and the
        // catch reports it.
        val text = if (code in 200..299) {
            connection.inputStream.bufferedReader().readText()
        } else {
            connection.errorStream?.bufferedReader()?.readText() ?: "Server error: $code"
        }
        val obj = JSONObject(text)
        // Success needs an explicit true; otherwise the server's error text or a default message
        // is used.
        if (obj.optBoolean("success", false)) ChangePasswordResult(true)
        else ChangePasswordResult(false, obj.optString("error", "Password change failed"))
    } catch (e: Exception) {
        ChangePasswordResult(false, e.mapNetworkError("ChangePasswordHttp"))
    } finally {
        // Connection is still null if building the URL or opening the connection failed.
        connection?.disconnect()
    }
}
