package androidx.appsupport.mediapicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.viewpager.widget.ViewPager;

import unnamed.AdDisplay;
import unnamed.R;

/**
 * Stand-in for the audio picker screen of the maker's media picker, which is not published. It
 * shows the ViewPager that the subclass fills in a(ViewPager), and an "other file" button that
 * starts the subclass's A() for a result and hands the path it returns to b(String). Ads go
 * through its AdActivity base.
 */
public abstract class AudioPickerActivity extends AdActivity
{
    private static final int REQUEST_OTHER_FILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_audio_picker);
        findViewById(R.id.mp_button_other_file).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(A(), REQUEST_OTHER_FILE);
            }
        });
        a((ViewPager) findViewById(R.id.mp_view_pager));
    }

    protected abstract void a(ViewPager viewPager);

    protected abstract Intent A();

    protected abstract void b(String path);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OTHER_FILE && resultCode == RESULT_OK && data != null
                && data.getStringExtra(OptionPickerActivity.EXTRA_PATH) != null)
        {
            b(data.getStringExtra(OptionPickerActivity.EXTRA_PATH));
        }
    }

    /**
     * Shows an interstitial when allowed; display hears the result either way.
     */
    protected void a(AdDisplay display, boolean allowed)
    {
        showAd(display, allowed);
    }

    protected void a(Runnable runnable)
    {
        runOnUiThread(runnable);
    }
}
