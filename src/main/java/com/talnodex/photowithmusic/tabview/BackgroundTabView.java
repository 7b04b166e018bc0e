/*
 * Grid panel of background images for the user to pick from. loadItems builds one MediaItem per
 * configured background from the project settings, and showItems lays them out in a three-column
 * RecyclerView. A tap shows an interstitial; after it, the pick is recorded as recent, its result
 * path is returned to the calling activity and that activity is finished. An unusable tap cancels
 * and finishes instead.
 */
package com.talnodex.photowithmusic.tabview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.activity.ActivityMainMenu;

import java.util.ArrayList;

import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.ImageGridAdapter;
import unnamed.MediaItem;
import unnamed.Option;
import unnamed.ProjectSettings;
import unnamed.RecentItemStore;
import unnamed.BaseRecyclerAdapter;

public class BackgroundTabView extends AbstractTabView<MediaItem> implements BaseRecyclerAdapter.ItemClickListener {
    private Option backgroundInfo;
    private ImageGridAdapter adapter;

    public BackgroundTabView(Activity activity) {
        super(activity);
        // Starts the load during construction; loadItems then runs on a worker thread.
        getData();
    }

    /**
     * Returns null, which shows the retry button, when the settings or background config are
     * missing, the count is not positive, or the label or value is empty. Otherwise index i yields
     * both strings from the value pattern with i + 1, so the first item uses "1". backgroundInfo
     * is set here before formatting, so the format helpers see it as non-null.
     */
    protected ArrayList<MediaItem> loadItems() {
        ProjectSettings projectSettings = ActivityMainMenu.getConfig(this.activity);
        if (projectSettings == null || projectSettings.getBackgroundConfig() == null) {
            return null;
        }
        this.backgroundInfo = projectSettings.getBackgroundConfig();
        if (this.backgroundInfo.getCount() <= 0 || TextUtils.isEmpty(this.backgroundInfo.getLabel()) || TextUtils.isEmpty(this.backgroundInfo.getValue())) {
            return null;
        }
        ArrayList<MediaItem> rawData = new ArrayList<>();
        for (int index = 0; index < this.backgroundInfo.getCount(); index++) {
            rawData.add(new MediaItem(formatTitle(this.backgroundInfo.getValue(), index), formatDescription(this.backgroundInfo.getValue(), index)));
        }
        return rawData;
    }

    protected void showItems(ArrayList<MediaItem> items) {
        super.showItems(items);
        RecyclerView recyclerView = new RecyclerView(this.activity);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this.activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Each cell is a third of the screen width.
        this.adapter = new ImageGridAdapter(this.activity, items, getColumnWidth(3));
        this.adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(this.adapter);
        setGravity(Gravity.TOP);
        addView(recyclerView);
    }

    /**
     * The host activity must be an AdActivity, or the cast throws. The result is sent only once
     * the interstitial callback fires, whatever its event type. An item that lacks a preview or
     * result path cancels instead.
     */
    public void onItemClick(View view, final int position) {
        if (this.adapter != null) {
            final MediaItem item = (MediaItem) this.adapter.getItem(position);
            if (!(item == null || TextUtils.isEmpty(item.getPreviewPath()) || TextUtils.isEmpty(item.getResultPath()))) {
                ((AdActivity) this.activity).showInterstitial(new AdDisplay() {
                    public void onDisplayResult(AdEventType type) {
                        RecentItemStore.getInstance(BackgroundTabView.this.activity).addRecentBackground(item);
                        Intent intent = new Intent();
                        intent.putExtra("KEY_DATA_RESULT", item.getResultPath());
                        BackgroundTabView.this.activity.setResult(Activity.RESULT_OK, intent);
                        BackgroundTabView.this.activity.finish();
                    }
                });
                return;
            }
        }
        this.activity.setResult(Activity.RESULT_CANCELED);
        this.activity.finish();
    }

    public void onItemLongClick(View view, int position) {
    }

    /**
     * Formats the pattern with the 1-based index as a String. It returns an empty string if no
     * config is loaded or if format throws, e.g. for a %d placeholder, which cannot take a String.
     */
    public String formatTitle(String format, int index) {
        String title = "";
        try {
            if (this.backgroundInfo == null) {
                return title;
            }
            return String.format(format, new Object[]{String.valueOf(index + 1)});
        } catch (Exception e) {
            e.printStackTrace();
            return title;
        }
    }

    /**
     * Same formatting and empty-string fallbacks as formatTitle.
     */
    public String formatDescription(String format, int index) {
        String description = "";
        try {
            if (this.backgroundInfo == null) {
                return description;
            }
            return String.format(format, new Object[]{String.valueOf(index + 1)});
        } catch (Exception e) {
            e.printStackTrace();
            return description;
        }
    }

    /**
     * Screen width split evenly, e.g. 1080 px over 3 columns gives 360 px.
     */
    private int getColumnWidth(int column) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels / column;
    }
}
