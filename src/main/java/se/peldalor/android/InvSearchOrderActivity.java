/*
 * Lets the user search orders by customer and order number, optionally limited to one project, and
 * pick at most one result to return to the caller. The project comes from the "ProjectId" extra.
 * When it is positive, an "only connected orders" checkbox is shown checked and a search runs at
 * once. Every press of the search button starts a SearchOrder task with the current inputs. A
 * successful search replaces the adapter's rows and clears the selection, and tapping a row
 * toggles it as the single selection. The done button returns the selected row as
 * "SelectedOrderRow" with RESULT_OK when one exists, and finishes either way.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.InvOrderRow;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class InvSearchOrderActivity extends GarleLiaActivity {
    // Input
    private int mProjectId;

    // Layout
    private SearchOrderAdapter mRecyclerViewAdapter;
    private LinearLayout mSearchOnlyConnectedOrdersRoot;
    private CheckBox mSearchOnlyConnectedOrdersCheckBox;
    private v4_UserInput mCustomerInput;
    private v4_UserInput mOrderNumberInput;
    private v4_ActionButton mSearchButton;
    private v4_ActionButton mDoneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContext(this);
        setContentView(R.layout.activity_invsearchorder);
        setToolbarTitle(getString(R.string.invsearchorder_title));

        // Layout
        mSearchOnlyConnectedOrdersRoot = findViewById(R.id.invsearchorder_only_connected_orders_root);
        mSearchOnlyConnectedOrdersCheckBox = findViewById(R.id.invsearchorder_only_connected_orders_checkbox);
        mCustomerInput = findViewById(R.id.invsearchorder_customer_input);
        mOrderNumberInput = findViewById(R.id.invsearchorder_ordernumber_input);
        mSearchButton = findViewById(R.id.invsearchorder_search_button);
        mDoneButton = findViewById(R.id.invsearchorder_savebutton);

        // Orders
        mRecyclerViewAdapter = new SearchOrderAdapter();
        RecyclerView recyclerView = findViewById(R.id.invsearchorder_recyclerview);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mRecyclerViewAdapter);

        // Fetch data
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or key yields 0, which the rest of the code treats as having no project
        // to filter by.
        mProjectId =  (bundle != null && bundle.containsKey("ProjectId")) ? bundle.getInt("ProjectId") : 0;

        // With a project, the checkbox row is shown checked and the first search runs immediately
        // with whatever the inputs currently hold. Without one, the row is hidden, the box stays
        // unchecked, and nothing is fetched until the user presses search.
        if (mProjectId > 0) {
            mSearchOnlyConnectedOrdersRoot.setVisibility(View.VISIBLE);
            mSearchOnlyConnectedOrdersCheckBox.setChecked(true);
            new SearchOrder(mProjectId, mCustomerInput.getTextTrimmed(), mOrderNumberInput.getTextTrimmed()).executeWithFreshToken(this, new Boolean[]{});
        } else {
            mSearchOnlyConnectedOrdersRoot.setVisibility(View.GONE);
            mSearchOnlyConnectedOrdersCheckBox.setChecked(false);
        }

        setListeners();
    }

    private void setListeners() {
        mSearchButton.setListener(() -> {
            mCustomerInput.clearInputFocus();
            mOrderNumberInput.clearInputFocus();

            // The project id is sent only while the box is checked, and Math.max turns a negative
            // id into 0. For example, mProjectId 12 sends 12 when checked and 0 when unchecked,
            // while mProjectId -3 sends 0 either way.
            int projectId = mSearchOnlyConnectedOrdersCheckBox.isChecked() ? Math.max(mProjectId, 0) : 0;
            new SearchOrder(projectId, mCustomerInput.getTextTrimmed(), mOrderNumberInput.getTextTrimmed()).executeWithFreshToken(this, new Boolean[]{});
        });

        mDoneButton.setListener(() -> {
            // The result is set only when a row is selected. Otherwise the activity finishes
            // without calling setResult, so the caller receives Android's default cancelled result
            // with no data.
            if (mRecyclerViewAdapter.getSelectedOrderRow() != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("SelectedOrderRow", mRecyclerViewAdapter.getSelectedOrderRow());
                setResult(Activity.RESULT_OK, returnIntent);
            }
            finish();
        });
    }

    /**
     * Called after every selection change and every new data set, so the enabled state tracks
     * whether a row is currently selected.
     */
    private void updateDoneButton() {
        mDoneButton.setEnabled(mRecyclerViewAdapter.getSelectedOrderRow() != null);
    }

    private class SearchOrderAdapter extends RecyclerView.Adapter<SearchOrderAdapter.ViewHolder> {
        /**
         * Stays null until the first successful search. getItemCount reports zero rows for null,
         * so nothing is bound before then.
         */
        private List<InvOrderRow> mOrderRows;
        /**
         * At most one row is selected at a time. Matching is by mOrderId rather than by object
         * identity.
         */
        private InvOrderRow mSelectedOrderRow;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mCheckBoxImg;
            public BaseTextView mName;

            public ViewHolder(View itemView) {
                super(itemView);

                mCheckBoxImg = itemView.findViewById(R.id.invsearchorderrow_checkbox_img);
                mName = itemView.findViewById(R.id.invsearchorderrow_name);

                itemView.setOnClickListener(view -> {
                    // Get order
                    int position = getAdapterPosition();
                    // getAdapterPosition can return NO_POSITION while the adapter's data is being
                    // changed and not yet laid out, and such a click is ignored instead of
                    // indexing the list with it.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    InvOrderRow orderRow = mOrderRows.get(position);

                    // Tapping the selected row clears the selection, and tapping any other row
                    // replaces it. The full notifyDataSetChanged redraws every row, so the
                    // previously checked row's image is also reset.
                    if (mSelectedOrderRow != null && mSelectedOrderRow.mOrderId == orderRow.mOrderId) {
                        mSelectedOrderRow = null;
                    } else {
                        mSelectedOrderRow = orderRow;
                    }

                    updateDoneButton();
                    notifyDataSetChanged();
                });
            }
        }

        public SearchOrderAdapter() {
            super();
            mOrderRows = null;
            mSelectedOrderRow = null;
        }

        public InvOrderRow getSelectedOrderRow() {
            return mSelectedOrderRow;
        }

        public void setData(List<InvOrderRow> orderRows) {
            mOrderRows = orderRows;
            // Each new result set starts with no selection, so the done button cannot return a row
            // from an earlier search.
            mSelectedOrderRow = null;
            updateDoneButton();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ViewHolder(inflater.inflate(R.layout.invsearchorder_row, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            InvOrderRow orderRow = mOrderRows.get(position);
            viewHolder.mName.setText(orderRow.mOrderNumber + " " + orderRow.mCustomerName);

            // The image is set in both branches because holders are reused. A recycled holder
            // would otherwise keep the checked image of whatever order it showed before.
            if (mSelectedOrderRow != null && orderRow.mOrderId == mSelectedOrderRow.mOrderId) {
                viewHolder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_checked_black_new_large);
            } else {
                viewHolder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_unchecked_black_new_large);
            }
        }

        @Override
        public int getItemCount() {
            return mOrderRows == null ? 0 : mOrderRows.size();
        }
    }

    /**
     * Async task used to search orders from service
     */
    private class SearchOrder extends AsyncTaskWithFreshToken<Boolean, Void, NetComResponse> {
        private CustomDialog mProgress;
        private int mProjectId;
        private String mCustomer;
        private String mOrderNumber;

        public SearchOrder(int projectId, String customer, String orderNumber) {
            mProjectId = projectId;
            mCustomer = customer;
            mOrderNumber = orderNumber;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the request and dismissed in onPostExecute, unless the
            // activity has been destroyed by then.
            mProgress = Utility.createProgressDialog(InvSearchOrderActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Boolean... unused) {
            // Without a logged-in user, the task returns a default NetComResponse without calling
            // the service. onPostExecute then handles it according to its mResponse value.
            if (Data.getInstance().mUser == null) return new NetComResponse();

            // The request sends the user, role and company ids from Data together with the project
            // id, order number and customer given to the constructor. The project id is 0 when the
            // connected-orders filter is off.
            return new NetCom(InvSearchOrderActivity.this)
                    .searchOrder(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                            Data.getInstance().mUser.mCompanyId, mProjectId, mOrderNumber, mCustomer);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse netComResponse) {
            if (mDestroyed) return;

            mProgress.dismiss();

            if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The done button becomes visible only after a search succeeds. The unchecked cast
                // relies on a successful response carrying an ArrayList of InvOrderRow.
                mDoneButton.setVisibility(View.VISIBLE);
                mRecyclerViewAdapter.setData((ArrayList<InvOrderRow>) netComResponse.mResponseObject);
            } else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(InvSearchOrderActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(InvSearchOrderActivity.this);
            } else {
                // A non-empty message from the server is shown as is. Otherwise a generic error
                // text is used.
                if (!netComResponse.mResponseText.equals("")) {
                    Toast.makeText(InvSearchOrderActivity.this, netComResponse.mResponseText, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(InvSearchOrderActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
