/*
 * Shows an already loaded AdMob native ad full screen with a close button. onCreate looks up the
 * ad and its listener by the "UNIT_ID" extra through AdmobNativeBridge, builds a NativeAdView with
 * headline, body and call-to-action views, and reports an impression. The close callback is sent
 * through notifyClose from whichever of finish or onDestroy runs first.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.android.utils.TLog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * 全屏展示 Admob 原生广告 (Intent 参数 "UNIT_ID"), 带关闭按钮
 */
public class AdmobNativeInterstitialActivity extends Activity {

    private static final String TAG = "AdmobNativeActivity";

    private String mUnitId;
    private AdmobNativeAdsListener mListener;
    private NativeAdView mNativeAdView;
    /**
     * Keeps the listener's close callback to a single call, since finish and onDestroy both call
     * notifyClose.
     */
    private boolean bClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitId = getIntent().getStringExtra("UNIT_ID");
        AdmobNativeBean bean = mUnitId == null ? null : AdmobNativeBridge.getInstance().getAdmobNativeBean(mUnitId);
        // Without a stored ad the activity finishes at once; mListener is still null here, so no
        // close callback is sent.
        if (bean == null || bean.getNativeAd() == null) {
            TLog.e(TAG, "no native ad for " + mUnitId);
            finish();
            return;
        }
        mListener = bean.getListener();
        NativeAd nativeAd = bean.getNativeAd();

        mNativeAdView = new NativeAdView(this);
        mNativeAdView.setBackgroundColor(Color.WHITE);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);

        TextView headline = new TextView(this);
        headline.setTextSize(24);
        headline.setText(nativeAd.getHeadline());
        TextView body = new TextView(this);
        body.setText(nativeAd.getBody());
        Button callToAction = new Button(this);
        callToAction.setText(nativeAd.getCallToAction());
        content.addView(headline);
        content.addView(body);
        content.addView(callToAction);
        mNativeAdView.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Registering the asset views with the NativeAdView lets the SDK treat taps on them as ad
        // clicks.
        mNativeAdView.setHeadlineView(headline);
        mNativeAdView.setBodyView(body);
        mNativeAdView.setCallToActionView(callToAction);

        Button close = new Button(this);
        close.setText("X");
        close.setOnClickListener(v -> finish());
        mNativeAdView.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(mNativeAdView);
        // The ad is bound only after its asset views are registered and the view is set as
        // content.
        mNativeAdView.setNativeAd(nativeAd);
        if (mListener != null) {
            mListener.onAdmobNativeAdsImpression(mUnitId);
        }
    }

    @Override
    public void finish() {
        notifyClose();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        notifyClose();
        if (mNativeAdView != null) {
            // Releases the native ad view when the activity is torn down.
            mNativeAdView.destroy();
        }
        super.onDestroy();
    }

    private void notifyClose() {
        if (!bClosed && mListener != null) {
            bClosed = true;
            mListener.onAdmobNatvieAdsClose(mUnitId);
        }
    }
}
