/*
 * Counts interstitial ad shows per day in its own shared preferences file. saveTodayCount stores
 * the count with the current time, and getTodayCount returns it only while that time is still
 * today.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 追踪插页广告每天展示次数.
 */
public final class InterstitialTracker {

    //保存数据的文件名.
    private final String filename;

    private InterstitialTracker(@NonNull String filename) {
        if (TextUtils.isEmpty(filename)) {
            throw new NullPointerException("filename not null or empty");
        }
        this.filename = filename;
    }

    @NonNull
    public static InterstitialTracker create() {
        return new InterstitialTracker("interstitial_track");
    }

    /**
     * 获取今日已经展示次数
     */
    public int getTodayCount(@Nullable Context context) {
        try {
            SharedPreferences sp = context == null ? null :
                    context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (sp != null) {
                long past = sp.getLong("last_time", 0); //上次插页广告显示的时间戳.
                int num = sp.getInt("num", 0); //插页广告的展示次数.
                // A count saved on an earlier day reads as 0, so the daily count resets without a
                // separate clear. For example, 3 saved at 23:50 reads as 3 until midnight, then as
                // 0.
                if (past > 0 && num >= 0 && DateUtils.isToday(past)) {
                    return num;
                }
            }
        } catch (Throwable th) {
            //
        }
        // A null context, missing data or any read error also gives 0.
        return 0;
    }

    /**
     * 保存今日展示的次数
     *
     * @param num 今日展示次数
     */
    public void saveTodayCount(@Nullable Context context, int num) {
        try {
            SharedPreferences sp = context == null ? null :
                    context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (sp != null) {
                // Every save refreshes last_time, and a negative count is stored as 0. apply
                // writes in the background.
                sp.edit()
                        .putLong("last_time", System.currentTimeMillis())
                        .putInt("num", Math.max(0, num))
                        .apply();
            }
        } catch (Throwable th) {
            //
        }
    }
}
