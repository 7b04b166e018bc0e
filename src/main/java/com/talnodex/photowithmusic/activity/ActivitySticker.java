/*
 * Shows an IndicatorStickerView, built with the int from the "KEY_INDEX" extra (0 by default),
 * inside content_view, below a toolbar and above the ad frame used by the other screens. Back,
 * whether from the toolbar or the system, always returns RESULT_OK and closes.
 */
package com.talnodex.photowithmusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.tabview.IndicatorStickerView;

import unnamed.PublisherCleaner;

public class ActivitySticker extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bitmap_sticker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.navigation_text_sticker);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        // backClickListener is declared further down, but as an instance field it is already set
        // when onCreate runs.
        toolbar.setNavigationOnClickListener(backClickListener);

        Intent intent = getIntent();
        int index = 0;
        if (intent != null) {
            index = intent.getIntExtra("KEY_INDEX", 0);
        }

        LinearLayout contentView = findViewById(R.id.content_view);
        IndicatorStickerView indicatorStickerView = new IndicatorStickerView
                (this, index);
        contentView.addView(indicatorStickerView);

        FrameAdLayout frameAdLayout = findViewById(R.id.parent_ad_view);
        if (isAdAllowed()) {
            frameAdLayout.startShimmer();
        } else {
            frameAdLayout.setDefaultShimmerTimeout();
        }
        PublisherCleaner.populateTemplate(this, frameAdLayout.getTemplateView(), true);
        showMonetizeView(frameAdLayout.getMonetizeView());
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivitySticker.this.onBackPressed();
        }
    };

    /**
     * Back never reaches the superclass; it always reports RESULT_OK and finishes.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
