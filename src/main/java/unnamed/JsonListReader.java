package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads promo.json, {"data": [app…]}, into TextStyles.
 */
public class JsonListReader extends BaseJsonLoader {

    public JsonListReader(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Object parse(JSONObject jsonObject) {
        ArrayList<TextStyle> apps = new ArrayList<>();
        JSONArray data = jsonObject != null ? jsonObject.optJSONArray("data") : null;
        for (int i = 0; data != null && i < data.length(); i++) {
            TextStyle app = parseApp(data.optJSONObject(i));
            if (app != null) {
                apps.add(app);
            }
        }
        return apps;
    }

    static TextStyle parseApp(JSONObject app) {
        if (app == null) {
            return null;
        }
        return new TextStyle(app.optString("packageName"), app.optString("url"), app.optString("title"),
                app.optString("publisher"), app.optString("body"), app.optString("iconUrl"),
                app.optString("coverUrl"));
    }
}
