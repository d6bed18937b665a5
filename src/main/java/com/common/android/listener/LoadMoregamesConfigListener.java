/*
 * Declares a single-method callback that receives a JSON string and a key.
 */
package com.common.android.listener;

public interface LoadMoregamesConfigListener {
    public void onLoadMoregamesConfig(String jsonstr, String key);

}
