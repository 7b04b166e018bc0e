package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads sticker.json, {"data": [tab…]}, into one EnrichedOption per tab: key = title, icon,
 * group = folder, count, value / label = the formats of the preview / image path of
 * sticker n, filled with (folder, n).
 */
public class StickerParser extends BaseJsonLoader {

    public StickerParser(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Object parse(JSONObject jsonObject) {
        return parseData(jsonObject, this::parseOption);
    }

    protected EnrichedOption parseOption(JSONObject item) {
        return fill(new EnrichedOption(), item);
    }

    protected static <T extends EnrichedOption> T fill(T option, JSONObject item) {
        option.setKey(item.optString("title"));
        option.setIcon(item.optString("icon"));
        option.setGroup(item.optString("folder"));
        option.setCount(item.optInt("count"));
        option.setValue(item.optString("preview"));
        option.setLabel(item.optString("image"));
        return option;
    }
}
