/*
 * Shows a text bubble in a PopupWindow at screen coordinates. It inflates its own small layout and
 * moves the same popup on later calls instead of creating a new one. setText changes the label,
 * showAboveAnchor places the bubble centred above the given point, and dismiss or release hide it.
 * After release, every show or setText call returns at once because the references are null.
 */
package com.talnodex.photowithmusic.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnodex.photowithmusic.R;

public class Tooltip {

    private PopupWindow popup;
    private View contentView;
    private TextView textView;

    public Tooltip(View contentView) {
        // The popup starts with the passed view as content; setContentView below replaces it with
        // the inflated layout, and the passed view is otherwise used only for its Context.
        popup = new PopupWindow(contentView);

        contentView = LayoutInflater.from(contentView.getContext())
				.inflate(R.layout.layout_simple_cursor_item, null);
		this.contentView = contentView;

        textView = contentView.findViewById(R.id.text_container);

        popup.setContentView(contentView);
        // A transparent background leaves only the inflated layout's own look visible.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.popup_window_animation);
    }

    public void showAt(View anchor, int x, int y) {
        showAboveAnchor(anchor, x, y);
    }

    public void showAboveAnchor(View anchor, int x, int y) {
        if (popup == null)
            return;

        // showAtLocation is used only while the popup is hidden; an open popup is moved with
        // update instead.
        if (!popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        } else {
            popup.update(x, y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Centres the popup horizontally on x with its bottom edge at y. For example, a 200 x 80
        // view at (500, 300) gets its top-left corner at (400, 220). Measured again for the
        // current text.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int halfW = contentView.getMeasuredWidth() / 2;
        int h = contentView.getMeasuredHeight();
        if (!popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY,
                    x - halfW,
                    y - h);
        } else {
            popup.update(
                    x - halfW,
                    y - h,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void dismiss() {
        try {
            // Any exception from dismiss is swallowed, so this can be called at any time without
            // throwing.
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public void release() {
        dismiss();

        // With these cleared, later setText and show calls return without effect, since both check
        // for null first.
        contentView = null;
        textView = null;
        popup = null;
    }
}
