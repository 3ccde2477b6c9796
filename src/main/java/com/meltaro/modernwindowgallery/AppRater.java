/*
 * Keeps two entries in Preferences, a launch counter and a flag that ends all prompting, and reads
 * them on every app_launched call. Once the counter reaches LAUNCHES_UNTIL_PROMPT the rating
 * dialog opens, and its buttons write back to the same entries, so the user's answer decides
 * whether later launches prompt again.
 */
package com.meltaro.modernwindowgallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.meltaro.modernwindowgallery.storage.Preferences;

/**
 * Counts the app's launches and, from the third one on, asks the user to rate the app until the
 * user rates it or says never. Later starts the count again.
 */
public class AppRater {
    private final static int LAUNCHES_UNTIL_PROMPT = 3;
    private final static String LAUNCH_COUNT = "rater_launch_count";
    private final static String DONT_SHOW_AGAIN = "rater_dont_show_again";

    public static void app_launched(Context context) {
        Preferences pref = new Preferences(context);
        // Only Rate and Never set this flag, and nothing here clears it, so after either one the
        // counter stops moving.
        if (pref.getBoolean(DONT_SHOW_AGAIN)) {
            return;
        }
        // A missing key reads as 0, so the first launch stores 1 and the third stores 3 and
        // prompts; a dialog closed without a button changes nothing, so each later launch prompts
        // again.
        int launchCount = pref.getInt(LAUNCH_COUNT) + 1;
        pref.setInt(LAUNCH_COUNT, launchCount);
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, pref);
        }
    }

    private static void showRateDialog(final Context context, final Preferences pref) {
        new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getString(R.string.app_name))
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.setBoolean(DONT_SHOW_AGAIN, true);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting to 0 makes the prompt return on the third launch after this
                        // one.
                        pref.setInt(LAUNCH_COUNT, 0);
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.setBoolean(DONT_SHOW_AGAIN, true);
                    }
                })
                .show();
    }
}
