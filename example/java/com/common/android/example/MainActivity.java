package com.common.android.example;

import android.app.Activity;
import android.os.Bundle;

import com.common.android.utils.MkSDK;

/** The host app's main activity: it starts the SDK. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MkSDK.getInstance().init(this);
    }
}
