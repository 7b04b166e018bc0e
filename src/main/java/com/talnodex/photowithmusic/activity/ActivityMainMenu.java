/*
 * Runs the home screen: menu entries, a promoted-app card, an ad frame and several dialogs driven
 * by a ProjectSettings object. The settings are loaded once into the static config field, which
 * onPrepare triggers, and are then read by the resume refresh, back handling and the promo views.
 * Tapping video maker or my videos records the view id and starts the storage permission flow from
 * ActivityPermission. onPermissionGranted then uses that id to pick the next screen, and picked
 * images come back through onActivityResult under request code 1001. On resume the screen may show
 * an update dialog or, when none applies, a timed install promo.
 */
package com.talnodex.photowithmusic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.bumptech.glide.Glide;
import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.tabview.PromoAppTabView;

import java.util.ArrayList;

import unnamed.ActivityUtils;
import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.AppConfig;
import unnamed.AppLauncher;
import unnamed.BackgroundSource;
import unnamed.CollectionUtils;
import unnamed.ConfigLoader;
import unnamed.JsonStore;
import unnamed.ImageOptions;
import unnamed.PremiumChecker;
import unnamed.ProjectSettings;
import unnamed.PromoPrefs;
import unnamed.PublisherCleaner;
import unnamed.StringUtils;
import unnamed.TextStyle;
import unnamed.ToastUtil;
import unnamed.UpdateSettings;

public class ActivityMainMenu extends ActivityPermission implements View.OnClickListener {

    /**
     * Views of the promoted-app card. updatePromoView fills them, and several of them are
     * null-checked there before use.
     */
    private ImageView promoImage;
    private TextView promoTitle;
    private TextView promoBody;
    private Button promoButton;
    private View promoView;
    private View updateView;
    /**
     * Holds the id of the last tapped view, because the permission result arrives later through
     * onPermissionGranted, which needs to know which entry started it.
     */
    private int clickedViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu);

        findViewById(R.id.ll_video_maker).setOnClickListener(this);
        findViewById(R.id.ll_my_video).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        findViewById(R.id.ll_more_apps).setOnClickListener(this);
        findViewById(R.id.ll_recommend).setOnClickListener(this);
        findViewById(R.id.ll_share_app).setOnClickListener(this);
        findViewById(R.id.ll_rate_app).setOnClickListener(this);
        updateView = findViewById(R.id.ll_update_app);
        updateView.setOnClickListener(this);

        // If the font asset cannot be loaded, the error is swallowed and the title keeps the font
        // from its layout.
        try {
            Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/DancingScript-Bold.ttf");
            TextView textTitle = findViewById(R.id.ll_text_title);
            textTitle.setTypeface(typeface);
        } catch (Throwable ignored) {
        }

        final LinearLayout promoContainer = findViewById(R.id.layout_promo);
        promoContainer.addView(new PromoAppTabView(this, true));

        // The ad template is populated and handed to the superclass as the home monetize view
        // before initAds runs.
        final FrameAdLayout frameAdLayout = findViewById(R.id.layout_ad_main);
        PublisherCleaner.populateTemplate(this, frameAdLayout.getTemplateView(), true);
        attachHomeMonetizeView(frameAdLayout.getMonetizeView());
        initAds();

        promoTitle = findViewById(R.id.promo_app_title);
        promoBody = findViewById(R.id.promo_app_body);
        promoImage = findViewById(R.id.promo_app_imageview);
        promoButton = findViewById(R.id.promo_app_action);
        promoView = findViewById(R.id.promo_app_view);

        promoButton.setOnClickListener(this);
        promoImage.setOnClickListener(this);
        promoTitle.setOnClickListener(this);

        // Runs after the promo fields are assigned; while promoView is still null, updatePromoView
        // returns without touching anything.
        updatePromoView();
    }

    private void testActivity() {
    }

    private void testActivity2() {
    }

    @Override
    protected void onDestroy() {
        ImageOptions.reset();
        releaseResources();
        super.onDestroy();
    }

    /**
     * When an exit promo is configured and its package cannot be launched on this device, back
     * shows the exit promo dialog instead of leaving; otherwise rateOrExit takes over. Once that
     * app is launchable, the dialog stops appearing.
     */
    @Override
    public void onBackPressed() {
        if (config != null && config.getExitPromo() != null
                && !AppLauncher.isLaunchable(this, config.getExitPromo().getPackageName())) {
            showExitPromoDialog(config.getExitPromo());
            return;
        }
        rateOrExit();
    }

    /**
     * A static cache of the settings, so it outlives a recreated activity and is shared by the
     * static loaders below.
     */
    private static ProjectSettings config;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1001:
                if (data != null) {
                    final ArrayList<String> imagePaths = data.getStringArrayListExtra("KEY_DATA_RESULT");
                    // A missing or empty path list starts nothing; otherwise the same list is
                    // forwarded unchanged, under the same extra key, to VideoMakerActivity.
                    if (imagePaths != null && !imagePaths.isEmpty()) {
                        Intent intent = new Intent(this, VideoMakerActivity.class);
                        intent.putStringArrayListExtra("KEY_DATA_RESULT", imagePaths);
                        startActivity(intent);
                    }
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        clickedViewId = v.getId();

        // Video maker and my videos both need storage first, so here they only start the
        // permission flow and the actual navigation happens in onPermissionGranted.
        switch (clickedViewId) {
            case R.id.ll_video_maker:
            case R.id.ll_my_video:
                runWithStoragePermission();
                break;

            case R.id.ll_about_us:
                startActivity(new Intent(this, ActivityAbout.class));
                break;

            case R.id.ll_more_apps:
                AppLauncher.openUrlWithPrefix(this, "ExampleDeveloper");
                break;

            case R.id.ll_recommend:
                startActivity(new Intent(this, ActivityPromoApp.class));
                break;

            case R.id.ll_share_app:
                // Any failure while building or starting the share chooser is swallowed.
                try {
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, AppLauncher.buildAlternateUri(getPackageName()));
                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (Throwable ignored) {
                }

                break;

            case R.id.ll_rate_app:
                AppLauncher.openPage(this, getPackageName());
                break;

            case R.id.promo_app_action:
            case R.id.promo_app_imageview:
            case R.id.promo_app_title:
                openPromoApp();
                break;

            case R.id.ll_update_app:
                showUpdateDialog();
                break;
        }
    }

    @Override
    protected void onPermissionGranted(boolean isGranted) {
        // A denied result does nothing and leaves the user on the menu.
        if (isGranted == false) return;
        if (clickedViewId == R.id.ll_video_maker) {
            // While an export is already running, the user is sent to the save screen with
            // from_menu set instead of starting a new project.
            if (VideoMakerService.isExporting()) {
                showSaveProgress();
                startActivity(new Intent(this, SaveVideoActivity.class).putExtra("from_menu", true));
            } else {
                // The image picker opens from the ad callback whatever AdEventType is reported, so
                // a skipped or failed ad still leads on. Its result returns to onActivityResult as
                // request 1001.
                showFullAd(new AdDisplay() {
                    @Override
                    public void onDisplayResult(AdEventType adEventType) {
                        try {
                            final Intent intent = new Intent(ActivityMainMenu.this, ActivityPickImage.class);
                            startActivityForResult(intent, 1001);
                        } catch (Throwable ignored) {
                        }
                    }
                }, createAdRequest(250, 5));
            }
        } else if (clickedViewId == R.id.ll_my_video) {
            // As with the picker, ActivityMyVideo opens from the callback for any ad outcome.
            showFullAd(new AdDisplay() {
                @Override
                public void onDisplayResult(AdEventType adEventType) {
                    startActivity(new Intent(ActivityMainMenu.this, ActivityMyVideo.class));
                }
            }, createAdRequest(150, 3));
        }
    }

    private void showSaveProgress() {
        ToastUtil.showToast(this, getString(R.string.dialog_message_process_save_video) + " " + getString(R.string.dialog_message_wait));
    }

    /**
     * Reached from the update menu entry and built from the config's background source. It does
     * nothing when config or that source is missing, and it appears on every tap with no interval
     * check.
     */
    private void showUpdateDialog() {
        BackgroundSource update = null;
        if (config != null) {
            update = config.getBackground();
        }

        if (update != null) {
            final BackgroundSource backgroundSource = update;
            final WeakAlertDialog alertDialog = new WeakAlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(StringUtils.fromHtml(backgroundSource.getTitle()))
                    .setMessage(StringUtils.fromHtml(backgroundSource.getMessage()))
                    .setNegativeButton(R.string.dialog_button_later, null)
                    .setPositiveButton(R.string.navigation_text_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLink(backgroundSource.getUrl());
                        }
                    })
                    .create();
            prepareDialog(alertDialog, 1140850688);
            alertDialog.show();
        }
    }

    /**
     * Exit variant of the promo dialog. Its buttons read Exit and OK, the icon, title, cover and
     * install targets call openApp, and Exit closes the dialog and finishes the activity. It
     * cannot be canceled, so the user must tap one of them.
     */
    private void showExitPromoDialog(final TextStyle promo) {
        if (promo == null) {
            return;
        }

        final TextView dialogTitle = (TextView) getLayoutInflater().inflate(R.layout.layout_promo_title, null);

        final View contentView = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
        final ImageView promoIcon = contentView.findViewById(R.id.promo_icon);
        final TextView promoTitle = contentView.findViewById(R.id.promo_title);
        final TextView promoPublisher = contentView.findViewById(R.id.promo_puslisher);
        final ImageView promoCover = contentView.findViewById(R.id.promo_cover);
        final TextView promoBody = contentView.findViewById(R.id.promo_body);
        final TextView promoActionExit = contentView.findViewById(R.id.promo_button_exit);
        final TextView promoAction = contentView.findViewById(R.id.promo_button_install);

        promoActionExit.setText(R.string.dialog_button_exit);
        promoAction.setText(R.string.dialog_button_ok);
        promoTitle.setText(StringUtils.fromHtml(promo.getTitle()));
        promoPublisher.setText(promo.getPublisher());
        promoBody.setText(StringUtils.fromHtml(promo.getBody()));

        Glide.with(this).asBitmap().load(promo.getIconUrl()).apply(ImageOptions.getPlaceholderOptions()).into(promoIcon);
        Glide.with(this).asBitmap().load(promo.getCoverUrl()).apply(ImageOptions.getPlaceholderOptions()).into(promoCover);

        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                .setCustomTitle(dialogTitle)
                .setView(contentView)
                .setCancelable(false)
                .create();

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.promo_icon:
                    case R.id.promo_title:
                    case R.id.promo_cover:
                    case R.id.promo_button_install:
                        openApp(promo);
                        break;

                    case R.id.promo_button_exit:
                        dialog.dismiss();
                        finish();
                        break;
                }
            }
        };

        promoIcon.setOnClickListener(clickListener);
        promoTitle.setOnClickListener(clickListener);
        promoCover.setOnClickListener(clickListener);
        promoActionExit.setOnClickListener(clickListener);
        promoAction.setOnClickListener(clickListener);

        // Skips showing when the activity is finishing or when this dialog is already on screen.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Later variant, shown on resume. It returns early for a null promo, a finishing or destroyed
     * activity, or a package that is already launchable. Its Later button only dismisses the
     * dialog, so the user stays on the menu.
     */
    private void showLaterPromoDialog(final TextStyle promo) {
        if (promo == null) {
            return;
        }

        if (ActivityUtils.isFinishingOrDestroyed(this)) {
            return;
        }

        if (AppLauncher.isLaunchable(this, promo.getPackageName())) {
            return;
        }

        final TextView dialogTitle = (TextView) getLayoutInflater().inflate(R.layout.layout_promo_title, null);

        final View contentView = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
        final ImageView promoIcon = contentView.findViewById(R.id.promo_icon);
        final TextView promoTitle = contentView.findViewById(R.id.promo_title);
        final TextView promoPublisher = contentView.findViewById(R.id.promo_puslisher);
        final ImageView promoCover = contentView.findViewById(R.id.promo_cover);
        final TextView promoBody = contentView.findViewById(R.id.promo_body);
        final TextView promoActionExit = contentView.findViewById(R.id.promo_button_exit);
        final TextView promoAction = contentView.findViewById(R.id.promo_button_install);

        promoActionExit.setText(R.string.dialog_button_later);
        promoAction.setText(R.string.label_install_app);
        promoAction.setAllCaps(true);
        promoTitle.setText(StringUtils.fromHtml(promo.getTitle()));
        promoPublisher.setText(promo.getPublisher());
        promoBody.setText(StringUtils.fromHtml(promo.getBody()));

        Glide.with(this).asBitmap().load(promo.getIconUrl()).apply(ImageOptions.getPlaceholderOptions()).into(promoIcon);
        Glide.with(this).asBitmap().load(promo.getCoverUrl()).apply(ImageOptions.getPlaceholderOptions()).into(promoCover);

        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                .setCustomTitle(dialogTitle)
                .setView(contentView)
                .setCancelable(false)
                .create();

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.promo_icon:
                    case R.id.promo_title:
                    case R.id.promo_cover:
                    case R.id.promo_button_install:
                        openApp(promo);
                        break;

                    case R.id.promo_button_exit:
                        WeakAlertDialog.dismiss(dialog);
                        break;
                }
            }
        };

        promoIcon.setOnClickListener(clickListener);
        promoTitle.setOnClickListener(clickListener);
        promoCover.setOnClickListener(clickListener);
        promoActionExit.setOnClickListener(clickListener);
        promoAction.setOnClickListener(clickListener);

        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Returns the cached settings, or loads them with the reload flag set to false.
     */
    public static ProjectSettings getConfig(final Context context) {
        return loadConfig(context, false);
    }

    /**
     * The first call reads stored JSON under key 1001 and passes it with the "home.json" name to
     * ConfigLoader, then caches the result in config. Once config is non-null, every call returns
     * that same object, including calls from reloadConfig, and the reload flag is no longer used.
     * If a load yields null, the next call tries again.
     */
    public static ProjectSettings loadConfig(final Context context, final boolean reload) {
        if (config != null) {
            return config;
        }

        String data = JsonStore.getJson(context, 1001);
        final ConfigLoader dataLoader = new ConfigLoader(context, "home.json");
        config = (ProjectSettings) dataLoader.load(data, reload);

        return config;
    }

    public static ProjectSettings reloadConfig(final Context context) {
        return loadConfig(context, true);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Loads the settings up front so that later readers of config, such as the resume refresh
        // and back handling, find it already set.
        getConfig(this);
    }

    @Override
    protected void onResumeRefresh() {
        super.onResumeRefresh();
        if (config != null) {
            // show update
            final BackgroundSource update = config.getBackground();
            // The update path needs a version code above 10 plus a non-empty title, message and
            // URL. For example, version 11 with all three set passes and version 10 does not.
            // Anything short of that skips straight to the item limits and the later promo.
            if (update != null && update.getVersionCode() > 10 &&
                    !TextUtils.isEmpty(update.getTitle()) &&
                    !TextUtils.isEmpty(update.getMessage()) &&
                    !TextUtils.isEmpty(update.getUrl())) {

                // ui update
                if (updateView != null) {
                    // Premium users lose the update entry only when the source is marked hidden
                    // for premium.
                    if (update.isHiddenForPremium() && PremiumChecker.isPremium(this)) {
                        updateView.setVisibility(View.GONE);
                    } else {
                        updateView.setVisibility(View.VISIBLE);
                    }
                }

                // config
                UpdateSettings.setCheckInterval(this, update.getInterval());

                // A dialog is considered when the target package is named and is either not
                // launchable here or equal to this app's own package. The early return then skips
                // the item limits and the later promo for this resume.
                if (!TextUtils.isEmpty(update.getPackageName())
                        && (!AppLauncher.isLaunchable(this, update.getPackageName())
                        || StringUtils.isEqual(update.getPackageName(), getPackageName()))) {
                    maybeShowUpdateDialog(update, update.isForced());
                    return;
                }
            }

            // Out-of-range limits fall back to defaults: a maxItems of 15 becomes 100 while 30 is
            // kept, and a minItems of zero or below becomes 10.
            AppConfig.maxItems = (config.getMaxItems() > 20) ? config.getMaxItems() : 100;
            AppConfig.minItems = (config.getMinItems() > 0) ? config.getMinItems() : 10;

            final TextStyle promo = config.getLaterPromo();
            if (promo == null) {
                return;
            }

            if (AppLauncher.isLaunchable(getApplicationContext(), promo.getPackageName())) {
                return;
            }

            // Passes 10000 as the second argument here but 0 in maybeShowUpdateDialog, and both
            // paths use the same PromoPrefs getter and setter. When promoInterval is zero or
            // negative the interval is 30*60*1000 = 1,800,000 ms. For example, a last show
            // 2,000,000 ms ago with that default shows the dialog and stores the current time.
            final long lastShownTime = PromoPrefs.getLastShownTime(getApplicationContext(), 10000);
            final int ttl = config.getPromoInterval() <= 0 ? (30 * 60 * 1000) : config.getPromoInterval();

            if (lastShownTime > 0 && System.currentTimeMillis() - lastShownTime >= ttl) {
                PromoPrefs.setLastShownTime(getApplicationContext(), System.currentTimeMillis());
                showLaterPromoDialog(promo);
            }
        }
    }

    /**
     * Reads the promo package through reloadConfig, launches it if it is installed and otherwise
     * calls AppLauncher.openPage for it. A missing config or package, or any exception, leaves the
     * screen unchanged.
     */
    private void openPromoApp() {
        try {
            final ProjectSettings config = reloadConfig(this);
            if (config == null) {
                return;
            }

            if (TextUtils.isEmpty(config.getPromoPackage())) {
                return;
            }

            if (AppLauncher.isLaunchable(this, config.getPromoPackage())) {
                AppLauncher.launchApp(this, config.getPromoPackage());
            } else {
                AppLauncher.openPage(this, config.getPromoPackage());
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the promo card only when a package is configured and it is either launchable or marked
     * always visible. Image, title and body are each set only when their value is non-empty, so
     * blank fields keep the layout's content. The button label becomes "open app" in both
     * branches, and any failure is swallowed.
     */
    private void updatePromoView() {
        try {
            final ProjectSettings config = reloadConfig(this);
            if (config == null || promoView == null) {
                return;
            }

            if (TextUtils.isEmpty(config.getPromoPackage())) {
                promoView.setVisibility(View.GONE);
                return;
            }

            if (!AppLauncher.isLaunchable(this, config.getPromoPackage()) && !config.isPromoAlwaysVisible()) {
                promoView.setVisibility(View.GONE);
            } else {
                if (promoImage != null && !TextUtils.isEmpty(config.getPromoImageUrl())) {
                    Glide.with(getApplicationContext())
                            .load(config.getPromoImageUrl())
                            .apply(ImageOptions.getArgbOptions())
                            .skipMemoryCache(false)
                            .into(promoImage);
                }

                if (promoTitle != null && !TextUtils.isEmpty(config.getPromoTitle())) {
                    promoTitle.setText(StringUtils.fromHtml(config.getPromoTitle()));
                }

                if (promoBody != null && !TextUtils.isEmpty(config.getPromoBody())) {
                    promoBody.setText(StringUtils.fromHtml(config.getPromoBody()));
                }

                promoView.setVisibility(View.VISIBLE);
            }

            if (promoButton != null) {
                promoButton.setText(R.string.label_open_app);
            }

        } catch (Throwable ignored) {
        }
    }

    /**
     * Decides whether to show the update dialog. A forced update always displays. Otherwise it
     * displays once the interval has passed since the stored time, and the current time is then
     * stored; the interval is update.getInterval(), or 1,800,000 ms when that is zero or negative.
     * For example, an interval of 600000 and a last show 700000 ms ago displays it.
     */
    private void maybeShowUpdateDialog(final BackgroundSource update, final boolean forceDisplay) {
        boolean display = forceDisplay;

        if (!display) {
            final long lastShownTime = PromoPrefs.getLastShownTime(this, 0);
            final int ttl = update.getInterval() <= 0 ? (30 * 60 * 1000) : update.getInterval();

            if (lastShownTime >= 0 && (System.currentTimeMillis() - lastShownTime >= ttl)) {
                display = true;
                PromoPrefs.setLastShownTime(this, System.currentTimeMillis());
            } else if (update.isForced()) {
                display = true;
                PromoPrefs.setLastShownTime(this, System.currentTimeMillis());
            }
        }

        if (display) {
            // A forced update gives a dialog that cannot be canceled and has no Later button, so
            // Update is the only choice.
            final WeakAlertDialog.Builder alertBuilder = new WeakAlertDialog.Builder(this)
                    .setCancelable(!update.isForced())
                    .setTitle(StringUtils.fromHtml(update.getTitle()))
                    .setMessage(StringUtils.fromHtml(update.getMessage()))
                    .setPositiveButton(R.string.navigation_text_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLink(update.getUrl());
                        }
                    });

            if (!update.isForced()) {
                alertBuilder.setNegativeButton(R.string.dialog_button_later, null);
            }

            final WeakAlertDialog alertDialog = alertBuilder.create();
            prepareDialog(alertDialog, getDialogFlags());
            alertDialog.show();
        }
    }
}
