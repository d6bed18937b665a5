/*
 * Rotates several banner ads inside one shared bottom container that is attached to the top
 * activity's content view. Ad unit ids come from manifest metadata or remote config; each becomes
 * an MkBanner kept in mContainer, and the banners are preloaded one second apart through a
 * main-thread handler. Once show attaches the container, a one-shot scheduled task posts a
 * check-turn message every mTurnInterval seconds, and the handler swaps the top banner and
 * schedules the next turn. A click sets a flag so the next resume or load shows another banner at
 * once, while remove, interruptRequests and destory stop rotation by cancelling the pending task.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.view.MkAdContainer;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MkMultipleBanners extends BaseBanner implements
        BaseBanner.BannerViewLifecycleCallback, MkInnerBannerListener {
    /**
     * Log tag shared by every message in this class.
     */
    private final static String TAG = "BannerLog";
    /**
     * Default rotation period in seconds, used when no remote config is available.
     */
    private final static int TURN_INTERVAL = 15;
    private static MkMultipleBanners instance = null;
    /**
     * Banners in rotation order; the same list is handed to each MkBanner through setContainer,
     * and each banner's index is expected to match its position here.
     */
    private List<MkBanner> mContainer = new ArrayList<MkBanner>();
    private MkAdContainer mAdviewsParent;
    private long mTimeCounter = 0;
    /**
     * Rotation period in seconds; multiplied by 1000 wherever a millisecond delay is needed.
     */
    private int mTurnInterval = TURN_INTERVAL;
    /**
     * Index of the banner currently shown on top, or -1 when none has been shown yet;
     * getNextBanner returns null for -1.
     */
    private int mLastBannerIndex = -1;
    private Handler mHandler;
    /**
     * Set when startCheckTurns finds the container empty of child views, so handleAutoShow can
     * retry scheduling later.
     */
    private boolean needAutoShow = false;
    private Timer mCheckTurnTimer;
    private boolean bInited = false;
    /**
     * True between a banner click and the next resume or load that shows a replacement; it also
     * stops getNextBanner from falling back to the clicked banner.
     */
    private boolean bResumedAfterClicked = false;
    /**
     * Counts initial preload messages handled, so the banner queue timer starts once the whole
     * list has been preloaded.
     */
    private int mInitPreloadFinishedCounter = 0;
    /**
     * Pending check-turn task; non-null means a rotation turn is scheduled.
     */
    ScheduledFuture<?> mScheduledFuture = null;

    /**
     * Builds the container view and handler, then registers this object for activity pause and
     * resume callbacks.
     */
    protected MkMultipleBanners() {
        super();
        initBanner();
        setBannerViewLifecycleCallback(this);
    }

    protected MkMultipleBanners(Context context) {
        super(context);
        initBanner();
        setBannerViewLifecycleCallback(this);
    }

    /**
     * Double-checked lock so concurrent first callers build a single instance; destory clears it
     * so the next call builds a fresh one.
     */
    public static MkMultipleBanners getInstance() {
        if (instance == null) {
            synchronized (MkMultipleBanners.class) {
                if (instance == null) {
                    instance = new MkMultipleBanners();
                }
            }
        }
        return instance;
    }

    @Deprecated
    public static MkMultipleBanners getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleBanners(context);
        }
        return instance;
    }

    /**
     * Create ads parent view
     */
    private void creatAdsViewParent() {
        // The container is built from the application context, so it can be moved between
        // activities by show.
        CustomActivityManager activityMan = CustomActivityManager.getInstance();
        Context context = activityMan.getApplicationContext();
        if (context == null) {
            TLog.e(TAG, "Banner inited error!!!!!");

            // With no context the container stays null, and show, startCheckTurns and getAdView
            // then have no view to work with.
            return;
        }
        // Phone size is 320x50 dp; tablets take their size from AppUtils, and a null result leaves
        // the container unbuilt.
        int adWidth = 320, adHeight = 50;
        if (AppUtils.isTablet(context)) {
            int[] ads = AppUtils.getAdjustBannerSize4Tablet(context);
            if (ads == null) {
                TLog.e(TAG, "Get banner size for tablet wrong!!!!!");

                return;
            }
            adWidth = ads[0];
            adHeight = ads[1];
        }
        float pWidth = AppUtils.convertDpToPixel(adWidth);
        float pHeight = AppUtils.convertDpToPixel(adHeight);
        mAdviewsParent = new MkAdContainer(context);
        // Only the height is taken from the ad size: the width fills the parent and the view sits
        // at bottom center, e.g. 50 dp becomes 50 px at density 1.0 or 150 px at 3.0.
        adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) pHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mAdviewsParent.setLayoutParams(adViewLayoutParams);
        mAdviewsParent.setBackgroundColor(Color.BLACK);
        // Kept hidden until show attaches it.
        mAdviewsParent.setVisibility(View.GONE);
    }

    private int getAdsCount() {
        return mContainer.size();
    }

    /**
     * Reads a comma-separated id list and builds one MkBanner per non-empty entry, in list order.
     */
    private void initBannerIds() {
        CustomActivityManager activityMan = CustomActivityManager.getInstance();
        Context context = activityMan.getApplicationContext();
        String bannerIds = null;
        // Test-ads mode leaves bannerIds null, so no banners are created.
        if (AppUtils.isTestAds(context)) {
            bannerIds = null;
        } else {
            int unitCount = getAdsCount();
            String metaKey = null;
            AdsManager adsManager = AdsManager.getInstance();
            if (AppUtils.isTablet(context)) {
                metaKey = "Pad Banner";
            } else {
                metaKey = "Phone Banner";
            }
            AdsRemoteConfig remoteConf = adsManager.getRemoteConfig();
            // Manifest metadata is read first, but any present remote config replaces it, even
            // when the remote value is null.
            bannerIds = AppUtils.getMetaData(context, metaKey);
            // If there is an OTA banner ids
            if (remoteConf != null) {
                if (AppUtils.isTablet(context)) {
                    // Pad Banner, tablet
                    bannerIds = remoteConf.getPadBannerIds();
                } else {
                    // Phone
                    bannerIds = remoteConf.getPhoneBannerIds();
                }
            }
            // The reload interval given to each banner below uses this value, so it must be set
            // before the loop.
            mTurnInterval = remoteConf != null ? remoteConf.getBannerRefreshTimer() : TURN_INTERVAL;
        }
        if (bannerIds != null) {
            // Banner id list is split by comma (,)
            String[] adUnits = bannerIds.split(",");
            if (adUnits != null) {
                AdUnitEntry adUnitEntry = null;
                MkBanner bannerInstance = null;
                for (int i = 0; i < adUnits.length; i++) {
                    String adUnit = adUnits[i].trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + adUnit);
                    // Blank entries such as the middle of "a, ,b" are skipped, yet the loop index
                    // still advances.
                    if (TextUtils.isEmpty(adUnit)) {
                        continue;
                    }
                    adUnitEntry = AdUnitEntry.createAdUnitEntry(adUnit);
                    bannerInstance = new MkBanner.Builder(context)
                            .setManager(this)
                            .setMkInnerBannerListener(this)
                            .setAdListener(adsListener)
                            .setAdVendor(adUnitEntry.getVendor())
                            .setAdUnitId(adUnitEntry.getAdUnitId())
                            .setExtra(adUnitEntry.getExtra())
                            .setAdPrefix(adUnitEntry.getPrefix())
                            .setContainer(mContainer)
                            .setAdViewParent(mAdviewsParent)
                            .setReloadInterval(mTurnInterval * 1000)
                            .setIndex(i)
                            .build();
                    // Relies on MkBanner.equals, so an entry equal to one already listed is not
                    // added twice.
                    if (mContainer != null && !mContainer.contains(bannerInstance)) {
                        mContainer.add(bannerInstance);
                    }
                }
                // When entries were skipped, indices are renumbered to list positions; for "a,
                // ,b", b is built with index 2 and becomes 1, which keeps
                // mContainer.get(getIndex()) valid.
                if (mContainer.size() != adUnits.length) {
                    for (int i = 0; i < mContainer.size(); i++) {
                        MkBanner banner = mContainer.get(i);
                        if (banner != null) {
                            banner.setIndex(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the listener in the base class and forwards it to every banner already built.
     */
    @Override
    public void setAdsListener(final AdsListener adsListener) {
        super.setAdsListener(adsListener);
        if (mContainer != null && !mContainer.isEmpty()) {
            for (MkBanner bannerInstance : mContainer) {
                bannerInstance.setAdsListener(adsListener);
            }
        }
    }

    /**
     * Initiate banner ad.
     */
    @Override
    protected void initBanner() {
        // Only builds the container once; the handler is likewise created only when missing.
        if (mAdviewsParent == null) {
            creatAdsViewParent();
        }
        initHandler();
    }

    @Override
    public boolean isLoad() {
        // True if any banner holds a loaded ad that has not expired, otherwise defers to the base
        // class.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (MkBanner instance : mContainer) {
                if (instance.isLoad() && !instance.isAdExpired()) {
                    return true;
                }
            }
        }
        return super.isLoad();
    }

    @Override
    public void preload() {
        // Ids are read only on the first preload, so later calls reuse the same banner list.
        if (!bInited) {
            initBannerIds();
            bInited = true;
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Orders banners as DFP first, then DFP_CUSTOM_PROMO, then all others, keeping
                // list order within each group.
                if (mContainer != null && !mContainer.isEmpty()) {
                    List<MkBanner> vendorPriorityContainerList = new ArrayList<>();
                    MkBanner bannerInstance = null;
                    List<MkBanner> customPromoList = new ArrayList<>();
                    List<MkBanner> otherList = new ArrayList<>();

                    for (int i = 0; i < mContainer.size(); i++) {
                        bannerInstance = mContainer.get(i);
                        if (bannerInstance.getAdVendor() == AdVendor.DFP) {
                            vendorPriorityContainerList.add(bannerInstance);
                        } else {
                            if (bannerInstance.getAdVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                                customPromoList.add(bannerInstance);
                            } else {
                                otherList.add(bannerInstance);
                            }
                        }
                    }
                    if (!customPromoList.isEmpty()) {
                        vendorPriorityContainerList.addAll(customPromoList);
                    }
                    if (!otherList.isEmpty()) {
                        vendorPriorityContainerList.addAll(otherList);
                    }
                    // Preload each banner one second after the previous one
                    for (int i = 0; i < vendorPriorityContainerList.size(); i++) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = vendorPriorityContainerList.get(i);
                        msg.what = 60005;
                        mHandler.sendMessageDelayed(msg, i * 1000);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void show() {
        BaseApplication.runOnUiThread(() -> {
            if (isDebug) {
                TLog.i(TAG, "JavaLog show Banner Ads.");
            }
            // Not attached yet: restore the stored layout, find the top activity's content view if
            // none is known, and add the container there.
            if (mAdviewsParent != null && mAdviewsParent.getParent() == null) {
                mAdviewsParent.setLayoutParams(adViewLayoutParams);
                mAdviewsParent.setVisibility(View.VISIBLE);
                mAdviewsParent.setRemoved(false);
                if (adViewContainer == null) {
                    CustomActivityManager activityMan = CustomActivityManager.getInstance();
                    Activity activity = activityMan.getTopActivity();
                    if (activity != null) {
                        adViewContainer = activity.findViewById(android.R.id.content);
                    }
                }
                // With no content view found the container is made visible but never added, and no
                // expanded callback is sent.
                if (adViewContainer != null) {
                    adViewContainer.addView(mAdviewsParent);
                    if (mContainer != null && !mContainer.isEmpty()) {
                        for (int i = 0, size = mContainer.size(); i < size; i++) {
                            MkBanner bannerInstance = mContainer.get(i);
                            // Banners paused by remove are resumed before the rotation starts.
                            if (bannerInstance != null && !bannerInstance.isActive()) {
                                bannerInstance.resume();
                            }
                        }
                    }
                    startCheckTurns();
                    if (adsListener != null) {
                        adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                    }
                }
            } else if (mAdviewsParent != null) {
                mAdviewsParent.setVisibility(View.VISIBLE);
                mAdviewsParent.setRemoved(false);
                if (adsListener != null) {
                    adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                }
                // Already attached: start rotation only when no turn is pending, so repeated show
                // calls do not restart the countdown.
                if (mScheduledFuture == null) {
                    startCheckTurns();
                }
                if (mContainer != null && !mContainer.isEmpty()) {
                    for (int i = 0, size = mContainer.size(); i < size; i++) {
                        MkBanner bannerInstance = mContainer.get(i);
                        if (bannerInstance != null && !bannerInstance.isActive()) {
                            bannerInstance.resume();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void destory() {
        cancelTurnsTimer();
        remove();
        if (mContainer != null && !mContainer.isEmpty()) {
            for (MkBanner instance : mContainer) {
                instance.destory();
            }
            mContainer.clear();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // The next getInstance call will build a new instance with a fresh container and handler.
        instance = null;
    }

    @Override
    public void remove() {
        if (isDebug) {
            TLog.i(TAG, "JavaLog remove Banner Ads.");
        }
        synchronized (this) {
            if (mAdviewsParent != null && mAdviewsParent.getParent() != null) {
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelTurnsTimer();
                        if (mContainer != null && !mContainer.isEmpty()) {
                            for (int i = 0, size = mContainer.size(); i < size; i++) {
                                MkBanner bannerInstance = mContainer.get(i);
                                if (bannerInstance != null) {
                                    // Banners are paused while hidden; show resumes the inactive
                                    // ones.
                                    bannerInstance.pause();
                                }
                            }
                        }
                        adViewContainer.removeView(mAdviewsParent);
                        mAdviewsParent.setVisibility(View.GONE);
                        // Marks the container as removed after hiding it, then reports the
                        // collapse.
                        mAdviewsParent.setRemoved(true);
                        if (adsListener != null) {
                            adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setLayout(final FrameLayout.LayoutParams layout) {
        if (layout != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adViewLayoutParams = layout;
                    adViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    if (mAdviewsParent != null) {
                        mAdviewsParent.setLayoutParams(adViewLayoutParams);
                    }
                }
            });
        }
    }

    @Override
    public View getAdView() {
        return mAdviewsParent;
    }

    @Override
    public void recoveryRequests() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (MkBanner instance : mContainer) {
                instance.recoveryRequests();
            }
        }
    }

    @Override
    public void interruptRequests() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (MkBanner instance : mContainer) {
                instance.interruptRequests();
            }
        }
        cancelTurnsTimer();
        mTimeCounter = 0;
    }

    private void initHandler() {
        if (mHandler == null) {
            // Bound to the main looper so banner preload and display always happen on the UI
            // thread.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Banner check turn
                        case 60002:
                            showAdAtTop();
                            startCheckTurns();
                            break;
                        // Preload vendor banner ad
                        case 60005:
                            if (msg.obj instanceof MkBanner) {
                                MkBanner bannerInstance = (MkBanner) msg.obj;
                                bannerInstance.preload("initiate");
                                // The queue timer starts only when the count equals the list size
                                // exactly, so a later preload round, which pushes the count past
                                // it, does not start it again.
                                mInitPreloadFinishedCounter++;
                                if (mContainer != null && mInitPreloadFinishedCounter == mContainer.size()) {
                                    TLog.d(TAG, "Start Banner queue timer");
                                    AdsManager.getInstance().startQueueTimer(AdsManager.QUEUE_BANNER);
                                }
                            }
                            break;
                    }
                }
            };
        }
    }

    /**
     * Performs one rotation turn under the container lock; nothing happens until startCheckTurns
     * has set mLastBannerIndex.
     */
    private void showAdAtTop() {
        synchronized (mContainer) {
            if (mContainer != null && !mContainer.isEmpty()) {
                MkBanner nextBanner = getNextBanner(mLastBannerIndex);
                if (nextBanner != null && nextBanner.isActive()) {
                    AdsRemoteConfig remoteConf = AdsManager.getInstance().getRemoteConfig();
                    if (remoteConf != null) {
                        remoteConf.getBannerRefreshTimer();
                    }

                    String msg = "MSG_BANNER_CHECK_TURN";
                    // Remove previous banner from parent
                    if (mLastBannerIndex > -1) {
                        MkBanner bannerInstance = mContainer.get(mLastBannerIndex);
                        if (bannerInstance != null && nextBanner.getIndex() != bannerInstance.getIndex()) {
                            bannerInstance.removeFromParentAndReload("ads_showed_15s");
                        }
                    }
                    // Show the next banner
                    nextBanner.showAtTop(msg);
                    // Update indexer
                    mLastBannerIndex = nextBanner.getIndex();

                    // After each turn, expired active banners are sent to reload.
                    handleExpiredAds();
                }
            }
        }
    }

    /**
     * Returns the first banner in list order that is loaded, not expired and active, scanning from
     * index 0 rather than from currIndex.
     */
    private MkBanner getNextBanner(int currIndex) {
        // A negative index means nothing is on top yet, so rotation is not started from here.
        if (currIndex < 0) {
            return null;
        }

        MkBanner bannerInstance = null;
        if (mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0; i < mContainer.size(); i++) {
                bannerInstance = mContainer.get(i);
                if (bannerInstance == null) {
                    continue;
                }
                if (!bannerInstance.isLoad() || bannerInstance.isAdExpired()) {
                    continue;
                }
                if (bannerInstance.isActive()) {
                    return bannerInstance;
                }
            }
            // With nothing eligible, the current banner is kept on top, e.g. index 1 returns
            // mContainer.get(1); after a click null is returned instead, so the clicked banner is
            // not shown again.
            if (!bResumedAfterClicked) {
                bannerInstance = mContainer.get(currIndex);
            } else {
                bannerInstance = null;
            }
        }

        return bannerInstance;
    }

    /**
     * Handle expired Ads
     */
    private void handleExpiredAds() {
        // Only banners that are loaded, expired and active are reset and preloaded again; inactive
        // ones are left for later.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0; i < mContainer.size(); i++) {
                MkBanner bannerInstance = mContainer.get(i);
                if (bannerInstance == null) {
                    continue;
                }
                if (!bannerInstance.isLoad() || !bannerInstance.isAdExpired()) {
                    continue;
                }
                if (bannerInstance.isActive()) {
                    bannerInstance.resetLoadedStatus();
                    bannerInstance.preload("Expired");
                }
            }
        }
    }

    /**
     * Cancels both scheduling mechanisms; cancel(false) lets a turn already running finish.
     */
    private synchronized void cancelTurnsTimer() {
        if (mCheckTurnTimer != null) {
            mCheckTurnTimer.purge();
            mCheckTurnTimer.cancel();
            mCheckTurnTimer = null;
        }
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(false);
            mScheduledFuture = null;
        }
    }

    /**
     * Shows a replacement banner right away instead of waiting for the next turn, then restarts
     * the countdown.
     */
    private void showAdRightNow() {
        cancelTurnsTimer();
        TLog.e(TAG, "Show at top:call showAdRightNow");
        synchronized (mContainer) {
            if (mContainer != null && !mContainer.isEmpty()) {
                MkBanner nextBanner = null;
                boolean bShow = false;
                for (MkBanner bannerInstance : mContainer) {
                    if (bannerInstance.isLoad() && !bannerInstance.isAdExpired()) {
                        bShow = true;
                        break;
                    }
                }
                // When no banner has a fresh ad, the index is reset to -1 so getNextBanner returns
                // null and startCheckTurns below may pick a loaded banner instead.
                if (!bShow) {
                    mLastBannerIndex = -1;
                }
                nextBanner = getNextBanner(mLastBannerIndex);
                if (nextBanner != null && nextBanner.isActive()) {
                    if (mLastBannerIndex > -1) {
                        MkBanner bannerInstance = mContainer.get(mLastBannerIndex);
                        if (bannerInstance != null && nextBanner.getIndex() != bannerInstance.getIndex()) {
                            bannerInstance.removeFromParentAndReload("ads_clicked");
                        }
                    }
                    nextBanner.showAtTop("showAdRightNow");
                    // Update indexer
                    mLastBannerIndex = nextBanner.getIndex();

                    handleExpiredAds();
                }
            }
        }
        startCheckTurns();
    }

    /**
     * Schedules a single turn after turnInterval milliseconds on the shared pool, first cancelling
     * any pending one.
     */
    protected synchronized void resetTurnsTimer(int turnInterval) {
        cancelTurnsTimer();

        mScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                // Adds the period in seconds per turn, e.g. after three 15-second turns the
                // counter reads 45; interruptRequests resets it.
                mTimeCounter += mTurnInterval;
                Message msg = Message.obtain();
                msg.what = 60002;
                msg.obj = 60003;
                // Hands the turn to the main-thread handler, so banner views are only touched on
                // the UI thread.
                mHandler.sendMessage(msg);
            }
        }, turnInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Needs both the handler and the container; without either, no turn is scheduled.
     */
    private void startCheckTurns() {
        if (mHandler == null) {
            return;
        }
        if (mAdviewsParent == null) {
            return;
        }
        // With no pending turn and nothing on top, the first loaded and active banner is shown
        // directly and becomes the current index.
        if (mScheduledFuture == null && mLastBannerIndex < 0) {
            if (mContainer != null && !mContainer.isEmpty()) {
                for (MkBanner bannerInstance : mContainer) {
                    if (bannerInstance != null && bannerInstance.isLoad()
                            && bannerInstance.isActive()) {
                        bannerInstance.showAtTop("startCheckTurns");
                        // Update top banner indexer
                        mLastBannerIndex = bannerInstance.getIndex();
                        break;
                    }
                }
            }
        }
        // An empty container has nothing to rotate, so the turn is deferred until handleAutoShow
        // is called.
        if (mAdviewsParent.getChildCount() == 0) {
            needAutoShow = true;
        } else {
            resetTurnsTimer(mTurnInterval * 1000);
        }
    }

    /**
     * Retries scheduling once after startCheckTurns found the container empty, clearing the flag
     * first.
     */
    public synchronized void handleAutoShow() {
        if (needAutoShow) {
            CustomActivityManager activityMan = CustomActivityManager.getInstance();
            activityMan.getApplicationContext();
            needAutoShow = false;
            startCheckTurns();
        }
    }

    /**
     * True when any banner reports loaded; expiry is not checked here.
     */
    private boolean hasAvailableAds() {
        boolean bHasAdsValid = false;
        MkBanner instance = null;
        int containerSize = mContainer.size();
        for (int i = 0; i < containerSize; i++) {
            instance = mContainer.get(i);
            if (instance != null && instance.isLoad()) {
                bHasAdsValid = true;
                break;
            }
        }

        return bHasAdsValid;
    }

    @Override
    public void onBannerViewPause(Activity activity) {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0, size = mContainer.size(); i < size; i++) {
                MkBanner bannerInstance = mContainer.get(i);
                if (bannerInstance != null) {
                    bannerInstance.pause();
                }
            }
        }
    }

    @Override
    public synchronized void onBannerViewResume(Activity activity) {
        // If ads are interrupted, skip resuming the banners
        if (AdsManager.getInstance().isAdsInterrupted()) {
            // While ads are interrupted the click flag is dropped, so no replacement is forced
            // later.
            bResumedAfterClicked = false;
            return;
        }
        if (mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0, size = mContainer.size(); i < size; i++) {
                MkBanner bannerInstance = mContainer.get(i);
                if (bannerInstance != null) {
                    bannerInstance.resume();
                }
            }
            if (hasAvailableAds() && bResumedAfterClicked) {
                // Automatically show the next available ads right now
                TLog.d(TAG, "Show at top: Show next ads after current ad clicked!");
                // The flag is cleared only after showAdRightNow, so getNextBanner cannot fall back
                // to the clicked banner during this call.
                showAdRightNow();
                bResumedAfterClicked = false;
            }
        }
    }

    @Override
    public void onBannerViewDestory(Activity activity) {

    }

    @Override
    public void onBannerAdLoaded(MkBanner instance) {
        if (bResumedAfterClicked && instance.isActive() && instance.getAdVendor() != AdVendor.DFP_CUSTOM_PROMO) {
            TLog.d(TAG, "Show at top:Show next ads after current ad clicked! ====>in loaded callback");
            // Cleared before showAdRightNow so the following resume does not show another
            // replacement.
            bResumedAfterClicked = false;
            showAdRightNow();
        }
    }

    @Override
    public void onBannerAdClicked(MkBanner instance) {
        if (instance != null) {
            instance.resetLoadedStatus();
            instance.removeFromParent();
            bResumedAfterClicked = true;
        }
    }

    @Override
    public void onBannerAdFailedToLoad(MkBanner instance, String errcode) {

    }

    @Override
    public void onBannerAdOpened(MkBanner instance) {

    }

    @Override
    public void onBannerAdClosed(MkBanner instance) {

    }

    @Override
    public void onBannerAdLeftApplication(MkBanner instance) {

    }
}
