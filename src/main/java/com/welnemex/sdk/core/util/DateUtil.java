/*
 * Turns server times, given as Unix-second strings, into countdowns, formatted remainders and
 * local date strings; both countdown methods share toCountdown. Times are parsed with
 * Long.parseLong, so a null or non-numeric time throws NumberFormatException; the one exception is
 * a null or empty signSec.
 */
package com.welnemex.sdk.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Server times are Unix seconds held as Strings. A countdown pair is
 * {unit, amount}: unit 0 = hours, 1 = minutes.
 */
public class DateUtil {
    private static final int UNIT_HOUR = 0;
    private static final int UNIT_MINUTE = 1;

    /**
     * 积分清零倒计时, 距 clearSec 不足一小时按分钟计
     */
    public static Integer[] getClearPointTime(String nowSec, String clearSec) {
        return toCountdown(Long.parseLong(clearSec) - Long.parseLong(nowSec));
    }

    /**
     * 签到倒计时: signSec 为上次签到时间, 次日零点(本地时间)起可再签到; 未签过时为 {1, 0}
     */
    public static Integer[] getSignDownTime(String nowSec, String signSec) {
        long sign = signSec == null || signSec.isEmpty() ? 0 : Long.parseLong(signSec);
        if (sign <= 0) {
            return new Integer[]{UNIT_MINUTE, 0};
        }
        Calendar next = Calendar.getInstance();
        // Converts seconds to milliseconds, then moves back to local midnight of the sign day and
        // forward one day, so a sign at 23:50 can be repeated ten minutes later.
        next.setTimeInMillis(sign * 1000);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.DAY_OF_MONTH, 1);
        return toCountdown(next.getTimeInMillis() / 1000 - Long.parseLong(nowSec));
    }

    /**
     * Compares year and day of year in the default time zone.
     */
    public static boolean isSameday(long ms1, long ms2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(ms1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(ms2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String getDataFormatToDay(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * 剩余时间 "HH:mm", 已过期为 "00:00"
     */
    public static String getGiftDiscountDownTime(String nowSec, String endSec) {
        long left = Math.max(0, Long.parseLong(endSec) - Long.parseLong(nowSec));
        // For example, 3725 seconds left gives "01:02"; leftover seconds are dropped, and the
        // hours may take more than two digits.
        return String.format(Locale.US, "%02d:%02d", left / 3600, (left % 3600) / 60);
    }

    public static String getCurrentFormatTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Integer[] toCountdown(long seconds) {
        // From one hour up, whole hours rounded down: 7199 s gives {0, 1}. Below an hour, minutes
        // rounded up: 61 s gives {1, 2} and 1 s gives {1, 1}.
        if (seconds >= 3600) {
            return new Integer[]{UNIT_HOUR, (int) (seconds / 3600)};
        }
        if (seconds <= 0) {
            return new Integer[]{UNIT_MINUTE, 0};
        }
        return new Integer[]{UNIT_MINUTE, (int) ((seconds + 59) / 60)};
    }
}
