/*
 * Base for rectangle ad lists: stores the ad listener and an optional RectViewLifecycleCallback,
 * and leaves loading, placing a view at a position inside a parent, returning several views at
 * once, and recycling in RecyclerView holders to subclasses. Unlike BaseBanner it does not itself
 * receive activity lifecycle events, so the callback is only stored here. isLoad reports false
 * unless overridden.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.ads.listener.AdsListener;

import java.util.List;

public abstract class BaseRect {

    protected Handler mReloadHandler;
    protected AdsListener adsListener;
    private RectViewLifecycleCallback rectViewLifecycleCallback;

    public interface RectViewLifecycleCallback {
        void onRectViewResume(Activity activity);

        void onRectViewPause(Activity activity);

        void onRectViewDestory(Activity activity);
    }

    public BaseRect() {
    }

    public BaseRect(Context context) {
    }

    protected void setRectViewLifecycleCallback(RectViewLifecycleCallback callback) {
        rectViewLifecycleCallback = callback;
    }

    public void setAdsListener(AdsListener listener) {
        adsListener = listener;
    }

    public boolean isLoad() {
        return false;
    }

    public abstract void destory();

    public abstract void showAdIn(int x, int y, ViewGroup parent);

    public abstract List<View> getAdViews(int adCount);

    public abstract View getAdView();

    public abstract void remove();

    protected abstract void initBanner();

    public abstract void handleRecycle(RecyclerView.ViewHolder holder);

    public abstract void interruptRequests();

    public abstract void recoveryRequests();

    public abstract void setLayout(FrameLayout.LayoutParams params);

    public abstract void preload();
}
