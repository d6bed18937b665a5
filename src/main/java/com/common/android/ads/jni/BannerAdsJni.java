/*
 * Bridges banner ad events to native code. The object registers itself as the listener of its
 * BannerAds base and turns each callback into a call on a matching native method, passing failures
 * as the error code's text. The getInstance methods keep one object in the inherited instance
 * field.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.BannerAds;
import com.common.android.ads.listener.AdsListener;

public class BannerAdsJni extends BannerAds implements com.common.android.ads.listener.AdsListener {

	@Deprecated
	protected BannerAdsJni(Context context) {
		super(context);
		
		// A missing native binding is swallowed, so construction still finishes and the object is
		// still registered as the listener.
		try{
			nativeInit();
		}catch(UnsatisfiedLinkError e){}
		super.setAdsListener(this);
	}
	
	@Deprecated
	public static BannerAds getInstance(Context context) {
        // Only a null field triggers creation. If another BannerAds object already sits in
        // instance, it is returned as is rather than as a BannerAdsJni.
        if (instance == null) {
            instance = new BannerAdsJni(context);
        }
        return instance;
    }
	
	protected BannerAdsJni() {
		super();
		
		try{
			nativeInit();
		}catch(UnsatisfiedLinkError e){}
		super.setAdsListener(this);
	}
	
    /****
     * 获取BannerAds对象
     * @return
     */
	public static BannerAds getInstance() {
		 if (instance == null) {
	            synchronized (BannerAdsJni.class) {
	                if (instance == null) {
	                    instance = new BannerAdsJni();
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
	
	public native void nativeInit();
	
	@Override
	public void onAdsLoaded(AdType adType) {
		nativeOnBannerLoaded();
	}

	@Override
	public void onAdsFailed(AdType adType, AdsErrorCode code) {
		nativeOnBannerFailed(code.toString());
	}

	@Override
	public void onAdsExpanded(AdType adType) {
		nativeOnBannerExpanded();
	}

	@Override
	public void onAdsCollapsed(AdType adType) {
		nativeOnBannerCollapsed();
	}

	@Override
	public void onAdsClicked(AdType adType) {
		nativeOnBannerClicked();
	}
	
	public native void nativeOnBannerLoaded();
	public native void nativeOnBannerFailed(String code);
	public native void nativeOnBannerExpanded();
	public native void nativeOnBannerCollapsed();
	public native void nativeOnBannerClicked();
}
