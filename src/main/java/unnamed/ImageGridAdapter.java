/*
 * Shows a list of items as fixed square ImageViews and loads each cell's image with Glide. The
 * image path comes from getPreviewPath, which by default treats items as MediaItems; subclasses
 * override it for other item types.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid of square cells, each showing the preview image of one item.
 */
public class ImageGridAdapter extends BaseRecyclerAdapter {
    /**
     * Width and height of every cell in pixels. A tenth of it is used as padding on each side.
     */
    private final int cellSize;

    public ImageGridAdapter(Activity activity, List<?> items, int cellSize) {
        super(activity);
        this.cellSize = cellSize;
        addItems(items);
    }

    /**
     * Unless this is overridden, items must be MediaItems, or the cast throws ClassCastException.
     */
    protected String getPreviewPath(Object item) {
        return ((MediaItem) item).getPreviewPath();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        imageView.setPadding(cellSize / 10, cellSize / 10, cellSize / 10, cellSize / 10);
        return new RecyclerViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Glide.with(getContext()).load(getPreviewPath(getItem(position))).into((ImageView) holder.itemView);
    }
}
