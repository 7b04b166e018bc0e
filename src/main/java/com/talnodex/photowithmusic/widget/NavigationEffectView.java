/*
 * Shows a horizontal strip of effect thumbnails. Tile 0 is a fixed "none" choice, and tiles 1..n
 * map to entries 0..n-1 of effectList. showTabs adds one EffectTabView, which loads the entries
 * from a stored JSON list, flags each entry as downloaded when its folder under the ".effect"
 * storage directory is populated, and then builds the RecyclerView and EffectAdapter. Selection
 * lives in selectedIndex, an adapter position that the adapter, markSelectedItem and the listener
 * callback all share, and the getters turn that same position back into an entry. An Activity must
 * be known, from the constructor context or from setActivity, before showTabs runs.
 */
package com.talnodex.photowithmusic.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.tabview.AbstractTabView;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileNameUtils;
import unnamed.ImageOptions;
import unnamed.ImportItem;
import unnamed.JsonListParser;
import unnamed.JsonStore;
import unnamed.StorageHelper;

public class NavigationEffectView extends FrameLayout {
    /**
     * Filled only by EffectTabView.loadItems and read by the adapter and the getters; entry i sits
     * at adapter position i + 1.
     */
    private final ArrayList<ImportItem> effectList = new ArrayList();
    private LinearLayout contentLayout;
    private IntPairListener itemListener;
    private EffectAdapter adapter;
    private Activity activity;
    /**
     * Adapter position of the tapped tile: -1 until the first tap, and 0 for the "none" tile.
     */
    private int selectedIndex = -1;
    private RecyclerView thumbRecyclerView;

    public NavigationEffectView(Context context) {
        this(context, null);
    }

    public NavigationEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    public NavigationEffectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews(context);
    }

    private void initViews(Context context) {
        // A context that is not an Activity leaves activity null, so setActivity can supply one
        // later.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        // The inflated layout must contain R.id.content_view, because showTabs adds the tab view
        // into it.
        inflate(context, R.layout.navigation_filter_view, this);
        this.contentLayout = this.findViewById(R.id.content_view);
    }

    /**
     * Drops view and listener references only; effectList, selectedIndex and activity keep their
     * values.
     */
    public void reset() {
        this.itemListener = null;
        this.contentLayout = null;
        this.adapter = null;
        this.thumbRecyclerView = null;
    }

    public void setActivity(Activity activity) {
        // Fills only an empty slot, so an Activity taken from the constructor is never replaced.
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
            // The child-count check means repeated calls add the tab view only once.
            if (this.contentLayout.getChildCount() == 0) {
                this.contentLayout.addView(new EffectTabView(this.activity));
            }

        }
    }

    /**
     * Returns the file path of the item at tile index, which is entry index - 1 (tile 0 is "none").
     * Gives null for index 0, for an index past the list size, and for a null entry; a negative
     * index reaches effectList.get and throws.
     */
    public String getItemFile(int index) {
        if (index == 0) {
            return null;
        } else {
            String name = null;
            ImportItem item = null;
            // An index equal to the list size still maps to the last entry, because tile indexes
            // are offset by one.
            if (index <= this.effectList.size()) {
                item = this.effectList.get(index - 1);
            }

            if (item != null) {
                name = item.getFilePath();
            }

            return name;
        }
    }

    /**
     * Same bounds as getItemFile, returning the thumbnail path the adapter loads.
     */
    public String getThumbnailPath(int index) {
        if (index == 0) {
            return null;
        } else {
            String name = null;
            ImportItem item = null;
            if (index <= this.effectList.size()) {
                item = this.effectList.get(index - 1);
            }

            if (item != null) {
                name = item.getThumbnailPath();
            }

            return name;
        }
    }

    /**
     * Marks the selected effect as downloaded once the adapter exists. Does nothing while
     * selectedIndex is -1, the "none" tile or out of range, and any exception is swallowed.
     */
    public void markSelectedItem() {
        try {
            if (this.selectedIndex > 0 && this.selectedIndex <= this.effectList.size()) {
                ImportItem item = this.effectList.get(this.selectedIndex - 1);
                if (item != null && this.adapter != null) {
                    // Entry selectedIndex - 1 is flagged, and the same adapter position is rebound
                    // so its download icon hides. Example: selectedIndex 3 flags entry 2 and
                    // refreshes tile 3.
                    item.setDownloaded(true);
                    this.adapter.notifyItemChanged(this.selectedIndex);
                }
            }
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * Holds the thumbnail and the download badge of one tile inflated from
     * R.layout.navigation_effect_item.
     */
    private static class EffectViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;
        private View downloadIcon;

        EffectViewHolder(View itemView) {
            super(itemView);
            this.thumbImage = itemView.findViewById(R.id.image_thumb);
            this.downloadIcon = itemView.findViewById(R.id.image_download);
        }
    }

    /**
     * Reads effectList and selectedIndex straight from the outer view, so it must be notified
     * after either one changes.
     */
    private class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {
        EffectAdapter() {
        }

        public EffectViewHolder createThumbHolder(ViewGroup parent, int viewType) {
            return new EffectViewHolder(LayoutInflater.from(NavigationEffectView.this.getContext()).inflate(R.layout.navigation_effect_item, parent, false));
        }

        public void bindThumb(EffectViewHolder viewHolder, int position) {
            Object effectPath;
            if (position == 0) {
                // Tile 0 loads a drawable resource id instead of a path; Glide's load(Object)
                // accepts both.
                effectPath = R.drawable.ic_none_photo;
            } else {
                effectPath = NavigationEffectView.this.getThumbnailPath(position);
            }

            // A null path, for example from a null entry, skips the image load entirely.
            if (effectPath != null) {
                com.bumptech.glide.Glide.with(NavigationEffectView.this.getContext().getApplicationContext()).asBitmap().load(effectPath).apply(ImageOptions.getCenterCropTransform()).into(viewHolder.thumbImage);
            }

            // The download icon shows only for listed effects that are not on the device yet
            boolean notDownloaded = false;
            if (position > 0 && position <= NavigationEffectView.this.effectList.size()) {
                ImportItem item = NavigationEffectView.this.effectList.get(position - 1);
                if (item == null || !item.isDownloaded()) {
                    notDownloaded = true;
                }
            }

            viewHolder.downloadIcon.setVisibility(notDownloaded ? View.VISIBLE : View.GONE);
            // The selected state comes from selectedIndex, so each notifyItemChanged rebind
            // refreshes it.
            viewHolder.itemView.setSelected(NavigationEffectView.this.selectedIndex == position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old tile is notified first so it redraws unselected; then the new
                    // position is stored and notified. Example: tapping tile 3 while tile 1 is
                    // selected rebinds tiles 1 and 3.
                    EffectAdapter.this.notifyItemChanged(NavigationEffectView.this.selectedIndex);
                    NavigationEffectView.this.selectedIndex = viewHolder.getAdapterPosition();
                    EffectAdapter.this.notifyItemChanged(NavigationEffectView.this.selectedIndex);
                    if (NavigationEffectView.this.itemListener != null) {
                        // The listener gets 6 as its first value and the tapped adapter position,
                        // so 0 reports "none" and tile k stands for entry k - 1.
                        NavigationEffectView.this.itemListener.onNavigationItem(6, viewHolder.getAdapterPosition());
                    }

                }
            });
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createThumbHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(EffectViewHolder holder, int position) {
            this.bindThumb(holder, position);
        }

        @Override
        public int getItemCount() {
            return NavigationEffectView.this.effectList.size() + 1;
        }
    }

    /**
     * Calls getData from its constructor, so creating it in showTabs starts the load.
     */
    private class EffectTabView extends AbstractTabView<ImportItem> {
        EffectTabView(Activity activity) {
            super(activity);
            this.getData();
        }

        @Override
        protected ArrayList<ImportItem> loadItems() {
            String json = JsonStore.getJson(this.activity, 1005);
            ArrayList<ImportItem> effects = (ArrayList) new JsonListParser(this.activity, "theme.json").parse(json);
            // An empty parse result leaves effectList as it was, so the earlier entries survive.
            if (effects.size() > 0) {
                File assetDirectory = StorageHelper.getStorageDir(this.activity, ".effect");
                for (ImportItem item : effects) {
                    try {
                        // A failing check is swallowed and the item keeps whatever flag it already
                        // had, so one bad entry does not stop the rest.
                        item.setDownloaded(this.hasEffectFiles(assetDirectory, item.getFilePath()));
                    } catch (Throwable e) {
                    }
                }

                // Clearing and then calling addAll replaces the entries in place, so the adapter
                // keeps reading the same list instance.
                NavigationEffectView.this.effectList.clear();
                NavigationEffectView.this.effectList.addAll(effects);
            }

            return effects;
        }

        @Override
        protected void showItems(ArrayList<ImportItem> items) {
            // The base class handles the items first; the strip is then appended to this tab view.
            super.showItems(items);
            // A new horizontal list is built on each call.
            NavigationEffectView.this.thumbRecyclerView = new RecyclerView(this.activity);
            NavigationEffectView.this.thumbRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
            NavigationEffectView.this.thumbRecyclerView.setHasFixedSize(true);
            // The adapter field is set here, so markSelectedItem does nothing until this has run.
            NavigationEffectView.this.adapter = new EffectAdapter();
            NavigationEffectView.this.thumbRecyclerView.setAdapter(NavigationEffectView.this.adapter);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Full width with wrap-content height, centred through the LinearLayout params.
            params.gravity = Gravity.CENTER;
            this.addView(NavigationEffectView.this.thumbRecyclerView, params);
        }

        // An effect counts as present when its folder holds more than two entries
        private boolean hasEffectFiles(File root, String effectName) {
            // Only the last path segment is used; for example, File.getName of "a/b/c.zip" is
            // "c.zip", and that name is then passed to getFolderName.
            File effectFile = new File(effectName);
            File itemDir = new File(root, FileNameUtils.getFolderName(effectFile.getName()));
            // File.list returns null when the folder is missing or is not a directory, and that
            // reads as not downloaded.
            String[] files = itemDir.list();
            return files != null && files.length > 2;
        }
    }
}
