/*
 * Lets the user edit a set of list filters and return them to the calling screen as JSON. onCreate
 * reads the filter type, the date range and any saved state from the intent extras, then snapshots
 * that state and fills the widgets from it. Taps change the in-memory state: the sorting dialog
 * writes the sort id, and the employee and attest-state dialogs write comma-separated id strings.
 * Those lists are loaded on demand by two background tasks that write back into the activity's
 * fields. On save, the toggle values are copied in, the result is compared with the snapshot, and
 * the state is returned under KEY_FILTER_STATE.
 */
package se.peldalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.AttestStates;
import se.peldalor.android.objects.AttestTreeEmployee;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.FilterSelectionUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class FilterActivity extends GarleLiaActivity
{
    // enable the usage of various intent arguments to be passed to this activity
    public interface BundleKeys
    {
        String KEY_DATE_START = "KEY_DATE_START";
        String KEY_DATE_STOP = "KEY_DATE_STOP";
        /**
         * Carries a FilterState as Gson JSON in both directions: parsed in onCreate and written
         * into the result intent when the user saves.
         */
        String KEY_FILTER_STATE = "KEY_FILTER_STATE";
        /**
         * Required extra; when it is absent, getInt yields the -1 sentinel and onCreate finishes
         * the activity.
         */
        String KEY_FILTER_TYPE = "KEY_FILTER_TYPE";
    }

    public interface FilterType
    {
        /**
         * The only type for which rows are shown, sorting items are built and the employee and
         * attest-state lists are fetched; any other non-negative value passes the check in
         * onCreate but shows no filter rows.
         */
        int GROUP_ATTEST_TIME = 1;
    }

    // Widgets of the layout
    private ToggleButton mHideNoScheduleAndTimesTB;
    private ToggleButton mShowOnlyChangesToScheduleTB;
    private ToggleButton mAttestOthersAutomaticallyTB;
    private ToggleButton mHideAttestedTB;
    private ToggleButton mIncludeAdditionalEmployeesTB;
    /**
     * Although named a spinner, it is a v4_UserInput whose tap opens an AlertDialog list built in
     * setItemsForSorting.
     */
    private v4_UserInput mSortingSpinner;
    private v4_UserInput mFilterEmployeesTV;
    private v4_UserInput mFilterAttestStateChangeTV;
    /**
     * Filled by setItemsForSorting; stays empty for any filter type other than GROUP_ATTEST_TIME.
     */
    private List<SortingItem> mSortingList;

    // Data fields
    private FilterState mCurrentFilterState;
    /**
     * Snapshot taken before the IncludeAdditionalEmployees override and before any user edit; the
     * save handler compares against it to set mFilterChanged.
     */
    private FilterState mOldFilterState;
    /**
     * Null until the employee task has finished once; after that it is never null again, but it is
     * an empty list after a failed request.
     */
    private List<AttestTreeEmployee> mEmployeeList;
    /**
     * Null until the attest-state task succeeds; a failed request leaves the earlier value in
     * place.
     */
    private List<AttestStates> mAttestStatesList;

    /**
     * Passed unchanged to both background tasks as the date range; null when the caller did not
     * supply them.
     */
    private String mDateStart;
    private String mDateStop;
    private int mFilterType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the content (layout) of the page
        setContentView(R.layout.activity_filter);
        setChildContext(this);

        setToolbarTitle(getString(R.string.title_activity_schema_filter));

        // initialize the widgets of the layout
        mHideNoScheduleAndTimesTB = findViewById(R.id.filter_hide_no_schedule_and_times).findViewById(R.id.filter_toggle_row_tb);
        mShowOnlyChangesToScheduleTB = findViewById(R.id.filter_show_only_changes_to_schedule).findViewById(R.id.filter_toggle_row_tb);
        mAttestOthersAutomaticallyTB = findViewById(R.id.filter_attest_others_automatically).findViewById(R.id.filter_toggle_row_tb);
        mHideAttestedTB = findViewById(R.id.filter_hide_attested).findViewById(R.id.filter_toggle_row_tb);
        mIncludeAdditionalEmployeesTB = findViewById(R.id.filter_include_additional_employees).findViewById(R.id.filter_toggle_row_tb);
        mSortingSpinner = findViewById(R.id.filter_sorting).findViewById(R.id.filter_sorting_spinner);
        mFilterEmployeesTV = findViewById(R.id.filter_employees).findViewById(R.id.filter_list_tv);
        mFilterAttestStateChangeTV = findViewById(R.id.filter_attest_state_change).findViewById(R.id.filter_list_tv);

        // set all the desired texts
        setTexts();

        // Get the extras of the intent
        Bundle bundle = getIntent().getExtras();

        // Without extras there is no filter type or state to edit, so the activity closes; the
        // return stops the code below from dereferencing a null bundle.
        if(bundle == null)
        {
            finish();
            return;
        }

        // Try to get the filter type, if not possible close the activity
        mFilterType = bundle.getInt(BundleKeys.KEY_FILTER_TYPE, -1);
        // A missing type leaves nothing to configure, so the screen closes before any state is
        // loaded.
        if (mFilterType == -1)
        {
            finish();
            return;
        }

        // Must run after mFilterType is known, because the type decides which rows stay visible.
        updateVisibleViews();

        // Passing null as the default keeps the fields null when a date key is missing.
        mDateStart = bundle.getString(BundleKeys.KEY_DATE_START, null);
        mDateStop = bundle.getString(BundleKeys.KEY_DATE_STOP, null);

        // Get the saved filter state
        try
        {
            Gson gson = new Gson();
            String saved = bundle.getString(BundleKeys.KEY_FILTER_STATE, null);
            // Malformed JSON throws inside fromJson and is caught below, so a bad saved state
            // falls back to defaults instead of crashing.
            mCurrentFilterState = saved == null ? null : gson.fromJson(saved, FilterState.class);
        }
        catch(Exception e)
        {
            mCurrentFilterState = null;
        }

        // if the filterState loaded from bundle is null, then use default filterState values
        if(mCurrentFilterState == null)
        {
            // The type argument is ignored, so every field keeps its initializer: sort id 0
            // (NONE), all toggles false and both selection strings empty.
            mCurrentFilterState = new FilterState(mFilterType);
        }

        // keep the old values for check
        mOldFilterState = mCurrentFilterState.copy();

        // Special check if only one filter variable is to be set
        try
        {
            // Applied after the snapshot, so a value that differs from the saved one marks the
            // filter as changed on save; for example, saved false with the extra true gives
            // mFilterChanged true even if the user touches nothing.
            if(bundle.containsKey("IncludeAdditionalEmployees"))
            {
                mCurrentFilterState.mIncludeAdditionalEmployees = bundle.getBoolean("IncludeAdditionalEmployees", false);
            }
        }
        catch(Exception e)
        {
            // empty
        }

        // Runs before setOnClickListeners, so setChecked here does not fire the include-additional
        // listener and trigger a fetch.
        updateToggles();

        // Before any list is loaded, these show either the empty-selection text or a count,
        // because names can only be looked up in a fetched list.
        updateEmployeesFilterText();
        updateAttestStateChangeFilterText();

        setItemsForSorting();

        setOnClickListeners();
    }

    /**
     * Builds the sort choices for the filter type, shows the label of the saved sort id and opens
     * a choice dialog on tap.
     */
    private void setItemsForSorting()
    {
        mSortingList = new ArrayList<>();

        if(mFilterType == FilterType.GROUP_ATTEST_TIME)
        {
            mSortingList.add(new SortingItem(SortingItem.NONE));
            mSortingList.add(new SortingItem(SortingItem.EMPLOYEE_NR));
            mSortingList.add(new SortingItem(SortingItem.FIRST_NAME));
            mSortingList.add(new SortingItem(SortingItem.LAST_NAME));
        }

        // Update the text shown on the sorting view
        for(SortingItem item : mSortingList)
        {
            // If the saved id matches no listed item (for example ATTEST_STATUS, id 1, which is
            // not added here), the spinner keeps its layout text.
            if(item.getId() == mCurrentFilterState.getSortingId())
            {
                mSortingSpinner.setText(item.toString());
                break;
            }
        }

        // define the on click listener
        mSortingSpinner.setListener(() ->
        {
            // return if list is null or empty
            if(mSortingList == null || mSortingList.size() == 0)
            {
                // Reached for any filter type other than GROUP_ATTEST_TIME, where the list is
                // empty, so the tap does nothing.
                return;
            }

            // collect the display texts of the sorting items for the dialog
            final CharSequence[] choices = new CharSequence[mSortingList.size()];
            // Entry i of choices is the label of mSortingList entry i, so a dialog index maps to
            // the list position.
            for(int i = 0; i < mSortingList.size(); ++i)
                choices[i] = mSortingList.get(i).toString();

            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setItems(choices,(dialog, which) ->
            {
                String filterAttestState = choices[which].toString();
                for(int i = 0; i < mSortingList.size(); ++i)
                {
                    SortingItem item = mSortingList.get(i);
                    // The tapped item is found again by comparing display text; the first item
                    // with the same label wins.
                    if(item.toString().equals(filterAttestState))
                    {
                        mSortingSpinner.setText(item.toString());
                        // Held only in memory until save; updateFilterChanged does not compare
                        // mSortingId, so a sort change alone leaves mFilterChanged false.
                        mCurrentFilterState.mSortingId = item.getId();
                        break;
                    }
                }
                dialog.dismiss();
            });
            b.create().show();
        });
    }

    /**
     * Every row layout reuses the same child ids, so each title view is found through its row
     * container before its text is set.
     */
    private void setTexts()
    {
        BaseTextView sortingTitleTV = findViewById(R.id.filter_sorting).findViewById(R.id.filter_sorting_spinner_title_tv);
        sortingTitleTV.setText(getString(R.string.filter_sorting));

        BaseTextView hideNoScheduleAndTimesTV = findViewById(R.id.filter_hide_no_schedule_and_times).findViewById(R.id.filter_toggle_row_tv);
        hideNoScheduleAndTimesTV.setText(getString(R.string.filter_hide_no_schedule_and_times));

        BaseTextView showOnlyChangesToScheduleTV = findViewById(R.id.filter_show_only_changes_to_schedule).findViewById(R.id.filter_toggle_row_tv);
        showOnlyChangesToScheduleTV.setText(getString(R.string.filter_show_only_changes_to_schedule));

        BaseTextView attestOthersAutomaticallyTV = findViewById(R.id.filter_attest_others_automatically).findViewById(R.id.filter_toggle_row_tv);
        attestOthersAutomaticallyTV.setText(getString(R.string.filter_attest_others_automatically));

        BaseTextView hideAttestedTV = findViewById(R.id.filter_hide_attested).findViewById(R.id.filter_toggle_row_tv);
        hideAttestedTV.setText(getString(R.string.filter_hide_attested));

        BaseTextView includeAdditionalEmployeestTV = findViewById(R.id.filter_include_additional_employees).findViewById(R.id.filter_toggle_row_tv);
        includeAdditionalEmployeestTV.setText(getString(R.string.filter_include_additional_employees));

        BaseTextView employeesTV = findViewById(R.id.filter_employees).findViewById(R.id.filter_list_title_tv);
        employeesTV.setText(getString(R.string.filter_employees));

        BaseTextView changeAttestStateTV = findViewById(R.id.filter_attest_state_change).findViewById(R.id.filter_list_title_tv);
        changeAttestStateTV.setText(getString(R.string.filter_attest_status_change));
    }

    /**
     * Wires the save button, the two list rows and the include-additional toggle; called after
     * updateToggles so the initial toggle values do not fire listeners.
     */
    private void setOnClickListeners()
    {
        // Define the onClickListener to the button save, this include also the saving of the current filter state
        ((v4_ActionButton) findViewById(R.id.filter_button_save)).setListener(() ->
        {
            Intent returnIntent = new Intent();
            // All five toggles are copied even when their rows are hidden; hidden toggles still
            // hold the values set by updateToggles, so those fields keep their restored values.
            mCurrentFilterState.mHideNoScheduleAndTimes = mHideNoScheduleAndTimesTB.isChecked();
            mCurrentFilterState.mShowOnlyChangesToSchedule = mShowOnlyChangesToScheduleTB.isChecked();
            mCurrentFilterState.mAttestOthersAutomatically = mAttestOthersAutomaticallyTB.isChecked();
            mCurrentFilterState.mHideAttested = mHideAttestedTB.isChecked();
            mCurrentFilterState.mIncludeAdditionalEmployees = mIncludeAdditionalEmployeesTB.isChecked();
            if(mFilterType == FilterType.GROUP_ATTEST_TIME)
            {
                // For example, saving from a state where this was false makes it differ from the
                // snapshot, so mFilterChanged becomes true even with no other change.
                mCurrentFilterState.mHasSavedIncludeAdditionalEmployees = true;
            }

            // Must run after every field above is written, or the comparison would miss the toggle
            // values.
            mCurrentFilterState.updateFilterChanged(mOldFilterState);

            // Send the new state
            try
            {
                Gson gson = new Gson();
                returnIntent.putExtra(BundleKeys.KEY_FILTER_STATE, gson.toJson(mCurrentFilterState));
                // Result code 1 is used rather than RESULT_OK (-1), so callers must check for 1;
                // if toJson throws, no result is set and finish returns the default canceled
                // result.
                setResult(1, returnIntent);
            }
            catch(Exception e)
            {
                // empty
            }
            finish();
        });

        // Set on click listener
        mFilterEmployeesTV.setListener(() ->
        {
            // With a loaded list the dialog opens at once; otherwise a fetch with isUserAction
            // true opens it after a successful load; other filter types do nothing.
            if(mEmployeeList != null && mEmployeeList.size() > 0)
                showEmployeeFilter();
            else if(mFilterType == FilterType.GROUP_ATTEST_TIME)
            {
                GetAttestTreeEmployeesForAdmin rest = new GetAttestTreeEmployeesForAdmin(this, true, mDateStart, mDateStop);
                rest.executeWithFreshToken(getApplicationContext());
            }
        });

        mFilterAttestStateChangeTV.setListener(() ->
        {
            // Same pattern as the employee row: show cached states, or fetch them and open the
            // dialog on success.
            if(mAttestStatesList != null && mAttestStatesList.size() > 0)
                showChangeAttestStateFilter();
            else if(mFilterType == FilterType.GROUP_ATTEST_TIME)
            {
                GetAttestStatesAdmin rest = new GetAttestStatesAdmin(this, true, mDateStart, mDateStop);
                rest.executeWithFreshToken(getApplicationContext());
            }
        });

        // Changing this toggle can change which employees the server returns, so the list is
        // reloaded quietly (isUserAction false) and the task reads the toggle's new state when it
        // runs.
        mIncludeAdditionalEmployeesTB.setOnCheckedChangeListener((button, isChecked) ->
        {
            // Skipped if the state has not been set yet.
            if(mCurrentFilterState == null)
                return;

            // Check if there are any employees selected in the filter
            if(mCurrentFilterState.mFilterEmployees != null && mCurrentFilterState.mFilterEmployees.length() > 0 || (mEmployeeList != null && mEmployeeList.size() > 0))
            {
                GetAttestTreeEmployeesForAdmin rest = new GetAttestTreeEmployeesForAdmin(this, false, mDateStart, mDateStop);
                rest.executeWithFreshToken(getApplicationContext());
            }
        });
    }

    /**
     * Hides all eight rows first, then reveals only the rows the filter type uses, so an unknown
     * type shows none of them.
     */
    private void updateVisibleViews()
    {
        final LinearLayout hideNoScheduleAndTimesLL = findViewById(R.id.filter_hide_no_schedule_and_times);
        final LinearLayout showOnlyChangesToScheduleLL = findViewById(R.id.filter_show_only_changes_to_schedule);
        final LinearLayout attestOthersAutomaticallyLL = findViewById(R.id.filter_attest_others_automatically);
        final LinearLayout hideAttestedLL = findViewById(R.id.filter_hide_attested);
        final LinearLayout includeAdditionalEmployeesLL = findViewById(R.id.filter_include_additional_employees);
        final LinearLayout sortingLL = findViewById(R.id.filter_sorting);
        final LinearLayout employeesLL = findViewById(R.id.filter_employees);
        final LinearLayout attestStateChangeLL = findViewById(R.id.filter_attest_state_change);

        hideNoScheduleAndTimesLL.setVisibility(View.GONE);
        showOnlyChangesToScheduleLL.setVisibility(View.GONE);
        attestOthersAutomaticallyLL.setVisibility(View.GONE);
        hideAttestedLL.setVisibility(View.GONE);
        includeAdditionalEmployeesLL.setVisibility(View.GONE);
        sortingLL.setVisibility(View.GONE);
        employeesLL.setVisibility(View.GONE);
        attestStateChangeLL.setVisibility(View.GONE);

        if(mFilterType == FilterType.GROUP_ATTEST_TIME)
        {
            sortingLL.setVisibility(View.VISIBLE);
            employeesLL.setVisibility(View.VISIBLE);
            hideAttestedLL.setVisibility(View.VISIBLE);

            // The include-additional row appears only when a user is loaded and that user's mUAH
            // equals 1; the attest-state row stays hidden for every type handled here.
            if(Data.getInstance().mUser != null && Data.getInstance().mUser.mUAH == 1)
                includeAdditionalEmployeesLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the five flags from the current state into the toggles, which the save handler later
     * reads back as the source of truth.
     */
    private void updateToggles()
    {
        mHideNoScheduleAndTimesTB.setChecked(mCurrentFilterState.hideNoScheduleAndTimes());
        mShowOnlyChangesToScheduleTB.setChecked(mCurrentFilterState.showOnlyChangesToSchedule());
        mAttestOthersAutomaticallyTB.setChecked(mCurrentFilterState.attestOthersAutomatically());
        mHideAttestedTB.setChecked(mCurrentFilterState.hideAttested());
        mIncludeAdditionalEmployeesTB.setChecked(mCurrentFilterState.includeAdditionalEmployees());
    }

    /**
     * Shows the filter_all text for an empty selection, a name for a single id found in a loaded
     * list, and otherwise a count such as "(3 " plus the plural text plus ")".
     */
    private void updateEmployeesFilterText()
    {
        String filterText = "";
        if(TextUtils.isEmpty(mCurrentFilterState.getSelectedEmployeesFilters()))
        {
            mFilterEmployeesTV.setText(getString(R.string.filter_all));
        }
        else
        {
            // Splits on commas with optional whitespace around them, so "12, 34" gives two ids and
            // "12" gives one.
            List<String> ids = Arrays.asList(mCurrentFilterState.getSelectedEmployeesFilters().split("\\s*,\\s*"));
            if(ids.size() == 1)
            {
                // The lookup compares the whole selection string with each id; if none matches,
                // the method returns and the previous text stays. If the list is null or empty, it
                // falls through to the count, giving "(1 " plus the singular text plus ")".
                if(mEmployeeList != null && mEmployeeList.size() > 0)
                {
                    for(AttestTreeEmployee emp : mEmployeeList)
                    {
                        if(String.valueOf(emp.getId()).equals(mCurrentFilterState.getSelectedEmployeesFilters()))
                        {
                            mFilterEmployeesTV.setText(emp.getName());
                            return;
                        }
                    }
                    return;
                }
            }

            // Otherwise
            int nbrOfSelected = ids.size();
            filterText += "(" + nbrOfSelected;

            // The singular string is used only when the count is 1; 2 or more uses the plural.
            filterText += " " + (nbrOfSelected > 1 ? getString(R.string.filter_employees_selected)
                                                   : getString(R.string.filter_employee_selected));
            filterText += ")";
            mFilterEmployeesTV.setText(filterText);
        }
    }

    /**
     * Mirrors updateEmployeesFilterText for attest states, except that an empty selection shows
     * filter_no_selection instead of filter_all.
     */
    private void updateAttestStateChangeFilterText()
    {
        String filterText = "";
        if(TextUtils.isEmpty(mCurrentFilterState.getFilterAttestStates()))
        {
            mFilterAttestStateChangeTV.setText(getString(R.string.filter_no_selection));
        }
        else
        {
            List<String> ids = Arrays.asList(mCurrentFilterState.getFilterAttestStates().split("\\s*,\\s*"));
            // A single id is shown by name only when the state list is loaded; with no list it
            // falls through to the "(1 ...)" count.
            if(ids.size() == 1)
            {
                if(mAttestStatesList != null && mAttestStatesList.size() > 0)
                {
                    for(AttestStates state : mAttestStatesList)
                    {
                        if(String.valueOf(state.mId).equals(mCurrentFilterState.getFilterAttestStates()))
                        {
                            mFilterAttestStateChangeTV.setText(state.mName);
                            return;
                        }
                    }
                    return;
                }
            }

            // Otherwise
            int nbrOfSelected = ids.size();
            filterText += "(" + nbrOfSelected;

            filterText += " " + (nbrOfSelected > 1 ? getString(R.string.filter_attest_states_selected)
                                                   : getString(R.string.filter_attest_state_selected));
            filterText += ")";
            mFilterAttestStateChangeTV.setText(filterText);
        }
    }

    /**
     * Converts each employee into an AttestStates holding only name and id, so one selection
     * dialog serves both lists; the callback stores the returned id string and refreshes the row
     * text.
     */
    private void showEmployeeFilter()
    {
        if(mEmployeeList != null)
        {
            List<AttestStates> employees = new ArrayList<>();
            for (AttestTreeEmployee emp : mEmployeeList)
            {
                AttestStates state = new AttestStates();
                state.mName = emp.getName();
                state.mId = emp.getId();
                employees.add(state);
            }

            // The current selection string is passed in so the dialog can start from it;
            // mEmployeeList itself is not modified here.
            FilterSelectionUtil.showFilterSelection(this, employees, mCurrentFilterState.getSelectedEmployeesFilters(), employeesFilters ->
            {
                mCurrentFilterState.mFilterEmployees = employeesFilters;
                updateEmployeesFilterText();
            });
        }

    }

    private void showChangeAttestStateFilter()
    {
        if(mAttestStatesList != null)
        {
            List<AttestStates> states = new ArrayList<>();
            // Fresh objects carry only name and id, so the dialog never works on the cached list
            // entries.
            for (AttestStates emp : mAttestStatesList)
            {
                AttestStates state = new AttestStates();
                state.mName = emp.mName;
                state.mId = emp.mId;
                states.add(state);
            }

            FilterSelectionUtil.showFilterSelection(this, states, mCurrentFilterState.getFilterAttestStates(), stateFilters ->
            {
                mCurrentFilterState.mFilterAttestStates = stateFilters;
                updateAttestStateChangeFilterText();
            });
        }

    }

    /**
     * Persisted through Gson, which uses the field names as JSON keys by default, so renaming a
     * field changes the stored format and older JSON no longer maps onto it.
     */
    public static class FilterState
    {
        private int mSortingId = 0;
        private boolean mHideNoScheduleAndTimes = false;
        private boolean mShowOnlyChangesToSchedule = false;
        private boolean mAttestOthersAutomatically = false;
        private boolean mHideAttested = false;
        private boolean mIncludeAdditionalEmployees = false;
        private String mFilterEmployees = "";
        private String mFilterAttestStates = "";
        private boolean mFilterChanged = false;
        /**
         * Written true only by the save handler for GROUP_ATTEST_TIME, and included in the change
         * comparison.
         */
        private boolean mHasSavedIncludeAdditionalEmployees = false; // Set this variable true when IncludeAdditionalEmployees
                                                                     // is saved for "Group attest time" view

        FilterState(int type)
        {
        }

        /**
         * Full-field constructor used only by copy.
         */
        private FilterState(int sortingId, boolean hideNoScheduleAndTimes, boolean showOnlyChangesToSchedule, boolean attestOthersAutomatically, boolean hideAttested, boolean includeAdditionalEmployees, String filterEmployees, String FilterAttestStates, boolean filterChanged, boolean hasSavedIncludeAdditionalEmployees)
        {
            this.mSortingId = sortingId;
            this.mHideNoScheduleAndTimes = hideNoScheduleAndTimes;
            this.mShowOnlyChangesToSchedule = showOnlyChangesToSchedule;
            this.mAttestOthersAutomatically = attestOthersAutomatically;
            this.mHideAttested = hideAttested;
            this.mIncludeAdditionalEmployees = includeAdditionalEmployees;
            this.mFilterEmployees = filterEmployees;
            this.mFilterAttestStates = FilterAttestStates;
            this.mFilterChanged = filterChanged;
            this.mHasSavedIncludeAdditionalEmployees = hasSavedIncludeAdditionalEmployees;
        }

        /**
         * The two String fields are immutable, so sharing them is enough for later edits to the
         * live state to leave the snapshot as it was.
         */
        public FilterState copy()
        {
            return new FilterState(mSortingId, mHideNoScheduleAndTimes, mShowOnlyChangesToSchedule, mAttestOthersAutomatically, mHideAttested, mIncludeAdditionalEmployees, mFilterEmployees, mFilterAttestStates, mFilterChanged, mHasSavedIncludeAdditionalEmployees);
        }

        public int getSortingId()
        {
            return mSortingId;
        }

        public boolean hideNoScheduleAndTimes()
        {
            return mHideNoScheduleAndTimes;
        }

        public boolean showOnlyChangesToSchedule()
        {
            return mShowOnlyChangesToSchedule;
        }

        public boolean attestOthersAutomatically()
        {
            return mAttestOthersAutomatically;
        }

        public boolean hideAttested()
        {
            return mHideAttested;
        }

        public boolean includeAdditionalEmployees()
        {
            return mIncludeAdditionalEmployees;
        }

        public boolean hasSavedincludeAdditionalEmployees()
        {
            return mHasSavedIncludeAdditionalEmployees;
        }

        public String getSelectedEmployeesFilters()
        {
            return mFilterEmployees;
        }

        public String getFilterAttestStates()
        {
            return mFilterAttestStates;
        }

        /**
         * Sets mFilterChanged from a field-by-field comparison with the snapshot; a null snapshot
         * counts as changed.
         */
        void updateFilterChanged(FilterState oldFilterState)
        {
            if (oldFilterState == null)
            {
                mFilterChanged = true;
            }
            else
            {
                // use try-catch because oldFilterState may be restored from bundle
                try
                {
                    // mSortingId is not compared. If the snapshot's mFilterEmployees or
                    // mFilterAttestStates is null, equals throws, and the catch below marks the
                    // state as changed.
                    mFilterChanged = !oldFilterState.mFilterEmployees.equals(mFilterEmployees) ||
                            !oldFilterState.mFilterAttestStates.equals(mFilterAttestStates) ||
                            oldFilterState.mHideNoScheduleAndTimes != mHideNoScheduleAndTimes ||
                            oldFilterState.mShowOnlyChangesToSchedule != mShowOnlyChangesToSchedule ||
                            oldFilterState.mAttestOthersAutomatically != mAttestOthersAutomatically ||
                            oldFilterState.mHideAttested != mHideAttested ||
                            oldFilterState.mIncludeAdditionalEmployees != mIncludeAdditionalEmployees ||
                            oldFilterState.mHasSavedIncludeAdditionalEmployees != mHasSavedIncludeAdditionalEmployees;
                }
                catch (Exception e)
                {
                    mFilterChanged = true;
                }
            }
        }

        public boolean isFilterChanged()
        {
            return mFilterChanged;
        }
    }

    /**
     * Non-static inner class because toString calls the enclosing activity's getString, so
     * instances can only be created from a FilterActivity instance.
     */
    public class SortingItem implements Serializable
    {
        static final int NONE = 0;
        static final int ATTEST_STATUS = 1;
        static final int EMPLOYEE_NR = 2;
        static final int FIRST_NAME = 3;
        static final int LAST_NAME = 4;

        int mId;

        SortingItem(int id)
        {
            this.mId = id;
        }

        public int getId()
        {
            return mId;
        }

        @Override
        public String toString()
        {
            // Labels are read from resources on each call; an id outside 0 to 4 returns an empty
            // string.
            switch(mId)
            {
                case NONE:
                    return getString(R.string.filter_default);
                case ATTEST_STATUS:
                    return getString(R.string.filter_attest_status);
                case EMPLOYEE_NR:
                    return getString(R.string.filter_employee_nr);
                case FIRST_NAME:
                    return getString(R.string.filter_firstname);
                case LAST_NAME:
                    return getString(R.string.filter_lastname);
                default:
                    return "";
            }
        }
    }

    /**
     * Shows a progress dialog, loads the employee list in the background using the current
     * selection, toggle state and date range, then rebuilds mEmployeeList and the selection on the
     * UI thread.
     */
    private static class GetAttestTreeEmployeesForAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private WeakReference<FilterActivity> mActivityReference;
        private CustomDialog mProgress;
        private String mDateFrom;
        private String mDateTo;
        private boolean mIsUserAction;  // To know if GET was originated by a user action, i.e. open employee selection dialog
        GetAttestTreeEmployeesForAdmin(FilterActivity context, boolean isUserAction, String dateFrom, String dateTo)
        {
            mActivityReference = new WeakReference<>(context);
            // Created in the constructor, which runs on the UI thread when a listener fires, so it
            // is ready when onPreExecute shows it.
            mProgress = Utility.createProgressDialog(context, false, false);
            mIsUserAction = isUserAction;
            mDateFrom = dateFrom;
            mDateTo = dateTo;
        }

        @Override
        protected void onPreExecute()
        {
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params)
        {
            // Without a logged-in user no request is made; the empty NetComResponse goes through
            // the same branches in onPostExecute as a failed request.
            if(Data.getInstance().mUser != null)
            {
                NetCom n = new NetCom(mActivityReference.get());
                // The activity's fields are read on the background thread at run time, so the
                // toggle state sent is the one at execution, not at construction.
                return n.getAttestTreeEmployeesForAdmin(mActivityReference.get(),
                                                        Data.getInstance().mUser.mUserId,
                                                        Data.getInstance().mUser.mRoleId,
                                                        Data.getInstance().mUser.mCompanyId,
                                                        mActivityReference.get().mCurrentFilterState.getSelectedEmployeesFilters(),
                                                        mDateFrom,
                                                        mDateTo,
                                                        mActivityReference.get().mIncludeAdditionalEmployeesTB.isChecked(),
                                                        false);
            }

            return new NetComResponse();
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            FilterActivity context = mActivityReference.get();
            // Only touches the UI while the activity is still alive and not finishing.
            if (context != null && !context.isFinishing())
            {
                mProgress.dismiss();

                // The list is cleared before the response is checked. After a failure there is no
                // list and the selection stays as it was.
                context.mEmployeeList = new ArrayList<>();

                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
                {
                    // The selection is rebuilt only from employees the server flags as selected; a
                    // previous selection that the server does not mark is dropped.
                    context.mCurrentFilterState.mFilterEmployees = ""; // Reset the string of all selected employees
                    // The response object is cast unchecked; it must be a list of
                    // AttestTreeEmployee, or the loop below throws ClassCastException.
                    context.mEmployeeList = (List<AttestTreeEmployee>)response.mResponseObject;
                    for(AttestTreeEmployee emp : context.mEmployeeList)
                    {
                        if(emp.getSelected())
                        {
                            context.mCurrentFilterState.mFilterEmployees = FilterSelectionUtil.addSelectedId(context.mCurrentFilterState.mFilterEmployees, emp.getId());
                        }
                    }

                    // Only a tap on the employee row opens the dialog; a refresh triggered by the
                    // toggle updates the data quietly.
                    if (mIsUserAction)
                        context.showEmployeeFilter();
                }
                else if (!response.mResponseText.equals(""))
                {
                    // Any non-empty server text wins over the generic messages, whatever the
                    // response code.
                    Toast.makeText(context, response.mResponseText, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // With no server text, a network failure and an expired session are told
                    // apart; the session case sends the user to login selection instead of showing
                    // a toast.
                    if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                        Toast.makeText(context, R.string.generic_network_error, Toast.LENGTH_LONG).show();
                    else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                        Utility.openLoginSelection(context);
                    else
                        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG).show();
                }

                // Runs on every outcome; a failure shows the kept selection.
                context.updateEmployeesFilterText();
            }
        }
    }

    /**
     * Same flow as the employee task, for attest states, but it changes the list and the selection
     * only when the request succeeds.
     */
    private static class GetAttestStatesAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private WeakReference<FilterActivity> mActivityReference;
        private CustomDialog mProgress;
        private String mDateStart;
        private String mDateStop;
        private boolean mIsUserAction;

        GetAttestStatesAdmin(FilterActivity context, boolean isUserAction, String dateStart, String dateStop)
        {
            mActivityReference = new WeakReference<>(context);
            mProgress = Utility.createProgressDialog(context, false, false);
            mIsUserAction = isUserAction;
            mDateStart = dateStart;
            mDateStop = dateStop;
        }

        @Override
        protected void onPreExecute()
        {
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params)
        {
            if(Data.getInstance().mUser != null)
            {
                NetCom n = new NetCom(mActivityReference.get());
                // The current attest-state selection and the date range are sent; as in the
                // employee task, the activity's fields are read on the background thread.
                return n.getAttestStatesAdmin(mActivityReference.get(),
                                              Data.getInstance().mUser.mUserId,
                                              Data.getInstance().mUser.mRoleId,
                                              Data.getInstance().mUser.mCompanyId,
                                              mActivityReference.get().mCurrentFilterState.getFilterAttestStates(),
                                              mDateStart,
                                              mDateStop);
            }

            return new NetComResponse();
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            FilterActivity context = mActivityReference.get();
            if (context != null && !context.isFinishing())
            {
                mProgress.dismiss();

                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
                {
                    // The list and selection are replaced only on success; the employee task
                    // clears its list before. A failure keeps the earlier values.
                    context.mAttestStatesList = (Vector<AttestStates>)response.mResponseObject;
                    // Rebuilt from the states the server marks as selected.
                    context.mCurrentFilterState.mFilterAttestStates = ""; // Reset the string of all selected attest states
                    for(AttestStates state : context.mAttestStatesList)
                    {
                        if(state.mSelected)
                        {
                            context.mCurrentFilterState.mFilterAttestStates = FilterSelectionUtil.addSelectedId(context.mCurrentFilterState.mFilterAttestStates, state.mId);
                        }
                    }

                    // The row text is refreshed only here, on success; after a failure it keeps
                    // what it showed before.
                    context.updateAttestStateChangeFilterText();

                    // As with employees, only a user tap opens the selection dialog after loading.
                    if (mIsUserAction)
                        context.showChangeAttestStateFilter();
                }
                else if (!response.mResponseText.equals(""))
                {
                    Toast.makeText(context, response.mResponseText, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // With no server text, the same three-way handling as the employee task
                    // applies.
                    if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                        Toast.makeText(context, R.string.generic_network_error, Toast.LENGTH_LONG).show();
                    else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                        Utility.openLoginSelection(context);
                    else
                        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
