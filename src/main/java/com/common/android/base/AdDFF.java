/*
 * Holds app-wide ad content settings in a lazily created singleton: a maximum content rating and a
 * child-directed flag, with Gson names on the fields for JSON mapping. Bad stored values are
 * corrected by the getters when read, not rejected when set. isDesignForFamily combines both
 * settings to decide whether setTargetForChildrenFor3rdPartySdks pushes child-directed metadata to
 * ironSource.
 */
package com.common.android.base;

import android.text.TextUtils;

import com.common.android.utils.TLog;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdDFF {
    private static AdDFF instance;

    public static String MAX_AD_CONTENT_RATING_G = "G";
    public static String MAX_AD_CONTENT_RATING_PG = "PG";
    public static String MAX_AD_CONTENT_RATING_T = "T";
    public static String MAX_AD_CONTENT_RATING_MA = "MA";

    public static int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;


    /**
     * Maximum ad content rating: one of G, PG, T or MA.
     */
    @SerializedName("Max_Ad_Content_Rating")
    private String maxAdContentRating = MAX_AD_CONTENT_RATING_T;

    /**
     * Child-directed treatment flag: 0, 1 or -1.
     */
    @SerializedName("Tag_For_Child_Directed_Treatment")
    private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;

    public static AdDFF getInstance() {
        if (instance == null) {
            synchronized (AdDFF.class) {
                if (instance == null) {
                    instance = new AdDFF();
                }
            }
        }
        return instance;
    }

    /**
     * Compares without regard to case and returns the upper-case form, so "pg" gives "PG". Null,
     * empty or unknown values such as "X" fall back to G, not to the field's default T.
     */
    public String getMaxAdContentRating() {
        if (!TextUtils.isEmpty(maxAdContentRating)) {
            if (!(maxAdContentRating.toUpperCase().equals(MAX_AD_CONTENT_RATING_G) ||
                    maxAdContentRating.toUpperCase().equals(MAX_AD_CONTENT_RATING_PG) ||
                    maxAdContentRating.toUpperCase().equals(MAX_AD_CONTENT_RATING_T) ||
                    maxAdContentRating.toUpperCase().equals(MAX_AD_CONTENT_RATING_MA))) {
                TLog.e("AdDFF", "maxAdContentRating is an illegal value, force to set: MAX_AD_CONTENT_RATING_G");
                return MAX_AD_CONTENT_RATING_G;
            }
            return maxAdContentRating.toUpperCase();
        } else {
            TLog.e("AdDFF", "maxAdContentRating is null, force to set: MAX_AD_CONTENT_RATING_G");
            return MAX_AD_CONTENT_RATING_G;
        }

    }

    /**
     * No check happens here; the value is checked only when read back through the getter.
     */
    public void setMaxAdContentRating(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    /**
     * Only 0, 1 and -1 pass through unchanged. Any other stored number, say 5, is logged and
     * reported as 1 (child-directed).
     */
    public int getTagForChildDirectedTreatment() {
        if (tagForChildDirectedTreatment == TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE ||
                tagForChildDirectedTreatment == TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE ||
                tagForChildDirectedTreatment == -1) {
            return tagForChildDirectedTreatment;
        }
        TLog.e("AdDFF", "tagForChildDirectedTreatment is an illegal value, force to set: TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE");
        return TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
    }

    public void setTagForChildDirectedTreatment(int tagForChildDirectedTreatment) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    /**
     * Reads the raw field, not the correcting getter, so only a stored 1 counts here. The rating
     * does go through the getter, so an invalid or empty rating counts as G.
     */
    public boolean isDesignForFamily() {
        return tagForChildDirectedTreatment == TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE && getMaxAdContentRating().equals(MAX_AD_CONTENT_RATING_G);
    }

    /**
     * When the app is designed for families, marks ironSource traffic as child-directed
     * through reflection, so ironSource stays an optional dependency.
     */
    public void setTargetForChildrenFor3rdPartySdks() {
        if (!isDesignForFamily()) {
            return;
        }
        try {
            // setMetaData is static, hence the null receiver in invoke. Each exception below is
            // only printed, so the app keeps running when the ironSource class is not on the
            // classpath.
            Method setMetaData = Class.forName("com.ironsource.mediationsdk.IronSource").getMethod("setMetaData", String.class, String.class);
            setMetaData.invoke(null, "is_deviceid_optout", "true");
            setMetaData.invoke(null, "is_child_directed", "true");
            TLog.w("AdDFF", "ironSource target for children");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
