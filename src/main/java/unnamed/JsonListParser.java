package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads theme.json, {"data": [{name, file, thumb}…]}, into ImportItems.
 */
public class JsonListParser extends BaseJsonLoader {

    public JsonListParser(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Object parse(JSONObject jsonObject) {
        ArrayList<ImportItem> items = new ArrayList<>();
        JSONArray data = jsonObject != null ? jsonObject.optJSONArray("data") : null;
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null) {
                items.add(new ImportItem(item.optString("name"), item.optString("file"), item.optString("thumb")));
            }
        }
        return items;
    }
}
