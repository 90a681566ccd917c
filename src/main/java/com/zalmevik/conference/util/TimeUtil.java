/*
 * Formats millisecond timestamps as time, date and Chinese-style date strings, parses the date
 * string back, sorts a date into today, yesterday, the day before or other, and builds localized
 * day, weekday and duration labels from string resources. The three shared SimpleDateFormat
 * instances are not thread-safe, so each use locks on the instance itself. Duration labels,
 * getWeekStr and getDateByStamp read resources through BaseUtil.sApp, so that application
 * reference must be set before they run. Both isShortClick overloads share one static last-click
 * time.
 */
package com.zalmevik.conference.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conferencebase.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

    private static String TAG = "TimeUtil";

    /**
     * These formatters are shared across threads, so any caller outside this class must also
     * synchronize on the instance before using it.
     */
    public final static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat FORMAT_DATE_CHINEASE = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
    public final static SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
    /**
     * Slot 1 (SUNDAY) maps to week_7 and slots 2 to 7 map to week_1 through week_6, so Sunday gets
     * the same label that getWeek returns by default.
     */
    private final static int[] weekStrId = {
            R.string.week_7, R.string.week_7, R.string.week_1, R.string.week_2, R.string.week_3, R.string.week_4, R.string.week_5, R.string.week_6, R.string.week_7
    };

    /**
     * 时间戳转字符串
     *
     * @param second 毫秒时间戳
     * @return 字符串形如：13:27:38
     */
    public static String stampToTime(long second) {
        return stampToTime(second, false);
    }

    /**
     * The zone is set on every call because FORMAT_TIME keeps whatever zone the last caller chose.
     * Setting it and formatting sit under one lock, so no other thread can change the zone in
     * between. Example: 3600000 with GMT gives 01:00:00.
     */
    public static String stampToTime(long second, boolean timeZoneIsGMT) {
        synchronized (FORMAT_TIME) {
            if (timeZoneIsGMT) {
                FORMAT_TIME.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            } else {
                FORMAT_TIME.setTimeZone(TimeZone.getDefault());
            }
            return FORMAT_TIME.format(new Date(second));
        }
    }

    /**
     * 时间戳转字符串
     *
     * @param day 毫秒时间戳
     * @return 字符串形如：yyyy-MM-dd HH:mm:ss
     */
    public static String stampToDate(long day) {
        String res;
        synchronized (FORMAT_DATE) {
            Date date = new Date(day);
            res = FORMAT_DATE.format(date);
        }
        return res;
    }

    /**
     * Works like stampToDate, but the pattern uses Chinese year, month, day, hour and minute
     * markers and has no seconds.
     */
    public static String stampToChineaseDate(long day) {
        String res;
        synchronized (FORMAT_DATE_CHINEASE) {
            Date date = new Date(day);
            res = FORMAT_DATE_CHINEASE.format(date);
        }
        return res;
    }
    /**
     * 获取当前时间戳
     */
    public static long getTimeStamp() {
        long timeStamp = System.currentTimeMillis();
        Log.d(TAG, "timestamp" + timeStamp);
        return timeStamp;
    }

    /**
     * 按指定格式格式化日期
     */
    public static String getSimpleDate(Date date, String format) {
        // A new formatter is built on each call, so no lock is needed. An invalid pattern makes
        // the constructor throw IllegalArgumentException. The date is formatted twice, once for
        // the log and once for the result.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Log.d(TAG, "getSimpleDate" + simpleDateFormat.format(date));
        return simpleDateFormat.format(date);
    }

    /**
     * 将字符串转为时间戳
     *
     * @param value 时间 yyyy-MM-dd HH:mm:ss
     * @return 解析失败返回 0
     */
    public static long dateToStamp(String value) {
        // Any parse failure is caught and turned into 0, including null input, which makes parse
        // throw. So callers treat 0 as "did not match yyyy-MM-dd HH:mm:ss".
        long time;

        synchronized (FORMAT_DATE) {
            try {
                Date date = FORMAT_DATE.parse(value);
                time = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        return time;
    }

    /**
     * 检查date是今天 昨天 还是前天
     */
    @DateCheckerRule
    public static int checkDate(Date date) {
        // Both calendars use the default zone. Only the same year and month count, and then the
        // day-of-month difference picks the result. Example: the date falls on the 10th and today
        // is the 12th, so the difference is -2 and the result is DAY_BEFORE_YESTERDAY. A future
        // day or a larger gap gives OTHER.
        Calendar calendarPo = Calendar.getInstance();
        calendarPo.setTime(date);
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date());
        Log.d(TAG, "day-->" + calendarNow.get(Calendar.DAY_OF_MONTH) + "-->" + calendarNow.get(Calendar.DAY_OF_MONTH));
        Log.d(TAG, "day-->" + calendarPo.get(Calendar.YEAR) + "-->" + calendarNow.get(Calendar.YEAR));
        Log.d(TAG, "day-->" + calendarPo.get(Calendar.MONTH) + "-->" + calendarNow.get(Calendar.MONTH));
        Log.d(TAG, "day-->" + calendarPo.get(Calendar.DAY_OF_MONTH) + "-->" + calendarNow.get(Calendar.DAY_OF_MONTH));
        if (calendarPo.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)) {
            if (calendarPo.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH)) {
                if (calendarPo.get(Calendar.DAY_OF_MONTH) - calendarNow.get(Calendar.DAY_OF_MONTH) == -1) {
                    return DateCheckerRule.YESTERDAY;
                } else if (calendarPo.get(Calendar.DAY_OF_MONTH) - calendarNow.get(Calendar.DAY_OF_MONTH) == -2) {
                    return DateCheckerRule.DAY_BEFORE_YESTERDAY;
                } else if (calendarPo.get(Calendar.DAY_OF_MONTH) - calendarNow.get(Calendar.DAY_OF_MONTH) == 0) {
                    return DateCheckerRule.TODAY;
                }
            }
        }
        return DateCheckerRule.OTHER;
    }

    private static final long SHORT_CLICK_MAX = 500;
    private static long mLastClick = 0;

    /**
     * 是否快速点击
     */
    public static boolean isShortClick() {
        // Under 500 ms it returns true without moving mLastClick, so a burst is measured from the
        // last accepted click. Example: a click is accepted at 1000, then taps come at 1300 (300
        // ms, too short) and 1600 (600 ms, accepted).
        long currentTime = TimeUtil.getTimeStamp();
        if (currentTime - mLastClick < SHORT_CLICK_MAX) {
            return true;
        }
        mLastClick = TimeUtil.getTimeStamp();
        return false;
    }

    /**
     * 是否快速点击
     */
    public static boolean isShortClick(long time) {
        // Same rule with a window chosen by the caller. Because mLastClick is shared, a click
        // accepted by either overload restarts the window for both.
        long currentTime = TimeUtil.getTimeStamp();
        if (currentTime - mLastClick < time) {
            return true;
        }
        mLastClick = TimeUtil.getTimeStamp();
        return false;
    }


    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 1900 is false and
     * 2000 is true.
     */
    public static boolean isLeapYear(int year) {
        //或者判断 2 月天数是否 == 29
        return (year % 4 == 0 & year % 100 != 0) || (year % 400 == 0);
    }

    public static Calendar getCurCalendar() {
        return Calendar.getInstance();
    }

    /**
     * 根据时间戳返回 日期 星期，若为今天则返回“今天”
     *
     * @param context       上下文
     * @param dateTimeStamp 时间戳
     * @return String
     */
    public static String getDateByStamp(Context context, String dateTimeStamp) {
        // Input that is not a number returns an empty string. Otherwise the result is the today
        // label, or the date in the R.string.date_format pattern plus a space and the weekday.
        long timeStamp;
        try {
            timeStamp = Long.parseLong(dateTimeStamp);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        Date date = new Date(timeStamp);

        if (checkDate(date) == DateCheckerRule.TODAY) {
            return context.getString(R.string.today);
        }

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int iMonth = c.get(Calendar.MONTH); //第一个月为  0
        int iDay = c.get(Calendar.DATE);

        String simpleDate = TimeUtil.getSimpleDate(date, BaseUtil.sApp.getString(R.string.date_format));

        String dateWeek = StringUtils.jointString(simpleDate, " ", TimeUtil.getWeek(c.get(Calendar.DAY_OF_WEEK), context));
        LogUtil.d(TAG, "getDateByStamp date:", simpleDate);

        return dateWeek;
    }

    /**
     * 根据年份和当前的day到第多少天  返回 日期 例如：3月24日 星期一
     */
    public static String getDateByDay(int iYear, String strDay, Context context) {
        // The calendar keeps the current time of day and only its year and day of year change.
        // Example: strDay 32 gives month 2, day 1, which is joined as month number, month suffix,
        // day number and day suffix, then a space and the weekday.
        int iDay;
        try {
            iDay = Integer.parseInt(strDay);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, iYear);
        calendar.set(Calendar.DAY_OF_YEAR, iDay);

        if (checkDate(calendar.getTime()) == DateCheckerRule.TODAY) {
            return context.getResources().getString(R.string.today);
        }

        int iMonth = calendar.get(Calendar.MONTH) + 1;
        int iRealDay = calendar.get(Calendar.DATE);
        return StringUtils.jointString(StringUtils.jointString(String.valueOf(iMonth), context.getResources().getString(R.string.month), String.valueOf(iRealDay), context.getResources().getString(R.string.day)), " ", getWeek(calendar.get(Calendar.DAY_OF_WEEK), context));
    }

    /**
     * 获取 周的时期  比如 周一 周二。。。
     *
     * @param iDay    Calendar.DAY_OF_WEEK 的值（ 星期天  星期一...)
     */
    public static String getWeek(int iDay, Context context) {
        // Any value other than MONDAY to SATURDAY, including SUNDAY and out-of-range numbers,
        // falls through to week_7.
        if (iDay == Calendar.MONDAY) {
            return context.getResources().getString(R.string.week_1);
        } else if (iDay == Calendar.TUESDAY) {
            return context.getResources().getString(R.string.week_2);
        } else if (iDay == Calendar.WEDNESDAY) {
            return context.getResources().getString(R.string.week_3);
        } else if (iDay == Calendar.THURSDAY) {
            return context.getResources().getString(R.string.week_4);
        } else if (iDay == Calendar.FRIDAY) {
            return context.getResources().getString(R.string.week_5);
        } else if (iDay == Calendar.SATURDAY) {
            return context.getResources().getString(R.string.week_6);
        } else {
            return context.getResources().getString(R.string.week_7);
        }
    }


    /**
     * Changes the caller's calendar in place to midnight of its own day, in its own zone.
     */
    public static void getOnlyDayCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 获取时分秒的label，例如100秒返回 1分40秒
     */
    public static String getHourMinSecond(int seconds) {
        // Each unit is shown only when it is non-zero, except that an input of 0 shows the seconds
        // label with 0 so the result is not empty. Examples: 3725 gives 1 hour, 2 minutes, 5
        // seconds; 3600 gives only the hour; 100 gives 1 minute, 40 seconds. Negative input leaves
        // every flag false and returns an empty string.
        boolean isMustShowSec = false;
        int hour = seconds / 60 / 60;
        boolean isMustShowHour = hour > 0;
        int min = isMustShowHour ? (seconds % 3600 / 60) : seconds / 60;
        boolean isMustShowMin = min > 0;
        int sec = seconds % 60;
        if (sec > 0 || (!isMustShowHour && !isMustShowMin && seconds == 0)) {
            isMustShowSec = true;
        }
        String hourMinSec = "";
        if (isMustShowHour) {
            hourMinSec = StringUtils.jointString(hourMinSec, BaseUtil.sApp.getString(R.string.hour_format, hour));
        }
        if (isMustShowMin) {
            hourMinSec = StringUtils.jointString(hourMinSec, BaseUtil.sApp.getString(R.string.min_format, min));
        }
        if (isMustShowSec) {
            hourMinSec = StringUtils.jointString(hourMinSec, BaseUtil.sApp.getString(R.string.sec_format, sec));
        }
        return hourMinSec;
    }

    public static String getWeekStr(@NonNull Calendar calendar) {
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs 1..7 (SUNDAY is 1) whatever the locale's first day of the week, so it
        // indexes the table directly. Index 0 and index 8 are never used.
        return BaseUtil.sApp.getString(weekStrId[week]);
    }

    /**
     * Both stamps are read in the default zone, and the two are the same day when the year and the
     * day of year match.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        cal2.setTimeInMillis(time2);
        return isSameDay(cal1, cal2);
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // A null calendar counts as not the same day.
        if (cal1 == null || cal2 == null)
            return false;

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 计算时间 long+当前日期
     * @param currentTimeStamp 起始日期
     * @param addDay 指定加上几天
     * @return 指定的日期+时间
     */
    public static long getTimeStamp(long currentTimeStamp,int addDay){
        // Adds whole 24-hour days as a fixed count of milliseconds. The 24L forces long arithmetic
        // so a large addDay does not overflow int. Example: addDay 2 adds 172800000, and a
        // negative addDay moves back in time.
        return currentTimeStamp+((addDay*24L*60*60*1000));
    }

    /**
     * The three near-day values equal the day offset from today, and OTHER sits far outside that
     * range.
     */
    @IntDef({DateCheckerRule.DAY_BEFORE_YESTERDAY, DateCheckerRule.YESTERDAY, DateCheckerRule.TODAY,DateCheckerRule.OTHER})
    public @interface DateCheckerRule {
        int TODAY = 0;
        int YESTERDAY = -1;
        int DAY_BEFORE_YESTERDAY = -2;
        int OTHER = 100;
    }
}
