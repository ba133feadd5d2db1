package com.cyderel

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.State

/**
 * Opens the chat once the relay has connected: CONNECTED_RELAY or any later state of the session.
 */
fun observeConnection(
    activity: Activity,
    peer: State<String?>,
    connState: State<RelayManager.ConnectionState>
) {
    val state = connState.value
    if (state >= RelayManager.ConnectionState.CONNECTED_RELAY && state != RelayManager.ConnectionState.ERROR) {
        activity.startActivity(Intent(activity, ChatActivity::class.java))
        activity.finish()
    }
}
