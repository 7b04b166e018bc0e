/*
 * Maps each object of the data array to an ImportItem built from its name, file and thumb strings.
 * It does this by passing a mapping lambda to parseData.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads theme.json, {"data": [{name, file, thumb}…]}, into ImportItems.
 */
public class JsonListParser extends BaseJsonLoader {

    public JsonListParser(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Object parse(JSONObject jsonObject) {
        return parseData(jsonObject, item -> new ImportItem(item.optString("name"), item.optString("file"), item.optString("thumb")));
    }
}
