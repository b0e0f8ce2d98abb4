/*
 * Runs a screen with two tabs: one for delegating a selected employee's attest role for a date
 * range, and one listing earlier delegations, each of which can be deleted. The form state lives
 * in four fields (chosen delegate, chosen attest role, from date, to date). Listeners write these
 * fields and then call updatePageFromData, which rebuilds the form's visibility and texts from
 * them. Each server call is a nested task started with executeWithFreshToken. It shows a progress
 * dialog, calls NetCom in the background with the logged-in user's ids from Data, and in
 * onPostExecute handles success, network failure, session timeout and other failures in the same
 * order.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.ActionResult;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DelegateHistoryRow;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.UserAttestRole;
import se.peldalor.android.objects.UserDelegate;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_Tabs;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Starts with the search field only; the rest of the form appears once a search returns a
 * delegate.
 */
public class DelegateAttestRolesActivity extends GarleLiaActivity {

    private v4_Tabs mTabs;

    private LinearLayout mCreateNewView;
    private LinearLayout mDelegationsView;

    private v4_Search mCreateNewSearch;
    private v4_UserInput mCreateNewSelectedEmployeeInput;
    private v4_UserInput mCreateNewSelectAttedRoleInput;
    private v4_UserInput mCreateNewSelectFromDateInput;
    private v4_UserInput mCreateNewSelectToDateInput;
    private v4_ActionButton mCreateNewSaveButton;

    /**
     * History rows shown by the adapter; a finished history fetch replaces the whole list
     * reference rather than refilling it.
     */
    private ArrayList<DelegateHistoryRow> mDelegateHistoryRows;
    /**
     * Created once in onCreate and attached to the RecyclerView; it reads mDelegateHistoryRows on
     * every call, so it sees a replaced list after notifyDataSetChanged.
     */
    private DelegateHistoryRecyclerViewAdapter mDelegateHistoryAdapter;

    /**
     * Set only by a successful search; while it is null the form below the search field stays
     * hidden.
     */
    private UserDelegate mSelectedUserDelegate;
    /**
     * One of the entries returned by mSelectedUserDelegate.getUserAttestRoles(), chosen from the
     * role dialog.
     */
    private UserAttestRole mSelectedAttestRole;
    /**
     * Midnight local time of the picked day, or null until picked.
     */
    private Date mSelectedFromDate;
    private Date mSelectedToDate;

    /**
     * Ordinals double as tab ids and as the positions compared in the tab listener: NEW is 0,
     * DELEGATIONS is 1.
     */
    private enum TabOptions {
        NEW,
        DELEGATIONS,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContext(this);
        setContentView(R.layout.activity_delegateattestroles);
        setToolbarTitle(getString(R.string.settings_delegate_attestroles));

        // Selection fields and the history list are set before any listener is registered, so the
        // first updatePageFromData sees a consistent empty state.
        mSelectedUserDelegate = null;
        mSelectedAttestRole = null;
        mSelectedFromDate = null;
        mSelectedToDate = null;
        mDelegateHistoryRows = new ArrayList<>();
        mDelegateHistoryAdapter = new DelegateHistoryRecyclerViewAdapter();

        mTabs = findViewById(R.id.delegate_tabs);
        mCreateNewView = findViewById(R.id.delegate_createnew_root);
        mDelegationsView = findViewById(R.id.delegate_list_root);
        mCreateNewSearch = findViewById(R.id.delegate_createnew_search_employee);
        mCreateNewSelectedEmployeeInput = findViewById(R.id.delegate_createnew_selected_employee);
        mCreateNewSelectAttedRoleInput = findViewById(R.id.delegate_createnew_select_attest_role);
        mCreateNewSelectFromDateInput = findViewById(R.id.delegate_createnew_select_from_date);
        mCreateNewSelectToDateInput = findViewById(R.id.delegate_createnew_select_to_date);
        mCreateNewSaveButton = findViewById(R.id.delegate_createnew_save_button);
        RecyclerView delegationsRecyclerView = findViewById(R.id.delegate_list_recyclerview);

        // Row heights can vary, so the RecyclerView is not told its size is fixed.
        delegationsRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        delegationsRecyclerView.setLayoutManager(mLayoutManager);
        delegationsRecyclerView.setAdapter(mDelegateHistoryAdapter);

        Bundle extras = getIntent().getExtras();
        // Missing extras, a missing key or a false value all give false, which limits the screen
        // to the history tab.
        boolean canDelegateMyRolesAndAttestRoles = (
                extras != null
                && extras.containsKey("canDelegateMyRolesAndAttestRoles")
                && extras.getBoolean("canDelegateMyRolesAndAttestRoles", false));

        // Must run after the views are found, because the tab listener toggles mCreateNewView and
        // mDelegationsView and may start the history fetch.
        setupTabs(canDelegateMyRolesAndAttestRoles);

        setupSearch();
        setupInputListeners();
        setButtonListeners();

        // With every selection null this hides all form inputs and the save button, leaving only
        // the search field visible.
        updatePageFromData();
    }

    private void setupTabs(boolean canDelegateMyRolesAndAttestRoles) {

        int selectedIndex;
        ArrayList<v4_Tabs.Tab> tabs = new ArrayList<>();

        // Tab setup depends on the user's role
        // to delegate his/her own roles. If not, only showing results
        if (canDelegateMyRolesAndAttestRoles) {

            // The new-delegation tab opens first when the user may delegate.
            selectedIndex = TabOptions.NEW.ordinal();
            tabs.add(new v4_Tabs.Tab(
                    getString(R.string.delegate_attest_roles_tab_new),
                    TabOptions.NEW.ordinal()));

            tabs.add(new v4_Tabs.Tab(
                    getString(R.string.delegate_attest_roles_tab_previous),
                    TabOptions.DELEGATIONS.ordinal()));
        } else {
            // Only the history tab exists here, but it keeps id 1 (the DELEGATIONS ordinal) so the
            // listener's comparison still matches.
            selectedIndex = TabOptions.DELEGATIONS.ordinal();
            tabs.add(new v4_Tabs.Tab(
                    getString(R.string.delegate_attest_roles_tab_previous),
                    TabOptions.DELEGATIONS.ordinal()));
        }

        // The listener compares its argument with the enum ordinals, the same values given as each
        // Tab's second argument.
        mTabs.setup(position -> {
            // Both panels are hidden first so exactly one is visible afterwards; a value matching
            // neither ordinal leaves both hidden.
            mCreateNewView.setVisibility(View.GONE);
            mDelegationsView.setVisibility(View.GONE);

            if (position == TabOptions.NEW.ordinal()) {
                mCreateNewView.setVisibility(View.VISIBLE);
            } else if (position == TabOptions.DELEGATIONS.ordinal()) {
                // History is fetched again each time this tab is selected, so a delegation saved
                // on the other tab appears without a manual refresh.
                mDelegationsView.setVisibility(View.VISIBLE);
                (new GetUserDelegateHistory()).executeWithFreshToken(this);
            }
        }, tabs, selectedIndex);

    }

    private void setupSearch() {
        mCreateNewSearch.setListener(new v4_Search.SearchInputListener() {
            @Override
            public void textChanged(String newText) {
                // Any edit to the query discards the chosen employee, role and dates, so a save
                // can never pair a role or dates with a search they did not come from.
                clearData();
                updatePageFromData();
            }

            @Override
            public void searchClicked(String fieldText) {
                (new SearchTargetUserForDelegation(fieldText)).executeWithFreshToken(DelegateAttestRolesActivity.this);
            }

            @Override
            public void clearClicked() {}
        });
    }

    private void setupInputListeners() {

        // Opens a list dialog of the selected delegate's attest role names; the input is only
        // visible when a delegate is set, and the null check covers any other call.
        mCreateNewSelectAttedRoleInput.setListener(
                () -> {

                    if (mSelectedUserDelegate == null)
                        return;

                    // Role names are copied into an array because AlertDialog.setItems needs
                    // CharSequence items.
                    int size = mSelectedUserDelegate.getUserAttestRoles().size();
                    CharSequence[] valueList = new CharSequence[size];
                    for (int i = 0; i < size; ++i)
                        valueList[i] = mSelectedUserDelegate.getUserAttestRoles().get(i).getName();


                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.delegate_attest_roles_select_attest_role);
                    builder.setItems(valueList, (dialog, which) -> {
                        // The tapped row is mapped back to a role by comparing names, and the
                        // first match wins. With roles named A, B, A, tapping the third row
                        // selects the first role.
                        for (int i = 0; i < mSelectedUserDelegate.getUserAttestRoles().size(); ++i) {

                            UserAttestRole attestRole = mSelectedUserDelegate.getUserAttestRoles().get(i);

                            if(attestRole.getName().equals(String.valueOf(valueList[which]))) {
                                mSelectedAttestRole = attestRole;
                                updatePageFromData();
                                break;
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                });

        // Opens a date picker on the stored from date, or on today when none is stored yet.
        mCreateNewSelectFromDateInput.setListener(
                () -> {
                    final Calendar c = Calendar.getInstance();
                    // setTime replaces every field, so clear() here has no effect on the date
                    // shown.
                    c.clear();
                    if (mSelectedFromDate == null)
                        c.setTime(new Date());
                    else
                        c.setTime(mSelectedFromDate);

                    DeviceDatePicker datePickerDialog = new DeviceDatePicker(
                            this,
                            (year, month, dayOfMonth) -> {
                                // Store date for later use and update form
                                Calendar calendar = Calendar.getInstance();
                                // clear() zeroes the time fields, so the stored Date is the start
                                // of the chosen day in the device's time zone.
                                calendar.clear();
                                // The month comes from Calendar.MONTH and returns here unchanged,
                                // so it stays zero-based; March is 2.
                                calendar.set(year, month, dayOfMonth);
                                mSelectedFromDate = calendar.getTime();
                                updatePageFromData();
                            },
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.show();
                });

        // Same flow as the from-date picker, writing mSelectedToDate instead.
        mCreateNewSelectToDateInput.setListener(
                () -> {
                    final Calendar c = Calendar.getInstance();
                    c.clear();
                    if (mSelectedToDate == null) {
                        c.setTime(new Date());
                    } else
                        c.setTime(mSelectedToDate);

                    DeviceDatePicker datePickerDialog = new DeviceDatePicker(
                            this,
                            (year, month, dayOfMonth) -> {
                                // Store date for later use and update form
                                Calendar calendar = Calendar.getInstance();
                                calendar.clear();
                                calendar.set(year, month, dayOfMonth);
                                mSelectedToDate = calendar.getTime();
                                updatePageFromData();
                            },
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.show();
                });
    }

    private void setButtonListeners() {
        // The four selections are checked again on tap, and the user must confirm before anything
        // is sent.
        mCreateNewSaveButton.setListener(
                () -> {
                    if (!hasRequiredData()) {
                        Toast.makeText(this, getString(R.string.delegate_attest_roles_create_new_missing_data), Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder b = new AlertDialog.Builder(DelegateAttestRolesActivity.this);
                        b.setMessage(getString(R.string.delegate_attest_roles_create_new_save_question));
                        b.setNegativeButton(getString(R.string.generic_cancel), (dialog, which) -> {});
                        // The ids and dates are read from the fields when OK is tapped, not when
                        // the dialog is built.
                        b.setPositiveButton(getString(R.string.generic_ok), (dialog, which) -> (new SaveAttestRoleUserDelegation(
                                mSelectedUserDelegate.getUserId(),
                                mSelectedAttestRole.getAttestRoleUserId(),
                                mSelectedFromDate,
                                mSelectedToDate)).executeWithFreshToken(this));
                        b.show();
                    }
                }
        );
    }

    /**
     * Resets the form to its start state, with only the search field visible; called on search
     * text changes and after a successful save.
     */
    private void clearData() {
        mSelectedUserDelegate = null;
        mSelectedAttestRole = null;
        mSelectedFromDate = null;
        mSelectedToDate = null;

        updatePageFromData();
    }

    /**
     * All four selections must be non-null; no order between the two dates is checked here.
     */
    private boolean hasRequiredData() {
        return (mSelectedUserDelegate != null
                && mSelectedAttestRole != null
                && mSelectedFromDate != null
                && mSelectedToDate != null);
    }

    /**
     * Rebuilds the form from the selection fields. Everything is hidden and blanked first, then
     * shown again only as far as the data allows, so no stale text survives a reset.
     */
    private void updatePageFromData() {
        mCreateNewSelectedEmployeeInput.setVisibility(View.GONE);
        mCreateNewSelectedEmployeeInput.setText("");
        mCreateNewSelectAttedRoleInput.setVisibility(View.GONE);
        mCreateNewSelectAttedRoleInput.setText("");
        mCreateNewSelectFromDateInput.setVisibility(View.GONE);
        mCreateNewSelectFromDateInput.setText("");
        mCreateNewSelectToDateInput.setVisibility(View.GONE);
        mCreateNewSelectToDateInput.setText("");
        mCreateNewSaveButton.setVisibility(View.GONE);

        // Once a delegate is set, all inputs become visible, even empty ones. With a delegate and
        // role chosen but no dates, the date inputs show blank text and the save button is visible
        // but disabled.
        if (mSelectedUserDelegate != null) {

            mCreateNewSelectedEmployeeInput.setVisibility(View.VISIBLE);
            mCreateNewSelectedEmployeeInput.setText(mSelectedUserDelegate.getName());
            mCreateNewSelectAttedRoleInput.setVisibility(View.VISIBLE);
            mCreateNewSelectAttedRoleInput.setText(mSelectedAttestRole != null ? mSelectedAttestRole.getName() : "");
            mCreateNewSelectFromDateInput.setVisibility(View.VISIBLE);

            // An unset date keeps the blank text set above.
            if (mSelectedFromDate != null)
                mCreateNewSelectFromDateInput.setDayDate(this, mSelectedFromDate);

            mCreateNewSelectToDateInput.setVisibility(View.VISIBLE);

            if (mSelectedToDate != null)
                mCreateNewSelectToDateInput.setDayDate(this, mSelectedToDate);

            mCreateNewSaveButton.setVisibility(View.VISIBLE);
            // Enabled only when hasRequiredData() holds, mirroring the check repeated in the save
            // listener.
            mCreateNewSaveButton.setEnabled(hasRequiredData());
        }
    }

    /**
     * The row is sent to the server by its mHeadId; the list is refreshed only after the server
     * confirms.
     */
    private void deleteDelegation(DelegateHistoryRow historyRowToDelete) {
        (new DeleteUserCompanyRoleDelegation(historyRowToDelete)).executeWithFreshToken(this);
    }

    /**
     * Sends a new delegation built from the target user's id, the chosen role's
     * getAttestRoleUserId() and the two dates captured when the task was created.
     */
    private class SaveAttestRoleUserDelegation extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        private int mTargetUserId;
        private int mAttestRoleUserId;
        private Date mFromDate;
        private Date mToDate;

        public SaveAttestRoleUserDelegation(int targetUserId, int attestRoleUserId, Date fromDate, Date toDate) {
            mTargetUserId = targetUserId;
            mAttestRoleUserId = attestRoleUserId;
            mFromDate = fromDate;
            mToDate = toDate;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(DelegateAttestRolesActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            // Without a logged-in user no request is made, and a default NetComResponse is
            // returned.
            if (Data.getInstance().mUser != null)
                return (new NetCom(DelegateAttestRolesActivity.this))
                        .saveAttestRoleUserDelegation(
                                Data.getInstance().mUser.mUserId,
                                Data.getInstance().mUser.mRoleId,
                                Data.getInstance().mUser.mCompanyId,
                                mTargetUserId,
                                mAttestRoleUserId,
                                mFromDate,
                                mToDate);
            return (new NetComResponse());
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            // Once mDestroyed is set, all UI work is skipped, including dismissing the progress
            // dialog.
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComEnum.SUCCESS) {
                // On SUCCESS the payload is expected to be an ActionResult, whose own flag decides
                // whether the save took effect.
                ActionResult result = (ActionResult) response.mResponseObject;

                if (result.getSuccess()) {
                    Toast.makeText(DelegateAttestRolesActivity.this, getString(R.string.delegate_attest_roles_create_new_save_success), Toast.LENGTH_LONG).show();
                    // After a confirmed save the form is cleared so the same delegation is not
                    // submitted twice by accident.
                    clearData();
                } else {
                    Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
                }

            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                // A timed-out session sends the user to login selection instead of showing a
                // message.
                Utility.openLoginSelection(DelegateAttestRolesActivity.this);
            } else {
                // Other failures show the server's text when it is non-empty and a generic error
                // otherwise.
                if (!response.mResponseText.equals(""))
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks up a single delegation target from the search text; the result drives the rest of the
     * form.
     */
    private class SearchTargetUserForDelegation extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        private String mSearchText;

        public SearchTargetUserForDelegation(String searchText) {
            mSearchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(DelegateAttestRolesActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            if (Data.getInstance().mUser != null)
                return (new NetCom(DelegateAttestRolesActivity.this))
                        .searchTargetUserForDelegation(
                                Data.getInstance().mUser.mUserId,
                                Data.getInstance().mUser.mRoleId,
                                Data.getInstance().mUser.mCompanyId,
                                mSearchText);
            return (new NetComResponse());
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComEnum.SUCCESS) {
                // Only the delegate is replaced here, and role and dates keep their current
                // values. Editing the query clears them through textChanged, but repeating the
                // same search does not.
                mSelectedUserDelegate = (UserDelegate) response.mResponseObject;
                updatePageFromData();
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(DelegateAttestRolesActivity.this);
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the delegation history for the logged-in user; started by selecting the history tab
     * and after each successful delete.
     */
    private class GetUserDelegateHistory extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(DelegateAttestRolesActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            if (Data.getInstance().mUser != null)
                return (new NetCom(DelegateAttestRolesActivity.this))
                        .getUserDelegateHistory(
                                Data.getInstance().mUser.mUserId,
                                Data.getInstance().mUser.mRoleId,
                                Data.getInstance().mUser.mCompanyId);

            return (new NetComResponse());
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComEnum.SUCCESS) {
                // The whole list reference is swapped, which works because the adapter always
                // reads this field rather than keeping its own copy.
                mDelegateHistoryRows = (ArrayList<DelegateHistoryRow>) response.mResponseObject;
                mDelegateHistoryAdapter.notifyDataSetChanged();
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(DelegateAttestRolesActivity.this);
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds mDelegateHistoryRows to rows of delegatehistory_row, one per entry.
     */
    private class DelegateHistoryRecyclerViewAdapter extends RecyclerView.Adapter<DelegateHistoryRecyclerViewAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.delegatehistory_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            DelegateHistoryRow delegateHistoryRow = mDelegateHistoryRows.get(position);

            // Only the last row drops its bottom divider. With 3 rows, positions 0 and 1 show it
            // and position 2 hides it.
            holder.mDividerBottom.setVisibility(position == mDelegateHistoryRows.size() - 1 ? View.GONE : View.VISIBLE);

            holder.mAttestRole.setText(
                    getString(R.string.delegate_attest_roles_list_attest_role)
                            + ": "
                            + delegateHistoryRow.mAttestRole);

            holder.mFromUser.setText(
                    getString(R.string.delegate_attest_roles_list_from_user)
                            + ": "
                            + delegateHistoryRow.mFromUser);

            holder.mToUser.setText(
                    getString(R.string.delegate_attest_roles_list_to_user)
                            + ": "
                            + delegateHistoryRow.mToUser);

            holder.mByUser.setText(
                    getString(R.string.delegate_attest_roles_list_by_user)
                            + ": "
                            + delegateHistoryRow.mByUser);

            // The row's mHeadId is shown in parentheses after the creation date; the same id is
            // what a delete sends to the server.
            holder.mCreatedDate.setText(
                    getString(R.string.delegate_attest_roles_list_created_date)
                            + ": "
                            + DateUtil.lDateFromDate(DelegateAttestRolesActivity.this, delegateHistoryRow.mDateCreated)
                            + " (" + delegateHistoryRow.mHeadId + ")");

            holder.mFromToDate.setText(
                    getString(R.string.delegate_attest_roles_list_valid_dates)
                            + ": "
                            + DateUtil.lDateFromDate(DelegateAttestRolesActivity.this, delegateHistoryRow.mDateFrom)
                            + " - "
                            + DateUtil.lDateFromDate(DelegateAttestRolesActivity.this, delegateHistoryRow.mDateTo));

            // Rows already marked deleted stay in the list with a visible deleted label.
            holder.mDeleted.setVisibility(delegateHistoryRow.mIsDeleted ? View.VISIBLE : View.GONE);

            // Whether a row can be deleted comes from the server's mShowDelete flag; the app does
            // no check of its own.
            holder.mDeleteButton.setVisibility(delegateHistoryRow.mShowDelete ? View.VISIBLE : View.GONE);

            holder.mDeleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The two confirmations differ only in their message, single versus
                            // batch. Both delete through the same mHeadId, so the server decides
                            // how much of a batch is removed.
                            if (delegateHistoryRow.mIsSingleInBatch) {
                                AlertDialog.Builder b = new AlertDialog.Builder(DelegateAttestRolesActivity.this);
                                b.setMessage(getString(R.string.delegate_attest_roles_delete_question));
                                b.setNegativeButton(getString(R.string.generic_cancel), (dialog, which) -> {});
                                b.setPositiveButton(getString(R.string.generic_ok), (dialog, which) -> deleteDelegation(delegateHistoryRow));
                                b.show();
                            } else {
                                AlertDialog.Builder b = new AlertDialog.Builder(DelegateAttestRolesActivity.this);
                                b.setMessage(getString(R.string.delegate_attest_roles_delete_batch_question));
                                b.setNegativeButton(getString(R.string.generic_cancel), (dialog, which) -> {});
                                b.setPositiveButton(getString(R.string.generic_ok), (dialog, which) -> deleteDelegation(delegateHistoryRow));
                                b.show();
                            }
                        }
                    });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
            return mDelegateHistoryRows == null ? 0 : mDelegateHistoryRows.size();
        }

        /**
         * Caches the row's views once per inflated layout so binding does not repeat findViewById
         * lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            LinearLayout mRoot;
            View mDividerBottom;
            BaseTextView mAttestRole;
            BaseTextView mFromUser;
            BaseTextView mToUser;
            BaseTextView mByUser;
            BaseTextView mFromToDate;
            BaseTextView mCreatedDate;
            BaseTextView mDeleted;
            Button mDeleteButton;

            public ViewHolder(View itemView) {
                super(itemView);

                mRoot = itemView.findViewById(R.id.delegatehistory_row_root);
                mDividerBottom = itemView.findViewById(R.id.delegatehistory_row_divider_bottom);

                mAttestRole = itemView.findViewById(R.id.delegatehistory_row_attestrole);
                mFromUser = itemView.findViewById(R.id.delegatehistory_row_from_user);
                mToUser = itemView.findViewById(R.id.delegatehistory_row_to_user);
                mByUser = itemView.findViewById(R.id.delegatehistory_row_by_user);

                mFromToDate = itemView.findViewById(R.id.delegatehistory_row_from_to_date);
                mCreatedDate = itemView.findViewById(R.id.delegatehistory_row_created_date);

                mDeleted = itemView.findViewById(R.id.delegatehistory_row_deleted);
                mDeleteButton = itemView.findViewById(R.id.delegatehistory_row_delete_btn);
            }
        }
    }

    /**
     * Deletes one delegation by the mHeadId of the given history row.
     */
    private class DeleteUserCompanyRoleDelegation extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        private DelegateHistoryRow mDelegateHistoryRowToDelete;

        public DeleteUserCompanyRoleDelegation(DelegateHistoryRow delegateHistoryRowToDelete) {
            mDelegateHistoryRowToDelete = delegateHistoryRowToDelete;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(DelegateAttestRolesActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            // Nothing is sent without a logged-in user or a row, and a default NetComResponse is
            // returned instead.
            if (Data.getInstance().mUser != null && mDelegateHistoryRowToDelete != null)
                return (new NetCom(DelegateAttestRolesActivity.this))
                        .deleteUserCompanyRoleDelegation(
                                Data.getInstance().mUser.mUserId,
                                Data.getInstance().mUser.mRoleId,
                                Data.getInstance().mUser.mCompanyId,
                                mDelegateHistoryRowToDelete.mHeadId);
            return (new NetComResponse());
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComEnum.SUCCESS) {
                ActionResult result = (ActionResult) response.mResponseObject;

                if (result.getSuccess()) {
                    Toast.makeText(DelegateAttestRolesActivity.this, getString(R.string.delegate_attest_roles_delete_success), Toast.LENGTH_LONG).show();
                    // The list is fetched again from the server rather than edited locally, so
                    // deleted or batch-affected rows show their server state.
                    new GetUserDelegateHistory().executeWithFreshToken(DelegateAttestRolesActivity.this);
                } else {
                    Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
                }

            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(DelegateAttestRolesActivity.this);
            } else {
                // Other failures show the server's text when present and the generic error
                // otherwise, as in the other tasks.
                if (!response.mResponseText.equals(""))
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
