/*
 * Looks up the Google advertising ID. It first reads the value cached in Facebook's shared
 * preferences and, if that is blank, asks AdvertisingIdClient.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdProvider {
    /**
     * 获取 google 广告 id
     *
     * @param context Context
     */
    @Nullable
    public static String getAdvertisingId(Context context) {
        // 兼容 facebook 信息
        String id = null;
        try {
            SharedPreferences sp = context.getSharedPreferences("com.facebook.ads.idfa", Context.MODE_PRIVATE);
            if (sp != null) {
                id = sp.getString("advertisingId", null);
            }
        } catch (Throwable th) {
        }

        // AdvertisingIdClient is only called off the main thread. On the main thread, a missing
        // cached value yields null.
        boolean isChildThread = Looper.myLooper() != Looper.getMainLooper();
        if (StringUtils.isBlank(id) && isChildThread) {
            // Errors from either source are ignored and leave the ID as it was.
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null) {
                    id = adInfo.getId();
                }
            } catch (Throwable th) {
            }
        }
        return id;
    }
}
