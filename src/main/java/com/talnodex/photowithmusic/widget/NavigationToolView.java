/*
 * Shows a horizontal strip of editing tools, each an icon and a title, and tracks which one is
 * highlighted. The constructors inflate nothing. setup builds the layout, fills the item list and
 * attaches the adapter, so it must run before the strip shows anything. The adapter reads the
 * outer view's items, selectedIndex and itemListener directly. Each click reports the tapped tool
 * through the listener with the code 1 and the tool's icon resource id, and reset drops the
 * listener and the list.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;

import java.util.ArrayList;

public class NavigationToolView extends LinearLayout {
    /**
     * Kept from the constructor so setup can inflate the layout and load the title strings later.
     */
    private Context context;
    private static class ToolViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private TextView titleView;

        ToolViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.image_thumb);
            titleView = view.findViewById(R.id.title);
        }
    }

    private class ToolAdapter extends RecyclerView.Adapter<ToolViewHolder> {
        /**
         * Both tints are resolved once, when setup creates the adapter. The selected row uses the
         * primary color and every other row the secondary one.
         */
        private ColorStateList selectedColor = ContextCompat.getColorStateList(getContext(),
                R.color.colorPrimary);
        private ColorStateList unselectedColor = ContextCompat.getColorStateList(
                getContext(), R.color.colorSecond);

        @Override
        public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ToolViewHolder(LayoutInflater.from(getContext()).inflate(
                    R.layout.navigation_action_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ToolViewHolder holder, int position) {
            // Skips binding once reset has set items to null, matching getItemCount returning 0 in
            // that case.
            if (items != null && position < items.size()) {
                final ToolItem item = items.get(position);
                if (item != null) {
                    holder.titleView.setText(item.title);
                    holder.thumb.setImageResource(item.iconRes);
                    if (selectedIndex == position) {
                        ImageViewCompat.setImageTintList(holder.thumb, selectedColor);
                    } else {
                        ImageViewCompat.setImageTintList(holder.thumb, unselectedColor);
                    }
                    // Mirrors the tint in the row's selected state, so a state-dependent
                    // background matches the icon color.
                    holder.itemView.setSelected(selectedIndex == position);
                    // The icon resource doubles as the view id, which the click handler passes on
                    // to identify the tool.
                    holder.itemView.setId(item.iconRes);

                    ScaleClickHelper.attachScaleClick(holder.itemView, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Duration, sticker, subtitle and advert tools leave the selection unchanged
                            boolean isSelectable = !(item.iconRes == R.drawable.ic_stop_watch_48dp
                                    || item.iconRes == R.drawable.ic_tag_faces_black_48dp
                                    || item.iconRes == R.drawable.ic_text_editor_48dp
                                    || item.iconRes == R.drawable.ic_advertising_48dp);
                            if (isSelectable) {
                                // Both the old row and the new row are rebound, so one loses and
                                // the other gains the selected tint. getAdapterPosition is read at
                                // click time because the position given to onBindViewHolder can be
                                // stale by then.
                                notifyItemChanged(selectedIndex);
                                selectedIndex = holder.getAdapterPosition();
                                notifyItemChanged(selectedIndex);
                            }
                            // Code 1 marks the event as coming from the tool strip. The second
                            // value is the icon resource id, for example
                            // R.drawable.ic_play_music_48dp for the music tool.
                            if (itemListener != null) {
                                itemListener.onNavigationItem(1, view.getId());
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
    /**
     * Starts at 0, so the first tool (photo) is highlighted until another selectable tool is
     * tapped.
     */
    private int selectedIndex;
    private IntPairListener itemListener;
    private ArrayList<ToolItem> items;
    private ToolAdapter adapter;

    public NavigationToolView(Context context) {
        this(context, null);
    }

    public NavigationToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Afterwards getItemCount returns 0, and setup has to run again to repopulate the strip.
     */
    public void reset() {
        itemListener = null;
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    public void setup(boolean flag) {
        inflate(context, R.layout.navigation_tool_view, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // The list order sets the adapter positions and so which row starts selected. The icon ids
        // must stay distinct because they serve as view ids and as listener payloads.
        items = new ArrayList<>();
        items.add(new ToolItem(R.drawable.ic_photo_editor_48dp, context.getString(R.string.navigation_text_photo)));
        items.add(new ToolItem(R.drawable.ic_photo_bgr_48dp, context.getString(R.string.navigation_text_bgr)));
        items.add(new ToolItem(R.drawable.ic_photo_theme_48dp, context.getString(R.string.navigation_text_theme)));
        items.add(new ToolItem(R.drawable.ic_video_effect_48dp, context.getString(R.string.navigation_text_effect)));
        items.add(new ToolItem(R.drawable.ic_toys_black_24dp, context.getString(R.string.navigation_text_transition)));
        items.add(new ToolItem(R.drawable.ic_play_music_48dp, context.getString(R.string.navigation_text_music)));
        items.add(new ToolItem(R.drawable.ic_tag_faces_black_48dp, context.getString(R.string.navigation_text_sticker)));
        items.add(new ToolItem(R.drawable.ic_text_editor_48dp, context.getString(R.string.navigation_text_subtitles)));
        items.add(new ToolItem(R.drawable.ic_stop_watch_48dp, context.getString(R.string.navigation_text_duration)));

        adapter = new ToolAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setOnNavigationItemListener(IntPairListener listener) {
        itemListener = listener;
    }

    /**
     * Holds one row's data: a drawable resource for the icon and a title string that is already
     * resolved.
     */
    private class ToolItem {
        private int iconRes;
        private String title;

        ToolItem(int icon, String title) {
            this.iconRes = icon;
            this.title = title;
        }
    }
}
