/*
 * Shows a horizontal strip with one thumbnail per photo path and a trailing add-photo tile, and
 * hands taps and edit requests to outside listeners. Tapping a tile goes through selectIndex,
 * which moves the highlight, scrolls to the tile and reports (2, index) to the IntPairListener.
 * Edit buttons, both the one in the layout and the one on each tile, pass a path and position to
 * OnImageEditorListener. The adapter reads photoPaths, selectedIndex and hasEditMode straight from
 * the outer view, so any change to them must be followed by a notify call to show up.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import com.bumptech.glide.Glide;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;

import java.util.ArrayList;

import unnamed.ImageOptions;

public class NavigationPhotoView extends LinearLayout {
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private IntPairListener navigationListener;
    /**
     * Holds the very list passed to setPhotos, so clear() also empties the caller's list. While it
     * is null the strip shows only the add tile.
     */
    private ArrayList<String> photoPaths;
    /**
     * Starts at 0 from the field default, so the first tile is drawn selected before any tap.
     * selectIndex only moves it to an index inside photoPaths.
     */
    private int selectedIndex;
    private boolean hasEditMode;
    private OnImageEditorListener imageEditorListener;

    public NavigationPhotoView(Context context) {
        this(context, null);
    }

    public NavigationPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationPhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.navigation_photo_view, this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        final View view = findViewById(R.id.image_edit);
        // The layout's own edit button always targets the first photo at position 0. It does
        // nothing while the list is empty or its first entry is null.
        ScaleClickHelper.attachScaleClick(view, new OnClickListener() {
            @Override
            public void onClick(View bt) {
                if (photoPaths != null && photoPaths.size() > 0) {
                    String photoPath = photoPaths.get(0);
                    if (imageEditorListener != null && photoPath != null) {
                        imageEditorListener.onImageEdit(photoPath, 0);
                    }
                }
            }
        });
    }

    public void clear() {
        this.navigationListener = null;
        this.imageEditorListener = null;
        if (photoPaths != null) {
            photoPaths.clear();
        }
    }

    /**
     * A null or empty list is ignored, leaving the previous photos, edit mode and selection in
     * place. Otherwise the whole strip is rebound.
     */
    public void setPhotos(ArrayList<String> photos, boolean hasEditMode) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        this.photoPaths = photos;
        this.hasEditMode = hasEditMode;
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as the other overload, but the current edit mode is kept.
     */
    public void setPhotos(ArrayList<String> photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        this.photoPaths = photos;
        adapter.notifyDataSetChanged();
    }

    public void setOnNavigationItemListener(IntPairListener listener) {
        this.navigationListener = listener;
    }

    public void setOnImageEditorListener(OnImageEditorListener listener) {
        this.imageEditorListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Both the old and the new tile are refreshed so the highlight moves. An index outside the
     * photos, such as the trailing add tile, leaves the selection alone and reports -1: with three
     * photos, tapping tile 3 calls back with (2, -1). The callback still runs in that case
     * whenever performCallback is set.
     */
    public void selectIndex(int selectedIndex, boolean performCallback) {
        boolean valid = isValidIndex(selectedIndex);
        if (this.adapter != null && valid) {
            this.adapter.notifyItemChanged(this.selectedIndex);
            this.selectedIndex = selectedIndex;
            this.adapter.notifyItemChanged(this.selectedIndex);
            this.recyclerView.scrollToPosition(this.selectedIndex);
        }

        if (navigationListener != null && performCallback) {
            navigationListener.onNavigationItem(2, valid ? this.selectedIndex : -1);
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * -1 fails this check too, which covers a tap whose holder no longer has an adapter position.
     */
    private boolean isValidIndex(int index) {
        return photoPaths != null && index > -1 && index < photoPaths.size();
    }

    public interface OnImageEditorListener {
        void onImageEdit(String path, int position);
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView thumbView;
        private ImageView editView;

        PhotoViewHolder(View v) {
            super(v);
            thumbView = v.findViewById(R.id.image_thumb);
            editView = v.findViewById(R.id.image_edit);
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        @Override
        public int getItemCount() {
            // One tile per photo plus a trailing add tile: three paths give four tiles, and a null
            // list still gives the add tile alone.
            return photoPaths != null ? photoPaths.size() + 1 : 1;
        }

        public PhotoViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.navigation_photo_item, parent, false);
            return new PhotoViewHolder(view);
        }

        public void bindItem(final PhotoViewHolder holder, final int pos) {
            final Object item;
            // Positions past the last photo show the add-photo drawable. Glide loads either the
            // path string or the resource id.
            if (photoPaths != null && pos < photoPaths.size()) {
                item = photoPaths.get(pos);
            } else {
                item = R.drawable.ic_add_photo;
            }
            Glide.with(getContext()).asDrawable().load(item)
                    .apply(ImageOptions.getThumbnailOptions())
                    .apply(ImageOptions.getCircleCropTransform())
                    .into(holder.thumbView);
            // The selected state is set on every bind because selectIndex relies on
            // notifyItemChanged to redraw the old and the new tile.
            holder.itemView.setSelected(selectedIndex == pos);
            holder.editView.setVisibility(hasEditMode ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured from pos, so it
                    // stays right after items move.
                    selectIndex(holder.getAdapterPosition(), true);
                }
            });
            ScaleClickHelper.attachScaleClick(holder.editView, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageEditorListener != null) {
                        // Only photo tiles carry a path, so the edit button on the add tile does
                        // nothing.
                        if (item instanceof String) {
                            imageEditorListener.onImageEdit((String) item, holder.getAdapterPosition());
                        }
                    }
                }
            });
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            bindItem(holder, position);
        }
    }
}
