/*
 * Builds a new help dialog whenever the fragment needs one, putting the version after a blank line
 * below the help text; Close has no listener, so it only dismisses.
 */
package com.meltaro.modernwindowgallery;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Tells how to use the app's screens, with the app's version.
 */
public class HelpFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Help")
                .setMessage(getString(R.string.help_text) + "\n\nVersion " + getString(R.string.version))
                .setPositiveButton("Close", null)
                .create();
    }
}
