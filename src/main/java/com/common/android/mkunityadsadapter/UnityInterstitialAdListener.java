/*
 * A Unity Ads show listener that also exposes a placement id.
 */
package com.common.android.mkunityadsadapter;

import com.unity3d.ads.IUnityAdsShowListener;

public interface UnityInterstitialAdListener extends IUnityAdsShowListener {
    public String getPlacementId();
}
