/*
 * Marks a ViewPager page-change listener that a tab indicator implements.
 */
package com.talnodex.photowithmusic.tabindicator;

import androidx.viewpager.widget.ViewPager;

public interface TabIndicatorPageListener extends ViewPager.OnPageChangeListener {
}
