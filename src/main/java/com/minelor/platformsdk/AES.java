package com.minelor.platformsdk;

/**
 * The manager's fallback for an encrypted "keys.txt". Encrypted key files are not supported here:
 * the plain "keys.json" asset is the way to give the analytics keys.
 */
public class AES {
    public byte[] decryptHeaderData(byte[] data) {
        throw new UnsupportedOperationException("Encrypted keys (keys.txt) are not supported: use keys.json");
    }
}
