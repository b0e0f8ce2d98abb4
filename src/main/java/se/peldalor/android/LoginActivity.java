/*
 * Collects a server address, license number, user name and password, checks that none is empty,
 * and logs in with the doLogin task. Before calling login, the task stores the address in shared
 * preferences, fetches the server's WSDL to read its target namespace, and stores that as well. On
 * success the user is either saved and sent on to a forced password change or to loadData, or,
 * when mEIM is "1" and mUrl is set, sent to a browser at mUrl. The click handler and doLogin share
 * state through the Data singleton, mainly mSpecifiedWSAddress and mWSNamespace.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.User;
import se.peldalor.android.objects.Utility;

public class LoginActivity extends ActivityEx {
	/**
	 * Milliseconds, so 60 seconds, used for both the connection timeout and the socket read
	 * timeout of the WSDL request.
	 */
	private int timeOut = 60*1000;

	private EditText mLicenseNumber; 

	private Button mLogin;
	private EditText mPassword; 

	private EditText mUsername; 

	private EditText mServerAddressInput;

	private TextView mServerAddressLabel;

	private CheckBox mAdressCheckBox;

	/**
	 * Read from the Defines.SKIP_VIEW extra; when true, the activity opens the forced password
	 * change screen and finishes.
	 */
	private boolean mSkipView;
	private TextView mCheckBoxText;
	private ImageButton btnCross;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.app_name) + " - " + getString(R.string.login_title));

		setContentView(R.layout.login);

		mLicenseNumber = (EditText) findViewById(R.id.licensenumber);  
		mLogin = (Button) findViewById(R.id.login); 
		mPassword = (EditText) findViewById(R.id.password); 
		mUsername = (EditText) findViewById(R.id.username); 

		mServerAddressInput = (EditText)findViewById(R.id.serveraddressinput);
		mServerAddressLabel = (TextView)findViewById(R.id.serveraddresslabel);
		mAdressCheckBox = (CheckBox)findViewById(R.id.checkbox_serveraddress);
		mCheckBoxText = (TextView) findViewById(R.id.checkbox_text);
		btnCross = (ImageButton) findViewById(R.id.btn_back);

		Bundle extras = getIntent().getExtras();
		mSkipView = false;
		if (extras != null) {
			if (extras.containsKey(Defines.SKIP_VIEW)) {
				mSkipView = extras.getBoolean(Defines.SKIP_VIEW);
			}
		}
		if (mSkipView) {
			Intent i = new Intent(LoginActivity.this, ChangePasswordActivity.class);
			i.putExtra("ForcedToChangePWD", true);
			startActivity(i);
			finish();
		}
		// The checkbox and its text are hidden and the address field is always shown, so the field
		// stays visible unless the listener below is triggered.
		mAdressCheckBox.setVisibility(View.GONE);
		mCheckBoxText.setVisibility(View.GONE);
		mServerAddressLabel.setVisibility(View.VISIBLE);
		mServerAddressInput.setVisibility(View.VISIBLE);
		mAdressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mServerAddressInput.setVisibility(View.VISIBLE);
					mServerAddressLabel.setVisibility(View.VISIBLE);
				} else {
					mServerAddressInput.setVisibility(View.GONE);
					mServerAddressLabel.setVisibility(View.GONE);
				}
			}
		});

		mLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearFlutterEmployee();
				clearFlutterEvacuationList();

				String lic = mLicenseNumber.getText().toString().trim(); 
				String user = mUsername.getText().toString().trim();
				String pwd = mPassword.getText().toString().trim();

				EditText addr = (EditText)findViewById(R.id.serveraddressinput);
				// The address is stored in Data before any checks, so even an empty value replaces
				// the previous one. addr is the same view as mServerAddressInput, since both are
				// looked up by the same id.
				Data.getInstance().mSpecifiedWSAddress = addr.getText().toString().trim();

				// Fields are checked in order: address, license, user, password. Only the first
				// empty one gets a toast and focus, and the login task starts only when all four
				// are filled.
				if (Data.getInstance().mSpecifiedWSAddress.equals("")) {
					Toast.makeText(LoginActivity.this, R.string.login_serveraddressempty, Toast.LENGTH_LONG).show();
					mServerAddressInput.requestFocus();
				} else if (lic.equals("")) {
					Toast.makeText(LoginActivity.this, R.string.login_licensenumberempty, Toast.LENGTH_LONG).show();
					mLicenseNumber.requestFocus();
				} else if (user.equals("")) {
					Toast.makeText(LoginActivity.this, R.string.login_usernameempty, Toast.LENGTH_LONG).show();
					mUsername.requestFocus();
				} else if (pwd.equals("")) {
					Toast.makeText(LoginActivity.this, R.string.login_passwordempty, Toast.LENGTH_LONG).show();
					mPassword.requestFocus();
				} else {
					(new doLogin()).executeWithFreshToken(getApplicationContext(), lic, user, pwd);
				}
			}
		});

		btnCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoLoginSelection();
			}
		});
		// Open a URL passed in the extras, if any
		String openEIPUrl = "";
		// A non-empty Defines.OPEN_URL extra is opened with ACTION_VIEW. Any exception, such as no
		// app able to handle the URI, is swallowed, so the login screen still shows.
		if (extras != null && extras.containsKey(Defines.OPEN_URL)) {
			openEIPUrl = extras.getString(Defines.OPEN_URL);
		}
		if (!TextUtils.isEmpty(openEIPUrl)) {
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(openEIPUrl);
				browserIntent.setData(uri);
				startActivity(browserIntent);
			} catch(Exception e) {
			}
		}
	}

	@Override 
	public void onPause() { 
		super.onPause();

		// Each field's window token is passed so the soft keyboard does not stay up after the
		// activity leaves the foreground.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(mLicenseNumber.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
	}
	
	@Override 
	public void onResume() { 
		super.onResume();
	}

    @Override 
	public boolean dispatchTouchEvent( MotionEvent ev ) { 
		View currentFocus = getCurrentFocus(); 

		// Focus is read before dispatch and again after, so the keyboard is hidden only when an
		// EditText had focus and something still has focus once the touch is handled.
		boolean ret = super.dispatchTouchEvent( ev ); 

		if ( currentFocus instanceof EditText && getCurrentFocus() != null) { 
			View v = getCurrentFocus(); 
			int scrcoords[] = new int[2]; 
			v.getLocationOnScreen(scrcoords); 
			
			// Converts the raw screen point into the same coordinates as the view's left and top.
			// For example, with left 20, screen x 50 and a raw tap at 40, x is 10, which is less
			// than 20, so the tap is outside.
			float x = ev.getRawX() + v.getLeft() - scrcoords[0]; 
			float y = ev.getRawY() + v.getTop() - scrcoords[1];
			// Hide the keyboard when tapping outside the focused text field
			if (ev.getAction() == MotionEvent.ACTION_UP && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom()) ) 
			{ 
				InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE); 
				inputMethodManager.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0); 

				getWindow().getCurrentFocus().clearFocus();
			} 

		} 
		return ret; 
	} 

	// async task for logging in
	
	private class doLogin extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() { 
			// The address is written to the "WebServiceAddress" preferences on the main thread,
			// before doInBackground reads Data for the WSDL request.
			mProgress = Utility.createProgressDialog(LoginActivity.this, getString(R.string.login_loggingin), true, true);
			mProgress.show(); 
			// Get the webservice address from the client and save it as the web service address for the application. 
			SharedPreferences tempSettings = getSharedPreferences("WebServiceAddress", 0);
			SharedPreferences.Editor tempPrefsEditor = tempSettings.edit();
			tempPrefsEditor.putString("WebServiceAddress", Data.getInstance().mSpecifiedWSAddress);
			tempPrefsEditor.commit();
		}

		protected NetComResponse doInBackground(String... input) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParameters = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, timeOut);

				// Requests the WSDL document from the address the user entered.
				HttpGet httpget = new HttpGet(Data.getInstance().mSpecifiedWSAddress + "?WSDL");


				HttpResponse response = httpclient.execute(httpget);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					String responseString = out.toString();
					// Takes the text between the first targetNamespace=" and the next quote. A
					// body containing targetNamespace="abc" gives "abc". A body without that
					// marker throws inside the try, and the catch sets the namespace to "".
					String[] responsearray = responseString.split("targetNamespace=\"");
					responseString = responsearray[1].split("\"")[0];
					Data.getInstance().mWSNamespace = responseString;
				} else{
					//Closes the connection.
					response.getEntity().getContent().close();
					Data.getInstance().mWSNamespace = "";
				}
			} catch (Exception e) {
				Data.getInstance().mWSNamespace = "";
			}

			// Save the WebServiceNamespace as the namespace
			SharedPreferences namespace = getSharedPreferences("WebServiceNamespace", 0);
			SharedPreferences.Editor namespaceEditor = namespace.edit();
			namespaceEditor.putString("WebServiceNamespace", Data.getInstance().mWSNamespace);
			namespaceEditor.commit();


			// The three inputs are the license, user and password, in the order the login click
			// passes them.
			return (new NetCom(LoginActivity.this)).login(input[0], input[1], input[2]); 
		}

		@Override 
		protected void onPostExecute(NetComResponse response) {
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				User tempuser = (User) response.mResponseObject;
				// The normal path is taken unless mEIM is exactly "1" and mUrl is non-empty; only
				// that combination opens mUrl in a browser instead of storing the user.
				if (TextUtils.isEmpty(tempuser.mEIM) || !tempuser.mEIM.equals("1") || TextUtils.isEmpty(tempuser.mUrl)) {
					Data.getInstance().mUser = (User) response.mResponseObject;
					Data.getInstance().mUser.save(LoginActivity.this);

					// Save the GarleLiaProductType
					SharedPreferences GarleLiaProductType = getSharedPreferences("GarleLiaProductType", 0);
					SharedPreferences.Editor GarleLiaProductTypeEditor = GarleLiaProductType.edit();
					// Product type 2 and the professional flag are set on every normal login,
					// whatever the user record contains.
					GarleLiaProductTypeEditor.putInt("GarleLiaProductType", 2);
					Utility.setIsProfessional(LoginActivity.this, true);
					GarleLiaProductTypeEditor.commit();

					// mChangePWD routes to ChangePasswordActivity with the ForcedToChangePWD extra
					// and closes login. Otherwise loadData(true) continues the startup.
					if (tempuser.mChangePWD) {
						// Forced to change password
						Intent i = new Intent(LoginActivity.this, ChangePasswordActivity.class);
						i.putExtra("ForcedToChangePWD", true);
						startActivity(i);
						finish();
					} else
						loadData(true);
				} else {
					// Open the portal URL in a browser
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(tempuser.mUrl));
						LoginActivity.this.startActivity(i);
					} catch (Exception e) {
						Toast.makeText(LoginActivity.this, getString(R.string.login_logginginfailed), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				// A SESSION_OUT response during login shows the generic_406 text instead of
				// opening login selection.
				Toast.makeText(LoginActivity.this, R.string.generic_406, Toast.LENGTH_LONG).show(); 
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(LoginActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else {
				// Server text is preferred over the generic login failure string.
				if (!response.mResponseText.equals("")) {
					Toast.makeText(LoginActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LoginActivity.this, R.string.login_logginginfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, login selection is opened and this activity finishes,
		// so back always leads to login selection.
		super.onBackPressed();
		gotoLoginSelection();
	}
	void gotoLoginSelection(){
		Intent selectionIntent = new Intent(LoginActivity.this, LoginSelectionActivity.class);
		startActivity(selectionIntent);
		finish();
	}
}
