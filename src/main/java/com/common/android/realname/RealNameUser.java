/*
 * Mutable record for one locally stored real-name user, with plain getters and setters and no
 * validation or derived values.
 */
package com.common.android.realname;

/**
 * 本地实名用户 (UserDatabase 的一行)
 */
public class RealNameUser {

    /**
     * No equality or hash code is defined, so two instances with the same uid are distinct
     * objects.
     */
    private String uid;
    private String nickName;
    private String realName;
    private String ID;
    /**
     * The numeric fields are boxed Long, so an unset value reads as null, and unboxing it into a
     * long throws NullPointerException.
     */
    private Long age;
    private Long firstInTime;
    /**
     * activeDate is text while the two active times are numbers; nothing here ties them together
     * or resets the daily total.
     */
    private String activeDate;
    private Long dailyActiveTime;
    private Long totalActiveTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public Long getFirstInTime() {
        return firstInTime;
    }

    public void setFirstInTime(Long firstInTime) {
        this.firstInTime = firstInTime;
    }

    public String getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }

    public Long getDailyActiveTime() {
        return dailyActiveTime;
    }

    public void setDailyActiveTime(Long dailyActiveTime) {
        this.dailyActiveTime = dailyActiveTime;
    }

    public Long getTotalActiveTime() {
        return totalActiveTime;
    }

    public void setTotalActiveTime(Long totalActiveTime) {
        this.totalActiveTime = totalActiveTime;
    }
}
