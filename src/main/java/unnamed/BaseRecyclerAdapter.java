package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the app's list adapters. Holds an
 * untyped item list; a row click or long click goes through onItemViewClick to the listener with
 * the row's adapter position. A NativeAdItem row is bound by the item itself.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /** View type of NativeAdItem rows; their holder is an empty container the item fills. */
    public static final int TYPE_AD = 1;

    private final Context context;
    private final ArrayList<Object> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof NativeAdItem ? TYPE_AD : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        Object item = getItem(position);
        if (item instanceof NativeAdItem) {
            ((NativeAdItem) item).bindAdView((ViewGroup) holder.itemView, position);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(holder, v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener == null) {
                    return false;
                }
                itemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                return true;
            }
        });
        super.onBindViewHolder(holder, position, payloads);
    }

    public void onItemViewClick(RecyclerView.ViewHolder holder, View v, int position) {
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(v, position);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Null when the position is out of range. */
    public Object getItem(int position) {
        return position > -1 && position < items.size() ? items.get(position) : null;
    }

    public Object removeItem(int position) {
        return items.remove(position);
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<?> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    /** Replaces the items; refresh redraws the whole list. */
    public void setItems(Collection<?> newItems, boolean refresh) {
        clearItems();
        addItems(newItems);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    /** Stops work of the visible rows; subclasses that run any override it. */
    public void pause() {
    }

    public void release() {
        pause();
    }

    public void destroy() {
        release();
        items.clear();
        itemClickListener = null;
    }
}
