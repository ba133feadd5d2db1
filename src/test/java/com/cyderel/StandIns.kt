package com.cyderel

import android.os.Looper
import com.goterl.lazysodium.LazySodiumJava
import com.goterl.lazysodium.SodiumJava
import java.io.Closeable
import java.net.Socket
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import standin.AccountStub
import standin.RelayStub

/** The stand-in servers on 127.0.0.1, started once, and the settings that point the app at them. */
object StandIns {
    val relay = RelayStub(0)
    val accounts = AccountStub(0)

    init {
        System.setProperty("retro.relay.host", "127.0.0.1")
        System.setProperty("retro.relay.port", relay.port().toString())
        System.setProperty("retro.relay.key", relay.publicKeyHex())
        System.setProperty("retro.signup.url", accounts.url())
        System.setProperty("retro.chat.url", accounts.url())
    }
}

/**
 * Disconnects the app and gives RetroCoreBridge's closing (a coroutine of its own) time to end, then
 * lets the main looper apply the state it wrote, so that no Compose work is left for the next test.
 */
fun disconnectRelay() {
    RelayManager.disconnect()
    Thread.sleep(300)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Another user of the relay, as another phone would be: a plain socket and lazysodium-java. */
class Peer(val name: String) : Closeable {
    private val sodium = LazySodiumJava(SodiumJava())
    val publicKey = ByteArray(32)
    private val privateKey = ByteArray(32)
    private val socket = Socket("127.0.0.1", StandIns.relay.port())
    private val out = socket.getOutputStream().writer()
    private val lines = LinkedBlockingQueue<String>()

    init {
        sodium.cryptoBoxKeypair(publicKey, privateKey)
        thread(isDaemon = true) { runCatching { socket.getInputStream().bufferedReader().forEachLine { lines.add(it) } } }
        send("$name|token")
        expect { it.startsWith("SYSTEM:") && it.contains("connected") }
    }

    fun send(line: String) {
        out.write(line + "\n")
        out.flush()
    }

    /** The next line that matches, skipping the others. */
    fun expect(match: (String) -> Boolean): String {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            val line = lines.poll(100, TimeUnit.MILLISECONDS) ?: continue
            if (match(line)) return line
        }
        fail("$name never got the line it waited for")
        throw AssertionError()
    }

    /** The sender's key from the next key exchange, after checking the relay's signature. */
    fun expectKey(from: String): ByteArray {
        val packet = Base64.getDecoder().decode(expect { it.startsWith("KEYEX_SIG:") }.removePrefix("KEYEX_SIG:"))
        val data = packet.copyOfRange(64, packet.size)
        val relayKey = java.util.HexFormat.of().parseHex(StandIns.relay.publicKeyHex())
        check(sodium.cryptoSignVerifyDetached(packet.copyOfRange(0, 64), data, data.size, relayKey))
        return Base64.getDecoder().decode(String(data).removePrefix("KEYEX_FROM:$from|"))
    }

    fun sendKey(to: String) = send("TO:$to|KEYEX:" + Base64.getEncoder().encodeToString(publicKey))

    fun encrypt(text: String, theirKey: ByteArray): String {
        val nonce = ByteArray(24).also { SecureRandom().nextBytes(it) }
        val plain = text.toByteArray()
        val cipher = ByteArray(plain.size + 16)
        check(sodium.cryptoBoxEasy(cipher, plain, plain.size.toLong(), nonce, theirKey, privateKey))
        return Base64.getEncoder().encodeToString(nonce) + "::" + Base64.getEncoder().encodeToString(cipher)
    }

    fun decrypt(payload: String, theirKey: ByteArray): String {
        val (nonce, cipher) = payload.split("::").map { Base64.getDecoder().decode(it) }
        val plain = ByteArray(cipher.size - 16)
        check(sodium.cryptoBoxOpenEasy(plain, cipher, cipher.size.toLong(), nonce, theirKey, privateKey))
        return String(plain)
    }

    override fun close() = socket.close()
}
