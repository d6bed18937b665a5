/*
 * Adds one full-size tinted FrameLayout over the activity's content view and later detaches it.
 * Only one mask exists at a time: showMask closes the previous mask first, and closeMask removes
 * the view from whatever parent holds it and forgets it, doing nothing when no mask is shown.
 */
package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.utils.TLog;

/**
 * 全屏广告打开前的半透明遮罩, 拦截所有点击 (需在 UI 线程调用)
 */
public class LockMask {

    private static final String TAG = "LockMask";
    private static LockMask instance;

    private FrameLayout mMaskView;

    public static LockMask getInstance() {
        if (instance == null) {
            synchronized (LockMask.class) {
                if (instance == null) {
                    instance = new LockMask();
                }
            }
        }
        return instance;
    }

    /**
     * @param color 遮罩颜色, -1000 为默认的黑色
     * @param alpha 透明度 0-255
     */
    public void showMask(Activity activity, int color, int alpha) {
        // A null or finishing activity gets no mask and leaves any current mask in place.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        closeMask();
        // -1000 is the sentinel for black; any other value supplies only its RGB, since alpha
        // comes from the separate argument, e.g. color 0x80FF0000 with alpha 255 gives opaque red.
        int rgb = color == -1000 ? Color.BLACK : color;
        mMaskView = new FrameLayout(activity);
        mMaskView.setBackgroundColor(Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb)));
        mMaskView.setClickable(true);
        mMaskView.setOnTouchListener((v, event) -> true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(mMaskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TLog.d(TAG, "showMask on " + activity.getClass().getSimpleName());
        }
    }

    public void closeMask() {
        if (mMaskView != null) {
            ViewGroup parent = (ViewGroup) mMaskView.getParent();
            if (parent != null) {
                parent.removeView(mMaskView);
            }
            mMaskView = null;
        }
    }
}
