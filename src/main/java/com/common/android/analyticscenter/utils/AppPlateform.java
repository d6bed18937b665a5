/*
 * Detects the host engine by whether its classes can be loaded. isAndroid is true only when
 * neither engine class is found.
 */
package com.common.android.analyticscenter.utils;

/**
 * 宿主引擎: 由能否加载引擎的类判断
 */
public class AppPlateform {

    /**
     * Class.forName runs on every call, and the result is not cached.
     */
    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isCocos2dx() {
        return hasClass("org.cocos2dx.lib.Cocos2dxActivity");
    }

    public static boolean isUnity3D() {
        return hasClass("com.unity3d.player.UnityPlayer");
    }

    public static boolean isAndroid() {
        return !isCocos2dx() && !isUnity3D();
    }
}
