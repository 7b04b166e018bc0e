/*
 * Turns a loaded JSON response into a list of native ad records. BaseJsonLoader hands the decoded
 * object to parse, which passes it on to parseNativeAds. That method checks the status flag, then
 * builds one NativeMAdDetails for each object in the data array.
 */
package unnamed;

import android.content.Context;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdParser extends BaseJsonLoader {
    /**
     * Hook called by BaseJsonLoader. It returns the ad list, or null, as a plain Object.
     */
    @Override
    protected Object parse(JSONObject jsonObject) {
        return parseNativeAds(jsonObject);
    }


    public NativeAdParser(Context context, String baseUrl) {
        super(context, baseUrl);
    }


    protected ArrayList<NativeMAdDetails> parseNativeAds(JSONObject jsonObject) {
        // A missing object, or any status other than 1, gives null. A status key that is absent
        // reads as 0, so it is rejected too.
        if (jsonObject == null || jsonObject.optInt("status") != 1) return null;
        ArrayList<NativeMAdDetails> adArrayList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        // A missing data array still yields an empty list rather than null. Items that are not
        // JSON objects are skipped.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                if (item != null) {
                    // Absent keys fall back to empty strings and to false, so a partial item still
                    // produces a record.
                    NativeMAdDetails details = new NativeMAdDetails(item.optString("title", ""),
                            item.optString("icon", ""),
                            item.optString("sponsored", ""),
                            item.optString("body", ""),
                            item.optString("cover", ""),
                            item.optString("", ""),
                            item.optString("video", ""),
                            item.optString("url", ""),
                            item.optString("pkg", ""),
                            item.optString("small_cover", ""),
                            item.optBoolean("adaptive", false));
                    adArrayList.add(details);
                }
            }
        }
        return adArrayList;
    }

}
