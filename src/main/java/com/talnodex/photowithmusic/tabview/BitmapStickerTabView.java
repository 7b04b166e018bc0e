/*
 * Grid panel of sticker images from one sticker group, or of recently used stickers, for the user
 * to pick from. loadItems builds the list on a worker thread and showItems lays it out in a
 * three-column RecyclerView. A tap shows an interstitial, then returns the chosen sticker's result
 * path to the calling activity along with the tab index and a template flag.
 */
package com.talnodex.photowithmusic.tabview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.EnrichedOption;
import unnamed.ImageGridAdapter;
import unnamed.MediaItem;
import unnamed.RecentItemStore;
import unnamed.BaseRecyclerAdapter;

public class BitmapStickerTabView extends AbstractTabView<MediaItem> implements BaseRecyclerAdapter.ItemClickListener {
    private ImageGridAdapter adapter;
    /**
     * Supplies the group's item count, group name, and the value and label format patterns.
     */
    private EnrichedOption stickerData;

    public BitmapStickerTabView(Activity activity, EnrichedOption stickerData) {
        super(activity);
        this.stickerData = stickerData;
        getData();
    }

    /**
     * When isEnabled() is true, returns the stored recent-sticker list instead of building one.
     * Otherwise each index i formats both patterns with the group name and i + 1 as Strings; a
     * pattern that throws drops only that item. An empty result shows the retry button.
     */
    protected ArrayList<MediaItem> loadItems() {
        ArrayList<MediaItem> rawData = new ArrayList<>();
        if (this.stickerData.isEnabled()) {
            return RecentItemStore.getInstance(this.activity).getRecentStickers();
        }
        for (int index = 0; index < this.stickerData.getCount(); index++) {
            try {
                rawData.add(new MediaItem(String.format(this.stickerData.getValue(), new Object[]{this.stickerData.getGroup(), String.valueOf(index + 1)}), String.format(this.stickerData.getLabel(), new Object[]{this.stickerData.getGroup(), String.valueOf(index + 1)})));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rawData;
    }

    protected void showItems(ArrayList<MediaItem> items) {
        super.showItems(items);
        RecyclerView recyclerView = new RecyclerView(this.activity);
        // Fixed ARGB background color for the grid.
        recyclerView.setBackgroundColor(-5658199);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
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
     * Needs an AdActivity host. After the interstitial, the sticker is recorded as recent. The
     * result carries KEY_DATA_RESULT, KEY_INDEX from getCurrentTabIndex (0 unless overridden), and
     * KEY_TEMPLATE copied from the launching intent, or false when there is no intent. An item
     * without a preview or result path cancels and finishes.
     */
    public void onItemClick(View view, final int position) {
        if (this.adapter != null) {
            final MediaItem item = (MediaItem) this.adapter.getItem(position);
            if (!(item == null || TextUtils.isEmpty(item.getPreviewPath()) || TextUtils.isEmpty(item.getResultPath()))) {
                ((AdActivity) this.activity).showInterstitial(new AdDisplay() {
                    public void onDisplayResult(AdEventType type) {
                        RecentItemStore.getInstance(BitmapStickerTabView.this.activity).addRecentSticker(item);
                        Intent intent = new Intent();
                        intent.putExtra("KEY_DATA_RESULT", item.getResultPath());
                        intent.putExtra("KEY_INDEX", BitmapStickerTabView.this.getCurrentTabIndex());
                        intent.putExtra("KEY_TEMPLATE", BitmapStickerTabView.this.activity.getIntent() != null && BitmapStickerTabView.this.activity.getIntent().getBooleanExtra("KEY_TEMPLATE", false));
                        BitmapStickerTabView.this.activity.setResult(Activity.RESULT_OK, intent);
                        BitmapStickerTabView.this.activity.finish();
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
     * Screen width divided by the column count, e.g. 1080 / 3 = 360 px.
     */
    private int getColumnWidth(int column) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels / column;
    }
}
