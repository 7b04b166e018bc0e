/*
 * Rows of promoted apps, each inflated from the layout id the caller passes. That layout must
 * contain promo_icon, promo_title and promo_button_install, or the lookups return null and binding
 * fails. The title is rendered as HTML through StringUtils.fromHtml, and the icon is loaded with
 * Glide using placeholder options. Only the install button gets a click listener, and it hands the
 * row's TextStyle to the subclass's onChildClick.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talnodex.photowithmusic.R;

import java.util.ArrayList;

/**
 * Rows of promoted apps in the given layout: icon, title and an install button, whose tap goes to
 * onChildClick.
 */
public abstract class PromoAdapter extends BaseRecyclerAdapter {

    private final int layoutId;

    public PromoAdapter(Context context, @LayoutRes int layoutId, ArrayList<TextStyle> items) {
        super(context);
        this.layoutId = layoutId;
        addItems(items);
    }

    public abstract void onChildClick(View view, TextStyle item);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TextStyle item = (TextStyle) getItem(position);
        ImageView icon = holder.itemView.findViewById(R.id.promo_icon);
        TextView title = holder.itemView.findViewById(R.id.promo_title);
        title.setText(StringUtils.fromHtml(item.getTitle()));
        Glide.with(getContext()).load(item.getIconUrl()).apply(ImageOptions.getPlaceholderOptions()).into(icon);
        // Each bind creates a new listener that captures this row's item, so a recycled view never
        // reports an earlier item.
        holder.itemView.findViewById(R.id.promo_button_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildClick(v, item);
            }
        });
    }
}
