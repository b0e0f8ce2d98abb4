/*
 * Shows the signed-in employee's schedule, or their template schedule, as a month grid in a
 * RecyclerView, with a legend spinner, a view-type spinner and a toolbar actions menu. Loading
 * runs as a chain: onResume fetches the employee if none is loaded, updatePage installs the
 * view-type spinner, its selection starts a holiday fetch, and the holiday result starts the month
 * or template schedule fetch that fills the grid. Both grid adapters read the activity's shared
 * lists, holidays and mPermissions directly, so replacing a list and notifying the adapter is how
 * new data reaches the screen. Day cells open chooser dialogs or other screens through further
 * background tasks.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.DialogEmployeeShifts;
import se.peldalor.android.Views.SpacesItemDecoration;
import se.peldalor.android.adapters.RVAvailabilityTimesAdapter;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.EmployeeSchedule;
import se.peldalor.android.objects.EmployeeScheduleTemplate;
import se.peldalor.android.objects.LiveDevUtil;
import se.peldalor.android.objects.MySchemaSpinnerItems;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.ReloadSchemaView;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.StaffingPermissions;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Util;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Acts as its own actions-menu callback, as the selection listener of the view-type spinner and as
 * the ReloadSchemaView target, whose reloadSchemaView closes the shift dialog and refetches the
 * shown month.
 */
public class SchemaActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface, AdapterView.OnItemSelectedListener, ReloadSchemaView
{
    /**
     * Id of the single toolbar button; ToolBarMenuListener compares clicked item ids against it to
     * decide whether to toggle the actions menu.
     */
    private final int TOOLBARMENUITEM_ACTMENU = 0x01;

    private BaseTextView mDateText;
    private Spinner spinnerInformation;
    private Spinner spinnerMonthWeek;
    /**
     * Null until getStaffingPermissions succeeds. Every check reads it null-safely, so until then
     * the actions menu offers only the update item, legend row 4 stays hidden, no swap marker is
     * drawn and the availability options in day dialogs are left out.
     */
    private StaffingPermissions mPermissions;
    private boolean mDateSelectionType;
    /**
     * Sent as the orderId extra when a new assignment is created; this class only ever sets it to
     * 0.
     */
    private int mOrderId;
    /**
     * Days per month indexed by the zero-based Calendar.MONTH value; it is read only by
     * GridCellAdapter.getNumberOfDaysOfMonth.
     */
    private final int[] mDaysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    /**
     * The month on display. The arrows, the title's date picker and state restore change it, every
     * fetch derives its first-to-last-day range from it, and its day of month seeds the date
     * pickers and the swap-shift picker.
     */
    private GregorianCalendar mMonthCalendar;
    private LinearLayout mMonthLayout;
    private RecyclerView rvCalendarView;
    /**
     * Entries of the view-type spinner from Utility.getSpinnerItems; updatePage maps
     * Defines.mySchemaMonthWeekType to a position in this list to select the current view.
     */
    ArrayList<MySchemaSpinnerItems> spinnerItems;
    /**
     * View type saved in the "ViewChange" preferences, used only while
     * Defines.mySchemaMonthWeekType is still -1.
     */
    int getMySpinnerSelection;
    private ActionsMenuView mActionsMenuView;
    /**
     * Data for the month grid, one element per adapter position: the week label at each multiple
     * of 8 reads the element's week number and info, and the seven day cells after it read their
     * own element's days. Null until the first successful fetch, which the adapter treats as zero
     * items.
     */
    ArrayList<EmployeeSchedule> employeeDayScheduleInfo = null;
    /**
     * Template counterpart of employeeDayScheduleInfo, laid out the same way and read by
     * GridCellGeneralSchemaAdapter.
     */
    ArrayList<EmployeeScheduleTemplate> employeeDayScheduleTemplate = null;
    /**
     * Last shift dialog opened by a day fetch, kept so reloadSchemaView can dismiss it before
     * refetching.
     */
    DialogEmployeeShifts dialogEmployeeShifts = null;
    /**
     * The two click flags record which arrow moved the month, so a failed schedule fetch can step
     * the month back; the two restore flags let the first month or template selection after
     * recreation reuse the saved lists instead of calling the server.
     */
    boolean isNextMonthClicked = false, isPrevMonthClicked = false, isSchemaInstanceRestore = false, isTemplateInstanceRestore = false;
    /**
     * Date strings of company holidays for the shown range. Day cells test each day's date string
     * against this list with contains, so both sides must use the same string format. Replaced
     * only on a successful holiday fetch.
     */
    ArrayList<String> holidays = new ArrayList<>();
    /**
     * Current month adapter; set to null when the month view is selected so the next successful
     * schedule fetch builds a fresh adapter for mMonthCalendar instead of only notifying the old
     * one.
     */
    private GridCellAdapter mAdapter;
    /**
     * Current template adapter, reset and rebuilt on the same rules as mAdapter but by the
     * template fetch.
     */
    private GridCellGeneralSchemaAdapter mGeneralSchemaAdapter;
    /**
     * Bundle keys for the state kept across recreation: the month index only, not the year, plus
     * the holiday list and both parcelled schedule lists.
     */
    private static final String MONTH_STATE = "MonthState";
    private static final String HOLIDAYS_STATE = "HolidaysState";
    private static final String SCHEDULE_VIEW_STATE = "ScheduleViewState";
    private static final String TEMPLATE_VIEW_STATE = "TemplateViewState";

    boolean mIsMyTemplateVisible = false;


    /**
     * Parcels both schedule lists so a rotation can redraw the grid without a network call; either
     * list may be null here, which onCreate treats as nothing to restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(MONTH_STATE, mMonthCalendar.get(Calendar.MONTH));
        outState.putStringArrayList(HOLIDAYS_STATE, holidays);
        outState.putParcelableArrayList(SCHEDULE_VIEW_STATE, employeeDayScheduleInfo);
        outState.putParcelableArrayList(TEMPLATE_VIEW_STATE, employeeDayScheduleTemplate);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.schema);

        setChildContext(this);
        setToolbarTitle("");

        setContentLayout((ViewGroup) findViewById(R.id.schema_root));

        showLeftMenuIcon();

        //Set toolbar menuitems
        ArrayList<ToolbarMenuItem> menuButtons = new ArrayList<ToolbarMenuItem>();
        // The single toolbar button opens or hides the actions menu through ToolBarMenuListener.
        menuButtons.add(new ToolbarMenuItem(TOOLBARMENUITEM_ACTMENU, R.drawable.menu_open_dots));
        setToolbarMenuItems(menuButtons);
        setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

        mActionsMenuView = (ActionsMenuView)findViewById(R.id.actionsmenuview);
        // Picks from the actions menu come back through actMenuItemClicked.
        mActionsMenuView.setActMenuInterface(this);

        // Initialize calendar
        mMonthCalendar = new GregorianCalendar();

        // On recreation the saved month index is put on a calendar that starts at today, so the
        // year is the current one. A missing key gives -1, which the lenient calendar turns into
        // December of the previous year.
        if (savedInstanceState != null)
        {
            int currentMonth = savedInstanceState.getInt(MONTH_STATE, -1);
            mMonthCalendar.set(Calendar.MONTH, currentMonth);

            // The holiday list comes back as saved, so dates restored here keep their colours
            // without a new holiday fetch.
            holidays = savedInstanceState.getStringArrayList(HOLIDAYS_STATE);
            employeeDayScheduleInfo = savedInstanceState.getParcelableArrayList(SCHEDULE_VIEW_STATE);
            employeeDayScheduleTemplate = savedInstanceState.getParcelableArrayList(TEMPLATE_VIEW_STATE);
            // Only a non-empty list counts as restorable; a null or empty one leaves the flag
            // false, so onItemSelected fetches from the server as usual.
            if (employeeDayScheduleInfo != null && employeeDayScheduleInfo.size() > 0)
            {
                isSchemaInstanceRestore = true;
            }

            if (employeeDayScheduleTemplate != null && employeeDayScheduleTemplate.size() > 0)
            {
                isTemplateInstanceRestore = true;
            }

        }

        spinnerItems = new ArrayList<>();
        spinnerItems = Utility.getSpinnerItems(this, true);
        // Cleared so the first updatePage requests permissions.
        mPermissions = null;

        mDestroyed = false;

        mDateText = (BaseTextView)findViewById(R.id.datemonth);
        spinnerInformation = (Spinner)findViewById(R.id.spinner_information);
        spinnerMonthWeek = (Spinner)findViewById(R.id.spinner_month_week);
        mMonthLayout = (LinearLayout)findViewById(R.id.monthview);

        rvCalendarView = (RecyclerView) findViewById(R.id.calendar);

        // Seven columns per row. The span lookup below gives every position divisible by 8 the
        // whole row, so each week is one full-width label followed by seven one-column day cells:
        // positions 0 and 8 are labels, 1 to 7 are the first week's days.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 7);
        rvCalendarView.addItemDecoration(new SpacesItemDecoration(2));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                if (position % 8 == 0)
                {
                    return 7;
                }
                else
                {
                    return 1;
                }
            }
        });
        rvCalendarView.setLayoutManager(layoutManager);

        mOrderId = 0;

        SharedPreferences myWeekMonthType = getSharedPreferences("ViewChange", Context.MODE_PRIVATE);
        // The stored view type defaults to the day view when nothing has been saved yet.
        getMySpinnerSelection = myWeekMonthType.getInt("MySchemaViewChange", Defines.MY_SCHEDULE_DAY);

        // The legend spinner's adapter is set once here; getSpinnerInformationAdapter returns null
        // if one of its resources is missing.
        spinnerInformation.setAdapter(
                getSpinnerInformationAdapter(this));

        // The previous arrow steps mMonthCalendar back one month and reloads through the holiday
        // fetch, which then chains the schedule fetch. January steps back to December of the
        // previous year through the lenient calendar. The flag lets a failed schedule fetch undo
        // the step.
        findViewById(R.id.prevmonth).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Decrement month
                isPrevMonthClicked = true;
                mMonthCalendar.set(Calendar.MONTH, mMonthCalendar.get(Calendar.MONTH) - 1);
                new doGetCompanyHolidays().executeWithFreshToken(getApplicationContext());
            }
        });

        // The next arrow steps one month forward the same way; December moves on to January of the
        // following year.
        findViewById(R.id.nextmonth).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Increment month
                isNextMonthClicked = true;
                mMonthCalendar.set(Calendar.MONTH, mMonthCalendar.get(Calendar.MONTH) + 1);
                new doGetCompanyHolidays().executeWithFreshToken(getApplicationContext());
            }
        });

        // Tapping the month title opens a date picker seeded with the shown year, month and day,
        // and the picked date then reloads holidays and the schedule for its month.
        mDateText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mMonthCalendar == null)
                    return;

                int year = mMonthCalendar.get(Calendar.YEAR);
                int month = mMonthCalendar.get(Calendar.MONTH);
                int day = mMonthCalendar.get(Calendar.DAY_OF_MONTH);

                DeviceDatePicker dp = new DeviceDatePicker(SchemaActivity.this, new DeviceDatePicker.OnDateSetListener()
                {

                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth)
                    {
                        // A new calendar is built rather than setting fields on the old one, so
                        // hour and minute start at zero.
                        mMonthCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth, 0, 0);
                        new doGetCompanyHolidays().executeWithFreshToken(getApplicationContext());
                    }
                }, year, month, day);
                dp.show();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Set before super.onDestroy so every background task's onPostExecute sees it and returns
        // without touching this activity's views.
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
    }

    /**
     * Routes the view-type spinner. Day, week and coming-shift views start another activity and
     * finish this one, while month and template stay here and switch the grid. The choice is
     * stored in the static Defines.mySchemaMonthWeekType, which updatePage and the holiday
     * callback read to pick the view and the fetch.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        int mId = Defines.MY_SCHEDULE_DAY;
        try
        {
            // If the item is not a MySchemaSpinnerItems the cast throws, the exception is
            // swallowed and the default, the day view, is used.
            mId = ((MySchemaSpinnerItems)parent.getItemAtPosition(position)).mId;
        }
        catch (Exception e)
        {
        }

        if (mId == Defines.MY_SCHEDULE_DAY)
        {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_DAY;
            startActivity(new Intent(getChildContext(), SchemaTimeViewEmployee.class));
            finish();
        }
        else if (mId == Defines.MY_SCHEDULE_WEEK)
        {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_WEEK;
            startActivity(new Intent(getChildContext(), SchemaWeekView.class));
            finish();
        }
        else if (mId == Defines.MY_SCHEDULE_MONTH)
        {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_MONTH;
            // Dropping the adapter makes doGetScheduleView build a new one for the shown month
            // rather than notify an adapter made for an earlier one.
            mAdapter = null;
            ((ArrayAdapter<MySchemaSpinnerItems>)spinnerMonthWeek.getAdapter()).notifyDataSetChanged();
            setToolbarTitle(getString(R.string.myschedule_month_title));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (findViewById(R.id.ll_month_slider).getLayoutParams());
            (findViewById(R.id.ll_month_slider)).setLayoutParams(layoutParams);
            // The legend row is shown only for the month schedule; the template branch hides it.
            findViewById(R.id.ll_spinner_info).setVisibility(View.VISIBLE);
            mMonthLayout.setVisibility(View.VISIBLE);

            // After recreation with a saved month list the grid is drawn from that list once and
            // the flag cleared, so any later selection fetches again.
            if (!isSchemaInstanceRestore)
            {
                new doGetCompanyHolidays().executeWithFreshToken(getApplicationContext());
            }
            else
            {
                // If screen rotates, not taking server call
                isSchemaInstanceRestore = false;
                setGridCellAdapterToDate();
            }
        }
        else if (mId == Defines.MY_SCHEDULE_COMING_SHIFT)
        {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_COMING_SHIFT;
            startActivity(new Intent(getChildContext(), MyShiftFlow.class));
            finish();
        }
        else if (mId == Defines.MY_SCHEDULE_TEMPLATE)
        {
            Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_TEMPLATE;
            mGeneralSchemaAdapter = null;
            ((ArrayAdapter<MySchemaSpinnerItems>)spinnerMonthWeek.getAdapter()).notifyDataSetChanged();
            setToolbarTitle(getString(R.string.myschema_spinner_template_schema));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (findViewById(R.id.ll_month_slider).getLayoutParams());
            (findViewById(R.id.ll_month_slider)).setLayoutParams(layoutParams);
            findViewById(R.id.ll_spinner_info).setVisibility(View.GONE);
            mMonthLayout.setVisibility(View.VISIBLE);

            // Same restore rule as the month branch, applied to the saved template list.
            if (!isTemplateInstanceRestore)
            {
                new doGetCompanyHolidays().executeWithFreshToken(getApplicationContext());
            }
            else
            {
                // If screen rotates, not taking server call
                isTemplateInstanceRestore = false;
                setGridCellGeneralSchemaAdapterToDate();
            }
        }
    }

    /**
     * Runs on every return to the screen. With no employee loaded it fetches one, whose success
     * calls updatePage; otherwise updatePage runs at once. Either way the view-type spinner is
     * rebuilt and its selection drives the grid load.
     */
    @Override
    public void onResume()
    {
        if (Data.getInstance().mEmployee == null)
        {
            new doGetEmployee().executeWithFreshToken(getApplicationContext());
        }
        else
        {
            updatePage();
        }

        super.onResume();
    }

    /**
     * Binds a fresh month adapter and updates the title. The adapter reads employeeDayScheduleInfo
     * directly, so this shows whatever list is current, such as the restored one after a rotation.
     */
    private void setGridCellAdapterToDate()
    {
        mAdapter = new GridCellAdapter(getApplicationContext(), mMonthCalendar.get(Calendar.MONTH), mMonthCalendar.get(Calendar.YEAR));
        mAdapter.notifyDataSetChanged();

        rvCalendarView.setAdapter(mAdapter);

        mDateText.setText(DateUtil.lMonthWithYearFromDate(this, mMonthCalendar.getTime()));
    }

    /**
     * Template counterpart of setGridCellAdapterToDate; the new adapter reads
     * employeeDayScheduleTemplate.
     */
    private void setGridCellGeneralSchemaAdapterToDate()
    {
        mGeneralSchemaAdapter = new GridCellGeneralSchemaAdapter(getApplicationContext(), mMonthCalendar.get(Calendar.MONTH), mMonthCalendar.get(Calendar.YEAR));

        rvCalendarView.setAdapter(mGeneralSchemaAdapter);

        mDateText.setText(DateUtil.lMonthWithYearFromDate(this, mMonthCalendar.getTime()));
    }

    /**
     * Multiplies the value by the display density and truncates toward zero: at density 2.75, an
     * input of 10 gives 27.
     */
    public int GetDpFromPixel(float pixel)
    {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (pixel * scale);
    }

    /**
     * Installs a new adapter on the view-type spinner, registers this activity as its listener and
     * selects the stored view type, which is then reported to onItemSelected to load the grid or
     * leave the screen. It also requests staffing permissions while none are held.
     */
    private void updatePage()
    {
        ArrayAdapter<MySchemaSpinnerItems> adapter = new ArrayAdapter<MySchemaSpinnerItems>(
                this,
                R.layout.spinner_information_month,
                R.id.txt_info,
                spinnerItems) {

            // The closed spinner always shows the same inflated layout whatever item is selected;
            // only the drop-down rows use the base adapter's layout and each item's text.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View mySpinner = inflater.inflate(R.layout.spinner_schedule_page_select, parent, false);
                return mySpinner;
            }
        };

        // -1 means no view type has been chosen yet, so the saved preference fills it.
        if (Defines.mySchemaMonthWeekType == -1)
            Defines.mySchemaMonthWeekType = getMySpinnerSelection;
        spinnerMonthWeek.setAdapter(
                adapter);
        spinnerMonthWeek.setOnItemSelectedListener(this);
        // Utility.getIndexById turns the stored type id into a position in spinnerItems.
        spinnerMonthWeek.setSelection(Utility.getIndexById(Defines.mySchemaMonthWeekType, spinnerItems));
        // The title follows the stored type here; onItemSelected sets it again for the month and
        // template views.
        if (Defines.mySchemaMonthWeekType == Defines.MY_SCHEDULE_TEMPLATE)
        {
            setToolbarTitle(getString(R.string.myschema_spinner_template_schema));
        }
        else
        {
            setToolbarTitle(getString(R.string.myschedule_month_title));
        }

        if (mPermissions == null)
        {
            new getStaffingPermissions().executeWithFreshToken(getApplicationContext());
        }
    }

    /**
     * Toggles the actions menu from the toolbar button. A hidden menu is rebuilt from the current
     * permissions each time it opens, so permitted items appear as soon as permissions have
     * loaded; a visible menu is simply hidden.
     */
    private class ToolBarMenuListener implements GarleLiaActivity.OnToolbarMenuItemClickListener
    {
        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem item)
        {
            if (item.getItemId() == TOOLBARMENUITEM_ACTMENU)
            {
                if (mActionsMenuView.isHidden())
                {
                    ArrayList<ActMenuItem> menuItems = new ArrayList<ActMenuItem>();

                    // Each optional item is added only when permissions have loaded and grant it,
                    // in a fixed order: availability, absence request, absence announcement, new
                    // assignment, swap shifts.
                    if (mPermissions != null && mPermissions.mShowInterestRequest)
                    {
                        ActMenuItem menuItem = new ActMenuItem();
                        menuItem.mText = getString(R.string.schema_menu_availability);
                        menuItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_INTEREST;
                        Drawable drawable = getResources().getDrawable(R.drawable.actmenu_interest);
                        menuItem.mDrawable = drawable;
                        menuItems.add(menuItem);
                    }

                    if (mPermissions != null && mPermissions.mShowAbsenceRequest)
                    {
                        ActMenuItem menuItem = new ActMenuItem();
                        menuItem.mText = getString(R.string.schema_menu_absence);
                        menuItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_ABSENCE;
                        Drawable drawable = getResources().getDrawable(R.drawable.actmenu_absence);
                        menuItem.mDrawable = drawable;
                        menuItems.add(menuItem);
                    }

                    if (mPermissions != null && mPermissions.mShowAbsenceAnnouncement)
                    {
                        ActMenuItem menuItem = new ActMenuItem();
                        menuItem.mText = getString(R.string.absenceannouncement_title);
                        menuItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_ABSENCE_ANNOUNCEMENT;
                        Drawable drawable = getResources().getDrawable(R.drawable.actmenu_absence_announcement);
                        menuItem.mDrawable = drawable;
                        menuItems.add(menuItem);
                    }

                    if (mPermissions != null && mPermissions.mModifyOrderShift)
                    {
                        ActMenuItem menuItem = new ActMenuItem();
                        menuItem.mText = getString(R.string.menu_item_new_assignment);
                        menuItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKMONTH_CREATE_NEW_ASSIGNMENT;
                        Drawable drawable = getResources().getDrawable(R.drawable.actmenu_add_orderow);
                        menuItem.mDrawable = drawable;
                        menuItems.add(menuItem);
                    }

                    // Swap shifts needs both the LiveDevUtil.showSwapShifts switch and the
                    // permission, the same pair tested for the legend row and the swap marker.
                    if (LiveDevUtil.showSwapShifts(SchemaActivity.this) && mPermissions != null && mPermissions.mShowSwapShifts)
                    {
                        ActMenuItem menuItem = new ActMenuItem();
                        menuItem.mText = getString(R.string.actmenu_employee_swap_shifts);
                        menuItem.mType = ActMenuItem.ActMenuType.ACTMENU_SWAP_SHIFTS;
                        Drawable drawable = getResources().getDrawable(R.drawable.actmenu_swap_shift);
                        menuItem.mDrawable = drawable;
                        menuItems.add(menuItem);
                    }

                    // The update item is always added last, so the menu is never empty.
                    ActMenuItem menuItem = new ActMenuItem();
                    menuItem.mText = getString(R.string.generic_update_page);
                    menuItem.mType = ActMenuItem.ActMenuType.ACTMENU_UPDATE_PAGE;
                    Drawable drawable = getResources().getDrawable(R.drawable.actmenu_sync);
                    menuItem.mDrawable = drawable;
                    menuItems.add(menuItem);

                    mActionsMenuView.showActionsViewWithMenuItems(menuItems);
                }
                else
                {
                    mActionsMenuView.hideActionsView();
                }
            }
        }
    }

    /**
     * Handles actions menu picks. Availability and absence requests receive mMonthCalendar as
     * their starting date under Defines.WEEK_DAY_CALENDER, the absence announcement gets no
     * extras, and a new assignment gets mOrderId.
     */
    @Override
    public void actMenuItemClicked(ActMenuItem item)
    {
        switch (item.mType)
        {
            case ACTMENU_WEEKMONTH_INTEREST:
            {
                Intent intent = new Intent(getChildContext(), InterestRequestsActivity.class);
                intent.putExtra(Defines.WEEK_DAY_CALENDER, mMonthCalendar);
                startActivity(intent);
                break;
            }
            case ACTMENU_WEEKMONTH_ABSENCE:
            {
                Intent intent = new Intent(getChildContext(), RequestAbsenceActivity.class);
                intent.putExtra(Defines.WEEK_DAY_CALENDER, mMonthCalendar);
                startActivity(intent);
                break;
            }
            case ACTMENU_WEEKMONTH_ABSENCE_ANNOUNCEMENT:
            {
                Intent intent = new Intent(getChildContext(), AbsenceAnnouncementActivity.class);
                startActivity(intent);
                break;
            }
            case ACTMENU_WEEKMONTH_CREATE_NEW_ASSIGNMENT:
            {
                Intent intent = new Intent(getChildContext(), CreateNewShiftActivity.class);
                intent.putExtra("orderId", mOrderId);
                startActivity(intent);
                break;
            }
            case ACTMENU_UPDATE_PAGE:
            {
                // Ignored while a request has mLoading set, so repeated taps do not start
                // overlapping reloads.
                if (mLoading == true)
                {
                    return;
                }

                // reloadSchemaView(true) closes any open shift dialog and restarts the holiday and
                // schedule chain for the shown month.
                reloadSchemaView(true);
            }
            break;
            case ACTMENU_SWAP_SHIFTS:
                // Asks for a date seeded from the shown month, then opens the swap-shifts Flutter
                // route with that date, formatted by DateUtil.dateFromDate, under the "Date" key.
                DeviceDatePicker dp = new DeviceDatePicker(getChildContext(), new DeviceDatePicker.OnDateSetListener()
                {

                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth)
                    {
                        final Calendar selectedCal = Calendar.getInstance();
                        // Hour, minute and second are zeroed before the date is formatted.
                        selectedCal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                        HashMap<String, String> args = new HashMap<>();
                        args.put("Date", DateUtil.dateFromDate(SchemaActivity.this, selectedCal.getTime()));
                        Utility.goToFlutterPage(SchemaActivity.this, Defines.FlutterRoute.SWAP_SHIFTS, args);

                    }
                }, mMonthCalendar.get(Calendar.YEAR), mMonthCalendar.get(Calendar.MONTH), mMonthCalendar.get(Calendar.DAY_OF_MONTH));
                dp.show();

                break;
            default:
                break;
        }
    }

    /**
     * Builds the legend spinner from a string array and a parallel array of colour drawables.
     * Position 0 is never shown as a row: its closed view has blank text and its drop-down row is
     * a zero-height gone view, so the closed spinner shows no text while it is selected. Position
     * 4 is hidden the same way unless the swap-shift switch and permission are both on. Returns
     * null when a resource is not found.
     */
    public ArrayAdapter<String> getSpinnerInformationAdapter(final Context context)
    {
        ArrayAdapter<String> adapter = null;
        try
        {
            final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapter = new ArrayAdapter<String>(context, R.layout.spinner_information, R.id.txt_info, context.getResources().getStringArray(R.array.choose_information_overview_myschema_month))
            {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent)
                {
                    View view;
                    // A TextView with zero height and GONE visibility takes no space, so the row
                    // disappears from the open list without shifting the positions the adapter and
                    // the colour array share.
                    if (position == 0 || (position == 4 && !(LiveDevUtil.showSwapShifts(SchemaActivity.this) && mPermissions != null && mPermissions.mShowSwapShifts)))
                    {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(0);
                        tv.setVisibility(View.GONE);
                        view = tv;
                    }
                    else
                    {
                        view = getCustomView(position, convertView, parent);
                    }

                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    // The closed view of a hidden position is the legend layout with its text
                    // emptied.
                    if (position == 0
                            || (position == 4 && !(LiveDevUtil.showSwapShifts(SchemaActivity.this) && mPermissions != null && mPermissions.mShowSwapShifts)))
                    {
                        View view = layoutInflater.inflate(R.layout.spinner_information, parent, false);

                        TextView tv = (TextView)view.findViewById(R.id.txt_info);
                        tv.setText("");

                        return view;
                    }
                    else
                    {
                        // Every other position shows the row's text through the base adapter.
                        return super.getView(position, convertView, parent);
                    }
                }

                /**
                 * Custom dropdown row with a colored indicator
                 */
                public View getCustomView(final int row_id, View cnvtView, ViewGroup prnt)
                {
                    // Each visible drop-down row shows its text at 16sp next to the drawable at
                    // the same index of the colour array, falling back to schema_oval_black when
                    // that index has no resource. The minimum height of 40 is in raw pixels, not
                    // dp.
                    View view = layoutInflater.inflate(R.layout.spinner_information, prnt, false);

                    LinearLayout layout = (LinearLayout)view.findViewById(R.id.ll_info);
                    int pHeight = 40;
                    layout.setMinimumHeight(pHeight);

                    TextView tv = (TextView)view.findViewById(R.id.txt_info);
                    tv.setText(getItem(row_id));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    ImageView iv = (ImageView)view.findViewById(R.id.img_info);
                    if (context.getResources() != null)
                    {
                        TypedArray ta = context.getResources().obtainTypedArray(R.array.choose_information_color_overview_myschema_month);
                        if (ta != null)
                        {
                            iv.setImageResource(ta.getResourceId(row_id, R.drawable.schema_oval_black));
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                    // Tapping a row is turned into a back key press on the row's root view instead
                    // of being handled as a selection.
                    view.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (view != null)
                            {
                                View v = view.getRootView();
                                if (v != null)
                                {
                                    // Send both down and up events as the
                                    // implementation of onBackPressed expects
                                    // these two
                                    view.getRootView().dispatchKeyEvent(
                                            new KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                                    view.getRootView().dispatchKeyEvent(
                                            new KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                                }
                            }
                        }
                    });
                    return view;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        catch (Resources.NotFoundException e1)
        {
            e1.printStackTrace();
        }
        return adapter;
    }


    // Class that displays the month
    public class GridCellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * The adapter keeps no data of its own: item count and every bind read the activity's
         * employeeDayScheduleInfo, holidays and mPermissions, so replacing that list and calling
         * notifyDataSetChanged refreshes the grid.
         */
        private final Context mContext;

        private final int mMonth;
        private final int mYear;
        private int mCurrentWeekDay;
        private int mCurrentDayOfMonth;

        private static final int DAY_OFFSET = 1;

        private int weekAdded = 0;
        private int daysAdded;
        private int weekOfYear;
        private int markedPosition = -1;

        public GridCellAdapter(Context context, int month, int year)
        {
            this.mContext = context;
            this.mMonth = month;
            this.mYear = year;

            this.weekOfYear = 0;
            this.daysAdded = 0;

            GregorianCalendar cal = new GregorianCalendar();
            this.setCurrentDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
            this.setCurrentWeekDay(cal.get(Calendar.DAY_OF_WEEK));
        }

        /**
         * month is zero-based as Calendar.MONTH gives it: 0 returns 31 and 1 returns 28. A value
         * outside 0 to 11 throws ArrayIndexOutOfBoundsException.
         */
        private int getNumberOfDaysOfMonth(int month)
        {
            return mDaysOfMonth[month];
        }

        /**
         * Throws if the list is null or the position lies past its end; the bind methods use their
         * own bounds checks instead.
         */
        public EmployeeSchedule getItem(int position)
        {
            return employeeDayScheduleInfo.get(position);
        }

        public void onClick(View view)
        {
        }


        /**
         * The holder class and the view type agree because both come from getItemViewType, so the
         * casts hold as long as onCreateViewHolder keeps the same zero test.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            // View type 0 is the week label, every other type is a day cell
            if (holder.getItemViewType() != 0)
            {
                configureViewHolderDateCell((ViewHolderDateCell) holder, position);
            }
            else
            {
                configureViewHolderWeekLabel((ViewHolderWeekLabel) holder, position);
            }
        }

        /**
         * Shows the week abbreviation, the week number and the info text of the element at this
         * position, and clears any background colour.
         */
        private void configureViewHolderWeekLabel(ViewHolderWeekLabel holder, final int position)
        {
            if (employeeDayScheduleInfo != null && employeeDayScheduleInfo.size() > position)
            {
                holder.txtWeekLabel.setText(getResources().getString(R.string.week_abbrv) + employeeDayScheduleInfo.get(position).getWeekNumber() + " " + employeeDayScheduleInfo.get(position).getInfo());
                holder.txtWeekLabel.setTag(position);
                holder.txtWeekLabel.setBackgroundColor(0);
            }
        }

        /**
         * Draws one day cell. Texts and indicators are cleared first; if the element has days each
         * is applied in turn, so with several days the last one's date and tags are what stay
         * visible. Backgrounds and time colours follow the shift's availability and absence flags,
         * markers follow its request flags, and the date's weight and colour follow today, the
         * last grid column and the holiday list. Every cell, filled or not, ends up a seventh of
         * the display width wide.
         */
        private void configureViewHolderDateCell(ViewHolderDateCell viewHolderDateCell, final int position)
        {
            // Reset the cell before every bind, as cells are recycled.
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_red).setVisibility(View.GONE);
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_blue).setVisibility(View.GONE);
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_orange).setVisibility(View.GONE);
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_black).setVisibility(View.GONE);
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_swapshift).setVisibility(View.GONE);
            viewHolderDateCell.txtStartTime.setText("");
            viewHolderDateCell.txtEndTime.setText("");
            viewHolderDateCell.txtGridDate.setText("");

            viewHolderDateCell.ivDescription.setVisibility(View.GONE);
            viewHolderDateCell.ivOnDuty.setVisibility(View.GONE);
            // A null list or a position past its end leaves the cell blank but still sized.
            if (employeeDayScheduleInfo != null && employeeDayScheduleInfo.size() > position)
            {
                if (employeeDayScheduleInfo.get(position).getDays().size() > 0)
                {

                    // With at least one day, the inner cell gets a fixed height equal to the
                    // intrinsic height of the half-shift triangle drawable.
                    final int minHeight = getResources().getDrawable(R.drawable.triangle_half_shift_month).getIntrinsicHeight();
                    LinearLayout.LayoutParams imgviewParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            minHeight);
                    viewHolderDateCell.llGridCell.setLayoutParams(imgviewParams);

                    for (EmployeeSchedule.ScheduleDay schedule : employeeDayScheduleInfo.get(position).getDays())
                    {
                        EmployeeSchedule.ScheduleShift shift = schedule.getScheduleShift();
                        if (shift != null)
                        {
                            // Time text starts black on a transparent background; the flag checks
                            // below may replace both.
                            int textColor = SchemaActivity.this.getResources().getColor(R.color.text_black);
                            viewHolderDateCell.txtStartTime.setTextColor(textColor);
                            viewHolderDateCell.txtEndTime.setTextColor(textColor);
                            viewHolderDateCell.llGridCell.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            // A start time that DateUtil reads as zero leaves both time fields
                            // empty, so only the date and markers show.
                            if (!DateUtil.isTimeZeroInTimeString(SchemaActivity.this, shift.getStartTime()))
                            {
                                viewHolderDateCell.txtStartTime.setText(DateUtil.lTimeFromTimeStr(SchemaActivity.this, shift.getStartTime()));
                                viewHolderDateCell.txtEndTime.setText(DateUtil.lTimeFromTimeStr(SchemaActivity.this, shift.getEndTime()));
                            }

                            // When any availability flag is set, availability decides the
                            // background and an absence only changes which variant is used. For
                            // example, a whole-day absence with isPartAvailable and no mixed flag
                            // gives schedule_bg_absence_available, while the same absence with no
                            // availability flag falls to the branch below and gives
                            // schedule_bg_absence with white times.
                            if (shift.isEmployeeAvailable() || shift.isCannotWork() || shift.isPartAvailable()
                                    || shift.isPartUnavailable() || shift.isMixedAvailability())
                            {
                                if (shift.isWholeDayAbsence() || shift.isPartAbsence())
                                {
                                    if (shift.isMixedAvailability())
                                    {
                                        viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_absence_availability_mixed);
                                    }
                                    else
                                    {
                                        if (shift.isEmployeeAvailable() || shift.isPartAvailable())
                                            viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_absence_available);
                                        else if (shift.isCannotWork() || shift.isPartUnavailable())
                                            viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_absence_unavailable);
                                    }
                                }
                                else
                                {
                                    if (shift.isMixedAvailability())
                                    {
                                        viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_availability_mixed);
                                    }
                                    else
                                    {
                                        // Without absence the first matching flag, in the order
                                        // available, cannot work, part available, part
                                        // unavailable, picks the background; mixed availability
                                        // was taken first.
                                        if (shift.isEmployeeAvailable())
                                            viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_available);
                                        else if (shift.isCannotWork())
                                            viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_unavailable);
                                        else if (shift.isPartAvailable())
                                            viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_part_available);
                                        else if (shift.isPartUnavailable())
                                            viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_part_unavailable);

                                    }
                                }
                            }
                            else if (shift.isWholeDayAbsence() || shift.isPartAbsence())
                            {
                                // Whole-day absence takes precedence over part absence and is the
                                // only case here that turns the time text white.
                                if (shift.isWholeDayAbsence())
                                {
                                    viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_absence);
                                    viewHolderDateCell.txtStartTime.setTextColor(SchemaActivity.this.getResources().getColor(R.color.White));
                                    viewHolderDateCell.txtEndTime.setTextColor(SchemaActivity.this.getResources().getColor(R.color.White));
                                }
                                else if (shift.isPartAbsence())
                                    viewHolderDateCell.llGridCell.setBackgroundResource(R.drawable.schedule_bg_part_absence);
                            }

                            // The marker dots are independent, so several can show at once. The
                            // swap marker also needs the feature switch and loaded permissions, so
                            // cells bound before permissions arrive show none until they are bound
                            // again.
                            if (shift.isAbsenceRequest())
                            {
                                viewHolderDateCell.view.findViewById(R.id.img_month_oval_red).setVisibility(View.VISIBLE);
                            }
                            if (shift.isUnwantedShifts())
                            {
                                viewHolderDateCell.view.findViewById(R.id.img_month_oval_orange).setVisibility(View.VISIBLE);
                            }
                            if (shift.isAvailableShifts())
                            {
                                viewHolderDateCell.view.findViewById(R.id.img_month_oval_blue).setVisibility(View.VISIBLE);
                            }
                            if (LiveDevUtil.showSwapShifts(SchemaActivity.this) && mPermissions != null && mPermissions.mShowSwapShifts && (shift.hasSwapShiftInitiator() || shift.hasSwapShiftReceiver()))
                            {
                                viewHolderDateCell.view.findViewById(R.id.img_month_oval_swapshift).setVisibility(View.VISIBLE);
                            }
                            viewHolderDateCell.ivDescription.setVisibility(shift.hasDescription() ? View.VISIBLE : View.GONE);
                            viewHolderDateCell.ivOnDuty.setVisibility(shift.hasOnDuty() ? View.VISIBLE : View.GONE);
                        }
                        // The day number comes from the day's date string through DateUtil.
                        viewHolderDateCell.txtGridDate.setText(DateUtil.lNumericDayFromDateStr(SchemaActivity.this, schedule.getDataDate()));
                        // The date string and the shift object are stored on the cell view under
                        // the two month keys for the click handler in ViewHolderDateCell. The
                        // shift tag is null when the day has no shift.
                        viewHolderDateCell.view.setTag(R.id.schema_month_item_key_1, schedule.getDataDate());
                        viewHolderDateCell.view.setTag(R.id.schema_month_item_key_2, schedule.getScheduleShift());
                        // Compares the calendar day, month and year of the day's date with the
                        // device's current date. A date string that fails to parse, or any other
                        // exception, counts as not today.
                        boolean isToday = false;
                        try
                        {
                            Date d1 = DateUtil.parseDateStringToDate(SchemaActivity.this, schedule.getDataDate());
                            Date today1 = new Date();
                            GregorianCalendar dataDate = new GregorianCalendar();
                            dataDate.setTime(d1);
                            dataDate.set(dataDate.get(Calendar.YEAR), dataDate.get(Calendar.MONTH), dataDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                            int dataDateDay = dataDate.get(Calendar.DAY_OF_MONTH);
                            int dataDateMonth = dataDate.get(Calendar.MONTH);
                            int dataDateYear = dataDate.get(Calendar.YEAR);
                            dataDate.setTime(today1);
                            int todayDate = dataDate.get(Calendar.DAY_OF_MONTH);
                            int todayMonth = dataDate.get(Calendar.MONTH);
                            int todayYear = dataDate.get(Calendar.YEAR);

                            if (dataDateDay == todayDate && dataDateMonth == todayMonth && dataDateYear == todayYear)
                            {
                                isToday = true;
                            }
                        }
                        catch (Exception e)
                        {
                            isToday = false;
                        }

                        if (isToday)
                        {
                            viewHolderDateCell.txtGridDate.setTypeface(null, Typeface.BOLD);
                        }
                        else
                        {
                            viewHolderDateCell.txtGridDate.setTypeface(null, Typeface.NORMAL);
                        }
                        // True exactly for positions 7, 15, 23, 31, 39, 47 and 55: writing p as 7q
                        // + r, the test needs r = q − 1, so p = 8q − 1 for q from 1 to 7. With a
                        // label at every multiple of 8 these are the seventh day cell of each week
                        // row, which gets a 2dp right padding and the pink date colour, red when
                        // it is today.
                        if (((position / 7) - (position % 7)) == 1)
                        {

                            viewHolderDateCell.llGridviewCell.setPadding(0, 0, (int) Util.convertDpToPixel(2), 0);
                            if (isToday)
                            {
                                viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.text_red));
                            }
                            else
                            {
                                viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.medium_pink));
                            }
                        }
                        else
                        {
                            // Outside that column a date found in holidays gets the same red or
                            // pink; other dates are black when today and pinkish grey otherwise.
                            if (holidays != null && holidays.contains(schedule.getDataDate()))
                            {
                                if (isToday)
                                    viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.text_red));
                                else
                                    viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.medium_pink));
                            }
                            else
                            {
                                if (isToday)
                                    viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.text_black));
                                else
                                    viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.pinkish_gray));
                            }
                        }
                    }
                }
            }
            viewHolderDateCell.txtGridDate.setTag(position);
            ViewGroup.LayoutParams layoutParams = viewHolderDateCell.view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Width comes from the display width so seven cells fill a row: a 1080-pixel display
            // gives 154 per cell after 154.28 is truncated.
            layoutParams.width = (int) ((double)getWindowManager().getDefaultDisplay().getWidth() / (double)7);
            viewHolderDateCell.view.setLayoutParams(layoutParams);
        }

        /**
         * Types 1 to 7 get the day cell layout and type 0 the week label layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType != 0)
            {
                View cellRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.calendar_day_gridcell, parent, false);
                return new ViewHolderDateCell(cellRow);
            }
            View labelRow = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.calendar_week_label, parent, false);
            return new ViewHolderWeekLabel(labelRow);
        }

        /**
         * Types 0 to 7 repeat every eight positions. This must stay in step with the span lookup
         * in onCreate, which uses the same modulus to give the labels the full row.
         */
        @Override
        public int getItemViewType(int position)
        {
            return position % 8;
        }

        /**
         * One adapter position per list element, week labels included.
         */
        @Override
        public int getItemCount()
        {
            if (employeeDayScheduleInfo == null)
            {
                return 0;
            }

            return employeeDayScheduleInfo.size();
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }


        public int getCurrentDayOfMonth()
        {
            return mCurrentDayOfMonth;
        }

        private void setCurrentDayOfMonth(int currentDayOfMonth)
        {
            this.mCurrentDayOfMonth = currentDayOfMonth;
        }

        public void setCurrentWeekDay(int currentWeekDay)
        {
            this.mCurrentWeekDay = currentWeekDay;
        }

        /**
         * Holds the views of one day cell and installs its click handling once, when the holder is
         * created; what a click does depends on the tags the latest bind left behind.
         */
        public class ViewHolderDateCell extends RecyclerView.ViewHolder
        {
            private TextView txtEndTime, txtStartTime, txtGridDate;
            private LinearLayout llGridCell, llGridviewCell;
            private RelativeLayout relIndicators;
            private ImageView ivDescription, ivOnDuty;
            private View view;


            public ViewHolderDateCell(View v)
            {
                super(v);
                try
                {
                    view = v;
                    llGridviewCell = (LinearLayout) v.findViewById(R.id.ll_gridviewcell);
                    llGridviewCell.setOnClickListener(
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Clicks do nothing unless the clicked view carries a date tag
                                    // under the first month key.
                                    if (view.getTag(R.id.schema_month_item_key_1) != null)
                                    {
                                        EmployeeSchedule.ScheduleShift shiftInfo = (EmployeeSchedule.ScheduleShift)view.getTag(R.id.schema_month_item_key_2);
                                        // Three cases: a day with availability gets a chooser
                                        // dialog; without availability but with a start time the
                                        // day's shifts are fetched; otherwise
                                        // handleMyShiftItemEmpty may offer a new availability
                                        // request.
                                        if (shiftInfo.hasAvailability())
                                        {
                                            // The chooser always starts with viewing or changing
                                            // availability and ends with cancel. In between it
                                            // adds a new availability request for a day without
                                            // times, only when that permission is granted, or
                                            // viewing the shifts for a day with times.
                                            final List<CharSequence> items = new ArrayList<>();
                                            items.add(getString(R.string.option_choose_view_change_availability));
                                            if (DateUtil.isTimeZeroInTimeString(SchemaActivity.this, shiftInfo.getStartTime()))
                                            {
                                                if (mPermissions != null && mPermissions.mShowInterestRequest)
                                                {
                                                    items.add(getString(R.string.schema_menu_availability));
                                                }
                                            }
                                            else
                                            {
                                                items.add(getString(R.string.option_choose_view_shifts));
                                            }
                                            items.add(getString(R.string.generic_cancel));

                                            final CharSequence[] items2 = items.toArray(new CharSequence[items.size()]);

                                            androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(SchemaActivity.this);
                                            build.setTitle("");
                                            build.setItems(items2, new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // Options are identified by comparing the chosen
                                                    // text with the string resources, so the option
                                                    // strings must stay distinct; cancel matches none
                                                    // and only closes the dialog.
                                                    String selectedText = items2[which].toString();

                                                    if (selectedText.equals(getString(R.string.option_choose_view_change_availability)))
                                                    {
                                                        if (Data.getInstance().mEmployee != null)
                                                        {
                                                            // Fetches the employee's interest requests for this
                                                            // single day, passing the date tag as both the from
                                                            // and the to date. Nothing happens while no employee
                                                            // is loaded.
                                                            new GetInterestRequests(Data.getInstance().mEmployee.mEmployeeId, String.valueOf(view.getTag(R.id.schema_month_item_key_1)), String.valueOf(view.getTag(R.id.schema_month_item_key_1))).executeWithFreshToken(SchemaActivity.this);
                                                        }
                                                    }
                                                    else if (selectedText.equals(getString(R.string.schema_menu_availability)))
                                                    {
                                                        createNewInterestRequest(String.valueOf(view.getTag(R.id.schema_month_item_key_1)));
                                                    }
                                                    else if (selectedText.equals(getString(R.string.option_choose_view_shifts)))
                                                    {
                                                        new doGetScheduleDay(String.valueOf(view.getTag(R.id.schema_month_item_key_1))).executeWithFreshToken(getApplicationContext());
                                                    }
                                                }
                                            });
                                            AlertDialog dialog = build.create();
                                            dialog.show();
                                        }
                                        else if (!DateUtil.isTimeZeroInTimeString(SchemaActivity.this, shiftInfo.getStartTime()))
                                        {
                                            // A day with shift times and no availability opens its
                                            // shifts directly, without a chooser.
                                            new doGetScheduleDay(String.valueOf(view.getTag(R.id.schema_month_item_key_1))).executeWithFreshToken(getApplicationContext());
                                        }
                                        else
                                        {
                                            handleMyShiftItemEmpty(String.valueOf(view.getTag(R.id.schema_month_item_key_1)));
                                        }
                                    }
                                }
                            });

                    // If an earlier lookup throws, the catch below only logs it and the fields
                    // from that point on stay null.
                    txtGridDate = (TextView) v.findViewById(R.id.txt_grid_date);
                    txtStartTime = (TextView) v.findViewById(R.id.txt_start_time);
                    txtEndTime = (TextView) v.findViewById(R.id.txt_end_time);
                    llGridCell = (LinearLayout) v.findViewById(R.id.ll_grid_cell);
                    relIndicators = (RelativeLayout) v.findViewById(R.id.rel_indicators);
                    ivDescription = (ImageView) v.findViewById(R.id.iv_description);
                    ivOnDuty = (ImageView) v.findViewById(R.id.iv_onduty);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        public class ViewHolderWeekLabel extends RecyclerView.ViewHolder
        {
            private TextView txtWeekLabel;

            public ViewHolderWeekLabel(View v)
            {
                super(v);
                try
                {
                    txtWeekLabel = (TextView) v.findViewById(R.id.txt_gridcell_label);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the signed-in user's employee record into the shared Data singleton, then runs
     * updatePage, which continues the load chain.
     */
    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress;

        protected void onPreExecute()
        {
            // mLoading stays set until the result arrives, which blocks the update-page menu item
            // meanwhile.
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaActivity.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... args)
        {
            NetCom cnsnd = new NetCom(SchemaActivity.this);
            return cnsnd.getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        protected void onPostExecute(NetComResponse response)
        {
            // Returns before any UI work once the activity is destroyed; every task below starts
            // its result handling the same way.
            if (mDestroyed == true)
                return;

            mLoading = false;
            mProgress.dismiss();

            // Results are handled alike in the tasks here: a network failure and any other failure
            // show a toast, preferring the server's message when it is not empty, and SESSION_OUT
            // sends the user to login selection.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                Data.getInstance().mEmployee = (Employee) response.mResponseObject;

                updatePage();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(SchemaActivity.this);
            }
            else
            {
                if (!response.mResponseText.equals(""))
                {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * First step of every reload: fetches holidays from the first to the last day of the shown
     * month, then, whatever the result, starts the month or template schedule fetch named by
     * Defines.mySchemaMonthWeekType. For any other view type no schedule fetch follows.
     */
    private class doGetCompanyHolidays extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress;

        protected void onPreExecute()
        {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaActivity.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... args)
        {
            // Two copies of mMonthCalendar are handed to the first-day and last-day helpers, so
            // each helper works on its own Calendar instance rather than on the displayed one.
            Calendar dateFromCal = Calendar.getInstance();
            dateFromCal.setTimeInMillis(mMonthCalendar.getTimeInMillis());

            Calendar dateToCal = Calendar.getInstance();
            dateToCal.setTimeInMillis(mMonthCalendar.getTimeInMillis());

            NetCom cnsnd = new NetCom(SchemaActivity.this);
            return cnsnd.getCompanyHolidays(SchemaActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, DateUtil.dateFirstDayMonthCalendarFromCalendar(SchemaActivity.this, dateFromCal), DateUtil.dateLastDayMonthCalendarFromCalendar(SchemaActivity.this, dateToCal));
        }

        protected void onPostExecute(NetComResponse response)
        {
            if (mDestroyed == true)
                return;

            mLoading = false;
            mProgress.dismiss();

            // The schedule fetch starts before this result is examined, so a failed holiday fetch
            // still lets the grid load, with the previous holiday list kept.
            if (Defines.mySchemaMonthWeekType == Defines.MY_SCHEDULE_MONTH)
            {

                new doGetScheduleView().executeWithFreshToken(getApplicationContext());
            }
            else if (Defines.mySchemaMonthWeekType == Defines.MY_SCHEDULE_TEMPLATE)
            {
                new doGetTemplateScheduleView().executeWithFreshToken(getApplicationContext());
            }

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                // Only the month adapter is notified here; the template grid is redrawn by the
                // template fetch started above.
                holidays = (ArrayList<String>) response.mResponseObject;
                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(getChildContext(), R.string.employee_fetching_holidays_failed, Toast.LENGTH_LONG).show();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(SchemaActivity.this);
            }
            else
            {
                if (!response.mResponseText.equals(""))
                {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getChildContext(), R.string.employee_fetching_holidays_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the permissions that gate actions menu items, legend row 4, the swap marker and the
     * availability options. It shows no progress dialog but still sets mLoading.
     */
    private class getStaffingPermissions extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        protected void onPreExecute()
        {
            mLoading = true;

        }

        protected NetComResponse doInBackground(Integer... args)
        {
            NetCom cnsnd = new NetCom(SchemaActivity.this);
            return cnsnd.getStaffingPermissions();
        }

        protected void onPostExecute(NetComResponse response)
        {
            if (mDestroyed == true)
                return;

            mLoading = false;

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                // Bound cells are not redrawn here; permission-dependent markers appear on their
                // next bind.
                mPermissions = (StaffingPermissions) response.mResponseObject;
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(SchemaActivity.this);
            }
            else
            {
                if (!response.mResponseText.equals(""))
                {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches one employee's interest requests for a date range and lists them in a dialog that
     * cannot be cancelled by tapping outside and closes with OK. Tapping a request closes the
     * dialog and opens that request in InterestRequestsActivity by its id.
     */
    private class GetInterestRequests extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {

        private CustomDialog mProgress;
        private int mEmployeeId;
        private String mDateFrom;
        private String mDateTo;

        public GetInterestRequests(int employeeId, String dateFrom, String dateTo)
        {
            super();

            mEmployeeId = employeeId;
            mDateFrom = dateFrom;
            mDateTo = dateTo;

        }

        @Override
        protected void onPreExecute()
        {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params)
        {
            NetCom com = new NetCom(SchemaActivity.this);
            return com.getInterestRequests(SchemaActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId, 0, mDateFrom, mDateTo);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {

            if (mDestroyed == true)
                return;

            mLoading = false;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                // A successful response with a null object shows nothing.
                if (response.mResponseObject != null)
                {
                    androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(SchemaActivity.this);

                    builder.setCancelable(false);

                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_availability_times, null);

                    RecyclerView rvAvailability = ll.findViewById(R.id.rv_availability);
                    rvAvailability.setLayoutManager(new LinearLayoutManager(SchemaActivity.this));
                    // The response object is cast to a raw Vector and handed to the
                    // availability-times adapter.
                    RVAvailabilityTimesAdapter mAdapter = new RVAvailabilityTimesAdapter(SchemaActivity.this, (Vector) response.mResponseObject, true,false);

                    rvAvailability.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    builder.setView(ll);
                    // OK has an empty handler, since the dialog button closes the dialog on its
                    // own.
                    builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) ->
                    {

                    });

                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();

                    // The listener is set after show so it can capture the created dialog and
                    // dismiss it before navigating.
                    mAdapter.setListener(requestObject ->
                    {
                        dialog.dismiss();
                        Intent intent = new Intent(SchemaActivity.this, InterestRequestsActivity.class);
                        intent.putExtra("InterestRequestId", requestObject.mId);
                        startActivity(intent);
                    });
                }
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(SchemaActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(SchemaActivity.this);
            }
            else
            {
                if (!response.mResponseText.equals(""))
                {
                    Toast.makeText(SchemaActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(SchemaActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Loads the template schedule for the shown month into employeeDayScheduleTemplate, then
     * notifies the existing template adapter or builds one. It reads Data.mEmployee's id, so an
     * employee must be loaded before it runs.
     */
    private class doGetTemplateScheduleView extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress;

        protected void onPreExecute()
        {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaActivity.this, getString(R.string.schema_fetchscheduleview), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... args)
        {
            Calendar dateFromCal = Calendar.getInstance();
            dateFromCal.setTimeInMillis(mMonthCalendar.getTimeInMillis());

            Calendar dateToCal = Calendar.getInstance();
            dateToCal.setTimeInMillis(mMonthCalendar.getTimeInMillis());

            NetCom cnsnd = new NetCom(SchemaActivity.this);
            return cnsnd.doGetTemplateScheduleView(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId,DateUtil.dateFirstDayMonthCalendarFromCalendar(SchemaActivity.this,dateFromCal),DateUtil.dateLastDayMonthCalendarFromCalendar(SchemaActivity.this,dateToCal));
        }

        protected void onPostExecute(NetComResponse response)
        {
            if (mDestroyed == true)
                return;

            mLoading = false;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                employeeDayScheduleTemplate = (ArrayList<EmployeeScheduleTemplate>) response.mResponseObject;
                if (mGeneralSchemaAdapter != null)
                {
                    mGeneralSchemaAdapter.notifyDataSetChanged();
                }
                else
                    setGridCellGeneralSchemaAdapterToDate();

                // The title is set from mMonthCalendar on success, so it matches the month just
                // loaded.
                mDateText.setText(DateUtil.lMonthWithYearFromDate(SchemaActivity.this, mMonthCalendar.getTime()));


            }
            else
            {
                // On failure the arrow's month step is undone so mMonthCalendar returns to the
                // month whose data is still in the grid: pressing next from March and failing
                // moves it back to March. Only the flag of the arrow that was used is checked and
                // cleared.
                if (isNextMonthClicked)
                {
                    isNextMonthClicked = false;
                    mMonthCalendar.set(Calendar.MONTH, mMonthCalendar.get(Calendar.MONTH) - 1);
                }
                else if (isPrevMonthClicked)
                {
                    isPrevMonthClicked = false;
                    mMonthCalendar.set(Calendar.MONTH, mMonthCalendar.get(Calendar.MONTH) + 1);
                }
                if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                {
                    Toast.makeText(getChildContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                }
                else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(SchemaActivity.this);
                else
                {
                    if (!response.mResponseText.equals(""))
                        Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getChildContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads the month's schedule for the employee and their employee group into
     * employeeDayScheduleInfo, then notifies the existing adapter or builds one for the shown
     * month, updating the title either way.
     */
    private class doGetScheduleView extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress;

        protected void onPreExecute()
        {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaActivity.this, getString(R.string.schema_fetchscheduleview), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... args)
        {
            Calendar dateFromCal = Calendar.getInstance();
            dateFromCal.setTimeInMillis(mMonthCalendar.getTimeInMillis());

            Calendar dateToCal = Calendar.getInstance();
            dateToCal.setTimeInMillis(mMonthCalendar.getTimeInMillis());

            NetCom cnsnd = new NetCom(SchemaActivity.this);
            return cnsnd.getScheduleView(SchemaActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, DateUtil.dateFirstDayMonthCalendarFromCalendar(SchemaActivity.this, dateFromCal), DateUtil.dateLastDayMonthCalendarFromCalendar(SchemaActivity.this, dateToCal));
        }

        protected void onPostExecute(NetComResponse response)
        {
            if (mDestroyed == true)
                return;

            mLoading = false;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                // The whole list is replaced at once; the grid's layout expects it to hold one
                // label element followed by seven day elements for each week.
                employeeDayScheduleInfo = (ArrayList<EmployeeSchedule>) response.mResponseObject;
                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }
                else
                    setGridCellAdapterToDate();

                mDateText.setText(DateUtil.lMonthWithYearFromDate(SchemaActivity.this, mMonthCalendar.getTime()));
            }
            else
            {
                // Same undo of the arrow step as in the template task, keeping the month and the
                // grid's data in agreement.
                if (isNextMonthClicked)
                {
                    isNextMonthClicked = false;
                    mMonthCalendar.set(Calendar.MONTH, mMonthCalendar.get(Calendar.MONTH) - 1);
                }
                else if (isPrevMonthClicked)
                {
                    isPrevMonthClicked = false;
                    mMonthCalendar.set(Calendar.MONTH, mMonthCalendar.get(Calendar.MONTH) + 1);
                }
                if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                {
                    Toast.makeText(getChildContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                }
                else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(SchemaActivity.this);
                else
                {
                    if (!response.mResponseText.equals(""))
                        Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getChildContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches one template day for the employee and shows its entries in DialogEmployeeShifts with
     * the flag set to false; a successful but empty result shows nothing.
     */
    private class doGetTemplateScheduleDay extends AsyncTaskWithFreshToken<Void, Void, NetComResponse>
    {
        private CustomDialog mProgress;
        private String overview_day;

        public doGetTemplateScheduleDay(String overview_day)
        {
            this.overview_day = overview_day;
        }

        protected void onPreExecute()
        {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaActivity.this, getString(R.string.schema_fetchmyshifts), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Void... args)
        {
            NetCom cnsnd = new NetCom(SchemaActivity.this);
            return cnsnd.getTemplateScheduleDay(Data.getInstance().mEmployee.mEmployeeId, overview_day);
        }

        protected void onPostExecute(NetComResponse response)
        {

            if (mDestroyed == true)
                return;

            mLoading = false;
            mProgress.dismiss();

            // errorDetected only mirrors a non-success result; success with an empty list is not
            // treated as an error.
            boolean errorDetected = false;
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                ArrayList arryLVOrderObj = (ArrayList) response.mResponseObject;

                if (arryLVOrderObj != null && arryLVOrderObj.size() > 0)
                {
                    dialogEmployeeShifts = new DialogEmployeeShifts(SchemaActivity.this, arryLVOrderObj, mPermissions, false, overview_day);
                    dialogEmployeeShifts.show();
                }
            }
            else
            {
                errorDetected = true;
            }

            if (errorDetected)
            {
                if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(SchemaActivity.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(SchemaActivity.this);
                else
                {
                    if (!response.mResponseText.equals(""))
                        Toast.makeText(SchemaActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(SchemaActivity.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same as the template-day task but for a real schedule day, passing true to
     * NetCom.getScheduleDay and to DialogEmployeeShifts. The dialog is kept in
     * dialogEmployeeShifts so reloadSchemaView can close it.
     */
    private class doGetScheduleDay extends AsyncTaskWithFreshToken<Void, Void, NetComResponse>
    {
        private CustomDialog mProgress;
        private String overview_day;

        public doGetScheduleDay(String overview_day)
        {
            this.overview_day = overview_day;
        }

        protected void onPreExecute()
        {
            mLoading = true;

            mProgress = Utility.createProgressDialog(SchemaActivity.this, getString(R.string.schema_fetchmyshifts), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Void... args)
        {
            NetCom cnsnd = new NetCom(SchemaActivity.this);
            return cnsnd.getScheduleDay(SchemaActivity.this, Data.getInstance().mEmployee.mEmployeeId, overview_day, true);
        }

        protected void onPostExecute(NetComResponse response)
        {
            if (mDestroyed == true)
                return;

            mLoading = false;
            mProgress.dismiss();

            boolean errorDetected = false;
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                ArrayList arryLVOrderObj = (ArrayList) response.mResponseObject;

                if (arryLVOrderObj != null && arryLVOrderObj.size() > 0)
                {
                    dialogEmployeeShifts = new DialogEmployeeShifts(SchemaActivity.this, arryLVOrderObj, mPermissions, true, overview_day);
                    dialogEmployeeShifts.show();

                }
            }
            else
            {
                errorDetected = true;
            }

            if (errorDetected)
            {
                if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(SchemaActivity.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(SchemaActivity.this);
                else
                {
                    if (!response.mResponseText.equals(""))
                        Toast.makeText(SchemaActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(SchemaActivity.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Handles a day with neither shift times nor availability: when the availability permission is
     * granted it offers a new availability request plus cancel; without that permission, or before
     * permissions load, no dialog appears.
     */
    private void handleMyShiftItemEmpty(String myDate)
    {

        List<CharSequence> items = new ArrayList<>();

        if (mPermissions != null && mPermissions.mShowInterestRequest)
        {
            items.add(getString(R.string.schema_menu_availability));
        }

        if (items.size() > 0)
        {
            items.add(getString(R.string.generic_cancel));
            final String date = myDate;

            final CharSequence[] items2 = items.toArray(new CharSequence[items.size()]);
            androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(SchemaActivity.this);
            build.setTitle("");
            build.setItems(items2, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String selectedText = items2[which].toString();

                    // Only the request option acts; cancel simply closes the dialog.
                    if (selectedText.equals(getString(R.string.schema_menu_availability)))
                    {
                        createNewInterestRequest(date);
                    }
                }
            });
            AlertDialog dialog = build.create();
            dialog.show();
        }
    }

    /**
     * Opens the availability request screen starting at the given date, parsed by DateUtil into a
     * GregorianCalendar and passed under the same extra key the actions menu uses for
     * mMonthCalendar.
     */
    private void createNewInterestRequest(String date)
    {
        Intent intent = new Intent(SchemaActivity.this, InterestRequestsActivity.class);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(DateUtil.parseDateStringToDate(SchemaActivity.this, date));
        intent.putExtra(Defines.WEEK_DAY_CALENDER, cal);
        startActivity(intent);
    }

    /**
     * Closes an open shift dialog, then with reloadSchema true restarts the holiday and schedule
     * chain for the shown month; with false it only closes the dialog.
     */
    @Override
    public void reloadSchemaView(boolean reloadSchema)
    {
        if (dialogEmployeeShifts != null)
            dialogEmployeeShifts.dismiss();

        if (reloadSchema)
        {
            new doGetCompanyHolidays().executeWithFreshToken(getApplicationContext());
        }
    }

    /**
     * Template counterpart of GridCellAdapter, with the same eight-position week layout, week
     * labels and date colouring but reading employeeDayScheduleTemplate. Its cells show only times
     * and the description and on-duty icons, with no availability backgrounds or marker dots.
     */
    public class GridCellGeneralSchemaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public GridCellGeneralSchemaAdapter(Context context,int month,int year)
        {

        }
        public EmployeeScheduleTemplate getItem(int position)
        {
            return employeeDayScheduleTemplate.get(position);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            // View type 0 is the week label, every other type is a day cell
            if (holder.getItemViewType() != 0)
            {
                configureViewHolderDateCell((ViewHolderDateCell) holder, position);
            }
            else
            {
                configureViewHolderWeekLabel((ViewHolderWeekLabel) holder, position);
            }
        }

        private void configureViewHolderWeekLabel(ViewHolderWeekLabel holder, final int position)
        {
            if (employeeDayScheduleTemplate != null && employeeDayScheduleTemplate.size() > position)
            {
                holder.txtWeekLabel.setText(getResources().getString(R.string.week_abbrv) + employeeDayScheduleTemplate.get(position).getWeekNumber() + " " + employeeDayScheduleTemplate.get(position).getInfo());
                holder.txtWeekLabel.setTag(position);
                holder.txtWeekLabel.setBackgroundColor(0);
            }
        }

        /**
         * Resets the recycled cell, then applies each template day of the element in turn, the
         * last one winning. The date goes into the view's plain tag, not under the month keys,
         * because that is what this holder's click handler reads.
         */
        private void configureViewHolderDateCell(ViewHolderDateCell viewHolderDateCell, final int position)
        {
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_red).setVisibility(View.GONE);
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_blue).setVisibility(View.GONE);
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_orange).setVisibility(View.GONE);
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_black).setVisibility(View.GONE);
            viewHolderDateCell.view.findViewById(R.id.img_month_oval_swapshift).setVisibility(View.GONE);
            viewHolderDateCell.txtStartTime.setText("");
            viewHolderDateCell.txtEndTime.setText("");
            viewHolderDateCell.txtGridDate.setText("");
            viewHolderDateCell.ivDescription.setVisibility(View.GONE);
            viewHolderDateCell.ivOnDuty.setVisibility(View.GONE);
            if (employeeDayScheduleTemplate != null && employeeDayScheduleTemplate.size() > position)
            {
                if (employeeDayScheduleTemplate.get(position).getDays().size() > 0)
                {

                    for (EmployeeScheduleTemplate.ScheduleDayTemplate schedule : employeeDayScheduleTemplate.get(position).getDays())
                    {
                        // A start time that DateUtil reads as zero leaves both time fields empty.
                        if (!DateUtil.isTimeZeroInTimeString(SchemaActivity.this, schedule.getScheduleShift().getStartTime()))
                        {
                            viewHolderDateCell.txtStartTime.setText(DateUtil.lTimeFromTimeStr(SchemaActivity.this, schedule.getScheduleShift().getStartTime()));
                            viewHolderDateCell.txtEndTime.setText(DateUtil.lTimeFromTimeStr(SchemaActivity.this, schedule.getScheduleShift().getEndTime()));
                        }
                        viewHolderDateCell.ivDescription.setVisibility(schedule.getScheduleShift().hasDescription() ? View.VISIBLE : View.GONE);
                        viewHolderDateCell.ivOnDuty.setVisibility(schedule.getScheduleShift().hasOnDuty() ? View.VISIBLE : View.GONE);
                        viewHolderDateCell.txtGridDate.setText(DateUtil.lNumericDayFromDateStr(SchemaActivity.this, schedule.getDataDate()));
                        viewHolderDateCell.view.setTag(schedule.getDataDate());
                        viewHolderDateCell.txtStartTime.setTextColor(SchemaActivity.this.getResources().getColor(R.color.text_black));
                        viewHolderDateCell.txtEndTime.setTextColor(SchemaActivity.this.getResources().getColor(R.color.text_black));
                        viewHolderDateCell.llGridCell.setBackgroundColor(SchemaActivity.this.getResources().getColor(android.R.color.transparent));

                        boolean isToday = false;
                        try
                        {
                            Date d1 = DateUtil.parseDateStringToDate(SchemaActivity.this, schedule.getDataDate());
                            Date today1 = new Date();
                            GregorianCalendar dataDate = new GregorianCalendar();
                            dataDate.setTime(d1);
                            dataDate.set(dataDate.get(Calendar.YEAR), dataDate.get(Calendar.MONTH), dataDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                            int dataDateDay = dataDate.get(Calendar.DAY_OF_MONTH);
                            int dataDateMonth = dataDate.get(Calendar.MONTH);
                            int dataDateYear = dataDate.get(Calendar.YEAR);
                            dataDate.setTime(today1);
                            int todayDate = dataDate.get(Calendar.DAY_OF_MONTH);
                            int todayMonth = dataDate.get(Calendar.MONTH);
                            int todayYear = dataDate.get(Calendar.YEAR);

                            if (dataDateDay == todayDate && dataDateMonth == todayMonth && dataDateYear == todayYear)
                            {
                                isToday = true;
                            }
                        }
                        catch (Exception e)
                        {
                            isToday = false;
                        }

                        if (isToday)
                        {
                            viewHolderDateCell.txtGridDate.setTypeface(null, Typeface.BOLD);
                        }
                        else
                        {
                            viewHolderDateCell.txtGridDate.setTypeface(null, Typeface.NORMAL);
                        }
                        // Same last-column rule as the month grid: only positions 7, 15 and so on
                        // up to 55 pass this test.
                        if (((position / 7) - (position % 7)) == 1)
                        {
                            viewHolderDateCell.llGridviewCell.setPadding(0, 0, (int) Util.convertDpToPixel(2), 0);
                            if (isToday)
                                viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.text_red));
                            else
                                viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.medium_pink));
                        }
                        else
                        {
                            if (holidays != null && holidays.contains(schedule.getDataDate()))
                            {
                                if (isToday)
                                    viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.text_red));
                                else
                                    viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.medium_pink));
                            }
                            else
                            {
                                if (isToday)
                                    viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.text_black));
                                else
                                    viewHolderDateCell.txtGridDate.setTextColor(getResources().getColor(R.color.pinkish_gray));
                            }
                        }
                    }
                }
            }
            viewHolderDateCell.txtGridDate.setTag(position);
            ViewGroup.LayoutParams layoutParams = viewHolderDateCell.view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Each cell is a seventh of the display width, as in the month grid.
            layoutParams.width = (int) ((double)getWindowManager().getDefaultDisplay().getWidth() / (double)7);
            viewHolderDateCell.view.setLayoutParams(layoutParams);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Types 1 to 7 get the day cell layout and type 0 the week label layout, matching the
            // casts in onBindViewHolder.
            if (viewType != 0)
            {
                View cellRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.calendar_day_gridcell, parent, false);
                return new ViewHolderDateCell(cellRow);
            }
            View labelRow = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.calendar_week_label, parent, false);
            return new ViewHolderWeekLabel(labelRow);
        }

        @Override
        public int getItemViewType(int position)
        {
            // Must match the span lookup in onCreate, which gives positions divisible by 8 the
            // whole row.
            return position % 8;
        }

        @Override
        public int getItemCount()
        {
            if (employeeDayScheduleTemplate == null)
            {
                return 0;
            }

            return employeeDayScheduleTemplate.size();
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }


        /**
         * Holds one template day cell and installs its click handler once, when the holder is
         * created.
         */
        public class ViewHolderDateCell extends RecyclerView.ViewHolder
        {
            private TextView txtEndTime, txtStartTime, txtGridDate;
            private LinearLayout llGridCell, llGridviewCell;
            private RelativeLayout relIndicators;
            private ImageView ivDescription, ivOnDuty;
            private View view;


            public ViewHolderDateCell(View v)
            {
                super(v);
                try
                {
                    view = v;
                    llGridviewCell = (LinearLayout) v.findViewById(R.id.ll_gridviewcell);
                    llGridviewCell.setOnClickListener(
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // A click on a cell whose view carries a date tag fetches that
                                    // template day; a cell never bound to a day has no tag and
                                    // ignores clicks.
                                    if (view.getTag() != null)
                                    {
                                        new doGetTemplateScheduleDay(String.valueOf(view.getTag())).executeWithFreshToken(getApplicationContext());
                                    }
                                }
                            });

                    txtGridDate = (TextView) v.findViewById(R.id.txt_grid_date);
                    txtStartTime = (TextView) v.findViewById(R.id.txt_start_time);
                    txtEndTime = (TextView) v.findViewById(R.id.txt_end_time);
                    llGridCell = (LinearLayout) v.findViewById(R.id.ll_grid_cell);
                    relIndicators = (RelativeLayout) v.findViewById(R.id.rel_indicators);
                    ivDescription = (ImageView) v.findViewById(R.id.iv_description);
                    ivOnDuty = (ImageView) v.findViewById(R.id.iv_onduty);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        public class ViewHolderWeekLabel extends RecyclerView.ViewHolder
        {
            private TextView txtWeekLabel;

            public ViewHolderWeekLabel(View v)
            {
                super(v);
                try
                {
                    txtWeekLabel = (TextView) v.findViewById(R.id.txt_gridcell_label);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
