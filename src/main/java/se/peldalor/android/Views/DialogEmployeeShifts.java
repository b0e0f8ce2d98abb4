/*
 * Shows a popup with one day's shifts in a vertical RecyclerView through AdapterDialogEmpShifts,
 * with the formatted day as its header. The constructor stores the schedule list, the permissions,
 * an edit flag and the date string. onCreate, run when the dialog is first shown, binds the views
 * and passes the adapter these values together with this dialog.
 */
package se.peldalor.android.Views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.R;
import se.peldalor.android.objects.AdapterDialogEmpShifts;
import se.peldalor.android.objects.ScheduleDay;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.StaffingPermissions;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class DialogEmployeeShifts extends Dialog {

    private GarleLiaActivity activity;
    private RecyclerView rvEmployeeTimings;
    private BaseTextView txtDayName;
    private AdapterDialogEmpShifts mEmpTimingsAdapter = null;
    /**
     * The constructor replaces this empty list with its argument, so the adapter sees whatever the
     * caller passed.
     */
    private ArrayList<ScheduleDay> mScheduleDay = new ArrayList<>();
    private StaffingPermissions mPermissions;
    /**
     * Holds the constructor's canEditShifts value, which goes straight to the adapter.
     */
    private boolean isClickable;
    private String mOverviewDay;

    public DialogEmployeeShifts(GarleLiaActivity activity, ArrayList<ScheduleDay> scheduleDay, StaffingPermissions permissions, boolean canEditShifts, String date) {
        super(activity);
        this.mScheduleDay = scheduleDay;
        this.mPermissions = permissions;
        this.activity = activity;
        this.isClickable = canEditShifts;
        this.mOverviewDay = date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_employee_shifts);
        rvEmployeeTimings = findViewById(R.id.rv_employee_timings);
        txtDayName = findViewById(R.id.item_day_name);
        rvEmployeeTimings.setLayoutManager(new LinearLayoutManager(getContext()));
        rvEmployeeTimings.setItemAnimator(new DefaultItemAnimator());
        mEmpTimingsAdapter = new AdapterDialogEmpShifts(activity, mScheduleDay, mPermissions, isClickable, this);
        rvEmployeeTimings.setAdapter(mEmpTimingsAdapter);
        mEmpTimingsAdapter.notifyDataSetChanged();

        // The header is set whether or not the list has entries.
        txtDayName.setText(DateUtil.lDayWithDateFromDateStr(activity, mOverviewDay));
    }

}
