package se.peldalor.android;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Vector;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderRow;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeRow;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;

public class OrderDetailsActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {
	private int mOrderId;
	private OrderEdit mOrder;
	private Vector<OrderRow> mOrderRowsOrg;
	private Vector<String> mDownloadingImages;
	
	private ExpandableListView mCustomList;
	private BaseExpandableListAdapter mAdapter;
	private LinearLayout mWorkDescLayout;
	private BaseTextView mWorkDesc;
	public int previousRowPosition, currentRowPosition;
	
	//OrderRow filters
	private boolean mShowAllOrderRows;

	private boolean mStillOnActivity;
	private boolean openedOrderRow = false;
    private boolean openedTimeRow = false;
    private boolean scrollToSelectedPos = false;
    
    /**
     * All group positions start at 0, so until they are set every check here refers to the first
     * group.
     */
    private int groupPosPlanning=0, groupPosArticles=0, groupPosImages=0, groupPosExpense=0, groupPosChecklists=0;

    private Vector<TimeRow> mTimeRowsChecked; //Time rows to move to another date
    
    public enum ModeEnum {DELETE, VIEW, MARK_ORDER_ROWS_DONE, COPY_ORDER_ROWS, MOVE_ORDER_ROWS, CHANGE_DATE_TIMEROW}
    
    /**
     * Fetches the order's work description for the current user, role and company. It shows no
     * progress dialog.
     */
    private class doGetOrderWorkDescription extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetComResponse response = null;
			NetCom netco = new NetCom(OrderDetailsActivity.this);
			response = netco.getOrderWorkDescription(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId);
			return response;			
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			// Returns before touching views or mOrder if the activity was destroyed while the
			// request ran.
			if (mDestroyed) {
				return;
			}
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// The layout is only made visible once a description arrives. On failure it keeps
				// its current visibility.
				mOrder.mWorkDesc = (String) response.mResponseObject;
				mWorkDescLayout.setVisibility(View.VISIBLE);
				mWorkDesc.setText(mOrder.mWorkDesc);
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(OrderDetailsActivity.this);
			} else if (!response.mResponseText.equals("")) {
				Toast.makeText(OrderDetailsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingworkdescfailed, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Fetches the time rows for the order id passed to execute. It shows a progress dialog that
     * the user can cancel.
     */
    private class doGetTimeRows extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		
		@Override
		protected void onPreExecute() {			
			mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingtimerows), true, true);
			mProgress.show();
				
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetComResponse response;
			NetCom netco = new NetCom(OrderDetailsActivity.this);
			response = netco.getTimeRows(params[0]);
			return response;			
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			// The destroyed check comes before dismissing the progress dialog. After destruction
			// the dialog is left alone.
			if (mDestroyed) {
				return;
			}
			
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				mOrder.mTimeRows = (Vector<TimeRow>) response.mResponseObject;
				
				// The opened-row flag is used once. It becomes a scroll request for the adapter
				// redraw that follows.
				if(openedTimeRow){
					openedTimeRow = false;
					scrollToSelectedPos = true;
				}
				mAdapter.notifyDataSetChanged();
				
				// Only the first matching group is fetched here. That task's own onPostExecute
				// checks the remaining groups, so the fetches run one after another: order rows,
				// expenses, checklists, images, planning.
				if(mCustomList.isGroupExpanded(groupPosArticles) && mOrder.mOrderRows.size()==0){
                	//Trigger fetch of orderRows if that category is opened
            		new doGetOrderRows().executeWithFreshToken(getApplicationContext(), mOrderId);
            	}
				else if(mCustomList.isGroupExpanded(groupPosExpense) && mOrder.mExpenseRows.size()==0){
					//Trigger fetch of expenses if that category is opened now after fetching time rows
					new doGetExpensesForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
				else if(mCustomList.isGroupExpanded(groupPosChecklists) && mOrder.mChecklistRows.size()==0){
					//Trigger fetch of checklists if that category is opened now after fetching time rows
					new doGetChecklistRows().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
				else if(mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size()==0){
					//Trigger fetch of images if that category is opened now after fetching time rows
					new doGetOrderThumbNails().executeWithFreshToken(getApplicationContext());
				}
				else if(mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size()==0){
					//Trigger fetch of planning data if that category is opened now after fetching time rows
					new doGetPlanningData().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(OrderDetailsActivity.this);
			} else if (!response.mResponseText.equals("")) {
				Toast.makeText(OrderDetailsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingtimerowsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Fetches order rows for the given order. Whether all rows are requested depends on
     * mShowAllOrderRows at the time the request runs.
     */
    private class doGetOrderRows extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {			
			mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingorderrows), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetComResponse response;
			NetCom netco = new NetCom(OrderDetailsActivity.this);
			response = netco.getOrderRows(params[0], mShowAllOrderRows);
			return response;			
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// Stored before updateVisibleOrderRows is called, which runs with it in place. The
				// loop below then clears booleanEditRemove on the rows in mOrder.mOrderRows.
				mOrderRowsOrg = (Vector<OrderRow>) response.mResponseObject;  //Original rows as fetched from the server
				
				OrderRow row;
				updateVisibleOrderRows();
				for(int i=0; i<mOrder.mOrderRows.size(); i++){
					row = mOrder.mOrderRows.get(i);
					row.booleanEditRemove = false;
					mOrder.mOrderRows.set(i, row);
				}
				// Both positions are set to -1 so no row position from before the refresh carries
				// over to the new rows.
				previousRowPosition = -1;
				currentRowPosition = -1;
				
				// Same single-use handoff as for time rows: the flag is cleared and turned into a
				// scroll request.
				if(openedOrderRow){
					openedOrderRow = false;
					scrollToSelectedPos = true;
				}
				mAdapter.notifyDataSetChanged();
				
				// Continues the one-at-a-time chain started after time rows, skipping order rows.
				// A group is only fetched if it is expanded and still has no rows.
				if(mCustomList.isGroupExpanded(groupPosExpense) && mOrder.mExpenseRows.size()==0){
					//Trigger fetch of expenses if that category is opened now after fetching order rows
					new doGetExpensesForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
				else if(mCustomList.isGroupExpanded(groupPosChecklists) && mOrder.mChecklistRows.size()==0){
					//Trigger fetch of checklists if that category is opened now after fetching order rows
					new doGetChecklistRows().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
				else if(mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size()==0){
					//Trigger fetch of images if that category is opened now after fetching order rows
					new doGetOrderThumbNails().executeWithFreshToken(getApplicationContext());
				}else if(mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size()==0){
					//Trigger fetch of planning data if that category is opened now after fetching order rows
					new doGetPlanningData().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(OrderDetailsActivity.this);
			} else if (!response.mResponseText.equals("")) {
				Toast.makeText(OrderDetailsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingorderrowsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Downloads one thumbnail by path and attaches it to the order image with the same id.
     */
    private class DownloadImage extends AsyncTaskWithFreshToken<String, Void, Boolean> {
		private String mImageId;
		private String mPath;

		public DownloadImage(String imageId, String path) {
			mImageId = imageId;
			mPath = path;		
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				
				String fileUrl = FilesUtil.getFileUrlFromPath(mPath);
				
				boolean isDownloading = false;
				for (int j = 0; j < mDownloadingImages.size(); j++) {
					if (mDownloadingImages.get(j).equals(mImageId)) {
						isDownloading = true;
						// Setting j to the size ends the loop at the first match.
						j = mDownloadingImages.size();			
					}
				}
	
				if (!isDownloading) {
					// The id is recorded before the download starts, so a second request for the
					// same image returns false instead of downloading again. The id is never
					// removed here, so each image is fetched at most once per activity.
					mDownloadingImages.add(mImageId);
					InputStream is = (InputStream) new URL(fileUrl).getContent();
					// The stream is decoded straight into a Drawable and stored on the matching
					// image. If no image has this id, the drawable is dropped but true is still
					// returned.
					Drawable d = Drawable.createFromStream(is, "");
	
					for (int j = 0; j < mOrder.mOrderImages.size(); j++) {
						if (mOrder.mOrderImages.get(j).mImageId.equals(mImageId)) {
							mOrder.mOrderImages.get(j).mThumbDrawable = d;
							j = mOrder.mOrderImages.size();
						}
					}

					return true;

				} else {
					return false;
				}
			} catch (Exception e) {
				return false;	
			}
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			if (mDestroyed) {
				return;
			}
			
			if (result) {
				// The adapter is only refreshed while the user is still on this screen; the
				// drawable itself is already stored on the image.
				if (mStillOnActivity) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Moves every checked time row to mDate, one request per row, and then refreshes the order.
	 */
	private class MoveSelectedProjectTimeBlockToDate extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private Date mDate;
		private CustomDialog mProgress;

		public MoveSelectedProjectTimeBlockToDate(Date date) {
			mDate = date;
			
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			NetComResponse response = new NetComResponse();
			
			//Move the checked time rows one at a time
			while (mTimeRowsChecked.size() > 0) {
				TimeRow tr = mTimeRowsChecked.get(0);
				mTimeRowsChecked.remove(0);
				
				response = new NetCom(OrderDetailsActivity.this).moveProjectTimeBlockToDate(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, tr.mId, mDate);
				if (response.mResponse != NetComResponse.NetComEnum.SUCCESS) {
					//Abort if not success
					break;
				}
			}
			
	
			// Holds only the result of the last request. For example, if three rows are checked
			// and the second fails, this is the second row's failure and the third row is never
			// sent.
			return response;
	    }
	
		@Override
		protected void onPostExecute(NetComResponse result) {
			// isFinishing is checked as well, so no dialog or refresh starts while the activity is
			// closing.
			if (mDestroyed || isFinishing()) {
				return;
			}
			if (mProgress != null) {
				mProgress.dismiss();
			}
			
			// The view mode is restored before the result is checked, so every outcome leaves the
			// selection mode. That includes a session timeout.
			setMode(ModeEnum.VIEW);
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				//Refresh the order details
				getOrderEdit();
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				
				//Refresh anyway
				getOrderEdit();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(OrderDetailsActivity.this);
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				
				//Refresh anyway
				getOrderEdit();
			} else {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				
				//Refresh anyway
				getOrderEdit();
			}
		}
	}

}
