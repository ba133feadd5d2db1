/*
 * Holds the process-wide list of chat sessions and the index of the active one, where -1 means
 * none.
 */
package com.cyderel

object ChatManager {

    val sessions = mutableListOf<ChatSession>()

    var activeSession: Int = -1
}
