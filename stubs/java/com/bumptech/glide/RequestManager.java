// Stand-in for Glide's RequestManager: starts a load from a file.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;

import java.io.File;

public class RequestManager {

    public RequestBuilder<Drawable> load(File file) {
        return new RequestBuilder<>(file);
    }
}
