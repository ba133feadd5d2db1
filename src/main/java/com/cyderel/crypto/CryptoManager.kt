/*
 * Holds this device's libsodium box and signing key pairs plus a per-user table of peer public
 * keys, and encrypts or decrypts with crypto_box. generateKeys must run before any method that
 * reads the lateinit keys, or those reads throw. Peer keys arrive through setPeerKey or through
 * handleSignedKeyExchange, which stores a key only after a detached signature checks out against
 * the relay key. decryptFrom looks up the sender's key by name, and clear zeroes the key arrays in
 * place.
 */
package com.cyderel.crypto

import android.util.Base64
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid

object CryptoManager {
    private val sodium = LazySodiumAndroid(SodiumAndroid())

    lateinit var myPublicKey: ByteArray
    lateinit var myPrivateKey: ByteArray
    lateinit var mySignPublicKey: ByteArray
    lateinit var mySignPrivateKey: ByteArray

    private val _peerKeys = mutableMapOf<String, ByteArray>()
    val peerKeys: Map<String, ByteArray> get() = _peerKeys

    /**
     * Verifies relay-signed key exchanges; a system property can replace the built-in hex value.
     */
    val relaySignPublicKey: ByteArray =
        hexToBytes(System.getProperty("retro.relay.key", "E2ACC7E953278477805D515BC9D5CF47E0A2AD5C4D57B48D2F78703B3CB0BFB3"))

    fun setPeerKey(user: String, key: ByteArray) { _peerKeys[user] = key }
    fun removePeerKey(user: String) { _peerKeys.remove(user) }
    fun hasPeerKey(user: String) = _peerKeys.containsKey(user)

    private fun hexToBytes(hex: String): ByteArray =
        hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    fun generateKeys() {
        myPublicKey = ByteArray(32)
        myPrivateKey = ByteArray(32)
        sodium.cryptoBoxKeypair(myPublicKey, myPrivateKey)
        mySignPublicKey = ByteArray(32)
        // Detached signing needs a 64-byte secret key, unlike the 32-byte box key.
        mySignPrivateKey = ByteArray(64)
        sodium.cryptoSignKeypair(mySignPublicKey, mySignPrivateKey)
    }

    fun buildKeyExchange(peer: String): String {
        return "KEYEX:$peer|${Base64.encodeToString(myPublicKey, Base64.NO_WRAP)}"
    }

    fun buildSignedKeyExchange(peer: String, username: String): String {
        val dataStr = "KEYEX_FROM:$username|${Base64.encodeToString(myPublicKey, Base64.NO_WRAP)}"
        val dataBytes = dataStr.toByteArray()

        val signature = ByteArray(64)
        val success = sodium.cryptoSignDetached(signature, dataBytes, dataBytes.size.toLong(), mySignPrivateKey)
        if (!success) return ""

        // The signature comes first, then the signed bytes, which is the layout
        // handleSignedKeyExchange splits. An empty string means signing failed.
        return "KEYEX_SIG:${Base64.encodeToString(signature + dataBytes, Base64.NO_WRAP)}"
    }

    // Packet layout: 64-byte relay signature followed by the signed "KEYEX_FROM:user|key" payload.
    fun handleSignedKeyExchange(packet: ByteArray): String? {
        // At least one payload byte must follow the 64-byte signature.
        if (packet.size <= 64) return null

        val signature = packet.copyOfRange(0, 64)
        val data = packet.copyOfRange(64, packet.size)

        val valid = sodium.cryptoSignVerifyDetached(signature, data, data.size, relaySignPublicKey)
        if (!valid) return null

        val dataStr = String(data)
        if (!dataStr.startsWith("KEYEX_FROM:")) return null

        val payload = dataStr.removePrefix("KEYEX_FROM:")
        val pipeIndex = payload.indexOf('|')
        if (pipeIndex == -1) return null

        val peerUsername = payload.substring(0, pipeIndex)
        val keyBase64 = payload.substring(pipeIndex + 1)
        val peerPublicKey = Base64.decode(keyBase64, Base64.NO_WRAP)

        // A later exchange for the same user overwrites the stored key.
        setPeerKey(peerUsername, peerPublicKey)
        return peerUsername
    }

    fun clear() {
        _peerKeys.clear()
        if (::myPublicKey.isInitialized) myPublicKey.fill(0)
        if (::myPrivateKey.isInitialized) myPrivateKey.fill(0)
        if (::mySignPublicKey.isInitialized) mySignPublicKey.fill(0)
        if (::mySignPrivateKey.isInitialized) mySignPrivateKey.fill(0)
    }

    fun encryptFor(peerPublicKey: ByteArray, nonce: ByteArray, plaintext: ByteArray): ByteArray {
        // The output is the plaintext plus a 16-byte MAC, so 10 bytes in give 26 out. A failure
        // returns an empty array, not null.
        val ciphertext = ByteArray(plaintext.size + 16)
        val success = sodium.cryptoBoxEasy(ciphertext, plaintext, plaintext.size.toLong(), nonce, peerPublicKey, myPrivateKey)
        return if (success) ciphertext else ByteArray(0)
    }

    fun decryptFrom(peer: String, nonce: ByteArray, cipher: ByteArray): ByteArray? {
        val peerKey = peerKeys[peer] ?: return null
        // Input shorter than the MAC cannot open; a 16-byte cipher opens to an empty plaintext.
        if (cipher.size < 16) return null
        val plaintext = ByteArray(cipher.size - 16)
        val success = sodium.cryptoBoxOpenEasy(plaintext, cipher, cipher.size.toLong(), nonce, peerKey, myPrivateKey)
        return if (success) plaintext else null
    }
}
