/*
 * Drives the account flows end to end under Robolectric. The sign-up and password-change calls are
 * made directly, while the login and connect screens are driven through Compose test actions, and
 * each step checks which activity or service it starts. Activities are launched with
 * ActivityScenario, so the compose rule starts none itself. After every test the scenario is
 * closed and the relay disconnected, so the next test starts from a disconnected RelayManager.
 */
package com.cyderel

import android.app.Application
import android.app.Notification
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-up, password change, log-in and connecting, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<*>? = null
    /**
     * Shadow of the application, which records each activity and service started or stopped
     * through it.
     */
    private val app get() = shadowOf(ApplicationProvider.getApplicationContext<Application>())

    @Before
    fun standIns() {
        // Only the read matters; its value is unused.
        StandIns.accounts
    }

    @After
    fun disconnect() {
        scenario?.close()
        disconnectRelay()
    }

    /**
     * nextStartedActivity removes the intent it returns, so two calls see two different starts, or
     * null.
     */
    private fun nextActivity(): String? = app.nextStartedActivity?.component?.className

    @Test
    fun signUpTakesANewNameAndRefusesATakenOne() = runBlocking {
        assertEquals(SignupResult(true), SignUpHttp("dave", "pw"))
        // A second sign-up with the same name fails with the server's message, even though the
        // password differs.
        assertEquals(SignupResult(false, "Username already taken"), SignUpHttp("dave", "other"))
    }

    @Test
    fun signUpWithoutAServerGivesTheMappedMessage() = runBlocking {
        val url = System.getProperty("retro.signup.url")
        // Nothing listens on loopback port 1, so the connection is refused and SignUpHttp has to
        // map the exception.
        System.setProperty("retro.signup.url", "http://127.0.0.1:1")
        try {
            assertEquals(
                SignupResult(false, "Unable to connect to the server. Check your internet connection."),
                SignUpHttp("nobody", "pw")
            )
        } finally {
            System.setProperty("retro.signup.url", url)
        }
    }

    @Test
    fun changePasswordNeedsTheCurrentPassword() = runBlocking {
        SignUpHttp("erin", "old")
        assertEquals(ChangePasswordResult(false, "Current password is incorrect"), changePasswordHttp("erin", "wrong", "new"))
        assertEquals(ChangePasswordResult(true), changePasswordHttp("erin", "old", "new"))
        // After a change the new password is the current one, so the next change must give it.
        assertEquals(ChangePasswordResult(true), changePasswordHttp("erin", "new", "newer"))
    }

    @Test
    fun loginRefusesEmptyFieldsAndWrongPasswordsThenOpensConnect() {
        runBlocking { SignUpHttp("frank", "secret") }
        scenario = ActivityScenario.launch(LoginActivity::class.java)
        compose.onNodeWithText("Log in").performClick()
        // Empty fields are refused on the device, before any request is made.
        compose.onNodeWithText("Username and password are required").assertExists()

        compose.onNodeWithText("Username").performTextInput("frank")
        compose.onNodeWithText("Password").performTextInput("wrong")
        compose.onNodeWithText("Log in").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Invalid username or password")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(null, nextActivity())

        // The masked field shows one bullet per character, so "wrong" appears as five bullets; the
        // placeholder is gone once there is text.
        compose.onNodeWithText("•••••").performTextClearance()
        compose.onNodeWithText("Password").performTextInput("secret")
        compose.onNodeWithText("Log in").performClick()
        // peekNextStartedActivity leaves the intent in place for nextActivity to take.
        compose.waitUntil(10_000) { app.peekNextStartedActivity() != null }
        assertEquals(ConnectActivity::class.java.name, nextActivity())
        assertEquals("frank", Session.username)
        assertTrue(Session.jwt.isNotBlank())
    }

    private fun launchConnect(user: String) {
        Session.username = user
        Session.jwt = "token"
        Session.nativeStarted = false
        compose.mainClock.autoAdvance = false // holds the screen until the test lets it go on
        scenario = ActivityScenario.launch(ConnectActivity::class.java)
        // With the clock held, the test can check the started service before the screen moves on.
        compose.waitUntil(10_000) { RelayManager.connectionState == RelayManager.ConnectionState.CONNECTED_RELAY }
    }

    @Test
    fun connectReachesTheRelayStartsTheServiceAndOpensChat() {
        launchConnect("gina")
        assertEquals(RetroService::class.java.name, app.nextStartedService.component!!.className)
        // Letting the clock run again lets the screen react to the connected state and open the
        // chat.
        compose.mainClock.autoAdvance = true
        compose.waitUntil(10_000) { app.peekNextStartedActivity() != null }
        assertEquals(ChatActivity::class.java.name, nextActivity())

        // A service built apart from the app, to read the foreground notification that its
        // creation posts.
        val service = Robolectric.buildService(RetroService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("RetroMessenger Running", notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun backDisconnectsAndReturnsToLogin() {
        Peer("ivan").use { other ->
            launchConnect("hank")
            compose.onNodeWithText("Back").performClick()
            // The other peer receives the relay's disconnect notice for the user who left.
            other.expect { it == "SYSTEM:hank has disconnected" }
        }
        // Back stops the foreground service and returns to the login screen.
        assertEquals(RetroService::class.java.name, app.nextStoppedService.component!!.className)
        assertEquals(LoginActivity::class.java.name, nextActivity())
    }
}
