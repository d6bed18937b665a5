// Stand-in for Glide's RequestBuilder: decodes the file, applies the transformation, sets it on the view.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class RequestBuilder<TranscodeType> {

    private final File file;
    private RequestOptions options;

    RequestBuilder(File file) {
        this.file = file;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        // Decodes the file on the calling thread each time, unlike Glide, which loads in the
        // background and caches.
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return;
        }
        if (options != null && options.getTransformation() != null) {
            bitmap = options.getTransformation().transform(bitmap);
        }
        view.setImageBitmap(bitmap);
    }
}
