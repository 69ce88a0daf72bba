package com.huawei.hae.mcloud.bundle.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间助手
 */
public class DateUtils {

    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final long ONE_MINUTE = 60 * 1000L;

    private DateUtils() {
    }

    /**
     * 当前时间，精确到毫秒，用于日志中的开始/结束时间
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(FORMAT_TIME, Locale.US).format(new Date());
    }

    /**
     * 当前时间，格式yyyy-MM-dd HH:mm:ss，isInDateTime可读回
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US).format(new Date());
    }

    /**
     * Whether dateTime (as getCurrentDateTime writes it) lies less than the given minutes before
     * now. A value that can't be read counts as outside.
     */
    public static boolean isInDateTime(String dateTime, int minutes) {
        try {
            Date date = new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US).parse(dateTime);
            return System.currentTimeMillis() - date.getTime() < minutes * ONE_MINUTE;
        } catch (ParseException e) {
            return false;
        }
    }
}
