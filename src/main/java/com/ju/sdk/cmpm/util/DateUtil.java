package com.ju.sdk.cmpm.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtil {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 当前时间, 用于上报方法调用的开始/结束时间
     */
    public static String getTimeOfNow() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date());
    }
}
