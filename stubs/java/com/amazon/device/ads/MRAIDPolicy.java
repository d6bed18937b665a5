// Stand-in for the Amazon APS MRAID policies (com.amazon.device.ads.MRAIDPolicy).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
