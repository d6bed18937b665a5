/*
 * Adapts Unity Ads to the Mk ad plugin contract for banners and for interstitial or rewarded
 * full-screen ads. Each request first goes through initSDK, which hands a base-class listener to
 * the shared UnityAdSdkInitializer. Loading is done in loadBanner or loadInterstitialOrReward, and
 * the SDK callbacks are turned into MkAdPlugin listener events. The inherited bAdLoaded flag links
 * loading to showInterstitialOrRewardAd, which refuses to show until a load has succeeded. Every
 * SDK call is posted to the UI thread.
 */
package com.common.android.mkunityadsadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.core.webview.WebView;

public class MkUnityAdsPlugin extends MkAdBasePlugin {
    private static final String TAG = "MkUnityAdsAdapter";
    /**
     * Created on the first banner load and reused by every later load. It stays bound to the
     * activity that was on top when it was created.
     */
    private BannerView mBannerView;

    /**
     * The activity and context are read on the calling thread and checked on the UI thread. If
     * either is null the Runnable returns early and the listener is never notified, so the request
     * just stops.
     */
    private void initSDK(SDKInitializeListener listener) {

        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (applicationContext == null || topActivity == null) {
                    return;
                }
                String appId = getAppId();
                if (TextUtils.isEmpty(appId)) {
                    // Thrown on the UI thread, not to the caller, because it runs inside the
                    // posted Runnable.
                    throw new RuntimeException("UnityAds SDK need app id to initialize");
                }
                // WebView debugging is turned on only for debug builds on API 19 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppUtils.isDebug()) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                UnityAdSdkInitializer.getInstance().init(applicationContext, appId, listener);
            }
        });
    }


    @Override
    public View getAdView() {
        // Null until loadBanner has run on the UI thread at least once.
        return mBannerView;
    }

    @Override
    public void onDestroy() {
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        // Dropping the singleton makes the next getInstance() build a new initializer, while the
        // static sdkInited flag keeps its value.
        UnityAdSdkInitializer.destory();
    }

    public MkUnityAdsPlugin() {
        super();
    }

    @Override
    public void requestBannerAd() {
        // The base class builds the listener; initSDK only decides whether and when
        // UnityAdSdkInitializer notifies it.
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner() {
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        if (applicationContext != null && topActivity != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBannerView == null) {
                        // Phones get the fixed 320x50 size. Tablets replace it with the width and
                        // height returned by AppUtils, read as results[0] and results[1].
                        UnityBannerSize unityBannerSize = new UnityBannerSize(320, 50);
                        if (AppUtils.isTablet(applicationContext)) {
                            int[] results = AppUtils.getAdjustBannerSize4Tablet(applicationContext);
                            unityBannerSize = new UnityBannerSize(results[0], results[1]);
                        }
                        mBannerView = new BannerView(topActivity, getAdUnitId(), unityBannerSize);
                        mBannerView.setListener(new BannerView.Listener() {
                            @Override
                            public void onBannerLoaded(BannerView bannerAdView) {
                                super.onBannerLoaded(bannerAdView);
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginLoaded();
                                    // bAdLoaded becomes true only when a plugin listener is
                                    // attached, right after the loaded event is sent.
                                    bAdLoaded = true;
                                }
                            }

                            @Override
                            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                                super.onBannerFailedToLoad(bannerAdView, errorInfo);
                                if (getMkAdPluginListener() != null) {
                                    // Only the SDK's error message text is passed on, not the
                                    // error code.
                                    getMkAdPluginListener().onAdPluginFailedToLoad(errorInfo.errorMessage);
                                }
                            }

                            @Override
                            public void onBannerClick(BannerView bannerAdView) {
                                super.onBannerClick(bannerAdView);
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginClicked();
                                }
                            }

                            @Override
                            public void onBannerLeftApplication(BannerView bannerAdView) {
                                super.onBannerLeftApplication(bannerAdView);
                                if (getMkAdPluginListener() != null) {
                                    // Leaving the app from a banner is reported as the plugin
                                    // being opened.
                                    getMkAdPluginListener().onAdPluginOpened();
                                }
                            }
                        });

                    }
                    // Sent before every load, including reloads of the reused view.
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginBeforeToLoad();
                    }
                    TLog.e(TAG, "UnityAds requestBannerAd:mBannerView.load()");
                    // Cleared before each load, so a success from an earlier load does not count
                    // until onBannerLoaded runs again.
                    bAdLoaded = false;
                    mBannerView.load();
                }
            });
        }
    }

    @Override
    protected void loadInterstitialOrReward() {
        TLog.e(TAG, "UnityAds requestInterstitialAd");
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        // topActivity is only checked for null here; the load itself needs just the ad unit id.
        if (applicationContext != null && topActivity != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset before each load, so showInterstitialOrRewardAd returns false until
                    // this load succeeds.
                    bAdLoaded = false;
                    UnityAds.load(getAdUnitId(), new IUnityAdsLoadListener() {
                        @Override
                        public void onUnityAdsAdLoaded(String placementId) {
                            if (getMkAdPluginListener() != null) {
                                // Load events for other placement ids are ignored, so the flag
                                // reflects this plugin's ad unit only.
                                if (placementId.equals(getAdUnitId())) {
                                    bAdLoaded = true;
                                    getMkAdPluginListener().onAdPluginLoaded();
                                }
                            }
                        }

                        @Override
                        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                            if (getMkAdPluginListener() != null) {
                                if (placementId.equals(getAdUnitId())) {
                                    // The error enum's string form is forwarded; the message
                                    // argument is dropped.
                                    getMkAdPluginListener().onAdPluginFailedToLoad(error.toString());
                                }
                            }
                        }
                    });

                }
            });

        }
    }


    @Override
    public boolean showInterstitialOrRewardAd() {
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
        // Returns true as soon as the show is posted, not when it starts. A later failure arrives
        // through onUnityAdsShowFailure, which clears bAdLoaded and reports an open failure.
        if (bAdLoaded) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityAds.show(topActivity, getAdUnitId(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            TLog.e(TAG, "TJL: UnityAds show error:" + error.toString());

                            if (getMkAdPluginListener() != null) {
                                if (placementId.equals(getAdUnitId())) {
                                    bAdLoaded = false;
                                    processAdPluginCallbackAdOpenFailed(error.toString());

                                }
                            }
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {
                            if (getMkAdPluginListener() != null) {
                                if (placementId.equals(getAdUnitId())) {
                                    getMkAdPluginListener().onAdPluginOpened();

                                }
                            }
                        }

                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                            if (getMkAdPluginListener() != null) {
                                if (placementId.equals(getAdUnitId())) {
                                    getMkAdPluginListener().onAdPluginClicked();

                                }
                            }
                        }

                        @Override
                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            if (getMkAdPluginListener() != null) {
                                if (placementId.equals(getAdUnitId())) {
                                    // Rewarded ads map the completion state: COMPLETED gives
                                    // AdCloseType.COMPLETED, and any other state, for example
                                    // SKIPPED, gives SKIPPED. Interstitials always close as
                                    // COMPLETED.
                                    if (isRewardAd()) {
                                        if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                                        } else {
                                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                                        }
                                    } else {
                                        getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                                    }
                                }
                            }
                        }
                    });
                }
            });
            return true;
        } else {
            return false;
        }
    }


    @Override
    public String getSDKName() {
        // The same key that UnityAdSdkInitializer uses in its status map.
        return "UNITY-";
    }
}
