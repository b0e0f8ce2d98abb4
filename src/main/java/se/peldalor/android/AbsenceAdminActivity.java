/*
 * Collects one absence for an employee on a given date and passes it on to AffectedShiftsActivity.
 * onCreate reads the launching intent's extras and switches the form between whole-day mode and
 * shift mode. Whole-day mode has editable from/to dates and a note. Shift mode has a fixed date
 * and editable start and end times, taken from a "from-to" shift string. Deviation causes are
 * fetched lazily through NetComWrapper, whose callback response() caches them and opens a picker
 * list. A cause flagged mSC also needs a child, loaded by doGetEmployeeChildren. The
 * affected-shifts button validates the choices, starts AffectedShiftsActivity for a result, and
 * closes this screen once that returns RESULT_OK.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.content.Intent;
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
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DeviationCause;
import se.peldalor.android.objects.EmployeeChild;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Implements NetComWrapperListener so the deviation-cause request started by the cause field
 * reports back through response().
 */
public class AbsenceAdminActivity extends GarleLiaActivity implements
		NetComWrapper.NetComWrapperListener {

	private BaseTextView mEmployeeTextView;
	private BaseTextView mDateTitle;
	private v4_UserInput mDateFromTextView;
	private v4_UserInput mDateToTextView;
	private v4_UserInput mChosenShiftTextView;
	private v4_UserInput mCauseTextView;
	private v4_UserInput mCauseChildTextView;
	private BaseTextView mTimeTextView;
	private v4_UserInput mAbsenceFromTextView;
	private v4_UserInput mAbsenceToTextView;
	private v4_UserInput mNote;
	private v4_ActionButton mAffectedShiftsBtn;

	/**
	 * When true, the employee name row is hidden and EmployeeName is not forwarded to
	 * AffectedShiftsActivity.
	 */
	private boolean mFromMyTime;

	/**
	 * Cache of causes; while it is empty, tapping the cause field fetches from the server instead
	 * of opening the list.
	 */
	private Vector<DeviationCause> mCauses;
	/**
	 * Stays 0 until a cause is picked in showCauses; the button refuses to continue while it is 0.
	 */
	private int mCauseId;
	/**
	 * Copied from the chosen DeviationCause; when true, a child must be chosen before the button
	 * continues.
	 */
	private boolean mSC;

	private Vector<EmployeeChild> mEmployeeChildren;
	/**
	 * 0 means no child chosen; it is reset to 0 whenever a cause without the mSC flag is picked.
	 */
	private int mEmployeeChildId;

	/**
	 * Copied from the chosen cause, but only enforced in whole-day mode, because the note field is
	 * hidden otherwise.
	 */
	private boolean mMandatoryNote;
	
	/**
	 * Request code used to recognise the AffectedShiftsActivity result in onActivityResult.
	 */
	static final int SAVED_ABSENCE = 1;
	
	private int mEmployeeId;
	private String mActualDate;
	private String mEmployeeName;
	private int mShiftId;
	private boolean mIsWholeDay;
	/**
	 * Expected as "from-to", such as "08:00-16:00"; it seeds mFromTime and mToTime.
	 */
	private String mShiftTime;
	/**
	 * mFromTime and mToTime stay null when mShiftTime holds no "-".
	 */
	private String mFromTime;
	private String mToTime;
	/**
	 * Both dates start as mActualDate; only the whole-day date pickers change them.
	 */
	private String mFromDate;
	private String mToDate;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.absenceadmin);

		setChildContext(this);
		setToolbarTitle(getString(R.string.absenceadmin_title));

		mEmployeeTextView = (BaseTextView)findViewById(R.id.absenceadmin_employee);
		mDateTitle = (BaseTextView)findViewById(R.id.absenceadmin_row_date_title);
		mDateFromTextView = (v4_UserInput)findViewById(R.id.absenceadmin_date_from);
		mDateToTextView = (v4_UserInput)findViewById(R.id.absenceadmin_date_to);
		mChosenShiftTextView = (v4_UserInput)findViewById(R.id.absenceadmin_chosen_shift);
		mCauseTextView = (v4_UserInput)findViewById(R.id.absenceadmin_cause);
		mCauseChildTextView = (v4_UserInput)findViewById(R.id.absenceadmin_cause_child);
		mTimeTextView = (BaseTextView)findViewById(R.id.absenceadmin_time_txtview);
		mAbsenceFromTextView = (v4_UserInput)findViewById(R.id.absenceadmin_absence_starts);
		mAbsenceToTextView = (v4_UserInput)findViewById(R.id.absenceadmin_absence_stops);
		mNote = (v4_UserInput)findViewById(R.id.absenceadmin_note);
		mAffectedShiftsBtn = (v4_ActionButton)findViewById(R.id.absenceadmin_affected_shifts_btn);

		// State is reset here, so no cause or child is chosen when the form opens.
		mCauses = new Vector<>();
		mEmployeeChildren = new Vector<>();
		mCauseId = 0;
		mSC = false;
		mEmployeeChildId = 0;
		mMandatoryNote = false;

		// Each extra falls back to a default when the bundle or key is missing, e.g. no "EmpId"
		// gives 0 and no "ShiftTime" gives "".
		Bundle bundle = getIntent().getExtras();
		mEmployeeId = bundle != null && bundle.containsKey("EmpId") ? bundle.getInt("EmpId") : 0;
		mActualDate = bundle != null && bundle.containsKey("ActualDate") ? bundle.getString("ActualDate") : "";
		mEmployeeName = bundle != null && bundle.containsKey("EmployeeName") ? bundle.getString("EmployeeName") : "";
		mShiftId = bundle != null && bundle.containsKey("ShiftId") ? bundle.getInt("ShiftId") : 0;
		mIsWholeDay = bundle != null && bundle.containsKey("IsWholeDay") ? bundle.getBoolean("IsWholeDay") : false;
		mShiftTime = bundle != null && bundle.containsKey("ShiftTime") ? bundle.getString("ShiftTime") : "";
		mFromMyTime = bundle != null && bundle.containsKey("FromMyTime") && bundle.getBoolean("FromMyTime",false);

		if (mFromMyTime) {
			mEmployeeTextView.setVisibility(View.GONE);
			mDateTitle.setText(getString(R.string.absenceadmin_row_date_employee));
		} else {
			mDateTitle.setText(getString(R.string.absenceadmin_row_date));
		}
		mCauseChildTextView.setVisibility(View.GONE);

		// Splitting "08:00 - 16:00" on "-" and trimming gives mFromTime "08:00" and mToTime
		// "16:00".
		if (mShiftTime != null && mShiftTime.contains("-")) {
			mFromTime = mShiftTime.split("-")[0].trim();
			mToTime = mShiftTime.split("-")[1].trim();
		}
		mFromDate = mActualDate;
		mToDate = mActualDate;

		// Whole-day mode hides the shift and time rows and makes both dates pickable; the
		// from-date picker is only attached in this branch.
		if (mIsWholeDay) {
			mChosenShiftTextView.setVisibility(View.GONE);
			mTimeTextView.setVisibility(View.GONE);
			mAbsenceFromTextView.setVisibility(View.GONE);
			mAbsenceToTextView.setVisibility(View.GONE);

			mDateFromTextView.setDayDateStr(mFromDate);
			mDateToTextView.setDayDateStr(mToDate);
			mDateFromTextView.setEnabled(true);
			mChosenShiftTextView.setEnabled(false);
			mDateFromTextView.setHint(getString(R.string.dayview_reschedule_from));

			mDateFromTextView.setListener(new v4_UserInput.TextInputListener() {
				public void showOptions() {
					// If mFromDate cannot be parsed, the calendar keeps the current date, so the
					// picker opens on today.
					Date actDate = DateUtil.parseDateStringToDate(AbsenceAdminActivity.this, mFromDate);
					final GregorianCalendar date = new GregorianCalendar();
					if (actDate != null) {
						date.setTime(actDate);
					}
					int year = date.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, and onDateSet writes the picked month straight
					// back into Calendar.MONTH, so both sides use the same numbering.
					int month = date.get(Calendar.MONTH);
					int day = date.get(Calendar.DAY_OF_MONTH);

					// Launch Date Picker Dialog
					DeviceDatePicker.OnDateSetListener mDateListener = new DeviceDatePicker.OnDateSetListener() {
						public void onDateSet(int pYear, int pMonth, int pDay) {
							date.set(Calendar.YEAR, pYear);
							date.set(Calendar.MONTH, pMonth);
							date.set(Calendar.DAY_OF_MONTH, pDay);
							// The formatted string is what the button later sends as DateFrom.
							mFromDate = DateUtil.dateFromDate(AbsenceAdminActivity.this,date.getTime());
							mDateFromTextView.setDayDateStr(mFromDate);
						}
					};
					new DeviceDatePicker(AbsenceAdminActivity.this, mDateListener, year, month, day).show();
				}
			});
		} else {
			// Shift mode fixes the date to mActualDate and hides the to-date and note, so the note
			// stays "" on submit and both dates remain mActualDate.
			mDateTitle.setVisibility(View.GONE);
			mDateToTextView.setVisibility(View.GONE);
			mNote.setVisibility(View.GONE);
			mChosenShiftTextView.setEnabled(false);
			mDateFromTextView.setDayDateStr(mActualDate);
			mDateFromTextView.setEnabled(false);
			mDateFromTextView.setHint(getString(R.string.generic_date));
		}

		// The display text is only reformatted when the split yields exactly two parts; any other
		// shape is shown as received.
		String shiftTimeFormated = mShiftTime;
		if (mShiftTime != null && mShiftTime.contains("-")) {
			String[] array = mShiftTime.split("-");
			if (array.length == 2) {
				shiftTimeFormated = DateUtil.lTimeFromTimeStr(this, array[0]) + " - " + DateUtil.lTimeFromTimeStr(this, array[1]);
			}
		}
		mChosenShiftTextView.setText(shiftTimeFormated);

		mEmployeeTextView.setText(mEmployeeName);
		// The time rows show mFromTime and mToTime, which may be null when the shift string had no
		// "-".
		mAbsenceFromTextView.setTime(mFromTime);
		mAbsenceToTextView.setTime(mToTime);

		// The first tap loads causes with a progress dialog, and response() opens the list when
		// they arrive; mIsWholeDay is sent with the request.
		mCauseTextView.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				if (mCauses != null && mCauses.size() > 0) {
					showCauses();
				} else {
					NetComWrapper netWrapper = new NetComWrapper(AbsenceAdminActivity.this,
							(AbsenceAdminActivity) AbsenceAdminActivity.this);
					netWrapper.mNetWrapper.setShowProgressDialog(true);
					netWrapper.getAbsencePlanningDeviationCauses(mEmployeeId, mIsWholeDay);
				}
			}
		});

		// Fetching here passes false, so the child list pops up as soon as the children arrive
		// instead of auto-selecting one.
		mCauseChildTextView.setListener(new v4_UserInput.TextInputListener() {

			@Override
			public void showOptions() {
				if (mEmployeeChildren != null && mEmployeeChildren.size() > 0) {
					showSelectChildPopup();
				} else {
					new doGetEmployeeChildren(false).executeWithFreshToken(getApplicationContext());
				}
			}
		});

		// The to-date picker writes mToDate, which is sent as DateTo; it is reachable only in
		// whole-day mode, since the field is hidden otherwise.
		mDateToTextView.setListener(new v4_UserInput.TextInputListener() {

			@Override
			public void showOptions() {
				Date actDate = DateUtil.parseDateStringToDate(AbsenceAdminActivity.this, mToDate);
				final GregorianCalendar date = new GregorianCalendar();
				if (actDate != null) {
					date.setTime(actDate);
				}
				int year = date.get(Calendar.YEAR);
				int month = date.get(Calendar.MONTH);
				int day = date.get(Calendar.DAY_OF_MONTH);

				// Launch Date Picker Dialog
				DeviceDatePicker.OnDateSetListener mDateListener = new DeviceDatePicker.OnDateSetListener() {
					public void onDateSet(int pYear, int pMonth, int pDay) {
						date.set(Calendar.YEAR, pYear);
						date.set(Calendar.MONTH, pMonth);
						date.set(Calendar.DAY_OF_MONTH, pDay);
						mToDate = DateUtil.dateFromDate(AbsenceAdminActivity.this,date.getTime());
						mDateToTextView.setDayDateStr(mToDate);
					}
				};
				// Show dialog
				new DeviceDatePicker(AbsenceAdminActivity.this, mDateListener, year, month, day).show();
			}
		});

		mAbsenceFromTextView.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				// Only the hour and minute of the parsed time are used; an unparsable mFromTime
				// opens the picker at the current time.
				Date actDate = DateUtil.parseTimeStringToDate(AbsenceAdminActivity.this, mFromTime);
				final GregorianCalendar fromDate = new GregorianCalendar();
				if (actDate != null) {
					fromDate.setTime(actDate);
				}
				int hour = fromDate.get(Calendar.HOUR_OF_DAY);
				int minute = fromDate.get(Calendar.MINUTE);

				// Launch Time Picker Dialog
				DeviceTimePicker.OnTimeSetListener mTimeListener = new DeviceTimePicker.OnTimeSetListener() {
					@Override
					public void onTimeSet(int hour, int minute) {
						fromDate.set(Calendar.HOUR_OF_DAY, hour);
						fromDate.set(Calendar.MINUTE, minute);
						mFromTime = DateUtil.timeFromDate(fromDate.getTime());
						mAbsenceFromTextView.setTime(mFromTime);
					}
				};
				// Show dialog
				new DeviceTimePicker(AbsenceAdminActivity.this, mTimeListener, hour, minute).show();
			}
		});
		mAbsenceToTextView.setListener(new v4_UserInput.TextInputListener() {

			@Override
			public void showOptions() {

				// Despite its name, fromDate here holds the end time that ends up in mToTime.
				Date actDate = DateUtil.parseTimeStringToDate(AbsenceAdminActivity.this, mToTime);
				final GregorianCalendar fromDate = new GregorianCalendar();
				if (actDate != null) {
					fromDate.setTime(actDate);
				}
				int hour = fromDate.get(Calendar.HOUR_OF_DAY);
				int minute = fromDate.get(Calendar.MINUTE);

				// Launch Time Picker Dialog
				DeviceTimePicker.OnTimeSetListener mTimeListener = new DeviceTimePicker.OnTimeSetListener() {
					@Override
					public void onTimeSet(int hour, int minute) {
						fromDate.set(Calendar.HOUR_OF_DAY, hour);
						fromDate.set(Calendar.MINUTE, minute);
						mToTime = DateUtil.timeFromDate(fromDate.getTime());
						mAbsenceToTextView.setTime(mToTime);
					}
				};
				// Show dialog
				new DeviceTimePicker(AbsenceAdminActivity.this, mTimeListener, hour, minute).show();
			}
		});

		// The child check runs before the cause check; mSC only becomes true after a cause is
		// chosen, so the child toast only appears once a child-requiring cause is set.
		mAffectedShiftsBtn.setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				if (mSC && mEmployeeChildId == 0) {
					Toast.makeText(AbsenceAdminActivity.this, getString(R.string.requestabsence_choosechild), Toast.LENGTH_LONG).show();
				} else if (mCauseId == 0) {
					Toast.makeText(AbsenceAdminActivity.this, getString(R.string.absenceadmin_choose_deviation_cause), Toast.LENGTH_LONG).show();
				} else {
					String note = "";

					String startTime = mFromDate;
					String endTime = mToDate;
					// In whole-day mode the plain dates are sent and the note may be required. In
					// shift mode, each date is combined with its time, e.g. mActualDate with
					// "08:00" and with "16:00".
					if (mIsWholeDay) {
						note = mNote.getTextTrimmed();
						if (mMandatoryNote && TextUtils.isEmpty(note)) {
							Toast.makeText(AbsenceAdminActivity.this, getString(R.string.cause_requires_note), Toast.LENGTH_LONG).show();
							return;	// You can't save the absence without the mandatory note
						}
					} else {
						startTime = DateUtil.dateTimeFromDateAndTimeStrings(AbsenceAdminActivity.this, startTime, mFromTime);
						endTime = DateUtil.dateTimeFromDateAndTimeStrings(AbsenceAdminActivity.this, endTime, mToTime);
					}

					// A child id is only forwarded when the cause requires one, so a stale id
					// never goes with an ordinary cause.
					int employeeChildId = 0;
					String causeText = "";
					if (mSC)
						employeeChildId = mEmployeeChildId;

					// The text sent is looked up by id from the cache; with a child it becomes
					// "<cause> ( <child> )".
					if (mCauses != null)
						for (DeviationCause deviationCause : mCauses)
							if (deviationCause.mDeviationCauseId == mCauseId) {
								causeText = deviationCause.mDeviationCauseName;
								break;
							}
					if (employeeChildId != 0 && mEmployeeChildren != null)
						for (EmployeeChild employeeChild : mEmployeeChildren)
							if (employeeChild.mId == employeeChildId) {
								causeText += " ( " + employeeChild.mName + " )";
								break;
							}
					// Both intents carry the same extras, except that EmployeeName is only added
					// when not opened from the user's own time.
					if (mFromMyTime) {
						Intent intent = new Intent(AbsenceAdminActivity.this,AffectedShiftsActivity.class);
						intent.putExtra("EmpId", mEmployeeId);
						intent.putExtra("EmployeeChildId", employeeChildId);
						intent.putExtra("DateFrom", startTime);
						intent.putExtra("DateTo", endTime);
						intent.putExtra("ActualDate", mActualDate);
						intent.putExtra("IsWholeDay", mIsWholeDay);
						intent.putExtra("CauseId", mCauseId);
						intent.putExtra("CauseName", causeText);
						intent.putExtra("FromMyTime", mFromMyTime);
						intent.putExtra("Note", note);
						startActivityForResult(intent, SAVED_ABSENCE);
					} else {
						Intent intent = new Intent(AbsenceAdminActivity.this, AffectedShiftsActivity.class);
						intent.putExtra("EmpId", mEmployeeId);
						intent.putExtra("EmployeeChildId", employeeChildId);
						intent.putExtra("DateFrom", startTime);
						intent.putExtra("DateTo", endTime);
						intent.putExtra("ActualDate", mActualDate);
						intent.putExtra("EmployeeName", mEmployeeName);
						intent.putExtra("IsWholeDay", mIsWholeDay);
						intent.putExtra("CauseId", mCauseId);
						intent.putExtra("CauseName", causeText);
						intent.putExtra("FromMyTime", mFromMyTime);
						intent.putExtra("Note", note);
						startActivityForResult(intent, SAVED_ABSENCE);
					}
				}
			}
		});
	}

	/**
	 * Callback for NetComWrapper requests; on success only the deviation-cause request is handled,
	 * and other request types are ignored.
	 */
	public void response(NetComWrapperResponse response) {
		// Results that arrive after the activity is flagged destroyed are dropped, so no dialog or
		// toast is shown for a closed screen.
		if (mDestroyed)
			return;

		if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
			if (response.mRequestType == NetComWrapper.RequestType.GET_ABSENCE_PLANNING_DEVIATION_CAUSES) {
				// The cast relies on the cause request returning a Vector of DeviationCause; the
				// result replaces the cache and the list opens at once.
				mCauses = (Vector<DeviationCause>) response.mResponseObject;
				showCauses();
			}
		} else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
			// A server message, when present, takes precedence over the generic network and
			// failure toasts below.
			Utility.openLoginSelection(this);
		} else if (!response.mErrorMessage.equals(""))
			Toast.makeText(this, response.mErrorMessage, Toast.LENGTH_LONG).show();
		else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
			Toast.makeText(this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
		} else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE) {
			Toast.makeText(this, R.string.generic_loading_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the list from cached cause names; nothing is shown when the cache is empty.
	 */
	public void showCauses() {
		CharSequence[] items = null;
		if (mCauses != null && mCauses.size() > 0) {
			items = new CharSequence[mCauses.size()];
			for (int i = 0; i < mCauses.size(); i++)
				items[i] = mCauses.get(i).mDeviationCauseName;
		}
		if (items != null && items.length > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			final CharSequence[] causeItems = items;
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The tapped row is matched back by name, so if two causes share a name, the
					// first one's id, flag and note rule are used.
					String name = causeItems[item].toString();
					for (int i = 0; i < mCauses.size(); i++) {
						if (mCauses.get(i).mDeviationCauseName.equals(name)) {
							mCauseId = mCauses.get(i).mDeviationCauseId;
							mSC = mCauses.get(i).mSC;
							mMandatoryNote = mCauses.get(i).mMandatoryNote;
							mCauseTextView.setText(mCauses.get(i).mDeviationCauseName);
							// A child-requiring cause greys the button until a child is set; the
							// grey is visual only, and the click still validates with toasts.
							if (mSC == true) {
								mCauseChildTextView.setVisibility(View.VISIBLE);
								if (mEmployeeChildId == 0) {
									mAffectedShiftsBtn.setBackgroundResource(R.drawable.bg_gray_corner_rounded);
									if (mEmployeeChildren == null || mEmployeeChildren.size() == 0) {
										// Passing true makes the fetch auto-select only when there
										// is exactly one child; otherwise the user must open the
										// child field.
										new doGetEmployeeChildren(true).executeWithFreshToken(getApplicationContext());
									} else {
										setDefaultChild();
									}
								} else {
									mAffectedShiftsBtn.setBackgroundResource(R.drawable.bg_pumpkin_corner_rounded);
								}
							} else {
								// Clearing the child keeps the button check and forwarded id
								// consistent after switching to a cause without the flag.
								mEmployeeChildId = 0;
								mCauseChildTextView.setText("");
								mCauseChildTextView.setVisibility(View.GONE);
								mAffectedShiftsBtn.setBackgroundResource(R.drawable.bg_pumpkin_corner_rounded);
							}
							break;
						}
					}
				}
			});
			AlertDialog causesDialog = builder.create();
			causesDialog.show();
		}
	}

	/**
	 * Only auto-picks when no child is set and exactly one child exists; with zero or two or more
	 * children, the user has to choose.
	 */
	private void setDefaultChild() {
		if (mEmployeeChildId == 0 && mEmployeeChildren != null && mEmployeeChildren.size() == 1) {
			EmployeeChild child = mEmployeeChildren.get(0);
			mEmployeeChildId = child.mId;
			mCauseChildTextView.setText(child.mName);
			mAffectedShiftsBtn.setBackgroundResource(R.drawable.bg_pumpkin_corner_rounded);
		}
	}

	/**
	 * Rows are listed in mEmployeeChildren order, so the tapped index maps directly to a child.
	 */
	private void showSelectChildPopup() {
		CharSequence[] items = null;
		if (mEmployeeChildren != null && mEmployeeChildren.size() > 0) {
			items = new CharSequence[mEmployeeChildren.size()];
			for (int i = 0; i < mEmployeeChildren.size(); i++)
				items[i] = mEmployeeChildren.get(i).mName;
		}
		if (items != null && items.length > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.requestabsence_cause_child));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The index is rechecked against the current list size before use; an
					// out-of-range tap shows a generic error.
					if (item < mEmployeeChildren.size()) {
						mEmployeeChildId = mEmployeeChildren.get(item).mId;
						mCauseChildTextView.setText(mEmployeeChildren.get(item).mName);
						mAffectedShiftsBtn.setBackgroundResource(R.drawable.bg_pumpkin_corner_rounded);
					} else
						Toast.makeText(AbsenceAdminActivity.this,getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
			AlertDialog childDialog = builder.create();
			childDialog.show();
		}
	}

	/**
	 * Loads the employee's children in the background behind a progress dialog, then either
	 * auto-selects a child or shows the list, depending on mSetDefaultChild.
	 */
	private class doGetEmployeeChildren extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

		private CustomDialog mProgress;
		private boolean mSetDefaultChild;

		public doGetEmployeeChildren(boolean pSetDefaultChild) {
			mSetDefaultChild = pSetDefaultChild;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(AbsenceAdminActivity.this, "", true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			NetCom netCom = new NetCom(AbsenceAdminActivity.this);
			// The request uses the logged-in user's ids from the Data singleton together with the
			// employee being edited.
			return netCom.getEmployeeChilds(Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId, mEmployeeId);
		}

		protected void onPostExecute(NetComResponse respons) {
			if (mDestroyed)
				return;

			mProgress.dismiss();
			if (respons.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// A null payload becomes an empty Vector so later size checks work; an empty list
				// still triggers a fresh fetch on the next tap.
				if (respons.mResponseObject != null)
					mEmployeeChildren = (Vector<EmployeeChild>) respons.mResponseObject;
				else
					mEmployeeChildren = new Vector<EmployeeChild>();
				// When false and no children come back, nothing is shown and the child stays
				// unset.
				if (mSetDefaultChild)
					setDefaultChild();
				else if (mEmployeeChildren.size() > 0) {
					showSelectChildPopup();
				}
			} else if (respons.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
				Toast.makeText(AbsenceAdminActivity.this, R.string.generic_networkerror,Toast.LENGTH_LONG).show();
			else if (respons.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(AbsenceAdminActivity.this);
			} else if (!respons.mResponseText.equals(""))
				Toast.makeText(AbsenceAdminActivity.this, respons.mResponseText,Toast.LENGTH_LONG).show();
			else
				Toast.makeText(AbsenceAdminActivity.this, R.string.generic_error,Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only RESULT_OK closes this screen; any other result leaves the form filled in for
    	// another attempt.
    	if (requestCode == SAVED_ABSENCE) {
        	if (resultCode == RESULT_OK)
        		finish();
    	}
	}

}
