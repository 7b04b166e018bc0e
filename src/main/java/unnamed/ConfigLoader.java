package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads home.json into ProjectSettings. The main-menu banner is kept in title (package), artist
 * (image URL), genre (title), description (body) and looping (always visible), as ActivityShare
 * reads it; the later-promo interval in duration, maxItems in width, minItems in height.
 */
public class ConfigLoader extends BaseJsonLoader {

    public ConfigLoader(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Object parse(JSONObject json) {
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
        settings.setPrimaryStyle(JsonListReader.parseApp(json.optJSONObject("exitPromo")));
        settings.setSecondaryStyle(JsonListReader.parseApp(json.optJSONObject("laterPromo")));
        settings.setTitle(json.optString("promoPackage"));
        settings.setArtist(json.optString("promoImageUrl"));
        settings.setGenre(json.optString("promoTitle"));
        settings.setDescription(json.optString("promoBody"));
        settings.setLooping(json.optBoolean("promoAlwaysVisible"));
        settings.setDuration(json.optInt("promoInterval"));
        settings.setWidth(json.optInt("maxItems"));
        settings.setHeight(json.optInt("minItems"));
        settings.setTitleText(parseOption(json.optJSONObject("titleText")));
        settings.setSubtitleText(parseOption(json.optJSONObject("subtitleText")));
        settings.setCreditText(parseOption(json.optJSONObject("creditText")));
        JSONObject transition = json.optJSONObject("transition");
        if (transition != null) {
            settings.setTransition(new TransitionConfig(transition.optBoolean("enabled"),
                    transition.optString("label"), transition.optInt("count")));
        }
        return settings;
    }

    private static Option parseOption(JSONObject option) {
        return option == null ? null
                : new Option(option.optInt("index"), option.optString("label"), option.optString("value"));
    }
}
