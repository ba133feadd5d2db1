/*
 * Holds the outcome of a password change; error stays empty on success.
 */
package com.cyderel

data class ChangePasswordResult(val success: Boolean, val error: String = "")
