/*
 * Lets the user edit the start (arrival) of a day view's first time block and pick a deviation
 * cause for it, then saves the result to the server. onCreate reads the shared Data singleton's
 * day view and deviation causes, sorts the causes into three lists, and wires the date, time,
 * reason, child and save inputs. The date and time pickers update chosenArrivalTime and drop a
 * chosen cause that no longer fits it. The reason picker offers the list that matches how the
 * arrival compares to the schedule start. Two background tasks save the start time and load the
 * employee's children.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Edits the arrival in chosenArrivalTime and chosenDeviationCause, which the listeners below share
 * and the save task reads.
 */
public class DayViewArrivalActivity extends GarleLiaActivity {
	/**
	 * Date-time string being edited, seeded from the day view's mActualStart; both pickers rewrite
	 * only part of it and every cause check compares it with mScheduleStart.
	 */
	String chosenArrivalTime;
	DeviationCause chosenDeviationCause;
	/**
	 * Causes with mIsPresence set, offered when the arrival is before the schedule start.
	 */
	Vector<DeviationCause> presenceDeviations;
	/**
	 * Causes with mIsAbsence set and mIsOWH not set, offered when the arrival is after the
	 * schedule start.
	 */
	Vector<DeviationCause> absenceDeviations;
	/**
	 * Causes with both mIsPresence and mIsAbsence set, offered when the arrival equals the
	 * schedule start.
	 */
	Vector<DeviationCause> anyDeviations;
	private v4_UserInput mUserNote;
	private v4_UserInput childSelectInput;
	/**
	 * Child sent with the save; read by doSaveStartTime on its background thread, where null
	 * becomes id 0.
	 */
	private EmployeeChild selectedChild;
	/**
	 * Loaded on demand by doGetEmployeeChildren; an empty vector means not yet loaded, so the next
	 * request fetches again.
	 */
	private Vector<EmployeeChild> employeeChildren;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.dayviewarrival);
		this.setChildContext(this);

		this.setToolbarTitle(getString(R.string.dayview_work_start));

		mUserNote = findViewById(R.id.dayview_arrival_comment);
		// The comment field starts from the first time block's stored comment, so saving unchanged
		// sends it back as is.
		mUserNote.setText(Data.getInstance().mDayView.mFirstTimeBlockComment);
		chosenArrivalTime = Data.getInstance().mDayView.mActualStart;

		childSelectInput = (v4_UserInput) findViewById(R.id.dayview_arrival_child_select);

		((BaseTextView) findViewById(R.id.dayview_title)).setText(DateUtil.lDayWithDateFromDateStr(this,
				Data.getInstance().mDayView.mDate));

		// Initialised before the loops below, which fill them from Data's cause list.
		chosenDeviationCause = null;
		presenceDeviations = new Vector<>();
		absenceDeviations = new Vector<>();
		anyDeviations = new Vector<>();

		employeeChildren = new Vector<>();
		// Clears both the field and the child input's text; childSelectInput must already be found
		// above or this call fails.
		setSelectedChild(null);

		for (int i = 0; i < Data.getInstance().mDeviationCauses.size(); i++) {
			// Preselects the cause the first time block already has, if any matches its id.
			if (Data.getInstance().mDeviationCauses.get(i).mDeviationCauseId == Data.getInstance().mDayView.mFirstTimeBlockDeviationCauseId) {
				chosenDeviationCause = Data.getInstance().mDeviationCauses.get(i);
				((v4_UserInput) findViewById(R.id.dayview_arrival_reason)).setText(chosenDeviationCause.mDeviationCauseName);
				// Setting i to the size ends the loop after the first match, so a duplicate id
				// later in the list is ignored.
				i = Data.getInstance().mDeviationCauses.size();
			}
		}

		// A cause can land in more than one list: one with both flags goes into
		// presenceDeviations, anyDeviations and, unless mIsOWH is set, absenceDeviations.
		for (int i = 0; i < Data.getInstance().mDeviationCauses.size(); i++) {
			if (Data.getInstance().mDeviationCauses.get(i).mIsPresence)
				presenceDeviations.add(Data.getInstance().mDeviationCauses.get(i));
			if (Data.getInstance().mDeviationCauses.get(i).mIsAbsence && !Data.getInstance().mDeviationCauses.get(i).mIsOWH)
				absenceDeviations.add(Data.getInstance().mDeviationCauses.get(i));
			if (Data.getInstance().mDeviationCauses.get(i).mIsPresence && Data.getInstance().mDeviationCauses.get(i).mIsAbsence)
				anyDeviations.add(Data.getInstance().mDeviationCauses.get(i));
		}

		final v4_UserInput changeArrivalTime = (v4_UserInput) findViewById(R.id.dayview_arrival_changetime);
		final v4_UserInput changeArrivalDate = (v4_UserInput) findViewById(R.id.dayview_arrival_changedate);
		// The same chosenArrivalTime string feeds both inputs: one shows its time, the other its
		// day and date.
		changeArrivalTime.setText(DateUtil.lTimeFromDateStr(this, chosenArrivalTime));
		changeArrivalDate.setDayDateStr(chosenArrivalTime);

		changeArrivalDate.setListener(() -> {
			// An unparseable arrival string opens no picker at all.
			Date date = DateUtil.parseDateStringToDate(DayViewArrivalActivity.this, chosenArrivalTime);
			if (date == null)
				return;
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(date);
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which is the form DeviceDatePicker is given here and
			// hands back in onDateSet.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			DeviceDatePicker datePickerDialog = new DeviceDatePicker(DayViewArrivalActivity.this,
					new DeviceDatePicker.OnDateSetListener() {
						@Override
						public void onDateSet(int year, int month, int dayOfMonth) {
							String sYear = String.valueOf(year);
							// Turns the zero-based month back into a calendar month and pads month
							// and day to two digits, so month index 2 and day 5 give the "-03-05"
							// part of a yyyy-MM-dd string.
							String sMonth = String.valueOf(month + 1);
							sMonth = (sMonth.length() < 2) ? "0" + sMonth : sMonth;
							String sDay = String.valueOf(dayOfMonth);
							sDay = (sDay.length() < 2) ? "0" + sDay : sDay;
							// Both sides are set to midnight so only the calendar day is compared,
							// not the time of day.
							Date test = DateUtil.setTimeZeroInDate(
									DateUtil.parseDateStringToDate(DayViewArrivalActivity.this, sYear + "-" + sMonth + "-" + sDay));
							Date testAgainst = DateUtil.setTimeZeroInDate(DateUtil
									.parseDateStringToDate(DayViewArrivalActivity.this, Data.getInstance().mDayView.mDate));
							// An arrival day before the day view's date is rejected with a toast
							// and leaves chosenArrivalTime unchanged; the same or a later day is
							// accepted.
							if (test.before(testAgainst)) {
								Toast.makeText(DayViewArrivalActivity.this, R.string.dayview_arrival_wrongdate, Toast.LENGTH_SHORT).show();
							} else {
								// Only the date part of chosenArrivalTime is replaced; its time of
								// day is kept.
								chosenArrivalTime = DateUtil.setDateInDateStr(DayViewArrivalActivity.this, chosenArrivalTime,
										DateUtil.dateFromDate(DayViewArrivalActivity.this, test));
								changeArrivalDate.setDayDateStr(chosenArrivalTime);
								if (chosenDeviationCause != null) {
									// Drop the chosen cause if it no longer fits the arrival time relative to the schedule start
									boolean mustClear = false;
									// A cause must match the arrival's side of the schedule start:
									// before needs mIsPresence, after needs mIsAbsence, and
									// exactly equal needs both; any mismatch clears the cause and
									// its text. Example: a cause with only mIsAbsence set is
									// dropped when the arrival moves to before the start.
									if (DateUtil.isDateEarlierInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
											Data.getInstance().mDayView.mScheduleStart) && !chosenDeviationCause.mIsPresence) {
										mustClear = true;
									}
									if (DateUtil.isDateLaterInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
											Data.getInstance().mDayView.mScheduleStart) && !chosenDeviationCause.mIsAbsence) {
										mustClear = true;
									}
									if (DateUtil.isTimeEarlierInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
											Data.getInstance().mDayView.mScheduleStart) && !chosenDeviationCause.mIsPresence) {
										mustClear = true;
									}
									if (DateUtil.isTimeLaterInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
											Data.getInstance().mDayView.mScheduleStart) && !chosenDeviationCause.mIsAbsence) {
										mustClear = true;
									}
									if (DateUtil.isTimeSameInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
											Data.getInstance().mDayView.mScheduleStart)) {
										if (!(chosenDeviationCause.mIsPresence && chosenDeviationCause.mIsAbsence)) {
											mustClear = true;
										}
									}
									if (mustClear) {
										chosenDeviationCause = null;
										((v4_UserInput) findViewById(R.id.dayview_arrival_reason)).setText("");
									}
								}
							}
						}
					}, year, month, day);
			datePickerDialog.show();
		});

		changeArrivalTime.setListener(() -> {
			// Reads the current hour and minute so the picker opens on the arrival as it stands;
			// an unparseable string opens nothing.
			Date date = DateUtil.parseDateStringToDate(DayViewArrivalActivity.this, chosenArrivalTime);
			if (date == null)
				return;
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(date);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);

			DeviceTimePicker timePickerDialog = new DeviceTimePicker(DayViewArrivalActivity.this,
					new DeviceTimePicker.OnTimeSetListener() {

						@Override
						public void onTimeSet(int hour, int minute) {
							// The calendar starts at the current moment; only hour and minute come
							// from the picker, and seconds and milliseconds are zeroed so nothing
							// finer is left in the formatted value.
							GregorianCalendar tempcal = new GregorianCalendar();
							tempcal.set(Calendar.HOUR_OF_DAY, hour);
							tempcal.set(Calendar.MINUTE, minute);
							tempcal.set(Calendar.SECOND, 0);
							tempcal.set(Calendar.MILLISECOND, 0);
							// The formatted date-time is handed to setTimeInDateStr together with
							// chosenArrivalTime, which supplies the date; the date picker's result
							// is therefore not overwritten by today's date.
							chosenArrivalTime = DateUtil.setTimeInDateStr(DayViewArrivalActivity.this, chosenArrivalTime,
									DateUtil.lDateTimeFromDate(DayViewArrivalActivity.this, tempcal.getTime()));

							changeArrivalTime.setText(DateUtil.lTimeFromDateStr(DayViewArrivalActivity.this, chosenArrivalTime));

							// Same cause check as after a date change, needed because moving the
							// time can move the arrival across the schedule start.
							if (chosenDeviationCause != null) {
								// Drop the chosen cause if it no longer fits the arrival time relative to the schedule start
								boolean mustClear = false;
								if (DateUtil.isDateEarlierInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
										Data.getInstance().mDayView.mScheduleStart) && !chosenDeviationCause.mIsPresence) {
									mustClear = true;
								}
								if (DateUtil.isDateLaterInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
										Data.getInstance().mDayView.mScheduleStart) && !chosenDeviationCause.mIsAbsence) {
									mustClear = true;
								}
								if (DateUtil.isTimeEarlierInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
										Data.getInstance().mDayView.mScheduleStart) && !chosenDeviationCause.mIsPresence) {
									mustClear = true;
								}
								if (DateUtil.isTimeLaterInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
										Data.getInstance().mDayView.mScheduleStart) && !chosenDeviationCause.mIsAbsence) {
									mustClear = true;
								}
								if (DateUtil.isTimeSameInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
										Data.getInstance().mDayView.mScheduleStart)) {
									if (!(chosenDeviationCause.mIsPresence && chosenDeviationCause.mIsAbsence)) {
										mustClear = true;
									}
								}
								if (mustClear) {
									chosenDeviationCause = null;
									((v4_UserInput) findViewById(R.id.dayview_arrival_reason)).setText("");
								}
							}
						}
					}, hour, minute);
			timePickerDialog.show();
		});

		((v4_UserInput) findViewById(R.id.dayview_arrival_reason)).setListener(() -> {
			// Which list is shown depends on the arrival against the schedule start: earlier gives
			// presenceDeviations, later gives absenceDeviations, equal gives anyDeviations.
			CharSequence[] items = null;
			// When mDeviationCauses is null and the times differ, items stays null and no dialog
			// opens.
			if (Data.getInstance().mDeviationCauses != null
					&& !DateUtil.isDateTimeSameInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
					Data.getInstance().mDayView.mScheduleStart)) {
				if (DateUtil.isDateTimeEarlierInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
						Data.getInstance().mDayView.mScheduleStart)) {
					items = new CharSequence[presenceDeviations.size()];
					for (int i = 0; i < presenceDeviations.size(); i++) {
						items[i] = presenceDeviations.get(i).mDeviationCauseName;
					}
				} else {
					items = new CharSequence[absenceDeviations.size()];
					for (int i = 0; i < absenceDeviations.size(); i++) {
						items[i] = absenceDeviations.get(i).mDeviationCauseName;
					}
				}
			} else if (DateUtil.isDateTimeSameInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
					Data.getInstance().mDayView.mScheduleStart)) {
				items = new CharSequence[anyDeviations.size()];
				for (int i = 0; i < anyDeviations.size(); i++) {
					items[i] = anyDeviations.get(i).mDeviationCauseName;
				}
			}
			// An empty list opens no dialog, so the reason field then does nothing on tap.
			if (items != null && items.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DayViewArrivalActivity.this);
				builder.setTitle(R.string.dayview_arrival_pickreason);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The list is picked again by the same comparison as when building items,
						// so item indexes the list that was shown, as long as chosenArrivalTime
						// does not change while the dialog is open.
						if (DateUtil.isDateTimeEarlierInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
								Data.getInstance().mDayView.mScheduleStart)) {
							chosenDeviationCause = presenceDeviations.get(item);
							((v4_UserInput) findViewById(R.id.dayview_arrival_reason)).setText(chosenDeviationCause.mDeviationCauseName);
						} else if (DateUtil.isDateTimeLaterInDateStrings(DayViewArrivalActivity.this, chosenArrivalTime,
								Data.getInstance().mDayView.mScheduleStart)) {
							chosenDeviationCause = absenceDeviations.get(item);
							((v4_UserInput) findViewById(R.id.dayview_arrival_reason)).setText(chosenDeviationCause.mDeviationCauseName);
						} else {
							chosenDeviationCause = anyDeviations.get(item);
							((v4_UserInput) findViewById(R.id.dayview_arrival_reason)).setText(chosenDeviationCause.mDeviationCauseName);
						}

						// The child input is visible only for causes with mSC set; choosing any
						// other cause also clears a selected child.
						childSelectInput.setVisibility(chosenDeviationCause.mSC ? View.VISIBLE : View.GONE);
						if (chosenDeviationCause.mSC) {
							// With no children loaded yet they are fetched, and the task then
							// selects a default child instead of opening the list; with children
							// loaded, a default is set only if none is selected.
							if ((employeeChildren == null) || (employeeChildren.size() == 0)) {
								new doGetEmployeeChildren(false).executeWithFreshToken(DayViewArrivalActivity.this);
							} else if (selectedChild == null) {
								setDefaultChild();
							}
						} else {
							setSelectedChild(null);
						}
					}
				});
				builder.create().show();
			}
		});

		((v4_ActionButton) findViewById(R.id.dayview_arrival_save)).setListener(() -> {
			// Checks run in order: a cause is required, then a child when mSC is set, then a note
			// when mMandatoryNote is set; the first failure shows a toast and nothing is sent.
			if (chosenDeviationCause == null) {
				Toast.makeText(DayViewArrivalActivity.this, R.string.dayview_arrival_reasonmissing, Toast.LENGTH_LONG).show();
			} else {
				if (chosenDeviationCause.mSC && selectedChild == null) {
					Toast.makeText(this, getString(R.string.requestabsence_choosechild), Toast.LENGTH_LONG).show();
					return;
				}
				String userNote = mUserNote.getTextTrimmed();
				if (chosenDeviationCause.mMandatoryNote) {
					if (TextUtils.isEmpty(userNote)) {
						Toast.makeText(DayViewArrivalActivity.this, R.string.cause_requires_note, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Arguments after the context fill params[0] to params[12] in doSaveStartTime, and
				// their order must match the casts there or the task throws ClassCastException.
				// The old start and old cause id are sent next to the new ones.
				new doSaveStartTime().executeWithFreshToken(getApplicationContext(),
						Data.getInstance().mUser.mUserId,
						Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId,
						Data.getInstance().mDayView.mActualStart,
						chosenArrivalTime,
						Data.getInstance().mDayView.mDate,
						Data.getInstance().mDayView.mSchedulePeriodId,
						Data.getInstance().mDayView.mFirstTimeBlockDeviationCauseId,
						chosenDeviationCause.mDeviationCauseId,
						Data.getInstance().mDayView.mFirstTimeBlockId,
						Data.getInstance().mEmployee.mEmployeeId,
						Data.getInstance().mEmployee.mEmployeeGroupId,
						mUserNote.getTextTrimmed());

			}
		});

		childSelectInput.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				// Taps before any children are loaded trigger a fetch that opens the list when it
				// returns.
				if ((employeeChildren == null) || (employeeChildren.size() == 0)) {
					new doGetEmployeeChildren(true).executeWithFreshToken(DayViewArrivalActivity.this);
				} else {
					showChildrenList();
				}
			}
		});
	}

	/**
	 * Picks a child only when exactly one exists; with several the user must choose, and an
	 * earlier selection is left as is.
	 */
	private void setDefaultChild() {
		if (employeeChildren != null && employeeChildren.size() == 1) {
			setSelectedChild(employeeChildren.get(0));
		}
	}

	private void showChildrenList() {
		// Nothing to show while the list is null or empty.
		if ((employeeChildren == null) || (employeeChildren.size() == 0)) {
			return;
		}
		CharSequence[] temp = new CharSequence[employeeChildren.size()];
		for (int i = 0; i < employeeChildren.size(); i++) {
			temp[i] = employeeChildren.get(i).mName;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.requestabsence_choosechild);
		builder.setItems(temp, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// item indexes employeeChildren in the same order the names were copied into temp.
				setSelectedChild(employeeChildren.get(item));
			}
		});
		builder.create().show();
	}


	/**
	 * Keeps the selected child and the text of the child input in step; null clears both.
	 */
	private void setSelectedChild(EmployeeChild child) {
		selectedChild = child;
		childSelectInput.setText(child == null ? "" : child.mName);
	}

	/**
	 * Sends the edited start time; the activity finishes only on a reported success.
	 */
	private class doSaveStartTime extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute dismisses it.
			mProgress = Utility.createProgressDialog(DayViewArrivalActivity.this, getString(R.string.dayview_arrival_saving), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			// selectedChild is read when the task runs, not when save was tapped; without a child
			// the id sent is 0.
			int childId = selectedChild == null ? 0 : selectedChild.mId;
			return new NetCom(DayViewArrivalActivity.this).saveStartTime(DayViewArrivalActivity.this, (Integer) params[0],
					(Integer) params[1], (Integer) params[2], (String) params[3], (String) params[4], (String) params[5],
					(Integer) params[6], (Integer) params[7], (Integer) params[8], (Integer) params[9], (Integer) params[10],
					(Integer) params[11], (String) params[12], childId);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			// Once mDestroyed is set the result is dropped without touching any views.
			if (mDestroyed)
				return;
			mProgress.dismiss();
			// A transport-level SUCCESS still carries an ActionResult that may report failure,
			// which only gets the generic error toast.
			if (result.mResponse == NetComEnum.SUCCESS) {
				ActionResult actionResult = (ActionResult) result.mResponseObject;
				if (actionResult.getSuccess()) {
					// A success message must be acknowledged with OK before the activity finishes;
					// the dialog cannot be cancelled, so that button is the only way out.
					if (TextUtils.isEmpty(actionResult.getSuccessMessage()))
						DayViewArrivalActivity.this.finish();
					else {
						AlertDialog.Builder messageBoxInfo = new AlertDialog.Builder(DayViewArrivalActivity.this);
						messageBoxInfo.setMessage(actionResult.getSuccessMessage());
						messageBoxInfo.setPositiveButton(getText(R.string.generic_ok), (dialogInterface, i) -> DayViewArrivalActivity.this.finish());
						AlertDialog actionDialog = messageBoxInfo.create();
						actionDialog.setCancelable(false);
						actionDialog.setCanceledOnTouchOutside(false);
						actionDialog.show();
					}
				} else {
					Toast.makeText(DayViewArrivalActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(DayViewArrivalActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				// An expired session sends the user to login selection instead of showing an
				// error.
				Utility.openLoginSelection(DayViewArrivalActivity.this);
			} else {
				// Any other failure shows the server's response text when it is non-empty, or a
				// fixed saving-failed message otherwise.
				if (!result.mResponseText.equals("")) {
					Toast.makeText(DayViewArrivalActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(DayViewArrivalActivity.this, R.string.dayview_arrival_savingfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Loads the employee's children into employeeChildren, then either opens the picker or applies
	 * the single-child default.
	 */
	private class doGetEmployeeChildren extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;
		/**
		 * True when the user tapped the child input, false when the fetch came from choosing a
		 * cause with mSC set.
		 */
		private boolean mOpenChildrenList;

		public doGetEmployeeChildren(boolean openChildrenList) {
			mOpenChildrenList = openChildrenList;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(DayViewArrivalActivity.this, "", true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			// Reads the user and employee ids from Data at run time.
			return new NetCom(DayViewArrivalActivity.this).getEmployeeChilds(Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed)
				return;
			mProgress.dismiss();
			if (result.mResponse == NetComEnum.SUCCESS) {
				if (result.mResponseObject != null) {
					// A null response object becomes an empty vector, so employeeChildren is never
					// null after a successful load and a later tap fetches again.
					employeeChildren = (Vector<EmployeeChild>) result.mResponseObject;
				} else
					employeeChildren = new Vector<>();
				if (mOpenChildrenList) {
					showChildrenList();
				} else {
					setDefaultChild();
				}

			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				// On any failure employeeChildren keeps its previous value and no list or default
				// is applied.
				Toast.makeText(DayViewArrivalActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(DayViewArrivalActivity.this);
			} else {
				if (!result.mResponseText.equals("")) {
					Toast.makeText(DayViewArrivalActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(DayViewArrivalActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
