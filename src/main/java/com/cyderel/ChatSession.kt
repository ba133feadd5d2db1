/*
 * Stores one peer's message history with mutable typing and unread flags.
 */
package com.cyderel

data class ChatSession(
    val peer: String,
    val messages: MutableList<String> = mutableListOf(),
    var typing: Boolean = false,
    var hasUnread: Boolean = false
)
