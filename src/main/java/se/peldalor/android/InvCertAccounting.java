/*
 * Lets the user pick the six dimension accounts of one invoice accounting row and save them to the
 * server. onCreate reads the row and permission flags from the launching intent, enables the
 * inputs and fills them from the row. Tapping a dimension input records it in mSelectedDim and
 * starts GetDimAccounts, whose result fills the filterable list panel. Tapping a list row writes
 * that account into mAccountingRow for mSelectedDim, closes the panel and redraws the inputs. The
 * save button runs SaveSupplierAccountRow, which sends the row's six account ids and finishes the
 * activity with RESULT_OK on success.
 */
package se.peldalor.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.AttestInvoiceAccountingRow;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.InvDimAccount;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class InvCertAccounting extends GarleLiaActivity
{
    /**
     * Identifies which of the six dimension inputs opened the account list, so the fetch result
     * and the row click know which dimension they belong to.
     */
    private enum Dims{DIM1, DIM2, DIM3, DIM4, DIM5, DIM6}

    private v4_UserInput mDim1Input;
    private v4_UserInput mDim2Input;
    private v4_UserInput mDim3Input;
    private v4_UserInput mDim4Input;
    private v4_UserInput mDim5Input;
    private v4_UserInput mDim6Input;
    private v4_UserInput mDebitInput;
    private v4_UserInput mCreditInput;
    private v4_ActionButton mSaveBtn;

    private LinearLayout mFilterView;
    private v4_Search mFilterSearch;
    private ImageButton mFilterViewCloseBtn;
    /**
     * Set by showOptionsForDim before the fetch starts and read later in
     * GetDimAccounts.onPostExecute and the row click handler; it stays null until the first input
     * tap.
     */
    private Dims mSelectedDim;
    private InvDimAccountsAdapter mRecyclerViewAdapter;

    /**
     * The row received from the previous activity. Account picks change it in place, and the save
     * task sends its values from it.
     */
    private AttestInvoiceAccountingRow mAccountingRow;
    private int mInvoiceId;

    //region ACTIVITY LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invcertaccounting);
        setChildContext(this);
        setToolbarTitle(getString(R.string.invcertaccounting_title));

        //Get UI
        mDim1Input = findViewById(R.id.invcertaccounting_dim1);
        mDim2Input = findViewById(R.id.invcertaccounting_dim2);
        mDim3Input = findViewById(R.id.invcertaccounting_dim3);
        mDim4Input = findViewById(R.id.invcertaccounting_dim4);
        mDim5Input = findViewById(R.id.invcertaccounting_dim5);
        mDim6Input = findViewById(R.id.invcertaccounting_dim6);
        mDebitInput = findViewById(R.id.invcertaccounting_debit);
        mCreditInput = findViewById(R.id.invcertaccounting_credit);
        mSaveBtn = findViewById(R.id.invcertaccounting_save);

        mFilterView = findViewById(R.id.invcertaccounting_accounts_filter_root);
        mFilterSearch = findViewById(R.id.invcertaccounting_accounts_filter_search);
        mFilterViewCloseBtn = findViewById(R.id.invcertaccounting_accounts_filter_close);

        //Setup recycler view
        mRecyclerViewAdapter = new InvDimAccountsAdapter();
        RecyclerView recyclerView = findViewById(R.id.invcertaccounting_accounts_filter_recyclerview);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mRecyclerViewAdapter);

        //Get data received from previous activity
        Bundle extras = getIntent().getExtras();
        // All four extras are required. The return after missingData is needed so the rest of
        // onCreate never runs with a null row or unset permissions.
        if (extras == null || !extras.containsKey("AllowCA") || !extras.containsKey("AllowCAI")
                || !extras.containsKey("AccountingRow") || !extras.containsKey("InvoiceId"))
        {
            missingData();
            return;
        }
        boolean allowCA = extras.getBoolean("AllowCA");
        boolean allowCAI = extras.getBoolean("AllowCAI");
        // The cast result is checked again below, because the key can exist while its value is
        // null.
        mAccountingRow = (AttestInvoiceAccountingRow) extras.getSerializable("AccountingRow");
        mInvoiceId = extras.getInt("InvoiceId");
        if (mAccountingRow == null)
        {
            missingData();
            return;
        }

        //If allowed, setup user inputs
        mDim1Input.setEnabled(!mAccountingRow.mDim1Disabled && allowCA);
        mDim2Input.setEnabled(!mAccountingRow.mDim2Disabled && allowCAI);
        mDim3Input.setEnabled(!mAccountingRow.mDim3Disabled && allowCAI);
        mDim4Input.setEnabled(!mAccountingRow.mDim4Disabled && allowCAI);
        mDim5Input.setEnabled(!mAccountingRow.mDim5Disabled && allowCAI);
        mDim6Input.setEnabled(!mAccountingRow.mDim6Disabled && allowCAI);
        mSaveBtn.setEnabled(allowCA || allowCAI);
        // Each input passes its own Dims value, which showOptionsForDim maps to the dimension
        // number sent to the server.
        mDim1Input.setListener(() -> showOptionsForDim(Dims.DIM1));
        mDim2Input.setListener(() -> showOptionsForDim(Dims.DIM2));
        mDim3Input.setListener(() -> showOptionsForDim(Dims.DIM3));
        mDim4Input.setListener(() -> showOptionsForDim(Dims.DIM4));
        mDim5Input.setListener(() -> showOptionsForDim(Dims.DIM5));
        mDim6Input.setListener(() -> showOptionsForDim(Dims.DIM6));
        mSaveBtn.setListener(() -> saveDims());

        //Setup filter view
        mFilterSearch.setListener(new v4_Search.SearchInputListener()
        {
            @Override
            public void clearClicked()
            {

            }

            @Override
            public void searchClicked(String string)
            {

            }

            // Only text changes filter the list. The clear and search callbacks above do nothing,
            // so filtering happens as the user types.
            @Override
            public void textChanged(String text)
            {
                mRecyclerViewAdapter.updateBySearchString(text);
            }
        });
        mFilterViewCloseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closing the panel drops the fetched list and the search text without touching
                // mAccountingRow, so the row keeps its earlier picks.
                mFilterSearch.setText("");
                mRecyclerViewAdapter.setData(new ArrayList<>());
                mFilterView.setVisibility(View.GONE);
            }
        });

        //Update UI
        updatePageData();
    }
    //endregion

    private void missingData()
    {
        // Shown when the launching intent lacks the data this screen needs. Finishing right away
        // keeps the user out of a screen with no row to edit.
        Toast.makeText(this, getString(R.string.generic_error),Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Redraws all inputs from mAccountingRow. It runs once at startup and again after every
     * account pick, so the fields show the row's current values.
     */
    private void updatePageData()
    {
        updateUserInputDim(mDim1Input, mAccountingRow.mDim1Disabled, mAccountingRow.mDim1Caption,
                mAccountingRow.mDim1Nr, mAccountingRow.mDim1Name);
        updateUserInputDim(mDim2Input, mAccountingRow.mDim2Disabled, mAccountingRow.mDim2Caption,
                mAccountingRow.mDim2Nr, mAccountingRow.mDim2Name);
        updateUserInputDim(mDim3Input, mAccountingRow.mDim3Disabled, mAccountingRow.mDim3Caption,
                mAccountingRow.mDim3Nr, mAccountingRow.mDim3Name);
        updateUserInputDim(mDim4Input, mAccountingRow.mDim4Disabled, mAccountingRow.mDim4Caption,
                mAccountingRow.mDim4Nr, mAccountingRow.mDim4Name);
        updateUserInputDim(mDim5Input, mAccountingRow.mDim5Disabled, mAccountingRow.mDim5Caption,
                mAccountingRow.mDim5Nr, mAccountingRow.mDim5Name);
        updateUserInputDim(mDim6Input, mAccountingRow.mDim6Disabled, mAccountingRow.mDim6Caption,
                mAccountingRow.mDim6Nr, mAccountingRow.mDim6Name);
        // Only one amount is shown. If both flags were set, credit wins and the debit field stays
        // empty. Values are formatted with two decimals and grouping.
        if (mAccountingRow.mIsCreditRow)
            mCreditInput.setText(Utility.doubleToStringTwoDecimalsGrouped(mAccountingRow.mCreditAmount));
        else if (mAccountingRow.mIsDebitRow)
            mDebitInput.setText(Utility.doubleToStringTwoDecimalsGrouped(mAccountingRow.mDebitAmount));
    }

    private void updateUserInputDim(v4_UserInput dimInput, boolean disabled, String caption, String accNr,
            String accName)
    {
        // An empty or null caption means the row does not use this dimension, so the input is
        // cleared and hidden. Account picks never change captions, so an input hidden here stays
        // hidden.
        if (TextUtils.isEmpty(caption))
        {
            dimInput.setText("");
            dimInput.setHint("");
            dimInput.setVisibility(View.GONE);
        }
        else
        {
            dimInput.setHint(caption);
            // Shown as number and name joined by one space, the same format the adapter lists and
            // searches, for example "4010 Rent".
            dimInput.setText(accNr + " " + accName);
        }
    }

    private void saveDims()
    {
        // A new task is created on every click because an AsyncTask instance can be executed only
        // once.
        SaveSupplierAccountRow saveSupplierAccountRow = new SaveSupplierAccountRow();
        saveSupplierAccountRow.executeWithFreshToken(this);
    }

    /**
     * Sets mSelectedDim before the request starts, because the response handler and the list click
     * both read it to know which dimension is being edited.
     */
    private void showOptionsForDim(Dims dim)
    {
        mSelectedDim = dim;
        switch (dim)
        {
            case DIM1:
                GetDimAccounts getDimAccounts = new GetDimAccounts(1);
                getDimAccounts.executeWithFreshToken(this);
                break;
            case DIM2:
                GetDimAccounts getDimAccounts2 = new GetDimAccounts(2);
                getDimAccounts2.executeWithFreshToken(this);
                break;
            case DIM3:
                GetDimAccounts getDimAccounts3 = new GetDimAccounts(3);
                getDimAccounts3.executeWithFreshToken(this);
                break;
            case DIM4:
                GetDimAccounts getDimAccounts4 = new GetDimAccounts(4);
                getDimAccounts4.executeWithFreshToken(this);
                break;
            case DIM5:
                GetDimAccounts getDimAccounts5 = new GetDimAccounts(5);
                getDimAccounts5.executeWithFreshToken(this);
                break;
            case DIM6:
                GetDimAccounts getDimAccounts6 = new GetDimAccounts(6);
                getDimAccounts6.executeWithFreshToken(this);
                break;
            default:
                break;
        }
    }

    //region ASYNC TASKS
    private class GetDimAccounts extends AsyncTaskWithFreshToken<Boolean, Void, NetComResponse>
    {
        /**
         * Dimension number from 1 to 6, passed to the server to choose which account set to
         * return.
         */
        private int mDimNr;
        private CustomDialog mProgress;

        public GetDimAccounts(int dimNr)
        {
            mDimNr = dimNr;
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog cannot be cancelled, so the user cannot start a second fetch or a save
            // while this request runs.
            boolean cancelable = false;
            boolean showLogo = false;
            mProgress = Utility.createProgressDialog(InvCertAccounting.this, cancelable, showLogo);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Boolean... params)
        {
            // Without a logged-in user, no server call is made and a default response is returned
            // for onPostExecute to handle.
            if (Data.getInstance().mUser == null)
                return new NetComResponse();
            return new NetCom(InvCertAccounting.this).getDimAccounts(
                    Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId,
                    mDimNr);
        }

        @Override
        protected void onPostExecute(NetComResponse result)
        {
            // Returns before touching the dialog or views once the activity is destroyed, since
            // the request may finish after the screen is gone.
            if (mDestroyed)
                return;
            mProgress.dismiss();
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                //Successfully loaded dim accounts, show the filter view with the ones we received
                mFilterView.setVisibility(View.VISIBLE);
                mFilterSearch.setText("");
                // The raw cast takes the list as returned. It must be mutable because an entry may
                // be inserted at index 0 below.
                List<InvDimAccount> dimAccounts = (ArrayList)result.mResponseObject;

                //All dims, except for 1, can be left empty
                if (mSelectedDim != Dims.DIM1)
                {
                    // A new InvDimAccount with default fields, placed first. Picking it copies
                    // those defaults into the row, which lets dimensions 2 to 6 be cleared.
                    InvDimAccount voidAccount = new InvDimAccount();
                    dimAccounts.add(0, voidAccount);
                }
                // setData reapplies the current search text. That text was just cleared, so the
                // whole list is shown.
                mRecyclerViewAdapter.setData(dimAccounts);
            }
            else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(InvCertAccounting.this, R.string.generic_networkerror,Toast.LENGTH_SHORT).show();
            }
            else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(InvCertAccounting.this);
            }
            else
            {
                // Falls back to the generic error text when the server sent no message.
                if (!result.mResponseText.equals(""))
                    Toast.makeText(InvCertAccounting.this, result.mResponseText,Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(InvCertAccounting.this, R.string.generic_error,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the row's current dimension account ids to the server. On success it returns RESULT_OK
     * to the caller and closes the screen.
     */
    private class SaveSupplierAccountRow extends AsyncTaskWithFreshToken<Boolean, Void, NetComResponse>
    {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute()
        {
            boolean cancelable = false;
            boolean showLogo = false;
            mProgress = Utility.createProgressDialog(InvCertAccounting.this, cancelable, showLogo);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Boolean... params)
        {
            if (Data.getInstance().mUser == null)
                return new NetComResponse();
            // Any exception while building or sending the request becomes a default response, so
            // onPostExecute handles it instead of the background thread failing.
            try
            {
                NetCom netCom = new NetCom(InvCertAccounting.this);
                // The six account ids come from mAccountingRow as changed by the list picks. The
                // last two arguments are fixed at 0.0, and the debit and credit inputs are not
                // read here.
                return netCom.saveSupplierAccountRow(
                        Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId,
                        mInvoiceId,
                        mAccountingRow.mRowId,
                        mAccountingRow.mDim1AccountId,
                        mAccountingRow.mDim2AccountId,
                        mAccountingRow.mDim3AccountId,
                        mAccountingRow.mDim4AccountId,
                        mAccountingRow.mDim5AccountId,
                        mAccountingRow.mDim6AccountId,
                        0.0, 0.0);
            }
            catch (Exception e)
            {
                return new NetComResponse();
            }
        }

        @Override
        protected void onPostExecute(NetComResponse result)
        {
            if (mDestroyed)
                return;
            mProgress.dismiss();
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                // RESULT_OK tells the launching activity that the row was saved. The screen then
                // closes without redrawing.
                setResult(Activity.RESULT_OK);
                finish();
            }
            else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(InvCertAccounting.this, R.string.generic_networkerror,Toast.LENGTH_SHORT).show();
            }
            else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(InvCertAccounting.this);
            }
            else
            {
                if (!result.mResponseText.equals(""))
                    Toast.makeText(InvCertAccounting.this, result.mResponseText,Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(InvCertAccounting.this, R.string.generic_error,Toast.LENGTH_SHORT).show();
            }
        }
    }
    //endregion

    //region CLASSES
    private class InvDimAccountsAdapter
            extends RecyclerView.Adapter<InvDimAccountsAdapter.ViewHolder>
    {
        /**
         * Full list from the last fetch. setData keeps the caller's list object rather than
         * copying it.
         */
        private List<InvDimAccount> mAllDimAccounts;
        /**
         * The subset shown on screen. Adapter positions and click positions index this list, not
         * mAllDimAccounts.
         */
        private List<InvDimAccount> mFilteredDimAccounts;

        public InvDimAccountsAdapter()
        {
            mAllDimAccounts = new ArrayList<>();
            mFilteredDimAccounts = new ArrayList<>();
        }

        /**
         * Keeps accounts whose "number name" text contains the search text, ignoring case. For
         * example, "ren" and "40" both keep "4010 Rent". An empty search keeps every account.
         */
        public void updateBySearchString(String search)
        {
            // Guards against setData having been given null. In that case the filtered list is
            // left as it was.
            if (mAllDimAccounts != null && mFilteredDimAccounts != null)
            {
                // The filtered list is cleared and refilled in place, then the whole view is
                // redrawn, because positions can change in any way.
                mFilteredDimAccounts.clear();
                for (InvDimAccount account : mAllDimAccounts)
                    if (((account.mAccNr + " " + account.mAccName).toLowerCase())
                            .contains(search.toLowerCase()))
                        mFilteredDimAccounts.add(account);
                notifyDataSetChanged();
            }
        }

        public void setData(List<InvDimAccount> items)
        {
            // Replacing the full list always refilters with the current search text, so the
            // displayed subset matches what is typed.
            mAllDimAccounts = items;

            //Update by filter
            updateBySearchString(mFilterSearch.getText());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_invdimaccount, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            // Binds from the filtered list, matching the count that getItemCount reports.
            InvDimAccount invDimAccount = mFilteredDimAccounts.get(position);
            holder.mName.setText(invDimAccount.mAccNr + " " + invDimAccount.mAccName);
        }

        @Override
        public int getItemCount()
        {
            // Reports the size of the filtered list, or 0 if it is null.
            return mFilteredDimAccounts == null ? 0 : mFilteredDimAccounts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            BaseTextView mName;
            View mDividerBottom;

            public ViewHolder(View itemView)
            {
                super(itemView);
                mName = itemView.findViewById(R.id.rowinvdimaccount_name);
                mDividerBottom = itemView.findViewById(R.id.rowinvdimaccount_divider_bottom);

                itemView.setOnClickListener(view ->
                {
                    // NO_POSITION means the item is being removed or the list is mid-update, so
                    // the click is ignored and no stale entry is used.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    InvDimAccount selected = mFilteredDimAccounts.get(position);
                    // mSelectedDim still holds the dimension whose input opened the list. The
                    // picked account's name, number and id are copied into that dimension's fields
                    // of mAccountingRow.
                    switch (mSelectedDim)
                    {
                        case DIM1:
                            mAccountingRow.mDim1Name = selected.mAccName;
                            mAccountingRow.mDim1Nr = selected.mAccNr;
                            mAccountingRow.mDim1AccountId = selected.mAccId;
                            break;
                        case DIM2:
                            mAccountingRow.mDim2Name = selected.mAccName;
                            mAccountingRow.mDim2Nr = selected.mAccNr;
                            mAccountingRow.mDim2AccountId = selected.mAccId;
                            break;
                        case DIM3:
                            mAccountingRow.mDim3Name = selected.mAccName;
                            mAccountingRow.mDim3Nr = selected.mAccNr;
                            mAccountingRow.mDim3AccountId = selected.mAccId;
                            break;
                        case DIM4:
                            mAccountingRow.mDim4Name = selected.mAccName;
                            mAccountingRow.mDim4Nr = selected.mAccNr;
                            mAccountingRow.mDim4AccountId = selected.mAccId;
                            break;
                        case DIM5:
                            mAccountingRow.mDim5Name = selected.mAccName;
                            mAccountingRow.mDim5Nr = selected.mAccNr;
                            mAccountingRow.mDim5AccountId = selected.mAccId;
                            break;
                        case DIM6:
                            mAccountingRow.mDim6Name = selected.mAccName;
                            mAccountingRow.mDim6Nr = selected.mAccNr;
                            mAccountingRow.mDim6AccountId = selected.mAccId;
                            break;
                        default:
                            break;
                    }

                    // After a pick, the panel is closed and emptied like the close button does.
                    // updatePageData then shows the new account in its input.
                    mFilterView.setVisibility(View.GONE);
                    mFilterSearch.setText("");
                    mRecyclerViewAdapter.setData(new ArrayList<>());
                    updatePageData();
                });
            }
        }
    }
    //endregion
}
