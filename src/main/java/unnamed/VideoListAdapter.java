/*
 * Binds each AudioTrack row of the list, whose items are added once at construction. The delete
 * and share buttons of a row share one listener that passes the tapped view to the subclass. Every
 * bind sets new listeners, so a recycled row never keeps an old row's item.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;

import java.util.ArrayList;

/**
 * Rows of My videos: file name, duration, and size with date. The
 * delete and share buttons go to onChildClick; a tap on the row to the item click listener.
 */
public abstract class VideoListAdapter extends BaseRecyclerAdapter {

    public VideoListAdapter(Activity activity, ArrayList<AudioTrack> items) {
        super(activity);
        addItems(items);
    }

    /**
     * Gets the button that was tapped, so an implementation tells delete from share by the view's
     * id.
     */
    public abstract void onChildClick(View view, AudioTrack item, int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // getItem returns an Object, so every item must be an AudioTrack.
        AudioTrack item = (AudioTrack) getItem(position);
        VideoHolder videoHolder = (VideoHolder) holder;
        videoHolder.nameView.setText(item.getFile().getName());
        videoHolder.durationView.setText(item.getDurationText());
        videoHolder.infoView.setText(item.getInfo());
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it follows
                // the row if it has moved since.
                int pos = holder.getAdapterPosition();
                onChildClick(v, (AudioTrack) getItem(pos), pos);
            }
        };
        videoHolder.deleteButton.setOnClickListener(buttonListener);
        videoHolder.shareButton.setOnClickListener(buttonListener);
    }

    /**
     * Keeps the row's five views, so binding does not look them up again.
     */
    static class VideoHolder extends RecyclerViewHolder {
        private final TextView nameView;
        private final TextView durationView;
        private final TextView infoView;
        private final View deleteButton;
        private final View shareButton;

        VideoHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.title);
            durationView = view.findViewById(R.id.text_duration);
            infoView = view.findViewById(R.id.text_info);
            deleteButton = view.findViewById(R.id.buttonDelete);
            shareButton = view.findViewById(R.id.buttonShare);
        }
    }
}
