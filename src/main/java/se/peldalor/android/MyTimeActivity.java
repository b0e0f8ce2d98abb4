/*
 * Lists the employee's days within one payroll period and lets the user step between periods and
 * open a day. load() is the single entry point for fetching. It looks at what is already known and
 * starts the first missing step: employee, deviation causes, periods or days. Each task calls
 * load() again on success, so the chain runs one request at a time until the days arrive. Shared
 * state is mTimePeriods and mCurrentTimePeriod, which changePeriod, updatePeriodHeader and the
 * tasks read, and mDays, which DaysAdapter reads and each fetch replaces. Any failure goes through
 * showResponseError and stops the chain.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.AttestEmployeeDay;
import se.peldalor.android.objects.AttestEmployeeDays;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DeviationCause;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.TimePeriod;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;

/**
 * The days of one payroll period, with previous and next period; a day opens DayViewActivity.
 * <p>Intent extras: "InitialPeriodId" (int) the period shown first, "PermissionEditExpense",
 * "PermissionEditAbsenceRequest", "PermissionRestoreToSchedule" (booleans) handed on to the day.
 * <p>It also loads the deviation causes into Data.mDeviationCauses for the day screens.
 */
public class MyTimeActivity extends GarleLiaActivity {

	/**
	 * 0 means no period was requested. GetPayrollPeriods then matches only a period whose id is 0,
	 * and otherwise falls back to the default period.
	 */
	private int mInitialPeriodId;
	private boolean mPermissionEditExpense;
	private boolean mPermissionEditAbsenceRequest;
	private boolean mPermissionRestoreToSchedule;

	/**
	 * This flag and a null mTimePeriods record which load steps are done. onCreate is the only
	 * place that resets them, so later resumes refetch only the days of the current period.
	 */
	private boolean mDeviationCausesLoaded;
	private Vector<TimePeriod> mTimePeriods;
	private TimePeriod mCurrentTimePeriod;
	private Vector<AttestEmployeeDay> mDays;

	private TextView mPeriodTitle;
	private Button mPreviousBtn, mNextBtn;
	private TextView mNoDays;
	private DaysAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.mytime);
		setChildContext(this);
		setToolbarTitle(getString(R.string.mytime_title));

		Bundle extras = getIntent().getExtras();
		// containsKey makes a missing extra give 0. The boolean reads default to false and
		// short-circuit when there are no extras at all.
		mInitialPeriodId = extras != null && extras.containsKey("InitialPeriodId") ? extras.getInt("InitialPeriodId") : 0;
		mPermissionEditExpense = extras != null && extras.getBoolean("PermissionEditExpense", false);
		mPermissionEditAbsenceRequest = extras != null && extras.getBoolean("PermissionEditAbsenceRequest", false);
		mPermissionRestoreToSchedule = extras != null && extras.getBoolean("PermissionRestoreToSchedule", false);

		mDeviationCausesLoaded = false;
		mTimePeriods = null;
		mCurrentTimePeriod = null;
		mDays = new Vector<>();

		mPeriodTitle = findViewById(R.id.mytime_period_title);
		mPreviousBtn = findViewById(R.id.mytime_previous_period_btn);
		mNextBtn = findViewById(R.id.mytime_next_period_btn);
		mNoDays = findViewById(R.id.mytime_no_days);

		mPreviousBtn.setOnClickListener(view -> changePeriod(1));
		mNextBtn.setOnClickListener(view -> changePeriod(-1));

		mAdapter = new DaysAdapter(this);
		ListView list = findViewById(R.id.mytime_days_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener((parent, view, position, id) -> openDay(mAdapter.getItem(position)));

		// Called before any period is known, so it clears the title and hides both buttons.
		updatePeriodHeader();
	}

	/** The days are fetched again on every return, so changes made in the day view show. */
	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/**
	 * Starts the first missing step: employee, deviation causes, periods, then the days of the
	 * current period. Each step calls this again when it succeeds.
	 */
	private void load() {
		// Without a logged-in user nothing is fetched and the list stays as it is. This guard also
		// protects the tasks, which read mUser without checking it.
		if (Data.getInstance().mUser == null) {
			return;
		}
		if (Data.getInstance().mEmployee == null) {
			new GetEmployee().executeWithFreshToken(getApplicationContext());
		} else if (!mDeviationCausesLoaded) {
			new GetDeviationCauses().executeWithFreshToken(getApplicationContext());
		} else if (mTimePeriods == null) {
			new GetPayrollPeriods().executeWithFreshToken(getApplicationContext());
		} else if (mCurrentTimePeriod != null) {
			new GetAttestEmployeeItems().executeWithFreshToken(getApplicationContext());
		}
	}

	/**
	 * The period list is ordered newest first, so +1 is the previous (older) period and -1 the
	 * next one.
	 */
	private void changePeriod(int step) {
		if (mTimePeriods == null || mCurrentTimePeriod == null) {
			return;
		}
		// Example: with periods [Mar, Feb, Jan] and Feb current, the index is 1. Step +1 gives 2
		// (Jan) and step -1 gives 0 (Mar). Step +1 from Jan gives 3, which is out of range, so
		// nothing changes.
		int index = mTimePeriods.indexOf(mCurrentTimePeriod) + step;
		if (index >= 0 && index < mTimePeriods.size()) {
			mCurrentTimePeriod = mTimePeriods.elementAt(index);
			// The old period's days are dropped at once, so they don't show under the new title
			// while the fetch runs.
			mDays = new Vector<>();
			mNoDays.setVisibility(View.GONE);
			updatePeriodHeader();
			load();
		}
	}

	private void updatePeriodHeader() {
		Vector<TimePeriod> periods = mTimePeriods;
		if (mCurrentTimePeriod == null || periods == null || periods.size() == 0) {
			mPeriodTitle.setText("");
			mPreviousBtn.setVisibility(View.INVISIBLE);
			mNextBtn.setVisibility(View.INVISIBLE);
		} else {
			mPeriodTitle.setText(mCurrentTimePeriod.mName);
			// Comparing by reference holds because mCurrentTimePeriod is always taken from this
			// same vector. Previous is hidden on the oldest (last) period and next on the newest
			// (first).
			mPreviousBtn.setVisibility(periods.lastElement() == mCurrentTimePeriod ? View.INVISIBLE : View.VISIBLE);
			mNextBtn.setVisibility(periods.firstElement() == mCurrentTimePeriod ? View.INVISIBLE : View.VISIBLE);
		}
		// Also refreshes the list, because callers replace mDays before calling this.
		mAdapter.notifyDataSetChanged();
	}

	private void openDay(AttestEmployeeDay day) {
		if (day == null) {
			return;
		}
		Intent intent = new Intent(this, DayViewActivity.class);
		intent.putExtra("Date", day.mDate);
		intent.putExtra("SchedulePeriodId", day.mSchedulePeriodId);
		// mIsReadOnly is a Boolean that may be null, and null counts as not read-only.
		intent.putExtra("ReadOnly", day.mIsReadOnly != null && day.mIsReadOnly);
		intent.putExtra("PermissionEditExpense", mPermissionEditExpense);
		intent.putExtra("PermissionEditAbsenceRequest", mPermissionEditAbsenceRequest);
		intent.putExtra("PermissionRestoreToSchedule", mPermissionRestoreToSchedule);
		startActivity(intent);
	}

	/**
	 * The error handling shared by all four tasks, checked in order: network failure, expired
	 * session (sends the user to login selection), the server's own text when it has any, and
	 * otherwise the caller's fallback string.
	 */
	private void showResponseError(NetComResponse response, int fallback) {
		if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
			Toast.makeText(this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
		} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
			Utility.openLoginSelection(this);
		} else if (!response.mResponseText.equals("")) {
			Toast.makeText(this, response.mResponseText, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, fallback, Toast.LENGTH_LONG).show();
		}
	}

	private class GetEmployee extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(MyTimeActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			// Only started by load() after it has checked that mUser is set.
			return new NetCom(MyTimeActivity.this).getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			// A success without an object is treated as an error. Otherwise mEmployee would stay
			// null and load() would start this task again.
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS && response.mResponseObject != null) {
				Data.getInstance().mEmployee = (Employee) response.mResponseObject;
				load();
			} else {
				showResponseError(response, R.string.employee_fetchingemployeefailed);
			}
		}
	}

	/** Fills Data.mDeviationCauses, which the arrival, departure and absence screens read. */
	private class GetDeviationCauses extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(MyTimeActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(MyTimeActivity.this).getDeviationCauses(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
					Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Data.getInstance().mDeviationCauses = (Vector<DeviationCause>) response.mResponseObject;
				// The flag, not the vector, marks this step as done, so a null list from the
				// server still lets the chain move on.
				mDeviationCausesLoaded = true;
				load();
			} else {
				showResponseError(response, R.string.absenceannouncement_fetch_deviationcauses_failed);
			}
		}
	}

	/** The first period shown is InitialPeriodId, else the one marked as default. */
	private class GetPayrollPeriods extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(MyTimeActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(MyTimeActivity.this).getPayrollPeriods(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
					Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Vector<TimePeriod> periods = (Vector<TimePeriod>) response.mResponseObject;
				// A null list becomes an empty one, so mTimePeriods is non-null and this step is
				// not repeated.
				if (periods == null) {
					periods = new Vector<>();
				}
				mTimePeriods = periods;

				mCurrentTimePeriod = null;
				// Two passes: first the requested period id, then the first period flagged as
				// default. If neither matches, mCurrentTimePeriod stays null.
				for (TimePeriod p : periods) {
					if (p.mTimePeriodId == mInitialPeriodId) {
						mCurrentTimePeriod = p;
						break;
					}
				}
				if (mCurrentTimePeriod == null) {
					for (TimePeriod p : periods) {
						if (p.mShowAsDefault) {
							mCurrentTimePeriod = p;
							break;
						}
					}
				}

				// The header is updated before load(), so the title and buttons show the chosen
				// period while its days are fetched.
				updatePeriodHeader();
				if (mCurrentTimePeriod == null) {
					// With no period chosen, the chain stops here after the message.
					Toast.makeText(MyTimeActivity.this, R.string.mytime_nodefaulttimeperiod, Toast.LENGTH_LONG).show();
				} else {
					load();
				}
			} else {
				showResponseError(response, R.string.mytime_fetchingpayrollperiodsfailed);
			}
		}
	}

	private class GetAttestEmployeeItems extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;
		private TimePeriod mPeriod;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(MyTimeActivity.this, false, false);
			mProgress.show();
			// The period is captured on the UI thread, so the request and the staleness check
			// below both use the period this request was made for.
			mPeriod = mCurrentTimePeriod;
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(MyTimeActivity.this).getAttestEmployeeItems(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
					Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mPeriod.mTimePeriodId);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			// A reply for a period the user has already left is dropped.
			if (mPeriod != mCurrentTimePeriod) {
				return;
			}
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				AttestEmployeeDays days = (AttestEmployeeDays) response.mResponseObject;
				// A missing reply object or list becomes an empty vector, which shows the no-days
				// label.
				mDays = days != null && days.mList != null ? days.mList : new Vector<>();
				mNoDays.setVisibility(mDays.size() == 0 ? View.VISIBLE : View.GONE);
				updatePeriodHeader();
			} else {
				showResponseError(response, R.string.mytime_fetchingschedulefailed);
			}
		}
	}

	/** One row per day: the date, the scheduled time and the deviation causes. */
	private class DaysAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		DaysAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDays.size();
		}

		@Override
		public AttestEmployeeDay getItem(int position) {
			// An out-of-range position returns null instead of throwing. getView and openDay both
			// skip null days.
			return position < mDays.size() ? mDays.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating against the parent without attaching keeps the row's layout params and
				// leaves adding the row to the ListView.
				convertView = mInflater.inflate(R.layout.mytime_day_row, parent, false);
			}
			AttestEmployeeDay day = getItem(position);
			// All three texts are set on each bind, so a recycled row never shows the previous
			// day's values.
			if (day != null) {
				((TextView) convertView.findViewById(R.id.mytime_day_row_date)).setText(DateUtil.lDayWithDateFromDateStr(MyTimeActivity.this, day.mDate));
				((TextView) convertView.findViewById(R.id.mytime_day_row_time)).setText(DateUtil.lTimeFromTimeStr(MyTimeActivity.this, day.mScheduleTime));
				((TextView) convertView.findViewById(R.id.mytime_day_row_deviation)).setText(day.mTimeDeviationCauseNames);
			}
			return convertView;
		}
	}
}
