/*
 * Does date arithmetic with a Calendar in the default time zone. truncateDate clears the time of
 * day to midnight. addDay moves by calendar days, backwards when negative, rolling over months and
 * years. getTodayTruncate gives midnight today.
 */
package kd.ssc.hstc.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * @return 当天零点
     */
    public static Date truncateDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date addDay(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static Date getTodayTruncate() {
        return truncateDate(new Date());
    }
}
