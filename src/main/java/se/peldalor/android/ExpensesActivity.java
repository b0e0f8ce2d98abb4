/*
 * Lists an employee's expense rows for a date period handed in through intent extras, and lets the
 * user open, add or delete them. On create, the period is read and the employee is fetched if no
 * cached one exists; GetEmployee then chains into GetExpensesEmployeePeriod, which sorts the rows
 * and refreshes the RecyclerView. Deletion works in a selection mode: DeleteExpense removes one
 * selected row on the server, then calls deleteExpenses again until the selection is empty, and
 * finally reloads the list. The adapter reads mExpenseRows, mSelectedExpenseRows and
 * mSelectingExpenses directly, so each change to them is followed by notifyDataSetChanged.
 */
package se.peldalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.ExpenseRow;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

/**
 * Activity that also serves as the callback for its ActionsMenuView, so items picked there arrive
 * in actMenuItemClicked.
 */
public class ExpensesActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {
	
	private BaseTextView mNoExpensesText;
	private RecyclerView mExpensesRecyclerView;
	private ArrayList<ExpenseRow> mExpenseRows;
	private ArrayList<ExpenseRow> mSelectedExpenseRows;
	private LinearLayout mBottomButtonsRoot;
	private v4_ActionButton mDeleteButton;
	private v4_ActionButton mCancelButton;
	
	/**
	 * Id given to the single toolbar item; ToolbarMenuListener compares clicked items against it.
	 */
	private int TOOLBARMENUITEM_ACTMENU = 1;
	private ActionsMenuView mActionsMenuView;
	private ExpensesAdapter mExpensesAdapter;
	
	private Date mFromDate;
	private Date mToDate;
	
	/**
	 * Permission flags from the extras: mAddNew enables the add entry, mEdit enables the delete
	 * entry and is passed on for new expenses, and mEditDetails is passed on when an existing row
	 * is opened.
	 */
	private boolean mAddNew;
	private boolean mEdit;
	private boolean mEditDetails;
	/**
	 * True while rows are being picked for deletion; the adapter then shows checkboxes and taps
	 * toggle selection instead of opening the row.
	 */
	private boolean mSelectingExpenses;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContext(this);
		setContentView(R.layout.activity_expenses);
		setToolbarTitle(getString(R.string.expenses_title));

		// Extract passed extras
		Bundle lExtras = getIntent().getExtras();
		// Each date is set only when its key is present, so a missing key leaves the field null
		// and the check further down closes the screen.
		if (lExtras != null && lExtras.containsKey("FromDateStr"))
			mFromDate = DateUtil.parseDateStringToDate(this, lExtras.getString("FromDateStr"));
		if (lExtras != null && lExtras.containsKey("ToDateStr"))
			mToDate = DateUtil.parseDateStringToDate(this, lExtras.getString("ToDateStr"));
		// A flag counts as true only when its key exists and holds true; absent extras give false.
		mEdit = (lExtras != null && lExtras.containsKey("Edit") && lExtras.getBoolean("Edit", false));
		mEditDetails = (lExtras != null && lExtras.containsKey("EditDetails") && lExtras.getBoolean("EditDetails", false));
		mAddNew = (lExtras != null && lExtras.containsKey("AddNew") && lExtras.getBoolean("AddNew", false));
		
		// The toolbar menu button appears only when at least one menu entry could be offered.
		if (mAddNew || mEdit) {
			ArrayList<ToolbarMenuItem> lToolbarMenuItems = new ArrayList<ToolbarMenuItem>();
			ToolbarMenuItem lItem = new ToolbarMenuItem(TOOLBARMENUITEM_ACTMENU, R.drawable.menu_open_dots);
			lToolbarMenuItems.add(lItem);
			setToolbarMenuItems(lToolbarMenuItems);
			setOnToolbarMenuItemClickListener(new ToolbarMenuListener());
		}
		
		mNoExpensesText = (BaseTextView) findViewById(R.id.expenses_no_expenses);
		mBottomButtonsRoot = (LinearLayout) findViewById(R.id.expenses_buttons_root);
		mDeleteButton = (v4_ActionButton) findViewById(R.id.expenses_button_delete);
		mCancelButton = (v4_ActionButton) findViewById(R.id.expenses_button_cancel);
		mActionsMenuView = (ActionsMenuView) findViewById(R.id.actionsmenuview);
		mExpensesRecyclerView = (RecyclerView) findViewById(R.id.expenses_recyclerview);

		mActionsMenuView.setActMenuInterface(this);
		mSelectingExpenses = false;
		
		mExpenseRows = new ArrayList<ExpenseRow>();
		mSelectedExpenseRows = new ArrayList<ExpenseRow>();
		mExpensesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mExpensesAdapter = new ExpensesAdapter();
		mExpensesRecyclerView.setAdapter(mExpensesAdapter);
		
		// Both period dates are required. Without a cached employee the employee is loaded first,
		// and its task then starts the expense load; otherwise expenses load at once. If either
		// date is missing, the activity shows an error and finishes.
		if (mFromDate != null && mToDate != null) {
			if (Data.getInstance().mEmployee == null)
				new GetEmployee().executeWithFreshToken(this);
			else
				new GetExpensesEmployeePeriod().executeWithFreshToken(this);
			setListeners();
		} else {
			Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void setListeners() {
		// Cancel leaves selection mode, which also drops the current selection; Delete starts the
		// one-by-one delete chain.
		mCancelButton.setListener(() -> setSelectingExpenses(false));
		
		mDeleteButton.setListener(() -> deleteExpenses());
	}
	
	@Override
	public void actMenuItemClicked(ActMenuItem lItem) {
		switch (lItem.mType) {
		
			// A new expense is opened with OrderId 0 and VAT-exclusive prices; a RESULT_OK return
			// reloads the list so the new row shows up.
			case ACTMENU_EXPENSES_ADD_EXPENSE:
				Intent lIntent = new Intent(this, ExpenseActivity.class);
				lIntent.putExtra("OrderId", 0);
				lIntent.putExtra("PriceListInclusiveVat", false);
				lIntent.putExtra("Edit", mEdit);
				launchActivity(lIntent, new ActivityLauncherListener() {
					
					@Override
					public void onActivityResult(ActivityResult result) {
						if (result != null && result.getResultCode() == RESULT_OK)
							new GetExpensesEmployeePeriod().executeWithFreshToken(ExpensesActivity.this);
					}
				});
				break;
			// Toggles selection mode; each switch starts with an empty selection.
			case ACTMENU_EXPENSES_DELETE_EXPENSE:
				setSelectingExpenses(!mSelectingExpenses);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Toggles the actions menu: if hidden, it is built fresh from the current permission flags and
	 * shown, otherwise it is hidden.
	 */
	private class ToolbarMenuListener implements OnToolbarMenuItemClickListener {
		@Override
		public void onToolbarMenuItemClick(ToolbarMenuItem item) {
			if (item.getItemId() == TOOLBARMENUITEM_ACTMENU) { 
				// Handle Action Bar menu
				if (mActionsMenuView.isHidden()) {
					// If both mAddNew and mEdit are false the list stays empty, but the toolbar
					// button is only added when one of them is true.
					ArrayList<ActMenuItem> lToolbarMenuItems = new ArrayList<ActMenuItem>();
					
					if (mAddNew) {
						ActMenuItem lAddItem = new ActMenuItem();
						lAddItem.mText = getString(R.string.expense_createnew);
						lAddItem.mType = ActMenuItem.ActMenuType.ACTMENU_EXPENSES_ADD_EXPENSE;
						lAddItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_expense);
						lToolbarMenuItems.add(lAddItem);
					}
					if (mEdit) {
						ActMenuItem lDeleteItem = new ActMenuItem();
						lDeleteItem.mText = getString(R.string.expenses_delete_expenses);
						lDeleteItem.mType = ActMenuItem.ActMenuType.ACTMENU_EXPENSES_DELETE_EXPENSE;
						lDeleteItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_delete);
						lToolbarMenuItems.add(lDeleteItem);
					}

					mActionsMenuView.showActionsViewWithMenuItems(lToolbarMenuItems);
				} else mActionsMenuView.hideActionsView();
			}
		}
	}
	
	/**
	 * Loads the employee record for the logged-in user's ids and caches it in Data, since the
	 * expense request needs its employee id.
	 */
	private class GetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ExpensesActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(ExpensesActivity.this).getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
		}

		@Override
		protected void onPostExecute(NetComResponse lResponse) {
			if (mDestroyed) return;
			
			mProgress.dismiss();
			
			// On success the employee is stored before the expense load starts, because that load
			// reads Data.getInstance().mEmployee. Network failure and any other outcome show a
			// message; a session timeout opens login selection; in those cases no expense load
			// follows.
			if (lResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Data.getInstance().mEmployee = (Employee) lResponse.mResponseObject;
				new GetExpensesEmployeePeriod().executeWithFreshToken(ExpensesActivity.this);
			}
			else if (lResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
			} 
			else if (lResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ExpensesActivity.this);
			}
			else if (!lResponse.mResponseText.equals(""))
				Toast.makeText(getChildContext(), lResponse.mResponseText, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Fetches the expense rows for the cached employee between mFromDate and mToDate, sorts them
	 * and updates the list or the empty-state text.
	 */
	private class GetExpensesEmployeePeriod extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ExpensesActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(ExpensesActivity.this).getExpensesForEmployeePeriod(Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, 
					mFromDate, mToDate);
		}

		@Override
		protected void onPostExecute(NetComResponse lResponse) {
			if (mDestroyed) return;

			mProgress.dismiss();
			
			if (lResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// The list is replaced by the response's list object, which the adapter then
				// reads; any earlier rows are dropped.
				mExpenseRows = (ArrayList<ExpenseRow>) lResponse.mResponseObject;
				
				// Sorts by start date, newest first, with rows whose date can be parsed placed
				// before those whose date cannot. For example, start dates of 1 March and 5 March
				// order as 5 March, then 1 March.
				Collections.sort(mExpenseRows, new Comparator<ExpenseRow>() {

					@Override
					public int compare(ExpenseRow rowa, ExpenseRow rowb) {
						// 1 is the fallback result when the first date is missing or parsing
						// throws.
						int lReturn = 1;
						
						try {
							Date lA = DateUtil.parseDateStringToDate(ExpensesActivity.this, rowa.mStartDate);
							Date lB = DateUtil.parseDateStringToDate(ExpensesActivity.this, rowb.mStartDate);
							
							// Arguments are swapped in compareTo to give descending order.
							if (lA != null && lB != null) {
								lReturn = lB.compareTo(lA);
							} else if (lA != null) {
								lReturn = -1;
							}
						} catch (Exception e) {
							// Default return
						}
						
						return lReturn;
					}
				});
				
				mExpensesAdapter.notifyDataSetChanged();
				if (mExpenseRows.size() == 0) {
					mNoExpensesText.setVisibility(View.VISIBLE);
					mExpensesRecyclerView.setVisibility(View.GONE);
				} else {
					mNoExpensesText.setVisibility(View.GONE);
					mExpensesRecyclerView.setVisibility(View.VISIBLE);
				}
			}
			else if (lResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
			} 
			else if (lResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ExpensesActivity.this);
			}
			else if (!lResponse.mResponseText.equals(""))
				Toast.makeText(getChildContext(), lResponse.mResponseText, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Deletes one expense on the server; on success it removes that row from the selection and
	 * continues the chain with the next selected row.
	 */
	private class DeleteExpense extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private ExpenseRow mExpense;
		
		public DeleteExpense(ExpenseRow expense) {
			mExpense = expense;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ExpensesActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(ExpensesActivity.this).deleteExpense(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId, mExpense.mId);
		}

		@Override
		protected void onPostExecute(NetComResponse lResponse) {
			if (mDestroyed) return;
			
			mProgress.dismiss();
			
			if (lResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// The deleted row must still be in the selection for the chain to continue;
				// otherwise an error is shown and the chain stops with selection mode still
				// active.
				if (mSelectedExpenseRows != null && mSelectedExpenseRows.contains(mExpense)) {
					mSelectedExpenseRows.remove(mExpense);
					mExpensesAdapter.notifyDataSetChanged();
					// Recursion through a new task: each pass deletes mSelectedExpenseRows.get(0),
					// so three selected rows take three sequential requests before the final
					// reload.
					deleteExpenses();
				} else
					Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
			}
			else if (lResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
			} 
			else if (lResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ExpensesActivity.this);
			}
			else if (!lResponse.mResponseText.equals(""))
				Toast.makeText(getChildContext(), lResponse.mResponseText, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Switches selection mode and shows or hides the bottom Delete/Cancel bar. The selection
	 * always restarts empty, so switching mode discards earlier picks.
	 */
	private void setSelectingExpenses(boolean selecting) {
		mSelectingExpenses = selecting;
		mSelectedExpenseRows = new ArrayList<ExpenseRow>();
		mBottomButtonsRoot.setVisibility(mSelectingExpenses ? View.VISIBLE : View.GONE);
		mExpensesAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Deletes the first selected row while any remain. With none left, including when Delete is
	 * pressed with nothing selected, it leaves selection mode and reloads the period's expenses
	 * from the server.
	 */
	private void deleteExpenses() {
		if (mSelectedExpenseRows != null && mSelectedExpenseRows.size() > 0)
			new DeleteExpense(mSelectedExpenseRows.get(0)).executeWithFreshToken(this);
		else {
			setSelectingExpenses(false);
			new GetExpensesEmployeePeriod().executeWithFreshToken(this);
		}
	}

	/**
	 * Adapter that reads the activity's row list and selection state directly rather than holding
	 * its own copy.
	 */
	public class ExpensesAdapter extends RecyclerView.Adapter {
		public class RowViewHolder extends RecyclerView.ViewHolder {
			BaseTextView mExpenseRowOrderNr;
			BaseTextView mExpenseRowTimeCode;
			BaseTextView mExpenseRowDateFrom;
			BaseTextView mExpenseRowDateTo;
			BaseTextView mExpenseRowQuantity;
			BaseTextView mExpenseRowPrice;
			BaseTextView mExpenseRowAmount;
			BaseTextView mExpenseRowVat;
			ImageView mExpenseRowAttachmentsImg;
			ImageView mExpenseRowCommentImg;
			ImageView mCheckBoxImg;
			
			public RowViewHolder(View view) {
				super(view);
				mExpenseRowOrderNr = (BaseTextView) view.findViewById(R.id.expenses_order_nr);
				mExpenseRowTimeCode = (BaseTextView) view.findViewById(R.id.expenses_timecode_txt);
				mExpenseRowDateFrom = (BaseTextView) view.findViewById(R.id.expenses_date_from_txt);
				mExpenseRowDateTo = (BaseTextView) view.findViewById(R.id.expenses_date_to_txt);
				mExpenseRowQuantity = (BaseTextView) view.findViewById(R.id.expenses_quantity_txt);
				mExpenseRowPrice = (BaseTextView) view.findViewById(R.id.expenses_price_txt);
				mExpenseRowAmount = (BaseTextView) view.findViewById(R.id.expenses_amount_txt);
				mExpenseRowVat = (BaseTextView) view.findViewById(R.id.expenses_vat_txt);
				mExpenseRowAttachmentsImg = (ImageView) view.findViewById(R.id.expenses_attachments_img);
				mExpenseRowCommentImg = (ImageView) view.findViewById(R.id.expenses_comment_img);
				mCheckBoxImg = (ImageView) view.findViewById(R.id.expenses_checkbox);
				
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View lView) {
						// A holder whose row is being removed or rebound has no position, and the
						// tap is ignored.
						int position = getAdapterPosition();
						if (position == RecyclerView.NO_POSITION) {
							return;
						}
						ExpenseRow lExpenseRow = mExpenseRows.get(position);
						// In selection mode a tap adds or removes the row from the selection, and
						// a full refresh redraws its checkbox.
						if (mSelectingExpenses) {
							if (mSelectedExpenseRows == null)
								mSelectedExpenseRows = new ArrayList<ExpenseRow>();
							if (mSelectedExpenseRows.contains(lExpenseRow))
								mSelectedExpenseRows.remove(lExpenseRow);
							else
								mSelectedExpenseRows.add(lExpenseRow);
							ExpensesAdapter.this.notifyDataSetChanged();
						} else {
							// Outside selection mode the tapped row opens in ExpenseActivity with
							// its order, VAT mode and id, and editability comes from mEditDetails.
							Intent lIntent = new Intent(ExpensesActivity.this, ExpenseActivity.class);
							lIntent.putExtra("OrderId", lExpenseRow.mOrderId);
							lIntent.putExtra("PriceListInclusiveVat", lExpenseRow.mInclVat);
							lIntent.putExtra("ExpenseId", lExpenseRow.mId);
							lIntent.putExtra("Edit", mEditDetails);
							// A RESULT_OK return reloads the whole period, so edits made in the
							// detail screen show up in the list.
							launchActivity(lIntent, new ActivityLauncherListener() {
								
								@Override
								public void onActivityResult(ActivityResult result) {
									if (result != null && result.getResultCode() == RESULT_OK)
										new GetExpensesEmployeePeriod().executeWithFreshToken(ExpensesActivity.this);
								}
							});
						}
					}
					
				});
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.expenses_row, parent, false);
			
			return new RowViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			RowViewHolder lHolder = (RowViewHolder) holder;
			
			// Start and stop date strings are reformatted for display through DateUtil before
			// binding.
			ExpenseRow lExpenseRow = mExpenseRows.get(position);
			String lStartDate = DateUtil.lDateFromDateStr(ExpensesActivity.this, lExpenseRow.mStartDate);
			String lStopDate = DateUtil.lDateFromDateStr(ExpensesActivity.this, lExpenseRow.mStopDate);

			// The order number is shown only for rows tied to an order with a non-empty number;
			// otherwise it is cleared and hidden so a recycled view shows no stale value.
			if (lExpenseRow.mOrderId > 0 && !TextUtils.isEmpty(lExpenseRow.mOrderNr)) {
				lHolder.mExpenseRowOrderNr.setText(Utility.getBoldLabelText(getString(R.string.orders_ordernr) + ": ", lExpenseRow.mOrderNr));
				lHolder.mExpenseRowOrderNr.setVisibility(View.VISIBLE);
			} else {
				lHolder.mExpenseRowOrderNr.setText("");
				lHolder.mExpenseRowOrderNr.setVisibility(View.GONE);
			}
			
			lHolder.mExpenseRowDateFrom.setText(Utility.getBoldLabelText(getString(R.string.expenses_row_from) + ": ", lStartDate));
			lHolder.mExpenseRowDateTo.setText(Utility.getBoldLabelText(getString(R.string.expenses_row_to) + ": ", lStopDate));
			// For this expense type the quantity is in minutes and is shown as hours and minutes
			if (lExpenseRow.mTimeCodeExpenseType == 5) {
				// The quantity 135 gives 2 hours (floor of 135 / 60) and 15 minutes (135 - 2 *
				// 60), formatted as a time. Other types show the number with two decimals.
				int lHours = (int) Math.floor(lExpenseRow.mQuantity / 60d);
				int lMinutes = (int) lExpenseRow.mQuantity - lHours * 60;
				lHolder.mExpenseRowQuantity.setText(Utility.getBoldLabelText(getString(R.string.expense_quantity) + ": ", DateUtil.lTimeFromHoursMinutes(ExpensesActivity.this, lHours, lMinutes)));
			} else
				lHolder.mExpenseRowQuantity.setText(Utility.getBoldLabelText(getString(R.string.expense_quantity) + ": ", Utility.doubleToStringTwoDecimalsGrouped(lExpenseRow.mQuantity)));
			lHolder.mExpenseRowPrice.setText(Utility.getBoldLabelText(getString(R.string.expense_price) + ": ", Utility.doubleToStringTwoDecimalsGrouped(lExpenseRow.mUnitPrice)));
			lHolder.mExpenseRowAmount.setText(Utility.getBoldLabelText(getString(R.string.expense_amount_inc_vat) + ": ", Utility.doubleToStringTwoDecimalsGrouped(lExpenseRow.mAmount)));
			lHolder.mExpenseRowVat.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_expense_vat) + ": ", Utility.doubleToStringTwoDecimalsGrouped(lExpenseRow.mVat)));
			lHolder.mExpenseRowTimeCode.setText(lExpenseRow.mTC);
			lHolder.mExpenseRowAttachmentsImg.setVisibility(lExpenseRow.mHasFiles ? View.VISIBLE : View.GONE);
			lHolder.mExpenseRowCommentImg.setVisibility(TextUtils.isEmpty(lExpenseRow.mComment) ? View.GONE : View.VISIBLE);
			
			// Checkbox state is set on every bind, so recycled views always match the current
			// selection mode and selection.
			if (mSelectingExpenses) {
				lHolder.mCheckBoxImg.setVisibility(View.VISIBLE);
				if (mSelectedExpenseRows != null && mSelectedExpenseRows.contains(lExpenseRow))
					lHolder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_checked_black_new_large);
				else
					lHolder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_unchecked_black_new_large);
			} else
				lHolder.mCheckBoxImg.setVisibility(View.GONE);
		}

		@Override
		public int getItemCount() {
			// Returns 0 when no row list is set.
			return mExpenseRows != null ? mExpenseRows.size() : 0;
		}
	}
}
