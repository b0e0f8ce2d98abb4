/*
 * A time code usable for breaks, with its minutes kept as a string; the id defaults to -1.
 */
package se.peldalor.android.objects;

public class BreakTimeCode {

    public int mTimeCodeId;
    public String mName;
    public String mMinutes;

    public BreakTimeCode() {
        mTimeCodeId = -1;
        mName = "";
        mMinutes = "";
    }
}
