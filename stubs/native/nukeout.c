/*
 * Stand-in for NUKEOUT, the game's native engine, which is not rebuilt here. It has one JNI function for each
 * NukedLib method that the Java side calls; each logs one line, tag NUKEOUT, through android.util.Log with its
 * name and arguments, so that runs and tests see what reached the engine. sndFillStreamBuffer fills the buffer
 * with a plain tone and logs only its first call after each resume.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "NUKEOUT"), (*env)->NewStringUTF(env, line));
}

static const char *text(JNIEnv *env, jstring s, char *buffer, size_t size) {
    if (s == NULL) return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buffer;
}

static int soundLogged = 0;

#define NUKED(name) JNIEXPORT void JNICALL Java_com_elravel_nuked_NukedLib_##name
#define LIFECYCLE(name) NUKED(name)(JNIEnv *env, jclass lib, jobject activity) { say(env, #name); }

LIFECYCLE(onCreate)
LIFECYCLE(step)
LIFECYCLE(pause)
LIFECYCLE(destroy)
LIFECYCLE(restart)
LIFECYCLE(start)
LIFECYCLE(stop)

NUKED(resume)(JNIEnv *env, jclass lib, jobject activity) {
    soundLogged = 0;
    say(env, "resume");
}

NUKED(init)(JNIEnv *env, jclass lib, jint w, jint h, jobject activity) { say(env, "init(%d, %d)", w, h); }
NUKED(destroyContext)(JNIEnv *env, jclass lib) { say(env, "destroyContext"); }
NUKED(keyboardDown)(JNIEnv *env, jclass lib, jint keyCode) { say(env, "keyboardDown(%d)", keyCode); }
NUKED(keyboardUp)(JNIEnv *env, jclass lib, jint keyCode) { say(env, "keyboardUp(%d)", keyCode); }

NUKED(mouseButtonPressEvent)(JNIEnv *env, jclass lib, jfloat x, jfloat y, jint buttonId, jint metaStates) {
    say(env, "mouseButtonPressEvent(%.1f, %.1f, %d, %d)", x, y, buttonId, metaStates);
}

NUKED(mouseButtonReleaseEvent)(JNIEnv *env, jclass lib, jfloat x, jfloat y, jint buttonId, jint metaStates) {
    say(env, "mouseButtonReleaseEvent(%.1f, %.1f, %d, %d)", x, y, buttonId, metaStates);
}

NUKED(mouseMoveEvent)(JNIEnv *env, jclass lib, jfloat x, jfloat y, jint metaStates) {
    say(env, "mouseMoveEvent(%.1f, %.1f, %d)", x, y, metaStates);
}

NUKED(notifyPaths)(JNIEnv *env, jclass lib, jstring dataPath, jstring extDataPath, jstring cacheDir,
                   jstring sdCardDir, jint dataVersion) {
    char data[256], ext[256], cache[256], sdCard[256];
    say(env, "notifyPaths(%s, %s, %s, %s, %d)", text(env, dataPath, data, sizeof data),
        text(env, extDataPath, ext, sizeof ext), text(env, cacheDir, cache, sizeof cache),
        text(env, sdCardDir, sdCard, sizeof sdCard), dataVersion);
}

NUKED(notifyDate)(JNIEnv *env, jclass lib, jint y, jint month, jint day, jint hour, jint minute, jint second) {
    say(env, "notifyDate(%d, %d, %d, %d, %d, %d)", y, month, day, hour, minute, second);
}

NUKED(sndFillStreamBuffer)(JNIEnv *env, jclass lib, jshortArray data, jint size) {
    static int frame = 0;
    if (!soundLogged) {
        soundLogged = 1;
        say(env, "sndFillStreamBuffer(%d)", size);
    }
    jshort *samples = (*env)->GetShortArrayElements(env, data, NULL);
    /* A square wave of 441 Hz at 44100 Hz, the same on both channels. */
    for (int i = 0; i + 1 < size; i += 2, frame = (frame + 1) % 100) {
        samples[i] = samples[i + 1] = frame < 50 ? 4000 : -4000;
    }
    (*env)->ReleaseShortArrayElements(env, data, samples, 0);
}

NUKED(openLootBox)(JNIEnv *env, jclass lib, jbyteArray initData, jint version) {
    say(env, "openLootBox(%d bytes, %d)", (*env)->GetArrayLength(env, initData), version);
}

NUKED(inAppProdInfo)(JNIEnv *env, jclass lib, jint responseCode, jstring purchaseData, jlong purchaseTime) {
    char purchase[256];
    say(env, "inAppProdInfo(%d, %s, %lld)", responseCode, text(env, purchaseData, purchase, sizeof purchase),
        (long long) purchaseTime);
}
