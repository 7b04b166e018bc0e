/*
 * Shows a horizontal strip of subtitle tiles, built in code around a RecyclerView. The first tile
 * always shows the add-photo drawable and the later tiles load entries of items. Unlike a list
 * that already holds a first entry, items starts empty and the adapter adds one to its size for
 * the add tile. A tap moves the highlighted tile and reports (8, position) to the IntPairListener.
 * The add tile can be tapped and reported, but it is never drawn as selected.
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

public class NavigationSubTitlesView extends LinearLayout {
    private RecyclerView recyclerView;
    private SubTitlesAdapter adapter;
    private ArrayList<String> items;
    private IntPairListener navigationListener;
    /**
     * Stays -1 until the first tap, so no tile starts highlighted.
     */
    private int selectedIndex = -1;

    public NavigationSubTitlesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public NavigationSubTitlesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationSubTitlesView(Context context) {
        this(context, null);
    }

    public NavigationSubTitlesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        // Starts empty, so the strip first shows the add tile alone.
        items = new ArrayList<>();
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new NavigationSubTitlesView.SubTitlesAdapter();
        recyclerView.setAdapter(adapter);
        setGravity(Gravity.TOP);
        // The RecyclerView is the only child added here and is kept at the top by the gravity set
        // above.
        addView(recyclerView);
    }

    public void setOnNavigationItemListener(IntPairListener listener) {
        this.navigationListener = listener;
    }

    private static class SubTitlesViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private ImageView editView;

        SubTitlesViewHolder(View v) {
            super(v);
            thumbView = v.findViewById(R.id.image_thumb);
            editView = v.findViewById(R.id.image_edit);
            // Each holder gets the clear icon on its edit view. bind never changes that view's
            // visibility.
            editView.setImageResource(R.drawable.ic_menu_clear_photo);
        }
    }

    private class SubTitlesAdapter extends RecyclerView.Adapter<NavigationSubTitlesView.SubTitlesViewHolder> {
        @Override
        public int getItemCount() {
            // The +1 is the add tile at position 0: two items give three tiles, and an empty list
            // gives one.
            return items.size() + 1;
        }

        public NavigationSubTitlesView.SubTitlesViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.navigation_layout_item, parent, false);
            return new NavigationSubTitlesView.SubTitlesViewHolder(view);
        }

        public void bindItem(final NavigationSubTitlesView.SubTitlesViewHolder holder, final int pos) {
            final Object item;
            // Tile 0 always uses the drawable. Other positions pass items.get(pos) to Glide.
            if (pos == 0) {
                item = R.drawable.ic_add_photo;
            } else {
                item = items.get(pos);
            }
            // A null entry skips the load, so a recycled view keeps its previous image.
            if (item != null) {
                Glide.with(getContext()).asBitmap().load(item)
                        .apply(ImageOptions.getCenterCropTransform())
                        .into(holder.thumbView);
            }
            // The pos > 0 check keeps the add tile unhighlighted even while it holds the
            // selection.
            holder.itemView.setSelected(pos > 0 && selectedIndex == pos);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old tile is refreshed before the index changes and the new one after, so
                    // bind redraws both with the right state.
                    notifyItemChanged(selectedIndex);
                    selectedIndex = holder.getAdapterPosition();
                    notifyItemChanged(selectedIndex);

                    if (navigationListener != null) {
                        // The position is read from the holder at click time, so it matches the
                        // tile's current place.
                        navigationListener.onNavigationItem(8, holder.getAdapterPosition());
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
        public void onBindViewHolder(NavigationSubTitlesView.SubTitlesViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public NavigationSubTitlesView.SubTitlesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }
}
