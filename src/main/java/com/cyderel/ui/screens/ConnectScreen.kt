/*
 * Lays the grid background under a centered column that prints the relay's current connection
 * state above a Back button. The screen itself takes no action and leaves Back to the caller's
 * onBack.
 */
package com.cyderel.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyderel.RelayManager
import com.cyderel.ui.components.TronBackground

/**
 * Shown while the relay connects: its connection state and a way back.
 */
@Composable
fun ConnectScreen(onBack: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize()) {
        TronBackground(modifier = Modifier.matchParentSize())

        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Shows the enum constant's name as it stands, such as CONNECTED_RELAY or ERROR, read
            // straight from RelayManager.
            Text(
                text = RelayManager.connectionState.name,
                color = Color(0xFF00FF66),
                fontSize = 18.sp
            )

            // Nothing is disconnected here; whatever onBack does is up to the caller.
            Button(onClick = onBack, modifier = Modifier.padding(top = 24.dp)) {
                Text("Back")
            }
        }
    }
}
