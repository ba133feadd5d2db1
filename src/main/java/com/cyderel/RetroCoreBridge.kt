/*
 * Keeps one line-based socket connection to a relay and passes each incoming line to registered
 * callbacks. connect opens the socket on an IO coroutine, sends a login line through sendRaw and
 * then stays in readLoop. readLoop hands each trimmed line to handleMessage, which chooses
 * message, key-exchange or system listeners by the line's prefix. Outgoing text goes through a
 * single-threaded write scope, so writes keep their order and never overlap. Socket, writer and
 * reader are shared state that connect sets and cleanup clears, and both disconnect and read
 * failures end in cleanup.
 */
package com.cyderel

import android.util.Base64
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.EOFException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object RetroCoreBridge {

    /**
     * Shared connection state; sendRaw writes only while writer and socket are both non-null and
     * the socket reports connected.
     */
    private var socket: Socket? = null
    private var writer: BufferedWriter? = null
    private var reader: BufferedReader? = null
    /**
     * Connecting and reading run here; SupervisorJob stops one failed launch from cancelling later
     * ones.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // ==========================================================
    // Listeners
    // ==========================================================

    private val messageListeners =
        CopyOnWriteArrayList<(String, String) -> Unit>()

    /**
     * These receive disconnect notices, SYSTEM: payloads, decode errors and any line with no known
     * prefix; onSystem appends here and does not replace.
     */
    private val systemListeners =
        CopyOnWriteArrayList<(String) -> Unit>()

    /**
     * Copy-on-write lists let callbacks be registered from other threads while the read coroutine
     * iterates them.
     */
    private val keyexListeners =
        CopyOnWriteArrayList<(ByteArray) -> Unit>()

    private var inKeyex = false
    private val keyexBuffer = StringBuilder()

    @Volatile
    private var keyexProcessed = false
    // One write at a time, in the order sendRaw was called.
    private val writeScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())
    private val writeLock = Any()

    fun connect(host: String,port:Int,username: String, token: String) {
        // Returns at once, because the socket is opened off the caller's thread; a failed open
        // reaches system listeners as a Disconnected notice and is not retried.
        scope.launch {
            try {
                socket = Socket(host, port)
            } catch (e: Exception) {
                systemListeners.forEach { it("Disconnected: ${e.message}") }
                return@launch
            }
            // writer must be set before the login line is queued, or sendRaw's connection check
            // would drop that line.
            writer = BufferedWriter(OutputStreamWriter(socket!!.getOutputStream()))
            reader = BufferedReader(InputStreamReader(socket!!.getInputStream()))
            // send username and token
            sendRaw("$username|$token\n")
            // readLoop returns only after the connection fails, so this coroutine lasts for the
            // whole session.
            readLoop()

        }
    }

    /**
     * Once these fields are null, later sendRaw calls skip silently until the next connect.
     */
    private fun cleanup() {
        try { socket?.close() } catch (_: Exception) {}
        socket = null
        writer = null
        reader = null}

    private suspend fun readLoop() {

        try {

            val input = socket!!.getInputStream()
            val reader = BufferedReader(InputStreamReader(input))

            while (true) {

                // End of stream is turned into an exception, so a clean close by the relay takes
                // the same notify path as an I/O error.
                val line = reader.readLine() ?: throw EOFException("Connection closed by the relay")
                val msg = line.trim()
                handleMessage(msg)

            }

        } catch (e: Exception) {

            // Listeners see two events in order: a Disconnected notice with the cause, then
            // PEER_DISCONNECTED.
            cleanup()

            systemListeners.forEach {
                it("Disconnected: ${e.message}")
            }

            systemListeners.forEach {
                it("PEER_DISCONNECTED")
            }

        }

    }
    private fun handleMessage(rawMsg: String): Boolean {
        // Strip leading control characters, BOM and replacement characters
        val msg = rawMsg
            .dropWhile {
                // Characters at or below space include ASCII control characters and ordinary
                // spaces, so leading indentation is removed as well.
                it == '\ufeff' || it == '\ufffd' || it <= ' '
            }

        // ===============================
        // KEY EXCHANGE LINE
        // ===============================

        if (msg.startsWith("KEYEX_SIG:")) {

            val encoded = msg.removePrefix("KEYEX_SIG:")

            try {

                // Malformed Base64 throws IllegalArgumentException, which is reported to system
                // listeners and does not end the read loop.
                val bytes =
                    Base64.decode(
                        encoded,
                        Base64.NO_WRAP
                    )

                keyexListeners.forEach {
                    it(bytes)
                }

            } catch (e: IllegalArgumentException) {

                systemListeners.forEach {
                    it("KEYEX decode failed: ${e.message}")
                }

            }

            return true
        }

        // ===============================
        // MESSAGE LINE
        // ===============================

        if (msg.startsWith("FROM:")) {

            val content =
                msg.removePrefix("FROM:")

            // Only the first '|' splits the line, so "FROM:alice|a|b" gives sender "alice" and
            // payload "a|b"; a FROM: line with no '|' is consumed without notifying anyone.
            val idx =
                content.indexOf('|')

            if (idx != -1) {

                val from =
                    content.substring(0, idx)

                val payload =
                    content.substring(idx + 1)

                messageListeners.forEach {
                    it(from, payload)
                }
            }

            return true
        }

        // ===============================
        // SYSTEM LINE
        // ===============================

        if (msg.startsWith("SYSTEM:")) {
            systemListeners.forEach {
                it(msg.removePrefix("SYSTEM:"))

            }

            return true

        }

        // Lines with no recognized prefix go to system listeners unchanged.
        systemListeners.forEach {

            it(msg)

        }

        return true

    }

    /**
     * Works like the KEYEX_SIG branch of handleMessage, but strips embedded CR and LF first and
     * catches every exception type.
     */
    private fun processKeyex(base64String: String) {
        try {
            // Clean only newlines, never other whitespace
            val cleanBase64 = base64String
                .replace("\r", "")
                .replace("\n", "")

            val keyBytes = Base64.decode(
                cleanBase64,
                Base64.NO_WRAP
            )

            keyexListeners.forEach {
                it(keyBytes)
            }

        } catch (e: Exception) {

            systemListeners.forEach {
                it("KEYEX decode failed: ${e.message}")
            }
        }
    }

    fun sendMessage(to: String, payload: String) {

        // The command ends at the newline, so a newline inside payload would split it into two
        // lines.
        val cmd = "TO:$to|$payload\n"

        sendRaw(cmd)
    }

    private fun sanitizeLine(msg: String): String {
        var start = 0
        while (start < msg.length) {
            val c = msg[start]

            if (c == '\r' || c == '\uFEFF') {
                start++
                continue
            }

            break
        }

        return msg.substring(start)
    }

    fun sendRaw(text: String) {
        // Returns immediately; a failed write is only printed and is never reported to listeners
        // or the caller.
        writeScope.launch {
            synchronized(writeLock) {
                try {
                    // Skip when not connected
                    if (writer == null || socket == null || socket?.isConnected == false) return@synchronized

                    writer?.write(text)
                    writer?.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    fun onMessage(cb: (String, String) -> Unit) {

        // Clearing first leaves at most one message callback, so registering again replaces the
        // earlier one.
        messageListeners.clear()

        messageListeners.add(cb)

    }

    fun onSystem(cb: (String) -> Unit) {

        systemListeners.add(cb)

    }

    fun onKeyExchange(cb: (ByteArray) -> Unit) {

        // Replaces any earlier key-exchange callback in the same way.
        keyexListeners.clear()

        keyexListeners.add(cb)

    }

    fun disconnect() {
        // Queued on the write scope, so /disconnect goes out after sends that are already pending.
        // cleanup in finally closes the socket even if that write fails, and closing it ends the
        // blocked read in readLoop.
        writeScope.launch {
            try {
                writer?.apply {
                    write("/disconnect\n")
                    flush()
                }
            } catch (_: Exception) {

            } finally {
                cleanup()
            }
        }
    }
}
