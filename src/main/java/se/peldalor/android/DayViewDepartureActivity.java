/*
 * Records the end of a work day for the day view in the shared Data singleton. The user picks a
 * departure date and time, a deviation cause that fits how that time compares with the scheduled
 * stop, a child when the cause has mSC set, and an optional note, and then saves through a
 * background network task. onCreate seeds the screen from the day view's actual stop, last comment
 * and last cause, and builds three filtered cause lists. The listeners and the two
 * AsyncTaskWithFreshToken subclasses share chosenDepartureTime, chosenDeviationCause,
 * selectedChild and employeeChildren. Changing the date or time clears a chosen cause that no
 * longer fits, and a successful save finishes the activity.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class DayViewDepartureActivity extends GarleLiaActivity {

	/**
	 * Null means no cause is chosen, and save then refuses with a toast. It is set by the
	 * preselect loop or the reason dialog, and cleared by the pickers when it stops fitting the
	 * departure time.
	 */
	DeviationCause chosenDeviationCause;
	/**
	 * Causes with mIsPresence, offered when departure is later than the scheduled stop. Dialog
	 * item indices map straight into this vector, so its order must match the item array built
	 * from it.
	 */
	Vector<DeviationCause> presenceDeviations;
	/**
	 * Causes with mIsAbsence but not mIsOWH, offered when departure is earlier than the scheduled
	 * stop.
	 */
	Vector<DeviationCause> absenceDeviations;
	/**
	 * Full date-time string that starts as the day view's mActualStop. The date picker replaces
	 * only its date part and the time picker only its time part.
	 */
	String chosenDepartureTime;
	/**
	 * Causes flagged both presence and absence, offered when departure equals the scheduled stop.
	 * A cause with both flags also appears in the other two lists.
	 */
	Vector<DeviationCause> anyDeviations;
	private v4_UserInput childSelectInput, userNote;
	/**
	 * Empty until doGetEmployeeChildren fills it, and an empty vector is what triggers a fetch.
	 */
	private Vector<EmployeeChild> employeeChildren;
	/**
	 * Change it only through setSelectedChild so the child input text stays in step.
	 */
	private EmployeeChild selectedChild;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.dayviewdeparture);
		this.setChildContext(this);
		this.setToolbarTitle(getString(R.string.dayview_work_end));

		childSelectInput = findViewById(R.id.dayview_departure_child_select);
		userNote = findViewById(R.id.dayview_departure_comment);
		userNote.setText(Data.getInstance().mDayView.mLastTimeBlockComment);

		chosenDepartureTime = Data.getInstance().mDayView.mActualStop;
		chosenDeviationCause = null;

		BaseTextView TV = findViewById(R.id.dayview_title);
		TV.setText(DateUtil.lDayWithDateFromDateStr(this,Data.getInstance().mDayView.mDate));

		presenceDeviations = new Vector<>();
		absenceDeviations = new Vector<>();
		anyDeviations = new Vector<>();
		this.employeeChildren = new Vector<>();
		// Must run after childSelectInput is looked up, because setSelectedChild writes to it.
		setSelectedChild(null);		

		// Preselect the deviation cause used in the last time block
		for (int i = 0; i < Data.getInstance().mDeviationCauses.size(); i++) {
			// Matches by id. If no cause matches, chosenDeviationCause stays null and the reason
			// field keeps its layout text.
			if(Data.getInstance().mDeviationCauses.get(i).mDeviationCauseId == Data.getInstance().mDayView.mLastTimeBlockDeviationCauseId) {
				chosenDeviationCause = Data.getInstance().mDeviationCauses.get(i);
				v4_UserInput et = findViewById(R.id.dayview_departure_reason);
				et.setText(chosenDeviationCause.mDeviationCauseName);
				// Pushing i to the size ends the loop, so the first matching cause wins.
				i = Data.getInstance().mDeviationCauses.size();
			}
		}

		// Find deviation causes for presence
		for (int i = 0; i <  Data.getInstance().mDeviationCauses.size(); i++) {
			if (Data.getInstance().mDeviationCauses.get(i).mIsPresence ){
				presenceDeviations.add(Data.getInstance().mDeviationCauses.get(i));
			}
		}

		// Find deviation causes for absence
		for (int i = 0 ; i <  Data.getInstance().mDeviationCauses.size(); i++) {
			if (Data.getInstance().mDeviationCauses.get(i).mIsAbsence &&  !Data.getInstance().mDeviationCauses.get(i).mIsOWH) {
				absenceDeviations.add(Data.getInstance().mDeviationCauses.get(i));
			}
		}

		// Find deviation causes for  Presence / absence
		for (int i = 0 ; i <  Data.getInstance().mDeviationCauses.size(); i++) {
			if (Data.getInstance().mDeviationCauses.get(i).mIsPresence && Data.getInstance().mDeviationCauses.get(i).mIsAbsence ) {
				anyDeviations.add(Data.getInstance().mDeviationCauses.get(i));
			}
		}

		final v4_UserInput changeTimeButton = findViewById(R.id.dayview_departure_changetime);
		final v4_UserInput changeDateButton = findViewById(R.id.dayview_departure_changedate);
		changeTimeButton.setText(DateUtil.lTimeFromDateStr(this, chosenDepartureTime));
		changeDateButton.setDayDateStr(chosenDepartureTime);
		// Opens a date picker seeded from the current departure date.
		changeDateButton.setListener(() -> {

			java.util.Date chosenDate = DateUtil.parseDateStringToDate(this, chosenDepartureTime);
			// If the departure string cannot be parsed, no picker opens.
			if (chosenDate == null) {
				return;
			}
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(chosenDate);
			int year = cal.get(GregorianCalendar.YEAR);
			int month = cal.get(GregorianCalendar.MONTH);
			int day = cal.get(GregorianCalendar.DAY_OF_MONTH);

			DeviceDatePicker datepicker = new DeviceDatePicker(DayViewDepartureActivity.this, new DeviceDatePicker.OnDateSetListener() {
				public void onDateSet(int year, int month, int day) {
					String yearText = String.valueOf(year);
					String monthText = String.valueOf((month+1));
					String dayText = String.valueOf(day);

					// Pads to two digits, so month index 2 and day 5 become "03" and "05", which
					// gives a yyyy-MM-dd string.
					if(monthText.length()<2){
						monthText = "0"+monthText;
					}
					if(dayText.length()<2){
						dayText = "0"+dayText;
					}
					String dateString = yearText+"-"+monthText+"-"+dayText;
					Date newDate = DateUtil.parseDateStringToDate(DayViewDepartureActivity.this,dateString);
					Date outerDate = DateUtil.setTimeZeroInDate(newDate);
					// Rejects dates before the day view's own date, comparing at midnight so the
					// time of day is ignored. The same day or any later day is accepted.
					if(outerDate.before(DateUtil.setTimeZeroInDate(DateUtil.parseDateStringToDate(DayViewDepartureActivity.this,Data.getInstance().mDayView.mDate)))){
						Toast.makeText(DayViewDepartureActivity.this, R.string.dayview_departure_wrongdate, Toast.LENGTH_SHORT).show();
					}else {
						// Only the date part is replaced, and the chosen time of day is kept.
						chosenDepartureTime = DateUtil.setDateInDateStr(DayViewDepartureActivity.this, chosenDepartureTime, DateUtil.dateFromDate(DayViewDepartureActivity.this, outerDate));
						changeDateButton.setDayDateStr(chosenDepartureTime);
						if (chosenDeviationCause != null) {
							// Drops the cause if departure is now earlier than the scheduled stop
							// and the cause is not an absence, later and not a presence, or at the
							// same time without both flags. Both the date and the time-of-day
							// comparisons are checked.
							if ((DateUtil.isDateEarlierInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop)
									&& !chosenDeviationCause.mIsAbsence)
									|| (DateUtil.isDateLaterInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime,
									Data.getInstance().mDayView.mScheduleStop) && !chosenDeviationCause.mIsPresence)
									||
									(DateUtil.isTimeEarlierInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime,
											Data.getInstance().mDayView.mScheduleStop) && !chosenDeviationCause.mIsAbsence)
									
									||

									(DateUtil.isTimeLaterInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop) &&
											!chosenDeviationCause.mIsPresence)
									
									|| (DateUtil.isTimeSameInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop) && 
											!(chosenDeviationCause.mIsPresence && chosenDeviationCause.mIsAbsence))) {
								// Remove selected deviation cause
								chosenDeviationCause = null;
								v4_UserInput et = findViewById(R.id.dayview_departure_reason);
								et.setText("");
							}
						}
					}
				}
			}, year, month, day);
			datepicker.show();
		});


		// Opens a time picker seeded with the hour and minute of the current departure.
		changeTimeButton.setListener(() -> {

			java.util.Date chosenDate = DateUtil.parseDateStringToDate(this, chosenDepartureTime);
			if (chosenDate == null) {
				return;
			}
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(chosenDate);
			int hours = cal.get(GregorianCalendar.HOUR_OF_DAY);
			int mins = cal.get(GregorianCalendar.MINUTE);

			DeviceTimePicker timepicker = new DeviceTimePicker(DayViewDepartureActivity.this, new DeviceTimePicker.OnTimeSetListener() {
				public void onTimeSet(int hours, int mins) {
					GregorianCalendar cal = new GregorianCalendar();
					cal.set(GregorianCalendar.HOUR_OF_DAY, hours);
					cal.set(GregorianCalendar.MINUTE, mins);
					// Seconds and milliseconds are zeroed so the picked value is a whole minute.
					cal.set(GregorianCalendar.SECOND, 0);
					cal.set(GregorianCalendar.MILLISECOND, 0);
					chosenDepartureTime = DateUtil.setTimeInDateStr(DayViewDepartureActivity.this, chosenDepartureTime,
							DateUtil.lDateTimeFromDate(DayViewDepartureActivity.this, cal.getTime()));
					changeTimeButton.setText(DateUtil.lTimeFromDateStr(DayViewDepartureActivity.this, chosenDepartureTime));

					// Same fit rule as in the date listener; keep the two conditions identical
					// when changing either.
					if (chosenDeviationCause != null) {
						if ((DateUtil.isDateEarlierInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop)
								&& !chosenDeviationCause.mIsAbsence)
								|| (DateUtil.isDateLaterInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime,
								Data.getInstance().mDayView.mScheduleStop) && !chosenDeviationCause.mIsPresence)
								||
								(DateUtil.isTimeEarlierInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime,
										Data.getInstance().mDayView.mScheduleStop) && !chosenDeviationCause.mIsAbsence)
								|| 
								(DateUtil.isTimeLaterInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop) &&
										!chosenDeviationCause.mIsPresence) 
								|| (DateUtil.isTimeSameInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop) && 
										!(chosenDeviationCause.mIsPresence && chosenDeviationCause.mIsAbsence))) {
							// Remove selected deviation cause
							chosenDeviationCause = null;
							v4_UserInput et = findViewById(R.id.dayview_departure_reason);
							et.setText("");
						}
					}
				}
			}, hours, mins);
			timepicker.show();
		});

		v4_UserInput reason = findViewById(R.id.dayview_departure_reason);
		reason.setListener(() -> {
				// Offer the deviation causes that fit the chosen departure time
				CharSequence items[] = null;
				// Picks the list by comparing departure with the scheduled stop. For a stop of
				// 17:00, 17:30 gives presence causes, 16:00 gives absence causes, and exactly
				// 17:00 gives anyDeviations. If mDeviationCauses is null and the times differ,
				// items stays null.
				if (Data.getInstance().mDeviationCauses != null
						&& !DateUtil.isDateTimeSameInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop)) {
					if (DateUtil.isDateTimeLaterInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop)) {
						items = new String[presenceDeviations.size()];
						for (int i = 0; i < presenceDeviations.size(); i++) {
							items[i] = presenceDeviations.get(i).mDeviationCauseName;
						}
					} else {
						items = new String[absenceDeviations.size()];
						for (int i = 0; i < absenceDeviations.size(); i++) {
							items[i] = absenceDeviations.get(i).mDeviationCauseName;
						}
					}
				} else if (DateUtil.isDateTimeSameInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop)) {
					items = new String[anyDeviations.size()];
					for (int i = 0; i < anyDeviations.size(); i++) {
						items[i] = anyDeviations.get(i).mDeviationCauseName;
					}
				}

				// With no list or an empty list, no dialog appears and the cause stays as it was.
				if(items != null && items.length > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(DayViewDepartureActivity.this);
					builder.setTitle(R.string.dayview_departure_pickreason);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// The tapped index is mapped back by repeating the same comparison,
							// which relies on chosenDepartureTime not changing while the dialog is
							// open.
							if (DateUtil.isDateTimeLaterInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop)) {
								chosenDeviationCause = presenceDeviations.get(item);
								v4_UserInput et = findViewById(R.id.dayview_departure_reason);
								et.setText(chosenDeviationCause.mDeviationCauseName);
							} else {
								if (DateUtil.isDateTimeEarlierInDateStrings(DayViewDepartureActivity.this, chosenDepartureTime, Data.getInstance().mDayView.mScheduleStop)) {
									chosenDeviationCause = absenceDeviations.get(item);
									v4_UserInput et = findViewById(R.id.dayview_departure_reason);
									et.setText(chosenDeviationCause.mDeviationCauseName);
								} else {
									chosenDeviationCause = anyDeviations.get(item);
									v4_UserInput et = findViewById(R.id.dayview_departure_reason);
									et.setText(chosenDeviationCause.mDeviationCauseName);
								}
							}
							// The child selector is visible only for causes with mSC set.
							childSelectInput.setVisibility(chosenDeviationCause.mSC ? View.VISIBLE : View.GONE);

							//If it is a sick leave the chosen employee should be able to choose childcare
							if(chosenDeviationCause.mSC){
								// If children are already cached, one is auto-selected only when
								// none is chosen yet. Otherwise they are fetched with
								// openChildrenList false, so only the default selection runs
								// afterwards.
								if(employeeChildren != null && employeeChildren.size() != 0){
									if(selectedChild == null){
										setDefaultChild();
									}
								}else{
									new doGetEmployeeChildren(false).executeWithFreshToken(DayViewDepartureActivity.this);
								}
							}else{
								// A cause without mSC clears any earlier child so none is sent on
								// save.
								setSelectedChild(null);
							}
						}
					});
					AlertDialog dialogAlert = builder.create();
					dialogAlert.show();
				}

		});

		v4_ActionButton saveButton = findViewById(R.id.dayview_departure_save);
		saveButton.setListener(() -> {

			// Validation order is cause, then child for mSC causes, then the mandatory note, and
			// the first failure shows its toast and stops the save.
			if (chosenDeviationCause == null) {
				Toast.makeText(DayViewDepartureActivity.this, R.string.dayview_departure_reasonmissing, Toast.LENGTH_LONG).show();
			} else {

				if (chosenDeviationCause.mSC
						&& selectedChild == null) {
					Toast.makeText(DayViewDepartureActivity.this, getString(R.string.requestabsence_choosechild), Toast.LENGTH_LONG).show();				
				}else{
					String userNoteString = userNote.getTextTrimmed();
					if (chosenDeviationCause.mMandatoryNote && TextUtils.isEmpty(userNoteString)) {
						Toast.makeText(DayViewDepartureActivity.this, R.string.cause_requires_note, Toast.LENGTH_SHORT).show();
					} else {
						// The argument order must match the casts in doInBackground: params[0] to
						// params[2] are user, role and company ids, params[3] is the old actual
						// stop, params[4] the new departure, params[5] the day, then the period
						// id, old cause id, new cause id, last time block id, employee and group
						// ids, and the note at params[12].
						doSaveStopTime doSaveStopTime = new doSaveStopTime();
						doSaveStopTime.executeWithFreshToken(getApplicationContext()
								, Data.getInstance().mUser.mUserId
								, Data.getInstance().mUser.mRoleId
								, Data.getInstance().mUser.mCompanyId
								, Data.getInstance().mDayView.mActualStop
								, chosenDepartureTime
								, Data.getInstance().mDayView.mDate
								, Data.getInstance().mDayView.mSchedulePeriodId
								, Data.getInstance().mDayView.mLastTimeBlockDeviationCauseId
								, chosenDeviationCause.mDeviationCauseId
								, Data.getInstance().mDayView.mLastTimeBlockId
								, Data.getInstance().mEmployee.mEmployeeId
								, Data.getInstance().mEmployee.mEmployeeGroupId
								, userNote.getTextTrimmed());
					}
				}
			}

		});

		// Shows the cached children, or fetches them first with openChildrenList true so the list
		// opens when they arrive.
		childSelectInput.setListener(new v4_UserInput.TextInputListener() {			
			@Override
			public void showOptions() {
				if(employeeChildren != null && employeeChildren.size() != 0){
					showChildrenList();
				}else{
					new doGetEmployeeChildren(true).executeWithFreshToken(DayViewDepartureActivity.this);
				}
			}
		});
		
	}

	/**
	 * Auto-selects only when there is exactly one child. With two or more the user must pick one
	 * before saving an mSC cause.
	 */
	private void setDefaultChild() {
		if(employeeChildren != null && employeeChildren.size() == 1){
			setSelectedChild(employeeChildren.get(0));
		}
	}
	
	/**
	 * Does nothing when there are no children, so a fetch that returns none opens no dialog.
	 */
	private void showChildrenList() {
		if(employeeChildren != null && employeeChildren.size() != 0){
			CharSequence items[] = new CharSequence[employeeChildren.size()];
			for (int i = 0; i < employeeChildren.size(); i++) {
				items[i] = employeeChildren.get(i).mName;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(DayViewDepartureActivity.this);
			builder.setTitle(R.string.requestabsence_choosechild);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					setSelectedChild(employeeChildren.get(item));
				}
			});
			AlertDialog dialogAlert = builder.create();
			dialogAlert.show();						
		}

	}

	/**
	 * Null clears both the field and the shown text.
	 */
	private void setSelectedChild(EmployeeChild child) {
		selectedChild = child;
		childSelectInput.setText(child == null ? "" : child.mName);
	}	

	/**
	 * Shows a progress dialog, sends the stop time and cause in the background, and handles the
	 * outcome on the UI thread.
	 */
	private class doSaveStopTime extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

		CustomDialog progress;
		
		@Override
		protected void onPreExecute() {
			progress = Utility.createProgressDialog(DayViewDepartureActivity.this,getString(R.string.dayview_departure_saving), true, true);       
			progress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {

			// Zero stands for no child. selectedChild is read when the task runs, not when the
			// save was tapped.
			int childId = 0;
			if(selectedChild != null){
				childId = selectedChild.mId;
			}

			NetCom comm = new NetCom(DayViewDepartureActivity.this);
			NetComResponse response = comm.saveStopTime(DayViewDepartureActivity.this
					, (Integer) params[0]
							, (Integer) params[1]
							, (Integer) params[2]
							, (String) params[3]
							, (String) params[4]
							, (String) params[5]
							, (Integer) params[6]
							, (Integer) params[7]
							, (Integer) params[8]
							, (Integer) params[9]
							, (Integer) params[10]
							, (Integer) params[11]
							, (String)  params[12]
							, childId);
			return response;
		}

		@Override
		protected void onPostExecute(NetComResponse response) {           

			// If the activity is already destroyed, the result is ignored and the progress dialog
			// is not dismissed.
			if (mDestroyed) return;

			progress.dismiss();

			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				ActionResult result = (ActionResult) response.mResponseObject;
				// On success, an empty message finishes at once. A non-empty message is shown in a
				// dialog that cannot be cancelled, so only its OK button finishes the activity.
				if(result.getSuccess()){
					String message = result.getSuccessMessage();
					if(TextUtils.isEmpty(message)) {
						DayViewDepartureActivity.this.finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(DayViewDepartureActivity.this);
						builder.setMessage(message);
						builder.setPositiveButton(DayViewDepartureActivity.this.getText(R.string.generic_ok),
								(dialog, which) -> DayViewDepartureActivity.this.finish());
						AlertDialog alert = builder.create();
						alert.setCancelable(false);
						alert.setCanceledOnTouchOutside(false);
						alert.show();
					}
				}else{
					// A reported failure keeps the screen open so the user can retry.
					Toast.makeText(DayViewDepartureActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}                

			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(DayViewDepartureActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				// An expired session sends the user to login selection instead of showing an
				// error.
				Utility.openLoginSelection(DayViewDepartureActivity.this);
			} else {
				// Other failures show the server's text when it is non-empty and fall back to a
				// generic message otherwise.
				if (!response.mResponseText.equals("")) {
					Toast.makeText(DayViewDepartureActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(DayViewDepartureActivity.this, R.string.dayview_departure_savingfailed, Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	
	/**
	 * Loads the employee's children, then either opens the picker or tries the single-child
	 * default.
	 */
	private class doGetEmployeeChildren extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

		CustomDialog progress;
		/**
		 * True when started from the child field, so the list opens; false when started from the
		 * reason dialog, so only setDefaultChild runs.
		 */
		private boolean mOpenChildrenList;
		
		public doGetEmployeeChildren(boolean openChildrenList) {
			mOpenChildrenList = openChildrenList;
		}
		
		@Override
		protected void onPreExecute() {
			progress = Utility.createProgressDialog(DayViewDepartureActivity.this,"", true, true);       
			progress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			NetCom comm = new NetCom(DayViewDepartureActivity.this);
			NetComResponse response = comm.getEmployeeChilds(Data.getInstance().mUser.mUserId
					, Data.getInstance().mUser.mRoleId
					, Data.getInstance().mUser.mCompanyId
					, Data.getInstance().mEmployee.mEmployeeId);
			return response;
		}

		@Override
		protected void onPostExecute(NetComResponse response) {           

			if (mDestroyed) return;

			progress.dismiss();

			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// A null result becomes an empty vector, so the size checks still work and the
				// next tap fetches again.
				if(response.mResponseObject != null){
					employeeChildren = (Vector<EmployeeChild>)response.mResponseObject;		
				}else{
					employeeChildren = new Vector<>();
				}

				if(mOpenChildrenList){
					showChildrenList();
				}else{
					setDefaultChild();
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				// On failure employeeChildren keeps its old value, so a later tap retries the
				// fetch.
				Toast.makeText(DayViewDepartureActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(DayViewDepartureActivity.this);
			} else {
				if (!response.mResponseText.equals("")) {
					Toast.makeText(DayViewDepartureActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(DayViewDepartureActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
