/*
 * Base for full-screen ad lists (interstitial, house interstitial, rewarded). It stores the
 * listener, analytics listener and debug flag through plain setters and leaves loading, showing,
 * auto-show and teardown to subclasses; show returns whether an ad was shown. The Context
 * constructor ignores its argument.
 */
package com.common.android.ads.platform;

import android.content.Context;
import android.os.Handler;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;

/**
 * 全屏广告 (插屏/自有插屏/激励) 列表的基类; 构造时不预载, 由子类的 preload() 开始
 */
public abstract class BaseInterstitial {

    /**
     * Null here; subclasses create it if they schedule reloads.
     */
    protected Handler mReloadHandler = null;
    protected AdsListener adsListener = null;
    protected boolean isAutoShow = false;
    protected boolean isDebug = false;
    protected AdsAnalyticsListener adsAnalyticsListener = null;

    public BaseInterstitial() {
    }

    public BaseInterstitial(Context context) {
    }

    public void setAdsListener(AdsListener listener) {
        adsListener = listener;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener listener) {
        adsAnalyticsListener = listener;
    }

    public abstract void initInterstitial();

    public abstract void preload();

    public abstract boolean isPreloaded();

    public abstract boolean isLoad();

    public abstract boolean show();

    public abstract void setAutoShow(boolean autoShow);

    public abstract boolean isAutoShow();

    public abstract void onDestroy();

    public abstract void recoveryRequests();

    public abstract void interruptRequests();
}
