/*
 * Declares a callback pair: a string result on success, or the exception on failure.
 */
package com.common.android.listener;

public interface FileLoadListener {
        void onFileLoadedSuccess(String result);
        void onFileLoadFailed(Exception e);

}
