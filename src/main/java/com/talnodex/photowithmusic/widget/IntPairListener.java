package com.talnodex.photowithmusic.widget;

/**
 * Receives an event of a navigation strip as a pair of ints: the strip that sent it and its value.
 */
public interface IntPairListener {
    void onNavigationItem(int strip, int value);
}
