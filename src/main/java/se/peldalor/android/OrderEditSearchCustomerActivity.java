/*
 * Lets the user search customers by the text in the search field and hands the tapped customer
 * back to the calling activity. Pressing search starts `doSearch`, which trims the field's text
 * and calls `NetCom.searchCustomers` off the main thread. On success, the returned vector replaces
 * `mCustomers` and the adapter is refreshed. Tapping a row puts "CustomerName" and "CustomerId"
 * into a result intent, sets `RESULT_OK` and finishes the activity. The adapter reads `mCustomers`
 * directly, so each search swaps the whole list.
 */
package se.peldalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Customer;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;

public class OrderEditSearchCustomerActivity extends GarleLiaActivity {

    private v4_Search mSearch;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private Vector<Customer> mCustomers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_ordereditsearchcustomer);
        super.setChildContext(this);
        setToolbarTitle(getString(R.string.customers_headertitle));

        mSearch = (v4_Search) findViewById(R.id.orderedit_search_customer_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.orderedit_search_customer_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerViewAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Starts empty so the list shows no rows until the first search succeeds.
        mCustomers = new Vector<>();

        setListeners();
    }

    private void setListeners() {
        mSearch.setListener(new v4_Search.SearchInputListener() {
            @Override
            public void searchClicked(String text) {
                // The text argument is ignored; `doSearch` reads the field itself when its
                // background work runs.
                new doSearch().executeWithFreshToken(OrderEditSearchCustomerActivity.this);
            }

            // Typing alone never starts a search; only the search action does.
            @Override
            public void textChanged(String text) {
                /* Do nothing */
            }

            @Override
            public void clearClicked() {
                /* Do nothing */
            }
        });
    }

    /**
     * This is the raw `RecyclerView.Adapter` type, so holders arrive as plain `ViewHolder` and
     * must be cast to `RowViewHolder` when bound.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing `false` takes layout params from the parent without attaching the row,
            // because `RecyclerView` attaches rows itself.
            View customerSelectView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ordereditsearchcustomer_row, parent, false);
            return new RowViewHolder(customerSelectView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            Customer customer = mCustomers.get(position);

            rowViewHolder.name.setText(customer.mName);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while `mCustomers` is null, so the list can still be laid out.
            return mCustomers != null ? mCustomers.size() : 0;
        }

        public class RowViewHolder extends RecyclerView.ViewHolder {
            BaseTextView name;
            public RowViewHolder(View itemView) {
                super(itemView);

                name = (BaseTextView) itemView.findViewById(R.id.ordereditsearchcustomer_row_name);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `getAdapterPosition` returns `NO_POSITION` while the row is being
                        // removed or the data has changed but layout has not caught up, and such a
                        // tap is ignored.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Customer customer = mCustomers.get(position);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("CustomerName", customer.mName);
                        returnIntent.putExtra("CustomerId", customer.mCustomerId);
                        // The caller receives `RESULT_OK` with both extras in its activity result;
                        // backing out without a tap returns no data.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * The generic `String` parameter goes unused; the query is read from `mSearch` in
     * `doInBackground`.
     */
    private class doSearch extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderEditSearchCustomerActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(String... data) {
            // Trimming keeps leading and trailing spaces out of the query; a blank field sends an
            // empty string.
            return new NetCom(OrderEditSearchCustomerActivity.this).searchCustomers(mSearch.getText().trim());
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            // Once the activity is destroyed, neither the dialog nor the list is touched.
            if(mDestroyed)return;

            mProgress.dismiss();
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The unchecked cast assumes a successful search always carries a
                // `Vector<Customer>`; the old list is dropped and every row is redrawn.
                mCustomers = (Vector<Customer>) result.mResponseObject;
                mAdapter.notifyDataSetChanged();
            } else {
                // A network failure gets a generic toast and an expired session opens login
                // selection. Other failures show the server's text, or a fixed message when it is
                // empty.
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderEditSearchCustomerActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderEditSearchCustomerActivity.this);
                } else {
                    if (!result.mResponseText.equals(""))
                        Toast.makeText(OrderEditSearchCustomerActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(OrderEditSearchCustomerActivity.this, R.string.createorder_fetchingcustomersfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
