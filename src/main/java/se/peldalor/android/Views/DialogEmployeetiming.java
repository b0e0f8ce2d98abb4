/*
 * Shows a popup that lists schedule entries through AdapterDialogEmpTimings, with a header taken
 * from the mDate of a ScheduleDayOverview_Day_Shift. The constructor only stores its arguments.
 * onCreate, run when the dialog is first shown, inflates popup_employee_timings, sets a vertical
 * layout and an item animator, then attaches the adapter, which also receives this dialog.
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
import se.peldalor.android.objects.AdapterDialogEmpTimings;
import se.peldalor.android.objects.ScheduleDay;
import se.peldalor.android.objects.ScheduleDayOverview_Day_Shift;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.StaffingPermissions;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class DialogEmployeetiming extends Dialog {

    private GarleLiaActivity activity;
    /**
     * The constructor overwrites this with its argument, so the starting empty list never reaches
     * the adapter.
     */
    private ArrayList<ScheduleDay> mScheduleDay = new ArrayList<>();
    private StaffingPermissions mPermissions;
    /**
     * Must be non-null by the time onCreate runs, because its mDate is read for the header.
     */
    ScheduleDayOverview_Day_Shift overview_day;

    public DialogEmployeetiming(GarleLiaActivity activity, ArrayList<ScheduleDay> scheduleDay, StaffingPermissions permissions, ScheduleDayOverview_Day_Shift overview_day) {
        super(activity);
        this.mScheduleDay = scheduleDay;
        this.mPermissions = permissions;
        this.activity = activity;
        this.overview_day = overview_day;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since window features must be requested before content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_employee_timings);
        RecyclerView rv_employee_timings = findViewById(R.id.rv_employee_timings);
        BaseTextView item_day_name = findViewById(R.id.item_day_name);
        rv_employee_timings.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_employee_timings.setItemAnimator(new DefaultItemAnimator());
        AdapterDialogEmpTimings SheetAdapter = new AdapterDialogEmpTimings(activity, mScheduleDay, mPermissions, this);
        rv_employee_timings.setAdapter(SheetAdapter);
        SheetAdapter.notifyDataSetChanged();
        item_day_name.setText(DateUtil.lDayWithDateFromDateStr(activity, overview_day.mDate));
    }
}
