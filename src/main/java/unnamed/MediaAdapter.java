/*
 * Binds audio rows using a Glide request manager and request options that the caller passes in.
 * Each row loads the item's own file path as a bitmap into the cover, so the picture comes from
 * the media file itself. AudioViewHolder also serves SelectableAdapter, which uses its download
 * view; this adapter leaves that view untouched. Row clicks reach the base adapter's
 * onItemViewClick only while selectable is true.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Rows of audio MediaItems: cover, file name, and duration with size. Row taps reach the listener
 * only while the adapter is selectable.
 */
public class MediaAdapter extends BaseMediaAdapter
{
    /**
     * False by default, so taps are ignored until setSelectable(true) is called.
     */
    private boolean selectable;

    public MediaAdapter(Context context, RequestManager imageLoader, RequestOptions requestOptions)
    {
        super(context, imageLoader, requestOptions);
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new AudioViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.mp_simple_audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        MediaItem item = (MediaItem) getItem(position);
        // A null item returns early, so a recycled row keeps whatever it showed before.
        if (item == null) return;

        AudioViewHolder holder = (AudioViewHolder) viewHolder;
        imageLoader.asBitmap()
                .load(item.getPath())
                .apply(requestOptions)
                .into(holder.cover);
        holder.title.setText(item.getFileName());
        holder.info.setText(item.getInfo());
    }

    @Override
    public void onItemViewClick(RecyclerView.ViewHolder holder, View v, int position)
    {
        // When not selectable, the tap is swallowed instead of being passed to super.
        if (selectable)
        {
            super.onItemViewClick(holder, v, position);
        }
    }

    /**
     * The four views come from mp_simple_audio_item, the layout that both this adapter and
     * SelectableAdapter inflate for it.
     */
    static class AudioViewHolder extends BaseRecyclerAdapter.RecyclerViewHolder
    {
        final ImageView cover;
        final TextView title;
        final TextView info;
        final View download;

        AudioViewHolder(@NonNull View v)
        {
            super(v);
            cover = v.findViewById(R.id.mp_cover);
            title = v.findViewById(R.id.mp_title);
            info = v.findViewById(R.id.mp_info);
            download = v.findViewById(R.id.mp_download);
        }
    }
}
