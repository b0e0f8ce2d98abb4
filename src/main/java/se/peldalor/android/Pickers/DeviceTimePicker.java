/*
 * Wraps TimePickerDialog in 24-hour mode and forwards the chosen hour and minute to
 * OnTimeSetListener; the constructor builds the dialog at once, so show() only displays it.
 */
package se.peldalor.android.Pickers;

import android.app.TimePickerDialog;
import android.content.Context;

public class DeviceTimePicker {

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minutes);
    }

    private Context mContext;
    private OnTimeSetListener mListener;
    private TimePickerDialog mTimePickerDialog;

    private DeviceTimePicker(Context context, OnTimeSetListener listener) {
        mContext = context;
        mListener = listener;
    }

    public DeviceTimePicker(Context context, OnTimeSetListener listener, int selectedHour, int selectedMinute) {
        this(context, listener);
        createTimePickerDialog(selectedHour, selectedMinute);
    }

    public void show() {
        if (mTimePickerDialog != null)
            mTimePickerDialog.show();
    }

    /**
     * The first argument becomes the dialog's starting hour and the second its starting minute;
     * the final true selects the 24-hour view.
     */
    private void createTimePickerDialog(int selectedYear, int selectedMonth) {
        mTimePickerDialog = new TimePickerDialog(mContext,
                (timepicker, selectedHour, selectedMinute) -> {
                    // With a null listener the selection is silently dropped.
                    if (mListener != null) {
                        mListener.onTimeSet(selectedHour, selectedMinute);
                    }
                },
                selectedYear,
                selectedMonth,
                true
        );

    }
}
