package com.common.android.iap;

/** 消耗结束的监听 (SSCIAPHelper 只保存, 不回调) */
public interface OnConsumeFinishedListener {
}
