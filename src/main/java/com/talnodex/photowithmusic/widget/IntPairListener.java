package com.talnodex.photowithmusic.widget;

/**
 * Receives a range as a start and end pair of ints.
 */
public interface IntPairListener {
    void onRangeChanged(int start, int end);
}
