/*
 * A MoreGames subclass that registers itself as its own listener and forwards each more-games
 * event to a native method. Every native call catches UnsatisfiedLinkError, so the Java side keeps
 * working when the native library is missing. The single instance is created by setup, which must
 * run before getInstance returns anything.
 */
package com.common.android.moregame;

import android.content.Context;

import com.common.android.utils.TLog;

public class MoreGamesJni extends MoreGames implements MoreGameListener {
    private static final String TAG = "MoreGamesJni";
    public static final String EVENT_MOREGAME = "more_game_served";

    /**
     * The platform is stored on every call, but the instance is built only on the first, so later
     * contexts are ignored.
     */
    public static void setup(Context activity, int platform) {
        mPlatform = platform;
        if (instance == null) {
            instance = new MoreGamesJni(activity);
        }
    }

    public static MoreGamesJni getInstance() {
        // Before setup this only logs and then returns null.
        if (instance == null) {
            TLog.i(TAG, "more game JNI instance has not initialized, please call MoreGamesJni.setup(context) at first");
        }
        return (MoreGamesJni) instance;
    }

    private MoreGamesJni(Context activity) {
        super(activity);
        // Self-registration routes MoreGames events to the native bridge below.
        this.setListener(this);
        try {
            // A missing native library is silently tolerated here and in each callback.
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    private MoreGamesJni(Context activity, int platform) {
        super(activity, platform);
        this.setListener(this);
        try {
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    @Override
    public void onMoreGameIconDowloaded() {
        try {
            nativeMoreGamesIconDownloaded();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    @Override
    public void onMoreGameDidAppeared() {
        TLog.d(TAG, "onMoreGameDidAppeared");
        try {
            nativeMoreGamesDidAppeared();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    @Override
    public void onMoreGameDidDisappeared() {
        TLog.d(TAG, "onMoreGameDidDisappeared");
        try {
            nativeMoreGamesDidDisappeared();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public native void nativeInit();

    // 加载图片成功
    public native void nativeMoreGamesIconDownloaded();

    public native void nativeMoreGamesDidAppeared();

    public native void nativeMoreGamesDidDisappeared();
}
