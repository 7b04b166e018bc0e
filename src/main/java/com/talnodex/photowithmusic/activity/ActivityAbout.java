/*
 * Shows the about screen: a toolbar whose navigation icon takes the same back path as the system
 * back key, two buttons routed through this activity's onClick, a fixed version label and an icon
 * chosen by the device language. Back presses leave through finishWithAd rather than a plain
 * finish.
 */
package com.talnodex.photowithmusic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.talnodex.photowithmusic.R;

import java.util.Locale;

import unnamed.AdConfig;
import unnamed.AppLauncher;

public class ActivityAbout extends SuperActivity implements View.OnClickListener {

    /**
     * The toolbar's navigation icon uses this listener, so tapping it runs onBackPressed and goes
     * through the same ad-aware exit as the hardware back key.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_about);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(backClickListener);

        findViewById(R.id.btnFeedback).setOnClickListener(this);
        findViewById(R.id.btnPrivacy).setOnClickListener(this);

        final TextView appVersion = findViewById(R.id.app_version);
        appVersion.setText("v1.2.3");

        // Every language except "vi" keeps ic_splash; for example an "en" or empty language code
        // leaves the default drawable in place.
        int drawableId = R.drawable.ic_splash;
        String locale = Locale.getDefault().getLanguage();
        if (locale != null && locale.equals("vi")) {
            drawableId = R.drawable.ic_splash_vi;
        }

        ImageView imageicon = findViewById(R.id.image_icon);
        imageicon.setImageResource(drawableId);
    }

    @Override
    public void onBackPressed() {
        finishWithAd(-AdConfig.backAdLevel);
    }

    @Override
    public void onClick(View v) {
        // Only the feedback and privacy buttons register this listener, and any other id falls
        // through the switch and does nothing.
        switch (v.getId()) {
            case R.id.btnFeedback:
                sendFeedbackEmail();
                break;

            case R.id.btnPrivacy:
                AppLauncher.openUrlWithComponent(this, AdConfig.privacyUrl);
                break;
        }
    }
}
