package com.meltaro.modernwindowgallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base activity of the app: registers itself with GalleryApp and sends back presses to goBack.
 */
public class AppActivity extends AppCompatActivity {
    protected AppActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        GalleryApp.setActivity(this);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void goBack() {
        super.onBackPressed();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
