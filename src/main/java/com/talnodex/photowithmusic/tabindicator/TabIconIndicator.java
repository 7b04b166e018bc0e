/*
 * Shows a horizontally scrolling row of equal-size icon-and-title tabs bound to a ViewPager, with
 * a colored underline under the selected tab. setViewPager takes the pager's single page-change
 * listener slot, builds one TabTextView per adapter page through populateTabs, and relays every
 * pager callback to an optional outside listener. Selection flows both ways: a tap moves the
 * pager, and onPageSelected calls setCurrentItem, which marks the matching tab, posts a centering
 * scroll and redraws the underline. selectedIndex is the shared state that the underline drawing
 * reads and that is applied again when the exact width changes. setViewPager must run before
 * populateTabs or setCurrentItem.
 */
package com.talnodex.photowithmusic.tabindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talnodex.photowithmusic.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class TabIconIndicator extends HorizontalScrollView implements TabIndicatorPageListener {
    /**
     * Used in place of a null page title so every tab gets text.
     */
    private static final CharSequence EMPTY_TITLE = "";
    /**
     * Shared by all tabs; the clicked view must be a TabTextView because the listener reads the
     * page position stored on it.
     */
    private final View.OnClickListener tabClickListener;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Pending centering scroll, kept so a newer request or a detach can cancel it and an attach
     * can post it again; it is null once it has run.
     */
    private Runnable scrollRunnable;
    private final ViewPager.OnPageChangeListener noOpPageListener;
    private IndicatorLayout tabLayout;
    private Paint dividerPaint;
    /**
     * Index of the selected tab; -1 when the adapter has no pages, which the underline drawing
     * treats as nothing selected.
     */
    private int selectedIndex;
    /**
     * Underline thickness in pixels.
     */
    private int dividerHeight;
    /**
     * Tab size in pixels; every TabTextView measures itself to exactly tabWidth by tabHeight.
     */
    private int tabHeight;
    private int tabWidth;
    private OnTabReselectedListener reselectedListener;

    /**
     * Called when the user taps the tab that is already current.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(final int position);
    }

    public TabIconIndicator(final Context context) {
        this(context, null);
    }

    public TabIconIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIconIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.tabClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                TabTextView tabTextView = (TabTextView) view;
                // Read before the pager is moved, so a tap on the current tab can be detected as a
                // reselect.
                int currentItem = TabIconIndicator.this.viewPager.getCurrentItem();
                int position = tabTextView.getPosition();
                TabIconIndicator.this.viewPager.setCurrentItem(position);
                if (currentItem == position && TabIconIndicator.this.reselectedListener != null) {
                    TabIconIndicator.this.reselectedListener.onTabReselected(position);
                }
            }
        };
        this.dividerHeight = 6;
        // Handed to a previously bound pager when switching to another one.
        this.noOpPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        };
        this.setHorizontalScrollBarEnabled(false);
        this.tabLayout = new IndicatorLayout(context);
        this.addView(this.tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The default height is 60dp converted to pixels, e.g. 120 px at a density of 2; the
        // tab_height attribute may replace it.
        this.tabHeight = 60;
        this.tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.tabHeight, this.getResources().getDisplayMetrics());
        // The underline height is 6 px if unset. The array must be recycled once read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabIconIndicator);
        // -1 is opaque white as an ARGB int, used when underline_color is absent.
        int color = array.getColor(R.styleable.TabIconIndicator_underline_color, -1);
        this.dividerHeight = array.getDimensionPixelSize(R.styleable.TabIconIndicator_underline_height, 6);
        this.tabHeight = array.getDimensionPixelSize(R.styleable.TabIconIndicator_tab_height, this.tabHeight);
        array.recycle();
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(color);
        // Width is 1.2 times the height, e.g. a 120 px height gives a 144 px width.
        this.tabWidth = (int) (this.tabHeight * 1.2f);
    }

    /**
     * Cancels any pending scroll, then posts one that runs after layout, when child positions are
     * known, and lines the tab's center up with the strip's center. Example: a 720 px strip, a 144
     * px tab and a tab left edge of 576 give 576 - (720 - 144) / 2 = 288.
     */
    private void scrollToTab(final int position) {
        if (this.scrollRunnable != null) {
            this.removeCallbacks(this.scrollRunnable);
        }
        this.post(this.scrollRunnable = new Runnable() {
            @Override
            public void run() {
                View child = TabIconIndicator.this.tabLayout.getChildAt(position);
                TabIconIndicator.this.smoothScrollTo(child.getLeft() - (TabIconIndicator.this.getWidth() - child.getWidth()) / 2, 0);
                TabIconIndicator.this.scrollRunnable = null;
            }
        });
    }

    /**
     * Creates the view for one page. The position stored on it is what the click listener hands to
     * the pager, and Glide loads the icon asynchronously, so the text appears before the icon.
     */
    private void addTab(final int position, final CharSequence text, final Object icon) {
        TabTextView tabTextView = new TabTextView(this.getContext());
        tabTextView.position = position;
        tabTextView.setFocusable(true);
        tabTextView.setOnClickListener(this.tabClickListener);
        tabTextView.setText(text);
        Glide.with(this.getContext()).asDrawable().load(icon).into(new DrawableTarget(tabTextView));
        // Zero width with weight 1 would share the row evenly, but TabTextView sets its own
        // measured size.
        this.tabLayout.addView(tabTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Pager callbacks arrive here because setViewPager registers this view as the pager's
     * listener; each one is relayed to the outside listener if one is set.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Tabs, scroll and underline are synced before the outside listener hears about the page.
        this.setCurrentItem(position);
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Posts again a scroll that was still pending when the view was detached.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.scrollRunnable != null) {
            this.post(this.scrollRunnable);
        }
    }

    /**
     * Drops the pending scroll so it does not run while detached; the field is kept so
     * onAttachedToWindow can post it again.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.scrollRunnable != null) {
            this.removeCallbacks(this.scrollRunnable);
        }
    }

    /**
     * The tab row fills the strip only when the width is exact (MeasureSpec.EXACTLY). If that
     * width changes, the selection is applied again so the selected tab is
     * re-centered for the new width.
     */
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final boolean exactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        this.setFillViewport(exactWidth);
        // Width from the previous pass, compared after super to detect a change.
        int measuredWidth = this.getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth2 = this.getMeasuredWidth();
        if (exactWidth && measuredWidth != measuredWidth2) {
            this.setCurrentItem(this.selectedIndex);
        }
    }

    /**
     * Throws if no pager is bound. Otherwise it moves the pager, marks only the tab at item as
     * selected and scrolls to it; an out-of-range item selects no tab and scrolls nowhere.
     * postInvalidate redraws the underline at the new index.
     */
    public void setCurrentItem(int item) {
        if (this.viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        this.selectedIndex = item;
        this.viewPager.setCurrentItem(item);
        int childCount = this.tabLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = this.tabLayout.getChildAt(i);
            final boolean selected = i == item;
            child.setSelected(selected);
            if (selected) {
                scrollToTab(item);
            }
        }
        this.tabLayout.postInvalidate();
    }

    /**
     * Sets the underline paint color; it shows on the next redraw of the tab row.
     */
    public void setDividerColor(int color) {
        this.dividerPaint.setColor(color);
    }

    /**
     * Underline height in pixels, used on the next redraw.
     */
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    /**
     * Receives every page-change callback relayed by this view, since this view takes the pager's
     * own listener slot.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener onTabReselectedListener) {
        this.reselectedListener = onTabReselectedListener;
    }

    /**
     * Binding the same pager again does nothing. The previous pager gets the no-op listener so it
     * stops driving this view. The new pager must already have an adapter, or
     * IllegalStateException is thrown. The tabs are then rebuilt from that adapter.
     */
    public void setViewPager(final ViewPager viewPager) {
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(this.noOpPageListener);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        this.populateTabs();
    }

    /**
     * Rebuilds all tabs from the bound pager's adapter and needs a bound pager. Icons come from
     * the adapter only if it implements TabIconProvider. selectedIndex is clamped to the last
     * page: 5 with 3 pages becomes 2, and with 0 pages it becomes -1, so no tab is selected.
     */
    public void populateTabs() {
        this.tabLayout.removeAllViews();
        PagerAdapter pagerAdapter = this.viewPager.getAdapter();
        if (pagerAdapter == null) {
            return;
        }
        TabIconProvider tabIconProvider;
        if (pagerAdapter instanceof TabIconProvider) {
            tabIconProvider = (TabIconProvider) pagerAdapter;
        } else {
            tabIconProvider = null;
        }
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            CharSequence pageTitle = pagerAdapter.getPageTitle(i);
            Object icon;
            if (tabIconProvider != null) {
                icon = tabIconProvider.getIcon(i);
            } else {
                icon = null;
            }
            if (pageTitle == null) {
                pageTitle = TabIconIndicator.EMPTY_TITLE;
            }
            this.addTab(i, pageTitle, icon);
        }
        if (this.selectedIndex >= count) {
            this.selectedIndex = count - 1;
        }
        this.setCurrentItem(this.selectedIndex);
        this.requestLayout();
    }

    /**
     * Binds first and then selects, because selecting before binding would throw.
     */
    public void setViewPager(final ViewPager viewPager, final int currentItem) {
        this.setViewPager(viewPager);
        this.setCurrentItem(currentItem);
    }

    /**
     * Receives the icon loaded by Glide and shows it above the tab's text as a square half the tab
     * height, e.g. 60 px for a 120 px tab.
     */
    private class DrawableTarget extends SimpleTarget<Drawable> {
        private TabTextView tabView;

        DrawableTarget(final TabTextView tabView) {
            this.tabView = tabView;
        }

        @Override
        public void onResourceReady(final Drawable drawable, final Transition<? super Drawable> transition) {
            if (this.tabView != null) {
                int iconSize = TabIconIndicator.this.tabHeight / 2;
                drawable.setBounds(0, 0, iconSize, iconSize);
                this.tabView.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    /**
     * Row that holds the tabs and draws the underline under the selected one.
     */
    private class IndicatorLayout extends LinearLayout {
        public IndicatorLayout(final Context context) {
            this(context, null);
        }

        public IndicatorLayout(final Context context, final AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public IndicatorLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            // Skips drawing when no valid tab is selected, including the -1 set for an empty
            // adapter.
            if (TabIconIndicator.this.selectedIndex <= -1 || TabIconIndicator.this.selectedIndex >= this.getChildCount()) {
                return;
            }
            View child = this.getChildAt(TabIconIndicator.this.selectedIndex);
            if (child == null) {
                return;
            }
            // Every tab has the same measured width, so the underline's left edge is that width
            // times the index: with 144 px tabs and index 2 it spans 288 to 432, across the bottom
            // dividerHeight pixels of the tab.
            canvas.drawRect((float) (child.getMeasuredWidth() * TabIconIndicator.this.selectedIndex), (float) (child.getMeasuredHeight() - TabIconIndicator.this.dividerHeight), (float) (child.getMeasuredWidth() * (TabIconIndicator.this.selectedIndex + 1)), (float) child.getMeasuredHeight(), TabIconIndicator.this.dividerPaint);
        }
    }

    /**
     * One tab: single-line centered text with marquee ellipsizing, styled by tab_indicator_style,
     * plus the page position it stands for.
     */
    private class TabTextView extends AppCompatTextView {
        private int position;

        public TabTextView(final Context context) {
            this(context, null);
        }

        public TabTextView(final Context context, final AttributeSet attrs) {
            this(context, attrs, R.attr.tab_indicator_style);
        }

        public TabTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.setSingleLine();
            this.setGravity(Gravity.CENTER);
        }

        /**
         * Ignores the parent's constraints and always measures exactly tabWidth by tabHeight,
         * which the underline math depends on.
         */
        public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(TabIconIndicator.this.tabWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(TabIconIndicator.this.tabHeight, MeasureSpec.EXACTLY));
        }

        public int getPosition() {
            return this.position;
        }
    }
}
