/*
 * Connects the Vungle SDK to the shared ad plugin base class. Banner and full-screen requests
 * first go through checkSDKInit, which passes a continuation listener from the base class to the
 * MkVungleSdkInitializer singleton. Loads and playback are posted to the UI thread. One load
 * callback serves both banner and full-screen loads. One play callback reports open, click, close
 * and reward results back to the base class. bannerAdView holds the current banner, which is
 * replaced after each successful load that yields a playable banner.
 */
package com.common.android.mkvungleplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class MkVunglePlugin extends MkAdBasePlugin {
    private static final String TAG = "MkVunglePlugin";

    /**
     * Latest banner from Banners.getBanner; it is destroyed before being replaced and again in
     * onDestroy.
     */
    private VungleBanner bannerAdView;

    /**
     * With no application context this returns without calling the listener at all, while an empty
     * app id throws instead of reporting a failure.
     */
    private void checkSDKInit(SDKInitializeListener sdkInitializeListener) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Vungle SDK needs app id and app key to initialize");
        }
        // The initializer either reports success at once, reports that init is still running, or
        // starts init; in each case the listener is the request continuation passed in.
        MkVungleSdkInitializer.getInstance().init(context, appId, sdkInitializeListener);
    }

    /**
     * Tablets get the leaderboard size and phones the plain banner size; with no main activity the
     * config keeps whatever size BannerAdConfig starts with.
     */
    private BannerAdConfig getBannerAdConfig() {
        BannerAdConfig bannerAdConfig = new BannerAdConfig();
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            bannerAdConfig.setAdSize(AppUtils.isTablet(activity) ? AdConfig.AdSize.BANNER_LEADERBOARD : AdConfig.AdSize.BANNER);
        }
        return bannerAdConfig;
    }

    @Override
    public View getAdView() {
        return bannerAdView;
    }

    @Override
    public void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroyAd();
        }
    }

    @Override
    public void requestBannerAd() {
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner() {
        // The size chosen here is computed again in onAdLoad, so a banner is only built when both
        // calls give the same size.
        BaseApplication.runOnUiThread(() -> Banners.loadBanner(getAdUnitId(), getBannerAdConfig(), vungleLoadAdCallback));
    }

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(() -> {
            // The base-class pre-load hook runs inside the same UI-thread task, just before
            // Vungle.loadAd.
            processAdPluginCallbackBeforeAdLoad();
            Vungle.loadAd(getAdUnitId(), vungleLoadAdCallback);
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // Returns true only when Vungle has a ready ad; true means playback was queued on the UI
        // thread, not that it has started.
        if (Vungle.canPlayAd(getAdUnitId())) {
            BaseApplication.runOnUiThread(() -> Vungle.playAd(getAdUnitId(), null, vunglePlayAdCallback));
            return true;
        }
        return false;
    }

    /**
     * Used for both banner and full-screen loads: success is reported first, and then a banner is
     * built if Banners can play the unit at the computed size.
     */
    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            processAdPluginCallbackAdLoaded();
            BannerAdConfig bannerAdConfig = getBannerAdConfig();
            if (Banners.canPlayAd(getAdUnitId(), bannerAdConfig.getAdSize())) {
                // The old banner is destroyed before the reference is overwritten, so only one
                // banner is held at a time.
                if (bannerAdView != null) {
                    bannerAdView.destroyAd();
                }
                bannerAdView = Banners.getBanner(getAdUnitId(), bannerAdConfig, vunglePlayAdCallback);
            }
        }

        @Override
        public void onError(String id, VungleException throwable) {
            processAdPluginCallbackAdLoadedFailed(throwable.getMessage());
        }
    };

    /**
     * Identity comparison with the manager's main activity; a null activity matches when no main
     * activity is set.
     */
    private boolean isMainActivity(Activity activity) {
        return activity == CustomActivityManager.getInstance().getMainActivity();
    }

    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementReferenceId) {
            processAdPluginCallbackAdOpened();
            // Reward ads start out marked as skipped and onAdRewarded clears the flag. Start,
            // rewarded, end reports COMPLETED; start then end with no reward reports SKIPPED.
            if (isRewardAd()) {
                bSkippedRewardedVideo = true;
            }
        }

        @Override
        public void onAdEnd(String placementReferenceId) {
            if (isRewardAd()) {
                processAdPluginCallbackAdClosed(bSkippedRewardedVideo ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
            } else {
                processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
            }
        }

        // Close is reported only from the single-argument onAdEnd; this overload does nothing.
        @Override
        public void onAdEnd(String placementReferenceId, final boolean wasSuccessfulView, boolean wasCallToActionClicked) {

        }

        @Override
        public void creativeId(String creativeId) {

        }

        @Override
        public void onAdClick(String placementReferenceId) {
            processAdPluginCallbackAdClicked();
        }

        @Override
        public void onAdLeftApplication(String placementReferenceId) {

        }

        @Override
        public void onAdRewarded(String placementReferenceId) {
            if (isRewardAd()) {
                bSkippedRewardedVideo = false;
            }
        }

        @Override
        public void onAdViewed(String placementReferenceId) {

        }

        @Override
        public void onError(String placementReferenceId, VungleException exception) {
            // Playback errors go to the open-failed path, not the load-failed one.
            processAdPluginCallbackAdOpenFailed(exception.getMessage());
        }
    };

    @Override
    public String getSDKName() {
        // Same string as MkVungleSdkInitializer.getSDKName, which is the key for initialization
        // status.
        return "VUNGLE-";
    }
}
