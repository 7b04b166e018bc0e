package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

public class FullDrawerLayout extends DrawerLayout {
    public FullDrawerLayout(Context context) {
        this(context, null);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearEdgeState(this);
    }

    /**
     * Sets DrawerLayout's declared field "g" to 0 by reflection, then lays out again. If the field
     * is missing or not settable, the trace is printed and the layout keeps its default behaviour.
     */
    private static void clearEdgeState(DrawerLayout drawerLayout) {
        try {
            Field mEdgeSize = DrawerLayout.class.getDeclaredField("g");

            mEdgeSize.setAccessible(true);
            mEdgeSize.set(drawerLayout, 0);
            drawerLayout.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
