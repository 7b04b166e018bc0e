/*
 * Plays a finished video file passed in the "path" extra and offers buttons that send it to other
 * apps. onCreate rejects a missing path or file, then builds the toolbar, player and share grid.
 * It also fills an optional promo card from the config returned by ActivityMainMenu.reloadConfig
 * and sets up the ad frame. Each share button goes through onClick to a per-target method that
 * checks the package with AppLauncher before calling the static shareVideo, which builds the send
 * intent. The player's fullscreen state comes back through onScaleChange, and seekPosition is
 * captured on pause and carried across recreation in the instance-state bundle.
 */
package com.talnodex.photowithmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import com.bumptech.glide.Glide;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.widget.ScaleClickHelper;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;

import unnamed.AppLauncher;
import unnamed.ImageOptions;
import unnamed.ProjectSettings;
import unnamed.PublisherCleaner;
import unnamed.StringUtils;
import unnamed.ToastUtil;

public class ActivityShare extends SuperActivity implements View.OnClickListener, UniversalVideoView.VideoViewCallback {

    /**
     * The video being played and shared; it is set in onCreate only after the path is known to be
     * non-empty and the file to exist.
     */
    private File videoFile;

    private View bottomLayout;
    private View videoLayout;
    /**
     * Height of the video box in windowed mode, 3/4 of its width. It is computed in setupVideoView
     * and reused when leaving fullscreen, and it stays 0 until that posted runnable has run.
     */
    private int videoHeight;
    private UniversalVideoView videoView;
    /**
     * Mirrors the player's fullscreen state as reported to onScaleChange; onBackPressed reads it
     * to decide whether back leaves fullscreen or leaves the screen.
     */
    private boolean isFullscreen;
    /**
     * Read from the "clear_task" extra, default false. When true, leaving by back or by the home
     * menu item first starts ActivityMainMenu.
     */
    private boolean clearTask;

    /**
     * Playback position in milliseconds, captured in onPause, saved in onSaveInstanceState and
     * restored in onRestoreInstanceState.
     */
    private int seekPosition;
    private ImageView promoImageView;
    private TextView promoTitleView;
    private TextView promoBodyView;
    private View promoView;
    private Button promoActionButton;

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityShare.this.onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String path = null;
        if (intent != null) {
            // Both extras are read only when an intent is present; otherwise clearTask stays
            // false.
            path = intent.getStringExtra("path");clearTask = intent != null && intent.getBooleanExtra("clear_task", false);
        }

        // With no usable path, or with a file that does not exist, the activity finishes before
        // setContentView, so every view field stays null. onDestroy and onBackPressed guard
        // videoView for this case.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        } else {
            videoFile = new File(path);
            if (!videoFile.exists()) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_share);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_share);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(backClickListener);

        bottomLayout = findViewById(R.id.bottom_layout);
        videoLayout = findViewById(R.id.video_layout);
        videoView = findViewById(R.id.videoView);
        TextView locationView = findViewById(R.id.tv_location);
        // If formatting label_path fails, the raw path is shown instead.
        try {
            locationView.setText(getString(R.string.label_path, path));
        } catch (Exception e) {
            locationView.setText(path);
        }

        UniversalMediaController mediaController = findViewById(R.id.media_controller);
        // Clicks on the controller's error view arrive in onClick as error_layout, which hands the
        // file to an external viewer.
        mediaController.setOnErrorViewClick(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);

        // Must run after videoLayout and videoView are found, because the posted runnable uses
        // both.
        setupVideoView();

        View wechatView = findViewById(R.id.ll_wechat);
        View zaloView = findViewById(R.id.ll_zalo);
        // Each share button is given this activity as its listener, so its taps end in onClick's
        // switch on the view id.
        ScaleClickHelper.attachScaleClick(findViewById(R.id.ll_facebook), this);
        ScaleClickHelper.attachScaleClick(findViewById(R.id.ll_twitter), this);
        ScaleClickHelper.attachScaleClick(findViewById(R.id.ll_instagram), this);
        ScaleClickHelper.attachScaleClick(findViewById(R.id.ll_messenger), this);
        ScaleClickHelper.attachScaleClick(wechatView, this);
        ScaleClickHelper.attachScaleClick(zaloView, this);
        ScaleClickHelper.attachScaleClick(findViewById(R.id.ll_viber), this);
        ScaleClickHelper.attachScaleClick(findViewById(R.id.ll_whatsapp), this);
        ScaleClickHelper.attachScaleClick(findViewById(R.id.ll_more), this);

        promoTitleView = findViewById(R.id.promo_app_title);
        promoBodyView = findViewById(R.id.promo_app_body);
        promoImageView = findViewById(R.id.promo_app_imageview);
        promoActionButton = findViewById(R.id.promo_app_action);
        promoView = findViewById(R.id.promo_app_view);
        promoActionButton.setOnClickListener(this);
        promoImageView.setOnClickListener(this);
        promoTitleView.setOnClickListener(this);
        // Runs after the promo views are found; bindPromoApp returns early only when the config or
        // promoView is null.
        bindPromoApp();

        // Only one of ll_zalo and ll_wechat is shown: ll_zalo when its package can be launched,
        // ll_wechat otherwise.
        if (AppLauncher.isLaunchable(this, "com.zing.zalo")) {
            zaloView.setVisibility(View.VISIBLE);
            wechatView.setVisibility(View.GONE);
        } else {
            zaloView.setVisibility(View.GONE);
            wechatView.setVisibility(View.VISIBLE);
        }


        FrameAdLayout frameAdLayout = findViewById(R.id.parent_ad_view);
        // The ad frame shimmers only when ads are allowed; otherwise it gets the default shimmer
        // timeout. The template and monetize view are set up either way.
        if (isAdAllowed()) {
            frameAdLayout.startShimmer();
        } else {
            frameAdLayout.setDefaultShimmerTimeout();
        }
        PublisherCleaner.populateTemplate(this, frameAdLayout.getTemplateView(), true);
        showSecondaryMonetizeView(frameAdLayout.getMonetizeView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped when the screen goes away, and any exception from the player is
        // ignored.
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        // While fullscreen, back only asks the player to leave fullscreen and the screen stays
        // open; isFullscreen itself changes only in onScaleChange.
        if (isFullscreen && videoView != null) {
            videoView.setFullscreen(false);
        } else {
            // With clearTask set, ActivityMainMenu is started before the normal back handling
            // closes this screen.
            if (clearTask) {
                startActivity(new Intent(ActivityShare.this,
                        ActivityMainMenu.class));
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // seekPosition changes only when videoView.isPlaying() returns true. Otherwise it keeps its
        // earlier value, which is 0 at start.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is missing, so in that case playback restarts from the
        // beginning.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        videoView.seekTo(seekPosition);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        setActionBarVisible(!isFullscreen);
    }

    /**
     * The player's playback and buffering events need no handling here; these empty methods only
     * satisfy VideoViewCallback.
     */
    @Override
    public void onPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    private void setActionBarVisible(boolean isVisible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isVisible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * The work is posted to videoLayout so that it runs after layout, when getWidth returns the
     * measured width. For a width of 1080 px, videoHeight = (int) (3 * 1080 / 4) = 810, which
     * gives a 4:3 box. The path is then set and playback starts. Any exception in these steps is
     * ignored and leaves the player idle.
     */
    private void setupVideoView() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int width = videoLayout.getWidth();
                    videoHeight = (int) (3f * width / 4f);
                    ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = videoHeight;
                    videoLayout.setLayoutParams(layoutParams);

                    videoView.setVideoPath(videoFile.getPath());
                    videoView.start();
                    videoView.requestFocus();
                } catch (Exception ignore) {
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item optionally opens ActivityMainMenu, reports RESULT_OK and closes. Every
        // item, including this one, is still passed on to the superclass.
        if (id == R.id.menu_action_home) {
            if (clearTask) {
                startActivity(new Intent(ActivityShare.this,
                        ActivityMainMenu.class));
            }
            setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.error_layout:
                try {
                    Uri videoUri = Uri.fromFile(videoFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(videoUri, "video/*");
                    startActivity(intent);
                } catch (Exception ignore) {
                }
                break;
            case R.id.ll_wechat:
                shareToWechat();
                break;
            case R.id.ll_zalo:
                shareToZalo();
                break;
            case R.id.ll_viber:
                shareToViber();
                break;
            case R.id.ll_whatsapp:
                shareToWhatsapp();
                break;
            case R.id.ll_facebook:
                shareToFacebook();
                break;
            case R.id.ll_twitter:
                shareToTwitter();
                break;
            case R.id.ll_instagram:
                shareToInstagram();
                break;
            case R.id.ll_messenger:
                shareToMessenger();
                break;
            case R.id.ll_more:
                shareVideo(this, null, videoFile);
                break;
            case R.id.promo_app_action:
            case R.id.promo_app_imageview:
            case R.id.promo_app_title:
                openPromoApp();
                break;
        }

    }

    /**
     * Each per-target method below follows one pattern. If AppLauncher reports the package
     * launchable, the video is shared into that package; otherwise the not-found toast is shown
     * with a display name.
     */
    private void shareToFacebook() {
        if (AppLauncher.isLaunchable(this, "com.facebook.katana")) {
            shareVideo(this, "com.facebook.katana", videoFile);
        } else {
            showAppNotFound("FaceBook");
        }
    }

    private void shareToTwitter() {
        if (AppLauncher.isLaunchable(this, "com.twitter.android")) {
            shareVideo(this, "com.twitter.android", videoFile);
        } else {
            showAppNotFound("Twitter");
        }
    }

    private void shareToInstagram() {
        if (AppLauncher.isLaunchable(this, "com.instagram.android")) {
            shareVideo(this, "com.instagram.android", videoFile);
        } else {
            showAppNotFound("Instagram");
        }
    }

    private void shareToMessenger() {
        if (AppLauncher.isLaunchable(this, "com.facebook.orca")) {
            shareVideo(this, "com.facebook.orca", videoFile);
        } else {
            showAppNotFound("Messenger");
        }
    }

    private void shareToWechat() {
        if (AppLauncher.isLaunchable(this, "com.tencent.mm")) {
            shareVideo(this, "com.tencent.mm", videoFile);
        } else {
            showAppNotFound("Wechat");
        }
    }

    private void shareToZalo() {
        if (AppLauncher.isLaunchable(this, "com.zing.zalo")) {
            shareVideo(this, "com.zing.zalo", videoFile);
        } else {
            showAppNotFound("Zalo");
        }
    }

    private void shareToViber() {
        if (AppLauncher.isLaunchable(this, "com.viber.voip")) {
            shareVideo(this, "com.viber.voip", videoFile);
        } else {
            showAppNotFound("Viber");
        }
    }

    private void shareToWhatsapp() {
        if (AppLauncher.isLaunchable(this, "com.whatsapp")) {
            shareVideo(this, "com.whatsapp", videoFile);
        } else {
            showAppNotFound("Whatsapp");
        }
    }

    /**
     * The app name is inserted into toast_app_not_found as its format argument.
     */
    private void showAppNotFound(String app) {
        ToastUtil.showToast(this, getString(R.string.toast_app_not_found, app));
    }

    public static void shareVideo(final Context context,
            final String packageName,
            final File file) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(packageName)) {
                shareIntent.setPackage(packageName);
            }
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "Some text you would like to share...");
            shareIntent
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent,
                    context.getString(R.string.label_share_video)));
        } catch (Throwable t) {
            ToastUtil.showToast(context, R.string.toast_error);
        }

    }

    /**
     * The promo package is launched if it can be, otherwise its market page is opened. Nothing
     * happens when the config is null or the promo package is empty, and any exception is
     * swallowed.
     */
    private void openPromoApp() {
        try {
            // The config is reloaded on every tap rather than kept in a field.
            ProjectSettings settings = ActivityMainMenu.reloadConfig(this);
            if (settings != null && !TextUtils.isEmpty(settings.getPromoPackage())) {
                if (AppLauncher.isLaunchable(this, settings.getPromoPackage())) {
                    AppLauncher.launchApp(this, settings.getPromoPackage());
                } else {
                    AppLauncher.openPage(this, settings.getPromoPackage());
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The card is visible only when the promo package is non-empty and the app is launchable or
     * isPromoAlwaysVisible() is true. The getPromoImageUrl() value goes to the image loader; the
     * promo title and body are rendered as HTML. Empty fields leave the layout text unchanged.
     */
    private void bindPromoApp() {
        try {
            ProjectSettings settings = ActivityMainMenu.reloadConfig(this);
            if (settings == null || promoView == null) {
                return;
            }
            if (!TextUtils.isEmpty(settings.getPromoPackage())) {
                // A promo app that cannot be launched is still shown when the config marks it
                // always visible, so the card can lead to its market page through openPromoApp.
                if (AppLauncher.isLaunchable(this, settings.getPromoPackage()) || settings.isPromoAlwaysVisible()) {
                    if (promoImageView != null && !TextUtils.isEmpty(settings.getPromoImageUrl())) {
                        // The image is loaded with the application context and the ARGB options
                        // from ImageOptions, with memory caching left on.
                        Glide.with(getApplicationContext()).
                                load(settings.getPromoImageUrl())
                                .apply(ImageOptions.getArgbOptions()).
                                skipMemoryCache(false)
                                .into(promoImageView);
                    }
                    if (promoTitleView != null && !TextUtils.isEmpty(
                            settings.getPromoTitle())) {
                        promoTitleView.setText(
                                StringUtils.fromHtml(settings.getPromoTitle()));
                    }

                    if (promoBodyView != null && !TextUtils.isEmpty(
                            settings.getPromoBody())) {
                        promoBodyView.setText(
                                StringUtils.fromHtml(settings.getPromoBody()));
                    }
                    promoView.setVisibility(View.VISIBLE);
                } else {
                    promoView.setVisibility(View.GONE);
                }

                // The button text is set whenever the promo package is non-empty, even when the
                // card is hidden.
                if (promoActionButton != null) {
                    promoActionButton.setText(R.string.label_open_app);
                }
            } else {
                promoView.setVisibility(View.GONE);
            }
        } catch (Throwable ignore) {
        }
    }
}
