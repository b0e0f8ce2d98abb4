/*
 * Wraps the platform DatePickerDialog so callers get the picked date as plain year, month and day
 * integers through OnDateSetListener. Each public constructor stores the context and listener
 * through the private constructor and then builds the dialog at once, so show() only displays a
 * dialog that is already set up. The first date can come from separate fields, a Calendar or a
 * Date, and one form also takes optional lower and upper bounds in epoch milliseconds.
 */
package se.peldalor.android.Pickers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DeviceDatePicker {

    public interface OnDateSetListener {
        /**
         * Receives the chosen date with the picker's zero-based month, so March arrives as 2.
         */
        void onDateSet(int year, int month, int day);
    }

    private Context mContext;
    private OnDateSetListener mListener;
    /**
     * Built once per instance in createDatePickerDialog and reused by each call to show().
     */
    private DatePickerDialog mDatePickerDialog;

    private DeviceDatePicker(Context context, OnDateSetListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * @param minDate minDate in milliseconds
     * @param maxDate maxDate in milliseconds
     */
    public DeviceDatePicker(Context context, OnDateSetListener listener, long minDate, long maxDate, int selectedYear, int selectedMonth, int selectedDay) {
        this(context, listener);
        createDatePickerDialog(minDate, maxDate, selectedYear, selectedMonth, selectedDay);
    }

    public DeviceDatePicker(Context context, OnDateSetListener listener, int selectedYear, int selectedMonth, int selectedDay) {
        this(context, listener);
        createDatePickerDialog(selectedYear, selectedMonth, selectedDay);
    }

    public DeviceDatePicker(Context context, OnDateSetListener listener, Calendar calendar) {
        this(context, listener);
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so the fields
        // pass through unchanged.
        createDatePickerDialog(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public DeviceDatePicker(Context context, OnDateSetListener listener, Date date) {
        this(context, listener);
        // The Date is read in the default time zone, so a moment near midnight can land on a
        // different day than it would in another zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        createDatePickerDialog(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        if (mDatePickerDialog != null)
            mDatePickerDialog.show();
    }

    private void createDatePickerDialog(int selectedYear, int selectedMonth, int selectedDay) {
        // Passing zero for both bounds means the five-argument overload applies neither limit.
        createDatePickerDialog(0, 0, selectedYear, selectedMonth, selectedDay);
    }

    /**
     * @param minDate minDate in milliseconds
     * @param maxDate maxDate in milliseconds
     */
    private void createDatePickerDialog(long minDate, long maxDate, int selectedYear, int selectedMonth, int selectedDay) {
        mDatePickerDialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        if (mListener != null) {
                            // Before Lollipop the result is forwarded only while the picker view
                            // is still on screen, so a callback that arrives after it has left the
                            // screen is dropped; from Lollipop on every callback is forwarded.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                                if( datepicker.isShown() ){
                                    mListener.onDateSet(selectedYear,selectedMonth, selectedDay);
                                }
                            }else{
                                mListener.onDateSet(selectedYear,selectedMonth, selectedDay);
                            }
                        }
                    }
                },
                selectedYear,
                selectedMonth,
                selectedDay
        );

        // Only positive values set a bound, so 0 means no limit, and a bound at or before the
        // epoch cannot be set.
        if (minDate > 0)
            mDatePickerDialog.getDatePicker().setMinDate(minDate);

        if (maxDate > 0)
            mDatePickerDialog.getDatePicker().setMaxDate(maxDate);
    }
}
