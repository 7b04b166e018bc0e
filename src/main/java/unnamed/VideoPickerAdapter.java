/*
 * Grid adapter for video items: each cell shows a cover loaded from the file's path, the duration,
 * and a checkbox used only in multi-select mode. Taps on the checkbox or the cell toggle selection
 * through the base adapter's shared selection state, and checkbox taps are also forwarded to the
 * item click listener.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class VideoPickerAdapter extends BaseMediaAdapter
{
    public VideoPickerAdapter(Context context, RequestManager imageLoader, RequestOptions requestOptions)
    {
        super(context, imageLoader, requestOptions);
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new VideoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.mp_simple_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        MediaItem item = (MediaItem) getItem(position);
        if (item == null) return;

        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        // Glide is given the file path and loads it as a bitmap into the cover, using the shared
        // options.
        imageLoader.asBitmap()
                .load(item.getPath())
                .apply(requestOptions)
                .into(holder.cover);

        // Duration is in milliseconds: 65,000 shows "01:05", and 0 or less shows "n/a".
        holder.duration.setText(item.getDuration() > 0 ? DateUtils.formatElapsedTime(item.getDuration() / 1000) : "n/a");
        holder.checkBox.setVisibility(isMultiSelect() ? View.VISIBLE : View.GONE);
        // The checked state is rebuilt from the selected paths on each bind, so recycled cells
        // never keep another item's tick.
        holder.checkBox.setChecked(selectedPaths.contains(item.getPath()));
        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The box has already flipped itself, so only the selection record is updated
                // here.
                toggleSelection((CompoundButton) v, item);
                if (getItemClickListener() != null)
                {
                    // The holder's current adapter position is read at click time, since the bound
                    // position can be stale after list changes.
                    getItemClickListener().onItemClick(v, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onItemViewClick(RecyclerView.ViewHolder holder, View v, int position)
    {
        // The base handling runs first; outside multi-select, or when the item or holder type does
        // not match, nothing more happens.
        super.onItemViewClick(holder, v, position);
        MediaItem item = (MediaItem) getItem(position);
        if (!isMultiSelect() || item == null || !(holder instanceof VideoViewHolder)) return;

        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        // A tap on the cell, unlike a tap on the box, does not flip the box itself, so it is
        // toggled here before the selection is updated.
        viewHolder.checkBox.toggle();
        toggleSelection(viewHolder.checkBox, item);
    }

    private static class VideoViewHolder extends BaseRecyclerAdapter.RecyclerViewHolder
    {
        private ImageView cover;
        private CheckBox checkBox;
        private TextView duration;

        VideoViewHolder(@NonNull View v)
        {
            super(v);
            cover = v.findViewById(R.id.mp_cover);
            duration = v.findViewById(R.id.mp_duration);
            checkBox = v.findViewById(R.id.mp_checkbox);
        }
    }
}
