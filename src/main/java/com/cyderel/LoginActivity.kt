/*
 * Collects a username and password in Compose state, checks that both are present, and calls
 * loginHttp from the click in a coroutine tied to the composition. A successful result is written
 * to Session before ConnectActivity starts and this activity finishes, so the next screen reads a
 * filled Session and Back does not return here. A failed result puts its message under the fields,
 * and editing either field clears that message.
 */
package com.cyderel

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.cyderel.ui.components.TronBackground
import kotlinx.coroutines.launch
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * The messenger's login screen: a token from the chat service fills Session, then ConnectActivity
 * connects the relay with it.
 */
class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        // Black status bar with light icons (isAppearanceLightStatusBars false), so they stay
        // readable over the black grid that edge-to-edge draws behind it.
        window.statusBarColor = Color.parseColor("#000000")
        WindowCompat.getInsetsController(
            window,
            window.decorView
        ).isAppearanceLightStatusBars = false

        setContent {
            // Held with remember, so the fields survive recomposition but come back empty if the
            // activity is recreated.
            var username by remember { mutableStateOf("") }
            var password by remember { mutableStateOf("") }
            var error by remember { mutableStateOf<String?>(null) }
            // Its coroutines are cancelled when this content leaves composition.
            val scope = rememberCoroutineScope()
            val green = ComposeColor(0xFF00FF66)
            // One color set shared by both fields: the screens' green for the text, focused or
            // not.
            val colors = OutlinedTextFieldDefaults.colors(focusedTextColor = green, unfocusedTextColor = green)

            Box(modifier = Modifier.fillMaxSize()) {
                // matchParentSize sizes the grid to the Box after the other content is measured,
                // so the Column alone decides the Box's size.
                TronBackground(modifier = Modifier.matchParentSize())

                Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Each keystroke also clears error, so a refusal from the last try disappears
                    // as soon as the user edits.
                    OutlinedTextField(
                        value = username,
                        onValueChange = { username = it; error = null },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Username") },
                        singleLine = true,
                        colors = colors
                    )
                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = it; error = null },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        placeholder = { Text("Password") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        colors = colors
                    )

                    error?.let { Text(it, color = ComposeColor.Red, modifier = Modifier.padding(top = 8.dp)) }

                    Button(
                        onClick = {
                            val name = username.trim()
                            if (name.isEmpty() || password.isEmpty()) {
                                // Checked after trimming the name, so a name of only spaces counts
                                // as empty; the password is taken exactly as typed, spaces
                                // included.
                                error = "Username and password are required"
                                return@Button
                            }
                            scope.launch {
                                // loginHttp switches to Dispatchers.IO itself, so it can be called
                                // from this main-thread scope; the lines after it run back in this
                                // scope.
                                val result = loginHttp(name, password)
                                if (result.success) {
                                    // Stored before ConnectActivity starts; the trimmed name is
                                    // saved, the same one that was sent to the server.
                                    Session.username = name
                                    Session.jwt = result.token
                                    startActivity(Intent(this@LoginActivity, ConnectActivity::class.java))
                                    // Removes the login screen from the back stack.
                                    finish()
                                } else {
                                    // loginHttp's message: the server's error text, its default,
                                    // or the mapped network error.
                                    error = result.error
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
                    ) {
                        Text("Log in")
                    }
                }
            }
        }
    }
}
