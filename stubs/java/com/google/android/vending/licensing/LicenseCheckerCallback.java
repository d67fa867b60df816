// Stand-in for Google Play's licensing library (not served by any registry here): what a licence check reports to.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
