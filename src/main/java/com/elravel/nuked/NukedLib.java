/*
 * Loads the native library once, when the class is first used, and declares the native entry
 * points that the activity, the sound thread and the licensing callback call into. Whether the
 * load worked is kept in a static flag. Callers are expected to check initOk() before calling any
 * native method, because a failed load leaves every native call unlinked.
 */
package com.elravel.nuked;

public class NukedLib {
    /**
     * Becomes true only after System.loadLibrary returns without throwing, so it stays false for
     * the whole process if the load failed.
     */
    private static boolean _initOk = false;
    
    static {
        try {
            // If the load throws, the error is swallowed and _initOk stays false, so class loading
            // itself never fails.
            System.loadLibrary("NUKEOUT");
            _initOk = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            
        }
    }
    
    public static boolean initOk() {
        return _initOk;
    }
     
    /**
     * Each native method below is implemented in the loaded library, and calling one after a
     * failed load throws UnsatisfiedLinkError.
     */
    public static native void    onCreate      (NukedActivity activity);
    public static native void    init          (int w, int h, NukedActivity activity);
    public static native void    step          (NukedActivity activity);
    public static native void    pause         (NukedActivity activity);
    public static native void    resume        (NukedActivity activity);
    public static native void    destroy       (NukedActivity activity);
    public static native void    destroyContext();
    public static native void    restart       (NukedActivity activity);
    public static native void    start         (NukedActivity activity);
    public static native void    stop          (NukedActivity activity);
    public static native void    keyboardDown  (int keyCode);
    public static native void    keyboardUp    (int keyCode);
    public static native void    mouseButtonPressEvent(float x, float y, int buttonId, int metaStates);
    public static native void    mouseButtonReleaseEvent(float x, float y, int buttonId, int metaStates);
    public static native void    mouseMoveEvent(float x, float y, int metaStates);
    public static native void    addPrivateData(String pkey, String pvalue);
    public static native void    notifyPaths   (String dataPath, String extDataPath, String cacheDir, String sdCardDir, int dataVersion);
    public static native void    notifyDate    (int y, int month, int day, int hour, int minute, int second);
    /**
     * Returns the native result directly. The Java side adds no hashing of its own.
     */
    public static native boolean verifyObbFile (String path, String hash);
    public static native void    copyPrivateData(byte[] inData, int[] inDescriptor, byte[] plainResult, int returnOrder);
    /**
     * Called by NukedSound's stream thread with its reusable buffer and that buffer's length.
     * Whatever the native code writes there is then played as 16-bit stereo at 44100 Hz.
     */
    public static native void    sndFillStreamBuffer(short data[], int size);
    public static native void    startSkillGame(String gameId, String gameParams);
    public static native void    notifyMasterBrightness(float brightness);
    /**
     * TrLvlCheckerCallback.Init calls this with its salt array and version 0 before building the
     * license checker.
     */
    public static native void    openLootBox(byte[] initData, int version);
    /**
     * The licensing callback's allow() calls this with -20, the static hash string, and the allow
     * reason widened to the long parameter.
     */
    public static native void    inAppProdInfo(int responseCode, String purchaseData, long purchaseTime);
    public static native void    inAppProdUpdate(int responseCode, String purchaseData, long purchaseTime);
    public static native void    parseRegEx(byte[] regEx, int[] regData, byte[] inData);
}
