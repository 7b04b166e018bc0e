/*
 * Lets the user reorder photos chosen on an earlier screen by dragging them in a three-column
 * grid, and returns the list. The paths arrive as the "KEY_FILE_PATH" string list; a missing
 * intent or an empty list finishes at once with RESULT_OK and no data. Drags start from the touch
 * listener handed to the adapter rather than from a long press, and itemTouchCallback moves items
 * inside the adapter's list. The done menu item shows an interstitial and, once the ad reports
 * back, returns selectedPaths under "KEY_DATA_RESULT".
 */
package com.talnodex.photowithmusic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.talnodex.photowithmusic.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ActivityUtils;
import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.PublisherCleaner;
import unnamed.SortPhotoAdapter;

public class ActivitySortPhoto extends SuperActivity {

    /**
     * Created in onCreate from itemTouchCallback; touchListener calls startDrag on it.
     */
    private ItemTouchHelper itemTouchHelper;

    private RecyclerView recyclerView;
    private SortPhotoAdapter adapter;
    private ArrayList<String> selectedPaths;

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivitySortPhoto.this.onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_OK);
            finish();
            return;
        } else {
            selectedPaths = intent.getStringArrayListExtra("KEY_FILE_PATH");
            if (selectedPaths == null || selectedPaths.isEmpty()) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            // A copy: onDestroy clears the list, and a recreated screen reads the same intent.
            selectedPaths = new ArrayList<>(selectedPaths);
        }

        setContentView(R.layout.activity_sort_photo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            try {
                // The photo count fills label_photo_selected; if formatting throws, a plain
                // English title with the same count is used.
                actionBar.setTitle(getString(R.string.label_photo_selected,
                        String.valueOf(selectedPaths.size())));
            } catch (Throwable t) {
                actionBar.setTitle(selectedPaths.size() + " photo Selected");
            }
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(backClickListener);

        recyclerView = findViewById(R.id.recycler_view_selected);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        this.adapter = new SortPhotoAdapter(this, this
                .getWidthDivided(3),
                selectedPaths);
        // Because long-press dragging is turned off, this listener handed to the adapter is the
        // only route to starting a drag.
        adapter.setOnItemTouchListener(touchListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);


        FrameAdLayout frameAdLayout = findViewById(R.id.parent_ad_view);
        if (isAdAllowed()) {
            frameAdLayout.startShimmer();
        } else {
            frameAdLayout.setDefaultShimmerTimeout();
        }
        PublisherCleaner.populateTemplate(this, frameAdLayout.getTemplateView(), true);
        showMonetizeView(frameAdLayout.getMonetizeView());
    }

    @Override
    protected void onDestroy() {
        // selectedPaths may still be null if onCreate finished early.
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
        super.onDestroy();
    }

    // drag up, down, start and end; no swipe
    private ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {
            try {
                // Items of different view types are never swapped; returning false leaves the
                // dragged item where it is.
                if (viewHolder.getItemViewType() != target.getItemViewType()) {
                    return false;
                }

                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // Adjacent swaps move the dragged item one slot at a time, so the items in between
                // each shift by one. Moving from 1 to 4 swaps (1,2), (2,3) and (3,4): the dragged
                // item ends at 4, and the items that were at 2 to 4 move to 1 to 3.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(adapter.getItems(), i,
                                i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(adapter.getItems(), i,
                                i - 1);
                    }
                }
                // Called after the list has changed, so the view animates a move the data already
                // holds.
                adapter.notifyItemMoved(fromPosition, toPosition);
            } catch (Throwable ignore) {
            }

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching down on a grid item starts a drag and returns false, so the event keeps
            // going. Any other event, or a touch outside an item, is consumed by returning true.
            if (event.getActionMasked() ==
                    MotionEvent.ACTION_DOWN) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(v);
                if (viewHolder != null) {
                    itemTouchHelper.startDrag(viewHolder);
                    return false;
                }
            }

            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_action_done) {
            // The result is set only after the interstitial reports back, whatever the event type.
            // The finishing check keeps setResult and finish from running on a screen that closed
            // while the ad was up.
            showInterstitialAd(new AdDisplay() {
                @Override
                public void onDisplayResult(AdEventType adEventType) {
                    if (!ActivityUtils.isFinishingOrDestroyed(ActivitySortPhoto.this)) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("KEY_DATA_RESULT",
                                selectedPaths);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }
}
