/*
 * Lets the user pick a date and one order from a searchable list fetched from the server, then
 * opens EditAssignmentActivity to create a new assignment for that order and date.
 * GetOrderShiftOrders fetches orders for the date in mDateInput, once on create and again after
 * each date pick. Results fill orderShiftsAll, and filterSearch copies the matching entries into
 * orderShifts, which EfficientAdapter displays. mSelectedOrder is shared by the click listener,
 * the adapter and the continue button, and is matched by mId, so it survives reloads and filtering
 * only while an order with that id stays visible. The screen finishes when the editor returns
 * RESULT_OK.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.OrderShifts;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class CreateNewShiftActivity extends GarleLiaActivity implements
        NetComWrapper.NetComWrapperListener {

	/**
	 * Visible, filtered subset of orderShiftsAll; the adapter reads positions from this vector, so
	 * notifyDataSetChanged must follow any change to it.
	 */
	private Vector<OrderShifts> orderShifts;
	/**
	 * Full result of the last successful fetch, kept unfiltered so new search text can be applied
	 * without another request.
	 */
	private Vector<OrderShifts> orderShiftsAll;
	private EfficientAdapter mAdapter;

	private v4_ActionButton mContinue;
	private v4_UserInput mDateInput;
	/**
	 * Order the continue button acts on, or null; compared by mId rather than by reference because
	 * each fetch replaces the OrderShifts objects.
	 */
	private OrderShifts mSelectedOrder;
	private v4_Search mSearch;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_create_new_shift);
		setChildContext(this);
		setToolbarTitle(getString(R.string.assignment_create_title));

		orderShiftsAll = new Vector<>();
		orderShifts = new Vector<>();
		mAdapter = new EfficientAdapter(this);

		mSelectedOrder = null;

		mDateInput = findViewById(R.id.btn_new_shift_date);
		mContinue = findViewById(R.id.new_shift_continue);
		mSearch = findViewById(R.id.new_shift_search);
		ListView mListView = findViewById(R.id.new_shift_order_list);

		mListView.setAdapter(mAdapter);
		// Starts on today; both the first fetch and the continue intent read this date.
		mDateInput.setDayDate(this, new Date());

		mSearch.setListener(new v4_Search.SearchInputListener() {
			@Override
			public void textChanged(String string) {
				// Only text changes are handled here; the list is refiltered on every change.
				filterSearch(string);
			}

			@Override
			public void clearClicked() {

			}

			@Override
			public void searchClicked(String string) {

			}
		});

		mContinue.setListener(() -> {
			if (mSelectedOrder != null) {
				Intent iaddnewshift = new Intent(this, EditAssignmentActivity.class);
				// Shift id 0 together with isEditAssignment false marks this as a new assignment
				// for the chosen order; the date is sent in the web-service string format.
				iaddnewshift.putExtra("shiftId", 0);
				iaddnewshift.putExtra("orderId", mSelectedOrder.mId);
				iaddnewshift.putExtra("actualDate", mDateInput.getDateStrInWSFormat());
				iaddnewshift.putExtra("isEditAssignment", false);

				// The result comes back in onActivityResult, which closes this screen on
				// RESULT_OK.
				startActivityForResult(iaddnewshift, REQUEST_CODE_EDIT_ASSIGNMENT);
			} else {
				Toast.makeText(CreateNewShiftActivity.this, getString(R.string.new_shift_prompt_select_order), Toast.LENGTH_LONG).show();
			}
		});

		mListView.setOnItemClickListener((parent, view, pos, id) -> {
			// Tapping the selected row again clears the selection, and tapping any other row
			// selects it. Example: with id 5 selected, tapping the row with id 5 gives null, and
			// tapping the row with id 8 selects 8. An out-of-range position also clears it.
			if (orderShifts != null && pos >= 0 && pos < orderShifts.size()) {
				if (mSelectedOrder != null && mSelectedOrder.mId == orderShifts.get(pos).mId) {
					mSelectedOrder = null;
				} else {
					mSelectedOrder = orderShifts.get(pos);
				}
			} else {
				mSelectedOrder = null;
			}
			// Redraws the rows so the checkbox images follow mSelectedOrder, then syncs the
			// button.
			mAdapter.notifyDataSetChanged();
			updateContinueButton();
		});

		mDateInput.setListener(this::setNewShiftDate);

		// The first load uses today's date, set above.
		new GetOrderShiftOrders().executeWithFreshToken(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Checks if the currently selected order still is in the order list, if not
	 * it is reset
	 */
	private void checkIfSelectedOrderExists() {
		// A null list counts as not found, so the selection is dropped.
		if (orderShifts == null)
			mSelectedOrder = null;
		// Linear search by mId over the visible list. For example, typing search text that hides
		// the selected order resets the selection and disables continue.
		if (mSelectedOrder != null) {
			boolean found = false;
			for (OrderShifts order : orderShifts) {
				if (order.mId == mSelectedOrder.mId) {
					found = true;
					break;
				}
			}
			if (!found)
				mSelectedOrder = null;
		}
		updateContinueButton();
	}

	private void updateContinueButton() {
		mContinue.setEnabled(mSelectedOrder != null);
	}

	@Override
	public void response(NetComWrapperResponse response) {
		// Returns early once mDestroyed is set, so no views are touched after destruction.
		if (mDestroyed)
			return;

		if (response.mRequestType == NetComWrapper.RequestType.GET_ORDER_TEMPLATES) {

		}
	}

	/**
	 * Fetches the orders for the date in mDateInput behind a progress dialog. The date is read
	 * when the request runs in doInBackground, and each date change starts a new task.
	 */
	private class GetOrderShiftOrders extends
			AsyncTaskWithFreshToken<String, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(CreateNewShiftActivity.this,
					getString(R.string.generic_loading), false, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(String... para) {
			NetCom com = new NetCom(CreateNewShiftActivity.this);
			return com.getGetOrderShiftOrders(mDateInput.getDateStrInWSFormat());
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			// Skips all UI work, including dismissing the dialog, if the activity was destroyed
			// while the request ran.
			if (mDestroyed) {
				return;
			}

			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				if (orderShiftsAll != null) {
					// Both vectors are emptied first, so a null response object leaves an empty
					// list instead of stale orders.
					orderShiftsAll.removeAllElements();
				}
				if (orderShifts != null) {
					orderShifts.removeAllElements();
				}

				@SuppressWarnings("unchecked")
				Vector<OrderShifts> orders = (Vector<OrderShifts>) result.mResponseObject;
				if (orders != null) {
					// Separate clones keep the filtered list and the full list independent, so
					// filtering never removes anything from the master copy.
					orderShiftsAll = (Vector<OrderShifts>) orders.clone();
					orderShifts = (Vector<OrderShifts>) orders.clone();
				}
				// Reapplies any current search text to the new data; the selection check follows
				// in either case.
				if (!TextUtils.isEmpty(mSearch.getText())) {
					filterSearch(mSearch.getText());
				} else {
					mAdapter.notifyDataSetChanged();
				}
				checkIfSelectedOrderExists();
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(CreateNewShiftActivity.this,
						R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(CreateNewShiftActivity.this);
			} else {
				// Shows the server text when present, otherwise a generic network error string.
				if (!result.mResponseText.equals("")) {
					Toast.makeText(CreateNewShiftActivity.this, result.mResponseText,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CreateNewShiftActivity.this, R.string.generic_network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Opens a date picker seeded from the current input, falling back to today when the input
	 * holds no date; picking a date stores it and refetches the orders for that day.
	 */
	private void setNewShiftDate() {
		Date date = mDateInput.getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTime(date != null ? date : new Date());

		new DeviceDatePicker(this, (year, monthOfYear, dayOfMonth) -> {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            // The month goes back in the same numbering that was read from Calendar.MONTH. Time
            // fields stay zero after clear(), which gives midnight of the picked day.
            cal.set(year, monthOfYear, dayOfMonth);
            mDateInput.setDayDate(this, cal.getTime());
			// Refetches for the new date; the result then revalidates the current selection.
			new GetOrderShiftOrders().executeWithFreshToken(this);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * List adapter over orderShifts that draws each order's name with a checked or unchecked box,
	 * depending on mSelectedOrder.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			if (orderShifts != null) {
				return orderShifts.size();
			}
			return 0;
		}

		public OrderShifts getItem(int position) {
			// Out-of-range positions get a fresh, empty OrderShifts instead of an exception.
			if (orderShifts != null && orderShifts.size() > position) {
				return orderShifts.get(position);
			}
			return new OrderShifts();
		}

		public long getItemId(int position) {
			return getItem(position).mId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.createorder_item, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.mName = convertView.findViewById(R.id.name);
				holder.mCheckboxImage = convertView.findViewById(R.id.checkbox_imageview);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			OrderShifts order = getItem(position);

			holder.mName.setText(order.mName);

			// The checkbox is set on every bind because recycled rows still show the image of the
			// previous order.
			if (mSelectedOrder != null && mSelectedOrder.mId == order.mId) {
				holder.mCheckboxImage
						.setImageResource(R.drawable.checkbox_square_checked_black_new_large);
			} else {
				holder.mCheckboxImage
						.setImageResource(R.drawable.checkbox_square_unchecked_black_new_large);
			}

			return convertView;
		}

		private class ViewHolder {
			BaseTextView mName;
			ImageView mCheckboxImage;
		}
	}

	/**
	 * Rebuilds orderShifts from orderShiftsAll with a case-insensitive substring match on the
	 * trimmed text; blank text restores the whole list. Example: "  Kit " becomes "kit" and
	 * matches an order named "Kitchen".
	 */
	private void filterSearch(String search) {
		if (orderShifts == null) {
			orderShifts = new Vector<>();
		}
		if (orderShiftsAll == null) {
			orderShiftsAll = new Vector<>();
		}
		orderShifts.clear();
		if (search.trim().equals("")) {
			// The clone keeps a later clear of orderShifts from emptying orderShiftsAll.
			orderShifts = (Vector<OrderShifts>) orderShiftsAll.clone();
		} else {
			search = search.trim().toLowerCase();
			for (OrderShifts employee : orderShiftsAll) {
				if (employee.mName.toLowerCase().contains(search)) {
					orderShifts.add(employee);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		// Drops the selection if filtering hid it.
		checkIfSelectedOrderExists();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Close this screen when the assignment editor returns RESULT_OK
		if (requestCode == REQUEST_CODE_EDIT_ASSIGNMENT) {
			// Any other result code leaves this screen open, so another order can be chosen.
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request code that onActivityResult matches against.
	 */
	private final int REQUEST_CODE_EDIT_ASSIGNMENT = 1001;
}
