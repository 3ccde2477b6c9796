/*
 * Checks browsing and favorites end to end against the six gallery pictures. Each test starts on
 * Home, opens the gallery or the favorites grid, taps thumbnails and the picture screen's buttons,
 * then compares the resource id behind the shown drawable and the "n of m" label with what DBUtil
 * lists. Favorites stay in the database between the steps of a test, so the order of taps decides
 * which pictures end up marked.
 */
package com.meltaro.modernwindowgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaro.modernwindowgallery.classes.gestureimageview.GestureImageView;
import com.meltaro.modernwindowgallery.utility.DBUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class GalleryTest extends AppTest {
    private int shownPicture() {
        // The shadow gives the resource id the drawable was created from, which can be compared
        // with DBUtil's ids.
        return shadowOf(((ImageView) topView(R.id.imgPicture)).getDrawable()).getCreatedFromResId();
    }

    private String label() {
        return ((TextView) topView(R.id.lblImageCount)).getText().toString();
    }

    private void tapOnScreen(int id) {
        topView(id).performClick();
        idle();
    }

    private void openThumbnail(GridView grid, int position) {
        grid.getChildAt(position).performClick();
        idle();
    }

    @Test
    public void galleryShowsAThumbnailPerPictureAndOpensTheTappedOne() throws Exception {
        List<Integer> pictures = DBUtil.getImagesIdentifiers(activity);
        assertEquals(6, pictures.size());
        GridView grid = openGallery(false);
        assertEquals(6, grid.getAdapter().getCount());
        ImageView thumbnail = (ImageView) grid.getChildAt(3);
        // The thumbnail bitmap is 150 pixels wide, a quarter of the 600 that the full-screen view
        // holds.
        assertEquals(150, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        openThumbnail(grid, 3);
        assertTrue(top() instanceof ViewFragment);
        assertEquals((int) pictures.get(3), shownPicture());
        // Index 3 is the fourth picture, so the label is one-based.
        assertEquals("4 of 6", label());
    }

    @Test
    public void nextAndPreviousWrapAround() throws Exception {
        List<Integer> pictures = DBUtil.getImagesIdentifiers(activity);
        openThumbnail(openGallery(false), 5);
        tapOnScreen(R.id.btnNext);
        // Next from index 5 wraps to (5 + 1) % 6 = 0.
        assertEquals((int) pictures.get(0), shownPicture());
        assertEquals("1 of 6", label());
        tapOnScreen(R.id.btnPrev);
        // Previous from 0 wraps to (0 + 6 - 1) % 6 = 5.
        assertEquals((int) pictures.get(5), shownPicture());
    }

    @Test
    public void favoritesHoldWhatWasMarked() throws Exception {
        tapHomeGrid(1);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no favorites the tap only shows this message, and Home stays on top.
        assertEquals(activity.getString(R.string.no_favorites),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(top() instanceof HomeFragment);

        List<Integer> pictures = DBUtil.getImagesIdentifiers(activity);
        openThumbnail(openGallery(false), 1);
        tapOnScreen(R.id.btnFavorite);
        assertEquals("Remove from favorites", ((TextView) topView(R.id.btnFavorite)).getText().toString());
        tapOnScreen(R.id.btnNext);
        tapOnScreen(R.id.btnNext);
        // Two nexts from index 1 reach index 3, which is marked too.
        tapOnScreen(R.id.btnFavorite);
        tapOnScreen(R.id.btnNext);
        tapOnScreen(R.id.btnFavorite);
        // Index 4 is marked and unmarked again, leaving favorites at indexes 1 and 3.
        tapOnScreen(R.id.btnFavorite);
        assertEquals("Add to favorites", ((TextView) topView(R.id.btnFavorite)).getText().toString());
        activity.onBackPressed();
        // Two backs leave the picture and then the grid, returning to Home.
        activity.onBackPressed();
        idle();

        GridView favorites = openGallery(true);
        assertEquals("My Favorites", ((TextView) topView(R.id.lblScreenTitle)).getText().toString());
        assertEquals(2, favorites.getAdapter().getCount());
        menu(R.id.mnSlideshow);
        assertEquals("Showing 1 of 2", ((TextView) topView(R.id.lblShowingImg)).getText().toString());
        activity.onBackPressed();
        idle();
        openThumbnail(favorites, 1);
        // Favorite position 1 is gallery index 3, and the label counts within the favorites only.
        assertEquals((int) pictures.get(3), shownPicture());
        assertEquals("2 of 2", label());
        tapOnScreen(R.id.btnNext);
        // Next wraps within the two favorites back to gallery index 1.
        assertEquals((int) pictures.get(1), shownPicture());
    }

    @Test
    public void favoritesRemovedWhileTheirGridIsOpenLeaveNothingToShow() throws Exception {
        openThumbnail(openGallery(false), 0);
        tapOnScreen(R.id.btnFavorite);
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        GridView favorites = openGallery(true);
        openThumbnail(favorites, 0);
        // Unmarks the only favorite; the favorites grid underneath was built earlier and still
        // offers it.
        tapOnScreen(R.id.btnFavorite);
        activity.onBackPressed();
        idle();

        // The stale thumbnail meets an empty list, so ViewFragment pops itself and the grid stays
        // on top.
        openThumbnail(favorites, 0);
        assertTrue(top() instanceof GridFragment);
        menu(R.id.mnSlideshow);
        assertTrue(top() instanceof SlideshowFragment);
        // With no favorites the slideshow label stays empty.
        assertEquals("", ((TextView) topView(R.id.lblShowingImg)).getText().toString());
    }

    @Test
    public void fullscreenShowsThePictureToPanAndCloses() throws Exception {
        openThumbnail(openGallery(false), 2);
        tapOnScreen(R.id.imgPicture);
        // A rotation recreates the activity and the dialog.
        activity.recreate();
        idle();
        // The new activity registers itself with GalleryApp in onCreate, and top() and the other
        // helpers read this field, so it must point at the new one.
        activity = (MainActivity) GalleryApp.getActivity();
        // The fragment manager restored the dialog in the new activity under its tag.
        FullscreenImageDialog dialog = (FullscreenImageDialog) activity.getSupportFragmentManager().findFragmentByTag("Fullscreen");
        assertTrue(dialog.getDialog().isShowing());
        ViewGroup container = (ViewGroup) dialog.getView().findViewById(R.id.lytImageCntr);
        GestureImageView image = (GestureImageView) container.getChildAt(0);
        assertEquals(600, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        Matrix before = new Matrix(image.getImageMatrix());
        long now = SystemClock.uptimeMillis();
        // The down event also hands the picture to the view's own matrix if it was not already in
        // matrix mode, so only the move's 40 and 20 should show in the translation.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 90, 70, 0));
        float[] moved = new float[9];
        image.getImageMatrix().getValues(moved);
        float[] start = new float[9];
        before.getValues(start);
        assertEquals(40, moved[Matrix.MTRANS_X] - start[Matrix.MTRANS_X], 0.01);
        assertEquals(20, moved[Matrix.MTRANS_Y] - start[Matrix.MTRANS_Y], 0.01);

        dialog.getView().findViewById(R.id.imgClose).performClick();
        idle();
        // Closing removes the dialog fragment and leaves the picture screen on top.
        assertFalse(dialog.isAdded());
        assertTrue(top() instanceof ViewFragment);
    }
}
