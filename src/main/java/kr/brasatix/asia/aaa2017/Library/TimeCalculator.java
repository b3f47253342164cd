/*
 * Static helpers that turn calendar fields into epoch milliseconds and back, and measure spans
 * between dates, all in the default time zone through Calendar.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.content.Context;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 내부에서 시간계산을 위해 사용 됩니다.
 */

public class TimeCalculator {
    private Context context = null;

    public TimeCalculator(Context context){
        this.context = context;
    }

    /**
     * Months are zero-based as in Calendar, so (2017, 0, 1, 9, 30) means January 1 at 09:30.
     */
    public static long DateToMilliseconds(int iYear, int iMonth, int iDay, int iHour, int iMinute){
        Calendar calendar = Calendar.getInstance();

        calendar.set(iYear, iMonth, iDay, iHour, iMinute, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Formats in the default time zone; 0 gives 1970-01-01 00:00 when that zone is UTC.
     */
    public static String MillisecondsToDate(long iClickTime){
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Timestamp ts = new Timestamp(iClickTime);

        return simple.format(ts);
    }

    /**
     * Both calendars keep the current time of day, so the span is close to whole days; from
     * (2017,0,1) to (2017,0,11) gives about 864000000 ms, ten days.
     */
    public static long DdayMilliseconds(int iStartYear, int iStartMonth, int iStartDay, int iEndYear , int iEndMonth, int iEndDay){
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();

        end.set(iEndYear , iEndMonth, iEndDay);
        start.set(iStartYear, iStartMonth, iStartDay);

        return (end.getTimeInMillis()-start.getTimeInMillis());
    }

    public static long DdayMilliseconds(int iStartYear, int iStartMonth, int iStartDay, int iStartHour, int iStartMin, int iEndYear , int iEndMonth, int iEndDay, int iEndHour, int iEndMin){
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();

        end.set(iEndYear , iEndMonth, iEndDay, iEndHour, iEndMin);
        start.set(iStartYear, iStartMonth, iStartDay, iStartHour, iStartMin);

        return (end.getTimeInMillis()-start.getTimeInMillis());
    }

}
