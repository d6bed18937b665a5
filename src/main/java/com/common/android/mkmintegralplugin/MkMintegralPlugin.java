/*
 * Adapts the Mintegral SDK to the shared MkAdBasePlugin contract for banner, interstitial and
 * rewarded ads. Each request first goes through checkSDKInit, which starts or joins SDK
 * initialization and passes along a listener built by the base class. Loading and showing run on
 * the UI thread, and SDK listener events are forwarded to the base class's processAdPluginCallback
 * methods. The three ad objects are fields shared by the load, show and lifecycle methods. When
 * the main activity is destroyed they are released, so the next load builds fresh ones.
 */
package com.common.android.mkmintegralplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MkMintegralPlugin extends MkAdBasePlugin implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MkMintegralPlugin";
    /**
     * Created anew by each loadBanner and released there or when the main activity is destroyed;
     * while no banner exists this is null, and getAdView returns null.
     */
    private MBBannerView bannerAdView;
    /**
     * Built once per main activity and reused across loads, so its placement and unit ids are
     * fixed when it is created.
     */
    private MBNewInterstitialHandler interstitialAd;
    /**
     * Obtained from MBridgeSDKManager and reused like interstitialAd; on destroy it is released
     * through the same manager by ad unit id.
     */
    private MBRewardVideoHandler rewardedAd;

    public MkMintegralPlugin() {
        super();
        // Registration happens only if the application is already known; otherwise the banner
        // never receives the resume, pause or destroy handling below.
        if(CustomActivityManager.getInstance().getApplication() != null){
            CustomActivityManager.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Reads the app id config, expected as an app id and app key joined by a hyphen, and passes
     * both to the shared initializer together with the listener that continues the request. When
     * there is no application context, nothing happens and the listener is never called.
     */
    private void checkSDKInit(SDKInitializeListener sdkInitializeListener) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if(context != null) {
            String appConfigInfo = getAppId();
            if(TextUtils.isEmpty(appConfigInfo)) {
                // An empty config crashes with a RuntimeException instead of failing the request
                // through a callback.
                throw new RuntimeException("Mintegral SDK needs app id and app key to initialize");
            } else {
                String[] configs = appConfigInfo.split("-");
                // Example: "123-abc" gives appId "123" and appKey "abc", and any further
                // hyphen-separated parts are ignored. A value without a hyphen gives two empty
                // strings, which init rejects with a RuntimeException.
                String appId = configs.length > 1 ? configs[0] : "";
                String appKey = configs.length > 1 ? configs[1] : "";
                MkMintegralSdkInitializer.getInstance().init(context, appId, appKey, sdkInitializeListener);
            }
        }
    }

    @Override
    public View getAdView() {
        return bannerAdView;
    }

    @Override
    public void requestBannerAd() {
        // The listener comes from the base class. init either calls it at once when the SDK is
        // already initialized or caches it until initialization finishes.
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }


    @Override
    public void onDestroy() {

    }

    @Override
    protected void loadBanner() {
        // All banner view work runs on the UI thread because the view is created, sized and loaded
        // here.
        BaseApplication.runOnUiThread(()->{
            // Any previous banner is released first, so each load replaces the view that getAdView
            // returns.
            if(bannerAdView != null){
                bannerAdView.release();
                bannerAdView = null;
            }
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            // Without a main activity the old banner is already gone and nothing is loaded, so no
            // loaded or failed callback follows.
            if(activity == null){
                return;
            }
            if(bannerAdView == null) {
                bannerAdView = new MBBannerView(activity);
            }
            // Tablets get a smart-type banner of 728 by 90 dp. Other devices use the standard
            // type, with a width and height of zero passed in.
            BannerSize bannerSize = AppUtils.isTablet(activity)?
                    new BannerSize(BannerSize.SMART_TYPE, 728, 90) :
                    new BannerSize(BannerSize.STANDARD_TYPE, 0, 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The size reported by bannerSize is in dp and is converted to pixels for the layout
            // parameters.
            layoutParams.width = (int) AppUtils.convertDpToPixel(bannerSize.getWidth());
            layoutParams.height = (int) AppUtils.convertDpToPixel(bannerSize.getHeight());
            bannerAdView.setLayoutParams(layoutParams);

            String placementId = getAdSlot();
            String unitId = getAdUnitId();
            bannerAdView.init(bannerSize, placementId, unitId);
            bannerAdView.setRefreshTime(0);
            // Only load failure, load success and click are forwarded to the base class; the other
            // banner events are ignored.
            bannerAdView.setBannerAdListener(new BannerAdListener() {
                @Override
                public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg) {
                    processAdPluginCallbackAdLoadedFailed(errorMsg);
                }

                @Override
                public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                    processAdPluginCallbackAdLoaded();
                }

                @Override
                public void onClick(MBridgeIds mBridgeIds) {
                    processAdPluginCallbackAdClicked();
                }

                @Override
                public void closeFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onCloseBanner(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onLeaveApp(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onLogImpression(MBridgeIds mBridgeIds) {

                }

                @Override
                public void showFullScreen(MBridgeIds mBridgeIds) {

                }
            });
            // The listener is attached and the before-load callback reported before load, so any
            // result the SDK delivers comes after both.
            processAdPluginCallbackBeforeAdLoad();
            bannerAdView.load();
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        // On the UI thread, isRewardAd decides at load time whether the rewarded or the
        // interstitial path runs.
        BaseApplication.runOnUiThread(()->{
            if(isRewardAd()){
                loadRewardedAd();
            }else{
                loadInterstitialAd();
            }
        });
    }

    /**
     * Returns without any callback when no main activity exists.
     */
    private void loadInterstitialAd(){
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        String placementId = getAdSlot();
        String unitId = getAdUnitId();
        // The handler is built only the first time, so a changed placement or unit id takes effect
        // only after onActivityDestroyed clears this field.
        if(interstitialAd == null){
            interstitialAd = new MBNewInterstitialHandler(activity, placementId, unitId);
            interstitialAd.setInterstitialVideoListener(new NewInterstitialListener() {
                @Override
                public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
                    TLog.d(TAG,"onLoadCampaignSuccess: " + Thread.currentThread() + " " + mBridgeIds.toString());
                }

                @Override
                public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                    TLog.d(TAG,"onResourceLoadSuccess: " + Thread.currentThread() + " " + mBridgeIds.toString());
                    // Loaded is reported only once resources are ready; campaign load success is
                    // only logged.
                    processAdPluginCallbackAdLoaded();
                }

                @Override
                public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                    TLog.d(TAG,"onResourceLoadFail errorMsg: " + errorMsg + " " + mBridgeIds.toString());
                    processAdPluginCallbackAdLoadedFailed(errorMsg);
                }

                @Override
                public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                    TLog.d(TAG,"onShowFail: " + errorMsg + " " + mBridgeIds.toString());
                    processAdPluginCallbackAdOpenFailed(errorMsg);
                }

                @Override
                public void onAdShow(MBridgeIds mBridgeIds) {
                    TLog.d(TAG,"onAdShow: " + mBridgeIds.toString());
                    processAdPluginCallbackAdOpened();
                }

                @Override
                public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    TLog.d(TAG,"onAdClose: " + "isCompleteView：" + rewardInfo.isCompleteView() + " " + mBridgeIds.toString());
                    // Every interstitial close is reported as COMPLETED. Completion and
                    // reward-dialog status are only logged, in onAdCloseWithNIReward.
                    processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
                }

                @Override
                public void onAdClicked(MBridgeIds mBridgeIds) {
                    TLog.d(TAG,"onAdClicked: " + mBridgeIds.toString());
                    processAdPluginCallbackAdClicked();
                }


                @Override
                public void onVideoComplete(MBridgeIds mBridgeIds) {
                    TLog.d(TAG,"onVideoComplete: " + mBridgeIds.toString());
                }

                @Override
                public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    TLog.d(TAG,"onAdCloseWithNIReward: " + mBridgeIds.toString() + "  " + rewardInfo.toString());
                    if (rewardInfo.isCompleteView()) {
                        TLog.d(TAG, "Video playback/playable is complete.");
                    } else {
                        TLog.d(TAG, "Video playback/playable is not complete.");
                    }
                    int rewardAlertStatus = rewardInfo.getRewardAlertStatus();
                    if (rewardAlertStatus == MBridgeConstans.IVREWARDALERT_STATUS_NOTSHOWN) {
                        TLog.d(TAG, "The dialog is not show.");
                    }
                    if (rewardAlertStatus == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCONTINUE) {
                        TLog.d(TAG, "The dialog's continue button clicked.");
                    }
                    if (rewardAlertStatus == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCANCEL) {
                        TLog.d(TAG, "The dialog's cancel button clicked.");
                    }
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {
                    TLog.d(TAG,"onEndcardShow: " + mBridgeIds.toString());
                }

            });
        }
        processAdPluginCallbackBeforeAdLoad();
        interstitialAd.load();
    }

    private void loadRewardedAd(){
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        String placementId = getAdSlot();
        String unitId = getAdUnitId();
        if(rewardedAd == null){
            // Created through MBridgeSDKManager, which later releases it by unit id in
            // onActivityDestroyed.
            rewardedAd = MBridgeSDKManager.getInstance().createRewardVideoHandler(activity, placementId, unitId);
            rewardedAd.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onLoadSuccess(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onLoadSuccess: " + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                }

                @Override
                public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onVideoLoadSuccess: " + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                    // As with interstitials, loaded is reported on video load success, not on the
                    // earlier onLoadSuccess, which is only logged.
                    processAdPluginCallbackAdLoaded();
                }

                @Override
                public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                    TLog.d(TAG, "onVideoLoadFail: " + errorMsg + "  " + mBridgeIds.toString());
                    processAdPluginCallbackAdLoadedFailed(errorMsg);
                }

                @Override
                public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                    TLog.d(TAG, "onShowFail: " + errorMsg + "  " + mBridgeIds.toString());
                    processAdPluginCallbackAdOpenFailed(errorMsg);
                }

                @Override
                public void onAdShow(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onAdShow: " + mBridgeIds.toString());
                    processAdPluginCallbackAdOpened();
                    // The skip flag is set at show and cleared only in onVideoComplete, so it
                    // stays true when the video is closed before it finishes.
                    bSkippedRewardedVideo = true;
                }

                @Override
                public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    TLog.d(TAG, "onAdClose : " + mBridgeIds.toString() + "  " + rewardInfo.toString());
                    // The close type follows the SDK's completion flag: a complete view gives
                    // COMPLETED, anything else gives SKIPPED.
                    if(rewardInfo.isCompleteView()) {
                        processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
                    }else{
                        processAdPluginCallbackAdClosed(AdCloseType.SKIPPED);
                    }
                }

                @Override
                public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onVideoAdClicked : " + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                    processAdPluginCallbackAdClicked();
                }

                @Override
                public void onVideoComplete(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onVideoComplete : " + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                    bSkippedRewardedVideo = false;
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onEndcardShow : " + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                }

            });
            rewardedAd.setRewardPlus(true);
        }
        processAdPluginCallbackBeforeAdLoad();
        rewardedAd.load();
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // Returns true as soon as show is posted to the UI thread, before show runs, and the real
        // outcome arrives later through onAdShow or onShowFail. False means no ready ad of the
        // requested kind exists, which includes the case where none was ever loaded.
        if(isRewardAd()){
            if(rewardedAd != null && rewardedAd.isReady()){
                BaseApplication.runOnUiThread(()->{
                    rewardedAd.show();
                });
                return true;
            }
        }else{
            if(interstitialAd != null && interstitialAd.isReady()){
                BaseApplication.runOnUiThread(()->{
                    interstitialAd.show();
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the main activity's lifecycle drives the banner, since the banner is created with
        // that activity.
        if(!isMainActivity(activity)){
            return;
        }
        if(bannerAdView != null) {
            TLog.d(TAG, "Mintegral banner onResume");
            bannerAdView.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(!isMainActivity(activity)){
            return;
        }
        if(bannerAdView != null) {
            TLog.d(TAG, "Mintegral banner onPause");
            bannerAdView.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Everything is torn down only when the main activity is destroyed. Nulling the fields
        // makes the next load create new objects bound to the current main activity.
        if(!isMainActivity(activity)){
            return;
        }
        if(bannerAdView != null) {
            bannerAdView.release();
            bannerAdView = null;
        }
        if(interstitialAd != null){
            // Listeners are detached before the handlers are dropped, so a late callback from an
            // old handler does not reach the base class.
            interstitialAd.setInterstitialVideoListener(null);
            interstitialAd = null;
        }
        if(rewardedAd != null){
            rewardedAd.setRewardVideoListener(null);
            MBridgeSDKManager.getInstance().releaseRewardVideoHandler(getAdUnitId());
            rewardedAd = null;
        }
    }

    private boolean isMainActivity(Activity activity){
        // Compares references, so a new instance of the same activity class does not count as the
        // main activity.
        return activity == CustomActivityManager.getInstance().getMainActivity();
    }

    @Override
    public String getSDKName() {
        // Same name the initializer uses as its key for initialization status.
        return "MINTEGRAL-";
    }
}
