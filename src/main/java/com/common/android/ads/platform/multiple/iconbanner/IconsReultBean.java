package com.common.android.ads.platform.multiple.iconbanner;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Local icon files of the icon banner, by position
 */
public class IconsReultBean {

    public ConcurrentHashMap<Integer, String> IconsPath = new ConcurrentHashMap<>();

}
