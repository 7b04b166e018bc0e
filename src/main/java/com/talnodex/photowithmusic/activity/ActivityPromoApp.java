package com.talnodex.photowithmusic.activity;

import android.os.Bundle;

import com.talnodex.photowithmusic.tabview.PromoAppTabView;

/**
 * The full list of promoted apps (Recommend on the main menu).
 */
public class ActivityPromoApp extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new PromoAppTabView(this, false));
    }
}
