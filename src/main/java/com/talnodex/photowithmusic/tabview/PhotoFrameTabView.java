/*
 * Fills a three-column grid of frame choices and returns the chosen one to the calling activity as
 * its result. When option.isEnabled() is true, items come from RecentItemStore's history for
 * frameMode. Otherwise they are built by formatting the option's patterns with its group and the
 * numbers 1 to getCount(). A valid tap first goes through the activity's AdDisplay callback. It
 * then records the item as recent, sets RESULT_OK with extras and finishes. An invalid item, or a
 * tap before the adapter exists, finishes with RESULT_CANCELED instead.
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
import unnamed.FrameAdapter;
import unnamed.FrameItem;
import unnamed.PrioritizedOption;
import unnamed.RecentItemStore;
import unnamed.BaseRecyclerAdapter;

public class PhotoFrameTabView extends AbstractTabView<FrameItem> implements BaseRecyclerAdapter.ItemClickListener {
    private FrameAdapter frameAdapter;
    /**
     * Read by loadItems; it decides between history and generated items and supplies the patterns,
     * group, count, frame type and tag.
     */
    public PrioritizedOption option;
    /**
     * Selects which frame history RecentItemStore returns.
     */
    public int frameMode;

    public PhotoFrameTabView(Activity activity, PrioritizedOption option, int frameMode) {
        super(activity);
        this.option = option;
        this.frameMode = frameMode;
        getData();
    }

    @Override
    protected ArrayList<FrameItem> loadItems() {
        ArrayList<FrameItem> itemList = new ArrayList<>();
        // The recent option shows stored history for this frame mode instead of generating items.
        if (option.isEnabled()) {
            // The store's list replaces the empty one, so what is shown depends on the store
            // alone.
            itemList = RecentItemStore.getInstance(activity).getFrames(this.frameMode);
        } else {
            // A count of zero or less produces an empty grid.
            for (int i = 0; i < option.getCount(); i++) {
                try {
                    // The group fills the first format slot and the one-based number the second.
                    // With a value pattern of "%s/%s.png" and group "a", i = 0 gives "a/1.png".
                    String thumbnailPath = String.format(option.getValue(), option.getGroup(), String.valueOf(i + 1));
                    String imagePath = String.format(option.getLabel(), option.getGroup(), String.valueOf(i + 1));

                    int frameType = option.getFrameType();
                    String tag = option.getTag();
                    itemList.add(new FrameItem(thumbnailPath, imagePath, frameType, tag));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return itemList;
    }

    @Override
    protected void showItems(ArrayList<FrameItem> items) {
        super.showItems(items);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setHasFixedSize(true);
        // The span of 3 must match the getColumnWidth(3) argument below so that cells fill the
        // width.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

        frameAdapter = new FrameAdapter(activity, items, getColumnWidth(3));
        frameAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(frameAdapter);
        setGravity(Gravity.TOP);
        addView(recyclerView);
    }

    /**
     * Integer division floors: 1080 px over 3 columns gives 360, and 1081 still gives 360.
     */
    private int getColumnWidth(int column) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels / column;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (frameAdapter != null) {
            final FrameItem item = (FrameItem) frameAdapter.getItem(position);
            // An item with a missing thumbnail or image cancels the result and closes the activity.
            if (item == null || TextUtils.isEmpty(item.getThumbnailPath()) || TextUtils.isEmpty(item.getImagePath())) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            } else {
                ((AdActivity) activity).b(new AdDisplay() {
                    @Override
                    public void onDisplayResult(AdEventType result) {
                        // The item is stored as recent before the result is set, so the history
                        // includes it on the next load.
                        RecentItemStore.getInstance(activity).addRecent(item);
                        Intent intent = new Intent();
                        // Besides the image path, the result carries the tab index, then the frame
                        // type under "KEY_ITEM_COUNT" and the tag under "KEY_ITEM_POSITION".
                        intent.putExtra("KEY_DATA_RESULT", item.getImagePath());
                        intent.putExtra("KEY_INDEX", getCurrentTabIndex());
                        intent.putExtra("KEY_ITEM_COUNT", item.getFrameType());
                        intent.putExtra("KEY_ITEM_POSITION", item.getTag());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
            }
        } else {
            // A tap before showItems has built the adapter also cancels and closes.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
