/*
 * Base for a full-size vertical panel that loads its items on a background thread and then shows
 * them, with a spinner while it waits. getData starts a load once the view is laid out.
 * loadTabData shows a ProgressBar, calls the subclass's loadItems off the UI thread and passes the
 * result back on the UI thread. A null or empty result, or a thrown error, shows a retry button,
 * and tapping it calls getData again. Subclasses override showItems and call super first to clear
 * the spinner.
 */
package com.talnodex.photowithmusic.tabview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talnodex.photowithmusic.R;

import java.util.ArrayList;

import unnamed.ActivityUtils;
import unnamed.ViewStateUtils;

public abstract class AbstractTabView<T> extends LinearLayout {
    protected Activity activity;

    protected abstract ArrayList<T> loadItems();

    public AbstractTabView(Activity activity) {
        super(activity);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        this.activity = activity;
    }

    /**
     * Defers the load with post when the view has not been laid out yet.
     */
    protected void getData() {
        if (ViewStateUtils.isLaidOut(this)) {
            loadTabData();
        } else {
            post(new Runnable() {
                public void run() {
                    AbstractTabView.this.loadTabData();
                }
            });
        }
    }

    private void loadTabData() {
        removeAllViews();
        ProgressBar progressBar = new ProgressBar(this.activity);
        setGravity(Gravity.CENTER);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // loadItems runs on this worker thread, so implementations must not touch views.
        new Thread(new Runnable() {
            ArrayList<T> items = null;

            public void run() {
                try {
                    // Any failure leaves items null, which leads to the retry button.
                    this.items = AbstractTabView.this.loadItems();
                } catch (Throwable th) {
                }
                // Skips the UI update when ActivityUtils reports the activity as finishing or
                // destroyed.
                if (!ActivityUtils.isFinishingOrDestroyed(AbstractTabView.this.activity)) {
                    AbstractTabView.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (items == null || items.isEmpty()) {
                                    AbstractTabView.this.showRetryButton();
                                    return;
                                }
                                AbstractTabView.this.showItems(items);
                            } catch (Throwable th) {
                            }
                        }
                    });
                }
            }
        }).start();
    }

    protected void showItems(ArrayList<T> items) {
        removeAllViews();
    }

    protected void showRetryButton() {
        removeAllViews();
        Button button = new Button(this.activity);
        button.setGravity(Gravity.CENTER);
        button.setText(R.string.label_touch_retry);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AbstractTabView.this.getData();
            }
        });
        setGravity(Gravity.CENTER);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Reported as the tab index; 0 unless a subclass overrides it.
     */
    protected int getCurrentTabIndex() {
        return 0;
    }
}
