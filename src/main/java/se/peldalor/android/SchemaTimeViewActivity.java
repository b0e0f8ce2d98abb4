/*
 * Shows one day of the staff schedule as two side-by-side lists that share the same day data, with
 * date stepping, a date picker, a filter screen and an actions menu. onCreate restores the filter
 * from preferences and the day from saved state, then builds both adapters. If no employee is
 * cached, it fetches one first; doGetEmployee then calls initNetworkCalls, which loads the day
 * overview and, once per screen, the admin permissions. Each successful DoGetShiftsOverview
 * replaces the static day data and calls resetData, which sorts it and pushes it to both adapters
 * and the time header. The async tasks share the inherited mLoading and mDestroyed flags with the
 * activity.
 */
package se.peldalor.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.SchemaFilterActivity.FilterState;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.ActMenuItem.ActMenuType;
import se.peldalor.android.objects.AdminPermissions;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DataFlutter;
import se.peldalor.android.objects.DataUtil;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.EmployeeDayDataAdapter;
import se.peldalor.android.objects.EmployeeDayScheduleInfo;
import se.peldalor.android.objects.MySchemaSpinnerItems;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.ReloadSchemaView;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.StaffingSettings;
import se.peldalor.android.objects.TimeBarBackgroundTime;
import se.peldalor.android.objects.TimeBarHeader;
import se.peldalor.android.objects.TimeBarView;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.ScheduleUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;

public class SchemaTimeViewActivity extends se.peldalor.android.objects.GarleLiaActivity implements ActionsMenuView.ActMenuInterface, AdapterView.OnItemSelectedListener, ReloadSchemaView  {

    /**
     * Bundle key for the shown day as epoch milliseconds; written in onSaveInstanceState and read
     * back in onCreate so a recreated screen keeps its day.
     */
    private static final String SELECTED_DATE = "selecleddate";

    /**
     * View type read from the "ViewChange" preferences. It only seeds Defines.schemaMonthWeekType
     * when that is still -1.
     */
    int getMySpinnerSelection;
    ArrayList<MySchemaSpinnerItems> spinnerItems;
    /**
     * Toolbar item ids, given to ToolbarMenuItem in onCreate and matched again in
     * ToolBarMenuListener.
     */
    private final int TOOLBARMENUITEM_ACTMENU = 1;
    private final int TOOLBARMENUITEM_FILTER = 2;
    /**
     * Null until GetAdminPermissions succeeds. It decides whether the adapters allow editing
     * availability and whether the new-shift entry appears in the actions menu.
     */
    public AdminPermissions mPermissionsAdmin;

    /**
     * Static, so it outlives this activity instance and is visible to later ones. onCreate hands
     * its current value, possibly null, to the adapters. DoGetShiftsOverview replaces it on every
     * success.
     */
    private static EmployeeDayScheduleInfo data;

    private RecyclerView recyclerViewLeft;
    private RecyclerView recyclerViewRight;
    private EmployeeDayDataAdapter adapterLeft;
    private EmployeeDayDataAdapter adapterRight;
    private TextView tvNumEmployees;
    private BaseTextView tvSelectedDate;
    private FilterState filterState;
    /**
     * Loaded lazily by GetStaffingSettingsAdmin the first time an available shift is to be
     * created; its hidden employee id is sent with that shift.
     */
    private StaffingSettings mStaffingSettingsAdmin;
    private ActionsMenuView mActionsMenuView;
    /**
     * Day chosen in the new-shift picker, kept as Calendar fields (month is 0-based) and turned
     * into a request string by getDateStrInWSFormat.
     */
    private int mPickDateYear, mPickDateMonth, mPickDateDay;
    private Spinner mSpinnerMyShift;
    /**
     * Day on screen. It is mutated in place by onCreate and dateUpdatedNotify, and is read lazily
     * by requests through getFormattedDateForRequest.
     */
    private Date date;

    /**
     * Sets date before onCreate runs, so onCreate can call setTime on it when restoring saved
     * state.
     */
    public SchemaTimeViewActivity(){
        super();
        date = DataUtil.getDate();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(SELECTED_DATE, date.getTime());
    }

    /**
     * Request-format string for the shown day. It is used both as the server request parameter and
     * as the date stamped on the loaded data.
     */
    private String getFormattedDateForRequest(){
        return DateUtil.dateFromDate(this, date);
    }

    /**
     * Sets up the toolbar, the actions menu and the page spinner, then restores the filter and the
     * day. The adapters are created before any network call, so the lists exist (possibly empty)
     * when the first response arrives.
     */
    @SuppressWarnings("unchecked")
    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_time_bar);

        setChildContext(this);
        setToolbarTitle(getString(R.string.schema_spinner_dayview));
        setContentLayout((ViewGroup) findViewById(R.id.ll_time_view_root));
        showLeftMenuIcon();

        ArrayList<ToolbarMenuItem> toolbarMenuItems = new ArrayList<ToolbarMenuItem>();
        toolbarMenuItems.add( new ToolbarMenuItem(TOOLBARMENUITEM_FILTER,R.drawable.nav_bar_filter) );
        toolbarMenuItems.add( new ToolbarMenuItem(TOOLBARMENUITEM_ACTMENU,R.drawable.menu_open_dots) );

        setToolbarMenuItems(toolbarMenuItems);
        setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

        mActionsMenuView = (ActionsMenuView) findViewById(R.id.actionsmenuview);
        mActionsMenuView.setActMenuInterface(this);

        mSpinnerMyShift = (Spinner) findViewById(R.id.spinner_day_view_month_week);

        // The filter is persisted as JSON under "ScheduleFilter"; an empty string or unparsable
        // JSON falls back to a default FilterState.
        SharedPreferences preferences = getSharedPreferences("ScheduleFilter", MODE_PRIVATE);
        String savedFilterState = preferences.getString("ScheduleFilter", "");
        if (savedFilterState.length() > 0){
            try {
                filterState = new Gson().fromJson(savedFilterState, SchemaFilterActivity.FilterState.class);
            } catch (Exception e) {
                filterState = new FilterState();
            }
        } else {
            filterState = new FilterState();
        }

        // Saved millis override the constructor's default day.
        if (savedInstanceState != null) {
            long savedDate = savedInstanceState.getLong(SELECTED_DATE);
            date.setTime(savedDate);
        }

        SharedPreferences prefs = getSharedPreferences("ViewChange", Context.MODE_PRIVATE);
        getMySpinnerSelection = prefs.getInt("SchemaViewChange", Defines.SCHEDULE_DAY);//Read stored value for View type

        //Spinner for selention of page: Day,Week
        spinnerItems = new ArrayList<MySchemaSpinnerItems>();
        // The list built on the line above is replaced here; only this result reaches the adapter.
        spinnerItems = Utility.getSpinnerItems( this , false);

        //The first time the picker is set with the value from getMySpinnerSelection; after that with the value from schemaMonthWeekType
        if( Defines.schemaMonthWeekType == -1 ){
            Defines.schemaMonthWeekType = getMySpinnerSelection;
        }

        // The four-argument ArrayAdapter uses spinner_information_month for the dropdown rows,
        // with each item's text in txt_info. getView always inflates spinner_schedule_page_select,
        // so the closed spinner shows the same layout for every position.
        ArrayAdapter dataAdapterInsp = new ArrayAdapter<MySchemaSpinnerItems>(this, R.layout.spinner_information_month, R.id.txt_info, spinnerItems){
            @SuppressLint("ViewHolder")
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent){
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                );
                return inflater.inflate(R.layout.spinner_schedule_page_select, parent, false);
            }
        };

        mSpinnerMyShift.setAdapter(dataAdapterInsp);
        mSpinnerMyShift.setOnItemSelectedListener(this);

        //Selection is per id of type of page
        mSpinnerMyShift.setSelection(Utility.getIndexById(Defines.schemaMonthWeekType, spinnerItems));
        // Cleared so async tasks started from here deliver their results; onDestroy sets it again.
        mDestroyed = false;

        mStaffingSettingsAdmin = null;

        recyclerViewLeft = findViewById(R.id.employee_recycler_view_left);
        recyclerViewRight = findViewById(R.id.employee_recycler_view_right);
        tvSelectedDate = findViewById(R.id.tv_selected_date);
        tvNumEmployees = findViewById(R.id.tv_num_employees);

        // Left and right adapters differ only in the second flag, and both read the same filter
        // flags. On a first creation mPermissionsAdmin is still null, so edit availability starts
        // false until GetAdminPermissions updates both adapters.
        adapterLeft = new EmployeeDayDataAdapter(data, true, filterState.isToExcludeAbsence(), filterState.isToIncludeSecondery(), this,false,
                mPermissionsAdmin != null && mPermissionsAdmin.mEditAvailability, true);
        adapterRight = new EmployeeDayDataAdapter(data, false, filterState.isToExcludeAbsence(), filterState.isToIncludeSecondery(),this, false,
                mPermissionsAdmin != null && mPermissionsAdmin.mEditAvailability, true);

        LinearLayoutManager layoutManagerLeft = new LinearLayoutManager(this);
        recyclerViewLeft.setLayoutManager(layoutManagerLeft);
        recyclerViewLeft.setAdapter(adapterLeft);

        LinearLayoutManager layoutManagerRight = new LinearLayoutManager(this);
        recyclerViewRight.setLayoutManager(layoutManagerRight);
        recyclerViewRight.setAdapter(adapterRight);
        tvSelectedDate.setText( DateUtil.lWeekDayWithMonthFromDate(this ,  this.date ));

        // The employee must be known before the overview is requested. doGetEmployee calls
        // initNetworkCalls after any response unless the screen was destroyed.
        if( Data.getInstance().mEmployee == null) {
            new doGetEmployee().executeWithFreshToken(getApplicationContext());
        } else {
            initNetworkCalls();
        }

        setListeners();
    }

    /**
     * Always reloads the day overview with the current filter. Permissions are requested only
     * while none have been loaded.
     */
    private void initNetworkCalls() {
        new DoGetShiftsOverview( filterState.getSelectedFilters() ,filterState.getSelectedEmployeesFilters() , filterState.isToIncludeSecondery(),filterState.isToIncludeUnscheduledEmployees()
        ).executeWithFreshToken(getApplicationContext());

        if (mPermissionsAdmin == null) {
            new GetAdminPermissions().executeWithFreshToken(getApplicationContext());
        }
    }

    /**
     * Sets the new day before starting the request, because the task reads date only later in
     * doInBackground. The label changes at once, before the data arrives.
     */
    private  void dateUpdatedNotify( long timeInMillis ){
        date.setTime(timeInMillis);
        new DoGetShiftsOverview(filterState.getSelectedFilters(), filterState.getSelectedEmployeesFilters(),filterState.isToIncludeSecondery(), filterState.isToIncludeUnscheduledEmployees()
        ).executeWithFreshToken(getApplicationContext());
        tvSelectedDate.setText(DateUtil.lWeekDayWithMonthFromDate(this, date));
    }

    private void setListeners() {
        tvSelectedDate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (date == null) return;

                // The picker opens on the shown day; Calendar.MONTH is 0-based, matching what the
                // picker reports back.
                GregorianCalendar gCal = new GregorianCalendar();
                gCal.setTime( date );
                final int dYear = gCal.get(Calendar.YEAR);
                final int dMonth = gCal.get(Calendar.MONTH);
                final int dDay = gCal.get(Calendar.DAY_OF_MONTH);

                DeviceDatePicker timePicker = new DeviceDatePicker(SchemaTimeViewActivity.this, new DeviceDatePicker.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        // Midnight local time of the picked day becomes the new shown day.
                        GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, day, 0, 0);
                        dateUpdatedNotify(gregorianCalendar.getTime().getTime());
                    }
                }, dYear, dMonth, dDay);
                timePicker.show();
            }
        });

        findViewById(R.id.ib_next_date).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int, then widens to long when
                // added to the millis. For example, 1,000,000,000,000 becomes 1,000,086,400,000.
                dateUpdatedNotify(SchemaTimeViewActivity.this.date.getTime() + 24 * 60 * 60 * 1000);
            }
        });

        findViewById(R.id.ib_previous_date).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dateUpdatedNotify(SchemaTimeViewActivity.this.date.getTime() - 24 * 60 * 60 * 1000);

            }
        });

        // Keeps the two lists vertically aligned. Each list forwards its dy to the other only
        // while its own state is not idle, which means the user is dragging or it is flinging. The
        // other list stays idle during scrollBy, so its listener does not echo the delta back.
        recyclerViewRight.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last scroll state reported for this list; starts at 0, the idle state.
            int state;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                state = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (state != RecyclerView.SCROLL_STATE_IDLE)
                    recyclerViewLeft.scrollBy(1, dy);
            }
        });
        recyclerViewLeft.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int state;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                state = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (state != RecyclerView.SCROLL_STATE_IDLE)
                    recyclerViewRight.scrollBy(1, dy);
            }
        });
    }

    /**
     * Request 1 is the filter screen. Codes 1001 to 1010 only trigger a server reload; the
     * new-shift screens in this class use 1001.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Here data is the result Intent parameter, which shadows the static field; the
                // static one is named with its class below.
                if (data != null) {
                    try {
                        Gson gson = new Gson();
                        // Parses the returned filter and persists it under the same key onCreate
                        // reads, so the choice survives a restart.
                        filterState = gson.fromJson(data.getStringExtra("KEY_FILTER_STATE"), SchemaFilterActivity.FilterState.class);
                        SharedPreferences preferences = getSharedPreferences("ScheduleFilter", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        String toSave = gson.toJson(filterState);
                        editor.putString("ScheduleFilter", toSave);
                        editor.commit();
                    }catch( Exception ex ){
                        filterState = new FilterState();
                        filterState.setIsToRequestNewServerData(null);
                    }

                    // Either re-fetches from the server or only re-sorts and redraws locally. The
                    // local path needs loaded data because resetData dereferences it.
                    if (filterState.isToRequestNewServerData()) {
                        new DoGetShiftsOverview( filterState.getSelectedFilters() ,filterState.getSelectedEmployeesFilters(), filterState.isToIncludeSecondery(),filterState.isToIncludeUnscheduledEmployees()
                        ).executeWithFreshToken(getApplicationContext());
                    } else if (SchemaTimeViewActivity.data != null) {
                        resetData();
                    }
                }
                break;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
                reloadSchemaView(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Set before super so pending tasks' onPostExecute returns early instead of touching the
        // views of a destroyed screen.
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MySchemaSpinnerItems item = (MySchemaSpinnerItems) parent.getItemAtPosition(position);
        int iId = item.mId;
        if( iId == Defines.SCHEDULE_DAY ){
            Defines.schemaMonthWeekType = Defines.SCHEDULE_DAY;
            //If we are at this activity already we should clear focus from spinner
            if( mSpinnerMyShift.hasFocus() ) {
                mSpinnerMyShift.clearFocus();
            }

        }else if( iId == Defines.SCHEDULE_WEEK ){
            Defines.schemaMonthWeekType = Defines.SCHEDULE_WEEK;//Select week
            Intent intent = new Intent(getBaseContext(),SchemaWeekViewAdmin.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Sorts the list in place and returns the same list. Type 2 compares first names and type 4
     * last names, both case-insensitive; type 8 compares employee ids, so 5 versus 12 gives -7 and
     * 5 comes first. Any other type compares as equal, and Collections.sort is stable, so the
     * existing order is kept.
     */
    private ArrayList<EmployeeDayScheduleInfo.EmployeeDayInfo> sortEmployee(ArrayList<EmployeeDayScheduleInfo.EmployeeDayInfo> list, final int sortType) {
        Collections.sort(list, new Comparator<EmployeeDayScheduleInfo.EmployeeDayInfo>() {
            @Override
            public int compare(EmployeeDayScheduleInfo.EmployeeDayInfo o1, EmployeeDayScheduleInfo.EmployeeDayInfo o2) {
                switch (sortType) {
                    case 2:
                        return o1.getfName().compareToIgnoreCase(o2.getfName());
                    case 4:
                        return o1.getlName().compareToIgnoreCase(o2.getlName());
                    case 8:
                        return o1.getEmpID() - o2.getEmpID();
                }
                return 0;
            }
        });

        return list;
    }

    /**
     * Needs non-null data. It updates the count label, reorders data by the filter's day-view
     * sorting code, and rebinds both adapters and the hour range of the header and background.
     */
    private void resetData() {
        tvNumEmployees.setText("( " + numEmployeesWithSchedule() + " )");

        switch (filterState.getSortingTypeDayView()) {
            // Code 1 calls data.resetData instead of sorting.
            case 1:
                data.resetData();
                break;
            case 2:
                // The last-name sort runs first and the first-name sort last, so the order the
                // lists show is what the first-name call leaves. Case 4 is the reverse.
                data.sortByLName(1);
                data.sortByFName(1);
                break;
            case 4:
                data.sortByFName(1);
                data.sortByLName(1);
                break;
            case 8:
                data.sortByEmpID();
                break;
            case 16:
                data.sortByShiftStartTime(1);
                break;
        }

        // The second flag is false only for sorting code 4, and both adapters get identical
        // arguments so the two columns stay row-aligned.
        adapterLeft.swap(data, filterState.getSortingTypeDayView() != 4, filterState.isToExcludeAbsence(), filterState.isToIncludeSecondery());
        adapterRight.swap(data, filterState.getSortingTypeDayView() != 4, filterState.isToExcludeAbsence(), filterState.isToIncludeSecondery());
        // Header and background get the same start and end hours, so hour labels line up with the
        // hour grid behind the bars.
        TimeBarHeader tbh = findViewById(R.id.tbh_header);
        tbh.setStartEnd(data.getStarHr(), data.getEndHr());
        TimeBarBackgroundTime tbbt = findViewById(R.id.tbh_background);
        tbbt.setStartEnd(data.getStarHr(), data.getEndHr());
    }

    /**
     * The flag is cleared before reloading, so returning from that page reloads once rather than
     * on every resume.
     */
    @Override protected void onResume() {
        super.onResume();
        if (DataFlutter.getInstance().getOpenedFlutterPage()) {
            DataFlutter.getInstance().setOpenedFlutterPage(false);
            reloadSchemaView(true);
        }
    }

    @Override
    public void actMenuItemClicked(ActMenuItem aMenuItem) {
        switch (aMenuItem.mType) {
            
            case ACTMENU_WEEK_NEW_SHIFT:
                setNewShiftDate(false);
                break;
            case ACTMENU_SCHEDULE_NEW_AVAILABLE_SHIFT:
                // Without staffing settings, the task fetches them and, because of its true flag,
                // opens the date picker itself on success.
                if( mStaffingSettingsAdmin == null )
                    new GetStaffingSettingsAdmin(true ).executeWithFreshToken(this);
                else {
                    setNewShiftDate(true);
                }

                break;
            case ACTMENU_UPDATE_PAGE:
                // Ignores a manual refresh while any task has mLoading set.
                if( mLoading ) {
                    return;
                }
                reloadSchemaView(true);
                break;
            case ACTMENU_WEEKMONTH_INTEREST:

                // Each request screen receives the shown day as a Calendar extra, so it opens on
                // that day rather than today.
                Intent interestIntent = new Intent(getChildContext(), InterestRequestsActivity.class);
                Calendar cal = Calendar.getInstance();
                cal.setTime( date);
                interestIntent.putExtra(Defines.WEEK_DAY_CALENDER, cal);
                startActivity(interestIntent);

                break;
            case ACTMENU_WEEKMONTH_ABSENCE:

                Intent absenceIntent = new Intent(getChildContext(), RequestAbsenceActivity.class);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime( date);
                absenceIntent.putExtra(Defines.WEEK_DAY_CALENDER, cal2);
                startActivity(absenceIntent);

                break;
            case ACTMENU_WEEKMONTH_ABSENCE_ANNOUNCEMENT:

                Intent intent = new Intent(getChildContext(), AbsenceAnnouncementActivity.class);
                Calendar cal4 = Calendar.getInstance();
                cal4.setTime( date);
                intent.putExtra(Defines.WEEK_DAY_CALENDER, cal4);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * The picker starts at today, not at the shown day. An available shift is opened as an empty
     * cell of the hidden employee from the staffing settings; a normal new shift uses EmpId 0 and
     * ShiftId -1. Both paths use request code 1001, so coming back reloads the day.
     */
    private void setNewShiftDate(final boolean availableShift) {
        // The available-shift path needs the hidden employee id; without settings it does nothing.
        if(availableShift && mStaffingSettingsAdmin == null)
            return;
        Calendar c = Calendar.getInstance();
        mPickDateYear = c.get(Calendar.YEAR);
        mPickDateMonth = c.get(Calendar.MONTH);
        mPickDateDay = c.get(Calendar.DAY_OF_MONTH);

        DeviceDatePicker timePicker = new DeviceDatePicker( getChildContext(),
                new DeviceDatePicker.OnDateSetListener() {

                    @Override
                    public void onDateSet(int year, int month, int day) {
                        mPickDateDay = day;
                        mPickDateMonth = month;
                        mPickDateYear = year;
                        if (availableShift) {
                            Intent intent = new Intent(SchemaTimeViewActivity.this, EditShiftActivity.class);
                            intent.putExtra("ActualDate", getDateStrInWSFormat());
                            intent.putExtra("EmpId", mStaffingSettingsAdmin.mHiddenEmployeeId);
                            intent.putExtra("EmployeeName", SchemaTimeViewActivity.this.getString(R.string.schedule_hidden_employee_name));
                            intent.putExtra("FromAvailableShifts", false);
                            intent.putExtra("is_new_shift", false);
                            intent.putExtra("is_shift_empty_cell", true);
                            intent.putExtra("ShiftId", 0);
                            intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin != null && mPermissionsAdmin.mModifyOnDutyShifts);
                            startActivityForResult(intent, 1001);
                        } else {
                            Intent intent = new Intent(SchemaTimeViewActivity.this, EditShiftActivity.class);
                            intent.putExtra("ActualDate", getDateStrInWSFormat());
                            intent.putExtra("EmpId", 0);
                            intent.putExtra("EmployeeName", "");
                            intent.putExtra("FromAvailableShifts", false);
                            intent.putExtra("is_new_shift", true);
                            intent.putExtra("ShiftId", -1);
                            intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin.mModifyOnDutyShifts);
                            startActivityForResult(intent, 1001);
                        }
                    }

                }, mPickDateYear, mPickDateMonth, mPickDateDay);
        timePicker.show();

    }

    /**
     * Builds the picked day at 00:00:00 local time and formats it like getFormattedDateForRequest
     * does.
     */
    private String getDateStrInWSFormat() {
        Calendar cal = Calendar.getInstance();
        cal.set(mPickDateYear, mPickDateMonth, mPickDateDay, 0, 0, 0);
        return DateUtil.dateFromDate(this, cal.getTime());
    }

    /**
     * Loads the current user's employee into the shared Data singleton. A non-network failure with
     * a response text stores a placeholder employee with group and employee id 0. A failure with
     * empty text only shows a toast.
     */
    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            // mLoading is shared with the other tasks, so whichever task finishes first clears it.
            mLoading = true;
            mProgress = Utility.createProgressDialog(SchemaTimeViewActivity.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... aParam) {
            NetCom lWebServiceCom = new NetCom(SchemaTimeViewActivity.this);
            return lWebServiceCom.getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        protected void onPostExecute(NetComResponse aResponse) {
            // After destroy it returns before dismissing the dialog or chaining initNetworkCalls.
            if (mDestroyed) {
                return;
            }
            mLoading = false;
            mProgress.dismiss();
            if (aResponse.mResponse == NetComEnum.SUCCESS) {
                Data.getInstance().mEmployee = (Employee) aResponse.mResponseObject;
            } else if (aResponse.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(),
                        R.string.employee_fetchingemployeefailed,
                        Toast.LENGTH_LONG).show();
            } else if (aResponse.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SchemaTimeViewActivity.this);
            } else {
                if (!aResponse.mResponseText.equals("")) {
                    Employee lEmployee = new Employee();
                    lEmployee.mEmployeeGroupId = 0;
                    lEmployee.mEmployeeId = 0;
                    Data.getInstance().mEmployee = lEmployee;
                } else {
                    Toast.makeText(getChildContext(),
                            R.string.employee_fetchingemployeefailed,
                            Toast.LENGTH_LONG).show();
                }
            }

            // Runs for every outcome, including failures and session timeout.
            initNetworkCalls();
        }
    }

    /**
     * Closes the employee timing popup held in a static field of TimeBarView, if one is open. A
     * reload is requested only when the flag is true, so false just closes the popup.
     */
    @Override
    public void reloadSchemaView( boolean shouldRequestTheServerDataAgain){

        if( TimeBarView.employeeTimingAdmin != null ){
            TimeBarView.employeeTimingAdmin.dismiss();
        }

	    if( shouldRequestTheServerDataAgain ) {
            new DoGetShiftsOverview( filterState.getSelectedFilters() ,filterState.getSelectedEmployeesFilters(), filterState.isToIncludeSecondery(),filterState.isToIncludeUnscheduledEmployees()
            ).executeWithFreshToken(getApplicationContext());
        }
    }

    /**
     * Fetches the admin day view. The filter strings and flags are fixed at construction, while
     * the date and account ids are read when the request runs.
     */
    private class DoGetShiftsOverview extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;
        private String filters = "";
        private String empIDs = "";
        private boolean includeSecondryCat = false;
        private boolean includeUnscheduledEmployees = false;

        /**
         * Leaves empty filter strings and both flags false.
         */
        public DoGetShiftsOverview() {
        }

        public DoGetShiftsOverview( String filter,String empIDS , boolean includeSecondryCat, boolean includeUnscheduledEmployees) {
            this.filters = filter;
            this.empIDs = empIDS;
            this.includeSecondryCat = includeSecondryCat;
            this.includeUnscheduledEmployees = includeUnscheduledEmployees;
        }

        protected void onPreExecute() {
            mLoading = true;
            mProgress = Utility.createProgressDialog(SchemaTimeViewActivity.this, getString(R.string.schema_fetchdaysoverview), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... aParam) {
            NetCom lWebServiceCom;
            // Without a logged-in user it returns null. onPostExecute then only clears mLoading
            // and the dialog, and leaves the lists as they were.
            if ( Data.getInstance().mUser != null) {
                lWebServiceCom = new NetCom(SchemaTimeViewActivity.this);
                // A null filterState sends an empty account id string. The two flags go to the
                // server as 1 or 0.
                String accountIdsStr = filterState != null ? filterState.getSelectedAccountIdsStr() : "";
                return lWebServiceCom.getScheduleDayViewAdmin( SchemaTimeViewActivity.this ,
                        Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId, includeSecondryCat == true ? 1 : 0,
                        includeUnscheduledEmployees == true ? 1 : 0, empIDs, filters , getFormattedDateForRequest(), accountIdsStr);
            }
            return null;
        }

        protected void onPostExecute(NetComResponse aResponse) {
            if (mDestroyed) {
                return;
            }
            mLoading = false;
            mProgress.dismiss();
            if( aResponse != null ) {
                if (aResponse.mResponse == NetComEnum.SUCCESS) {
                    // Replaces the shared static data, stamps it with the requested day, then
                    // re-sorts and redraws.
                    data = (EmployeeDayScheduleInfo) aResponse.mResponseObject;
                    data.setDate(getFormattedDateForRequest());
                    resetData();
                } else if (aResponse.mResponse == NetComEnum.FAILURE_NETWORK) {
                    // Every failure except session timeout empties both lists with a null swap, so
                    // stale rows from another day are not left on screen.
                    adapterLeft.swap(null, true, false, false);
                    adapterRight.swap(null, true, false, false);
                    Toast.makeText(getApplicationContext(),
                            "Error in fetching day data",
                            Toast.LENGTH_LONG).show();
                } else if (aResponse.mResponse == NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(SchemaTimeViewActivity.this);
                } else {
                    if (!aResponse.mResponseText.equals("")) {
                        adapterLeft.swap(null, true, false, false);
                        adapterRight.swap(null, true, false, false);
                        Toast.makeText(getApplicationContext(),
                                aResponse.mResponseText,
                                Toast.LENGTH_LONG).show();
                    } else {
                        adapterLeft.swap(null, true, false, false);
                        adapterRight.swap(null, true, false, false);
                        Toast.makeText(getApplicationContext(),
                                "Error in fetching day data",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

	/**
	 * Loads staffing settings with a blocking progress dialog; unlike the other tasks it never
	 * touches mLoading.
	 */
	private class GetStaffingSettingsAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		
		private CustomDialog mProgress;
		private boolean mOpenNewAvailableShift;
		
		public GetStaffingSettingsAdmin( boolean openNewAvailableShift ){
			mOpenNewAvailableShift = openNewAvailableShift;
		}
		
		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(SchemaTimeViewActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... arg0) {
			NetCom lWebServiceCom = new NetCom(SchemaTimeViewActivity.this);
			return lWebServiceCom.getStaffingSettingsAdmin();
		}
		
		@Override
		protected void onPostExecute(NetComResponse aResponse) {
			if( mDestroyed )
				return;
			mProgress.dismiss();
			if (aResponse.mResponse == NetComEnum.SUCCESS) {
				mStaffingSettingsAdmin = (StaffingSettings) aResponse.mResponseObject;
				// Continues the available-shift flow that was waiting for these settings.
				if( mOpenNewAvailableShift ) {
					setNewShiftDate(true);
 				}
			} else if (aResponse.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (aResponse.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaTimeViewActivity.this);
			} else {
				if( !aResponse.mResponseText.equals("") ){
					
					Toast.makeText(getChildContext(),
	                        aResponse.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
	
	/**
	 * Loads admin permissions without a dialog. It clears mLoading on completion like the other
	 * tasks.
	 */
	private class GetAdminPermissions extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		@Override
		protected void onPreExecute() {
			mLoading = true;
		}

		@Override
		protected NetComResponse doInBackground(Integer... arg0) {
			NetCom lWebServiceCom = new NetCom(SchemaTimeViewActivity.this);
			return lWebServiceCom.getStaffingPermissionsAdmin();
		}
		
		@Override
		protected void onPostExecute(NetComResponse aResponse) {
			if( mDestroyed )
				return;
			mLoading = false;
			if (aResponse.mResponse == NetComEnum.SUCCESS) {
				mPermissionsAdmin = (AdminPermissions) aResponse.mResponseObject;
                // Both adapters were built with edit availability off, so they are updated and
                // redrawn once permissions are known.
                if (adapterLeft != null) {
                    adapterLeft.setAdminEditAvailability(mPermissionsAdmin != null && mPermissionsAdmin.mEditAvailability);
                    adapterLeft.notifyDataSetChanged();
                }
                if (adapterRight != null) {
                    adapterRight.setAdminEditAvailability(mPermissionsAdmin != null && mPermissionsAdmin.mEditAvailability);
                    adapterRight.notifyDataSetChanged();
                }
			} else if (aResponse.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (aResponse.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaTimeViewActivity.this);
			} else {
				if( !aResponse.mResponseText.equals("") ){
					Toast.makeText(getChildContext(),
	                        aResponse.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

    /**
     * The actions button toggles the menu. The new-shift entry is added only with the modify-shift
     * permission; the available-shift and refresh entries are added every time. The filter button
     * opens SchemaFilterActivity with the current filter as JSON; its result returns through
     * onActivityResult request 1.
     */
    private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {

        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem aToolbarMenuItem) {
            if (aToolbarMenuItem.getItemId() == TOOLBARMENUITEM_ACTMENU) {
                if (mActionsMenuView.isHidden()) {
                    ArrayList<ActMenuItem> lActMenuItems = new ArrayList<ActMenuItem>();
                    if (mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift) {
                        ActMenuItem lActMenuItem = new ActMenuItem();
                        lActMenuItem.mText = getString(R.string.new_shift_title);
                        lActMenuItem.mType = ActMenuType.ACTMENU_WEEK_NEW_SHIFT;
                        lActMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_add_time_report);
                        lActMenuItems.add(lActMenuItem);
                    }
                    ActMenuItem lActMenuItem = new ActMenuItem();
                    lActMenuItem.mText = getString(R.string.schedule_new_available_shift);
                    lActMenuItem.mType = ActMenuType.ACTMENU_SCHEDULE_NEW_AVAILABLE_SHIFT;
                    lActMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_plus);
                    lActMenuItems.add(lActMenuItem);
                    lActMenuItem = new ActMenuItem();
                    lActMenuItem.mText = getString(R.string.generic_update_page);
                    lActMenuItem.mType = ActMenuType.ACTMENU_UPDATE_PAGE;
                    lActMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_sync);
                    lActMenuItems.add(lActMenuItem);
                    mActionsMenuView.showActionsViewWithMenuItems(lActMenuItems);
                } else {
                    mActionsMenuView.hideActionsView();
                }
            } else if (aToolbarMenuItem.getItemId() == TOOLBARMENUITEM_FILTER) {
                Intent intent = new Intent(SchemaTimeViewActivity.this, SchemaFilterActivity.class);
                try {
                    Gson gson = new Gson();
                    intent.putExtra("KEY_FILTER_STATE", gson.toJson(filterState));
                } catch (Exception e) {
                }
                // Tells SchemaFilterActivity which screen opened it.
                intent.putExtra("KEY_CALL_FROM", 4);
                startActivityForResult(intent, 1);
            }
        }

    }

    /**
     * Counts the rows shown in the count label. Available-shift rows and rows with the my-shift
     * flag are skipped, and when absence is excluded so are days with only absence. Example: one
     * available shift, one absence-only day and one normal day give 1 with exclusion on, shown as
     * "( 1 )", and 2 with it off.
     */
    private int numEmployeesWithSchedule() {
        if(data == null)
            return 0;
        int result = 0;
        for (EmployeeDayScheduleInfo.EmployeeDayInfo di : data.getEmployeeDayInfos()) {
            if (!di.isAvailableShift() && !di.isMyShiftFlag()) {
                if (filterState == null || !filterState.isToExcludeAbsence() || !ScheduleUtil.isDayOnlyAbsence(di))
                    result++;
            }
        }
        return result;
    }
}
