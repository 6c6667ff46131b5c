/*
 * Formats timestamps and durations for display. The labels for today, yesterday and the unit names
 * are static strings filled by init. init must run before getLongTime or getDatestamp; otherwise
 * those put null into their output. Most formatters use the device's default time zone, and
 * getTimeLongSeconds uses UTC. getDatestamp relies on getDayStartMillis, which shifts times by the
 * local zone offset.
 */
package com.mimero.crypviser.Utils;

import android.content.Context;

import com.mimero.crypviser.cvcore.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Unit lengths in milliseconds, each built from the one before.
     */
    private static final long seconds = 1000;
    private static final long minutes = seconds * 60;
    private static final long hours = minutes * 60;
    private static final long day = hours * 24;
    /**
     * A fixed 3 h shift, taken off before getTimeShortSeconds formats its time.
     */
    private static final long startDayOffset = hours * 3;
    private static String today;
    private static String yesterday;
    private static String sSeconds;
    private static String sMinutes;
    private static String sHours;
    private static String sDays;

    public static void init(Context context) {
        today = context.getResources().getString(R.string.today);
        yesterday = context.getResources().getString(R.string.yesterday);
        sSeconds = context.getResources().getString(R.string.seconds);
        sMinutes = context.getResources().getString(R.string.minutes);
        sHours = context.getResources().getString(R.string.hours);
        sDays = context.getResources().getString(R.string.days);
    }

    /**
     * Returns timestamp in milliseconds
     */
    public static long getTimeMillis() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * Returns timestamp in milliseconds
     * deltaTimeInSeconds should be in seconds
     */
    public static long getTimeMillis(int deltaTimeInSeconds) {
        Calendar cal = Calendar.getInstance();
        // The product is computed in int, so for the result to hold, deltaTimeInSeconds must stay
        // within about ±2,147,483. For example, 60 gives now plus 60,000 ms.
        cal.setTimeInMillis(cal.getTimeInMillis() + deltaTimeInSeconds * 1000);
        return cal.getTimeInMillis();
    }

    /**
     * An exact unit counts as that unit. 90,061,000 ms gives "1 days 1 hours 1 minutes 1 seconds",
     * and 3,600,000 ms gives " 1 hours" with a leading space. Anything under 1 s yields "".
     */
    public static String getLongTime(long time) {
        String sRetTime = "";
        if (time >= day) {
            sRetTime = time / day + " " + sDays;
            time = time % day;
        }
        if (time >= hours) {
            sRetTime += " " + time / hours + " " + sHours;
            time = time % hours;
        }
        if (time >= minutes) {
            sRetTime += " " + time / minutes + " " + sMinutes;
            time = time % minutes;
        }
        if (time >= seconds) {
            sRetTime += " " + time / seconds + " " + sSeconds;
            time = time % seconds;
        }
        return sRetTime;
    }

    public static String getTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        // Uses the 24-hour clock in the device's default time zone.
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }

    public static String getTimeLongSeconds(long timestamp) {
        // Formatted in UTC, with no time zone offset applied.
        Date date = new Date(timestamp);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    public static String getTimeShortSeconds(long timestamp) {
        // Only minutes and seconds are printed, so in a zone whole hours from UTC the 3 h shift
        // leaves the output unchanged: 65,000 gives "01:05".
        Date date = new Date(timestamp - startDayOffset);
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        return formatter.format(date);
    }

    public static String getDatestamp(long timestamp) {
        Date date = new Date(timestamp);
        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        String sTime = formatter.format(date);


        // Shifts the timestamp into local wall-clock milliseconds, the same scale
        // getDayStartMillis returns. Yesterday is tested before today so that today's later match
        // overrides it. The tests are strict, so a time exactly at local midnight falls to the
        // earlier label.
        timestamp = timestamp + TimeZone.getDefault().getOffset(timestamp);
        if (timestamp > getDayStartMillis(getTimeMillis() - day))
            sTime = yesterday;
        if (timestamp > getDayStartMillis(getTimeMillis()))
            sTime = today;

        return sTime;
    }

    public static String getShortDate(long timestamp) {
        Date date = new Date(timestamp);
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        return formatter.format(date);
    }

    public static String getFileDateName(long timestamp) {
        Date date = new Date(timestamp);
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // The day in yyyyMMdd is followed by "_" and the raw milliseconds, so two names from the
        // same day still differ.
        return formatter.format(date) + "_" + timestamp;
    }

    public static long getDayStartMillis(long time) {
        // The result is local midnight in offset-shifted milliseconds, not a true epoch value. At
        // UTC+2, 23:00 UTC becomes 01:00, which truncates to 00:00 of the next day.
        time = time + TimeZone.getDefault().getOffset(time);
        long dayStart = 0;
        dayStart = time - (time % day);
        return dayStart;
    }

}
