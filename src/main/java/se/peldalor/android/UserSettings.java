/*
 * Lets the signed-in employee view and save their user settings. onResume drives a chain of
 * requests. If no employee is cached in Data, doGetEmployee fetches one and its success starts
 * doGetEmployeeUserSettings; otherwise the settings are fetched directly. Loaded settings fill
 * arrayUserSettings, which backs the adapter. The save button sends one flag from that list
 * through SaveEmployeeUserSettings, which closes the screen on success. Each request runs behind a
 * progress dialog and reacts separately to network failure, session timeout and other errors.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AdapterUserSettings;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.UserSetting;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class UserSettings extends GarleLiaActivity {

	AdapterUserSettings adapterUserSettings;
	/**
	 * Given to the adapter at creation. Afterwards it is only changed in place with clear and
	 * addAll, followed by notifyDataSetChanged.
	 */
	ArrayList<UserSetting> arrayUserSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_settings);
		setChildContext(this);

		setToolbarTitle(getString(R.string.user_settings));

		// Must exist before the adapter is built and before onResume, which tests it with isEmpty.
		arrayUserSettings = new ArrayList<UserSetting>();
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_settings_list);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapterUserSettings = new AdapterUserSettings(this, arrayUserSettings);
		recyclerView.setAdapter(adapterUserSettings);
		adapterUserSettings.notifyDataSetChanged();

		v4_ActionButton actionSave = (v4_ActionButton) findViewById(R.id.user_settings_save);
		// Only the first setting's mWantsExtraShifts is sent. Pressing save before the settings
		// have loaded does nothing.
		actionSave.setListener(() -> {
			if (arrayUserSettings.isEmpty()) return;
			// The flag is read when save is pressed, not when the settings loaded.
			new SaveEmployeeUserSettings(arrayUserSettings.get(0).mWantsExtraShifts).executeWithFreshToken(getApplicationContext());
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The settings are read only until they have loaded, so unsaved edits in the list are kept
		// on a later resume.
		if (Data.getInstance().mUser == null) {
			// The user is gone; show the splash screen.
			Utility.showSplashScreen(UserSettings.this);
			return;
		}
		// The settings request needs the employee id. Without a cached employee, the employee is
		// fetched first and its success handler starts the settings fetch.
		if (Data.getInstance().mEmployee == null) {
			new doGetEmployee().executeWithFreshToken(getApplicationContext());
		}
		else if (arrayUserSettings.isEmpty()) {
			new doGetEmployeeUserSettings().executeWithFreshToken(getApplicationContext());
		}
	}

	/**
	 * Fetches the current user's employee record and caches it in Data.mEmployee. Both the
	 * settings fetch and the save read the employee id from there.
	 */
	private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(UserSettings.this, getString(R.string.user_settings), false, true);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Integer... paramId) {
			NetCom netcom = new NetCom(UserSettings.this);
			// mUser is checked in onResume before this task starts. The null check after the call
			// only catches a user who went away while the request ran.
			NetComResponse response = netcom.getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
			return response;
		}

		protected void onPostExecute(NetComResponse result) {
			// Once mDestroyed is set, the result is dropped; the dialog is not dismissed and
			// nothing is cached.
			if (mDestroyed) return;

			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Data.getInstance().mEmployee = (Employee) result.mResponseObject;
				if (Data.getInstance().mUser == null) {
					// The user is gone; show the splash screen.
					Utility.showSplashScreen(UserSettings.this);
					return;
				}
				// Started only after mEmployee has been stored, because the settings request reads
				// mEmployee.mEmployeeId.
				new doGetEmployeeUserSettings().executeWithFreshToken(getApplicationContext());
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				// A network failure here shows an employee-specific message. A server text is
				// shown only for statuses other than network failure and session timeout.
				Toast.makeText(UserSettings.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(UserSettings.this);
			} else {
				// Something went wrong that we dont know nothing about...
				if (!result.mResponseText.equals(""))
					Toast.makeText(UserSettings.this, result.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(UserSettings.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads the settings list for the cached employee. It is started only from onResume with
	 * mEmployee already cached, or from doGetEmployee right after caching it.
	 */
	@SuppressWarnings("unchecked")
	private class doGetEmployeeUserSettings extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {

		private CustomDialog mProgress;

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(UserSettings.this, getString(R.string.user_settings), true, true);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Void... paramId) {
			NetCom netcom = new NetCom(UserSettings.this);
			// Reads mUser and mEmployee on the worker thread at the moment the request is built.
			NetComResponse response = netcom.GetEmployeeUserSettings(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId);

			return response;
		}

		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed) return;

			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// Clearing first means a second load replaces the rows instead of appending a
				// copy.
				arrayUserSettings.clear();
				arrayUserSettings.addAll((ArrayList<UserSetting>) result.mResponseObject);
				adapterUserSettings.notifyDataSetChanged();
			}
			else { // HMMM. No successful result...
				// The network check comes before the server text here, so a network failure always
				// shows the generic network message.
				if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
					Toast.makeText(UserSettings.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				}
				else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
					Utility.openLoginSelection(UserSettings.this);
				}
				else {
					if (!result.mResponseText.equals(""))
						Toast.makeText(UserSettings.this, result.mResponseText, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(UserSettings.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Sends the extra-shifts flag for the cached employee and closes the screen once the server
	 * accepts it. On failure the screen stays open and the list keeps its values.
	 */
	private class SaveEmployeeUserSettings extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {

		private boolean wantsExtraShifts;
		private CustomDialog mProgress;

		public SaveEmployeeUserSettings(boolean wantsExtraShifts) {
			// A boolean is copied by value, so toggling the setting after save is pressed does not
			// change the request in flight.
			this.wantsExtraShifts = wantsExtraShifts;
		}

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(UserSettings.this, getString(R.string.editorderrow_savingorderrow), true, true);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Void... paramId) {
			NetCom netcom = new NetCom(UserSettings.this);
			NetComResponse response = netcom.SaveEmployeeUserSettings(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, wantsExtraShifts);

			return response;
		}

		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed) return;

			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// Success only closes the screen; nothing in this activity is updated from the
				// response.
				UserSettings.this.finish();
			}
			else { // HMMM. No successful result...
				if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
					Toast.makeText(UserSettings.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				}
				else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
					Utility.openLoginSelection(UserSettings.this);
				}
				else {
					if (!result.mResponseText.equals(""))
						Toast.makeText(UserSettings.this, result.mResponseText, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(UserSettings.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
