package unnamed;

import android.content.Context;
import android.widget.CompoundButton;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the media lists: rows load their cover through imageLoader with requestOptions, and
 * checked rows are kept in selectedPaths by path.
 */
public abstract class BaseMediaAdapter extends BaseRecyclerAdapter
{
    protected final RequestManager imageLoader;
    protected final RequestOptions requestOptions;
    protected final Set<String> selectedPaths = new HashSet<>();
    private boolean multiSelect;

    public BaseMediaAdapter(Context context, RequestManager imageLoader, RequestOptions requestOptions)
    {
        super(context);
        this.imageLoader = imageLoader;
        this.requestOptions = requestOptions;
    }

    public boolean isMultiSelect()
    {
        return multiSelect;
    }

    /**
     * Follows the button's checked state: checked adds the item's path, unchecked removes it.
     */
    protected void toggleSelection(CompoundButton button, MediaItem item)
    {
        if (button.isChecked())
        {
            selectedPaths.add(item.getPath());
        }
        else
        {
            selectedPaths.remove(item.getPath());
        }
    }
}
