/*
 * Passes rewarded-video events to native code. The object registers itself as the listener of its
 * RewardedAds base and forwards the load, failure, expand, collapse and click callbacks, plus the
 * reward itself, to matching native methods. The getInstance methods keep one object in the
 * inherited _instance field, replacing anything there that is not already a RewardedAdsJni; the
 * no-argument one does so under a class lock.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.RewardedAds;
import com.common.android.ads.listener.AdsListenerWithRewarded;

public class RewardedAdsJni extends RewardedAds implements AdsListenerWithRewarded {
	@Deprecated
    protected RewardedAdsJni(Context context) {
        super(context);
        
        // There is no catch here, so a missing native binding stops construction with
        // UnsatisfiedLinkError, whereas the no-argument constructor carries on.
        nativeInit();
        super.setAdsListener(this);
    }
    
	@Deprecated
    public static RewardedAds getInstance(Context context) {
        if (!(_instance instanceof RewardedAdsJni)) {
        	_instance = new RewardedAdsJni(context);
        }
        return _instance;
    }
    
    protected RewardedAdsJni() {
        super();
        
        try{
        	nativeInit();
        }catch(UnsatisfiedLinkError e){}
        super.setAdsListener(this);
    }
    /****
     * 获取RewardedAds对象
     * @return
     */
    public static RewardedAds getInstance() {
        if (!(_instance instanceof RewardedAdsJni)) {
            synchronized (RewardedAdsJni.class) {
                if (!(_instance instanceof RewardedAdsJni)) {
                	_instance = new RewardedAdsJni();
                }
            }
        }
        return _instance;
    }

    public native void nativeInit();

    /**
     * The label, amount and completion flag are handed to native code unchanged; no check on
     * isComplete is made here.
     */
    @Override
    public void onRewarded(String rewardLabel, int rewardAmount, boolean isComplete) {
        nativeOnRewarded(rewardLabel, rewardAmount, isComplete);
    }
    
    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnRewardedLoaded();
    }
    
    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode code) {
        // The error code goes over as its toString text; a null code throws NullPointerException
        // here.
        nativeOnRewardedFailed(code.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnRewardedExpanded();
    }
    
    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnRewardedCollapsed();
    }
    
    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnRewardedClicked();
    }
    
    public native void nativeOnRewarded(String rewardLabel, int rewardAmount, boolean isComplete);
    public native void nativeOnRewardedLoaded();
    public native void nativeOnRewardedFailed(String code);
    public native void nativeOnRewardedExpanded();
    public native void nativeOnRewardedCollapsed();
    public native void nativeOnRewardedClicked();
}
