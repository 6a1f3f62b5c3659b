/*
 * Inflates the ad layout and asks its AdView for one ad as soon as the screen is created. It keeps
 * no state and finishes through the default back handling.
 */
package com.prideria.ingalemaharaj;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shown after every drawer selection: one ad, loaded the way the player loads its banner. Back
 * closes it.
 */
public class Ad extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);

        AdView adView = findViewById(R.id.ad_view);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
        // Loading runs in the background, so the screen shows even if no ad arrives.
        adView.loadAd(adRequestBuilder.build());
    }
}
