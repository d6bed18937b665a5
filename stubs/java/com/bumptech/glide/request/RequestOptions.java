// Stand-in for Glide's RequestOptions: holds the bitmap transformation.
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

public class RequestOptions {

    /**
     * Only the transformation is kept, unlike Glide's options.
     */
    private Transformation<Bitmap> transformation;

    public RequestOptions transform(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        return this;
    }

    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }
}
