/*
 * Relays native banner ad events from its NativeBannerAds base to native methods, with this object
 * registered as the base's listener and failures sent as the error code's text. Both getInstance
 * methods store into the inherited instance field and create a new object whenever the field does
 * not already hold a NativeBannerAdsJni.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.NativeBannerAds;
import com.common.android.ads.listener.AdsListener;

  public class NativeBannerAdsJni extends NativeBannerAds implements AdsListener {
      @Deprecated
      protected NativeBannerAdsJni(Context context) {
          super(context);
          
          // Unlike the no-argument constructor, this call has no catch, so a missing native
          // binding propagates as UnsatisfiedLinkError and the object is not built.
          nativeInit();
          super.setAdsListener(this);
      }
      
      @Deprecated
      public static NativeBannerAds getInstance(Context context) {
          if (!(instance instanceof NativeBannerAdsJni)) {
              instance = new NativeBannerAdsJni(context);
          }
          return instance;
      }
      
      protected NativeBannerAdsJni() {
          super();
          
          try{
        	  nativeInit();
          }catch(UnsatisfiedLinkError e){}
          super.setAdsListener(this);
      }
      /****
       * 获取NativeBannerAds对象
       * @return
       */
      public static NativeBannerAds getInstance() {
          // A base-class object already in instance is replaced, so the returned object is a
          // NativeBannerAdsJni and its callbacks reach native code.
          if (!(instance instanceof NativeBannerAdsJni)) {
              instance = new NativeBannerAdsJni();
          }
          return instance;
      }

      public native void nativeInit();
      
      @Override
      public void onAdsLoaded(AdType adType) {
          nativeOnNativeAdsLoaded();
      }

      @Override
      public void onAdsFailed(AdType adType, AdsErrorCode code) {
          nativeOnNativeAdsFailed(code.toString());
      }

      @Override
      public void onAdsExpanded(AdType adType) {
          nativeOnNativeAdsExpanded();
      }

      @Override
      public void onAdsCollapsed(AdType adType) {
          nativeOnNativeAdsCollapsed();
      }

      @Override
      public void onAdsClicked(AdType adType) {
          nativeOnNativeAdsClicked();
      }
      
      public native void nativeOnNativeAdsLoaded();
      public native void nativeOnNativeAdsFailed(String code);
      public native void nativeOnNativeAdsExpanded();
      public native void nativeOnNativeAdsCollapsed();
      public native void nativeOnNativeAdsClicked();
  }
