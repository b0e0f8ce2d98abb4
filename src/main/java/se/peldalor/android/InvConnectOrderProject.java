/*
 * Lets the user attach a supplier invoice to an order or project, either as a re-invoice with an
 * amount and a supplement charge or as a project connection with a sum, cost type and employee.
 * One CostTransfer held in mCostTransfer is the shared state. onCreate builds an empty one or
 * loads a saved one from the server, and the search screens, selection list and buttons then edit
 * it. populatePageWithData redraws the form from it after each change. Employee and cost-type
 * choices come from lists fetched over the network and kept in FilterAdapter, which filters them
 * by search text in an overlay; saving and deleting both go through
 * SaveSupplierInvoiceCostTransfer.
 */
package se.peldalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.CostTransfer;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.InvOrderRow;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Project;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeCode;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class InvConnectOrderProject extends GarleLiaActivity {

    /**
     * Record types sent to and read from the server as mType, with TYPE_REINVOICE as the default
     * when the intent gives none. populatePageWithData shows a different set of inputs for each;
     * any other value leaves the toolbar title empty and shows only the common fields.
     */
    public final static int TYPE_REINVOICE = 1;
    public final static int TYPE_CONNECT_TO_PROJECT = 2;

    /**
     * Invoice id from the intent extra, 0 when absent, passed unchanged to every save or delete
     * request.
     */
    private int mInvoiceId;
    /**
     * The transfer being edited. It is replaced as a whole on a type switch or after a load, and
     * changed in place by searches and list picks; every form refresh reads from it.
     */
    private CostTransfer mCostTransfer;

    private LinearLayout mPageRoot;
    private ConstraintLayout mSelectionRoot;
    private v4_ActionButton mReInvoiceBtn;
    private v4_ActionButton mConnectOrderProjectBtn;

    private v4_UserInput mProjectInput;
    private v4_UserInput mOrderInput;
    private v4_UserInput mAmountInput;
    private v4_UserInput mSupplementChargeInput;
    private v4_UserInput mSumInput;
    private v4_UserInput mCostTypeInput;
    private v4_UserInput mEmployeeInput;
    private CheckBox mChargeProjectCheckBox;
    private CheckBox mIncludeInvoiceImageCheckbox;
    private v4_ActionButton mProjectSearchButton;
    private v4_ActionButton mOrderSearchButton;
    private v4_ActionButton mSaveButton;
    private v4_ActionButton mDeleteButton;
    private Space mSaveDeleteSpace;
    private LinearLayout mFilterView;
    private v4_Search mFilterSearch;
    private ImageButton mFilterViewCloseBtn;
    /**
     * Which list the shared overlay and adapter show. showEmployeeSelection or
     * showCostTypeSelection sets it before the overlay opens, and the adapter reads it for counts,
     * binding and clicks.
     */
    private FilterType mFilterType;
    private FilterAdapter mRecyclerViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContext(this);
        setContentView(R.layout.activity_invconnectorderproject);

        mPageRoot = findViewById(R.id.invconnectorderproject_root);
        mSelectionRoot = findViewById(R.id.invconnectorderproject_selection_root);
        mReInvoiceBtn = findViewById(R.id.invconnectorderproject_selection_reinvoice);
        mConnectOrderProjectBtn = findViewById(R.id.invconnectorderproject_selection_connectproject);
        mProjectInput = findViewById(R.id.invconnectorderproject_project_input);
        mProjectSearchButton = findViewById(R.id.invconnectorderproject_project_search);
        mOrderInput = findViewById(R.id.invconnectorderproject_order_input);
        mOrderSearchButton = findViewById(R.id.invconnectorderproject_project_order_search);
        mAmountInput = findViewById(R.id.invconnectorderproject_amount_input);
        mSupplementChargeInput = findViewById(R.id.invconnectorderproject_supplementcharge_input);
        mSumInput = findViewById(R.id.invconnectorderproject_sum_input);
        mCostTypeInput = findViewById(R.id.invconnectorderproject_costtype_input);
        mEmployeeInput = findViewById(R.id.invconnectorderproject_employee_input);
        mChargeProjectCheckBox = findViewById(R.id.invconnectorderproject_chargeproject_checkbox);
        mIncludeInvoiceImageCheckbox = findViewById(R.id.invconnectorderproject_includeinvoiceimage_checkbox);
        mSaveButton = findViewById(R.id.invconnectorderproject_save_button);
        mDeleteButton = findViewById(R.id.invconnectorderproject_delete_button);
        mSaveDeleteSpace = findViewById(R.id.invconnectorderproject_save_delete_space);
        mFilterView = findViewById(R.id.invconnectorderproject_filter_root);
        mFilterSearch = findViewById(R.id.invconnectorderproject_filter_search);
        mFilterViewCloseBtn = findViewById(R.id.invconnectorderproject_filter_close);

        // EMPLOYEE is only a starting value, since each opening of the overlay sets the type it
        // needs.
        mFilterType = FilterType.EMPLOYEE;
        mRecyclerViewAdapter = new FilterAdapter();
        RecyclerView recyclerView = findViewById(R.id.invconnectorderproject_filter_recyclerview);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mRecyclerViewAdapter);

        setListeners();

        // With no extras this becomes a new re-invoice record with id 0 for invoice 0, and the
        // type selection is hidden.
        Bundle extras = getIntent().getExtras();
        mInvoiceId = extras != null ? extras.getInt("InvoiceId", 0) : 0;
        int recordId = extras != null ? extras.getInt("RecordId", 0) : 0;
        int recordType = extras != null ? extras.getInt("RecordType", TYPE_REINVOICE) : TYPE_REINVOICE;
        // The type switch is offered only when the caller sets AllowChangeType to true.
        boolean showSelection = extras != null && extras.containsKey("AllowChangeType") && extras.getBoolean("AllowChangeType", false);

        // Filling the form from an empty transfer first gives every input a starting value and the
        // right visibility, even while a saved record is still loading.
        mCostTransfer = createEmptyCostTransfer(recordType, recordId);
        populatePageWithData(true);

        // An existing record keeps its type, so the re-invoice/connect choice is hidden for it,
        // and also whenever the caller does not allow switching.
        if (mCostTransfer.mRecordId > 0 || !showSelection) {
            mSelectionRoot.setVisibility(View.GONE);
        }

        // For a saved record the form is made INVISIBLE, which keeps its layout space, until the
        // fetch succeeds. If the fetch fails the form stays hidden and only a toast or the login
        // selection appears.
        if (mCostTransfer.mRecordId > 0 && mCostTransfer.mType > 0) {
            mPageRoot.setVisibility(View.INVISIBLE);
            new GetSupplierInvoiceCostTransfer(mCostTransfer.mType, mCostTransfer.mRecordId).executeWithFreshToken(this);
        }
    }

    /**
     * Builds a blank transfer whose other fields keep CostTransfer's defaults. recordId 0 marks a
     * record that is not yet saved, which hides the delete button in populatePageWithData.
     */
    private CostTransfer createEmptyCostTransfer(int type, int recordId) {
        CostTransfer transfer = new CostTransfer();
        transfer.mType = type;
        transfer.mRecordId = recordId;
        return transfer;
    }

    private void setListeners() {

        // The chosen project comes back through mSearchProjectResultLauncher.
        mProjectSearchButton.setListener(() -> {
            Intent intent = new Intent(InvConnectOrderProject.this, InvSearchProjectActivity.class);
            mSearchProjectResultLauncher.launch(intent);
        });

        // Passes the current project id so the order search can use it; with no project chosen
        // this is 0.
        mOrderSearchButton.setListener(() -> {
            Intent intent = new Intent(InvConnectOrderProject.this, InvSearchOrderActivity.class);
            if (mCostTransfer != null) {
                intent.putExtra("ProjectId", mCostTransfer.mProjectId);
            }
            mSearchOrderResultLauncher.launch(intent);
        });

        // Switching type throws away everything entered so far and starts a new unsaved transfer
        // of the chosen type.
        mConnectOrderProjectBtn.setListener(() -> {
            mCostTransfer = createEmptyCostTransfer(TYPE_CONNECT_TO_PROJECT, 0);
            populatePageWithData(true);
        });

        mReInvoiceBtn.setListener(() ->
                {
                    mCostTransfer = createEmptyCostTransfer(TYPE_REINVOICE, 0);
                    populatePageWithData(true);
                }
        );

        // The typed numbers are read here and not from mCostTransfer, because only picker choices
        // are stored there. Empty amounts are sent as 0, and text that fails to parse stops the
        // save with a toast.
        mSaveButton.setListener(() ->
                {
                    if (mCostTransfer == null) return;

                    double sumAmount = 0;
                    // && binds tighter than ||, so this reads as (re-invoice with an amount) or
                    // (connect with a sum). Re-invoice sends the base amount field, not the
                    // computed sum, while connect sends the editable sum field.
                    if (mCostTransfer.mType == TYPE_REINVOICE && !TextUtils.isEmpty(mAmountInput.getTextTrimmed()) ||
                            mCostTransfer.mType == TYPE_CONNECT_TO_PROJECT && !TextUtils.isEmpty(mSumInput.getTextTrimmed())) {
                        try {
                            sumAmount = mCostTransfer.mType == TYPE_REINVOICE ? Utility.stringToDouble(mAmountInput.getTextTrimmed()) :
                                    mCostTransfer.mType == TYPE_CONNECT_TO_PROJECT ? Utility.stringToDouble(mSumInput.getTextTrimmed()) : 0;
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.generic_failed_read_values), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // The supplement charge is sent for both types, although its input is visible
                    // only for re-invoice.
                    double supplementChargeAmount = 0;
                    if (!TextUtils.isEmpty(mSupplementChargeInput.getTextTrimmed())) {
                        try {
                            supplementChargeAmount = Utility.stringToDouble(mSupplementChargeInput.getTextTrimmed());
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.generic_failed_read_values), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // This passes state 0 and the delete button passes 2. The server's reply
                    // decides whether the screen closes.
                    new SaveSupplierInvoiceCostTransfer(mInvoiceId, mCostTransfer.mType, mCostTransfer.mRecordId,
                            mCostTransfer.mOrderId, mCostTransfer.mProjectId, mCostTransfer.mTimeCodeId, mCostTransfer.mEmployeeId,
                            sumAmount, supplementChargeAmount, mChargeProjectCheckBox.isChecked(),
                            mIncludeInvoiceImageCheckbox.isChecked(), 0).executeWithFreshToken(this);
                }
        );

        // Sends the same ids with both amounts set to 0 and state 2. The button is visible only
        // for a record with a nonzero id.
        mDeleteButton.setListener(() ->
                {
                    if (mCostTransfer == null) return;

                    new SaveSupplierInvoiceCostTransfer(mInvoiceId, mCostTransfer.mType, mCostTransfer.mRecordId,
                            mCostTransfer.mOrderId, mCostTransfer.mProjectId, mCostTransfer.mTimeCodeId, mCostTransfer.mEmployeeId,
                            0, 0, mChargeProjectCheckBox.isChecked(),
                            mIncludeInvoiceImageCheckbox.isChecked(), 2).executeWithFreshToken(this);
                }
        );

        // A change to either input recomputes the sum. populatePageWithData detaches these
        // listeners and attaches fresh ones around its own text updates.
        mAmountInput.setTextInputTextChangeListener(new AmountInputTextChangeListener());
        mSupplementChargeInput.setTextInputTextChangeListener(new SupplementChargeInputTextChangeListener());

        // The employee list is fetched only while the adapter holds none, and a successful fetch
        // opens the list itself. An empty reply leaves hasEmployeeData false, so the next tap
        // fetches again.
        mEmployeeInput.setListener(() -> {
            if (mRecyclerViewAdapter.hasEmployeeData()) {
                showEmployeeSelection();
            } else {
                new getEmployeeList().executeWithFreshToken(this);
            }
        });

        // Same pattern as the employee input: reuse the cached cost types, or fetch them and let
        // the task open the list.
        mCostTypeInput.setListener(() -> {
            if (mRecyclerViewAdapter.hasCostTypeData()) {
                showCostTypeSelection();
            } else {
                new getMaterialAndTimeTimeCodes().executeWithFreshToken(this);
            }
        });

        mFilterViewCloseBtn.setOnClickListener(view -> hideFilter());

        // Only typing has an effect here, and each change refilters the active list. The search
        // and clear callbacks are left empty.
        mFilterSearch.setListener(new v4_Search.SearchInputListener() {
            @Override
            public void searchClicked(String text) {

            }

            @Override
            public void textChanged(String text) {
                mRecyclerViewAdapter.updateBySearchString(text);
            }

            @Override
            public void clearClicked() {

            }
        });

    }

    /**
     * The type is set before refiltering so updateBySearchString fills and reports the employee
     * list. Clearing the search first makes every employee visible.
     */
    private void showEmployeeSelection() {
        mFilterType = FilterType.EMPLOYEE;
        mFilterSearch.setText("");
        mRecyclerViewAdapter.updateBySearchString("");
        mFilterView.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as showEmployeeSelection, but for the cost-type list.
     */
    private void showCostTypeSelection() {
        mFilterType = FilterType.COSTTYPE;
        mFilterSearch.setText("");
        mRecyclerViewAdapter.updateBySearchString("");
        mFilterView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the search text so the next opening starts unfiltered.
     */
    private void hideFilter() {
        mFilterView.setVisibility(View.GONE);
        mFilterSearch.setText("");
    }

    /**
     * Redraws the form from mCostTransfer. With updateValues false, the amount, supplement, sum
     * and checkbox states keep what the user typed, which lets project, order and list picks
     * refresh names without losing input. With true, they are overwritten with the transfer's
     * stored values.
     */
    private void populatePageWithData(boolean updateValues) {
        if (mCostTransfer == null) return;

        mConnectOrderProjectBtn.setSelected(false);
        mReInvoiceBtn.setSelected(false);

        // All type-specific inputs are hidden first, so each branch below only shows the ones its
        // type uses.
        mAmountInput.setVisibility(View.GONE);
        mSupplementChargeInput.setVisibility(View.GONE);
        mCostTypeInput.setVisibility(View.GONE);
        mEmployeeInput.setVisibility(View.GONE);
        mChargeProjectCheckBox.setVisibility(View.GONE);

        if (mCostTransfer.mType == TYPE_REINVOICE) {
            setToolbarTitle(getString(R.string.invconnectorderproject_reinvoice_title));
            mReInvoiceBtn.setSelected(true);
            // For re-invoice the sum is read-only and follows amount and supplement through
            // updateSumAmount. For a connection it is typed directly.
            mSumInput.setEnabled(false);
            mAmountInput.setVisibility(View.VISIBLE);
            mSupplementChargeInput.setVisibility(View.VISIBLE);
        } else if (mCostTransfer.mType == TYPE_CONNECT_TO_PROJECT) {
            setToolbarTitle(getString(R.string.invconnectorderproject_connect_order_project_title));
            mConnectOrderProjectBtn.setSelected(true);
            mSumInput.setEnabled(true);
            mCostTypeInput.setVisibility(View.VISIBLE);
            mEmployeeInput.setVisibility(View.VISIBLE);
            mChargeProjectCheckBox.setVisibility(View.VISIBLE);
        } else {
            setToolbarTitle("");
        }

        // A new record gets a full-width save button on its own. An existing one shows delete and
        // a spacer, and sets the save width to 0 so the layout decides its share of the row.
        if (mCostTransfer.mRecordId == 0) {
            mDeleteButton.setVisibility(View.GONE);
            mSaveDeleteSpace.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSaveButton.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mSaveButton.setLayoutParams(lp);
        } else {
            mDeleteButton.setVisibility(View.VISIBLE);
            mSaveDeleteSpace.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSaveButton.getLayoutParams();
            lp.width = 0;
            mSaveButton.setLayoutParams(lp);
        }

        // Detaches the change listeners so the setText calls below cannot run updateSumAmount and
        // replace the stored sum with a recomputed one. New listeners are attached at the end.
        mAmountInput.setTextInputTextChangeListener(null);
        mSupplementChargeInput.setTextInputTextChangeListener(null);

        // Id 0 means nothing is chosen, so a name is shown only for a positive id and the field is
        // cleared otherwise.
        if (mCostTransfer.mProjectId > 0) {
            mProjectInput.setText(mCostTransfer.mProjectName);
        } else {
            mProjectInput.setText("");
        }

        if (mCostTransfer.mOrderId > 0) {
            mOrderInput.setText(mCostTransfer.mOrderName);
        } else {
            mOrderInput.setText("");
        }

        if (updateValues) {
            mAmountInput.setText(Utility.doubleToStringTwoDecimalsGrouped(mCostTransfer.mAmount));
            mSupplementChargeInput.setText(Utility.doubleToStringTwoDecimalsNoException(mCostTransfer.mSupplementCharge));
            mSumInput.setText(Utility.doubleToStringTwoDecimalsGrouped(mCostTransfer.mSumAmount));
            mChargeProjectCheckBox.setChecked(mCostTransfer.mChargeCostToProject);
            mIncludeInvoiceImageCheckbox.setChecked(mCostTransfer.mIncludeSupplierInvoiceImage);
        }

        // Cost type and employee names are written on every refresh, since they change only
        // through list picks stored on the transfer.
        mCostTypeInput.setText(mCostTransfer.mTimeCodeName);
        mEmployeeInput.setText(mCostTransfer.mEmployeeName);
        mAmountInput.setTextInputTextChangeListener(new AmountInputTextChangeListener());
        mSupplementChargeInput.setTextInputTextChangeListener(new SupplementChargeInputTextChangeListener());
    }

    /**
     * Computes the amount plus the supplement as a percentage of it. Amount 1000 with supplement
     * 15 gives 1000 + 15 / 100 * 1000 = 1150, shown with two decimals. Empty fields count as 0, so
     * an empty supplement leaves the sum equal to the amount; text that fails to parse blanks the
     * sum.
     */
    private void updateSumAmount() {
        try {
            double amount = TextUtils.isEmpty(mAmountInput.getTextTrimmed()) ? 0 : Utility.stringToDouble(mAmountInput.getTextTrimmed());
            double supplementCharge = TextUtils.isEmpty(mSupplementChargeInput.getTextTrimmed()) ? 0 : Utility.stringToDouble(mSupplementChargeInput.getTextTrimmed());
            double sum = amount + (supplementCharge / 100 * amount);
            mSumInput.setText(Utility.doubleToStringTwoDecimalsGrouped(sum));
        } catch (Exception e) {
            mSumInput.setText("");
        }
    }

    private enum FilterType {
        EMPLOYEE, COSTTYPE
    }



    /**
     * Backs the overlay for both lists. Each list has a full copy set from the network and a
     * filtered copy that is actually shown, and mFilterType picks which pair is used for counts,
     * binding and clicks.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

        private ArrayList<Employee> mEmployeesAll = new ArrayList<>();
        private ArrayList<Employee> mEmployeesFiltered = new ArrayList<>();
        private ArrayList<TimeCode> mCostTypeAll = new ArrayList<>();
        private ArrayList<TimeCode> mCostTypeFiltered = new ArrayList<>();

        public class ViewHolder extends RecyclerView.ViewHolder {

            BaseTextView mName;
            View mDividerBottom;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mName = itemView.findViewById(R.id.row_invconnectordertoproject_filter_text);
                mDividerBottom = itemView.findViewById(R.id.row_invconnectordertoproject_filter_divider_bottom);
                // A tap copies the chosen row's id and name into mCostTransfer, refreshes the form
                // without touching typed amounts, and closes the overlay.
                itemView.setOnClickListener(view -> {
                    // NO_POSITION is returned while the row is detached or the data is changing,
                    // so no list lookup is done then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (mFilterType == FilterType.EMPLOYEE) {
                        Employee employee = mEmployeesFiltered.get(getAdapterPosition());
                        mCostTransfer.mEmployeeId = employee.mEmployeeId;
                        mCostTransfer.mEmployeeName = employee.mEmployeeName;
                    } else if (mFilterType == FilterType.COSTTYPE) {
                        TimeCode timeCode = mCostTypeFiltered.get(getAdapterPosition());
                        // Cost type ids arrive as strings and are stored as int, so the blank
                        // entry's "0" becomes 0.
                        mCostTransfer.mTimeCodeId = Integer.parseInt(timeCode.mTimeCodeId);
                        mCostTransfer.mTimeCodeName = timeCode.mName;
                    }

                    populatePageWithData(false);
                    hideFilter();
                });

            }
        }

        /**
         * Rebuilds the active type's filtered list by a case-insensitive substring match on the
         * name; for example "an" keeps "Anna" and "Jan". An empty search keeps every entry, and
         * the adapter is redrawn in both cases.
         */
        public void updateBySearchString(String search) {
            if (mFilterType == FilterType.EMPLOYEE) {
                if (mEmployeesAll == null) return;
                if (mEmployeesFiltered == null) {
                    mEmployeesFiltered = new ArrayList<>();
                }
                mEmployeesFiltered.clear();

                if (TextUtils.isEmpty(search)) {
                    mEmployeesFiltered.addAll(mEmployeesAll);
                } else {
                    for (Employee employee : mEmployeesAll) {
                        if (employee.mEmployeeName.toLowerCase().contains(search.toLowerCase())) {
                            mEmployeesFiltered.add(employee);
                        }
                    }
                }
            } else if (mFilterType == FilterType.COSTTYPE) {
                if (mCostTypeAll == null) return;
                if (mCostTypeFiltered == null) {
                    mCostTypeFiltered = new ArrayList<>();
                }
                mCostTypeFiltered.clear();

                if (TextUtils.isEmpty(search)) {
                    mCostTypeFiltered.addAll(mCostTypeAll);
                } else {
                    for (TimeCode timeCode : mCostTypeAll) {
                        if (timeCode.mName.toLowerCase().contains(search.toLowerCase())) {
                            mCostTypeFiltered.add(timeCode);
                        }
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * True only for a non-empty list, so a fetch that returned nothing is repeated on the next
         * tap.
         */
        public boolean hasEmployeeData(){
            return mEmployeesAll != null && mEmployeesAll.size() > 0;
        }

        public boolean hasCostTypeData() {
            return mCostTypeAll != null && mCostTypeAll.size() > 0;
        }

        /**
         * Keeps the passed list itself and inserts into it, which is why callers hand over a fresh
         * copy. Picking the blank entry sets the transfer's employee id back to 0. The entry is
         * added only when there is at least one real employee, so an empty reply stays empty.
         */
        public void setEmployeeData(ArrayList<Employee> employees) {
            mEmployeesAll = employees;

            //add empty employee
            if (mEmployeesAll != null && mEmployeesAll.size() > 0) {
                Employee newEmployee = new Employee();
                newEmployee.mEmployeeId = 0;
                mEmployeesAll.add(0, newEmployee);
            }

            // Refilters with what is already in the search box, so the new data appears under the
            // current filter.
            updateBySearchString(mFilterSearch.getText());
        }

        /**
         * Mirrors setEmployeeData for cost types. The blank entry's id "0" resets the transfer's
         * time code to 0 when picked.
         */
        public void setCostTypeData(ArrayList<TimeCode> costType) {
            mCostTypeAll = costType;

            //add empty cost type
            if (mCostTypeAll != null && mCostTypeAll.size() > 0) {
                TimeCode newCostType = new TimeCode();
                newCostType.mTimeCodeId = "0";
                mCostTypeAll.add(0, newCostType);
            }

            updateBySearchString(mFilterSearch.getText());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invconnectordertoproject_filter, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Binds from the same filtered list that getItemCount measured, chosen by mFilterType; any
         * other type shows a blank row.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {		// fill in data
            if (mFilterType == FilterType.EMPLOYEE) {
                Employee employee = mEmployeesFiltered.get(position);
                holder.mName.setText(employee.mEmployeeName);
            } else if (mFilterType == FilterType.COSTTYPE) {
                TimeCode costType = mCostTypeFiltered.get(position);
                holder.mName.setText(costType.mName);
            } else {
                holder.mName.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the filtered list of the active type, so switching mFilterType
            // changes which list the RecyclerView sees.
            if (mFilterType == FilterType.EMPLOYEE) {
                return mEmployeesFiltered != null ? mEmployeesFiltered.size() : 0;
            } else if (mFilterType == FilterType.COSTTYPE) {
                return mCostTypeFiltered != null ? mCostTypeFiltered.size() : 0;
            } else {
                return 0;
            }
        }
    }

    /**
     * Each typed change in the amount recomputes the displayed sum.
     */
    private final class AmountInputTextChangeListener implements v4_UserInput.TextInputTextChangeListener {
        @Override
        public void textChanged(String text) {
            updateSumAmount();
        }
    }

    /**
     * Each typed change in the supplement percentage recomputes the displayed sum.
     */
    private final class SupplementChargeInputTextChangeListener implements v4_UserInput.TextInputTextChangeListener {
        @Override
        public void textChanged(String text) {
            updateSumAmount();
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires. A cancelled search, or a result without SelectedProject,
     * changes nothing.
     */
    ActivityResultLauncher<Intent> mSearchProjectResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
                if (result.getResultCode() == RESULT_OK && data != null && data.hasExtra("SelectedProject")) {
                    Project project = (Project) data.getSerializableExtra("SelectedProject");
                    if (project != null && mCostTransfer != null) {
                        // Only a switch between two different chosen projects clears the order.
                        // Choosing a first project (previous id 0) or the same one keeps it; for
                        // example, project 5 to 7 drops the order, while 0 to 7 keeps it.
                        if (mCostTransfer.mProjectId != 0 && mCostTransfer.mProjectId != project.mProjectId) {
                            //clear order because the ProjectId has changed
                            mCostTransfer.mOrderId = 0;
                            mCostTransfer.mOrderNumber = "";
                            mCostTransfer.mOrderName = "";
                        }

                        mCostTransfer.mProjectId = project.mProjectId;
                        // The shown project name joins number and name with a space.
                        mCostTransfer.mProjectName = project.mNr + " " + project.mName;
                        mCostTransfer.mProjectNumber = project.mNr;
                        populatePageWithData(false);
                    }
                }
            }
    );

    /**
     * Picking an order also sets the project to the one the order row carries, overwriting any
     * project chosen before.
     */
    ActivityResultLauncher<Intent> mSearchOrderResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
                if (result.getResultCode() == RESULT_OK && data != null && data.hasExtra("SelectedOrderRow")) {
                    InvOrderRow orderRow = (InvOrderRow) data.getSerializableExtra("SelectedOrderRow");
                    if (orderRow != null && mCostTransfer != null) {
                        mCostTransfer.mOrderId = orderRow.mOrderId;
                        mCostTransfer.mOrderNumber = orderRow.mOrderNumber;
                        mCostTransfer.mOrderName = orderRow.mOrderNumber + " " + orderRow.mCustomerName;
                        mCostTransfer.mProjectId = orderRow.mProjectId;
                        mCostTransfer.mProjectName = orderRow.mProjectNumber + " " + orderRow.mProjectName;
                        mCostTransfer.mProjectNumber = orderRow.mProjectNumber;
                        populatePageWithData(false);
                    }
                }
            }
    );

    /**
     * Posts a save or delete of the transfer with the current user's user, role and company ids,
     * and shows a progress dialog until the reply arrives.
     */
    private class SaveSupplierInvoiceCostTransfer extends AsyncTaskWithFreshToken<Boolean,Void, NetComResponse> {

        private CustomDialog mProgress;

        private int mInvoiceId;
        private int mRecordType;
        private int mRecordId;
        private int mOrderId;
        private int mProjectId;
        private int mTimeCodeId;
        private int mEmployeeId;
        private double mAmount;
        private double mSupplementCharge;
        private boolean mChargeCostToProject;
        private boolean mIncludeSupplierInvoiceImage;
        /**
         * Passed through as given: 0 from the save button, 2 from delete.
         */
        private int mState;

        public SaveSupplierInvoiceCostTransfer(int invoiceId, int recordType, int recordId, int orderId, int projectId, int timeCodeId,
                                               int employeeId, double amount, double supplementCharge, boolean chargeCostToProject,
                                               boolean includeSupplierInvoiceImage, int state) {
            mInvoiceId = invoiceId;
            mRecordType = recordType;
            mRecordId = recordId;
            mOrderId = orderId;
            mProjectId = projectId;
            mTimeCodeId = timeCodeId;
            mEmployeeId = employeeId;
            mAmount = amount;
            mSupplementCharge = supplementCharge;
            mChargeCostToProject = chargeCostToProject;
            mIncludeSupplierInvoiceImage = includeSupplierInvoiceImage;
            mState = state;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(InvConnectOrderProject.this,false,false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Boolean... params) {

            // With no user loaded, no request is made and a default response is returned instead.
            if (Data.getInstance().mUser == null) return new NetComResponse();

            return new NetCom(InvConnectOrderProject.this).saveSupplierInvoiceCostTransfer(Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
                    mInvoiceId, mRecordType, mRecordId, mOrderId, mProjectId, mTimeCodeId, mEmployeeId,
                    mAmount, mSupplementCharge, mChargeCostToProject, mIncludeSupplierInvoiceImage, mState);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            // Once mDestroyed is set, the reply is ignored so no views of the finished activity
            // are touched.
            if (mDestroyed) return;

            mProgress.dismiss();

            // Success alone is not enough. The returned transfer must have a positive record id
            // before the screen reports RESULT_OK and closes; otherwise a generic error is shown
            // and the form stays open.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                CostTransfer costTransfer = (CostTransfer) response.mResponseObject;

                if (costTransfer.mRecordId > 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(InvConnectOrderProject.this,R.string.generic_error,Toast.LENGTH_SHORT).show();
                }
            } else
            if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(InvConnectOrderProject.this,R.string.generic_networkerror,
                        Toast.LENGTH_SHORT).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {

                // An expired session sends the user to the login selection instead of showing a
                // message. Otherwise the server's text is shown when present, or a generic error.
                Utility.openLoginSelection(InvConnectOrderProject.this);
            } else if (!response.mResponseText.equals(""))
                Toast.makeText(InvConnectOrderProject.this,response.mResponseText,
                        Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(InvConnectOrderProject.this,R.string.generic_error,
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads an existing transfer by type and record id, then reveals the hidden form and fills it
     * with the loaded values.
     */
    private class GetSupplierInvoiceCostTransfer extends AsyncTaskWithFreshToken<Boolean,Void, NetComResponse> {

        private CustomDialog mProgress;

        private int mRecordType;
        private int mRecordId;

        public GetSupplierInvoiceCostTransfer(int recordType, int recordId) {
            mRecordType = recordType;
            mRecordId = recordId;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(InvConnectOrderProject.this,false,false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Boolean... params) {
            // Unlike the other requests here, this one takes no user ids.
            return new NetCom(InvConnectOrderProject.this).getSupplierInvoiceCostTransfer(mRecordType, mRecordId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            if (mDestroyed) return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mPageRoot.setVisibility(View.VISIBLE);
                // The loaded transfer replaces the empty one made in onCreate.
                // populatePageWithData(true) then overwrites the amounts, sum and checkboxes with
                // its values.
                mCostTransfer = (CostTransfer) response.mResponseObject;
                populatePageWithData(true);
            } else
            if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(InvConnectOrderProject.this,R.string.generic_networkerror,
                        Toast.LENGTH_SHORT).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {

                Utility.openLoginSelection(InvConnectOrderProject.this);
            } else if (!response.mResponseText.equals(""))
                Toast.makeText(InvConnectOrderProject.this,response.mResponseText,
                        Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(InvConnectOrderProject.this,R.string.generic_error,
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the employees with the current user's user, role and company ids, and opens the
     * employee list when they arrive.
     */
    private class getEmployeeList extends AsyncTaskWithFreshToken<Integer,Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(InvConnectOrderProject.this,false,false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {

            if (Data.getInstance().mUser == null) return new NetComResponse();

            return new NetCom(InvConnectOrderProject.this).getEmployeeList(Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            if (mDestroyed) return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Vector<Employee> employeeData = (Vector<Employee>) response.mResponseObject;

                // The response vector is cloned and copied into an ArrayList because
                // setEmployeeData inserts its blank entry into the list it receives.
                mRecyclerViewAdapter.setEmployeeData(new ArrayList<>((Vector<Employee>) employeeData.clone()));

                // Opening the list here finishes the tap that started the fetch.
                showEmployeeSelection();
            } else
            if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                // Error toasts in this task use the context from getChildContext and a long
                // duration.
                Toast.makeText(InvConnectOrderProject.this.getChildContext(),R.string.generic_networkerror,Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {

                Utility.openLoginSelection(InvConnectOrderProject.this);
            } else if (!response.mResponseText.equals(""))
                Toast.makeText(InvConnectOrderProject.this.getChildContext(),response.mResponseText,Toast.LENGTH_LONG).show();
            else
                Toast.makeText(InvConnectOrderProject.this.getChildContext(),R.string.generic_error,Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Fetches the time codes offered as cost types with the current user's ids, and opens the
     * cost-type list when they arrive.
     */
    private class getMaterialAndTimeTimeCodes extends AsyncTaskWithFreshToken<Integer,Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(InvConnectOrderProject.this,false,false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {

            if (Data.getInstance().mUser == null) return new NetComResponse();

            return new NetCom(InvConnectOrderProject.this).getMaterialAndTimeTimeCodes(Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            if (mDestroyed) return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Vector<TimeCode> timeCodes = (Vector<TimeCode>) response.mResponseObject;

                // Copied for the same reason as the employee list: setCostTypeData inserts a blank
                // entry into the list it is given.
                mRecyclerViewAdapter.setCostTypeData(new ArrayList<>((Vector<TimeCode>) timeCodes.clone()));

                // Opening the list here finishes the tap on the cost-type input that started the
                // fetch.
                showCostTypeSelection();
            } else
            if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(InvConnectOrderProject.this.getChildContext(),R.string.generic_networkerror,
                        Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {

                Utility.openLoginSelection(InvConnectOrderProject.this);
            } else if (!response.mResponseText.equals(""))
                Toast.makeText(InvConnectOrderProject.this.getChildContext(),response.mResponseText,
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(InvConnectOrderProject.this.getChildContext(),R.string.generic_error,
                        Toast.LENGTH_LONG).show();
        }
    }
}
