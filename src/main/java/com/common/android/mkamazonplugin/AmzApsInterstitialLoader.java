/*
 * Requests an Amazon APS interstitial bid for one slot and passes the outcome to the listener
 * through onAmzApsLoadEnd. The key is "amazon_ad_response" with the response on success and
 * "amazon_ad_error" with the error on failure. Unlike the banner loader, it needs no activity, so
 * each call reaches the SDK.
 */
package com.common.android.mkamazonplugin;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzAdLoaderListener;
import com.common.android.utils.amz.AmzApsAdLoader;

public class AmzApsInterstitialLoader extends AmzApsAdLoader
{
    public AmzApsInterstitialLoader(String slot)
    {
        super(slot);
    }

    @Override
    public void onAmzApsLoadAd(final AmzAdLoaderListener listener)
    {
        TLog.d(TAG, "AmzApsInterstitialLoader:onAmzApsLoadAd--> slot=" + getSlotId());
        DTBAdRequest loader = new DTBAdRequest();
        // The interstitial size takes only the slot id; no width or height is given here.
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(getSlotId()));
        loader.loadAd(new DTBAdCallback()
        {
            @Override
            public void onSuccess(final DTBAdResponse dtbAdResponse)
            {
                // A null listener is accepted and the result is then ignored.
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
