/*
 * Shows sticker categories as ViewPager pages with an icon tab strip. loadItems parses the
 * categories from stored JSON using a StickerParser, and puts a recent entry first when the recent
 * store has stickers. Each page is a new BitmapStickerTabView whose getCurrentTabIndex reads
 * currentTab. currentTab starts from the constructor argument and follows page selection.
 */
package com.talnodex.photowithmusic.tabview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.tabindicator.TabIconIndicator;
import com.talnodex.photowithmusic.tabindicator.TabIconProvider;

import java.util.ArrayList;

import unnamed.EnrichedOption;
import unnamed.JsonStore;
import unnamed.RecentItemStore;
import unnamed.StickerParser;

public class IndicatorStickerView extends AbstractTabView<EnrichedOption> implements ViewPager.OnPageChangeListener {
    /**
     * Index of the selected page, read by each page through getCurrentTabIndex.
     */
    private int currentTab;

    public IndicatorStickerView(Activity activity, int currentTab) {
        super(activity);
        this.currentTab = currentTab;
        getData();
    }

    @Override
    protected ArrayList<EnrichedOption> loadItems() {
        String jsonData = JsonStore.getJson(activity, 1004);
        StickerParser parser = new StickerParser(activity, "sticker.json");
        ArrayList<EnrichedOption> items = (ArrayList<EnrichedOption>) parser.parse(jsonData);
        RecentItemStore recentStore = RecentItemStore.getInstance(activity);
        if (recentStore.hasRecentStickers()) {
            // Placed at index 0, so tab indexes, including the starting currentTab, count the
            // recent entry when it is present.
            items.add(0, new EnrichedOption(activity.getString(R.string.navigation_text_recent), true));
        }
        return items;
    }

    @Override
    protected void showItems(ArrayList<EnrichedOption> items) {
        super.showItems(items);
        View layout = activity.getLayoutInflater().inflate(R.layout.layout_viewpager, this, false);
        layout.setBackgroundColor(0xffa9a9a9);
        ViewPager viewPager = layout.findViewById(R.id.view_pager);
        TabIconIndicator indicator = layout.findViewById(R.id.tab_indicator);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new StickerPagerAdapter(items));
        indicator.setViewPager(viewPager, currentTab);

        setGravity(Gravity.TOP);
        addView(layout);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int adapterPosition) {
        // Only stores the index; pages read it when they call getCurrentTabIndex.
        currentTab = adapterPosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    private class StickerPagerAdapter extends PagerAdapter implements TabIconProvider {
        private ArrayList<EnrichedOption> items = new ArrayList<>();

        public StickerPagerAdapter(ArrayList<EnrichedOption> items) {
            this.items = items;
        }

        @Override
        public CharSequence getPageTitle(int adapterPosition) {
            EnrichedOption item = items.get(adapterPosition);
            // Tab titles come from each option's key.
            return item.getKey();
        }

        @Override
        public Object getIcon(int adapterPosition) {
            EnrichedOption item = items.get(adapterPosition);
            // When isEnabled() is true the clock icon is shown; otherwise getIcon() supplies
            // the icon.
            return item.isEnabled() ? R.drawable.ic_access_time_black_64dp : item.getIcon();
        }

        @Override
        public int getCount() {
            return items.size();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are created on demand, added to the container and returned as their own key.
            // This matches the identity test in isViewFromObject and the cast to View in
            // destroyItem.
            BitmapStickerTabView tabView = new BitmapStickerTabView(activity, items.get(position)) {
                @Override
                protected int getCurrentTabIndex() {
                    return IndicatorStickerView.this.currentTab;
                }
            };
            container.addView(tabView);
            return tabView;
        }
    }
}
