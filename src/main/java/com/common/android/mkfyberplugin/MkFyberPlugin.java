/*
 * Adapts the Fyber Marketplace SDK to the shared ad-plugin base. Requests first check the app id
 * and pass through MkFyberSdkInitializer; loadBanner and loadInterstitialOrReward then create one
 * ad spot per format, once, and request ads on the UI thread. Both spots share one request
 * listener, which reports the load and, when the banner spot is ready, binds its view into a
 * lazily created container that getAdView returns. Full-screen event and reward listeners are
 * attached only at show time, and the base's bSkippedRewardedVideo flag passes between them to
 * decide how a rewarded close is reported.
 */
package com.common.android.mkfyberplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

public class MkFyberPlugin extends MkAdBasePlugin {

    private static final String TAG = "MkFyberPlugin";
    /**
     * Created with its ad-view controller on the first banner load and reused afterwards.
     */
    private InneractiveAdSpot bannerAdSpot;
    private InneractiveAdSpot fullScreenAdSpot;
    /**
     * Created once, on the first ready banner, and reused, so each ready banner binds into the
     * same container.
     */
    private LinearLayout bannerContainer;

    /**
     * Registered on both spots, so every successful request, banner or full-screen, reports a load
     * here.
     */
    private final InneractiveAdSpot.RequestListener mAdRequestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            processAdPluginCallbackAdLoaded();
            // Bind the banner view once the banner spot is ready
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            // Binding needs the activity as the container's Context and runs only when a main
            // activity exists; the load has already been reported either way.
            if (activity != null) {
                BaseApplication.runOnUiThread(() -> {
                    if (bannerAdSpot != null) {
                        // When this success came from the full-screen spot and the banner spot is
                        // missing or not ready, binding is skipped and only the load report takes
                        // effect.
                        if (bannerAdSpot.isReady()) {
                            if (bannerContainer == null) {
                                bannerContainer = new LinearLayout(activity);
                                // The container spans the parent's width and wraps the banner's
                                // height.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                bannerContainer.setLayoutParams(layoutParams);
                            }
                            // The cast relies on loadBanner having added an
                            // InneractiveAdViewUnitController as this spot's only controller.
                            InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) bannerAdSpot.getSelectedUnitController();

                            controller.bindView(bannerContainer);
                            controller.setEventsListener(mInneractiveAdViewEventsListener);
                        }
                    }
                });
            }
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            // The failure reason passed on is the string form of the error code's metric object.
            processAdPluginCallbackAdLoadedFailed(inneractiveErrorCode.getMetricable().toString());
        }
    };

    /**
     * Only impressions and clicks are forwarded for banners, and an impression counts as the ad
     * being opened.
     */
    private final InneractiveAdViewEventsListener mInneractiveAdViewEventsListener = new InneractiveAdViewEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            processAdPluginCallbackAdOpened();
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            processAdPluginCallbackAdClicked();
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
        }

        @Override
        public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {

        }
    };
    private final InneractiveFullscreenAdEventsListener mInneractiveFullscreenAdEventsListener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            processAdPluginCallbackAdOpened();
            // A rewarded ad is treated as skipped from its impression on; the rewarded listener
            // set in showInterstitialOrRewardAd clears the flag when the reward is granted.
            if (isRewardAd()) {
                bSkippedRewardedVideo = true;
            }
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            processAdPluginCallbackAdClicked();
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            if (isRewardAd()) {
                // Example: the impression sets the flag to true and no reward arrives before
                // dismissal, so SKIPPED is reported; with the reward callback in between,
                // COMPLETED is reported.
                processAdPluginCallbackAdClosed(bSkippedRewardedVideo ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
            } else {
                processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
            }
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

        }
    };

    private void checkSDKInit(SDKInitializeListener listener) {
        // Fyber SDK configuration. One call per application run is sufficient
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // Without an application context the request is dropped and the listener is never called,
        // while an empty app id throws instead of failing through the listener.
        if (context != null) {
            String appId = getAppId();
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("Fyber SDK needs app id and app key to initialize");
            }
            // Initialization, and waiting on a run already in progress, is handled by the shared
            // MkFyberSdkInitializer singleton.
            MkFyberSdkInitializer.getInstance().init(context, appId, listener);
        }
    }

    @Override
    public View getAdView() {
        // Null until a banner spot has become ready, so callers must handle null.
        return bannerContainer;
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
        BaseApplication.runOnUiThread(() -> {
            if (bannerAdSpot == null) {
                // Create the ad spot
                bannerAdSpot = InneractiveAdSpotManager.get().createSpot();
                // Create the controller
                InneractiveAdViewUnitController adViewUnitController = new InneractiveAdViewUnitController();
                bannerAdSpot.addUnitController(adViewUnitController);
            }
            // The request listener is set on every load, not only when the spot is created.
            bannerAdSpot.setRequestListener(mAdRequestListener);

            // Create fyber ad request (pass input SPOT ID here)
            final InneractiveAdRequest request = new InneractiveAdRequest(getAdUnitId());

            // Here the before-load callback comes before requestAd, whereas in
            // loadInterstitialOrReward it comes after.
            processAdPluginCallbackBeforeAdLoad();
            bannerAdSpot.requestAd(request);

        });

    }

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(() -> {
            // A single full-screen spot serves both interstitial and rewarded requests; its
            // controller carries a video content controller whose progress, completion and error
            // callbacks are left empty.
            if (fullScreenAdSpot == null) {
                // Create the ad spot
                fullScreenAdSpot = InneractiveAdSpotManager.get().createSpot();
                // Create the controller
                InneractiveFullscreenUnitController fullScreenUnitController = new InneractiveFullscreenUnitController();
                // Create fullscreen ad and register with fyber controller.
                InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
                videoContentController.setEventsListener(new VideoContentListener() {

                    @Override
                    public void onProgress(final int totalDuration, final int videoOffset) {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onPlayerError() {
                    }
                });
                fullScreenUnitController.addContentController(videoContentController);
                // Add the controller to the spot
                fullScreenAdSpot.addUnitController(fullScreenUnitController);
            }

            fullScreenAdSpot.setRequestListener(mAdRequestListener);
            InneractiveAdRequest request = new InneractiveAdRequest(getAdUnitId());
            // Each call sends a new request on the existing spot.
            fullScreenAdSpot.requestAd(request);
            processAdPluginCallbackBeforeAdLoad();
        });


    }

    @Override
    public boolean showInterstitialOrRewardAd() {

        // Returns false without a main activity, because show needs an Activity.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }
        // Readiness is checked on the calling thread before the show is posted to the UI thread,
        // so true means the show was scheduled.
        if (fullScreenAdSpot != null && fullScreenAdSpot.isReady()) {

            BaseApplication.runOnUiThread(() -> {
                InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) fullScreenAdSpot.getSelectedUnitController();
                // Listeners are attached just before show, so they are in place for the
                // impression, click, reward and dismissal callbacks that follow.
                fullscreenUnitController.setEventsListener(mInneractiveFullscreenAdEventsListener);
                if (isRewardAd()) {
                    // The reward callback clears the skipped flag, so a dismissal after a granted
                    // reward reports COMPLETED.
                    fullscreenUnitController.setRewardedListener(spot -> bSkippedRewardedVideo = false);
                }
                fullscreenUnitController.show(activity);
            });
            return true;
        }
        return false;
    }

    private boolean isMainActivity(Activity activity) {
        return activity == CustomActivityManager.getInstance().getMainActivity();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getSDKName() {
        return "FYBER-";
    }
}
