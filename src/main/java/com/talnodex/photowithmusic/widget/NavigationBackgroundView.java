/*
 * Builds a panel for choosing a background: a horizontal RecyclerView of twelve thumbnails, the
 * first two showing drawable resources and the rest plain colours. The host must supply an
 * Activity, from the context or through setActivity, before populate adds one ItemTabView to the
 * inner vertical container. That tab creates the RecyclerView and ThumbAdapter when it shows its
 * items. Clicking a thumbnail moves the highlight and reports the position to the listener, and
 * getItemLabel maps a position to a text key.
 */
package com.talnodex.photowithmusic.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.tabview.AbstractTabView;

import java.util.ArrayList;

import unnamed.ImageOptions;

public class NavigationBackgroundView extends LinearLayout {
    private Activity activity;
    private IntPairListener listener;
    private LinearLayout container;
    private ThumbAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Position of the highlighted thumbnail; -1 until the first click.
     */
    private int selectedIndex = -1;
    /**
     * Mixed array: indexes 0 and 1 hold drawable resource ids, while indexes 2 onward hold ARGB
     * colour ints. bindHolder and getItemLabel both rely on this split.
     */
    private final int[] colors = new int[]{
            R.drawable.ic_more_photo_frame,
            R.drawable.ic_color_lens_black_24dp,
            Color.BLACK,
            Color.DKGRAY,
            Color.GRAY,
            Color.LTGRAY,
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.YELLOW,
            Color.CYAN,
            Color.MAGENTA,
    };

    public NavigationBackgroundView(Context context) {
        this(context, null);
    }

    public NavigationBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavigationBackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(context);
    }

    private void init(Context context) {
        // Only an Activity context is kept; any other context leaves activity null for setActivity
        // to fill.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        this.container = new LinearLayout(context);
        this.container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.container.setOrientation(LinearLayout.VERTICAL);

        this.addView(this.container);
    }

    /**
     * Drops the listener, container, adapter and RecyclerView references; views already added stay
     * where they are.
     */
    public void reset() {
        this.listener = null;
        this.container = null;
        this.adapter = null;
        this.recyclerView = null;
    }

    public void setActivity(Activity activity) {
        // An Activity already taken from the context is not replaced.
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    public void setOnNavigationItemListener(IntPairListener listener) {
        this.listener = listener;
    }

    public void populate() {
        // Stops here so ItemTabView is never built with a null Activity.
        if (this.activity == null) {
            throw new NullPointerException("mActivity is null. Call method setActivity() before use this method");
        }

        // The tab is added once, so later calls leave the container unchanged.
        if (this.container.getChildCount() == 0) {
            this.container.addView(new ItemTabView(this.activity));
        }
    }

    /**
     * Index 0 gives "http" and 1 gives "pick_color". Indexes 2 to 11 give "#" plus the lowercase
     * hex of the colour, e.g. Color.RED gives "#ffff0000", and 12 or more give an empty string.
     */
    public String getItemLabel(int index) {
        if (index == 0) {
            return "http";
        } else if (index == 1) {
            return "pick_color";
        } else if (index < this.colors.length) {
            return "#" + Integer.toHexString(this.colors[index]);
        }

        return "";
    }

    private static class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView thumb;

        ThumbHolder(View view) {
            super(view);

            this.thumb = view.findViewById(R.id.image_thumb);
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter<ThumbHolder> {

        @NonNull
        @Override
        public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
            this.bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return NavigationBackgroundView.this.colors.length;
        }

        ThumbHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(NavigationBackgroundView.this.getContext()).inflate(R.layout.navigation_layout_item, parent, false);
            return new ThumbHolder(view);
        }

        void bindHolder(@NonNull final ThumbHolder holder, int position) {
            // Positions 0 and 1 hold resource ids, loaded through Glide as centre-cropped bitmaps;
            // the other positions are filled with their colour.
            if (position < 2) {
                Integer drawableId = NavigationBackgroundView.this.colors[position];

                com.bumptech.glide.Glide.with(NavigationBackgroundView.this.getContext())
                        .asBitmap()
                        .load(drawableId)
                        .apply(ImageOptions.getCenterCropTransform())
                        .into(holder.thumb);
            } else {
                holder.thumb.setImageDrawable(new ColorDrawable(NavigationBackgroundView.this.colors[position]));
            }

            // Selection state is set on every bind because holders are reused for other positions.
            holder.itemView.setSelected(NavigationBackgroundView.this.selectedIndex == position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens instead of being captured at
                    // bind time.
                    int clickedPosition = holder.getAdapterPosition();

                    // Both the old and the new position are rebound so the highlight moves from
                    // one to the other.
                    notifyItemChanged(NavigationBackgroundView.this.selectedIndex);

                    NavigationBackgroundView.this.selectedIndex = clickedPosition;

                    notifyItemChanged(NavigationBackgroundView.this.selectedIndex);

                    if (NavigationBackgroundView.this.listener != null) {
                        // Passes 9 as the first value and the clicked position as the second.
                        NavigationBackgroundView.this.listener.onNavigationItem(9, clickedPosition);
                    }
                }
            });
        }
    }

    private class ItemTabView extends AbstractTabView<Object> {

        ItemTabView(Activity activity) {
            super(activity);

            // getData is started from the constructor, so the tab begins loading as soon as it is
            // created.
            this.getData();
        }

        @Override
        protected ArrayList<Object> loadItems() {
            // A single placeholder item; the visible content is the RecyclerView built in
            // showItems.
            ArrayList<Object> items = new ArrayList<>();
            items.add(new Object());
            return items;
        }

        @Override
        protected void showItems(ArrayList<Object> items) {
            super.showItems(items);

            // Each call builds a new RecyclerView and adapter and overwrites the outer view's
            // references to them.
            NavigationBackgroundView.this.recyclerView = new RecyclerView(this.activity);
            NavigationBackgroundView.this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
            NavigationBackgroundView.this.recyclerView.setHasFixedSize(true);
            NavigationBackgroundView.this.adapter = new ThumbAdapter();
            NavigationBackgroundView.this.recyclerView.setAdapter(NavigationBackgroundView.this.adapter);

            this.setGravity(Gravity.TOP);
            this.addView(NavigationBackgroundView.this.recyclerView);
        }
    }
}
