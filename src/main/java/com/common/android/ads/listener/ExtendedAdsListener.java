package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * Adds a WithInfo variant of each callback that carries an extra adNetworkSubApp argument typed as
 * Object, which implementations must cast themselves. The rewarded callback is inherited.
 */
public interface ExtendedAdsListener extends AdsListenerWithRewarded {
	/**
	 * 广告加载成功的回调
	 * @param adType
	 * @param adNetworkSubapp
	 */
	public void onAdsLoadedWithInfo(AdType adType, Object adNetworkSubapp);
	
	/**
	 * 广告加载失败的回调
	 * @param adType
	 * @param code
	 * @param adNetworkSubApp
	 */
	public void onAdsFailedWithInfo(AdType adType, AdsErrorCode code, Object adNetworkSubApp);
	
	/**
	 * 广告扩展显示的回调
	 * @param adType
	 * @param adNetworkSubApp
	 */
	public void onAdsExpandedWithInfo(AdType adType, Object adNetworkSubApp);
	
	/**
	 * 广告扩展结束的回调
	 * @param adType
	 * @param adNetworkSubApp
	 */
	public void onAdsCollapsedWithInfo(AdType adType, Object adNetworkSubApp);
	
	/**
	 * 广告点击的回调
	 * @param adType
	 * @param adNetworkSubApp
	 */
	public void onAdsClickedWithInfo(AdType adType, Object adNetworkSubApp);
}
