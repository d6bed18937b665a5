/*
 * Gives the app one interstitial facade that forwards calls to a BaseInterstitial set up by init,
 * which is MkMultipleInterstitials unless a subclass such as HouseInterstitialAds overrides it.
 * Constructors call init, methods null-check mInterstitial and delegate, and preload and
 * recoveryRequests additionally require setInited(true). onDestroy calls the interstitial's
 * onDestroy and clears the singleton so that the next getInstance() builds a new one.
 */
package com.common.android.ads;

import android.app.Activity;
import android.content.Context;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.multiple.MkMultipleInterstitials;

public class InterstitialAds {

    protected static volatile InterstitialAds instance;

    private Context context;

    /**
     * Protected so that subclasses can assign it in their init override and reach it from their
     * own static onDestroy.
     */
    protected BaseInterstitial mInterstitial;

    /**
     * Gates only preload and recoveryRequests; show, interruptRequests and the listener setters
     * work without it.
     */
    private boolean bInited = false;

    public boolean isInited() {
        return bInited;
    }

    public void setInited(boolean bInited) {
        this.bInited = bInited;
    }

    /**
     * 构造函数
     **/
    protected InterstitialAds() {
        context = null;
        // init runs inside the constructor, so an override executes before the subclass
        // constructor body and must not rely on subclass fields being set.
        init();
    }

    /**
     * 构造函数
     **/
    @Deprecated
    protected InterstitialAds(Context context) {
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        init();
    }

    /**
     * 获取单例
     **/
    @Deprecated
    public static InterstitialAds getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAds(context);
        }
        return instance;
    }

    /**
     * Double-checked locking on the class, with the volatile field letting the fast path skip the
     * lock once the instance exists.
     */
    public static InterstitialAds getInstance() {
        if (instance == null) {
            synchronized (InterstitialAds.class) {
                if (instance == null) {
                    instance = new InterstitialAds();
                }
            }
        }
        return instance;
    }

    protected void init() {
        mInterstitial = MkMultipleInterstitials.getInstance();
    }

    public void preload() {
        // Does nothing unless an interstitial exists and setInited(true) has been called.
        if (!(mInterstitial == null || !isInited()))
            mInterstitial.preload();
    }

    @Deprecated
    protected boolean isPreloaded() {
        if (mInterstitial != null) {
            return mInterstitial.isLoad();
        } else
            return false;
    }

    /**
     * 显示插页广告
     **/
    public boolean show() {
        // Returns the delegate's result, or false when there is no interstitial.
        if (mInterstitial != null) {
            return mInterstitial.show();
        } else
            return false;
    }

    public void recoveryRequests() {
        if (!(mInterstitial == null || !isInited())) {
            mInterstitial.recoveryRequests();
        }
    }

    public void interruptRequests() {
        // Not gated by the init flag, so requests can be interrupted before init.
        if (mInterstitial != null) {
            mInterstitial.interruptRequests();
        }
    }

    /**
     * 设置懒加载模式 true为自加载,false为手动加载
     **/
    @Deprecated
    protected void setAutoShow(boolean autoShow) {
        if (mInterstitial != null) {
            mInterstitial.setAutoShow(autoShow);
        }
    }

    /**
     * 设置懒加载模式
     *
     * @return 返回值为true是自加载, 为false时是手动加载
     **/
    @Deprecated
    protected boolean isAutoShow() {
        if (mInterstitial != null) {
            return mInterstitial.isAutoShow();
        } else
            return false;
    }

    public void setDebugMode(boolean debug) {
        if (mInterstitial != null) {
            mInterstitial.setDebug(debug);
        }
    }


    public void setAdsListener(AdsListener listener) {
        if (mInterstitial != null) {
            mInterstitial.setAdsListener(listener);
        }
    }

    /**
     * Static and acting on InterstitialAds.instance only; HouseInterstitialAds declares its own
     * onDestroy for its separate instance.
     */
    public static void onDestroy() {
        if (instance != null) {
            if (instance.mInterstitial != null) {
                instance.mInterstitial.onDestroy();
            }
            instance = null;
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener pAdsAnalyticsListener) {
        if (mInterstitial != null)
            mInterstitial.setAdsAnalyticsListener(pAdsAnalyticsListener);
    }
}
