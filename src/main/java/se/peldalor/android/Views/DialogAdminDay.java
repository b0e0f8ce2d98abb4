/*
 * Shows an admin popup that lists a day's schedule entries in a vertical RecyclerView, with the
 * formatted date as its header. The constructor only stores its arguments. The views and
 * AdapterDialogDay are created in onCreate, which the Dialog framework runs the first time the
 * dialog is shown. The adapter gets the activity, the permissions, the person's first and last
 * name, the user id and this dialog itself.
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
import se.peldalor.android.SchemaTimeViewActivity;
import se.peldalor.android.objects.AdapterDialogDay;
import se.peldalor.android.objects.AdminPermissions;
import se.peldalor.android.objects.ScheduleDay;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class DialogAdminDay extends Dialog {

    private SchemaTimeViewActivity activity;
    private ArrayList<ScheduleDay> daysList;
    private final AdminPermissions permissions;
    private final String title;
    private final String fName;
    private final String lName;
    private final String userID;
    private String mDate;
    private Context context;

    /**
     * The activity serves as the Dialog's context and also as the context used to format the date.
     */
    public DialogAdminDay(SchemaTimeViewActivity activity, ArrayList<ScheduleDay> daysList, AdminPermissions permissions, String title, String fName, String lName, String userID, String date) {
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
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_employee_day);
        initAdapter();
    }

    private void initAdapter() {
        RecyclerView rv_employee_day = findViewById(R.id.rv_employee_day);
        BaseTextView days_title = findViewById(R.id.item_day_title);
        rv_employee_day.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_employee_day.setItemAnimator(new DefaultItemAnimator());
        AdapterDialogDay SheetAdapter = new AdapterDialogDay(activity, daysList, permissions, fName, lName, userID, this);
        rv_employee_day.setAdapter(SheetAdapter);
        SheetAdapter.notifyDataSetChanged();
        // With an empty list the header keeps the layout's default text and the date is not shown.
        if(daysList.size() > 0) {
            days_title.setText(DateUtil.lDayWithDateFromDateStr(context, mDate));
        }
    }
}
