// Stand-in for Google Play's licensing library (not served by any registry here): the answers a licence check gives.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 1;
    int RETRY = 2;
}
