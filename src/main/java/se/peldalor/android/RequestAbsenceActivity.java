/*
 * Collects an absence request through a form with a cause, an optional child, start and end
 * date-times and a note, and sends it to the server for a policy check and then a save. onCreate
 * sets a whole-day default range, wires the inputs to pickers and dialogs, then calls load(). Each
 * successful fetch (employee, causes, existing request) calls load() again, so the steps always
 * run in that order. The fields mFromDate, mToDate, mChosenCause and mSelectedChild are shared
 * state: listeners write them, updateDateTimes mirrors the dates into the inputs, and the
 * background tasks read them in onPreExecute. Saving goes save, then
 * doValidateAbsenceRequestPolicy, then doSaveAbsenceRequest, which ends the screen with RESULT_OK.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Pickers.DeviceTimePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.DeviationCause;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.EmployeeChild;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Request;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.objects.ValidateAbsence;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * The employee's absence request.
 * <p>Intent extras: none = a new request starting today; Defines.WEEK_DAY_CALENDER (Calendar) = a
 * new request on that day; "RecordId" (int) = show the existing request with that id (editable
 * unless the server marks it read-only).
 * <p>Saving checks the request against the absence policy first; the result is the normal
 * RESULT_OK.
 */
public class RequestAbsenceActivity extends GarleLiaActivity {

	/**
	 * 0 means a new request; any other value is the record that doGetAbsenceRequest fetches and
	 * that the validate and save calls send back.
	 */
	private int mRecordId;
	/**
	 * Stays null for a new request; load and setDefaultChild both use null to tell a new request
	 * from a shown one.
	 */
	private Request mRequest;
	/**
	 * Null means not fetched yet, which load uses to decide the next step; an empty vector means
	 * fetched, with no causes offered.
	 */
	private Vector<DeviationCause> mCauses;
	/**
	 * Null until a cause is picked or restored from the request; save refuses to continue while it
	 * is null.
	 */
	private DeviationCause mChosenCause;
	/**
	 * An empty vector counts as not loaded, so the child input fetches again instead of opening an
	 * empty list.
	 */
	private Vector<EmployeeChild> mEmployeeChildren;
	private EmployeeChild mSelectedChild;
	/**
	 * Both calendars are changed in place by the picker callbacks; mToDate is a clone, so the two
	 * never share one instance.
	 */
	private GregorianCalendar mFromDate, mToDate;

	private TextView mStatus;
	private v4_UserInput mCauseInput, mChildInput, mFromDateInput, mFromTimeInput, mToDateInput, mToTimeInput, mNoteInput;
	private v4_ActionButton mSaveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.requestabsence);
		setChildContext(this);
		setToolbarTitle(getString(R.string.shifts_requestabsence_title));

		mStatus = findViewById(R.id.requestabsence_status);
		mCauseInput = findViewById(R.id.requestabsence_cause);
		mChildInput = findViewById(R.id.requestabsence_child);
		mFromDateInput = findViewById(R.id.requestabsence_fromdate);
		mFromTimeInput = findViewById(R.id.requestabsence_fromtime);
		mToDateInput = findViewById(R.id.requestabsence_todate);
		mToTimeInput = findViewById(R.id.requestabsence_totime);
		mNoteInput = findViewById(R.id.requestabsence_note);
		mSaveButton = findViewById(R.id.requestabsence_save);

		Bundle extras = getIntent().getExtras();
		// A missing key gives 0, which makes the screen a new request.
		mRecordId = extras != null && extras.containsKey("RecordId") ? extras.getInt("RecordId") : 0;
		Calendar day = extras != null && extras.containsKey(Defines.WEEK_DAY_CALENDER) ? (Calendar) extras.getSerializable(Defines.WEEK_DAY_CALENDER) : null;

		// A new request covers the whole chosen day.
		mFromDate = new GregorianCalendar();
		// Without a day extra the start stays on the current date; in both cases the time fields
		// are then cleared to midnight.
		if (day != null) {
			mFromDate.setTime(day.getTime());
		}
		mFromDate.set(Calendar.HOUR_OF_DAY, 0);
		mFromDate.set(Calendar.MINUTE, 0);
		mFromDate.set(Calendar.SECOND, 0);
		mFromDate.set(Calendar.MILLISECOND, 0);
		// The clone keeps the zeroed seconds and milliseconds, so for a chosen day the range is
		// 00:00:00.000 to 23:59:00.000 and save's after-check passes.
		mToDate = (GregorianCalendar) mFromDate.clone();
		mToDate.set(Calendar.HOUR_OF_DAY, 23);
		mToDate.set(Calendar.MINUTE, 59);
		updateDateTimes();

		mEmployeeChildren = new Vector<>();
		// Empties the child input text before any cause is known.
		setSelectedChild(null);
		mChildInput.setVisibility(View.GONE);
		mStatus.setVisibility(View.GONE);

		mCauseInput.setListener(this::showCauses);

		mChildInput.setListener(() -> {
			// With no children cached the list is fetched with openList true, so it opens once the
			// children arrive.
			if (mEmployeeChildren == null || mEmployeeChildren.size() == 0) {
				new doGetEmployeeChildren(true).executeWithFreshToken(this);
			} else {
				showChildren();
			}
		});

		mFromDateInput.setListener(() -> new DeviceDatePicker(this, (year, month, dayOfMonth) -> {
			// Only the date fields change; the start's hour and minute stay as they were.
			mFromDate.set(year, month, dayOfMonth);
			// The end moves to the same day, keeping its time.
			mToDate.set(year, month, dayOfMonth);
			updateDateTimes();
		}, mFromDate.get(Calendar.YEAR), mFromDate.get(Calendar.MONTH), mFromDate.get(Calendar.DAY_OF_MONTH)).show());

		mToDateInput.setListener(() -> new DeviceDatePicker(this, (year, month, dayOfMonth) -> {
			// Only the end moves, so a range across several days can be built; an end before the
			// start is caught in save.
			mToDate.set(year, month, dayOfMonth);
			updateDateTimes();
		}, mToDate.get(Calendar.YEAR), mToDate.get(Calendar.MONTH), mToDate.get(Calendar.DAY_OF_MONTH)).show());

		mFromTimeInput.setListener(() -> new DeviceTimePicker(this, (hourOfDay, minute) -> {
			// Seconds and milliseconds are left as they are.
			mFromDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mFromDate.set(Calendar.MINUTE, minute);
			updateDateTimes();
		}, mFromDate.get(Calendar.HOUR_OF_DAY), mFromDate.get(Calendar.MINUTE)).show());

		mToTimeInput.setListener(() -> new DeviceTimePicker(this, (hourOfDay, minute) -> {
			mToDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mToDate.set(Calendar.MINUTE, minute);
			updateDateTimes();
		}, mToDate.get(Calendar.HOUR_OF_DAY), mToDate.get(Calendar.MINUTE)).show());

		mSaveButton.setListener(this::save);

		// Runs after every listener is wired, so a fast answer from a task finds the form ready.
		load();
	}

	/**
	 * Starts the first missing step: employee, causes, then the request to show. Each step calls
	 * this again when it succeeds.
	 */
	private void load() {
		// The employee is kept in the Data singleton, so a stored one skips this fetch; it must
		// come first because the later calls send its mEmployeeId and mEmployeeGroupId.
		if (Data.getInstance().mEmployee == null) {
			new doGetEmployee().executeWithFreshToken(getApplicationContext());
		} else if (mCauses == null) {
			new doGetAbsenceRequestCauses().executeWithFreshToken(getApplicationContext());
		} else if (mRecordId != 0 && mRequest == null) {
			new doGetAbsenceRequest().executeWithFreshToken(getApplicationContext());
		}
	}

	/**
	 * Called after every change to mFromDate or mToDate so that all four inputs show the current
	 * values.
	 */
	private void updateDateTimes() {
		mFromDateInput.setDayDate(this, mFromDate.getTime());
		mFromTimeInput.setTime(mFromDate.getTime());
		mToDateInput.setDayDate(this, mToDate.getTime());
		mToTimeInput.setTime(mToDate.getTime());
	}

	private void showCauses() {
		// Does nothing while the causes are still loading or when none were returned.
		if (mCauses == null || mCauses.size() == 0) {
			return;
		}
		CharSequence[] items = new CharSequence[mCauses.size()];
		for (int i = 0; i < mCauses.size(); i++) {
			items[i] = mCauses.get(i).mDeviationCauseName;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dayview_reschedule_choosereason);
		// The dialog's index maps straight back into mCauses, since items was built in the same
		// order.
		builder.setItems(items, (dialog, item) -> setChosenCause(mCauses.get(item)));
		builder.create().show();
	}

	/** The child field is shown only for a cause that needs a child (mSC). */
	private void setChosenCause(DeviationCause cause) {
		// A cause with mSC fetches the children once (openList false, so a default is picked after
		// loading) and keeps a child already chosen; any other cause clears the child.
		mChosenCause = cause;
		mCauseInput.setText(cause.mDeviationCauseName);
		mChildInput.setVisibility(cause.mSC ? View.VISIBLE : View.GONE);
		if (cause.mSC) {
			if (mEmployeeChildren == null || mEmployeeChildren.size() == 0) {
				new doGetEmployeeChildren(false).executeWithFreshToken(this);
			} else if (mSelectedChild == null) {
				setDefaultChild();
			}
		} else {
			setSelectedChild(null);
		}
	}

	private void showChildren() {
		// Does nothing when there are no children to pick from.
		if (mEmployeeChildren == null || mEmployeeChildren.size() == 0) {
			return;
		}
		CharSequence[] items = new CharSequence[mEmployeeChildren.size()];
		for (int i = 0; i < mEmployeeChildren.size(); i++) {
			items[i] = mEmployeeChildren.get(i).mName;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.requestabsence_choosechild);
		builder.setItems(items, (dialog, item) -> setSelectedChild(mEmployeeChildren.get(item)));
		builder.create().show();
	}

	/** The request's own child when one is shown, otherwise the only child if there is one. */
	private void setDefaultChild() {
		// A request's mECId of 0 means it has no child; an id missing from the list falls through
		// to the single-child rule.
		if (mRequest != null && mRequest.mECId != 0) {
			for (EmployeeChild child : mEmployeeChildren) {
				if (child.mId == mRequest.mECId) {
					setSelectedChild(child);
					return;
				}
			}
		}
		// With two or more children and no match, nothing is chosen and save asks the user to pick
		// one.
		if (mEmployeeChildren != null && mEmployeeChildren.size() == 1) {
			setSelectedChild(mEmployeeChildren.get(0));
		}
	}

	private void setSelectedChild(EmployeeChild child) {
		mSelectedChild = child;
		mChildInput.setText(child == null ? "" : child.mName);
	}

	/** Fills the form from the fetched request; a read-only request cannot be changed. */
	private void showRequest() {
		// A date string that cannot be parsed leaves the whole-day default in place.
		if (DateUtil.parseDateStringToDate(this, mRequest.mDateFrom) != null) {
			mFromDate.setTime(DateUtil.parseDateStringToDate(this, mRequest.mDateFrom));
		}
		if (DateUtil.parseDateStringToDate(this, mRequest.mDateTo) != null) {
			mToDate.setTime(DateUtil.parseDateStringToDate(this, mRequest.mDateTo));
		}
		updateDateTimes();
		mNoteInput.setText(mRequest.mNote);

		// An empty status keeps the status view hidden, as onCreate left it.
		if (!TextUtils.isEmpty(mRequest.mStatus)) {
			mStatus.setText(mRequest.mStatus);
			mStatus.setVisibility(View.VISIBLE);
		}

		DeviationCause cause = null;
		// The loop has no break, so if two causes share the id the last one wins.
		for (DeviationCause c : mCauses) {
			if (c.mDeviationCauseId == mRequest.mCauseId) {
				cause = c;
			}
		}
		if (cause == null) {
			// A cause no longer offered is still shown by its name.
			cause = new DeviationCause();
			cause.mDeviationCauseId = mRequest.mCauseId;
			cause.mDeviationCauseName = mRequest.mCause;
			// The child flag comes from the request itself, so a request with a child still shows
			// the child field.
			cause.mSC = mRequest.mECId != 0;
		}
		// Because mRequest is already set, a child fetch started here lets setDefaultChild select
		// the request's own child.
		setChosenCause(cause);

		boolean editable = !mRequest.mReadOnly;
		mCauseInput.setEnabled(editable);
		mChildInput.setEnabled(editable);
		mFromDateInput.setEnabled(editable);
		mFromTimeInput.setEnabled(editable);
		mToDateInput.setEnabled(editable);
		mToTimeInput.setEnabled(editable);
		mNoteInput.setEnabled(editable);
		mSaveButton.setVisibility(editable ? View.VISIBLE : View.GONE);
	}

	private void save() {
		// Checks run in order (cause, note, child, dates) and only the first failure is shown; the
		// note is trimmed, so a note of only spaces counts as empty.
		if (mChosenCause == null) {
			Toast.makeText(this, R.string.dayview_reschedule_reasonmissing, Toast.LENGTH_SHORT).show();
		} else if (mChosenCause.mMandatoryNote && TextUtils.isEmpty(mNoteInput.getTextTrimmed())) {
			Toast.makeText(this, R.string.cause_requires_note, Toast.LENGTH_SHORT).show();
		} else if (mChosenCause.mSC && mSelectedChild == null) {
			Toast.makeText(this, R.string.requestabsence_choosechild, Toast.LENGTH_LONG).show();
		} else if (!mToDate.after(mFromDate)) {
			Toast.makeText(this, R.string.shifts_requestabsence_wrongdates, Toast.LENGTH_LONG).show();
		} else {
			new doValidateAbsenceRequestPolicy().executeWithFreshToken(getApplicationContext());
		}
	}

	/**
	 * Order of cases: network failure, expired session, the server's own text, then the caller's
	 * fallback message.
	 */
	private void showResponseError(NetComResponse response, int fallback) {
		if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
			Toast.makeText(this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
		} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
			// An expired session opens the login selection instead of showing a message.
			Utility.openLoginSelection(this);
		} else if (!response.mResponseText.equals("")) {
			Toast.makeText(this, response.mResponseText, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, fallback, Toast.LENGTH_LONG).show();
		}
	}

	private class doGetEmployee extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(RequestAbsenceActivity.this, getString(R.string.employee_fetchingemployee), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(RequestAbsenceActivity.this).getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			// The result can arrive after the activity is gone; returning early avoids touching
			// its views and dialog.
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			// A success that carries no employee is handled as a failure.
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS && response.mResponseObject != null) {
				Data.getInstance().mEmployee = (Employee) response.mResponseObject;
				load();
			} else {
				showResponseError(response, R.string.employee_fetchingemployeefailed);
			}
		}
	}

	/** The causes are kept in Data.mReqAbsenceDeviationCauses as well. */
	private class doGetAbsenceRequestCauses extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(RequestAbsenceActivity.this, getString(R.string.generic_loading), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(RequestAbsenceActivity.this).getAbsenceRequestCauses(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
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
				// A null object on success becomes an empty vector, so load will not fetch the
				// causes again and showCauses shows nothing.
				mCauses = response.mResponseObject != null ? (Vector<DeviationCause>) response.mResponseObject : new Vector<>();
				// The same vector is also stored in the Data singleton.
				Data.getInstance().mReqAbsenceDeviationCauses = mCauses;
				load();
			} else {
				showResponseError(response, R.string.absenceannouncement_fetch_deviationcauses_failed);
			}
		}
	}

	private class doGetAbsenceRequest extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(RequestAbsenceActivity.this, getString(R.string.generic_loading), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			// Only started by load when mRecordId is not 0.
			return new NetCom(RequestAbsenceActivity.this).getAbsenceRequest(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
					Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mRecordId);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Vector<Request> requests = (Vector<Request>) response.mResponseObject;
				if (requests != null && requests.size() > 0) {
					// Only the first request in the answer is shown.
					mRequest = requests.elementAt(0);
					showRequest();
				} else {
					Toast.makeText(RequestAbsenceActivity.this, R.string.shifts_requestabsence_fetchfailed, Toast.LENGTH_LONG).show();
				}
			} else {
				showResponseError(response, R.string.shifts_requestabsence_fetchfailed);
			}
		}
	}

	/**
	 * Loads the employee's children. With openList the list opens afterwards; otherwise the
	 * default child is chosen.
	 */
	private class doGetEmployeeChildren extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;
		private final boolean mOpenList;

		doGetEmployeeChildren(boolean openList) {
			mOpenList = openList;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(RequestAbsenceActivity.this, "", true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(RequestAbsenceActivity.this).getEmployeeChilds(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
					Data.getInstance().mEmployee.mEmployeeId);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// Each successful fetch replaces the cached children.
				mEmployeeChildren = response.mResponseObject != null ? (Vector<EmployeeChild>) response.mResponseObject : new Vector<>();
				if (mOpenList) {
					showChildren();
				} else {
					setDefaultChild();
				}
			} else {
				showResponseError(response, R.string.generic_error);
			}
		}
	}

	/**
	 * Checks the request against the absence policy: success saves, an overridable answer asks
	 * first, any other answer only informs.
	 */
	private class doValidateAbsenceRequestPolicy extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;
		private String mFrom, mTo;
		private int mCauseId;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(RequestAbsenceActivity.this, getString(R.string.generic_loading), true, true);
			mProgress.show();
			// The range and cause id are captured on the UI thread before the network call, so
			// later edits do not change what is checked.
			mFrom = DateUtil.dateTimeFromDate(mFromDate.getTime());
			mTo = DateUtil.dateTimeFromDate(mToDate.getTime());
			mCauseId = mChosenCause.mDeviationCauseId;
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(RequestAbsenceActivity.this).validateAbsenceRequestPolicy(RequestAbsenceActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mRecordId, mFrom, mTo, mCauseId);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				ValidateAbsence validate = (ValidateAbsence) response.mResponseObject;
				// A null result on success is taken as a pass.
				if (validate == null || validate.mSuccess) {
					new doSaveAbsenceRequest().executeWithFreshToken(getApplicationContext());
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(RequestAbsenceActivity.this);
					builder.setTitle(validate.mTitle);
					builder.setMessage(validate.mMessage);
					// An overridable answer offers OK to save anyway and Cancel to stop; otherwise
					// the only button closes the dialog without saving.
					if (validate.mCanOverride) {
						builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) ->
								new doSaveAbsenceRequest().executeWithFreshToken(getApplicationContext()));
						builder.setNegativeButton(getString(R.string.generic_cancel), null);
					} else {
						builder.setNegativeButton(getString(R.string.generic_ok), null);
					}
					builder.show();
				}
			} else {
				showResponseError(response, R.string.shifts_requestabsence_savefailed);
			}
		}
	}

	private class doSaveAbsenceRequest extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;
		private String mFrom, mTo, mNote;
		private int mCauseId, mChildId;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(RequestAbsenceActivity.this, getString(R.string.shifts_requestabsence_saving), true, true);
			mProgress.show();
			mFrom = DateUtil.dateTimeFromDate(mFromDate.getTime());
			mTo = DateUtil.dateTimeFromDate(mToDate.getTime());
			mNote = mNoteInput.getTextTrimmed();
			mCauseId = mChosenCause.mDeviationCauseId;
			// The child id is 0 when the cause needs none, even if a child was picked for an
			// earlier cause.
			mChildId = mChosenCause.mSC && mSelectedChild != null ? mSelectedChild.mId : 0;
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(RequestAbsenceActivity.this).saveAbsenceRequest(RequestAbsenceActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId,
					mChildId, mRecordId, mFrom, mTo, mCauseId, mNote, false);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Toast.makeText(RequestAbsenceActivity.this, R.string.shifts_requestabsence_saved, Toast.LENGTH_LONG).show();
				// The result is set before finish so the caller receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			} else {
				showResponseError(response, R.string.shifts_requestabsence_savefailed);
			}
		}
	}
}
