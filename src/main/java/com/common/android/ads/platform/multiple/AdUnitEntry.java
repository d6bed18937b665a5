/*
 * Parses an ad unit string made of a vendor prefix, an id and an optional "|" extra, such as
 * "FAN-abc|TRUE". createAdUnitEntry first cuts the prefix, then matches it against the AdVendor
 * names, then splits the rest into the id and the extra. The static helpers convert between a raw
 * id or a vendor code and the AdVendor table.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

import com.common.android.utils.TLog;

public class AdUnitEntry {
    /**
     * Null when there is no prefix or the prefix matches no AdVendor name.
     */
    private AdVendor vendor = null;
    private String adUnitId = null;
    /**
     * Stays -1 unless setIndex is called, because the factory never assigns it.
     */
    private int index = -1;
    private String extra = null;
    private String prefix = null;

    /**
     * 创建AdUnitID的实体，通常分为前缀和实际的广告的平台ID
     * 比如:FAN-xxxxxxxx|TRUE 前缀之后第一部分是实际ID，"|"之后是附加值
     */
    public static AdUnitEntry createAdUnitEntry(String adUnitId) {
        AdUnitEntry adUnitEntry = new AdUnitEntry();
        adUnitEntry.prefix = adUnitEntry.parseIdPrefix(adUnitId);
        adUnitEntry.vendor = adUnitEntry.parseVendorByPrefix(adUnitEntry.prefix);
        // For "FAN-abc|TRUE" the prefix is "FAN-" and values is ["abc","TRUE"], so adUnitId is
        // "abc" and extra is "TRUE". Any third part is dropped. Without a hyphen, values is null
        // and both fields stay null.
        String[] values = adUnitEntry.parseIDValues(adUnitId, adUnitEntry.prefix);
        if (values != null && values.length > 0) {
            adUnitEntry.adUnitId = values[0];
            if (values.length > 1) {
                adUnitEntry.extra = values[1];
            }
        }
        return adUnitEntry;
    }

    /**
     * 根据对应的前缀找对应的供应商
     */
    private AdVendor parseVendorByPrefix(String prefix) {
        if (!TextUtils.isEmpty(prefix)) {
            for (AdVendor vendor : AdVendor.values()) {
                // The match is exact and case-sensitive and includes the hyphen, so "fan-" matches
                // nothing.
                if (vendor.getVendorName().equals(prefix)) {
                    return vendor;
                }
            }
        }
        return null;
    }

    /**
     * FAN-placeID
     * 先查找是否有连字符“-”，没有则为空
     */
    private String parseIdPrefix(String originAdUnitId) {
        // Only the first hyphen counts, so the id may itself contain hyphens, and "FAN_NATIVE-x"
        // yields "FAN_NATIVE-". The input must not be null.
        int idx = originAdUnitId.indexOf("-");
        if (idx != -1) {
            // The prefix keeps its hyphen so that it equals the AdVendor names.
            idx++;
            String prefix = originAdUnitId.substring(0, idx);
            TLog.i("prefix====", prefix);
            return prefix;
        } else {
            return null;
        }
    }

    /**
     * 解析ID对应的ID值
     * FAN-ACDEFS|isOn
     *
     * @return 前缀之后按"|"分隔的值，前缀为空时返回null
     */
    private String[] parseIDValues(String originAdUnitId, String prefix) {
        String[] values = null;
        if (prefix != null) {
            String idPart = originAdUnitId.substring(prefix.length());
            // split drops trailing empty parts, so "FAN-abc|" gives ["abc"] and extra stays null.
            values = idPart.split("\\|");
            return values;
        }
        return values;
    }

    public AdVendor getVendor() {
        return vendor;
    }

    public void setVendor(AdVendor vendor) {
        this.vendor = vendor;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    protected String paraseForAppID(String originAdUnitId) {
        return "";
    }

    /**
     * 根据一个ADUnitID拿到该ID值的供应商编号
     */
    public static int paraseVendorCode(String originAdUnitId) {
        // "ADMOB-x" gives 5, while a missing or unknown prefix gives -1.
        AdUnitEntry entry = createAdUnitEntry(originAdUnitId);
        String prefix = entry.prefix;
        if (!TextUtils.isEmpty(prefix)) {
            for (AdVendor vendor : AdVendor.values()) {
                if (vendor.getVendorName().equals(prefix)) {
                    return vendor.getVendorCode();
                }
            }
        }
        return -1;
    }

    public static String getVendorKey(int vendorCode) {
        // Reverses paraseVendorCode: 2 gives "FAN-", hyphen included, and an unknown code gives
        // "".
        for (AdVendor vendor : AdVendor.values()) {
            if (vendor.getVendorCode() == vendorCode) {
                return vendor.getVendorName();
            }
        }
        return "";
    }
}
