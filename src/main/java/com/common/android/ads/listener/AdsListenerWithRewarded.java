package com.common.android.ads.listener;

/**
 * 带奖励回调的广告事件
 */
public interface AdsListenerWithRewarded extends AdsListener {

    /**
     * 激励广告关闭时的奖励
     *
     * @param isComplete true 表示用户看完广告
     */
    void onRewarded(String rewardLabel, int rewardAmount, boolean isComplete);
}
