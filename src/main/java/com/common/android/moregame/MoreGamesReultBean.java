/*
 * Holds file paths for the more-games button images and app icons. The two maps use integer keys,
 * and as ConcurrentHashMaps they reject null keys and values.
 */
package com.common.android.moregame;

import java.util.concurrent.ConcurrentHashMap;

public class MoreGamesReultBean {

    public String smallButtonImagePath;
    public String buttonImagePath;
    public String firstAppIconPath;
    public String defaultAppIconPath;
    public ConcurrentHashMap<Integer, String> IconsPath = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer, String> DownloadedIconsPath = new ConcurrentHashMap<>();

}
