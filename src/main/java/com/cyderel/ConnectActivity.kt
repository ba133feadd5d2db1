/*
 * Shows the connect screen with a black status bar. It clears the flags left by a user disconnect,
 * and when a token is stored it starts the relay and the foreground RetroService. Compose state
 * derived from RelayManager's connection state and active peer reruns observeConnection whenever
 * either changes. The back action stops the relay and the service and returns to login.
 */
package com.cyderel

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.core.view.WindowCompat
import com.cyderel.ui.screens.ConnectScreen

class ConnectActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        window.statusBarColor = Color.parseColor("#000000")
        WindowCompat.getInsetsController(
            window,
            window.decorView
        ).isAppearanceLightStatusBars = false
        
        // Unblock for new session if user was disconnected
        if (Session.userDisconnected) {
            // ChatActivity checks nativeStarted, so clearing it lets a later chat screen connect
            // again.
            Session.userDisconnected = false
            Session.nativeStarted = false
        }
        
        // Connect the relay transport when a token is present
        if (Session.jwt.isNotBlank()) {
            // Unlike ChatActivity, this does not check nativeStarted, so every creation with a
            // token calls connect.
            RelayManager.connect(Session.username, Session.jwt)
            // A service started this way must call startForeground shortly after starting, or the
            // system stops it.
            startForegroundService(Intent(this, RetroService::class.java))
            Session.nativeStarted = true
        }

        setContent {
            val connState = remember { derivedStateOf { RelayManager.connectionState } }
            val peer = remember { derivedStateOf { RelayManager.activePeer } }

            // Observe connection state changes and navigate to chat
            LaunchedEffect(
                connState.value,
                peer.value
            ) {
                // Because the effect is keyed on both values, a change to either cancels the
                // running call and starts a new one.
                observeConnection(this@ConnectActivity, peer, connState)
            }

            ConnectScreen(
                onBack = {
                    // Tear down the relay and return to the login screen.
                    RelayManager.disconnect()
                    stopService(Intent(this, RetroService::class.java))
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            )
        }
    }
}
