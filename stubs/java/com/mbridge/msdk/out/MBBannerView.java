// Stand-in for the Mintegral SDK banner view (com.mbridge.msdk.out.MBBannerView): a load fills it with a plain view.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private BannerAdListener listener;
    private int refreshTime;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
    }

    /**
     * The size argument is ignored in this stub, while the Mintegral SDK sizes the banner from it.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRefreshTime(int seconds) {
        refreshTime = seconds;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is fetched here: on the main thread the view gets an empty child View, then success
     * and an impression are reported together, whereas the SDK loads a real ad over the network.
     */
    public void load() {
        final MBridgeIds loadIds = ids;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (released || loadIds == null || TextUtils.isEmpty(loadIds.getUnitId())) {
                listener.onLoadFailed(loadIds, released ? "banner view is released" : "unit id is empty");
                return;
            }
            removeAllViews();
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onLoadSuccessed(loadIds);
            listener.onLogImpression(loadIds);
        });
    }

    public void release() {
        removeAllViews();
        listener = null;
        released = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
