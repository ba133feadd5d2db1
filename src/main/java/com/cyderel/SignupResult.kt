/*
 * Signup outcome; error keeps its empty default when SignUpHttp reports success.
 */
package com.cyderel

data class SignupResult(val success: Boolean, val error: String = "")
