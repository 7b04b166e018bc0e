package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The sort screen's grid of square photos. It shows the caller's own list, so the caller reorders
 * getItems() and then tells the adapter of the move. Each cell passes its touches to the given
 * listener, which starts the drag.
 */
public class SortPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final int cellSize;
    private final ArrayList<String> items;
    private View.OnTouchListener touchListener;

    public SortPhotoAdapter(Context context, int cellSize, ArrayList<String> items) {
        this.context = context;
        this.cellSize = cellSize;
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setOnItemTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BaseRecyclerAdapter.RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnTouchListener(touchListener);
        Glide.with(context).asBitmap().load(items.get(position)).apply(ImageOptions.getThumbnailOptions()).into((ImageView) holder.itemView);
    }
}
