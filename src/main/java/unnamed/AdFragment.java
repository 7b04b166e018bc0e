/*
 * Fragment base that attaches an ad display controller, taken from a hosting AdActivity or created
 * by default. It forwards resume, pause, destroy and instance-state calls to that controller, and
 * to an optional lifecycle helper, before the framework's own handling. showAd shows a loading
 * dialog first when allowed and an ad is ready. It reports failure to the AdDisplay callback when
 * no controller exists.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdFragment extends Fragment {

    /**
     * 传给广告展示管理类的 View {@link ViewGroup} 容器
     */
    private final Map<String, ViewGroup> viewGroupMap = new ConcurrentHashMap<>();
    /**
     * 是否启用 {@link #adLifecycle}
     */
    private boolean hasLifecycle;
    /**
     * 广告生命周期辅助类
     */
    private AdLifecycleHelper adLifecycle;
    /**
     * 所在的 {@link FragmentActivity}
     */
    protected FragmentActivity activity;
    /**
     * 广告展示管理类
     */
    AdDisplayController adDisplay;
    /**
     * 传给广告展示管理类的标志, 创建默认管理类后为 false
     */
    private boolean pendingLoad = true;
    /**
     * new Handler() binds to the looper of the thread that builds the fragment, and runOnMain
     * posts there.
     */
    private final Handler handler = new Handler();

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        boolean isNonNull = activity != null;
        // A hosting AdActivity shares its own controller; otherwise a default one is built. With
        // no activity, adDisplay stays null and every later callback skips it.
        if (isNonNull && activity instanceof AdActivity) {
            adDisplay = ((AdActivity) activity).getAdDisplay();
        }
        if (adDisplay == null && isNonNull) {
            createAdDisplay();
        }
    }

    /**
     * 创建默认的广告展示管理类
     * 子类可重载覆盖
     */
    protected void createAdDisplay() {
        adDisplay = new ActivityAdDisplay(activity);
        adDisplay.init(true, null);
        // After this, pendingLoad false is passed on every lifecycle call to the controller. A
        // controller taken from AdActivity keeps receiving true.
        pendingLoad = false;
    }

    public Handler getHandler() {
        return handler;
    }

    public void runOnMain(Runnable runnable) {
        getHandler().post(runnable);
    }

    @Override
    @CallSuper
    public void onResume() {
        // The same viewGroupMap goes to the controller on resume, pause and destroy. It is private
        // and never filled in this class, so it starts and stays empty here.
        if (adDisplay != null) {
            adDisplay.onResume(pendingLoad, viewGroupMap);
        }
        if (hasLifecycle && adLifecycle != null) {
            adLifecycle.onResume();
        }
        super.onResume();
    }

    @Override
    @CallSuper
    public void onPause() {
        if (adDisplay != null) {
            adDisplay.onPause(pendingLoad, viewGroupMap);
        }
        if (hasLifecycle && adLifecycle != null) {
            adLifecycle.onPause();
        }
        super.onPause();
    }

    @Override
    @CallSuper
    public void onDestroy() {
        if (adDisplay != null) {
            adDisplay.onDestroy(pendingLoad, viewGroupMap);
        }
        if (hasLifecycle && adLifecycle != null) {
            adLifecycle.onDestroy();
            // Cleared after destroy so that a later lifecycle call cannot reach the destroyed
            // helper.
            adLifecycle = null;
        }
        super.onDestroy();
    }

    @Override
    @CallSuper
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (adDisplay != null) {
            // The same handleInstanceState is used both to save and to restore state.
            adDisplay.handleInstanceState(pendingLoad, outState);
        }
        if (hasLifecycle && adLifecycle != null) {
            adLifecycle.handleInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (adDisplay != null) {
            // On restore the bundle can be null, for example on a first creation.
            adDisplay.handleInstanceState(pendingLoad, savedInstanceState);
        }
        if (hasLifecycle && adLifecycle != null) {
            adLifecycle.handleInstanceState(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    public boolean canShowAd(int networkingTime, int flag) {
        // With no controller, the answer is false rather than an exception.
        return this.adDisplay != null && adDisplay.canShowAd(networkingTime, flag);
    }

    /**
     * 展示广告
     */
    public void showAd(final AdDisplay display, boolean allowed) {
        if (adDisplay != null) {
            // Loading runs first only when allowed, MAX_DISPLAY_COUNT is positive and an ad is
            // ready. For example, with a count of 0 the controller is asked to show straight away,
            // without loading.
            if (allowed && getMaxDisplayCount() > 0 && isAdReady()) {
                // Loading, 然后展示
                showLoadingThen(new AdLoadingDialog.DismissListener() {
                    @Override
                    public void onDismissed(AdLoadingDialog dialog) {
                        // Checked again because this runs only after the loading dialog closes.
                        if (adDisplay != null) {
                            adDisplay.showAd(display, true);
                        } else if (display != null) {
                            notifyFailure(display, "AdDisplay is null");
                        }
                    }
                });
            } else {
                // 直接展示
                adDisplay.showAd(display, allowed);
            }
        } else if (display != null) {
            notifyFailure(display, "AdDisplay is null");
        }
    }

    public boolean isAdReady() {
        return adDisplay != null && adDisplay.isAdReady();
    }

    private int getMaxDisplayCount() {
        return AdConfig.MAX_DISPLAY_COUNT;
    }

    private void showLoadingThen(AdLoadingDialog.DismissListener listener) {
        // Without an AdActivity there is no loading dialog. The listener then fires at once with a
        // null dialog, and the ad is requested synchronously.
        if (activity instanceof AdActivity) {
            ((AdActivity) activity).showLoading(listener);
        } else {
            listener.onDismissed(null);
        }
    }

    private void notifyFailure(AdDisplay display, String reason) {
        if (display != null) {
            try {
                // The error is reported first, then the result, so a caller waiting on
                // onDisplayResult still finishes. Exceptions thrown by the callbacks are dropped.
                display.onDisplayError(AdEventType.NONE, reason);
                display.onDisplayResult(AdEventType.NONE);
            } catch (Throwable th) {
                //
            }
        }
    }
}
