/*
 * Shows promoted apps parsed from JSON that JsonStore supplies for id 1002, read through
 * JsonListReader with "promo.json". With limitItems, only the first ten entries are kept and shown
 * in a horizontal row using the horizontal item layout. Without it, the full list is shown
 * vertically. A row tap calls openAppOrMarket on the host SuperActivity, and a child-view click
 * calls openApp.
 */
package com.talnodex.photowithmusic.tabview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.activity.SuperActivity;

import java.util.ArrayList;

import unnamed.JsonStore;
import unnamed.JsonListReader;
import unnamed.PromoAdapter;
import unnamed.BaseRecyclerAdapter;
import unnamed.TextStyle;

public class PromoAppTabView extends AbstractTabView<TextStyle> implements BaseRecyclerAdapter.ItemClickListener {

    private PromoAdapter promoAdapter;
    /**
     * Besides capping the count, this flag picks the list orientation and the item layout.
     */
    private boolean limitItems;

    public PromoAppTabView(Activity activity, boolean limitItems) {
        super(activity);
        this.limitItems = limitItems;
        getData();
    }

    @Override
    protected ArrayList<TextStyle> loadItems() {
        String json = JsonStore.getJson(activity, 1002);
        JsonListReader reader = new JsonListReader(activity, "promo.json");
        ArrayList<TextStyle> list = (ArrayList<TextStyle>) reader.parse(json);
        if (limitItems) {
            // An empty parse result is returned as is, with no copy made.
            if (list.isEmpty()) return list;
            // The cap is the smaller of ten and the list size: 25 entries give 10, and 4 give 4.
            int mCount = 10;
            if (list.size() < mCount)
                mCount = list.size();
            ArrayList<TextStyle> newList = new ArrayList<>();
            for (int i = 0; i < mCount; i++) {
                newList.add(list.get(i));
            }
            // The first ten entries are copied into a new list and the original is emptied.
            list.clear();
            return newList;
        }
        return list;
    }

    @Override
    protected void showItems(ArrayList<TextStyle> items) {
        super.showItems(items);
        // If building the list fails, the error is printed and the tab shows no list.
        // super.showItems has already run before the try.
        try {
            RecyclerView recyclerview = new RecyclerView(activity);
            recyclerview.setHasFixedSize(true);
            recyclerview.setLayoutManager(limitItems ?
                    new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                    : new LinearLayoutManager(activity));

            promoAdapter = new PromoAdapter(activity, limitItems ?
                    R.layout.layout_promo_h_item
                    : R.layout.layout_promo_v_item, items) {
                @Override
                public void onChildClick(View view, TextStyle item) {
                    ((SuperActivity) PromoAppTabView.this.activity).openApp(item);
                }
            };
            promoAdapter.setOnItemClickListener(this);
            recyclerview.setAdapter(promoAdapter);
            setGravity(Gravity.TOP);
            addView(recyclerview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (promoAdapter != null) {
            ((SuperActivity) activity).openAppOrMarket((TextStyle) promoAdapter.getItem(position), false);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
