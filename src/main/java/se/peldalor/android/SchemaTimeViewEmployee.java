/*
 * Shows one day of the signed-in employee's schedule as two lists that scroll in step, with a date
 * header, previous and next buttons, a date picker, a view-type spinner and a toolbar action menu.
 * onCreate loads the filter from shared preferences and the date from saved state, and builds both
 * adapters over the static day data. It then either fetches the employee first or goes straight to
 * the shift and permission fetches. Every date change, filter result or reload request ends in a
 * DoGetShiftsOverview task, whose result resetData sorts and swaps into both adapters. The three
 * background tasks share the mLoading and mDestroyed flags from the base class.
 */
package se.peldalor.android;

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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DataFlutter;
import se.peldalor.android.objects.DataUtil;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.EmployeeDayDataAdapter;
import se.peldalor.android.objects.EmployeeDayScheduleInfo;
import se.peldalor.android.objects.LiveDevUtil;
import se.peldalor.android.objects.MySchemaSpinnerItems;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.ReloadSchemaView;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.StaffingPermissions;
import se.peldalor.android.objects.TimeBarBackgroundTime;
import se.peldalor.android.objects.TimeBarHeader;
import se.peldalor.android.objects.TimeBarView;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Serves as its own spinner listener, action-menu callback and ReloadSchemaView. Its
 * reloadSchemaView is also called from onActivityResult, onResume and the update-page menu item.
 */
public class SchemaTimeViewEmployee extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface, AdapterView.OnItemSelectedListener, ReloadSchemaView {

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    private RecyclerView recyclerViewLeft;
    private RecyclerView recyclerViewRight;
    /**
     * Static, so the last loaded day outlives this activity instance. onCreate hands it to both
     * adapters, which show a day fetched by an earlier instance until a new fetch replaces it. It
     * is null until the first successful fetch.
     */
    private static EmployeeDayScheduleInfo data;
    private BaseTextView tvSelectedDate;

    /**
     * The shown day, changed in place with setTime by restore, date picking and the next and
     * previous buttons. getFormattedDateForRequest reads it whenever a fetch runs.
     */
    private Date date = DataUtil.getDate();
    /**
     * Bundle key under which the shown date is kept as epoch milliseconds across recreation.
     */
    private static final String SELECTED_DATE = "selecleddate";

    /**
     * Filter and sort settings. They are loaded from the MyScheduleFilter preference in onCreate
     * and replaced by the filter screen's result. Every shift fetch and resetData read them.
     */
    private SchemaFilterActivity.FilterState filterState;
    /**
     * The left list's adapter gets true as its second constructor argument and the right list's
     * gets false. Both always receive the same data and filter flags.
     */
    private EmployeeDayDataAdapter adapterLeft;

    private EmployeeDayDataAdapter adapterRight;
    /**
     * Toolbar item ids matched in ToolBarMenuListener: 1 toggles the action menu and 2 opens the
     * filter screen.
     */
    private final int TOOLBARMENUITEM_ACTMENU = 1;
    private final int TOOLBARMENUITEM_FILTER = 2;

    private ActionsMenuView mActionsMenuView;

    /**
     * Null until GetStaffingPermissions succeeds. While null, the action menu offers only the
     * update-page item and initNetworkCalls requests permissions again.
     */
    public StaffingPermissions mPermissions;

    private Spinner mSpinnerMyShift;

    /**
     * View type read from the ViewChange preference, defaulting to the day view. It is used only
     * to seed Defines.mySchemaMonthWeekType while that is still -1.
     */
    int getMySpinnerSelection;

    ArrayList<MySchemaSpinnerItems> spinnerItems;




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as milliseconds so onCreate can put the same day back after the activity is
        // recreated.
        outState.putLong(SELECTED_DATE, date.getTime());
    }

    /**
     * Formats the date field at call time, so a fetch and its result handling each use whatever
     * day is shown when they run.
     */
    private String getFormattedDateForRequest() {
        return DateUtil.dateFromDate(this, date);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_employee_time_bar);

        setChildContext(this);

        setToolbarTitle(getString(R.string.myschedule_day_title));

        setContentLayout((ViewGroup)findViewById(R.id.ll_time_view_root));

        showLeftMenuIcon();

        ArrayList<ToolbarMenuItem> toolbarMenuItems = new ArrayList<ToolbarMenuItem>();

        toolbarMenuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_FILTER, R.drawable.nav_bar_filter));
        toolbarMenuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_ACTMENU, R.drawable.menu_open_dots));



        setToolbarMenuItems(toolbarMenuItems);
        setOnToolbarMenuItemClickListener(new ToolBarMenuListener());


        mActionsMenuView = (ActionsMenuView) findViewById(R.id.actionsmenuview);
        mActionsMenuView.setActMenuInterface(this);
        mSpinnerMyShift = (Spinner) findViewById(R.id.spinner_day_view_month_week);



        // Filter JSON written by onActivityResult. An empty string or JSON that fails to parse
        // falls back to a default FilterState.
        SharedPreferences tmpPreferences = getSharedPreferences("MyScheduleFilter", 0);
        String json = tmpPreferences.getString("MyScheduleFilter", "");
        if(json.length() > 0) {
            try {
                Gson gson = new Gson();
                filterState = gson.fromJson(json, SchemaFilterActivity.FilterState.class);
            } catch(Exception e) {
                filterState = new SchemaFilterActivity.FilterState();
            }
        } else {
            filterState = new SchemaFilterActivity.FilterState();
        }

        // Replaces the initial value of date with the day saved in onSaveInstanceState.
        if(savedInstanceState != null) {
            long dateMillis = savedInstanceState.getLong(SELECTED_DATE);
            date.setTime(dateMillis);
        }

        SharedPreferences tmp = getSharedPreferences("ViewChange", 0);

        getMySpinnerSelection = tmp.getInt("MySchemaViewChange", Defines.MY_SCHEDULE_DAY);
        spinnerItems = new ArrayList<MySchemaSpinnerItems>();
        // Items come from Utility.getSpinnerItems; onItemSelected reads mId from the selected one.
        spinnerItems = Utility.getSpinnerItems(this, true);

        // Defines.mySchemaMonthWeekType is static, so -1 means no view type has been chosen yet in
        // this process. Only then is the stored preference used; otherwise the type last set in
        // onItemSelected wins.
        if (Defines.mySchemaMonthWeekType == -1) {
            Defines.mySchemaMonthWeekType = getMySpinnerSelection;
        }

        // The collapsed spinner always inflates spinner_schedule_page_select, whatever the
        // position. The dropdown rows use spinner_information_month, with the item text in
        // txt_info.
        ArrayAdapter adapter = new ArrayAdapter<MySchemaSpinnerItems>(this, R.layout.spinner_information_month, R.id.txt_info, spinnerItems){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) SchemaTimeViewEmployee.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View myView;
                myView = inflater.inflate(R.layout.spinner_schedule_page_select, parent, false);
                return myView;

            }
        };

        mSpinnerMyShift.setAdapter(adapter);
        mSpinnerMyShift.setOnItemSelectedListener(this);
        // Selecting the stored type makes the spinner report it through onItemSelected. A stored
        // week, month, coming-shift or template type therefore sends the user on from this screen.
        mSpinnerMyShift.setSelection(Utility.getIndexById(Defines.mySchemaMonthWeekType, spinnerItems));

        // Reset so that results from the tasks started below are applied; onDestroy sets it true
        // again.
        mDestroyed = false;


        recyclerViewLeft = (RecyclerView) findViewById(R.id.employee_recycler_view_left);
        recyclerViewRight = (RecyclerView) findViewById(R.id.employee_recycler_view_right);
        tvSelectedDate = (BaseTextView) findViewById(R.id.tv_selected_date);

        // Both adapters start with the static data, which may be null or a day from an earlier
        // instance. The filter's absence and secondary-category flags are passed in from the
        // start.
        adapterLeft = new EmployeeDayDataAdapter(data, true, filterState.isToExcludeAbsence(), filterState.isToIncludeSecondery(),this , true, false, false);
        adapterRight = new EmployeeDayDataAdapter(data, false, filterState.isToExcludeAbsence(), filterState.isToIncludeSecondery(),this , true, false, false);

        LinearLayoutManager layoutManagerLeft = new LinearLayoutManager(this);

        recyclerViewLeft.setLayoutManager(layoutManagerLeft);
        recyclerViewLeft.setAdapter(adapterLeft);

        LinearLayoutManager layoutManagerRight = new LinearLayoutManager(this);

        recyclerViewRight.setLayoutManager(layoutManagerRight);
        recyclerViewRight.setAdapter(adapterRight);

        tvSelectedDate.setText(DateUtil.lWeekDayWithMonthFromDate(this, date));
        // The shift fetch needs the employee id. Without a cached employee, doGetEmployee runs
        // first and its onPostExecute calls initNetworkCalls.
        if(Data.getInstance().mEmployee == null) {
            doGetEmployee doGetEmployee = new doGetEmployee();
            doGetEmployee.executeWithFreshToken(getApplicationContext());
        } else {
            initNetworkCalls();
        }

        setListeners();
    }

    /**
     * Starts the day fetch with the current filters. It fetches permissions only if this instance
     * has none yet.
     */
    private void initNetworkCalls() {
        DoGetShiftsOverview doGetShiftsOverview = new DoGetShiftsOverview(filterState.getSelectedFilters(),filterState.getSelectedEmployeesFilters(), filterState.isToIncludeSecondery());
        doGetShiftsOverview.executeWithFreshToken(getApplicationContext());
        if(mPermissions == null) {
            GetStaffingPermissions permissions = new GetStaffingPermissions();
            permissions.executeWithFreshToken(getApplicationContext());
        }
    }


    /**
     * Every date change passes through here. date is updated in place before the fetch is built,
     * so the request uses the new day; then the header text is refreshed.
     */
    private void dateUpdatedNotify(long timeInMillis) {
        this.date.setTime(timeInMillis);
        DoGetShiftsOverview doGetShiftsOverview = new DoGetShiftsOverview(filterState.getSelectedFilters(),filterState.getSelectedEmployeesFilters(), filterState.isToIncludeSecondery());
        doGetShiftsOverview.executeWithFreshToken(getApplicationContext());
        tvSelectedDate.setText(DateUtil.lWeekDayWithMonthFromDate(this, date));
    }

    private void setListeners() {
        tvSelectedDate.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Returns without opening the picker if no date is set.
                if(date == null) {
                    return;
                }

                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(date);

                // Calendar.MONTH is zero-based. That same zero-based month seeds the picker, and
                // the month from onDateSet goes unchanged into GregorianCalendar, which also takes
                // zero-based months.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DeviceDatePicker datePick = new DeviceDatePicker(SchemaTimeViewEmployee.this, new DeviceDatePicker.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        // Builds local midnight of the chosen day, so picking a date drops the
                        // time of day that date carried before.
                        GregorianCalendar gc = new GregorianCalendar(year, month, day,0,0);
                        dateUpdatedNotify(gc.getTime().getTime());
                    }
                }, year, month, day);
                datePick.show();
            }
        });

        findViewById(R.id.ib_next_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward by 24 × 3,600,000 = 86,400,000 ms and keeps the time of day. For
                // example, 00:00 on the 14th becomes 00:00 on the 15th.
                dateUpdatedNotify(date.getTime() + 24 * 3600000L);
            }
        });

        findViewById(R.id.ib_previous_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back by the same 86,400,000 ms.
                dateUpdatedNotify(date.getTime() - 24 * 3600000L);
            }
        });

        // Keep the left and right lists scrolled in step while the user scrolls either one
        recyclerViewRight.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Last scroll state reported for the right list, read in onScrolled.
            int state;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                state = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Copies the movement only while the right list is itself dragging or settling.
                // scrollBy does not change the left list's scroll state, so the left listener
                // stays idle and does not echo the movement back.
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerViewLeft.scrollBy(1, dy);
                }
            }
        });

        recyclerViewLeft.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int state;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                state = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Same rule in the other direction: only movement that starts in the left list is
                // copied, by dy, to the right one.
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerViewRight.scrollBy(1, dy);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the filter screen started from ToolBarMenuListener. Each of the listed
        // 1001–1010 codes leads to a full refetch of the day.
        switch(requestCode) {

            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1010: {
                reloadSchemaView(true);
                break;
            }

            case 1:
                if(data != null) {
                    try {

                        Gson gson = new Gson();
                        // The filter state arrives as JSON under KEY_FILTER_STATE. It is written
                        // back to the MyScheduleFilter preference so the next onCreate starts from
                        // it.
                        String json = data.getStringExtra("KEY_FILTER_STATE");
                        this.filterState = gson.fromJson(json, SchemaFilterActivity.FilterState.class);

                        SharedPreferences tmpPreferences = getSharedPreferences("MyScheduleFilter", 0);
                        SharedPreferences.Editor tmpEditor = tmpPreferences.edit();
                        json = gson.toJson(this.filterState);
                        tmpEditor.putString("MyScheduleFilter", json);
                        tmpEditor.commit();

                    } catch(Exception e) {
                        // If parsing or saving fails, the filter falls back to defaults before the
                        // request flag below is checked.
                        this.filterState = new SchemaFilterActivity.FilterState();
                        filterState.setIsToRequestNewServerData(null);
                    }
                    // A filter change that needs new server data triggers a fetch; otherwise the
                    // loaded day is only re-sorted and rebound.
                    if(this.filterState.isToRequestNewServerData()) {
                        DoGetShiftsOverview doGetShiftsOverview = new DoGetShiftsOverview(filterState.getSelectedFilters(),filterState.getSelectedEmployeesFilters(), filterState.isToIncludeSecondery());
                        doGetShiftsOverview.executeWithFreshToken(getApplicationContext());

                    } else if(SchemaTimeViewEmployee.data != null) {
                        // This step re-sorts and rebinds the static data without a network call.
                        // It runs only once a day has been loaded.
                        this.resetData();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Set before super so any task that finishes later sees it and skips its UI work.
        mDestroyed = true;
        super.onDestroy();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item that is not a MySchemaSpinnerItems, or any failure reading the position, counts
        // as the day view.
        int itemId;
        try {
            itemId = ((MySchemaSpinnerItems) parent.getItemAtPosition(pos)).mId;
        } catch(Exception e) {
            itemId = Defines.MY_SCHEDULE_DAY;
        }
        // The day view is this screen, so it only records the type. Every other handled type
        // records itself, opens its screen and finishes this activity. An id that matches no
        // branch changes nothing.
        if(itemId == Defines.MY_SCHEDULE_DAY) {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_DAY;
            if(mSpinnerMyShift.hasFocus()) {
                mSpinnerMyShift.clearFocus();
            }
        } else if(itemId == Defines.MY_SCHEDULE_WEEK) {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_WEEK;
            Intent i = new Intent(this.getChildContext(), SchemaWeekView.class);
            startActivity(i);
            finish();
        } else if(itemId == Defines.MY_SCHEDULE_MONTH) {
            // The month and template types open the same SchemaActivity. Here they differ only in
            // the value stored in Defines.mySchemaMonthWeekType.
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_MONTH;
            Intent i = new Intent(this.getChildContext(), SchemaActivity.class);
            startActivity(i);
            finish();
        } else if(itemId == Defines.MY_SCHEDULE_COMING_SHIFT) {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_COMING_SHIFT;
            Intent intent = new Intent(this.getChildContext(), MyShiftFlow.class);
            startActivity(intent);
            finish();
        } else if (itemId == Defines.MY_SCHEDULE_TEMPLATE) {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_TEMPLATE;
            Intent intent = new Intent(this.getChildContext(), SchemaActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reorders the static data in place according to the day-view sorting type. It then swaps the
     * data into both adapters and sets the time bar header and background to the data's start and
     * end hours. Sorting values 1, 2, 4, 8 and 16 are handled; any other value keeps the current
     * order. Both callers reach this only after data has been assigned.
     */
    private void resetData() {

        switch(filterState.getSortingTypeDayView()) {
            case 1:
                // Type 1 calls data.resetData instead of a sort.
                data.resetData();
                break;
            case 2:
                // Types 2 and 4 run the same two name sorts in opposite order. Type 2 sorts by
                // last name and then by first name; type 4 sorts by first name and then by last
                // name.
                data.sortByLName(2);
                data.sortByFName(2);
                break;
            case 4:
                data.sortByFName(2);
                data.sortByLName(2);
                break;
            case 8:
                data.sortByEmpID();
                break;
            case 16:
                data.sortByShiftStartTime(2);
                break;
            default:
                break;
        }

        // The second argument is false only for sorting type 4. For example, type 2 passes true
        // and type 4 passes false. Both adapters get the same data and flags.
        adapterLeft.swap(data, filterState.getSortingTypeDayView() != 4, filterState.isToExcludeAbsence(), filterState.isToIncludeSecondery());
        adapterRight.swap(data, filterState.getSortingTypeDayView() != 4, filterState.isToExcludeAbsence(), filterState.isToIncludeSecondery());
        ((TimeBarHeader) findViewById(R.id.tbh_header)).setStartEnd(data.getStarHr(),  data.getEndHr());
        ((TimeBarBackgroundTime) findViewById(R.id.tbh_background)).setStartEnd(data.getStarHr(),  data.getEndHr());

    }



    @Override
    protected void onResume(){
        super.onResume();
        // When DataFlutter reports an opened Flutter page, the flag is cleared and the day
        // refetched. Clearing it first means one return causes only one reload.
        if(DataFlutter.getInstance().getOpenedFlutterPage()){
            DataFlutter.getInstance().setOpenedFlutterPage(false);
            reloadSchemaView(true);
        }
    }

    @Override
    public void actMenuItemClicked(ActMenuItem menuItem) {
        switch(menuItem.mType) {
            case ACTMENU_WEEKMONTH_INTEREST:{
                Intent intent = new Intent(this.getChildContext(), InterestRequestsActivity.class);
                // Sends the shown day as a Calendar extra so the request screen opens on it.
                final Calendar c = Calendar.getInstance();
                c.setTime(this.date);
                intent.putExtra(Defines.WEEK_DAY_CALENDER, c);
                startActivity(intent);
                break;
            }

            case ACTMENU_WEEKMONTH_ABSENCE: {
                Intent i = new Intent(this.getChildContext(), RequestAbsenceActivity.class);
                final Calendar c = Calendar.getInstance();
                c.setTime(this.date);
                i.putExtra(Defines.WEEK_DAY_CALENDER, c);
                startActivity(i);
                break;
            }

            case ACTMENU_WEEKMONTH_ABSENCE_ANNOUNCEMENT: {
                Intent i = new Intent(this.getChildContext(), AbsenceAnnouncementActivity.class);
                startActivity(i);
                break;
            }
            case ACTMENU_WEEKMONTH_CREATE_NEW_ASSIGNMENT:
            {
                Intent i = new Intent(this.getChildContext(), CreateNewShiftActivity.class);
                i.putExtra("orderId", 0);
                startActivity(i);
                break;
            }
            case ACTMENU_SWAP_SHIFTS:
            {

                HashMap<String, String> params = new HashMap<>();
                // The Flutter swap-shifts route receives the shown day as a formatted string under
                // the key Date.
                params.put("Date" , DateUtil.dateFromDate(this, date));

               Utility.goToFlutterPage(this, Defines.FlutterRoute.SWAP_SHIFTS, params);
                break;
            }

            case ACTMENU_UPDATE_PAGE: {
                // Ignored while mLoading is set, so repeated taps during a load do not start more
                // fetches.
                if(mLoading) {
                    return;
                }
                reloadSchemaView(true );
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void reloadSchemaView(boolean shouldDestroyDay) {
        // Dismisses whatever TimeBarView.employeeTimingEmp holds, if anything. Only a true
        // shouldDestroyDay refetches the day, so false just dismisses.
        if(TimeBarView.employeeTimingEmp != null ) {
            TimeBarView.employeeTimingEmp.dismiss();
        }
        if(shouldDestroyDay) {
            DoGetShiftsOverview doGetShiftsOverview = new DoGetShiftsOverview(filterState.getSelectedFilters(), filterState.getSelectedEmployeesFilters(), filterState.isToIncludeSecondery());
            doGetShiftsOverview.executeWithFreshToken(getApplicationContext());

        }

    }

    /**
     * Loads the employee for the logged-in user's id, role and company, caches it in Data and then
     * starts initNetworkCalls. A network failure, or any other failure with empty text, only shows
     * a toast and fetches no day. Any other failure with non-empty text stores a placeholder
     * employee with group and employee id 0 and carries on.
     */
    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mLoading = true;
            mProgress = Utility.createProgressDialog(SchemaTimeViewEmployee.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetComResponse response = new NetCom(SchemaTimeViewEmployee.this).getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
            return response;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // After onDestroy the result is dropped, and neither the dialog nor mLoading is
            // touched.
            if(mDestroyed) {
                return;
            }
            mLoading = false;
            mProgress.dismiss();
            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS) {

                Data.getInstance().mEmployee = (Employee) response.mResponseObject;
                initNetworkCalls();

            } else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            } else {
                if(!response.mResponseText.equals("")) {
                    Employee emp = new Employee();
                    emp.mEmployeeGroupId = 0;
                    emp.mEmployeeId = 0;

                    Data.getInstance().mEmployee = emp;
                    initNetworkCalls();
                } else {
                    Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Either toggles the action menu, built from the current permissions, or opens the filter
     * screen for a result. The update-page item is always present, and every other item needs its
     * permission flag. Before permissions load, the menu therefore holds only that one item.
     */
    private class ToolBarMenuListener implements GarleLiaActivity.OnToolbarMenuItemClickListener {
        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem menuItem) {
            if(menuItem.getItemId() == TOOLBARMENUITEM_ACTMENU) {
                if(mActionsMenuView.isHidden()) {
                    ArrayList<ActMenuItem> actMenuItems = new ArrayList<ActMenuItem>();
                    if(mPermissions != null && mPermissions.mShowInterestRequest) {
                        ActMenuItem actMenuItem = new ActMenuItem();
                        actMenuItem.mText = getString(R.string.schema_menu_availability);
                        actMenuItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_INTEREST;

                        actMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_interest);
                        actMenuItems.add(actMenuItem);
                    }
                    if(mPermissions != null && mPermissions.mShowAbsenceRequest) {
                        ActMenuItem actMenuItem = new ActMenuItem();
                        actMenuItem.mText = getString(R.string.schema_menu_absence);
                        actMenuItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_ABSENCE;
                        actMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_absence);

                        actMenuItems.add(actMenuItem);
                    }

                    if(mPermissions != null && mPermissions.mShowAbsenceAnnouncement) {
                        ActMenuItem actMenuItem = new ActMenuItem();
                        actMenuItem.mText = getString(R.string.absenceannouncement_title);
                        actMenuItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_ABSENCE_ANNOUNCEMENT;
                        actMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_absence_announcement);

                        actMenuItems.add(actMenuItem);
                    }

                    if(mPermissions != null && mPermissions.mModifyOrderShift) {
                        ActMenuItem item = new ActMenuItem();
                        item.mText = getString(R.string.menu_item_new_assignment);
                        item.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_CREATE_NEW_ASSIGNMENT;
                        item.mDrawable = getResources().getDrawable(R.drawable.actmenu_add_orderow);
                        actMenuItems.add(item);
                    }

                    // Swap shifts also needs LiveDevUtil.showSwapShifts to return true for this
                    // activity.
                    if(LiveDevUtil.showSwapShifts(SchemaTimeViewEmployee.this) && mPermissions != null && mPermissions.mShowSwapShifts) {
                        ActMenuItem item = new ActMenuItem();
                        item.mText = getString(R.string.actmenu_employee_swap_shifts);
                        item.mType = ActMenuItem.ActMenuType.ACTMENU_SWAP_SHIFTS;
                        item.mDrawable = getResources().getDrawable(R.drawable.actmenu_swap_shift);
                        actMenuItems.add(item);
                    }

                    ActMenuItem item = new ActMenuItem();
                    item.mText = getString(R.string.generic_update_page);
                    item.mType = ActMenuItem.ActMenuType.ACTMENU_UPDATE_PAGE;
                    item.mDrawable = getResources().getDrawable(R.drawable.actmenu_sync);
                    actMenuItems.add(item);

                    mActionsMenuView.showActionsViewWithMenuItems(actMenuItems);
                } else {
                    mActionsMenuView.hideActionsView();
                }

            } else if(menuItem.getItemId() == TOOLBARMENUITEM_FILTER) {
                Intent i = new Intent(SchemaTimeViewEmployee.this, SchemaFilterActivity.class);
                // If serialising fails, the filter screen opens without KEY_FILTER_STATE.
                try {
                    Gson gson = new Gson();
                    String json = gson.toJson(SchemaTimeViewEmployee.this.filterState);
                    i.putExtra("KEY_FILTER_STATE", json);
                } catch(Exception e) {
                }
                i.putExtra("KEY_CALL_FROM", 16);
                // Request code 1 sends the result to the filter branch of onActivityResult.
                startActivityForResult(i, 1);
            }
        }
    }

    /**
     * Fetches the day's schedule for the cached user and employee, using the filters captured when
     * the task is built. It stores the result in the static data, stamps it with the shown date,
     * and sorts and binds it through resetData. Each failure clears both adapters by swapping in
     * null and shows a toast: the server text when it is non-empty, otherwise a generic message.
     */
    private class DoGetShiftsOverview extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;
        private String filters = "";
        private String empIDs = "";
        /**
         * Sent in the request as 1 when true and 0 when false.
         */
        private boolean includeSecondryCat = false;

        public DoGetShiftsOverview() {
            super();
        }

        public DoGetShiftsOverview(String filters, String empIDs, boolean includeSecondryCategory) {
            this.filters = filters;
            this.empIDs = empIDs;
            this.includeSecondryCat = includeSecondryCategory;
        }
        @Override
        protected void onPreExecute() {
            // Shows a progress dialog for the whole fetch; onPostExecute dismisses it unless the
            // activity was destroyed.
            mLoading = true;
            mProgress = Utility.createProgressDialog(SchemaTimeViewEmployee.this, getString(R.string.schema_fetchdaysoverview), true, true);
            mProgress.show();

        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Without a logged-in user or a loaded employee, this returns null. onPostExecute then
            // only dismisses the dialog and leaves the lists untouched.
            if(Data.getInstance().mUser != null && Data.getInstance().mEmployee != null) {
                NetComResponse netComResponse = new NetCom(SchemaTimeViewEmployee.this).getScheduleDayViewEmployee(SchemaTimeViewEmployee.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, (includeSecondryCat ? 1 :0), empIDs, filters, getFormattedDateForRequest());
                return netComResponse;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(NetComResponse netComResponse) {
            if(mDestroyed) {
                return;
            }
            mLoading = false;
            mProgress.dismiss();

            if(netComResponse != null) {
                if(netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    data = (EmployeeDayScheduleInfo)netComResponse.mResponseObject;
                    // Stamps the data with the shown day, formatted at the moment the result
                    // arrives.
                    data.setDate(getFormattedDateForRequest());
                    resetData();
                } else if(netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    adapterLeft.swap(null, true, false, false);
                    adapterRight.swap(null, true, false, false);
                    Toast.makeText(getApplicationContext(), "Error in fetching day data", Toast.LENGTH_LONG).show();
                } else {
                    if(!netComResponse.mResponseText.equals("")) {
                        adapterLeft.swap(null, true, false, false);
                        adapterRight.swap(null, true, false, false);
                        Toast.makeText(getApplicationContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
                    } else {
                        adapterLeft.swap(null, true, false, false);
                        adapterRight.swap(null, true, false, false);
                        Toast.makeText(getApplicationContext(), "Error in fetching day data", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Loads staffing permissions without a progress dialog. On success it stores them, tells both
     * adapters whether to show swap shifts, and redraws them. A failure only shows a toast and
     * leaves mPermissions null, so a later initNetworkCalls tries again.
     */
    private class GetStaffingPermissions extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        @Override
        protected void onPreExecute() {
            mLoading = true;

        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetComResponse response = new NetCom(SchemaTimeViewEmployee.this).getStaffingPermissions();
            return response;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mLoading = false;
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mPermissions = (StaffingPermissions) response.mResponseObject;

                if(adapterLeft != null) {
                    adapterLeft.setShowSwapShift(mPermissions != null && mPermissions.mShowSwapShifts);
                    // notifyDataSetChanged rebinds the rows already shown, so the new swap-shift
                    // flag appears without a refetch.
                    adapterLeft.notifyDataSetChanged();
                }
                if(adapterRight != null) {
                    adapterRight.setShowSwapShift(mPermissions != null && mPermissions.mShowSwapShifts);
                    adapterRight.notifyDataSetChanged();
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else {
                if(!response.mResponseText.equals("")) {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
