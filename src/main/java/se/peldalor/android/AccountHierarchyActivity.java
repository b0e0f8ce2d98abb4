/*
 * Lets the user pick one account hierarchy level from a searchable list and store it as a server
 * setting. On creation a background task fetches the levels for the cached user, role and company.
 * On success the adapter takes the list, preselects the first entry flagged as selected, and
 * filters it by the current search text. Typing refilters the list, tapping a row makes it the
 * single selection, and the save button sends that selection's id. After a successful save the
 * chosen level's name is written to the cached user and saved, and the screen closes.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AccountHierarchy;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;

/**
 * Both network tasks are inner classes, so they read the adapter's current selection and the
 * inherited mDestroyed flag directly instead of receiving them as parameters.
 */
public class AccountHierarchyActivity extends GarleLiaActivity {

    /**
     * Assigned in onCreate before the fetch starts, so both tasks' callbacks and the search
     * listener can reach it.
     */
    private AccountHierarchyAdapter mRecyclerViewAdapter;
    /**
     * Read by the adapter's setData, so text typed before the data arrives still filters the
     * fetched list.
     */
    private v4_Search mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounthierarchy);
        // the drawer's module taps go through the child context, as on the other screens
        setChildContext(this);

        setToolbarTitle(getString(R.string.accounthierarchy_title));

        // Created before the search listener is attached, because every text change calls straight
        // into this adapter.
        mRecyclerViewAdapter = new AccountHierarchyAdapter();

        mSearch = findViewById(R.id.accounthierarchy_search);
        mSearch.setListener(new SearchTextListener());

        RecyclerView rec = findViewById(R.id.accounthierarchy_recyclerview);
        rec.setHasFixedSize(false);
        rec.setLayoutManager(new LinearLayoutManager(this));
        rec.setAdapter(mRecyclerViewAdapter);

        v4_ActionButton saveBtn = findViewById(R.id.accounthierarchy_save);
        saveBtn.setListener(() -> saveSelectedId());

        // get data
        new GetAccountStringsFromHierarchyByUser().executeWithFreshToken(getApplicationContext(), new Void[0]);
    }

    /**
     * Without a selection, only a short toast is shown and no request is sent. The update task
     * reads the selection again on its worker thread, so a tap made in between changes the id that
     * gets saved.
     */
    private void saveSelectedId() {

        if (mRecyclerViewAdapter.getSelectedAccountHierarchy() != null) {
            new UpdateSettingAccountHierarchyId().executeWithFreshToken(getApplicationContext(), new Void[0]);
        } else Toast.makeText(this, getString(R.string.accounthierarchy_selection_required), Toast.LENGTH_SHORT).show();

    }

    /**
     * Keeps the full fetched list, the filtered list that is actually shown, and one selected
     * entry. The selection is held by object but matched by mId when drawing, so it stays selected
     * across refiltering even while its row is hidden.
     */
    private class AccountHierarchyAdapter  extends RecyclerView.Adapter<AccountHierarchyAdapter.ViewHolder> {

        private AccountHierarchy mSelectedAccountHierarchy = null;
        /**
         * Only these rows are displayed, and RecyclerView positions index into this list, not into
         * mAllAccountLevels.
         */
        private List<AccountHierarchy> mSearchAccountLevels = new ArrayList<>();
        /**
         * Replaced as a whole by setData, which stores the list object it is given.
         */
        private List<AccountHierarchy> mAllAccountLevels = new ArrayList<>();

        public AccountHierarchyAdapter() {
        }

        public AccountHierarchy getSelectedAccountHierarchy() {
            return mSelectedAccountHierarchy;
        }

        /**
         * Does a case-insensitive substring match on mName, so an empty search string keeps every
         * entry. For example, the search "Nor" keeps both "North" and "Snorre", because both
         * contain "nor" once lowercased.
         */
        public void updateBySearchString(String searchString) {

            mSearchAccountLevels.clear();

            for (AccountHierarchy accountHierarchy : mAllAccountLevels) {
                if (accountHierarchy.mName.toLowerCase().contains(searchString.toLowerCase())) {
                    mSearchAccountLevels.add(accountHierarchy);
                }
            }
            // A full refresh is used because filtering can add, drop or shift any number of rows.
            notifyDataSetChanged();
        }

        /**
         * The first entry flagged mSelected becomes the selection and the loop stops there. If no
         * entry is flagged, any earlier selection is kept.
         */
        public void setData(List<AccountHierarchy> accountHierarchies) {
            mAllAccountLevels = accountHierarchies;

            for (AccountHierarchy accountHierarchy : accountHierarchies) {
                if (accountHierarchy.mSelected) {
                    mSelectedAccountHierarchy = accountHierarchy;
                    break;
                }
            }

            // Reapplies the filter already typed, so the visible rows always match the search
            // field.
            updateBySearchString(mSearch.getText().toString());
        }

        @Override
        public AccountHierarchyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_accounthierarchy_row, parent, false);
            return new AccountHierarchyAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AccountHierarchy accountHierarchy = mSearchAccountLevels.get(position);

            holder.mName.setText(accountHierarchy.mName);

            // Every branch sets an icon because rows are recycled and could still show an earlier
            // row's check mark. With no selection, all rows show the empty circle.
            if (mSelectedAccountHierarchy != null) {
                if (accountHierarchy.mId.equals(mSelectedAccountHierarchy.mId)) {
                    holder.mCheckMark.setImageResource(R.drawable.icon_check_circle);
                } else holder.mCheckMark.setImageResource(R.drawable.icon_circle);
            } else {
                holder.mCheckMark.setImageResource(R.drawable.icon_circle);
            }
        }

        @Override
        public int getItemCount() {
            return mSearchAccountLevels == null ? 0 : mSearchAccountLevels.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            BaseTextView mName;
            ImageView mCheckMark;
            View mDividerBottom;

            public ViewHolder(final View itemView) {
                super(itemView);
                mName = itemView.findViewById(R.id.accounthierarchy_row_text);
                mCheckMark = itemView.findViewById(R.id.accounthierarchy_row_checkmark);
                mDividerBottom = itemView.findViewById(R.id.accounthierarchy_divider_bottom);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A holder that is no longer bound to an adapter position ignores the tap.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The row is taken from the filtered list, so it is the row the user
                        // actually saw. The full refresh then clears the check mark from the
                        // previously selected row.
                        mSelectedAccountHierarchy = mSearchAccountLevels.get(position);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Filtering follows textChanged alone, because the search and clear callbacks do nothing on
     * this screen.
     */
    private class SearchTextListener implements v4_Search.SearchInputListener {
        @Override
        public void searchClicked(String searchString) {

        }

        @Override
        public void textChanged(String searchString) {
            mRecyclerViewAdapter.updateBySearchString(searchString);
        }

        @Override
        public void clearClicked() {

        }
    }

    /**
     * Shows a progress dialog for the whole fetch and hands a successful result to the adapter.
     */
    private class GetAccountStringsFromHierarchyByUser extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(AccountHierarchyActivity.this, getString(R.string.generic_loading), false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... params) {

            // With no cached user, no request is made, and a bare NetComResponse goes through the
            // same checks in onPostExecute.
            if (Data.getInstance().mUser != null) {
                return new NetCom(AccountHierarchyActivity.this).getAccountStringsFromHierarchyByUser(
                        Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId
                );
            } else {
                return new NetComResponse();
            }
        }

        @Override
        protected void onPostExecute(final NetComResponse response) {

            // Returns early if the activity was destroyed while the request ran, so neither the
            // dialog nor any views are touched.
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            // An expired session goes to login before anything else. Otherwise, any server message
            // takes precedence over the generic network and error toasts.
            if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(AccountHierarchyActivity.this);
            } else {
                if (!TextUtils.isEmpty(response.mResponseText)) {
                    Toast.makeText(AccountHierarchyActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(AccountHierarchyActivity.this, getString(R.string.generic_networkerror), Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE) {
                    Toast.makeText(AccountHierarchyActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    // On success, the response object is cast unchecked to the list of levels.
                    List<AccountHierarchy> data = (List<AccountHierarchy>) response.mResponseObject;

                    mRecyclerViewAdapter.setData(data);

                } else {
                    Toast.makeText(AccountHierarchyActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Sends the selected level's id together with the cached user, role and company.
     */
    private class UpdateSettingAccountHierarchyId extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(AccountHierarchyActivity.this, getString(R.string.generic_loading), false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... params) {

            if (Data.getInstance().mUser != null) {
                // The selection is re-read here on the worker thread rather than captured when the
                // task was started.
                AccountHierarchy selected = mRecyclerViewAdapter.getSelectedAccountHierarchy();
                if (selected != null) {
                    return new NetCom(AccountHierarchyActivity.this).updateSettingAccountHierarchyId(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, selected.mId);
                } else {
                    return new NetComResponse();
                }
            } else {
                return new NetComResponse();
            }
        }

        @Override
        protected void onPostExecute(final NetComResponse response) {

            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(AccountHierarchyActivity.this);
            } else {
                if (!TextUtils.isEmpty(response.mResponseText)) {
                    Toast.makeText(AccountHierarchyActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(AccountHierarchyActivity.this, getString(R.string.generic_networkerror), Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE) {
                    Toast.makeText(AccountHierarchyActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    // The selection is read once more after the request. If it is null, an error
                    // is shown and the screen closes without touching the cached user.
                    AccountHierarchy selected = mRecyclerViewAdapter.getSelectedAccountHierarchy();
                    if (selected == null) {
                        Toast.makeText(AccountHierarchyActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    // Stores the level's display name, not its id, on the user and persists it
                    // through the user's own save.
                    Data.getInstance().mUser.mAHSV = selected.mName;
                    Data.getInstance().mUser.save(AccountHierarchyActivity.this);
                    finish();
                } else {
                    Toast.makeText(AccountHierarchyActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
