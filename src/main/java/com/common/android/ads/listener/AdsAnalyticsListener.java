package com.common.android.ads.listener;

/**
 * 广告统计回调 (由 setAdsAnalyticsListener 设置)
 */
public interface AdsAnalyticsListener {
}
