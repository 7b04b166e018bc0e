package com.talnodex.photowithmusic.activity;

import android.os.Bundle;

import com.talnodex.photowithmusic.tabview.MyVideoTabView;

/**
 * My videos: the videos of the app folder, listed by MyVideoTabView. Opened from the main menu and,
 * as a single-top activity, from the saved-video notification; the tab reloads its list whenever the
 * window regains focus.
 */
public class ActivityMyVideo extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new MyVideoTabView(this));
    }
}
