/*
 * Base class for the app's screens. On creation it logs its arguments and builds a Preferences
 * instance; on view creation and on every resume it sends a screen-view hit to the app's analytics
 * tracker and loads a banner ad if the layout has one. It also offers helpers that need an
 * attached activity: tagged toasts and log lines, AppAlert dialogs, one reusable progress dialog
 * shared by showLoading and hideLoading, and adding another AppFragment over the activity's
 * content frame.
 */
package com.meltaro.modernwindowgallery;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meltaro.modernwindowgallery.dialogs.AppAlert;
import com.meltaro.modernwindowgallery.storage.Preferences;
import com.meltaro.modernwindowgallery.utility.L;

import java.util.Iterator;
import java.util.Set;

/**
 * 
 * Base fragment to inherit for application designing
 * 
 * @see Fragment
 */
public class AppFragment extends Fragment {
	/**
	 * Created in onCreate, so it is null for any call made before that; getPreference returns this
	 * same instance.
	 */
	Preferences pref;
	private ProgressDialog prgLoading = null;

	@SuppressWarnings("unused")
	private boolean isSyncGoing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showBundleValues();
		pref = new Preferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		showBundleValues();
		setHasOptionsMenu(true);

		// Tracking and ad loading are each wrapped, so a failure in either is only logged and the
		// view is still returned.
		try {
			trackScreenView();
		} catch (Exception e) {
			L.error(e);
		}

		try {
			loadAd();
		} catch (Exception e) {
			L.error(e);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		// Runs on every return to the foreground, so each resume requests a new ad and records
		// another screen view before the superclass resume.
		loadAd();
		trackScreenView();
		super.onResume();
	}

	protected void goBack() {

	}

	public Preferences getPreference() {
		return pref;
	}

	/**
	 * Logs the class name, then each argument as key-->value; a value that is not a String, or any
	 * other exception, ends the listing and prints its stack trace instead of throwing.
	 */
	private void showBundleValues() {
		try {
			debug("Bundle Values:\n" + "---------------\n" + "CLASS ::" + this.getClass().getName());
			Bundle bundle = getArguments();

			if (bundle != null) {
				Set<String> keys = bundle.keySet();
				if (keys != null) {
					Iterator<?> itr = keys.iterator();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						String val = (String) bundle.get(key);
						debug("Bundle Value[" + key + "]-->" + val);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * print and debug log identically at info level, tagged with the subclass name, e.g. "[Modern
	 * Window Gallery - SomeFragment]".
	 */
	public void print(String msg) {
		Log.i("[Modern Window Gallery - " + this.getClass().getSimpleName() + "]", msg);
	}

	public void debug(String msg) {
		Log.i("[Modern Window Gallery - " + this.getClass().getSimpleName() + "]", msg);
	}

	public void msg(String msg) {
		toast(msg);
		debug(msg);
	}

	public void toast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	public void toast(int resId) {
		Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_LONG).show();
	}

	protected void stoast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any loading dialog is hidden first, with failures ignored; on OK the field becomes
	 * touch-focusable and takes focus so the user returns to it.
	 */
	public void alert(final EditText control, String sMessage) {
		try {
			hideLoading();
		} catch (Exception e) {
		}
		new AppAlert(getActivity(), sMessage) {
			@Override
			public void okClickListener() {
				control.setFocusableInTouchMode(true);
				control.requestFocusFromTouch();
			}
		};
	}

	public void alert(final EditText control, String sMsgCode, String sMessage) {
		new AppAlert(getActivity(), sMsgCode, sMessage) {
			@Override
			public void okClickListener() {
				control.setFocusableInTouchMode(true);
				control.requestFocusFromTouch();
			}
		};
	}

	public void alert(String sMessage) {

		new AppAlert(getActivity(), sMessage);
	}

	public void alert(int resId) {

		new AppAlert(getActivity(), getString(resId));
	}

	public void alert(String sTitle, String sMessage) {
		new AppAlert(getActivity(), sTitle, sMessage);
	}

	public void error(String sMessage) {
		new AppAlert(getActivity(), sMessage);
	}

	/**
	 * Adds rather than replaces, so the current fragment stays underneath; the back-stack entry is
	 * named after the new fragment's class, so Back pops it. The activity layout must contain
	 * R.id.content_frame.
	 */
	public void showFragment(AppFragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.add(R.id.content_frame, fragment);
		fragmentTransaction.addToBackStack(fragment.getClass().getCanonicalName());
		fragmentTransaction.commit();
	}

	/**
	 * While the dialog is showing only its message changes, so repeated calls never stack dialogs;
	 * otherwise a new one with an empty title is shown.
	 */
	public void showLoading(String msg) {
		if (prgLoading != null && prgLoading.isShowing()) {
			prgLoading.setMessage(msg);
		} else {
			prgLoading = ProgressDialog.show(getActivity(), "", msg);
		}
	}

	/**
	 * Dismisses only a visible dialog; the reference is kept, and a later showLoading builds a
	 * fresh one because the old one no longer shows.
	 */
	protected void hideLoading() {
		try {
			if (prgLoading != null && prgLoading.isShowing())
				prgLoading.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPackageName() {
		return getActivity().getPackageName();
	}

	public PackageManager getPackageManager() {
		return getActivity().getPackageManager();
	}

	public WindowManager getWindowManager() {
		return getActivity().getWindowManager();
	}

	public ContentResolver getContentResolver() {
		return getActivity().getContentResolver();
	}

	protected void showHelp() {
		new HelpFragment().show(getActivity().getSupportFragmentManager(), "About");
	}

	public void loadAd() {
		/** Find AdView and Load If Present */
		final AdView adView = (AdView) getView().findViewById(R.id.adView);
		if (adView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();

			// The banner becomes visible only after an ad loads and is set to GONE on failure, so
			// it takes no layout space.
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					adView.setVisibility(View.GONE);
					super.onAdFailedToLoad(errorCode);
				}
			});
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Tracker to chronicle screens
	 */
	void trackScreenView() {
		// The host application must be GalleryApp; its tracker is created once and shared, and the
		// recorded screen name is the subclass's canonical class name.
		Tracker t = ((GalleryApp) getActivity().getApplication()).getTracker(GalleryApp.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		// Set screen name.
		t.setScreenName(this.getClass().getCanonicalName());
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

	}
}
