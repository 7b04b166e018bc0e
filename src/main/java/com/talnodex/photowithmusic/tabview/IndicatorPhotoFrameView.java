/*
 * Shows frame categories as pages of a ViewPager with an icon tab strip. loadItems parses the
 * categories from stored JSON using a FrameParser set to frameMode, and puts a recent entry first
 * when the recent store has frames. Each page is a new PhotoFrameTabView whose getCurrentTabIndex
 * reads currentTab. currentTab starts from the constructor argument and follows page selection.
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

import unnamed.FrameParser;
import unnamed.JsonStore;
import unnamed.PrioritizedOption;
import unnamed.RecentItemStore;

public class IndicatorPhotoFrameView extends AbstractTabView<PrioritizedOption> implements ViewPager.OnPageChangeListener {
    /**
     * Index of the selected page; pages ask for it through getCurrentTabIndex.
     */
    private int currentTab;
    private int frameMode;

    public IndicatorPhotoFrameView(Activity activity, int currentTab, int frameMode) {
        super(activity);
        this.currentTab = currentTab;
        this.frameMode = frameMode;
        getData();
    }

    @Override
    protected ArrayList<PrioritizedOption> loadItems() {
        String jsonData = JsonStore.getJson(activity, 1003);
        FrameParser parser = new FrameParser(activity, "frames.json");
        parser.setFrameType(frameMode);
        ArrayList<PrioritizedOption> items = (ArrayList<PrioritizedOption>) parser.parse(jsonData);
        RecentItemStore recentStore = RecentItemStore.getInstance(activity);
        if (recentStore.hasRecentFrames()) {
            // Inserted at index 0, so tab indexes, including the starting currentTab, count the
            // recent entry when it is present.
            items.add(0, new PrioritizedOption(activity.getString(R.string.navigation_text_recent), true));
        }
        return items;
    }

    @Override
    protected void showItems(ArrayList<PrioritizedOption> items) {
        super.showItems(items);
        View layout = activity.getLayoutInflater().inflate(R.layout.layout_viewpager, this, false);
        ViewPager viewPager = layout.findViewById(R.id.view_pager);
        TabIconIndicator indicator = layout.findViewById(R.id.tab_indicator);
        viewPager.setAdapter(new FramePagerAdapter(items));
        // Binds the indicator to the pager with currentTab as the tab shown first.
        indicator.setViewPager(viewPager, currentTab);
        viewPager.addOnPageChangeListener(this);

        setGravity(Gravity.TOP);
        addView(layout);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only records the index; pages read it when they call getCurrentTabIndex.
        currentTab = position;
    }

    private class FramePagerAdapter extends PagerAdapter implements TabIconProvider {
        private ArrayList<PrioritizedOption> items = new ArrayList<>();

        FramePagerAdapter(ArrayList<PrioritizedOption> items) {
            this.items = items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            PrioritizedOption item = items.get(position);
            return item.getKey();
        }

        @Override
        public Object getIcon(int position) {
            PrioritizedOption item = items.get(position);
            // The clock drawable is used when isEnabled() is true, otherwise the item's own icon.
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
            PhotoFrameTabView tabView = new PhotoFrameTabView(activity, items.get(position), frameMode) {
                @Override
                protected int getCurrentTabIndex() {
                    return IndicatorPhotoFrameView.this.currentTab;
                }
            };
            container.addView(tabView);
            return tabView;
        }
    }
}
