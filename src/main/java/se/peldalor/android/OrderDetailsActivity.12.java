package se.peldalor.android;

import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;
import java.util.Vector;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.ChecklistRow;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.ExpenseRow;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderImage;
import se.peldalor.android.objects.OrderRow;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeRow;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.ActionsMenuView;

public class OrderDetailsActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {
	private OrderEdit mOrder;
	private int mOrderId;
    private Vector<OrderRow> mOrderRowsOrg;
	private BaseExpandableListAdapter mAdapter;
	private Vector<Object> mDeleteMarked;
    private Vector<Object> mDeleteDeleted;
    private boolean mRemoveOrderItem;

	public enum HeaderTypes { TimeReport, Articles }

	//Deletes a row and updates the screen and any orderedit objects still marked for delete
	private class doDelete extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private DeleteEnum mDeleteMode;
		private CustomDialog mProgress;

		public doDelete(final DeleteEnum DeleteMode) {
			mDeleteMode = DeleteMode;
		}

		@Override
		protected void onPreExecute() {
			if(mDeleteMode == DeleteEnum.SINGLE) {
				mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_deletingrow), true, true);
			}
			else {
				mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_deletingrows), true, true);
			}
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			NetComResponse res = null;
			//when a row is passed, only that row is deleted. The deleted object is added to separate collection
			if(params.length > 1 && params[1] != null) {
				Object curObj = params[1];
				if(curObj instanceof OrderRow) res = new NetCom(OrderDetailsActivity.this).deleteOrderRow(Integer.parseInt(params[0].toString()), ((OrderRow)curObj).mOrderRowId);
				else if(curObj instanceof TimeRow) {
					if(Utility.getIsProfessional(OrderDetailsActivity.this)) {
						// For professional users a time row is not deleted by a delete call. It is
						// saved again with zero values and empty text under the same id, date and
						// time code.
						res = new NetCom(OrderDetailsActivity.this).saveTimeRow(Integer.parseInt(params[0].toString()), ((TimeRow)curObj).mId, ((TimeRow)curObj).mDate, 0, 0, "", ((TimeRow)curObj).mTimeCodeId);
					}
					else res = new NetCom(OrderDetailsActivity.this).deleteProjectTimeBlock(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, ((TimeRow)curObj).mId);
				}
				else if(curObj instanceof ChecklistRow) res = new NetCom(OrderDetailsActivity.this).deleteOrderChecklist(Integer.parseInt(params[0].toString()), String.valueOf(((ChecklistRow)curObj).mCheckListHeadRecordId));
				else if(curObj instanceof OrderImage) res = new NetCom(OrderDetailsActivity.this).deleteImage(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, ((OrderImage)curObj).mImageId);
				else if(curObj instanceof ExpenseRow) res = new NetCom(OrderDetailsActivity.this).deleteExpense(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, ((ExpenseRow)curObj).mId);

				// The deleted object is recorded in mDeleteDeleted so onPostExecute knows to
				// refresh the list. It is also taken out of the order collections here, because
				// this path returns before the shared removal loop below.
				if(res.mResponse == NetComResponse.NetComEnum.SUCCESS) {
					mDeleteDeleted.add(curObj);
					// When mRemoveOrderItem is set, the marked list is left as it is for this
					// call. The flag is then cleared after every successful single delete, so it
					// affects only one delete.
					if(!mRemoveOrderItem && mDeleteMarked.contains(curObj)) {  //remove from delete marked list
                        mDeleteMarked.remove(curObj);
                    }
                    mRemoveOrderItem = false;
                    //remove from order collections
                    if(curObj instanceof OrderRow) {
                        mOrder.mOrderRows.remove(((OrderRow)curObj));
                        // Order rows are also kept in mOrderRowsOrg, so both copies must drop the
                        // row.
                        mOrderRowsOrg.remove(((OrderRow)curObj));
                    }
                    else if(curObj instanceof TimeRow) mOrder.mTimeRows.remove(((TimeRow)curObj));
                    else if(curObj instanceof ChecklistRow) mOrder.mChecklistRows.remove(((ChecklistRow)curObj));
                    else if(curObj instanceof OrderImage) mOrder.mOrderImages.remove(((OrderImage) curObj));
                    else if(curObj instanceof ExpenseRow) mOrder.mExpenseRows.remove(((ExpenseRow) curObj));
                }
				return res;
			}
			//execute delete for all marked objects
			//loop until something gives result failure or all are deleted
			//index 0 is used since each deleted object is removed from the marked list
			while((res == null || res.mResponse == NetComResponse.NetComEnum.SUCCESS) && mDeleteMarked.size() > 0) {
				Object curObj = mDeleteMarked.get(0);
				if(curObj instanceof OrderRow) res = new NetCom(OrderDetailsActivity.this).deleteOrderRow(Integer.parseInt(params[0].toString()), ((OrderRow)curObj).mOrderRowId);
				else if(curObj instanceof TimeRow) {
					if(Utility.getIsProfessional(OrderDetailsActivity.this)) {
						// Same rule as the single-row path: professional users clear the time row
						// through a save with zero values.
						res = new NetCom(OrderDetailsActivity.this).saveTimeRow(Integer.parseInt(params[0].toString()), ((TimeRow)curObj).mId, ((TimeRow)curObj).mDate, 0, 0, "", ((TimeRow)curObj).mTimeCodeId);
					}
					else res = new NetCom(OrderDetailsActivity.this).deleteProjectTimeBlock(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, ((TimeRow)curObj).mId);
				}
				else if(curObj instanceof ChecklistRow) res = new NetCom(OrderDetailsActivity.this).deleteOrderChecklist(Integer.parseInt(params[0].toString()), String.valueOf(((ChecklistRow)curObj).mCheckListHeadRecordId));
				else if(curObj instanceof OrderImage) res = new NetCom(OrderDetailsActivity.this).deleteImage(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, ((OrderImage)curObj).mImageId);
				else if(curObj instanceof ExpenseRow) res = new NetCom(OrderDetailsActivity.this).deleteExpense(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, ((ExpenseRow)curObj).mId);

				if(res.mResponse == NetComResponse.NetComEnum.SUCCESS) {
					mDeleteDeleted.add(curObj);
                    // Only the head is removed, and only on success, so the next pass always works
                    // on the oldest object still marked.
                    mDeleteMarked.remove(0);
                }
			}

            // Objects are removed from the order collections only after the network loop ends.
            // This way mDeleteMarked is the only list changed while the loop runs.
            for(Object deletedObj: mDeleteDeleted) {
                //remove deleted objects from order collections
                if(deletedObj instanceof OrderRow) {
                    mOrder.mOrderRows.remove(((OrderRow) deletedObj));
                    mOrderRowsOrg.remove(((OrderRow) deletedObj));
                }
                else if(deletedObj instanceof TimeRow) mOrder.mTimeRows.remove(((TimeRow) deletedObj));
                else if(deletedObj instanceof ChecklistRow) mOrder.mChecklistRows.remove(((ChecklistRow) deletedObj));
                else if(deletedObj instanceof OrderImage) mOrder.mOrderImages.remove(((OrderImage) deletedObj));
                else if(deletedObj instanceof ExpenseRow) mOrder.mExpenseRows.remove(((ExpenseRow) deletedObj));
            }

			return res;
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			// After the activity is destroyed, nothing is dismissed or refreshed, and
			// mDeleteDeleted is not cleared.
			if(mDestroyed) return;

			mProgress.dismiss();
			// The adapter is refreshed only when something was actually deleted. The list is then
			// cleared so the next run starts empty.
			if(mDeleteDeleted.size() > 0) mAdapter.notifyDataSetChanged();
			mDeleteDeleted.clear();
			updateDeleteButton();

			// On a partial batch failure, the rows that were deleted are still refreshed above,
			// while the message reflects the response that stopped the loop.
			if(result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				if(mDeleteMode == DeleteEnum.SINGLE) Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_deletesinglefinish, Toast.LENGTH_LONG).show();
				else Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_deletemultifinish, Toast.LENGTH_LONG).show();
			}
			else if(result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			else if(result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) Utility.openLoginSelection(OrderDetailsActivity.this);
			else if(!result.mResponseText.equals("")) Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			else {
				if(mDeleteMode == DeleteEnum.SINGLE) Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_deletingrowfailed, Toast.LENGTH_LONG).show();
				else Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_deletingrowsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Picks only the wording of the progress dialog and the toasts. What gets deleted depends on
	 * whether a row is passed in params[1].
	 */
	private enum DeleteEnum {
		MULTIPLE, SINGLE
	}
}
