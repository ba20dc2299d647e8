/*
 * Formats times given in epoch seconds as date strings, using the default locale and time zone.
 * Two formats place localised year, month and day unit strings from resources into the pattern.
 * Separate methods format a duration as h:mm:ss, with leading parts left out while they are zero.
 */
package com.zalmevik.hiphone.base.util;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * @param time 时间，单位秒
     * @return 格式 MM-dd
     */
    public static String getMonthDate(long time) {
        SimpleDateFormat sdf = null;

        sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());

        // Seconds are multiplied by 1000 for Date. For example, 86400 shows as "01-02" in the UTC
        // zone.
        return sdf.format(new Date(time * 1000));
    }

    public static String getHourMinute(long time) {
        SimpleDateFormat sdf = null;
        // The unit strings are joined into the pattern without quotes, so ASCII letters in them
        // would be read as pattern letters.
        String year = HiAppBaseStore.getApplication().getResources().getString(R.string.year);
        String month = HiAppBaseStore.getApplication().getResources().getString(R.string.month);
        String day = HiAppBaseStore.getApplication().getResources().getString(R.string.day);
        sdf = new SimpleDateFormat("yyyy" + year + "MM" + month + "dd" + day + " HH:mm", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    public static String getDayDate(long time) {
        SimpleDateFormat sdf = null;
        String year = HiAppBaseStore.getApplication().getResources().getString(R.string.year);
        String month = HiAppBaseStore.getApplication().getResources().getString(R.string.month);
        String day = HiAppBaseStore.getApplication().getResources().getString(R.string.day);
        sdf = new SimpleDateFormat("yyyy" + year + "MM" + month + "dd" + day, Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    //07-16 12:12
    public static String getMonthDateHourMinute(long time) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        return sdf.format(new Date(time * 1000));
    }

    public static String getTimeLengthFromMillis(long timeMillis) {
        // Milliseconds are truncated to whole seconds. For example, 1999 gives 1 second, shown as
        // "01".
        long s = timeMillis / 1000;
        return getTimeLengthFromSeconds(s);
    }
    /**
     * Worked example: 3725 s gives m=62 and h=1, then s=5 and m=2, so the output is "1:02:05". 65
     * s gives "01:05", and 5 s gives "05". Hours are never zero-padded.
     */
    public static String getTimeLengthFromSeconds(long s) {
        int m = (int) (s / 60);
        int h = m / 60;

        s = s - (m * 60);
        m = m - h * 60;

        StringBuilder sb = new StringBuilder();

        if(h > 0){
            sb.append(h);
            sb.append(":");
        }

        // 有小时位时分钟位不能省略
        if(m > 0 || h > 0){
            if(m < 10) sb.append("0");
            sb.append(m);
            sb.append(":");
        }

        if(s < 10) sb.append("0");
        sb.append(s);

        return sb.toString();
    }
}
