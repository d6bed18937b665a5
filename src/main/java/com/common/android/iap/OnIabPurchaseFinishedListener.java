package com.common.android.iap;

/** 购买结束的监听 (SSCIAPHelper 只接收, 不回调) */
public interface OnIabPurchaseFinishedListener {
}
