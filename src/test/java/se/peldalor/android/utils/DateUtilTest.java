/*
 * Pins down DateUtil's conversions between server strings (yyyy-MM-dd and yyyy-MM-ddTHH:mm:ss),
 * Date and Calendar values, and locale-formatted display texts, including how each method reacts
 * to unreadable input. Every test runs with the default time zone swapped to Stockholm in setUp
 * and put back in tearDown, so expected values built by local() and DateUtil's results agree on
 * wall-clock time. The tests read display texts back through the parsers, so formatting and
 * parsing are checked against each other as well as separately.
 */
package se.peldalor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * DateUtil's rules. The app locale is the R.string.locale resource of src/main/res/values
 * ("en_US"); the device time zone is set to Stockholm so DST days are real.
 * Application.class keeps the test independent of the app's startup code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilTest {

    /**
     * The Robolectric application context, which DateUtil uses to read the app locale resource.
     */
    private Context context;
    /**
     * The JVM-wide default zone from before the test, kept so later tests in the same JVM do not
     * inherit Stockholm.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must be saved before the default is replaced, or tearDown would restore Stockholm.
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the changed global default never leaks out.
        TimeZone.setDefault(savedZone);
    }

    /**
     * Builds a Date from a one-based month in the current default zone, so it has to be called
     * after setUp has set Stockholm.
     */
    private static Date local(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar();
        // Clears every field, milliseconds included, so two dates built from the same arguments
        // compare equal with assertEquals.
        calendar.clear();
        // Calendar months are zero-based, so December (12) becomes 11.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    @Test
    public void serverStringsRoundTrip() {
        Date date = local(2026, 12, 14, 8, 5, 9);
        assertEquals("2026-12-14", DateUtil.dateFromDate(context, date));
        assertEquals("2026-12-14T08:05:09", DateUtil.dateTimeFromDate(date));
        // The formatted text parses back to the same instant, which proves no seconds are lost.
        assertEquals(date, DateUtil.parseDateStringToDate(context, DateUtil.dateTimeFromDate(date)));
        assertEquals(local(2026, 12, 14, 0, 0, 0), DateUtil.parseDateStringToDate(context, "2026-12-14"));
        // Forms the server and the callers also send: space, one digit, fraction, zone (ignored).
        assertEquals(local(2026, 3, 5, 8, 0, 0), DateUtil.parseDateStringToDate(context, "2026-3-5 8:00"));
        // The fraction ".12" is read as 120 milliseconds, and the +01:00 offset is ignored, so the
        // result is local 08:05:09 plus 120 ms.
        assertEquals(local(2026, 12, 14, 8, 5, 9).getTime() + 120,
                DateUtil.parseDateStringToDate(context, "2026-12-14T08:05:09.12+01:00").getTime());
        assertEquals("2026-12-14T00:00:00", DateUtil.dateTimeFromDateStr(context, "2026-12-14"));
        assertEquals("2026-12-14", DateUtil.dateFromDateStr(context, "2026-12-14T23:59:59"));
        // A wall-clock time inside the spring-forward gap survives string-to-string conversion.
        assertEquals("2026-03-29T02:30:00", DateUtil.dateTimeFromDateStr(context, "2026-03-29T02:30:00"));
        assertTrue(DateUtil.parseDateStringToCalendar(context, "2026-12-14") instanceof GregorianCalendar);
        // The 1900-01-02 date part is kept as given rather than replaced by a default day.
        assertEquals("1900-01-02T02:00:00", DateUtil.dateTimeFromDateAndTimeStrings(context, "1900-01-02", "02:00:00"));
        // A 12-hour "8:05 PM" becomes 20:05 in the 24-hour server form.
        assertEquals("2026-12-14T20:05:00", DateUtil.dateTimeFromDateAndTimeStrings(context, "2026-12-14", "8:05 PM"));
        // 25 hours overflow into the next day: 1900-01-01 plus 25 h 30 min gives
        // 1900-01-02T01:30:00.
        assertEquals("1900-01-02T01:30:00", DateUtil.dateTimeFromHoursMinutesSeconds(25, 30, 0));
        // This method takes a zero-based month, unlike local(): 11 is December.
        assertEquals(local(2026, 12, 14, 8, 5, 0), DateUtil.parseCalendarComponentsToDate(2026, 11, 14, 8, 5));
        Date now = DateUtil.parseDateStringToDate(context, DateUtil.dateTimeFromCurrentDate());
        // A two-second margin leaves room for the time between the two clock reads and for the
        // seconds the string drops.
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 2000);
        // Unreadable input: null for parsing, "" for conversions.
        assertNull(DateUtil.parseDateStringToDate(context, "2026-02-30"));
        assertNull(DateUtil.parseDateStringToDate(context, null));
        assertEquals("", DateUtil.dateFromDateStr(context, "not a date"));
        assertEquals("", DateUtil.dateTimeFromDate(null));
    }

    @Test
    public void displayTextsFollowAppLocaleAndReadBack() {
        Date date = local(2026, 12, 14, 20, 5, 0);
        String shownDate = DateUtil.lDateFromDate(context, date);
        String shownDateTime = DateUtil.lDateTimeFromDate(context, date);
        String shownDayDate = DateUtil.lDayWithDateFromDate(context, date);
        // The en_US app locale gives month/day/year and a 12-hour clock with AM/PM.
        assertEquals("12/14/2026", shownDate);
        assertEquals("12/14/2026 8:05 PM", shownDateTime);
        assertEquals("Monday 12/14/2026", shownDayDate);
        assertEquals("8:05 PM", DateUtil.lTimeFromDate(context, date));
        // What a v4_UserInput shows is read back (getDateStrInWSFormat / getDate).
        assertEquals("2026-12-14", DateUtil.dateFromDateStr(context, shownDate));
        assertEquals("2026-12-14", DateUtil.dateFromStrWithLocaleDayAndDate(context, shownDayDate));
        // The shown date-time carries no seconds; the date from local() has zero seconds, so the
        // two are equal.
        assertEquals(date, DateUtil.parseDateStringToDate(context, shownDateTime));
        // The same texts from server strings.
        String server = "2026-12-14T20:05:00";
        assertEquals(shownDateTime, DateUtil.lDateTimeFromDateStr(context, server));
        assertEquals("Monday 12/14/2026 - Tuesday 12/15/2026",
                DateUtil.lFromToDayWithDateFromDateStr(context, server, "2026-12-15"));
        assertEquals("Mon 12/14/2026", DateUtil.lShortDayWithDateFromDateStr(context, server));
        // Short weekday name plus the day of month without a leading zero.
        assertEquals("Mon 14", DateUtil.lNumericShortDayFromDateStr(context, server));
        assertEquals("14", DateUtil.lNumericDayFromDateStr(context, server));
        assertEquals("Dec", DateUtil.lShortMonthFromDateStr(context, server));
        assertEquals("Dec 14, 2026", DateUtil.lShortDateCustomFromDateStr(context, server));
        assertEquals("December 2026", DateUtil.lMonthWithYearFromDate(context, date));
        assertEquals("Dec 2026", DateUtil.lShortMonthWithYearFromDate(date));
        assertEquals("Monday, December 14", DateUtil.lWeekDayWithMonthFromDate(context, date));
        assertEquals("", DateUtil.lTimeFromDateStr(context, null));
        assertEquals("", DateUtil.lShortDateCustomFromDateStr(context, ""));
    }

    @Test
    public void timeOfDayAndDurationTexts() {
        assertEquals("08:05", DateUtil.timeFromHoursMinutes(8, 5));
        assertEquals("20:05", DateUtil.timeFromDate(local(2026, 12, 14, 20, 5, 0)));
        // A time-only string is placed on 1970-01-01, the day of the epoch, in local time.
        assertEquals(local(1970, 1, 1, 20, 5, 0), DateUtil.parseTimeStringToDate(context, "20:05"));
        // Hours and minutes read from server, 24-hour, 12-hour and shown date-time texts.
        assertEquals(7, DateUtil.getHoursFromTimeString("1900-01-01T07:30:00"));
        assertEquals(30, DateUtil.getMinutesFromTimeString("1900-01-01T07:30:00"));
        assertEquals(20, DateUtil.getHoursFromTimeString("8:05 PM"));
        // 12 AM is midnight, so "12:10 AM" gives hour 0.
        assertEquals(0, DateUtil.getHoursFromTimeString("12:10 AM"));
        assertEquals(20, DateUtil.getHoursFromTimeString("12/14/2026 8:05 PM"));
        assertEquals("8:05", DateUtil.removeAMPM("8:05 PM"));
        // Durations: a minute count is "h:mm", hours/minutes are "HH:mm", a minus covers both parts.
        assertEquals("1:30", DateUtil.lTimeFromMinutes(context, 90));
        // Hours are not capped at 24: 2250 minutes are 37 h 30 min.
        assertEquals("37:30", DateUtil.lTimeFromMinutes(context, 2250));
        assertEquals("-1:30", DateUtil.lTimeFromMinutes(context, -90));
        String negative = DateUtil.lTimeFromHoursMinutes(context, -2, 30);
        assertEquals("-01:30", negative);
        // Both parts carry the sign: -1 h * 60 + -30 min = -90, so the total comes back whole.
        assertEquals(-90, DateUtil.getHoursFromTimeString(negative) * 60 + DateUtil.getMinutesFromTimeString(negative));
        // Time-only strings stay "HH:mm" (they may be durations); date-times get the clock format.
        assertEquals("08:00", DateUtil.lTimeFromTimeStr(context, "8:00:00"));
        assertEquals("8:00 AM", DateUtil.lTimeFromTimeStr(context, "2026-12-14T08:00:00"));
        assertEquals("08:00 - 16:30", DateUtil.lFromToTimeFromTimeStr(context, "08:00-16:30"));
        // A midnight time shown in the 12-hour form counts as zero.
        assertTrue(DateUtil.isTimeZeroInTimeString(context, "12:00 AM"));
        assertFalse(DateUtil.isTimeZeroInTimeString(context, "00:01"));
    }

    @Test
    public void weekAndPeriodRules() {
        GregorianCalendar week = DateUtil.getGregorianCalendarWithSweLocale();
        assertEquals(Calendar.MONDAY, week.getFirstDayOfWeek());
        // ISO weeks: 2027-01-01 (Friday) is in week 53, 2024-12-30 (Monday) in week 1.
        week.set(2027, Calendar.JANUARY, 1);
        // 2026 begins on a Thursday and so has 53 ISO weeks; this needs Monday-first weeks with at
        // least four days in the first week.
        assertEquals(53, week.get(Calendar.WEEK_OF_YEAR));
        week.set(2024, Calendar.DECEMBER, 30);
        // 2025 begins on a Wednesday, so its week 1 starts on 2024-12-30.
        assertEquals(1, week.get(Calendar.WEEK_OF_YEAR));
        // From a Sunday, Monday is six days back and Sunday ends the same week (WeekTimeActivity).
        week.set(2026, Calendar.DECEMBER, 20);
        // getTime computes all fields from the set date, so the DAY_OF_WEEK set below resolves
        // within the week of 2026-12-20 and not against stale week fields.
        week.getTime();
        // With Monday as first day, Monday of the week holding Sunday 2026-12-20 is 2026-12-14.
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        assertEquals("2026-12-14", DateUtil.dateFromDate(context, week.getTime()));
        week.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        assertEquals("2026-12-20", DateUtil.dateFromDate(context, week.getTime()));
        // Month bounds (SchemaActivity); the given calendar is left as it was.
        Calendar month = new GregorianCalendar(2028, Calendar.FEBRUARY, 17);
        assertEquals("2028-02-01", DateUtil.dateFirstDayMonthCalendarFromCalendar(context, month));
        // 2028 is a leap year, so February ends on the 29th.
        assertEquals("2028-02-29", DateUtil.dateLastDayMonthCalendarFromCalendar(context, month));
        // Checks that both bound methods worked on a copy, since they did not move the caller's
        // day 17.
        assertEquals(17, month.get(Calendar.DAY_OF_MONTH));
        // Adding days crosses month and year ends (MyShiftFlow paging).
        assertEquals("2027-01-01", DateUtil.dateFromDateStrAddDays(context, "2026-12-31", 1));
        // The time part is dropped and stepping back one day from 1 March 2027 lands on 28
        // February, since 2027 is not a leap year.
        assertEquals("2027-02-28", DateUtil.dateFromDateStrAddDays(context, "2027-03-01T10:00:00", -1));
        // Day bounds and today.
        Date day = local(2026, 3, 29, 15, 45, 10);
        // The spring-forward day still starts at 00:00, because the skipped hour is 02:00 to
        // 03:00.
        assertEquals(local(2026, 3, 29, 0, 0, 0), DateUtil.setTimeZeroInDate(day));
        // The end of the day is 23:59:59 plus 999 ms, one millisecond before the next midnight.
        assertEquals(local(2026, 3, 29, 23, 59, 59).getTime() + 999, DateUtil.setTimeEndOfDay(day).getTime());
        assertTrue(DateUtil.isTodayInDate(new Date()));
        assertFalse(DateUtil.isTodayInDate(day));
    }

    @Test
    public void comparisonsAndPartReplacement() {
        String scheduleStart = "2026-12-14T08:00:00";
        String nextDayEarlier = "2026-12-15T07:30:00";
        // Date and time parts are compared separately (DayViewArrival/DepartureActivity).
        assertTrue(DateUtil.isDateLaterInDateStrings(context, nextDayEarlier, scheduleStart));
        assertFalse(DateUtil.isDateEarlierInDateStrings(context, nextDayEarlier, scheduleStart));
        assertTrue(DateUtil.isTimeEarlierInDateStrings(context, nextDayEarlier, scheduleStart));
        assertFalse(DateUtil.isTimeLaterInDateStrings(context, nextDayEarlier, scheduleStart));
        assertTrue(DateUtil.isTimeSameInDateStrings(context, "2026-01-01T08:00:00", scheduleStart));
        assertTrue(DateUtil.isDateTimeLaterInDateStrings(context, nextDayEarlier, scheduleStart));
        assertTrue(DateUtil.isDateTimeEarlierInDateStrings(context, scheduleStart, nextDayEarlier));
        // A space-separated, one-digit-hour form matches the full server form, so comparison goes
        // through parsing and not text equality.
        assertTrue(DateUtil.isDateTimeSameInDateStrings(context, "2026-12-14 8:00", scheduleStart));
        // An empty string is not the same as a readable date-time.
        assertFalse(DateUtil.isDateTimeSameInDateStrings(context, "", scheduleStart));
        assertTrue(DateUtil.isTimeZeroInDateString(context, "2026-12-14T00:00:00"));
        assertFalse(DateUtil.isTimeZeroInDateString(context, scheduleStart));
        // Midnight at the start and 23:59:59 at the end count as whole days, even across several
        // dates.
        assertTrue(DateUtil.isWholeDayInDateStrings(context, "2026-12-14T00:00:00", "2026-12-16T23:59:59"));
        assertFalse(DateUtil.isWholeDayInDateStrings(context, scheduleStart, "2026-12-14T16:00:00"));
        // Elapsed minutes: the spring-forward night is one hour shorter.
        assertEquals(510, DateUtil.getMinutesBetweenDateTimeStrings(context, scheduleStart, "2026-12-14T16:30:00"));
        // Stockholm's clocks jump from 02:00 to 03:00 on 2026-03-29, so three wall-clock hours are
        // 120 real minutes.
        assertEquals(120, DateUtil.getMinutesBetweenDateTimeStrings(context, "2026-03-29T01:00:00", "2026-03-29T04:00:00"));
        // Replacing one part keeps the other (a shown date-time may supply the time).
        assertEquals("2026-12-15T08:00:00", DateUtil.setDateInDateStr(context, scheduleStart, "2026-12-15"));
        // Only the time of the shown 2000-01-01 date-time is taken; the date stays 2026-12-14.
        assertEquals("2026-12-14T20:05:00", DateUtil.setTimeInDateStr(context, scheduleStart,
                DateUtil.lDateTimeFromDate(context, local(2000, 1, 1, 20, 5, 0))));
        assertEquals("2026-12-14T17:45:00", DateUtil.setHoursMinutesInDateStr(context, scheduleStart, 17, 45));
    }

    @Test
    public void exceptionVariantsThrowWherePlainOnesFallBack() throws ParseException {
        // The plain readers give 0 for unreadable text instead of throwing.
        assertEquals(0, DateUtil.getHoursFromTimeString("abc"));
        assertEquals(0, DateUtil.getMinutesFromTimeString(""));
        assertEquals(8, DateUtil.getHoursFromTimeStringWithException("08:30"));
        assertEquals(30, DateUtil.getMinutesFromTimeStringWithException("08:30"));
        assertEquals("2026-12-14T00:00:00", DateUtil.dateTimeFromDateStrThrows(context, "2026-12-14"));
        // "14 Dec" is not readable, so the plain variant gives "" while the throwing one below
        // raises ParseException.
        assertEquals("", DateUtil.dateTimeFromDateStr(context, "14 Dec"));
        // Covers text with no digits, an empty string, an hour over 12 with PM, and minutes over
        // 59.
        String[] unreadable = {"abc", "", "13:00 PM", "8:75"};
        for (String text : unreadable) {
            try {
                DateUtil.getHoursFromTimeStringWithException(text);
                fail("hours of '" + text + "'");
            } catch (ParseException expected) {
                // expected
            }
            try {
                DateUtil.getMinutesFromTimeStringWithException(text);
                fail("minutes of '" + text + "'");
            } catch (ParseException expected) {
                // expected
            }
        }
        try {
            DateUtil.dateTimeFromDateStrThrows(context, "14 Dec");
            fail("date-time of '14 Dec'");
        } catch (ParseException expected) {
            // expected
        }
    }
}
