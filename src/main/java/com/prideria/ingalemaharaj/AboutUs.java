/*
 * Shows the about_us layout as a screen of its own, with no state or logic beyond setting it.
 */
package com.prideria.ingalemaharaj;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's information screen, opened from drawer item 2.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
    }
}
