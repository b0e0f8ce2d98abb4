package se.peldalor.android.utils;

import se.peldalor.android.objects.EmployeeDayScheduleInfo;

public class ScheduleUtil {

    /**
     * Returns true when nothing on the day counts as work: the day is not an available shift, no
     * employee day is available, and every shift is a break or an absence. A day with no employee
     * days or no shifts therefore counts as absence only.
     */
    public static boolean isDayOnlyAbsence(EmployeeDayScheduleInfo.EmployeeDayInfo employeeDayInfo) {
        // A day is only absence if it doesn't contain anything but breaks & absences
        if(employeeDayInfo.isAvailableShift()) {
            return false;
        }
        for (int i = 0; i < employeeDayInfo.getEmployeeDays().length; i++) {
            EmployeeDayScheduleInfo.EmployeeContainer[] employeeContainers = employeeDayInfo.getEmployeeDays()[i].getEmployeeContainer();
            // If there are one or more real shifts for the employee on this date, the date is not absence only
            if(employeeDayInfo.getEmployeeDays()[i].isAvailable()) {
                return false;
            }
            for (int j = 0; j < employeeContainers.length; j++) {
                EmployeeDayScheduleInfo.EmployeeShift[] shifts = employeeContainers[j].getEmployeeShifts();
                for (int k = 0; k < shifts.length; k++) {
                    if(!shifts[k].isBreak() && !shifts[k].isAbsence()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

}
