/*
 * Screen for reporting an absence on one chosen day, with a reason picked from a list supplied by
 * the server. On creation it takes the day from an optional calendar extra, defaulting to today.
 * It shows that day in a date field and starts a background fetch of deviation causes that fills
 * mDeviationCauses. The reason field lists those cause names and stores the picked cause in
 * mChosenCause; the save button refuses to go on without one, then sends the displayed date and
 * the cause id. Both tasks show a progress dialog, skip UI work once the activity is destroyed,
 * and send an expired session to login selection.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.DeviationCause;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class AbsenceAnnouncementActivity extends GarleLiaActivity {

	private v4_UserInput mDate;
	private v4_UserInput mReason;
	private v4_ActionButton mSaveBtn;

	/**
	 * The day passed in through the intent, or today; the date picker always opens on this day.
	 */
	private GregorianCalendar mCalendar;
	/**
	 * Null until the user picks a reason; the save button checks it before starting the save task.
	 */
	private DeviationCause mChosenCause;

	/**
	 * Starts empty and is replaced by the fetched list only when the fetch succeeds.
	 */
	private Vector<DeviationCause> mDeviationCauses;


	/* Life-cycle functions */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.absenceannouncement);
		setChildContext(AbsenceAnnouncementActivity.this);
		setToolbarTitle(getString(R.string.absenceannouncement_title));

		mDate = ((v4_UserInput)findViewById(R.id.absenceannouncement_changedate));
		mReason = ((v4_UserInput)findViewById(R.id.absenceannouncement_changereason));
		mSaveBtn = ((v4_ActionButton)findViewById(R.id.absenceannouncement_save));

		mDeviationCauses = new Vector<>();
		mChosenCause = null;


		GregorianCalendar cal = new GregorianCalendar();

		Bundle info = this.getIntent().getExtras();
        if (info != null)
        {
            if (info.containsKey(Defines.WEEK_DAY_CALENDER))
            	cal = (GregorianCalendar) info.getSerializable(Defines.WEEK_DAY_CALENDER);
        }

        mCalendar = cal;

		// Strips the time of day so the date is formatted from midnight; mCalendar is the same
		// object, so it is truncated too.
		int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH), d = cal.get(Calendar.DAY_OF_MONTH);
		cal.clear();
		cal.set(y, m, d);
		mDate.setDayDateStr(DateUtil.dateFromDate(AbsenceAnnouncementActivity.this, cal.getTime()));

		mDate.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				// Builds midnight of the shown day and of the next day, for example 3 March 00:00
				// and 4 March 00:00. Both millisecond values go to DeviceDatePicker together with
				// the day's year, month and day.
				Calendar calendar = Calendar.getInstance();
				calendar.clear();
				calendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

				long dateInMillis = calendar.getTimeInMillis();
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				long dateInMillisTomorrow = calendar.getTimeInMillis();

		        DeviceDatePicker dateDialog = new DeviceDatePicker(
		                AbsenceAnnouncementActivity.this,
		                new DeviceDatePicker.OnDateSetListener() {
							@Override
							public void onDateSet(int year, int month, int day) {
								Calendar calendar = Calendar.getInstance();
								calendar.clear();
								calendar.set(year, month, day);
								// Only the displayed date changes while mCalendar keeps the
								// original day; the save task reads the date back from this field.
								mDate.setDayDateStr(DateUtil.dateFromDate(AbsenceAnnouncementActivity.this, calendar.getTime()));
							}
						}, dateInMillis, dateInMillisTomorrow, mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		        dateDialog.show();
			}
		});

		mReason.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				final CharSequence[] items;
				// With no causes loaded, because the fetch failed or is still running, tapping the
				// field does nothing.
				if (mDeviationCauses != null && mDeviationCauses.size() > 0) {
					items = new CharSequence[mDeviationCauses.size()];
					for (int i = 0; i < mDeviationCauses.size(); i++) {
						items[i] = mDeviationCauses.get(i).mDeviationCauseName;
					}
				} else {
					items = null;
				}

				if (items != null && items.length > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceAnnouncementActivity.this);
					builder.setTitle(getString(R.string.absenceannouncement_reason));
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Maps the picked name back to its cause by text and stops at the
							// first match, so if two causes share a name the first one wins.
							String str = items[item].toString();
							if (str != null) {
								for (int i = 0; i < mDeviationCauses.size(); i++) {
									if (mDeviationCauses.get(i).mDeviationCauseName != null && mDeviationCauses.get(i).mDeviationCauseName.equals(str)) {
										mChosenCause = mDeviationCauses.get(i);
										mReason.setText(str);
										i = mDeviationCauses.size();
									}
								}
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		mSaveBtn.setListener(new v4_ActionButton.ButtonClickListener() {

			@Override
			public void onClick() {
				// doInBackground reads mChosenCause.mDeviationCauseId, so the save task starts
				// only after a cause is chosen.
				if (mChosenCause == null) {
					Toast.makeText(AbsenceAnnouncementActivity.this, getString(R.string.absenceannouncement_reason_missing), Toast.LENGTH_SHORT).show();
				}
				else {
					new saveAbsenceAnnouncement().executeWithFreshToken(getApplicationContext());
				}
			}
		});

		// The cause list is fetched as soon as the screen is created, so the reason field has
		// options once it returns.
		new getAbsenceAnnouncementCauses().executeWithFreshToken(getApplicationContext());

	}


	private class getAbsenceAnnouncementCauses extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		CustomDialog mProgress;

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(
					AbsenceAnnouncementActivity.this, getString(R.string.generic_loading), false, true);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Integer... args) {
			NetCom comObj = new NetCom(AbsenceAnnouncementActivity.this);
			return comObj.getAbsenceAnnouncementCauses();
		}

		protected void onPostExecute(NetComResponse response) {
			// Once the activity is destroyed the result is dropped without touching the dialog or
			// any views.
			if (mDestroyed) {
				return;
			}

			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// The response object is cast unchecked to a Vector of DeviationCause, relying on
				// getAbsenceAnnouncementCauses to return that type.
				mDeviationCauses = (Vector<DeviationCause>)response.mResponseObject;
			}
			else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(AbsenceAnnouncementActivity.this, R.string.generic_networkerror,Toast.LENGTH_LONG).show();
			}
			else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(AbsenceAnnouncementActivity.this);
			}
			else {
				// Other failures show the server's text when it is non-empty, else a generic
				// message that the causes could not be fetched.
				if(!response.mResponseText.equals("")){
					Toast.makeText(AbsenceAnnouncementActivity.this, response.mResponseText,Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AbsenceAnnouncementActivity.this, R.string.absenceannouncement_fetch_deviationcauses_failed,Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	private class saveAbsenceAnnouncement extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgressDialog;
		private String date = "";

		protected void onPreExecute() {
			// The date comes from the field in web-service format; when that is empty, date stays
			// "" and no progress dialog is created.
			if(mDate != null && !TextUtils.isEmpty(mDate.getDateStrInWSFormat())) {
				date = mDate.getDateStrInWSFormat();

				mProgressDialog = Utility.createProgressDialog(
						AbsenceAnnouncementActivity.this, getString(R.string.generic_loading), false, true);
				mProgressDialog.show();
			}
		}

		protected NetComResponse doInBackground(Integer... args) {
			NetCom comObj = new NetCom(AbsenceAnnouncementActivity.this);
			return comObj.saveAbsenceAnnouncement(AbsenceAnnouncementActivity.this, date, mChosenCause.mDeviationCauseId);
		}

		protected void onPostExecute(NetComResponse response) {
			if (AbsenceAnnouncementActivity.this.mDestroyed) {
				return;
			}

			mProgressDialog.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// On success the server's message is shown and the screen closes; every failure
				// keeps the screen open so the user can retry.
				Toast.makeText(AbsenceAnnouncementActivity.this, (String)response.mResponseObject, Toast.LENGTH_LONG).show();
				finish();
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(AbsenceAnnouncementActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(AbsenceAnnouncementActivity.this);
			} else {
				if(!response.mResponseText.equals("")){
					Toast.makeText(AbsenceAnnouncementActivity.this, response.mResponseText, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AbsenceAnnouncementActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
