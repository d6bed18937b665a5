package com.common.android.utils.amz;

/**
 * Hears the end of one APS bid request: key "amazon_ad_response" or "amazon_ad_error" with the Amazon object,
 * ready for MAX's setLocalExtraParameter(key, value).
 */
public interface AmzAdLoaderListener {
    void onAmzApsLoadEnd(String key, Object value);
}
