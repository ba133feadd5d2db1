/*
 * Connects to a chat relay through RetroCoreBridge, runs a per-peer public-key handshake with
 * CryptoManager, encrypts outgoing lines, and decrypts or refuses incoming ones, while exposing
 * Compose state for peers, verification, connection and typing. connect must run first: it resets
 * state, generates a key pair and registers the message, key-exchange and system callbacks, then
 * opens the socket. Each peer's handshake moves through keySentFor, then sessionReadyFor, then
 * encryptionReadyFor. invalidateCrypto clears those sets for one peer, and resets or dropped peers
 * lead back to a new initiateKeyExchange. Every outgoing record has the form
 * "TO:<peer>|<payload>\n".
 */
package com.cyderel

import android.util.Base64
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.cyderel.crypto.CryptoManager
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object RelayManager {
    /**
     * The sweeper in init drops typing entries this old, so a peer shows as typing for about 2 s,
     * plus up to one 300 ms tick, after its last /typing line.
     */
    private const val TYPING_TIMEOUT_MS = 2000L

    /**
     * Reading this before setUsername or connect throws; ensurePeerExists reads it, while connect
     * reads it only when a connection is pending or live.
     */
    lateinit var myUsername: String
    fun setUsername(username: String) { myUsername = username }

    enum class VerificationState { UNVERIFIED, VERIFYING, VERIFIED }

    /**
     * Set to the first peer seen by a key exchange or incoming message while it is null, and
     * cleared by removePeer and reset; sendTypingSignal addresses it.
     */
    var activePeer: String? by mutableStateOf(null)

    /**
     * SupervisorJob keeps one failed key-send coroutine from cancelling the others launched by
     * initiateKeyExchange.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Host and port come from JVM system properties with fallbacks; toInt throws when the object
     * initialises if the port property is not numeric.
     */
    val RELAY_HOST = System.getProperty("retro.relay.host", "203.0.113.10")
    val RELAY_PORT = System.getProperty("retro.relay.port", "6000").toInt()

    // ---- Callbacks ----
    var onMessageReceived: ((String, String) -> Unit)? = null
    /**
     * Takes the peer the notice concerns, or null for relay-wide notices, and the text to show.
     */
    var onSystemMessage: ((String?, String) -> Unit)? = null
    var onSecurityChanged: ((Boolean) -> Unit)? = null
    var onPeerKeyExChanged: ((String) -> Unit)? = null
    var onSessionReady: (() -> Unit)? = null

    // ---- Compose state ----
    private val verificationFor = mutableStateMapOf<String, VerificationState>()

    /**
     * A null or unknown peer reports UNVERIFIED, so callers need no null check.
     */
    fun verificationState(peer: String?): VerificationState {
        return if (peer != null)
                verificationFor[peer] ?: VerificationState.UNVERIFIED
        else
                VerificationState.UNVERIFIED
    }

    /**
     * The keys form the peer list returned by getPeers, and each value holds the peer's current
     * secure flag; peerSecurity keeps the same flag separately and is what isPeerSecure reads.
     */
    private val knownPeers = mutableStateMapOf<String, Boolean>()
    private val peerSecurity = mutableStateMapOf<String, Boolean>()

    // Peers that have held a secure session: their plain text stays refused after it is torn down.
    private val securedPeers = mutableSetOf<String>()

    fun getPeers(): List<String> = knownPeers.keys.toList()

    /**
     * The local user is never added, and an existing entry is left as is so its secure flag
     * survives.
     */
    fun ensurePeerExists(peer: String) {
        if (peer == myUsername) return
        if (!knownPeers.containsKey(peer)) {
            knownPeers[peer] = false
        }
    }

    /**
     * Adding the peer to securedPeers outlasts invalidateCrypto, which does not touch that set, so
     * the peer's plain text stays refused after the session drops.
     */
    fun markPeerSecure(peer: String) {
        knownPeers[peer] = true
        setPeerSecure(peer, true)
        securedPeers.add(peer)
    }

    fun markPeerUnverified(peer: String) {
        knownPeers[peer] = false
        setPeerSecure(peer, false)
    }

    fun isPeerVerified(peer: String?): Boolean {
        return peer != null && verificationFor[peer] == VerificationState.VERIFIED
    }

    /**
     * A null key simply misses in the map, so null yields false.
     */
    fun isPeerSecure(peer: String?) = peerSecurity[peer] == true

    fun setPeerSecure(peer: String, secure: Boolean) {
        peerSecurity[peer] = secure
    }

    /**
     * Also clears securedPeers, so a peer added again later can send plain text until it secures a
     * session.
     */
    fun removePeer(peer: String) {
        knownPeers.remove(peer)
        peerSecurity.remove(peer)
        verificationFor.remove(peer)
        securedPeers.remove(peer)
        cryptoStateFor.remove(peer)
        encryptionReadyFor.remove(peer)
        keySentFor.remove(peer)
        sessionReadyFor.remove(peer)
        if (activePeer == peer) activePeer = null
    }

    // ---- Connection State Machine ----
    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING_RELAY,
        CONNECTED_RELAY,
        ESTABLISHING_SESSION,
        KEYEX_IN_PROGRESS,
        SESSION_READY,
        ERROR
    }

    // ---- Crypto State (per peer) ----
    enum class CryptoState {
        NONE,
        REQUESTED,
        RECEIVED,
        ESTABLISHED,
        FAILED
    }

    /**
     * Compose-observable; the key-exchange callback promotes ESTABLISHING_SESSION to
     * KEYEX_IN_PROGRESS and sets SESSION_READY when any peer completes its handshake.
     */
    var connectionState by mutableStateOf(ConnectionState.DISCONNECTED)

    /**
     * The signal goes out unencrypted, and handleIncomingMessage matches the exact "/typing" body;
     * it does nothing while no peer is active.
     */
    fun sendTypingSignal() {

        val peer = activePeer ?: return

        RetroCoreBridge.sendRaw(
                "TO:$peer|/typing\n"
        )
    }

    // ---- Internal flags ----
    private var isConnected = false
    private var connecting = false

    /**
     * Peers we already sent our public keys to
     */
    private val keySentFor = mutableSetOf<String>()

    /**
     * Peers whose handshake fully completed
     */
    private val sessionReadyFor = mutableSetOf<String>()

    // ---- Encryption readiness ----
    private val encryptionReadyFor = mutableMapOf<String, Boolean>()

    // ---- Crypto lifecycle ----
    private val cryptoStateFor = mutableMapOf<String, CryptoState>()

    /**
     * Maps each peer to the time of its last /typing line in ms; as a snapshot map, changes to it
     * update typingPeers.
     */
    private val typingTimestamps = mutableStateMapOf<String, Long>()

    /**
     * Readers get the peers whose /typing line is younger than the timeout, because the sweeper
     * removes older entries.
     */
    val typingPeers: State<Set<String>> = derivedStateOf {
        typingTimestamps.keys
    }

    // ---- Public API ----
    fun connect(username: String, jwt: String) {
        // A pending or live connection of the same user is kept.
        if ((connecting || isConnected) && username == myUsername) return
        // Wipes the handshake flags and CryptoManager keys before the new login, but knownPeers,
        // peerSecurity, verificationFor and securedPeers carry over.
        reset()
        myUsername = username

        connecting = true
        connectionState = ConnectionState.CONNECTING_RELAY
        // The key pair exists before the socket opens, and it is generated again when the relay's
        // "connected" line arrives.
        CryptoManager.generateKeys()

        // All three callbacks are registered before RetroCoreBridge.connect, which is the last
        // step.
        RetroCoreBridge.onMessage(::handleIncomingMessage)

        // Example: B's signed key reaches A first. B is not in keySentFor, so A sends its key and
        // records B, and the guard below then finds B's key stored and completes the session. If A
        // had sent first through sendMessage, this packet completes it the same way, and a null
        // result from handleSignedKeyExchange stops here.
        RetroCoreBridge.onKeyExchange { packet ->

            val localPeer = CryptoManager.handleSignedKeyExchange(packet) ?: return@onKeyExchange

            ensurePeerExists(localPeer)

            if (activePeer == null) activePeer = localPeer

            // A peer that is already encrypting ignores duplicate key packets; invalidateCrypto
            // removes this flag so that a fresh handshake can run.
            if (encryptionReadyFor[localPeer] == true) return@onKeyExchange
            encryptionReadyFor[localPeer] = false

            cryptoStateFor[localPeer] = CryptoState.RECEIVED
            sessionReadyFor.remove(localPeer)

            // send key if not yet
            if (localPeer !in keySentFor) {
                initiateKeyExchange(localPeer)
                keySentFor.add(localPeer)
                cryptoStateFor[localPeer] = CryptoState.REQUESTED
            }

            // promotución de estado
            if (connectionState == ConnectionState.ESTABLISHING_SESSION) {
                connectionState = ConnectionState.KEYEX_IN_PROGRESS
            }

            // guard se sessionReady
            if (
                localPeer in CryptoManager.peerKeys &&
                localPeer in keySentFor &&
                localPeer !in sessionReadyFor
            ) {
                // The session counts as ready only once the peer's key is stored and ours has been
                // sent; sessionReadyFor keeps this block to one run per handshake.
                sessionReadyFor.add(localPeer)
                encryptionReadyFor[localPeer] = true
                cryptoStateFor[localPeer] = CryptoState.ESTABLISHED
                verificationFor[localPeer] = VerificationState.VERIFIED
                markPeerSecure(localPeer)
                setPeerSecure(localPeer, true)

                if (activePeer == null) {
                    activePeer = localPeer
                }

                // connectionState is global, so any single peer finishing its handshake sets
                // SESSION_READY.
                connectionState = ConnectionState.SESSION_READY

                onSystemMessage?.invoke(
                    localPeer,
                    "Secure session established"
                )
            }
        }

        // --- SYSTEM callbacks ---

        RetroCoreBridge.onSystem { msg ->

            // --- KEY_RESET convention ---
            if (msg.startsWith("KEY_RESET|")) {

                // "KEY_RESET|bob" yields "bob".
                val peer = msg.substringAfter("KEY_RESET|").trim()

                onSystemMessage?.invoke(
                    peer,
                    "Secure session reset"
                )

                invalidateCrypto(peer)
                // renewKeys sends the new key to the peers still in keySentFor; invalidateCrypto
                // has already removed this peer, so the explicit call below covers it.
                renewKeys()

                keySentFor.remove(peer)
                initiateKeyExchange(peer)

                return@onSystem
            }

            // --- Forward every other system message ---
            onSystemMessage?.invoke(null, msg)

            // --- Relay-level protection ---
            if (msg == "PEER_DISCONNECTED") {

                // The line names no peer, so only the active peer's session is invalidated.
                activePeer?.let {
                    invalidateCrypto(it)
                }

                return@onSystem
            }

            // --- Explicit "not connected" ---
            if (msg.contains("is not connected")) {

                // "bob is not connected" yields "bob"; only the active peer's session is dropped.
                val peer = msg.substringBefore(" is not connected").trim()

                if (peer == activePeer) {
                    invalidateCrypto(peer)
                }

                return@onSystem
            }

            // --- RetroCoreBridge's own line: the socket could not open or has closed ---
            if (msg.startsWith("Disconnected:")) {
                isConnected = false
                connecting = false
                connectionState = ConnectionState.DISCONNECTED
                return@onSystem
            }

            // --- Relay connection lifecycle ---
            if (!isConnected && msg.contains("connected")) {

                // Any line containing "connected" lands here while not connected; all per-peer
                // handshake state is cleared and the keys are regenerated, so every session
                // renegotiates after a relay reconnect.
                isConnected = true
                connecting = false

                connectionState = ConnectionState.CONNECTED_RELAY

                keySentFor.clear()
                sessionReadyFor.clear()
                encryptionReadyFor.clear()
                cryptoStateFor.clear()

                CryptoManager.clear()
                CryptoManager.generateKeys()

                onSystemMessage?.invoke(null, "Relay connected.")
                return@onSystem
            }

            // --- Peer issues from core ---
            if (msg.contains("is not connected")) {

                val peer = msg.substringBefore(" is not connected").trim()
                invalidateCrypto(peer)

                return@onSystem
            }

            if (msg.contains("has disconnected")) {

                // "alice has disconnected" yields "alice".
                val peer = msg.substringBefore(" has disconnected").trim()
                invalidateCrypto(peer)

                return@onSystem
            }
        }

        RetroCoreBridge.connect(RELAY_HOST, RELAY_PORT, username, jwt)
    }

    /**
     * When encryption is not ready, the text is dropped, not queued, and a key exchange starts;
     * the caller has to send again after the session is ready.
     */
    fun sendMessage(to: String, plaintext: String) {

        if (encryptionReadyFor[to] != true) {

            onSystemMessage?.invoke(
                    null,
                    "Encryption not ready for $to - establishing session..."
            )

            initiateKeyExchange(to)
            keySentFor.add(to)
            cryptoStateFor[to] = CryptoState.REQUESTED

            return
        }

        val plaintextBytes = plaintext.toByteArray(Charsets.UTF_8)

        // A fresh random 24-byte nonce goes with each message, ahead of its ciphertext.
        val nonce = ByteArray(24)
        SecureRandom().nextBytes(nonce)

        val peerPub = CryptoManager.peerKeys[to]
        // The ready flag can outlive the stored key; clearing it makes the next call start a key
        // exchange.
        if (peerPub == null) {

            onSystemMessage?.invoke(null, "Encryption not ready for $to")

            encryptionReadyFor[to] = false
            return
        }

        val encryptedMessage = CryptoManager.encryptFor(peerPub, nonce, plaintextBytes)

        // Produces "TO:bob|<nonce>::<cipher>\n". NO_WRAP keeps each Base64 part on one line, and
        // since Base64 has no ':', the receiver's split on the first "::" is unambiguous.
        val line =
                buildString {
                    append("TO:")
                    append(to)
                    append("|")
                    append(Base64.encodeToString(nonce, Base64.NO_WRAP))
                    append("::")
                    append(Base64.encodeToString(encryptedMessage, Base64.NO_WRAP))
                    append("\n")
                }

        RetroCoreBridge.sendRaw(line)
    }

    // ---- Key exchange ----

    fun initiateKeyExchange(peer: String) {
        // The call returns at once; the key is read when the coroutine runs, so a renewKeys
        // beforehand sends the newer key, and failures go to onSystemMessage rather than being
        // thrown.
        scope.launch {
            try {
                val base64Key = Base64.encodeToString(CryptoManager.myPublicKey, Base64.NO_WRAP)
                val fullLine = "TO:$peer|KEYEX:$base64Key\n"
                RetroCoreBridge.sendRaw(fullLine)
            } catch (e: Exception) {
                onSystemMessage?.invoke(null, "Failed to send key exchange: ${e.message}")
            }
        }
    }

    /**
     * The peer handles the SYSTEM:KEY_RESET line in handleIncomingMessage by invalidating its own
     * state and sending its key; sendRaw below runs synchronously, so the reset line goes out
     * before the launched KEYEX.
     */
    fun resetSecureSession(peer: String) {

        onSystemMessage?.invoke(
                null,
                "Resetting secure session with $peer"
        )

        invalidateCrypto(peer)
        renewKeys()

        // limpia estado local de handshake
        keySentFor.remove(peer)

        // notifica al peer via transport line
        val line = "TO:$peer|SYSTEM:KEY_RESET\n"

        RetroCoreBridge.sendRaw(line)

        // iniciar nuevo handshake
        initiateKeyExchange(peer)
    }

    // A new key pair: the peers that hold the old public key get the new one.
    private fun renewKeys() {
        CryptoManager.generateKeys()
        keySentFor.forEach { initiateKeyExchange(it) }
    }

    /**
     * Removes the stored peer key and all handshake flags and marks the peer unverified and
     * insecure; securedPeers is kept, so plain text stays refused.
     */
    private fun invalidateCrypto(peer: String) {

        CryptoManager.removePeerKey(peer)

        cryptoStateFor.remove(peer)
        keySentFor.remove(peer)
        sessionReadyFor.remove(peer)
        encryptionReadyFor.remove(peer)
        verificationFor[peer] = VerificationState.UNVERIFIED
        markPeerUnverified(peer)
    }

    /**
     * Checks run in order: reset, /disconnect, /typing, an encrypted "nonce::cipher" body, and
     * finally plain text if the peer has no secure history.
     */
    fun handleIncomingMessage(from: String, msg: String) {

        ensurePeerExists(from)

        if (activePeer == null) {
            activePeer = from
        }

        if (msg == "SYSTEM:KEY_RESET") {

            onSystemMessage?.invoke(
                    from,
                    "$from reset the secure session"
            )

            invalidateCrypto(from)
            renewKeys()

            keySentFor.remove(from)
            sessionReadyFor.remove(from)
            encryptionReadyFor.remove(from)

            initiateKeyExchange(from)

            return
        }

        if (msg == "/disconnect") {
            onSystemMessage?.invoke(from, "$from disconnected")

            invalidateCrypto(from)
            return
        }

        if (msg == "/typing") {
            typingTimestamps[from] = System.currentTimeMillis()
            ensurePeerExists(from)
            return
        }

        if (msg.contains("::")) {
            val parts = msg.split("::", limit = 2)

            if (parts.size == 2) {
                val nonceBase64 = parts[0]
                val cipherBase64 = parts[1]

                try {
                    // Malformed Base64 throws IllegalArgumentException, which the catch below
                    // handles by invalidating the session.
                    val nonce = Base64.decode(nonceBase64, Base64.NO_WRAP)
                    val cipher = Base64.decode(cipherBase64, Base64.NO_WRAP)

                    // A null result counts as a decryption failure.
                    val plaintextBytes = CryptoManager.decryptFrom(from, nonce, cipher)

                    val plaintext = plaintextBytes?.toString(Charsets.UTF_8)

                    if (plaintext != null) {

                        // File offers decrypt normally but are refused with a plain FILE_DECLINED
                        // line and never reach onMessageReceived.
                        if (plaintext.startsWith("FILE_OFFER:") ||
                                        plaintext.startsWith("FILE_CHUNK:")
                        ) {

                            onSystemMessage?.invoke(
                                    null,
                                    "$from tried to send a file, but file transfers are not supported on mobile."
                            )

                            // Decline the request
                            RetroCoreBridge.sendRaw("TO:$from|FILE_DECLINED\n")

                            return
                        }

                        // A successful decryption marks the peer ready even if the handshake flags
                        // were cleared.
                        encryptionReadyFor[from] = true

                        onMessageReceived?.invoke(from, plaintext)
                    } else {
                        onSystemMessage?.invoke(null, "Failed to decrypt message from $from")

                        invalidateCrypto(from)

                        // A fresh exchange starts only if CryptoManager no longer holds the peer's
                        // key after invalidation.
                        if (!CryptoManager.hasPeerKey(from)) {
                            initiateKeyExchange(from)
                            return
                        }
                    }

                    return
                } catch (e: Exception) {

                    onSystemMessage?.invoke(
                            null,
                            "Decryption error: ${e.message}"
                    )

                    invalidateCrypto(from)
                    return
                }
            }
        }

        // plain text is not accepted as chat content once a secure session has existed
        if (encryptionReadyFor[from] == true || isPeerSecure(from) || from in securedPeers) {
            // encryptionReadyFor covers a live session, isPeerSecure the current flag and
            // securedPeers any earlier session.
            onSystemMessage?.invoke(
                    from,
                    "Ignored unencrypted message from $from"
            )
            return
        }

        // plain text fallback
        onMessageReceived?.invoke(from, msg)
    }

    /**
     * Reads the bytes before the first zero byte as UTF-8; "KEYEX_FROM:bob|key" followed by zero
     * padding returns "bob", and a missing marker or '|' returns "unknown".
     */
    private fun extractPeerFromKeyex(packet: ByteArray): String {

        val zeroIndex = packet.indexOfFirst { it == 0.toByte() }

        val usable = if (zeroIndex != -1) packet.copyOfRange(0, zeroIndex) else packet

        val packetText = usable.toString(Charsets.UTF_8)

        // formato esperado:
        // KEYEX_FROM:<peer>|<key>

        val marker = "KEYEX_FROM:"

        if (packetText.startsWith(marker)) {
            val rest = packetText.removePrefix(marker)
            val sep = rest.indexOf('|')

            if (sep != -1) {
                return rest.substring(0, sep)
            }
        }

        return "unknown"
    }

    fun disconnect() {
        // The bridge is closed first, then local state is reset; the registered callbacks stay
        // attached.
        RetroCoreBridge.disconnect()
        reset()
    }

    /**
     * knownPeers, peerSecurity, verificationFor and securedPeers are left intact, so the peer list
     * and the refusal of plain text persist across logins.
     */
    fun reset() {
        isConnected = false
        connecting = false
        connectionState = ConnectionState.DISCONNECTED
        activePeer = null
        keySentFor.clear()
        sessionReadyFor.clear()
        encryptionReadyFor.clear()
        cryptoStateFor.clear()
        typingTimestamps.clear()

        CryptoManager.clear()
    }

    /**
     * The sweeper runs every 300 ms for as long as the object exists; a /typing at t=1000 ms is
     * removed on the first tick at or after t=3000 ms.
     */
    init {
        // Periodically drop typing indicators older than TYPING_TIMEOUT_MS
        CoroutineScope(Dispatchers.Default).launch {
            while (true) {
                delay(300)
                val now = System.currentTimeMillis()

                // filter builds a new map, so expired entries are taken from a copy and removing
                // them does not change the map being iterated.
                val expired = typingTimestamps.filter {
                        (now - it.value) >= TYPING_TIMEOUT_MS
                    }
                    .keys

                expired.forEach {
                    typingTimestamps.remove(it)
                }
            }
        }
    }
}
