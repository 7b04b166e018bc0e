/*
 * Stores three lists as JSON array strings in the recent_items preferences file, each entry a
 * small positional array. Sticker and background entries hold a preview path and a result path.
 * Frame entries add the frame type and tag, and reading frames keeps only one type. add puts the
 * new entry first and drops every older entry whose JSON text equals it, so picking an item again
 * moves it to the front. The shown code sets no size limit on the lists.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The recently picked stickers, backgrounds and frames, newest first and without duplicates, kept
 * in the app's preferences.
 */
public class RecentItemStore {
    private static final String KEY_STICKERS = "recent_stickers";
    private static final String KEY_BACKGROUNDS = "recent_backgrounds";
    private static final String KEY_FRAMES = "recent_frames";

    private final SharedPreferences prefs;

    private RecentItemStore(Context context) {
        prefs = context.getSharedPreferences("recent_items", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new object on each call. All instances share state through the same preferences
     * file.
     */
    public static RecentItemStore getInstance(Context context) {
        return new RecentItemStore(context);
    }

    public boolean hasRecentStickers() {
        return read(KEY_STICKERS).length() > 0;
    }

    public boolean hasRecentFrames() {
        return read(KEY_FRAMES).length() > 0;
    }

    public ArrayList<MediaItem> getRecentStickers() {
        ArrayList<MediaItem> items = new ArrayList<>();
        JSONArray entries = read(KEY_STICKERS);
        for (int i = 0; i < entries.length(); i++) {
            // In each entry, position 0 is the preview path and position 1 is the result path.
            JSONArray entry = entries.optJSONArray(i);
            items.add(new MediaItem(entry.optString(0), entry.optString(1)));
        }
        return items;
    }

    public void addRecentSticker(MediaItem item) {
        add(KEY_STICKERS, new JSONArray().put(item.getPreviewPath()).put(item.getResultPath()));
    }

    public void addRecentBackground(MediaItem item) {
        add(KEY_BACKGROUNDS, new JSONArray().put(item.getPreviewPath()).put(item.getResultPath()));
    }

    /**
     * The recent frames of one frame type.
     */
    public ArrayList<FrameItem> getFrames(int type) {
        ArrayList<FrameItem> items = new ArrayList<>();
        JSONArray entries = read(KEY_FRAMES);
        for (int i = 0; i < entries.length(); i++) {
            JSONArray entry = entries.optJSONArray(i);
            // Position 2 is the frame type and position 3 is the tag. For example, the entry
            // ["t.png","f.png",2,"x"] read with type 2 becomes a FrameItem with tag "x".
            if (entry.optInt(2) == type) {
                items.add(new FrameItem(entry.optString(0), entry.optString(1), type, entry.optString(3)));
            }
        }
        return items;
    }

    public void addRecent(FrameItem item) {
        add(KEY_FRAMES, new JSONArray().put(item.getThumbnailPath()).put(item.getImagePath()).put(item.getFrameType()).put(item.getTag()));
    }

    /**
     * A missing key reads as an empty array. Text that cannot be parsed is also treated as empty
     * instead of throwing.
     */
    private JSONArray read(String key) {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void add(String key, JSONArray entry) {
        JSONArray entries = read(key);
        JSONArray result = new JSONArray().put(entry);
        for (int i = 0; i < entries.length(); i++) {
            JSONArray old = entries.optJSONArray(i);
            // Duplicates are found by comparing serialized text, so values and their order must
            // match exactly. String.valueOf turns a null old entry into the text "null" instead of
            // throwing.
            if (!entry.toString().equals(String.valueOf(old))) {
                result.put(old);
            }
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putString(key, result.toString()).apply();
    }
}
