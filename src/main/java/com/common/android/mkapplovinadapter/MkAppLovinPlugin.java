/*
 * Adapts AppLovin MAX banner, interstitial and rewarded ads to the base ad plugin. A request first
 * goes through the shared MAX initializer with a listener from the base class. Loads then run on
 * the UI thread, fetch an Amazon APS bid when the ad unit supports it, and pass MAX's load and
 * display events back through the base class's processAdPluginCallback methods. The three MAX
 * objects are created lazily, reused across loads and dropped by onDestroy, and one listener
 * object serves both full-screen formats.
 */
package com.common.android.mkapplovinadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzApsAdLoader;
import com.common.android.utils.amz.AmzApsUtil;

import java.util.function.BiConsumer;

public class MkAppLovinPlugin extends MkAdBasePlugin {
    private static final String TAG = "MkAppLovinPlugin";
    private MaxAdView bannerAdView;
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;

    /**
     * Without a main activity the init is not started and the listener is never called, so the
     * request goes no further.
     */
    private void checkSDKInit(SDKInitializeListener sdkInitializeListener) {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            MkApplovinAdSdkInitializer.getInstance().init(activity, sdkInitializeListener);
        }
    }

    @Override
    public String getSDKName() {
        // Same string the initializer uses as its status key.
        return "APPLOVIN-";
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
    public View getAdView() {
        return bannerAdView;
    }

    // an APS bid first when the unit supports APS (the bid loader made for its slot and ad type), then the MAX load with it
    private void loadWithAmazonBid(int amzAdType, BiConsumer<String, Object> setLocalExtraParameter, Runnable loadAd) {
        // The loader is created once per ad slot and then reused by every later load of that slot.
        if (getAdUnitConfig().isSupportAmazonAps() && AmzApsUtil.getAmzApsAdLoader(getAdSlot()) == null) {
            AmzApsUtil.createLoader(amzAdType, getAdSlot());
        }
        // When the unit has no APS support, or no loader exists for the slot, the MAX load starts
        // at once with no bid.
        AmzApsAdLoader amzApsAdLoader = getAdUnitConfig().isSupportAmazonAps() ? AmzApsUtil.getAmzApsAdLoader(getAdSlot()) : null;
        if (amzApsAdLoader == null) {
            loadAd.run();
            return;
        }
        // The bid result arrives through a callback and is moved to the UI thread, where the rest
        // of the load path runs; the key/value pair then goes into MAX's local extras and loadAd
        // follows, so the load waits for this callback.
        amzApsAdLoader.onAmzApsLoadAd((key, value) -> BaseApplication.runOnUiThread(() -> {
            TLog.d(TAG, "APS bid ended: " + key);
            setLocalExtraParameter.accept(key, value);
            loadAd.run();
        }));
    }

    @Override
    protected void loadBanner() {
        // The view is created and loaded on the UI thread; with no main activity the load is
        // skipped and no callback fires.
        BaseApplication.runOnUiThread(() -> {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity == null) {
                return;
            }
            // The view and its listener are built only once and reused by later calls, so
            // onDestroy must null the field for a fresh view to be made.
            if (bannerAdView == null) {
                boolean isTablet = AppUtils.isTablet(activity);
                // Tablets get the leaderboard format at 90dp high and phones the default banner at
                // 50dp; at density 2.0 these heights are 180 and 100 pixels.
                bannerAdView = isTablet ? new MaxAdView(getAdUnitId(), MaxAdFormat.LEADER, activity)
                        : new MaxAdView(getAdUnitId(), activity);
                bannerAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) AppUtils.convertDpToPixel(isTablet ? 90 : 50)));
                // one ad per request: the caller asks for the next one
                bannerAdView.stopAutoRefresh();
                bannerAdView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdExpanded(MaxAd maxAd) {
                    }

                    @Override
                    public void onAdCollapsed(MaxAd maxAd) {
                    }

                    @Override
                    public void onAdLoaded(MaxAd maxAd) {
                        processAdPluginCallbackAdLoaded();
                    }

                    @Override
                    public void onAdDisplayed(MaxAd maxAd) {
                    }

                    @Override
                    public void onAdHidden(MaxAd maxAd) {
                    }

                    @Override
                    public void onAdClicked(MaxAd maxAd) {
                        processAdPluginCallbackAdClicked();
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                        processAdPluginCallbackAdLoadedFailed(maxError.getMessage());
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    }
                });
            }
            // Runs before the bid wait and loadAd, so the base class learns of the load before any
            // load result can arrive.
            processAdPluginCallbackBeforeAdLoad();
            loadWithAmazonBid(AmzApsUtil.AD_TYPE_BANNER, bannerAdView::setLocalExtraParameter, bannerAdView::loadAd);
        });
    }

    /**
     * Shared by the interstitial and the rewarded ad; the reward tracking below relies on
     * isRewardAd() to tell them apart.
     */
    private final MaxRewardedAdListener fullScreenAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            TLog.d(TAG, "onAdLoaded from " + maxAd.getNetworkName());
            processAdPluginCallbackAdLoaded();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            processAdPluginCallbackAdLoadedFailed(maxError.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            // Rewarded ads start out counted as skipped and are cleared only when onUserRewarded
            // fires; an interstitial starts as not skipped.
            bSkippedRewardedVideo = isRewardAd();
            processAdPluginCallbackAdOpened();
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            bSkippedRewardedVideo = false;
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            // Example: a rewarded video closed before the reward callback reports SKIPPED, one
            // closed after it reports COMPLETED, and an interstitial reports COMPLETED.
            processAdPluginCallbackAdClosed(bSkippedRewardedVideo ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            processAdPluginCallbackAdClicked();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            processAdPluginCallbackAdOpenFailed(maxError.getMessage());
        }
    };

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(() -> {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity == null) {
                return;
            }
            processAdPluginCallbackBeforeAdLoad();
            // isRewardAd() picks the format. The rewarded object comes from MAX's getInstance for
            // the unit id and the interstitial is constructed directly; each gets the shared
            // listener only when it is created.
            if (isRewardAd()) {
                if (rewardedAd == null) {
                    rewardedAd = MaxRewardedAd.getInstance(getAdUnitId(), activity);
                    rewardedAd.setListener(fullScreenAdListener);
                }
                loadWithAmazonBid(AmzApsUtil.AD_TYPE_VIDEO, rewardedAd::setLocalExtraParameter, rewardedAd::loadAd);
            } else {
                if (interstitialAd == null) {
                    interstitialAd = new MaxInterstitialAd(getAdUnitId(), activity);
                    interstitialAd.setListener(fullScreenAdListener);
                }
                loadWithAmazonBid(AmzApsUtil.AD_TYPE_INTERSTITIAL, interstitialAd::setLocalExtraParameter, interstitialAd::loadAd);
            }
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        if (isRewardAd()) {
            // Readiness is checked on the calling thread, but the show is posted to the UI thread,
            // so true only means the show was queued; a later failure comes through
            // onAdDisplayFailed.
            if (rewardedAd != null && rewardedAd.isReady()) {
                BaseApplication.runOnUiThread(rewardedAd::showAd);
                return true;
            }
        } else if (interstitialAd != null && interstitialAd.isReady()) {
            BaseApplication.runOnUiThread(interstitialAd::showAd);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Each object is destroyed and nulled so the next load builds a new one with its listener.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }
}
