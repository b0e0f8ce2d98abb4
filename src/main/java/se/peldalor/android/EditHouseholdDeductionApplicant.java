/*
 * Screen for creating or editing one household deduction applicant of a customer. The intent
 * extras give a customer id and, optionally, a serialized applicant. When an applicant is present
 * the screen is in edit mode: fields are prefilled and delete is shown. Without one it is in
 * create mode: delete is hidden and id 0 is sent. Every text change re-runs updateButtons, so the
 * save button tracks the current input. Save and delete each start a background task that calls
 * NetCom with the logged-in user's ids, shows a progress dialog, and either finishes with
 * RESULT_OK or reports the failure.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.HouseholdDeductionApplicant;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class EditHouseholdDeductionApplicant extends GarleLiaActivity {

    private v4_UserInput mSocSecInput, mNameInput, mPropertyLblInput, mApartmentNrInput, mOrgNrInput;
    private LinearLayout mButtonsRoot;
    private v4_ActionButton mDeleteBtn, mSaveBtn;

    /**
     * Taken from the "CustomerId" extra; 0 stands for a missing extra and makes onCreate close the
     * screen.
     */
    private int mCustomerId;
    /**
     * Null means create mode; updateButtons and both background tasks branch on it.
     */
    private HouseholdDeductionApplicant mApplicant;

    //region Create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_edithouseholddeductionapplicant);
        super.setChildContext(this);
        super.setToolbarTitle(getString(R.string.edithhdeductionapplicant_title));

        // Input views
        mSocSecInput = findViewById(R.id.edithhdeductionapplicant_socialsecnr_input);
        mNameInput = findViewById(R.id.edithhdeductionapplicant_name_input);
        mPropertyLblInput = findViewById(R.id.edithhdeductionapplicant_propertylbl_input);
        mApartmentNrInput = findViewById(R.id.edithhdeductionapplicant_apartmentnr_input);
        mOrgNrInput = findViewById(R.id.edithhdeductionapplicant_orgnr_input);
        // Button views
        mButtonsRoot = findViewById(R.id.edithhdeductionapplicant_buttons_root);
        mDeleteBtn = findViewById(R.id.edithhdeductionapplicant_delete_button);
        mSaveBtn = findViewById(R.id.edithhdeductionapplicant_save_button);
        // Set hints for inputs
        String extraHint = " (" + getString(R.string.rotdeduction_socialsecnrexample) + ")";
        mSocSecInput.setHint(getString(R.string.rotdeduction_socialsecnr) + extraHint);
        extraHint = " (" + getString(R.string.rotdeduction_orgnrexample) + ")";
        mOrgNrInput.setHint(getString(R.string.rotdeduction_orgnr) + extraHint);

        // Bundle inputs
        Bundle extras = getIntent().getExtras();
        // A missing extra or missing bundle falls back to 0, which fails the check below.
        mCustomerId = extras != null && extras.containsKey("CustomerId")
                ? extras.getInt("CustomerId") : 0;
        // The extra must hold a HouseholdDeductionApplicant or the cast throws.
        mApplicant = extras != null && extras.containsKey("Applicant")
                ? (HouseholdDeductionApplicant) extras.getSerializable("Applicant") : null;
        // Verify CustomerId
        if (mCustomerId <= 0) {
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            // finish() does not return from onCreate, so the views below are still filled and
            // listeners set before the activity closes.
            EditHouseholdDeductionApplicant.this.finish();
        }

        // Set input values
        if (mApplicant != null) {
            mSocSecInput.setText(mApplicant.mApplicantSocialSecNr);
            mNameInput.setText(mApplicant.mApplicantName);
            mPropertyLblInput.setText(mApplicant.mApplicantPropertyLbl);
            mApartmentNrInput.setText(mApplicant.mApplicantApartmentNr);
            mOrgNrInput.setText(mApplicant.mApplicantOrgNr);
        }
        else {
            // A new applicant has nothing stored to delete.
            mDeleteBtn.setVisibility(View.GONE);
        }


        setListeners();
        // Sets the initial save state: disabled in create mode because every field is empty, and
        // disabled in edit mode because nothing differs yet.
        updateButtons();
    }

    private void setListeners() {
        // All five inputs share the same listener body, so any edit re-evaluates the save button.
        mSocSecInput.setTextInputTextChangeListener(new v4_UserInput.TextInputTextChangeListener() {
            @Override
            public void textChanged(String newString) {
                updateButtons();
            }
        });
        mNameInput.setTextInputTextChangeListener(new v4_UserInput.TextInputTextChangeListener() {
            @Override
            public void textChanged(String newString) {
                updateButtons();
            }
        });
        mPropertyLblInput.setTextInputTextChangeListener(new v4_UserInput.TextInputTextChangeListener() {
            @Override
            public void textChanged(String newString) {
                updateButtons();
            }
        });
        mApartmentNrInput.setTextInputTextChangeListener(new v4_UserInput.TextInputTextChangeListener() {
            @Override
            public void textChanged(String newString) {
                updateButtons();
            }
        });
        mOrgNrInput.setTextInputTextChangeListener(new v4_UserInput.TextInputTextChangeListener() {
            @Override
            public void textChanged(String newString) {
                updateButtons();
            }
        });

        mDeleteBtn.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                // A fresh task object is built on each click and started through
                // executeWithFreshToken with this activity.
                new doDeleteHouseholdDeductionApplicantsForCustomer()
                        .executeWithFreshToken(EditHouseholdDeductionApplicant.this);
            }
        });
        mSaveBtn.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                new doSaveHouseholdDeductionApplicantsForCustomer()
                        .executeWithFreshToken(EditHouseholdDeductionApplicant.this);
            }
        });
    }
    //endregion

    // region Buttons
    private void updateButtons() {
        // Uses trimmed text, so fields holding only spaces count as empty; for example, five
        // fields of "  " keep save disabled.
        if (mSocSecInput.getTextTrimmed().isEmpty()
                && mNameInput.getTextTrimmed().isEmpty()
                && mPropertyLblInput.getTextTrimmed().isEmpty()
                && mApartmentNrInput.getTextTrimmed().isEmpty()
                && mOrgNrInput.getTextTrimmed().isEmpty()) {
            mSaveBtn.setEnabled(false);
        }
        else if (mApplicant != null
                && mSocSecInput.getText().equals(mApplicant.mApplicantSocialSecNr)
                && mNameInput.getText().equals(mApplicant.mApplicantName)
                && mPropertyLblInput.getText().equals(mApplicant.mApplicantPropertyLbl)
                && mApartmentNrInput.getText().equals(mApplicant.mApplicantApartmentNr)
                && mOrgNrInput.getText().equals(mApplicant.mApplicantOrgNr)) {
            // Reached only in edit mode when every input matches the stored value. The comparison
            // uses untrimmed text, so appending a space to "Anna" enables save even though the
            // trimmed value sent is unchanged.
            mSaveBtn.setEnabled(false);
        }
        else {
            // At least one field has content and either this is a new applicant or some field
            // differs from the stored one.
            mSaveBtn.setEnabled(true);
        }
    }
    // endregion

    //region [Background Job] Save Household Deduction Applicant
    private class doSaveHouseholdDeductionApplicantsForCustomer extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute unless the activity is already
         * destroyed.
         */
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditHouseholdDeductionApplicant.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Sends the trimmed input values with the customer id and the user, role and company
            // ids from the Data singleton. An applicant id of 0 is sent for a new applicant.
            return new NetCom(EditHouseholdDeductionApplicant.this)
                    .saveHouseholdDeductionApplicantsForCustomer(
                            Data.getInstance().mUser.mUserId,
                            Data.getInstance().mUser.mRoleId,
                            Data.getInstance().mUser.mCompanyId,
                            mCustomerId,
                            mApplicant == null ? 0 : mApplicant.mApplicantId,
                            mNameInput.getTextTrimmed(),
                            mSocSecInput.getTextTrimmed(),
                            mPropertyLblInput.getTextTrimmed(),
                            mApartmentNrInput.getTextTrimmed(),
                            mOrgNrInput.getTextTrimmed()
                    );
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // mDestroyed is inherited from the activity base class; once it is set, no dialog or
            // toast work is done on the dead screen.
            if (mDestroyed) return;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Reports success to the activity that started this one before closing.
                setResult(RESULT_OK);
                finish();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                // A network failure leaves the screen open with its input, so the user can press
                // save again.
                Toast.makeText(EditHouseholdDeductionApplicant.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                // When the session has timed out, the user is sent to login selection instead of
                // seeing an error toast.
                Utility.openLoginSelection(EditHouseholdDeductionApplicant.this);
            }
            else {
                // A non-empty message from the server is shown as is; an empty one falls back to
                // the generic error string.
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(EditHouseholdDeductionApplicant.this, response.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(EditHouseholdDeductionApplicant.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }
    //endregion

    //region [Background Job] Delete Household Deduction Applicant
    private class doDeleteHouseholdDeductionApplicantsForCustomer extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        /**
         * Same lifecycle as the save task's dialog: shown before the call and dismissed when it
         * returns.
         */
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditHouseholdDeductionApplicant.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Uses the same user ids and customer id as saving, but sends only the applicant id.
            // The delete button is hidden in create mode, so the 0 branch is not reached from the
            // UI.
            return new NetCom(EditHouseholdDeductionApplicant.this)
                    .deleteHouseholdDeductionApplicantsForCustomer(
                            Data.getInstance().mUser.mUserId,
                            Data.getInstance().mUser.mRoleId,
                            Data.getInstance().mUser.mCompanyId,
                            mCustomerId,
                            mApplicant == null ? 0 : mApplicant.mApplicantId
                    );
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // Skips dismissing the dialog and any messages when the activity is already destroyed.
            if (mDestroyed) return;
            mProgress.dismiss();

            // Result handling mirrors the save task: success finishes with RESULT_OK, and the
            // other outcomes show a toast or open login selection.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                setResult(RESULT_OK);
                finish();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditHouseholdDeductionApplicant.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditHouseholdDeductionApplicant.this);
            }
            else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(EditHouseholdDeductionApplicant.this, response.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(EditHouseholdDeductionApplicant.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }
    //endregion

}
