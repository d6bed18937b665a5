/*
 * Image load callback: success gives size text, type code and file; failure gives the exception.
 */
package com.common.android.moregame;

import java.io.File;

public interface ImageLoadListener {
    public void onSuccess(String sizeOfImage, int typeOfImage, File file);
    public void onFail(Exception e);
}
