package se.peldalor.android.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.peldalor.android.R;

/**
 * Date and time helpers for the screens and the web service layer.
 *
 * <p><b>Server strings</b> (sent to and read from the SOAP web service) are local wall-clock times
 * without a zone:
 * <ul>
 * <li>date: {@code yyyy-MM-dd}, e.g. "2026-12-14" (see Defines.WEBSERVICE_DATE_DEFAULT),</li>
 * <li>date-time: {@code yyyy-MM-dd'T'HH:mm:ss}, e.g. "2026-12-14T08:00:00" (see
 * Defines.WEBSERVICE_DATETIME_DEFAULT),</li>
 * <li>time of day: {@code HH:mm}, e.g. "08:00".</li>
 * </ul>
 * They are always written with ASCII digits. When reading, a space may replace the 'T', month, day
 * and hour may have one digit, seconds may be left out, and a fraction of a second and a trailing
 * zone ("Z", "+01:00") are accepted; the zone is ignored, so the value stays the wall-clock time.
 *
 * <p><b>Display texts</b> (the {@code l...} methods) follow the app locale, which is the
 * {@code R.string.locale} resource ("sv_SE", "en_US", ...), or the device locale when there is no
 * context. Dates are numeric with a four-digit year in the locale's order ("2026-12-14",
 * "12/14/2026", "14.12.2026"); a clock time read from a date or date-time is "h:mm a" where the
 * locale uses a 12-hour clock and "HH:mm" elsewhere. Weekday and month names start with a capital
 * letter. A time-only string ("08:00", "8:00:00") and hours/minutes are shown as "HH:mm" in every
 * locale, because the same methods also show durations (scheduled and paid time, quantities), and a
 * minute count is shown as "h:mm". Methods that take a Context also read back the texts they show
 * (a v4_UserInput hands its shown text back to them), and time values are read with or without
 * AM/PM.
 *
 * <p><b>Fallbacks:</b> for a null or unreadable input, methods returning a String give "", parse
 * methods give null, checks give false and number getters give 0. Only the {@code ...Throws} and
 * {@code ...WithException} variants throw, with a {@link ParseException}.
 *
 * <p>Weeks start on Monday and follow ISO 8601 numbering in {@link #getGregorianCalendarWithSweLocale()}.
 */
public final class DateUtil {

    private static final String SERVER_DATE = "yyyy-MM-dd";
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String SERVER_TIME = "HH:mm";
    /**
     * This is the server's base date for time-only values.
     */
    private static final String ZERO_DATE_TIME = "1900-01-01T00:00:00";

    /** Server date or date-time: groups year, month, day, hour, minute, second, fraction. */
    private static final Pattern SERVER_PATTERN = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?"
                    + " ?(?:Z|[+-]\\d{2}(?::?\\d{2})?)?");
    /** Time of day or duration: groups sign, hours, minutes, seconds. */
    private static final Pattern TIME_PATTERN = Pattern.compile(
            "([+-]?)(\\d{1,4})[:.](\\d{2})(?:[:.](\\d{2})(?:[.,]\\d{1,9})?)?");
    /** An AM/PM marker ("AM", "pm", "a.m.") with the blanks before it. */
    private static final Pattern AM_PM_PATTERN = Pattern.compile(
            "\\s*(?<!\\p{L})([AaPp])\\.?\\s?[Mm]\\.?(?!\\p{L})");

    /**
     * UTC has no daylight saving, so every wall-clock value exists exactly once. A string read in
     * this zone must also be written in this zone, or the fields shift by the device offset.
     */
    private static final TimeZone WALL_CLOCK = TimeZone.getTimeZone("UTC");

    private DateUtil() {
    }

    // ---------------------------------------------------------------------------------------
    // Server strings
    // ---------------------------------------------------------------------------------------

    /** Today as a server date, e.g. "2026-12-14". */
    public static String dateFromCurrentDate(Context context) {
        return dateFromDate(context, new Date());
    }

    /** Now as a server date-time, e.g. "2026-12-14T08:05:09". */
    public static String dateTimeFromCurrentDate() {
        return dateTimeFromDate(new Date());
    }

    /** The date as a server date, e.g. "2026-12-14"; "" for null. */
    public static String dateFromDate(Context context, Date date) {
        // A Date is an instant, so it is shown in the device zone. Locale.US keeps the digits
        // ASCII in every device locale.
        return format(date, SERVER_DATE, Locale.US, TimeZone.getDefault());
    }

    /** The date as a server date-time, e.g. "2026-12-14T08:00:00"; "" for null. */
    public static String dateTimeFromDate(Date date) {
        return format(date, SERVER_DATE_TIME, Locale.US, TimeZone.getDefault());
    }

    /** Any readable date string (server or shown text) as a server date. */
    public static String dateFromDateStr(Context context, String dateStr) {
        // Read and written in the same WALL_CLOCK zone, so "2026-12-14" stays "2026-12-14"
        // whatever the device zone is.
        return format(wallClock(context, dateStr), SERVER_DATE, Locale.US, WALL_CLOCK);
    }

    /** Any readable date string as a server date-time; a date alone gives midnight. */
    public static String dateTimeFromDateStr(Context context, String dateStr) {
        return format(wallClock(context, dateStr), SERVER_DATE_TIME, Locale.US, WALL_CLOCK);
    }

    /** As {@link #dateTimeFromDateStr} but throws for a null, empty or unreadable string. */
    public static String dateTimeFromDateStrThrows(Context context, String dateStr) throws ParseException {
        Date date = wallClock(context, dateStr);
        if (date == null) {
            throw new ParseException("Unreadable date: " + dateStr, 0);
        }
        return format(date, SERVER_DATE_TIME, Locale.US, WALL_CLOCK);
    }

    /** The server date {@code days} calendar days after (or before, if negative) the given date. */
    public static String dateFromDateStrAddDays(Context context, String dateStr, int days) {
        Calendar calendar = wallClockCalendar(context, dateStr);
        if (calendar == null) {
            return "";
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), SERVER_DATE, Locale.US, WALL_CLOCK);
    }

    /** The first day of the calendar's month as a server date; the calendar is not changed. */
    public static String dateFirstDayMonthCalendarFromCalendar(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        // The caller's calendar is cloned so it is not changed. Formatting uses the copy's zone,
        // so the date is the one the calendar holds.
        Calendar copy = (Calendar) calendar.clone();
        copy.set(Calendar.DAY_OF_MONTH, 1);
        return format(copy.getTime(), SERVER_DATE, Locale.US, copy.getTimeZone());
    }

    /** The last day of the calendar's month as a server date; the calendar is not changed. */
    public static String dateLastDayMonthCalendarFromCalendar(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        Calendar copy = (Calendar) calendar.clone();
        // The actual month length is used, for example 29 in February 2028 and 30 in April.
        copy.set(Calendar.DAY_OF_MONTH, copy.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(copy.getTime(), SERVER_DATE, Locale.US, copy.getTimeZone());
    }

    /**
     * The date of {@code dateStr} joined with the time in {@code timeStr} (a time such as "08:00",
     * "22:00:00" or "8:00 PM", or the time part of a date-time) as a server date-time, e.g.
     * ("1900-01-02", "02:00:00") gives "1900-01-02T02:00:00". "" if either cannot be read.
     */
    public static String dateTimeFromDateAndTimeStrings(Context context, String dateStr, String timeStr) {
        return setTimeInDateStr(context, dateStr, timeStr);
    }

    /**
     * Hours, minutes and seconds counted from "1900-01-01T00:00:00", the server's base date for
     * times without a date, e.g. (1, 30, 0) gives "1900-01-01T01:30:00" and 25 hours give the next
     * day.
     */
    public static String dateTimeFromHoursMinutesSeconds(int hours, int minutes, int seconds) {
        // This never returns null, because the constant matches SERVER_PATTERN. Adding in UTC
        // means no DST hour is skipped or repeated.
        Calendar calendar = wallClockCalendar(null, ZERO_DATE_TIME);
        // The total is an int count of seconds. 25 hours give 90000 s, which is
        // "1900-01-02T01:00:00".
        calendar.add(Calendar.SECOND, hours * 3600 + minutes * 60 + seconds);
        return format(calendar.getTime(), SERVER_DATE_TIME, Locale.US, WALL_CLOCK);
    }

    /** The date-time with its date replaced by the date of {@code dateStr}; the time is kept. */
    public static String setDateInDateStr(Context context, String dateTimeStr, String dateStr) {
        Calendar target = wallClockCalendar(context, dateTimeStr);
        Calendar source = wallClockCalendar(context, dateStr);
        if (target == null || source == null) {
            return "";
        }
        // Only year, month and day are set; hour, minute and second stay from the date-time.
        target.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH));
        return format(target.getTime(), SERVER_DATE_TIME, Locale.US, WALL_CLOCK);
    }

    /**
     * The date of {@code dateStr} with the time taken from {@code time}, which may be a time or any
     * date-time text (also a shown one, e.g. "12/14/2026 8:05 PM"); the date part of {@code time}
     * is ignored. Returns a server date-time.
     */
    public static String setTimeInDateStr(Context context, String dateStr, CharSequence time) {
        Calendar target = wallClockCalendar(context, dateStr);
        int[] parts = timeParts(time == null ? null : time.toString());
        if (target == null || parts == null) {
            return "";
        }
        // The calendar is lenient, so hours above 23 roll into the next day. For example, "25:00"
        // gives the next day at 01:00, and negative parts move back.
        setTimeOfDay(target, parts[0], parts[1], parts[2]);
        return format(target.getTime(), SERVER_DATE_TIME, Locale.US, WALL_CLOCK);
    }

    /** The date of {@code dateStr} at the given hour and minute (seconds 0) as a server date-time. */
    public static String setHoursMinutesInDateStr(Context context, String dateStr, int hours, int minutes) {
        Calendar target = wallClockCalendar(context, dateStr);
        if (target == null) {
            return "";
        }
        setTimeOfDay(target, hours, minutes, 0);
        return format(target.getTime(), SERVER_DATE_TIME, Locale.US, WALL_CLOCK);
    }

    /**
     * Reads a shown day-with-date text ("Monday 12/14/2026", see {@link #lDayWithDateFromDate}) back
     * to a server date; a server string or a plain shown date is accepted too.
     */
    public static String dateFromStrWithLocaleDayAndDate(Context context, String text) {
        Date date = wallClock(context, text);
        if (date == null && text != null) {
            // On failure, the leading non-digits are stripped, which removes the weekday and its
            // blank. "Monday 12/14/2026" becomes "12/14/2026".
            date = wallClock(context, text.replaceFirst("^\\D+", ""));
        }
        return format(date, SERVER_DATE, Locale.US, WALL_CLOCK);
    }

    /** The time of day as "HH:mm"; "" for null. */
    public static String timeFromDate(Date date) {
        return format(date, SERVER_TIME, Locale.US, TimeZone.getDefault());
    }

    /** Hours and minutes as "HH:mm", e.g. (8, 5) gives "08:05". */
    public static String timeFromHoursMinutes(int hours, int minutes) {
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    // ---------------------------------------------------------------------------------------
    // Parsing
    // ---------------------------------------------------------------------------------------

    /**
     * Reads a server date or date-time, or a shown date, date-time or day-with-date text, as a
     * local time. A date alone gives midnight. Null if the string cannot be read.
     */
    public static Date parseDateStringToDate(Context context, String dateStr) {
        Calendar calendar = parse(context, dateStr, TimeZone.getDefault());
        return calendar == null ? null : calendar.getTime();
    }

    /** As {@link #parseDateStringToDate}, as a GregorianCalendar; null if unreadable. */
    public static Calendar parseDateStringToCalendar(Context context, String dateStr) {
        return parse(context, dateStr, TimeZone.getDefault());
    }

    /**
     * Reads a time ("08:00", "8:00:00", "8:00 PM", or the time part of a date-time) as that time on
     * 1 January 1970, so two results compare by time of day. Null if unreadable.
     */
    public static Date parseTimeStringToDate(Context context, String timeStr) {
        int[] parts = timeParts(timeStr);
        if (parts == null) {
            return null;
        }
        Calendar calendar = new GregorianCalendar();
        // clear() sets 1970-01-01 00:00:00.000 in the device zone. The lenient calendar puts a
        // duration above 23 hours on a later day.
        calendar.clear();
        setTimeOfDay(calendar, parts[0], parts[1], parts[2]);
        return calendar.getTime();
    }

    /** The local date and time built from picker values; the month is zero-based as in Calendar. */
    public static Date parseCalendarComponentsToDate(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        Calendar calendar = new GregorianCalendar();
        // clear() keeps milliseconds at 0 instead of the current time's.
        calendar.clear();
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, 0);
        return calendar.getTime();
    }

    /** The hours of a time or date-time string ("08:30", "8:30 PM" gives 20, "-01:30" gives -1); 0 if unreadable. */
    public static int getHoursFromTimeString(String timeStr) {
        int[] parts = timeParts(timeStr);
        return parts == null ? 0 : parts[0];
    }

    /** As {@link #getHoursFromTimeString} but throws for an unreadable string. */
    public static int getHoursFromTimeStringWithException(String timeStr) throws ParseException {
        return timePartsOrThrow(timeStr)[0];
    }

    /** The minutes of a time or date-time string ("08:30" gives 30, "-01:30" gives -30); 0 if unreadable. */
    public static int getMinutesFromTimeString(String timeStr) {
        int[] parts = timeParts(timeStr);
        return parts == null ? 0 : parts[1];
    }

    /** As {@link #getMinutesFromTimeString} but throws for an unreadable string. */
    public static int getMinutesFromTimeStringWithException(String timeStr) throws ParseException {
        return timePartsOrThrow(timeStr)[1];
    }

    /** The year of the date in the device time zone; 0 for null. */
    public static int getYearIntegerFromDate(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /** The elapsed whole minutes from {@code from} to {@code to} (negative if {@code to} is earlier); 0 if unreadable. */
    public static int getMinutesBetweenDateTimeStrings(Context context, String from, String to) {
        Date start = parseDateStringToDate(context, from);
        Date stop = parseDateStringToDate(context, to);
        if (start == null || stop == null) {
            return 0;
        }
        // Integer division truncates toward zero, so 90.5 minutes give 90 and -30 s give 0. Times
        // are in the device zone, so across a DST change this is elapsed time, not the wall-clock
        // difference.
        return (int) ((stop.getTime() - start.getTime()) / 60000L);
    }

    /**
     * A calendar for now with Swedish week rules: weeks start on Monday and week 1 is the first week
     * with at least four days in the new year (ISO 8601).
     */
    public static GregorianCalendar getGregorianCalendarWithSweLocale() {
        GregorianCalendar calendar = new GregorianCalendar(new Locale("sv", "SE"));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        return calendar;
    }

    /** A copy of the date at 00:00:00.000 the same day; null for null. */
    public static Date setTimeZeroInDate(Date date) {
        return atTimeOfDay(date, 0, 0, 0, 0);
    }

    /** A copy of the date at 23:59:59.999 the same day; null for null. */
    public static Date setTimeEndOfDay(Date date) {
        return atTimeOfDay(date, 23, 59, 59, 999);
    }

    /** Removes AM/PM markers ("AM", "pm", "a.m.") and the blanks before them; "" for null. */
    public static String removeAMPM(String text) {
        return text == null ? "" : AM_PM_PATTERN.matcher(text).replaceAll("");
    }

    // ---------------------------------------------------------------------------------------
    // Checks
    // ---------------------------------------------------------------------------------------

    /** True if the date falls on today's date in the device time zone. */
    public static boolean isTodayInDate(Date date) {
        if (date == null) {
            return false;
        }
        Calendar day = new GregorianCalendar();
        day.setTime(date);
        // Both days are read in the device zone.
        return dayNumber(day) == dayNumber(new GregorianCalendar());
    }

    /** True if the date part of {@code first} is before that of {@code second}. */
    public static boolean isDateEarlierInDateStrings(Context context, String first, String second) {
        return compare(context, first, second, Calendar.DAY_OF_MONTH) < 0;
    }

    /** True if the date part of {@code first} is after that of {@code second}. */
    public static boolean isDateLaterInDateStrings(Context context, String first, String second) {
        return compare(context, first, second, Calendar.DAY_OF_MONTH) == 1;
    }

    /** True if the time of day of {@code first} is before that of {@code second}; dates are ignored. */
    public static boolean isTimeEarlierInDateStrings(Context context, String first, String second) {
        return compare(context, first, second, Calendar.HOUR_OF_DAY) < 0;
    }

    /** True if the time of day of {@code first} is after that of {@code second}; dates are ignored. */
    public static boolean isTimeLaterInDateStrings(Context context, String first, String second) {
        return compare(context, first, second, Calendar.HOUR_OF_DAY) == 1;
    }

    /** True if both have the same time of day; dates are ignored. */
    public static boolean isTimeSameInDateStrings(Context context, String first, String second) {
        return compare(context, first, second, Calendar.HOUR_OF_DAY) == 0;
    }

    /** True if {@code first} is an earlier date and time than {@code second}. */
    public static boolean isDateTimeEarlierInDateStrings(Context context, String first, String second) {
        return compare(context, first, second, Calendar.MILLISECOND) < 0;
    }

    /** True if {@code first} is a later date and time than {@code second}. */
    public static boolean isDateTimeLaterInDateStrings(Context context, String first, String second) {
        return compare(context, first, second, Calendar.MILLISECOND) == 1;
    }

    /** True if both are the same date and time. */
    public static boolean isDateTimeSameInDateStrings(Context context, String first, String second) {
        return compare(context, first, second, Calendar.MILLISECOND) == 0;
    }

    /** True if the date-time string is at midnight, e.g. "2026-12-14T00:00:00" or "2026-12-14". */
    public static boolean isTimeZeroInDateString(Context context, String dateStr) {
        Calendar calendar = wallClockCalendar(context, dateStr);
        // A date alone is read as midnight, so "2026-12-14" is true.
        return calendar != null && secondOfDay(calendar) == 0;
    }

    /** True if the time string is midnight: "00:00", "0:00:00", "12:00 AM" or a date-time at midnight. */
    public static boolean isTimeZeroInTimeString(Context context, String timeStr) {
        int[] parts = timeParts(timeStr);
        return parts != null && parts[0] == 0 && parts[1] == 0 && parts[2] == 0;
    }

    /**
     * True if the range covers whole days: it starts at midnight and ends at midnight or at 23:59
     * (any seconds), not before it starts.
     */
    public static boolean isWholeDayInDateStrings(Context context, String from, String to) {
        Calendar start = wallClockCalendar(context, from);
        Calendar stop = wallClockCalendar(context, to);
        // The start must be exactly midnight; an end before the start is rejected.
        if (start == null || stop == null || stop.before(start) || secondOfDay(start) != 0) {
            return false;
        }
        int stopSecond = secondOfDay(stop);
        // 23*60 + 59 = 1439, so any end from 23:59:00 to 23:59:59 counts as the end of a day.
        return stopSecond == 0 || stopSecond / 60 == 23 * 60 + 59;
    }

    // ---------------------------------------------------------------------------------------
    // Display texts
    // ---------------------------------------------------------------------------------------

    /** The numeric date, e.g. "12/14/2026" (en_US) or "2026-12-14" (sv_SE). */
    public static String lDateFromDate(Context context, Date date) {
        Locale locale = appLocale(context);
        return format(date, datePattern(locale), locale, TimeZone.getDefault());
    }

    /** As {@link #lDateFromDate}, for a date string. */
    public static String lDateFromDateStr(Context context, String dateStr) {
        Locale locale = appLocale(context);
        return format(wallClock(context, dateStr), datePattern(locale), locale, WALL_CLOCK);
    }

    /** The numeric date and the clock time, e.g. "12/14/2026 8:05 PM" or "2026-12-14 20:05". */
    public static String lDateTimeFromDate(Context context, Date date) {
        Locale locale = appLocale(context);
        return format(date, dateTimePattern(locale), locale, TimeZone.getDefault());
    }

    /** As {@link #lDateTimeFromDate}, for a date string. */
    public static String lDateTimeFromDateStr(Context context, String dateStr) {
        Locale locale = appLocale(context);
        return format(wallClock(context, dateStr), dateTimePattern(locale), locale, WALL_CLOCK);
    }

    /** The clock time, e.g. "8:05 PM" (en_US) or "20:05" (sv_SE). */
    public static String lTimeFromDate(Context context, Date date) {
        Locale locale = appLocale(context);
        return format(date, clockPattern(locale), locale, TimeZone.getDefault());
    }

    /** As {@link #lTimeFromDate}, for a date-time string; "" for null (clears a field). */
    public static String lTimeFromDateStr(Context context, String dateStr) {
        Locale locale = appLocale(context);
        return format(wallClock(context, dateStr), clockPattern(locale), locale, WALL_CLOCK);
    }

    /**
     * A time-only string ("8:00", "08:00:00", "8:00 PM") as "HH:mm", e.g. "08:00" or "20:00"; a
     * date-time is shown as {@link #lTimeFromDateStr} does.
     */
    public static String lTimeFromTimeStr(Context context, String timeStr) {
        // The marker is removed first, so "8:00 PM" counts as time-only. A blank or 'T' left over
        // means a date precedes the time.
        if (removeAMPM(timeStr).trim().matches(".*[ T].*")) {
            return lTimeFromDateStr(context, timeStr);
        }
        int[] parts = timeParts(timeStr);
        // Seconds are dropped. "8:00 PM" gives 20*60 = 1200 minutes, which is "20:00". "-01:30"
        // gives -90, which is "-01:30".
        return parts == null ? "" : hoursMinutes(parts[0] * 60L + parts[1], true);
    }

    /** A range "08:00-16:30" as "08:00 - 16:30"; a single time as {@link #lTimeFromTimeStr}. */
    public static String lFromToTimeFromTimeStr(Context context, String timeStr) {
        // "08:00-16:30" splits into two parts. A leading minus ("-01:30") gives an empty first
        // part, and a server date gives three parts, so both fall through to a single time.
        String[] parts = timeStr == null ? new String[0] : timeStr.split("-");
        if (parts.length == 2 && !parts[0].trim().isEmpty()) {
            return lTimeFromTimeStr(context, parts[0]) + " - " + lTimeFromTimeStr(context, parts[1]);
        }
        return lTimeFromTimeStr(context, timeStr);
    }

    /** Hours and minutes as "HH:mm", e.g. (8, 5) gives "08:05" and (-2, 30), that is -90 minutes, "-01:30". */
    public static String lTimeFromHoursMinutes(Context context, int hours, int minutes) {
        // (-2, 30) gives -120 + 30 = -90 minutes.
        return hoursMinutes(hours * 60L + minutes, true);
    }

    /** A minute count as "h:mm", e.g. 90 gives "1:30", 2250 gives "37:30" and -90 gives "-1:30". */
    public static String lTimeFromMinutes(Context context, int minutes) {
        return hoursMinutes(minutes, false);
    }

    /** The weekday, e.g. "Monday" or "Måndag". */
    public static String lDayOfWeekFromDate(Context context, Date date) {
        return named(date, "EEEE", appLocale(context), TimeZone.getDefault());
    }

    /** As {@link #lDayOfWeekFromDate}, for a date string. */
    public static String lDayOfWeekFromDateStr(Context context, String dateStr) {
        return named(wallClock(context, dateStr), "EEEE", appLocale(context), WALL_CLOCK);
    }

    /** The weekday and the numeric date, e.g. "Monday 12/14/2026"; read back by {@link #dateFromStrWithLocaleDayAndDate}. */
    public static String lDayWithDateFromDate(Context context, Date date) {
        return dayWithDate(date, "EEEE", appLocale(context), TimeZone.getDefault());
    }

    /** As {@link #lDayWithDateFromDate}, for a date string. */
    public static String lDayWithDateFromDateStr(Context context, String dateStr) {
        return dayWithDate(wallClock(context, dateStr), "EEEE", appLocale(context), WALL_CLOCK);
    }

    /** The short weekday and the numeric date, e.g. "Mon 12/14/2026". */
    public static String lShortDayWithDateFromDateStr(Context context, String dateStr) {
        return dayWithDate(wallClock(context, dateStr), "EEE", appLocale(context), WALL_CLOCK);
    }

    /** Two day-with-date texts joined by " - "; an unreadable end is left out. */
    public static String lFromToDayWithDateFromDateStr(Context context, String from, String to) {
        String start = lDayWithDateFromDateStr(context, from);
        String stop = lDayWithDateFromDateStr(context, to);
        // If one end is "", the other is returned alone without a dash; both unreadable give "".
        return start.isEmpty() || stop.isEmpty() ? start + stop : start + " - " + stop;
    }

    /** The short weekday, e.g. "Mon". */
    public static String lShortDayFromDateStr(Context context, String dateStr) {
        return named(wallClock(context, dateStr), "EEE", appLocale(context), WALL_CLOCK);
    }

    /** The day of the month, e.g. "14". */
    public static String lNumericDayFromDateStr(Context context, String dateStr) {
        return named(wallClock(context, dateStr), "d", appLocale(context), WALL_CLOCK);
    }

    /** The short weekday and the day of the month, e.g. "Mon 14". */
    public static String lNumericShortDayFromDateStr(Context context, String dateStr) {
        return named(wallClock(context, dateStr), "EEE d", appLocale(context), WALL_CLOCK);
    }

    /** The short month name, e.g. "Dec". */
    public static String lShortMonthFromDateStr(Context context, String dateStr) {
        return named(wallClock(context, dateStr), "LLL", appLocale(context), WALL_CLOCK);
    }

    /** A short date with the month name, e.g. "Dec 14, 2026" or "14 dec. 2026"; "" for "". */
    public static String lShortDateCustomFromDateStr(Context context, String dateStr) {
        Locale locale = appLocale(context);
        return named(wallClock(context, dateStr), bestPattern(locale, "yMMMd"), locale, WALL_CLOCK);
    }

    /** The month and year, e.g. "December 2026". */
    public static String lMonthWithYearFromDate(Context context, Date date) {
        Locale locale = appLocale(context);
        return named(date, bestPattern(locale, "LLLLyyyy"), locale, TimeZone.getDefault());
    }

    /** The short month and year in the device locale, e.g. "Dec 2026". */
    public static String lShortMonthWithYearFromDate(Date date) {
        Locale locale = Locale.getDefault();
        return named(date, bestPattern(locale, "LLLyyyy"), locale, TimeZone.getDefault());
    }

    /** The weekday, day and month, e.g. "Monday, December 14" or "Måndag 14 december". */
    public static String lWeekDayWithMonthFromDate(Context context, Date date) {
        Locale locale = appLocale(context);
        return named(date, bestPattern(locale, "EEEEdMMMM"), locale, TimeZone.getDefault());
    }

    // ---------------------------------------------------------------------------------------
    // Private helpers
    // ---------------------------------------------------------------------------------------

    /** The app locale from R.string.locale ("sv_SE"), else the device locale. */
    private static Locale appLocale(Context context) {
        String tag = null;
        if (context != null) {
            try {
                // If the resource cannot be read, the code falls back to the device locale.
                tag = context.getString(R.string.locale);
            } catch (RuntimeException e) {
                tag = null;
            }
        }
        if (tag == null || tag.trim().isEmpty()) {
            return Locale.getDefault();
        }
        // "sv_SE" and "en-US" both split into language and country; "sv" gives a language-only
        // locale.
        String[] parts = tag.trim().split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** The locale's pattern for a skeleton, in letters java.text.SimpleDateFormat knows. */
    private static String bestPattern(Locale locale, String skeleton) {
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton);
        StringBuilder result = new StringBuilder(pattern.length());
        boolean quoted = false;
        for (char c : pattern.toCharArray()) {
            // Letters inside quotes are literal text and are left as they are. A doubled quote
            // toggles twice and changes nothing.
            if (c == '\'') {
                quoted = !quoted;
            }
            // 'c' and 'e' (stand-alone and local weekday) are ICU-only letters.
            result.append(!quoted && (c == 'c' || c == 'e') ? 'E' : c);
        }
        return result.toString();
    }

    /** The numeric date with a four-digit year in the locale's order. */
    private static String datePattern(Locale locale) {
        // The skeleton asks for numeric month and day and a four-digit year, in the locale's
        // order.
        return bestPattern(locale, "yyyyMMdd");
    }

    /** "h:mm a" where the locale prefers a 12-hour clock, else "HH:mm". */
    private static String clockPattern(Locale locale) {
        // The 'j' skeleton asks for the locale's preferred hour letter; 'h' or 'K' means a 12-hour
        // clock.
        String preferred = bestPattern(locale, "jmm");
        return preferred.indexOf('h') >= 0 || preferred.indexOf('K') >= 0 ? "h:mm a" : "HH:mm";
    }

    private static String dateTimePattern(Locale locale) {
        return datePattern(locale) + " " + clockPattern(locale);
    }

    private static String format(Date date, String pattern, Locale locale, TimeZone zone) {
        if (date == null) {
            return "";
        }
        // A new instance is made per call, because SimpleDateFormat is not thread-safe and these
        // methods are static.
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        return format.format(date);
    }

    /** A formatted text with its first letter in upper case (weekday and month names). */
    private static String named(Date date, String pattern, Locale locale, TimeZone zone) {
        String text = format(date, pattern, locale, zone);
        // The first letter is upper-cased with the text's own locale, so "måndag" becomes
        // "Måndag".
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(locale) + text.substring(1);
    }

    private static String dayWithDate(Date date, String dayPattern, Locale locale, TimeZone zone) {
        // Null is checked here, because otherwise the two "" parts would still leave a blank.
        return date == null ? "" : named(date, dayPattern, locale, zone) + " " + format(date, datePattern(locale), locale, zone);
    }

    /** Signed minutes as hours and minutes: "HH:mm" when padded, else "h:mm". */
    private static String hoursMinutes(long totalMinutes, boolean padHours) {
        long abs = Math.abs(totalMinutes);
        // The sign is written once and the absolute value is split, so -90 gives "-1:30", not
        // "-1:-30". A long total avoids int overflow in hours*60.
        return String.format(Locale.US, padHours ? "%s%02d:%02d" : "%s%d:%02d",
                totalMinutes < 0 ? "-" : "", abs / 60, abs % 60);
    }

    /** The string read as a wall-clock time (UTC calendar), so string-to-string work ignores DST. */
    private static Calendar wallClockCalendar(Context context, String text) {
        return parse(context, text, WALL_CLOCK);
    }

    private static Date wallClock(Context context, String text) {
        Calendar calendar = parse(context, text, WALL_CLOCK);
        return calendar == null ? null : calendar.getTime();
    }

    /** Reads a server string, then the shown date-time and date texts of the app locale. */
    private static Calendar parse(Context context, String text, TimeZone zone) {
        if (text == null) {
            return null;
        }
        // Formatted texts may hold no-break spaces, for example before AM/PM. They are turned into
        // plain spaces so the text matches the patterns, which are written with plain spaces.
        String value = text.replace('\u00A0', ' ').replace('\u202F', ' ').trim();
        if (value.isEmpty()) {
            return null;
        }
        // The zone decides what the fields mean. Public Date results use the device zone.
        // String-to-string work uses WALL_CLOCK, so the fields come out again unchanged.
        GregorianCalendar calendar = new GregorianCalendar(zone);
        calendar.clear();
        Matcher server = SERVER_PATTERN.matcher(value);
        if (server.matches()) {
            int[] fields = new int[6];
            for (int i = 0; i < 6; i++) {
                // Hour, minute and second are absent for a date alone and become 0, so a date
                // reads as midnight.
                fields[i] = server.group(i + 1) == null ? 0 : Integer.parseInt(server.group(i + 1));
            }
            // Validates the fields on a strict wall-clock calendar; the zone's calendar stays
            // lenient so a time in a DST gap moves forward instead of failing.
            GregorianCalendar check = new GregorianCalendar(WALL_CLOCK);
            check.clear();
            check.setLenient(false);
            check.set(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
            try {
                check.getTimeInMillis();
            } catch (IllegalArgumentException e) {
                return null;
            }
            calendar.set(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
            String fraction = server.group(7);
            // The fraction is padded and cut to three digits, so it is read as milliseconds. For
            // example "5" gives 500 ms and "123456" gives 123 ms.
            calendar.set(Calendar.MILLISECOND, fraction == null ? 0 : Integer.parseInt((fraction + "00").substring(0, 3)));
            return calendar;
        }
        Locale locale = appLocale(context);
        // Each pattern must consume the whole text, checked through ParsePosition. Without that
        // check, SimpleDateFormat would accept trailing text. Non-lenient parsing rejects fields
        // such as month 13.
        for (String pattern : new String[]{dateTimePattern(locale), datePattern(locale)}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            format.setLenient(false);
            format.setTimeZone(zone);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                calendar.setTime(date);
                return calendar;
            }
        }
        return null;
    }

    /**
     * Hours, minutes and seconds of a time ("8:05", "08:05:30", "8:05 PM", "-01:30") or of the time
     * part of a date-time; null if unreadable. A leading minus applies to all parts. Hours above 23
     * are kept (durations) unless an AM/PM marker is present.
     */
    private static int[] timeParts(String text) {
        if (text == null) {
            return null;
        }
        String value = text.replace('\u00A0', ' ').replace('\u202F', ' ').trim();
        // A server date or date-time gives its own time part. A date alone gives 0, 0, 0, that is
        // midnight.
        Matcher server = SERVER_PATTERN.matcher(value);
        if (server.matches()) {
            return new int[]{number(server.group(4)), number(server.group(5)), number(server.group(6))};
        }
        Matcher marker = AM_PM_PATTERN.matcher(value);
        // The marker is read before it is removed. Then only the clock part is left to match
        // TIME_PATTERN.
        char half = marker.find() ? Character.toLowerCase(marker.group(1).charAt(0)) : ' ';
        value = removeAMPM(value).trim();
        // Keeps the text after the last blank or 'T', so "12/14/2026 8:05" gives "8:05". The
        // marker must be removed first, or "PM" would be taken as the time.
        value = value.substring(Math.max(value.lastIndexOf(' '), value.lastIndexOf('T')) + 1);
        Matcher time = TIME_PATTERN.matcher(value);
        if (!time.matches()) {
            return null;
        }
        int hours = number(time.group(2));
        int minutes = number(time.group(3));
        int seconds = number(time.group(4));
        // Hours have no upper bound up to four digits, because durations such as "37:30" are
        // allowed. Minutes and seconds must be 0..59.
        if (minutes > 59 || seconds > 59) {
            return null;
        }
        if (half != ' ') {
            // With AM/PM, only 1..12 without a sign is valid.
            if (!time.group(1).isEmpty() || hours < 1 || hours > 12) {
                return null;
            }
            // "12 AM" gives 0, "12 PM" gives 12 and "8 PM" gives 20.
            hours = hours % 12 + (half == 'p' ? 12 : 0);
        }
        // The sign applies to every part, so "-01:30" gives {-1, -30, 0}. Callers that add
        // hours*60 + minutes get -90.
        int sign = "-".equals(time.group(1)) ? -1 : 1;
        return new int[]{sign * hours, sign * minutes, sign * seconds};
    }

    private static int[] timePartsOrThrow(String text) throws ParseException {
        int[] parts = timeParts(text);
        if (parts == null) {
            throw new ParseException("Unreadable time: " + text, 0);
        }
        return parts;
    }

    private static int number(String digits) {
        return digits == null ? 0 : Integer.parseInt(digits);
    }

    private static void setTimeOfDay(Calendar calendar, int hours, int minutes, int seconds) {
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        // Milliseconds are zeroed so that results compare equal by their time fields.
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static Date atTimeOfDay(Date date, int hours, int minutes, int seconds, int millis) {
        if (date == null) {
            return null;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        setTimeOfDay(calendar, hours, minutes, seconds);
        // setTimeOfDay zeroes the milliseconds, so they are set after it.
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }

    private static int dayNumber(Calendar calendar) {
        // Gives an order-preserving day key; the month is zero-based. For example, 2026-12-14
        // gives 2026*10000 + 11*100 + 14 = 20261114.
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static int secondOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    /**
     * Compares two strings read as wall-clock times by date (DAY_OF_MONTH), time of day
     * (HOUR_OF_DAY) or the whole date-time (MILLISECOND): -1, 0 or 1, and 2 if either is unreadable.
     */
    private static int compare(Context context, String first, String second, int part) {
        Calendar a = wallClockCalendar(context, first);
        Calendar b = wallClockCalendar(context, second);
        if (a == null || b == null) {
            // 2 is outside -1..1, so "< 0", "== 0" and "== 1" are all false for unreadable input.
            return 2;
        }
        long left;
        long right;
        if (part == Calendar.DAY_OF_MONTH) {
            left = dayNumber(a);
            right = dayNumber(b);
        } else if (part == Calendar.HOUR_OF_DAY) {
            // Milliseconds are included so that 08:00:00.500 is later than 08:00:00.000.
            left = a.get(Calendar.MILLISECOND) + 1000L * secondOfDay(a);
            right = b.get(Calendar.MILLISECOND) + 1000L * secondOfDay(b);
        } else {
            left = a.getTimeInMillis();
            right = b.getTimeInMillis();
        }
        // Long.compare gives exactly -1, 0 or 1. Callers test "== 1" rather than "> 0", so the 2
        // for unreadable input is false in every check.
        return Long.compare(left, right);
    }
}
