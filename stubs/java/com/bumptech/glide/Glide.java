// Stand-in for Glide (image loading library, not served here): entry point of a load.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
