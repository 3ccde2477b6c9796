/*
 * Robolectric tests of the main activity that AppTest sets up: what the first screen shows, how
 * Back walks back to exit, and when the rating dialog appears and how each button changes later
 * launches. The rating tests call start() repeatedly and count dialogs with
 * ShadowDialog.getShownDialogs(), which keeps every dialog shown so far in the test, so a count
 * that does not grow means no new prompt.
 */
package com.meltaro.modernwindowgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
    @Test
    public void startShowsToolbarAndHomeEntries() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.isShown());
        assertEquals("Modern Window Gallery", toolbar.getTitle().toString());
        assertTrue(top() instanceof HomeFragment);

        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Four grid entries and five menu rows; row 4, the last, is More Apps, the row StoreTest
        // taps.
        assertEquals(4, grid.getAdapter().getCount());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("More Apps", ((TextView) list.getLayoutManager().findViewByPosition(4)
                .findViewById(R.id.lblMenuText)).getText().toString());

        // The AdView stub fails every load with no fill, so the banner is expected to stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // The Tracker stub logs "<trackingId> screenview: <screen name>", so this checks that a
        // screen view named with HomeFragment's full class name was sent first.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.endsWith("screenview: " + HomeFragment.class.getName()));
    }

    @Test
    public void backPopsScreenThenFinishesAtRoot() throws Exception {
        openGallery(false);

        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof HomeFragment);
        assertFalse(activity.isFinishing());
        RecyclerView.LayoutManager rows = ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getLayoutManager();
        // Adjacent menu rows are 8 pixels apart, bottom of row 0 to top of row 1, once Home's list
        // is shown again.
        assertEquals(8, rows.findViewByPosition(1).getTop() - rows.findViewByPosition(0).getBottom());

        activity.onBackPressed();
        // Back at the root pops nothing; it shows a farewell toast and finishes.
        assertEquals("Thank you very much for using our application!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateAsksFromThirdLaunchAndRateOpensStore() {
        start();
        assertNull(ShadowDialog.getLatestDialog());

        // One start() shows no prompt; the next one, named third here, does.
        MainActivity third = start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.meltaro.modernwindowgallery",
                shadowOf(third).getNextStartedActivity().getDataString());

        // After the positive button, a further launch adds no prompt, so the count stays at 1.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void neverStopsRatePromptAndLaterPutsItOff() {
        start();
        start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button pressed on the second start() skips the next two launches and the
        // third prompts again, so the count goes 1, 1, 2.
        start();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After the negative button, three more launches add no prompt.
        start();
        start();
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
