package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of a folder listing. Below the start folder, row 0 holds the current folder and reads "..",
 * the way up; folders end in "/". The selected row is highlighted.
 */
public abstract class FileListAdapter extends BaseRecyclerAdapter
{
    private int selectedPosition = RecyclerView.NO_POSITION;

    public FileListAdapter(Activity activity, ArrayList<File> files)
    {
        super(activity);
        addItems(files);
    }

    /**
     * True when row 0 is an ordinary entry rather than the way up.
     */
    public abstract boolean isAtRoot();

    public void setSelectedPosition(int position)
    {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public void clearSelection()
    {
        setSelectedPosition(RecyclerView.NO_POSITION);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new RecyclerViewHolder(LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        File file = (File) getItem(position);
        TextView text = (TextView) holder.itemView;
        if (position == 0 && !isAtRoot())
        {
            text.setText("..");
        }
        else
        {
            text.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(getContext(), R.color.colorSecond) : Color.TRANSPARENT);
    }
}
