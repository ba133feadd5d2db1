/*
 * Runs the chat screen as one user against a second user on the relay. It checks the contact
 * drawer, encrypted messaging, typing notices, key reset, contact removal and disconnect. Each
 * test launches ChatActivity with a prepared Session and waits for the relay connection.
 * Afterwards the screen, the relay connection and the peer are closed, in that order.
 */
package com.cyderel

import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cyderel.crypto.CryptoManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Two users chatting through the relay stand-in: the app as "amy", the test as "bob". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h800dp")
class ChatTest {
    /**
     * An empty rule, since ChatActivity is launched by ActivityScenario in connect.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var bob: Peer
    private lateinit var chat: ActivityScenario<ChatActivity>

    @Before
    fun connect() {
        StandIns.relay
        bob = Peer("bob")
        Session.username = "amy"
        Session.jwt = "token"
        Session.nativeStarted = false
        chat = ActivityScenario.launch(ChatActivity::class.java)
        waitFor { RelayManager.connectionState == RelayManager.ConnectionState.CONNECTED_RELAY }
    }

    @After
    fun disconnect() {
        chat.close()
        disconnectRelay()
        bob.close()
    }

    /**
     * compose.waitUntil polls for up to 10 s.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    private fun waitForText(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Adds bob from the contacts drawer and answers amy's key: returns amy's key. */
    private fun secureWithBob(): ByteArray {
        // Opening the drawer and adding the peer sends amy's key; the peer's answer turns the
        // session SECURE.
        compose.onNodeWithText("Contacts").performClick()
        compose.onNodeWithText("Username").performTextInput("bob")
        compose.onNodeWithText("Add").performClick()
        val amyKey = bob.expectKey("amy")
        bob.sendKey("amy")
        waitForText("SECURE")
        return amyKey
    }

    @Test
    fun addingAContactRefusesEmptyAndOwnNamesThenSecuresTheSession() {
        compose.onNodeWithText("Contacts").performClick()
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Username cannot be empty").assertExists()
        // The own name is refused regardless of case: AMY matches the session user amy.
        compose.onNodeWithText("Username").performTextInput("AMY")
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("You can't add yourself as a contact").assertExists()
        // The field is found by its current text, then emptied for the next step.
        compose.onNodeWithText("AMY").performTextClearance()

        val amyKey = secureWithBob()
        compose.onNodeWithText("bob \uD83D\uDD12").assertExists()
        // The key the peer received is amy's current public key.
        assertEquals(amyKey.toList(), CryptoManager.myPublicKey.toList())
    }

    @Test
    fun messagesTravelEncryptedBothWaysAndTypingShowsThenExpires() {
        val amyKey = secureWithBob()
        compose.onNodeWithText("Select").performClick()
        compose.onNodeWithText("Message").performTextInput("hello bob")
        // Typing alone sends /typing to the selected peer, before Send is pressed.
        bob.expect { it == "FROM:amy|/typing" }
        compose.onNodeWithText("Send").performClick()
        val line = bob.expect { it.startsWith("FROM:amy|") && it.contains("::") }
        // The relayed line carries ciphertext with the :: separator and none of the plain text,
        // yet it decrypts with amy's key back to that text.
        assertFalse(line.contains("hello"))
        assertEquals("hello bob", bob.decrypt(line.removePrefix("FROM:amy|"), amyKey))
        // Own messages are shown with the You: prefix.
        compose.onNodeWithText("You: hello bob").assertExists()

        bob.send("TO:amy|" + bob.encrypt("hi amy", amyKey))
        waitForText("bob: hi amy")

        bob.send("TO:amy|/typing")
        waitForText("bob is typing\u2026")
        // The notice disappears again with no further input from the peer, within the 10 s wait.
        waitFor { compose.onAllNodes(hasText("bob is typing\u2026")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun resetStartsANewExchangeDeleteForgetsTheContactAndDisconnectLeaves() {
        val amyKey = secureWithBob()
        compose.onNodeWithText("Select").performClick()
        // Reset drops the session to UNVERIFIED, tells the peer with a KEY_RESET system line, and
        // sends a key different from the old one.
        compose.onNodeWithText("Reset").performClick()
        waitForText("UNVERIFIED")
        bob.expect { it == "FROM:amy|SYSTEM:KEY_RESET" }
        assertFalse(amyKey.contentEquals(bob.expectKey("amy")))

        compose.onNodeWithText("Contacts").performClick()
        // Deleting the contact leaves no peer selected, an empty peer list, and no row for the
        // contact.
        compose.onNodeWithText("Delete").performClick()
        waitForText("No peer")
        assertEquals(emptyList<String>(), RelayManager.getPeers())
        compose.onNodeWithText("bob \uD83D\uDD13").assertDoesNotExist()

        compose.onRoot().performTouchInput { click(centerRight - Offset(10f, 0f)) } // outside the drawer
        // Disconnect notifies the peer through the relay and goes back to the connect screen.
        compose.onNodeWithText("Disconnect").performClick()
        bob.expect { it == "SYSTEM:amy has disconnected" }
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        assertEquals(ConnectActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
