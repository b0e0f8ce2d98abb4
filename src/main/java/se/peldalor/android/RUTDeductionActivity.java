/*
 * Loads the deduction row for an order or order row, shows its social security number, name and
 * amount for editing, and saves it back. onResume creates an empty placeholder row and starts the
 * fetch task. A successful fetch replaces the row and fills the inputs. When the order row id is
 * 0, it also starts the applicants fetch, which supplies the picker list. The text listeners and
 * the picker write into mHHDedRow, and the save task later reads it, together with the amount
 * typed at the time the done button was pressed.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.HouseholdDeductionApplicant;
import se.peldalor.android.objects.HouseholdDeductionRow;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class RUTDeductionActivity extends GarleLiaActivity {
	private v4_UserInput	mPreviousSearchInput;
	private v4_UserInput	mSocialSecNrInput;
	private v4_UserInput	mNameInput;
	private v4_UserInput	mAmountInput;
	private int				mOrderId;
	private int				mOrderRowId;
	// Used in dialogs
	private HouseholdDeductionRow		mHHDedRow;
	private Vector<HouseholdDeductionApplicant> mHHDedApps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.rutdeduction);
		setChildContext(this);
		setToolbarTitle(getString(R.string.rutdeduction_register));
		Bundle b = getIntent().getExtras();
		// A missing extra falls back to 0, which both shows the applicant picker and makes the
		// tasks send method 2.
		mOrderId = (b != null && b.containsKey("OrderId")) ? b.getInt("OrderId") : 0;
		mOrderRowId = (b != null && b.containsKey("OrderRowId")) ? b.getInt("OrderRowId") : 0;
		mHHDedRow = null;
		mHHDedApps = new Vector<>();
		mPreviousSearchInput = findViewById(R.id.hhded_previous_search_row_info);
		mSocialSecNrInput = findViewById(R.id.hhded_socialsecnr_row_info);
		mNameInput = findViewById(R.id.hhded_name_row_info);
		mAmountInput = findViewById(R.id.hhded_amount_row_info);
		
		mSocialSecNrInput.setHint(getString(R.string.rutdeduction_socialsecnr) + " (" + getString(R.string.rutdeduction_socialsecnrexample) + ")");
		
		// Only with order row id 0 is a list of recent applicants offered to choose from.
		if( mOrderRowId == 0 )
			mPreviousSearchInput.setVisibility(View.VISIBLE);
		else
			mPreviousSearchInput.setVisibility(View.GONE);

		((v4_ActionButton) findViewById(R.id.hhded_done)).setListener(() -> {
			double amount;
			try {
				// Commas become dots, so "1234,50" parses as 1234.5. Empty or non-numeric text
				// throws, which marks the field and stops before any save starts.
				amount = Double.parseDouble(mAmountInput.getTextTrimmed().replace(",", "."));
			} catch( Exception eee ) {
				Toast.makeText(RUTDeductionActivity.this, getString(R.string.generic_incorrect_value), Toast.LENGTH_SHORT).show();
				mAmountInput.setError(true);
				return;
			}
			// The parsed amount travels in the task instead of the row, so the save sends this
			// value and not mHHDedRow.mAmount.
			new saveHouseholdDeduction(amount).executeWithFreshToken(getApplicationContext());
		});

		mPreviousSearchInput.setListener(() -> {
			CharSequence[] applicants = null;
			// Until the applicants fetch succeeds, the list is empty, applicants stays null, and
			// tapping the field opens nothing.
			if( mHHDedApps.size() > 0 ) {
				applicants = new CharSequence[mHHDedApps.size()];
				for( int i = 0; i < mHHDedApps.size(); i++ )
					applicants[i] = mHHDedApps.get(i).mApplicantName;
			}
			if( applicants != null ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.rutdeduction_applicants));
				// The dialog lists names in the same order as mHHDedApps, so id indexes that
				// vector directly.
				builder.setItems(applicants, (di, id) -> {
					try {
						// Copies the applicant's identity fields into the current row but not its
						// amount; the amount already typed is kept in the field.
						HouseholdDeductionApplicant appl = mHHDedApps.get(id);
						mHHDedRow.mApartmentNr = appl.mApplicantApartmentNr;
						mHHDedRow.mName = appl.mApplicantName;
						mHHDedRow.mOrgNr = appl.mApplicantOrgNr;
						mHHDedRow.mPropertyLbl = appl.mApplicantPropertyLbl;
						mHHDedRow.mSocialSecNr = appl.mApplicantSocialSecNr;
					} catch (Exception eee) {}
					// updateRows rewrites the amount field from mHHDedRow.mAmount. The typed text
					// is saved first and put back afterwards so the user's entry survives the
					// refresh.
					String typedAmount = mAmountInput.getTextTrimmed();
					di.dismiss();
					updateRows();
					mAmountInput.setText(typedAmount);
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// Any edit clears the error mark set by a failed parse.
		mAmountInput.setTextInputTextChangeListener(s -> mAmountInput.setError(false));
		// These listeners keep the row in step with typing, because the save task reads the row's
		// fields, not the inputs.
		mSocialSecNrInput.setTextInputTextChangeListener(mSocialSecNr -> mHHDedRow.mSocialSecNr = mSocialSecNr);
		mNameInput.setTextInputTextChangeListener(mName -> mHHDedRow.mName = mName);
	}

	@Override
	public void onResume() {
		// mHHDedRow is null only after onCreate, so the fetch runs once per activity instance
		// rather than on every resume.
		if( mHHDedRow == null ) {
			mHHDedRow = new HouseholdDeductionRow();
			new doGetHouseholdDeductionRow().executeWithFreshToken(getApplicationContext());
		}
		super.onResume();
	}

	private void updateRows() {
		// The picker field's text mirrors the current row's name.
		mPreviousSearchInput.setText(mHHDedRow.mName);
		mSocialSecNrInput.setText(mHHDedRow.mSocialSecNr);
		mNameInput.setText(mHHDedRow.mName);
		mAmountInput.setText(Utility.formatDouble(mHHDedRow.mAmount));
	}

	/**
	 * Shows a progress dialog, sends the row and the given amount in the background, then reports
	 * the outcome. It finishes the activity only on success.
	 */
	private class saveHouseholdDeduction extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private double mAmount;

		public saveHouseholdDeduction(double amt) {
			super();
			mAmount = amt;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(RUTDeductionActivity.this, getString(R.string.rutdeduction_saving), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			int method = 0;
			if( mOrderRowId == 0 )
				method = 2; // Method 2 when order row id is 0

			// User, role and company ids come from the shared Data instance. Every other value
			// comes from this activity's row and ids, plus the amount captured at construction.
			return(new NetCom(RUTDeductionActivity.this).saveHouseholdDeduction(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId, mOrderId, mOrderRowId, mHHDedRow.mPropertyLbl,
					mHHDedRow.mSocialSecNr, mHHDedRow.mName, mAmount, mHHDedRow.mApartmentNr, mHHDedRow.mOrgNr, method));
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			// Stops before touching the dialog or showing toasts once the activity is destroyed.
			if( mDestroyed )
				return;
			mProgress.dismiss();
			if( result.mResponse == NetComResponse.NetComEnum.SUCCESS ) {
				Toast.makeText(RUTDeductionActivity.this, R.string.rutdeduction_saved, Toast.LENGTH_LONG).show();
				// Closing the activity after a successful save returns the user to the previous
				// screen.
				RUTDeductionActivity.this.finish();
			} else if( result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK ) {
				Toast.makeText(RUTDeductionActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if( result.mResponse == NetComResponse.NetComEnum.SESSION_OUT ) {
				Utility.openLoginSelection(RUTDeductionActivity.this);
			} else if( !result.mResponseText.equals("") ) {
				Toast.makeText(RUTDeductionActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(RUTDeductionActivity.this, R.string.rutdeduction_savefailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches the existing deduction row for mOrderId and mOrderRowId, using the same method
	 * choice as the save task.
	 */
	private class doGetHouseholdDeductionRow extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(RUTDeductionActivity.this, getString(R.string.rutdeduction_fetchrutdeductionrow), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			int method = 0;
			if( mOrderRowId == 0 )
				method = 2; // Method 2 when order row id is 0
			return(new NetCom(RUTDeductionActivity.this).getHouseholdDeduction(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId, mOrderId, mOrderRowId, method));
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if( mDestroyed )
				return;
			mProgress.dismiss();
			if( result.mResponse == NetComResponse.NetComEnum.SUCCESS ) {
				// Replaces the placeholder from onResume. On any failure the placeholder stays, so
				// edits and a save still go through with its fields.
				mHHDedRow = (HouseholdDeductionRow) result.mResponseObject;
				// The applicants fetch is chained here, so the picker list is requested only after
				// the row has loaded successfully.
				updateRows();
				
				// With order row id 0, also fetch the recent applicants.
				if( mOrderRowId == 0 )
					new doGetHouseholdDeductionApplicants().executeWithFreshToken(getApplicationContext());
				
			} else if( result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK ) {
				Toast.makeText(RUTDeductionActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if( result.mResponse == NetComResponse.NetComEnum.SESSION_OUT ) {
				Utility.openLoginSelection(RUTDeductionActivity.this);
			} else if( !result.mResponseText.equals("") ) {
				Toast.makeText(RUTDeductionActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(RUTDeductionActivity.this, R.string.rutdeduction_fetchrutdeductionrowfailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches recent applicants for the order alone. The row id is not sent.
	 */
	private class doGetHouseholdDeductionApplicants extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
	
		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(RUTDeductionActivity.this, getString(R.string.rutdeduction_fetchrutdeductionapplicants), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return(new NetCom(RUTDeductionActivity.this).getHouseholdDeductionApplicants(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId, mOrderId));
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if( mDestroyed )
				return;
			mProgress.dismiss();
			if( result.mResponse == NetComResponse.NetComEnum.SUCCESS ) {
				// On success the list the picker reads is swapped out. On failure it stays the
				// empty vector made in onCreate.
				mHHDedApps = (Vector<HouseholdDeductionApplicant>) result.mResponseObject;
			} else if( result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK ) {
				Toast.makeText(RUTDeductionActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if( result.mResponse == NetComResponse.NetComEnum.SESSION_OUT ) {
				Utility.openLoginSelection(RUTDeductionActivity.this);
			} else if( !result.mResponseText.equals("") ) {
				Toast.makeText(RUTDeductionActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(RUTDeductionActivity.this, R.string.rutdeduction_fetchrutdeductionapplicantsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
