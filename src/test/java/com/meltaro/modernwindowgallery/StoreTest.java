/*
 * Robolectric tests of the features that reach the store over the network: the More Apps list, the
 * offline case, the update notification and sharing. A StoreStandIn server is started before each
 * test and stopped after it. Since the update check begun with the app has already run before the
 * server exists, checkForUpdate reruns the Application's onCreate to check again against it.
 */
package com.meltaro.modernwindowgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import store.StoreStandIn;

// The stand-in's server runs on the JDK's TLS, which Robolectric's Conscrypt provider breaks.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoreTest extends AppTest {
    private StoreStandIn store;

    @Before
    public void startStore() throws Exception {
        // The update check of the app's start has failed to reach the store by now.
        finishBackgroundWork();
        // The server binds port 443, so only one can run at a time; that is why each is stopped in
        // @After and before a replacement is created.
        store = new StoreStandIn(Path.of("stubs/store/apps.txt"), Path.of("target/store.p12"), "changeit");
    }

    @After
    public void stopStore() {
        store.stop();
    }

    @Test
    public void moreAppsListsTheStoreAppsAndOpensTheirEntries() throws Exception {
        // Row 4 is More Apps, as MainActivityTest shows.
        tapList(4);
        assertTrue(top() instanceof RelatedAppsFragment);
        // The list is filled by background requests, so it must be drained before counting rows.
        finishBackgroundWork();
        RecyclerView list = (RecyclerView) topView(R.id.my_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // These titles come from the pages the server builds from its data file, so changing that
        // file changes what this test expects; trim() allows for spaces around the shown text.
        String[] titles = {"Garden Gallery", "Door Gallery", "Stair Gallery"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.lblMenuText);
            assertEquals(titles[i], title.getText().toString().trim());
        }
        ImageView cover = (ImageView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgMenuIcon);
        // The cover arrives later over plain HTTP from the server's covers port, so the test polls
        // until a drawable is set.
        waitFor(() -> cover.getDrawable() != null);

        list.getLayoutManager().findViewByPosition(1).performClick();
        // Row 1 opens its app's market details page.
        assertEquals("market://details?id=com.example.doorgallery", shadowOf(activity).getNextStartedActivity().getDataString());
        topView(R.id.btnBrowseOtherApps).performClick();
        // The developer page address encodes the space in the developer name as "+".
        assertEquals("market://dev?id=White+Clouds", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsOfflineOnlyToasts() {
        // With no active network the app only toasts and stays on Home, as the next two checks
        // show.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapList(4);
        assertEquals(activity.getString(R.string.internet_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof HomeFragment);
    }

    private List<Notification> checkForUpdate() throws Exception {
        // Reruns the update check now that the server is up, then drains it and returns every
        // notification posted.
        activity.getApplication().onCreate();
        finishBackgroundWork();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newerStoreVersionPostsUpdateNotification() throws Exception {
        List<Notification> notifications = checkForUpdate();
        // Only passes while the data file's entry for this app has a version the app treats as
        // newer than R.string.version.
        assertEquals(1, notifications.size());
        assertEquals("market://details?id=com.meltaro.modernwindowgallery",
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void sameStoreVersionPostsNoNotification() throws Exception {
        // Stopped first to free port 443 for the replacement.
        store.stop();
        Path data = Files.createTempDirectory("store").resolve("apps.txt");
        // Tab-separated package, title, version and cover file, the order StoreStandIn reads; the
        // version equals the app's own.
        Files.writeString(data, "com.meltaro.modernwindowgallery\tModern Window Gallery\t"
                + activity.getString(R.string.version) + "\tteal.png\n");
        store = new StoreStandIn(data, Path.of("target/store.p12"), "changeit");
        assertEquals(0, checkForUpdate().size());
    }

    @Test
    public void shareAppSendsTheStoreAddress() {
        // Row 3 is the share entry.
        tapList(3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Shared as the store's web address over http, not the market scheme used for opening
        // entries.
        assertEquals("http://play.google.com/store/apps/details?id=com.meltaro.modernwindowgallery",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
