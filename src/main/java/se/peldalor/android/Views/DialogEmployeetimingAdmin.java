/*
 * Shows a title-less dialog that lists schedule days for one employee shift in a vertical
 * RecyclerView, under a heading with the shift's date formatted by DateUtil. The constructor only
 * stores the activity, schedule list, permissions and shift. onCreate inflates the layout, then
 * hands all four, plus the dialog itself, to AdapterDialogEmpTimingsAdmin to render the rows.
 */
package se.peldalor.android.Views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.ActivityEx;
import se.peldalor.android.R;
import se.peldalor.android.objects.AdapterDialogEmpTimingsAdmin;
import se.peldalor.android.objects.AdminPermissions;
import se.peldalor.android.objects.ScheduleDay;
import se.peldalor.android.objects.ScheduleDayOverview_Day_Shift;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class DialogEmployeetimingAdmin extends Dialog {
	private AdminPermissions mPermissions;	
	private ArrayList<ScheduleDay> mScheduleDay = new ArrayList<>();
	private ScheduleDayOverview_Day_Shift mEmployeeShift;
	private RecyclerView rvEmployeeTimings;
	private BaseTextView txtDayName;
	private ActivityEx activity;
	

	/**
	 * Only keeps references here; no views exist until onCreate runs when the dialog is shown.
	 */
	public DialogEmployeetimingAdmin(ActivityEx activity, ArrayList<ScheduleDay> Schedule, AdminPermissions mPermissions, ScheduleDayOverview_Day_Shift mEmployeeShift) {
		super(activity);
		this.mScheduleDay= Schedule;
		this.mPermissions = mPermissions;
		this.activity= activity;
		this.mEmployeeShift = mEmployeeShift;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_employee_timings);

		rvEmployeeTimings = (RecyclerView) findViewById(R.id.rv_employee_timings);
		txtDayName = (BaseTextView) findViewById(R.id.item_day_name);

		rvEmployeeTimings.setLayoutManager(new LinearLayoutManager(getContext()));
		rvEmployeeTimings.setItemAnimator(new DefaultItemAnimator());
		// The adapter gets the same list the caller passed in, not a copy, along with this dialog
		// instance.
		AdapterDialogEmpTimingsAdmin adapterEmployeesSchedulesAdapterAdmin = new AdapterDialogEmpTimingsAdmin(activity, mScheduleDay, mPermissions, mEmployeeShift, this);
		rvEmployeeTimings.setAdapter(adapterEmployeesSchedulesAdapterAdmin);
		adapterEmployeesSchedulesAdapterAdmin.notifyDataSetChanged();

		// mEmployeeShift and its mDate must be non-null here, since the date string is read
		// directly to build the heading.
		String dayName = DateUtil.lDayWithDateFromDateStr(activity, mEmployeeShift.mDate);
		txtDayName.setText(dayName);
	}
}
