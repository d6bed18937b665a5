/*
 * Adapts the AdColony SDK to the shared ad plugin base: it loads and holds one banner view and one
 * full-screen ad, and forwards SDK events to the plugin listener. Each request passes a listener
 * from the base class to initSDK, which hands it to MkAdcolonyAdSdkInitializer. Loading and
 * showing are posted to the UI thread. For reward ads, bSkippedRewardedVideo is set before showing
 * and cleared by the reward callback, and the close event reads it to report skipped or completed.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

public class MkAdColonyPlugin extends MkAdBasePlugin {
    private static final String TAG = "MkAdColonyAdapter";
    /**
     * Latest filled banner; a newer fill detaches and replaces it.
     */
    private AdColonyAdView bannerView;
    /**
     * Latest filled full-screen ad, which showInterstitialOrRewardAd shows.
     */
    private AdColonyInterstitial interstitialAd;

    /**
     * Does nothing when there is no main activity, so the listener is then not called; an empty
     * app id throws instead of initializing.
     */
    protected void initSDK(final SDKInitializeListener listener) {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (null != activity) {
            if (TextUtils.isEmpty(getAppId())) {
                throw new RuntimeException("Adcolony SDK need app id to initialize");
            }
            MkAdcolonyAdSdkInitializer.getInstance().init(activity, getAppId(), getAdUnitId(), listener);
        }
    }

    @Override
    public View getAdView() {
        return bannerView;
    }

    @Override
    public void requestBannerAd() {
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner() {
        // Posted to the UI thread because it creates and handles views.
        BaseApplication.runOnUiThread(() -> {
            AdColonyAdOptions adOptions = new AdColonyAdOptions();

            AdColonyAdSize size;
            // Tablets get the LEADERBOARD size; all other devices get BANNER.
            if (AppUtils.isTablet(CustomActivityManager.getInstance().getMainActivity()))
                size = AdColonyAdSize.LEADERBOARD;
            else
                size = AdColonyAdSize.BANNER;
            AdColony.requestAdView(getAdUnitId(), new AdColonyAdViewListener() {
                @Override
                public void onRequestFilled(AdColonyAdView ad) {
                    // Detaches the previous banner from whatever parent holds it before the new
                    // one takes its place, so no layout keeps showing the old ad.
                    if(bannerView != null) {
                        ViewParent vp = bannerView.getParent();
                        if(vp != null)
                            ((ViewGroup)vp).removeView(bannerView);

                        bannerView = null;
                    }
                    bannerView = ad;
                    TLog.e(TAG, "bannerView.getChildCount() = " + bannerView.getChildCount());

                    // Center the single ad content view inside the banner.
                    if(bannerView.getChildCount() == 1){
                        View v = bannerView.getChildAt(0);
                        if(v instanceof ViewGroup){
                            ViewGroup.LayoutParams params = v.getLayoutParams();
                            if(params instanceof FrameLayout.LayoutParams){
                                FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                                flParams.gravity = Gravity.CENTER;
                            }
                        }
                    }
                    if (getMkAdPluginListener() != null)
                        getMkAdPluginListener().onAdPluginLoaded();
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    super.onRequestNotFilled(zone);
                    if (getMkAdPluginListener() != null)
                        getMkAdPluginListener().onAdPluginFailedToLoad("Request Not Filled");
                }

                @Override
                public void onOpened(AdColonyAdView ad) {
                    super.onOpened(ad);
                }

                @Override
                public void onClosed(AdColonyAdView ad) {
                    super.onClosed(ad);
                }

                @Override
                public void onClicked(AdColonyAdView ad) {
                    super.onClicked(ad);
                    if (getMkAdPluginListener() != null)
                        getMkAdPluginListener().onAdPluginClicked();
                }

                @Override
                public void onLeftApplication(AdColonyAdView ad) {
                    super.onLeftApplication(ad);
                }


            }, size, adOptions);
            // Fires once the request has been issued, not once it has loaded.
            if (getMkAdPluginListener() != null)
                getMkAdPluginListener().onAdPluginBeforeToLoad();
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(() -> {
            final AdColonyAdOptions adOptions = new AdColonyAdOptions();

            // For reward ads the SDK's confirmation and result dialogs are turned off, and the
            // reward listener clears bSkippedRewardedVideo only on a successful reward.
            if (isRewardAd()) {
                adOptions.enableConfirmationDialog(false);
                adOptions.enableResultsDialog(false);
                AdColony.setRewardListener(reward -> {
                    if (reward.success()) {
                        bSkippedRewardedVideo = false;
                    }
                });

            }

            AdColony.requestInterstitial(getAdUnitId(), new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // Keeps the ad so that showInterstitialOrRewardAd can show it later.
                    interstitialAd = ad;
                    if (getMkAdPluginListener() != null)
                        getMkAdPluginListener().onAdPluginLoaded();
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    if (getMkAdPluginListener() != null)
                        getMkAdPluginListener().onAdPluginFailedToLoad("Request Not Filled");

                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {

                    if (getMkAdPluginListener() != null)
                        getMkAdPluginListener().onAdPluginOpened();
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    if (getMkAdPluginListener() != null)
                        getMkAdPluginListener().onAdPluginClicked();
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    if (getMkAdPluginListener() != null) {
                        // Worked case: a reward ad is shown with the flag set to true. If the
                        // reward callback has reported success by now, the flag is false and the
                        // close reports COMPLETED; otherwise it reports SKIPPED.
                        if (bSkippedRewardedVideo)
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                        else
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                    }
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    // When the held ad is about to expire, requests a fresh one with the same
                    // listener and options, so a new fill replaces interstitialAd.
                    AdColony.requestInterstitial(getAdUnitId(), this, adOptions);
                }


            }, adOptions);

            if (getMkAdPluginListener() != null)
                getMkAdPluginListener().onAdPluginBeforeToLoad();
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // Returns true only for a held, unexpired ad. The show itself is posted to the UI thread,
        // so true means scheduled rather than displayed.
        if (interstitialAd != null && !interstitialAd.isExpired()) {
            BaseApplication.runOnUiThread(() -> {
                // Marks the reward as skipped until the reward callback reports success.
                if (isRewardAd())
                    bSkippedRewardedVideo = true;
                interstitialAd.show();
            });

            return true;
        } else
            return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getSDKName() {
        // Matches the name MkAdcolonyAdSdkInitializer.getSDKName returns.
        return "ADCOLONY-";
    }
}
