/*
 * Declares analytics callbacks that take either a label, value, type and number or a key and
 * value, plus a nested pair of hooks run around a network check.
 */
package com.common.android.listener;

import com.common.android.utils.NetworkUtil;

public interface AnalyticsListener {
    void onAnalytics(String label, String value, String asType, long longValue);

    void onAnalytics(String key, String value);

    interface NetworkListener {
        void onPreCheck(NetworkUtil networkUtil);//开始检查的预处理

        void onPostCheck(NetworkUtil networkUtil, boolean connected);//检查结束的善后处理
    }


}
