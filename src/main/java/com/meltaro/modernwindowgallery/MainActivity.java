/*
 * Hosts the app's fragments under a toolbar. onCreate prepares the database, registers for
 * back-stack changes, and places HomeFragment in content_frame only on a fresh start; after
 * recreation the fragment manager restores fragments itself. goBack pops one back-stack entry or,
 * at the root, shows a farewell toast and finishes.
 */
package com.meltaro.modernwindowgallery;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.meltaro.modernwindowgallery.storage.DBConnection;
import com.meltaro.modernwindowgallery.utility.L;

public class MainActivity extends AppActivity implements FragmentManager.OnBackStackChangedListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(myToolbar);

        // A failure while creating the database is logged, and startup continues.
        try {
            DBConnection db = new DBConnection(activity);
            db.createDataBase();
            db.close();
        } catch (Exception ex) {
            L.error(ex);
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);


        if (savedInstanceState == null) {
            FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            fts.replace(R.id.content_frame, new HomeFragment());
            fts.commit();

        }
    }


    @Override
    public void goBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        // With no entries left the current screen is the root, so going back ends the activity.
        if (backStackEntryCount > 0) {
            fragmentManager.popBackStack();
        } else {
            toast("Thank you very much for using our application!");
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    public void onBackStackChanged() {
        try {
            // Re-runs onResume on the fragment found in R.id.content_frame so it can refresh after a
            // back-stack change; a missing fragment or a wrong type throws, and the exception is
            // only logged.
            AppFragment currFragment = (AppFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            currFragment.onResume();
        } catch (Exception ex) {
            L.error(ex);
        }
    }
}
