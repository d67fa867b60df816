/*
 * Robolectric tests for the activity that check the order and arguments of the calls reaching the
 * engine, read back from log entries under the NUKEOUT tag. The first test fully sets up the
 * activity, drives the GL callbacks by hand, then runs two pause/stop cycles with a restart
 * between them. The second loads NukedLib again through a class loader whose native-library lookup
 * points at a file that does not exist, and expects initOk to be false. The third sends key events
 * and single- and multi-touch events and checks which pointer is reported.
 */
package com.elravel.nuked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NukedActivityTest {
    /** What reached the engine stand-in, in order. */
    static List<String> engine() {
        // The list holds every engine call made since the test began, such as onCreate and
        // notifyPaths from create. Callers therefore cut it at the first call they care about.
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NUKEOUT")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startsTheEngineAndDrivesItThroughLifecycleAndSurface() {
        // The README's start command runs this test: it prints what reaches the engine.
        ShadowLog.stream = System.out;
        // setup() runs create, start, postCreate, resume and visible, so the engine sees onCreate,
        // notifyPaths, notifyDate, and then start before resume.
        ActivityController<NukedActivity> app = Robolectric.buildActivity(NukedActivity.class).setup();
        NukedActivity activity = app.get();
        assertTrue(NukedLib.initOk());
        List<String> calls = engine();
        assertEquals("onCreate", calls.get(0));
        // Only the first path is compared exactly; the other paths depend on the environment.
        assertTrue(calls.get(1).startsWith("notifyPaths(" + activity.getFilesDir().getAbsolutePath() + ", "));
        Calendar now = Calendar.getInstance();
        // Hour, minute and second are left out of the prefix because they can change between the
        // call and this check.
        assertTrue(calls.get(2).startsWith("notifyDate(" + now.get(Calendar.YEAR) + ", "
                + (now.get(Calendar.MONTH) + 1) + ", " + now.get(Calendar.DAY_OF_MONTH) + ", "));
        assertTrue(calls.indexOf("start") < calls.indexOf("resume"));

        // As the GL thread does once the surface is there, then every frame.
        activity.onSurfaceCreated(null, null);
        // The renderer ignores its GL and config arguments, so null is passed. The size comes back
        // as init(480, 800).
        activity.onSurfaceChanged(null, 480, 800);
        activity.onDrawFrame(null);
        // Each pause gives pause then destroyContext, and restart gives restart followed by start,
        // as the expected list below shows.
        app.pause().stop().restart().resume().pause().stop().destroy();
        calls = engine();
        // The stream thread may or may not have filled a buffer after the second resume.
        calls.removeIf(call -> call.startsWith("sndFillStreamBuffer"));
        // Cutting the list at init drops the setup calls checked above. Only the sequence caused
        // by the GL calls and the lifecycle chain is compared.
        assertEquals(Arrays.asList("init(480, 800)", "step", "pause", "destroyContext", "stop", "restart", "start",
                "resume", "pause", "destroyContext", "stop", "destroy"),
                calls.subList(calls.indexOf("init(480, 800)"), calls.size()));
        // Stops later tests from printing their logs.
        ShadowLog.stream = null;
    }

    @Test
    public void reportsAnEngineThatCannotLoad() throws Exception {
        // A class loader that loads NukedLib anew and finds no engine library where it looks.
        ClassLoader withoutEngine = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()},
                getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                return name.equals(NukedLib.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
            }

            @Override
            protected String findLibrary(String name) {
                // Any native library asked for through this loader resolves to a file under
                // target/missing, which is expected not to exist.
                return new File("target/missing", System.mapLibraryName(name)).getAbsolutePath();
            }
        };
        Class<?> lib = Class.forName(NukedLib.class.getName(), true, withoutEngine);
        // initOk is called by reflection because the class from this loader is not the NukedLib
        // type the test was compiled against.
        assertFalse((Boolean) lib.getMethod("initOk").invoke(null));
    }

    @Test
    public void passesKeysAndTouchesOfTheActingPointer() {
        // Only create() runs, so no surface or resume calls happen; the calls are cut at the first
        // key below.
        NukedActivity activity = Robolectric.buildActivity(NukedActivity.class).create().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // KEYCODE_A is 29 and META_SHIFT_ON is 1, which is why the expected strings contain 29 and
        // a trailing 1.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, KeyEvent.META_SHIFT_ON));
        MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
        first.x = 10;
        first.y = 20;
        second.x = 30;
        second.y = 40;
        MotionEvent.PointerCoords[] both = {first, second};
        int[] ids = {0, 5};
        // Puts pointer index 1 into the action bits, so getActionIndex returns 1 and the second
        // pointer, id 5 at (30, 40), is the one reported.
        int index1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The arguments after the coordinates are meta state 0, x and y precision 1, then device,
        // edge flags, source and flags all 0. This is why the expected press ends in 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | index1, 2, ids, both,
                0, 1, 1, 0, 0, 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 12, 22, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | index1, 2, ids, both,
                0, 1, 1, 0, 0, 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
        List<String> calls = engine();
        // The move has no pointer id, so its string has three fields. The release of id 5 comes
        // before the final up of id 0.
        assertEquals(Arrays.asList("keyboardDown(29)", "keyboardUp(29)", "mouseButtonPressEvent(10.0, 20.0, 0, 1)",
                "mouseButtonPressEvent(30.0, 40.0, 5, 0)", "mouseMoveEvent(12.0, 22.0, 0)",
                "mouseButtonReleaseEvent(30.0, 40.0, 5, 0)", "mouseButtonReleaseEvent(12.0, 22.0, 0, 0)"),
                calls.subList(calls.indexOf("keyboardDown(29)"), calls.size()));
    }
}
