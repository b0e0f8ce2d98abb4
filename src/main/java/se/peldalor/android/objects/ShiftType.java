/*
 * Plain data holder pairing a shift type id and name with a schedule type id and name.
 */
package se.peldalor.android.objects;

public class ShiftType {

    public int mShiftTypeId = 0;
    public String mName = "";
    public String mScheduleTypeName = "";
    public int mScheduleTypeId = 0;
}
