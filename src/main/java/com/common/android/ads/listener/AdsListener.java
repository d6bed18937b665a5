package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * 广告事件回调
 */
public interface AdsListener {

    /**
     * 广告加载成功
     */
    void onAdsLoaded(AdType adType);

    /**
     * 广告加载失败
     */
    void onAdsFailed(AdType adType, AdsErrorCode code);

    /**
     * 广告展开显示
     */
    void onAdsExpanded(AdType adType);

    /**
     * 广告关闭/收起
     */
    void onAdsCollapsed(AdType adType);

    /**
     * 广告被点击
     */
    void onAdsClicked(AdType adType);
}
