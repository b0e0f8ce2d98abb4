package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.Vector;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderRow;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class OrderDetailsActivity extends GarleLiaActivity  implements ActionsMenuView.ActMenuInterface {

    public enum ModeEnum {
        DELETE,
        VIEW,
        MARK_ORDER_ROWS_DONE,
        COPY_ORDER_ROWS,
        MOVE_ORDER_ROWS,
        CHANGE_DATE_TIMEROW
    }

    private int mOrderId;
    private OrderEdit mOrder;

    private LinearLayout mWorkDescLayout;
    private BaseTextView mWorkDesc;
    private LinearLayout mWorkDescFull;

    private BaseExpandableListAdapter mAdapter;
    private ExpandableListView mCustomList;

    private BaseTextView mTaskDesc;
    private BaseTextView mProAdvice;
    private LinearLayout mLibreHeader;
    private LinearLayout mLayoutRoot;

    private v4_UserInput mWorkDescFullText;
    private Vector<String> mDownloadingImages;

    private Vector<Object> mOrderRowsChecked;
    private boolean mClearlyMark;
    private int mClearlyMarkOrderRowId;
    private boolean isReady;

    private int groupPosArticles;
    private int groupPosChecklists;
    private int groupPosImages;
    private int groupPosTimes;
    private int groupPosExpense;
    private int groupPosPlanning;

    public boolean isListRefreshed;

    /**
     * AsyncTask, fetches latest version of order edit
     *
     */
    private class doGetOrderEdit extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, false, false);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... orderId) {
            // Returns null when no user is logged in; onPostExecute then shows the generic
            // fetch-failed message.
            if ((Data.getInstance() == null) || (Data.getInstance().mUser == null)) {
                return null;
            } else {
                return new NetCom(OrderDetailsActivity.this).getOrderEdit(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId, mOrderId);
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // The activity may be gone by the time the fetch returns; touching its views or
            // dialogs then would fail.
            if (OrderDetailsActivity.this.mDestroyed
                    || OrderDetailsActivity.this.isFinishing())
                return;
            if (mProgress != null)
                mProgress.dismiss();
            if ((response != null)
                    && (response.mResponse == NetComResponse.NetComEnum.SUCCESS)) {
                // Checked against the order held before the response replaces it, so the flag is
                // only raised when rows were already shown and the list is being refreshed.
                if ((mOrder.mOrderRows != null)
                        && (mOrder.mOrderRows.size() > 0)) {
                    OrderDetailsActivity.this.isListRefreshed = true;
                }
                mOrder = (OrderEdit) response.mResponseObject;
                mOrderId = mOrder.mOrderId;
                // The order counts as ready only when mUserReadyState is 2.
                isReady = (mOrder.mUserReadyState == 2);

                updateHeader(mOrder);

                mAdapter.notifyDataSetChanged();

                if (mOrder.mHasWorkDesc) {
                    new doGetOrderWorkDescription().executeWithFreshToken(getApplicationContext());
                } else {
                    mWorkDescLayout.setVisibility(View.GONE);
                }

                // Only the first expanded group, in this order, is refetched; other expanded
                // groups keep their existing data.
                if (mCustomList.isGroupExpanded(groupPosTimes)) {
                    // Professional users load time rows, others load project time blocks.
                    if (Utility.getIsProfessional(OrderDetailsActivity.this)) {
                        new doGetTimeRows().executeWithFreshToken(getApplicationContext(), mOrderId);
                    } else {
                        new doGetProjectTimeBlocksForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
                    }
                } else if (mCustomList.isGroupExpanded(groupPosArticles)) {
                    new doGetOrderRows().executeWithFreshToken(getApplicationContext(), mOrderId);
                } else if (mCustomList.isGroupExpanded(groupPosExpense)) {
                    new doGetExpensesForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
                } else if (mCustomList.isGroupExpanded(groupPosChecklists)) {
                    new doGetChecklistRows().executeWithFreshToken(getApplicationContext(), mOrderId);
                } else if(mCustomList.isGroupExpanded(groupPosImages)) {
                    new doGetOrderThumbNails().executeWithFreshToken(getApplicationContext());
                }
                else if(mCustomList.isGroupExpanded(groupPosPlanning))
                    // Planning
                    new doGetPlanningData().executeWithFreshToken(getApplicationContext(), mOrderId);

                // The task description and advice views are only made visible here, never hidden,
                // so they keep a visibility set earlier when the fields are empty.
                if (mOrder.mIsLiber) {
                    mLibreHeader.setVisibility(View.VISIBLE);

                    if ((mOrder.mTaskDesc != null) && (!mOrder.mTaskDesc.equals("")))
                        mTaskDesc.setVisibility(View.VISIBLE);
                    if ((mOrder.mProAdvice != null) && (!mOrder.mProAdvice.equals("")))
                        mProAdvice.setVisibility(View.VISIBLE);
                }

            } else if ((response != null) && (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror,
                        Toast.LENGTH_LONG).show();
            } else if ((response != null) && (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if ((response != null) && (!response.mResponseText.equals(""))) {
                Toast.makeText(OrderDetailsActivity.this, response.mResponseText,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingorderfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Marks the whole order ready on the server and closes the activity on success.
     */
    private class doSetOrderReady extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_settingorderready), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            return new NetCom(OrderDetailsActivity.this).setOrderReady(orderId[0]);
        }

        protected void onPostExecute(NetComResponse result) {
            // Unlike the fetch task, only mDestroyed is checked here, not isFinishing.
            if (mDestroyed)
                return;
            mProgress.dismiss();

            // result is dereferenced without a null check, so NetCom.setOrderReady is expected to
            // always return a response.
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_settingorderreadyfinish, Toast.LENGTH_LONG).show();
                finish();
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_settingorderreadyfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * AsyncTask, will get users assigned to the current order
     *
     */
    private class getOrderCurrentUsers extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, "", false, false);
            mProgress.show();
        }

        /**
         * The varargs parameter is unused; mOrderId from the activity is sent instead.
         */
        protected NetComResponse doInBackground(Integer... measurementId) {
            if ((Data.getInstance() == null) || (Data.getInstance().mUser == null)) {
                return null;
            } else {
                return new NetCom(OrderDetailsActivity.this).
                        getOrderCurrentUsers(Data.getInstance().mUser.mUserId,
                                Data.getInstance().mUser.mRoleId,
                                Data.getInstance().mUser.mCompanyId,
                                mOrderId);
            }
        }

        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;
            if (mProgress != null)
                mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Vector orderUsers = (Vector) result.mResponseObject;

                AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.orderdetails_setorderready));

                View view = getLayoutInflater().inflate(R.layout.alertview_worker_markorderdone, null);
                ListView list = (ListView) view.findViewById(R.id.markorderdone_popup_list);
                list.setDividerHeight(0);
                MarkOrderDoneListAdapter adapter = new MarkOrderDoneListAdapter(OrderDetailsActivity.this, orderUsers);
                list.setAdapter(adapter);


                builder.setView(view);
                builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.setPositiveButton(getString(R.string.mark_done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new doSetOrderReady().executeWithFreshToken(getApplicationContext(), mOrderId);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles the current user's ready state on the order and stores the state returned by the
     * server.
     */
    private class toggleOrderWorkerDone extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, "", false, false);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... orderId) {
            if ((Data.getInstance() == null) || (Data.getInstance().mUser == null)) {
                return null;
            } else {
                return new NetCom(OrderDetailsActivity.this).
                        setOrderUserIsReady(Data.getInstance().mUser.mUserId,
                                Data.getInstance().mUser.mRoleId,
                                Data.getInstance().mUser.mCompanyId,
                                mOrderId);
            }
        }

        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;

            if (mProgress != null)
                mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                if (result.mResponseObject != null) {
                    // The server answers 1 for ready; any other integer means not ready.
                    isReady = (((Integer) result.mResponseObject) == 1);
                } else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * AsyncTask, saves full work desc to current order
     *
     */
    private class doSaveWorkDesc extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;
        String txtWorkDescFull;

        @Override
        protected void onPreExecute() {
            mProgress = new CustomDialog(OrderDetailsActivity.this);
            mProgress.setMessage(getString(R.string.generic_loading));
            mProgress.setCanceledOnTouchOutside(false);

            mProgress.show();

            // The keyboard is hidden before saving so it does not stay open over the restored
            // layout.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWorkDescFullText.getWindowToken(), 0);

            // The text is read on the UI thread here, because doInBackground must not touch views.
            if ((mWorkDescFullText != null) && (mWorkDescFullText.getText() != null))
                txtWorkDescFull = mWorkDescFullText.getText().toString();
        }

        protected NetComResponse doInBackground(Integer... params) {

            // Assumes a logged-in user; unlike the other tasks there is no null check on Data or
            // mUser.
            return new NetCom(OrderDetailsActivity.this).saveOrderWorkDescription(
                    Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId,
                    mOrder.mOrderId,
                    txtWorkDescFull);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;
            mProgress.dismiss();
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderedit_workdesc_saved, Toast.LENGTH_SHORT).show();

                mWorkDescFull.setVisibility(View.GONE);
                mLayoutRoot.setVisibility(View.VISIBLE);

                // Restores the single overflow menu item used by the normal order view.
                ArrayList<ToolbarMenuItem> menuItems = new ArrayList<ToolbarMenuItem>();
                menuItems.add(new ToolbarMenuItem(1, R.drawable.menu_open_dots));
                setToolbarMenuItems(menuItems);

                // The cached order and summary view are updated from the field instead of
                // refetching the order.
                mOrder.mWorkDesc = mWorkDescFullText.getText();
                mWorkDesc.setText(mOrder.mWorkDesc);
                // An emptied description hides the whole work description section.
                if(TextUtils.isEmpty(mOrder.mWorkDesc))
                    mWorkDescLayout.setVisibility(View.GONE);

            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderedit_workdesc_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks order rows done on the server, either the one clearly marked row or all checked rows,
     * then refetches the order.
     */
    private class setOrderRowsAsReady extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_settingorderready), false, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... params) {
            // Rows are sent as one comma-separated string of order row ids, e.g. checked rows with
            // ids 12, 15 and 20 give "12,15,20"; an empty checked list sends "".
            String selectedRows = "";
            // A single clearly marked row takes precedence over the checked rows, so the checked
            // list is ignored while mClearlyMark is set.
            if (mClearlyMark) {
                selectedRows = String.valueOf(mClearlyMarkOrderRowId);
            } else {

                for (int i = 0; i < mOrderRowsChecked.size(); i++) {
                    if (i == 0) {
                        selectedRows = String.valueOf(((OrderRow) mOrderRowsChecked.elementAt(i)).mOrderRowId);
                    } else {
                        selectedRows = selectedRows + "," + String.valueOf(((OrderRow) mOrderRowsChecked.elementAt(i)).mOrderRowId);
                    }
                }
            }
            return new NetCom(OrderDetailsActivity.this).setOrderRowsAsReady(mOrder.mOrderId, selectedRows);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;

            if (mProgress != null)
                mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Cleared before the refetch so images are downloaded again for the refreshed
                // order.
                mDownloadingImages.clear();
                getOrderEdit();
                Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_mark_orderrows_done_success, Toast.LENGTH_SHORT).show();
                // Only the multi-select flow leaves its selection mode; marking a single clearly
                // marked row keeps the current mode.
                if (!mClearlyMark)
                    setMode(ModeEnum.VIEW);
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
            }
            // Reset on every outcome, including failures, so the next call falls back to the
            // checked rows unless a row is clearly marked again.
            mClearlyMark = false;
        }
    }

}
