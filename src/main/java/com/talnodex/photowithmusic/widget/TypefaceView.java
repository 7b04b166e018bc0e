/*
 * Shows a scrolling list of fonts. Each row gives the font's 1-based number and a preview string
 * drawn in that font, and a tap reports the font to a listener. Fonts come from .ttf and otf files
 * in the assets "fonts" folder and in the folder named by AppConfig.fontsFolder; files that fail
 * to load are skipped. Nothing is listed until showTypefaces is called. That call builds the inner
 * tab view once, and later calls only rebind the rows with the new preview text.
 */
package com.talnodex.photowithmusic.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.tabview.AbstractTabView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import unnamed.AppConfig;

public class TypefaceView extends RelativeLayout {

    // interface
    public interface OnTypefaceSelectedListener {
        void onTypefaceSelected(Typeface typeface);
    }

    // typeface item
    private static class TypefaceItem {
        private Typeface typeface;

        TypefaceItem(Typeface typeface) {
            this.typeface = typeface;
        }
    }

    private class TypefaceTabView extends AbstractTabView<TypefaceItem> {
        TypefaceAdapter adapter;

        TypefaceTabView(Activity activity) {
            super(activity);
            // The base class supplies getData. This class only provides the loadItems and
            // showItems hooks.
            getData();
        }

        private void refresh() {
            // Before showItems has run there is no adapter, so nothing is refreshed.
            if(adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        protected ArrayList<TypefaceItem> loadItems() {
            ArrayList<TypefaceItem> list = new ArrayList<>();

            ArrayList<String> assetList = listAssetFonts();
            for(int i=0; i<assetList.size(); i++) {
                try {
                    // Asset paths carry the fonts/ prefix that createFromAsset expects.
                    Typeface tf = Typeface.createFromAsset(TypefaceView.this.context.getAssets(), assetList.get(i));
                    list.add(new TypefaceItem(tf));
                }catch (Exception ignore) {}
            }

            ArrayList<String> fileList = listFileFonts();
            for(int i=0; i<fileList.size(); i++) {
                try{
                    Typeface tf = Typeface.createFromFile(fileList.get(i));
                    // Folder fonts are inserted at index i, so they come first in their own order.
                    // Example: assets A, B and files X, Y give X, Y, A, B.
                    list.add(i, new TypefaceItem(tf));
                }catch (Exception ignore) {}
            }
            return list;
        }

        @Override
        protected void showItems(ArrayList<TypefaceItem> list) {
            super.showItems(list);

            // The RecyclerView is built after the base class has shown the list, and it is added
            // to this tab view aligned to the top.
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new TypefaceAdapter(activity, list);
            recyclerView.setAdapter(adapter);

            setGravity(Gravity.TOP);
            addView(recyclerView);
        }

    }

    // item view holder
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;

        ItemViewHolder(View v) {
            super(v);

            titleView = v.findViewById(android.R.id.text1);
            subtitleView = v.findViewById(android.R.id.text2);
        }
    }

    // adapter
    private class TypefaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<TypefaceItem> typefaces;

        TypefaceAdapter(Context context, ArrayList<TypefaceItem> typefaces) {
            this.context = context;
            this.typefaces = typefaces;

            // A null list becomes an empty one, so later reads need no null check.
            if(this.typefaces == null) this.typefaces = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return typefaces != null ? typefaces.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.simple_list_item_1, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final TypefaceItem item = typefaces.get(position);
            // When the preview text is empty a row is left unbound, so a recycled row keeps its
            // old content.
            if(!TextUtils.isEmpty(previewText) && viewHolder instanceof ItemViewHolder) {

                // typeface item
                final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                itemViewHolder.titleView.setText(String.valueOf(position + 1));
                itemViewHolder.subtitleView.setText(previewText);
                itemViewHolder.subtitleView.setTypeface(item.typeface);

                // item click listener
                itemViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void  onClick(View view) {
                        if(onItemClickListener != null) {
                            onItemClickListener.onTypefaceSelected(item.typeface);
                        }
                    }
                });
            }
        }
    }

    // fields
    private Context context;
    private TypefaceTabView tabView;

    private String previewText;
    private OnTypefaceSelectedListener onItemClickListener;

    // constructor
    public TypefaceView(Context context) {
        this(context, null);
    }

    public TypefaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TypefaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    // init controller
    private void init(Context context) {
        this.context = context;
    }

    // on item click listener
    public void setOnItemClick(OnTypefaceSelectedListener listener) {
        onItemClickListener = listener;
    }

    // show typefaces, with text preview
    public void showTypefaces(Activity activity, String previewText) {
        // Stored before any rebinding, because each bind reads this field.
        this.previewText = previewText;

        if(tabView == null) {
            tabView = new TypefaceTabView(activity);
        }

        // The first call adds the tab view. Later calls only refresh the adapter and load no fonts
        // again.
        if(getChildCount() == 0) {
            addView(tabView);
        }else{
            tabView.refresh();
        }
    }

    // list asset fonts
    private ArrayList<String> listAssetFonts() {
        ArrayList<String> files = new ArrayList<>();
        try {
            // Any failure, such as a missing folder, returns the paths gathered so far.
            String[] list = context.getAssets().list("fonts");
            for (String file : list) {
                if(isFontFile(file)) {
                    files.add("fonts/" + file);
                }
            }
        }catch (Exception ignore) {}
        return files;
    }

    // list file fonts (support font dir)
    private ArrayList<String> listFileFonts() {
        ArrayList<String> files = new ArrayList<>();
        try{
            File root = new File(AppConfig.fontsFolder);
            File[] list = root.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return isFontFile(name);
                }
            });

            // listFiles returns null for a missing or unreadable folder, which leaves the list
            // empty.
            if(list != null) {
                for (File file : list) {
                    files.add(file.getPath());
                }
            }
        }catch (Exception ignore) {}
        return files;
    }

    // check font file
    private boolean isFontFile(String file) {
        if(!TextUtils.isEmpty(file)) {
            file = file.toLowerCase();
            // The check is case-insensitive because the name is lowercased first, so Roboto.OTF
            // passes. Null or empty names are rejected.
            return file.endsWith(".ttf") || file.endsWith("otf");
        }
        return false;
    }

}
