/*
 * Wraps the shared rectangle-ad list from MkMultipleRects, fetched by both constructors, and
 * passes a listener to it only when that list is non-null.
 */
package com.common.android.ads;

import android.content.Context;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseRect;
import com.common.android.ads.platform.multiple.MkMultipleRects;

public class NativeBannerAds {

    protected static NativeBannerAds instance = null;
    protected BaseRect mRect;

    /**
     * 构造函数
     **/
    protected NativeBannerAds() {
        mRect = MkMultipleRects.getInstance();
    }

    /**
     * 构造函数
     **/
    @Deprecated
    protected NativeBannerAds(Context context) {
        mRect = MkMultipleRects.getInstance(context);
    }

    public void setAdsListener(AdsListener listener) {
        if (mRect != null)
            mRect.setAdsListener(listener);
    }
}
