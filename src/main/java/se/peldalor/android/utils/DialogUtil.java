/*
 * Shows a modal dialog with two NumberPickers for hours and minutes and reports the choice through
 * a listener. The short overload supplies ranges of 0–99999 hours and 0–59 minutes. The long one
 * inflates the layout and sets each picker's range and start value. It then wires OK to
 * updateValues with the pickers' current values and Cancel to cancel.
 */
package se.peldalor.android.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import se.peldalor.android.R;

public class DialogUtil {
    /**
     * Callback for the picker dialog: updateValues runs on OK with the selected hours and minutes,
     * cancel runs on Cancel.
     */
    public interface HoursMinutesListener {
        void updateValues(int hours, int minutes);
        void cancel();
    }

    static public void displayHoursMinutesPicker(Activity activity, int defaultHours, int defaultMinutes, HoursMinutesListener listener) {
        displayHoursMinutesPicker(activity, 0, 99999, 0, 59, defaultHours, defaultMinutes, listener);
    }

    static public void displayHoursMinutesPicker(final Activity activity, int minHours, int maxHours, int minMinutes, int maxMinutes,
                                                 int defaultHours, int defaultMinutes, final HoursMinutesListener listener) {
        LinearLayout llChooseNumber = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.numberpicker_hours_minutes, null);
        final NumberPicker npickHours = (NumberPicker) llChooseNumber.findViewById(R.id.numberpicker_hours);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change by scrolling or tapping rather than typing.
        npickHours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npickHours.setMinValue(minHours);
        npickHours.setMaxValue(maxHours);
        npickHours.setValue(defaultHours);
        final NumberPicker npickMinutes = (NumberPicker) llChooseNumber.findViewById(R.id.numberpicker_minutes);
        npickMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npickMinutes.setMinValue(minMinutes);
        npickMinutes.setMaxValue(maxMinutes);
        npickMinutes.setValue(defaultMinutes);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(llChooseNumber);

        // Non-cancelable, so a back press or a tap outside does not close the dialog; it closes
        // through OK or Cancel, which both notify the listener.
        alertDialogBuilder.setCancelable(false).setPositiveButton(activity.getString(R.string.generic_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Values are read at click time, so the listener receives what the user
                        // scrolled to rather than the defaults.
                        listener.updateValues(npickHours.getValue(), npickMinutes.getValue());
                    }
                }).setNegativeButton(activity.getString(R.string.generic_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
