/*
 * Hosts the chat screen with a black status bar and light icons. It starts the relay with the
 * stored username and token unless a session is already running. Its disconnect action marks the
 * session as ended by the user, closes the relay, and returns to the connect screen.
 */
package com.cyderel

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import com.cyderel.ui.screens.ChatScreen

class ChatActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        window.statusBarColor = Color.parseColor("#000000")
        WindowCompat.getInsetsController(
            window,
            window.decorView
        ).isAppearanceLightStatusBars = false

        // The flag stops a second connect when the activity is recreated during a running session.
        if (!Session.nativeStarted) {
            RelayManager.connect(Session.username, Session.jwt)
            Session.nativeStarted = true
        }

        RelayManager.onSecurityChanged = { warn ->
        }

        // The window neither resizes nor pans for the keyboard; the UI handles IME insets itself.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        setContent {
            ChatScreen(onDisconnect = {
                // Mark the session as ended by the user.
                Session.userDisconnected = true
                Session.nativeStarted = false

                // Disconnect transport/session.
                RelayManager.disconnect()

                startActivity(
                    Intent(this, ConnectActivity::class.java).apply {
                        // With CLEAR_TOP, an existing ConnectActivity in the task is reused and
                        // the activities above it are closed.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                )
                finish()
            })
        }
    }
}
