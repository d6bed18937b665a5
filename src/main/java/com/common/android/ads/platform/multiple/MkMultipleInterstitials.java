/*
 * Manages a list of interstitial ads built from a comma-separated list of ad unit ids, preloads
 * them in vendor order, shows the first one that is loaded and not expired, and reloads ads after
 * they close or fail to open. initInterstitial reads the ids once and creates a main-thread
 * handler. preload posts one delayed message per ad to that handler, and the handler starts the
 * queue timer in AdsManager once every ad has had its first preload. Callbacks from each
 * MkInterstitial update the shared BaseApplication.isFullScreenAdShowing flag, which show()
 * checks. Activity lifecycle callbacks pause every ad when the app goes to the background and
 * resume them when it comes back.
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

/**
 * Acts as the inner listener of every MkInterstitial it builds, and registers itself for activity
 * lifecycle events.
 */
public class MkMultipleInterstitials extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {
    private static String TAG = "InterstitialLog";

    /**
     * Shared singleton; onDestroy sets it back to null, so the next getInstance() call builds a
     * new object.
     */
    private static MkMultipleInterstitials instance = null;
    /**
     * Parallel to mInterstitialAds: entry i here holds the de-duplicated unit that ad i was built
     * from, in the same order.
     */
    private List<AdUnitEntry> mAdUnitIDs = new ArrayList<AdUnitEntry>();
    private List<MkInterstitial> mInterstitialAds = new ArrayList<MkInterstitial>();
    /**
     * Ensures initIds runs only once; onActivityResumed also does nothing until it is set.
     */
    private boolean bInited = false;

    private int mInitPreloadFinishedCounter = 0; // 初始化时，preload请求发送完毕的数量

    private MkMultipleInterstitials() {
        super();
        // Lifecycle callbacks are registered only if MkSDK already holds an Application; otherwise
        // pause and resume are never received.
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    private MkMultipleInterstitials(Context context) {
        super(context);
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Unlike the no-argument variant, this has no locking, and the context is used only when the
     * first instance is created; later calls ignore it.
     */
    @Deprecated
    public static MkMultipleInterstitials getInstance(Context mContext) {
        if (instance == null) {
            instance = new MkMultipleInterstitials(mContext);
        }
        return instance;
    }

    public static MkMultipleInterstitials getInstance() {
        if (instance == null) {
            synchronized (MkMultipleInterstitials.class) {
                if (instance == null) {
                    instance = new MkMultipleInterstitials();
                }
            }
        }
        return (instance);
    }
    

    /**
     * Forwards the listener to ads that already exist; ads built later get adsListener through the
     * builder in initIds.
     */
    @Override
    public void setAdsListener(AdsListener l) {
        super.setAdsListener(l);
        if (isInterstitialArrayAviable()) {
            for (MkInterstitial in : mInterstitialAds) {
                in.setAdsListener(l);
            }
        }
    }

    private int getAdsCount() {
        return mAdUnitIDs.size();
    }

    /**
     * @return index of the showable inters ads in list
     */
    private int getPriorityIndex() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                MkInterstitial in = mInterstitialAds.get(i);
                if (in.isLoaded() && !in.isAdExpired()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * In test-ads mode the id string stays null, so no ads are built. Otherwise the manifest value
     * for the phone or tablet key is used, and a non-null remote config replaces it, even when the
     * config's value is null.
     */
    private void initIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String interstitialIds = null;
        if (AppUtils.isTestAds(context)) {
            interstitialIds = null;
        } else {
            getAdsCount();
            String interstitialTag = AppUtils.isTablet(context) ? "Pad Interstitial" : "Phone Interstitial";
            AdsRemoteConfig adsRemoteConfig = AdsManager.getInstance().getRemoteConfig();

            interstitialIds = AppUtils.getMetaData(context, interstitialTag);//default ids read from manifest.
            if (adsRemoteConfig != null) {
                if (AppUtils.isTablet(context)) { //get ids from remote settings
                    interstitialIds = adsRemoteConfig.getPadInterstitialIds();
                } else {
                    interstitialIds = adsRemoteConfig.getPhoneInterstitialIds();
                }
            }
        }
        if (interstitialIds != null) {
            String[] interstitialUnits = interstitialIds.split(",");
            if (interstitialUnits != null) {
                // Example with "a,,b": "a" gets index 0, the empty entry is skipped, and "b" gets
                // index 2; the list then holds 2 ads for 3 entries, so the loop below re-indexes
                // "b" to 1.
                for (int i = 0; i < interstitialUnits.length; i++) {
                    String unitId = interstitialUnits[i].trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + unitId);

                    if (TextUtils.isEmpty(unitId) || mAdUnitIDs == null) {
                        continue;
                    }

                    // Duplicate ids are skipped, so each unit id appears at most once in both
                    // lists.
                    if (!isAdUnitContained(unitId)) {
                        AdUnitEntry ad = AdUnitEntry.createAdUnitEntry(unitId);
                        mAdUnitIDs.add(ad);

                        MkInterstitial interstitial = new MkInterstitial.Builder(context)
                                .setAdListener(adsListener).setMkCustomInterstitialListener(this)
                                .setAdVendor(ad.getVendor()).setAdID(ad.getAdUnitId())
                                .setIndex(i).setAdPrefix(ad.getPrefix())
                                .setExtra(ad.getExtra())
                                .setContainer(mInterstitialAds)
                                .setAdType(AdType.AdTypeInterstitialAds).build();
                        mInterstitialAds.add(interstitial);
                    }
                }
                // Re-indexing keeps each ad's index equal to its position in the list, which
                // getNextAdToLoad compares against and the logs print.
                if (mInterstitialAds.size() != interstitialUnits.length) {
                    // exceeding strange situation,just to reset the mInterAds index in array.
                    for (int i = 0; i < mInterstitialAds.size(); i++) {
                        MkInterstitial interstitial = mInterstitialAds.get(i);
                        if (interstitial != null) {
                            interstitial.setIndex(i);
                        }
                    }
                }
            }
        }
    }

    private boolean isAdUnitContained(String unitId) {
        // Empty ids are reported as already present, so they are never added.
        if (TextUtils.isEmpty(unitId)) {
            return true;
        }

        if (mAdUnitIDs != null) {
            int count = mAdUnitIDs.size();
            for (int i = 0; i < count; i++) {
                AdUnitEntry ad = mAdUnitIDs.get(i);
                if (ad != null) {
                    if (unitId.equals(ad.getAdUnitId())) {  //duplicated ad unit
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Safe to call repeatedly: ids are read only on the first call and the handler is created only
     * while it is null.
     */
    @Override
    public void initInterstitial() {
        if (!bInited) {
            initIds();
            bInited = true;
        }
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only messages with this code that carry an MkInterstitial are handled;
                    // preload() posts exactly these.
                    if (msg.what == 60101 && msg.obj instanceof MkInterstitial) {
                        MkInterstitial interstitial = (MkInterstitial) msg.obj;
                        interstitial.preload("initiate");

                        //记录这次认为启动后的预载请求数据统计，便于启动队列。
                        mInitPreloadFinishedCounter++;
                        if (mInterstitialAds != null && mInitPreloadFinishedCounter == mInterstitialAds.size()) {
                            TLog.d(TAG, "Start Interstitial queue timer");
                            AdsManager.getInstance().startQueueTimer(AdsManager.QUEUE_INTERSTITIAL);
                        }
                    }
                }
            };
        }
    }
    

    /**
     * Calls initInterstitial first, so calling preload alone is enough to set up ids and the
     * handler.
     */
    @Override
    public void preload() {
        initInterstitial();

        if (isInterstitialArrayAviable()) {

            List<MkInterstitial> listDFP = new ArrayList<MkInterstitial>();
            List<MkInterstitial> listCPRO = new ArrayList<MkInterstitial>();
            List<MkInterstitial> listOthers = new ArrayList<MkInterstitial>();
            for (int i = 0; i < mInterstitialAds.size(); i++) {

                MkInterstitial in = mInterstitialAds.get(i);
                
                if (in.getVendor() == AdVendor.DFP) {
                    listDFP.add(in);
                }else if(in.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                    listCPRO.add(in);
                }else{
                    listOthers.add(in);
                }
            }

            // The final order is DFP ads, then DFP custom promo ads, then all others, each keeping
            // its list order.
            if(!listCPRO.isEmpty()){
                listDFP.addAll(listCPRO);
            }
            if(!listOthers.isEmpty()){
                listDFP.addAll(listOthers);
            }
            
            // Requests are spaced 1000 ms apart: for [other, DFP, promo], DFP loads at 0 ms, promo
            // at 1000 ms and other at 2000 ms.
            for (int i = 0; i < listDFP.size(); i++) {

                Message msg = mReloadHandler.obtainMessage();
                msg.obj = listDFP.get(i);
                msg.what = 60101;
                mReloadHandler.sendMessageDelayed(msg, i*1000);
            }
        }
    }

    /**
     * 找到失败的ad之后的ad，优先预加载(Priority by sequence index)
     *
     * @param lastFailedAdIndex => failed ad index.
     * @return next ad to load, or null
     */
    private MkInterstitial getNextAdToLoad(int lastFailedAdIndex) {
        // Returns the first ad, in list order, that is not loaded or is expired, skipping the
        // failed index; returns null if there is none.
        MkInterstitial nextLoadAd = null;
        for (int i = 0; i < mInterstitialAds.size(); i++) {
            MkInterstitial ad = mInterstitialAds.get(i);
            if (!ad.isLoaded() || ad.isAdExpired()) {
                if (i != lastFailedAdIndex) {
                    nextLoadAd = ad;
                    break;
                }
            }
        }
        return nextLoadAd;
    }

    private MkInterstitial getNextSingleInterstitialByVendor(MkInterstitial lastAd, int index) {
        return null;
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }

    @Override
    public boolean isLoad() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                MkInterstitial in = mInterstitialAds.get(i);
                if (in.isLoaded() && !in.isAdExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean show() {
        // The counter and the placement event are updated before any check, so rejected calls are
        // counted too.
        AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT++;
        AdsMsg.sendAdPlacementEvent("interstitial", AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
        String failedEventName = "interstitial" + "_" + "ads_show_failed";
        
        String reason = "";
        // A second call within 2000 ms of the previous one is rejected with false.
        if(CheckDoubleClickOrCall.isFastDoubleClickOrCall(2000L)){
            TLog.w(TAG,"Multiple call show(), fucking skip!!!");
            reason = "multiple_call_in_short_time";
            AdsMsg.sendAdsShowStatusEvent(failedEventName, reason, AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
            return false;
        }
        
        //canShowAdNow
        if(BaseApplication.isFullScreenAdShowing){
            reason = "show_exist";
            AdsMsg.sendAdsShowStatusEvent(failedEventName, reason, AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
            return true;
        }
        if (!isLoad()) {
            reason = "loaded_failed";
            AdsMsg.sendAdsShowStatusEvent(failedEventName, reason, AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
            return false;
        }

        // Ads are tried in list order. Expired ads met before the first showable one are reloaded,
        // and the search stops at the first showable ad.
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                MkInterstitial in = mInterstitialAds.get(i);
                if (in != null && in.isLoaded() && !in.isAdExpired()) {
                    in.setAdsNumForEvent(AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
                    boolean isShow = in.show();
                    // Custom promo ads keep their loaded state after showing; every other vendor
                    // is marked unloaded so it is not picked again.
                    if (in.getVendor() != AdVendor.DFP_CUSTOM_PROMO) {
                        in.resetLoadedStatus();
                    }
                    return (isShow);
                } else if (in.isLoaded() && in.isAdExpired()) {
                    // showable ad is expired, reload one more time.
                    in.preload("Expired");
                }
            }
        }
        return false;
    }

    @Override
    public void setAutoShow(boolean bAutoShow) {
        isAutoShow = bAutoShow;
    }

    @Override
    public boolean isAutoShow() {
        return (isAutoShow);
    }

     
    /**
     * Pending messages are removed first, so staggered preloads still queued do not run on
     * destroyed ads. Afterwards the list is null, and the methods guarded by
     * isInterstitialArrayAviable do nothing.
     */
    @Override
    public void onDestroy() {
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        if (mInterstitialAds != null) {
            for (MkInterstitial in : mInterstitialAds) {
                in.destroy();
            }
            mInterstitialAds.clear();
            mInterstitialAds = null;
        }
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }
    

    @Override
    public void recoveryRequests() {
        // Forwards the call to every ad in the list.
        for (MkInterstitial in : mInterstitialAds) {
            in.recoveryRequests();
        }        
    }


    @Override
    public void interruptRequests() {
        for (MkInterstitial in : mInterstitialAds) {
            in.interruptRequests();
        }        
    }
    

    @Override
    public void onInterstitialAdLoaded(MkInterstitial inad) {
    }

    @Override
    public void onInterstitialAdOpened(MkInterstitial inad) {
        // Sets the flag that makes show() return early until the ad closes or fails to open.
        BaseApplication.isFullScreenAdShowing = true;
    }

    @Override
    public void onInterstitialAdOpenedFailed(MkInterstitial inad) {
        BaseApplication.isFullScreenAdShowing = false;
        adFailedEventTriggerNextPriorityLogic(inad);
    }

    @Override
    public void onInterstitialAdClosed(MkInterstitial inad) {
        BaseApplication.isFullScreenAdShowing = false;
        adCloseEventTriggerNextPriorityLogic(inad);
    }


    @Override
    public synchronized void onInterstitialAdFailedToLoad(MkInterstitial ad, String status) {
    }
    
    /**
     * when ad currently closed,trigger it's priority logic, to request itself one more time.
     */
    private void adCloseEventTriggerNextPriorityLogic(MkInterstitial inad) {
        if (isInterstitialArrayAviable() && inad != null) {
            // The log numbers ads from 1, so index 0 is printed as Ad_1.
            TLog.i(TAG, "Ad_"+(inad.getIndex()+1) +" *Closed*,trigger to request itself one more time right now!");
            inad.preload("ads_closed");

            //自定义促销广告checkupdate逻辑捆绑到reload的末尾，保证顺序加载，第三方广告无需通知。
            if(inad.getVendor() == AdVendor.DFP_CUSTOM_PROMO && inad.isLoaded()) {
                inad.notifyUpdatePromoAd();
            }
        }
    }

    /**
     * when ad open failed,trigger it's next Priority to request.
     */
    private void adFailedEventTriggerNextPriorityLogic(MkInterstitial inad) {
        if (isInterstitialArrayAviable() && inad != null) {
            MkInterstitial nextAdToLoad = getNextAdToLoad(inad.getIndex());
            if (nextAdToLoad != null && (!nextAdToLoad.isLoaded() || nextAdToLoad.isAdExpired())) {
                TLog.d(TAG, "Ad_"+(inad.getIndex()+1) + " *Failed*,trigger to request Ad_" + (nextAdToLoad.getIndex()+1));
                nextAdToLoad.preload("show time out, request next ad_"+(nextAdToLoad.getIndex()+1));
            }
        }
    }

    private boolean isInterstitialArrayAviable() {
        return (mInterstitialAds != null && !mInterstitialAds.isEmpty());
    }
    

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Ads are resumed only when the app itself comes back, not when returning from an in-app
        // activity, and ads that are currently showing are left alone.
        if (!CustomActivityManager.getInstance().resumeFromInAppActivity(activity)) {
            if (!bInited){
                return;
            }
            // only when not coming back from an in-app activity
            TLog.d(TAG,"Native App Resumed,resume all interstitial ads");
            for (MkInterstitial in : mInterstitialAds) {
                if (!in.isShowing()) {
                    in.resume();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pauses every ad only when the whole app has gone to the background, not on each activity
        // stop.
        if (CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d(TAG,"App Paused,pause all interstitial ads");

            for (MkInterstitial in : mInterstitialAds) {
                in.pause();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }    

    @Override
    public void onInterstitialAdLeftApplication(MkInterstitial inad) {

    }
}
