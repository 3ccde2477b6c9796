/*
 * Each constructor builds and shows its dialog at once, so a caller uses it by creating an
 * anonymous subclass that overrides okClickListener or okClickListener(String). The OK buttons
 * call those methods only when tapped, after construction, so the override is already in place.
 */
package com.meltaro.modernwindowgallery.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

/**
 * Shows a message, or with the mode "Numeric" a number entry under the title, as soon as it is
 * made. OK calls okClickListener(), or okClickListener(String) with the entered text.
 */
public class AppAlert {
    /**
     * Instance initializers run before the constructor body, so this listener exists when the
     * constructors attach it.
     */
    private final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            okClickListener();
        }
    };

    public AppAlert(Context context, String sMessage) {
        new AlertDialog.Builder(context).setMessage(sMessage).setPositiveButton("OK", okListener).show();
    }

    public AppAlert(Context context, String sTitle, String sMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(sTitle);
        // In this mode sMessage only selects the entry and is not shown; Cancel has no listener,
        // so it just dismisses.
        if ("Numeric".equals(sMessage)) {
            final EditText txtEntry = new EditText(context);
            txtEntry.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(txtEntry)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes the raw text, which may be empty; nothing is parsed here.
                            okClickListener(txtEntry.getText().toString());
                        }
                    })
                    .setNegativeButton("Cancel", null);
        } else {
            builder.setMessage(sMessage).setPositiveButton("OK", okListener);
        }
        builder.show();
    }

    public void okClickListener() {
    }

    public void okClickListener(String str) {
    }
}
