package com.common.android.base.adunit;

/**
 * Why a shown ad was closed: error, skip or completion.
 */
public enum AdCloseType {
    ERROR, // close ad due to error
    SKIPPED, // if the user skips the video
    COMPLETED // if the user completed the video
}
