/*
 * Drives the toolbar menu entries and the help screen through the running app, with the gallery
 * holding six pictures. The go-to dialog is filled in as a user would fill it, help is opened from
 * Home and from the gallery menu, and the slideshow is timed by advancing the main looper's clock
 * instead of waiting.
 */
package com.meltaro.modernwindowgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class GalleryMenuTest extends AppTest {
    private void goTo(String number) {
        menu(R.id.mnGoto);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enter the picture number to go", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The number field is the only child of the dialog's custom-view panel.
        EditText entry = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        entry.setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void goToOpensTheNumberedPictureOrToastsWhyNot() throws Exception {
        openGallery(false);
        // An empty entry and a number past the sixth picture each raise their own toast.
        goTo("");
        assertEquals(activity.getString(R.string.enter_pic_num), ShadowToast.getTextOfLatestToast());
        goTo("7");
        assertEquals(activity.getString(R.string.enter_vld_pic_num), ShadowToast.getTextOfLatestToast());
        // Zero opens nothing, so the grid stays on top.
        goTo("0");
        assertTrue(top() instanceof GridFragment);

        // Numbers are one-based: 1 opens the first picture, labeled "1 of 6".
        goTo("1");
        assertTrue(top() instanceof ViewFragment);
        assertEquals("1 of 6", ((TextView) topView(R.id.lblImageCount)).getText().toString());
    }

    @Test
    public void helpOpensFromHomeAndFromTheMenu() throws Exception {
        // The third entry of Home's list opens help under the tag About.
        tapList(2);
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("About");
        assertTrue(help instanceof HelpFragment && help.getDialog().isShowing());
        TextView text = (TextView) help.getDialog().findViewById(android.R.id.message);
        assertTrue(text.getText().toString().endsWith("Version " + activity.getString(R.string.version)));
        ((AlertDialog) help.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Close dismisses the dialog fragment, so its tag no longer finds anything.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("About"));

        openGallery(false);
        menu(R.id.mnHelp);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("About") instanceof HelpFragment);
    }

    /** Runs the flipper's entering animation to its end, as drawing frames does. */
    private void endFlipAnimation(ViewFlipper flipper) {
        Animation in = flipper.getInAnimation();
        // The first call starts the animation at the current time; the second comes a full
        // duration later, so the animation reaches its end.
        in.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        in.getTransformation(SystemClock.uptimeMillis() + in.getDuration(), new Transformation());
    }

    @Test
    public void slideshowFlipsEveryFourSecondsAndPauses() throws Exception {
        openGallery(false);
        menu(R.id.mnSlideshow);
        assertTrue(top() instanceof SlideshowFragment);
        TextView label = (TextView) topView(R.id.lblShowingImg);
        ViewFlipper flipper = (ViewFlipper) topView(R.id.view_flipper);
        assertEquals("Showing 1 of 6", label.getText().toString());
        // Robolectric's window manager never reports the window visible, which starts the flipper.
        flipper.dispatchWindowVisibilityChanged(View.VISIBLE);

        // At 3.9 s the first picture still shows and by 4.1 s the second does, which pins the
        // interval between those two times.
        idleFor(3900);
        assertEquals(0, flipper.getDisplayedChild());
        idleFor(200);
        assertEquals(1, flipper.getDisplayedChild());
        endFlipAnimation(flipper);
        // The label is read only after the entering animation has been run to its end.
        assertEquals("Showing 2 of 6", label.getText().toString());

        ImageView playPause = (ImageView) topView(R.id.imgPlayPause);
        playPause.performClick();
        // The shadow tells which drawable resource the icon came from: play while paused.
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // Ten seconds would cover two flips if the show were still running.
        idleFor(10000);
        assertEquals(1, flipper.getDisplayedChild());

        playPause.performClick();
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // After resuming, 4.1 s brings exactly one more flip, to the third picture.
        idleFor(4100);
        assertEquals(2, flipper.getDisplayedChild());
        endFlipAnimation(flipper);
        assertEquals("Showing 3 of 6", label.getText().toString());
    }

    private static void idleFor(long millis) {
        // Runs every main-thread task due within the next millis of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
