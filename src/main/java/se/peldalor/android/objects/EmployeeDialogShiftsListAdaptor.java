/*
 * Adapts an array of shifts to list rows, each showing a zero-padded time range and the shift
 * text.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import se.peldalor.android.R;
import se.peldalor.android.objects.EmployeeDayScheduleInfo.EmployeeShift;

public class EmployeeDialogShiftsListAdaptor extends ArrayAdapter<EmployeeShift> {

    /**
     * The same array handed to the superclass; getView indexes it directly by position.
     */
    private final EmployeeShift[] shifts;
    /**
     * These are overwritten on every getView call, so they only ever refer to the views of the
     * most recently built row.
     */
    private TextView tvShiftTime;
    private TextView tvShiftTitle;

    public EmployeeDialogShiftsListAdaptor(Context context, int textViewResourceId,
                                           EmployeeShift[] shifts) {
        // The superclass gets the same items, so its own count matches the shifts array. The
        // rows here are read from the shifts array.
        super(context, textViewResourceId, shifts);
        this.shifts = shifts;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmployeeShift empShift = shifts[position];
        // A new row is inflated on every call rather than reusing convertView. Passing false
        // leaves attaching the row to the list.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.row_item, parent, false);
        tvShiftTime = (TextView) item.findViewById(R.id.tv_select_shift_time);
        tvShiftTitle = (TextView) item.findViewById(R.id.tv_select_shift_title);
        // Each value below 10 gets a leading zero, so start 8:5 and end 17:0 become "08:05 -
        // 17:00".
        String time = "" + (empShift.getStartHour() < 10 ? "0" + empShift.getStartHour()
                : empShift.getStartHour()) + ":"
                + (empShift.getStartMin() < 10 ? "0" + empShift.getStartMin()
                : empShift.getStartMin()) + " - "
                + (empShift.getEndHour() < 10 ? "0" + empShift.getEndHour()
                : empShift.getEndHour()) + ":"
                + (empShift.getEndMin() < 10 ? "0" + empShift.getEndMin()
                : empShift.getEndMin());
        // The time range goes into the view with id tv_select_shift_title, and the shift text into
        // the one with id tv_select_shift_time.
        tvShiftTitle.setText(time);
        tvShiftTime.setText(empShift.getText());
        return item;
    }
}
