/*
 * Shows an employee-side popup that lists a day's schedule entries in a vertical RecyclerView
 * under a date header. The constructor only stores its arguments. onCreate, run by the Dialog
 * framework when the dialog is first shown, inflates popup_employee_day and wires up
 * AdapterDialogDayEmp with the activity, the staffing permissions, the first and last name, the
 * user id and this dialog.
 */
package se.peldalor.android.Views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewEmployee;
import se.peldalor.android.objects.AdapterDialogDayEmp;
import se.peldalor.android.objects.ScheduleDay;
import se.peldalor.android.objects.StaffingPermissions;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class DialogEmpDay extends Dialog {

    private SchemaTimeViewEmployee activity;
    private ArrayList<ScheduleDay> daysList;
    private final StaffingPermissions permissions;
    private final String title;
    private final String fName;
    private final String lName;
    private final String userID;
    private String mDate;
    private Context context;

    /**
     * The list is kept as the same object the caller passed, not a copy.
     */
    public DialogEmpDay(SchemaTimeViewEmployee activity, ArrayList<ScheduleDay> daysList, StaffingPermissions permissions, String title, String fName, String lName, String userID, String date) {
        super(activity);
        this.activity = activity;
        this.daysList = daysList;
        this.permissions = permissions;
        this.title = title;
        this.fName = fName;
        this.lName = lName;
        this.userID = userID;
        this.mDate = date;
        this.context = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, because the window rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_employee_day);
        initAdapter();
    }

    private void initAdapter() {
        RecyclerView rv_employee_day = findViewById(R.id.rv_employee_day);
        BaseTextView days_title = findViewById(R.id.item_day_title);
        rv_employee_day.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_employee_day.setItemAnimator(new DefaultItemAnimator());
        AdapterDialogDayEmp SheetAdapter = new AdapterDialogDayEmp(activity, daysList, permissions, fName, lName, userID, this);
        rv_employee_day.setAdapter(SheetAdapter);
        SheetAdapter.notifyDataSetChanged();
        // The header is filled only when the list has entries; the text is mDate as formatted by
        // DateUtil with the activity as context.
        if(daysList.size() > 0) {
            days_title.setText(DateUtil.lDayWithDateFromDateStr(context, mDate));
        }
    }
}
