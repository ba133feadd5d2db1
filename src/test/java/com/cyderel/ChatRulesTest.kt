/*
 * Checks the chat's protocol rules against the relay, using Peer objects on the other side. Most
 * tests connect the app user, set listeners that record system lines and received messages, and
 * complete a key exchange before sending raw relay lines. The other tests call RetroCoreBridge on
 * a local socket or CryptoManager directly. These cover refused connections, the handling of each
 * line prefix, and signed key-exchange packets.
 */
package com.cyderel

import com.cyderel.crypto.CryptoManager
import com.goterl.lazysodium.LazySodiumJava
import com.goterl.lazysodium.Sodium
import com.goterl.lazysodium.SodiumJava
import com.goterl.lazysodium.utils.Base64FacadeHolder
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The rules the chat rests on, through RelayManager, CryptoManager and RetroCoreBridge. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    /**
     * Filled by the listeners set in secureSession and read by the test while it polls.
     */
    private val system = CopyOnWriteArrayList<String>()
    private val received = CopyOnWriteArrayList<String>()

    /**
     * Polls for up to 10 s. Between checks it runs the main looper's pending work, so callbacks
     * posted there are delivered, then sleeps 20 ms. Past the deadline, check throws
     * IllegalStateException.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Before
    fun standIns() {
        StandIns.relay
    }

    @After
    fun disconnect() = disconnectRelay()

    /** "rosa" (the app) holds a secure session with "sam", who holds rosa's key. */
    private fun secureSession(sam: Peer): ByteArray {
        RelayManager.connect("rosa", "token")
        waitFor { RelayManager.connectionState == RelayManager.ConnectionState.CONNECTED_RELAY }
        RelayManager.onSystemMessage = { _, text -> system.add(text) }
        RelayManager.onMessageReceived = { from, text -> received.add("$from: $text") }
        return secureWith(sam)
    }

    /** rosa and [peer] exchange keys through the relay: returns rosa's key as the peer got it. */
    private fun secureWith(peer: Peer): ByteArray {
        // The app's key reaches the peer before the peer replies, and the peer counts as verified
        // only after its reply arrives.
        RelayManager.initiateKeyExchange(peer.name)
        val rosaKey = peer.expectKey("rosa")
        peer.sendKey("rosa")
        waitFor { RelayManager.isPeerVerified(peer.name) }
        peer.expectKey("rosa") // the app answers the peer's key with its own
        return rosaKey
    }

    @Test
    fun fileOffersAreDeclinedAndPlainTextFromASecurePeerIgnored() = Peer("sam").use { sam ->
        val rosaKey = secureSession(sam)
        // The offer travels encrypted with the app user's key, is declined back to the sender, and
        // adds a system line for the user.
        sam.send("TO:rosa|" + sam.encrypt("FILE_OFFER:notes.txt", rosaKey))
        sam.expect { it == "FROM:rosa|FILE_DECLINED" }
        assertTrue(system.contains("sam tried to send a file, but file transfers are not supported on mobile."))

        // Once the peer is secure, a plain line is dropped and only reported; the encrypted line
        // after it is the only message delivered.
        sam.send("TO:rosa|hello in the clear")
        waitFor { system.contains("Ignored unencrypted message from sam") }
        sam.send("TO:rosa|" + sam.encrypt("sealed", rosaKey))
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("sam: sealed"), received)
    }

    @Test
    fun aMessageThatDoesNotDecryptInvalidatesTheSession() = Peer("sam").use { sam ->
        secureSession(sam)
        sam.send("TO:rosa|AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA::AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")
        sam.expectKey("rosa") // a new exchange starts
        assertTrue(system.contains("Failed to decrypt message from sam"))
        // Verification, the secure flag and the stored peer key are all cleared.
        assertFalse(RelayManager.isPeerVerified("sam"))
        assertFalse(RelayManager.isPeerSecure("sam"))
        assertFalse(CryptoManager.hasPeerKey("sam"))
        sam.send("TO:rosa|hello in the clear") // the session is gone, but sam stays a secure peer
        waitFor { system.contains("Ignored unencrypted message from sam") }
        assertTrue(received.isEmpty())
    }

    @Test
    fun aResetFromOnePeerGivesTheOthersTheNewKey() = Peer("sam").use { sam ->
        Peer("tom").use { tom ->
            secureSession(sam)
            secureWith(tom)

            // A KEY_RESET from the first peer gives the app user a new key, which is sent to the
            // second secure peer too; that peer's message, sealed with the new key, still
            // decrypts.
            sam.send("TO:rosa|SYSTEM:KEY_RESET")
            val rosaNewKey = tom.expectKey("rosa")
            tom.send("TO:rosa|" + tom.encrypt("still here", rosaNewKey))
            waitFor { received.isNotEmpty() }
            assertEquals(listOf("tom: still here"), received)
        }
    }

    @Test
    fun aRefusedOrClosedConnectionIsADisconnect() {
        val lines = CopyOnWriteArrayList<String>()
        RetroCoreBridge.onSystem { lines.add(it) }
        // Binds a free loopback port and closes it at once, leaving a port where the connection is
        // refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        RetroCoreBridge.connect("127.0.0.1", closedPort, "tess", "token")
        waitFor { lines.any { it.startsWith("Disconnected:") } }

        RelayManager.connect("rosa", "") // the relay refuses a blank token and closes the line
        // RelayManager falls back to DISCONNECTED, and connecting again with a valid token
        // succeeds.
        waitFor { RelayManager.connectionState == RelayManager.ConnectionState.DISCONNECTED }
        RelayManager.connect("rosa", "token")
        waitFor { RelayManager.connectionState == RelayManager.ConnectionState.CONNECTED_RELAY }
    }

    @Test
    fun keyExchangePacketsNeedTheRelaysSignature() {
        CryptoManager.generateKeys()
        // Bytes without a valid relay signature yield null.
        assertNull(CryptoManager.handleSignedKeyExchange(ByteArray(64)))

        // The signature comes from a freshly made key pair rather than the relay's: the packet is
        // well formed but still rejected, and no key is stored for the named peer.
        val sodium = LazySodiumJava(SodiumJava())
        val public = ByteArray(32)
        val secret = ByteArray(64)
        sodium.cryptoSignKeypair(public, secret)
        val data = "KEYEX_FROM:mallory|AAAA".toByteArray()
        val signature = ByteArray(64)
        sodium.cryptoSignDetached(signature, data, data.size.toLong(), secret)
        assertNull(CryptoManager.handleSignedKeyExchange(signature + data))
        assertFalse(CryptoManager.hasPeerKey("mallory"))

        // The packet is KEYEX_SIG: followed by the Base64 of a 64-byte detached signature and then
        // the payload; the second argument names the sender in KEYEX_FROM.
        val own = java.util.Base64.getDecoder().decode(CryptoManager.buildSignedKeyExchange("sam", "rosa").removePrefix("KEYEX_SIG:"))
        val payload = own.copyOfRange(64, own.size)
        assertEquals("KEYEX_FROM:rosa|" + java.util.Base64.getEncoder().encodeToString(CryptoManager.myPublicKey), String(payload))
        assertTrue(sodium.cryptoSignVerifyDetached(own.copyOfRange(0, 64), payload, payload.size, CryptoManager.mySignPublicKey))
    }

    @Test
    fun eachKindOfRelayLineReachesItsListener() = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
        val messages = CopyOnWriteArrayList<String>()
        val packets = CopyOnWriteArrayList<String>()
        val lines = CopyOnWriteArrayList<String>()
        RetroCoreBridge.onMessage { from, payload -> messages.add("$from|$payload") }
        RetroCoreBridge.onKeyExchange { packets.add(String(it)) }
        RetroCoreBridge.onSystem { lines.add(it) }
        RetroCoreBridge.connect("127.0.0.1", server.localPort, "tess", "token")
        server.accept().use { client ->
            val reader = client.getInputStream().bufferedReader()
            assertEquals("tess|token", reader.readLine())
            // Four lines, one of each kind: SYSTEM:, FROM:, KEYEX_SIG: and one with no known
            // prefix.
            client.getOutputStream().write("SYSTEM:hello\nFROM:sam|hi there\nKEYEX_SIG:a2V5\nsomething else\n".toByteArray())
            // Waits for both system lines before closing the client; closing can add a
            // Disconnected: line, which is why only the first two are compared.
            waitFor { lines.size >= 2 }
        }
        // FROM: lines split at the bar into sender and payload, KEYEX_SIG: arrives decoded from
        // Base64, SYSTEM: loses its prefix, and an unknown line goes to the system listener whole.
        assertEquals(listOf("sam|hi there"), messages)
        assertEquals(listOf("key"), packets)
        assertEquals(listOf("hello", "something else"), lines.take(2))
    }

    @Test
    fun base64FacadeIsTheOneLazysodiumSetUp() {
        CryptoManager.generateKeys()
        // After generateKeys, the facade the holder returns is the very object Sodium holds.
        assertSame(Sodium.base64Facade, Base64FacadeHolder.getBase64Facade())
        assertEquals("AQID", Base64FacadeHolder.getBase64Facade().encode(byteArrayOf(1, 2, 3)))
    }
}
