/*
 * Lets the user choose sorting, shift-type filters, employees, account-dimension selections and up
 * to three toggles, then returns them as a Gson-serialized FilterState. The incoming extras carry
 * the previous FilterState JSON and a caller code, and the caller code decides which rows, sort
 * options and server requests are used. Three background tasks fetch employees, shift types and
 * account dimensions; on success each one rebuilds its own selected-ids string from the server's
 * selected flags. The dimensions task can chain into the shift-type task and then the employee
 * task. When the Done button is pressed, the toggles are copied in and the state is compared with
 * the snapshot taken at start to decide whether new server data is needed.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.Account;
import se.peldalor.android.objects.AccountDim;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.AttestStates;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.FilterEmployee;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.FilterSelectionUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class SchemaFilterActivity extends GarleLiaActivity {

  /**
   * Caller codes and sorting ids are powers of two, but the code compares them only with ==, so
   * the caller passes exactly one caller code and a state holds exactly one sorting id.
   */
  public interface Const {
    /**
     * Used for the FilterState JSON in both the incoming intent and the result intent.
     */
    String KEY_FILTER_STATE = "KEY_FILTER_STATE"; //FilterState GSON
    String KEY_CALL_FROM = "KEY_CALL_FROM";

    int CALL_FOR_WEEK_EMPLOYEE = 1;
    int CALL_FOR_WEEK_ADMIN = 2;
    int CALL_FOR_DAY_VIEW_ADMIN = 4;
    int CALL_FOR_APPROVE_ABSENCE = 8;
    int CALL_FOR_DAY_VIEW_EMP = 16;
    int CALL_FOR_DAY_GROUP_ATTEST_TIME = 32;

    int SORTING_DEFAULT = 1;
    int SORTING_FIRST_NAME = 2;
    int SORTING_LAST_NAME = 4;
    int SORTING_EMPNUMBER = 8;
    int SORTING_SIFT_START_TIME = 16;
  }


  private v4_UserInput spinnerSorting;
  private v4_UserInput tvSpinnerFilter;
  private v4_UserInput tvSpinnerFilterEmployees;
  private BaseTextView tvDimsHeader;
  private LinearLayout llDimsRoot;
  private LinearLayout llShiftType;

  private ToggleButton toggleButtonIncludeSec;
  private ToggleButton toggleButtonIncludeUnscheduledEmployees;
  private ToggleButton toggleButtonExcludeAbsence;
  /**
   * Working copy of the filter. Dialogs, toggles and the fetch tasks all write into it, and the
   * Done button serializes it.
   */
  private FilterState filterState;
  /**
   * Snapshot taken in onCreate before any fetch runs, so selections the server rewrites afterwards
   * also count as changes when Done compares the two.
   */
  private FilterState oldFilterState;
  /**
   * Stays null until the first successful employee fetch; showFilters shows nothing while it is
   * null.
   */
  private List<FilterEmployee> employeeList;
  /**
   * Stays null until shift types are fetched; the dimensions task can also reset it to an empty
   * list.
   */
  private List<AttestStates> shiftTypeList;
  /**
   * Sort options for the current caller, rebuilt by setItemsForSorting; their ids are what gets
   * stored in FilterState.
   */
  private ArrayList<AttestStates> filterItems = new ArrayList<>();
  private int callFrom;
  /**
   * Tells a tap on the employee field whether to open the dialog directly or fetch first. It is
   * reset to false whenever the account selection changes, so the next tap fetches again for the
   * new accounts.
   */
  private boolean hasFetchedEmployees;
  private boolean hasFetchedShiftTypes;
  /**
   * Id of the dimension the user last edited, sent with the dimensions request. It is 0 at start
   * and again after the secondary toggle changes.
   */
  private int selectedDimId;
  private List<AccountDim> dims;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.schema_filter_activity);

    hasFetchedEmployees = false;
    hasFetchedShiftTypes = false;
    selectedDimId = 0;
    dims = new ArrayList<>();

    // A missing or unparsable JSON value leaves filterState null, and it is replaced by a default
    // FilterState further down.
    Bundle extras = this.getIntent().getExtras();
    try {
      filterState = new Gson().fromJson(extras.getString(Const.KEY_FILTER_STATE), FilterState.class);
    } catch (Exception ignored) {
      filterState = null;
    }
    callFrom = extras.getInt(Const.KEY_CALL_FROM);

    //exclude absence is only offered in the admin day view
    if (callFrom != Const.CALL_FOR_DAY_VIEW_ADMIN) {
      findViewById(R.id.lv_exclude_absence).setVisibility(View.GONE);
    }

    // The unscheduled-employees toggle is kept only for the admin week and admin day views.
    if (callFrom != Const.CALL_FOR_DAY_VIEW_ADMIN && callFrom != Const.CALL_FOR_WEEK_ADMIN) {
      findViewById(R.id.lv_include_unscheduled_employees).setVisibility(View.GONE);
    }

    spinnerSorting = (v4_UserInput) findViewById(R.id.spinner_sorting);
    tvSpinnerFilter = (v4_UserInput) findViewById(R.id.tv_spinner_filter);
    tvSpinnerFilterEmployees = (v4_UserInput) findViewById(R.id.tv_spinner_employees);
    tvDimsHeader = (BaseTextView) findViewById(R.id.tv_dims_header);
    llDimsRoot = (LinearLayout) findViewById(R.id.ll_dims_root);

    LinearLayout lv_include_category = (LinearLayout) findViewById(R.id.lv_include_category);
    llShiftType = (LinearLayout) findViewById(R.id.lv_filter);
    LinearLayout ll_employee = (LinearLayout) findViewById(R.id.ll_employee);
    BaseTextView txt_toggle_inc_sec = (BaseTextView) findViewById(R.id.txt_toggle_inc_sec);
    if (filterState == null) {
      filterState = new FilterState();
    }
    // Must run after the null fallback so that clone always has a state to copy.
    oldFilterState = filterState.clone();

    // Approve-absence hides the shift-type and employee rows and reuses the secondary toggle's
    // label for its own option.
    if (callFrom == Const.CALL_FOR_APPROVE_ABSENCE) {
      llShiftType.setVisibility(View.GONE);
      ll_employee.setVisibility(View.GONE);
      txt_toggle_inc_sec.setText(getResources().getString(R.string.approve_absence_display_all));
    } else {
      // With exactly one preselected employee, a silent fetch (isUserAction false) runs so the
      // field can show that employee's name instead of the raw id.
      if (FilterSelectionUtil.idsCount(filterState.selectedEmployeesFilters) == 1) {
        //fetch data for single selection
        new GetSchedulePlanningEmployeesUserAndAdmin(false).executeWithFreshToken(getApplicationContext());
      }
    }

    // Splits on commas with optional surrounding whitespace, so "3, 7,9" gives 3 items. An empty
    // string still splits into one empty item, which is why the count is guarded by length() > 0.
    List<String> listOfSelectedShiftTypes = Arrays.asList(filterState.selectedFilters.split("\\s*,\\s*"));

    tvSpinnerFilter.setHint(getString(R.string.filter_all));
    tvSpinnerFilter.setText(getTextForTVFilters(filterState.selectedFilters.length() > 0 ? listOfSelectedShiftTypes.size() : 0));

    List<String> listOfSelectedEmployees = Arrays.asList(filterState.selectedEmployeesFilters.split("\\s*,\\s*"));

    tvSpinnerFilterEmployees.setHint(getString(R.string.filter_all));
    // A single selection first shows the raw id string; updateEmployeeTextField replaces it with
    // the name once the fetch finishes.
    if (filterState.selectedEmployeesFilters.length() > 0 && listOfSelectedEmployees.size() == 1) {
      tvSpinnerFilterEmployees.setText(filterState.selectedEmployeesFilters);
    } else {
      tvSpinnerFilterEmployees.setText(getTextForTVWorkers(filterState.selectedEmployeesFilters.length() > 0 ? listOfSelectedEmployees.size() : 0));
    }

    setItemsForSorting();
    setClickListeners();

    // Shift types load lazily: the first tap fetches with isUserAction true, and the dialog opens
    // when that request succeeds.
    tvSpinnerFilter.setListener(new v4_UserInput.TextInputListener() {
      @Override
      public void showOptions() {
        if (hasFetchedShiftTypes) {
          showFilters(false, true);
        } else {
          new GetSchedulePlanningShiftTypesUserAndAdmin(true, false).executeWithFreshToken(getApplicationContext());
        }
      }
    });

    tvSpinnerFilterEmployees.setListener(new v4_UserInput.TextInputListener() {
      @Override
      public void showOptions() {
        if (hasFetchedEmployees) {
          showFilters(true, false);
        } else {
          new GetSchedulePlanningEmployeesUserAndAdmin(true).executeWithFreshToken(getApplicationContext());
        }
      }
    });

    // The toggles are set from the state before setCheckBoxListeners attaches the listener, so
    // these setChecked calls do not start a dimensions refetch.
    toggleButtonIncludeSec = (ToggleButton) findViewById(R.id.toggle_include_secondary_category);
    toggleButtonIncludeSec.setChecked(filterState.isToIncludeSecondery);

    toggleButtonIncludeUnscheduledEmployees = (ToggleButton) findViewById(R.id.toggle_include_unscheduled_employees);
    toggleButtonIncludeUnscheduledEmployees.setChecked(filterState.isToIncludeUnscheduledEmployees);

    toggleButtonExcludeAbsence = (ToggleButton) findViewById(R.id.toggle_exclude_absence);
    toggleButtonExcludeAbsence.setChecked(filterState.isToExcludeAbsence);

    setChildContext(this);
    setToolbarTitle(this.getString(R.string.title_activity_schema_filter));

    // With UAH in use, the secondary toggle is relabelled for secondary accounts. The dimension
    // rows appear only for the admin week and day views, and their first load does not refresh
    // employees.
    if (shouldUseUAH()) {
      txt_toggle_inc_sec.setText(this.getString(R.string.filter_include_secondary_accounts));

      if (shouldUseDims()) {
        tvDimsHeader.setVisibility(View.VISIBLE);
        llDimsRoot.setVisibility(View.VISIBLE);

        new GetAccountHierarchyAccountDims(false).executeWithFreshToken(getApplicationContext());
      }
    }

    setCheckBoxListeners();
  }

  /**
   * Only the secondary toggle has a listener. Changing it drops the whole account selection and
   * the edited dimension, marks employees stale and refetches dimensions. If any employees were
   * selected, the chain also refetches employees so that the selection is rebuilt from the
   * server's flags.
   */
  private void setCheckBoxListeners() {
    toggleButtonIncludeSec.setOnCheckedChangeListener((compoundButton, b) -> {
      if (shouldUseUAH() && shouldUseDims()) {
        selectedDimId = 0;
        filterState.selectedAccountIdsStr = "";
        hasFetchedEmployees = false;
        boolean updateEmployees = FilterSelectionUtil.idsCount(filterState.selectedEmployeesFilters) > 0;
        new GetAccountHierarchyAccountDims(updateEmployees).executeWithFreshToken(getApplicationContext());
      }
    });

  }

  /**
   * True only when the user's mUAH value is 1 and the caller is one of the four week or day views;
   * approve-absence and group-attest callers always get false.
   */
  private boolean shouldUseUAH() {

    if (Data.getInstance().mUser.mUAH == 1 && (callFrom == Const.CALL_FOR_WEEK_EMPLOYEE || callFrom == Const.CALL_FOR_WEEK_ADMIN || callFrom == Const.CALL_FOR_DAY_VIEW_ADMIN || callFrom == Const.CALL_FOR_DAY_VIEW_EMP)) {
      return true;
    }
    return false;
  }

  /**
   * A stricter subset of shouldUseUAH: only the admin week and admin day views.
   */
  private boolean shouldUseDims() {
    return (callFrom == Const.CALL_FOR_WEEK_ADMIN || callFrom == Const.CALL_FOR_DAY_VIEW_ADMIN) && shouldUseUAH();
  }

  /**
   * Rebuilds one selector row per dimension from the latest response. It also recomputes
   * selectedAccountIdsStr from each account's mAS flag, which makes the server response the source
   * of the account selection.
   */
  private void updatePageWithDims() {
    if (llDimsRoot.getChildCount() > 0) {
      llDimsRoot.removeAllViews();
    }

    filterState.selectedAccountIdsStr = "";
    LayoutInflater inflater = getLayoutInflater();
    for (final AccountDim dim : dims) {
      // Inflated without a parent and then added explicitly; the findViewById below searches this
      // new row only.
      LinearLayout dimSelectionRow = (LinearLayout) inflater.inflate(R.layout.schema_filter_dim, null);
      llDimsRoot.addView(dimSelectionRow);

      int selectedAccountsCounter = 0;
      String selectedAccountValue = "";
      // Counts the selected accounts and keeps the first one's name. For example, a dimension
      // named D with one selected account A shows "D(A)"; with three selected it shows "D(3 " plus
      // the selected label and ")".
      for (Account account : dim.mAccounts) {
        if (account.mAS) {
          filterState.selectedAccountIdsStr = FilterSelectionUtil.addSelectedId(filterState.selectedAccountIdsStr, account.mId);
          if (selectedAccountsCounter == 0) {
            selectedAccountValue = account.mAN;
          }
          selectedAccountsCounter++;
        }
      }

      v4_UserInput spinnerRow = (v4_UserInput) dimSelectionRow.findViewById(R.id.tv_spinner_dim);
      spinnerRow.setHint(dim.mDN);

      if (selectedAccountsCounter > 0) {
        if (selectedAccountsCounter == 1) {
          spinnerRow.setText(dim.mDN + "(" + selectedAccountValue + ")");
        } else {
          spinnerRow.setText(dim.mDN + "(" + selectedAccountsCounter + " " + getString(R.string.filter_dims_selected) + ")");
        }
      }
      // Locked dimensions still show their selection text but are disabled, and continue skips
      // attaching a listener to them.
      if (dim.mDL) {
        spinnerRow.setEnabled(false);
        continue;
      } else {
        spinnerRow.setEnabled(true);
      }
      // The dialog lists every account of this dimension but is given the selected ids of all
      // dimensions. The returned string replaces the whole account selection, and dimensions are
      // then refetched with this dimension as the one edited.
      spinnerRow.setListener(new v4_UserInput.TextInputListener() {
        @Override
        public void showOptions() {

          List<AttestStates> accountList = new ArrayList<>();
          for (Account account : dim.mAccounts) {
            AttestStates accountState = new AttestStates();
            accountState.mName = account.mAN;
            accountState.mId = account.mId;
            accountList.add(accountState);
          }

          FilterSelectionUtil.showFilterSelection(SchemaFilterActivity.this, accountList, filterState.selectedAccountIdsStr, new FilterSelectionUtil.FilterSelectionUtilInterface() {
            @Override
            public void selectionDone(String selectedIds) {
              selectedDimId = dim.mId;
              filterState.selectedAccountIdsStr = selectedIds;
              hasFetchedEmployees = false;
              boolean updateEmployees = FilterSelectionUtil.idsCount(filterState.selectedEmployeesFilters) > 0;
              //fetch filter for dims
              new GetAccountHierarchyAccountDims(updateEmployees).executeWithFreshToken(getApplicationContext());
            }
          });
        }
      });

    }

  }

  /**
   * The Done handler copies all three toggles into the state, because only the secondary toggle
   * writes anything while the screen is open. It then sets the refetch flag against the snapshot
   * and finishes.
   */
  private void setClickListeners() {
    ((v4_ActionButton) findViewById(R.id.filter_button_done)).setListener(
        new v4_ActionButton.ButtonClickListener() {
          @Override
          public void onClick() {
            //send filter result
            Intent dataBack = new Intent();
            filterState.isToIncludeSecondery = toggleButtonIncludeSec.isChecked();
            filterState.isToIncludeUnscheduledEmployees = toggleButtonIncludeUnscheduledEmployees.isChecked();
            filterState.isToExcludeAbsence = toggleButtonExcludeAbsence.isChecked();
            // Sorting and exclude-absence are not part of the comparison, so changing only those
            // leaves isToRequestNewServerData false.
            filterState.setIsToRequestNewServerData(oldFilterState);
            try {
              dataBack.putExtra(Const.KEY_FILTER_STATE, new Gson().toJson(filterState));
              // Uses result code 1. If serialization throws, no result is set, but the activity
              // still finishes.
              setResult(1, dataBack);
            } catch (Exception ignored) {
            }
            finish();
          }
        });
  }

  /**
   * The option list depends on the caller. Default and first name are always present. Start time
   * is added for the day views and approve-absence, last name for every caller except
   * approve-absence, and employee number only for the admin week and day views.
   */
  private void setItemsForSorting() {
    filterItems = new ArrayList<>();
    filterItems.add(new AttestStates(Const.SORTING_DEFAULT, getString(R.string.filter_default)));

    if (callFrom == Const.CALL_FOR_DAY_VIEW_ADMIN || callFrom == Const.CALL_FOR_APPROVE_ABSENCE || callFrom == Const.CALL_FOR_DAY_VIEW_EMP) {
      filterItems.add(new AttestStates(Const.SORTING_SIFT_START_TIME, getString(R.string.filter_start_time)));
    }

    filterItems.add(new AttestStates(Const.SORTING_FIRST_NAME, getString(R.string.empdetails_firstname)));
    if (callFrom != Const.CALL_FOR_APPROVE_ABSENCE) {
      filterItems.add(new AttestStates(Const.SORTING_LAST_NAME, getString(R.string.empdetails_lastname)));

      if (callFrom == Const.CALL_FOR_WEEK_ADMIN || callFrom == Const.CALL_FOR_DAY_VIEW_ADMIN) {
        filterItems.add(new AttestStates(Const.SORTING_EMPNUMBER, getString(R.string.filter_employee_number)));
      }
    }

    // Day views read and write sortingTypeDayView, other callers use sortingType. If the stored id
    // is not in this caller's list, the spinner text is left unset.
    for (AttestStates sorting : filterItems) {
      if (callFrom == Const.CALL_FOR_DAY_VIEW_ADMIN || callFrom == Const.CALL_FOR_DAY_VIEW_EMP) {
        if (sorting.mId == filterState.sortingTypeDayView) {
          spinnerSorting.setText(sorting.mName);
          break;
        }

      } else {
        if (sorting.mId == filterState.sortingType) {
          spinnerSorting.setText(sorting.mName);
          break;
        }
      }
    }

    spinnerSorting.setListener(new v4_UserInput.TextInputListener() {
      @Override
      public void showOptions() {
        final CharSequence[] items = new CharSequence[filterItems.size()];
        for (int i = 0; i < filterItems.size(); i++) {
          items[i] = filterItems.get(i).mName;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SchemaFilterActivity.this);
        DialogInterface.OnClickListener list = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The clicked label is mapped back to its option by name, then the id is stored in
            // whichever sorting field applies to this caller.
            String selectedSorting = items[which].toString();
            for (int i = 0; i < filterItems.size(); i++) {
              AttestStates sorting = filterItems.get(i);
              if (sorting.mName.equals(selectedSorting)) {
                spinnerSorting.setText(sorting.mName);
                if (callFrom == Const.CALL_FOR_DAY_VIEW_ADMIN || callFrom == Const.CALL_FOR_DAY_VIEW_EMP) {
                  filterState.sortingTypeDayView = sorting.mId;
                } else {
                  filterState.sortingType = sorting.mId;
                }
                break;
              }
            }
            dialog.dismiss();
          }
        };

        builder.setItems(items, list);
        AlertDialog alert = builder.create();
        alert.show();
      }
    });
  }

  /**
   * Employees are converted to AttestStates so the shared selection dialog can list them. Shift
   * types are passed as they are, and a null list shows no dialog.
   */
  private void showFilters(boolean isEmployeeListToShow, boolean isShiftsToShow) {
    if (isEmployeeListToShow && employeeList != null) {

      List<AttestStates> filterNameList = new ArrayList<>();

      for (FilterEmployee filterEmployee : employeeList) {
        AttestStates filterName = new AttestStates();
        filterName.mName = filterEmployee.mName;
        filterName.mId = filterEmployee.mId;
        filterNameList.add(filterName);
      }
      FilterSelectionUtil.showFilterSelection(this, filterNameList, filterState.selectedEmployeesFilters, new FilterSelectionUtil.FilterSelectionUtilInterface() {
        @Override
        public void selectionDone(String selectedIds) {
          filterState.selectedEmployeesFilters = selectedIds;
          updateEmployeeTextField();
        }
      });

    } else if (isShiftsToShow && shiftTypeList != null) {
      FilterSelectionUtil.showFilterSelection(this, shiftTypeList, filterState.selectedFilters, new FilterSelectionUtil.FilterSelectionUtilInterface() {
        @Override
        public void selectionDone(String selectedIds) {
          filterState.selectedFilters = selectedIds;
          tvSpinnerFilter.setText(getTextForTVFilters(FilterSelectionUtil.idsCount(selectedIds)));
        }
      });
    }
  }


  /**
   * For a single selection, the name is found by comparing each id as a string with the whole
   * selection string; if no employee matches, the text is left unchanged. This branch reads
   * employeeList, so it runs only after the list has been fetched.
   */
  private void updateEmployeeTextField() {
    if (FilterSelectionUtil.idsCount(filterState.selectedEmployeesFilters) == 1) {
      for (FilterEmployee filterEmployee : employeeList) {
        if (String.valueOf(filterEmployee.mId).equals(filterState.selectedEmployeesFilters)) {
          tvSpinnerFilterEmployees.setText(filterEmployee.mName);
          break;
        }
      }
    } else {
      tvSpinnerFilterEmployees.setText(getTextForTVWorkers(FilterSelectionUtil.idsCount(filterState.selectedEmployeesFilters)));
    }
  }

  /**
   * Zero returns an empty string so the field's hint shows instead. One uses the singular label
   * and more use the plural, so 4 gives "(4 " plus the plural label and ")".
   */
  private String getTextForTVWorkers(int selectedEmployeesCount) {
    if (selectedEmployeesCount == 0) {
      return "";
    }
    return "(" + selectedEmployeesCount + " " + (getString(selectedEmployeesCount > 1 ? R.string.filter_employees_selected : R.string.filter_employee_selected)) + ")";
  }

  /**
   * Same rule as for employees, with the shift labels: 0 gives "" and 2 gives "(2 " plus the
   * plural shift label and ")".
   */
  private String getTextForTVFilters(int selectedFilterCount) {
    if (selectedFilterCount == 0) {
      return "";
    }

    return "(" + selectedFilterCount + " " + (getString(selectedFilterCount > 1 ? R.string.filter_shifts_selected : R.string.filter_shift_selected)) + ")";
  }

  /**
   * Crosses activity boundaries only as Gson JSON, so renaming a field changes the JSON keys.
   * Selections are comma-separated id strings, and an empty string means nothing is selected.
   */
  public static class FilterState {
    private boolean isToIncludeSecondery;
    private boolean isToIncludeUnscheduledEmployees;
    private boolean isToExcludeAbsence;
    private String selectedFilters;
    private String selectedEmployeesFilters;
    private int sortingType;
    private int sortingTypeDayView;
    /**
     * Written only by setIsToRequestNewServerData; the default constructor leaves it false.
     */
    private boolean toRequestServerData;
    private String selectedAccountIdsStr;

    public FilterState() {
      isToIncludeSecondery = false;
      isToIncludeUnscheduledEmployees = false;
      isToExcludeAbsence = false;
      selectedFilters = "";
      selectedEmployeesFilters = "";
      sortingType = Const.SORTING_DEFAULT;
      sortingTypeDayView = Const.SORTING_DEFAULT;
      selectedAccountIdsStr = "";
    }

    /**
     * Used only by clone. It copies every field, including the refetch flag, and the String fields
     * are immutable.
     */
    private FilterState(int sortingType, int sortingTypeDayView, boolean isToIncludeSecondery, boolean isToIncludeUnscheduledEmployees, boolean isToExcludeAbsence, String selectedFilters, String selectedEmployeesFilters, boolean toRequestServerData, String selectedAccountIdsStr) {
      this.sortingType = sortingType;
      this.sortingTypeDayView = sortingTypeDayView;
      this.isToIncludeSecondery = isToIncludeSecondery;
      this.isToIncludeUnscheduledEmployees = isToIncludeUnscheduledEmployees;
      this.isToExcludeAbsence = isToExcludeAbsence;
      this.selectedFilters = selectedFilters;
      this.selectedEmployeesFilters = selectedEmployeesFilters;
      this.toRequestServerData = toRequestServerData;
      this.selectedAccountIdsStr = selectedAccountIdsStr;

    }

    @Override
    public FilterState clone() {
      return new FilterState(sortingType, sortingTypeDayView, isToIncludeSecondery, isToIncludeUnscheduledEmployees, isToExcludeAbsence, selectedFilters, selectedEmployeesFilters, toRequestServerData, selectedAccountIdsStr);
    }

    public boolean isToIncludeSecondery() {
      return isToIncludeSecondery;
    }

    public boolean isToIncludeUnscheduledEmployees() {
      return isToIncludeUnscheduledEmployees;
    }

    public boolean isToExcludeAbsence() {
      return isToExcludeAbsence;
    }

    public String getSelectedFilters() {
      return selectedFilters;
    }

    public String getSelectedEmployeesFilters() {
      return selectedEmployeesFilters;
    }

    public int getSortingType() {
      return sortingType;
    }

    public int getSortingTypeDayView() {
      return sortingTypeDayView;
    }

    public String getSelectedAccountIdsStr() {
      return selectedAccountIdsStr;
    }

    /**
     * Resets every field to the default-constructor values; toRequestServerData is left as it is.
     */
    public void clearState() {
      isToIncludeSecondery = false;
      isToIncludeUnscheduledEmployees = false;
      isToExcludeAbsence = false;
      selectedFilters = "";
      selectedEmployeesFilters = "";
      sortingType = Const.SORTING_DEFAULT;
      sortingTypeDayView = Const.SORTING_DEFAULT;
      selectedAccountIdsStr = "";
    }

    /**
     * A null snapshot always asks for new data. Otherwise new data is needed only when the shift
     * filters, employees, secondary flag, unscheduled flag or account ids differ.
     */
    public void setIsToRequestNewServerData(FilterState toCompare) {
      if (toCompare == null) {
        toRequestServerData = true;
      } else if (toCompare.selectedFilters.equals(this.selectedFilters) && toCompare.selectedEmployeesFilters.equals(this.selectedEmployeesFilters) && toCompare.isToIncludeSecondery == this.isToIncludeSecondery && toCompare.isToIncludeUnscheduledEmployees == this.isToIncludeUnscheduledEmployees && toCompare.selectedAccountIdsStr.equals(this.selectedAccountIdsStr)) {
        toRequestServerData = false;
      } else {
        toRequestServerData = true;
      }
    }

    public boolean isToRequestNewServerData() {
      return toRequestServerData;
    }
  }

  /**
   * Fetches the employee options. When isUserAction is true, the selection dialog opens after a
   * successful load.
   */
  private class GetSchedulePlanningEmployeesUserAndAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
    private CustomDialog mProgress;
    private boolean isUserAction;

    public GetSchedulePlanningEmployeesUserAndAdmin(boolean isUserAction) {
      this.isUserAction = isUserAction;
    }

    @Override
    protected void onPreExecute() {
      mProgress = Utility.createProgressDialog(SchemaFilterActivity.this, getString(R.string.schema_fetchdaysoverview), true, true);
      mProgress.show();
    }

    @Override
    protected NetComResponse doInBackground(Integer... params) {
      // Employee callers send their own employee id, while admin callers send the selected account
      // ids. Without a user the result is null, and onPostExecute then only dismisses the dialog.
      if (Data.getInstance().mUser != null) {
        if (callFrom == Const.CALL_FOR_WEEK_EMPLOYEE || callFrom == Const.CALL_FOR_DAY_VIEW_EMP) {
          return new NetCom(SchemaFilterActivity.this).getSchedulePlanningEmployees(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, filterState.selectedEmployeesFilters);
        } else {
          return new NetCom(SchemaFilterActivity.this).getSchedulePlanningEmployeesAdmin(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, filterState.selectedAccountIdsStr, filterState.selectedEmployeesFilters);
        }
      } else
        return null;
    }

    @Override
    protected void onPostExecute(NetComResponse result) {
      // Checked before touching the progress dialog or views, so a finished activity is left
      // untouched.
      if (mDestroyed) {
        return;
      }

      mProgress.dismiss();
      if (result != null) {
        if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
          hasFetchedEmployees = true;
          employeeList = (List<FilterEmployee>) result.mResponseObject;

          // The selection is rebuilt from the server's mSelected flags, so ids the server no
          // longer returns are dropped.
          filterState.selectedEmployeesFilters = "";
          for (FilterEmployee filterEmployee : employeeList) {
            if (filterEmployee.mSelected) {
              filterState.selectedEmployeesFilters = FilterSelectionUtil.addSelectedId(filterState.selectedEmployeesFilters, filterEmployee.mId);
            }
          }

          updateEmployeeTextField();

          if (isUserAction) {
            showFilters(true, false);
          }
        } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
          Toast.makeText(getApplicationContext(), "Error in fetching GetSchedulePlanningShiftTypesAdmin", Toast.LENGTH_LONG).show();
        } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
          Utility.openLoginSelection(SchemaFilterActivity.this);
        } else {
          if (!result.mResponseText.equals("")) {
            Toast.makeText(getApplicationContext(), result.mResponseText, Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(getApplicationContext(), "Error in fetching GetSchedulePlanningShiftTypesAdmin", Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Fetches shift types. mUpdateEmployeesListAfterCall chains an employee fetch and takes
   * precedence over opening the dialog; the shown callers never set both flags.
   */
  private class GetSchedulePlanningShiftTypesUserAndAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

    private CustomDialog mProgress;
    private boolean mIsUserAction;
    private boolean mUpdateEmployeesListAfterCall;

    public GetSchedulePlanningShiftTypesUserAndAdmin(boolean isUserAction, boolean updateEmployeesListAfterCall) {
      mIsUserAction = isUserAction;
      mUpdateEmployeesListAfterCall = updateEmployeesListAfterCall;
    }

    @Override
    protected void onPreExecute() {
      mProgress = Utility.createProgressDialog(SchemaFilterActivity.this, getString(R.string.schema_fetchdaysoverview), true, true);
      mProgress.show();
    }

    @Override
    protected NetComResponse doInBackground(Integer... params) {
      if (Data.getInstance().mUser != null) {
        if (callFrom == Const.CALL_FOR_WEEK_EMPLOYEE || callFrom == Const.CALL_FOR_DAY_VIEW_EMP) {
          return new NetCom(SchemaFilterActivity.this).getSchedulePlanningShiftTypes(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, filterState.selectedFilters);

        } else {

          return new NetCom(SchemaFilterActivity.this).getSchedulePlanningShiftTypesAdmin(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, filterState.selectedAccountIdsStr, filterState.selectedFilters);
        }
      } else
        return null;
    }

    @Override
    protected void onPostExecute(NetComResponse result) {
      if (mDestroyed) {
        return;
      }
      mProgress.dismiss();

      if (result != null) {
        if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
          hasFetchedShiftTypes = true;

          // As with employees, the selection is rebuilt from the server's mSelected flags.
          filterState.selectedFilters = "";
          Vector<AttestStates> results = (Vector<AttestStates>) result.mResponseObject;
          shiftTypeList = new ArrayList<>();
          for (AttestStates shiftType : results) {
            shiftTypeList.add(shiftType);
            if (shiftType.mSelected) {
              filterState.selectedFilters =
                  FilterSelectionUtil.addSelectedId(filterState.selectedFilters, shiftType.mId);
            }
          }

          tvSpinnerFilter.setText(getTextForTVFilters(FilterSelectionUtil.idsCount(filterState.selectedFilters)));

          // A chained employee fetch runs only after this one has finished, so the two requests
          // run one after the other.
          if (mUpdateEmployeesListAfterCall) {
            new GetSchedulePlanningEmployeesUserAndAdmin(false).executeWithFreshToken(
                getApplicationContext());
          } else if (mIsUserAction) {
            showFilters(false, true);
          }

        } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
          Toast.makeText(getApplicationContext(), getString(R.string.generic_network_error), Toast.LENGTH_LONG).show();
        } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
          Utility.openLoginSelection(SchemaFilterActivity.this);
        } else {
          if (!result.mResponseText.equals("")) {
            Toast.makeText(getApplicationContext(), result.mResponseText, Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(getApplicationContext(), getString(R.string.generic_network_error), Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Fetches the account dimensions, rebuilds the dimension rows, then refreshes the shift types
   * and/or employees that depend on the account selection.
   */
  private class GetAccountHierarchyAccountDims extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

    private CustomDialog mProgress;
    private boolean updateEmployeesListAfterCall;

    public GetAccountHierarchyAccountDims(boolean updateEmployeesListAfterCall) {
      this.updateEmployeesListAfterCall = updateEmployeesListAfterCall;
    }

    @Override
    protected void onPreExecute() {
      mProgress = Utility.createProgressDialog(SchemaFilterActivity.this, "", false, false);
      mProgress.show();
    }

    @Override
    protected NetComResponse doInBackground(Integer... params) {
      if (Data.getInstance().mUser != null) {
        // Secondary accounts are requested only for the admin views with UAH in use and the toggle
        // checked.
        boolean toIncludeSecondaryAccounts = shouldUseUAH() && shouldUseDims() && toggleButtonIncludeSec.isChecked();

        return new NetCom(SchemaFilterActivity.this).getAccountHierarchyAccountDims(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, selectedDimId, filterState.selectedAccountIdsStr, toIncludeSecondaryAccounts);
      } else
        return null;
    }

    @Override
    protected void onPostExecute(NetComResponse result) {
      if (mDestroyed) {
        return;
      }

      mProgress.dismiss();
      if (result != null) {
        if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
          dims = (List<AccountDim>) result.mResponseObject;
          updatePageWithDims();

          //if filterStates has shift filter - fetch and update
          //else if flag for employee update - fetch with shiftFilter selection
          if (llShiftType.getVisibility() == View.VISIBLE) {
            if (FilterSelectionUtil.idsCount(filterState.selectedFilters) > 0) {
              new GetSchedulePlanningShiftTypesUserAndAdmin(false, updateEmployeesListAfterCall).executeWithFreshToken(getApplicationContext());
            } else {
              hasFetchedShiftTypes = false;
              shiftTypeList = new Vector<>();

              if (updateEmployeesListAfterCall) {
                new GetSchedulePlanningEmployeesUserAndAdmin(false).executeWithFreshToken(getApplicationContext());
              }
            }

          } else if (updateEmployeesListAfterCall) {
            new GetSchedulePlanningEmployeesUserAndAdmin(false).executeWithFreshToken(getApplicationContext());
          }

        } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
          Toast.makeText(getApplicationContext(), getString(R.string.generic_networkerror), Toast.LENGTH_LONG).show();
        } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
          Utility.openLoginSelection(SchemaFilterActivity.this);
        } else {
          if (!result.mResponseText.equals("")) {
            Toast.makeText(getApplicationContext(), result.mResponseText, Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }
}
