/*
 * Lists DownloadItems using MediaAdapter's row layout and view holder, with a fixed music
 * placeholder as the cover. The download button shows only while the item's local path is blank.
 * Its tap passes the item and the holder's current adapter position to the subclass's
 * onDownloadRequested.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows of DownloadItems: the title, and a download button while the item has no local file.
 */
public abstract class SelectableAdapter extends BaseRecyclerAdapter
{
    public SelectableAdapter(Context context)
    {
        super(context);
    }

    protected abstract void onDownloadRequested(DownloadItem item, int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new MediaAdapter.AudioViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.mp_simple_audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position)
    {
        final DownloadItem item = (DownloadItem) getItem(position);
        if (item == null) return;

        MediaAdapter.AudioViewHolder holder = (MediaAdapter.AudioViewHolder) viewHolder;
        holder.cover.setImageResource(R.drawable.mp_ic_placeholder_music);
        holder.title.setText(item.getTitle());
        // After the caller sets a local path, it must notify this row before the button hides.
        holder.download.setVisibility(StringUtils.isBlank(item.getLocalPath()) ? View.VISIBLE : View.GONE);
        holder.download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read at tap time, not bind time, so it stays correct after rows
                // move.
                onDownloadRequested(item, viewHolder.getAdapterPosition());
            }
        });
    }
}
