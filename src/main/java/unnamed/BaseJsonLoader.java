package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Turns one JSON data set into the app's objects. The text comes from the caller (JsonStore.getJson:
 * the cached copy, else the shipped asset); when it is empty or broken, the asset shipped under the
 * loader's name is read.
 */
public abstract class BaseJsonLoader {

    protected final Context context;
    private final String name;

    public BaseJsonLoader(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    protected abstract Object parse(JSONObject jsonObject);

    public Object parse(String json) {
        JSONObject jsonObject = toJson(json);
        if (jsonObject == null) {
            jsonObject = toJson(readAsset(context, name));
        }
        return parse(jsonObject);
    }

    /** There is no remote copy to fetch again, so reload reads the same sources. */
    public Object load(String json, boolean reload) {
        return parse(json);
    }

    /** The objects of json's "data" array, each made into an item; null items are left out. */
    protected static <T> ArrayList<T> parseData(JSONObject json, Function<JSONObject, T> parser) {
        ArrayList<T> items = new ArrayList<>();
        JSONArray data = json != null ? json.optJSONArray("data") : null;
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            T item = object != null ? parser.apply(object) : null;
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    static String readText(Context context, String name) {
        String text = NetworkCache.readCacheText(context, name);
        return TextUtils.isEmpty(text) ? readAsset(context, name) : text;
    }

    private static String readAsset(Context context, String name) {
        try {
            return NetworkCache.readAll(context.getAssets().open(name), 1024);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static JSONObject toJson(String json) {
        try {
            return TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
