package com.common.android.utils.amz;

/**
 * Base of the APS bid loaders, one per slot.
 */
public abstract class AmzApsAdLoader {
    protected static final String TAG = "AmzApsAdLoader";

    private final String slotId;

    public AmzApsAdLoader(String slot) {
        this.slotId = slot;
    }

    public String getSlotId() {
        return slotId;
    }

    public abstract void onAmzApsLoadAd(AmzAdLoaderListener listener);
}
