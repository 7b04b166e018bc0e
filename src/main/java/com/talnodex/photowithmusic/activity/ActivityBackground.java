/*
 * Hosts a BackgroundTabView inside the sticker-style layout, with a toolbar back arrow and a
 * FrameAdLayout slot. onCreate builds everything in one pass: toolbar and action bar first, then
 * the tab view is added to the content container, then the ad frame's shimmer is set, its template
 * is populated and its monetize view is handed to the superclass.
 */
package com.talnodex.photowithmusic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.tabview.BackgroundTabView;

import unnamed.PublisherCleaner;

public class ActivityBackground extends SuperActivity {

    /**
     * Routes the toolbar arrow through onBackPressed so it behaves the same as the system back
     * key.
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
        setContentView(R.layout.activity_bitmap_sticker);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.navigation_text_bgr);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(backClickListener);

        final LinearLayout contentView = findViewById(R.id.content_view);
        contentView.addView(new BackgroundTabView(this));

        final FrameAdLayout parentAdView = findViewById(R.id.parent_ad_view);
        // The shimmer placeholder is switched off when isAdAllowed returns true and otherwise
        // given the default timeout. This is decided before the template is populated and the
        // monetize view is attached.
        if (isAdAllowed()) {
            parentAdView.disableShimmer();
        } else {
            parentAdView.setDefaultShimmerTimeout();
        }
        PublisherCleaner.populateTemplate(this, parentAdView.getTemplateView(), true);
        attachMonetizeView(parentAdView.getMonetizeView());
    }
}
