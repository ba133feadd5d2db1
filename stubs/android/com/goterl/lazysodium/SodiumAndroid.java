package com.goterl.lazysodium;

/**
 * Stand-in for lazysodium-android's SodiumAndroid, which no registry here serves: the libsodium
 * binding of lazysodium-java (with its bundled libsodium) under the Android name.
 */
public class SodiumAndroid extends SodiumJava {
}
