package com.common.android.ads.jni;

public class HouseInterstitialAdsJni extends InterstitialAdsJni {
}
