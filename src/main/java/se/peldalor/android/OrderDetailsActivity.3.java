package se.peldalor.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import java.util.HashMap;
import java.util.Vector;
import se.peldalor.android.objects.ChecklistRow;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.ExpenseRow;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderEditFieldSettings;
import se.peldalor.android.objects.OrderImage;
import se.peldalor.android.objects.OrderRow;
import se.peldalor.android.objects.PlanningRow;
import se.peldalor.android.objects.ProjectUseExtendedTimeRegistrationSetting;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeRow;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class OrderDetailsActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {

	private OrderEdit mOrder;
	private ProjectUseExtendedTimeRegistrationSetting mExtendedTimeRegistrationSetting;
	private OrderEditFieldSettings mOrderEditFieldSettings;
	private boolean mFromSchedule;

	private int mOrderId;

	private boolean mUpdateOrder;

	private v4_ActionButton mDelete;

	private LinearLayout mDeleteButtons;

	private Vector<Object> mDeleteMarked;

	private ModeEnum mModePrevious;
	private ModeEnum mModeCurrent;

	private BaseExpandableListAdapter mAdapter;

	private boolean openedOrderRow;

	private boolean openedTimeRow;

	private boolean openedChecklistRow;

	private boolean openedImageRow, openedPlanningRow, openedExpenseRow;

	private boolean openedFileExternally;

	private Vector<String> mDownloadingImages;

	private int selectedGroup, selectedChild;

	private Vector<TimeRow> mTimeRowsChecked;
	private Vector<Object> mOrderRowsChecked;//OrderRows and TextRows
	private boolean isAnimatingRightSwipeButtons = false;

	public enum ModeEnum {
        /**
         * Rows are marked by tapping and the marked rows can then be deleted.
         */
        DELETE,
        /**
         * Tapping a row opens it for editing.
         */
        VIEW,
        /**
         * Mode for marking order rows and text rows as done.
         */
        MARK_ORDER_ROWS_DONE,
        /**
         * Mode for copy all marked order rows
         */
        COPY_ORDER_ROWS,
        /**
         * Mode for moving all marked order rows
         */
        MOVE_ORDER_ROWS,
        /**
         * Mode for marking timerows which date user want changed
         */
        CHANGE_DATE_TIMEROW
    }

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause", "onPause");
	}

	/**
	 * The order is handed over through the Data singleton rather than the Intent. The edit screen
	 * reads this same object.
	 */
	private void goToOrderEdit() {
		Intent editOrder = new Intent(this, OrderEditActivity.class);
		Data.getInstance().mOrderEdit=mOrder;
		startActivity(editOrder);
	}

	/**
	 * While the swipe buttons are animating, taps are ignored so a swipe is not also taken as a
	 * row click.
	 */
	private void performChildClick(View v, int groupPosition, int childPosition) {
		if (isAnimatingRightSwipeButtons){
			return;
		}
		// In delete mode a tap toggles the first visible delete checkbox instead of opening the
		// row. Each row layout is expected to show exactly one of these checkboxes. Only
		// RelativeLayout rows are handled, and other views are ignored.
		if (mModeCurrent == ModeEnum.DELETE) {
			if (v instanceof RelativeLayout) {
				RelativeLayout rl = (RelativeLayout) v;
				CheckBox cbOr = (CheckBox) rl.findViewById(R.id.orderrowdelete);
				CheckBox cbTr = (CheckBox) rl.findViewById(R.id.textrowdelete);
				CheckBox cbTr2 = (CheckBox) rl.findViewById(R.id.timerowdelete);
				CheckBox cbTr3 = (CheckBox) rl.findViewById(R.id.checklistrowdelete);
				CheckBox cbTr4 = (CheckBox) rl.findViewById(R.id.imagerowdelete);
				CheckBox cbTr5 = (CheckBox) rl.findViewById(R.id.expenserowdelete);
				if (cbOr.getVisibility() == View.VISIBLE)
					cbOr.toggle();
				else if (cbTr.getVisibility() == View.VISIBLE)
					cbTr.toggle();
				else if (cbTr2.getVisibility() == View.VISIBLE)
					cbTr2.toggle();
				else if (cbTr3.getVisibility() == View.VISIBLE)
					cbTr3.toggle();
				else if (cbTr4.getVisibility() == View.VISIBLE)
					cbTr4.toggle();
				else if (cbTr5.getVisibility() == View.VISIBLE)
					cbTr5.toggle();
			}

		} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE || mModeCurrent == ModeEnum.COPY_ORDER_ROWS|| mModeCurrent == ModeEnum.MOVE_ORDER_ROWS) {
			if (v instanceof RelativeLayout) {
				RelativeLayout rl = (RelativeLayout) v;
				CheckBox cbOr = (CheckBox) rl.findViewById(R.id.orderrowdelete);
				CheckBox cbTr = (CheckBox) rl.findViewById(R.id.textrowdelete);
				if (cbOr.getVisibility() == View.VISIBLE)
					cbOr.toggle();
				else if (cbTr.getVisibility() == View.VISIBLE)
					cbTr.toggle();
			}

		} else
			editItem(groupPosition, childPosition);
	}

	/**
	 * Despite the name, this multiplies by density, converting dp to pixels. The 0.5 rounds to the
	 * nearest pixel; for example, 10 at density 1.5 gives 15, and 3 at density 1.5 gives 4.5 + 0.5
	 * = 5.
	 */
	public int GetDipsFromPixel(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A document opened in an external app needed its local copy until now. Once the user is
		// back, the temporary files are removed.
		if (openedFileExternally) {
			openedFileExternally = false;
			FilesUtil.removeAllFilesAndDirectory(this);
		}
		// The first resume after creation only arms mUpdateOrder, so the order is not fetched here
		// on that pass. Later resumes, such as returning from an edit screen, reload it. Opening
		// from the schedule reloads on every resume.
		if (mUpdateOrder || mFromSchedule) {
			// The download list is cleared before reloading so images of the previous load are not
			// treated as still downloading.
			mDownloadingImages.clear();
			getOrderEdit();
		}
		else {
			mUpdateOrder = true;
		}
	}

	@Override
	public void onDestroy() {
		// mDestroyed is set before cleanup so that background work finishing late can tell the
		// activity is gone.
		mDestroyed=true;
		FilesUtil.removeAllFilesAndDirectory(this);
		super.onDestroy();
	}

	/*
	 * Asks for confirmation and then deletes the order.
	 */
	private void deleteOrder() {
		if (mOrder == null) {
			return;
		}
		// Orders tied to a project get a three-way choice. "No" still deletes the order but passes
		// false, "Yes" passes true, and only "Cancel" leaves the order untouched. The flag is the
		// only difference between the two delete requests.
		if(mOrder.mProjectId > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.orderdetails_delete_order));
			builder.setMessage(getString(R.string.orderdetails_delete_order_projects_question));
			builder.setNegativeButton(getString(R.string.generic_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new doDeleteOrder(mOrderId, false).executeWithFreshToken(getApplicationContext());
						}
					});
			builder.setNeutralButton(getString(R.string.generic_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton(getString(R.string.generic_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new doDeleteOrder(mOrderId, true).executeWithFreshToken(getApplicationContext());
						}
					});
			builder.create().show();
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.orderdetails_delete_order));
			builder.setMessage(getString(R.string.orderdetails_delete_order_question));
			builder.setNegativeButton(getString(R.string.generic_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton(getString(R.string.generic_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new doDeleteOrder(mOrderId, false).executeWithFreshToken(getApplicationContext());
						}
					});
			builder.create().show();
		}
	}
	
	/*
	 * Opens the tapped adapter row for editing or viewing.
	 */
	private void editItem(int groupPosition, int childPosition) {
		selectedChild = childPosition;
		selectedGroup = groupPosition;
		Object obj = mAdapter.getChild(groupPosition, childPosition);
		Intent intent;

		//Clear any previous product search selections.
		Data.getInstance().mExternalProductPriceSearchMarked = null;
		Data.getInstance().mExternalProductPriceSearchSelected = null;
		Data.getInstance().mExternalProductSearchMarked = null;
		Data.getInstance().mExternalProductSearchSelected = null;
		Data.getInstance().mProductSearchMarked = null;
		Data.getInstance().mProductSearchSelected = null;

		if (obj instanceof OrderRow) {
			openedOrderRow = true;
			OrderRow row = (OrderRow) obj;
			// A product id of 0 marks a text row, which has its own editor. Household deduction
			// types 1 and 3 share one screen, told apart by PageType, and type 2 has its own
			// screen.
			if (row.mProductId == 0) {
				intent = new Intent(this, EditTextRowActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				intent.putExtra("Text", row.mText);
				intent.putExtra("stockId", row.mStockId);
				startActivity(intent);
			} else if (row.mHouseHoldDeductionType == 1) {
				intent = new Intent(this, ROTDeductionActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				intent.putExtra("PageType", ROTDeductionActivity.PageType.ROT.ordinal());
				startActivity(intent);
			} else if (row.mHouseHoldDeductionType == 2) {
				intent = new Intent(this, RUTDeductionActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				startActivity(intent);
			} else if (row.mHouseHoldDeductionType == 3) {
				intent = new Intent(this, ROTDeductionActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				intent.putExtra("PageType", ROTDeductionActivity.PageType.GREEN_TECH.ordinal());
				startActivity(intent);
			} else {
				intent = new Intent(this, EditOrderRowActivity.class);
				intent.putExtra("Amount", row.mAmount);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				intent.putExtra("ProductId", row.mProductId);
				intent.putExtra("ProductName", row.mProductName);
				intent.putExtra("ProductNr", row.mProductNr);
				intent.putExtra("Quantity", row.mQuantity);
				intent.putExtra("Text", row.mText);
				intent.putExtra("SumAmount", row.mSumAmount);
				intent.putExtra("Unit", row.mUnit);
				intent.putExtra("QuantityToInvoice", row.mQuantityToInvoice);
				intent.putExtra("FinalDelivery", row.mFinalDelivery);
				intent.putExtra("DeliveryNote", row.mDeliveryNote);
				intent.putExtra("SPartDelivery", mOrder.mSPartDelivery);
				intent.putExtra("IsReadOnly", row.mIsReadOnly);
				intent.putExtra("SAccounts", mOrder.mSAccounts);
				intent.putExtra("SWORQ", row.mSWORQ);
				intent.putExtra("IsTimeRow", row.mIsTimeRow);
				intent.putExtra("IsExpense", row.mIsExpense);
				intent.putExtra(Defines.ORDER_DETAIL_STOCK_ID, row.mStockId);
				intent.putExtra(Defines.ORDER_DETAIL_STOCK_LOCATION, mOrder.mShowStockLocation);
				// Professional users always see sales prices, while others follow the order's
				// setting.
				if (Utility.getIsProfessional(this))
					intent.putExtra("ShowSalesPrice", true);
				else
					intent.putExtra("ShowSalesPrice", mOrder.mShowSalesPrice);
				startActivity(intent);
			}

		} else if (obj instanceof TimeRow) {
			// In the change-date mode, tapping a time row does not open it.
			if (mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW)
				return;
			openedTimeRow = true;
			TimeRow row = (TimeRow) obj;
			// Professional users edit time rows in a native screen. Everyone else goes through a
			// Flutter route, and every value is passed as a string in the params map.
			if (Utility.getIsProfessional(this)) {
				intent = new Intent(this, EditTimeRowActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderClosed", mOrder.mClosed);
				// A date is passed only when the row has a non-empty date string.
				if(row.mDate != null && row.mDate.length() > 0) {
					intent.putExtra("Date", DateUtil.parseDateStringToDate(this, row.mDate));
				}
				intent.putExtra("DayId", row.mId);
				intent.putExtra("InvoiceTimeInMinutes", row.mInvoiceTimeInMinutes);
				intent.putExtra("ExternalNote", row.mExternalNote);
				intent.putExtra("InternalNote", row.mInternalNote);
				intent.putExtra("WorkTimeInMinutes", row.mWorkTimeInMinutes);
				intent.putExtra("TimeCodeId", row.mTimeCodeId);
				startActivity(intent);
			} else {
				HashMap<String, String> params = new HashMap<>();
				params.put("OrderId", String.valueOf(mOrderId));
				params.put("OrderClosed", String.valueOf(mOrder.mClosed));
				params.put("Id", String.valueOf(row.mId));
				params.put("TC", row.mTimeCodeName);
				params.put("TCId", row.mTimeCodeId);
				params.put("TDC", String.valueOf(row.mTDC));
				params.put("TDCId", String.valueOf(row.mTDCId));
				params.put("ECId", String.valueOf(row.mEmployeeChildId));
				params.put("ECName", row.mEmployeeChildName);
				params.put("IT", String.valueOf(row.mInvoiceTimeInMinutes));
				params.put("WT", String.valueOf(row.mWorkTimeInMinutes));
				params.put("Start", row.mStart);
				params.put("Stop", row.mStop);
				params.put("Note", row.mExternalNote);
				params.put("InternalNote", row.mInternalNote);
				params.put("Locked", String.valueOf(row.mLocked));
				params.put("Attested", String.valueOf(row.mAttested));

				if(row.mDate != null && row.mDate.length() > 0) {
					params.put("Date", DateUtil.dateFromDateStr(this, row.mDate));
				}
				this.goToFlutterRoute(this, Defines.FlutterRoute.ORDER_TIME_REGISTRATION, params, 0);
			}

		} else if (obj instanceof ChecklistRow) {
			openedChecklistRow = true;
			ChecklistRow row = (ChecklistRow) obj;
			intent = new Intent(this, ChecklistContentActivity.class);
			intent.putExtra("OrderId", mOrderId);
			intent.putExtra("CheckListHeadId", row.mCheckListHeadId);
			intent.putExtra("CheckListHeadRecordId", row.mCheckListHeadRecordId);
			intent.putExtra("CheckListName", row.mName);
			intent.putExtra("CheckListEditable", mOrder.mAChecklist);
			intent.putExtra("Dictionary", mOrder.mSDictionary);
			intent.putExtra("OrderClosed", mOrder.mClosed);
			startActivity(intent);
		} else if (obj instanceof OrderImage) {
			OrderImage oi = (OrderImage) obj;
			// Images open in the image editor. Other file types open through FilesUtil, and the
			// row only counts as opened when that succeeds, with success also recording whether an
			// external app was used.
			if (FilesUtil.isFileTypeImage(oi.mFileType)) {
				intent = new Intent(this, EditImageActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("ImageId", oi.mImageId);
				intent.putExtra("ImageType", oi.mType);
				intent.putExtra("IsFile", oi.mIsFile);
				// A missing order is treated as closed.
				intent.putExtra("OrderClosed", (mOrder == null || mOrder.mClosed));
				startActivity(intent);
				openedImageRow = true;
			} else {
				FilesUtil.FileUtilsListener listener = new FilesUtil.FileUtilsListener() {
					@Override
					public void success(boolean openedFileExternally) {
						openedImageRow = true;
						OrderDetailsActivity.this.openedFileExternally = openedFileExternally;
					}

					@Override
					public void cancelled() {
					}

					@Override
					public void error(String message) {
						Toast.makeText(OrderDetailsActivity.this, message, Toast.LENGTH_LONG).show();
					}
				};
				FilesUtil.openFile(this, listener, oi.mPath, oi.mFileType, getString(R.string.editimage_title_document));
			}
		} else if (obj instanceof PlanningRow) {
			openedPlanningRow = true;
			PlanningRow planningRow = (PlanningRow) obj;
			intent = new Intent(this, EditPlanningRowActivity.class);
			intent.putExtra("OrderId", mOrderId);
			intent.putExtra("PlanningRow", planningRow);
			intent.putExtra("CallingSourceIsMenu", false);
			intent.putExtra("OrderClosed", (mOrder == null || mOrder.mClosed));
			startActivity(intent);
		} else if (obj instanceof ExpenseRow) {
			openedExpenseRow = true;
			ExpenseRow row = (ExpenseRow) obj;
			intent = new Intent(this, ExpenseActivity.class);
			intent.putExtra("OrderId", mOrderId);
			intent.putExtra("PriceListInclusiveVat", mOrder.mPriceListInclusiveVat);
			intent.putExtra("ExpenseId", row.mId);
			startActivity(intent);
		}
	}

	/**
	 * The previous mode is kept before switching. Each marking mode empties its own selection
	 * list, so a new round of marking always starts with nothing selected.
	 */
	private void setMode(ModeEnum mode) {
		mModePrevious = mModeCurrent;
		mModeCurrent = mode;
		if (mModeCurrent == ModeEnum.DELETE) {
            mDelete.setText(getString(R.string.orderdetails_delete));
            mDeleteButtons.setVisibility(View.VISIBLE);
            mDeleteMarked.clear();
        } else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE || mModeCurrent == ModeEnum.COPY_ORDER_ROWS|| mModeCurrent == ModeEnum.MOVE_ORDER_ROWS){
            mDelete.setText(getString(R.string.generic_ok));
            mDeleteButtons.setVisibility(View.VISIBLE);
            mOrderRowsChecked.clear();
        } else if(mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW) {
            mDelete.setText(getString(R.string.generic_ok));
            mDeleteButtons.setVisibility(View.VISIBLE);
            mTimeRowsChecked.clear();
        } else {
            mDeleteButtons.setVisibility(View.GONE);
        }
		// The list is redrawn only when the mode actually changes, since the row layouts depend on
		// the mode.
		if(mModeCurrent != mModePrevious)
			mAdapter.notifyDataSetChanged();

	}

	/**
	 * Loads prerequisites one at a time before the order itself. Non-professional users first need
	 * the extended time registration setting, then everyone needs the field settings, and only
	 * when both are present is the order fetched. Each call starts one request, so the chain
	 * presumably resumes here once a prerequisite has been stored.
	 */
	private void getOrderEdit() {
		if(!Utility.getIsProfessional(this) && mExtendedTimeRegistrationSetting == null) {
			new getExtendedTimeRegistrationSetting().executeWithFreshToken(this);
		} else if(mOrderEditFieldSettings == null) {
			new doGetOrderEditFieldSettings().executeWithFreshToken(this);
		} else {
			new doGetOrderEdit().executeWithFreshToken(this, mOrderId);
		}
	}
}
