/*
 * Keeps a single process-wide list of AdmobNativeBean entries and finds, replaces or removes them
 * by unit ID with linear scans. addNativeBean keeps at most one bean per unit ID by removing an
 * older match before appending. destroy empties the list and drops the singleton, so the next
 * getInstance starts with an empty list.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.text.TextUtils;

import java.util.ArrayList;

public class AdmobNativeBridge {

    private static AdmobNativeBridge instance;
    private ArrayList<AdmobNativeBean> list = new ArrayList<>();


    /**
     * Double-checked lock: the class lock is taken only while no instance exists yet.
     */
    public static AdmobNativeBridge getInstance() {
        if (instance == null) {
            synchronized (AdmobNativeBridge.class) {
                if (instance == null) {
                    instance = new AdmobNativeBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty IDs count as absent; otherwise the first bean whose unit ID equals adPid
     * decides.
     */
    public boolean isExists(String adPid) {
        if (TextUtils.isEmpty(adPid)) {
            return false;
        }

        for (AdmobNativeBean ele : list) {
            if (adPid.equals(ele.getUnitID())) {
                return true;
            }
        }
        return false;
    }


    private AdmobNativeBean getByKey(String unitID) {
        for (AdmobNativeBean ele : list) {
            if (unitID.equals(ele.getUnitID())) {
                return ele;
            }
        }
        return null;
    }


    /**
     * 保存信息
     */
    public void addNativeBean(AdmobNativeBean bean) {
        if (bean == null)
            return;

        // Removing the old bean first means a later lookup by this ID finds the new ad, not a
        // stale one.
        if (isExists(bean.getUnitID())) {
            // 如果已經存在，需要刪除
            list.remove(getAdmobNativeBean(bean.getUnitID()));
        }

        list.add(bean);
    }

    /**
     * 通過UnitID，取得Bean
     */
    public AdmobNativeBean getAdmobNativeBean(String unitID) {
        // Calls equals on unitID, so a null ID throws NullPointerException; callers must pass a
        // non-null ID.
        for (AdmobNativeBean ele : list) {
            if (unitID.equals(ele.getUnitID())) {
                return ele;
            }
        }
        return null;
    }

    /**
     * 通過數據，移除
     */
    public void removeNativeBean(String key) {
        AdmobNativeBean admobNativeBean = getAdmobNativeBean(key);
        if (admobNativeBean != null) {
            list.remove(admobNativeBean);
        }
    }


    /**
     * Clearing the list before nulling the instance releases the stored ads even if a caller still
     * holds the old instance.
     */
    public static void destroy() {
        if (instance != null) {
            instance.list.clear();
            instance = null;
        }
    }


}
