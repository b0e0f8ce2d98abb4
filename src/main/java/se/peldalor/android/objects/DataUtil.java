/*
 * Returns the current moment as a Date, taken from a Calendar in the default time zone.
 */
package se.peldalor.android.objects;

import java.util.Calendar;
import java.util.Date;

public class DataUtil {

    private DataUtil() {

    }

    public static Date getDate() {
        return Calendar.getInstance().getTime();
    }
}
