/*
 * Forwards interstitial ad callbacks to native code. The object registers itself as listener on
 * its InterstitialAds base and maps each event to a protected native method, passing failures as
 * the error code's text. The getInstance methods keep one object in the inherited instance field
 * and replace whatever sits there unless it is already an InterstitialAdsJni, a subclass included.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.listener.AdsListener;

public class InterstitialAdsJni extends InterstitialAds implements com.common.android.ads.listener.AdsListener {
	@Deprecated
	protected InterstitialAdsJni(Context context) {
		super(context);
		
		// Swallowing a missing native binding lets the object still be built and registered as
		// listener.
		try{
			nativeInit();
		}catch(UnsatisfiedLinkError e){}
		super.setAdsListener(this);
	}
	
	@Deprecated
	public static InterstitialAds getInstance(Context context) {
        if (!(instance instanceof InterstitialAdsJni)) {
            instance = new InterstitialAdsJni(context);
        }
        return instance;
    }
	
	protected InterstitialAdsJni() {
		super();
		
		try{
			nativeInit();
		}catch(UnsatisfiedLinkError e){}
		super.setAdsListener(this);
	}
	/****
     * 获取InterstitialAds对象
     * @return
     */
	public static InterstitialAds getInstance() {
		 if (!(instance instanceof InterstitialAdsJni)) {
	            synchronized (InterstitialAdsJni.class) {
	                // Checked again under the class lock, so two threads racing past the outer
	                // test build only one object.
	                if (!(instance instanceof InterstitialAdsJni)) {
	                    instance = new InterstitialAdsJni();
	                }
	            }
	        }
		return instance;
	}
	
	@Override
	@Deprecated
	public void setAdsListener(AdsListener adsListener) {
		super.setAdsListener(adsListener);
	}
	
	protected native void nativeInit();
	
	@Override
	public void onAdsLoaded(AdType adType) {
		nativeOnInterstitialLoaded();
	}

	@Override
	public void onAdsFailed(AdType adType, AdsErrorCode code) {
		// A null code would throw NullPointerException here before reaching native code.
		nativeOnInterstitialFailed(code.toString());
	}

	@Override
	public void onAdsExpanded(AdType adType) {
		nativeOnInterstitialExpanded();
	}

	@Override
	public void onAdsCollapsed(AdType adType) {
		nativeOnInterstitialCollapsed();
	}

	@Override
	public void onAdsClicked(AdType adType) {
		nativeOnInterstitialClicked();
	}
	
	protected native void nativeOnInterstitialLoaded();
	protected native void nativeOnInterstitialFailed(String code);
	protected native void nativeOnInterstitialExpanded();
	protected native void nativeOnInterstitialCollapsed();
	protected native void nativeOnInterstitialClicked();
}
