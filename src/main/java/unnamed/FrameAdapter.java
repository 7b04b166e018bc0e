package unnamed;

import android.app.Activity;

import java.util.List;

/**
 * The frame grid: each cell shows the frame's thumbnail.
 */
public class FrameAdapter extends ImageGridAdapter {

    public FrameAdapter(Activity activity, List<FrameItem> items, int cellSize) {
        super(activity, items, cellSize);
    }

    @Override
    protected String getPreviewPath(Object item) {
        return ((FrameItem) item).getThumbnailPath();
    }
}
