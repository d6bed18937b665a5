// Stand-in part for Facebook Audience Network's full-screen ads: load, then one show per load.
package com.facebook.ads;

abstract class FullScreenAd implements Ad {

    private final String placementId;
    private boolean loaded = false;
    private boolean destroyed = false;
    AdListener listener;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    // a placement id (after a test prefix's '#') is needed to load
    static String loadError(String placementId) {
        String id = placementId == null ? "" : placementId.substring(placementId.indexOf('#') + 1);
        return id.isEmpty() ? "Invalid placement id" : null;
    }

    void load(AdListener listener) {
        this.listener = listener;
        loaded = false;
        String error = loadError(placementId);
        AudienceNetworkAds.HANDLER.post(() -> {
            if (error != null) {
                listener.onError(this, new AdError(error));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        AudienceNetworkAds.HANDLER.post(this::play);
        return true;
    }

    // the ad is shown, seen to its end and closed
    abstract void play();

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
