package com.obvaren.gespage.impl.tools;

import com.obvaren.gespage.impl.data.DataAccessCenter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class UtilsDate {

    /**
     * time_stamp is in seconds. Its day is read in UTC, while today is read in the device's
     * default time zone.
     */
    public static boolean isTodayByTimeStamp(long time_stamp) {
        String time_zone_id = "UTC";
        TimeZone tz = TimeZone.getTimeZone(time_zone_id);
        Calendar past_time = new GregorianCalendar(tz);
        past_time.setTimeInMillis(time_stamp * 1000L);
        return isSameDay(past_time, Calendar.getInstance());
    }

    /**
     * Compares era, year and day of year. Null calendars throw IllegalArgumentException.
     */
    private static boolean isSameDay(java.util.Calendar cal1, java.util.Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (cal1.get(java.util.Calendar.ERA) == cal2.get(java.util.Calendar.ERA) && cal1.get(java.util.Calendar.YEAR) == cal2
                .get(java.util.Calendar.YEAR) && cal1.get(java.util.Calendar.DAY_OF_YEAR) == cal2.get(java.util.Calendar.DAY_OF_YEAR));
    }

    /**
     * Get the current date time in the format of 2011/05/21 13:34:00
     */
    public static String getCurrentTime() {
        // Uses the device's default time zone, unlike the timestamp methods, which use UTC.
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        Integer year = new Integer(c.get(Calendar.YEAR));
        Integer month = new Integer(c.get(Calendar.MONTH) + 1); // Returns 0 -
                                                                // 11 so add
                                                                // one for
                                                                // correct
                                                                // value
        Integer day = new Integer(c.get(Calendar.DATE));
        Integer hour = new Integer(c.get(Calendar.HOUR_OF_DAY));
        Integer minute = new Integer(c.get(Calendar.MINUTE));
        Integer second = new Integer(c.get(Calendar.SECOND));

        // Pads each field to two digits, so month 5 becomes "05".
        DecimalFormat df = new DecimalFormat("00");

        String time = year.toString() + "/" + df.format(month) + "/" + df.format(day) + " " + df.format(hour) + ":" + df.format(minute)
                + ":" + df.format(second);

        return time;
    }

    /**
     * Gets our Date format from the time_stamp
     * 
     * @param time_stamp
     * @return The date in our desired format as a string
     */
    public static String getDateFromTimestamp(long time_stamp) {

        // Produces dd/MM/yyyy in UTC from seconds, so a time_stamp of 0 gives "01/01/1970".
        String time_zone_id = "UTC";

        TimeZone tz = TimeZone.getTimeZone(time_zone_id);
        Calendar past_time = new GregorianCalendar(tz);
        past_time.setTimeInMillis(time_stamp * 1000L);

        // readable date format -- my format is ddmmyyyy
        String readabledatetime = "";
        readabledatetime += getFormatForDayAndMonth(past_time.get(Calendar.DAY_OF_MONTH)) + "/";
        readabledatetime += getFormatForDayAndMonth(past_time.get(Calendar.MONTH) + 1) + "/";
        readabledatetime += String.valueOf(past_time.get(Calendar.YEAR));

        return readabledatetime;
    }

    /**
     * Gets the time from the time_stamp
     * 
     * @param time_stamp
     * @return The time as string
     */
    public static String getTimeFromTimestamp(long time_stamp) {

        // Produces HH:mm in UTC from seconds, so a time_stamp of 3600 gives "01:00".
        String time_zone_id = "UTC";

        TimeZone tz = TimeZone.getTimeZone(time_zone_id);
        Calendar past_time = new GregorianCalendar(tz);
        past_time.setTimeInMillis(time_stamp * 1000L);

        int hour = past_time.get(Calendar.HOUR_OF_DAY);
        int minute = past_time.get(Calendar.MINUTE);

        String hour_str = "";
        String minute_str = "";
        if (hour < 10) {
            hour_str = "0" + Integer.toString(hour);
        } else {
            hour_str = Integer.toString(hour);
        }

        if (minute < 10) {
            minute_str = "0" + Integer.toString(minute);
        } else {
            minute_str = Integer.toString(minute);
        }
        return hour_str + ":" + minute_str;
    }

    /**
     * Adds a zeroo to the beginning of the time string if less than 10 e.g.
     * 2011/9/21 -> 2011/09/21
     * 
     * @param day_or_month
     * @return The day or month as a string (e.g. 06)
     */
    public static String getFormatForDayAndMonth(int day_or_month) {
        String date = "";
        // A value under 10 gets a leading zero: 7 gives "07" and 12 stays "12".
        if (day_or_month < 10) {
            date = "0" + Integer.toString(day_or_month);
        } else {
            date = Integer.toString(day_or_month);
        }
        return date;
    }

    /**
     * Formats a time stamp in seconds as a short British date and time
     * 
     * @param time_stamp
     * @return The formatted date and time
     */
    public static String formatTime(long time_stamp) {
        // time_stamp holds seconds and is scaled to milliseconds here. The output uses the device's
        // default time zone.
        Locale british = new Locale("en", "GB");
        DataAccessCenter.getInstance();
        DateFormat df = java.text.DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, british);
        return df.format(new Date(time_stamp * 1000)); // in milliseconds
    }
}
