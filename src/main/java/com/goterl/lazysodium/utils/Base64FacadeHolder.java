package com.goterl.lazysodium.utils;

import com.goterl.lazysodium.Sodium;

/**
 * Holder that provides access to the {@link Base64Facade}
 * instance stored in {@link com.goterl.lazysodium.Sodium}.
 */
public final class Base64FacadeHolder {

    /** Private constructor — utility class, not meant to be instantiated. */
    private Base64FacadeHolder() {
    }

    /**
     * Returns the currently configured {@link Base64Facade} instance.
     *
     * @return the configured {@link Base64Facade}
     * @throws IllegalStateException if the facade has not been initialised
     */
    public static Base64Facade getBase64Facade() {
        // Callers never receive null: an unset facade fails here, with a message naming the
        // constructors to call, rather than later with a NullPointerException.
        if (Sodium.base64Facade == null) {
            throw new IllegalStateException(
                "Sodium.base64Facade not initialised. " +
                "Call LazySodiumJava() or LazySodiumAndroid()."
            );
        }
        return Sodium.base64Facade;
    }

}
