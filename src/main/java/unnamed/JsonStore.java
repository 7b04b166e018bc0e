package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads background_music.json, {"data": [{url, title}…]}, into DownloadItems. Its static getJson
 * is the one lookup of a data set's JSON text by id (1001 home … 1006 background music).
 */
public class JsonStore extends BaseJsonLoader {

    private static final String[] NAMES = {"home.json", "promo.json", "frames.json", "sticker.json",
            "theme.json", "background_music.json"};

    public JsonStore(Context context, String name) {
        super(context, name);
    }

    /** The cached or shipped text of data set id, or null for an unknown id. */
    public static String getJson(Context context, int id) {
        int index = id - 1001;
        return index >= 0 && index < NAMES.length ? readText(context, NAMES[index]) : null;
    }

    @Override
    protected Object parse(JSONObject jsonObject) {
        return parseData(jsonObject, item -> new DownloadItem(item.optString("url"), item.optString("title")));
    }
}
