/*
 * Gson model for a list of event names under the hyphenated key exclude-events.
 */
package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExcludeEvents {
    @SerializedName("exclude-events")
    public List<String> mExcludeEvents = new ArrayList<String>();

}
