/*
 * Gson container that serializes a list of DfpCustomPromo under the JSON key "cachedData", in a
 * copy-on-write list that can be iterated while it is modified.
 */
package com.common.android.ads.platform.multiple.promoad;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.CopyOnWriteArrayList;

public class CachedCreativeData {

    @SerializedName("cachedData")
    public CopyOnWriteArrayList<DfpCustomPromo> cachedDfpCustomPromoList = new CopyOnWriteArrayList<>();
}
