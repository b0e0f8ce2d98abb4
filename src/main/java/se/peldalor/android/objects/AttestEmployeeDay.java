/*
 * Holds one employee day for attest display, with text defaulting to empty, numbers to -1 and
 * flags to false; getASC turns the attest state color string into a color int.
 */
package se.peldalor.android.objects;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

public class AttestEmployeeDay {
    public int mSchedulePeriodId  = -1;
    public String mDate = "";
    public String mStart= "";
    public String mStop = "";
    public int mBreakInMin  = -1;
    public String mWorkTime = "";
    /**
     * Boxed Boolean that defaults to true and, unlike the primitive flags, can also hold null.
     */
    public Boolean mIsReadOnly  = true;
    public String mColor = "";
    public String mText = "";
    public String mPayedTime = "";
    public boolean mHasAbsenceRequest = false;
    public String mAttestStateColor = "";
    public boolean mHasWorkedInsideSchedule = false;
    public boolean mHasWorkedOutsideSchedule = false;
    public boolean mHasAbsenceTime = false;
    public boolean mHasStandbyTime = false;
    public boolean mHasExpense = false;
    public String mTimeDeviationCauseNames = "";
    public String mScheduleTime = "";
    public boolean mHasWarnings = false;
    public String mWarningsString = "";
    public boolean mIsAttested = false;
    public boolean mIsAttestTodo = false;

    public AttestEmployeeDay() {

    }

    /**
     * Parses mAttestStateColor with Color.parseColor, which accepts forms such as #RRGGBB and
     * #AARRGGBB. Example: "#FF0000" gives 0xFFFF0000, and an empty string is treated as white,
     * 0xFFFFFFFF. Text that cannot be parsed gives 0, which is fully transparent, and writes an
     * error log.
     */
    public int getASC() {
        int asc;
        try {
            String colorString = "";
            if(!TextUtils.isEmpty(mAttestStateColor)) colorString = mAttestStateColor;
            else colorString = "#FFFFFF"; //If empty, turn to white
            asc = Color.parseColor(colorString);
        } catch (Exception e) {
            asc = 0;
            Log.e("Error", "AttestEmployeeDay failed to parse status color");
        }
        return asc;
    }
}
