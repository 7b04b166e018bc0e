/*
 * Maps the parsed JSON object onto a new ProjectSettings, key by key; the object reaches parse
 * from BaseJsonLoader, which tries the given text first and the shipped asset second. Missing keys
 * get org.json's defaults of 0, an empty string or false, and a missing "update" or "transition"
 * object leaves that setting unset.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads home.json into ProjectSettings.
 */
public class ConfigLoader extends BaseJsonLoader {

    public ConfigLoader(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Object parse(JSONObject json) {
        // Null when neither the given text nor the asset parsed, so callers get null rather than
        // default settings.
        if (json == null) {
            return null;
        }
        ProjectSettings settings = new ProjectSettings();
        JSONObject update = json.optJSONObject("update");
        if (update != null) {
            settings.setBackground(new BackgroundSource(update.optInt("versionCode"), update.optString("title"),
                    update.optString("message"), update.optString("url"), update.optString("packageName"),
                    update.optInt("interval"), update.optBoolean("forced"), update.optBoolean("hiddenForPremium")));
        }
        settings.setExitPromo(JsonListReader.parseApp(json.optJSONObject("exitPromo")));
        settings.setLaterPromo(JsonListReader.parseApp(json.optJSONObject("laterPromo")));
        settings.setPromoPackage(json.optString("promoPackage"));
        settings.setPromoImageUrl(json.optString("promoImageUrl"));
        settings.setPromoTitle(json.optString("promoTitle"));
        settings.setPromoBody(json.optString("promoBody"));
        settings.setPromoAlwaysVisible(json.optBoolean("promoAlwaysVisible"));
        settings.setPromoInterval(json.optInt("promoInterval"));
        settings.setMaxItems(json.optInt("maxItems"));
        settings.setMinItems(json.optInt("minItems"));
        // parseOption returns null for an absent object, so these three setters then receive null.
        settings.setFilterConfig(parseOption(json.optJSONObject("titleText")));
        settings.setThemeConfig(parseOption(json.optJSONObject("subtitleText")));
        settings.setBackgroundConfig(parseOption(json.optJSONObject("creditText")));
        JSONObject transition = json.optJSONObject("transition");
        if (transition != null) {
            settings.setTransition(new TransitionConfig(transition.optBoolean("enabled"),
                    transition.optString("label"), transition.optInt("count")));
        }
        return settings;
    }

    /**
     * Missing inner keys default to index 0 and an empty label and value.
     */
    private static Option parseOption(JSONObject option) {
        return option == null ? null
                : new Option(option.optInt("index"), option.optString("label"), option.optString("value"));
    }
}
