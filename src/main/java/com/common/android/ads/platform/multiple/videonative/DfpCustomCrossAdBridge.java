/*
 * Holds DfpCustomCrossBean objects in a plain list with at most one bean per unique ID, because
 * addNativeBean removes any earlier bean with the same ID before appending. Lookups scan the list
 * linearly and return the first match. destroy empties the list and drops the singleton so the
 * next getInstance starts empty.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Keeps the cross-promo ad beans currently in use, looked up by their unique ID.
 */
public class DfpCustomCrossAdBridge {

    private ArrayList<DfpCustomCrossBean> list;

    public DfpCustomCrossAdBridge() {
        list = new ArrayList<>();
    }

    private static DfpCustomCrossAdBridge instance;

    public static DfpCustomCrossAdBridge getInstance() {
        if (instance == null) {
            synchronized (DfpCustomCrossAdBridge.class) {
                if (instance == null) {
                    instance = new DfpCustomCrossAdBridge();
                }
            }
        }

        return instance;
    }

    public boolean isExists(String uniqueID) {
        if (TextUtils.isEmpty(uniqueID)) {
            return false;
        }

        // Matching calls equals on the argument, so a bean whose own ID is null never matches.
        for(DfpCustomCrossBean data:list){
            if(uniqueID.equals(data.getUniqueID())){
                return true;
            }
        }

        return false;
    }

    public void addNativeBean(DfpCustomCrossBean bean) {
        if (bean == null) {
            return;
        }

        if (isExists(bean.getUniqueID())) {
            removeNativeBean(bean.getUniqueID());
        }

        list.add(bean);

    }

    /**
     * uniqueID must be non-null whenever the list is non-empty, since unlike isExists there is no
     * empty check.
     */
    public DfpCustomCrossBean getNativeBean(String uniqueID) {
        for(DfpCustomCrossBean data:list){
            if(uniqueID.equals(data.getUniqueID())){
                return data;
            }
        }

        return null;
    }

    public void removeNativeBean(String uniqueID) {
        DfpCustomCrossBean result = getNativeBean(uniqueID);
        if(result != null){
            list.remove(result);
        }

    }

    public static void destroy(){
        if(instance != null){
            instance.list.clear();
            instance = null;
        }

    }


}
