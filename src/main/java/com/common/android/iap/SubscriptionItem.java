/*
 * Mutable holder for a subscription's id, validity and prefix, each kept as a String with a plain
 * getter and setter. Validity is text, not a boolean.
 */
package com.common.android.iap;

/** 一个订阅前缀的状态 */
public class SubscriptionItem {
    private String id;
    private String isValid;
    private String preFix;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getPreFix() {
        return preFix;
    }

    public void setPreFix(String preFix) {
        this.preFix = preFix;
    }
}
