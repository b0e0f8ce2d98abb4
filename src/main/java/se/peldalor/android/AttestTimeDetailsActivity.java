/*
 * Shows one employee's days in a chosen time period so the user can attest them, set another
 * attest state or restore them to schedule. onCreate takes periods and employees handed over
 * through the Data singleton, or fetches the periods itself. setPeriod then loads the attest
 * states and, when needed, reloads, filters and sorts the employee list. setEmployeeDetails loads
 * that employee's days into PeriodDetailsAdapter, whose checkboxes fill mSelectedDays for the
 * attest buttons. Each network call is an AsyncTaskWithFreshToken subclass that holds the activity
 * weakly and starts the next load in onPostExecute; saves and restores record employee ids that
 * onBackPressed returns to the caller.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.adapters.AttestStatesArrayAdapter;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.AttestEmployeeDay;
import se.peldalor.android.objects.AttestEmployeeDays;
import se.peldalor.android.objects.AttestStates;
import se.peldalor.android.objects.AttestTreeEmployee;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.EmployeePeriod;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.MessageBoxWithData;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimePeriod;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilterSelectionUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class AttestTimeDetailsActivity extends GarleLiaActivity {
    /* ************************************************************************************************************************ *
     * PRIVATES
     * ************************************************************************************************************************ */
    private ArrayList<AttestTreeEmployee> mEmployees;
    /**
     * Periods in list order. setPeriod treats index 0 as the end reached with the next button and
     * the last index as the end reached with the previous button, so the list order decides which
     * arrow walks which way.
     */
    private Vector<TimePeriod> mTimePeriods;
    /**
     * Attest states for the current period's dates, replaced on each successful
     * GetAttestStatesAdmin. They feed the legend popup, both attest menus, and the highest-mSort
     * default used by the attest button.
     */
    private Vector<AttestStates> mAttestStates;
    /**
     * Days ticked in the list. Row checkboxes and the header checkbox write it,
     * updateAttestButtons enables the buttons from its size, and it is replaced with an empty list
     * whenever a new set of days is loaded or a load fails.
     */
    private ArrayList<AttestEmployeeDay> mSelectedDays;
    /**
     * Filter read from shared preferences. When null, no employee filter applies, attested
     * employees are not hidden and the server order is kept.
     */
    private FilterActivity.FilterState mFilterState;

    /**
     * Semicolon-separated "schedule period id,date" pairs built by attestDays. It is kept in a
     * field so the validation callback and the override dialog both send the same value to
     * SaveAttestForEmployeeByAdmin; it is reset to empty after a save that reports no error
     * message.
     */
    private String mSelectedIdsAndDates;
    /**
     * Attest state id sent with mSelectedIdsAndDates; set by attestDays and reset to 0 together
     * with it.
     */
    private int mSelectedAttestStateId;
    /**
     * Set from the intent, with -1 when the key is missing, and updated only when setPeriod finds
     * a period with the requested id.
     */
    private int mSelectedPeriodId;
    /**
     * Set from the intent, with -1 when the key is missing. setEmployeeDetails updates it only
     * when the id exists in mEmployees, and the day, save and restore requests all read it.
     */
    private int mSelectedEmpId;

    private v4_UserInput mEmployeeSelection;
    private BaseTextView mPeriodTitle;
    private ImageButton mPreviousPeriodBtn, mNextPeriodBtn, mPreviousEmpBtn, mNextEmpBtn;
    private v4_ActionButton mAttestBtn, mAttestEditBtn;

    private PeriodDetailsAdapter mEmployeeDetailsAdapter;
    /**
     * Passed to the employee tree request, so it only matters on the path that fetches employees
     * from the server.
     */
    private boolean mIncludeAdditionalEmployees;
    /**
     * Taken from the selected employee in setEmployeeDetails and sent with both the day load and
     * the attest validation for that employee.
     */
    private String mAdditionalAccountIds;
    /**
     * Id of the only toolbar item; ToolBarMenuListener compares clicked items against it.
     */
    private final int TOOLBARMENUITEM_QUESTIONMARK = 1;


    /**
     * Ids of employees whose days were saved or restored here. It survives recreation through the
     * saved instance state and is returned as the activity result on back; a contains check before
     * each add keeps every id in it only once.
     */
    private ArrayList<Integer> mChangedDataForEmployeeIds;

    /* ************************************************************************************************************************ *
     * PERMISSIONS
     * ************************************************************************************************************************ */
    private boolean mRestoreToSchedulePermission, mViewExpensePermission;

    /* ************************************************************************************************************************ *
     * LIFE CYCLE
     * ************************************************************************************************************************ */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the child context; the dialogs and toasts below are later
        // built from getChildContext().
        setChildContext(this);
        setContentView(R.layout.activity_attesttime_details);
        setToolbarTitle(getString(R.string.tab_attest_time));

        // The toolbar gets a single question-mark item, which opens the attest state legend.
        ArrayList<ToolbarMenuItem> items = new ArrayList<>();
        items.add(new ToolbarMenuItem(TOOLBARMENUITEM_QUESTIONMARK, R.drawable.navbar_questionmark));
        setToolbarMenuItems(items);
        setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

        // Start with no attest request pending and no additional account ids until an employee is
        // selected.
        mSelectedIdsAndDates = "";
        mSelectedAttestStateId = 0;
        mAdditionalAccountIds = "";

		/* *****************************************************************************************************
		 * Restore saved values
		 * *****************************************************************************************************/
        try {
            // Restores the changed-employee ids after recreation. Any failure while reading them
            // falls back to an empty list, so later contains and add calls never see null.
            if (savedInstanceState != null && savedInstanceState.containsKey("ChangedDataForEmployeeIds")) {
                mChangedDataForEmployeeIds = savedInstanceState.getIntegerArrayList("ChangedDataForEmployeeIds");
            } else {
                mChangedDataForEmployeeIds = new ArrayList<>();
            }
        } catch (Exception ignored) {
            mChangedDataForEmployeeIds = new ArrayList<>();
        }

        /* *****************************************************************************************************
         * Get data
         * *****************************************************************************************************/
        mTimePeriods = Data.getInstance().mAttestTimePeriods;
        mEmployees = new ArrayList<>();

        // Handed-over employees are copied in the order given, so on this path arrow navigation
        // follows the caller's order and no filter or sort is applied.
        if (Data.getInstance().mAttestTimeEmployeePeriods != null) {
            for (EmployeePeriod ep : Data.getInstance().mAttestTimeEmployeePeriods) {
                mEmployees.add(new AttestTreeEmployee(ep.getEmpId(), ep.getEmpName(), false, ep.getFirstname(), ep.getLastname(), ep.getEmpNr(), ep.getAACC(), ep.getIA()));
            }
        }

        // The singleton slots are cleared once read, so the handover is used only once; a
        // recreated activity finds them empty and takes the server path at the end of onCreate.
        Data.getInstance().mAttestTimePeriods = null;
        Data.getInstance().mAttestTimeEmployeePeriods = null;

        /* *****************************************************************************************************
         * Restore embedded data
         * *****************************************************************************************************/
        Bundle b = this.getIntent().getExtras();
        // Missing ids become -1. setPeriod then finds no period unless one really has that id, and
        // shows an error and finishes.
        mSelectedPeriodId = b != null && b.containsKey("SelectedPeriodId") ? b.getInt("SelectedPeriodId") : -1;
        mSelectedEmpId = b != null && b.containsKey("SelectedEmpId") ? b.getInt("SelectedEmpId") : -1;
        // Each permission is false unless the extra is present and true; they gate the
        // restore-to-schedule option and the expense marker and menu entry.
        mRestoreToSchedulePermission = b != null && b.containsKey("RestoreToSchedulePermission") && b.getBoolean("RestoreToSchedulePermission", false);
        mViewExpensePermission = b != null && b.containsKey("ViewExpensePermission") && b.getBoolean("ViewExpensePermission", false);
        mIncludeAdditionalEmployees = b != null && b.containsKey("IncludeAdditionalEmployees") && b.getBoolean("IncludeAdditionalEmployees", false);

        // Get and restore local data
        SharedPreferences settings;
        String json;

        // The saved filter is JSON in the "GroupAttestTime" preferences. Malformed JSON is caught
        // and treated like a missing filter.
        settings = getSharedPreferences("GroupAttestTime", 0);
        json = settings.getString("GroupAttestTime", null);
        if (json != null && json.length() > 0) {
            try {
                mFilterState = new Gson().fromJson(json, FilterActivity.FilterState.class);
            } catch (Exception ignored) {
                mFilterState = null;
            }
        } else {
            mFilterState = null;
        }

        /* *****************************************************************************************************
         * Clear variables
         * *****************************************************************************************************/
        mAttestStates = new Vector<>();
        // Empty lists from the start, so the legend, the menus and updateAttestButtons always have
        // a list to read before the first server reply.
        mSelectedDays = new ArrayList<>();

        /* *****************************************************************************************************
         * Prepare UI
         * *****************************************************************************************************/
        mEmployeeSelection = findViewById(R.id.attest_time_employee_header_employee_select);
        // Tapping the employee field opens a picker over mEmployees rather than taking typed
        // input.
        mEmployeeSelection.setListener(new EmployeeBtnListener());
        mAttestBtn = findViewById(R.id.attest_time_btn_attest);
        mAttestEditBtn = findViewById(R.id.attest_time_btn_attest_edit);

        // The period header holds the title and both period arrows; the views are looked up inside
        // it.
        LinearLayout periodLayout = findViewById(R.id.attest_time_header_period);

        mPeriodTitle = periodLayout.findViewById(R.id.attest_time_header_title);
        mPreviousPeriodBtn = periodLayout.findViewById(R.id.attest_time_header_left_arrow);
        // Arrow icons are tinted with the shared icon colour from resources.
        mPreviousPeriodBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        mPreviousPeriodBtn.setOnClickListener(new PreviousPeriodListener());
        mNextPeriodBtn = periodLayout.findViewById(R.id.attest_time_header_right_arrow);
        mNextPeriodBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        mNextPeriodBtn.setOnClickListener(new NextPeriodListener());

        mAttestBtn.setListener(new AttestBtnListener());
        mAttestEditBtn.setListener(new AttestEditBtnListener());


        mPreviousEmpBtn = findViewById(R.id.attest_time_employee_header_left_arrow);
        mPreviousEmpBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        mPreviousEmpBtn.setOnClickListener(new PreviousEmpListener());
        mNextEmpBtn = findViewById(R.id.attest_time_employee_header_right_arrow);
        mNextEmpBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        mNextEmpBtn.setOnClickListener(new NextEmpListener());

        // The adapter must exist before setPeriod or setEmployeeDetails run, since both call
        // clearData on it first.
        setEmpDetailsRecyclerView();

        // Without handed-over periods and employees, both lists are reset and the chain starts at
        // the server: periods, then setPeriod with false so employees are fetched too. Otherwise
        // setPeriod with true reuses the handed-over employees and goes straight to loading the
        // selected employee's days.
        if (mTimePeriods == null || mTimePeriods.size() == 0 || mEmployees == null || mEmployees.size() == 0) {
            mTimePeriods = new Vector<>();
            mEmployees = new ArrayList<>();
            new GetPayrollPeriodsAdmin(this).executeWithFreshToken(this);
        } else {
            setPeriod(mSelectedPeriodId, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The ids are put in the bundle before the superclass saves, so they are included in the
        // state restored in onCreate.
        if (mChangedDataForEmployeeIds != null) {
            savedInstanceState.putIntegerArrayList("ChangedDataForEmployeeIds", mChangedDataForEmployeeIds);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Callers get RESULT_OK with the changed employee ids only when at least one save or
        // restore succeeded here; otherwise RESULT_CANCELED with no data.
        if (mChangedDataForEmployeeIds != null && mChangedDataForEmployeeIds.size() > 0) {
            Intent data = new Intent();
            data.putIntegerArrayListExtra("ChangedDataForEmployeeIds", mChangedDataForEmployeeIds);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }

        super.onBackPressed();
    }

    /* ************************************************************************************************************************ *
     * PRIVATE BYLOGIC
     * ************************************************************************************************************************ */
    private void updateAttestButtons() {
        // Both attest buttons work on mSelectedDays, so they are enabled only while at least one
        // day is ticked.
        if (mSelectedDays == null || mSelectedDays.size() == 0) {
            mAttestBtn.setEnabled(false);
            mAttestEditBtn.setEnabled(false);
        } else {
            mAttestBtn.setEnabled(true);
            mAttestEditBtn.setEnabled(true);
        }
    }

    private void showInformationPopup() {
        // Builds a legend with one coloured dot and name per attest state, in the order of
        // mAttestStates.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View informationView = this.getLayoutInflater().inflate(R.layout.information_attest_groupview, null);

        if (mAttestStates != null) {
            LinearLayout attestStatesRoot = informationView.findViewById(R.id.information_attest_groupview_atteststates_root);
            for (AttestStates state : mAttestStates) {
                View attestState = this.getLayoutInflater().inflate(R.layout.information_attest_groupview_atteststate, null);
                attestStatesRoot.addView(attestState);

                ImageView icon = attestState.findViewById(R.id.information_attest_groupview_atteststate_color);
                BaseTextView text = attestState.findViewById(R.id.information_attest_groupview_atteststate_text);

                // A shape drawable gets setColor so its fill changes; any other drawable is tinted
                // with a colour filter instead.
                Drawable unwrapedDrawable = icon.getDrawable();
                if (unwrapedDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) unwrapedDrawable).setColor(Utility.getColorFromHexDefaultWhite(state.mColor));
                } else {
                    icon.setColorFilter(Utility.getColorFromHexDefaultWhite(state.mColor));
                }

                text.setText(state.mName);
            }
        }

        builder.setView(informationView);
        // The OK button has no action; it only closes the dialog.
        builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> {
        });

        builder.show();
    }

    /**
     * Linear search of mTimePeriods for mSelectedPeriodId; returns null when no period matches,
     * which callers must handle.
     */
    private TimePeriod getPeriod() {
        for (int i = 0; i < mTimePeriods.size(); i++) {
            if (mTimePeriods.get(i).mTimePeriodId == mSelectedPeriodId) {
                return mTimePeriods.get(i);
            }
        }

        return null;
    }

    private void setPeriod(int periodId, boolean selectedEmployeeExists) {
        // Clearing first removes the previous period's rows while the new data loads, and
        // getItemCount then reports 0 so no summary or header row is shown.
        mEmployeeDetailsAdapter.clearData();

        TimePeriod period = null;
        boolean bFirst = false, bLast = false;
        for (int i = 0; i < mTimePeriods.size(); i++) {
            if (mTimePeriods.get(i).mTimePeriodId == periodId) {
                period = mTimePeriods.get(i);

                //	Update selected values
                mSelectedPeriodId = periodId;

                // Check if last or first item
                if (i == mTimePeriods.size() - 1) bLast = true;
                if (i == 0) bFirst = true;

                break;
            }
        }


        // An unknown id ends the activity with an error toast. Otherwise index 0 hides the next
        // button and the last index hides the previous button, matching the listeners that move
        // next to i - 1 and previous to i + 1. Example: with three periods and the middle one
        // selected, both arrows show.
        if (period == null) {
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            finish();
        } else {
            mNextPeriodBtn.setVisibility(bFirst ? View.INVISIBLE : View.VISIBLE);
            mPreviousPeriodBtn.setVisibility(bLast ? View.INVISIBLE : View.VISIBLE);
            mPeriodTitle.setText(period.mName);

            // selectedEmployeeExists is true only from onCreate with handed-over employees. Period
            // changes and the periods fetch pass false, so the employee list is fetched again for
            // the new period's dates.
            new GetAttestStatesAdmin(this, selectedEmployeeExists, period.mDateStart, period.mDateStop).executeWithFreshToken(this);
        }
    }

    private void setEmployeeDetails(int employeeId) {
        // Clearing the rows first means a failed or skipped load below leaves an empty list
        // instead of the previous employee's days.
        mEmployeeDetailsAdapter.clearData();

        AttestTreeEmployee employee = null;
        boolean bFirst = false, bLast = false;
        for (int i = 0; i < mEmployees.size(); i++) {
            if (mEmployees.get(i).getId() == employeeId) {
                employee = mEmployees.get(i);

                //	Update selected values
                mSelectedEmpId = employeeId;
                // The employee's additional account ids are stored here and sent with both the day
                // load and later attest validation.
                mAdditionalAccountIds = employee.getAdditionalAccountIds();
                // Check if last or first item
                if (i == mEmployees.size() - 1) bLast = true;
                if (i == 0) bFirst = true;

                break;
            }
        }

        // An id missing from mEmployees ends the activity. After filtering this can happen with id
        // 0 when the list is empty, unless an employee has that id.
        if (employee == null) {
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Employee arrows step through list order directly: previous goes to i - 1 and is
            // hidden on the first employee, next goes to i + 1 and is hidden on the last.
            mNextEmpBtn.setVisibility(bLast ? View.INVISIBLE : View.VISIBLE);
            mPreviousEmpBtn.setVisibility(bFirst ? View.INVISIBLE : View.VISIBLE);
            mEmployeeSelection.setText(employee.getName());

            // Days are loaded only when the selected period is known; without it the list stays
            // empty.
            TimePeriod period = getPeriod();
            if (period != null) {
                new GetAttestEmployeeItemsAdmin(this, mSelectedEmpId, period.mDateStart, period.mDateStop, mAdditionalAccountIds).executeWithFreshToken(this);
            }
        }
    }

    private void setEmpDetailsRecyclerView() {
        RecyclerView empListView = findViewById(R.id.attest_time_period_list);
        RecyclerView.ItemAnimator animator = empListView.getItemAnimator();
        // Change animations are turned off so notifyItemChanged and notifyDataSetChanged redraw
        // rows in place instead of cross-fading them when checkboxes toggle.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        LinearLayoutManager llManager = new LinearLayoutManager(this);
        empListView.setLayoutManager(llManager);

        // Passing null makes the adapter start with an empty Vector and zero rows.
        mEmployeeDetailsAdapter = new PeriodDetailsAdapter(null);
        empListView.setAdapter(mEmployeeDetailsAdapter);
    }

    private void attestDays(ArrayList<AttestEmployeeDay> dates, AttestStates attestState) {
        if (dates == null || dates.size() == 0) {
            Toast.makeText(this.getChildContext(), getString(R.string.attest_time_attest_no_days_selected), Toast.LENGTH_SHORT).show();
        } else {
            //	Create period id's and employee id's
            String temp = "";
            // Builds "schedule period id,date" pairs joined by ";". Example: days with period ids
            // 7 and 9 give "7,d1;9,d2;", where d1 and d2 come from DateUtil.dateFromDateStr, and
            // the trailing ";" is then cut to leave "7,d1;9,d2".
            for (AttestEmployeeDay day : dates) {
                temp += day.mSchedulePeriodId + "," + DateUtil.dateFromDateStr(this, day.mDate) + ";";
            }

            // Remove last ";"
            mSelectedIdsAndDates = temp.endsWith(";") ? temp.substring(0, temp.length() - 1) : temp;
            // The state id is stored next to the ids and dates so a later save, including one from
            // the override dialog, sends the same pair.
            mSelectedAttestStateId = attestState.mId;

            // The response may arrive after the user has left, so nothing is shown once the
            // activity is destroyed or finishing.
            NetComWrapper netWrapper = new NetComWrapper(this, response -> {
                if (mDestroyed || isFinishing()) {
                    return;
                }

                // After validation: a non-empty error message only shows it; success saves at
                // once; an overridable result asks for confirmation before saving; anything else
                // only shows the message. Only the success and confirmed-override branches lead to
                // SaveAttestForEmployeeByAdmin.
                if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
                    MessageBoxWithData messageBox = (MessageBoxWithData) response.mResponseObject;
                    if (!messageBox.mErrorMessage.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mErrorMessage);
                        builder.setNegativeButton(getString(R.string.generic_ok), (dialog, id) -> {
                        });
                        builder.show();
                    } else if (messageBox.mSuccess) {
                        new SaveAttestForEmployeeByAdmin(this, mSelectedAttestStateId, mSelectedIdsAndDates).executeWithFreshToken(this);
                    } else if (messageBox.mCanOverride) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        // Confirming the override starts the save with the field values, so they
                        // must not change between validation and this tap.
                        builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> new SaveAttestForEmployeeByAdmin(this, mSelectedAttestStateId, mSelectedIdsAndDates).executeWithFreshToken(this));
                        builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, i) -> {
                        });

                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        builder.setNegativeButton(getString(R.string.generic_ok), (dialog, id) -> {
                        });
                        builder.show();
                    }
                } else {
                    // Failures are checked in order: session timeout opens login, then a server
                    // error text, then network failure, then general failure; a response matching
                    // none of these shows nothing.
                    if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
                        Utility.openLoginSelection(this);
                    } else if (!TextUtils.isEmpty(response.mErrorMessage)) {
                        Toast.makeText(this, response.mErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
                        Toast.makeText(this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
                    } else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE) {
                        Toast.makeText(this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Set settings
            netWrapper.mNetWrapper.setShowProgressDialog(true);

            // The server validates the employee, state, ids and dates and additional account ids
            // before anything is stored; only the callback above can start the save.
            netWrapper.setSchedulePeriodAsReadyValidation(mSelectedEmpId, attestState.mId, mSelectedIdsAndDates, false, mAdditionalAccountIds);
        }
    }

    private void attestDaysCheckDates(ArrayList<AttestEmployeeDay> dates, AttestStates attestState) {
        if (dates == null || dates.size() == 0) {
            Toast.makeText(this.getChildContext(), getString(R.string.attest_time_attest_no_days_selected), Toast.LENGTH_SHORT).show();
        } else {
            // Both today and each day are set to midnight, so only days on a later calendar date
            // count as future. Example: a day one day after today triggers the warning; a day
            // equal to today does not.
            Date today = DateUtil.setTimeZeroInDate(new Date());
            boolean datesExeedToday = false;
            for (AttestEmployeeDay day : dates) {
                Date date = DateUtil.setTimeZeroInDate(DateUtil.parseDateStringToDate(this, day.mDate));

                // A date that parses to null is not counted as future, and the loop stops at the
                // first future day found.
                if (date != null && date.after(today)) {
                    datesExeedToday = true;
                    break;
                }
            }

            // Future days need an explicit OK before attestDays runs; cancel drops the attest.
            if (datesExeedToday) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.attest_time_attest_day_warning_future_message));
                builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, id) -> {
                });
                builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> attestDays(dates, attestState));
                builder.show();
            } else {
                attestDays(dates, attestState);
            }
        }
    }

    private void restoreSelectedDaysToSchedule(ArrayList<AttestEmployeeDay> dates) {
        if (dates == null || dates.size() == 0) {
            Toast.makeText(this.getChildContext(), getString(R.string.attest_time_attest_no_days_selected), Toast.LENGTH_SHORT).show();
        } else {
            // The restore request sends the days' raw date strings, not the schedule period ids
            // used for attesting.
            ArrayList<String> pDates = new ArrayList<>();
            for (AttestEmployeeDay day : dates) {
                pDates.add(day.mDate);
            }

            // Every date is restored for mSelectedEmpId, so the days must belong to the employee
            // currently shown.
            new RestoreDatesToSchedule(this, mSelectedEmpId, pDates).executeWithFreshToken(this);
        }
    }

    private void sortEmployees() {
        // Sorting id 0 or no filter keeps the order the employees arrived in.
        if (mFilterState == null || mFilterState.getSortingId() == 0) {
            return;
        }

        // Collections.sort is stable, so employees with equal keys keep their previous relative
        // order.
        Collections.sort(mEmployees, (lhs, rhs) -> {
            // The comparator reads the filter again on each call, so a null filter here would fall
            // back to employee number.
            int sortingId = mFilterState == null ? 0 : mFilterState.getSortingId();

            // 3 = first name, 4 = last name, otherwise employee number
            switch (sortingId) {
                case 3:
                    return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                case 4:
                    return lhs.getLastname().compareToIgnoreCase(rhs.getLastname());
                default:
                    return lhs.getEmployeeNr().compareToIgnoreCase(rhs.getEmployeeNr());
            }
        });
    }

    /* ************************************************************************************************************************ *
     * LISTENERS
     * ************************************************************************************************************************ */
    private class EmployeeBtnListener implements v4_UserInput.TextInputListener {
        @Override
        public void showOptions() {
            // Nothing opens until an employee list exists.
            if (mEmployees == null) return;

            try {
                // Names are listed in mEmployees order, so the dialog index "which" points into
                // temp at the same position.
                ArrayList<String> temp = new ArrayList<>();
                for (AttestTreeEmployee w : mEmployees) {
                    temp.add(w.getName());
                }

                final CharSequence[] employees = temp.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(getChildContext());
                builder.setTitle(getString(R.string.employee));

                builder.setItems(employees, (dialog, which) -> {
                    String selected = temp.get(which);
                    // A name equal to the cancel label is ignored, just as if the dialog had been
                    // cancelled.
                    if (selected.equals(getString(R.string.generic_cancel))) {
                        return;
                    }

                    // The first employee whose name matches is chosen, so with duplicate names the
                    // earlier one in the list is loaded.
                    for (AttestTreeEmployee w : mEmployees) {
                        if (w.getName() == selected) {
                            setEmployeeDetails(w.getId());
                            break;
                        }
                    }
                });
                builder.setCancelable(true);
                builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, id) -> {
                });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception ex) {
                // Any failure while building the picker is reported with a generic error toast
                // instead of propagating.
                Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Moves to the period at the next higher list index; nothing happens when the current period
     * is last in the list or is not found.
     */
    private class PreviousPeriodListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mTimePeriods == null) return;

            for (int i = 0; i < mTimePeriods.size(); i++) {
                if (mTimePeriods.get(i).mTimePeriodId == mSelectedPeriodId && i != mTimePeriods.size() - 1) {
                    setPeriod(mTimePeriods.get(i + 1).mTimePeriodId, false);
                    break;
                }
            }
        }
    }

    /**
     * Moves to the period at the next lower list index; nothing happens when the current period is
     * first in the list or is not found.
     */
    private class NextPeriodListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mTimePeriods == null) return;

            for (int i = 0; i < mTimePeriods.size(); i++) {
                if (mTimePeriods.get(i).mTimePeriodId == mSelectedPeriodId && i != 0) {
                    setPeriod(mTimePeriods.get(i - 1).mTimePeriodId, false);
                    break;
                }
            }
        }
    }

    /**
     * Moves to the employee just before the current one in list order; ignored on the first
     * employee.
     */
    private class PreviousEmpListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mEmployees == null) return;

            for (int i = 0; i < mEmployees.size(); i++) {
                if (mEmployees.get(i).getId() == mSelectedEmpId && i != 0) {
                    setEmployeeDetails(mEmployees.get(i - 1).getId());
                    break;
                }
            }
        }
    }

    /**
     * Moves to the employee just after the current one in list order; ignored on the last
     * employee.
     */
    private class NextEmpListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mEmployees == null) return;

            for (int i = 0; i < mEmployees.size(); i++) {
                if (mEmployees.get(i).getId() == mSelectedEmpId && i != mEmployees.size() - 1) {
                    setEmployeeDetails(mEmployees.get(i + 1).getId());
                    break;
                }
            }
        }
    }

    private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {
        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem item) {
            // Only the question-mark item is handled; it opens the attest state legend.
            if (item.getItemId() == TOOLBARMENUITEM_QUESTIONMARK) {
                showInformationPopup();
            }
        }
    }

    private class AttestBtnListener implements v4_ActionButton.ButtonClickListener {
        @Override
        public void onClick() {
            // Asks for confirmation first; the quick attest then always uses the state with the
            // highest mSort for every selected day.
            AlertDialog.Builder builder = new AlertDialog.Builder(AttestTimeDetailsActivity.this);
            builder.setMessage(getString(R.string.attest_time_attest_days_question));
            builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, id) -> {
            });
            builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> {
                // Get last attest state
                AttestStates attestState = null;
                if (mAttestStates != null) {
                    for (AttestStates state : mAttestStates) {
                        // Strict greater-than keeps the first state on ties. Example: sorts 1, 3,
                        // 3 select the first state with sort 3.
                        if (attestState == null || state.mSort > attestState.mSort) {
                            attestState = state;
                        }
                    }
                }

                // No state is found when no attest states have loaded, and then only an error
                // toast is shown.
                if (attestState == null) {
                    Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                } else {
                    attestDaysCheckDates(mSelectedDays, attestState);
                }
            });
            builder.show();
        }
    }

    private class AttestEditBtnListener implements v4_ActionButton.ButtonClickListener {
        @Override
        public void onClick() {
            try {
                //	Arraylist to hold selection
                ArrayList<AttestStatesArrayAdapter.DataObject> attestStates = new ArrayList<>();
                if (mAttestStates != null) {
                    for (AttestStates state : mAttestStates) {
                        attestStates.add(new AttestStatesArrayAdapter.DataObject(AttestTimeDetailsActivity.this, state));
                    }
                }

                if (mRestoreToSchedulePermission) {
                    // The restore entry is appended after the states and told apart by its label
                    // text in the click handler below.
                    attestStates.add(new AttestStatesArrayAdapter.DataObject(AttestTimeDetailsActivity.this, getString(R.string.schedule_restore_to_schedule), true));
                }

                //	Create the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(AttestTimeDetailsActivity.this.getChildContext());
                builder.setTitle(getString(R.string.attest_time_attest_edit));
                // Cancel only dismisses the dialog and changes nothing.
                builder.setNegativeButton(AttestTimeDetailsActivity.this.getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                //	Create adapter
                final AttestStatesArrayAdapter adapter = new AttestStatesArrayAdapter(AttestTimeDetailsActivity.this, attestStates);

                //	Set the adapter
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A missing item is reported instead of acting on it.
                        AttestStatesArrayAdapter.DataObject obj = adapter.getItem(which);
                        if (obj == null) {
                            Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String s = obj.getText();
                        // The restore entry is recognised by its text, so a state whose name
                        // equals the restore label would also be treated as a restore.
                        if (s.equals(getString(R.string.schedule_restore_to_schedule))) {
                            restoreSelectedDaysToSchedule(mSelectedDays);
                        } else {
                            AttestStates attestState;
                            if (obj.getAttestState() == null) {
                                Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            } else {
                                //  Find actual attest state
                                attestState = null;
                                // The chosen entry is matched back to mAttestStates by name, so
                                // the state actually used is the one held by the activity.
                                for (AttestStates state : mAttestStates) {
                                    if (state.mName.equals(obj.getAttestState().mName)) {
                                        attestState = state;
                                        break;
                                    }
                                }

                                if (attestState != null) {
                                    // All selected days go through the future-date check before
                                    // being attested.
                                    attestDaysCheckDates(mSelectedDays, attestState);
                                } else {
                                    Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception ex) {
                Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /* ************************************************************************************************************************ *
     * ADAPTER PeriodDetailsAdapter
     * ************************************************************************************************************************ */
    public class PeriodDetailsAdapter extends RecyclerView.Adapter {
        /**
         * Position 0 is the summary type; every other position, including the column header at
         * position 1, uses the day type, and onBindViewHolder tells the header apart by position.
         */
        private static final int ROW_TYPE_SUMMARY = 0;
        private static final int ROW_TYPE_DAY = 1;


        /**
         * Day rows for the current employee and period; row positions 2 and above map to its
         * indices.
         */
        private Vector<AttestEmployeeDay> mData;

        PeriodDetailsAdapter(Vector<AttestEmployeeDay> data) {
            // Null data becomes an empty Vector, so mData is never null after construction.
            mData = data != null ? data : new Vector<>();
            //	Notify anything needed
            notifyDataSetChanged();
        }

        void updateData(Vector<AttestEmployeeDay> data) {
            // Replaces all rows at once and redraws every row; the caller resets mSelectedDays
            // first so header and row checkboxes come out unticked.
            mData = data != null ? data : new Vector<>();

            notifyDataSetChanged();
        }

        void clearData() {
            // A fresh empty Vector makes getItemCount return 0, which hides the summary and header
            // rows as well.
            mData = new Vector<>();
            notifyDataSetChanged();
        }

        AttestEmployeeDay getRowData(int rowIndex) {
            // Position 2 maps to mData index 0. Example: three days give an item count of 5, with
            // the summary at 0, the header at 1 and days at 2 to 4, which read indices 0 to 2.
            // Other positions get a new empty AttestEmployeeDay.
            if (rowIndex > 1 && rowIndex <= getItemCount()) {
                return mData.get(rowIndex - 2);
            } else {
                return new AttestEmployeeDay();
            }
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            // The summary gets its own layout; the header and day rows share the day row layout
            // and differ only in binding.
            if (viewType == ROW_TYPE_SUMMARY) {     // Summary
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attest_time_day_summary, parent, false);
                return new SummaryViewHolder(v);
            } else {     // Days
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attest_time_period_details_row, parent, false);
                return new RowViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);

            if (viewType == ROW_TYPE_SUMMARY) {
                SummaryViewHolder viewHolder = (SummaryViewHolder) holder;

                if (mData.size() > 0) {
                    int remaining = 0;
                    for (AttestEmployeeDay day : mData) {
                        if (!day.mIsAttested && day.mIsAttestTodo) {
                            remaining++;
                        }
                    }

                    if (remaining == 0) {
                        viewHolder.mText.setText(getString(R.string.attest_time_all_days_attested));
                    } else {
                        viewHolder.mText.setText(remaining + " " + getString(R.string.attest_time_remaining_days_attest));
                    }
                } else {
                    viewHolder.mText.setText("");
                }
            } else {
                RowViewHolder viewHolder = (RowViewHolder) holder;
                // The header row reuses the day layout with column titles, a dark separator,
                // hidden status markers and a select-all checkbox.
                if (position == 1) { // Header
                    viewHolder.mCheckBox.setButtonDrawable(R.drawable.checkbox_square_large_light_background_black);
                    viewHolder.mStatus.setVisibility(View.INVISIBLE);
                    viewHolder.mStatusExclamation.setVisibility(View.INVISIBLE);

                    viewHolder.mStatusLineYellow.setVisibility(View.INVISIBLE);
                    viewHolder.mStatusLinePurple.setVisibility(View.INVISIBLE);
                    viewHolder.mStatusLine1.setVisibility(View.INVISIBLE);
                    viewHolder.mStatusLine2.setVisibility(View.INVISIBLE);
                    viewHolder.mStatusLine3.setVisibility(View.INVISIBLE);

                    viewHolder.mDate.setText(getString(R.string.attest_time_day));
                    viewHolder.mTime.setText(getString(R.string.attest_time_schedule));
                    viewHolder.mDeviation.setText(getString(R.string.attest_time_deviation));

                    viewHolder.mSeparator.setBackgroundColor(ContextCompat.getColor(AttestTimeDetailsActivity.this, R.color.v4_divider_dark));
                    // The old listener is removed before setChecked, so a recycled view's listener
                    // is not fired by the binding itself.
                    viewHolder.mCheckBox.setOnCheckedChangeListener(null);
                    // Ticked only when every loaded day is selected, comparing counts of mData and
                    // mSelectedDays.
                    viewHolder.mCheckBox.setChecked(mData.size() > 0 && mData.size() == mSelectedDays.size());
                    // Toggling the header replaces the whole selection: all days when ticked, none
                    // when unticked, then redraws every row so each checkbox follows.
                    viewHolder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        mSelectedDays.clear();
                        if (isChecked) {
                            mSelectedDays.addAll(mData);
                        }
                        notifyDataSetChanged();

                        updateAttestButtons();
                    });

                    // The header has no row or info click actions, which also clears listeners
                    // left by a recycled day row.
                    viewHolder.mRowClickable.setOnClickListener(null);
                    viewHolder.mRowInfoClickable.setOnClickListener(null);
                } else {
                    viewHolder.mCheckBox.setButtonDrawable(R.drawable.checkbox_square_large_light_background);
                    // Get item and set data
                    AttestEmployeeDay e = getRowData(position);
                    // Date, schedule time and deviation cause names are formatted through DateUtil
                    // and shown as plain text.
                    viewHolder.mDate.setText(DateUtil.lNumericShortDayFromDateStr(AttestTimeDetailsActivity.this, e.mDate));
                    viewHolder.mTime.setText(DateUtil.lTimeFromTimeStr(AttestTimeDetailsActivity.this, e.mScheduleTime));
                    viewHolder.mDeviation.setText(e.mTimeDeviationCauseNames);

                    viewHolder.mSeparator.setBackgroundColor(ContextCompat.getColor(AttestTimeDetailsActivity.this, R.color.v4_divider));
                    // The status dot takes the day's colour from getASC, using setColor on a shape
                    // drawable and a colour filter otherwise.
                    Drawable unwrapedDrawable = viewHolder.mStatus.getDrawable();
                    if (unwrapedDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) unwrapedDrawable).setColor(e.getASC());
                    } else {
                        viewHolder.mStatus.setColorFilter(e.getASC());
                    }
                    viewHolder.mStatus.setVisibility(View.VISIBLE);

                    viewHolder.mStatusExclamation.setVisibility(e.mHasWarnings ? View.VISIBLE : View.INVISIBLE);

                    // Non-mandatory elements
                    viewHolder.mStatusLineYellow.setVisibility(e.mHasStandbyTime ? View.VISIBLE : View.INVISIBLE);
                    // The purple expense line needs both the view-expense permission and an
                    // expense on that day; the other lines follow their day flags alone.
                    viewHolder.mStatusLinePurple.setVisibility(mViewExpensePermission && e.mHasExpense ? View.VISIBLE : View.INVISIBLE);

                    viewHolder.mStatusLine1.setVisibility(e.mHasAbsenceTime ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.mStatusLine2.setVisibility(e.mHasWorkedInsideSchedule ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.mStatusLine3.setVisibility(e.mHasWorkedOutsideSchedule ? View.VISIBLE : View.INVISIBLE);


                    // Same reset as the header: detach the listener before restoring the ticked
                    // state from mSelectedDays.
                    viewHolder.mCheckBox.setOnCheckedChangeListener(null);
                    // mSelectedDays holds the objects taken from mData, so contains finds a day
                    // that was ticked earlier.
                    viewHolder.mCheckBox.setChecked(mSelectedDays.contains(e));
                    viewHolder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            // The contains check keeps each day in the selection once, even if the
                            // listener fires again for a ticked row.
                            if (!mSelectedDays.contains(e)) {
                                mSelectedDays.add(e);
                            }
                        } else {
                            mSelectedDays.remove(e);
                        }

                        // Redraws only the summary row; a failure is logged and the selection
                        // change still stands.
                        try {
                            mEmployeeDetailsAdapter.notifyItemChanged(0);
                        } catch (Exception ex) {
                            Log.e("Error", "AttestTimeDetailsActivity, failed to update information row");
                        }

                        updateAttestButtons();
                    });

                    // Tapping a row opens a menu for that single day: every attest state, then
                    // view expenses and restore entries when allowed.
                    viewHolder.mRowClickable.setOnClickListener(v -> {
                        try {
                            final ArrayList<AttestStatesArrayAdapter.DataObject> attestStates = new ArrayList<>();
                            if (mAttestStates != null) {
                                for (AttestStates state : mAttestStates) {
                                    attestStates.add(new AttestStatesArrayAdapter.DataObject(AttestTimeDetailsActivity.this, state));
                                }
                            }

                            if (mViewExpensePermission && e.mHasExpense) {
                                attestStates.add(new AttestStatesArrayAdapter.DataObject(AttestTimeDetailsActivity.this, getString(R.string.attest_time_view_expenses), true));
                            }

                            if (mRestoreToSchedulePermission) {
                                attestStates.add(new AttestStatesArrayAdapter.DataObject(AttestTimeDetailsActivity.this, getString(R.string.schedule_restore_to_schedule), true));
                            }

                            //	Create the dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(AttestTimeDetailsActivity.this.getChildContext());
                            // The dialog title is the day's date, so the user sees which single
                            // day the choice applies to.
                            String header = DateUtil.lDateFromDateStr(AttestTimeDetailsActivity.this, e.mDate);
                            builder.setTitle(header);
                            builder.setNegativeButton(AttestTimeDetailsActivity.this.getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            //	Create adapter
                            final AttestStatesArrayAdapter adapter = new AttestStatesArrayAdapter(AttestTimeDetailsActivity.this, attestStates);

                            //	Set the adapter
                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    AttestStatesArrayAdapter.DataObject obj = adapter.getItem(which);
                                    if (obj == null) {
                                        Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    try {
                                        String s = obj.getText();

                                        // Options are dispatched by label text: restore, then view
                                        // expenses, and otherwise an attest state.
                                        if (s.equals(getString(R.string.schedule_restore_to_schedule))) {
                                            ArrayList<AttestEmployeeDay> temp = new ArrayList<>();
                                            temp.add(e);
                                            restoreSelectedDaysToSchedule(temp);
                                        } else if (s.equals(getString(R.string.attest_time_view_expenses))) {
                                            // Expenses open in another screen limited to this one
                                            // day, since the from and to dates are equal.
                                            Intent intent = new Intent(AttestTimeDetailsActivity.this, ExpensesActivity.class);
                                            intent.putExtra("FromDateStr", e.mDate);
                                            intent.putExtra("ToDateStr", e.mDate);
                                            startActivity(intent);
                                        } else {    // Attest
                                            AttestStates attestState;
                                            if (obj.getAttestState() == null) {
                                                Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                            } else {
                                                //  Find actual attest state
                                                attestState = null;
                                                // Here the state is matched by the entry text
                                                // against state names, unlike the edit menu, which
                                                // matches by the entry's state name.
                                                for (AttestStates state : mAttestStates) {
                                                    if (state.mName.equals(s)) {
                                                        attestState = state;
                                                        break;
                                                    }
                                                }

                                                if (attestState != null) {
                                                    ArrayList<AttestEmployeeDay> temp = new ArrayList<>();
                                                    temp.add(e);
                                                    // A one-day list goes through the same future-date
                                                    // check and attest flow as a multi-day selection.
                                                    attestDaysCheckDates(temp, attestState);
                                                } else {
                                                    Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Do nothing
                                    }
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception ex) {
                            Toast.makeText(AttestTimeDetailsActivity.this.getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    });

                    viewHolder.mRowInfoClickable.setOnClickListener(v -> {
                        // Only days flagged with warnings ask the server for the warning text.
                        if (e.mHasWarnings) {
                            new GetAttestWarningMessage(AttestTimeDetailsActivity.this, e.mWarningsString).executeWithFreshToken(AttestTimeDetailsActivity.this);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // An empty day list shows nothing at all; otherwise the summary and header add two
            // rows to the day count.
            return mData == null || mData.size() == 0 ? 0 : mData.size() + 2;   // +2 = added summary and header row
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the summary type, even when there are no day rows.
            return position == 0 ? ROW_TYPE_SUMMARY : ROW_TYPE_DAY;
        }

        private class RowViewHolder extends RecyclerView.ViewHolder {
            /**
             * Views of the shared header and day row layout, looked up once per holder and rebound
             * for every position.
             */
            LinearLayout mRoot, mRowClickable, mRowInfoClickable;
            BaseTextView mDate, mTime, mDeviation;
            CheckBox mCheckBox;
            ImageView mStatus, mStatusExclamation;
            View mStatusLine1, mStatusLine2, mStatusLine3, mStatusLineYellow, mStatusLinePurple;
            View mSeparator;

            private RowViewHolder(View itemView) {
                super(itemView);
                mRoot = itemView.findViewById(R.id.attest_time_period_details_row_root);
                mRowClickable = itemView.findViewById(R.id.attest_time_period_details_row_clickable);
                mRowInfoClickable = itemView.findViewById(R.id.attest_time_period_details_row_info_clickable);

                mDate = itemView.findViewById(R.id.attest_time_period_details_row_date);
                mTime = itemView.findViewById(R.id.attest_time_period_details_row_time);
                mDeviation = itemView.findViewById(R.id.attest_time_period_details_row_deviation);
                mCheckBox = itemView.findViewById(R.id.attest_time_period_details_row_checkbox);

                mStatus = itemView.findViewById(R.id.attest_time_period_details_row_status);
                mStatusExclamation = itemView.findViewById(R.id.attest_time_period_details_row_exclamation);

                mStatusLineYellow = itemView.findViewById(R.id.attest_time_period_details_row_statusline_yellow);
                mStatusLinePurple = itemView.findViewById(R.id.attest_time_period_details_row_statusline_purple);
                mStatusLine1 = itemView.findViewById(R.id.attest_time_period_details_row_statusline1);
                mStatusLine2 = itemView.findViewById(R.id.attest_time_period_details_row_statusline2);
                mStatusLine3 = itemView.findViewById(R.id.attest_time_period_details_row_statusline3);
                mSeparator = itemView.findViewById(R.id.attest_time_period_details_row_separator);
            }
        }

        private class SummaryViewHolder extends RecyclerView.ViewHolder {
            /**
             * Text view of the summary row that shows the remaining-days count.
             */
            BaseTextView mText;

            private SummaryViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.attest_time_day_summary);
            }
        }
    }

    /* ************************************************************************************************************************ *
     * CLASS - GetPayrollPeriodsAdmin
     * ************************************************************************************************************************ */
    private static class GetPayrollPeriodsAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        /**
         * The activity is held weakly; onPostExecute does nothing, not even dismissing the
         * progress dialog, once the activity is gone or finishing.
         */
        private WeakReference<AttestTimeDetailsActivity> mActivityReference;
        private CustomDialog mProgress;

        GetPayrollPeriodsAdmin(AttestTimeDetailsActivity context) {
            this.mActivityReference = new WeakReference<>(context);
            this.mProgress = Utility.createProgressDialog(context, false, false);
        }

        @Override
        protected void onPreExecute() {
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... integers) {
            NetCom netCom;
            // Without a logged-in user no request is made and a default NetComResponse is handed
            // to onPostExecute.
            if (Data.getInstance().mUser != null) {
                netCom = new NetCom(mActivityReference.get());
                return netCom.getPayrollPeriodsAdmin(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
            }

            return new NetComResponse();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            AttestTimeDetailsActivity activity = mActivityReference.get();
            if (activity != null && !activity.isFinishing()) {
                mProgress.dismiss();
                // New periods replace the empty list set in onCreate, and setPeriod with false
                // continues the chain so employees are fetched for the selected period.
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    @SuppressWarnings("unchecked") Vector<TimePeriod> timePeriod = (Vector<TimePeriod>) response.mResponseObject;
                    activity.mTimePeriods = timePeriod;
                    activity.setPeriod(activity.mSelectedPeriodId, false);
                } else if (!response.mResponseText.equals("")) {
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(activity, R.string.generic_network_error, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(activity);
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /* ************************************************************************************************************************ *
     * CLASS - GetAttestStatesAdmin
     * ************************************************************************************************************************ */
    private class GetAttestStatesAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private WeakReference<AttestTimeDetailsActivity> mActivityReference;
        private CustomDialog mProgress;
        private String mDateStart, mDateStop;
        /**
         * Decides whether onPostExecute goes straight to the selected employee's days or first
         * fetches and filters the employee list.
         */
        private boolean mHasEmployees;

        /**
         * The period start and stop dates are kept so the employee request uses the same range as
         * the attest states.
         */
        GetAttestStatesAdmin(AttestTimeDetailsActivity context, boolean hasEmployees, String dateStart, String dateStop) {
            this.mActivityReference = new WeakReference<>(context);
            this.mProgress = Utility.createProgressDialog(context, false, false);
            this.mHasEmployees = hasEmployees;
            this.mDateStart = dateStart;
            this.mDateStop = dateStop;
        }

        @Override
        protected void onPreExecute() {
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... integers) {
            return Data.getInstance().mUser != null ? new NetCom(mActivityReference.get()).getAttestStatesAdmin(mActivityReference.get(), Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, null, mDateStart, mDateStop) : new NetComResponse();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            AttestTimeDetailsActivity activity = mActivityReference.get();
            if (activity != null && !activity.isFinishing()) {
                mProgress.dismiss();
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    @SuppressWarnings("unchecked") Vector<AttestStates> attestStates = (Vector<AttestStates>) response.mResponseObject;
                    activity.mAttestStates = attestStates;
                    // With handed-over employees the days load directly; otherwise the employee
                    // tree is fetched for the same dates, which then selects an employee and loads
                    // the days.
                    if (mHasEmployees) {
                        activity.setEmployeeDetails(activity.mSelectedEmpId);
                    } else {
                        new GetAttestTreeEmployeesForAdmin(activity, mDateStart, mDateStop).executeWithFreshToken(activity);
                    }
                } else if (!response.mResponseText.equals("")) {
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(activity, R.string.generic_network_error, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(activity);
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /* ******************** INNERCLASS for AsyncTask ******************** */
    private class GetAttestTreeEmployeesForAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private WeakReference<AttestTimeDetailsActivity> mActivityReference;
        private CustomDialog mProgress;

        private String mDateFrom, mDateTo;

        GetAttestTreeEmployeesForAdmin(AttestTimeDetailsActivity context, String dateFrom, String dateTo) {
            this.mActivityReference = new WeakReference<>(context);
            this.mProgress = Utility.createProgressDialog(context, false, false);

            this.mDateFrom = dateFrom;
            this.mDateTo = dateTo;
        }

        @Override
        protected void onPreExecute() {
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... integers) {
            // The request reads mIncludeAdditionalEmployees from the activity through the weak
            // reference while in the background.
            return Data.getInstance().mUser != null ? new NetCom(mActivityReference.get()).getAttestTreeEmployeesForAdmin(mActivityReference.get(), Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, "", mDateFrom, mDateTo, mActivityReference.get().mIncludeAdditionalEmployees, true) : new NetComResponse();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            AttestTimeDetailsActivity activity = mActivityReference.get();
            if (activity != null && !activity.isFinishing()) {
                mProgress.dismiss();
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    @SuppressWarnings("unchecked") ArrayList<AttestTreeEmployee> employees = (ArrayList<AttestTreeEmployee>) response.mResponseObject;
                    // A missing list is treated as empty, so the steps below run and can end with
                    // setEmployeeDetails(0).
                    if (employees == null) employees = new ArrayList<>();

                    ArrayList<AttestTreeEmployee> allowedEmployees;

                    // Filter out employees
                    String temp = activity.mFilterState == null ? null : activity.mFilterState.getSelectedEmployeesFilters();
                    allowedEmployees = new ArrayList<>();
                    // The employee filter applies only when it holds at least one id; otherwise
                    // every employee is kept.
                    boolean bEmpsSelected = FilterSelectionUtil.idsCount(temp) > 0;
                    for (AttestTreeEmployee e : employees) {
                        if (bEmpsSelected && !FilterSelectionUtil.isIdSelected(temp, e.getId())) {
                            continue;
                        }

                        allowedEmployees.add(e);
                    }

                    if (activity.mFilterState != null && activity.mFilterState.hideAttested()) {
                        // Removing at index i shifts the next employee into that slot, so i is
                        // stepped back to check it. Example: with A, B, C where A and B are
                        // attested, A is removed at i = 0, B moves to 0 and is removed, leaving C.
                        for (int i = 0; i < allowedEmployees.size(); i++) {
                            AttestTreeEmployee e = allowedEmployees.get(i);
                            if (e.getIsAttested()) {
                                allowedEmployees.remove(i);
                                i--;
                            }
                        }
                    }

                    // Sort
                    activity.mEmployees = allowedEmployees;
                    // The filtered list replaces mEmployees before sorting, so navigation and the
                    // picker see only filtered employees in sorted order.
                    activity.sortEmployees();

                    // The previously selected employee stays selected when it survived filtering;
                    // otherwise selectedEmpId stays 0.
                    int selectedEmpId = 0;
                    for (AttestTreeEmployee e : activity.mEmployees) {
                        if (e.getId() == activity.mSelectedEmpId) {
                            selectedEmpId = e.getId();
                            break;
                        }
                    }

                    // Falls back to the first employee in sorted order; with an empty list the id
                    // stays 0.
                    activity.setEmployeeDetails(selectedEmpId == 0 && activity.mEmployees.size() > 0 ? activity.mEmployees.get(0).getId() : selectedEmpId);
                } else {
                    // On any failure the selection and rows are cleared and the buttons disabled,
                    // so no days from an earlier load can still be attested.
                    if (!response.mResponseText.equals("")) {
                        activity.mSelectedDays.clear();
                        activity.mEmployeeDetailsAdapter.clearData();
                        updateAttestButtons();
                        Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                    } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                        activity.mSelectedDays.clear();
                        activity.mEmployeeDetailsAdapter.clearData();
                        updateAttestButtons();
                        Toast.makeText(activity, R.string.generic_network_error, Toast.LENGTH_LONG).show();
                    } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                        activity.mSelectedDays.clear();
                        activity.mEmployeeDetailsAdapter.clearData();
                        updateAttestButtons();
                        Utility.openLoginSelection(activity);
                    } else {
                        activity.mSelectedDays.clear();
                        activity.mEmployeeDetailsAdapter.clearData();
                        updateAttestButtons();
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /* ************************************************************************************************************************ *
     * CLASS - GetAttestEmployeeItemsAdmin
     * ************************************************************************************************************************ */
    private class GetAttestEmployeeItemsAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private WeakReference<AttestTimeDetailsActivity> mActivityReference;
        private CustomDialog mProgress;

        private String mDateFrom, mDateTo, mAACC;
        /**
         * The employee id is fixed when the task is created, so a later switch of employee does
         * not change what this request loads.
         */
        private int mEmployeeId;

        GetAttestEmployeeItemsAdmin(AttestTimeDetailsActivity context, int employeeId, String dateFrom, String dateTo, String aACC) {
            this.mActivityReference = new WeakReference<>(context);
            this.mProgress = Utility.createProgressDialog(context, false, false);

            this.mEmployeeId = employeeId;
            this.mDateFrom = dateFrom;
            this.mDateTo = dateTo;
            this.mAACC = aACC;
        }

        @Override
        protected void onPreExecute() {
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... integers) {
            return Data.getInstance().mUser != null ? new NetCom(mActivityReference.get()).getAttestEmployeeDaysAdmin(mActivityReference.get(), Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId, mDateFrom, mDateTo, mAACC) : new NetComResponse();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            AttestTimeDetailsActivity activity = mActivityReference.get();
            if (activity != null && !activity.isFinishing()) {
                mProgress.dismiss();
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    AttestEmployeeDays days = (AttestEmployeeDays) response.mResponseObject;
                    // A missing result or list gives an empty period, which renders as no rows.
                    Vector<AttestEmployeeDay> period = days != null && days.mList != null ? days.mList : new Vector<>();

                    // The selection is reset before the new rows are bound, so checkboxes come out
                    // unticked and the buttons are disabled below.
                    activity.mSelectedDays = new ArrayList<>();
                    activity.mEmployeeDetailsAdapter.updateData(period);

                    updateAttestButtons();
                } else {
                    // Every failure also resets the selection and clears the rows, so stale days
                    // cannot stay ticked.
                    if (!response.mResponseText.equals("")) {
                        activity.mSelectedDays = new ArrayList<>();
                        activity.mEmployeeDetailsAdapter.clearData();
                        Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                    } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                        activity.mSelectedDays = new ArrayList<>();
                        activity.mEmployeeDetailsAdapter.clearData();
                        Toast.makeText(activity, R.string.generic_network_error, Toast.LENGTH_LONG).show();
                    } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                        activity.mSelectedDays = new ArrayList<>();
                        activity.mEmployeeDetailsAdapter.clearData();
                        Utility.openLoginSelection(activity);
                    } else {
                        activity.mSelectedDays = new ArrayList<>();
                        activity.mEmployeeDetailsAdapter.clearData();
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    private static class RestoreDatesToSchedule extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private WeakReference<AttestTimeDetailsActivity> mActivityReference;
        private CustomDialog mProgress;

        private int mEmployeeId;
        /**
         * Raw date strings of the days to restore, sent unchanged to the server.
         */
        private List<String> mDates;


        RestoreDatesToSchedule(AttestTimeDetailsActivity context, int employeeId, List<String> dates) {
            this.mActivityReference = new WeakReference<>(context);
            this.mProgress = Utility.createProgressDialog(context, false, false);
            this.mEmployeeId = employeeId;
            this.mDates = dates;
        }

        @Override
        protected void onPreExecute() {
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... integers) {
            return Data.getInstance().mUser != null ? new NetCom(mActivityReference.get()).restoreDatesToSchedule(mActivityReference.get(), Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId, mDates) : new NetComResponse();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            AttestTimeDetailsActivity activity = mActivityReference.get();
            if (activity != null && !activity.isFinishing()) {
                mProgress.dismiss();
                // On success the employee is recorded as changed for the activity result, and the
                // days are reloaded through setEmployeeDetails.
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) { // Mark employee as changed
                    if (activity.mChangedDataForEmployeeIds == null)
                        activity.mChangedDataForEmployeeIds = new ArrayList<>();
                    if (!activity.mChangedDataForEmployeeIds.contains(activity.mSelectedEmpId))
                        activity.mChangedDataForEmployeeIds.add(activity.mSelectedEmpId);

                    // Reload data
                    activity.setEmployeeDetails(activity.mSelectedEmpId);
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    // Here the status is checked before any server text, so a session timeout
                    // always opens login.
                    Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(activity);
                } else if (!response.mResponseText.equals("")) {
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class SaveAttestForEmployeeByAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private WeakReference<AttestTimeDetailsActivity> mActivityReference;
        private CustomDialog mProgress;

        private int mAttestStateId;
        /**
         * The ids and dates string built in attestDays, captured when the task is created.
         */
        private String mIdsAndDates;

        SaveAttestForEmployeeByAdmin(AttestTimeDetailsActivity context, int attestStateId, String idsAndDates) {
            this.mActivityReference = new WeakReference<>(context);
            this.mProgress = Utility.createProgressDialog(context, false, false);

            this.mAttestStateId = attestStateId;
            this.mIdsAndDates = idsAndDates;
        }

        @Override
        protected void onPreExecute() {
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... integers) {
            NetCom netCom;
            if (Data.getInstance().mUser != null) {
                netCom = new NetCom(mActivityReference.get());

                // The employee id is read from the activity when the request runs, not captured
                // when the task was created.
                return netCom.saveAttestForEmployeeByAdmin(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mActivityReference.get().mSelectedEmpId, mIdsAndDates, mAttestStateId);
            }

            return new NetComResponse();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            AttestTimeDetailsActivity activity = mActivityReference.get();
            if (activity != null && !activity.isFinishing()) {
                mProgress.dismiss();
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    MessageBox responseMessage = (MessageBox) response.mResponseObject;
                    // A server error message is only shown; the employee is not marked changed and
                    // the days are not reloaded.
                    if (!responseMessage.mErrorMessage.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(responseMessage.mTitle);
                        builder.setMessage(responseMessage.mErrorMessage);
                        builder.setNegativeButton(activity.getString(R.string.generic_ok), (dialog, id) -> {
                        });
                        builder.show();
                    } else {
                        // Show warning messages from server
                        if (!responseMessage.mSuccess) {
                            // A result without success still counts as saved: the message is shown
                            // as a warning and the steps below still run.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(responseMessage.mTitle);
                            builder.setMessage(responseMessage.mMessage);
                            builder.setPositiveButton(activity.getString(R.string.generic_ok), (dialog, id) -> {
                            });
                            builder.show();
                        }

                        // Reload selected employee
                        if (activity.mChangedDataForEmployeeIds == null) {
                            activity.mChangedDataForEmployeeIds = new ArrayList<>();
                        }
                        if (!activity.mChangedDataForEmployeeIds.contains(activity.mSelectedEmpId)) {
                            activity.mChangedDataForEmployeeIds.add(activity.mSelectedEmpId);
                        }
                        // The pending request values are reset, then the current employee's days
                        // are reloaded for the selected period so new attest states and an empty
                        // selection appear.
                        activity.mSelectedIdsAndDates = "";
                        activity.mSelectedAttestStateId = 0;
                        new GetAttestEmployeeItemsAdmin(activity, activity.mSelectedEmpId, activity.getPeriod().mDateStart, activity.getPeriod().mDateStop, activity.mAdditionalAccountIds).executeWithFreshToken(activity);
                    }

                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(activity);
                } else if (!response.mResponseText.equals("")) {
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /* ************************************************************************************************************************ *
     * CLASS - GetAttestWarningMessage
     * ************************************************************************************************************************ */
    private static class GetAttestWarningMessage extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private WeakReference<AttestTimeDetailsActivity> mActivityReference;
        private CustomDialog mProgress;
        /**
         * Warning string of one day, sent to the server to get the readable text shown in the
         * popup.
         */
        private String mWarnings;

        GetAttestWarningMessage(AttestTimeDetailsActivity context, String warnings) {
            this.mActivityReference = new WeakReference<>(context);
            this.mProgress = Utility.createProgressDialog(context, false, false);
            this.mWarnings = warnings;
        }

        @Override
        protected void onPreExecute() {
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... integers) {
            // Without a logged-in user no request is made and a default NetComResponse is used.
            return Data.getInstance().mUser != null ? new NetCom(mActivityReference.get()).getAttestWarningMessage(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mWarnings) : new NetComResponse();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            AttestTimeDetailsActivity activity = mActivityReference.get();
            if (activity != null && !activity.isFinishing()) {
                mProgress.dismiss();
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    // The server returns the readable warning text; null shows nothing, otherwise
                    // the text appears in a simple OK popup.
                    String text = (String) response.mResponseObject;
                    if (text != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        View expenseView = activity.getLayoutInflater().inflate(R.layout.popup_textview, null);
                        TextView expenseText = expenseView.findViewById(R.id.popup_textview);
                        expenseText.setText(text);

                        builder.setView(expenseView);
                        builder.setPositiveButton(activity.getString(R.string.generic_ok), (dialog, id) -> {
                        });
                        builder.show();
                    }
                } else if (!response.mResponseText.equals("")) {
                    // A server text is shown before checking for network failure or session
                    // timeout.
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(activity, R.string.generic_network_error, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(activity);
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
