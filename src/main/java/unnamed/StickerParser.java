package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads sticker.json, {"data": [tab…]}, into one EnrichedOption per tab: key = title, category =
 * icon, group = folder, index = count, value / label = the formats of the preview / image path of
 * sticker n, filled with (folder, n).
 */
public class StickerParser extends BaseJsonLoader {

    public StickerParser(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Object parse(JSONObject jsonObject) {
        ArrayList<EnrichedOption> options = new ArrayList<>();
        JSONArray data = jsonObject != null ? jsonObject.optJSONArray("data") : null;
        for (int i = 0; data != null && i < data.length(); i++) {
            EnrichedOption option = parseOption(data.optJSONObject(i));
            if (option != null) {
                options.add(option);
            }
        }
        return options;
    }

    protected EnrichedOption parseOption(JSONObject item) {
        return fill(new EnrichedOption(), item);
    }

    protected static <T extends EnrichedOption> T fill(T option, JSONObject item) {
        option.setKey(item.optString("title"));
        option.setCategory(item.optString("icon"));
        option.setGroup(item.optString("folder"));
        option.setIndex(item.optInt("count"));
        option.setValue(item.optString("preview"));
        option.setLabel(item.optString("image"));
        return option;
    }
}
