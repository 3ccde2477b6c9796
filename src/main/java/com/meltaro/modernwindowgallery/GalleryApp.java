/*
 * Application class that, at process start and only when a network is available, checks the Play
 * Store listing in the background. VersionCheckTask fetches and scrapes the page off the main
 * thread, then compares the result as an int with R.string.version and posts an update
 * notification when the store's is higher. It also keeps static references to the context, current
 * AppActivity and ApplicationInfo, and caches analytics trackers per TrackerName.
 */
package com.meltaro.modernwindowgallery;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.meltaro.modernwindowgallery.utility.L;
import com.meltaro.modernwindowgallery.utility.Utility;
import com.meltaro.modernwindowgallery.utility.Validator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class GalleryApp extends Application {
	static ApplicationInfo appInfo;
	private static AppActivity activity;
	PackageInfo packageInfo;
	/**
	 * Assigned in onCreate; getContext returns null if called earlier.
	 */
	private static Context mContext;

	// Default tracker to be used by different activities to measure their hits
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;

		// Without a connection no check starts, so no update notification can appear during this
		// process run.
		if (Utility.isNetworkConnected(mContext)) {
			new VersionCheckTask().execute();
		}
	}

	/**
	 * doInBackground does the blocking fetch on a worker thread; onPostExecute runs on the main
	 * thread, where resources and the notification are used.
	 */
	class VersionCheckTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			String sVersion = getPlayStoreVersion();
			L.debug("Version => " + sVersion);
			return sVersion;
		}

		@Override
		protected void onPostExecute(String live_version) {
			String local_version = getString(R.string.version);

			int iLiveVersion = Validator.convertToInt(live_version);
			int iLocalVersion = Validator.convertToInt(local_version);

			// Only a strictly greater store version triggers the notification; equal or lower
			// values do nothing.
			if (iLiveVersion > iLocalVersion) {
				sendNotification();
			}
		}
	}

	private String getPlayStoreVersion() {
		// Returned unchanged when the request fails or the page has no version marker.
		String version = "0.0.0.0";
		String sPackageName = this.getPackageName();
		Boolean isAvailable = false;

		OkHttpClient client = new OkHttpClient();

		String formedString = String.format("https://play.google.com/store/apps/details?id=%s&hl=%s", sPackageName,
				Locale.getDefault().getLanguage());

		L.debug("formedString => " + formedString);

		try {
			URL playStoreURL = new URL(formedString);
			Request request = new Request.Builder().url(playStoreURL).build();
			// execute() blocks until the response arrives, which is why this is called from
			// doInBackground.
			Response response = client.newCall(request).execute();
			ResponseBody body = response.body();

			final BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream(), "UTF-8"));

			StringBuilder str = new StringBuilder();
			String line = null;

			// Only lines containing the version marker are kept, concatenated into one string.
			while ((line = reader.readLine()) != null) {
				if (line.contains("itemprop=\"softwareVersion\">")) {
					str.append(line);
					isAvailable = true;
				}
			}
			response.body().close();

			String source = str.toString();

			if (isAvailable) {
				// The version is the text after the first marker up to the next '<': for '<div
				// itemprop="softwareVersion"> 1.2 </div>' the second part is ' 1.2 </div>',
				// cutting at '<' gives ' 1.2 ' and trim gives '1.2'.
				String[] splitPlayStore = source.split("itemprop=\"softwareVersion\">");
				if (splitPlayStore.length > 1)
					version = splitPlayStore[1].split("(<)")[0].trim();
			}
		} catch (Exception e) {
			// Any failure, including a network error, is printed and the default version is
			// returned.
			e.printStackTrace();
		}
		return version;
	}

	public void sendNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		builder.setSmallIcon(android.R.drawable.ic_dialog_alert);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		builder.setContentIntent(pendingIntent);

		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		builder.setContentTitle("Modern Window Gallery");
		builder.setContentText("Application update found. Please update the application to get more features");
		builder.setSubText("Tap to update the application.");

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 means a later notification replaces an earlier one instead of adding
		// another.
		notificationManager.notify(1, builder.build());
	}

	public static Context getContext() {
		return mContext;
	}

	// activity
	public static void setActivity(AppActivity appActivity) {
		activity = appActivity;
	}

	public static AppActivity getActivity() {
		return activity;
	}

	// application
	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public static ApplicationInfo getAppInfo() {
		return appInfo;
	}

	public static void setApplicationInfo(ApplicationInfo _appInfo) {
		appInfo = _appInfo;
	}

	public enum TrackerName {
		APP_TRACKER // Tracker used only in this app.
	}

	/**
	 * Synchronized so callers share one tracker per TrackerName: the first call creates it with
	 * the id from R.string.analytics_track_id, later calls return the cached one.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(getString(R.string.analytics_track_id));

			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	public static int GENERAL_TRACKER = 0;
}
