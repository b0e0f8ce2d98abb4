/*
 * Models one week of schedule data as a tree: a week number and info text, a list of days, and one
 * shift per day with start and end times and status flags. Each level implements Parcelable, so
 * writing the week cascades: writeTypedList calls each day's writeToParcel, which writes its shift
 * with writeParcelable. Reading runs the same path back through the CREATOR fields. Each reader
 * must consume values in exactly the order its writer produced them, because a Parcel carries no
 * field names. Setters store lists and shifts by reference, so a caller and this object share
 * whatever was passed in.
 */
package se.peldalor.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EmployeeSchedule implements Parcelable {

    /**
     * These defaults apply only to objects built with the no-arg constructor; the Parcel
     * constructor overwrites the week number and info and fills the day list.
     */
    private int weekNumber = 0;
    private String info = "";
    /**
     * Starts empty and non-null. The Parcel constructor depends on this, because readTypedList
     * fills the list it is given rather than creating a new one.
     */
    private ArrayList<EmployeeSchedule.ScheduleDay> days = new ArrayList<>();

    public int getWeekNumber() {
        return weekNumber;
    }

    public String getInfo() {
        return info;
    }

    public void setWeekNumber(int weekNumber) {
        this.weekNumber = weekNumber;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here and
     * in any later writeToParcel.
     */
    public void setDays(ArrayList<EmployeeSchedule.ScheduleDay> days) {
        this.days = days;
    }

    /**
     * Returns the live internal list; adding or removing days through it changes this schedule
     * directly.
     */
    public ArrayList<EmployeeSchedule.ScheduleDay> getDays() {
        return days;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints, strings and nested Parcelables are written, and no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The order of declarations here must match the order in the constructor using Parcel as its parameter
        dest.writeInt(weekNumber);
        dest.writeString(info);
        // writeTypedList writes the element count and then each day's own fields, with no class
        // names. This is why the reader has to supply ScheduleDay.CREATOR itself.
        dest.writeTypedList(days);
    }

    /**
     * Must be public, static and named CREATOR, because the Android framework looks it up by that
     * name. createFromParcel delegates to the Parcel constructor, and newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Creator<EmployeeSchedule> CREATOR
            = new Creator<EmployeeSchedule>()
    {
        public EmployeeSchedule createFromParcel(Parcel in)
        {
            return new EmployeeSchedule(in);
        }

        public EmployeeSchedule[] newArray(int size)
        {
            return new EmployeeSchedule[size];
        }
    };

    /**
     * Gives an empty schedule: week 0, empty info and no days.
     */
    public EmployeeSchedule() {}

    public EmployeeSchedule(Parcel in) {
        // The order of declarations here must match the order in the writeToParcel method
        weekNumber = in.readInt();
        info = in.readString();
        // Fills the list created by the field initializer, which runs before this constructor
        // body. A week written with three days comes back with the same three days in the same
        // order.
        in.readTypedList(days, ScheduleDay.CREATOR);
    }

    public static class ScheduleDay implements Parcelable {

        /**
         * Kept as text exactly as set; nothing here parses or checks its format.
         */
        private String dataDate = "";
        /**
         * Each day starts with its own empty shift, so getScheduleShift returns null only if null
         * was set, or if null was written and then read back.
         */
        private ScheduleShift scheduleShift = new ScheduleShift();

        public void setDataDate(String dataDate) {
            this.dataDate = dataDate;
        }

        public ScheduleShift getScheduleShift() {
            return scheduleShift;
        }

        public String getDataDate() {
            return dataDate;
        }

        public void setScheduleShift(ScheduleShift scheduleShift) {
            this.scheduleShift = scheduleShift;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flag) {
            // The order of declarations here must match the order in the constructor using Parcel as its parameter
            dest.writeString(dataDate);
            // writeParcelable records the shift's class name before its fields, and writes a null
            // marker for a null shift, so the reader can restore either case.
            dest.writeParcelable(scheduleShift, flag);
        }

        public static final Creator<ScheduleDay> CREATOR
                = new Creator<ScheduleDay>()
        {
            public ScheduleDay createFromParcel(Parcel in)
            {
                return new ScheduleDay(in);
            }

            public ScheduleDay[] newArray(int size)
            {
                return new ScheduleDay[size];
            }
        };

        public ScheduleDay() {}

        public ScheduleDay(Parcel in) {
            // The order of declarations here must match the order in the writeToParcel method
            dataDate = in.readString();
            // The class loader lets readParcelable resolve the class name written by
            // writeParcelable back to ScheduleShift and its CREATOR.
            scheduleShift = in.readParcelable(ScheduleShift.class.getClassLoader());
        }
    }

    /**
     * Times and status flags for one shift. All of the flags survive parceling, in the order given
     * at writeToParcel.
     */
    public static class ScheduleShift implements Parcelable {
        /**
         * Times are plain strings, and nothing here checks their format or whether the end comes
         * after the start.
         */
        private String startTime = "";
        private String endTime = "";
        /**
         * Every flag defaults to false, and each setter changes only its own flag, so combinations
         * such as a whole-day and a part absence together are stored as given.
         */
        private boolean isPartAbsence = false;
        private boolean isWholeDayAbsence = false;
        private boolean isAvailableShifts = false;
        private boolean isUnwantedShifts = false;
        private boolean isAbsenceRequest = false;
        private boolean isEmployeeAvailable = false;
        private boolean isCannotWork = false;
        private boolean isPartAvailable = false;
        private boolean isPartUnavailable = false;
        private boolean isMixedAvailability = false;
        private boolean hasDescription = false;
        private boolean hasSwapShiftInitiator = false;
        private boolean hasSwapShiftReceiver = false;
        private boolean hasOnDuty = false;

        public boolean isCannotWork() { return isCannotWork; }

        public void setCannotWork(boolean cannotWork) { isCannotWork = cannotWork; }

        public boolean hasDescription() {
            return hasDescription;
        }

        public void setHasDescription(boolean hasDescription) {
            this.hasDescription = hasDescription;
        }

        public boolean hasSwapShiftInitiator() {
            return hasSwapShiftInitiator;
        }

        public void setHasSwapShiftInitiator(boolean hasSwapShiftInitiator) { this.hasSwapShiftInitiator = hasSwapShiftInitiator; }

        public boolean hasSwapShiftReceiver() {
            return hasSwapShiftReceiver;
        }

        public void setHasSwapShiftReceiver(boolean hasSwapShiftReceiver) { this.hasSwapShiftReceiver = hasSwapShiftReceiver; }

        public boolean hasOnDuty() { return hasOnDuty; }

        public void setHasOnDuty(boolean hasOnDuty) { this.hasOnDuty = hasOnDuty; }

        public String getStartTime() { return startTime; }

        public String getEndTime() {
            return endTime;
        }

        public void setStartTime(String startTime) { this.startTime = startTime; }

        public void setEndTime(String endTime) { this.endTime = endTime; }

        public boolean isPartAbsence() {
            return isPartAbsence;
        }

        public void setPartAbsence(boolean partAbsence) { isPartAbsence = partAbsence; }

        public boolean isWholeDayAbsence() { return isWholeDayAbsence; }

        public void setWholeDayAbsence(boolean wholeDayAbsence) { isWholeDayAbsence = wholeDayAbsence; }

        public boolean isAvailableShifts() {
            return isAvailableShifts;
        }

        public void setAvailableShifts(boolean availableShifts) { isAvailableShifts = availableShifts; }

        public boolean isUnwantedShifts() {
            return isUnwantedShifts;
        }

        public void setUnwantedShifts(boolean unwantedShifts) { isUnwantedShifts = unwantedShifts; }

        public boolean isAbsenceRequest() {
            return isAbsenceRequest;
        }

        public void setAbsenceRequest(boolean absenceRequest) { isAbsenceRequest = absenceRequest; }

        public boolean isEmployeeAvailable() {
            return isEmployeeAvailable;
        }

        public void setEmployeeAvailable(boolean employeeAvailable) { isEmployeeAvailable = employeeAvailable; }

        public boolean isPartAvailable() { return isPartAvailable; }

        public void setIsPartAvailable(boolean partAvailable) { isPartAvailable = partAvailable; }

        public boolean isPartUnavailable() { return isPartUnavailable; }

        public void setIsPartUnavailable(boolean partUnavailable) { isPartUnavailable = partUnavailable; }

        public boolean isMixedAvailability() { return isMixedAvailability; }

        public void setIsMixedAvailability(boolean mixedAvailability) { isMixedAvailability = mixedAvailability; }

        /**
         * True when any availability flag is set. All five flags are parceled, so this still
         * holds after a round trip through a Parcel.
         */
        public boolean hasAvailability() {
            // Example: a shift with only isCannotWork set returns true, while a shift with only
            // isAvailableShifts set returns false, since that flag is not part of this check.
            return isMixedAvailability || isEmployeeAvailable || isPartAvailable || isCannotWork || isPartUnavailable;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flag) {
            // The order of declarations here must match the order in the constructor using Parcel as its parameter
            dest.writeString(startTime);
            dest.writeString(endTime);
            // Booleans are written as int 1 or 0. The constructor treats exactly 1 as true, so
            // both sides must keep this encoding.
            dest.writeInt(isPartAbsence ? 1 : 0);
            dest.writeInt(isWholeDayAbsence ? 1 : 0);
            dest.writeInt(isAvailableShifts ? 1 : 0);
            dest.writeInt(isUnwantedShifts ? 1 : 0);
            dest.writeInt(isAbsenceRequest ? 1 : 0);
            dest.writeInt(isEmployeeAvailable ? 1 : 0);
            dest.writeInt(isCannotWork ? 1 : 0);
            dest.writeInt(hasDescription ? 1 : 0);
            dest.writeInt(hasSwapShiftInitiator ? 1 : 0);
            dest.writeInt(hasSwapShiftReceiver ? 1 : 0);
            // isMixedAvailability is the last value; anything added must be appended here and read
            // last in the constructor.
            dest.writeInt(hasOnDuty ? 1 : 0);
            dest.writeInt(isPartAvailable ? 1 : 0);
            dest.writeInt(isPartUnavailable ? 1 : 0);
            dest.writeInt(isMixedAvailability ? 1 : 0);
        }

        /**
         * Used by readParcelable in ScheduleDay. newArray returns an array of nulls of the
         * requested size.
         */
        public static final Creator<ScheduleShift> CREATOR
                = new Creator<ScheduleShift>()
        {
            public ScheduleShift createFromParcel(Parcel in)
            {
                return new ScheduleShift(in);
            }

            public ScheduleShift[] newArray(int size)
            {
                return new ScheduleShift[size];
            }
        };
        /**
         * Gives a shift with empty times and every flag false.
         */
        public ScheduleShift() {}
        /**
         * Private, so shifts are only rebuilt from a Parcel through CREATOR. Every flag is read
         * back from the Parcel.
         */
        private ScheduleShift(Parcel in) {
            // The order of declarations here must match the order in the writeToParcel method
            startTime = in.readString();
            endTime = in.readString();
            // Comparing with 1 means that 0, or any other stored int, reads back as false.
            isPartAbsence = in.readInt() == 1;
            isWholeDayAbsence = in.readInt() == 1;
            isAvailableShifts = in.readInt() == 1;
            isUnwantedShifts = in.readInt() == 1;
            isAbsenceRequest = in.readInt() == 1;
            isEmployeeAvailable = in.readInt() == 1;
            isCannotWork = in.readInt() == 1;
            hasDescription = in.readInt() == 1;
            hasSwapShiftInitiator = in.readInt() == 1;
            hasSwapShiftReceiver = in.readInt() == 1;
            // hasOnDuty is read before the three availability flags, matching its position in
            // writeToParcel rather than its position among the field declarations.
            hasOnDuty = in.readInt() == 1;
            isPartAvailable = in.readInt() == 1;
            isPartUnavailable = in.readInt() == 1;
            isMixedAvailability = in.readInt() == 1;
        }
    }
}
