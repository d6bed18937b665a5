/*
 * Gson model of close-button timing and display settings plus free-form key-value extras, with
 * most values kept as strings. getExtraDataByKey scans the extras for a key. The close-button
 * getters first pick the entry whose deviceType matches the context, then read its size or alpha,
 * falling back to -1 when no entry matches.
 */
package com.common.android.beans;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommonKeyBean {
    @SerializedName("show_close_button_delay")
    public String videoDelayTime = "-1";

    @SerializedName("interstitial_close_button_delay")
    public String interstitialDelayTime = "-1";

    @SerializedName("show_fake_close_btn")
    public String showFakeCloseBtn = "false";

    @SerializedName("show_countdown_timer")
    public String showCountDownTimer = "false";

    @SerializedName("ads_close_btn")
    public List<AdCloseBtnBean> adsCloseBtns = new ArrayList<AdCloseBtnBean>();

    @SerializedName("extra_data")
    public List<ExtraKeyBean> extraKeyBeanDataList = new ArrayList<ExtraKeyBean>();

    public List<ExtraKeyBean> getExtraDataList() {
        return extraKeyBeanDataList;
    }

    /**
     * Returns the first matching entry's value, so duplicate keys resolve to the earliest one; an
     * empty key or no match gives an empty string.
     */
    public String getExtraDataByKey(String keyName) {
        if (!TextUtils.isEmpty(keyName)) {
            for (ExtraKeyBean keyBean : extraKeyBeanDataList) {
                if (keyBean.key.equals(keyName)) {
                    return keyBean.value;
                }
            }
        }

        return "";
    }

    /**
     * A matched entry that kept its default btnSize also yields -1, so -1 alone does not show
     * whether a match was found.
     */
    public int getAdCloseBtnSize(Context activity) {
        int size = -1;

        AdCloseBtnBean closeBtnBean = getAdCloseBtn(activity);
        if (closeBtnBean != null) {
            size = closeBtnBean.btnSize;
        }

        return size;
    }

    /**
     * Falls back to -1.0, while a matched entry with no btnAlpha gives 0.0, so the two cases stay
     * distinguishable.
     */
    public float getAdCloseBtnAlpha(Context activity) {
        float alpha = -1.0f;

        AdCloseBtnBean closeBtnBean = getAdCloseBtn(activity);
        if (closeBtnBean != null) {
            alpha = closeBtnBean.btnAlpha;
        }

        return alpha;
    }

    /**
     * Device type is "tablet" or "phone" per AppUtils.isTablet. Null entries are skipped and the
     * earliest match wins, e.g. two phone entries return the first; a null or empty list gives
     * null.
     */
    public AdCloseBtnBean getAdCloseBtn(Context activity) {
        if (adsCloseBtns != null && !adsCloseBtns.isEmpty()) {
            String strDeviceType = AppUtils.isTablet(activity) ? "tablet" : "phone";
            for (int i = 0; i < adsCloseBtns.size(); i++) {
                AdCloseBtnBean btnBean = adsCloseBtns.get(i);
                if (btnBean != null) {
                    // Calling equals on the local string means an entry whose deviceType is null
                    // simply does not match.
                    if (strDeviceType.equals(btnBean.deviceType)) {
                        return btnBean;
                    }
                }
            }
        }

        return null;
    }
}
