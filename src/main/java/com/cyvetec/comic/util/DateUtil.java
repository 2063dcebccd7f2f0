/*
 * Time helpers that turn epoch timestamps into Calendars, display strings and day boundaries, and
 * that parse or format dates with caller-given patterns. The weekday, hour, day-start, same-day
 * and formatDate/formatDateTime helpers pin a fixed UTC+8 zone. formatRelativeTime,
 * getEveningTime, getCurrentDate, addYears and the pattern helpers use the device's default zone.
 * Inputs are milliseconds except for toCalendarInZone and formatSecondsTime, which take seconds.
 * The name arrays are indexed directly by Calendar field values, and most format and parse helpers
 * turn failures into an empty string or null.
 */
package com.cyvetec.comic.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11, so index 0 holds the first month.
     */
    public static final String[] monthNames = { "1月", "2月", "3月", "4月", "5月", "6月",
            "7月", "8月", "9月", "10月", "11月", "12月" };
    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so slot 0 is an unused empty
     * string that keeps the index aligned.
     */
    public static final String[] weekdayNames = { "", "星期日", "星期一", "星期二", "星期三",
            "星期四", "星期五", "星期六" };
    /**
     * Short weekday names with the same 1-based alignment as weekdayNames.
     */
    public static final String[] weekdayNamesCn = { "", "周日", "周一", "周二", "周三",
            "周四", "周五", "周六" };

    public static Calendar toCalendarInZone(long timestamp, String timezone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        // timestamp is in seconds, and the long multiply by 1000L turns it into milliseconds. An
        // unknown zone id gets GMT from TimeZone.getTimeZone.
        calendar.setTimeInMillis(timestamp * 1000L);
        return calendar;
    }

    public static String formatSecondsTime(long unixTimeInSeconds){
        // Converts seconds to milliseconds, then applies the relative formatting below.
        return formatRelativeTime(unixTimeInSeconds * 1000);
    }

    /**
     * 格式化时间
     *
     * @param ms
     * @return
     */
    public static String formatRelativeTime(long ms) {
        Calendar createTime = Calendar.getInstance();
        createTime.setTimeInMillis(ms);
        int month = createTime.get(Calendar.MONTH);
        int day = createTime.get(Calendar.DATE);
        int hour = createTime.get(Calendar.HOUR_OF_DAY);
        int minute = createTime.get(Calendar.MINUTE);
        Date d = new Date();
        // Age in ms against the current clock; the date fields above were read in the default
        // zone.
        long diff = d.getTime() - createTime.getTime().getTime();
        StringBuffer sb = new StringBuffer();
        // Anything less than a minute old shows as 刚刚, including a future time, whose diff is
        // negative.
        if (diff < 1000 * 60) {
            sb.append("刚刚");
        } else if (diff >= 1000 * 60 && diff < 1000 * 60 * 60) {
            // Less than an hour old shows whole minutes, rounded down: a diff of 150000 ms gives
            // 2分钟前.
            sb.append((int) (diff / (60 * 1000)) + "分钟前");
        } else {
            // Older times print as zero-padded MM-dd HH:mm with no year, so March 5 at 9:07
            // becomes 03-05 09:07. MONTH is 0-based, hence the +1.
            if (month + 1 < 10)
                sb.append("0");
            sb.append((month + 1) + "-");
            if (day < 10)
                sb.append("0");
            sb.append(day + " ");

            if (hour < 10)
                sb.append("0");
            sb.append(hour + ":");

            if (minute < 10)
                sb.append("0");
            sb.append(minute);
        }
        return sb.toString();
    }

    public static String formatChineseDate(Calendar calendar) {
        // MONTH picks the month name and the day number follows: MONTH 2, day 5 gives 3月5日.
        return monthNames[calendar.get(Calendar.MONTH)]
                + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    public static String getWeekdayName(Calendar calendar) {
        return weekdayNames[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public static String getWeekdayNameCn(Calendar calendar) {
        return weekdayNamesCn[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public static String getChineseWeekday(long timestamp) {
        // timestamp is in milliseconds here, and the weekday is taken at UTC+8 whatever the device
        // zone is.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(timestamp);
        return getWeekdayNameCn(calendar);
    }

    public static int getHourOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns midnight of the UTC+8 day that contains timestamp, as epoch ms.
     */
    public static long getStartOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Both timestamps are split into year, month and day at UTC+8, so two instants on the same
     * device-local day can still compare as different.
     */
    public static boolean isSameDay(long timestampA, long timestampB) {
        Calendar calendarA = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendarA.setTimeInMillis(timestampA);
        int yearA = calendarA.get(Calendar.YEAR);
        int monthA = calendarA.get(Calendar.MONTH);
        int dayA = calendarA.get(Calendar.DAY_OF_MONTH);
        Calendar calendarB = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendarB.setTimeInMillis(timestampB);
        int yearB = calendarB.get(Calendar.YEAR);
        int monthB = calendarB.get(Calendar.MONTH);
        int dayB = calendarB.get(Calendar.DAY_OF_MONTH);
        return (yearA == yearB) && (monthA == monthB) && (dayA == dayB);
    }

    public static long getEveningTime(long startTime) {
        Calendar eveningTime = Calendar.getInstance(TimeZone.getDefault());
        eveningTime.setTimeInMillis(startTime);
        // randomInt(18, 22) yields an hour from 18 to 21. The date, minutes and seconds stay those
        // of startTime in the default zone.
        int hour = CommonUtil.randomInt(18, 22);
        eveningTime.set(Calendar.HOUR_OF_DAY, hour);
        return eveningTime.getTimeInMillis();
    }

    public static String getCurrentDate() {
        try {
            // Today's date in the device's default zone, unlike formatDate, which pins UTC+8.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date nowDate = new java.util.Date();
            return dateFormat.format(nowDate);

        } catch (Throwable e) {
            // Any failure yields an empty string, never null.
            return "";
        }
    }

    public static String formatDate(long ms) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return dateFormat.format(new java.util.Date(ms));

        } catch (Throwable e) {
            return "";
        }
    }

    public static String formatDateTime(long ms) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return dateFormat.format(new java.util.Date(ms));

        } catch (Throwable e) {
            return "";
        }
    }

    public static String formatDateTimeFromString(String sms) {
        // Non-positive results, such as the 0L passed as the default, give an empty string instead
        // of a 1970 date.
        long ms = Utility.parseLong(sms, 0L);
        if (ms <= 0) {
            return "";
        } else {
            return formatDateTime(ms);
        }
    }

    public static boolean isWithinRange(long startMs, long endMs) {
        long now = System.currentTimeMillis();
        // Both bounds are exclusive, so a now equal to startMs or endMs counts as out of range.
        return startMs < now && endMs > now;
    }

    public static Long parseDate(String format, String strDate) {
        Long result = null;
        if (format != null && strDate != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            try {
                // A null argument, or a parse failure whose exception is swallowed, leaves result
                // null. Unboxing it without a check throws.
                result = simpleDateFormat.parse(strDate).getTime();
            } catch (Exception e) {}
        }
        return result;
    }

    public static Calendar parseCalendar(String format, String strDate) {
        Calendar result = null;
        if (format != null && strDate != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            // The Calendar is created in the default zone before parsing and set back to null if
            // the parse fails.
            result = Calendar.getInstance();
            try {
                result.setTime(simpleDateFormat.parse(strDate));
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    public static String formatCalendar(String format, Calendar calendar) {
        String result = null;
        if (format != null && calendar != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            // The formatter uses the default zone, not the calendar's own zone, so a Calendar from
            // toCalendarInZone is printed in device time.
            result = simpleDateFormat.format(calendar.getTime());
        }
        return result;
    }

    public static Long addYears(int addYears) {
        final Calendar calendar = Calendar.getInstance();
        // Keeps today's month, day and time of day. The lenient Calendar rolls an invalid date
        // forward, so Feb 29 plus one year becomes Mar 1.
        calendar.set(calendar.get(Calendar.YEAR) + addYears, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        return calendar.getTimeInMillis();
    }

}
