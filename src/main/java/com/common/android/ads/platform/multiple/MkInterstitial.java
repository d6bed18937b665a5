/*
 * Manages one full-screen ad unit (interstitial, house or rewarded) through its load, show and
 * close cycle. Google Mobile Ads interstitial and rewarded loads serve the ADMOB and DFP vendors,
 * Google native ads serve ADMOB_NATIVE, a DFP custom-format promo serves DFP_CUSTOM_PROMO, and
 * other vendors use a reflectively created MkAdBasePlugin. preload() checks shared state flags and
 * then, on the UI thread, calls the loader for the vendor; show() dispatches the same way and arms
 * a show timeout. The SDK and plugin callbacks all end in the process* methods, which update
 * bLoaded, bShowing, mLoadingCount and mValidCounter and notify both listeners. Builder.build()
 * sets the log tag and creates the plugin, so call every setter before it.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreative;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreativeManager;
import com.common.android.ads.platform.multiple.promoad.PromoAdStateListener;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossAdBridge;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossBean;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.ads.platform.multiple.videonative.DfpCustomTemplateAdsListener;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.common.android.view.LockMask;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Ad的创建类
 */
public class MkInterstitial implements AppEventListener, AdmobNativeAdsListener,DfpCustomTemplateAdsListener {

    /**
     * Measured in seconds, because isAdVaild compares it with a difference of two epoch-second
     * values; 30 * 60 = 1800 seconds.
     */
    private static final long AD_VALID_INTERVAL = 30 * 60; // 30分钟,广告有效时效
    public static final int TYPE_NORMAL = -1;   // 一般广告
    public static final int TYPE_HOUSE_ADS = 1; // 自有广告
    public static final int TYPE_REWARD_ADS = 2;// 激励广告
    /**
     * Builder.build() overwrites this with getLogTag(this), so instances made through the Builder
     * log under "HouseLog", "RewardedLog" or "InterstitialLog" according to their ad type.
     */
    private String TAG = "InterstitialLog";     //为了实现自有广告日志的独立输出，详见 getLogTag 方法, 提高问题排查效率

    /**
     * Set once by initMkAdAdapter. While it is null, the default preload path reports an internal
     * failure and the default show path returns false.
     */
    private MkAdBasePlugin mMkAdBasePlugin = null;
    /**
     * Holds the application context, so the instance keeps no Activity alive. destroy() sets it to
     * null, and after that preload() skips all work.
     */
    private Context mContext;

    /**
     * Set by processAdLoaded. It is cleared on close, on show timeout, when the promo changes to
     * null, before a plugin load and by resetLoadedStatus. isLoaded returns it as is, except that
     * it recomputes it first for DFP_CUSTOM_PROMO, UNITY and IRON_SOURCE.
     */
    private boolean bLoaded = false;

    //加载重试策略
    protected Handler mReloadHandler = null;
    /**
     * Delay in milliseconds (10 * 1000 = 10000) used to re-arm the timer when a 70001 check
     * arrives while the ad is paused.
     */
    protected int mReloadInterval = 10 * 1000;     //默认10秒
    protected Timer mTimer = null;
    /**
     * Count of requests in flight. A loader raises it when it actually issues a request, and
     * onAdPluginBeforeToLoad raises it for plugins. processAdLoaded and processAdFailed lower it.
     * While it is above zero, newRequestWillCanceled rejects new requests.
     */
    protected int mLoadingCount = 0;

    private String mAdID = null;
    private AdVendor mAdVendor = null;
    private String extra = null;

    private String mAdPrefix = null;
    /**
     * Set in processAdOpened and cleared on close. While it is true, new requests are rejected.
     */
    private boolean bShowing = false;   // 广告是否处于显示状态
    /**
     * Zero-based priority inside the waterfall. Logs print index + 1, so the default -1 shows up
     * as "Ad_0".
     */
    private int index = -1;

    /**
     * Holds the loaded Google ad objects. Each loader's failure callback sets its own field back
     * to null, and the shared full-screen callback sets the two ADMOB fields to null once the ad
     * is shown, dismissed or fails to show.
     */
    private InterstitialAd admobInterstitialAd; //admob
    private AdManagerInterstitialAd dfpInterstitialAd; //dfp
    private NativeAd admobNativeAd;
    private NativeAdView admobNativeAdView;
    private RewardedAd mAdmobRewardAd;
    private RewardedAd mDFPRewardAd;
    private RewardedInterstitialAd mDfpRewardedInterstitialAd;
    /** DFP Custom Ad **/
    private NativeCustomFormatAd dfpNativeCustomTemplateAd;
    /**
     * Refreshed by isLoaded for the promo vendor. dfpCustomPromoShow uses whatever value the last
     * isLoaded call left here.
     */
    private DfpCustomPromo mCurrentDfpCustomPromo;

    /**
     * Created lazily once and attached to every Google full-screen ad this instance loads, so all
     * of them feed the same process* methods.
     */
    private FullScreenContentCallback googleAdsListener; // 谷歌广告的回调
    private AdType adType = AdType.AdTypeInterstitialAds; // 默认插屏广告
    /** 异步加载广告的容器 **/
    private List<MkInterstitial> mInterstitialContainer = new ArrayList<>(); // 备份中的列表备胎
    private MkInnerInterstitialListener mkInnerInterstitialListener;
    private AdsListener mAdsListener;
    /**
     * Reset to true right before each rewarded show, and set to false by onUserEarnedReward. On
     * dismissal it decides between SKIPPED and COMPLETED.
     */
    private boolean bSkippedRewardAd = true;

    /**
     * Epoch seconds at the last successful load, or -1 when there is no valid ad.
     */
    private long mValidCounter = -1;
    /**
     * Delay in milliseconds before the show-timeout task runs, unless an open or close event
     * cancels it first.
     */
    private int mAdsShowTimeout = 6 * 1000;     //广告显示超时时间
    /**
     * Cleared by pause(). Set again by resume(), by processAdClosed and by the promo close path,
     * so closing an ad reactivates the instance.
     */
    private boolean bActive = true;             //本广告是否激活,
    private String mRequestCase = "";           //记录广告请求的原因
    private String mUUID = UUID.randomUUID().toString();
    /**
     * Counts resume() calls, so that the first call after construction does not issue a request.
     */
    private int resumeCounter = 0;
    /**
     * Passed along with show events and to the promo activity as AD_PLACEMENT_NUM_KEY.
     */
    private int numForAdsPlacement = 0;         // 已显示的广告数量

    /** Handler Promo ad json init **/
    private PromoAdStateListener mPromoAdStateListener = null;
    /**
     * Makes sure the promo JSON is handed to PromoAdCreativeManager only once per instance, in
     * checkIfNeedInitPromoAdCreativeManager.
     */
    private boolean bHandledPromoAdCreativeJson = false;
    /**
     * Holds the pending show-timeout task from the shared scheduled pool.
     * cancelShowVideoTimeoutTimer cancels it and sets it to null.
     */
    private ScheduledFuture<?> mShowVideoTimeoutScheduledFuture;
    private Timer mShowVideoTimeoutTimer;

    public MkInterstitial(Context context) {
        mContext = context.getApplicationContext();
        // Creates the reload handler on the main looper right away, so timer messages can be
        // delivered before any preload.
        initReloadHandler();
    }


    public void pause() {
        // While inactive, newRequestWillCanceled rejects every request, and a 70001 reload check
        // keeps re-arming its timer instead of loading.
        bActive = false;
    }

    public synchronized void resume() {
        long startTime = System.currentTimeMillis();
        bActive = true;
        // The first resume after construction only counts. From the second call on, the handler is
        // recreated if it was released, and a request is made with the reason "resume".
        if (resumeCounter > 0) {
            initReloadHandler();
            preload("resume");
        }

        TLog.d(TAG, "resume time = " + (System.currentTimeMillis() - startTime));
        resumeCounter++;
    }

    public void notifyUpdatePromoAd(){
        // Only the promo vendor has shared creative state to refresh. For every other vendor this
        // does nothing.
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO){
            PromoAdCreativeManager.getInstance().notifyUpdatePromoAdCreativeByKey(getAdUnitId(),getAdEventPrefix());
        }
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * 获取日志打印的标签
     */
    public static String getLogTag(MkInterstitial ad) {
        // Example: AdTypeRewardedAds gives "RewardedLog", AdTypeHouseInterstitialAds gives
        // "HouseLog", and any other type gives "InterstitialLog".
        String tag = ad.getAdType() == AdType.AdTypeHouseInterstitialAds ? "HouseLog" : "InterstitialLog";
        return ad.getAdType() == AdType.AdTypeRewardedAds ? "RewardedLog" : tag;
    }

    /**
     * 恢复广告请求
     */
    public void recoveryRequests() {
        // Recreates the handler before preloading, because interruptRequests sets it to null, and
        // without it the reload timers would have nowhere to post.
        initReloadHandler();
        preload("recovery");
    }

    /**
     * 中断广告请求
     */
    public void interruptRequests() {
        // Drops the handler together with its pending messages. A reload timer that fires
        // afterwards finds a null handler and posts nothing.
        releaseHandler();
    }

    /**
     * 从备份中拉取一个备胎
     */
    public boolean pickFromQueue(int index) {
        // The reason is built from the slot, so index 2 is logged as "queue_2". Returns false when
        // the gating checks cancel the request.
        return preload("queue_" + index);
    }

    public void setMkInnerInterstitialListener(MkInnerInterstitialListener listener) {
        mkInnerInterstitialListener = listener;
    }

    public void setAdsListener(AdsListener listener) {
        mAdsListener = listener;
    }

    public String getAdPrefix() {
        return mAdPrefix;
    }

    public void setAdPrefix(String prefix) {
        mAdPrefix = prefix;
    }

    public void setAdVendor(AdVendor vendor) {
        mAdVendor = vendor;
    }

    public void setAdUnitID(String id) {
        mAdID = id;
    }

    public String getAdUnitId() {
        return mAdID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the list held in the field itself, so changes made by the caller are seen by
     * cache2Queue.
     */
    public List<MkInterstitial> getInterstitialContainer() {
        return mInterstitialContainer;
    }

    public void setInterstitialContainer(List<MkInterstitial> list) {
        mInterstitialContainer = list;
    }

    public AdVendor getVendor() {
        return mAdVendor;
    }

    public void setAdType(AdType type) {
        adType = type;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Example: a rewarded ad gives "reward_", so its click event is "reward_ads_clicked". Ad types
     * that are not listed give an empty prefix.
     */
    public String getAdEventPrefix() {
        String prefix = "";
        switch (getAdType()) {
            case AdTypeBannerAds:
                prefix = "banner_";
                break;
            case AdTypeInterstitialAds:
            case AdTypeHouseInterstitialAds:
                prefix = "interstitial_";
                break;
            case AdTypeRewardedAds:
                prefix = "reward_";
                break;
        }

        return prefix;
    }

    /**
     * 发起广告请求
     *
     * @param reason 请求原因
     * @return 请求被取消时返回 false
     */
    public boolean preload(String reason) {
        // After destroy() the context is null, and the method skips everything yet still returns
        // true.
        if (null != mContext) {

            // Rejects the request when the ad is paused, already loaded, loading, showing,
            // globally interrupted, or a repeated rewarded promo unit. For the promo vendor,
            // isLoaded inside this check also starts JSON handling.
            if (newRequestWillCanceled()) {
                return false;
            }

            // The reason is stored before the request event so that the request log and the later
            // loaded or failed logs report it.
            setRequestReason(reason);
            sendAdRequestEvent();
            // All vendor loaders start on the UI thread. The Google load calls and the AdLoader
            // builders are made from there.
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Vendors that are not named here, including DFP_VIDEO_NATIVE and
                    // DFP_IMAGE_NATIVE, go to the plugin path in default.
                    switch (getVendor()) {
                        case DFP:
                            dfpFullScreenAdPreload();
                            break;
                        case ADMOB:
                            admobFullScreenAdPreload();
                            break;
                        case ADMOB_NATIVE:
                            admobNativeInterstitialPreload();
                            break;
                        case DFP_CUSTOM_PROMO:
                            dfpCustomPromoPreload();
                            break;
                        default:
                            preloadMkAdapterInterstitialAd();
                            break;
                    }
                }
            });

        }

        return true;
    }

    private String getRequestReason(){
        // For the promo vendor, the reason lives in the PromoAdCreativeManager singleton, so every
        // promo instance reads and writes one shared value.
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO){
            return PromoAdCreativeManager.getInstance().getAdRequestReason();
        }
        return mRequestCase;
    }

    private void setRequestReason(String reason){
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO){
            PromoAdCreativeManager.getInstance().setAdRequestReason(reason);
        }else{
            mRequestCase = reason;
        }
    }
    /**
     * 设置已显示的广告数量
     */
    public void setAdsNumForEvent(int num) {
        numForAdsPlacement = num;
    }

    /**
     * 获取已显示的广告数量
     */
    private int getNumForAdsPlacement() {
        return numForAdsPlacement;
    }

    /**
     * Returns whether a show was started, not whether the ad appeared. The real outcome arrives
     * later through the open, close and show-failed callbacks.
     */
    public synchronized boolean show() {
        boolean bShowed = false;

        switch (getVendor()) {
            case DFP:
                bShowed = dfpFullScreenAdShow();
                break;
            case ADMOB:
                bShowed = admobFullScreenAdShow();
                break;
            case ADMOB_NATIVE:
                bShowed = admobNativeInterstitialShow();
                break;
            case DFP_CUSTOM_PROMO:
                bShowed = dfpCustomPromoShow();
                break;
            // Both of these handlers return false without doing anything.
            case DFP_VIDEO_NATIVE:
                bShowed = dfpCustomCrossVideoInterstitialShow();
                break;
            case DFP_IMAGE_NATIVE:
                bShowed = dfpCustomCrossImageInterstitialShow();
                break;
            default:
                bShowed = showMkAdapterInterstitialAd();
                break;
        }

        return bShowed;
    }

    public synchronized boolean isShowing() {
        return bShowing;
    }

    public void destroy() {

        // The timers are cancelled first, so a pending show timeout cannot call preload on an
        // instance that is being torn down.
        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();

        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }

        // Only the DFP and ADMOB interstitial objects are cleared here. The reward and native
        // objects stay in their fields.
        switch (getVendor()) {
            case DFP:
                dfpInterstitialAd = null;
                break;
            case ADMOB:
                admobInterstitialAd = null;
                break;
            case DFP_CUSTOM_PROMO:
                break;
        }

        // Called for every vendor, with this instance's unit id as the key.
        PromoAdCreativeManager.releasePromoAdCreative(getAdUnitId());

        if (mMkAdBasePlugin != null) {
            mMkAdBasePlugin.onDestroy();
        }

        // Listeners are set to null, so SDK callbacks that arrive late reach no one. Because the
        // context is also null, a later preload() does nothing.
        mkInnerInterstitialListener = null;
        mAdsListener = null;
        googleAdsListener = null;
        mContext = null;

    }

    public synchronized boolean isLoaded() {
        switch (getVendor()) {
            case DFP_CUSTOM_PROMO:
                // Handles the promo JSON asynchronously with no notify, then reads the current
                // promo for this unit. When the manager has none, bLoaded keeps its previous
                // value.
                if (getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                    checkIfNeedInitPromoAdCreativeManager(false, null);
                    mCurrentDfpCustomPromo = PromoAdCreativeManager.getInstance().getCurrentDfpCustomPromoByKey(getAdUnitId());
                    if (mCurrentDfpCustomPromo != null) {
                        bLoaded = mCurrentDfpCustomPromo.isAvailableForShow();
                    }else{
                        TLog.w(TAG,"mCurrentDfpCustomPromo = null, id ="+getAdUnitId());
                    }
                }
                break;

            case UNITY:
            case IRON_SOURCE:
                // For these vendors the plugin's own answer replaces the flag, but only when a
                // plugin exists.
                if (mMkAdBasePlugin != null) {
                    bLoaded = mMkAdBasePlugin.isAdLoaded();
                }
                break;
            default:
                break;
        }

        return bLoaded;
    }

    /**
     * Cancels the timeout with cancel(false), so a task that is already running is not
     * interrupted. It then closes the lock mask on the UI thread, unless the context has been
     * cleared.
     */
    private void cancelShowVideoTimeoutTimer() {

        if(mShowVideoTimeoutTimer != null){
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }
        if(mShowVideoTimeoutScheduledFuture !=null){
            mShowVideoTimeoutScheduledFuture.cancel(false);
            mShowVideoTimeoutScheduledFuture = null;
        }

        if (mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });
        }
    }

    private void createShowVideoTimeoutTimer() {
        // After mAdsShowTimeout (6000 ms), unless processAdOpened, processAdClosed or destroy
        // cancels it first, the task marks the ad unloaded, requests a new one, reports an open
        // failure and sends a show-failed event.
        mShowVideoTimeoutScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                // Cleared before preload so that the isLoaded check inside newRequestWillCanceled
                // does not reject the reload.
                bLoaded = false;
                preload("show time out");
                TLog.d(TAG, getVendor().getVendorName() + " Ad_" + (getIndex() + 1) + " showing-time-out error occured,ad unit id = " + getAdUnitId());
                //通知 注册的Listener 超时这件事
                if (mkInnerInterstitialListener != null) {
                    mkInnerInterstitialListener.onInterstitialAdOpenedFailed(MkInterstitial.this);
                }
                sendAdShowFailedEvent("show ad timeout");
            }
        }, mAdsShowTimeout, TimeUnit.MILLISECONDS);

        // Shows the lock mask over the top activity while the ad is starting.
        // cancelShowVideoTimeoutTimer closes it.
        if (mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = CustomActivityManager.getInstance().getTopActivity();
                    if (activity != null) {
                        LockMask.getInstance().showMask(activity, -1000, 153);
                    }
                }
            });
        }
    }


    /**
     * Stops the retry timer and sets it to null, so resetReloadTimer can create a new one.
     */
    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Deprecated
    protected synchronized void resetReloadTimer(int loadInterval, final int what) {
        // Cancels any existing timer first, so at most one retry is pending at a time.
        cancelReloadTimer();

        // While AdsManager reports ads as interrupted, no retry is scheduled at all.
        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " timer was interrupted,(id = " + getAdUnitId() + ")");
            return;
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread does no work itself. It posts the message code to the
                // main-thread handler, and does nothing if that handler was released.
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(what);
                }
            }
        }, loadInterval);
    }

    private void releaseHandler() {
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }

    private void initReloadHandler() {
        // Safe to call repeatedly: an existing handler is kept, so its queued messages survive.
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 60100: 重新加载; 70001: 检查是否可以恢复请求
                    if (msg.what == 60100) {
                        // Lowers the in-flight count before preload so that the mLoadingCount > 0
                        // gate does not reject this retry.
                        mLoadingCount--;
                        preload("MSG_RELOAD_INTERSTITIAL");
                    } else if (msg.what == 70001) {
                        // If the ad is still paused, the timer is re-armed every mReloadInterval
                        // (10000 ms) until it becomes active again.
                        if (isActive()) {
                            mLoadingCount--;
                            preload("MSG_CHECK_TO_RESUME");
                        } else {
                            resetReloadTimer(mReloadInterval, 70001);
                        }
                    }
                }
            };
        }
    }

    /**
     * The checks run in a fixed order, and the first one that matches is logged as the reason. For
     * example, a paused ad that is also loaded is logged as "is paused".
     */
    private boolean newRequestWillCanceled() {
        if (!isActive()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is paused]. Ad id = " + getAdUnitId());
            return true;
        } else if (isLoaded()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is loaded]. Ad id = " + getAdUnitId());
            return true;
        } else if (mLoadingCount > 0) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is loading/re-loading]. Ad id = " + getAdUnitId());
            return true;
        } else if (isShowing()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is showing]. Ad id = " + getAdUnitId());
            return true;
        } else if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is interrupted]. Ad id = " + getAdUnitId());
            return true;
        }else if(getVendor() == AdVendor.DFP_CUSTOM_PROMO && isRewardAd() && AdsManager.getInstance().isAdIdRepeat(getAdUnitId())){
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is is repeated]. Ad id = " + getAdUnitId());
            return true;
        }
        return false;
    }

    /**
     * 更新广告的可使用状态（往后时间延续{@link #AD_VALID_INTERVAL}）
     */
    private void updateAdValidCounter() {
        // Stores epoch seconds. Example: a load at t = 1000 s keeps the ad valid through 2799 s;
        // at 2800 s, 2800 - 1000 = 1800 is no longer below 1800.
        mValidCounter = System.currentTimeMillis() / 1000;
    }

    /**
     * 重置广告的可使用状态（加载失败或广告关闭后调用）
     */
    private void resetAdVaildCounter() {
        mValidCounter = -1;
    }

    /**
     * 判断广告是否已经过期，避免广告长时间未使用被重复展示
     *
     * @return true 广告无过期，可以展示，false 已过期
     */
    private boolean isAdVaild() {
        long now = System.currentTimeMillis() / 1000;
        // The > 0 test rejects the -1 value that resetAdVaildCounter sets after a failure or a
        // close.
        return mValidCounter > 0 && now - mValidCounter < AD_VALID_INTERVAL;
    }



    private void admobFullScreenAdPreload() {
        // Rewarded ad types use the RewardedAd API; every other type uses InterstitialAd.
        if (isRewardAd()) {
            admobRewardPreload();
        } else {
            admobInterstitialPreload();
        }
    }

    private void admobInterstitialPreload() {

        AdRequest.Builder builder = new AdRequest.Builder();

        // Attaches each per-network extras bundle registered in BaseApplication, keyed by adapter
        // class. Null entries are skipped.
        Map<Class, Bundle> bundleMap = (Map) BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<Class, Bundle> entry : bundleMap.entrySet()) {
            if(entry!=null) {
                builder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());
            }
        }

        AdRequest adRequest = builder.build();

        // Without a main activity the method returns silently. No load is counted and no failure
        // callback fires, so no retry starts from here.
        Activity context = CustomActivityManager.getInstance().getMainActivity();
        if (context == null) {
            return;
        }
        // Counted just before the load, so that a second preload during the request is rejected as
        // "loading".
        mLoadingCount++;

        TLog.d(TAG, "Current thread:" + Thread.currentThread().getName());
        InterstitialAd.load(context, getAdUnitId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                admobInterstitialAd = interstitialAd;
                // The shared full-screen callback is attached before processAdLoaded, so show,
                // dismiss and impression events reach this instance.
                admobInterstitialAd.setFullScreenContentCallback(getGoogleAdsListener());
                processAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Failure is reported before the field is cleared, and processAdFailed lowers the
                // in-flight count.
                processAdFailed(loadAdError.toString());
                admobInterstitialAd = null;
            }
        });
    }

    private void admobRewardPreload() {

        AdRequest.Builder builder = new AdRequest.Builder();

        // Same request construction and main-activity requirement as the interstitial path, but
        // the load uses RewardedAd.
        Map<Class, Bundle> bundleMap = (Map) BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<Class, Bundle> entry : bundleMap.entrySet()) {
            if(entry!=null) {
                builder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());
            }
        }

        AdRequest adRequest = builder.build();

        Activity context = CustomActivityManager.getInstance().getMainActivity();
        if (context == null) {
            return;
        }
        mLoadingCount++;

        RewardedAd.load(context, getAdUnitId(), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mAdmobRewardAd = rewardedAd;
                // The rewarded ad gets the same shared callback. Earning the reward is tracked
                // separately by the listener passed to show().
                mAdmobRewardAd.setFullScreenContentCallback(getGoogleAdsListener());
                processAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                processAdFailed(loadAdError.toString());
                mAdmobRewardAd = null;
            }
        });
    }

    private void dfpFullScreenAdPreload() {
        // Chooses between DFP rewarded and DFP interstitial by ad type. The rewarded path uses
        // AdManagerAdRequest together with the extras bundles.
        if (isRewardAd()) {
            dfpRewardPreload();
        } else {
            dfpInterstitialPreload();
        }
    }

    /**
     * 功能：加载激励广告
     */
    private void dfpRewardPreload() {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        // Ad Manager request with the same per-network extras as the AdMob paths, loaded through
        // RewardedAd.
        Map<Class, Bundle> bundleMap = (Map) BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<Class, Bundle> entry : bundleMap.entrySet()) {
            if(entry!=null) {
                builder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());
            }
        }

        AdManagerAdRequest adRequest = builder.build();

        Activity context = CustomActivityManager.getInstance().getMainActivity();
        if (context == null) {
            return;
        }
        mLoadingCount++;

        RewardedAd.load(context, getAdUnitId(), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mDFPRewardAd = rewardedAd;
                // Uses the shared callback, so dismissal maps to SKIPPED or COMPLETED through
                // bSkippedRewardAd.
                mDFPRewardAd.setFullScreenContentCallback(getGoogleAdsListener());
                processAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                processAdFailed(loadAdError.toString());
                mDFPRewardAd = null;
            }
        });
    }

    /**
     * 功能：加载新式激励插屏
     */
    private void dfpRewardInterstitialPreload() {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        Map<Class, Bundle> bundleMap = (Map) BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<Class, Bundle> entry : bundleMap.entrySet()) {
            if(entry!=null) {
                builder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());
            }
        }

        AdManagerAdRequest adRequest = builder.build();

        Activity context = CustomActivityManager.getInstance().getMainActivity();
        if (context == null) {
            return;
        }
        mLoadingCount++;

        RewardedInterstitialAd.load(context, getAdUnitId(), adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                mDfpRewardedInterstitialAd = rewardedInterstitialAd;
                mDfpRewardedInterstitialAd.setFullScreenContentCallback(getGoogleAdsListener());
                processAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                processAdFailed(loadAdError.toString());
                mDfpRewardedInterstitialAd = null;
            }
        });
    }

    private void dfpInterstitialPreload() {

        // A missing context is reported as a failure with the "Internal ERROR:" prefix, so the
        // load-failed event carries failed_reason internal_error.
        if (null == mContext) {
            processAdFailed("Internal ERROR: context is null");
            return;
        }
        try {
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            // This request carries a custom targeting pair and no extras bundles, unlike the other
            // Google loaders.
            builder.addCustomTargeting("openInStore", "_yes");// DFP特有
            AdManagerAdRequest adRequest = builder.build();

            mLoadingCount++;
            AdManagerInterstitialAd.load(mContext, getAdUnitId(), adRequest, new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(AdManagerInterstitialAd adManagerInterstitialAd) {
                    super.onAdLoaded(adManagerInterstitialAd);
                    dfpInterstitialAd = adManagerInterstitialAd;
                    // Registering this instance lets onAppEvent handle "click" app events sent by
                    // the creative.
                    dfpInterstitialAd.setAppEventListener(MkInterstitial.this);
                    dfpInterstitialAd.setFullScreenContentCallback(getGoogleAdsListener());
                    processAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    processAdFailed(loadAdError.toString());

                    dfpInterstitialAd = null;
                }
            });
        } catch (Exception e) {
            // Any exception thrown while building or starting the request is reported as an
            // internal failure.
            processAdFailed("Internal ERROR: Unknown error");
        }
    }


    private void admobNativeInterstitialPreload(){
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        // A newly loaded native ad first destroys the previous one, and is then registered with
        // AdmobNativeBridge under this unit id. The show path passes that id to
        // AdmobNativeInterstitialActivity as UNIT_ID.
        builder.forNativeAd(nativeAd -> {
            if(admobNativeAd !=null){
                admobNativeAd.destroy();
            }
            admobNativeAd = nativeAd;
            AdmobNativeBridge.getInstance().addNativeBean(new AdmobNativeBean(getAdUnitId(),MkInterstitial.this,admobNativeAd));
        });
        // Native video assets start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        // Load success and failure both go through this AdListener. Impressions and closes are
        // reported through the AdmobNativeAdsListener methods, not here.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError){
                processAdFailed(loadAdError.toString());
            }
            @Override public void onAdClicked() { super.onAdClicked();processAdClicked(); }
            @Override public void onAdClosed() { super.onAdClosed(); }
            @Override public void onAdImpression() { super.onAdImpression(); }
            @Override public void onAdLoaded() {
                super.onAdLoaded();
                processAdLoaded();
            }
            @Override public void onAdOpened() { super.onAdOpened(); }
    }).build();

        // Counted after the loader is built and before the request, matching the decrement in
        // processAdLoaded or processAdFailed.
        mLoadingCount++;
        AdRequest.Builder reqbuilder = new AdRequest.Builder();
        Map<Class, Bundle> bundleMap = (Map) BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<Class, Bundle> entry : bundleMap.entrySet()) {
            if(entry!=null) {
                reqbuilder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());
            }
        }
        AdRequest adRequest = reqbuilder.build();
        adLoader.loadAd(adRequest);
    }

    /** 获取广告url地址的广告文件名 **/
    private String getAdFileNameFromUrl(String adUrl) {
        // Returns the text after the last slash; for example, "a/b/clip.mp4" gives "clip.mp4". A
        // null or empty URL gives "".
        String fileName = "";
        if (!TextUtils.isEmpty(adUrl)) {
            fileName = adUrl.substring(adUrl.lastIndexOf("/") + 1);
        }
        TLog.d(TAG, "getCustomCrossAdFileName = " + fileName);
        return fileName;
    }

    /** 获取广告url地址的广告文件格式 **/
    private String getAdFileExtFromUrl(String adUrl) {
        // The extension keeps its dot; for example, "clip.mp4" gives ".mp4". An empty file name
        // gives "".
        String fileExt = "";
        String fileName = getAdFileNameFromUrl(adUrl);
        if (!TextUtils.isEmpty(fileName)) {
            fileExt = fileName.substring(fileName.lastIndexOf("."));
        }
        TLog.d(TAG, "getCustomCrossAdFileExt = " + fileExt);
        return fileExt;
    }

    /** 根据 adFlag 获取对应素材的 url **/
    private String getCustomCrossAdFileUrl(int adFlag, NativeCustomFormatAd nativeCustomFormatAd) {
        String customAsset = null;
        String fileUrl = "";

        // Flags 1, 2 and 4 read the "image_url" asset and flag 3 reads "video_url". Any other
        // flag, or a missing asset, gives an empty URL.
        if (adFlag == 1 || adFlag == 2) {
            customAsset = "image_url";
        }else if (adFlag == 3 ) {
            customAsset = "video_url";
        }else if (adFlag == 4) {
            customAsset = "image_url";
        }

        if (!TextUtils.isEmpty(customAsset)) {
            CharSequence urlCS = nativeCustomFormatAd.getText(customAsset);
            if (urlCS != null) {
                fileUrl = urlCS.toString();
            }
        }

        TLog.d(TAG, "getCustomCrossAdFileUrl = " + fileUrl);
        return fileUrl;
    }

    private boolean isCrossAdsFileAvailable(NativeCustomFormatAd nativeCustomFormatAd, String key) {
        if (nativeCustomFormatAd == null || nativeCustomFormatAd.getText(key) == null) {
            return false;
        }
        // The cached file name is the MD5 of the URL plus its extension, the same naming the
        // downloader uses, so a completed download is found here.
        String adUrl = nativeCustomFormatAd.getText(key).toString();
        if (TextUtils.isEmpty(adUrl)) {
            return false;
        }
        String fileName = MD5Util.encodeByMD5(adUrl) + getAdFileExtFromUrl(adUrl);
        String filePath = BaseInternalManager.APP_FILES_DIR.getAbsolutePath() + File.separator + fileName;
        File adFile = new File(filePath);
        return adFile.exists();
    }

    /**
     * 检查推广广告的视频或图片素材是否已缓存
     */

    private boolean checkCrossAds() {

        // True when a cross-ad bean is registered for this unit and either its video or its image
        // asset already exists on disk.
        DfpCustomCrossBean dfpCustomCrossBean = DfpCustomCrossAdBridge.getInstance().getNativeBean(getAdUnitId());
        if (dfpCustomCrossBean != null) {
            if (isCrossAdsFileAvailable(dfpCustomCrossBean.getNativeCustomTemplateAd(), "video_url") || isCrossAdsFileAvailable(dfpCustomCrossBean.getNativeCustomTemplateAd(), "image_url")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载推广广告素材文件
     */
    private void downloadCustomCrossAdFile(int adFlag, NativeCustomFormatAd nativeCustomFormatAd, DfpCrossFileDownloadCallback fileDownloadCallback) {

        // A null ad is reported as an internal failure. A null context returns without any
        // callback.
        if (nativeCustomFormatAd == null) {
            processAdFailed("Internal ERROR: Unexcepted Exception >>download_failed");
            return;
        }
        if (null == mContext) {
            return;
        }

        boolean isValid = true;
        String downloadDirPath = BaseInternalManager.APP_FILES_DIR.getAbsolutePath();

        String adUrl = getCustomCrossAdFileUrl(adFlag, nativeCustomFormatAd);
        if (!TextUtils.isEmpty(adUrl)) {
            String adFileName = MD5Util.encodeByMD5(adUrl) + getAdFileExtFromUrl(adUrl);

            String filePath = downloadDirPath + File.separator + adFileName;

            File adFile = new File(filePath);
            // A zero-length file left by an earlier download is deleted, so it is downloaded again
            // instead of being treated as cached.
            if (adFile.exists() && adFile.length() == 0) {
                Log.e(TAG, getCustomCrossAdLog(adFlag) + "is empty, deleted");
                adFile.delete();
            }

            String adTrimName = getAdFileNameFromUrl(adUrl);//purely ad name
            // Downloads into APP_FILES_DIR under the hashed name. If the file already exists, the
            // callback runs at once with true.
            if (!adFile.exists()) {
                TLog.d(TAG, getCustomCrossAdLog(adFlag) + " is downloading,url:" + adUrl);
                long firstDownTime = System.currentTimeMillis();

                PRDownloader.download(adUrl, downloadDirPath, adFileName)
                        .build()
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                // Image flags (1, 2 and 4) are checked with Utils.isValidBitmap
                                // after download. An invalid image reports false and sends no
                                // success event. Video files are not checked.
                                switch (adFlag) {
                                    case 1:
                                    case 2:
                                        if (!Utils.isValidBitmap(filePath)) {
                                            if (fileDownloadCallback != null) {
                                                fileDownloadCallback.onDfpCrossFileDownloaded(false);
                                            }
                                            return;
                                        }
                                        Bundle imageExtra = new Bundle();
                                        imageExtra.putString("ads_id", getAdUnitId());
                                        imageExtra.putString("image_name", adTrimName);
                                        // Seconds with fractions: a 2500 ms download gives "2.5".
                                        // The video branch below subtracts whole seconds instead,
                                        // so a start at 10.9 s and an end at 12.1 s give 12 - 10 =
                                        // 2.
                                        imageExtra.putString("download_time", "" + (System.currentTimeMillis() - firstDownTime) / 1000f);
                                        AdsMsg.sendAdsEventWithExtra("image_download_success", imageExtra);
                                        break;
                                    case 3:
                                        Bundle videoExtra = new Bundle();
                                        videoExtra.putString("ads_id", getAdUnitId());
                                        videoExtra.putString("video_name", adTrimName);
                                        videoExtra.putString("download_time", "" + (System.currentTimeMillis() / 1000L - firstDownTime / 1000L));
                                        AdsMsg.sendAdsEventWithExtra("moki_vitial_video_download_success", videoExtra);
                                        break;
                                    case 4:
                                        if (!Utils.isValidBitmap(filePath)) {
                                            if (fileDownloadCallback != null) {
                                                fileDownloadCallback.onDfpCrossFileDownloaded(false);
                                            }
                                            return;
                                        }
                                        Bundle cardExtra = new Bundle();
                                        cardExtra.putString("ads_id", getAdUnitId());
                                        cardExtra.putString("image_name", adTrimName);
                                        cardExtra.putString("download_time", "" + (System.currentTimeMillis() - firstDownTime) / 1000f);
                                        AdsMsg.sendAdsEventWithExtra("moki_vitial_image_download_success", cardExtra);
                                        break;
                                }

                                TLog.d(TAG, getCustomCrossAdLog(adFlag) + " is downloaded,url:" + adUrl);
                                if (fileDownloadCallback != null) {
                                    fileDownloadCallback.onDfpCrossFileDownloaded(true);
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // Any download error reports false, without a load-failed event
                                // from this method.
                                if (fileDownloadCallback != null) {
                                    fileDownloadCallback.onDfpCrossFileDownloaded(false);
                                }
                            }
                        });


                // Start events are sent after start() has been called on the download.
                switch (adFlag) {
                    case 1:
                    case 2:
                        Bundle imageExtra = new Bundle();
                        imageExtra.putString("ads_id", getAdUnitId());
                        imageExtra.putString("image_name", adTrimName);
                        AdsMsg.sendAdsEventWithExtra("image_download_start", imageExtra);
                        break;
                    case 3:
                        Bundle videoExtra = new Bundle();
                        videoExtra.putString("ads_id", getAdUnitId());
                        videoExtra.putString("video_name", adTrimName);
                        AdsMsg.sendAdsEventWithExtra("moki_vitial_video_download_start", videoExtra);
                        break;
                    case 4:
                        Bundle cardExtra = new Bundle();
                        cardExtra.putString("ads_id", getAdUnitId());
                        cardExtra.putString("image_name", adTrimName);
                        AdsMsg.sendAdsEventWithExtra("moki_vitial_image_download_start", cardExtra);
                        break;
                }

            } else {
                // A cached file counts as a successful download and relabels the request reason as
                // "Cached Resource".
                setRequestReason("Cached Resource");
                if (fileDownloadCallback != null) {
                    fileDownloadCallback.onDfpCrossFileDownloaded(isValid);
                }
            }
        }

    }

    /**
     * Receives whether the creative file is ready, either just downloaded or already cached.
     */
    private interface DfpCrossFileDownloadCallback {
        void onDfpCrossFileDownloaded(boolean isDownloaded);
    }

    private void initPromoAdStateListener() {
        // Created once and reused. It is registered with the manager when JSON is handled, or
        // added to an existing creative when another object holds the unit lock.
        if (mPromoAdStateListener == null) {
            mPromoAdStateListener = new PromoAdStateListener() {
                @Override
                public String getAdMarker() {
                    // The marker is the event prefix for this ad type, such as "interstitial_" or
                    // "reward_".
                    return getAdEventPrefix();
                }
                @Override
                public void onPromoAdUpdated(DfpCustomPromo obj, String key) {
                }
                @Override
                public void onPromoAdAssetDownloaded(DfpCustomPromo obj, String key, boolean downloaded) {
                    // The asset download result is the actual loaded or failed signal for a promo
                    // request, since the custom-format ad load alone only supplies JSON.
                    if (downloaded) {
                        processAdLoaded();
                    } else {
                        processAdFailed("Internal ERROR: promo assets download failed");
                    }
                }

                @Override
                public void onPromoAdChanged(DfpCustomPromo obj, String key) {
                    if (obj != null) {
                        TLog.i(TAG, "可用的 PromoAd 已变更 ==>\n" + obj.toString());
                    }else{
                        TLog.i(TAG,"可用的 PromoAd 已变更 ==> null");
                        // When the available promo becomes null, the flag is cleared so that a new
                        // request is no longer rejected as "is loaded".
                        bLoaded = false;
                    }
                }
            };
        }
    }

    private void checkIfNeedInitPromoAdCreativeManager(final boolean bNeedNotify, final String json) {

        initPromoAdStateListener();
        // Runs on the shared thread pool. Callers such as isLoaded return before the JSON is
        // handled.
        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {

                if (!bHandledPromoAdCreativeJson) {
                    String useJson = null;
                    // A non-empty argument wins; otherwise the JSON cached for this unit id is
                    // used. If both are empty, nothing is handled, and a later call tries again.
                    if (!TextUtils.isEmpty(json)) {
                        useJson = json;
                    } else {
                        useJson = PromoAdCreativeManager.getInstance().getPromoAdJson(getAdUnitId());
                    }

                    if (!TextUtils.isEmpty(useJson)) {
                        long t0 = System.currentTimeMillis();
                        PromoAdCreativeManager.getInstance().handlePromoAdCreativeJson(getAdEventPrefix(), useJson, getAdUnitId(), mPromoAdStateListener);
                        bHandledPromoAdCreativeJson = true;
                        TLog.i(TAG, "Promo ads json, handle json cost: " + (System.currentTimeMillis() - t0)+ " ms");
                    }
                }

                // Example: isLoaded passes (false, null), so it never notifies. The load callback
                // passes (true, json), which handles the JSON and then asks the manager to refresh
                // this unit.
                if (bNeedNotify) {
                    if (bHandledPromoAdCreativeJson) {
                        notifyUpdatePromoAd();
                    }
                }
            }
        });
    }



    private void preloadMkAdapterInterstitialAd() {
        // The plugin reports its progress through the MkAdPluginListener set up in
        // initMkAdAdapter.
        if (mMkAdBasePlugin != null) {
            mMkAdBasePlugin.requestFullScreenAd();
        } else {
            processAdFailed("Internal ERROR: ad plugin is not available");
        }
    }

    private boolean showMkAdapterInterstitialAd() {
        if (mMkAdBasePlugin != null) {
            return mMkAdBasePlugin.showInterstitialOrRewardAd();
        }
        return false;
    }

    private String getAdapterClassName(){
        // AdsManager maps the ad prefix to an adapter class name. An empty name means no plugin is
        // created.
        return AdsManager.getInstance().getAdPluginName(getAdPrefix());
    }

    public void initMkAdAdapter() {

        String adapterClassName = getAdapterClassName();
        if (!TextUtils.isEmpty(adapterClassName)) {
            TLog.i(TAG,"adapterClassName : "+adapterClassName);
            // Runs only once: an existing plugin is kept. A reflection failure is printed and
            // leaves the plugin null, so preloads later fail with "ad plugin is not available".
            if (mMkAdBasePlugin == null) {
                try {
                    Class<?> clz = Class.forName(adapterClassName);
                    mMkAdBasePlugin = (MkAdBasePlugin) clz.newInstance();

                    // The vendor must be set before this point, because its name goes into the
                    // config. The extra value becomes the ad slot.
                    AdUnitConfig.Builder builder = new AdUnitConfig.Builder()
                            .setAdUnit(getAdUnitId())
                            .setAdVendorName(getVendor().getVendorName())
                            .setIsFullScreenAd(true)
                            .setAdSlot(getExtra())
                            .setIsRewardAd(isRewardAd())
                            .setSupportAmazonAps(AdsManager.getInstance().isSupportAmazonAps())
                            .setAppId(AdsManager.getInstance().parseAppIDFromConfig(getAdPrefix()));

                    mMkAdBasePlugin.setup(builder.build(), new MkAdPluginListener() {
                        @Override
                        public void onAdPluginBeforeToLoad() {
                            // Clears the loaded flag and counts the request as in flight, which
                            // matches the decrement in processAdLoaded or processAdFailed.
                            bLoaded = false;
                            mLoadingCount++;
                        }

                        @Override
                        public void onAdPluginLoaded() {
                            processAdLoaded();
                        }

                        @Override
                        public void onAdPluginFailedToLoad(String msg) {
                            processAdFailed(msg);
                        }

                        @Override
                        public void onAdPluginClicked() {
                            processAdClicked();
                        }

                        @Override
                        public void onAdPluginOpened() {
                            processAdOpened();
                        }

                        @Override
                        public void onAdPluginOpenFailed(String msg) {
                            // A failed open is treated as an ERROR close, which skips the
                            // ads_closed event, and a show-failed event is sent with the plugin's
                            // message.
                            processAdClosed(AdCloseType.ERROR);
                            sendAdShowFailedEvent(msg);
                        }

                        @Override
                        public void onAdPluginClosed(AdCloseType adCloseType, String... args) {
                            // Passes the plugin's close type and extra strings straight through,
                            // so reward handling depends on whether the plugin reports COMPLETED.
                            processAdClosed(adCloseType, args);
                        }
                    });
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dfpCustomPromoPreload() {

        // Another object with the same unit id holds the lock. This instance attaches its listener
        // to the existing creative and returns without counting a load.
        if (PromoAdCreativeManager.getInstance().isLocked(getAdUnitId())) {
            TLog.w(TAG, "Custom Promo Preload is canceled, because the same ad unit is already doing jobs by other object. ID = " + getAdUnitId());
            initPromoAdStateListener();
            PromoAdCreative promoAdCreative = PromoAdCreativeManager.getInstance().getPromoAdCreativeByKey(getAdUnitId());
            if (promoAdCreative != null) {
                promoAdCreative.addPromoAdStateListener(mPromoAdStateListener);
            }
            return;
        }
        // Destroys any previous custom-format ad before starting a new request.
        if (dfpNativeCustomTemplateAd != null) {
            dfpNativeCustomTemplateAd.destroy();
            dfpNativeCustomTemplateAd = null;
        }
        // The lock is taken on the calling thread before the async task, so a second preload right
        // after this one already sees the unit as locked.
        PromoAdCreativeManager.getInstance().lock(getAdUnitId());// should put before Promo Task async.

        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());

                String templateId = getExtra();
                final long t0 = System.currentTimeMillis();

                // The template id comes from the extra value. Without one, no request is made and
                // no load is counted.
                if (templateId == null) {
                    return;
                }

                builder.forCustomFormatAd(
                        templateId,
                        new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                            @Override
                            public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
                                // Releases the unit lock as soon as a custom-format ad arrives,
                                // before its JSON is checked.
                                PromoAdCreativeManager.getInstance().unLock(getAdUnitId());
                                dfpNativeCustomTemplateAd = ad;
                                String promoAdJson = null;
                                try {
                                    // The promo JSON is read from the "target_txt" text asset. A
                                    // missing asset throws, is logged, and leaves the JSON empty,
                                    // which is reported as a failure.
                                    promoAdJson = dfpNativeCustomTemplateAd.getText("target_txt").toString();
                                } catch (Exception e) {
                                    TLog.e(TAG, e.getMessage());
                                }

                                if (TextUtils.isEmpty(promoAdJson)) {
                                    processAdFailed("Internal ERROR: promo ads json is empty");
                                    return;
                                }
                                TLog.i(TAG,"Promo ads json: "+promoAdJson);
                                TLog.i(TAG, "Promo ads json, get data from server cost: " + (System.currentTimeMillis() - t0)+ " ms");
                                // Hands the JSON to the manager and asks for a refresh. Loaded or
                                // failed is reported later through onPromoAdAssetDownloaded.
                                checkIfNeedInitPromoAdCreativeManager(true, promoAdJson);
                            }
                        },
                        new NativeCustomFormatAd.OnCustomClickListener() {
                            @Override
                            public void onCustomClick(NativeCustomFormatAd ad, String s) {
                            }
                        });
                AdLoader adLoader = builder.withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Reports the failure and releases the unit lock, so another
                                // object may request this unit.
                                processAdFailed("" + loadAdError);
                                PromoAdCreativeManager.getInstance().unLock(getAdUnitId());
                            }
                        }).build();
                // Counted on the worker thread just before the request is sent.
                mLoadingCount++;
                adLoader.loadAd(new AdManagerAdRequest.Builder().build());
            }
        });
    }

    /**
     * 展示 DFP 插屏广告
     */
    private boolean dfpInterstitialShow() {

        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        // A show needs the main activity, a loaded ad object and isLoaded() all true; otherwise it
        // returns false and nothing is armed.
        if (mainActivity == null || dfpInterstitialAd == null || !isLoaded()) {
            return false;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The timeout is armed before show(). The impression callback (processAdOpened) or
                // a close cancels it.
                createShowVideoTimeoutTimer();
                dfpInterstitialAd.show(mainActivity);
            }
        });
        return true;
    }

    private boolean admobFullScreenAdShow() {
        if (isRewardAd()) {
            return admobRewardShow();
        } else {
            return admobInterstitialShow();
        }
    }

    private boolean admobInterstitialShow() {
        // Same preconditions as the DFP path, but for the AdMob interstitial object.
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null || admobInterstitialAd == null || !isLoaded()) {
            return false;
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createShowVideoTimeoutTimer();
                admobInterstitialAd.show(mainActivity);
            }
        });

        return true;
    }

    private boolean admobRewardShow() {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null || mAdmobRewardAd == null || !isLoaded()) {
            return false;
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createShowVideoTimeoutTimer();
                // Reset before every show, so a reward earned in an earlier show does not carry
                // over.
                bSkippedRewardAd = true;
                mAdmobRewardAd.show(mainActivity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        bSkippedRewardAd = false;
                    }
                });
            }
        });

        return true;
    }

    /**
     * 展示广告
     *
     * @return 是否已发起展示
     */
    private boolean dfpFullScreenAdShow() {

        /** DFP Unified Ads Interstitial && Reward **/
        if (isRewardAd()) {
            return dfpRewardShow();
        } else {
            return dfpInterstitialShow();
        }
    }

    private boolean dfpRewardShow() {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null || mDFPRewardAd == null || !isLoaded()) {
            return false;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createShowVideoTimeoutTimer();
                bSkippedRewardAd = true;
                // The earned-reward listener flips the flag. The dismiss callback then reports
                // COMPLETED instead of SKIPPED.
                mDFPRewardAd.show(mainActivity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        bSkippedRewardAd = false;
                    }
                });
            }
        });

        return true;
    }

    private boolean dfpRewardInterstitialShow() {

        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null || mDfpRewardedInterstitialAd == null || !isLoaded()) {
            return false;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createShowVideoTimeoutTimer();
                bSkippedRewardAd = true;
                // Same reward bookkeeping as the other rewarded paths, using the
                // rewarded-interstitial object.
                mDfpRewardedInterstitialAd.show(mainActivity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        bSkippedRewardAd = false;
                    }
                });
            }
        });

        return true;
    }

    private boolean admobNativeInterstitialShow() {
        // Uses the top activity, not the main one, to launch the native ad activity.
        Activity mainActivity = CustomActivityManager.getInstance().getTopActivity();
        if (mainActivity == null || !isLoaded()) {
            return false;
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loaded flag is cleared when the activity is launched, so later isLoaded
                // calls report false until the next load. No show timeout is armed for this path.
                bLoaded = false;
                Intent intent = new Intent(mainActivity, AdmobNativeInterstitialActivity.class);
                intent.putExtra("UNIT_ID", getAdUnitId());
                mainActivity.startActivity(intent);
            }
        });
        return true;
    }


    private boolean dfpCustomCrossVideoInterstitialShow() {
        return false;
    }


    private boolean dfpCustomCrossImageInterstitialShow() {
        return false;
    }


    private boolean dfpCustomPromoShow() {

        Activity mainActivity = CustomActivityManager.getInstance().getTopActivity();
        // The promo must have been refreshed by an earlier isLoaded call and must still be
        // available for show.
        if (mainActivity != null && mCurrentDfpCustomPromo != null && mCurrentDfpCustomPromo.isAvailableForShow()) {

            // The show counter is increased and written back to the manager's cache before the
            // activity is launched.
            mCurrentDfpCustomPromo.updateShowedCounter();
            PromoAdCreativeManager.getInstance().updateCachedData(getAdUnitId(), mCurrentDfpCustomPromo);

            TLog.i(TAG, "handlePromoAdCreativeJson,DfpCustomPromo OBJ:" + mCurrentDfpCustomPromo.toString());
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String key = mCurrentDfpCustomPromo.getUuid();
                    // The bean is registered with the bridge under the promo's uuid, which is also
                    // passed as UNIT_ID, so the activity's close callback comes back with that
                    // key.
                    DfpCustomCrossBean dfpCustomCrossBean = new DfpCustomCrossBean(key, MkInterstitial.this,mCurrentDfpCustomPromo);
                    dfpCustomCrossBean.setAdUnit(getAdUnitId());
                    TLog.e(TAG,dfpCustomCrossBean.toString());
                    DfpCustomCrossAdBridge.getInstance().addNativeBean(dfpCustomCrossBean);
                    Intent intent = new Intent(mainActivity, DfpCustomCrossVideoInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", mCurrentDfpCustomPromo.getUuid());
                    intent.putExtra("AD_EVENT_PREFIX", getAdEventPrefix());
                    intent.putExtra("AD_PLACEMENT_NUM_KEY", getNumForAdsPlacement());
                    mainActivity.startActivity(intent);
                }
            });
            return true;
        }

        // Names the first failing condition. Example: an activity is present but the promo is
        // null, so the reason is "obj_is_null".
        String reason =
                (mainActivity == null) ? "context_is_null" :
                        (mCurrentDfpCustomPromo == null) ? "obj_is_null" :
                                (!mCurrentDfpCustomPromo.isAvailableForShow()) ? "obj_can_not_show" : "unknown";

        Bundle bundle = new Bundle();
        bundle.putString("ads_id", getAdUnitId());
        bundle.putString("reason", reason);
        AdsMsg.sendAdsEventWithExtra("render_err_case", bundle);
        sendAdShowFailedEvent("render_error");
        return false;
    }

    /**
     * 获取广告事件回调
     */
    private FullScreenContentCallback getGoogleAdsListener() {
        if (googleAdsListener == null) {
            // One callback object serves every Google full-screen ad of this instance. It maps
            // show, dismiss and impression events onto the process* methods.
            googleAdsListener = new FullScreenContentCallback() {

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failed show is handled as an ERROR close, which skips the ads_closed
                    // event, and a show-failed event carries the SDK message.
                    processAdClosed(AdCloseType.ERROR);
                    sendAdShowFailedEvent(adError.getMessage());
                    admobInterstitialAd = null;
                    mAdmobRewardAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    admobInterstitialAd = null;
                    mAdmobRewardAd = null;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    admobInterstitialAd = null;
                    mAdmobRewardAd = null;
                    // Example: a rewarded ad dismissed without onUserEarnedReward is reported as
                    // SKIPPED, which gives processAdReward(0, true).
                    if (!isRewardAd()) {
                        processAdClosed(AdCloseType.COMPLETED);
                    } else {
                        processAdClosed(bSkippedRewardAd ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    TLog.d(TAG, "GMA callback: onAdImpression, " + getAdUnitId());
                    // Impression, not the earlier "showed" callback, marks the ad as opened and
                    // cancels the show timeout.
                    processAdOpened();
                }
            };
        }
        TLog.d(TAG, "googleAdsListener:" + googleAdsListener);
        return googleAdsListener;
    }

    private boolean isRewardAd() {
        return getAdType() == AdType.AdTypeRewardedAds;
    }

    @Override
    public void onAppEvent(String name, String extra) {
        // Only the "click" event is handled: it opens the store with the event's extra value and
        // sends a click event. Other names are ignored.
        if (!TextUtils.isEmpty(name) && name.equals("click")) {
            AppUtils.openAppStore(mContext, extra);
            AdsMsg.sendAdsEvent(getAdEventPrefix() + "ads_clicked", getAdUnitId());
        }
    }

    /**
     * 放入备份队列
     */
    private void cache2Queue() {
        // On a failed load this instance is offered to AdsManager's backup queue, at a position
        // given by the size of its container.
        AdsManager.getInstance().cacheToQueue(mInterstitialContainer.size(), this);
    }

    private void sendAdRequestEvent() {

        TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". time_interval = " + AdsMsg.getTimeIntervalFromAppStart() + " ==> Case: [request reason: " + getRequestReason() + "]. Ad Unit id =" + getAdUnitId());

        AdsMsg.sendAdRequestEvent(getAdEventPrefix(), getAdUnitId());

    }

    private void sendAdShowFailedEvent(String failedInfo) {

        // Empty input becomes a placeholder. Input of 100 characters or more is cut to its first
        // 98 characters; for example, a 150-character message is sent as 98 characters.
        if (TextUtils.isEmpty(failedInfo)) {
            failedInfo = "show_failed_error_null";
        }
        if (!TextUtils.isEmpty(failedInfo) && failedInfo.length() >= 100) {
            failedInfo = failedInfo.substring(0, 98);
        }

        AdsMsg.sendAdsShowStatusEventWithId(getAdEventPrefix() + "ads_show_failed", failedInfo, getNumForAdsPlacement(), getAdUnitId());

    }


    private void processAdFailed(final String errorMsg) {

        // Drops the validity timestamp, so isAdVaild reports false until the next load.
        resetAdVaildCounter();

        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Failed, time_interval =" + AdsMsg.getTimeIntervalFromAppStart() + " ==> Case: [failed, request reason: " + getRequestReason() + "], Ad Unit id = " + getAdUnitId() + "\nerror = " + errorMsg + ", priority = " + (getIndex() + 1));

        if (null != mAdsListener) {
            // The public listener always gets NETWORK_NO_FILL here, whatever the actual cause was.
            mAdsListener.onAdsFailed(getAdType(), AdsErrorCode.NETWORK_NO_FILL);
        }
        if (null != mkInnerInterstitialListener) {
            mkInnerInterstitialListener.onInterstitialAdFailedToLoad(MkInterstitial.this, errorMsg);
        }
        // Lowers the in-flight count, so a later preload is no longer rejected as "loading".
        mLoadingCount--;
        cache2Queue(); // 请求失败，缓存自己

        Bundle extra = new Bundle();
        extra.putString("ads_id", getAdUnitId());

        // Messages starting with "Internal ERROR:", such as "Internal ERROR: context is null", are
        // tagged internal_error; all others are tagged no_fill_or_other_err.
        if (errorMsg.startsWith("Internal ERROR:")) {
            extra.putString("failed_reason", "internal_error");
        } else {
            extra.putString("failed_reason", "no_fill_or_other_err");
        }
        AdsMsg.sendAdLoadFailedEvent(getAdEventPrefix(),getAdUnitId(),extra);

    }


    private void processAdReward(int amount, boolean skipped) {
        if (skipped) {
            TLog.i(TAG, "用户跳过了Reward Ad:" + getAdUnitId());
        }

        // Only listeners of type AdsListenerWithRewarded receive the reward. The last argument is
        // true when the ad was not skipped.
        if (null != mAdsListener && mAdsListener instanceof AdsListenerWithRewarded) {
            ((AdsListenerWithRewarded) mAdsListener).onRewarded(getAdUnitId(), amount, !skipped);
            TLog.i(TAG, "用户获奖状态：skipped == " + skipped);
        }
    }

    private void processAdLoaded() {

        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Loaded. time_interval =" + AdsMsg.getTimeIntervalFromAppStart() + "==> Case: [loaded reason:  " + getRequestReason() + "], priority = " + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());
        // The loaded flag and the validity timestamp are set before the listener is notified, so a
        // listener that calls isLoaded or show at once sees the ad as ready.
        bLoaded = true;
        updateAdValidCounter(); // 可用时间

        if (null != mAdsListener) {
            mAdsListener.onAdsLoaded(getAdType());
        }
        // A repeated rewarded promo unit reports its loaded event under the "interstitial_" prefix
        // instead of its own.
        if(getVendor() == AdVendor.DFP_CUSTOM_PROMO && isRewardAd() && AdsManager.getInstance().isAdIdRepeat(getAdUnitId())){
            AdsMsg.sendAdLoadedEvent("interstitial_", getAdUnitId());
        }else{
            AdsMsg.sendAdLoadedEvent(getAdEventPrefix(), getAdUnitId());
        }


        // A success cancels any pending retry timer before the in-flight count is lowered.
        cancelReloadTimer();
        mLoadingCount--;

    }

    private void processAdClicked() {

        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Clicked. priority = " + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());
        if (null != mAdsListener) {
            mAdsListener.onAdsClicked(getAdType());
        }
        AdsMsg.sendAdsEvent(getAdEventPrefix() + "ads_clicked", getAdUnitId());

    }

    private void processAdOpened() {

        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Opened. priority = " + (getIndex() + 1) + ", Ad Unit id= " + getAdUnitId());
        // While this is true, newRequestWillCanceled rejects new requests, until processAdClosed
        // clears it.
        bShowing = true;
        if (null != mkInnerInterstitialListener) {
            mkInnerInterstitialListener.onInterstitialAdOpened(MkInterstitial.this);
        }
        if (null != mAdsListener) {
            // Extended listeners first get a callback that includes this instance, then every
            // listener gets onAdsExpanded.
            if (mAdsListener instanceof ExtendedAdsListener) {
                ((ExtendedAdsListener) mAdsListener).onAdsExpandedWithInfo(getAdType(), MkInterstitial.this);
            }
            mAdsListener.onAdsExpanded(getAdType());
        }

        // 推广广告不在这里记录展示事件
        if (getVendor() != AdVendor.DFP_CUSTOM_PROMO) {
            Bundle extra = new Bundle();
            extra.putString("is_new_creative", "1");
            extra.putInt("ads_number", getNumForAdsPlacement());
            extra.putLong("time_interval", AdsMsg.getTimeIntervalFromAppStart());

            AdsMsg.sendAdsEventWithIdAndExtra(getAdEventPrefix() + "ads_showed", getAdUnitId(), extra);
        }

        // An open confirms the show, so the timeout task is cancelled and the lock mask is closed.
        cancelShowVideoTimeoutTimer();
    }

    /** 重置广告的加载状态 **/
    public void resetLoadedStatus(){
        bLoaded = false;
    }

    private void processAdClosed(AdCloseType type, String... extraInfo) {

        // A close reactivates a paused instance, so the next preload is not rejected as paused.
        if ( !isActive()  ) {
            bActive = true;
        }

        bLoaded = false;
        resetAdVaildCounter();
        bShowing = false;

        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " closed. priority = " + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId() + ",bLoaded = " + bLoaded);

        if (isRewardAd()) {
            // COMPLETED gives amount 1 and not skipped. SKIPPED and ERROR give amount 0 and
            // skipped.
            processAdReward(type == AdCloseType.COMPLETED ? 1 : 0, type != AdCloseType.COMPLETED);
        }


        // The listeners are notified 300 ms later on the main thread, and the fields are read when
        // that runs, so a destroy within the delay means no callbacks are made.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mkInnerInterstitialListener) {
                    mkInnerInterstitialListener.onInterstitialAdClosed(MkInterstitial.this);
                }

                if (mAdsListener != null) {
                    mAdsListener.onAdsCollapsed(getAdType());
                }
            }
        }, 300);

        cancelShowVideoTimeoutTimer();
        // ERROR closes send no ads_closed event, because the show-failed event already covers
        // them.
        if (type != AdCloseType.ERROR) {
            AdsMsg.sendAdsEvent(getAdEventPrefix() + "ads_closed", getAdUnitId());
        }

    }

    @Override
    public void onAdmobNativeAdsImpression(String unitId) {
        // The native activity's impression counts as the open and cancels any pending show
        // timeout.
        processAdOpened();
    }

    @Override
    public void onAdmobNatvieAdsClose(String unitId) {
        // The native ad always closes as COMPLETED, and its bean is then removed from the bridge
        // under the given id.
        processAdClosed(AdCloseType.COMPLETED);
        AdmobNativeBridge.getInstance().removeNativeBean(unitId);
    }

    @Override
    public void onCustomCrossAdsImpression(String unitId) {
        TLog.d(TAG,"Cross Promo callback: onCustomCrossAdsImpression,"+unitId);
        processAdOpened();
    }

    @Override
    public void onCustomCrossAdsClick(String unitId) {
        processAdClicked();
    }

    @Override
    public void onCustomCrossAdsClose(String unitId) {
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO) {

            // With a current promo, the close steps are done here without clearing bLoaded or the
            // validity timestamp; for this vendor isLoaded recomputes the flag from the promo's
            // availability.
            if (mCurrentDfpCustomPromo != null) {
                if (!isActive() ) {
                    bActive = true;
                }
                bShowing = false;
                TLog.i(TAG, "onCustomCrossAdsClose: Ad_" + (getIndex() + 1) + " closed . priority = " + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());

                if (isRewardAd()) {
                    // The promo reward is always granted as amount 1, not skipped.
                    processAdReward(1,false);
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mkInnerInterstitialListener) {
                            mkInnerInterstitialListener.onInterstitialAdClosed(MkInterstitial.this);
                        }

                        if (mAdsListener != null) {
                            mAdsListener.onAdsCollapsed(getAdType());
                        }
                    }
                }, 300);


                cancelShowVideoTimeoutTimer();
                AdsMsg.sendAdsEvent(getAdEventPrefix() + "ads_closed", getAdUnitId());
            }else{
                // Without a current promo, this falls back to a normal COMPLETED close and removes
                // the bridge bean.
                processAdClosed(AdCloseType.COMPLETED);
                DfpCustomCrossAdBridge.getInstance().removeNativeBean(unitId);
            }
        } else {
            processAdClosed(AdCloseType.COMPLETED);
            DfpCustomCrossAdBridge.getInstance().removeNativeBean(unitId);
        }
    }

    private String getCustomCrossAdLog(int adFlag) {
        String msg = "";
        // Labels used in the download logs. An unknown flag gives an empty label.
        switch (adFlag) {
            case 1:
                msg = "Banner custom image ";
                break;
            case 2:
                msg = "Interstitial custom image ";
                break;
            case 3:
                msg = "Video custom image ";
                break;
            case 4:
                msg = "Video Interstitial Card custom image ";
                break;
        }
        return msg;
    }

    private void syncCachedPromoJsonData(){
    }


    private void initDfpInterstitial(){
    }

    private void initAdmobInterstitial(){
    }

    public boolean isAdExpired() {
        // Always returns false. The time-based validity check lives in isAdVaild.
        return false;
    }

    /**
     * Creates the instance in its constructor and forwards each setter to it. Set the ad type,
     * prefix, vendor, unit id and extra before build(), because build() reads them.
     */
    public static class Builder {
        private MkInterstitial P;

        public Builder(Context context) {
            P = new MkInterstitial(context);
        }

        public Builder setAdListener(AdsListener listener) {
            P.setAdsListener(listener);
            return this;
        }

        public Builder setMkCustomInterstitialListener(MkInnerInterstitialListener listener) {
            P.setMkInnerInterstitialListener(listener);
            return this;
        }

        public Builder setAdVendor(AdVendor vendor) {
            P.setAdVendor(vendor);
            return this;
        }

        public Builder setAdID(String id) {
            P.setAdUnitID(id);
            return this;
        }

        public Builder setExtra(String extra) {
            P.setExtra(extra);
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        public Builder setContainer(List<MkInterstitial> list) {
            P.setInterstitialContainer(list);
            return this;
        }

        public Builder setAdType(AdType type) {
            P.setAdType(type);
            return this;
        }

        public Builder setAdPrefix(String prefix) {
            P.setAdPrefix(prefix);
            return this;
        }

        public MkInterstitial build() {
            // The log tag depends on the ad type, so setAdType must come before build().
            P.TAG = getLogTag(P);
            // Creates and sets up the plugin adapter, if the prefix maps to one, using the values
            // set so far.
            P.initMkAdAdapter();
            return P;
        }
    }

}
