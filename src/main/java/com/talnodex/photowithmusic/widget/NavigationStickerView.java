/*
 * Shows a horizontal strip of sticker tiles, built in code around a RecyclerView, where tile 0
 * always shows the add-photo drawable. The items list starts with one empty entry at index 0, so
 * the tile count equals items.size() and starts at one. Tapping any tile moves the selection and
 * reports (7, position) to the IntPairListener. Every tile except the first shows a clear icon on
 * its edit view.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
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

import java.util.ArrayList;

import unnamed.ImageOptions;

public class NavigationStickerView extends LinearLayout {
    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private ArrayList<String> items;
    private IntPairListener navigationListener;
    /**
     * -1 means nothing is selected. Tile 0 can become selected through a tap but is never drawn as
     * selected.
     */
    private int selectedIndex = -1;

    public NavigationStickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public NavigationStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationStickerView(Context context) {
        this(context, null);
    }

    public NavigationStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        items = new ArrayList<>();
        // Fills position 0 so that items.size() matches the tile count. bindItem never loads this
        // entry, because tile 0 uses the drawable.
        items.add("");
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new NavigationStickerView.StickerAdapter();
        recyclerView.setAdapter(adapter);
        setGravity(Gravity.TOP);
        // The RecyclerView is the only child added here and is kept at the top by the gravity set
        // above.
        addView(recyclerView);
    }

    public void setOnNavigationItemListener(IntPairListener listener) {
        this.navigationListener = listener;
    }

    private static class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private ImageView editView;

        StickerViewHolder(View v) {
            super(v);
            thumbView = v.findViewById(R.id.image_thumb);
            editView = v.findViewById(R.id.image_edit);
            // Every holder gets the clear icon here, and bindItem hides it again on tile 0.
            editView.setImageResource(R.drawable.ic_menu_clear_photo);
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter<NavigationStickerView.StickerViewHolder> {
        @Override
        public int getItemCount() {
            // No extra tile is added, because index 0 of items already belongs to the add tile.
            return items.size();
        }

        public NavigationStickerView.StickerViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.navigation_layout_item, parent, false);
            return new NavigationStickerView.StickerViewHolder(view);
        }

        public void bindItem(final NavigationStickerView.StickerViewHolder holder, final int pos) {
            final Object item;
            if (pos == 0) {
                item = R.drawable.ic_add_photo;
            } else {
                item = items.get(pos);
            }
            // Positions other than 0 pass items.get(pos) to Glide. A null entry skips the load, so
            // a recycled view keeps its previous image.
            if (item != null) {
                Glide.with(getContext()).asBitmap().load(item)
                        .apply(ImageOptions.getCenterCropTransform())
                        .into(holder.thumbView);
            }
            holder.editView.setVisibility(pos == 0 ? GONE : VISIBLE);
            // The pos > 0 check keeps the add tile from ever looking selected, even after it has
            // been tapped.
            holder.itemView.setSelected(pos > 0 && selectedIndex == pos);
            ScaleClickHelper.attachScaleClick(holder.itemView, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old index is refreshed before it changes and the new one after, so bind
                    // clears one highlight and draws the other.
                    notifyItemChanged(selectedIndex);
                    selectedIndex = holder.getAdapterPosition();
                    notifyItemChanged(selectedIndex);

                    if (navigationListener != null) {
                        // The position is read from the holder again at click time instead of
                        // being taken from pos.
                        navigationListener.onNavigationItem(7, holder.getAdapterPosition());
                    }
                }
            });
            holder.editView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        @Override
        public void onBindViewHolder(NavigationStickerView.StickerViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public NavigationStickerView.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }
}
