package se.peldalor.android;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import java.util.ArrayList;
import java.util.Vector;
import se.peldalor.android.objects.ChecklistRow;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.ExpenseRow;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderImage;
import se.peldalor.android.objects.OrderRow;
import se.peldalor.android.objects.PlanningRow;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeRow;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_Sorting;

public class OrderDetailsActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {

	private enum DeleteEnum {
		MULTIPLE,
		SINGLE
	}

	public enum ModeEnum {
		DELETE,
		VIEW,
		MARK_ORDER_ROWS_DONE,
		COPY_ORDER_ROWS,
		MOVE_ORDER_ROWS,
		CHANGE_DATE_TIMEROW
	}

	private int mCurrentProductSortType = 0;
	private OrderEdit mOrder;
	private int mOrderId;
	private BaseExpandableListAdapter mAdapter;
	private Vector<Object> mDeleteMarked; // Contains Order products, time rows and order images, when deleting orders
	private Vector<Object> mOrderRowsChecked; // Contains Order products (OrderRow), during copy / multiple times done mode
	private Vector<TimeRow> mTimeRowsChecked;
	private Vector<String> mDownloadingImages;  // Contains order image ID:s
	private ModeEnum mModeCurrent;
	private boolean mShowAllOrderRows;
	private String mOrderRowsFilterString;
	private float downX;
	private float upX;
	private float downY;
	private float upY;
	public int openRowPosition;
	public int previousRowPosition;
	public boolean isListRefreshed;
	private boolean mRemoveOrderItem;
	private boolean mClearlyMark;
	private int mClearlyMarkOrderRowId;

	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.orderdetails_item_new, null);
				holder = new ViewHolder();
				holder.mRowDividerBottom = convertView.findViewById(R.id.orderdetails_row_divider_bottom);
				holder.mSorting = (v4_Sorting) convertView.findViewById(R.id.orderdetails_row_sort);
				holder.mOrderRowsFilter = (v4_Search) convertView.findViewById(R.id.orderdetails_order_rows_search);
				holder.mShowAllOrderRowsSwitchFilterRoot = convertView.findViewById(R.id.orderdetails_show_all_order_rows_switch_filter_root);
				holder.mShowAllOrderRowsSwitch = (SwitchCompat) convertView.findViewById(R.id.orderdetails_show_all_order_rows_switch);
				holder.mShowAllOrderRowsSwitchText = (BaseTextView) convertView.findViewById(R.id.orderdetails_show_all_order_rows_switch_text);
				holder.orderrow = (LinearLayout) convertView.findViewById(R.id.orderrow);
				holder.mOrderRowDelete = (CheckBox) convertView.findViewById(R.id.orderrowdelete);
				holder.mOrderRowProductName = (BaseTextView) convertView.findViewById(R.id.orderrowproductname);
				holder.mOrderRowProductNr = (BaseTextView) convertView.findViewById(R.id.orderrowproductnr);
				holder.mOrderRowQuantity = (BaseTextView) convertView.findViewById(R.id.orderrowquantity);
				holder.mTextRow = (LinearLayout) convertView.findViewById(R.id.textrow);
				holder.mTextRowDelete = (CheckBox) convertView.findViewById(R.id.textrowdelete);
				holder.mTextRowText = (BaseTextView) convertView.findViewById(R.id.textrowtext);
				holder.mTimeRow = (LinearLayout) convertView.findViewById(R.id.timerow);
				holder.mTimeRowDate = (BaseTextView) convertView.findViewById(R.id.timerowdate);
				holder.mTimeRowDelete = (CheckBox) convertView.findViewById(R.id.timerowdelete);
				holder.mTimeRowTimeInvoiced = (BaseTextView) convertView.findViewById(R.id.timerowtimeinvoiced);
				holder.mTimeRowTimeWorked = (BaseTextView) convertView.findViewById(R.id.timerowtimeworked);
				holder.mTimeCodeRoot = (LinearLayout) convertView.findViewById(R.id.timerowtimecode_root);
				holder.mTimeCode = (BaseTextView) convertView.findViewById(R.id.timerowtimecode);
				holder.mTimeDeviationCauseRoot = (LinearLayout) convertView.findViewById(R.id.timerowdeviationcause_root);
				holder.mTimeDeviationCause = (BaseTextView) convertView.findViewById(R.id.timerowdeviationcause);
				holder.mChecklistRow = (LinearLayout) convertView.findViewById(R.id.checklistrow);
				holder.mChecklistRowText = (BaseTextView) convertView.findViewById(R.id.checklistrow_text);
				holder.mChecklistRowDelete = (CheckBox) convertView.findViewById(R.id.checklistrowdelete);
				holder.mImageRow = (LinearLayout) convertView.findViewById(R.id.imagerow);
				holder.mLinearTopSwipe = (LinearLayout) convertView.findViewById(R.id.linear_top_swipe);
				holder.mImageRowDescription = (BaseTextView) convertView.findViewById(R.id.imagedescription);
				holder.mImageRowImage = (ImageView) convertView.findViewById(R.id.imageimage);
				holder.mImageRowDelete = (CheckBox) convertView.findViewById(R.id.imagerowdelete);
				holder.mOrderRowStatusColor = (LinearLayout) convertView.findViewById(R.id.orderrowstatuscolor);
				holder.mOrderRowStatusText = (BaseTextView) convertView.findViewById(R.id.orderrowstatustext);
				holder.mOrderRowDeliveryNote = (BaseTextView) convertView.findViewById(R.id.orderrowdeliverynote);
				holder.mOrderRowQuantityToInvoice = (BaseTextView) convertView.findViewById(R.id.orderrowquantitytoinvoice);
				holder.mOrderRowFinalDelivery = (ImageView) convertView.findViewById(R.id.orderrowfinaldelivery);
				holder.mOrderRowFinalDeliveryText = (BaseTextView) convertView.findViewById(R.id.orderrowfinaldeliverytext);
				holder.mPlanningRow = (LinearLayout) convertView.findViewById(R.id.planningrow);
				holder.mPlanningRowShiftTypeName = (BaseTextView) convertView.findViewById(R.id.planningrow_shift_type_name);
				holder.mPlanningRowStartDate = (BaseTextView) convertView.findViewById(R.id.planningrow_start_date);
				holder.mPlanningRowStopDate = (BaseTextView) convertView.findViewById(R.id.planningrow_stop_date);
				holder.mPlanningRowEstimatedTime = (BaseTextView) convertView.findViewById(R.id.planningrow_estimated_time);
				holder.mPlanningRowRemainingTime = (BaseTextView) convertView.findViewById(R.id.planningrow_remaining_time);
				holder.mPlanningRowPriority = (BaseTextView) convertView.findViewById(R.id.planningrow_priority);
				holder.mLinearLayoutSwipe = (LinearLayout) convertView.findViewById(R.id.linear_layout_swipe);
				holder.mLinearTopOrder = (LinearLayout) convertView.findViewById(R.id.linear_top_order);
				holder.mOrderTxtClearlyMark = (BaseTextView) convertView.findViewById(R.id.txt_clearly_mark);
				holder.mOrderTxtRemove = (BaseTextView) convertView.findViewById(R.id.txt_remove);
				holder.mRlClearlyMark = (RelativeLayout) convertView.findViewById(R.id.rl_clearly_mark);
				holder.mRlTxtRemove = (RelativeLayout) convertView.findViewById(R.id.rl_txt_remove);
				holder.viewLastItemSpacing = (Space) convertView.findViewById(R.id.view_last_item_spacing);
				holder.viewFirstItemSpacing = (Space) convertView.findViewById(R.id.view_first_item_spacing);
				holder.mOrderRowStockLocTitle = (BaseTextView) convertView.findViewById(R.id.orderrow_stocklocation_title);
				holder.mOrderRowStockLoc = (BaseTextView) convertView.findViewById(R.id.orderrow_stocklocation);
				holder.mExpenseRow = (LinearLayout) convertView.findViewById(R.id.expenserow);
				holder.mExpenseRowDate = (BaseTextView) convertView.findViewById(R.id.txt_expense_date);
				holder.mExpenseRowAmount = (BaseTextView) convertView.findViewById(R.id.txt_expense_amount);
				holder.mExpenseRowAmountInvoice = (BaseTextView) convertView.findViewById(R.id.txt_expense_amount_invoice);
				holder.mExpenseRowVat = (BaseTextView) convertView.findViewById(R.id.txt_expense_vat);
				holder.mExpenseRowTimeCode = (BaseTextView) convertView.findViewById(R.id.txt_expense_timecode);
				holder.mExpenseRowDelete = (CheckBox) convertView.findViewById(R.id.expenserowdelete);
				holder.mExpenseRowAttachmentsImg = (ImageView) convertView.findViewById(R.id.img_expense_attachments);
				holder.mExpenseRowCommentImg = (ImageView) convertView.findViewById(R.id.img_expense_comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views keep the listeners from the row they last showed; these are cleared
			// before the row is rebound so a touch or a switch change during rebinding cannot act
			// on the old row's item.
			holder.orderrow.setOnTouchListener(null);
			holder.mTextRow.setOnTouchListener(null);
			// Clearing this listener before setChecked below matters: otherwise setting the switch
			// to mShowAllOrderRows while binding would fire the old listener and reload the order.
			holder.mShowAllOrderRowsSwitch.setOnCheckedChangeListener(null);

			// Every row type shares one inflated layout; the item's class decides which sub-layout
			// is shown, so all of them are hidden first and one is made visible further down.
			final Object item = getChild(groupPosition, childPosition);
			holder.viewLastItemSpacing.setVisibility(View.VISIBLE);
			if (isLastChild(groupPosition, childPosition)) {
				holder.mRowDividerBottom.setVisibility(View.GONE);
			} else {
				holder.mRowDividerBottom.setVisibility(View.VISIBLE);
			}
			// The first child of the order-row group is the header (sorting, filter, totals), so
			// the top spacing is dropped only there.
			if (childPosition == 0 && item instanceof OrderRow) {
				holder.viewFirstItemSpacing.setVisibility(View.GONE);
			} else {
				holder.viewFirstItemSpacing.setVisibility(View.VISIBLE);
			}

			// Reset every optional part to GONE because a recycled view may still show the parts
			// of a different row type from its last use.
			holder.mOrderRowDelete.setVisibility(View.GONE);
			holder.orderrow.setVisibility(View.GONE);
			holder.mTextRow.setVisibility(View.GONE);
			holder.mTextRowDelete.setVisibility(View.GONE);
			holder.mTimeRow.setVisibility(View.GONE);
			holder.mTimeRowDelete.setVisibility(View.GONE);
			holder.mChecklistRow.setVisibility(View.GONE);
			holder.mChecklistRowDelete.setVisibility(View.GONE);
			holder.mShowAllOrderRowsSwitchFilterRoot.setVisibility(View.GONE);
			holder.mImageRow.setVisibility(View.GONE);
			holder.mPlanningRow.setVisibility(View.GONE);
			holder.mImageRowDelete.setVisibility(View.GONE);
			holder.mOrderRowDeliveryNote.setVisibility(View.GONE);
			holder.mOrderRowFinalDelivery.setVisibility(View.GONE);
			holder.mOrderRowQuantityToInvoice.setVisibility(View.GONE);
			holder.mOrderRowFinalDeliveryText.setVisibility(View.GONE);
			holder.mExpenseRow.setVisibility(View.GONE);
			holder.mExpenseRowDate.setVisibility(View.GONE);
			holder.mExpenseRowDelete.setVisibility(View.GONE);

			// Click listeners are set again on each bind because they capture groupPosition and
			// childPosition, which change when the view is recycled.
			holder.orderrow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mTextRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mTimeRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mExpenseRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mImageRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mPlanningRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mChecklistRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});

			// Each checkbox listener captures this row's item. In DELETE mode it fills
			// mDeleteMarked; in the copy, move or mark-done modes it fills mOrderRowsChecked
			// instead, so one checkbox serves every selection mode.
			holder.mOrderRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mModeCurrent == ModeEnum.DELETE) {
						// Remove first in case added before
						if (mDeleteMarked.contains(item)) {
							mDeleteMarked.remove(item);
						}
						if (isChecked) {
							mDeleteMarked.add(item);
						}
						updateDeleteButton();
					} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE //Action marked as done for order rows only
							|| mModeCurrent == ModeEnum.COPY_ORDER_ROWS
							|| mModeCurrent == ModeEnum.MOVE_ORDER_ROWS) {

						// Remove first in case added before
						if (mOrderRowsChecked.contains(item)) {
							mOrderRowsChecked.remove(item);
						}
						if (isChecked) {
							mOrderRowsChecked.add(item);
						}
					}
				}
			});
			holder.mTextRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mModeCurrent == ModeEnum.DELETE) {
						// Remove first in case added before
						if (mDeleteMarked.contains(item)) {
							mDeleteMarked.remove(item);
						}
						if (isChecked) {
							mDeleteMarked.add(item);
						}
						updateDeleteButton();
					} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE //Action marked as done for order rows only
							|| mModeCurrent == ModeEnum.COPY_ORDER_ROWS
							|| mModeCurrent == ModeEnum.MOVE_ORDER_ROWS) {

						// Remove first in case added before
						if (mOrderRowsChecked.contains(item)) {
							mOrderRowsChecked.remove(item);
						}
						if (isChecked) {
							mOrderRowsChecked.add(item);
						}
					}
				}
			});

			holder.mTimeRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// In CHANGE_DATE_TIMEROW mode the time-row checkbox selects rows for a date
					// change and not for deletion; every other mode puts the row in mDeleteMarked.
					if (mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW) {
						if (item instanceof TimeRow) {
							final TimeRow timerow = (TimeRow) item;
							// Remove first in case added before
							if (mTimeRowsChecked.contains(timerow)) {
								mTimeRowsChecked.remove(timerow);
							}
							if (isChecked) {
								mTimeRowsChecked.add(timerow);
							}
						}
					} else {
						// Remove first in case added before
						if (mDeleteMarked.contains(item)) {
							mDeleteMarked.remove(item);
						}
						if (isChecked) {
							mDeleteMarked.add(item);
						}
					}
					// Called in both branches, so the delete button is refreshed after a
					// date-change selection as well.
					updateDeleteButton();
				}
			});

			holder.mExpenseRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Remove first in case added before
					if (mDeleteMarked.contains(item)) {
						mDeleteMarked.remove(item);
					}
					if (isChecked) {
						mDeleteMarked.add(item);
					}
					updateDeleteButton();
				}
			});

			holder.mChecklistRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only in delete mode
					if (mModeCurrent == ModeEnum.DELETE) {
						// Remove first in case added before
						if (mDeleteMarked.contains(item)) {
							mDeleteMarked.remove(item);
						}
						if (isChecked) {
							mDeleteMarked.add(item);
						}
						updateDeleteButton();
					}
				}
			});

			holder.mImageRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Remove first in case added before
					if (mDeleteMarked.contains(item)) {
						mDeleteMarked.remove(item);
					}
					if (isChecked) {
						mDeleteMarked.add(item);
					}
					updateDeleteButton();
				}
			});

			Drawable drawable = getResources().getDrawable(R.drawable.listitem_bg);
			convertView.setBackgroundDrawable(drawable);
			// The swipe actions (clearly mark, remove) are used only in group 1; the other groups
			// keep the swipe layer hidden.
			if (groupPosition!=1){
				holder.mLinearLayoutSwipe.setVisibility(View.INVISIBLE);
			}

			if (item instanceof OrderRow) {
				String sumString = "";
				// Child 0 of the order-row group is drawn as the header with sorting, filter,
				// show-all switch and totals rather than as an order row.
				if (childPosition==0) {
					holder.mSorting.setVisibility(View.VISIBLE);
					holder.mShowAllOrderRowsSwitchFilterRoot.setVisibility(View.VISIBLE);
					// Sorting and filtering are enabled only in VIEW mode, so the set of visible
					// rows cannot change while rows are being selected.
					holder.mShowAllOrderRowsSwitch.setEnabled(mModeCurrent == ModeEnum.VIEW);
					holder.mShowAllOrderRowsSwitch.setChecked(mShowAllOrderRows);
					// Turning the switch reloads the whole order. The image-download list is
					// cleared first so thumbnails for the new row set are requested again.
					holder.mShowAllOrderRowsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
						mShowAllOrderRows = isChecked;
						mDownloadingImages.clear();
						getOrderEdit();
					});
					holder.mOrderRowsFilter.setEnabled(mModeCurrent == ModeEnum.VIEW);
					// The listener is removed while the text is restored so that setText cannot
					// report the restored text as new input.
					holder.mOrderRowsFilter.setListener(null);
					// The text is set only when it differs, so rebinding does not reset the field
					// while it already holds the stored filter.
					if (!holder.mOrderRowsFilter.getText().equals(mOrderRowsFilterString)) {
						holder.mOrderRowsFilter.setText(mOrderRowsFilterString);
					}
					holder.mOrderRowsFilter.setListener(new v4_Search.SearchInputListener() {
						@Override
						public void searchClicked(String searchText) {
							mOrderRowsFilterString = searchText;
							updateVisibleOrderRows();
						}

						@Override
						public void textChanged(String text) {
							// Ignore
						}

						@Override
						public void clearClicked() {
							mOrderRowsFilterString = "";
							updateVisibleOrderRows();
						}
					});

					LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
					llHeader.setVisibility(View.VISIBLE);

					ArrayList<v4_Sorting.SortingItem> items = new ArrayList<>();
					// The ids 0..6 are the values stored in mCurrentProductSortType; the check
					// below resets any other value to 0, the default order.
					items.add(new v4_Sorting.SortingItem(0, getString(R.string.sorting_default), v4_Sorting.SortingDirection.UNDEFINED));

					items.add(new v4_Sorting.SortingItem(1, getString(R.string.sorting_article_number_asc), v4_Sorting.SortingDirection.ASCENDING));
					items.add(new v4_Sorting.SortingItem(2, getString(R.string.sorting_article_number_desc), v4_Sorting.SortingDirection.DESCENDING));

					items.add(new v4_Sorting.SortingItem(3, getString(R.string.sorting_product_name_asc), v4_Sorting.SortingDirection.ASCENDING));
					items.add(new v4_Sorting.SortingItem(4, getString(R.string.sorting_product_name_desc), v4_Sorting.SortingDirection.DESCENDING));

					items.add(new v4_Sorting.SortingItem(5, getString(R.string.sorting_order_row_id_asc), v4_Sorting.SortingDirection.ASCENDING));
					items.add(new v4_Sorting.SortingItem(6, getString(R.string.sorting_order_row_id_desc), v4_Sorting.SortingDirection.DESCENDING));

					if (mCurrentProductSortType < 0 || mCurrentProductSortType > 6) {
						mCurrentProductSortType = 0;
					}
					holder.mSorting.setup( type -> {
						// Sort changes are applied only once the adapter exists, so a callback
						// fired during setup does not refresh a list that is not there yet.
						if (mAdapter != null) {
							mCurrentProductSortType = type;
							updateVisibleOrderRows();
						}
					}, items, mCurrentProductSortType);

					TextView orderHeader = (TextView) convertView.findViewById(R.id.orderheaderamountarticlescountedtitle);
                    String orderHeaderString = getString(R.string.orderdetails_amount_articles);
                    orderHeader.setText(orderHeaderString);

					String amount = Utility.intToStringGrouped(mOrder.mProductsCount) + " " + getString(R.string.orderdetails_numberof);
					orderHeader = (TextView) convertView.findViewById(R.id.orderheaderamountarticlescounted);
                    orderHeader.setText(amount);

					// If mProductsSum does not parse, the sum shown stays an empty string and the
					// exception is not passed on.
					try {
						sumString = Utility.doubleToStringTwoDecimalsGrouped(Utility.stringToDouble(mOrder.mProductsSum));
					} catch (Exception e) {
					}
					orderHeader = (TextView) convertView.findViewById(R.id.orderheadertotalpricecalculatedtitle);
                    orderHeaderString = getString(R.string.orderdetails_total_price);
                    orderHeader.setText(orderHeaderString);

					orderHeader = (TextView) convertView.findViewById(R.id.orderheadertotalpricecalculated);
					orderHeader.setText(sumString);
				} else {
					holder.mSorting.setVisibility(View.GONE);
					LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
					llHeader.setVisibility(View.GONE);
					holder.orderrow.setVisibility(View.VISIBLE);

					final OrderRow orderRow = (OrderRow) item;

					// The swipe actions act on the row they were bound with: clearly-mark stores
					// the order row id for the request that marks it ready, and remove deletes
					// only this one child.
					holder.mRlClearlyMark.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mClearlyMark = true;
							mClearlyMarkOrderRowId = orderRow.mOrderRowId;
							// Swipe positions are flat across groups: childOffset(groupPosition)
							// plus childPosition, the same form that openRowPosition and
							// previousRowPosition hold.
							rowSwipeRight(childPosition + childOffset(groupPosition),holder);
							new setOrderRowsAsReady().executeWithFreshToken(getApplicationContext());
						}
					});
					holder.mRlTxtRemove.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mRemoveOrderItem = true;
							new doDelete(DeleteEnum.SINGLE).executeWithFreshToken(getApplicationContext(), mOrderId, mAdapter.getChild(groupPosition, childPosition));
							// Setting this to -1 clears the earlier swiped position, so the check
							// below cannot match any row and none is animated closed after the
							// delete.
							previousRowPosition = -1;
						}
					});
					//save info if is closed or open
					if (isListRefreshed && childPosition == openRowPosition) {
						isListRefreshed = false;
						rowSwipeRight(childOffset(groupPosition) + childPosition,holder);
					}else if (orderRow.booleanEditRemove) {
						if (childPosition == openRowPosition) {
							// The open row is moved with a duration of 0 so a rebind does not
							// replay its animation; other rows that are marked open animate over
							// 300.
							animateLeft(holder, childPosition, 0);
							Log.v("position", "position " + childPosition + " previousRow " + previousRowPosition + " openRowPosition " + openRowPosition + " " + 2080);
						} else {
							animateLeft(holder, childPosition, 300);
							Log.v("position", "position " + childPosition + " previousRow " + previousRowPosition + " openRowPosition " + openRowPosition + " " + 2076);
						}
					} else if (!orderRow.booleanEditRemove && holder.mLinearLayoutSwipe.getVisibility() == View.VISIBLE || childOffset(groupPosition) + childPosition == previousRowPosition && childPosition != openRowPosition) {
						animateRight(holder, true, 300);
					} else {
						holder.mLinearLayoutSwipe.setVisibility(View.INVISIBLE);
						animateRight(holder, true, 0);
						Log.v("position", "position " + childPosition + " previousRow " + previousRowPosition + " openRowPosition " + openRowPosition + " " + 2088);
					}
					// Both touch listeners hold the same swipe logic for text rows and product
					// rows. The down position is kept in shared fields because only one touch
					// happens at a time.
					holder.mTextRow.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							switch (motionEvent.getAction()) {

								case MotionEvent.ACTION_DOWN: {
									downX = motionEvent.getX();
									downY = motionEvent.getY();
									return false;
								}
								case MotionEvent.ACTION_MOVE: {
									upX = motionEvent.getX();
									upY = motionEvent.getY();

									float deltaX = downX - upX;
									float deltaY = downY - upY;

									// A horizontal move of more than 50 px counts as a swipe.
									// Smaller moves return false, so clicks and list scrolling
									// still work.
									if (Math.abs(deltaX) > 50) {
										// A rightward move (deltaX < 0) closes an open row, and a
										// leftward move opens a closed row. A swipe in the
										// direction that changes nothing is still consumed, so it
										// does not turn into a click.
										if (deltaX < 0) {
											if (!orderRow.booleanEditRemove) {
												return true;
											}
											rowSwipeRight(childPosition + childOffset(groupPosition),holder);
											return true;
										}
										if (deltaX > 0) {
											if (orderRow.booleanEditRemove) {
												return true;
											}
											rowSwipeLeft(groupPosition,childPosition + childOffset(groupPosition));
											return true;
										}
									} else {
										return false;
									}
									return false;
								}
							}
							return false;
						}
					});
					holder.orderrow.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							switch (motionEvent.getAction()) {
								case MotionEvent.ACTION_DOWN: {
									downX = motionEvent.getX();
									downY = motionEvent.getY();
									return false;
								}
								case MotionEvent.ACTION_MOVE: {
									upX = motionEvent.getX();
									upY = motionEvent.getY();

									float deltaX = downX - upX;
									float deltaY = downY - upY;

									if (Math.abs(deltaX) > 50) {
										if (deltaX < 0) {
											if (!orderRow.booleanEditRemove) {
												return true;
											}
											rowSwipeRight(childPosition + childOffset(groupPosition),holder);
											return true;
										}
										if (deltaX > 0) {
											if (orderRow.booleanEditRemove) {
												return true;
											}
											rowSwipeLeft(groupPosition,childPosition + childOffset(groupPosition));
											return true;
										}
									} else {
										return false;
									}
									return false;
								}
							}
							return false;
						}
					});
					// Product id 0 marks a text-only order row. It uses the text layout and its
					// own checkbox but the same selection rules as product rows.
					if (orderRow.mProductId == 0) {
						holder.mTextRow.setVisibility(View.VISIBLE);
						holder.mTextRowText.setText(orderRow.mText);
						holder.mLinearTopOrder.setVisibility(View.GONE);
						// Which rows can be selected depends on the mode: read-only rows cannot be
						// deleted, mark-done needs mIsInitial, copy needs mCanCopy, and move needs
						// mCanMove. In any other case the checkbox stays hidden.
						if (mModeCurrent == ModeEnum.DELETE && !orderRow.mIsReadOnly) {
							if (mDeleteMarked.contains(item)) {
								holder.mTextRowDelete.setChecked(true);
							} else {
								holder.mTextRowDelete.setChecked(false);
							}
							holder.mTextRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE && orderRow.mIsInitial) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mTextRowDelete.setChecked(true);
							} else {
								holder.mTextRowDelete.setChecked(false);
							}
							holder.mTextRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.COPY_ORDER_ROWS && orderRow.mCanCopy) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mTextRowDelete.setChecked(true);
							} else {
								holder.mTextRowDelete.setChecked(false);
							}
							holder.mTextRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.MOVE_ORDER_ROWS && orderRow.mCanMove) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mTextRowDelete.setChecked(true);
							} else {
								holder.mTextRowDelete.setChecked(false);
							}
							holder.mTextRowDelete.setVisibility(View.VISIBLE);
						}

					} else {
						holder.mLinearTopOrder.setVisibility(View.VISIBLE);
						holder.mOrderRowProductName.setText(orderRow.mText);
						holder.mOrderRowProductNr.setText( Utility.getBoldLabelText( getString(R.string.orderdetails_productnr) + ": ", orderRow.mProductNr));
						holder.mOrderRowQuantity.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_quantity) + ": ", Utility.formatDouble(orderRow.mQuantity) + " " + orderRow.mUnit));
						holder.mOrderRowStatusText.setText(orderRow.mAsName);
						// The stock location is shown only when the order enables it; the value is
						// added after the title with a leading ": ".
						if (mOrder.mShowStockLocation) {
							holder.mOrderRowStockLocTitle.setVisibility(View.VISIBLE);
							holder.mOrderRowStockLoc.setVisibility(View.VISIBLE);
							holder.mOrderRowStockLoc.setText(": " + orderRow.mStockCode);
						} else {
							holder.mOrderRowStockLocTitle.setVisibility(View.GONE);
							holder.mOrderRowStockLoc.setVisibility(View.GONE);
						}
						// With part delivery, the quantity to invoice is always shown, but the
						// delivery note and final-delivery marker are shown only for professional
						// users.
						if (mOrder.mSPartDelivery) {
							if (Utility.getIsProfessional(OrderDetailsActivity.this)) {
								holder.mOrderRowFinalDelivery.setVisibility(View.VISIBLE);
								holder.mOrderRowFinalDeliveryText.setVisibility(View.VISIBLE);
								holder.mOrderRowDeliveryNote.setVisibility(View.VISIBLE);
							} else {
								holder.mOrderRowFinalDelivery.setVisibility(View.GONE);
								holder.mOrderRowFinalDeliveryText.setVisibility(View.GONE);
								holder.mOrderRowDeliveryNote.setVisibility(View.GONE);
							}
							holder.mOrderRowQuantityToInvoice.setVisibility(View.VISIBLE);
							holder.mOrderRowQuantityToInvoice.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_quantitytoinvoice) + ": ", Utility.formatDouble(orderRow.mQuantityToInvoice) + " " + orderRow.mUnit));
							holder.mOrderRowDeliveryNote.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_deliverynote) + ": ", orderRow.mDeliveryNote));
							holder.mOrderRowFinalDeliveryText.setText(getString(R.string.orderdetails_finaldelivery) + ": ");
							if (orderRow.mFinalDelivery){
								holder.mOrderRowFinalDelivery.setImageResource(R.drawable.icon_checkbox_marked);
							}else {
								holder.mOrderRowFinalDelivery.setImageResource(R.drawable.icon_checkbox_empty);
							}
						} else {
							holder.mOrderRowDeliveryNote.setVisibility(View.GONE);
							holder.mOrderRowFinalDelivery.setVisibility(View.GONE);
							holder.mOrderRowQuantityToInvoice.setVisibility(View.GONE);
							holder.mOrderRowFinalDeliveryText.setVisibility(View.GONE);
						}
						// If mAsColor cannot be parsed by Color.parseColor, the exception is
						// caught and the status dot falls back to a transparent background.
						try {
							GradientDrawable shape = new GradientDrawable();
							shape.setShape(GradientDrawable.OVAL);
							shape.setStroke(2, Defines.OVAL_BORDER_COLOR);

							if (!orderRow.mAsColor.equals("")) {
								shape.setColor(Color.parseColor(orderRow.mAsColor));
							} else {
								shape.setColor(Color.TRANSPARENT);
							}
							holder.mOrderRowStatusColor.setBackground(shape);
						} catch (Exception e) {
							holder.mOrderRowStatusColor.setBackgroundColor(Color.TRANSPARENT);
						}

						if (mModeCurrent == ModeEnum.DELETE && !orderRow.mIsReadOnly) {
							if (mDeleteMarked.contains(item)) {
								holder.mOrderRowDelete.setChecked(true);
							} else {
								holder.mOrderRowDelete.setChecked(false);
							}
							holder.mOrderRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE && orderRow.mIsInitial) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mOrderRowDelete.setChecked(true);
							} else {
								holder.mOrderRowDelete.setChecked(false);
							}
							holder.mOrderRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.COPY_ORDER_ROWS && orderRow.mCanCopy) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mOrderRowDelete.setChecked(true);
							} else {
								holder.mOrderRowDelete.setChecked(false);
							}
							holder.mOrderRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.MOVE_ORDER_ROWS && orderRow.mCanMove) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mOrderRowDelete.setChecked(true);
							} else {
								holder.mOrderRowDelete.setChecked(false);
							}
							holder.mOrderRowDelete.setVisibility(View.VISIBLE);
						}
					}
				} // Check end of Order row (not page header row)
			} // Order row end
			else if (item instanceof TimeRow) {
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				llHeader.setVisibility(View.GONE);
				// Child 0 of the time group also carries the group header with the worked and
				// invoiced totals, shown above its own time row.
				if (childPosition == 0) {
					llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_time_header);
					llHeader.setVisibility(View.VISIBLE);
					TextView orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalworkedtimetext);
					orderHeader.setText(getString(R.string.orderdetails_worked_time));
					orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalworkedtimecalcalculated);
					orderHeader.setText(DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, mOrder.mWorkedTime));
					// Invoiced time is shown when the order enables it or the user is
					// professional; otherwise both its label and value are hidden.
					if (mOrder.mSInvoicedTime || Utility.getIsProfessional(OrderDetailsActivity.this)) {
						orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalinvoicedtimetext);
						orderHeader.setText(getString(R.string.orderdetails_invoiced_time));
						orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalinvoicedtimecalculated);
						orderHeader.setText(DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, mOrder.mInvoicedTime));
					} else {
						orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalinvoicedtimetext);
						orderHeader.setVisibility(View.GONE);
						orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalinvoicedtimecalculated);
						orderHeader.setVisibility(View.GONE);
					}
				} else {
					llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_time_header);
					llHeader.setVisibility(View.GONE);
				}
				TimeRow timerow = (TimeRow) item;
				holder.mTimeRow.setVisibility(View.VISIBLE);
				holder.mTimeRowDate.setText(DateUtil.lDateFromDateStr(OrderDetailsActivity.this, timerow.mDate));
				if (mOrder.mSInvoicedTime  || Utility.getIsProfessional(OrderDetailsActivity.this)){
					holder.mTimeRowTimeInvoiced.setText(Utility.getBoldLabelText( getString(R.string.orderdetails_timeinvoiced) + ":" + " ",  DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, timerow.mInvoiceTimeInMinutes)));
				}else {
					// Once hidden here, this view stays GONE after recycling, because the reset at
					// the top of the method does not include it.
					holder.mTimeRowTimeInvoiced.setVisibility(View.GONE);
				}
				holder.mTimeRowTimeWorked.setText(Utility.getBoldLabelText( getString(R.string.orderdetails_timeworked) + ":" + " ",  DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, timerow.mWorkTimeInMinutes)));
				holder.mTimeDeviationCause.setText(Utility.getBoldLabelText( getString(R.string.edittimerow_cause) + ":" + " ", timerow.mTDC));
				holder.mTimeDeviationCauseRoot.setVisibility(TextUtils.isEmpty(timerow.mTDC) ? View.GONE : View.VISIBLE);
				holder.mTimeCode.setText(Utility.getBoldLabelText( getString(R.string.edittimerow_timecode) + ":" + " ", timerow.mTimeCodeName));
				holder.mTimeCodeRoot.setVisibility(TextUtils.isEmpty(timerow.mTimeCodeName) ? View.GONE : View.VISIBLE);

				if (mModeCurrent == ModeEnum.DELETE) {
					if (mDeleteMarked.contains(item)) {
						holder.mTimeRowDelete.setChecked(true);
					} else {
						holder.mTimeRowDelete.setChecked(false);
					}
					holder.mTimeRowDelete.setVisibility(View.VISIBLE);
				} else if (mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW) {
					if (mTimeRowsChecked.contains(item)) {
						holder.mTimeRowDelete.setChecked(true);
					} else {
						holder.mTimeRowDelete.setChecked(false);
					}
					// Locked or attested time rows cannot be chosen for a date change, so their
					// checkbox is hidden in that mode.
					holder.mTimeRowDelete.setVisibility(timerow.mLocked || timerow.mAttested ? View.GONE : View.VISIBLE);
				}
			} // Timerow end
			else if (item instanceof ChecklistRow) {
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				llHeader.setVisibility(View.GONE);
				ChecklistRow chrow = (ChecklistRow) item;
				holder.mChecklistRow.setVisibility(View.VISIBLE);
				holder.mChecklistRowText.setText(chrow.mName);

				if (mModeCurrent == ModeEnum.DELETE) {
					if (mDeleteMarked.contains(item)) {
						holder.mChecklistRowDelete.setChecked(true);
					} else {
						holder.mChecklistRowDelete.setChecked(false);
					}
					holder.mChecklistRowDelete.setVisibility(View.VISIBLE);
				}
			} else if (item instanceof OrderImage) {
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				llHeader.setVisibility(View.GONE);
				OrderImage image = (OrderImage) item;
				holder.mImageRow.setVisibility(View.VISIBLE);
				holder.mImageRowDescription.setText(image.mDescription);
				if(FilesUtil.isFileTypeImage(image.mFileType)) {
					holder.mImageRowImage.setImageDrawable(image.mThumbDrawable);
				} else {
					holder.mImageRowImage.setImageDrawable(FilesUtil.getFileImage(OrderDetailsActivity.this, image.mFileType));
				}
				// A missing thumbnail starts a download on every bind until one is set, including
				// for non-image files, whose list icon does not use the thumbnail.
				if (image.mThumbDrawable == null) {
					new DownloadImage(String.valueOf(image.mImageId), image.mPath).executeWithFreshToken(getApplicationContext());
				}
				if (mModeCurrent == ModeEnum.DELETE) {
					if (mDeleteMarked.contains(item)) {
						holder.mImageRowDelete.setChecked(true);
					} else {
						holder.mImageRowDelete.setChecked(false);
					}
					// Rows marked mIsFile cannot be selected for deletion; only the others get a
					// checkbox.
					if (!image.mIsFile) holder.mImageRowDelete.setVisibility(View.VISIBLE); else holder.mImageRowDelete.setVisibility(View.GONE);
				}
			} // Imagerow end
			else if (item instanceof PlanningRow) {
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				llHeader.setVisibility(View.GONE);
				PlanningRow planningrow = (PlanningRow) item;
				holder.mPlanningRow.setVisibility(View.VISIBLE);
				holder.mPlanningRowShiftTypeName.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_shift_type_name) + ":" + " ", planningrow.mShiftTypeName));
				holder.mPlanningRowStartDate.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_start_date) + ":" + " ", DateUtil.lDateFromDateStr(OrderDetailsActivity.this, planningrow.mStartDate)));
				holder.mPlanningRowStopDate.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_stop_date) + ":" + " ", DateUtil.lDateFromDateStr(OrderDetailsActivity.this, planningrow.mStopDate)));
				// A null or empty priority is shown as "0".
				holder.mPlanningRowPriority.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_priority) + ":" + " ", planningrow.mPriority != null && !planningrow.mPriority.isEmpty() ? planningrow.mPriority : "0"));
				holder.mPlanningRowEstimatedTime.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_estimated_time) + ":" + " ", DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, planningrow.mEstimatedTime)));
				holder.mPlanningRowRemainingTime.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_remaining_time) + ":" + " ", DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, planningrow.mRemainingTime)));

			}// Planningrow end
			else if (item instanceof ExpenseRow) {
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout header = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				header.setVisibility(View.GONE);
				ExpenseRow expense = (ExpenseRow) item;
				holder.mExpenseRow.setVisibility(View.VISIBLE);
				holder.mExpenseRowDate.setVisibility(View.VISIBLE);
				holder.mExpenseRowDate.setText(DateUtil.lDateFromDateStr(OrderDetailsActivity.this, expense.mStartDate));
				holder.mExpenseRowAmount.setText(Utility.getBoldLabelText(getString(R.string.expense_amount_inc_vat) + ":" + " ", Utility.doubleToStringTwoDecimalsGrouped(expense.mAmount)));
				holder.mExpenseRowAmountInvoice.setText(Utility.getBoldLabelText(getString(R.string.expense_amount_to_invoice) + ":" + " ", Utility.doubleToStringTwoDecimalsGrouped(expense.mIAmount)));
				holder.mExpenseRowVat.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_expense_vat) + ":" + " ", Utility.doubleToStringTwoDecimalsGrouped(expense.mVat)));
				holder.mExpenseRowTimeCode.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_expense_timecode) + ":" + " ", expense.mTC));
				// These icons only mark that files or a comment exist; their content is not shown
				// in the list.
				holder.mExpenseRowAttachmentsImg.setVisibility(expense.mHasFiles ? View.VISIBLE : View.GONE);
				holder.mExpenseRowCommentImg.setVisibility(TextUtils.isEmpty(expense.mComment) ? View.GONE : View.VISIBLE);

				if (mModeCurrent == ModeEnum.DELETE) {
					if (mDeleteMarked.contains(item)) {
						holder.mExpenseRowDelete.setChecked(true);
					} else {
						holder.mExpenseRowDelete.setChecked(false);
					}
					holder.mExpenseRowDelete.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

}
