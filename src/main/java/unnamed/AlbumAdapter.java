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

/**
 * The picker's album list: one row per folder, a MediaInfo with the folder name as title, its
 * newest photo as image path and the folder path as path. Ad rows may sit between them.
 */
public class AlbumAdapter extends BaseRecyclerAdapter {

    public AlbumAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new RecyclerViewHolder(new FrameLayout(getContext()));
        }
        return new AlbumHolder(LayoutInflater.from(getContext()).inflate(R.layout.image_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaInfo album = (MediaInfo) getItem(position);
        AlbumHolder albumHolder = (AlbumHolder) holder;
        albumHolder.titleView.setText(album.getTitle());
        Glide.with(getContext()).asBitmap().load(album.getImagePath()).apply(ImageOptions.getThumbnailOptions()).into(albumHolder.thumbView);
    }

    static class AlbumHolder extends RecyclerViewHolder {
        private final ImageView thumbView;
        private final TextView titleView;

        AlbumHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.image_thumb);
            titleView = view.findViewById(R.id.title);
        }
    }
}
