/*
 * Gson model of the more-games payload: an app list and a button image, plus a cached copy of the
 * apps with repeated icons removed.
 */
package com.common.android.moregame;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MoreGameBean {

    @SerializedName("apps")
    public List<AppsBean> apps = new ArrayList<>();
    @SerializedName("btn_img")
    public String btn_img;
    /**
     * Once it is filled, it is returned as is, so later changes to apps are not reflected.
     */
    private List<AppsBean> filterApps = new ArrayList<>();

    public List<AppsBean> getFilterApps() {
        // An empty apps list leaves the cache empty, so every call scans again.
        if (filterApps.size() == 0) {
            List<AppsBean> tempFilterApps = new ArrayList<>();
            for (AppsBean appsBean : apps) {
                // The first app with each icon wins; icons a, b, a give a filtered list a, b.
                if (!checkItemContained(tempFilterApps, appsBean)) {
                    tempFilterApps.add(appsBean);
                }
            }
            if (!tempFilterApps.isEmpty()) {
                filterApps.addAll(tempFilterApps);
            }
        }
        return filterApps;
    }

    private boolean checkItemContained(List<AppsBean> list, AppsBean item) {
        for (AppsBean innerItem : list) {
            // Matches by icon alone, calling equals on the icon of the already kept item.
            if (innerItem.icon.equals(item.icon)) {
                return true;
            }
        }
        return false;
    }

}
