// Stand-in for the Amazon APS bid response (com.amazon.device.ads.DTBAdResponse).
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String appKey;
    private final String slotUUID;

    DTBAdResponse(String appKey, String slotUUID) {
        this.appKey = appKey;
        this.slotUUID = slotUUID;
    }

    @Override
    public String toString() {
        return "DTBAdResponse{slot=" + slotUUID + "}";
    }
}
