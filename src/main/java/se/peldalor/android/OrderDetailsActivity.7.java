package se.peldalor.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import androidx.appcompat.widget.SwitchCompat;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_Sorting;

public class OrderDetailsActivity extends GarleLiaActivity implements
		ActionsMenuView.ActMenuInterface {

	private OrderEdit mOrder;

	// Grouppositions - used in the adapter
	private int groupPosArticles, groupPosTimes, groupPosExpense,
			groupPosChecklists, groupPosImages, groupPosPlanning;


	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater mInflater;

		@Override
		public Object getGroup(int groupPosition) {
			// The position itself stands in for the group object; all per-group data is looked up
			// through the groupPos fields.
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			// With no order there are no groups, so getGroupView is never asked for a row, and the
			// groupPos fields keep their previous values.
			if (mOrder == null)
				return 0;
			int groupcount = 0;
			// Besides returning the count, this method assigns every groupPos field. A disabled
			// section gets -1, which never equals a real group position, so it can never be
			// matched. Any code comparing against these fields depends on this method having run
			// since mOrder or its flags last changed.
			if (mOrder.mSTime) {
				groupcount++;
				// Sections are numbered in this fixed order (times, products, expense, checklists,
				// images, planning), counting only enabled ones. With only products and images
				// enabled, products gets 0 and images gets 1.
				groupPosTimes = groupcount - 1;
			} else {
				groupPosTimes = -1;
			}
			if (mOrder.mSProducts) {
				groupcount++;
				groupPosArticles = groupcount - 1;
			} else {
				groupPosArticles = -1;
			}
			if (mOrder.mSExpense) {
				groupcount++;
				groupPosExpense = groupcount - 1;
			} else {
				groupPosExpense = -1;
			}
			if (mOrder.mSChecklist) {
				groupcount++;
				groupPosChecklists = groupcount - 1;
			} else {
				groupPosChecklists = -1;
			}
			if (mOrder.mSImages) {
				groupcount++;
				groupPosImages = groupcount - 1;
			} else {
				groupPosImages = -1;
			}
			if (mOrder.mSPlanning) {
				groupcount++;
				groupPosPlanning = groupcount - 1;
			} else {
				groupPosPlanning = -1;
			}
			return groupcount;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Standard view recycling: inflate and cache child lookups only for a new view,
			// otherwise reuse the holder stored in the tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.row_order_header, null);
				holder = new ViewHolder();
				holder.mExpandImg = (ImageView) convertView.findViewById(R.id.orderdetails_row_header_expand_img);
				holder.mOrderHeader = (LinearLayout) convertView.findViewById(R.id.orderheader);
				holder.mHeaderDividerTop = (View) convertView.findViewById(R.id.orderdetails_header_divider_top);
				holder.mHeaderDividerBottom = (View) convertView.findViewById(R.id.orderdetails_header_divider_bottom);
				holder.mTxtOrderHeader = (BaseTextView) convertView.findViewById(R.id.txt_order_header);
				holder.mOrderRowAdd = (ImageView) convertView.findViewById(R.id.img_add_product);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Show bottom divider when expanded with children, or on the last group
			holder.mHeaderDividerBottom.setVisibility((isExpanded && getChildrenCount(groupPosition) > 0) || groupPosition == (getGroupCount() - 1) ? View.VISIBLE : View.GONE);

			if (isExpanded) {
				holder.mExpandImg.setImageResource(R.drawable.expand_arrow_up);
			} else {
				holder.mExpandImg.setImageResource(R.drawable.expand_arrow_down);
			}

			// Set listeners
			holder.mOrderRowAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each enabled section maps to one action-menu type and goes through the same
					// handler as the action menu, so both paths behave the same.
					ActMenuItem item = new ActMenuItem();

					if (groupPosition == groupPosTimes) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_ADD_TIME_REPORT;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosArticles) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_ADD_ORDER_ROW;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosExpense) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_EXPENSE;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosChecklists) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_ADD_CHECKLIST;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosImages) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_ADD_IMAGE;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosPlanning) {
						// not active
					}

				}
			});

			// Each branch also checks the section flag, so a stale position left by a hidden
			// section cannot pick it.
			if (groupPosition == groupPosTimes && mOrder.mSTime) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_timereporting));

				// INVISIBLE rather than GONE keeps the header layout the same width whether or not
				// adding is allowed, for example on a closed order.
				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosArticles && mOrder.mSProducts) {
				if (mOrder.mProductsCount > 0) {
					String.valueOf(mOrder.mProductsCount);
					getString(R.string.orderdetails_numberof);
				}
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_products));

				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosExpense && mOrder.mSExpense) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.menu_expense));

				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosChecklists && mOrder.mSChecklist) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_checklists));

				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosImages && mOrder.mSImages) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_images));

				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosPlanning && mOrder.mSPlanning) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_planning));

				// Planning never offers an add button, matching the empty branch in the click
				// handler.
				holder.mOrderRowAdd.setVisibility(View.INVISIBLE); // Not active
			}

			return convertView;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition * childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// The group id is the position, so ids stay stable only while the set of enabled
			// sections is unchanged.
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/*
		 * ViewHolder - store views here
		 */
		private class ViewHolder {
			//child views of row_order_header
			View mHeaderDividerTop, mHeaderDividerBottom;
			LinearLayout mOrderHeader;
			BaseTextView mTxtOrderHeader;
			ImageView mExpandImg;
			ImageView mOrderRowAdd;
			Space viewFirstItemSpacing;
			Space viewLastItemSpacing;

			//child views of row_order
			LinearLayout orderrow;

			//child views of row_order_checklist_item
			LinearLayout mChecklistRow;
			CheckBox mChecklistRowDelete;
			BaseTextView mChecklistRowText;

			//child views of row_order_planning_item
			LinearLayout mPlanningRow;
			BaseTextView mPlanningRowShiftTypeName, mPlanningRowPriority,
					mPlanningRowStartDate, mPlanningRowStopDate,
					mPlanningRowEstimatedTime, mPlanningRowRemainingTime;

			//child views of row_order_expense_report
			LinearLayout mExpenseRow;
			CheckBox mExpenseRowDelete;
			BaseTextView mExpenseRowDate, mExpenseRowAmount,
					mExpenseRowAmountInvoice;
			BaseTextView mExpenseRowTimeCode, mExpenseRowVat;
			ImageView mExpenseRowCommentImg;
			ImageView mExpenseRowAttachmentsImg;

			// child views of row_order_imagelistitem
			LinearLayout mImageRow;
			ImageView mImageRowImage;
			CheckBox mImageRowDelete;
			BaseTextView mImageRowDescription;

			// child views of row_order_filter_switch
			LinearLayout mTimeCodeRoot, mTimeDeviationCauseRoot;
			BaseTextView mTimeCode,  mTimeDeviationCause;

			// child views of row_time_editor
			LinearLayout mTimeRow;
			BaseTextView mTimeRowDate, mTimeRowTimeWorked, mTimeRowTimeInvoiced;
			CheckBox mTimeRowDelete;

            // child views of - FilterListView
			v4_Search mOrderRowsFilter;
			SwitchCompat mShowAllOrderRowsSwitch;
			BaseTextView mShowAllOrderRowsSwitchText;
			LinearLayout mShowAllOrderRowsSwitchFilterRoot;

			// Swipe functionality for order rows
			LinearLayout mLinearLayoutSwipe, mTextRow,
					mLinearTopSwipe, mLinearTopOrder;
			CheckBox mTextRowDelete, mOrderRowDelete;
			ImageView mOrderRowFinalDelivery;
			BaseTextView mTextRowText, mOrderRowProductNr, mOrderRowProductName,
					mOrderRowStockLoc,
					mOrderRowDeliveryNote, mOrderRowQuantity,
					mOrderRowFinalDeliveryText, mOrderRowQuantityToInvoice,
					mOrderTxtRemove, mOrderTxtClearlyMark, mOrderRowStatusText,
					mOrderRowStockLocTitle;
			LinearLayout mOrderRowStatusColor;
			RelativeLayout mRlTxtRemove, mRlClearlyMark;
			View mRowDividerBottom;

			//child views of v4_Sorting
			v4_Sorting mSorting;

		}
	}

	/**
	 * Modes for the detail view, covering deleting, viewing, marking rows done, copying or moving
	 * order rows, and changing a time row's date.
	 */
	public enum ModeEnum {
		DELETE, VIEW, MARK_ORDER_ROWS_DONE, COPY_ORDER_ROWS, MOVE_ORDER_ROWS, CHANGE_DATE_TIMEROW
	}

}
