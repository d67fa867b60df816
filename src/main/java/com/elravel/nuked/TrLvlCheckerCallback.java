/*
 * Runs the Play licensing check once per process and reports its outcome to the native library and
 * to the main activity. Init builds a ServerManagedPolicy backed by an AES helper keyed on the
 * salt, the package name and the device id. It then binds the checker to the Play Store service
 * and starts an asynchronous check, which ends in allow or dontAllow. The result is kept in static
 * fields, so an activity that registers through InitMainActivity after the check has finished is
 * still notified. A refused license shows a blocking dialog that closes the activity, opens the
 * store, or re-runs the check.
 */
package com.elravel.nuked;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

class TrLvlCheckerCallback implements LicenseCheckerCallback {
    private static final String TAG = "[NUKEOUT].InAppLvl "; 
    
    /**
     * A non-null callback_ marks Init as done, and the Re-Check button reuses it.
     */
    static LicenseCheckerCallback callback_;
    static LicenseChecker checker_;
    static NukedActivity activityCtx_;
    /**
     * Used for the package name and as the fallback dialog context when activityCtx_ is null.
     */
    static NukedActivity downloaderCtx_;
    private static boolean checkingFinished_ = false;
    
    static String hash_ = "_empty_";
    
    // Salt for the license obfuscator (placeholder values)
    private static final byte[] initDataArr = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            17, 18, 19, 20};
    
    public static void Init(NukedActivity ctx) {
        // Repeat calls return here, so only the first activity passed in starts a license check.
        if (callback_ != null) return;
        
        callback_ = new TrLvlCheckerCallback();
        
        activityCtx_ = ctx;
        downloaderCtx_ = ctx;
        checkingFinished_ = false;
        
        String deviceId = Secure.getString(downloaderCtx_.getContentResolver(),
                Secure.ANDROID_ID);
        String appKey = NukedActivity.getAppKey();
        
        NukedLib.openLootBox(initDataArr, 0);
        
        AESObfuscator obfuscator = new AESObfuscator(initDataArr, downloaderCtx_.getPackageName(), deviceId);        
        ServerManagedPolicy policy = new ServerManagedPolicy(downloaderCtx_, obfuscator);
        checker_ = new LicenseChecker(downloaderCtx_, policy, appKey);
        Intent serviceIntent = new Intent(appKey);
        serviceIntent.setPackage("com.android.vending");
        ctx.bindService(serviceIntent, checker_, Context.BIND_AUTO_CREATE);        
        checker_.checkAccess(callback_);
    }
    
    /**
     * Synchronized with allow and dontAllow. Because of that, an activity attached after the
     * result still gets finishedLvlDataQuery, since it sees checkingFinished_ already true.
     */
    public static synchronized void InitMainActivity(NukedActivity ctx) {
        activityCtx_ = ctx;
        
        if (checkingFinished_) {
            activityCtx_.finishedLvlDataQuery();
        }
    }
    
    public static void Deinit() {
        // Requires a prior Init, because checker_ stays null until then.
        checker_.onDestroy();
    }
    
    @Override
    public synchronized void allow(int reason) {
        // The native side is told before checkingFinished_ is set and before the activity is
        // notified.
        NukedLib.inAppProdInfo(-20, hash_, reason);
        checkingFinished_ = true;
        
        if (activityCtx_ != null) {
            activityCtx_.finishedLvlDataQuery();
        }
    }

    @Override
    public synchronized void dontAllow(int reason) {        
        // An activity that is already closing gets no dialog and no notification.
        if (activityCtx_ != null && activityCtx_.isFinishing()) {
            return;
        }
        // A RETRY result shows no dialog but is still recorded as finished, so the activity
        // continues.
        if (reason != Policy.RETRY) {
            showExitDialog();
        }
        
        checkingFinished_ = true;
        if (activityCtx_ != null) {
            activityCtx_.finishedLvlDataQuery();
        }
    }
    
    @Override
    public void applicationError(int errorCode) {   }
    
    void showDialog(String message) {
        AlertDialog.Builder builder = activityCtx_ != null ? new AlertDialog.Builder(activityCtx_) 
                : new AlertDialog.Builder(downloaderCtx_);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    /**
     * Builds the dialog on activityCtx_ when it is set and on downloaderCtx_ otherwise. The button
     * handlers always use activityCtx_.
     */
    void showExitDialog() {
        AlertDialog.Builder builder = activityCtx_ != null ? new AlertDialog.Builder(activityCtx_) 
                                                           : new AlertDialog.Builder(downloaderCtx_);

        builder.setTitle("UNLICENSED APPLICATION DIALOG TITLE")
                .setMessage("This application is not licensed, please buy it from the play store.")
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
                                Uri.parse("https://play.google.com/store/apps/details?id=" + 
                                        downloaderCtx_.getPackageName()));
                        
                        activityCtx_.startActivity(marketIntent);
                        activityCtx_.finish();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activityCtx_.finish();
                    }
                })                
                .setNeutralButton("Re-Check", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before re-running the check, so InitMainActivity
                        // cannot report completion until allow or dontAllow runs again.
                        checkingFinished_ = false;                     
                        checker_.checkAccess(callback_);
                    }
                })                
                .setCancelable(false).setOnKeyListener(
                        new DialogInterface.OnKeyListener() {
                            // The dialog is not cancelable, so back and other keys reach this
                            // listener. Any key event closes the activity.
                            public boolean onKey(DialogInterface dialog,
                                    int keyCode, KeyEvent event) {
                                Log.i("License", "Key Listener");
                                // Any key press closes the activity.
                                activityCtx_.finish();
                                return true;
                            }
                        }).create().show();
    }
}
