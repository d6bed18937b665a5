/*
 * Adapts the Facebook Audience Network SDK to the shared ad-plugin base. Requests first pass
 * through MkFanAdSdkInitializer, then loadBanner or loadInterstitialOrReward build the SDK ad
 * objects on the UI thread and turn SDK callbacks into calls on the base class's plugin listener.
 * Banner, interstitial and rewarded objects live in fields that getAdView and
 * showInterstitialOrRewardAd read. The base's bAdLoaded and bSkippedRewardedVideo flags carry load
 * and reward state between the load listeners and the show path. The plugin registers for activity
 * lifecycle events and, when the main activity is destroyed, destroys all three ad objects and
 * unregisters.
 */
package com.common.android.mkfanadapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class MkFanPlugin extends MkAdBasePlugin implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "MkFanAdapter";

    /**
     * Created lazily on the first rewarded load and reused for later loads until the main activity
     * is destroyed.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Replaced by a fresh AdView on every loadBanner call, and null before the first banner load
     * and after the main activity is destroyed, so callers of getAdView must handle null.
     */
    private AdView mBannerView;
    private InterstitialAd mInterstitialAd;

    /**
     * Registration happens only if the activity manager already holds the Application; otherwise
     * this instance gets no lifecycle callbacks and the cleanup in onActivityDestroyed never runs.
     */
    public MkFanPlugin() {
        if (CustomActivityManager.getInstance().getApplication() != null) {
            CustomActivityManager.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    protected void loadBanner() {
        // The AdView is built from the main activity, so the whole load runs on the UI thread and
        // is skipped without any callback when no main activity exists.
        BaseApplication.runOnUiThread(() -> {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity != null) {
                // Phones get the 50-dp-high banner and tablets the 90-dp one; for example, a
                // device for which AppUtils.isTablet returns true loads BANNER_HEIGHT_90.
                AdSize adSize = AdSize.BANNER_HEIGHT_50;
                if (AppUtils.isTablet(activity)) {
                    adSize = AdSize.BANNER_HEIGHT_90;
                }
                String adUnitId = getAdUnitId();
                // Debug builds send the unit id with a fixed prefix in front of it; other builds
                // send getAdUnitId unchanged.
                if (AppUtils.isDebug()) {
                    adUnitId = "IMG_16_9_APP_INSTALL#" + getAdUnitId();
                }
                mBannerView = new AdView(activity, adUnitId, adSize);
                // Impressions are not forwarded; only error, load and click reach the plugin
                // listener.
                mBannerView.loadAd(mBannerView.buildLoadAdConfig().withAdListener(new AdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginFailedToLoad(adError.getErrorMessage());
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginLoaded();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginClicked();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }).build());
                // Sent only when a main activity existed and a load was actually started.
                if (getMkAdPluginListener() != null) {
                    getMkAdPluginListener().onAdPluginBeforeToLoad();
                }
            }
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        // Nothing is loaded while a full-screen ad is already marked loaded, so repeated requests
        // do not replace a ready ad.
        if (!isAdLoaded()) {
            BaseApplication.runOnUiThread(() -> {
                Activity activity = CustomActivityManager.getInstance().getMainActivity();
                if (activity != null) {
                    // isRewardAd picks the SDK type, rewarded video when true and interstitial
                    // otherwise, and an existing object of that type is reused rather than
                    // recreated.
                    if (isRewardAd()) {
                        if (mRewardedVideoAd == null) {
                            mRewardedVideoAd = new RewardedVideoAd(activity, getAdUnitId());
                        }

                        mRewardedVideoAd.loadAd(mRewardedVideoAd.buildLoadAdConfig().withAdListener(new RewardedVideoAdListener() {

                            // Clearing the flag here makes the later close report COMPLETED
                            // instead of SKIPPED.
                            @Override
                            public void onRewardedVideoCompleted() {
                                // Called when the video reward is earned
                                bSkippedRewardedVideo = false;
                            }

                            @Override
                            public void onRewardedVideoClosed() {
                                if (getMkAdPluginListener() != null) {
                                    // Example: show sets the flag to true; if the user closes
                                    // before onRewardedVideoCompleted fires, it is still true and
                                    // SKIPPED is reported, while after completion it is false and
                                    // COMPLETED is reported.
                                    if (bSkippedRewardedVideo) {
                                        getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                                    } else {
                                        getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                                    }
                                }
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginFailedToLoad(adError.getErrorMessage());
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Sets the inherited loaded flag that both the early return above
                                // and showInterstitialOrRewardAd check.
                                bAdLoaded = true;
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginLoaded();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginClicked();
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        }).build());
                    } else {
                        if (mInterstitialAd == null) {
                            mInterstitialAd = new InterstitialAd(activity, getAdUnitId());
                        }
                        mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial "opened" comes from the SDK display callback,
                                // whereas rewarded "opened" is sent from
                                // showInterstitialOrRewardAd itself.
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginOpened();
                                }
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissals always count as COMPLETED, since there
                                // is no reward to skip.
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                                }
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginFailedToLoad(adError.getErrorMessage());
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                bAdLoaded = true;
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginLoaded();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginClicked();
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        }).build());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void requestBannerAd() {
        // Without a main activity no request is made at all.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            // SDK initialization goes through MkFanAdSdkInitializer, which is handed the base
            // class's post-initialization listener.
            MkFanAdSdkInitializer.getInstance().init(activity, processBannerRequestAfterSDKInitialized());
        }
    }

    @Override
    public void requestFullScreenAd() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            MkFanAdSdkInitializer.getInstance().init(activity, processFullScreenAdRequestAfterSDKInitialized());
        }
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // The rewarded branch needs a rewarded-mode plugin, an existing object, the loaded flag
        // and an ad the SDK has not invalidated; if any check fails, the interstitial branch is
        // tried next.
        if (isRewardAd() && (mRewardedVideoAd != null && isAdLoaded() && !mRewardedVideoAd.isAdInvalidated())) {
            BaseApplication.runOnUiThread(() -> {
                mRewardedVideoAd.show();
                // Marking the video as skipped right after show lets onRewardedVideoCompleted
                // clear it later; without this, a close without reward would report COMPLETED.
                bSkippedRewardedVideo = true;
                if (getMkAdPluginListener() != null) {
                    getMkAdPluginListener().onAdPluginOpened();
                }
            });
            // true means the show was posted to the UI thread, not that the ad has already
            // appeared.
            return true;
        } else if (mInterstitialAd != null && isAdLoaded() && !mInterstitialAd.isAdInvalidated()) {
            BaseApplication.runOnUiThread(() -> {
                // Show the ad
                mInterstitialAd.show();
            });
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the main activity's destruction triggers cleanup; other activities being destroyed
        // leave the ads in place.
        if (activity == CustomActivityManager.getInstance().getMainActivity()) {
            if (mBannerView != null) {
                mBannerView.destroy();
                mBannerView = null;
            }
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
                mInterstitialAd = null;
            }
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
                mRewardedVideoAd = null;
            }
            if (CustomActivityManager.getInstance().getApplication() != null) {
                // Only the constructor registers, so after this this instance receives no more
                // lifecycle callbacks.
                CustomActivityManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public String getSDKName() {
        // Fixed tag identifying this network to the base class.
        return "FAN-";
    }
}
