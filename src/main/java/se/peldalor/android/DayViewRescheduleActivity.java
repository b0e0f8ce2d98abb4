/*
 * Records a presence or absence interval for the day currently held in Data's day view. onCreate
 * sets the from and to date-time strings to that day, then wires date and time pickers that
 * rewrite parts of those strings, a reason picker over deviation causes filtered by page type, and
 * a save button that starts one of two background save tasks. When the chosen cause has mSC set,
 * the employee's children are fetched on demand and the selected child's id goes with absence
 * saves. All shared fields are changed on the UI thread by dialog callbacks and task results; only
 * the absence task reads selectedChild off that thread.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Pickers.DeviceTimePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.ActionResult;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DeviationCause;
import se.peldalor.android.objects.EmployeeChild;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class DayViewRescheduleActivity extends GarleLiaActivity {

	/**
	 * Date-time strings sent as the interval bounds; date pickers replace only their date part and
	 * time pickers only their time part.
	 */
	private String							fromDateTime, toDateTime;
	/**
	 * Stays null until a reason is picked; save shows a reason-missing toast while it is null.
	 */
	private DeviationCause					chosenDeviationCause;

	/**
	 * Shown only while the chosen cause has mSC set; otherwise hidden and its selection cleared.
	 */
	private v4_UserInput					childSelectInput;
	private v4_UserInput					fromDateInput;
	private v4_UserInput					fromTimeInput;
	private v4_UserInput					toDateInput;
	private v4_UserInput					toTimeInput;
	
	private v4_UserInput					userNote;

	/**
	 * Null means no child; the absence task then sends child id 0.
	 */
	private EmployeeChild					selectedChild;
	/**
	 * An empty vector counts as not loaded, so every time the list is needed while empty, a fresh
	 * fetch starts.
	 */
	private Vector<EmployeeChild>			employeeChildren;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.dayviewreschedule);
		setChildContext(this);

		childSelectInput = (v4_UserInput)findViewById(R.id.dayview_reschedule_child_select);
		
		userNote = (v4_UserInput)findViewById(R.id.dayview_reschedule_reason_comment);

		fromDateInput = (v4_UserInput)findViewById(R.id.dayview_reschedule_fromdate);
		fromTimeInput = (v4_UserInput)findViewById(R.id.dayview_reschedule_fromtime);
		toDateInput = (v4_UserInput)findViewById(R.id.dayview_reschedule_todate);
		toTimeInput = (v4_UserInput)findViewById(R.id.dayview_reschedule_totime);

		chosenDeviationCause = null;

		employeeChildren = new Vector<EmployeeChild>();
		// setSelectedChild also writes the input's text, so it must run after childSelectInput is
		// looked up above.
		setSelectedChild(null);

		// Both bounds start from the same day-view date, so an unchanged form sends identical from
		// and to strings.
		fromDateTime = DateUtil.dateTimeFromDateStr(this, Data.getInstance().mDayView.mDate);
		toDateTime = DateUtil.dateTimeFromDateStr(this, Data.getInstance().mDayView.mDate);

		this.fromDateInput.setDayDateStr(fromDateTime);
		this.fromTimeInput.setTime(fromDateTime);

		this.toDateInput.setDayDateStr(toDateTime);
		this.toTimeInput.setTime(toDateTime);

		Bundle extras = getIntent().getExtras();
		// "Presence" selects presence mode and the presence save; any other value gets absence
		// titles, but the cause filter below only takes causes for the exact value "Absence".
		final String pageType = extras.getString("PageType");
		if (pageType.equals("Presence")) {
			setToolbarTitle(getString(R.string.dayview_extra_presence));
			((BaseTextView)findViewById(R.id.dayview_instructions)).setText(getString(R.string.dayview_work_outside_worktime));
		}
		else {
			setToolbarTitle(getString(R.string.dayview_menu_absence));
			((BaseTextView)findViewById(R.id.dayview_instructions)).setText(getString(R.string.dayview_reschedule_absence));
		}

		((BaseTextView)findViewById(R.id.dayview_title)).setText(DateUtil.lDayWithDateFromDateStr(this, Data.getInstance().mDayView.mDate));

		// Built once here and reused by the reason picker, so causes loaded into Data later are
		// not seen by this screen.
		final Vector<DeviationCause> deviationcauses = new Vector<DeviationCause>();
		if (Data.getInstance().mDeviationCauses != null) {
			for (int i = 0; i < Data.getInstance().mDeviationCauses.size(); i++) {
				if (pageType.equals("Presence") && Data.getInstance().mDeviationCauses.get(i).mIsPresence) {
					deviationcauses.add(Data.getInstance().mDeviationCauses.get(i));
				}
				else if (pageType.equals("Absence") && Data.getInstance().mDeviationCauses.get(i).mIsAbsence) {
					deviationcauses.add(Data.getInstance().mDeviationCauses.get(i));
				}
			}
		}

		// The date picker is bounded to the day-view date and the following day, so the interval
		// can cross midnight into one extra day at most.
		this.fromDateInput.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.setTime(DateUtil.parseDateStringToDate(DayViewRescheduleActivity.this, Data.getInstance().mDayView.mDate));

				long minDate = cal.getTimeInMillis();
				// Stepping forward one day gives maxDate, and stepping back restores the calendar
				// so the picker opens on the day-view date itself.
				cal.add(Calendar.DAY_OF_YEAR, 1);
				long maxDate = cal.getTimeInMillis();
				cal.add(Calendar.DAY_OF_YEAR, -1);
				new DeviceDatePicker(DayViewRescheduleActivity.this, new DeviceDatePicker.OnDateSetListener() {
					@Override
					public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
						Calendar calendar = Calendar.getInstance();
						calendar.clear();
						// The current fromDateTime is parsed before the date is set, so hour and
						// minute already chosen are kept when only the day changes.
						calendar.setTime(DateUtil.parseDateStringToDate(DayViewRescheduleActivity.this, fromDateTime));
						calendar.set(year, monthOfYear, dayOfMonth);
						fromDateTime = DateUtil.dateTimeFromDate(calendar.getTime());
						fromDateInput.setDayDateStr(fromDateTime);
					}
				}, minDate, maxDate, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)).show();
			}
		});

		// The picker opens on the time shown in the field and writes back only hours and minutes,
		// leaving the date as chosen.
		this.fromTimeInput.setListener(() -> {
			int hours = fromTimeInput.getHours();
			int minutes = fromTimeInput.getMinutes();
			new DeviceTimePicker(DayViewRescheduleActivity.this, new DeviceTimePicker.OnTimeSetListener() {

				@Override
				public void onTimeSet(int hourOfDay, int minute) {
					fromDateTime = DateUtil.setHoursMinutesInDateStr(DayViewRescheduleActivity.this, fromDateTime, hourOfDay, minute);
					fromTimeInput.setTime(fromDateTime);
				}
			}, hours, minutes).show();
		});

		// Same bounds and flow as the from-date picker, applied to toDateTime; neither picker
		// compares from against to.
		this.toDateInput.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {

				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.setTime(DateUtil.parseDateStringToDate(DayViewRescheduleActivity.this, Data.getInstance().mDayView.mDate));

				long minDate = cal.getTimeInMillis();
				cal.add(Calendar.DAY_OF_YEAR, 1);
				long maxDate = cal.getTimeInMillis();
				cal.add(Calendar.DAY_OF_YEAR, -1);
				new DeviceDatePicker(DayViewRescheduleActivity.this, new DeviceDatePicker.OnDateSetListener() {
					public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
						Calendar calendar = Calendar.getInstance();
						calendar.clear();
						calendar.setTime(DateUtil.parseDateStringToDate(DayViewRescheduleActivity.this, toDateTime));
						calendar.set(year, monthOfYear, dayOfMonth);
						toDateTime = DateUtil.dateTimeFromDate(calendar.getTime());
						toDateInput.setDayDateStr(toDateTime);
					}
				}, minDate, maxDate, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)).show();
			}
		});

		this.toTimeInput.setListener(() -> {
			int hours = toTimeInput.getHours();
			int minutes = toTimeInput.getMinutes();
			new DeviceTimePicker(DayViewRescheduleActivity.this, new DeviceTimePicker.OnTimeSetListener() {
				public void onTimeSet(int hourOfDay, int minute) {
					toDateTime = DateUtil.setHoursMinutesInDateStr(DayViewRescheduleActivity.this, toDateTime, hourOfDay, minute);
					toTimeInput.setTime(toDateTime);
				}
			}, hours, minutes).show();
		});

		((v4_UserInput)findViewById(R.id.dayview_reschedule_reason)).setListener(() -> {
			// Causes flagged mIsOWH are left out of the reason list, which is rebuilt each time
			// the field is tapped.
			final ArrayList<DeviationCause> validCauses = new ArrayList<DeviationCause>();
			for (DeviationCause cause : deviationcauses) {
				if (!cause.mIsOWH) {
					validCauses.add(cause);
				}
			}
			CharSequence[] items = null;
			if (validCauses.size() > 0) {
				items = new CharSequence[validCauses.size()];
				for (int i = 0; i < validCauses.size(); i++) {
					items[i] = validCauses.get(i).mDeviationCauseName;
				}
			}
			// With no remaining causes no dialog opens and the tap does nothing.
			if (items != null && items.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DayViewRescheduleActivity.this);
				builder.setTitle(R.string.dayview_reschedule_choosereason);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						chosenDeviationCause = validCauses.get(item);
						((v4_UserInput)findViewById(R.id.dayview_reschedule_reason)).setText(chosenDeviationCause.mDeviationCauseName);
						// The child input's visibility follows the chosen cause, so switching
						// between causes shows or hides it each time.
						childSelectInput.setVisibility(chosenDeviationCause.mSC ? View.VISIBLE : View.GONE);
						if (chosenDeviationCause.mSC) {
							// If the children are not loaded yet, they are fetched with openlist
							// false, so on arrival a lone child is selected without opening the
							// chooser.
							if (employeeChildren == null || employeeChildren.size() == 0) {
								new doGetEmployeeChildren(false).executeWithFreshToken(DayViewRescheduleActivity.this);
							}
							else if (selectedChild == null) {
								setDefaultChild();
							}
						}
						else {
							// Choosing a cause without mSC clears any earlier child so it is not
							// sent with the save.
							setSelectedChild(null);
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		((v4_ActionButton)findViewById(R.id.dayview_reschedule_save)).setListener(() -> {
			// Checks run in order: a reason is chosen, a mandatory note is present, then, for
			// absence only, a child is selected when the cause requires one.
			if (chosenDeviationCause != null) {

				String comment = userNote.getTextTrimmed();

				if (chosenDeviationCause.mMandatoryNote && TextUtils.isEmpty(comment)) {
					Toast.makeText(DayViewRescheduleActivity.this, R.string.cause_requires_note, Toast.LENGTH_SHORT).show();
				}
				else {

					if (pageType.equals("Presence")) {
						// The argument order must match the casts in doInBackground: user, role
						// and company ids, from, to and day date strings, then schedule period,
						// cause, employee and employee group ids, then the note.
						new doSaveIntervalPresence().executeWithFreshToken(getApplicationContext(),
								Data.getInstance().mUser.mUserId,
								Data.getInstance().mUser.mRoleId,
								Data.getInstance().mUser.mCompanyId,
								fromDateTime,
								toDateTime,
								Data.getInstance().mDayView.mDate,
								Data.getInstance().mDayView.mSchedulePeriodId,
								chosenDeviationCause.mDeviationCauseId,
								Data.getInstance().mEmployee.mEmployeeId,
								Data.getInstance().mEmployee.mEmployeeGroupId,
								userNote.getTextTrimmed());
					}
					else {
						// Inside this lambda, this still means the activity, so this.selectedChild
						// is the activity's field. Presence saves never make this child check.
						if (chosenDeviationCause.mSC && this.selectedChild == null) {
							Toast.makeText(DayViewRescheduleActivity.this, getString(R.string.requestabsence_choosechild), Toast.LENGTH_LONG).show();
						}
						else {
							new doSaveIntervalAbsence().executeWithFreshToken(getApplicationContext(),
									Data.getInstance().mUser.mUserId,
									Data.getInstance().mUser.mRoleId,
									Data.getInstance().mUser.mCompanyId,
									fromDateTime,
									toDateTime,
									Data.getInstance().mDayView.mDate,
									Data.getInstance().mDayView.mSchedulePeriodId,
									chosenDeviationCause.mDeviationCauseId,
									Data.getInstance().mEmployee.mEmployeeId,
									Data.getInstance().mEmployee.mEmployeeGroupId,
									userNote.getTextTrimmed());
						}
					}
				}
			}
			else {
				Toast.makeText(DayViewRescheduleActivity.this, R.string.dayview_reschedule_reasonmissing, Toast.LENGTH_SHORT).show();
			}
		});

		// If the children are not loaded, the fetch is started with openlist true so the chooser
		// opens once they arrive; otherwise it opens at once.
		this.childSelectInput.setListener(new v4_UserInput.TextInputListener() {

			@Override
			public void showOptions() {
				if (employeeChildren == null || employeeChildren.size() == 0) {
					new doGetEmployeeChildren(true).executeWithFreshToken(DayViewRescheduleActivity.this);
				}
				else {
					showChildrenList();
				}
			}
		});
	}

	/**
	 * With two or more children nothing is chosen here and the user must pick from the list.
	 */
	private void setDefaultChild() {
		// Select the child by default when there is exactly one
		if (employeeChildren != null && employeeChildren.size() == 1) {
			setSelectedChild(employeeChildren.get(0));
		}
	}

	/**
	 * An empty or null list opens nothing, so a fetch that returns no children leaves the child
	 * unset.
	 */
	private void showChildrenList() {
		if (employeeChildren != null && employeeChildren.size() != 0) {
			CharSequence[] items = new CharSequence[employeeChildren.size()];
			for (int i = 0; i < employeeChildren.size(); i++) {
				items[i] = employeeChildren.get(i).mName;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(DayViewRescheduleActivity.this);
			builder.setTitle(R.string.requestabsence_choosechild);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					setSelectedChild(employeeChildren.get(item));
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Keeps the input text in step with the field; null shows an empty text.
	 */
	private void setSelectedChild(EmployeeChild child) {
		selectedChild = child;
		childSelectInput.setText(selectedChild == null ? "" : selectedChild.mName);
	}

	/**
	 * Loads the employee's children. mOpenChildrenList decides whether success opens the chooser
	 * or only applies the one-child default.
	 */
	private class doGetEmployeeChildren extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

		private CustomDialog	mProgress;
		private boolean			mOpenChildrenList;

		public doGetEmployeeChildren(boolean openlist) {
			mOpenChildrenList = openlist;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(DayViewRescheduleActivity.this, "", true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			NetCom netcom = new NetCom(DayViewRescheduleActivity.this);
			return netcom.getEmployeeChilds(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {

			// When the activity is gone, it returns before the dialog or any views are touched.
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				if (result.mResponseObject != null) {
					// A null response object is stored as an empty vector, so a later tap or cause
					// choice fetches again.
					employeeChildren = (Vector<EmployeeChild>)result.mResponseObject;
				}
				else {
					employeeChildren = new Vector<EmployeeChild>();
				}

				if (mOpenChildrenList) {
					showChildrenList();
				}
				else {
					setDefaultChild();
				}
			}
			else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(DayViewRescheduleActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			}
			else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(DayViewRescheduleActivity.this);
			}
			else {
				// The server's text is shown when it is not empty; otherwise a generic error
				// string is shown.
				if (!result.mResponseText.equals("")) {
					Toast.makeText(DayViewRescheduleActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(DayViewRescheduleActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Saves a presence interval. On success it finishes the activity, first showing the server's
	 * success message when there is one.
	 */
	private class doSaveIntervalPresence extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

		private CustomDialog	mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(DayViewRescheduleActivity.this, getString(R.string.dayview_reschedule_saving), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			NetCom netcom = new NetCom(DayViewRescheduleActivity.this);
			// Indexes 0 to 10 follow the argument order passed at the save button.
			return netcom.saveIntervalPresence(DayViewRescheduleActivity.this, (Integer)params[0], (Integer)params[1], (Integer)params[2], (String)params[3], (String)params[4], (String)params[5], (Integer)params[6],
					(Integer)params[7], (Integer)params[8], (Integer)params[9], (String)params[10]);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {

			if (mDestroyed) {
				return;
			}

			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {

				// A SUCCESS transport result can still carry a failed ActionResult, which is
				// reported as a generic error and keeps the screen open.
				ActionResult actionResult = (ActionResult)result.mResponseObject;

				if (actionResult.getSuccess()) {
					if (TextUtils.isEmpty(actionResult.getSuccessMessage())) {
						finish();
					}
					else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(DayViewRescheduleActivity.this);
						builder.setMessage(actionResult.getSuccessMessage());
						builder.setPositiveButton(getText(R.string.generic_ok), (dialog, which) -> finish());
						final AlertDialog alert = builder.create();
						// With cancel and outside touch off, the OK button is the only way to
						// close the message, and it always finishes the activity.
						alert.setCancelable(false);
						alert.setCanceledOnTouchOutside(false);
						alert.show();

					}
				}
				else {
					Toast.makeText(DayViewRescheduleActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			}
			else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(DayViewRescheduleActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			}
			else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(DayViewRescheduleActivity.this);
			}
			else {
				// An empty server text falls back to the presence-specific failure message.
				if (!result.mResponseText.equals("")) {
					Toast.makeText(DayViewRescheduleActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(DayViewRescheduleActivity.this, R.string.dayview_reschedule_savepresencefailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Saves an absence interval with the same flow as the presence task, adding the selected
	 * child's id.
	 */
	private class doSaveIntervalAbsence extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

		private CustomDialog	mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(DayViewRescheduleActivity.this, getString(R.string.dayview_reschedule_saving), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			NetCom netcom = new NetCom(DayViewRescheduleActivity.this);

			// selectedChild is read here on the background thread, when the task runs rather than
			// when save was tapped; 0 is sent when no child is set.
			int childId = selectedChild == null ? 0 : selectedChild.mId;
			return netcom.saveIntervalAbsence(DayViewRescheduleActivity.this, (Integer)params[0], (Integer)params[1], (Integer)params[2], (String)params[3], (String)params[4], (String)params[5], (Integer)params[6],
					(Integer)params[7], (Integer)params[8], (Integer)params[9], (String)params[10], childId);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {

			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {

				// Same outcome handling as the presence task; only the fallback failure message
				// differs.
				ActionResult actionResult = (ActionResult)result.mResponseObject;

				if (actionResult.getSuccess()) {
					if (TextUtils.isEmpty(actionResult.getSuccessMessage())) {
						finish();
					}
					else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(DayViewRescheduleActivity.this);
						builder.setMessage(actionResult.getSuccessMessage());
						builder.setPositiveButton(getText(R.string.generic_ok), (dialog, which) -> finish());
						final AlertDialog alert = builder.create();
						alert.setCancelable(false);
						alert.setCanceledOnTouchOutside(false);
						alert.show();
					}
				}
				else {
					Toast.makeText(DayViewRescheduleActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			}
			else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(DayViewRescheduleActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			}
			else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(DayViewRescheduleActivity.this);
			}
			else {
				if (!result.mResponseText.equals("")) {
					Toast.makeText(DayViewRescheduleActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(DayViewRescheduleActivity.this, R.string.dayview_reschedule_saveabsencefailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
