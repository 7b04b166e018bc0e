package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads frames.json like sticker.json, keeping only the tabs of one frame type as
 * PrioritizedOptions, each with that frame type and the tab's tag.
 */
public class FrameParser extends StickerParser {
    private int frameType;

    public FrameParser(Context context, String name) {
        super(context, name);
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    @Override
    protected EnrichedOption parseOption(JSONObject item) {
        if (item.optInt("type") != frameType) {
            return null;
        }
        PrioritizedOption option = fill(new PrioritizedOption(), item);
        option.setFrameType(frameType);
        option.setTag(item.optString("tag"));
        return option;
    }
}
