/*
 * Runs the game as one Android activity that owns a GL surface and passes everything to the static
 * NukedLib engine bridge: lifecycle callbacks, key and touch input, and the GL thread's
 * surface-size and per-frame calls. onCreate builds the GLSurfaceView with this activity as its
 * renderer. It then gives the engine its storage paths and the local date, and starts the licence
 * check and the rating prompt. The view becomes the content only when finishedLvlDataQuery runs.
 * NukedSound's threads run only between onResume and onPause. Each pause also tells the engine
 * that its GL context is gone, and the next onSurfaceChanged calls init again.
 */
package com.elravel.nuked;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's only activity: starts the native engine and feeds it the activity's life, the GL surface,
 * input and sound. The game view is shown once the licence check has answered.
 */
public class NukedActivity extends Activity implements GLSurfaceView.Renderer {
    /**
     * Where the Play Console's public licence key goes; this placeholder is no key.
     */
    private static final String APP_KEY = "PLAY_CONSOLE_PUBLIC_LICENCE_KEY";
    /**
     * Sent to the engine together with the storage paths on every onCreate.
     */
    private static final int DATA_VERSION = 1;

    /**
     * Created with the activity. Its threads are started in onResume and stopped in onPause, and
     * tests read its stream thread directly.
     */
    NukedSound sound = new NukedSound();
    /**
     * Built in onCreate before anything else uses it. It is package-private so that tests can
     * compare it with the current content view.
     */
    GLSurfaceView view;

    public static String getAppKey() {
        return APP_KEY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new GLSurfaceView(this);
        // Asks for an OpenGL ES 2.0 context. This must come before setRenderer, which starts the
        // GL thread.
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);

        // The first use of NukedLib loads the engine.
        NukedLib.onCreate(this);
        // getExternalFilesDir and the external storage directory can be null when storage is
        // missing, so path() turns them into an empty string. The internal files and cache
        // directories are passed as they are.
        NukedLib.notifyPaths(getFilesDir().getAbsolutePath(), path(getExternalFilesDir(null)),
                getCacheDir().getAbsolutePath(), path(Environment.getExternalStorageDirectory()), DATA_VERSION);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March (MONTH 2) is sent as 3. HOUR_OF_DAY is the
        // 24-hour field.
        NukedLib.notifyDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));

        // The GL view is not the content view until the licence check answers through
        // finishedLvlDataQuery.
        TrLvlCheckerCallback.Init(this);
        TrLvlCheckerCallback.InitMainActivity(this);
        NukedRatings.app_launched(this);
    }

    private static String path(File dir) {
        // A null directory becomes an empty string instead of throwing.
        return dir != null ? dir.getAbsolutePath() : "";
    }

    /**
     * Called by TrLvlCheckerCallback when the licence check has answered, on any thread.
     */
    public void finishedLvlDataQuery() {
        // setContentView must run on the UI thread, so the call is posted there.
        runOnUiThread(new Runnable() {
            public void run() {
                setContentView(view);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        NukedLib.start(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NukedLib.restart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reverses the order of onPause: view first, then engine, then sound, so the sound threads
        // start only after the engine has resumed.
        view.onResume();
        NukedLib.resume(this);
        sound.startThreads();
    }

    @Override
    protected void onPause() {
        // Sound stops first, so no stream thread asks a paused engine for buffers.
        sound.stopThreads();
        NukedLib.pause(this);
        // Pausing the view drops its EGL context, and with it everything the engine had on the GPU.
        view.onPause();
        // Comes after view.onPause so the engine learns that the context is lost. The next
        // onSurfaceChanged runs init again on a new context.
        NukedLib.destroyContext();
        super.onPause();
    }

    @Override
    protected void onStop() {
        NukedLib.stop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        NukedLib.destroy(this);
        TrLvlCheckerCallback.Deinit();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NukedLib.keyboardDown(keyCode);
        // Returning true consumes every key, Back included, so the default Activity handling never
        // runs and the key goes only to the engine.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        NukedLib.keyboardUp(keyCode);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index of the pointer that went down or up; for ACTION_DOWN and ACTION_UP it is 0. For
        // example, a second finger with id 5 at (30, 40) arrives as ACTION_POINTER_DOWN with index
        // 1, so the engine gets (30.0, 40.0, 5, meta).
        int i = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                NukedLib.mouseButtonPressEvent(event.getX(i), event.getY(i), event.getPointerId(i),
                        event.getMetaState());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                NukedLib.mouseButtonReleaseEvent(event.getX(i), event.getY(i), event.getPointerId(i),
                        event.getMetaState());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves send the coordinates of pointer 0 only, with no pointer id and no
                // historical samples.
                NukedLib.mouseMoveEvent(event.getX(), event.getY(), event.getMetaState());
                break;
        }
        // Other actions, such as ACTION_CANCEL, forward nothing but are still consumed.
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Runs on the GL thread for each new surface or size, including after every pause. This is
        // where the engine gets initialised, since onSurfaceCreated is left empty.
        NukedLib.init(w, h, this);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs on the GL thread, and each frame is one engine step.
        NukedLib.step(this);
    }
}
