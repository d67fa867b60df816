/*
 * Tests the rating prompt shown at launch by creating the activity again and again and clicking
 * the prompt's buttons by their position. Choosing "later" each time gives prompts on launches 1,
 * 3 and 6. "Yes" opens the store page, and both "yes" and "nope" stop any prompt over five further
 * launches.
 */
package com.elravel.nuked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NukedRatingsTest {
    /**
     * These are positions among the children of the prompt's first layout, not view ids, so
     * reordering that layout breaks press().
     */
    private static final int YES = 1, LATER = 2, NOPE = 3;

    /** Launches the app once more and returns the rating dialog that the launch shows, or null. */
    private static Dialog launch() {
        // The count of dialogs already shown lets launch() look only at the ones this launch adds.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(NukedActivity.class).create();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
            // The other dialog a launch may show is the licence check's.
            if (!(dialog instanceof AlertDialog)) return dialog;
        }
        return null;
    }

    private static void press(Dialog rating, int button) {
        // Expects the content's first child to be a ViewGroup that holds the buttons directly.
        ViewGroup content = (ViewGroup) rating.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
        // Every button is expected to dismiss the prompt.
        assertFalse(rating.isShowing());
    }

    private static void assertNoMorePrompts() {
        // Launches numbered on from the first; none of these may prompt.
        for (int launch = 2; launch <= 6; launch++) {
            assertNull(launch());
        }
    }

    @Test
    public void promptsOnTheFirstLaunchAndEveryThirdWhileLaterIsPicked() {
        List<Integer> prompted = new ArrayList<Integer>();
        for (int launch = 1; launch <= 6; launch++) {
            Dialog rating = launch();
            if (rating != null) {
                prompted.add(launch);
                press(rating, LATER);
            }
        }
        // Picking "later" every time gives gaps of 2 and then 3 launches between prompts.
        assertEquals(Arrays.asList(1, 3, 6), prompted);
    }

    @Test
    public void yesOpensTheStorePageAndStopsPrompts() {
        press(launch(), YES);
        // The store is opened with a market: URI that names the package.
        assertEquals("market://details?id=com.elravel.nuked",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertNoMorePrompts();
    }

    @Test
    public void nopeStopsPrompts() {
        press(launch(), NOPE);
        assertNoMorePrompts();
    }
}
