/*
 * Holds one day's schedule: a time window plus an array of employee rows. Each row holds days,
 * each day holds time containers, and each container holds shifts. The constructor saves a copy of
 * the row array in its given order. The sort methods reorder the live array in place from a start
 * index, and resetData replaces the live array with a fresh copy of that saved order. Since a
 * reset swaps in a new array object, callers holding the result of getEmployeeDayInfos must fetch
 * it again after resetData. Apart from the colour rule for absent shifts, the nested types only
 * hold and return their values.
 */
package se.peldalor.android.objects;

import android.graphics.Color;

import java.util.Arrays;
import java.util.Comparator;

public class EmployeeDayScheduleInfo {

    private int starHr;
    private int startMin;
    private int endHr;
    private int endMin;
    /**
     * Stays true when the window crosses midnight; by then endHr has already been shifted past 24
     * by the constructor.
     */
    private boolean overlapsMidnight;
    private String date;
    private EmployeeDayInfo[] employeeDayInfos;
    /**
     * The row order as passed to the constructor; in the shown code it is only read, by resetData,
     * and never sorted.
     */
    private EmployeeDayInfo[] employeeDayInfosOrignal;

    public EmployeeDayScheduleInfo(int starHr, int startMin, int endHr,
                                   int endMin, boolean overlapsMidnight, EmployeeDayInfo[] employeeDayInfos) {
        super();
        this.overlapsMidnight = overlapsMidnight;
        // When the window crosses midnight, the end hour is pushed past 24 so the end still
        // compares after the start. For 22:00 to 02:00 the stored end hour is 26; the minutes are
        // left as given.
        if (overlapsMidnight)
            endHr = endHr + 24;
        this.starHr = starHr;
        this.startMin = startMin;
        this.endHr = endHr;
        this.endMin = endMin;
        this.employeeDayInfos = employeeDayInfos;
        this.date = this.date;
        // This is a shallow copy: a new array pointing at the same row objects, so in-place sorts
        // of employeeDayInfos leave this saved order intact. A null row array makes this line
        // throw NullPointerException.
        this.employeeDayInfosOrignal = Arrays.copyOf(employeeDayInfos,
                employeeDayInfos.length);
    }

    public int getStarHr() {
        return starHr;
    }

    public int getStartMin() {
        return startMin;
    }

    public int getEndHr() {
        return endHr;
    }

    public int getEndMin() {
        return endMin;
    }

    public boolean isOverlapsMidnight() {
        return overlapsMidnight;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the live array itself, so callers see later in-place sorts, but not resetData, which
     * assigns a different array.
     */
    public EmployeeDayInfo[] getEmployeeDayInfos() {
        return employeeDayInfos;
    }

    /**
     * Sorts rows in place by first name, ignoring case, from index from (inclusive) to the end;
     * rows before from keep their places. Arrays.sort on objects is stable, so equal names keep
     * their current relative order. A from greater than the length throws
     * IllegalArgumentException, and a negative from throws ArrayIndexOutOfBoundsException. First
     * names must be non-null for the comparison.
     */
    public void sortByFName(int from) {
        Arrays.sort(employeeDayInfos, from, employeeDayInfos.length, new Comparator<EmployeeDayInfo>() {
            public int compare(EmployeeDayInfo o1, EmployeeDayInfo o2) {
                return o1.getfName().compareToIgnoreCase(o2.getfName());
            }

            ;
        });
    }

    /**
     * Works like sortByFName but is keyed on last name, also case-insensitive, stable, and limited
     * to indices from onward.
     */
    public void sortByLName(int from) {
        Arrays.sort(employeeDayInfos, from, employeeDayInfos.length, new Comparator<EmployeeDayInfo>() {
            public int compare(EmployeeDayInfo o1, EmployeeDayInfo o2) {
                return o1.getlName().compareToIgnoreCase(o2.getlName());
            }

            ;
        });
    }

    /**
     * Sorts by the enr string, ignoring case, with a fixed start index of 1, so the row at index 0
     * always keeps its place. Because this is a string comparison, "10" sorts before "9".
     */
    public void sortByEmpID() {
        Arrays.sort(employeeDayInfos, 1, employeeDayInfos.length, new Comparator<EmployeeDayInfo>() {
            public int compare(EmployeeDayInfo o1, EmployeeDayInfo o2) {
                return o1.getEnr().compareToIgnoreCase(o2.getEnr());
            }

            ;
        });
    }

    /**
     * Orders rows from index from by each employee's earliest container start, counted in minutes
     * since midnight across all containers of all that employee's days. An employee with no
     * containers keeps Integer.MAX_VALUE and so sorts after everyone who has one. Only container
     * start times count here, not the shifts inside them.
     */
    public void sortByShiftStartTime(int from) {
        Arrays.sort(employeeDayInfos, from, employeeDayInfos.length, new Comparator<EmployeeDayInfo>() {
            public int compare(EmployeeDayInfo o1, EmployeeDayInfo o2) {
                EmployeeDay[] employeeDays = o1.getEmployeeDays();
                // startTimeInMinutes collects o1's minimum and startTimeInMinutesOpt collects
                // o2's. Both start at the largest int, so any real start replaces them.
                int startTimeInMinutes = Integer.MAX_VALUE;
                int startTimeInMinutesOpt = Integer.MAX_VALUE;
                for (int i = 0; i < employeeDays.length; i++) {
                    EmployeeContainer[] employeeContainers = employeeDays[i].getEmployeeContainer();
                    for (int j = 0; j < employeeContainers.length; j++) {
                        // Hour and minute are folded into one minute count so the minimum needs a
                        // single comparison; for example, 08:30 gives 8 * 60 + 30 = 510.
                        int newStartTime =
                                employeeContainers[j].getStartHour() * 60 + employeeContainers[j].getStartMin();
                        if (startTimeInMinutes > newStartTime)
                            startTimeInMinutes = newStartTime;
                    }
                }
                employeeDays = o2.getEmployeeDays();
                for (int i = 0; i < employeeDays.length; i++) {
                    EmployeeContainer[] employeeContainers = employeeDays[i].getEmployeeContainer();
                    for (int j = 0; j < employeeContainers.length; j++) {
                        int newStartTime =
                                employeeContainers[j].getStartHour() * 60 + employeeContainers[j].getStartMin();
                        if (startTimeInMinutesOpt > newStartTime)
                            startTimeInMinutesOpt = newStartTime;
                    }
                }
                // The result is negative when o1 starts earlier. With 510 for o1 and 555 for o2 it
                // is -45, so o1 comes first. For start values of 0 and up, the difference stays
                // within int range even against Integer.MAX_VALUE.
                return startTimeInMinutes - startTimeInMinutesOpt;
            }
        });
    }

    /**
     * Drops any sorting by pointing employeeDayInfos at a new copy of the saved order. The saved
     * array is not handed out by any getter, so every reset returns to the construction order.
     */
    public void resetData() {
        this.employeeDayInfos =
                Arrays.copyOf(this.employeeDayInfosOrignal, this.employeeDayInfosOrignal.length);
    }

    /**
     * One employee row: number, names and flags, plus the per-day entries that
     * sortByShiftStartTime scans for the earliest start.
     */
    public static class EmployeeDayInfo {

        private int empID;
        private String enr;
        private String fName;
        private String lName;
        private boolean availableShift;
        private String userID;
        private String info;
        private EmployeeDay[] employeeDays;
        private boolean myShiftFlag;

        public EmployeeDayInfo(int empID, String enr, String fName, String lName,
                               boolean availableShift, String userID, String info,
                               EmployeeDay[] employeeDays, boolean myShiftFlag) {
            super();
            this.empID = empID;
            this.enr = enr;
            this.fName = fName;
            this.lName = lName;
            this.availableShift = availableShift;
            this.userID = userID;
            this.info = info;
            this.employeeDays = employeeDays;
            this.myShiftFlag = myShiftFlag;
        }

        public String getfName() {
            return fName;
        }

        public String getlName() {
            return lName;
        }

        public int getEmpID() {
            return empID;
        }

        public String getEnr() {
            return enr;
        }

        public boolean isAvailableShift() {
            return availableShift;
        }

        public String getUserID() {
            return userID;
        }

        public String getInfo() {
            return info;
        }

        /**
         * Builds the display name in one of three ways. A row with availableShift set always gives
         * "F L" with no id, whatever the other flags say. With showFirstNameFirst the result is
         * "(7) F L", or just "F L" when hideEmployeeIDs is set. Otherwise the last name leads, as
         * "(7) L F" or "L F". Here 7 is enr, F is fName and L is lName.
         */
        public String getTitle(boolean showFirstNameFirst, boolean hideEmployeeIDs) {
            if (showFirstNameFirst || availableShift) {
                StringBuilder stringBuilder;
                if (availableShift) {
                    stringBuilder = new StringBuilder();
                } else {
                    if (!hideEmployeeIDs) {
                        stringBuilder = new StringBuilder("(");
                        stringBuilder.append(enr).append(") ");
                    } else {
                        stringBuilder = new StringBuilder();
                    }
                }
                return stringBuilder.append(fName).append(" ").append(lName).toString();
            } else {
                StringBuilder stringBuilder;
                if (!hideEmployeeIDs) {
                    stringBuilder = new StringBuilder("(");
                    stringBuilder.append(enr).append(") ");
                } else {
                    stringBuilder = new StringBuilder();
                }
                return stringBuilder.append(lName).append(" ").append(fName).toString();
            }
        }

        public EmployeeDay[] getEmployeeDays() {
            return employeeDays;
        }

        public boolean isMyShiftFlag() {
            return myShiftFlag;
        }

    }

    /**
     * One day entry of an employee row. Its container array is read by sortByShiftStartTime, so it
     * must be non-null when that sort runs.
     */
    public static class EmployeeDay {

        private boolean isAvailable;
        private boolean isCanNotWork;
        private EmployeeContainer[] employeeContainer;
        private String link;
        private boolean isEmployeeAvailability;
        private boolean hasSwapShiftInitiator;
        private boolean hasSwapShiftReceiver;

        public EmployeeDay(boolean isAvailable, boolean isCanNotWork, String link,
                           EmployeeContainer[] employeeContainer,
                           boolean isEmployeeAvailability, boolean hasSwapShiftInitiator, boolean hasSwapShiftReceiver) {
            super();
            this.isAvailable = isAvailable;
            this.isCanNotWork = isCanNotWork;
            this.employeeContainer = employeeContainer;
            this.link = link;
            this.isEmployeeAvailability = isEmployeeAvailability;
            this.hasSwapShiftInitiator = hasSwapShiftInitiator;
            this.hasSwapShiftReceiver = hasSwapShiftReceiver;
        }

        public boolean isAvailable() {
            return isAvailable;
        }

        public boolean isCanNotWork() {
            return isCanNotWork;
        }

        public EmployeeContainer[] getEmployeeContainer() {
            return employeeContainer;
        }

        public String getLink() {
            return link;
        }

        public boolean isEmpAvailability() {
            return isEmployeeAvailability;
        }

        public boolean hasSwapShiftInitiator() {
            return hasSwapShiftInitiator;
        }

        public boolean hasSwapShiftReceiver() {
            return hasSwapShiftReceiver;
        }

    }

    /**
     * A time block within a day, holding the shifts inside it; only startHour and startMin take
     * part in row sorting.
     */
    public static class EmployeeContainer {

        private int startHour;
        private int endHour;
        private int startMin;
        private int endMin;
        private String txt;
        private EmployeeShift[] employeeShifts;

        /**
         * The arguments come in the order start hour, end hour, start minute, end minute, not as a
         * start pair followed by an end pair.
         */
        public EmployeeContainer(int startHour, int endHour, int startMin,
                                 int endMin, String txt, EmployeeShift[] employeeShifts) {
            super();
            this.startHour = startHour;
            this.endHour = endHour;
            this.startMin = startMin;
            this.endMin = endMin;
            this.txt = txt;
            this.employeeShifts = employeeShifts;
        }

        public int getStartHour() {
            return startHour;
        }

        public int getEndHour() {
            return endHour;
        }

        public int getStartMin() {
            return startMin;
        }

        public int getEndMin() {
            return endMin;
        }

        public String getTxt() {
            return txt;
        }

        public EmployeeShift[] getEmployeeShifts() {
            return employeeShifts;
        }

    }

    /**
     * One shift inside a container, carrying its times, its display text and colours, and its
     * request and availability flags.
     */
    public static class EmployeeShift {

        private int shiftID;
        private int startHour;
        private int endHour;
        private int startMin;
        private int endMin;
        private boolean isAbsence;
        private boolean isBreak;
        private boolean isWanted;
        private boolean isUnwanted;
        private boolean isOnDuty;
        private String text;
        private int colorCode;
        private int foregroundColorCode;
        private int orderId;
        private int queueCount;
        private boolean hasShiftRequest;
        private boolean hasShiftRequestAnswer;
        private boolean hasDescription;
        private boolean hasAvailabilityComment;
        private boolean empAvailabilityIsAvailable;
        private boolean empAvailabilityIsUnavailable;

        /**
         * Called only through this() from the full constructor below.
         */
        private EmployeeShift() {
        }

        /**
         * Mind the argument order: colorCode comes early, while foregroundColorCode and isOnDuty
         * come last, after the wanted and unwanted flags.
         */
        public EmployeeShift(int shiftID, int startHour, int endHour,
                             int startMin, int endMin, boolean isAbsence, boolean isBreak, int colorCode,
                             int orderId, int queueCount, String text, boolean hasShiftRequest,
                             boolean hasShiftRequestAnswer,
                             boolean hasDescription, boolean hasAvailabilityComment, boolean empAvailabilityIsAvailable,
                             boolean empAvailabilityIsUnavailable, boolean isWanted,
                             boolean isUnwanted, int foregroundColorCode, boolean isOnDuty) {
            this();
            this.shiftID = shiftID;
            this.startHour = startHour;
            this.endHour = endHour;
            this.startMin = startMin;
            this.endMin = endMin;
            this.isAbsence = isAbsence;
            this.isBreak = isBreak;
            this.colorCode = colorCode;
            this.foregroundColorCode = foregroundColorCode;
            this.orderId = orderId;
            this.queueCount = queueCount;
            this.text = text;
            this.hasShiftRequest = hasShiftRequest;
            this.hasShiftRequestAnswer = hasShiftRequestAnswer;
            this.hasDescription = hasDescription;
            this.hasAvailabilityComment = hasAvailabilityComment;
            this.empAvailabilityIsAvailable = empAvailabilityIsAvailable;
            this.empAvailabilityIsUnavailable = empAvailabilityIsUnavailable;
            this.isWanted = isWanted;
            this.isUnwanted = isUnwanted;
            this.isOnDuty = isOnDuty;
        }

        public int getShiftID() {
            return shiftID;
        }

        public int getStartHour() {
            return startHour;
        }

        public int getEndHour() {
            return endHour;
        }

        public int getStartMin() {
            return startMin;
        }

        public int getEndMin() {
            return endMin;
        }

        public boolean isAbsence() {
            return isAbsence;
        }

        public boolean isBreak() {
            return isBreak;
        }

        public boolean isWanted() {
            return isWanted;
        }

        public boolean isUnwanted() {
            return isUnwanted;
        }

        public boolean isOnDuty() {
            return isOnDuty;
        }

        public String getText() {
            return text;
        }

        /**
         * An absence always shows as Color.RED, whatever colour code was stored.
         */
        public int getColorCode() {
            if (isAbsence)
                return Color.RED;
            return colorCode;
        }

        /**
         * Pairs with getColorCode: an absence always gets white text on its red background.
         */
        public int getForeGroundColorCode() {
            if (isAbsence)
                return Color.WHITE;
            return foregroundColorCode;
        }

        public int getOrderId() {
            return orderId;
        }

        public int getQueueCount() {
            return queueCount;
        }

        public boolean hasShiftRequest() {
            return hasShiftRequest;
        }

        public boolean hasShiftRequestAnswer() {
            return hasShiftRequestAnswer;
        }

        public boolean hasDescription() {
            return hasDescription;
        }

        public boolean hasAvailabilityComment() {
            return hasAvailabilityComment;
        }

        public boolean isEmpAvailabilityIsAvailable() {
            return empAvailabilityIsAvailable;
        }

        public boolean isEmpAvailabilityIsUnavailable() {
            return empAvailabilityIsUnavailable;
        }
    }
}
