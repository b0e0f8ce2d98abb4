/*
 * Shows the logged-in employee's balances as name and value rows. Each time the screen comes
 * forward, onResume starts one of two background tasks that refresh the token first. When the
 * shared Data singleton has no employee, doGetEmployee runs first; it stores the employee there
 * and then starts doGetAccumulators. Otherwise doGetAccumulators starts directly. That task
 * refills mBalances in place and notifies EfficientAdapter, which reads the same list for its
 * count, items and rows, so the list is only touched on the UI thread in onPostExecute.
 */
package se.peldalor.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.BalanceItem;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * The balances module (module 21): lists the logged-in employee's accumulators (name and value)
 * from GetAccumulators. The call needs the employee id, so the employee is fetched first when
 * Data has none yet.
 */
public class BalanceActivity extends GarleLiaActivity {

    /**
     * Backing list for the adapter, refilled in place on each successful fetch.
     */
    private ArrayList<BalanceItem> mBalances;

    /**
     * Created once in onCreate and bound to the ListView. It keeps no copy of the data, so every
     * change to mBalances must be followed by notifyDataSetChanged.
     */
    private EfficientAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_balance);
        // Registers this activity as the context that the toasts below fetch through
        // getChildContext.
        setChildContext(this);

        showLeftMenuIcon();
        setToolbarTitle(getString(R.string.tab_balance));

        // The list must exist before the adapter is bound, because the ListView asks getCount for
        // its size right away. It starts empty, so no rows show until the first fetch returns.
        mBalances = new ArrayList<>();
        mAdapter = new EfficientAdapter(this);
        ListView list = (ListView) findViewById(R.id.balance_list);
        list.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The balances belong to the employee, so the employee is fetched first when missing and
        // its task chains into the balance fetch.
        if (Data.getInstance().mEmployee == null) {
            new doGetEmployee().executeWithFreshToken(getApplicationContext());
        } else {
            // This runs on every resume, so returning to the screen always refetches the balances.
            // The employee is fetched only once, while Data holds none.
            new doGetAccumulators().executeWithFreshToken(getApplicationContext());
        }
    }

    /**
     * Fetches the logged-in user's employee and then the balances.
     */
    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, but only while the activity is
         * still alive.
         */
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(BalanceActivity.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... notinuse) {
            // Without a logged-in user no request is made, and a bare NetComResponse goes to
            // onPostExecute instead.
            if (Data.getInstance().mUser == null) return new NetComResponse();
            return new NetCom(BalanceActivity.this).getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // The task can finish after the activity is destroyed. Returning here keeps the
            // dialog, toasts and chained task from touching it.
            if (mDestroyed) return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Stored in the shared singleton so later resumes skip this fetch. It must be set
                // before the next task starts, because that task's doInBackground reads mEmployee.
                Data.getInstance().mEmployee = (Employee) response.mResponseObject;
                new doGetAccumulators().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                // An expired session sends the user to login selection instead of showing an
                // error.
                Utility.openLoginSelection(BalanceActivity.this);
            } else {
                // A non-empty server message is shown in preference to the generic failure text.
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the balances of the employee in Data.
     */
    private class doGetAccumulators extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(BalanceActivity.this, getString(R.string.generic_loading), false, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... notinuse) {
            Data data = Data.getInstance();
            // Both the user and the employee are needed for the request; if either is missing, no
            // request is made.
            if (data.mUser == null || data.mEmployee == null) return new NetComResponse();
            return new NetCom(BalanceActivity.this).getAccumulators(data.mUser.mUserId, data.mUser.mRoleId, data.mUser.mCompanyId, data.mEmployee.mEmployeeId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Cleared first so a refresh replaces the list rather than appending to it.
                mBalances.clear();
                // The response object is cast to a list of BalanceItem, and addAll copies its
                // elements into the list the adapter reads.
                mBalances.addAll((List<BalanceItem>) response.mResponseObject);
                mAdapter.notifyDataSetChanged();
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(BalanceActivity.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getChildContext(), R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * One row per balance: its name and its value as the server formatted it.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Reads the activity's list directly, so the count is always the current fetch's size.
            return mBalances.size();
        }

        public BalanceItem getItem(int position) {
            return mBalances.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, since a row has no stable id of its own.
            return position;
        }

        private class ViewHolder {
            BaseTextView mName;
            BaseTextView mValue;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when the ListView offers no recycled view. The ViewHolder
            // tagged onto the view saves the two findViewById lookups when the view is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.balance_row, null);

                holder = new ViewHolder();
                holder.mName = (BaseTextView) convertView.findViewById(R.id.balance_row_name);
                holder.mValue = (BaseTextView) convertView.findViewById(R.id.balance_row_value);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both texts are set on every call, recycled or not, so a reused row never keeps an
            // earlier balance.
            BalanceItem item = getItem(position);
            holder.mName.setText(item.mName);
            holder.mValue.setText(item.mValue);

            return convertView;
        }
    }
}
