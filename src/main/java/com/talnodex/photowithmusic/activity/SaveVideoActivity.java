/*
 * Shows export progress for a video and hands the finished file to the share screen. onCreate
 * reads the launch flags and starts the export in VideoMakerService, unless the screen was opened
 * from a notification or the home menu without the saving_video flag. Between onStart and onStop
 * the activity is registered on the EventBus and gets status events on the main thread. Status 1
 * updates the arc progress and status 3 reports the saved path. Back is blocked while the service
 * reports an export. If the export finished while the screen was stopped, onStart opens sharing
 * and finishes at once.
 */
package com.talnodex.photowithmusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.talnodex.photowithmusic.R;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.ActivityUtils;
import unnamed.PublisherCleaner;
import unnamed.StatusResult;
import unnamed.ToastUtil;

public class SaveVideoActivity extends FFmpegActivity {
    /**
     * clearTask is passed on to the share screen. fromNotification makes closing open the main
     * menu. soundTitleShown keeps the audio-mixing title from being set more than once.
     */
    private boolean clearTask, fromNotification, soundTitleShown;
    private String savedFilePath;
    private ArcProgress progressView;
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_video);
        progressView = findViewById(R.id.arc_progress);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.dialog_message_process_save_video);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(backClickListener);
        Intent intent = getIntent();
        clearTask = intent != null
                && intent.getBooleanExtra("clear_task", false);
        fromNotification = intent != null
                && intent.getBooleanExtra("from_notify", false);
        boolean fromHomeMenu = intent != null
                && intent.getBooleanExtra("from_menu", false);
        boolean saveVideo = intent != null
                && intent.getBooleanExtra("saving_video", false);
        String filePath = intent != null
                ? intent.getStringExtra("KEY_FILE_PATH")
                : null;
        // Defaults to 720 when the intent or its KEY_INDEX extra is missing.
        int videoQuality = intent != null ? intent.getIntExtra("KEY_INDEX", 720) : 720;
        // For example, from_notify true with saving_video false starts no new export. A launch
        // with none of the flags starts one.
        if ((!fromNotification && !fromHomeMenu) || saveVideo) {
            VideoMakerService.startVideoExport(this, filePath, videoQuality);
        }
        FrameAdLayout adLayout = findViewById(R.id.parent_ad_view);
        if (isAdAllowed()) {
            adLayout.a();
        } else {
            adLayout.setDefaultShimmerTimeout();
        }
        PublisherCleaner.populateTemplate(this, adLayout.getTemplateView(), true);
        bindSecondaryMonetizeView(adLayout.getMonetizeView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events posted while stopped are not delivered here, so the finished state is also polled
        // just below.
        EventBus.getDefault().register(this);
        if (VideoMakerService.isFinished()) {
            String path = VideoMakerService.getOutputPath();
            if (path != null && new File(path).exists()) {
                savedFilePath = path;
                openShareScreen();
            }
            // Finishes whether or not the output file exists. Only an existing file opens the
            // share screen.
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (VideoMakerService.isExporting()) {
            ToastUtil.showToast(this, getString(R.string.dialog_message_process_save_video)
                    + " " + getString(R.string.dialog_message_wait));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_action_home:
                onClose();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The callback first opens the main menu when the screen came from a notification, then
     * finishes in every case.
     */
    private void onClose() {
        showInterstitial(new AdDisplay() {
            @Override
            public void onDisplayResult(AdEventType result) {
                if (fromNotification) {
                    startActivity(new Intent(SaveVideoActivity.this,
                            ActivityMainMenu.class));
                }
                finish();
            }
        }, shouldShowAd(200, 2));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoMessageEvent(StatusResult mes) {
        try {
            // Events that arrive once the activity is finishing or destroyed are ignored, and any
            // Throwable while handling one is swallowed.
            if (mes == null || ActivityUtils.isFinishingOrDestroyed(this)) {
                return;
            }
            int status = mes.getStatus();
            switch (status) {
                // Status 1 is progress: the percent is shown, and an event while the audio is mixed
                // switches the title once.
                case 1:
                    if (mes.isMixingAudio() && !soundTitleShown) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setTitle(R.string.dialog_message_add_sound_to_video);
                            soundTitleShown = true;
                        }
                    }
                    if (progressView != null) {
                        progressView.setProgress(mes.getPercent());
                    }
                    break;
                // For status 3, an existing file shows its path and the saved dialog. A null or
                // missing path opens the main menu and finishes this activity along with those
                // below it in the task that share its affinity.
                case 3:
                    savedFilePath = mes.getPath();
                    if (savedFilePath != null && new File(savedFilePath).exists()) {
                        ToastUtil.showToast(this, savedFilePath);
                        showSavedDialog();
                    } else {
                        startActivity(new Intent(this, ActivityMainMenu.class)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finishAffinity();
                    }
                    break;
            }
        } catch (Throwable e) {

        }
    }

    /**
     * The dialog cannot be cancelled, so OK is its only exit. OK dismisses it and shows the
     * secondary interstitial. Once that reports a result, it opens sharing and finishes, unless
     * the activity is already finishing.
     */
    private void showSavedDialog() {
        final View dialogContent = getLayoutInflater()
                .inflate(R.layout.dialog_video_saved_view, null);
        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                .setCancelable(false)
                .setView(dialogContent)
                .create();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok:
                        WeakAlertDialog.dismiss(dialog);
                        showSecondaryInterstitial(new AdDisplay() {
                            @Override
                            public void onDisplayResult(AdEventType result) {
                                if (!ActivityUtils.isFinishingOrDestroyed(SaveVideoActivity.this)) {
                                    openShareScreen();
                                    finish();
                                }
                            }
                        });
                        break;
                }
            }
        };
        dialogContent.findViewById(R.id.btn_ok)
                .setOnClickListener(onClickListener);
        dialog.show();
    }

    private void openShareScreen() {
        startActivityForResult(new Intent(this, ActivityShare.class)
                .putExtra("path", savedFilePath)
                .putExtra("clear_task", clearTask), 1005);
    }
}
