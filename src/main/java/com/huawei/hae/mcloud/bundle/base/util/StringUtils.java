package com.huawei.hae.mcloud.bundle.base.util;

import java.util.Locale;

@SuppressWarnings("unused")
/**
 * String工具类
 *
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 判断是否为空串
     *
     * @return true：为空;false：不为空
     */
    public static boolean isEmpty(String... value) {
        if (value != null) {
            for (String str : value) {
                // 空?全部是空格?
                if (str == null || "".equals(str.trim())) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 判断是否不是空串
     *
     * @param str    字符串
     * @return true：不为空;false：为空
     */
    public static boolean isNotEmpty(String... str) {
        // True only when every argument has non-blank content.
        return !isEmpty(str);
    }

    /**
     * 把无效字符串变换成空串
     *
     * @param value
     * @return 实际值，如果为null则返回空串
     */
    public static String null2String(String value) {
        return value == null ? "" : value;
    }

    /**
     * 判断是否为空串，且不等于0
     *
     * @param value 字符串
     * @return true：不为空或0;false：为空或0
     */
    public static boolean isNotEmptyNorZero(String... value) {
        return !isEmptyOrZero(value);
    }

    /**
     * 判断是否为空串或者为0
     *
     * @param value     合格带判断的数据
     * @return true：为空;false：不为空
     */
    public static boolean isEmptyOrZero(String... value) {
        if (value != null) {
            for (String str : value) {
                // 空?全部是空格?
                if (str == null || "".equals(str.trim()) || "0".equals(str.trim())) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 使用默认Locale格式化字符串
     *
     * @param format 格式化字符串
     * @param args   参数
     * @return 格式化后的字符串
     */
    public static String formatWithDefault(String format, Object... args) {
        // Number output follows the device locale, so "%.1f" with 1.5 may give "1,5".
        return String.format(Locale.getDefault(), format, args);
    }

}
