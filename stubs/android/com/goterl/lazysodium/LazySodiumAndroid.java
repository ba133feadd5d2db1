package com.goterl.lazysodium;

/**
 * Stand-in for lazysodium-android's LazySodiumAndroid, which no registry here serves: hands every
 * call on to lazysodium-java's LazySodiumJava.
 */
public class LazySodiumAndroid extends LazySodiumJava {
    public LazySodiumAndroid(SodiumAndroid sodium) {
        super(sodium);
    }
}
