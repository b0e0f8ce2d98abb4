/*
 * Models a week template with the same three-level shape as the schedule types: a week number and
 * info, a list of template days, and one template shift per day. Parceling cascades from the week
 * through writeTypedList to each day, and through writeParcelable to the day's shift. Each Parcel
 * constructor reads fields back in the order its writeToParcel wrote them. The template shift
 * carries eight flags instead of fourteen, with no swap, cannot-work or partial-availability
 * flags, so its Parcel layout is shorter than the schedule shift's and cannot be read by the
 * schedule shift's CREATOR.
 */
package se.peldalor.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EmployeeScheduleTemplate implements Parcelable {

    private int weekNumber = 0;
    private String info = "";
    /**
     * Non-null from the start, because the Parcel constructor fills this existing list through
     * readTypedList.
     */
    private ArrayList<ScheduleDayTemplate> days = new ArrayList<>();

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
     * Keeps the given list by reference; later edits to it change this template.
     */
    public void setDays(ArrayList<ScheduleDayTemplate> days) {
        this.days = days;
    }

    /**
     * Returns the internal list itself, so edits made through it change the template.
     */
    public ArrayList<ScheduleDayTemplate> getDays() {
        return days;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The order of declarations here must match the order in the constructor using Parcel as its parameter
        dest.writeInt(weekNumber);
        dest.writeString(info);
        // Writes the day count followed by each day's fields, with no class names; the reader
        // supplies ScheduleDayTemplate.CREATOR to decode them.
        dest.writeTypedList(days);
    }

    /**
     * The Android framework finds this by its exact public static name. createFromParcel delegates
     * to the Parcel constructor.
     */
    public static final Creator<EmployeeScheduleTemplate> CREATOR
            = new Creator<EmployeeScheduleTemplate>()
    {
        public EmployeeScheduleTemplate createFromParcel(Parcel in)
        {
            return new EmployeeScheduleTemplate(in);
        }

        public EmployeeScheduleTemplate[] newArray(int size)
        {
            return new EmployeeScheduleTemplate[size];
        }
    };

    /**
     * An empty template: week 0, empty info and no days.
     */
    public EmployeeScheduleTemplate() {}

    public EmployeeScheduleTemplate(Parcel in) {
        // The order of declarations here must match the order in the writeToParcel method
        weekNumber = in.readInt();
        info = in.readString();
        // The field initializer runs before this body, so the list already exists, and the days
        // are restored in the order they were written.
        in.readTypedList(days, ScheduleDayTemplate.CREATOR);
    }

    public static class ScheduleDayTemplate implements Parcelable {

        private String dataDate = "";
        /**
         * Every template day starts with its own empty shift rather than null.
         */
        private ScheduleShiftTemplate scheduleShift = new ScheduleShiftTemplate();

        public String getDataDate() {
            return dataDate;
        }

        public ScheduleShiftTemplate getScheduleShift() {
            return scheduleShift;
        }

        public void setDataDate(String dataDate) {
            this.dataDate = dataDate;
        }

        public void setScheduleShift(ScheduleShiftTemplate scheduleShift) {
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
            // Stores the shift's class name first, so the reader can find the matching creator
            // through the class loader; a null shift is written as a null marker.
            dest.writeParcelable(scheduleShift, flag);
        }

        public static final Creator<ScheduleDayTemplate> CREATOR
                = new Creator<ScheduleDayTemplate>()
        {
            public ScheduleDayTemplate createFromParcel(Parcel in)
            {
                return new ScheduleDayTemplate(in);
            }

            public ScheduleDayTemplate[] newArray(int size)
            {
                return new ScheduleDayTemplate[size];
            }
        };

        public ScheduleDayTemplate() {}

        public ScheduleDayTemplate(Parcel in) {
            // The order of declarations here must match the order in the writeToParcel method
            dataDate = in.readString();
            // Returns null if a null shift was written, and in that case getScheduleShift then
            // returns null.
            scheduleShift = in.readParcelable(ScheduleShiftTemplate.class.getClassLoader());
        }
    }


    public static class ScheduleShiftTemplate implements Parcelable {
        /**
         * Start and end are unparsed strings, stored and parceled exactly as given.
         */
        private String startTime = "";
        private String endTime = "";
        /**
         * All flags default to false, and each setter changes only its own flag.
         */
        private boolean isPartAbsence = false;
        private boolean isWholeDayAbsence = false;
        private boolean isAvailableShifts = false;
        private boolean isUnwantedShifts = false;
        private boolean isAbsenceRequest = false;
        private boolean isEmployeeAvailable = false;
        private boolean hasDescription = false;
        private boolean hasOnDuty = false;

        public boolean hasDescription() {
            return hasDescription;
        }

        public void setHasDescription(boolean hasDescription) {
            this.hasDescription = hasDescription;
        }

        public boolean hasOnDuty() {
            return hasOnDuty;
        }

        public void setHasOnDuty(boolean hasOnDuty) {
            this.hasOnDuty = hasOnDuty;
        }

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flag) {
            // The order of declarations here must match the order in the constructor using Parcel as its parameter
            dest.writeString(startTime);
            dest.writeString(endTime);
            // Each boolean becomes int 1 or 0, matching the == 1 test in the Parcel constructor.
            dest.writeInt(isPartAbsence ? 1 : 0);
            dest.writeInt(isWholeDayAbsence ? 1 : 0);
            dest.writeInt(isAvailableShifts ? 1 : 0);
            dest.writeInt(isUnwantedShifts ? 1 : 0);
            dest.writeInt(isAbsenceRequest ? 1 : 0);
            dest.writeInt(isEmployeeAvailable ? 1 : 0);
            dest.writeInt(hasDescription ? 1 : 0);
            // hasOnDuty is the final value written. A new field must be written after it here and
            // read after it in the constructor.
            dest.writeInt(hasOnDuty ? 1 : 0);
        }

        public static final Creator<ScheduleShiftTemplate> CREATOR
                = new Creator<ScheduleShiftTemplate>()
        {
            public ScheduleShiftTemplate createFromParcel(Parcel in)
            {
                return new ScheduleShiftTemplate(in);
            }

            public ScheduleShiftTemplate[] newArray(int size)
            {
                return new ScheduleShiftTemplate[size];
            }
        };

        /**
         * A blank template shift: empty times and all flags false.
         */
        public ScheduleShiftTemplate() {}

        /**
         * Public, unlike the schedule shift's Parcel constructor, so other code may build a
         * template shift directly from a Parcel positioned at the shift's first value.
         */
        public ScheduleShiftTemplate(Parcel in) {
            // The order of declarations here must match the order in the writeToParcel method
            startTime = in.readString();
            endTime = in.readString();
            // Only the exact value 1 reads as true; 0 and any other int read as false.
            isPartAbsence = in.readInt() == 1;
            isWholeDayAbsence= in.readInt() == 1;
            isAvailableShifts = in.readInt() == 1;
            isUnwantedShifts = in.readInt() == 1;
            isAbsenceRequest = in.readInt() == 1;
            isEmployeeAvailable = in.readInt() == 1;
            hasDescription = in.readInt() == 1;
            hasOnDuty = in.readInt() == 1;
        }
    }
}
