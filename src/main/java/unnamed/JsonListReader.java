/*
 * Maps each data entry to a TextStyle through parseApp, which copies seven string fields of the
 * app object in constructor order.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads promo.json, {"data": [app…]}, into TextStyles.
 */
public class JsonListReader extends BaseJsonLoader {

    public JsonListReader(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Object parse(JSONObject jsonObject) {
        return parseData(jsonObject, JsonListReader::parseApp);
    }

    /**
     * A null entry gives null rather than a TextStyle. Missing keys become empty strings through
     * optString.
     */
    static TextStyle parseApp(JSONObject app) {
        return app == null ? null : new TextStyle(app.optString("packageName"), app.optString("url"),
                app.optString("title"), app.optString("publisher"), app.optString("body"),
                app.optString("iconUrl"), app.optString("coverUrl"));
    }
}
