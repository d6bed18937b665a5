/*
 * Base class for one ad network plugin bound to one ad unit. setup stores the AdUnitConfig and the
 * MkAdPluginListener. The process...AfterSDKInitialized methods return an SDKInitializeListener;
 * once the SDK reports it is ready, that listener calls loadBanner or loadInterstitialOrReward.
 * Subclasses report results through the processAdPluginCallback methods, which forward each event
 * to the listener when one is set and keep bAdLoaded up to date. Initialization status is read
 * from MkAdSdkInitializer by getSDKName().
 */
package com.common.android.base;

import android.view.View;

import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MkAdBasePlugin {

    public boolean isAdLoaded() {
        return bAdLoaded;
    }

    /**
     * Set to true only after a load succeeds, and back to false at the start of each load, through
     * the callbacks below.
     */
    protected boolean bAdLoaded = false;
    protected boolean bSkippedRewardedVideo = false;


    private AtomicBoolean mIsSdkInitialized = new AtomicBoolean(false);

    private MkAdPluginListener mkAdPluginListener;

    private AdUnitConfig adUnitConfig;

    public abstract String getSDKName();

    /**
     * This and the getters below return false or null until setup or setAdUnitConfig supplies a
     * config.
     */
    public boolean isRewardAd() {
        if (adUnitConfig != null)
            return adUnitConfig.isRewardAd();
        return false;
    }

    public String getAdapterClassName() {
        if (adUnitConfig != null) {
            return adUnitConfig.getAdapterClassName();
        }
        return null;
    }

    public String getAppId() {
        if (adUnitConfig != null) {
            return adUnitConfig.getAppId();
        }
        return null;
    }

    public String getAdUnitId() {
        if (adUnitConfig != null) {
            return adUnitConfig.getAdUnit();
        }
        return null;
    }

    public String getAdSlot() {
        if (adUnitConfig != null) {
            return adUnitConfig.getAdSlot();
        }
        return null;
    }

    public abstract void requestBannerAd();

    public abstract void requestFullScreenAd();

    public abstract void onDestroy();

    public abstract View getAdView();

    /**
     * The status is looked up in MkAdSdkInitializer by SDK name, not taken from mIsSdkInitialized.
     */
    public boolean isSdkInitialized() {
        return MkAdSdkInitializer.isSdkInitialized(getSDKName());
    }

    public boolean isSdkInitializing() {
        return MkAdSdkInitializer.isSdkInitializing(getSDKName());
    }

    public void setSdkInitialized(boolean sdkInitialized) {
        mIsSdkInitialized.set(sdkInitialized);
    }

    public MkAdPluginListener getMkAdPluginListener() {
        return mkAdPluginListener;
    }

    public void setMkAdPluginListener(MkAdPluginListener mkAdPluginListener) {
        this.mkAdPluginListener = mkAdPluginListener;
    }

    public AdUnitConfig getAdUnitConfig() {
        return adUnitConfig;
    }

    public void setAdUnitConfig(AdUnitConfig adUnitConfig) {
        this.adUnitConfig = adUnitConfig;
    }

    public void setup(final AdUnitConfig adUnitConfig, final MkAdPluginListener mkAdPluginListener) {
        this.adUnitConfig = adUnitConfig;
        this.mkAdPluginListener = mkAdPluginListener;
    }

    protected abstract void loadBanner();

    protected abstract void loadInterstitialOrReward();

    public abstract boolean showInterstitialOrRewardAd();

    // =================================================================================================================
    // 对于插件加载的各种回调进行处理
    protected void processAdPluginCallbackAdLoaded() {
        // The listener is told before bAdLoaded turns true, so isAdLoaded() still returns false
        // inside onAdPluginLoaded.
        if (getMkAdPluginListener() != null) {
            getMkAdPluginListener().onAdPluginLoaded();
        }
        bAdLoaded = true;
    }

    /**
     * Only forwards the error; bAdLoaded keeps its current value.
     */
    protected void processAdPluginCallbackAdLoadedFailed(String error) {
        if (getMkAdPluginListener() != null) {
            getMkAdPluginListener().onAdPluginFailedToLoad(error);
        }
    }

    protected void processAdPluginCallbackAdOpenFailed(String error) {
        if (getMkAdPluginListener() != null) {
            getMkAdPluginListener().onAdPluginOpenFailed(error);
        }
    }

    protected void processAdPluginCallbackAdOpened() {
        if (getMkAdPluginListener() != null) {
            getMkAdPluginListener().onAdPluginOpened();
        }
    }

    protected void processAdPluginCallbackAdClicked() {
        if (getMkAdPluginListener() != null) {
            getMkAdPluginListener().onAdPluginClicked();
        }
    }

    /**
     * desc is passed through as given, as an empty array when the caller supplies no descriptions.
     */
    protected void processAdPluginCallbackAdClosed(AdCloseType adCloseType, String... desc) {
        if (getMkAdPluginListener() != null) {
            getMkAdPluginListener().onAdPluginClosed(adCloseType, desc);
        }
    }

    /**
     * The flag is cleared after the listener call, so inside onAdPluginBeforeToLoad isAdLoaded()
     * still reflects the previous load.
     */
    protected void processAdPluginCallbackBeforeAdLoad() {
        if (getMkAdPluginListener() != null) {
            getMkAdPluginListener().onAdPluginBeforeToLoad();
        }
        bAdLoaded = false;
    }

    private SDKInitializeListener createSDKInitializeListenerForAdRequest(final String adType) {
        return new SDKInitializeListener() {
            @Override
            public void onSDKInitializing() {
                TLog.w(adType, MkAdBasePlugin.this.getSDKName() + " is Initializing ");
            }

            @Override
            public void onSDKInitSuccess() {
                // Only the type "banner", in any letter case, loads a banner. Every other type,
                // including "fullscreenAd", goes to loadInterstitialOrReward; isRewarded only
                // picks the log wording.
                boolean isBanner = "banner".equalsIgnoreCase(adType);
                boolean isRewarded = !isBanner && MkAdBasePlugin.this.isRewardAd();
                String logWord = isBanner ? "try to load banner." : isRewarded ? " try to load rewarded" : " try to load interstitial";
                TLog.d("", MkAdBasePlugin.this.getSDKName() + " has been initialized: " + logWord);
                if (isBanner) {
                    MkAdBasePlugin.this.loadBanner();
                } else {
                    MkAdBasePlugin.this.loadInterstitialOrReward();
                }
            }

            @Override
            public void onSDKInitError(String error) {
                // An initialization error is reported as a load failure, so listeners see one
                // failure path for both.
                MkAdBasePlugin.this.processAdPluginCallbackAdLoadedFailed(error);
            }
        };
    }

    /**
     * Returns a new listener on each call, tied to this plugin; its success path loads
     * interstitial or rewarded content.
     */
    protected SDKInitializeListener processFullScreenAdRequestAfterSDKInitialized() {
        return createSDKInitializeListenerForAdRequest("fullscreenAd");
    }

    protected SDKInitializeListener processBannerRequestAfterSDKInitialized() {
        return createSDKInitializeListenerForAdRequest("banner");
    }


}
