/*
 * Keeps one interstitial ad for the whole process and loads and shows it from up to four networks
 * (ADM, FAN, DFP, MAD). loadAd starts a chain in which loadNextNetwork picks the network at
 * networkIndex in networkOrder. Each network's SDK listener reports back into LoadRelay, whose
 * onAdFailed posts the next attempt to the main handler and reports to the pending AdListener2
 * once the chain runs out. The show methods pick the first loaded network, keep the AdDisplay
 * callback, and pass SDK events back to it on the main thread; closing an ad can start a reload.
 * The listeners and the public methods all change the same state: the loading flag, retryCount,
 * networkIndex, the daily click count saved through clickStorage, and the per-network attempt
 * history.
 */
package unnamed;

import static unnamed.AdEventType.ADM;
import static unnamed.AdEventType.DFP;
import static unnamed.AdEventType.FAN;
import static unnamed.AdEventType.MAD;
import static unnamed.AdEventType.NONE;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appsupport.madnetwork.ads.a;
import androidx.appsupport.madnetwork.ads.b;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class InterstitialManager implements InterstitialController {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile InterstitialController instance;

    private final NetworkSequence networkOrder;
    /**
     * Today's counted clicks. It starts from clickStorage only when a daily limit is set, and
     * RelayonAdClosed raises it by one after a clicked ad closes.
     */
    private final AtomicInteger clickCount;
    private final InterstitialTracker clickStorage;
    private final Handler mainHandler;
    /**
     * Set by loadAd when a chain starts and cleared by resetState on almost every relay event, so
     * any SDK callback ends the loading state.
     */
    private final AtomicBoolean loading;
    /**
     * Failure history for each network, keyed by the enum name; canLoad consults it before any
     * load and reportTooFrequent is used when it refuses.
     */
    private final AttemptTracker attemptTracker;
    private final AdListener admobListener;
    private final InterstitialAdListener fanListener;
    private final AdListener dfpListener;
    private final b madListener;
    private final LoadRelay relay;

    private final Context context;
    private boolean reloadEnabled;
    /**
     * Position in networkOrder of the next network to try. loadNextNetwork advances it and wraps
     * it when it is out of range; it is rewound to 0 when a chain gives up or a show ends without
     * opening.
     */
    private int networkIndex;
    /**
     * Number of failures in the current chain, compared against the order size in
     * LoadRelay.onAdFailed to decide whether to try another network.
     */
    private int retryCount;
    /**
     * Set at construction and by markEventTime; isIntervalElapsed measures the minimum gap between
     * shows from this time.
     */
    private long lastEventTime;
    /**
     * Stays 0 until the first load, open or impression event; isStale measures ad age from this
     * time.
     */
    private long lastOpenedTime;

    // Unit Ads objects
    private InterstitialAd admobInterstitial;
    private PublisherInterstitialAd dfpInterstitial;
    private com.facebook.ads.InterstitialAd fanInterstitial;
    private a madInterstitial;
    /**
     * Display callback for the current show. It is set only when an ad is actually about to be
     * shown, and cleared after onDisplayResult runs.
     */
    private AdDisplay showCallback;
    /**
     * One-shot load callback, replaced on every loadAd and cleared after it receives onAdLoaded or
     * onAdError.
     */
    private AdListener2 loadCallback;

    /**
     * The listeners read relay only when the SDKs call them, so it does not matter that relay is
     * assigned after they are created.
     */
    private InterstitialManager(Context ctx) {
        networkOrder = NetworkSequence.getInstance();
        clickCount = new AtomicInteger();
        clickStorage = InterstitialTracker.create();
        mainHandler = new Handler();
        loading = new AtomicBoolean();
        attemptTracker = new AttemptTracker();
        admobListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                relay.onAdLoaded(ADM);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                relay.onAdFailed(ADM, AdRequests.errorMessage(error));
            }

            @Override
            public void onAdClosed() {
                // A reload happens only when reloading is on and there is either no show callback
                // or one that reports ready.
                final boolean willReload = reloadEnabled && relay.canDisplay();
                relay.onAdClosed(ADM);
                // Checked after relay.onAdClosed so a click made on this ad is already counted toward
                // the daily limit.
                if (willReload && !isClickLimitReached()) {
                    // Reloads the same network directly instead of going through loadNextNetwork,
                    // so networkIndex does not move.
                    requestAdmob();
                }
            }

            @Override
            public void onAdOpened() {
                relay.onAdOpened(ADM);
            }

            @Override
            public void onAdClicked() {
                relay.onAdClicked(ADM);
            }

            @Override
            public void onAdImpression() {
                relay.onAdImpression(ADM);
            }
        };

        fanListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // The SDK may pass a null error, so a fixed message is used in that case.
                final String msg = error != null ? error.getErrorMessage() : "unknown";
                relay.onAdFailed(FAN, msg);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                relay.onAdLoaded(FAN);
            }

            @Override
            public void onAdClicked(Ad ad) {
                relay.onAdClicked(FAN);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                relay.onAdOpened(FAN);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                final boolean willReload = reloadEnabled && relay.canDisplay();
                relay.onAdClosed(FAN);
                if (willReload && !isClickLimitReached()) {
                    requestFan();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                relay.onAdImpression(FAN);
            }
        };

        dfpListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                relay.onAdLoaded(DFP);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                relay.onAdFailed(DFP, AdRequests.errorMessage(error));
            }

            @Override
            public void onAdClosed() {
                final boolean willReload = reloadEnabled && relay.canDisplay();
                relay.onAdClosed(DFP);
                if (willReload && !isClickLimitReached()) {
                    requestDfp();
                }
            }

            @Override
            public void onAdOpened() {
                relay.onAdOpened(DFP);
            }

            @Override
            public void onAdClicked() {
                relay.onAdClicked(DFP);
            }

            @Override
            public void onAdImpression() {
                relay.onAdImpression(DFP);
            }
        };

        madListener = new b() {
            @Override
            public void a() {
                relay.onAdLoaded(MAD);
            }

            @Override
            public void b() {
                relay.onAdOpened(MAD);
            }

            @Override
            public void a(String message) {
                relay.onAdNotOpened(MAD, message);
            }

            @Override
            public void c() {
                relay.onAdClicked(MAD);
            }

            @Override
            public void d() {
                // Unlike the other networks, a closed MAD ad restarts the whole order from the
                // first network. There is no click check here because loadNextNetwork checks the
                // click limit itself.
                final boolean willReload = reloadEnabled && relay.canDisplay();
                relay.onAdClosed(MAD);
                networkIndex = 0; // reset index network, if any
                if (willReload) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextNetwork();
                        }
                    });
                }
            }

            @Override
            public void b(String s) {
                relay.onAdFailed(MAD, s);
            }
        };
        relay = new LoadRelay();
        reloadEnabled = true;
        networkIndex = 0;
        ctx = CollectionUtils.checkNotNull(ctx, "context must not be null");
        context = ctx;
        // The interval gate therefore counts from the time the manager was created until the first
        // real ad event.
        lastEventTime = System.currentTimeMillis();
        // With no daily limit set (maxClicksPerDay of 0 or less), the stored count is not read and
        // counting starts at 0.
        final int clicks = AdConfig.maxClicksPerDay > 0 ? clickStorage.getTodayCount(ctx) : 0;
        clickCount.set(clicks); // Init click count with today clicks
    }

    /**
     * The first caller's context wins and later ones are ignored. Only the application context is
     * kept, so the Activity passed in is not retained.
     */
    public static InterstitialController getInstance(Context ctx) {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Only the FAN ad gets an explicit destroy call; the other ads are just dropped. The attempt
     * history is cleared so the next load is not throttled by old failures. Callbacks, loading,
     * networkIndex and the click count are left as they are.
     */
    @Override
    public void destroy() {
        if (fanInterstitial != null) {
            try {
                fanInterstitial.destroy();
            } catch (Throwable ignored) {
                // ignore
            }
        }
        fanInterstitial = null;
        admobInterstitial = null;
        dfpInterstitial = null;
        madInterstitial = null;
        attemptTracker.clear();
    }

    @Override
    public void resetNetworkOrder() {
        setNetworkOrder(null);
    }

    @Override
    public void setNetworkOrder(List<AdEventType> order) {
        networkOrder.setOrder(getContext(), order);
    }

    /**
     * Three outcomes. An ineligible request fails at once with NONE; an ad that is already loaded
     * is reported without a new request; otherwise a new chain starts unless one is already
     * running. getLoadedNetwork does not check MAD, so a loaded MAD ad still leads to a new chain.
     */
    @Override
    public void loadAd(AdListener2 callback) {
        this.loadCallback = callback;
        if (AdEligibility.isInvalid(getContext())) {
            if (Logger.isLoggingEnabled()) {
                Logger.logError("Interstitial: Invalid ad request");
            }
            relay.dispatchLoadError(NONE, "Interstitial: Invalid ad request");
            return;
        }

        final AdEventType curNet = getLoadedNetwork();
        if (AdEventType.isValid(curNet)) // check if an ad has loaded?
        {
            logLoadState(curNet, false);
            relay.dispatchLoaded(curNet);
        } else if (!loading.get()) {
            loading.set(true);
            // Starting from 0 gives the chain up to one attempt per entry in the order before
            // LoadRelay gives up.
            retryCount = 0; // reset retry count
            loadNextNetwork();
        } else if (Logger.isLoggingEnabled()) {
            Logger.logError("Interstitial is loading.");
        }
    }

    @Override
    public void setReloadEnabled(boolean enabled) {
        reloadEnabled = enabled;
    }

    @Override
    public void showIfIntervalElapsed(final AdDisplay callback, int networkingTime) {
        if (isIntervalElapsed(networkingTime)) {
            show(callback, true);
        } else if (callback != null) {
            callback.onDisplayError(AdEventType.NONE, "The Ad not allowed to display");
            callback.onDisplayResult(AdEventType.NONE);
        }
    }

    @Override
    public void show(AdDisplay callback, boolean allowed) {
        // With allowed false this always reports an error and never shows.
        if (allowed && !AdEligibility.isInvalidByConfig(getContext()) && hasLoadedAd()) {
            // The callback is stored only on this path, so a refused show never replaces a
            // callback that is still pending.
            this.showCallback = callback;
            showAd();
        } else if (callback != null) {
            callback.onDisplayError(AdEventType.NONE, "The Ad not loaded or Not allowed to display");
            callback.onDisplayResult(AdEventType.NONE);
        }
    }

    @Override
    public void showFromNetworks(final AdDisplay callback, final List<AdEventType> order) {
        // Same gate as show without the caller's flag, but the network is then chosen only from
        // the given order.
        final boolean allowed = !AdEligibility.isInvalidByConfig(getContext()) && hasLoadedAd();
        if (allowed) {
            this.showCallback = callback;
            showIfAllowed(order);
        } else if (callback != null) {
            callback.onDisplayError(AdEventType.NONE, "The Ad is not loaded");
            callback.onDisplayResult(AdEventType.NONE);
        }
    }

    /**
     * True if any of the four networks reports an ad. Anything thrown by an SDK check counts as
     * not loaded.
     */
    public boolean hasLoadedAd() {
        try {
            return (admobInterstitial != null && admobInterstitial.isLoaded()) ||
                    (fanInterstitial != null && fanInterstitial.isAdLoaded()) ||
                    (dfpInterstitial != null && dfpInterstitial.isLoaded()) ||
                    (madInterstitial != null && madInterstitial.a());
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * True once 3000000 ms (50 minutes) have passed since the last load, open or impression. It
     * stays false until the first such event.
     */
    public boolean isStale() {
        if (lastOpenedTime > 0) {
            final long intervalTime = System.currentTimeMillis() - lastOpenedTime;
            return intervalTime >= 3000000L;
        }
        return false;
    }

    @Override
    public boolean isFacebookAdReady() {
        try {
            return fanInterstitial != null &&
                    fanInterstitial.isAdLoaded() &&
                    !fanInterstitial.isAdInvalidated();
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public boolean isIntervalElapsed(int networkingTime) {
        if (lastEventTime > 0) {
            final long intervalTime = System.currentTimeMillis() - lastEventTime;
            return intervalTime >= AdConfig.minIntervalMillis + networkingTime;
        }
        return false;
    }

    /**
     * Checks networks in the order ADM, FAN, DFP and returns null when none is ready; MAD is never
     * returned.
     */
    private AdEventType getLoadedNetwork() {
        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            return ADM;
        }
        if (fanInterstitial != null && fanInterstitial.isAdLoaded() && !fanInterstitial.isAdInvalidated()) {
            return FAN;
        }
        if (dfpInterstitial != null && dfpInterstitial.isLoaded()) {
            return DFP;
        }
        return null;
    }

    private void logLoadStart(AdEventType type) {
        logLoadState(type, true);
    }

    /**
     * The index shown has already been advanced by loadNextNetwork. For example, loading the
     * second of three networks logs "current index: 2/3". Any error while building the message is
     * swallowed so logging cannot break a load.
     */
    private void logLoadState(AdEventType type, boolean start) {
        if (Logger.isLoggingEnabled()) {
            try {
                StringBuilder sb = new StringBuilder();
                String msg = start ? "Interstitial is loading" : "Interstitial has been loaded";
                msg += " [net: " + type.name() + ", " +
                        "current index: " + networkIndex + "/" + networkOrder.count(true) + ", " +
                        "list: " + networkOrder.getList(true) + "]";
                sb.append(msg);
                Logger.logVerbose(sb.toString());
            } catch (Throwable ignored) {
            }
        }
    }

    private boolean canLoad(AdEventType type) {
        return attemptTracker.canLoad(type.name());
    }

    /**
     * Failures are recorded only while the device is connected, so failing offline does not count
     * toward throttling.
     */
    private void recordAttempt(AdEventType type) {
        if (NetworkUtils.isConnected(getContext()))
        {
            attemptTracker.recordFailure(type.name());
        }
    }

    /**
     * A successful load wipes this network's failure history, so throttling is based only on
     * failures since the last success.
     */
    private void recordSuccess(AdEventType type) {
        attemptTracker.reset(type.name());
    }

    /**
     * Goes through relay.onAdFailed, so a refusal is recorded as another attempt and moves the
     * chain on to the next network just as a real failure would.
     */
    private void reportTooFrequent(AdEventType type) {
        final String message = "Ad was re-loaded too frequently. " +
                "Try again it after 5s, 30s or bigger";
        relay.onAdFailed(type, message);
    }

    /**
     * A limit of 0 or less turns the check off. Otherwise loading stops only once clicks exceed
     * the limit: with a limit of 3, three clicks still allow loading and a fourth blocks it.
     */
    private boolean isClickLimitReached() {
        final int clicks = clickCount.get();
        final int maxPerDay = AdConfig.maxClicksPerDay;
        return maxPerDay > 0 && clicks > maxPerDay;
    }

    private void loadNextNetwork() {
        // Checked before any network is touched. The error goes straight to the load callback and
        // does not count as a network failure.
        if (isClickLimitReached()) {
            final int maxPerDay = AdConfig.maxClicksPerDay;
            final int clicks = clickCount.get();
            final String reason = "Can't load ad, click " + clicks + " times " +
                    "and exceeded " + maxPerDay + " times per day.";
            if (Logger.isLoggingEnabled()) {
                Logger.logError(reason);
            }
            relay.dispatchLoadError(NONE, reason);
            return;
        }

        // Also covers an order that shrank since the last call. For example, with a count of 3 and
        // an index of 3, loading restarts at the first network.
        if (networkIndex < 0 || networkIndex >= networkOrder.count(true)) {
            networkIndex = 0; // default to first network
        }
        AdEventType type = networkOrder.get(networkIndex, true);
        // An invalid entry falls back to ADM, the same network the switch's default case uses.
        type = !AdEventType.isValid(type) ? AdEventType.ADM : type;

        // increment current index
        networkIndex += 1;
        switch (type) {
            default:
            case ADM:
                loadAdmob();
                break;
            case FAN:
                loadFan();
                break;
            case DFP:
                loadDfp();
                break;
            case MAD:
                loadMad();
                break;
        }
    }

    /**
     * Tries one network in the order ADM, FAN, DFP, MAD. A show call that throws is reported as
     * not opened and then closed, which still sends the closing onDisplayResult to the caller.
     */
    private void showAd() {
        boolean opened = false;
        try {
            if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                // order: ADM -> FAN -> DFP -> MAD
                try {
                    admobInterstitial.show();
                    opened = true;
                } catch (Throwable t) {
                    relay.onAdNotOpened(ADM, t.getMessage());
                    relay.onAdClosed(ADM);
                }
            } else if (fanInterstitial != null && fanInterstitial.isAdLoaded()) {
                // order: ADM -> FAN -> DFP -> MAD
                try {
                    opened = showFan();
                } catch (Throwable t) {
                    relay.onAdNotOpened(FAN, t.getMessage());
                    relay.onAdClosed(FAN);
                }
            } else if (dfpInterstitial != null && dfpInterstitial.isLoaded()) {
                // order: ADM -> FAN -> DFP -> MAD
                try {
                    dfpInterstitial.show();
                    opened = true;
                } catch (Throwable t) {
                    relay.onAdNotOpened(DFP, t.getMessage());
                    relay.onAdClosed(DFP);
                }
            } else if (madInterstitial != null && madInterstitial.a()) {
                // order: ADM -> FAN -> DFP -> MAD
                try {
                    madInterstitial.d();
                    opened = true;
                } catch (Throwable t) {
                    relay.onAdNotOpened(MAD, t.getMessage());
                    relay.onAdClosed(MAD);
                }
            } else {
                relay.onAdNotOpened(NONE, "Ads not found to display");
                relay.onAdClosed(NONE);
            }
        } catch (Throwable t) {
            relay.onAdNotOpened(NONE, t.getMessage());
            relay.onAdClosed(NONE);
        }

        // Trigger a re-load if need (a bit complicated)
        if (!opened && reloadEnabled && !loading.get() && relay.isReadyForDisplay()) {
            // Runs only when nothing opened. isReadyForDisplay still sees the callback passed to
            // show, because dispatchClosed clears it only inside a posted runnable. After a
            // successful show, the close listener handles reloading instead.
            networkIndex = 0; // reset index network, if any
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadNextNetwork();
                }
            });
        }
    }

    /**
     * Checks networks in the order ADM, DFP, FAN, MAD, limited to networks in networkQueue. ADM
     * and DFP are both skipped when the ADM ad's response came through the Facebook mediation
     * adapter. For example, with queue [ADM, FAN], a mediated ADM ad and a loaded FAN ad, the FAN
     * ad is shown.
     */
    private void showIfAllowed(List<AdEventType> networkQueue) {
        boolean opened = false;
        try {
            if (admobInterstitial != null && admobInterstitial.isLoaded() &&
                    NetworkFilter.contains(networkQueue, ADM) && !isFacebookMediated()) {
                // order: ADM -> DFP -> FAN -> MAD
                try {
                    admobInterstitial.show();
                    opened = true;
                } catch (Throwable t) {
                    relay.onAdNotOpened(ADM, t.getMessage());
                    relay.onAdClosed(ADM);
                }
            } else if (dfpInterstitial != null && dfpInterstitial.isLoaded() &&
                    NetworkFilter.contains(networkQueue, DFP) && !isFacebookMediated()) {
                try {
                    dfpInterstitial.show();
                    opened = true;
                } catch (Throwable t) {
                    relay.onAdNotOpened(DFP, t.getMessage());
                    relay.onAdClosed(DFP);
                }
            } else if (fanInterstitial != null && fanInterstitial.isAdLoaded() &&
                    NetworkFilter.contains(networkQueue, FAN)) {
                try {
                    opened = showFan();
                } catch (Throwable t) {
                    relay.onAdNotOpened(FAN, t.getMessage());
                    relay.onAdClosed(FAN);
                }
            } else if (madInterstitial != null && madInterstitial.a() &&
                    NetworkFilter.contains(networkQueue, MAD)) {
                try {
                    madInterstitial.d();
                    opened = true;
                } catch (Throwable t) {
                    relay.onAdNotOpened(MAD, t.getMessage());
                    relay.onAdClosed(MAD);
                }
            } else {
                relay.onAdNotOpened(NONE, "Ads not found to display");
                relay.onAdClosed(NONE);
            }
        } catch (Throwable t) {
            relay.onAdNotOpened(NONE, t.getMessage());
            relay.onAdClosed(NONE);
        }

        // Trigger a re-load if need (a bit complicated)
        if (!opened && reloadEnabled && !loading.get() && relay.isReadyForDisplay()) {
            networkIndex = 0; // reset index network, if any
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadNextNetwork();
                }
            });
        }
    }

    /** Shows the loaded FAN ad and reports an expired one as not opened. */
    private boolean showFan() {
        boolean shown = fanInterstitial.show();
        if (!shown) {
            relay.onAdNotOpened(FAN, "Ad is not shown");
            relay.onAdClosed(FAN);
        }
        return shown;
    }

    /**
     * Reads the adapter class name from the ADM response info, falling back to the older getter on
     * the ad itself. It is true only for the two Facebook adapter class names, and anything thrown
     * counts as false.
     */
    private boolean isFacebookMediated() {
        try {
            final ResponseInfo info = admobInterstitial != null ? admobInterstitial.getResponseInfo() : null;
            String adapterClass = info != null ? info.getMediationAdapterClassName() : null;
            if (adapterClass == null) {
                adapterClass = admobInterstitial != null ? admobInterstitial.getMediationAdapterClassName() : null;
            }
            if (adapterClass != null) {
                if (adapterClass.equals("com.google.ads.mediation.facebook.FacebookAdapter") ||
                        adapterClass.equals("com.google.ads.mediation.facebook.FacebookMediationAdapter")) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Builds the ADM ad once and attaches its listener at creation. Later calls reuse it, and
     * throttling is checked before any request.
     */
    private void loadAdmob() {
        if (ConfigValidator.isConfigured(AdConfig.admobUnitId)) {
            try {
                if (admobInterstitial == null) {
                    admobInterstitial = new InterstitialAd(context);
                    admobInterstitial.setAdUnitId(AdConfig.admobUnitId);
                    admobInterstitial.setAdListener(admobListener);
                }
                if (!canLoad(ADM)) {
                    reportTooFrequent(ADM); // Report error
                } else if (!admobInterstitial.isLoading() &&
                        !admobInterstitial.isLoaded() ||
                        isStale()) {
                    // This branch runs when the ad is (neither loading nor loaded) or isStale(),
                    // because && binds tighter than ||. So a loaded ad older than 50 minutes is
                    // requested again.
                    requestAdmob();
                } else {
                    logLoadState(ADM, false);
                    relay.dispatchLoaded(ADM); // dispatch loaded event
                }
            } catch (Throwable throwable) {
                relay.onAdFailed(ADM, throwable.getMessage());
            }
        } else {
            relay.onAdFailed(ADM, "UnitID has not been configured");
        }
    }

    /**
     * The result arrives later through admobListener; only a synchronous throw is reported here as
     * a failure.
     */
    private void requestAdmob() {
        if (admobInterstitial != null) {
            try {
                logLoadStart(ADM);
                admobInterstitial.loadAd(AdRequests.build());
            } catch (Throwable throwable) {
                relay.onAdFailed(ADM, throwable.getMessage());
            }
        } else {
            relay.onAdFailed(ADM, "Interstitial must be not null");
        }
    }

    /**
     * The FAN ad is built once for the configured placement. Unlike ADM and DFP, its listener is
     * attached on every request instead of at creation.
     */
    private void loadFan() {
        if (ConfigValidator.isConfigured(AdConfig.fanPlacementId)) {
            try {
                if (fanInterstitial == null) {
                    fanInterstitial = new com.facebook.ads.InterstitialAd(context, AdConfig.fanPlacementId);
                }
                // If the ad has expired or has not been received, load it again.
                // An expired ad can no longer be shown to the user.
                boolean needed = fanInterstitial.isAdInvalidated() || !fanInterstitial.isAdLoaded();
                // A loaded, still valid ad is also refreshed once it is stale.
                if (!needed && fanInterstitial.isAdLoaded() && isStale()) {
                    needed = true;
                }
                if (!canLoad(FAN)) {
                    reportTooFrequent(FAN); // report error
                } else if (needed) {
                    requestFan(); // load new ad
                } else {
                    logLoadState(FAN, false);
                    relay.dispatchLoaded(FAN);
                }
            } catch (Throwable throwable) {
                relay.onAdFailed(FAN, throwable.getMessage());
            }
        } else {
            relay.onAdFailed(FAN, "PlacementID has not been configured");
        }
    }

    /**
     * The listener goes in through the load config builder, so every request, including
     * close-triggered reloads, attaches fanListener again.
     */
    private void requestFan() {
        if (fanInterstitial != null) {
            try {
                logLoadStart(FAN);
                final com.facebook.ads.InterstitialAd.InterstitialAdLoadConfigBuilder setter =
                        fanInterstitial.buildLoadAdConfig();
                fanInterstitial.loadAd(setter.withAdListener(fanListener).build());
            } catch (Throwable throwable) {
                relay.onAdFailed(FAN, throwable.getMessage());
            }
        } else {
            relay.onAdFailed(FAN, "Interstitial must be not null");
        }
    }

    /**
     * Same flow as loadAdmob but with the DFP ad, the DFP unit id and DfpAdRequests.
     */
    private void loadDfp() {
        if (ConfigValidator.isConfigured(AdConfig.dfpUnitId)) {
            try {
                if (dfpInterstitial == null) {
                    dfpInterstitial = new PublisherInterstitialAd(context);
                    dfpInterstitial.setAdUnitId(AdConfig.dfpUnitId);
                    dfpInterstitial.setAdListener(dfpListener);
                }
                if (!canLoad(DFP)) {
                    reportTooFrequent(DFP); // Report error
                } else if (!dfpInterstitial.isLoading() &&
                        !dfpInterstitial.isLoaded() ||
                        isStale()) {
                    requestDfp(); // load new ad
                } else {
                    logLoadState(DFP, false);
                    relay.dispatchLoaded(DFP);
                }
            } catch (Throwable throwable) {
                relay.onAdFailed(DFP, throwable.getMessage());
            }
        } else {
            relay.onAdFailed(DFP, "UnitID has not been configured");
        }
    }

    private void requestDfp() {
        if (dfpInterstitial != null) {
            try {
                logLoadStart(DFP);
                dfpInterstitial.loadAd(DfpAdRequests.build());
            } catch (Throwable throwable) {
                relay.onAdFailed(DFP, throwable.getMessage());
            }
        } else {
            relay.onAdFailed(DFP, "Interstitial must be not null");
        }
    }

    /**
     * Needs no configured id. The ad is created once and madListener is registered on it. When
     * either b() or a() returns true, loaded is dispatched without a new request.
     */
    private void loadMad() {
        try {
            if (madInterstitial == null) {
                madInterstitial = new a(context);
                madInterstitial.a(madListener);
            }
            if (!canLoad(MAD)) {
                reportTooFrequent(MAD); // report error
            } else if (madInterstitial.b() || madInterstitial.a()) {
                logLoadState(MAD, false);
                relay.dispatchLoaded(MAD);
            } else {
                requestMad(); // load Ad
            }
        } catch (Throwable throwable) {
            relay.onAdFailed(MAD, throwable.getMessage());
        }
    }

    private void requestMad() {
        if (madInterstitial != null) {
            try {
                logLoadStart(MAD);
                madInterstitial.c();
            } catch (Throwable throwable) {
                relay.onAdFailed(MAD, throwable.getMessage());
            }
        } else {
            relay.onAdFailed(MAD, "Interstitial must be not null");
        }
    }

    /**
     * Turns SDK events into state updates and passes them to showCallback on the main handler.
     */
    private class DisplayRelay {

        /**
         * Set by a click only when a daily limit exists and consumed on close, so an ad counts at
         * most one click. For example, two clicks before closing add 1.
         */
        private boolean clickPending;

        DisplayRelay() {
        }

        /**
         * True when no show is pending; the close listeners use it to decide on reloading.
         */
        boolean canDisplay() {
            return showCallback == null ||
                    showCallback.isReady();
        }

        /**
         * Unlike canDisplay, this is false when there is no callback; the show methods use it to
         * decide on reloading after a failed show.
         */
        boolean isReadyForDisplay() {
            return showCallback != null &&
                    showCallback.isReady();
        }

        /**
         * The callback is checked again inside the runnable because it may have been cleared
         * before the runnable runs. It is cleared only after onDisplayResult returns, so a
         * callback that throws stays set.
         */
        private void dispatchClosed(final AdEventType type) {
            if (showCallback != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (showCallback != null) {
                            try {
                                showCallback.onDisplayResult(type);
                                showCallback = null;
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        private void dispatchClicked(final AdEventType type) {
            if (showCallback != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (showCallback != null) {
                            try {
                                showCallback.onDisplayClicked(type);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        private void dispatchOpened(final AdEventType type) {
            if (showCallback != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (showCallback != null) {
                            try {
                                showCallback.onDisplayOpened(type);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        private void dispatchError(final AdEventType type, final String msg) {
            if (showCallback != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (showCallback != null) {
                            try {
                                showCallback.onDisplayError(type, msg);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        /**
         * A successful load ends the loading state, refreshes both timestamps and clears this
         * network's failure history.
         */
        void onAdLoaded(AdEventType type) {
            if (Logger.isLoggingEnabled()) {
                Logger.logVerbose(type.name() + ", Interstitial loaded");
            }
            resetState();
            markEventTime();
            recordSuccess(type); // Reset request history
        }

        /**
         * The base version only logs and records the attempt; LoadRelay adds the chaining.
         */
        void onAdFailed(AdEventType type, String msg) {
            if (Logger.isLoggingEnabled()) {
                Logger.logError(type.name() + ", Interstitial failed. msg: " + msg);
            }
            recordAttempt(type); // Increase request history count
        }

        /**
         * Saves the new daily count right away, so the limit still holds after a restart. When no
         * click was pending, the log shows 0.
         */
        void onAdClosed(AdEventType type) {
            int clicks = 0;
            if (clickPending) {
                clicks = clickCount.incrementAndGet();
                clickStorage.saveTodayCount(getContext(), clicks);
                clickPending = false;
            }
            if (Logger.isLoggingEnabled()) {
                Logger.logVerbose(type.name() + ", Interstitial closed, click: " + clicks);
            }
            resetState();
            dispatchClosed(type);
        }

        /**
         * With no daily limit, clicks are still passed to the callback but never counted.
         */
        void onAdClicked(AdEventType type) {
            clickPending = AdConfig.maxClicksPerDay > 0;
            if (Logger.isLoggingEnabled()) {
                Logger.logVerbose(type.name() + ", Interstitial clicked");
            }
            resetState();
            dispatchClicked(type);
        }

        void onAdOpened(AdEventType type) {
            if (Logger.isLoggingEnabled()) {
                Logger.logVerbose(type.name() + ", Interstitial opened");
            }
            resetState();
            markEventTime();
            dispatchOpened(type);
        }

        void onAdNotOpened(AdEventType type, String msg) {
            if (Logger.isLoggingEnabled()) {
                Logger.logVerbose(type.name() + ", Interstitial is not opened");
            }
            resetState();
            dispatchError(type, msg);
        }

        void onAdImpression(AdEventType type) {
            if (Logger.isLoggingEnabled()) {
                Logger.logVerbose(type.name() + ", Interstitial impressions");
            }
            resetState();
            markEventTime();
        }

        /**
         * Refreshes both the interval gate and the staleness clock; isStale and isIntervalElapsed
         * read these.
         */
        void markEventTime() {
            lastEventTime = System.currentTimeMillis();
            lastOpenedTime = System.currentTimeMillis();
            retryCount = 0;
        }

        void resetState() {
            retryCount = 0;
            loading.set(false); // reset loading state
        }
    }

    /**
     * Adds one-shot delivery to the load callback and moving on to the next network after a
     * failure.
     */
    private class LoadRelay extends DisplayRelay {
        private LoadRelay() {
            super();
        }

        /**
         * Clears loading before posting. The callback is dropped after it succeeds; an exception
         * is swallowed and leaves it set.
         */
        private void dispatchLoaded(final AdEventType type) {
            resetState(); // reset state before dispatching the callback
            if (loadCallback != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadCallback != null) {
                            try {
                                loadCallback.onAdLoaded(type);
                                loadCallback = null;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                });
            }
        }

        private void dispatchLoadError(final AdEventType type, final String msg) {
            resetState(); // reset state before dispatching the callback
            if (loadCallback != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadCallback != null) {
                            try {
                                loadCallback.onAdError(type, msg);
                                loadCallback = null;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                });
            }
        }

        /**
         * State is updated before the load callback is posted, so the callback sees loading
         * already cleared.
         */
        @Override
        public void onAdLoaded(AdEventType type) {
            super.onAdLoaded(type);
            // we have an ad the show
            dispatchLoaded(type);
        }

        /**
         * For example, with three networks the first two failures raise retryCount to 1 and 2 and
         * each posts another load, and the third reports the error. With one network, the error is
         * reported at once. The next load is posted, not called directly, so it starts after the
         * current SDK callback returns.
         */
        @Override
        public void onAdFailed(AdEventType type, String msg) {
            super.onAdFailed(type, msg);
            // Try next network, if any
            final int size = networkOrder.count(true);
            if (size > 1 && ++retryCount < size) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadNextNetwork();
                    }
                });
            } else {
                // Rewinding means the next loadAd starts again from the first network.
                networkIndex = 0; // rewind
                retryCount = 0; // reset retryCount
                dispatchLoadError(type, msg);
            }
        }
    }
}
