/*
 * Lets a pager adapter supply a tab icon for each page.
 */
package com.talnodex.photowithmusic.tabindicator;

public interface TabIconProvider {
    Object getIcon(int position);
}
