/*
 * Shows one week of the schedule as a grid with a name column and seven day columns per row, and
 * lets the user move between weeks, filter and sort rows, and open shift details. Every load runs
 * through goToDayInWeek, which updates the week label and starts a chain of async tasks: fetch the
 * employee if not cached, then company holidays for the week, then staffing permissions if still
 * null, then the schedule overview. The overview result is sorted by sortEmployee and flattened by
 * scheduleOverViewSetData into finalArray, which both RecyclerViews read. The main shared state is
 * mWeekCalendar, kept on the Monday of the shown week, and the background tasks read it to build
 * their date range. The filter is stored as JSON in shared preferences and comes back from
 * SchemaFilterActivity through onActivityResult, which either re-sorts the cached rows or
 * refetches. Taps on cells, names and menu entries start more tasks or open other screens.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.DialogEmployeetiming;
import se.peldalor.android.adapters.RVAvailabilityTimesAdapter;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.AdapterSchemaWeek;
import se.peldalor.android.objects.AdapterSchemaWeekDays;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.LiveDevUtil;
import se.peldalor.android.objects.MySchemaSpinnerItems;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Receiver;
import se.peldalor.android.objects.ReloadSchemaView;
import se.peldalor.android.objects.ScheduleDay;
import se.peldalor.android.objects.ScheduleDayOverview;
import se.peldalor.android.objects.ScheduleDayOverview_Day_Shift;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.StaffingPermissions;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;

public class SchemaWeekView extends GarleLiaActivity implements AdapterView.OnItemSelectedListener, ActionsMenuView.ActMenuInterface, AdapterSchemaWeek.OnItemClicked, ReloadSchemaView {

    /**
     * Bundle key under which onSaveInstanceState stores the Monday of the shown week as a date
     * string; onCreate reads it back when there is no intent date.
     */
    private final static String WEEK_STATE_ADMIN = "weekStateAdmin";
    /**
     * Anchor date of the shown week. onCreate, the date picker and onSaveInstanceState move it to
     * that week's Monday, and the prev and next buttons shift it by exactly seven days. The header
     * label uses its week number, and the holiday and overview tasks copy its year, month and day
     * in doInBackground, so changing it while a fetch runs changes the range that fetch asks for.
     */
    private GregorianCalendar mWeekCalendar;

    /**
     * Shift list from the last cell-detail fetch. onItemClick resets it to an empty list, and a
     * task replaces it with the server result, which is then handed to DialogEmployeetiming.
     */
    private ArrayList<ScheduleDay> mScheduleDays;
    /**
     * Parsed filter from SchemaFilterActivity. When it is null, each overview fetch uses empty
     * filters, no secondary entries and sort type 1.
     */
    private SchemaFilterActivity.FilterState filterState;

    private Spinner mSpinnerInformation, mSpinnerMonthWeek;
    private BaseTextView mWeekText;
    private RecyclerView mRvSchemaWeek, mRvSchemaWeekDays;
    private AdapterSchemaWeek mWeekAdapter = null;
    private AdapterSchemaWeekDays mWeekAdapterDays = null;
    private DialogEmployeetiming employeeTiming;
    /**
     * Working copy of the fetched rows. sortEmployee and scheduleOverViewSetData reorder it in
     * place, and onActivityResult reuses it to re-sort without a refetch.
     */
    ArrayList<ScheduleDayOverview> mScheduleOverview;
    /**
     * Rows in the order the server returned them. sortEmployee copies this list for sort type 1 to
     * get the server order back.
     */
    ArrayList<ScheduleDayOverview> mScheduleOverviewOrg;
    /**
     * Flat list that both grid adapters read: position 0 is an empty corner cell, positions 1 to 7
     * are the day headers, and after that each row adds eight items (the row itself, then its
     * seven day cells). The list object is created once and only cleared and refilled, so adapters
     * built over it see the same instance.
     */
    private ArrayList<ScheduleDayOverview> finalArray;
    /**
     * Day-of-month numbers of the company holidays in the fetched range. doGetCompanyHolidays
     * assigns a new list before any overview fetch starts, and scheduleOverViewSetData checks each
     * header day against it.
     */
    ArrayList<Integer> days;
    /**
     * Null until getStaffingPermissions succeeds. Every check here reads null as all flags off,
     * and doGetCompanyHolidays asks for permissions again while it stays null.
     */
    private StaffingPermissions mPermissions;
    /**
     * View type stored in the "ViewChange" preferences. It is used only to seed
     * Defines.mySchemaMonthWeekType while that static is still -1.
     */
    int getMySpinnerSelection;
    /**
     * Set by onActivityResult so that the onResume right after a filter result skips its reload.
     * Android calls onActivityResult before onResume when the activity comes back, so the flag is
     * always read after it is set.
     */
    private boolean isOnActResult = false;
    /**
     * Copied from the filter state. It is passed to the overview, available-shift and
     * other-employee fetches, and doGetCompanyHolidays hands it to doGetScheduleOverview.
     */
    private boolean isToIncludeSecondery = false;
    ArrayList<MySchemaSpinnerItems> spinnerItems;
    private ActionsMenuView mActionsMenuView;

    boolean mIsMyTemplateVisible = false;

    /**
     * Stores the Monday of the shown week so a recreated activity reopens on the same week. This
     * moves mWeekCalendar itself. A Sunday counts as the last day of its week: it first steps back
     * one week and then adds MONDAY - SUNDAY = 1 day, so Sunday the 14th becomes Sunday the 7th
     * and then Monday the 8th. Any other day adds MONDAY minus its own value, so Wednesday the
     * 10th (value 4) adds -2 and becomes Monday the 8th.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        int circleId = mWeekCalendar.get(Calendar.DAY_OF_WEEK);

        if (circleId == Calendar.SUNDAY) {
            mWeekCalendar.set(Calendar.WEEK_OF_YEAR, mWeekCalendar.get(Calendar.WEEK_OF_YEAR) - 1);
        }

        mWeekCalendar.add(Calendar.DAY_OF_WEEK, Calendar.MONDAY - circleId);

        outState.putString(WEEK_STATE_ADMIN, DateUtil.dateFromDate(this, mWeekCalendar.getTime()));
        super.onSaveInstanceState(outState);
    }



    /**
     * Builds the toolbar, both grids and both spinners, restores the saved filter, and fixes
     * mWeekCalendar on the Monday of the week to show. Nothing is fetched here; the first load
     * comes from onResume, which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schema_week_view);

        setChildContext(this);

        setToolbarTitle(getString(R.string.myschedule_week_title));
        setContentLayout((ViewGroup) findViewById(R.id.schema_root));

        showLeftMenuIcon();

        ArrayList<ToolbarMenuItem> menuItems = new ArrayList<>();
        // The ids given to these toolbar items are the ones ToolBarMenuListener compares against
        // to tell the filter icon from the actions-menu icon.
        menuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_FILTER, R.drawable.nav_bar_filter));
        menuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_ACTMENU, R.drawable.menu_open_dots));
        setToolbarMenuItems(menuItems);
        setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

        mActionsMenuView = (ActionsMenuView) findViewById(R.id.actionsmenuview);
        // The actions menu reports clicks back through actMenuItemClicked on this activity.
        mActionsMenuView.setActMenuInterface(this);

        // The "ViewChange" preferences hold the last chosen schedule view type, and day view is
        // the default when nothing is stored.
        SharedPreferences settings = getSharedPreferences("ViewChange", 0);
        getMySpinnerSelection = settings.getInt("MySchemaViewChange", Defines.MY_SCHEDULE_DAY);

        mRvSchemaWeek = (RecyclerView) findViewById(R.id.rv_schema_week);
        mRvSchemaWeekDays = (RecyclerView) findViewById(R.id.rv_schema_week_days);

        mSpinnerInformation = (Spinner) findViewById(R.id.spinner_weekview_information);
        mSpinnerMonthWeek = (Spinner) findViewById(R.id.spinner_weekview_month_week);

        mWeekText = (BaseTextView) findViewById(R.id.date_weekview);

        // Created by DateUtil and given its date further down. The week number shown in the header
        // comes from this calendar's week rules.
        mWeekCalendar = DateUtil.getGregorianCalendarWithSweLocale();

        // Starting with null permissions makes the first holiday fetch chain into
        // getStaffingPermissions before the overview.
        mPermissions = null;
        finalArray = new ArrayList<>();
        mRvSchemaWeek.setItemAnimator(new DefaultItemAnimator());
        mRvSchemaWeekDays.setItemAnimator(new DefaultItemAnimator());


        // The grid has 83 spans per line: 13 for the name column plus 7 × 10 for the day columns.
        // An eight-item row therefore fills exactly one line, which is why the lookup below checks
        // position % 8.
        GridLayoutManager gridLManger = new GridLayoutManager(SchemaWeekView.this, 83);
        gridLManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the first cell of every row of eight is the wider name column
                if (position % 8 != 0) {
                    return 10;
                } else {
                    return 13;
                }
            }
        });

        mRvSchemaWeek.setLayoutManager(gridLManger);
        // The grid starts on the still empty finalArray, and scheduleOverViewSetData replaces this
        // adapter once data arrives. The swap flag is false here because mPermissions was just set
        // to null.
        mWeekAdapter = new AdapterSchemaWeek(SchemaWeekView.this, finalArray, this, false, 0, mPermissions != null && mPermissions.mShowSwapShifts);
        mRvSchemaWeek.setAdapter(mWeekAdapter);

        //this one is for first week header

        GridLayoutManager gridLManger2 = new GridLayoutManager(SchemaWeekView.this, 83);
        // The header grid uses the same 83-span split, but only position 0 gets the 13-span width
        // and every other position takes 10.
        gridLManger2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position != 0) {
                    return 10;
                } else {
                    return 13;
                }
            }
        });

        mRvSchemaWeekDays.setLayoutManager(gridLManger2);
        // Both adapters read the same finalArray instance, so the header and the body always come
        // from one build.
        mWeekAdapterDays = new AdapterSchemaWeekDays(SchemaWeekView.this, finalArray, false, 0);
        mRvSchemaWeekDays.setAdapter(mWeekAdapterDays);

        spinnerItems = new ArrayList<>();
        // The list allocated on the previous line is replaced at once by the items from Utility;
        // these items drive the view-switch spinner and onItemSelected.
        spinnerItems = Utility.getSpinnerItems(this, true);


        // The static view type is -1 until some view sets it in this process. In that case the
        // stored preference seeds it, so the spinner opens on the user's last choice.
        if (Defines.mySchemaMonthWeekType == -1) {
            Defines.mySchemaMonthWeekType = getMySpinnerSelection;
        }
        // getView ignores position and convertView and always inflates the same layout, so the
        // closed spinner looks the same whatever is selected. The drop-down rows come from
        // ArrayAdapter's own handling of the given layout and text id.
        ArrayAdapter adapter = new ArrayAdapter<MySchemaSpinnerItems>(this, R.layout.spinner_information_month, R.id.txt_info, spinnerItems) {


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.spinner_schedule_page_select, parent, false);
                return view;
            }
        };
        mSpinnerMonthWeek.setAdapter(adapter);
        // The selection is made before the listener is attached. Spinner still reports the initial
        // selection after layout, and when that is the week entry onItemSelected only clears
        // focus, so this activity stays.
        mSpinnerMonthWeek.setSelection(Utility.getIndexById(Defines.mySchemaMonthWeekType, spinnerItems));
        mSpinnerMonthWeek.setOnItemSelectedListener(this);


        // A color legend spinner. The adapter can be null if loading the resources threw
        // NotFoundException.
        mSpinnerInformation.setAdapter(getSpinnerInformationAdapter(this));

        // The filter is saved as JSON under "MyScheduleFilter". An empty string means no filter.
        SharedPreferences shared = getSharedPreferences("MyScheduleFilter", 0);
        String filterState = shared.getString("MyScheduleFilter", "");

        if(filterState.length() > 0) {
            try {
                Gson gson = new Gson();
                this.filterState = gson.fromJson(filterState, SchemaFilterActivity.FilterState.class);
                // If parsing throws, or returns null so that the isToIncludeSecondery call throws,
                // the catch leaves filterState null and isToIncludeSecondery keeps its default
                // false.
                isToIncludeSecondery = this.filterState.isToIncludeSecondery();
            } catch (Exception e) {
                this.filterState = null;
            }
        }  else  {
            this.filterState = null;

        }

        // The week to show is chosen in this order: an intent date moved to its Monday, then the
        // saved instance state, which already holds a Monday, then the Monday of today's week.
        String dateForWeekview = "";

        if (getIntent().hasExtra("dateforweekview")) {
            dateForWeekview = getIntent().getStringExtra("dateforweekview");

            Calendar calendarFirstDay = Calendar.getInstance();
            // If the intent date fails to parse, the exception is swallowed and dateForWeekview
            // keeps the raw extra string, which is parsed again further down.
            try {

                calendarFirstDay.setTime(DateUtil.parseDateStringToDate(this, dateForWeekview));
                int circleId = calendarFirstDay.get(Calendar.DAY_OF_WEEK);

                if (circleId == Calendar.SUNDAY) {
                    // Substracting one week to get correct FIRST_DAY_OF_WEEK
                    calendarFirstDay.set(Calendar.WEEK_OF_YEAR, calendarFirstDay.get(Calendar.WEEK_OF_YEAR) - 1);
                }

                // The same Monday rule as in onSaveInstanceState. Since the Sunday step keeps the
                // weekday, this calendar's first-day-of-week setting does not change the result.
                calendarFirstDay.add(Calendar.DAY_OF_WEEK, Calendar.MONDAY - circleId);


                dateForWeekview = DateUtil.dateFromDate(SchemaWeekView.this, calendarFirstDay.getTime());

            } catch (Exception e) {
            }
        } else if(savedInstanceState != null) {
            dateForWeekview = savedInstanceState.getString(WEEK_STATE_ADMIN, "");
        } else {
            // With no intent date and no saved state, today is moved to its Monday the same way.
            Calendar calendarFirstDay = Calendar.getInstance();

            int circleId = calendarFirstDay.get(Calendar.DAY_OF_WEEK);

            if(circleId == Calendar.SUNDAY) {
                // Substracting one week to get correct FIRST_DAY_OF_WEEK
                calendarFirstDay.set(Calendar.WEEK_OF_YEAR, calendarFirstDay.get(Calendar.WEEK_OF_YEAR) - 1);
            }

            calendarFirstDay.add(Calendar.DAY_OF_WEEK, Calendar.MONDAY - circleId);

            dateForWeekview = DateUtil.dateFromDate(SchemaWeekView.this, calendarFirstDay.getTime());
        }

        GregorianCalendar calendar = new GregorianCalendar();
        // Only year, month and day are copied into mWeekCalendar, so its time of day stays
        // whatever it had when it was created.
        calendar.setTime(DateUtil.parseDateStringToDate(this, dateForWeekview));

        mWeekCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        findViewById(R.id.prev_week_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DAY_OF_YEAR minus 7 keeps the weekday. With the lenient calendar, a value below
                // 1 rolls into the previous year: day 3 minus 7 gives -4, which resolves to late
                // December of the year before.
                mWeekCalendar.set(Calendar.DAY_OF_YEAR, mWeekCalendar.get(Calendar.DAY_OF_YEAR) - 7);

                goToDayInWeek();
            }
        });

        findViewById(R.id.next_week_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus 7 days in the same way. A value past the year's last day rolls into January
                // of the next year.
                mWeekCalendar.set(Calendar.DAY_OF_YEAR, mWeekCalendar.get(Calendar.DAY_OF_YEAR) + 7);

                goToDayInWeek();
            }
        });

        // Tapping the week label opens a date picker preset to the shown Monday. The picked day is
        // then moved to its own Monday before reloading.
        mWeekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mWeekCalendar == null) {
                    return;
                }

                int mYear = mWeekCalendar.get(Calendar.YEAR);
                int mMonth = mWeekCalendar.get(Calendar.MONTH);
                int mDay = mWeekCalendar.get(Calendar.DATE);
                // Launch Date Picker Dialog
                DeviceDatePicker dpd = new DeviceDatePicker(SchemaWeekView.this,
                        new DeviceDatePicker.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int dayOfMonth) {
                                mWeekCalendar.set(Calendar.YEAR, year);
                                mWeekCalendar.set(Calendar.MONTH, month);
                                mWeekCalendar.set(Calendar.DATE, dayOfMonth);
                                // Hour and minute are zeroed so the anchor has no time of day left
                                // from earlier settings. Seconds are not touched.
                                mWeekCalendar.set(Calendar.HOUR_OF_DAY, 0);
                                mWeekCalendar.set(Calendar.MINUTE, 0);


                                // The same Sunday-aware step back to Monday as in
                                // onSaveInstanceState.
                                int circleId = mWeekCalendar.get(Calendar.DAY_OF_WEEK);

                                if (circleId == Calendar.SUNDAY) {
                                    // Substracting one week to get correct FIRST_DAY_OF_WEEK
                                    mWeekCalendar.set(Calendar.WEEK_OF_YEAR, mWeekCalendar.get(Calendar.WEEK_OF_YEAR) - 1);
                                }

                                mWeekCalendar.add(Calendar.DAY_OF_WEEK, Calendar.MONDAY - circleId);

                                goToDayInWeek();
                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });
    }


    @Override
    protected void onResume() {
        // Reloads the week on every resume except the one right after a filter result.
        // onActivityResult has already updated the grid by then, so a second fetch is skipped.
        super.onResume();

        if(!isOnActResult) {
            goToDayInWeek();
        } else {
            isOnActResult = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the label and the data are rebuilt through the normal load
        // chain.
        goToDayInWeek();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the filter screen started from ToolBarMenuListener. If it returns no
        // data, the flag stays false and the next onResume reloads as usual.
        if (requestCode == 1 && data != null) {
            isOnActResult = true;
            try {
                Gson gson = new Gson();
                // The new filter is saved before it is used, so the next onCreate restores it. Any
                // failure here falls back to a new default FilterState.
                filterState = gson.fromJson(data.getStringExtra("KEY_FILTER_STATE"), SchemaFilterActivity.FilterState.class);

                SharedPreferences shared = getSharedPreferences("MyScheduleFilter", 0);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("MyScheduleFilter", gson.toJson(filterState));
                editor.commit();

            } catch (Exception e) {
                filterState = new SchemaFilterActivity.FilterState();
                filterState.setIsToRequestNewServerData(null);
            }

            // This refreshes the secondary setting that the later fetches read from the activity
            // field.
            isToIncludeSecondery = filterState.isToIncludeSecondery();

            // A new server fetch happens only when the filter asks for one. Otherwise the cached
            // rows are only re-sorted and rebuilt, and a fetch is the fallback when nothing has
            // been cached yet.
            if (filterState.isToRequestNewServerData()) {
                goToDayInWeek();
            } else {
                if (mScheduleOverview != null && mScheduleOverviewOrg != null) {
                    // For sort type 1, sortEmployee ignores this list and rebuilds from
                    // mScheduleOverviewOrg to get the server order back.
                    ArrayList<ScheduleDayOverview> sorted = sortEmployee(mScheduleOverview, filterState.getSortingType());
                    scheduleOverViewSetData(sorted, filterState.getSortingType());
                } else {
                    goToDayInWeek();
                }
            }
        }
    }

    /**
     * Central reload. It sets the "week N" label from mWeekCalendar and starts the task chain that
     * ends in doGetScheduleOverview and scheduleOverViewSetData.
     */
    private void goToDayInWeek() {
        String weekString = getResources().getString(R.string.week) + " " + mWeekCalendar.get(Calendar.WEEK_OF_YEAR);

        mWeekText.setText(weekString);

        // The employee is fetched only while the Data singleton has none. After that the chain
        // starts directly at the holiday fetch.
        if (Data.getInstance().mEmployee == null) {
            new doGetEmployee().executeWithFreshToken(getApplicationContext());
        } else {
            new doGetCompanyHolidays().executeWithFreshToken(getApplicationContext());
        }
    }


    /**
     * Builds the legend spinner adapter from the string array and a parallel color array. Position
     * 0 and, when swapping is off or permissions are not loaded, position 4 are hidden. The method
     * returns null if a resource is missing.
     */
    public ArrayAdapter<String> getSpinnerInformationAdapter(final Context context) {
        ArrayAdapter<String> arrayAdapter = null;
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_information, R.id.txt_info, context.getResources().getStringArray(R.array.choose_information_overview_myschema)) {


                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View view = null;

                    // hide the first item, and the swap shifts item when swapping is not allowed
                    if (position == 0 || (position == 4 && (!LiveDevUtil.showSwapShifts(SchemaWeekView.this) || mPermissions == null || !mPermissions.mShowSwapShifts))) {
                        // A zero-height, GONE TextView hides the row while keeping adapter
                        // positions aligned with the string array.
                        TextView v = new TextView(getContext());
                        view = v;
                        v.setHeight(0);
                        v.setVisibility(View.GONE);
                    } else {
                        view = getCustomView(position, convertView, parent);
                    }
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View view = null;
                    // The closed spinner uses the same hiding rule and shows an empty text instead
                    // of the item.
                    if (position == 0 || (position == 4 && (!LiveDevUtil.showSwapShifts(SchemaWeekView.this) || mPermissions == null || !mPermissions.mShowSwapShifts))) {

                        view = layoutInflater.inflate(R.layout.spinner_overview_information, parent, false);
                        TextView txt_info = (TextView) view.findViewById(R.id.txt_info);
                        txt_info.setText("");

                    } else {
                        view = super.getView(position, convertView, parent);

                    }


                    return view;

                }

                // Inflates a new row on every call without reusing convertView. The text comes
                // from the string array and the icon from the color array at the same position.
                public View getCustomView(final int position, View convertView, ViewGroup parent) {

                    final View row = layoutInflater.inflate(R.layout.spinner_information, parent, false);
                    LinearLayout ll_info = (LinearLayout) row.findViewById(R.id.ll_info);
                    // setMinimumHeight takes pixels, so this minimum is 40 px whatever the screen
                    // density.
                    ll_info.setMinimumHeight(40);


                    TextView txt_info = (TextView) row.findViewById(R.id.txt_info);
                    txt_info.setText(getItem(position));
                    txt_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    ImageView img_info = (ImageView) row.findViewById(R.id.img_info);
                    if (context.getResources() != null) {
                        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.choose_information_color_overview_myschema);
                        if (typedArray != null) {
                            // If the color array has no resource at this position, the black oval
                            // is used.
                            img_info.setImageResource(typedArray.getResourceId(position, R.drawable.schema_oval_black));
                            img_info.setVisibility(View.VISIBLE);
                        }
                    }

                    // tapping a row closes the drop down by simulating the back key
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sending a back key down and up to the root view closes the open
                            // drop-down without changing the selection.
                            if (row != null) {
                                View decorView = row.getRootView();
                                if (decorView != null) {
                                    decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                    decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                }
                            }
                        }
                    });

                    return row;

                }

            };
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return arrayAdapter;
    }


    /**
     * Dispatches a grid cell tap on the cell's flags. An available-shift cell fetches available
     * shifts, an own cell opens a menu or the day's shifts, and any other cell fetches that
     * employee's shifts.
     */
    @Override
    public void onItemClick(final ScheduleDayOverview_Day_Shift dayItem) {
        mScheduleDays = new ArrayList<>();
        if (dayItem.isAvailableShift) {
            new doGetAvailableShiftNew(dayItem).executeWithFreshToken(getApplicationContext());
        } else if (dayItem.isMyShift) {
            // An own cell with availability gets a menu. The chosen entry is matched back by its
            // label text, so the labels in this menu must stay distinct.
            if (dayItem.hasAvailability()) {
                List<CharSequence> items = new ArrayList<CharSequence>();
                items.add(getString(R.string.option_choose_view_change_availability));
                // The view-shifts entry is offered only when the cell has a non-empty mScheduleIn.
                // The interest entry depends on the interest-request permission in both branches.
                if (dayItem.mScheduleIn.length() > 0) {
                    if (mPermissions != null && mPermissions.mShowInterestRequest) {
                        items.add(getString(R.string.schema_menu_availability));
                    }
                    items.add(getString(R.string.option_choose_view_shifts));
                } else {
                    if (mPermissions != null && mPermissions.mShowInterestRequest) {
                        items.add(getString(R.string.schema_menu_availability));
                    }
                }
                items.add(getString(R.string.generic_cancel));

                final CharSequence[] finalItems = items.toArray(new CharSequence[items.size()]);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setItems(finalItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String string = finalItems[item].toString();
                        if (string.equals(getString(R.string.option_choose_view_change_availability))) {
                            // The same date is used as both start and end, so only that day's
                            // availability is fetched.
                            GetInterestRequests getInterestRequests = new GetInterestRequests(dayItem.mEmpId, dayItem.mDate, dayItem.mDate);
                            getInterestRequests.executeWithFreshToken(SchemaWeekView.this);
                        } else if (string.equals(getString(R.string.schema_menu_availability))) {
                            createNewInterestRequest(dayItem.mDate);
                        } else if (string.equals(getString(R.string.option_choose_view_shifts))) {

                            new doGetScheduleDay(dayItem).executeWithFreshToken(getApplicationContext());
                        }
                    }
                });
                builder.create().show();
            } else if (dayItem.mScheduleIn.length() > 0) {
                new doGetScheduleDay(dayItem).executeWithFreshToken(getApplicationContext());
            } else {
                // An own cell with neither a shift nor availability can only offer a new interest
                // request, and only if that is permitted.
                handleMyShiftEmptyClick(dayItem.mDate);
            }
        } else {
            new doGetOthersShiftsNew(dayItem).executeWithFreshToken(getApplicationContext());
        }
    }

    /**
     * Handles a tap on a row's name cell. Available-shift rows, the user's own row and rows
     * without a user id do nothing. Other rows get a menu whose send-mail entry appears only when
     * Data's module list has an entry with id 5.
     */
    @Override
    public void onTitleClick(final ScheduleDayOverview dayOverview) {
        if (dayOverview.mAvailableShift != 1) {
            // Data's employee is set here, since the grid is filled only after the load chain has
            // fetched it.
            if (dayOverview.mEmployeeId == Data.getInstance().mEmployee.mEmployeeId) {
                return;
            } else if (dayOverview.mUserId.length() > 0) {
                boolean hasMailModule = false;
                for (int i = 0; i < Data.getInstance().mModules.size() && !hasMailModule; i++) {
                    if (Data.getInstance().mModules.elementAt(i).mId == 5) {
                        hasMailModule = true;
                    }
                }
                List<CharSequence> items = new ArrayList<CharSequence>();
                if (hasMailModule) {
                    items.add(getString(R.string.shift_sendxemail));
                }
                items.add(getString(R.string.generic_cancel));

                final CharSequence[] finalItems = items.toArray(new CharSequence[items.size()]);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setItems(finalItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String string = finalItems[item].toString();
                        if (string.equals(getString(R.string.shift_sendxemail))) {
                            Data.getInstance().mReceivers = new Vector<Receiver>();
                            Receiver newReceiver = new Receiver();
                            // Integer.valueOf throws NumberFormatException if mUserId is not
                            // numeric. Data's receiver list is replaced with just this one
                            // receiver before the compose screen starts.
                            newReceiver.mId = Integer.valueOf(dayOverview.mUserId);
                            newReceiver.mName = dayOverview.mFirstName + " " + dayOverview.mLastName;
                            newReceiver.mType = 0;

                            Data.getInstance().mReceivers.add(newReceiver);
                            Intent intent = new Intent(getChildContext(), ComposeMailActivity.class);
                            intent.putExtra("SendOnly", true);
                            intent.putExtra("MailId", dayOverview.mUserId);
                            startActivity(intent);
                        }
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Switches schedule views. Each choice other than week records itself in the static
     * Defines.mySchemaMonthWeekType, starts its activity and finishes this one. Choosing week
     * keeps this activity and only drops focus. If the cast fails, the day view is used.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        int selectedSpinner = -1;
        try {
            MySchemaSpinnerItems mySchemaSpinnerItems = (MySchemaSpinnerItems) arg0.getItemAtPosition(arg2);
            selectedSpinner = mySchemaSpinnerItems.mId;
        } catch (Exception e) {
            selectedSpinner = Defines.MY_SCHEDULE_DAY;
        }

        if (selectedSpinner == Defines.MY_SCHEDULE_DAY) {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_DAY;
            Intent i = new Intent(getChildContext(), SchemaTimeViewEmployee.class);
            startActivity(i);
            finish();
        } else if (selectedSpinner == Defines.MY_SCHEDULE_WEEK) {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_WEEK;
            if (mSpinnerMonthWeek.hasFocus()) {
                mSpinnerMonthWeek.clearFocus();
            }
        } else if (selectedSpinner == Defines.MY_SCHEDULE_MONTH) {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_MONTH;
            Intent i = new Intent(getChildContext(), SchemaActivity.class);
            startActivity(i);
            finish();
        } else if(selectedSpinner == Defines.MY_SCHEDULE_COMING_SHIFT) {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_COMING_SHIFT;
            Intent intent = new Intent(getChildContext(), MyShiftFlow.class);
            startActivity(intent);
            finish();
        } else if(selectedSpinner == Defines.MY_SCHEDULE_TEMPLATE) {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_TEMPLATE;
            Intent intent = new Intent(getChildContext(), SchemaActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }


    /**
     * Item ids given to the toolbar in onCreate and compared in ToolBarMenuListener.
     */
    private final int TOOLBARMENUITEM_ACTMENU = 1;
    private final int TOOLBARMENUITEM_FILTER = 2;

    /**
     * The actions-menu icon toggles the menu: when it is hidden, the entries are rebuilt from the
     * current permissions, with the update entry always last. The filter icon opens
     * SchemaFilterActivity for a result.
     */
    private class ToolBarMenuListener implements GarleLiaActivity.OnToolbarMenuItemClickListener {
        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem item) {
            if (item.getItemId() == TOOLBARMENUITEM_ACTMENU) {
                if (mActionsMenuView.isHidden()) {
                    ArrayList<ActMenuItem> dataModels = new ArrayList<>();
                    // With mPermissions still null, none of the permission-based entries are added
                    // and only the update entry shows.
                    if (mPermissions != null && mPermissions.mShowInterestRequest) {
                        ActMenuItem newItem = new ActMenuItem();
                        newItem.mText = getString(R.string.schema_menu_availability);
                        newItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_INTEREST;
                        newItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_interest);
                        dataModels.add(newItem);
                    }

                    if (mPermissions != null && mPermissions.mShowAbsenceRequest) {
                        ActMenuItem newAbsenceItem = new ActMenuItem();
                        newAbsenceItem.mText = getString(R.string.schema_menu_absence);
                        newAbsenceItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_ABSENCE;
                        newAbsenceItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_absence);
                        dataModels.add(newAbsenceItem);
                    }

                    if (mPermissions != null && mPermissions.mShowAbsenceAnnouncement) {
                        ActMenuItem newAbsenceAnnouncementItem = new ActMenuItem();
                        newAbsenceAnnouncementItem.mText = getString(R.string.absenceannouncement_title);
                        newAbsenceAnnouncementItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_ABSENCE_ANNOUNCEMENT;
                        newAbsenceAnnouncementItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_absence_announcement);
                        dataModels.add(newAbsenceAnnouncementItem);
                    }

                    if (mPermissions != null && mPermissions.mModifyOrderShift) {
                        ActMenuItem newAbsenceAnnouncementItem = new ActMenuItem();
                        newAbsenceAnnouncementItem.mText = getString(R.string.menu_item_new_assignment);
                        newAbsenceAnnouncementItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_CREATE_NEW_ASSIGNMENT;
                        newAbsenceAnnouncementItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_add_orderow);
                        dataModels.add(newAbsenceAnnouncementItem);
                    }

                    // The swap entry needs both the LiveDevUtil switch and the permission flag,
                    // the same rule the legend spinner uses for position 4.
                    if (LiveDevUtil.showSwapShifts(SchemaWeekView.this) && mPermissions != null && mPermissions.mShowSwapShifts) {
                        ActMenuItem newAbsenceAnnouncementItem = new ActMenuItem();
                        newAbsenceAnnouncementItem.mText = getString(R.string.actmenu_employee_swap_shifts);
                        newAbsenceAnnouncementItem.mType = ActMenuItem.ActMenuType.ACTMENU_SWAP_SHIFTS;
                        newAbsenceAnnouncementItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_swap_shift);
                        dataModels.add(newAbsenceAnnouncementItem);
                    }

                    ActMenuItem newItem3 = new ActMenuItem();
                    newItem3.mText = getString(R.string.generic_update_page);
                    newItem3.mType = ActMenuItem.ActMenuType.ACTMENU_UPDATE_PAGE;
                    newItem3.mDrawable = getResources().getDrawable(R.drawable.actmenu_sync);

                    dataModels.add(newItem3);

                    mActionsMenuView.showActionsViewWithMenuItems(dataModels);
                } else {
                    mActionsMenuView.hideActionsView();
                }
            } else if (item.getItemId() == TOOLBARMENUITEM_FILTER) {
                // The current filter, if any, is passed as JSON so the filter screen opens on it.
                // Request code 1 routes the answer to onActivityResult.
                Intent intent = new Intent(SchemaWeekView.this, SchemaFilterActivity.class);
                try {
                    if(filterState != null) {
                        Gson gson = new Gson();
                        intent.putExtra("KEY_FILTER_STATE", gson.toJson(filterState));
                    }
                } catch (Exception e) {

                }
                intent.putExtra("KEY_CALL_FROM", 1);
                startActivityForResult(intent, 1);

            }

        }
    }

    /**
     * Runs the chosen actions-menu entry. The interest and absence screens receive mWeekCalendar
     * so they start on the shown Monday.
     */
    @Override
    public void actMenuItemClicked(ActMenuItem item) {
        switch (item.mType) {
            case ACTMENU_WEEKMONTH_INTEREST:
                Intent intent = new Intent(getChildContext(), InterestRequestsActivity.class);
                intent.putExtra(Defines.WEEK_DAY_CALENDER, mWeekCalendar);
                startActivity(intent);
                break;

            case ACTMENU_WEEKMONTH_ABSENCE:
                Intent intent2 = new Intent(getChildContext(), RequestAbsenceActivity.class);
                intent2.putExtra(Defines.WEEK_DAY_CALENDER, mWeekCalendar);
                startActivity(intent2);
                break;

            case ACTMENU_WEEKMONTH_ABSENCE_ANNOUNCEMENT:
                Intent intent3 = new Intent(getChildContext(), AbsenceAnnouncementActivity.class);
                startActivity(intent3);
                break;
            case ACTMENU_WEEKMONTH_CREATE_NEW_ASSIGNMENT :
                Intent intent4 = new Intent(getChildContext(), CreateNewShiftActivity.class);
                startActivity(intent4);
                break;
            case ACTMENU_SWAP_SHIFTS:
                // The picker starts on the shown Monday. The chosen day, at midnight, is formatted
                // by DateUtil and sent as the "Date" parameter of the swap-shifts route.
                DeviceDatePicker dpd = new DeviceDatePicker(getChildContext(),
                        new DeviceDatePicker.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int dayOfMonth) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(year, month, dayOfMonth, 0,0,0);

                                HashMap<String, String> params = new HashMap<>();
                                params.put("Date", DateUtil.dateFromDate(SchemaWeekView.this, calendar.getTime()));
                                Utility.goToFlutterPage(SchemaWeekView.this, Defines.FlutterRoute.SWAP_SHIFTS, params);
                            }

                        }, mWeekCalendar.get(Calendar.YEAR), mWeekCalendar.get(Calendar.MONTH), mWeekCalendar.get(Calendar.DATE));

                dpd.show();
                break;
            case ACTMENU_UPDATE_PAGE:
                // mLoading is set in each task's onPreExecute and cleared in its onPostExecute.
                // While a task runs, a refresh request is ignored so no second chain starts.
                if (mLoading) {
                    return;
                }
                reloadSchemaView(true);
                break;
        }
    }

    /**
     * Returns the rows in the requested order. Type 1 returns a fresh copy of mScheduleOverviewOrg
     * so the server order list itself is never reordered. For every other type the given list is
     * sorted in place and returned.
     */
    private ArrayList<ScheduleDayOverview> sortEmployee(ArrayList<ScheduleDayOverview> overviews, final int sortType) {
        if(sortType == 1 && mScheduleOverviewOrg != null) {
            overviews = new ArrayList<>();
            overviews.addAll(mScheduleOverviewOrg);
        }
        // Types 2, 4 and 8 compare first name, last name and employee number, ignoring case, so
        // "anna" sorts before "Bo". Any other type compares all rows as equal, and since
        // Collections.sort is stable the incoming order is kept.
        Collections.sort(overviews, new Comparator<ScheduleDayOverview>() {
            @Override
            public int compare(ScheduleDayOverview scheduleDay, ScheduleDayOverview t1) {
                switch (sortType) {
                    case 2:
                        return scheduleDay.mFirstName.compareToIgnoreCase(t1.mFirstName);
                    case 4:
                        return scheduleDay.mLastName.compareToIgnoreCase(t1.mLastName);
                    case 8:
                        return scheduleDay.mEmployeeNr.compareToIgnoreCase(t1.mEmployeeNr);
                }
                return 0;

            }
        });
        return overviews;
    }

    /**
     * Closes any open shift dialog. A new fetch starts only when isFromRefresh is true, as it is
     * for the update menu entry.
     */
    @Override
    public void reloadSchemaView(boolean isFromRefresh) {
        if(employeeTiming != null) {
            employeeTiming.dismiss();
        }
        if(isFromRefresh) {
            goToDayInWeek();
        }
    }

    /**
     * First link of the load chain, used only while no employee is cached. On success it stores
     * the employee in Data and starts the holiday fetch. On any failure the chain stops, so the
     * grid keeps its previous content.
     */
    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mLoading = true;
            mProgress = Utility.createProgressDialog(SchemaWeekView.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            return new NetCom(SchemaWeekView.this).getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // mDestroyed is checked first so that nothing here touches views or dialogs of an
            // activity that has been destroyed.
            if (mDestroyed) {
                return;
            }

            mLoading = false;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Employee employee = (Employee) response.mResponseObject;
                Data.getInstance().mEmployee = employee;
                new doGetCompanyHolidays().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(SchemaWeekView.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SchemaWeekView.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(SchemaWeekView.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SchemaWeekView.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    /**
     * Fetches holidays for the shown week. When it finishes it always goes on, even after a
     * failure, to the permission fetch or straight to the overview fetch.
     */
    private class doGetCompanyHolidays extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mLoading = true;
            mProgress = Utility.createProgressDialog(SchemaWeekView.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // The range runs from the Sunday that set(DAY_OF_WEEK, SUNDAY) picks within this
            // calendar's week, using the default locale's week rules, through six days after it.
            // doGetScheduleOverview uses the same range.
            GregorianCalendar firstDayInWeek = new GregorianCalendar(mWeekCalendar.get(Calendar.YEAR), mWeekCalendar.get(Calendar.MONTH), mWeekCalendar.get(Calendar.DATE));
            firstDayInWeek.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            String fromDate = DateUtil.dateFromDate(SchemaWeekView.this, firstDayInWeek.getTime());
            firstDayInWeek.add(Calendar.DAY_OF_WEEK, 6);
            String endDate = DateUtil.dateFromDate(SchemaWeekView.this, firstDayInWeek.getTime());

            return new NetCom(SchemaWeekView.this).getCompanyHolidays(SchemaWeekView.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, fromDate, endDate);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mLoading = false;
            mProgress.dismiss();
            // days is reset before the result is checked, so after a failure no header day is
            // marked as a holiday.
            days = new ArrayList<>();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                ArrayList<String> holidays = (ArrayList<String>) response.mResponseObject;

                // Only the day of month is kept, so a header day is marked by its number alone.
                for (int i = 0; i <= holidays.size() - 1; i++) {
                    Calendar holiday = Calendar.getInstance();
                    holiday.setTime(DateUtil.parseDateStringToDate(SchemaWeekView.this, holidays.get(i)));
                    days.add(holiday.get(Calendar.DAY_OF_MONTH));
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.employee_fetching_holidays_failed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SchemaWeekView.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getChildContext(), R.string.employee_fetching_holidays_failed, Toast.LENGTH_LONG).show();
                }
            }

            // Permissions are fetched once per activity, and after that each reload goes straight
            // to the overview.
            if (mPermissions == null) {
                new getStaffingPermissions().executeWithFreshToken(SchemaWeekView.this.getApplicationContext());
            } else {
                // The two getters go in swapped order here, and the doGetScheduleOverview
                // constructor swaps them back. getSelectedEmployeesFilters therefore reaches
                // NetCom as the employees argument and getSelectedFilters as filters.
                if(filterState != null) {
                    String employees = filterState.getSelectedFilters();
                    String filters = filterState.getSelectedEmployeesFilters();
                    boolean isToSwapSecondery = isToIncludeSecondery;
                    int sortingType = filterState.getSortingType();
                    new doGetScheduleOverview(employees, filters, isToSwapSecondery, sortingType).executeWithFreshToken(SchemaWeekView.this.getApplicationContext());
                } else  {
                    // Without a filter the request uses no filters, no secondary entries and sort
                    // type 1, which is server order.
                    new doGetScheduleOverview("", "", false, 1).executeWithFreshToken(SchemaWeekView.this.getApplicationContext());
                }
            }
        }
    }

    /**
     * Loads staffing permissions without a progress dialog. The overview fetch starts whatever the
     * result. After a failure mPermissions stays null, so the next reload tries again.
     */
    private class getStaffingPermissions extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        @Override
        protected void onPreExecute() {
            mLoading = true;
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            return new NetCom(SchemaWeekView.this).getStaffingPermissions();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mLoading = false;

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mPermissions = (StaffingPermissions) response.mResponseObject;

            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(SchemaWeekView.this.getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SchemaWeekView.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(SchemaWeekView.this.getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SchemaWeekView.this.getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
                }
            }

            // The same filter handling as in doGetCompanyHolidays, including the swapped argument
            // order.
            if(filterState != null) {
                String employees = filterState.getSelectedFilters();
                String filters = filterState.getSelectedEmployeesFilters();
                boolean isToSwapSecondery = isToIncludeSecondery;
                int sortingType = filterState.getSortingType();
                new doGetScheduleOverview(employees, filters, isToSwapSecondery, sortingType).executeWithFreshToken(SchemaWeekView.this.getApplicationContext());
            } else  {
                new doGetScheduleOverview("", "", false, 1).executeWithFreshToken(SchemaWeekView.this.getApplicationContext());
            }


        }
    }

    /**
     * Final link of the load chain. It fetches the overview for the week range and builds the grid
     * from the sorted result.
     */
    private class doGetScheduleOverview extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;
        private String filters;
        private String employees;
        private boolean isToIncludeSecondery;
        private int sortingType;

        /**
         * The first parameter is stored in filters and the second in employees, which cancels the
         * swapped order the callers pass them in.
         */
        public doGetScheduleOverview(String employees, String filters, boolean isToIncludeSecondery, int sortingType) {
            this.filters = employees;
            this.employees = filters;
            this.isToIncludeSecondery = isToIncludeSecondery;
            this.sortingType = sortingType;
        }

        @Override
        protected void onPreExecute() {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaWeekView.this, getString(R.string.schema_fetchmyshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {


            GregorianCalendar firstDayInWeek = new GregorianCalendar(mWeekCalendar.get(Calendar.YEAR), mWeekCalendar.get(Calendar.MONTH), mWeekCalendar.get(Calendar.DATE));
            firstDayInWeek.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            String fromDate = DateUtil.dateFromDate(SchemaWeekView.this, firstDayInWeek.getTime());
            firstDayInWeek.add(Calendar.DAY_OF_WEEK, 6);
            String endDate = DateUtil.dateFromDate(SchemaWeekView.this, firstDayInWeek.getTime());

            // Data's employee is set here because this task only starts after the employee fetch
            // has run.
            return new NetCom(SchemaWeekView.this).getScheduleOverview(SchemaWeekView.this, Data.getInstance().mEmployee.mEmployeeId, fromDate, endDate, isToIncludeSecondery, employees, filters);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mLoading = false;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The server list is kept as mScheduleOverviewOrg, and a copy goes into
                // mScheduleOverview. Sorting and reordering then affect only the copy, so sort
                // type 1 can return to the server order.
                mScheduleOverviewOrg = (ArrayList<ScheduleDayOverview>) response.mResponseObject;
                mScheduleOverview = new ArrayList<>();
                mScheduleOverview.addAll(mScheduleOverviewOrg);
                scheduleOverViewSetData(sortEmployee(mScheduleOverview, sortingType), sortingType);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(SchemaWeekView.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SchemaWeekView.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(SchemaWeekView.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SchemaWeekView.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }


    }

    /**
     * Fetches the available shifts behind one cell, by date and shift link. A dialog opens only
     * when the result has at least one shift; an empty success shows nothing.
     */
    private class doGetAvailableShiftNew extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        private CustomDialog mProgress;
        ScheduleDayOverview_Day_Shift overview_day;

        public doGetAvailableShiftNew(ScheduleDayOverview_Day_Shift overview_day) {
            this.overview_day = overview_day;
        }

        @Override
        protected void onPreExecute() {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaWeekView.this, getString(R.string.schema_fetchmyshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... params) {
            return new NetCom(SchemaWeekView.this).GetAvailableShiftsNew(SchemaWeekView.this, Data.getInstance().mEmployee.mEmployeeId, overview_day.mDate, overview_day.mShiftLink, isToIncludeSecondery);

        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mLoading = false;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mScheduleDays = (ArrayList<ScheduleDay>) response.mResponseObject;

                if (mScheduleDays != null && mScheduleDays.size() > 0) {
                    // The dialog is kept in employeeTiming so that reloadSchemaView can dismiss
                    // it.
                    employeeTiming = new DialogEmployeetiming(SchemaWeekView.this, mScheduleDays, mPermissions, overview_day);
                    employeeTiming.show();
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(SchemaWeekView.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SchemaWeekView.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(SchemaWeekView.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SchemaWeekView.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the user's own shifts for the tapped date. A non-empty result opens the same detail
     * dialog that the other cell tasks use.
     */
    private class doGetScheduleDay extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        private CustomDialog mProgress;
        ScheduleDayOverview_Day_Shift overview_day;

        public doGetScheduleDay(ScheduleDayOverview_Day_Shift overview_day) {
            this.overview_day = overview_day;
        }

        @Override
        protected void onPreExecute() {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaWeekView.this, getString(R.string.schema_fetchmyshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... params) {
            return new NetCom(SchemaWeekView.this).getScheduleDay(SchemaWeekView.this, Data.getInstance().mEmployee.mEmployeeId, overview_day.mDate, false);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mLoading = false;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mScheduleDays = (ArrayList<ScheduleDay>) response.mResponseObject;

                if (mScheduleDays != null && mScheduleDays.size() > 0) {
                    if (mScheduleDays != null && mScheduleDays.size() > 0) {
                        employeeTiming = new DialogEmployeetiming(SchemaWeekView.this, mScheduleDays, mPermissions, overview_day);
                        employeeTiming.show();
                    }
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(SchemaWeekView.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SchemaWeekView.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(SchemaWeekView.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SchemaWeekView.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the tapped employee's shifts for that date, using the user's id, the cell's employee
     * id and the secondary setting.
     */
    private class doGetOthersShiftsNew extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        private CustomDialog mProgress;
        ScheduleDayOverview_Day_Shift overview_day;

        public doGetOthersShiftsNew(ScheduleDayOverview_Day_Shift overview_day) {
            this.overview_day = overview_day;
        }

        @Override
        protected void onPreExecute() {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaWeekView.this, getString(R.string.schema_fetchmyshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... params) {
            return new NetCom(SchemaWeekView.this).getOthersShiftsNew(SchemaWeekView.this, Data.getInstance().mEmployee.mEmployeeId, overview_day.mEmpId, overview_day.mDate, isToIncludeSecondery);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mLoading = false;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mScheduleDays = (ArrayList<ScheduleDay>) response.mResponseObject;

                if (mScheduleDays != null && mScheduleDays.size() > 0) {
                    employeeTiming = new DialogEmployeetiming(SchemaWeekView.this, mScheduleDays, mPermissions, overview_day);
                    employeeTiming.show();
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(SchemaWeekView.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SchemaWeekView.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(SchemaWeekView.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SchemaWeekView.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the interest requests of one employee between two dates and lists them in a dialog.
     * Tapping a request closes the dialog and opens InterestRequestsActivity with that request's
     * id.
     */
    private class GetInterestRequests extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;
        private int mEmployeeId;
        private String mDateFrom, mDateTo;

        public GetInterestRequests(int employeeId, String dateFrom, String dateTo) {
            mEmployeeId = employeeId;
            mDateFrom = dateFrom;
            mDateTo = dateTo;

        }

        @Override
        protected void onPreExecute() {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaWeekView.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            return new NetCom(SchemaWeekView.this).getInterestRequests(SchemaWeekView.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId, 0, mDateFrom, mDateTo);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mLoading = false;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                if (response.mResponseObject != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SchemaWeekView.this);
                    // The dialog cannot be cancelled, so only the OK button or tapping a request
                    // closes it.
                    builder.setCancelable(false);
                    LayoutInflater inflater = getLayoutInflater();
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_availability_times, null);
                    RecyclerView rv_availability = (RecyclerView) layout.findViewById(R.id.rv_availability);
                    rv_availability.setLayoutManager(new LinearLayoutManager(SchemaWeekView.this));
                    Vector shifts = (Vector) response.mResponseObject;
                    RVAvailabilityTimesAdapter timesAdapter = new RVAvailabilityTimesAdapter(SchemaWeekView.this, shifts, true, false);
                    rv_availability.setAdapter(timesAdapter);
                    timesAdapter.notifyDataSetChanged();

                    builder.setView(layout);
                    builder.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    // The listener is attached after the dialog is shown, which works because the
                    // adapter calls it only when a row is tapped.
                    timesAdapter.setListener(request -> {
                        dialog.dismiss();
                        Intent intent = new Intent(SchemaWeekView.this, InterestRequestsActivity.class);
                        intent.putExtra("InterestRequestId", request.mId);
                        startActivity(intent);
                    });
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(SchemaWeekView.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SchemaWeekView.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(SchemaWeekView.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SchemaWeekView.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds a menu for an empty own cell. The menu shows only when at least one real option
     * exists besides cancel; without the interest-request permission the tap does nothing.
     */
    private void handleMyShiftEmptyClick(final String day) {
        List<CharSequence> items = new ArrayList<CharSequence>();

        if (mPermissions != null && mPermissions.mShowInterestRequest) {
            items.add(getString(R.string.schema_menu_availability));
        }

        if (items.size() > 0) {
            items.add(getString(R.string.generic_cancel));

            final CharSequence[] finalItems = items.toArray(new CharSequence[items.size()]);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setItems(finalItems, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    String string = finalItems[item].toString();
                    if (string.equals(getString(R.string.schema_menu_availability))) {
                        createNewInterestRequest(day);
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Opens the interest request screen with a calendar parsed from the given date string, so the
     * screen starts on that day.
     */
    private void createNewInterestRequest(String startDate) {
        Intent intent = new Intent(this, InterestRequestsActivity.class);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(DateUtil.parseDateStringToDate(SchemaWeekView.this, startDate));
        intent.putExtra(Defines.WEEK_DAY_CALENDER, calendar);
        startActivity(intent);
    }

    /**
     * Rebuilds finalArray from the rows: the corner cell and seven day headers, then for each row
     * the row item and seven day cells holding that row's shifts. Every row is eight items long
     * and the header is eight items too, so each name cell lands on a position divisible by 8,
     * matching the span lookup in onCreate.
     */
    private void scheduleOverViewSetData(ArrayList<ScheduleDayOverview> overviews, int sortingType) {
        // A new adapter is set right after clearing, so the RecyclerView reads the now empty list
        // instead of keeping its old item count while the list is rebuilt.
        finalArray.clear();
        mWeekAdapter = new AdapterSchemaWeek(SchemaWeekView.this, finalArray, this, false, 0, mPermissions != null && mPermissions.mShowSwapShifts);
        mRvSchemaWeek.setAdapter(mWeekAdapter);


        ScheduleDayOverview sp1 = new ScheduleDayOverview();
        finalArray.add(sp1);
        // A copy of the anchor date, meaning the Monday, from which the seven header days are
        // built.
        GregorianCalendar firstDayInWeek = new GregorianCalendar(mWeekCalendar.get(Calendar.YEAR), mWeekCalendar.get(Calendar.MONTH), mWeekCalendar.get(Calendar.DATE));

        firstDayInWeek.getTime();

        ScheduleDayOverview mySchedule = new ScheduleDayOverview();
        ScheduleDayOverview availableShift = new ScheduleDayOverview();

        int availablePos = -1;
        int myShiftPos = -1;

        // Finds the available-shift row and the user's own row. If several rows match, the last
        // one wins.
        for (ScheduleDayOverview model : overviews) {
            if (model.mAvailableShift == 1) {
                availablePos = overviews.indexOf(model);
                availableShift = model;
            }
            if (model.mEmployeeId == Data.getInstance().mEmployee.mEmployeeId) {
                myShiftPos = overviews.indexOf(model);
                mySchedule = model;
            }
        }

        // available shifts go first, then the own schedule row (a placeholder if missing)
        if (availablePos != -1) {
            // The available-shift row moves to index 0.
            overviews.remove(availableShift);
            overviews.add(0, availableShift);
        }

        if (myShiftPos != -1) {
            overviews.remove(mySchedule);
            // The own row goes to index 1 when an available-shift row exists and to index 0
            // otherwise. For example, rows [A, Me, Avail] become [Avail, Me, A].
            overviews.add(availablePos == -1 ? 0 : 1, mySchedule);
        } else {
            // With no own row, a placeholder labeled with the schedule tab title is inserted. The
            // list is copied first, so the placeholder is not added to the caller's list, such as
            // mScheduleOverview.
            overviews = new ArrayList<>(overviews);
            ScheduleDayOverview myTimes = new ScheduleDayOverview();
            myTimes.mFirstName = getResources().getString(R.string.tab_schedule);
            myTimes.mMyShift = true;
            overviews.add(availablePos == -1 ? 0 : 1, myTimes);
        }

        // dateKey maps each header day's two-digit day of month to its cell index 1 to 7 within a
        // row; for a week starting Monday the 8th, "08" maps to 1 and "14" to 7. dateUniq maps
        // each day's formatted date to 0 to 6 so the days can be put back in week order.
        HashMap<String, Integer> dateKey = new HashMap<String, Integer>();
        HashMap<String, Integer> dateUniq = new HashMap<String, Integer>();
        for (int i = 1; i <= 7; i++) {
            // Days are zero-padded, so 5 becomes "05" and 12 stays "12". The lookup below compares
            // these keys with each day's mDateIndex, so a day lands in a cell only if mDateIndex
            // uses the same form.
            dateKey.put("" + (firstDayInWeek.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + firstDayInWeek.get(Calendar.DAY_OF_MONTH) : String.valueOf(firstDayInWeek.get(Calendar.DAY_OF_MONTH))), i);
            dateUniq.put(DateUtil.dateFromDate(SchemaWeekView.this, firstDayInWeek.getTime()) + "", i - 1);
            ScheduleDayOverview spWeekDays2 = new ScheduleDayOverview();
            spWeekDays2.mDay = String.valueOf(firstDayInWeek.get(Calendar.DAY_OF_MONTH));
            spWeekDays2.mDate = firstDayInWeek.getTime();


            // A header day is marked as a holiday when its day-of-month number is in days.
            if (days.size() > 0) {
                if (days.contains((firstDayInWeek.get(Calendar.DAY_OF_MONTH)))) {
                    spWeekDays2.mIsHoliday = true;
                }

            }

            finalArray.add(spWeekDays2);
            firstDayInWeek.add(Calendar.DAY_OF_MONTH, 1);
        }

        // HashMap has no order, so the entries are sorted by their 0 to 6 index to recover the
        // seven formatted dates in week order.
        List<Map.Entry<String, Integer>> listDateUniq = new ArrayList<Map.Entry<String, Integer>>(dateUniq.entrySet());

        Collections.sort(listDateUniq, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // Builds eight items per row: the row itself, then seven day cells carrying the row's
        // employee id, its mMyShift flag and that day's formatted date in mDay.
        for (int i = 0; i < overviews.size(); i++) {
            int noShifts = 1;
            ArrayList<ScheduleDayOverview> overviewsDays = new ArrayList<ScheduleDayOverview>();
            ScheduleDayOverview spWeekDays = overviews.get(i);
            overviewsDays.add(spWeekDays);
            for (int u = 0; u < 7; u++) {

                ScheduleDayOverview overviewDays = new ScheduleDayOverview();
                overviewDays.mMyShift = spWeekDays.mMyShift;
                overviewDays.mEmployeeId = spWeekDays.mEmployeeId;
                overviewDays.mDay = listDateUniq.get(u).getKey();
                // Each day cell gets the row's largest per-day shift count, so all seven cells of
                // a row carry the same count; for day lists holding 2, 0 and 3 shifts every cell
                // gets 3. This value is recomputed for each of the seven cells.
                int maxShifts = -1;
                for (int j = 0; j < spWeekDays.mScheduleDayOverviewEmpDay.size(); j++) {
                    if (spWeekDays.mScheduleDayOverviewEmpDay.get(j).mScheduleDayOverviewEmp_day_shift.size() > maxShifts) {
                        maxShifts = spWeekDays.mScheduleDayOverviewEmpDay.get(j).mScheduleDayOverviewEmp_day_shift.size();
                        overviewDays.mShiftCount = maxShifts;
                        overviewDays.mAvailableShift = spWeekDays.mAvailableShift;
                        noShifts = maxShifts;

                    }
                }
                // A count below 1 becomes 1, so a row with no shifts still gets cells with a count
                // of one.
                if (overviewDays.mShiftCount < 1) {
                    overviewDays.mShiftCount = 1;
                }
                overviewsDays.add(overviewDays);
            }


            // place each day's shifts in the cell of its day of the month
            if (spWeekDays.mScheduleDayOverviewEmpDay.size() > 0) {
                for (int k = 0; k < spWeekDays.mScheduleDayOverviewEmpDay.size(); k++) {
                    // Each day of the row is added to the cell whose index matches its mDateIndex.
                    // Index 0 is the row item itself, which is why the day indexes run from 1 to
                    // 7. Days whose index is not in this week are dropped.
                    if (dateKey.get(spWeekDays.mScheduleDayOverviewEmpDay.get(k).mDateIndex) != null) {
                        overviewsDays.get(dateKey.get(spWeekDays.mScheduleDayOverviewEmpDay.get(k).mDateIndex)).mScheduleDayOverviewEmpDay.add(spWeekDays.mScheduleDayOverviewEmpDay.get(k));
                    }
                }
            }
            // The name cell gets the same maximum shift count as its day cells. It stays 1 when
            // the row has no days.
            spWeekDays.mShiftCount = noShifts;
            finalArray.addAll(overviewsDays);
        }
        // The final adapters are built over the filled list. The body adapter receives the sort
        // type; the header adapter always gets 0.
        mWeekAdapter = new AdapterSchemaWeek(SchemaWeekView.this, finalArray, this, false, sortingType,  mPermissions != null && mPermissions.mShowSwapShifts);
        mRvSchemaWeek.setAdapter(mWeekAdapter);

        mWeekAdapterDays = new AdapterSchemaWeekDays(SchemaWeekView.this, finalArray, false, 0);
        mRvSchemaWeekDays.setAdapter(mWeekAdapterDays);


    }

}
