/*
 * Tests the licence-check flow against a checker that always answers not licensed, and also calls
 * the stored callback's allow and dontAllow directly. A refusal shows an exit dialog offering
 * exit, buy on the store page, or check again, and also puts the game view on screen. A retry
 * answer or an allow sets the view with no dialog, and a finishing activity gets neither. Only the
 * first activity starts a check; later ones reuse it and get the view at once. Destroy unbinds the
 * checker.
 */
package com.elravel.nuked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.Policy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrLvlCheckerCallbackTest {
    @Before
    public void freshCheck() {
        // The check's state is static and outlives a test: each test starts a new one.
        TrLvlCheckerCallback.callback_ = null;
        TrLvlCheckerCallback.checker_ = null;
        TrLvlCheckerCallback.activityCtx_ = null;
    }

    private static NukedActivity launch() {
        return Robolectric.buildActivity(NukedActivity.class).create().get();
    }

    private static View content(NukedActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static AlertDialog refuse(NukedActivity activity) {
        // Replacing the content first lets the assertion show that dontAllow itself sets the game
        // view.
        activity.setContentView(new View(activity));
        // Calls the callback directly on the test thread, as a licensing answer would.
        TrLvlCheckerCallback.callback_.dontAllow(Policy.NOT_LICENSED);
        assertSame(activity.view, content(activity));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the exit dialog; the dialog hands the press on through the main looper. */
    private static void press(AlertDialog exit, int button) {
        exit.getButton(button).performClick();
        // Without idling, isFinishing and the latest dialog would still show the state from before
        // the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusalShowsTheExitDialogThenTheGameAndDestroyReleasesTheBinding() {
        ActivityController<NukedActivity> app = Robolectric.buildActivity(NukedActivity.class).create();
        // create() alone is enough: the checker answers during onCreate, so the dialog and the
        // view are in place before start.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertSame(app.get().view, content(app.get()));
        LicenseChecker checker = TrLvlCheckerCallback.checker_;
        app.destroy();
        // The checker is itself the ServiceConnection, so releasing it on destroy shows up as an
        // unbind of that same object.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(checker));
    }

    @Test
    public void exitDialogExitsBuysOrChecksAgain() {
        NukedActivity activity = launch();
        // Uses the launch's own refusal dialog; the negative button finishes the activity.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        activity = launch();
        // Pressing Back on the dialog also finishes the activity.
        refuse(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        activity = launch();
        // The positive button opens the https store page and finishes the activity.
        press(refuse(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.elravel.nuked",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        activity = launch();
        AlertDialog exit = refuse(activity);
        // The neutral button checks again. The checker refuses at once, so a new dialog replaces
        // the old one and the activity stays open.
        press(exit, AlertDialog.BUTTON_NEUTRAL);
        assertNotSame(exit, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void retryTellsTheActivityWithoutADialogAndAFinishingActivityGetsNeither() {
        NukedActivity activity = launch();
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.setContentView(new View(activity));
        // RETRY sets the view but adds no dialog. The dialog count is compared at the end, after
        // both answers.
        TrLvlCheckerCallback.callback_.dontAllow(Policy.RETRY);
        assertSame(activity.view, content(activity));

        activity.setContentView(new View(activity));
        activity.finish();
        // After finish(), a refusal changes neither the view nor the shown dialogs.
        TrLvlCheckerCallback.callback_.dontAllow(Policy.NOT_LICENSED);
        assertNotSame(activity.view, content(activity));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterActivitiesAreToldAtOnceWithoutASecondCheck() {
        launch();
        LicenseChecker checker = TrLvlCheckerCallback.checker_;
        int dialogs = ShadowDialog.getShownDialogs().size();
        NukedActivity second = launch();
        // The same checker object means the second launch started no new check, and it adds no
        // dialog.
        assertSame(checker, TrLvlCheckerCallback.checker_);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertSame(second.view, content(second));
    }

    @Test
    public void allowTellsTheEngineAndTheActivity() {
        NukedActivity activity = launch();
        activity.setContentView(new View(activity));
        // The 7 passed to allow shows up as the last argument of the engine's inAppProdInfo call.
        TrLvlCheckerCallback.callback_.allow(7);
        assertTrue(NukedActivityTest.engine().contains("inAppProdInfo(-20, _empty_, 7)"));
        assertSame(activity.view, content(activity));
    }
}
