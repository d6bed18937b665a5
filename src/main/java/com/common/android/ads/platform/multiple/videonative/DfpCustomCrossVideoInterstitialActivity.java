/*
 * Shows one promo full screen. It finds the DfpCustomCrossBean registered in
 * DfpCustomCrossAdBridge under the intent's uuid and builds a black layout in code. The layout
 * holds either a VideoView or an ImageView fed from the downloaded asset file, plus a top-right
 * close button. On create it reports the impression to the bean's listener and sends the showed
 * analytics events. Tapping the media reports a click and opens the store page. The close callback
 * and the removal of the bean happen once, through whichever of finish or onDestroy runs first.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreative;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;

/**
 * 全屏展示推广广告的视频或图片 (Intent 参数 "UNIT_ID" = 推广 uuid, "AD_EVENT_PREFIX", "AD_PLACEMENT_NUM_KEY"), 带关闭按钮
 */
public class DfpCustomCrossVideoInterstitialActivity extends Activity {

    private static final String TAG = "DfpCustomCrossActivity";

    private String mUuid;
    private DfpCustomTemplateAdsListener mListener;
    /**
     * Set by notifyClose so that finish and onDestroy together report the close only once.
     */
    private boolean bClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUuid = getIntent().getStringExtra("UNIT_ID");
        String prefix = getIntent().getStringExtra("AD_EVENT_PREFIX");
        // Defaults to 0 when the extra is missing.
        int placementNum = getIntent().getIntExtra("AD_PLACEMENT_NUM_KEY", 0);
        DfpCustomCrossBean bean = mUuid == null ? null : DfpCustomCrossAdBridge.getInstance().getNativeBean(mUuid);
        DfpCustomPromo promo = bean == null ? null : bean.getDfpCustomPromo();
        // If the uuid, bean or promo is missing, the activity closes at once. mListener is still
        // null then, so no close is reported and the bean is not removed.
        if (promo == null) {
            TLog.e(TAG, "no promo for " + mUuid);
            finish();
            return;
        }
        mListener = bean.getListener();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        View media;
        // Video is used when available, otherwise the image. The choice also decides which showed
        // event is sent.
        boolean isVideo = promo.isVitialVideoAvailable();
        if (isVideo) {
            VideoView videoView = new VideoView(this);
            // Plays from the local file named by PromoAdCreative.getAssetFile, the same path its
            // download wrote.
            videoView.setVideoURI(Uri.fromFile(PromoAdCreative.getAssetFile(promo.getVideoDownloadUrl())));
            videoView.start();
            media = videoView;
        } else {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // decodeFile returns null when the file cannot be decoded, which leaves the view
            // empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(PromoAdCreative.getAssetFile(promo.getImageDownloadUrl()).getAbsolutePath()));
            media = imageView;
        }
        // A click reports to the listener and opens the store for the bundle id. The activity
        // stays open.
        media.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCustomCrossAdsClick(mUuid);
            }
            AppUtils.openAppStore(this, promo.getBundleId());
        });
        root.addView(media, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        Button close = new Button(this);
        close.setText("X");
        // Closing goes through the overridden finish, so the close callback runs.
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        if (mListener != null) {
            mListener.onCustomCrossAdsImpression(mUuid);
        }
        // 推广广告的展示事件由这里发送
        Bundle extra = new Bundle();
        extra.putString(AdsMsg.AD_EVENT_MK_VITIAL_CREATIVE_NAME, promo.getAppName());
        extra.putInt(AdsMsg.ADS_NUMBER, placementNum);
        extra.putLong(AdsMsg.TIME_INTERVAL, AdsMsg.getTimeIntervalFromAppStart());
        // The event name is the intent's prefix plus AD_EVENT_SHOWED, for example "interstitial_"
        // followed by it. Both events carry the same extras.
        AdsMsg.sendAdsEventWithIdAndExtra(prefix + AdsMsg.AD_EVENT_SHOWED, bean.getAdUnit(), extra);
        AdsMsg.sendAdsEventWithIdAndExtra(isVideo ? AdsMsg.AD_EVENT_MK_VITIAL_VIDEO_SHOWED : AdsMsg.AD_EVENT_MK_VITIAL_IMAGE_SHOWED, bean.getAdUnit(), extra);
    }

    @Override
    public void finish() {
        // Notifies before the superclass finishes, while the bean is still registered.
        notifyClose();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers destruction that did not go through finish. bClosed prevents a second callback.
        notifyClose();
        super.onDestroy();
    }

    private void notifyClose() {
        if (!bClosed && mListener != null) {
            bClosed = true;
            mListener.onCustomCrossAdsClose(mUuid);
            // After removal, the uuid no longer resolves in the bridge.
            DfpCustomCrossAdBridge.getInstance().removeNativeBean(mUuid);
        }
    }
}
