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
        clearMinDrawerMargin(this);
    }

    /**
     * Sets DrawerLayout's declared field "mMinDrawerMargin" to 0 by reflection, so a drawer may
     * take the full width, then lays out again. If the field is missing or not settable, the trace
     * is printed and the layout keeps its default behaviour.
     */
    private static void clearMinDrawerMargin(DrawerLayout drawerLayout) {
        try {
            Field minDrawerMargin = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");

            minDrawerMargin.setAccessible(true);
            minDrawerMargin.set(drawerLayout, 0);
            drawerLayout.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
