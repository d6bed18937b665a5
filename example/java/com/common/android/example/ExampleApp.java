package com.common.android.example;

import com.common.android.base.application.BaseApplication;

/** The host app of the example: its Application is the SDK's BaseApplication. */
public class ExampleApp extends BaseApplication {
}
