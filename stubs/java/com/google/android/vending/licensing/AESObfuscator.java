// Stand-in for Google Play's licensing library (not served by any registry here): the obfuscator that a policy is
// built on. Nothing calls it, since the stand-in licence server never answers with data to store.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
