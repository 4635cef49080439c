package com.uc.pdasdk;

/**
 * 获取SDK版本信息
 */
public class Version {
    /**
     * 获取
     *
     * @return SDK版本号
     */
    public static String get() {
        // A fixed literal, so every call returns the same string.
        return "1.13";
    }
}
