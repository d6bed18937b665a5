/*
 * Requests an Amazon APS banner bid for one slot, choosing the banner size from the device class.
 * The result goes back to the caller's listener through onAmzApsLoadEnd. A string key tells
 * success from failure: "amazon_ad_response" comes with the response and "amazon_ad_error" comes
 * with the error.
 */
package com.common.android.mkamazonplugin;

import android.app.Activity;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzAdLoaderListener;
import com.common.android.utils.amz.AmzApsAdLoader;

public class AmzApsBannerLoader extends AmzApsAdLoader
{
    public AmzApsBannerLoader(String slot)
    {
        super(slot);
    }

    @Override
    public void onAmzApsLoadAd(final AmzAdLoaderListener listener)
    {
        TLog.d(TAG, "AmzApsBannerLoader:onAmzApsLoadAd--> slot=" + getSlotId());
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // The size check needs the main activity, so without one the method returns early and the
        // listener is never called.
        if(activity == null)return;
        int[] size;
        // Tablets get the 728x90 size and every other device gets 320x50, so a phone builds
        // DTBAdSize(320, 50, slot).
        if(AppUtils.isTablet(activity))
        {
            size = new int[] { 728, 90 };
        }
        else
        {
            size = new int[] { 320, 50 };
        }
        DTBAdSize bannerSize = new DTBAdSize(size[0], size[1], getSlotId());
        DTBAdRequest loader = new DTBAdRequest();
        // One request carries exactly one size, tied to this loader's slot id.
        loader.setSizes(bannerSize);
        loader.loadAd(new DTBAdCallback()
        {
            @Override
            public void onSuccess(final DTBAdResponse dtbAdResponse)
            {
                // A null listener is allowed, and the bid result is then dropped.
                if(listener != null)
                {
                    listener.onAmzApsLoadEnd("amazon_ad_response", dtbAdResponse);
                }
            }

            @Override
            public void onFailure(final AdError adError)
            {
                if(listener != null)
                {
                    listener.onAmzApsLoadEnd("amazon_ad_error", adError);
                }
            }
        });
    }
}
