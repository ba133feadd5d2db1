/*
 * Process-wide mutable state: username, jwt and two connection flags.
 */
package com.cyderel

object Session {
    var username: String = ""
    var jwt: String = ""

    var nativeStarted = false
    var userDisconnected = false

}
