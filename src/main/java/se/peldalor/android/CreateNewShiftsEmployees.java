/*
 * Shows the employees the server returns for a shift id, lets the user narrow them with a search
 * field, and opens EditShiftActivity to make a new shift for the tapped employee on the date
 * passed in. onCreate reads the shift id and date from the launching intent. doGetEmployeesList
 * reloads the list on every onResume and fills mEmployeesNameAll, and filterSearch copies the
 * matching names into mEmployeeNames for EfficientAdapter. Taps outside the search field hide the
 * keyboard, and the screen finishes when the editor returns RESULT_OK.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.EmployeesName;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;

public class CreateNewShiftsEmployees extends GarleLiaActivity {

	/**
	 * Filtered list that the adapter shows; filterSearch rebuilds it from mEmployeesNameAll.
	 */
	private Vector<EmployeesName> mEmployeeNames;
	/**
	 * Unfiltered result of the last successful fetch.
	 */
	private Vector<EmployeesName> mEmployeesNameAll;
	private EfficientAdapter mAdapter;
	/**
	 * Shift id sent with the fetch; 0 when the intent has none.
	 */
	private int mShiftId;
	/**
	 * Date string passed unchanged to the editor; empty when the intent has none.
	 */
	private String mActualDate;
	private EditText mSearch;
	private ListView mAvailableEmployeeslist;
	private TextView mTvCancelQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_create_new_shift_employee);
		setChildContext(this);
		setToolbarTitle(getString(R.string.new_shift_title));

		// Setup the list that holds the available staff

		/*
		 * assign the list adapter that is used to show the vector when things
		 * change.
		 */
		mAdapter = new EfficientAdapter(this);

		mAvailableEmployeeslist = findViewById(R.id.newShiftlist);
		mAvailableEmployeeslist.setDrawingCacheEnabled(false);

		mEmployeeNames = new Vector<>();
		mEmployeesNameAll = new Vector<>();

		mSearch = findViewById(R.id.edit_search);
		mTvCancelQuery = findViewById(R.id.tv_cancel_search);


		mAvailableEmployeeslist.setAdapter(mAdapter);
		mAvailableEmployeeslist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// For an out-of-range position, getItem returns an empty EmployeesName
						// instead of throwing.
						selectedEmployeesItem = (EmployeesName) mAdapter.getItem(position);
						Intent iNewShift = new Intent (CreateNewShiftsEmployees.this, EditShiftActivity.class);
						iNewShift.putExtra("EmpId", selectedEmployeesItem.mId);
						iNewShift.putExtra("ActualDate", mActualDate);
						iNewShift.putExtra("EmployeeName", selectedEmployeesItem.mName);
						// ShiftId 0 and FromAvailableShifts false are sent to the editor along
						// with the employee and the date for a new shift.
						iNewShift.putExtra("FromAvailableShifts" , false);
						iNewShift.putExtra("ShiftId", 0);
						startActivityForResult(iNewShift, REQUEST_CODE_EDIT_SHIFT);
					}
				});

		mSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Filtering runs after every edit, including the clear done by the cancel view
				// below.
				filterSearch (s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		mTvCancelQuery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which restores the full list.
				mSearch.setText("");
			}
		});

		Bundle intentExtras = getIntent().getExtras();

		mShiftId = 0;
		// Both extras are optional; the defaults stay when the bundle or the key is missing.
		if (intentExtras != null && intentExtras.containsKey("ShiftId"))
			mShiftId = intentExtras.getInt("ShiftId");

		mActualDate = "";
		if (intentExtras != null && intentExtras.containsKey("ActualDate"))
			mActualDate = intentExtras.getString("ActualDate");

		// Keeps the keyboard hidden when the screen opens, even though the screen contains an
		// EditText.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * On activity pause
	 */
	@Override
	public void onPause() {
		super.onPause();

		// collapse keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard so it does not stay open over the next screen.
		imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Focus is captured before dispatch, so the check runs only when an EditText already had
		// focus.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof EditText && getCurrentFocus() != null) {
			v = getCurrentFocus();
			int scrcoords[] = new int[2];
			v.getLocationOnScreen(scrcoords);
			// Converts the raw screen touch into the view's parent coordinates so it can be
			// compared with getLeft and getTop. Example: with the view's left at 20 and its screen
			// x at 100, a touch at raw x 90 gives x = 10, which is below 20, so the touch is
			// outside.
			float x = ev.getRawX() + v.getLeft() - scrcoords[0];
			float y = ev.getRawY() + v.getTop() - scrcoords[1];


			// Only a finished tap outside the field hides the keyboard and clears focus; taps
			// inside keep editing.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v
					.getBottom())) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);

				// Hide cursor
				getWindow().getCurrentFocus().clearFocus();
			}
		}
		return ret;
	}

	@Override
	public void onResume( ) {
		super.onResume();
		// Refetches on every resume, so the list is fresh after returning from the editor.
		new doGetEmployeesList().executeWithFreshToken(getApplicationContext());
	}

	private class doGetEmployeesList extends
			AsyncTaskWithFreshToken<String, Void, NetComResponse> {

		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(
					CreateNewShiftsEmployees.this, getString(R.string.new_shift_fetching),
					true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(String... para) {
			NetCom com = new NetCom(CreateNewShiftsEmployees.this);
			return com.getGetCreateNewShiftsEmployees(mShiftId);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			// Skips all UI work, including dismissing the dialog, if the activity was destroyed
			// during the request.
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// Emptied first, so a null response object leaves an empty list rather than old
				// names.
				if (mEmployeeNames != null) {
					mEmployeeNames.removeAllElements();
				}
				if (mEmployeesNameAll != null) {
					mEmployeesNameAll.removeAllElements();
				}

				@SuppressWarnings("unchecked")
				Vector<EmployeesName> ssi = (Vector<EmployeesName>) result.mResponseObject;
				if (ssi != null) {
					// Separate clones mean filtering never changes the master copy.
					mEmployeeNames = (Vector<EmployeesName>) ssi.clone();
					mEmployeesNameAll = (Vector<EmployeesName>) ssi.clone();
				}
				// Keeps the user's current search applied to the new data.
				if (!mSearch.getText().toString().trim().equals("")) {
					filterSearch(mSearch.getText().toString());
				} else {
					mAdapter.notifyDataSetChanged();
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(CreateNewShiftsEmployees.this,
						R.string.generic_networkerror, Toast.LENGTH_LONG)
						.show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(CreateNewShiftsEmployees.this);
			} else {
				// Shows the server text when present, otherwise a fetch-failed string.
				if (!result.mResponseText.equals("")) {
					Toast.makeText(CreateNewShiftsEmployees.this,
							result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CreateNewShiftsEmployees.this,
							R.string.new_shift_fetchingfailed, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * The Adapter class used by the ListView that will show the available staff
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			if (mEmployeeNames != null) {
				return mEmployeeNames.size();
			}
			return 0;
		}

		public EmployeesName getItem(int position) {
			// Out-of-range positions yield an empty EmployeesName.
			if (mEmployeeNames != null && mEmployeeNames.size() > position) {
				return mEmployeeNames.get(position);
			}
			return new EmployeesName();
		}

		public long getItemId(int position) {
			return getItem(position).mId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.create_new_shift_item,
						null);

				// Creates a ViewHolder and store references to the child
				// view we want to bind data to.
				holder = new ViewHolder();
				holder.txtNewShiftName = (TextView) convertView
						.findViewById(R.id.txt_new_shift_name);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Backgrounds alternate by row: even positions use listitem_bg and odd positions use
			// the alternate.
			if ((position % 2) == 0)
				convertView.setBackgroundResource(R.drawable.listitem_bg);
			else
				convertView.setBackgroundResource(R.drawable.listitem_bg_alternate);

			EmployeesName emp = getItem(position);

			// Bind the data efficiently with the holder.
			holder.txtNewShiftName.setText(emp.mName);
			return convertView;
		}

		private class ViewHolder {
			TextView txtNewShiftName;
		}
	}

	/**
	 * Matches the trimmed text as a case-insensitive substring of each name; blank text restores a
	 * clone of the full list. Example: "AN" matches any name containing "an".
	 */
	private void filterSearch(String search) {
		if (mEmployeeNames != null) {
			// Cleared in place before refilling, so the adapter's list is rebuilt from scratch.
			mEmployeeNames.clear();
		}
		if (search.trim().equals("")) {
			if (mEmployeesNameAll != null) {
				mEmployeeNames = (Vector<EmployeesName>) mEmployeesNameAll.clone();
			}
		} else if (mEmployeesNameAll != null) {
			search = search.trim().toLowerCase();
			for (EmployeesName employee : mEmployeesNameAll) {
				if (employee.mName.toLowerCase().contains(search)) {
					mEmployeeNames.add(employee);
				}
			}
		}
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Close this screen when the shift editor returns RESULT_OK
		if (requestCode == REQUEST_CODE_EDIT_SHIFT) {
			// Any other result keeps the list open for another pick.
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Employee from the last row tap, set just before the editor is started.
	 */
	EmployeesName selectedEmployeesItem;
	/**
	 * Request code that onActivityResult matches against.
	 */
	private final int REQUEST_CODE_EDIT_SHIFT = 1001;
}
