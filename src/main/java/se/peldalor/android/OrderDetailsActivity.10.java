package se.peldalor.android;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Vector;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderUser;
import se.peldalor.android.objects.ProjectUseExtendedTimeRegistrationSetting;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeRow;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;

public class OrderDetailsActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {
    private ExpandableListView mCustomList;
    private ProjectUseExtendedTimeRegistrationSetting mExtendedTimeRegistrationSetting;

    private int mOrderId;

    private OrderEdit mOrder;
    private boolean openedTimeRow;
    private boolean openedChecklistRow;
    private boolean openedImageRow;
    private boolean openedPlanningRow;
    private boolean openedExpenseRow;

    private BaseExpandableListAdapter mAdapter;
    private int groupPosArticles = 0;
    private int groupPosExpense = 0;
    private int groupPosChecklists = 0;
    private int groupPosImages = 0;
    private int groupPosPlanning = 0;

    private boolean scrollToSelectedPos;

    /**
     * Loads the planning rows for mOrderId and is the last step of the fetch chain, so it starts
     * no further fetch after success.
     */
    private class doGetPlanningData extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingplanning), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            // The activity's mOrderId is sent; the Integer passed to executeWithFreshToken is not
            // read here.
            return netcom.getPlanningData(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            // The activity may be gone by the time the reply arrives, so return before touching
            // the dialog, the adapter or any view.
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The whole list is replaced, not merged, so a repeated fetch never produces
                // duplicate rows.
                mOrder.mPlanningRow = (Vector) result.mResponseObject;

                // The opened flag is consumed once the data is in, turning into a single request
                // to scroll to the selected position on the next redraw.
                if (openedPlanningRow) {
                    openedPlanningRow = false;
                    scrollToSelectedPos = true;
                }

                mAdapter.notifyDataSetChanged();
            }
            else {
                // Failures are checked in a fixed order: network, then expired session (back to
                // login), then the server's own text, then a generic message as the last resort.
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingimagesfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads order image thumbnails and, if the planning group is expanded, chains on to the
     * planning fetch.
     */
    private class doGetOrderThumbNails extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingimages), true, true);
            mProgress.show();

        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            // The last argument is passed as a fixed 3 to the thumbnail request.
            return netcom.getOrderThumbNails(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, 3);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mOrder.mOrderImages = (Vector) result.mResponseObject;

                if (openedImageRow) {
                    openedImageRow = false;
                    scrollToSelectedPos = true;
                }

                mAdapter.notifyDataSetChanged();

                // Planning is fetched here whenever its group is expanded, even if it already
                // holds rows.
                if (mCustomList.isGroupExpanded(groupPosPlanning)) {
                    doGetPlanningData fetch = new doGetPlanningData();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
            }
            else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingimagesfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads checklist rows, then continues the chain with images or planning if those groups are
     * expanded and still empty.
     */
    private class doGetChecklistRows extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingchecklistrows), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            return netcom
                    .getChecklists(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mOrder.mChecklistRows = (Vector) result.mResponseObject;

                if (openedChecklistRow) {
                    openedChecklistRow = false;
                    scrollToSelectedPos = true;
                }

                mAdapter.notifyDataSetChanged();

                // Only one follow-up fetch is started. That fetch continues the chain in its own
                // onPostExecute, so the requests run one after another rather than in parallel.
                if (mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size() == 0) {
                    doGetOrderThumbNails fetch = new doGetOrderThumbNails();
                    fetch.executeWithFreshToken(getApplicationContext());
                }
                else if (mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size() == 0) {
                    doGetPlanningData fetch = new doGetPlanningData();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
            }
            else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingchecklistrowsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The first fetch of the chain. Time rows load first, then the first expanded and still-empty
     * group from articles, expenses, checklists, images and planning, in that order.
     */
    private class doGetProjectTimeBlocksForOrder extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingtimerows), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            // Unlike the other fetches, this one reads the order id from the argument, so it must
            // be started with the id as its first parameter.
            return netcom.getProjectTimeBlocksForOrder(orderId[0]);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The server result is stored unchecked as a Vector of TimeRow; any other element
                // type fails only when a row is read.
                mOrder.mTimeRows = (Vector<TimeRow>) result.mResponseObject;

                // When extended time registration is off and the order is closed, every time row
                // is locked so it cannot be edited. With no setting loaded, the rows keep the lock
                // state they arrived with.
                if (mExtendedTimeRegistrationSetting != null && !mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration && mOrder.mClosed) {
                    for (TimeRow tr: mOrder.mTimeRows)
                        tr.mLocked = true;
                }

                if (openedTimeRow) {
                    openedTimeRow = false;
                    scrollToSelectedPos = true;
                }

                // The adapter is refreshed before the next fetch starts, so the time rows show
                // while the next group is still loading.
                mAdapter.notifyDataSetChanged();

                // The group position fields start at 0, so these checks only hit the intended
                // groups once the positions have been set.
                if (mCustomList.isGroupExpanded(groupPosArticles) && mOrder.mOrderRows.size() == 0) {
                    doGetOrderRows fetch = new doGetOrderRows();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
                else if (mCustomList.isGroupExpanded(groupPosExpense) && mOrder.mExpenseRows.size() == 0) {
                    doGetExpensesForOrder fetch = new doGetExpensesForOrder();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
                else if (mCustomList.isGroupExpanded(groupPosChecklists) && mOrder.mChecklistRows.size() == 0) {
                    doGetChecklistRows fetch = new doGetChecklistRows();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
                else if (mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size() == 0) {
                    doGetOrderThumbNails fetch = new doGetOrderThumbNails();
                    fetch.executeWithFreshToken(getApplicationContext());
                }
                else if (mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size() == 0) {
                    doGetPlanningData fetch = new doGetPlanningData();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
            }
            else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingtimerowsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads expense rows, then continues the chain with checklists, images or planning.
     */
    private class doGetExpensesForOrder extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            // Unlike the other fetches, this progress dialog has no message text.
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, "", true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            return netcom.getExpensesForOrder(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
                    mOrderId);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Expenses arrive as an ArrayList, while the other groups use a Vector.
                mOrder.mExpenseRows = (ArrayList) result.mResponseObject;

                if (openedExpenseRow) {
                    openedExpenseRow = false;
                    scrollToSelectedPos = true;
                }

                mAdapter.notifyDataSetChanged();

                if (mCustomList.isGroupExpanded(groupPosChecklists) && mOrder.mChecklistRows.size() == 0) {
                    doGetChecklistRows fetch = new doGetChecklistRows();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
                else if (mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size() == 0) {
                    doGetOrderThumbNails fetch = new doGetOrderThumbNails();
                    fetch.executeWithFreshToken(getApplicationContext());
                }
                else if (mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size() == 0) {
                    doGetPlanningData fetch = new doGetPlanningData();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
            }
            else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Deletes one order and closes the activity on success. It carries its own order id, which
     * shadows the activity's mOrderId inside this class.
     */
    private class doDeleteOrder extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;
        private int mOrderId;
        private boolean mDeleteProjects;

        /**
         * deleteProjects is passed through to the server call unchanged.
         */
        public doDeleteOrder(int id, boolean deleteProjects) {
            mOrderId = id;
            mDeleteProjects = deleteProjects;
        }

        @Override
        protected void onPreExecute() {
            // The two false arguments here differ from the true, true passed by the fetch tasks'
            // progress dialogs.
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... ignoredParams) {
            // With no user session, no request is sent and a bare NetComResponse is returned, so
            // onPostExecute goes through its failure branches.
            if ((Data.getInstance() == null) || (Data.getInstance().mUser == null)) {
                return new NetComResponse();
            }

            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            return netcom.deleteOrder(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId,
                    mDeleteProjects);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            // mProgress is checked for null before dismissing, which the fetch tasks do not do.
            if (mProgress != null) {
                mProgress.dismiss();
            }

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The activity only closes after the server confirms; on any failure it stays open
                // and shows a short toast.
                finish();
            }
            else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            }
            else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            }
            else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lists the order's workers and shows for each whether they have marked the order done. A
     * worker counts as done exactly when mReadyDate is non-empty.
     */
    private class MarkOrderDoneListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Vector<OrderUser> mData;
        private Context mContext;

        public MarkOrderDoneListAdapter(Context context, Vector<OrderUser> data) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        @Override
        public OrderUser getItem(int position) {
            return mData.get(position);
        }

        /**
         * Every row reports id 0, so the list cannot tell rows apart by id.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled. A new view is inflated only when none is offered, and its child
            // views are cached in a ViewHolder tag to avoid repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.alertview_worker_markorderdone_row, null);

                holder = new ViewHolder();
                holder.txtName = (BaseTextView) convertView.findViewById(R.id.markorderdonerow_name);
                holder.txtDone = (BaseTextView) convertView.findViewById(R.id.markorderdonerow_status);
                holder.txtDate = (BaseTextView) convertView.findViewById(R.id.markorderdonerow_date);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrderUser row = mData.get(position);

            holder.txtName.setText(row.mName);

            // The date is formatted even when mReadyDate is empty, so the formatter must accept an
            // empty string.
            holder.txtDate.setText(DateUtil.lShortDateCustomFromDateStr(OrderDetailsActivity.this, row.mReadyDate));
            // Both branches set the text colour, because a recycled view may still carry the
            // colour from its previous row.
            if (TextUtils.isEmpty(row.mReadyDate)) {
                holder.txtDone.setText(R.string.orderdetails_markdone_popup_row_not_done);
                holder.txtDone.setTextColor(mContext.getResources().getColor(R.color.v4_status_red));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.v4_status_red));
            }
            else {
                holder.txtDone.setText(R.string.orderdetails_markdone_popup_row_done);
                holder.txtDone.setTextColor(mContext.getResources().getColor(R.color.v4_text));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.v4_text));
            }

            return convertView;

        }

        private class ViewHolder {
            BaseTextView txtName;
            BaseTextView txtDone;
            BaseTextView txtDate;
        }
    }

}
