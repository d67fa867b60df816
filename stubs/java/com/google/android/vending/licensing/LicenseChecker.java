// Stand-in for Google Play's licensing library (not served by any registry here): its licence server always refuses.
package com.google.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

public class LicenseChecker implements ServiceConnection {
    private final Context context;

    public LicenseChecker(Context context, Policy policy, String publicKey) {
        this.context = context;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    /** Releases the binding to the licensing service that this checker was bound with. */
    public synchronized void onDestroy() {
        context.unbindService(this);
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
