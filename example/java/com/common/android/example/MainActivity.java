package com.common.android.example;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import com.common.android.utils.MkSDK;

/** The host app's main activity: it starts the SDK. */
public class MainActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportFragment.injectIfNeededIn(this); // moves the lifecycle through the activity's events
        MkSDK.getInstance().init(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
