/*
 * Base for banner lists that receives activity lifecycle events once registered with the
 * Application. Resume, pause and destroy are relayed to an optional BannerViewLifecycleCallback
 * that a subclass sets; the other events are ignored. It also stores the listeners, debug and
 * auto-show flags and a refresh interval, and builds visibility and size helpers on the abstract
 * getAdView.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.base.application.BaseApplication;

public abstract class BaseBanner implements Application.ActivityLifecycleCallbacks {

    protected FrameLayout.LayoutParams adViewLayoutParams;
    protected ViewGroup adViewContainer;
    protected AdsListener adsListener;
    protected AdsAnalyticsListener adsAnalyticsListener;
    protected boolean isDebug = false;
    protected boolean isAutoShow = false;
    /**
     * Starts at 0 and is only stored and returned here.
     */
    protected int refreshInterval = 0;
    /**
     * Null until a subclass sets it; each relay checks for null, so without it lifecycle events
     * have no effect.
     */
    private BannerViewLifecycleCallback bannerViewLifecycleCallback;

    public interface BannerViewLifecycleCallback {
        void onBannerViewPause(Activity activity);

        void onBannerViewResume(Activity activity);

        void onBannerViewDestory(Activity activity);
    }

    public BaseBanner() {
    }

    public BaseBanner(Context context) {
    }

    protected void setBannerViewLifecycleCallback(BannerViewLifecycleCallback callback) {
        bannerViewLifecycleCallback = callback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Lifecycle callbacks fire for every activity in the app, so the receiver gets the
        // activity to decide whether it hosts the banner.
        if (bannerViewLifecycleCallback != null) {
            bannerViewLifecycleCallback.onBannerViewResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (bannerViewLifecycleCallback != null) {
            bannerViewLifecycleCallback.onBannerViewPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (bannerViewLifecycleCallback != null) {
            bannerViewLifecycleCallback.onBannerViewDestory(activity);
        }
    }

    public void setAdsListener(AdsListener listener) {
        adsListener = listener;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener listener) {
        adsAnalyticsListener = listener;
    }

    /**
     * Subclasses override this; the base reports not loaded.
     */
    public boolean isLoad() {
        return false;
    }

    public void setAutoShow(boolean autoShow) {
        isAutoShow = autoShow;
    }

    public boolean isAutoShow() {
        return isAutoShow;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Posts to the UI thread because view changes must run there; GONE rather than INVISIBLE makes
     * a hidden banner give up its layout space. Does nothing when there is no view.
     */
    public void setVisible(final boolean visible) {
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View adView = getAdView();
                if (adView != null) {
                    adView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public FrameLayout.LayoutParams getAdViewLayoutParams() {
        return adViewLayoutParams;
    }

    /**
     * Width and height are 0 with no view, and also before the view has been laid out.
     */
    public int getAdViewWidth() {
        View adView = getAdView();
        return adView != null ? adView.getWidth() : 0;
    }

    public int getAdViewHeight() {
        View adView = getAdView();
        return adView != null ? adView.getHeight() : 0;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    protected abstract void initBanner();

    public abstract void preload();

    public abstract void show();

    public abstract void destory();

    public abstract void remove();

    public abstract void setLayout(FrameLayout.LayoutParams layout);

    public abstract View getAdView();

    public abstract void recoveryRequests();

    public abstract void interruptRequests();
}
