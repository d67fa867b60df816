/*
 * Tests NukedSound's stream thread. It must ask the engine for a 1024 buffer while the activity is
 * resumed and end on pause. Starting twice must keep one thread, and stopping twice must do
 * nothing extra. Each stop must release the audio track, which is counted through an AudioTrack
 * shadow.
 */
package com.elravel.nuked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class NukedSoundTest {
    @Test
    public void streamsWhatTheEngineFillsWhileTheActivityIsResumed() throws InterruptedException {
        ActivityController<NukedActivity> app = Robolectric.buildActivity(NukedActivity.class).setup();
        Thread stream = app.get().sound.mStreamThread;
        // Polls up to 500 times at 10 ms, about five seconds, because the thread fills its first
        // buffer on its own schedule.
        for (int wait = 0; wait < 500 && !NukedActivityTest.engine().contains("sndFillStreamBuffer(1024)"); wait++) {
            Thread.sleep(10);
        }
        assertTrue(NukedActivityTest.engine().contains("sndFillStreamBuffer(1024)"));
        app.pause();
        // For this to hold right after pause, stopThreads must wait for the thread to end before
        // it returns.
        assertFalse(stream.isAlive());
    }

    @Test
    public void startsOneThreadAndStopsItOnce() {
        NukedSound sound = new NukedSound();
        sound.startThreads();
        Thread stream = sound.mStreamThread;
        // A second start while the thread is running must not replace it.
        sound.startThreads();
        assertSame(stream, sound.mStreamThread);
        sound.stopThreads();
        assertFalse(stream.isAlive());
        // A null field is what marks that no thread is running.
        assertNull(sound.mStreamThread);
        // Nothing runs now: a second stop returns at once.
        sound.stopThreads();
        assertNull(sound.mStreamThread);
    }

    /** Counts the tracks released. */
    @Implements(AudioTrack.class)
    public static class ReleaseCountingAudioTrack extends ShadowAudioTrack {
        /**
         * Static and not reset here; the test below compares it with the cycle number, 1 and then
         * 2.
         */
        static int released;

        @Implementation
        public void release() {
            released++;
        }
    }

    @Test
    @Config(shadows = ReleaseCountingAudioTrack.class)
    public void releasesTheTrackAtEachStop() {
        NukedSound sound = new NukedSound();
        for (int cycle = 1; cycle <= 2; cycle++) {
            sound.startThreads();
            sound.stopThreads();
            // One release per stop: after the second start and stop the count is 2, so no track is
            // carried over between cycles.
            assertEquals(cycle, ReleaseCountingAudioTrack.released);
        }
    }
}
