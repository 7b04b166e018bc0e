/*
 * Shows a blocking screen with an HTML message and a single update button, both taken from the
 * launching intent. The screen closes at once if the intent, its KEY_TEXT extra or its KEY_URL
 * extra is missing or empty. Otherwise back presses are ignored, and the only way out is the
 * button, which opens the URL and then finishes.
 */
package com.talnodex.photowithmusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.widget.ScaleClickHelper;

import unnamed.StringUtils;

@Deprecated
public class ActivityForceUpdate extends SuperActivity implements View.OnClickListener {

    private String url;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        message = intent.getStringExtra("KEY_TEXT");
        url = intent.getStringExtra("KEY_URL");

        // TextUtils.isEmpty treats null and "" alike, so an absent extra and a blank one both end
        // the activity before any layout is set.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_force_update);
        ((TextView) findViewById(R.id.force_message)).setText(StringUtils.fromHtml(message));
        ScaleClickHelper.attachScaleClick(findViewById(R.id.button_force_update), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        message = null;
        url = null;
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.button_force_update:
                openLink(url);
                finish();
                break;
        }
    }
}
