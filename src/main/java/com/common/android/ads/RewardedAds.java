/*
 * Singleton facade over the MkMultipleRewards list, held as a BaseInterstitial and fetched in
 * init(). Each call checks that the list exists; preload and recoveryRequests also need
 * setInited(true) first, while show, isPreloaded, interruptRequests and the setters work without
 * it. onDestroy destroys the list and clears the singleton, so a later getInstance runs init()
 * again.
 */
package com.common.android.ads;

import android.content.Context;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.multiple.MkMultipleRewards;

/**
 * 激励广告 (与 InterstitialAds 相同的用法, 列表为 MkMultipleRewards)
 */
public class RewardedAds {

    protected static RewardedAds _instance;

    protected BaseInterstitial mRewarded;

    /**
     * Starts false, so preload and recoveryRequests do nothing until setInited(true) is called.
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
    protected RewardedAds() {
        init();
    }

    /**
     * 构造函数
     **/
    @Deprecated
    protected RewardedAds(Context context) {
        init();
    }

    /**
     * 获取单例
     **/
    public static RewardedAds getInstance() {
        // Double-checked creation: the inner check stops two racing first callers from each
        // constructing an instance.
        if (_instance == null) {
            synchronized (RewardedAds.class) {
                if (_instance == null) {
                    _instance = new RewardedAds();
                }
            }
        }
        return _instance;
    }

    protected void init() {
        mRewarded = MkMultipleRewards.getInstance();
    }

    public void preload() {
        // Requests only when the list exists and the instance was marked initialised.
        if (!(mRewarded == null || !isInited()))
            mRewarded.preload();
    }

    public boolean isPreloaded() {
        if (mRewarded != null) {
            return mRewarded.isLoad();
        } else
            return false;
    }

    /**
     * 显示激励广告
     **/
    public boolean show() {
        if (mRewarded != null) {
            return mRewarded.show();
        } else
            return false;
    }

    public void recoveryRequests() {
        if (!(mRewarded == null || !isInited())) {
            mRewarded.recoveryRequests();
        }
    }

    public void interruptRequests() {
        if (mRewarded != null) {
            mRewarded.interruptRequests();
        }
    }

    public void setDebugMode(boolean debug) {
        if (mRewarded != null) {
            mRewarded.setDebug(debug);
        }
    }

    public void setAdsListener(AdsListener listener) {
        if (mRewarded != null) {
            mRewarded.setAdsListener(listener);
        }
    }

    public static void onDestroy() {
        if (_instance != null) {
            if (_instance.mRewarded != null) {
                _instance.mRewarded.onDestroy();
            }
            // Clearing the singleton makes the next getInstance construct a new facade and fetch
            // the list again.
            _instance = null;
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener pAdsAnalyticsListener) {
        if (mRewarded != null)
            mRewarded.setAdsAnalyticsListener(pAdsAnalyticsListener);
    }
}
