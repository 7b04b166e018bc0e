/*
 * Shows a horizontal strip of filter thumbnails built from a count and two format patterns in the
 * project settings, not from a list of items. FilterTabView.loadItems copies the filter Option
 * from ActivityMainMenu.getConfig into filterConfig. It returns a one-element placeholder list
 * only when the count, label and value are all usable, and showItems then creates the RecyclerView
 * and FilterAdapter. Tile 0 is "none" and tile k formats both patterns with k, so getItemName,
 * getItemPath and the adapter all share filterConfig, along with the selectedIndex set on tap. An
 * Activity must be known before showTabs is called.
 */
package com.talnodex.photowithmusic.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.activity.ActivityMainMenu;
import com.talnodex.photowithmusic.tabview.AbstractTabView;

import java.util.ArrayList;

import unnamed.ImageOptions;
import unnamed.Option;
import unnamed.ProjectSettings;

public class NavigationFilterView extends LinearLayout {
    /**
     * Null until loadItems finds a filter config; while it is null the adapter shows no tiles and
     * the getters return "".
     */
    private Option filterConfig;
    private LinearLayout contentLayout;
    private IntPairListener itemListener;
    private FilterAdapter adapter;
    private Activity activity;
    /**
     * Adapter position of the tapped tile, or -1 before any tap.
     */
    private int selectedIndex = -1;
    private RecyclerView recyclerView;

    public NavigationFilterView(Context context) {
        this(context, null);
    }

    public NavigationFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    public NavigationFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews(context);
    }

    private void initViews(Context context) {
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        inflate(context, R.layout.navigation_filter_view, this);
        this.contentLayout = this.findViewById(R.id.content_view);
    }

    /**
     * Clears references only; selectedIndex and activity keep their values.
     */
    public void reset() {
        this.itemListener = null;
        this.filterConfig = null;
        this.contentLayout = null;
        this.adapter = null;
        this.recyclerView = null;
    }

    public void setActivity(Activity activity) {
        // Keeps any Activity taken from the constructor context and fills only a null slot.
        if (this.activity == null) {
            this.activity = activity;
        }

    }

    public void setOnNavigationItemListener(IntPairListener listener) {
        this.itemListener = listener;
    }

    public void showTabs() {
        if (this.activity == null) {
            throw new NullPointerException("mActivity is null. Call method setActivity() before use this method");
        } else {
            // Adds the FilterTabView only once, however often this method runs.
            if (this.contentLayout.getChildCount() == 0) {
                this.contentLayout.addView(new FilterTabView(this.activity));
            }

        }
    }

    public String getItemName(int index) {
        if (index == 0) {
            return null;
        } else {
            // The label pattern is formatted with the index as a string; for example, a pattern
            // "Filter %s" with index 4 gives "Filter 4".
            return this.filterConfig == null ? "" : String.format(this.filterConfig.getLabel(), String.valueOf(index));
        }
    }

    public String getItemPath(int index) {
        if (index == 0) {
            return null;
        } else {
            // The value pattern is formatted the same way, and the adapter loads the result as the
            // image for this tile.
            return this.filterConfig == null ? "" : String.format(this.filterConfig.getValue(), String.valueOf(index));
        }
    }

    /**
     * Holds only the thumbnail of one tile inflated from R.layout.navigation_layout_item.
     */
    private static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;

        FilterViewHolder(View itemView) {
            super(itemView);
            this.thumbImage = itemView.findViewById(R.id.image_thumb);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        FilterAdapter() {
        }

        public FilterViewHolder createThumbHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(NavigationFilterView.this.getContext()).inflate(R.layout.navigation_layout_item, parent, false));
        }

        public void bindThumb(FilterViewHolder viewHolder, int position) {
            Object filterImagePath;
            if (position == 0) {
                // Tile 0 shows a drawable resource id; every other tile uses
                // getItemPath(position).
                filterImagePath = R.drawable.ic_none_photo;
            } else {
                filterImagePath = NavigationFilterView.this.getItemPath(position);
            }

            if (filterImagePath != null) {
                com.bumptech.glide.Glide.with(NavigationFilterView.this.getContext()).asBitmap().load(filterImagePath).apply(ImageOptions.getCenterCropTransform()).into(viewHolder.thumbImage);
            }

            viewHolder.itemView.setSelected(NavigationFilterView.this.selectedIndex == position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old position is notified before the new one is stored, so both tiles
                    // rebind with the right selected state.
                    FilterAdapter.this.notifyItemChanged(NavigationFilterView.this.selectedIndex);
                    NavigationFilterView.this.selectedIndex = viewHolder.getAdapterPosition();
                    FilterAdapter.this.notifyItemChanged(NavigationFilterView.this.selectedIndex);
                    if (NavigationFilterView.this.itemListener != null) {
                        // Passes 3 as the first value, then the adapter position, where 0 means
                        // "none".
                        NavigationFilterView.this.itemListener.onNavigationItem(3, viewHolder.getAdapterPosition());
                    }

                }
            });
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createThumbHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            this.bindThumb(holder, position);
        }

        @Override
        public int getItemCount() {
            // Positions 1 to getCount() are formatted filters and 0 is "none", e.g. 12 gives 13
            // items.
            return NavigationFilterView.this.filterConfig == null ? 0 : NavigationFilterView.this.filterConfig.getCount() + 1;
        }
    }

    private class FilterTabView extends AbstractTabView<Object> {
        FilterTabView(Activity activity) {
            super(activity);
            this.getData();
        }

        @Override
        protected ArrayList<Object> loadItems() {
            ProjectSettings settings = ActivityMainMenu.getConfig(this.activity);
            if (settings != null && settings.getFilterConfig() != null) {
                // filterConfig is assigned before the checks below, so a config with count 0 or an
                // empty pattern is still stored even though this method returns null.
                NavigationFilterView.this.filterConfig = settings.getFilterConfig();
                if (NavigationFilterView.this.filterConfig != null && NavigationFilterView.this.filterConfig.getCount() > 0 && !TextUtils.isEmpty(NavigationFilterView.this.filterConfig.getLabel()) && !TextUtils.isEmpty(NavigationFilterView.this.filterConfig.getValue())) {
                    ArrayList<Object> values = new ArrayList();
                    // The list content is never read; its single placeholder entry only signals
                    // that data exists.
                    values.add(new Object());
                    return values;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void showItems(ArrayList<Object> items) {
            super.showItems(items);
            // A new strip and a new adapter replace the fields on each call.
            NavigationFilterView.this.recyclerView = new RecyclerView(this.activity);
            NavigationFilterView.this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, HORIZONTAL, false));
            NavigationFilterView.this.recyclerView.setHasFixedSize(true);
            NavigationFilterView.this.adapter = new FilterAdapter();
            NavigationFilterView.this.recyclerView.setAdapter(NavigationFilterView.this.adapter);
            // The tab view's content is aligned to the top before the strip is added with default
            // layout params.
            this.setGravity(Gravity.TOP);
            this.addView(NavigationFilterView.this.recyclerView);
        }
    }
}
