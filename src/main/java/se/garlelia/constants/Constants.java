/*
 * Integer hour and minute values for the start and end of an absence, each set to zero.
 */
package se.garlelia.constants;

public class Constants {
    public final static int ABSENCE_FROM_HOUR_OF_DAY = 0;
    public final static int ABSENCE_FROM_MINUTE = 0;
    public final static int ABSENCE_TO_HOUR_OF_DAY = 0;
    public final static int ABSENCE_TO_MINUTE = 0;
}
