/*
 * Gives the app one banner facade that forwards every call to a BaseBanner taken from
 * MkMultipleBanners.getInstance(). Construction first runs init to set the default bottom-center
 * layout and the banner, then registers the object for activity lifecycle callbacks on the MkSDK
 * application, so each lifecycle event reaches the banner. Public methods check that mBanner
 * exists and delegate; preload and recoveryRequests also require setInited(true) to have been
 * called. The position setters run on the UI thread and change the banner's own layout params.
 * onDestroy unregisters the callbacks, destroys the banner and clears the singleton, so the next
 * getInstance() builds and registers a fresh one.
 */
package com.common.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.platform.multiple.MkMultipleBanners;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.MkSDK;

public class BannerAds implements Application.ActivityLifecycleCallbacks {

    /**
     * Codes accepted by setLayout; a value outside this set matches no case and leaves the current
     * gravity as it is.
     */
    public static final class LAYOUT_TYPE {
        public static final int kLayoutTopLeft = 160;
        public static final int kLayoutTopCenter = 161;
        public static final int kLayoutTopRight = 162;

        public static final int kLayoutCenterLeft = 163;
        public static final int kLayoutCenter = 164;
        public static final int kLayoutCenterRight = 165;

        public static final int kLayoutBottomLeft = 166;
        public static final int kLayoutBottomCenter = 167;
        public static final int kLayoutBottomRight = 168;
    }

    /**
     * Volatile so that the double-checked locking in getInstance() sees a fully built object once
     * the reference is non-null; onDestroy sets it back to null.
     */
    protected static volatile BannerAds instance = null;
    /**
     * Starts as bottom-center in init; setLayout edits its gravity and pushes it to the banner.
     */
    protected FrameLayout.LayoutParams bannerAdViewLayoutParams;
    protected BaseBanner mBanner;

    protected Context context;

    /**
     * Gates only preload and recoveryRequests; show, remove, interruptRequests and the layout
     * calls work whether or not it is set.
     */
    private boolean bInited = false;

    public boolean isInited() {
        return bInited;
    }

    public void setInited(boolean bInited) {
        this.bInited = bInited;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Lifecycle events are forwarded without a null check, because init assigns mBanner in the
        // constructor before this object is registered as a callback.
        mBanner.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mBanner.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mBanner.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mBanner.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mBanner.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        mBanner.onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mBanner.onActivityDestroyed(activity);
    }

    /**
     * 构造函数
     **/
    protected BannerAds() {
        // Uses the MkSDK application as context; when it is null, context stays null and no
        // lifecycle callbacks are registered.
        context = MkSDK.getInstance().getApplication();
        init(null);

        if (MkSDK.getInstance().getApplication() != null)
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * 构造函数
     **/
    @Deprecated
    protected BannerAds(Context context) {
        // An Activity is swapped for its application context so the long-lived singleton does not
        // hold the Activity.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }

        // init does not read its argument, so both constructors end in the same state apart from
        // the stored context.
        init(this.context);

        if (MkSDK.getInstance().getApplication() != null)
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * 获取单例
     **/
    @Deprecated
    public static BannerAds getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAds(context);
        }
        return instance;
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
     * the inner check stops two threads that both passed the first test from each building an
     * instance.
     */
    public static BannerAds getInstance() {
        if (instance == null) {
            synchronized (BannerAds.class) {
                if (instance == null) {
                    instance = new BannerAds();
                }
            }
        }
        return instance;
    }

    protected void init(Context context) {
        // Replaces any earlier params with wrap-content size anchored bottom-center; this is the
        // default that setLayout later modifies.
        bannerAdViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mBanner = MkMultipleBanners.getInstance();
    }

    public void setAdsListener(AdsListener listener) {
        if (mBanner != null)
            mBanner.setAdsListener(listener);
    }

    /**
     * 预加载
     **/
    public void preload() {
        // Does nothing when the banner is missing or setInited(true) has not been called yet.
        if (!(mBanner == null || !isInited())) {
            mBanner.preload();
        }
    }

    /**
     * 显示Banner广告
     **/
    public synchronized void show() {
        // show, remove and setLayout are synchronized on this instance, so they cannot interleave
        // with each other.
        if (mBanner != null) {
            mBanner.show();
        }
    }

    public void recoveryRequests() {
        // Gated by the init flag like preload, whereas interruptRequests below works even before
        // init.
        if (!(mBanner == null || !isInited())) {
            mBanner.recoveryRequests();
        }
    }

    public void interruptRequests() {
        if (mBanner != null) {
            mBanner.interruptRequests();
        }
    }

    /**
     * 设置懒加载模式 true为自加载,false为手动加载
     **/
    @Deprecated
    protected void setAutoShow(boolean autoShow) {
        if (mBanner != null) {
            mBanner.setAutoShow(autoShow);
        }
    }

    public void setDebugMode(boolean debug) {
        if (mBanner != null)
            mBanner.setDebug(debug);
    }

    /**
     * 设置懒加载模式
     *
     * @return 返回值为true是自加载, 为false时是手动加载
     **/
    @Deprecated
    protected boolean isAutoShow() {
        if (mBanner != null) {
            return this.mBanner.isAutoShow();
        }
        return false;
    }

    public void setVisible(boolean visible) {
        if (mBanner != null) {
            mBanner.setVisible(visible);
        }
    }

    public synchronized void remove() {
        if (mBanner != null) {
            mBanner.remove();
        }
    }

    /**
     * 自定义Banner的坐标位置
     **/
    public void setPosition(final int x, final int y) {
        // Takes y measured from the top of the screen and turns it into a bottom margin; with a
        // 1920-pixel-high display and y = 1800, bottomMargin becomes 120, while x becomes
        // leftMargin. It edits the banner's own params rather than bannerAdViewLayoutParams, does
        // nothing when those params are null, and runs later on the UI thread, not during this
        // call.
        BaseApplication.runOnUiThread(new Runnable() {
            public void run() {
                if (mBanner != null) {
                    int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
                    FrameLayout.LayoutParams layoutParams = mBanner.getAdViewLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.bottomMargin = (heightPixels - y);
                        layoutParams.leftMargin = x;
                        mBanner.setLayout(layoutParams);
                    }
                }
            }
        });
    }

    /**
     * Same conversion as setPosition for y only; leftMargin keeps its previous value.
     */
    public void setPositionVertical(final int y) {
        BaseApplication.runOnUiThread(new Runnable() {
            public void run() {
                if (mBanner != null) {
                    int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
                    FrameLayout.LayoutParams layoutParams = mBanner.getAdViewLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.bottomMargin = (heightPixels - y);
                        mBanner.setLayout(layoutParams);
                    }
                }
            }
        });
    }

    /**
     * 定义Banner的布局类型
     **/
    public synchronized void setLayout(int layoutType) {
        // When the params are null (onDestroy clears them), they are rebuilt with BOTTOM gravity
        // alone, not the bottom-center used by init.
        if (bannerAdViewLayoutParams == null)
            bannerAdViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Each known code sets one gravity pair, for example kLayoutTopRight gives TOP | RIGHT; an
        // unknown code keeps the old gravity but the params are still pushed to the banner below.
        switch (layoutType) {
            default:
                break;
            case LAYOUT_TYPE.kLayoutBottomCenter:
                bannerAdViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case LAYOUT_TYPE.kLayoutBottomLeft:
                bannerAdViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case LAYOUT_TYPE.kLayoutBottomRight:
                bannerAdViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case LAYOUT_TYPE.kLayoutCenter:
                bannerAdViewLayoutParams.gravity = Gravity.CENTER;
                break;
            case LAYOUT_TYPE.kLayoutCenterLeft:
                bannerAdViewLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case LAYOUT_TYPE.kLayoutCenterRight:
                bannerAdViewLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case LAYOUT_TYPE.kLayoutTopCenter:
                bannerAdViewLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case LAYOUT_TYPE.kLayoutTopLeft:
                bannerAdViewLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case LAYOUT_TYPE.kLayoutTopRight:
                bannerAdViewLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        if (mBanner != null) {
            mBanner.setLayout(bannerAdViewLayoutParams);
        }
    }

    /**
     * Unregisters first so no later lifecycle event reaches the banner, then destroys the banner
     * and drops the singleton. It only acts on the stored instance, so a second call does nothing.
     */
    public static void onDestroy() {
        if (instance != null) {
            if (MkSDK.getInstance().getApplication() != null) {
                MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance);
            }

            instance.bannerAdViewLayoutParams = null;
            if (instance.mBanner != null) {
                instance.mBanner.destory();
            }
            instance = null;
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener pAdsAnalyticsListener) {
        if (mBanner != null)
            mBanner.setAdsAnalyticsListener(pAdsAnalyticsListener);
    }

    /**
     * When there is no banner, the getters below fall back to null for the view, 0 for width,
     * height and refresh interval, and false for isLoaded.
     */
    public View getAdView() {
        if (mBanner != null)
            return mBanner.getAdView();
        else
            return null;
    }

    public int getAdViewWidth() {
        if (mBanner != null)
            return mBanner.getAdViewWidth();
        else
            return 0;
    }

    public int getAdViewHeight() {
        if (mBanner != null) {
            return mBanner.getAdViewHeight();
        } else {
            return 0;
        }
    }

    public int getRefreshInterval() {
        if (mBanner != null) {
            return mBanner.getRefreshInterval();
        } else {
            return 0;
        }
    }

    public void setRefreshInterval(int refreshInterval) {
        if (mBanner != null) {
            mBanner.setRefreshInterval(refreshInterval);
        }
    }

    public boolean isLoaded() {
        if (mBanner != null)
            return mBanner.isLoad();
        return false;
    }
}
