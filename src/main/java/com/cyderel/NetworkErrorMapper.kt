/*
 * Logs the exception under the caller's tag and turns it into a short user-facing message chosen
 * by the exception's type.
 */
package com.cyderel

import android.util.Log
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

fun Exception.mapNetworkError(
    tag: String
): String {
    Log.e(tag, "Network error", this)
    // A failed host lookup, a refused connection and a timeout all share the connectivity message;
    // anything not matched gets the generic text.
    return when (this) {
        is UnknownHostException,
        is ConnectException,
        is SocketTimeoutException ->
            "Unable to connect to the server. Check your internet connection."

        is SSLException ->
            "Secure connection failed. Please try again."

        else ->
            "Request failed. Please try again later."
    }
}
