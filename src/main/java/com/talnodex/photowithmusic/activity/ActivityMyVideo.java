package com.talnodex.photowithmusic.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talnodex.photowithmusic.tabview.MyVideoTabView;

/**
 * My videos: the videos of the app folder, listed by MyVideoTabView. Opened from the main menu and,
 * as a single-top activity, from the saved-video notification, whose new intent reloads the list.
 */
public class ActivityMyVideo extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new MyVideoTabView(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setContentView(new MyVideoTabView(this));
    }
}
