/*
 * Wraps a list of URL entries, left empty when urls is absent.
 */
package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MainAppUrls {
    @SerializedName("urls")
    public List<MainAppUrl> urls = new ArrayList<MainAppUrl>();
}
