/*
 * Registers an account by POSTing the username and password as a JSON object on the IO dispatcher,
 * then turns the JSON reply into a SignupResult. Any exception becomes a failed result through
 * mapNetworkError, and the connection is disconnected on every path.
 */
package com.cyderel

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun SignUpHttp(username: String, password: String): SignupResult = withContext(Dispatchers.IO) {
    var conn: HttpURLConnection? = null
    try {
        // A system property can replace the base address; the path is always appended to it.
        val url = URL(System.getProperty("retro.signup.url", "https://signup-server.example") + "/private/signup.php")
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

        // If a non-2xx reply has no error stream, the fallback text is not JSON, so the JSONObject
        // call below throws and the catch reports a failure.
        val response = if (conn.responseCode in 200..299) conn.inputStream.bufferedReader().readText()
        else conn.errorStream?.bufferedReader()?.readText() ?: "Server error: ${conn.responseCode}"

        val parsed = JSONObject(response)
        // Only an explicit true counts as success; a missing error field yields "Signup failed".
        if (parsed.optBoolean("success", false)) {
            SignupResult(true)
        } else {
            SignupResult(false, parsed.optString("error", "Signup failed"))
        }

    } catch (e: Exception) {
        SignupResult(false, e.mapNetworkError("SignUpHttp"))
    } finally {
        conn?.disconnect()
    }
}
