/*
 * Combines several rewarded ad units into one rewarded ad, with one MkInterstitial per ad unit
 * read from the remote config or from manifest metadata. initInterstitial parses the ids once and
 * creates a main-looper handler. preload then queues the ads to that handler one second apart, DFP
 * first, then DFP_CUSTOM_PROMO, then the rest. When every ad has been preloaded or skipped, the
 * reward queue timer starts. show plays the first loaded, unexpired ad in list order, and the
 * inner listener callbacks keep BaseApplication.isFullScreenAdShowing current and trigger reloads.
 * Lifecycle callbacks resume the ads when the app returns and pause them when it goes to the
 * background.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CheckDoubleClickOrCall;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class MkMultipleRewards extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {

    /**
     * Log tag used for every TLog call in this class.
     */
    private static final String TAG = "RewardedLog";

    /**
     * Parsed ad unit entries, added together with mRewardAds in initIds so both lists share order
     * and size; also used to drop duplicate ids.
     */
    private List<AdUnitEntry> mAdUnitIDs = new ArrayList<>();
    /**
     * One ad per unique ad unit, in configuration order; show and getPriorityIndex scan it from
     * the start, so an earlier position means higher show priority.
     */
    private List<MkInterstitial> mRewardAds = new ArrayList<>();

    /**
     * Shared instance; onDestroy sets it back to null so the next getInstance call builds a fresh
     * one.
     */
    private static MkMultipleRewards instance;

    /**
     * Set after the first initIds call so ids are parsed and ads are created only once per
     * instance.
     */
    private boolean bInited = false;
    /**
     * Counts ads whose initial preload was run or skipped as a repeated id; the reward queue timer
     * starts when it reaches mRewardAds.size(). Example: with 3 ads and one repeated id, the skip
     * brings it to 1 and the two handler messages bring it to 3, which starts the timer.
     */
    private int mInitPreloadFinishedCounter = 0;


    /**
     * Registers the activity lifecycle callbacks only when MkSDK already holds an Application;
     * otherwise the resume and pause hooks below never run.
     */
    private MkMultipleRewards(Context context) {
        super(context);
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    private MkMultipleRewards() {
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Unsynchronized variant: the context reaches the base constructor only if this call creates
     * the instance, and later calls ignore it.
     */
    @Deprecated
    public static MkMultipleRewards getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleRewards(context);
        }
        return instance;
    }

    /**
     * Creates the instance lazily inside a class lock; whichever overload runs first fixes the
     * constructor that is used.
     */
    public static MkMultipleRewards getInstance() {
        if (instance == null) {
            synchronized (MkMultipleRewards.class) {
                if (instance == null) {
                    instance = new MkMultipleRewards();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the listener in the base class and pushes it to ads that already exist; ads built
     * later in initIds take it from the base field through the builder.
     */
    @Override
    public void setAdsListener(AdsListener adsLisener) {
        super.setAdsListener(adsLisener);
        if (isInterstitialArrayAviable()) {
            for (MkInterstitial interstitial : mRewardAds) {
                interstitial.setAdsListener(adsLisener);
            }
        }
    }

    private int getAdsCount() {
        return mAdUnitIDs.size();
    }

    /**
     * Returns the position of the first loaded, unexpired ad, or 0 when none is ready, so 0 alone
     * does not show that an ad can be played.
     */
    private int getPriorityIndex() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mRewardAds.size(); i++) {
                MkInterstitial reward = mRewardAds.get(i);
                if (reward.isLoaded() && !reward.isAdExpired()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * In test-ads mode rewardedAdIds stays null, so no ads are created and both lists stay empty.
     * Otherwise the metadata key depends on tablet or phone, and whenever a remote config object
     * exists its value replaces the metadata value.
     */
    private void initIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String rewardedAdIds = null;

        if (AppUtils.isTestAds(context)) {
            // test ads: no ad unit ids are configured
        } else {
            getAdsCount();
            String metaDataKey = AppUtils.isTablet(context) ? "Pad Rewarded" : "Phone Rewarded";

            AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
            rewardedAdIds = AppUtils.getMetaData(context, metaDataKey);
            if (remoteConfig != null) {
                rewardedAdIds = remoteConfig.getAdsIds(context, AdType.AdTypeRewardedAds);
            }
        }

        if (rewardedAdIds != null) {
            // Entries are trimmed; blank or already seen ids are skipped, and each kept id gets
            // its raw position i as its index for now.
            String[] adUnits = rewardedAdIds.split(",");
            if (adUnits != null) {
                for (int i = 0; i < adUnits.length; i++) {
                    String adUnit = adUnits[i].trim();

                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + adUnit);
                    // isAdUnitContained also returns true for an empty id, so either check alone
                    // would skip a blank entry.
                    if (TextUtils.isEmpty(adUnit) || mAdUnitIDs == null || isAdUnitContained(adUnit)) {
                        continue;
                    }

                    // The entry parsed from the raw string supplies the vendor, id, extra and
                    // prefix passed to the builder.
                    AdUnitEntry adUnitEntry = AdUnitEntry.createAdUnitEntry(adUnit);
                    mAdUnitIDs.add(adUnitEntry);
                    // Passing this as the custom listener routes the ad's open, close and failure
                    // callbacks to the methods below; setContainer hands the ad the shared list.
                    MkInterstitial reward = new MkInterstitial.Builder(context)
                            .setAdListener(adsListener)
                            .setMkCustomInterstitialListener(this)
                            .setAdVendor(adUnitEntry.getVendor())
                            .setAdID(adUnitEntry.getAdUnitId())
                            .setIndex(i)
                            .setContainer(mRewardAds)
                            .setExtra(adUnitEntry.getExtra())
                            .setAdPrefix(adUnitEntry.getPrefix())
                            .setAdType(AdType.AdTypeRewardedAds)
                            .build();
                    mRewardAds.add(reward);
                }
                // Reindexes after any skip so each getIndex equals its position in mRewardAds,
                // which getNextAdToLoad compares against. Example: ",a,b" first gives a=1, b=2;
                // the size 2 differs from 3 parts, so they become 0 and 1.
                if (mRewardAds.size() != adUnits.length) {
                    for (int j = 0; j < mRewardAds.size(); j++) {
                        MkInterstitial reward = mRewardAds.get(j);
                        if (reward != null) {
                            reward.setIndex(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * True for empty input or when any existing entry has the same ad unit id.
     */
    private boolean isAdUnitContained(String adUnit) {
        if (TextUtils.isEmpty(adUnit)) {
            return true;
        }
        if (mAdUnitIDs != null) {
            int size = mAdUnitIDs.size();
            for (int i = 0; i < size; i++) {
                AdUnitEntry entry = mAdUnitIDs.get(i);
                if (entry != null && adUnit.equals(entry.getAdUnitId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Can be called repeatedly: ids are parsed only on the first call, and the handler is created
     * only while mReloadHandler is null.
     */
    @Override
    public void initInterstitial() {
        if (!bInited) {
            initIds();
            bInited = true;
        }

        if (mReloadHandler == null) {
            // The handler runs on the main looper, so each delayed preload executes on the main
            // thread whatever thread called preload.
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Each message with code 60103 carries one ad; preloading it also counts
                    // toward starting the reward queue timer.
                    if (msg.what == 60103) {
                        if (msg.obj instanceof MkInterstitial) {
                            MkInterstitial reward = (MkInterstitial) msg.obj;
                            reward.preload("initiate");

                            mInitPreloadFinishedCounter++;
                            if (mRewardAds != null && mInitPreloadFinishedCounter == mRewardAds.size()) {
                                TLog.d(TAG, "Start Rewarded Ad queue timer");
                                AdsManager.getInstance().startQueueTimer(AdsManager.QUEUE_REWARD);
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Builds a preload order of DFP, then DFP_CUSTOM_PROMO, then other vendors, keeping list order
     * inside each group. Example: vendors [OTHER, DFP, PROMO, DFP] give the order DFP#1, DFP#3,
     * PROMO#2, OTHER#0, posted at 0, 1, 2 and 3 seconds.
     */
    @Override
    public void preload() {
        initInterstitial();
        if (isInterstitialArrayAviable()) {
            List<MkInterstitial> normalPriority = new ArrayList<>();
            List<MkInterstitial> layerPromotion = new ArrayList<>();
            List<MkInterstitial> otherPriority = new ArrayList<>();
            for (int i = 0; i < mRewardAds.size(); i++) {
                MkInterstitial r = mRewardAds.get(i);
                if (r.getVendor() == AdVendor.DFP) {
                    normalPriority.add(r);
                } else if (r.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                    layerPromotion.add(r);
                } else {
                    otherPriority.add(r);
                }
            }
            if (!layerPromotion.isEmpty()) {
                normalPriority.addAll(layerPromotion);
            }
            if (!otherPriority.isEmpty()) {
                normalPriority.addAll(otherPriority);
            }

            for (int i = 0; i < normalPriority.size(); i++) {
                Message message = mReloadHandler.obtainMessage();
                message.obj = normalPriority.get(i);
                message.what = 60103;
                String adUnitId = normalPriority.get(i).getAdUnitId();
                // An id that AdsManager reports as repeated is not loaded but still counted as
                // finished, so the queue timer can start once the other ads are done.
                if(AdsManager.getInstance().isAdIdRepeat(adUnitId)){
                    TLog.d(TAG,"Ad ID repeat, do not to preload, adUnitId = " + adUnitId);
                    mInitPreloadFinishedCounter++;
                    if (mInitPreloadFinishedCounter == mRewardAds.size()) {
                        AdsManager.getInstance().startQueueTimer(AdsManager.QUEUE_REWARD);
                    }
                    continue;
                }
                // The delay uses the position in the ordered list, so a skipped repeated id leaves
                // its one-second slot empty instead of moving later ads forward.
                mReloadHandler.sendMessageDelayed(message, i * 1000L);
            }
        }
    }

    /**
     * Returns the first ad that is not loaded or has expired, skipping the one at excludeIndex;
     * returns null when every other ad is ready.
     */
    private MkInterstitial getNextAdToLoad(int excludeIndex) {
        for (int i = 0; i < mRewardAds.size(); i++) {
            MkInterstitial reward = mRewardAds.get(i);
            if (!reward.isLoaded() || reward.isAdExpired()) {
                if (i != excludeIndex) {
                    return reward;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }

    /**
     * True as soon as any ad is loaded and not expired.
     */
    @Override
    public boolean isLoad() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mRewardAds.size(); i++) {
                MkInterstitial reward = mRewardAds.get(i);
                if (reward.isLoaded() && !reward.isAdExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean show() {
        // Every call is counted and reported as a placement event before any guard runs, so
        // rejected calls are reported too.
        AdsMsg.CALL_SHOW_REWARD_COUNT++;
        AdsMsg.sendAdPlacementEvent("reward", AdsMsg.CALL_SHOW_REWARD_COUNT);
        String failedPlacementName = "reward" + "_" + "ads_show_failed";
        // A second call within 2 seconds is rejected with false.
        if (CheckDoubleClickOrCall.isFastDoubleClickOrCall(2 * 1000L)) {
            TLog.w(TAG, "Multiple call show(), fucking skip!!!");
            AdsMsg.sendAdsShowStatusEvent(failedPlacementName, "multiple_call_in_short_time", AdsMsg.CALL_SHOW_REWARD_COUNT);
            return false;
        }

        // Returns true without showing anything when a full-screen ad is already on screen, and
        // reports it as show_exist.
        if (BaseApplication.isFullScreenAdShowing) {
            AdsMsg.sendAdsShowStatusEvent(failedPlacementName, "show_exist", AdsMsg.CALL_SHOW_REWARD_COUNT);
            return true;
        }

        if (isLoad()) {
            if (isInterstitialArrayAviable()) {
                // Plays the first ready ad in list order. Loaded but expired ads met before it are
                // sent to preload again; ads after it are not examined.
                for (int i = 0; i < mRewardAds.size(); i++) {
                    MkInterstitial reward = mRewardAds.get(i);
                    if (reward != null && reward.isLoaded() && !reward.isAdExpired()) {
                        reward.setAdsNumForEvent(AdsMsg.CALL_SHOW_REWARD_COUNT);
                        boolean result = reward.show();
                        // Non-promo ads have their loaded status reset so isLoad skips them until
                        // they load again; the promo ad stays cached.
                        if (reward.getVendor() != AdVendor.DFP_CUSTOM_PROMO) { // 层级推荐不需要设置此状态，因为一直缓存
                            reward.resetLoadedStatus();
                        }
                        return result;
                    }
                    if (reward.isLoaded() && reward.isAdExpired()) {
                        // 广告已经过期,需要重新加载
                        reward.preload("Expired");
                    }
                }
            }
        } else {
            AdsMsg.sendAdsShowStatusEvent(failedPlacementName, "loaded_failed", AdsMsg.CALL_SHOW_REWARD_COUNT);
        }
        return false;
    }

    @Override
    public void setAutoShow(boolean isAuto) {
        isAutoShow = isAuto;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    /**
     * Cancels pending preload messages, destroys every ad, drops the list, unregisters the
     * lifecycle callbacks and clears the singleton.
     */
    @Override
    public void onDestroy() {
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        if (mRewardAds != null) {
            for (MkInterstitial reward : mRewardAds) {
                reward.destroy();
            }
            mRewardAds.clear();
            mRewardAds = null;
        }
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }

    /**
     * Forwards to every ad in mRewardAds.
     */
    @Override
    public void recoveryRequests() {
        for (MkInterstitial reward : mRewardAds) {
            reward.recoveryRequests();
        }
    }

    @Override
    public void interruptRequests() {
        for (MkInterstitial reward : mRewardAds) {
            reward.interruptRequests();
        }
    }

    /**
     * No-op: isLoad and show read readiness directly from each ad.
     */
    @Override
    public void onInterstitialAdLoaded(MkInterstitial interstitial) {
    }

    @Override
    public synchronized void onInterstitialAdFailedToLoad(MkInterstitial interstitial, String error) {
    }

    /**
     * Sets the flag that makes show return early while this ad is on screen.
     */
    @Override
    public void onInterstitialAdOpened(MkInterstitial interstitial) {
        BaseApplication.isFullScreenAdShowing = true;
    }

    @Override
    public void onInterstitialAdLeftApplication(MkInterstitial interstitial) {
    }

    /**
     * Clears the full-screen flag and starts loading another ad that is not ready.
     */
    @Override
    public void onInterstitialAdOpenedFailed(MkInterstitial interstitial) {
        BaseApplication.isFullScreenAdShowing = false;
        adFailedEventTriggerNextPriorityLogic(interstitial);
    }

    /**
     * Clears the full-screen flag so show can proceed again, then reloads the closed ad.
     */
    @Override
    public void onInterstitialAdClosed(MkInterstitial interstitial) {
        BaseApplication.isFullScreenAdShowing = false;
        adCloseEventTriggerNextPriorityLogic(interstitial);
    }

    /**
     * Preloads the closed ad right away; a promo ad that still reports loaded is also told to
     * update its content.
     */
    private void adCloseEventTriggerNextPriorityLogic(MkInterstitial item) {
        if (isInterstitialArrayAviable() && item != null) {
            TLog.i(TAG, "Ad_" + (item.getIndex() + 1) + " *Closed*,trigger to request itself one more time right now!");
            item.preload("ads_closed");

            if (item.getVendor() == AdVendor.DFP_CUSTOM_PROMO && item.isLoaded()) {
                item.notifyUpdatePromoAd();
            }
        }
    }

    /**
     * Preloads the first other ad that is not loaded or has expired; nothing happens when every
     * other ad is ready.
     */
    private void adFailedEventTriggerNextPriorityLogic(MkInterstitial item) {
        if (isInterstitialArrayAviable() && item != null) {
            MkInterstitial nextItem = getNextAdToLoad(item.getIndex());
            if (nextItem != null) {
                if (!nextItem.isLoaded() || nextItem.isAdExpired()) {
                    TLog.d(TAG, "Ad_" + (item.getIndex() + 1) + " *Failed*,trigger to request Ad_" + (nextItem.getIndex() + 1));
                    nextItem.preload("show time out, request next ad_" + (nextItem.getIndex() + 1));
                }
            }
        }
    }

    private MkInterstitial getNextSingleInterstitialByVendor(MkInterstitial item, int index) {
        return null;
    }

    /**
     * True only when the list exists and holds at least one ad.
     */
    private boolean isInterstitialArrayAviable() {
        return mRewardAds != null && !mRewardAds.isEmpty();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Resumes ads only after initialization and only when the resumed activity was not reached
     * from an activity inside the app; ads currently showing are left alone.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        //如果打开的是App内部的Activity，则Reward不需要Resume
        if (!CustomActivityManager.getInstance().resumeFromInAppActivity(activity)) {
            if (bInited) {
                TLog.d(TAG, "Native App Resumed,resume all interstitial ads");
                for (MkInterstitial reward : mRewardAds) {
                    if (reward != null && !reward.isShowing()) {
                        reward.resume();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Pauses every ad when an activity stop leaves the app in the background.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d(TAG, "App Paused,pause all interstitial ads");
            for (MkInterstitial reward : mRewardAds) {
                if (reward != null) {
                    reward.pause();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
