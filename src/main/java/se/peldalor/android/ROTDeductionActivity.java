/*
 * Runs the screen where a household deduction, either the ROT kind or the green-tech kind, is
 * entered for an order or an order row. onCreate reads the order ids and page type from the intent
 * extras and wires the inputs. onResume then loads any existing row from the server. Background
 * tasks fetch the applicant and deduction-type lists and show them in pick dialogs, and the choice
 * fills the shared mHHDedRow. Text listeners write edits into that same row, and the save task
 * reads it. A fetch result replaces the row and redraws every field through updateRows.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.HouseHoldDeductionType;
import se.peldalor.android.objects.HouseholdDeductionApplicant;
import se.peldalor.android.objects.HouseholdDeductionRow;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class ROTDeductionActivity extends GarleLiaActivity {

    /**
     * The deduction row being edited. It stays null until the first onResume, which creates it and
     * may fetch a replacement. The field listeners, the applicant picker and the save task all
     * work on whichever instance it holds at that moment.
     */
    private HouseholdDeductionRow mHHDedRow = null;
    /**
     * Cache of applicants for the order. While it is empty, tapping the applicant field fetches
     * the list from the server instead of showing it.
     */
    private Vector<HouseholdDeductionApplicant> mHHDedApps = new Vector<HouseholdDeductionApplicant>();
    /**
     * Cache of green-tech deduction types. While it is null or empty, tapping the type field
     * triggers a fetch.
     */
    private ArrayList<HouseHoldDeductionType> mGreenTechList = null;
    private v4_UserInput mApplicantInput = null;
    private v4_UserInput mGreenTechInput = null;
    private v4_UserInput mPropertyInput = null;
    private v4_UserInput mSocialSecNrInput = null;
    private v4_UserInput mNameInput = null;
    private v4_UserInput mOrgNrInput = null;
    private v4_UserInput mAmountInput = null;
    private v4_UserInput mApartmentNrRowInfo = null;
    /**
     * Ids taken from the intent extras, or 0 when absent. A nonzero order-row id means an existing
     * row is edited: the applicant picker is hidden and the green-tech type is locked.
     */
    private int mOrderId = 0;
    private int mOrderRowId = 0;
    /**
     * Deduction type sent with fetches and saves, where 0 means none chosen. A new ROT row gets 1.
     * A green-tech row gets the id picked from the type list.
     */
    private int mDeductionTypeId = 0;

    /**
     * The page type travels in the "PageType" extra as this enum's ordinal: ROT is 0 and
     * GREEN_TECH is 1.
     */
    public enum PageType {ROT, GREEN_TECH}

    /**
     * -1 when the extra is missing. Any value that matches neither ordinal makes onCreate call
     * finish().
     */
    private int mPageType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.rotdeduction);
        setChildContext(this);

        Bundle extras = getIntent().getExtras();
        // Each extra falls back to its default when the bundle is null or the key is absent, so a
        // bare intent gives ids 0 and page type -1.
        mOrderId = extras != null && extras.containsKey("OrderId") ? extras.getInt("OrderId") : 0;
        mOrderRowId = extras != null && extras.containsKey("OrderRowId") ? extras.getInt("OrderRowId") : 0;
        mPageType = extras != null && extras.containsKey("PageType") ? extras.getInt("PageType") : -1;

        // The row is reset to null here so that the following onResume sees it and starts the
        // first load.
        mHHDedRow = null;
        mHHDedApps = new Vector<HouseholdDeductionApplicant>();
        mGreenTechList = null;

        mApplicantInput = (v4_UserInput) findViewById(R.id.hhded_rutdeduction_applicants_input);
        mGreenTechInput = (v4_UserInput) findViewById(R.id.hhded_green_tech_input);
        mPropertyInput = (v4_UserInput) findViewById(R.id.hhded_property_input);
        mSocialSecNrInput = (v4_UserInput) findViewById(R.id.hhded_socialsecnr_input);
        mNameInput = (v4_UserInput) findViewById(R.id.hhded_name_input);
        mAmountInput = (v4_UserInput) findViewById(R.id.hhded_amount_input);
        mApartmentNrRowInfo = (v4_UserInput) findViewById(R.id.hhded_apartmentnr_input);
        mOrgNrInput = (v4_UserInput) findViewById(R.id.hhded_orgnr_input);

        mSocialSecNrInput.setHint(getString(R.string.rotdeduction_socialsecnr) + " (" + getString(R.string.rotdeduction_socialsecnrexample) + ")");
        mOrgNrInput.setHint(getString(R.string.rotdeduction_orgnr) + " (" + getString(R.string.rotdeduction_orgnrexample) + ")");

        // An existing row already has its applicant data on the server, so the applicant picker is
        // only offered for new rows.
        if (mOrderRowId != 0) mApplicantInput.setVisibility(View.GONE);

        mDeductionTypeId = 0;

        // For example, PageType 0 with no OrderRowId gives a type id of 1. PageType 0 with
        // OrderRowId 42 leaves it at 0, so the fetch identifies the row by id 42 alone.
        if (mPageType == PageType.ROT.ordinal()) {
            setToolbarTitle(getString(R.string.rotdeduction_register));

            mAmountInput.setHint(getString(R.string.rotdeduction_amount));
            mGreenTechInput.setVisibility(View.GONE);
            if (mOrderRowId == 0) mDeductionTypeId = 1;

        } else if (mPageType == PageType.GREEN_TECH.ordinal()) {
            setToolbarTitle(getString(R.string.green_tech_register));

            mAmountInput.setHint(getString(R.string.deduction_green_tech_amount));
            // The type of an existing green-tech row cannot be changed. The listener below returns
            // early for the same case.
            if (mOrderRowId != 0) mGreenTechInput.setEnabled(false);

        } else finish();

        v4_ActionButton mDone = (v4_ActionButton) findViewById(R.id.hhded_done);
        // The amount is parsed only when Done is tapped, because the amount listener stores
        // nothing. The type id passed to the save task is the one current at the moment of the
        // tap.
        mDone.setListener(() -> {

            double amountValue;

            try {
                // A comma is accepted as the decimal separator, so "1250,50" becomes 1250.5. Empty
                // or non-numeric text lands in the catch and flags the field.
                amountValue = Double.parseDouble(mAmountInput.getTextTrimmed().replace(",", "."));
            } catch (Exception e) {
                Toast.makeText(ROTDeductionActivity.this, getString(R.string.generic_incorrect_value), Toast.LENGTH_SHORT).show();
                mAmountInput.setError(true);
                return;
            }
            // A new green-tech row cannot be saved until a type has been picked from the list.
            // Existing rows and ROT rows skip this check.
            if (mDeductionTypeId == 0 && mOrderRowId == 0 && mPageType == PageType.GREEN_TECH.ordinal()) {
                Toast.makeText(ROTDeductionActivity.this, getString(R.string.deduction_green_tech_required), Toast.LENGTH_SHORT).show();
            } else
                new saveHouseholdDeduction(mDeductionTypeId, amountValue).executeWithFreshToken(getApplicationContext());
        });

        // The type list is fetched once and then served from mGreenTechList. For an existing row
        // the tap does nothing.
        mGreenTechInput.setListener(() -> {
            if (mOrderRowId != 0) return;

            if (mGreenTechList == null || mGreenTechList.size() == 0)
                new GetHouseholdDeductionTypes().executeWithFreshToken(ROTDeductionActivity.this);
            else
                showGreenTechList(mGreenTechList);
        });

        // The applicant list is fetched once per screen. Later taps reuse mHHDedApps.
        mApplicantInput.setListener(() -> {
            if (mHHDedApps == null || mHHDedApps.size() == 0)
                new doGetHouseholdDeductionApplicants().executeWithFreshToken(getApplicationContext());
            else
                showApplicantsList(mHHDedApps);
        });
        // Each listener writes into the current mHHDedRow instance. onResume creates that instance
        // before the user can type.
        mPropertyInput.setTextInputTextChangeListener(mPropertyLbl -> mHHDedRow.mPropertyLbl = mPropertyLbl);

        mSocialSecNrInput.setTextInputTextChangeListener(mSocialSecNr -> mHHDedRow.mSocialSecNr = mSocialSecNr);

        mNameInput.setTextInputTextChangeListener(mName -> mHHDedRow.mName = mName);

        // The amount is deliberately kept out of mHHDedRow. Typing only clears the error flag set
        // by a failed parse.
        mAmountInput.setTextInputTextChangeListener(mAmount -> mAmountInput.setError(false));

        mApartmentNrRowInfo.setTextInputTextChangeListener(mApartmentNr -> mHHDedRow.mApartmentNr = mApartmentNr);

        mOrgNrInput.setTextInputTextChangeListener(mOrgNr -> mHHDedRow.mOrgNr = mOrgNr);
    }

    @Override
    public void onResume() {

        // A row is loaded only while mHHDedRow is null, so returning to the screen later keeps the
        // user's edits. A new green-tech row is not fetched here, because it needs a type chosen
        // first; its selection in showGreenTechList triggers the fetch.
        if (mHHDedRow == null) {
            mHHDedRow = new HouseholdDeductionRow();
            if (mPageType == PageType.ROT.ordinal())
                new doGetHouseholdDeductionRow(mDeductionTypeId).executeWithFreshToken(getApplicationContext());
            else if (mPageType == PageType.GREEN_TECH.ordinal() && mOrderRowId != 0)
                new doGetHouseholdDeductionRow(mDeductionTypeId).executeWithFreshToken(getApplicationContext());
        }
        super.onResume();
    }

    /**
     * Loads the deduction types for the logged-in user, role and company. On success it caches
     * them and opens the picker. A session timeout opens the login selection. Other failures toast
     * the server's text or a generic message.
     */
    private class GetHouseholdDeductionTypes extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress = null;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ROTDeductionActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg) {
            if (Data.getInstance().mUser != null)
                return new NetCom(ROTDeductionActivity.this).getHouseholdDeductionTypes(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
            else return new NetComResponse();
        }

        @Override
        protected void onPostExecute(final NetComResponse nCRH) {
            // Once the activity is marked destroyed, the result is dropped without dismissing the
            // dialog or touching any views.
            if (mDestroyed) return;
            mProgress.dismiss();
            if (nCRH.mResponse == NetComEnum.SUCCESS) {
                mGreenTechList = (ArrayList<HouseHoldDeductionType>) nCRH.mResponseObject;
                showGreenTechList(mGreenTechList);
            } else if (nCRH.mResponse == NetComEnum.FAILURE_NETWORK)
                Toast.makeText(ROTDeductionActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            else if (nCRH.mResponse == NetComEnum.SESSION_OUT)
                Utility.openLoginSelection(ROTDeductionActivity.this);
            else if (!nCRH.mResponseText.equals(""))
                Toast.makeText(ROTDeductionActivity.this, nCRH.mResponseText, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(ROTDeductionActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Labels are built in list order, so the index the dialog reports maps straight back to a type
     * in the same list. An empty or null list shows nothing.
     */
    private void showGreenTechList(ArrayList<HouseHoldDeductionType> types) {
        if (types == null || types.size() == 0) return;

        CharSequence items[] = new CharSequence[types.size()];

        for (int i = 0; i < types.size(); i++)
            items[i] = types.get(i).mText;
        final AlertDialog.Builder builder = new AlertDialog.Builder(ROTDeductionActivity.this);
        builder.setItems(items, (dialog, item) -> {
            // A valid pick stores the type id and fetches the row for that type, which then
            // replaces mHHDedRow. Any other index clears the type and blanks every field.
            if (item >= 0 && item < types.size()) {
                mDeductionTypeId = types.get(item).mId;
                new doGetHouseholdDeductionRow(mDeductionTypeId).executeWithFreshToken(getApplicationContext());
            } else {
                mDeductionTypeId = 0;
                mHHDedRow = new HouseholdDeductionRow();
                updateRows();
            }
            dialog.dismiss();
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the applicants registered for mOrderId. On success it caches them in mHHDedApps and
     * shows the picker.
     */
    private class doGetHouseholdDeductionApplicants extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress = null;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ROTDeductionActivity.this, getString(R.string.rotdeduction_fetchrotdeductionapplicants), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg) {
            return new NetCom(ROTDeductionActivity.this).getHouseholdDeductionApplicants(Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId);
        }

        @Override
        protected void onPostExecute(final NetComResponse nCRH) {
            if (mDestroyed) return;

            mProgress.dismiss();

            if (nCRH.mResponse == NetComEnum.SUCCESS) {
                mHHDedApps = (Vector<HouseholdDeductionApplicant>) nCRH.mResponseObject;
                showApplicantsList(mHHDedApps);

            } else if (nCRH.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(ROTDeductionActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();

            } else if (nCRH.mResponse == NetComEnum.SESSION_OUT)
                Utility.openLoginSelection(ROTDeductionActivity.this);

            else if (!nCRH.mResponseText.equals(""))
                Toast.makeText(ROTDeductionActivity.this, nCRH.mResponseText, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(ROTDeductionActivity.this, R.string.rotdeduction_fetchrotdeductionapplicantsfailed,
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the chosen applicant's name, property label, social security number, organisation
     * number and apartment number into mHHDedRow, then redraws the fields.
     */
    private void showApplicantsList(final Vector<HouseholdDeductionApplicant> applicants) {
        if (applicants == null || applicants.size() == 0) return;

        CharSequence items[] = new CharSequence[applicants.size()];
        for (int i = 0; i < applicants.size(); i++)
            items[i] = applicants.get(i).mApplicantName;
        final AlertDialog.Builder builder = new AlertDialog.Builder(ROTDeductionActivity.this);
        builder.setTitle(getString(R.string.rotdeduction_applicants));
        builder.setItems(items, (dialog, item) -> {
            try {
                HouseholdDeductionApplicant applicant = applicants.get(item);
                mHHDedRow.mApartmentNr = applicant.mApplicantApartmentNr;
                mHHDedRow.mName = applicant.mApplicantName;
                mHHDedRow.mOrgNr = applicant.mApplicantOrgNr;
                mHHDedRow.mPropertyLbl = applicant.mApplicantPropertyLbl;
                mHHDedRow.mSocialSecNr = applicant.mApplicantSocialSecNr;

            } catch (Exception ex) {}

            dialog.dismiss();
            // updateRows rewrites the amount from mHHDedRow, which the user's typing never
            // updates. The typed text is saved first and put back afterwards, so picking an
            // applicant does not wipe an amount like "800".
            String typedAmount = mAmountInput.getTextTrimmed();
            updateRows();
            mAmountInput.setText(typedAmount);
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Saves the row. The type id and amount are fixed at construction. Every other field is read
     * from mHHDedRow when the background work runs.
     */
    private class saveHouseholdDeduction extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress = null;
        private double mAmount;
        private int mDeductionTypeId = 0;

        public saveHouseholdDeduction(int deductionTypeId, double amount) {
            mDeductionTypeId = deductionTypeId;
            mAmount = amount;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ROTDeductionActivity.this, true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg) {
            // The same order and row ids that loaded the screen identify the target, so the same
            // request can either create or update a row depending on mOrderRowId.
            return new NetCom(ROTDeductionActivity.this).saveHouseholdDeduction(Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, mOrderRowId,
                    mHHDedRow.mPropertyLbl, mHHDedRow.mSocialSecNr, mHHDedRow.mName, mAmount, mHHDedRow.mApartmentNr,
                    mHHDedRow.mOrgNr, mDeductionTypeId);
        }

        @Override
        protected void onPostExecute(final NetComResponse nCRH) {
            if (mDestroyed) return;
            mProgress.dismiss();
            // Only a successful save closes the screen. On failure the inputs are kept so the user
            // can retry.
            if (nCRH.mResponse == NetComEnum.SUCCESS) {
                Toast.makeText(ROTDeductionActivity.this, R.string.generic_saved, Toast.LENGTH_LONG).show();
                finish();
            } else if (nCRH.mResponse == NetComEnum.FAILURE_NETWORK)
                Toast.makeText(ROTDeductionActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            else if (nCRH.mResponse == NetComEnum.SESSION_OUT)
                Utility.openLoginSelection(ROTDeductionActivity.this);
            else if (!nCRH.mResponseText.equals(""))
                Toast.makeText(ROTDeductionActivity.this, nCRH.mResponseText, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(ROTDeductionActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the stored row for the order, row and the type id given at construction. The result
     * replaces mHHDedRow entirely.
     */
    private class doGetHouseholdDeductionRow extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress = null;
        private int mDeductionTypeId;

        public doGetHouseholdDeductionRow(int deductionTypeId) {
            mDeductionTypeId = deductionTypeId;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ROTDeductionActivity.this, getString(R.string.rotdeduction_fetchrotdeductionrow), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg) {
            return new NetCom(ROTDeductionActivity.this).getHouseholdDeduction(Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, mOrderRowId, mDeductionTypeId);
        }

        @Override
        protected void onPostExecute(final NetComResponse nCRH) {
            if (mDestroyed) return;
            mProgress.dismiss();
            if (nCRH.mResponse == NetComEnum.SUCCESS) {
                // The server's row becomes the edited row, and updateRows pushes all of its
                // values, including the amount, into the inputs.
                mHHDedRow = (HouseholdDeductionRow) nCRH.mResponseObject;
                updateRows();

            } else {
                // On failure a blank row is installed, so the fields clear and the listeners still
                // have an object to write into.
                mHHDedRow = new HouseholdDeductionRow();
                updateRows();
                if (nCRH.mResponse == NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(ROTDeductionActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if (nCRH.mResponse == NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(ROTDeductionActivity.this);
                else if (!nCRH.mResponseText.equals(""))
                    Toast.makeText(ROTDeductionActivity.this, nCRH.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ROTDeductionActivity.this, R.string.rotdeduction_fetchrotdeductionrowfailed,
                            Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Redraws every input from mHHDedRow, showing blanks when it is null. The applicant field and
     * the name field both display mName.
     */
    private void updateRows() {
        mApplicantInput.setText(mHHDedRow == null ? "" : mHHDedRow.mName);
        mPropertyInput.setText(mHHDedRow == null ? "" : mHHDedRow.mPropertyLbl);
        mSocialSecNrInput.setText(mHHDedRow == null ? "" : mHHDedRow.mSocialSecNr);
        mNameInput.setText(mHHDedRow == null ? "" : mHHDedRow.mName);
        // The amount comes from the row as a double and is formatted by Utility.formatDouble
        // rather than shown as raw text.
        mAmountInput.setText(mHHDedRow == null ? "" : Utility.formatDouble(mHHDedRow.mAmount));
        mApartmentNrRowInfo.setText(mHHDedRow == null ? "" : mHHDedRow.mApartmentNr);
        mOrgNrInput.setText(mHHDedRow == null ? "" : mHHDedRow.mOrgNr);
        mGreenTechInput.setText(mHHDedRow == null ? "" : mHHDedRow.mHouseHoldDeductionTypeText);
    }
}
