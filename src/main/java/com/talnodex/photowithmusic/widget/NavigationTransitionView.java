/*
 * Presents a horizontal, scrollable picker of slide transitions, each shown as a circular
 * thumbnail from the app's assets with a localized title. The constructors call init, so the
 * layout is inflated and every item exists as soon as the view is created. Tapping a row moves the
 * highlight and reports code 4 with the new position through the listener. The host then maps that
 * position back to a transition class with getTransitionClass, so the order in which init adds
 * items is the link between a reported position and the transition chosen. reset clears the
 * listener and the items.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import unnamed.ImageOptions;
import unnamed.Transition;
import unnamed.BlindTransition;
import unnamed.CircleTransition;
import unnamed.ClockWipe;
import unnamed.CollapseTransition;
import unnamed.CubeMoveTransition;
import unnamed.DiamondWipe;
import unnamed.MosaicTransition;
import unnamed.StripeWipe;
import unnamed.FadeTransition;
import unnamed.ColorFadeTransition;
import unnamed.CardFlip;
import unnamed.CubeRotate;
import unnamed.BlindWipe;
import unnamed.PixelateTransition;
import unnamed.HeartTransition;
import unnamed.RotateFlipTransition;
import unnamed.SlideFlipTransition;
import unnamed.CubeTransition;
import unnamed.FlipCardTransition;
import unnamed.RandomBlindsTransition;
import unnamed.CameraFlipTransition;
import unnamed.CameraCubeTransition;
import unnamed.WipeTransition;
import unnamed.QuadrantWipeTransition;
import unnamed.CircleRevealTransition;
import unnamed.BarWipeTransition;
import unnamed.PanelWipeTransition;
import unnamed.PathClipEffect;
import unnamed.SlideEffect;
import unnamed.Rotate3dEffect;

public class NavigationTransitionView extends LinearLayout {
    /**
     * Caches the thumbnail and title views once per inflated row, so binding does not search the
     * view hierarchy again.
     */
    private static class TransitionViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private TextView titleView;

        TransitionViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.image_thumb);
            titleView = view.findViewById(R.id.title);
        }
    }

    private class TransitionAdapter extends RecyclerView.Adapter<TransitionViewHolder> {
        @Override
        public TransitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TransitionViewHolder(LayoutInflater.from(getContext()).inflate(
                    R.layout.navigation_transition_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final TransitionViewHolder holder, int position) {
            // Skips binding once reset has cleared the list, matching getItemCount returning 0.
            if (items != null && position < items.size()) {
                final TransitionItem item = items.get(position);
                if (item != null) {
                    holder.titleView.setText(item.titleRes);
                    // Glide loads the asset image at 100 by 100 pixels, writes nothing to the disk
                    // cache and crops it to a circle. ImageOptions supplies the shared transition
                    // and crop settings.
                    com.bumptech.glide.Glide.with(getContext())
                            .load(item.thumbUrl)
                            .apply(ImageOptions.getTransitionOptions())
                            .override(100)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(ImageOptions.getCircleCropTransform())
                            .into(holder.thumb);
                    // Only the selected row is marked, which lets a state-dependent background
                    // highlight it.
                    holder.itemView.setSelected(selectedIndex == position);

                    ScaleClickHelper.attachScaleClick(holder.itemView, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebinds the previous row and the new row so the highlight moves. The
                            // position is taken from the holder at click time because the bound
                            // position may be stale.
                            notifyItemChanged(selectedIndex);
                            selectedIndex = holder.getAdapterPosition();
                            notifyItemChanged(selectedIndex);
                            if (itemListener != null) {
                                // Code 4 marks the event as coming from the transition picker. The
                                // second value is the adapter position, for example 1 for the
                                // blind transition.
                                itemListener.onNavigationItem(4, selectedIndex);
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
     * Links a transition class to its thumbnail URI and its title string resource. The class is
     * never instantiated here; getTransitionClass only hands it out.
     */
    private class TransitionItem {
        private Class<? extends Transition> transitionClass;
        private String thumbUrl;
        private int titleRes;

        TransitionItem(Class<? extends Transition> clazz, String url, int title) {
            transitionClass = clazz;
            thumbUrl = url;
            titleRes = title;
        }
    }

    /**
     * Defaults to 0, so the random entry is highlighted until the user picks another.
     */
    private int selectedIndex;
    private IntPairListener itemListener;
    private ArrayList<TransitionItem> items;

    public NavigationTransitionView(Context context) {
        this(context, null);
    }

    public NavigationTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NavigationTransitionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Detaches the listener and drops the list, leaving items null until init builds a fresh one.
     */
    public void reset() {
        itemListener = null;
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Returns the class for a reported position, or null when the position is outside the list.
     * Position 0 also yields null because the random entry has no class, so a caller cannot tell
     * these two cases apart from the result alone. For example, 8 returns FadeTransition.class, 30
     * returns CollapseTransition.class and 31 returns null.
     */
    public Class<? extends Transition> getTransitionClass(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).transitionClass;
        }
        return null;
    }

    /**
     * Reuses the tool strip's layout, which supplies the recycler_view, and lays the rows out left
     * to right.
     */
    public void init(Context context) {
        inflate(context, R.layout.navigation_tool_view, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Tells RecyclerView that adapter changes do not alter the strip's own size, so it can
        // skip relaying the strip out.
        recyclerView.setHasFixedSize(true);

        items = new ArrayList<>();
        // A null transition class stands for a random pick
        items.add(new TransitionItem(null, String.format("file:///android_asset/transition/transition_%s.png",
                "random"), R.string.title_transition_random));
        // Blind sits at position 1. Inserting or removing an entry anywhere here shifts every
        // later position and so changes which class a given reported position resolves to.
        items.add(new TransitionItem(BlindTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "blind"), R.string.title_transition_blind));
        items.add(new TransitionItem(CircleTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "circle_a"), R.string.title_transition_circle_a));
        items.add(new TransitionItem(DiamondWipe.class, String.format("file:///android_asset/transition/transition_%s.png", "diamond"), R.string.title_transition_diamond));
        items.add(new TransitionItem(HeartTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "heart"), R.string.title_transition_heart));
        items.add(new TransitionItem(BlindWipe.class, String.format("file:///android_asset/transition/transition_%s.png", "flowering"), R.string.title_transition_flower));
        items.add(new TransitionItem(ClockWipe.class, String.format("file:///android_asset/transition/transition_%s.png", "clock"), R.string.title_transition_clock));
        items.add(new TransitionItem(MosaicTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "dissolve"), R.string.title_transition_dissolve));
        items.add(new TransitionItem(FadeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "fade"), R.string.title_transition_fade));
        items.add(new TransitionItem(ColorFadeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "flash"), R.string.title_transition_flash));
        items.add(new TransitionItem(PixelateTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "grid"), R.string.title_transition_grid));
        items.add(new TransitionItem(RandomBlindsTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "rect"), R.string.title_transition_rect));
        items.add(new TransitionItem(CameraCubeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "roll2d"), R.string.title_transition_roll2d));
        items.add(new TransitionItem(Rotate3dEffect.class, String.format("file:///android_asset/transition/transition_%s.png", "whole3d"), R.string.title_transition_whole3d));
        items.add(new TransitionItem(CubeRotate.class, String.format("file:///android_asset/transition/transition_%s.png", "flip3d"), R.string.title_transition_flip3d));
        items.add(new TransitionItem(CardFlip.class, String.format("file:///android_asset/transition/transition_%s.png", "flip3d_2"), R.string.title_transition_flip3d_2));
        items.add(new TransitionItem(CameraFlipTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "ripple"), R.string.title_transition_ripple));
        items.add(new TransitionItem(CubeMoveTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "cubemove"), R.string.title_transition_cubemove));
        items.add(new TransitionItem(RotateFlipTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "movecube"), R.string.title_transition_movecube));
        items.add(new TransitionItem(SlideFlipTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "movepull"), R.string.title_transition_movepull));
        items.add(new TransitionItem(CubeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "pushmove"), R.string.title_transition_pushmove));
        items.add(new TransitionItem(FlipCardTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "pushpull"), R.string.title_transition_pushpull));

        // These two entries sit at positions 22 and 23.
        items.add(new TransitionItem(BarWipeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "slide_a"), R.string.title_transition_slide_a));
        items.add(new TransitionItem(QuadrantWipeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "slide_b"), R.string.title_transition_slide_b));

        items.add(new TransitionItem(CircleRevealTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "circle_b"), R.string.title_transition_circle_b));
        items.add(new TransitionItem(SlideEffect.class, String.format("file:///android_asset/transition/transition_%s.png", "translate"), R.string.title_transition_translate));
        items.add(new TransitionItem(PathClipEffect.class, String.format("file:///android_asset/transition/transition_%s.png", "triangle"), R.string.title_transition_triangle));
        items.add(new TransitionItem(PanelWipeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "square"), R.string.title_transition_square));
        items.add(new TransitionItem(WipeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "rotate"), R.string.title_transition_rotate));
        items.add(new TransitionItem(StripeWipe.class, String.format("file:///android_asset/transition/transition_%s.png", "expand"), R.string.title_transition_expand));
        items.add(new TransitionItem(CollapseTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "collapse"), R.string.title_transition_collapse));

        // The adapter is not kept in a field; it reads items and selectedIndex from this view
        // directly.
        recyclerView.setAdapter(new TransitionAdapter());
    }

    /**
     * The listener receives code 4 and the position on each tap. Passing null stops the reports,
     * as reset also does.
     */
    public void setOnTransitionItemListener(IntPairListener listener) {
        itemListener = listener;
    }
}
