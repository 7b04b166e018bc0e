/*
 * Shows a horizontal theme picker that builds itself on demand. initView only adds an empty
 * vertical container. showThemes then adds one ThemeTabView: its loadItems reads the theme Option
 * from the project settings, and its showItems creates the RecyclerView and the ThemeAdapter.
 * Tiles follow the Option's count, with tile 0 showing a "none" drawable and tile n loading the
 * Option's value formatted with n. Tapping a tile moves the selection and reports (5, position) to
 * the IntPairListener. An Activity is required, taken either from the constructor context or from
 * setActivity.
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

import com.bumptech.glide.Glide;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.activity.ActivityMainMenu;
import com.talnodex.photowithmusic.tabview.AbstractTabView;

import java.util.ArrayList;

import unnamed.ImageOptions;
import unnamed.Option;
import unnamed.ProjectSettings;

public class NavigationThemeView extends LinearLayout {
    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    /**
     * Set by ThemeTabView.loadItems. While it is null, the adapter has no tiles and the name and
     * path lookups return empty strings.
     */
    private Option themeInfo;
    private IntPairListener navigationListener;
    /**
     * Stays -1 until a tile is tapped or setSelectedIndex is called, so no tile starts
     * highlighted.
     */
    private int selectedIndex = -1;
    private LinearLayout container;
    private Activity activity;

    public NavigationThemeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public NavigationThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationThemeView(Context context) {
        this(context, null);
    }

    public NavigationThemeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        // A context that is an Activity fills the activity field here, and setActivity can then no
        // longer replace it.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /**
     * Drops the listener and the views. container is null afterwards, so showThemes must not be
     * called after this.
     */
    public void reset() {
        this.navigationListener = null;
        this.container = null;
        this.adapter = null;
        this.recyclerView = null;
    }

    /**
     * Takes effect only while no activity is set yet, so a later call never overrides the first
     * one.
     */
    public void setActivity(Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    public void setOnNavigationItemListener(IntPairListener listener) {
        this.navigationListener = listener;
    }

    /**
     * Throws when no activity is known. The child-count check ensures that repeated calls add the
     * tab view only once.
     */
    public void showThemes() {
        if (this.activity == null) {
            throw new NullPointerException("mActivity is null. Call method setActivity() before use this method");
        }

        if (container.getChildCount() == 0) {
            container.addView(new ThemeTabView(activity));
        }
    }

    /**
     * Position 0 is the "none" tile and has no name. Other positions put their number into the
     * label's format: a label of "Theme %s" at position 3 gives "Theme 3".
     */
    public String getItemName(int selectedPosition) {
        if (selectedPosition == 0) {
            return null;
        }

        if (themeInfo == null) {
            return "";
        }
        return String.format(themeInfo.getLabel(), String.valueOf(selectedPosition));
    }

    public String getItemPath(int selectedPosition) {
        if (selectedPosition == 0) {
            return null;
        }

        if (themeInfo == null) {
            return "";
        }
        // Same format rule as getItemName, applied to the option's value. The result is what a tile
        // loads as its image.
        return String.format(themeInfo.getValue(), String.valueOf(selectedPosition));
    }

    /**
     * Does nothing before the adapter exists, and the index is not stored for later. A call made
     * before the tiles are built therefore has no effect.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (adapter != null) {
            this.adapter.notifyItemChanged(this.selectedIndex);
            this.selectedIndex = selectedIndex;
            this.adapter.notifyItemChanged(this.selectedIndex);
        }
    }

    private static class ThemeViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;

        ThemeViewHolder(View v) {
            super(v);
            thumbView = v.findViewById(R.id.image_thumb);
        }
    }

    private class ThemeAdapter extends RecyclerView.Adapter<NavigationThemeView.ThemeViewHolder> {
        @Override
        public int getItemCount() {
            // Tile 0 plus one tile per theme, so getCount() 4 gives 5 tiles. The count is zero
            // until loadItems() has set themeInfo.
            return themeInfo == null ? 0 : themeInfo.getCount() + 1;
        }

        public NavigationThemeView.ThemeViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.navigation_layout_item, parent, false);
            return new NavigationThemeView.ThemeViewHolder(view);
        }

        public void bindItem(final NavigationThemeView.ThemeViewHolder holder, final int pos) {
            final Object item;
            if (pos == 0) {
                // Tile 0 shows the "none" drawable rather than a formatted path.
                item = R.drawable.ic_none_photo;
            } else {
                item = getItemPath(pos);
            }
            if (item != null) {
                Glide.with(getContext()).asBitmap().load(item)
                        .apply(ImageOptions.getCenterCropTransform())
                        .into(holder.thumbView);
            }
            // Tile 0 is highlighted like any other tile when it holds the selection.
            holder.itemView.setSelected(selectedIndex == pos);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read once and used for both the selection and the callback.
                    int position = holder.getAdapterPosition();
                    notifyItemChanged(selectedIndex);
                    selectedIndex = position;
                    notifyItemChanged(selectedIndex);

                    if (navigationListener != null) {
                        navigationListener.onNavigationItem(5, position);
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(NavigationThemeView.ThemeViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public NavigationThemeView.ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }

    private class ThemeTabView extends AbstractTabView<Object> {
        /**
         * getData is called as soon as the tab view is built, which happens inside showThemes.
         */
        ThemeTabView(Activity activity) {
            super(activity);
            getData();
        }

        @Override
        protected ArrayList<Object> loadItems() {
            // "activity" here is the tab view's own inherited field
            ProjectSettings settings = ActivityMainMenu.getConfig(activity);
            if (settings != null && settings.getThemeConfig() != null) {
                // themeInfo is assigned before the checks below. A config with a zero count or an
                // empty label therefore still reaches the adapter and the name and path lookups.
                themeInfo = settings.getThemeConfig();
                if (themeInfo != null
                        && themeInfo.getCount() > 0
                        && !TextUtils.isEmpty(themeInfo.getLabel())
                        && !TextUtils.isEmpty(themeInfo.getValue())) {
                    // A single placeholder item signals that themes are available. The tiles come
                    // from getCount(), not from this list.
                    ArrayList<Object> list = new ArrayList<>();
                    list.add(new Object());
                    return list;
                }
            }

            // Null covers missing settings, no theme config, a count below one, or an empty label
            // or value.
            return null;
        }

        @Override
        protected void showItems(ArrayList<Object> list) {
            // The base class's showItems runs first. After it, a new horizontal RecyclerView with
            // a fresh ThemeAdapter is built and added, using the activity as its context.
            super.showItems(list);
            recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            adapter = new NavigationThemeView.ThemeAdapter();
            recyclerView.setAdapter(adapter);
            setGravity(Gravity.TOP);
            addView(recyclerView);
        }
    }
}
