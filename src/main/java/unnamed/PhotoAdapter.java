/*
 * Photo grid for the picker, plus ad rows of view type TYPE_AD that get a bare FrameLayout. Each
 * bind looks up the photo's image path in the shared counts map, shows the count as a badge when
 * it is above zero, and loads a thumbnail with Glide. The map is only read here, so after changing
 * it the picker must notify the adapter before the badges refresh.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talnodex.photowithmusic.R;

import java.util.Map;

/**
 * The picker's photo grid: square cells of MediaInfo. A cell shows how many
 * times its photo is picked, read from the counts map the picker keeps up to date.
 */
public class PhotoAdapter extends BaseRecyclerAdapter {

    private final int cellSize;
    /**
     * Keyed by image path. Only the reference is stored, so each bind reads the picker's current
     * counts.
     */
    private final Map<String, SelectionCount> selectionCounts;

    public PhotoAdapter(Context context, int cellSize, Map<String, SelectionCount> selectionCounts) {
        super(context);
        this.cellSize = cellSize;
        this.selectionCounts = selectionCounts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows get an empty FrameLayout container with no cell height set.
        if (viewType == TYPE_AD) {
            return new RecyclerViewHolder(new FrameLayout(getContext()));
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.image_photo_item, parent, false);
        // Only the height is forced to cellSize; the width follows the layout's own params.
        view.getLayoutParams().height = cellSize;
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaInfo photo = (MediaInfo) getItem(position);
        PhotoHolder photoHolder = (PhotoHolder) holder;
        SelectionCount pathCount = selectionCounts.get(photo.getImagePath());
        // A path with no entry counts as zero, which hides the badge. For example, a photo picked
        // twice shows "2".
        int count = pathCount != null ? pathCount.getCount() : 0;
        photoHolder.countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden, so a recycled cell never keeps an old
        // number.
        photoHolder.countView.setText(String.valueOf(count));
        Glide.with(getContext()).asBitmap().load(photo.getImagePath()).apply(ImageOptions.getThumbnailOptions()).into(photoHolder.thumbView);
    }

    static class PhotoHolder extends RecyclerViewHolder {
        private final ImageView thumbView;
        private final TextView countView;

        PhotoHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.image_thumb);
            countView = view.findViewById(R.id.text_badge);
        }
    }
}
