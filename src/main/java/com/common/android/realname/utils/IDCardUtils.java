/*
 * Recognizes the internal tester by identity number alone; the name argument does not affect the
 * result.
 */
package com.common.android.realname.utils;

/**
 * 身份证相关工具
 */
public class IDCardUtils {

    /**
     * 内网测试用户的身份证号 (generateTesterJson 返回的号码)
     */
    private static final String TESTER_ID_NO = "110000199905060000";

    /**
     * 是否内网测试用户: 用测试身份证号时不请求实名服务
     */
    public static boolean isTester(String name, String idNo) {
        return TESTER_ID_NO.equals(idNo);
    }
}
