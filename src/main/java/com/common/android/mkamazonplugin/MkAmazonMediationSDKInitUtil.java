/*
 * Acts on Amazon APS commands sent in a Bundle, choosing the work by the "ACTION" int.
 * ACTION_INIT_SDK registers the app id with AdRegistration and sets MRAID, testing and logging
 * options. ACTION_CREATE_LOADER builds a banner, interstitial or video loader for a slot and
 * stores it in AmzApsUtil under that slot. The other overridden hooks have empty bodies here.
 */
package com.common.android.mkamazonplugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.amz.AmzApsUtil;

public class MkAmazonMediationSDKInitUtil extends MkBaseMediationSDKInitUtil
{
    @Override
    public void handleExtraWork(Bundle bundle)
    {
        if(bundle == null)return;
        // Bundle.getInt returns 0 when "ACTION" is absent, so only a value matching one of the
        // constants does any work.
        int action = bundle.getInt("ACTION");
        if(action == AmzApsUtil.ACTION_INIT_SDK)
        {
            String appId = bundle.getString("APP_ID");
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            // Without a main activity the init request is skipped silently, and no registration
            // happens.
            if(activity != null)
            {
                AdRegistration.getInstance(appId, activity);
                // Declares AppLovin MAX as the mediating network for the APS bids.
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                String[] protocols = new String[] { "1.0", "2.0", "3.0" };
                AdRegistration.setMRAIDSupportedVersions(protocols);
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                // Test mode and logging both follow the app's debug flag, so release builds turn
                // both off.
                AdRegistration.enableTesting(AppUtils.isDebug());
                AdRegistration.enableLogging(AppUtils.isDebug());
            }
        }
        if(action == AmzApsUtil.ACTION_CREATE_LOADER)
        {
            int adType = bundle.getInt("AD_TYPE");
            String slot = bundle.getString("AD_SLOT");
            // A missing or empty slot stops here, because the slot is the key the loader is stored
            // under.
            if(TextUtils.isEmpty(slot))return;
            // An AD_TYPE matching none of the three constants creates no loader.
            switch(adType)
            {
                case AmzApsUtil.AD_TYPE_BANNER:
                    AmzApsUtil.addAmzApsAdLoader(slot, new AmzApsBannerLoader(slot));
                    break;
                case AmzApsUtil.AD_TYPE_INTERSTITIAL:
                    AmzApsUtil.addAmzApsAdLoader(slot, new AmzApsInterstitialLoader(slot));
                    break;
                case AmzApsUtil.AD_TYPE_VIDEO:
                    AmzApsUtil.addAmzApsAdLoader(slot, new AmzApsVideoLoader(slot));
                    break;
            }
        }
    }

    @Override
    public void initAdNetworkExtraBundle()
    {

    }

    @Override
    public void checkMediationSDKInitializerStatus()
    {

    }

    @Override
    public void waitingAdMediationSDKInit()
    {

    }

    @Override
    public void endWaitingAdMediationSDKInit()
    {

    }
}
