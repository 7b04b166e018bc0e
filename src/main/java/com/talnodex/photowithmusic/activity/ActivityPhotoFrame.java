package com.talnodex.photowithmusic.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.tabview.IndicatorPhotoFrameView;

/**
 * Hosts an IndicatorPhotoFrameView opened at the tab "KEY_INDEX" for the frame type
 * "KEY_ITEM_COUNT"; a tapped frame finishes it with the frame's extras.
 */
public class ActivityPhotoFrame extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap_sticker);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        LinearLayout contentView = findViewById(R.id.content_view);
        contentView.addView(new IndicatorPhotoFrameView(this, getIntent().getIntExtra("KEY_INDEX", 0),
                getIntent().getIntExtra("KEY_ITEM_COUNT", 0)));
    }
}
