/*
 * Shows the signed-in user's own employee record (name, address, mobile, email and two closest
 * relatives), lets the user edit it, and sends the edits back to the server. Each time the screen
 * resumes, onResume makes sure the shared Data singleton holds the Employee, fetching it if
 * needed. A second request then loads the EmployeeDetails, which fill the widgets and are kept in
 * mEmpDetails. Saving sends the trimmed widget text together with the ids held in mEmpDetails,
 * then closes the screen on success. The three tasks share one pattern: they show a progress
 * dialog, run one NetCom call with the user ids from Data, then branch the same way on success,
 * network failure, session timeout or any other failure.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Toast;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.EmployeeDetails;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class EmployeeDetailsActivity extends GarleLiaActivity {

    private v4_ActionButton mSaveBtn;
    private v4_UserInput mNrText;
    private v4_UserInput mFirstNameText;
    private v4_UserInput mLastNameText;
    private v4_UserInput mAddressText;
    private v4_UserInput mPostalCodeText;
    private v4_UserInput mPostalAddressText;
    /**
     * Checked means the first relative is marked secret: it is loaded from
     * mClosestRelativeOneIsSecret and sent back as that relative's flag when saving.
     */
    private CheckBox mChkCloseRelativeOne;
    private v4_UserInput mClosestRelativeTelephoneOne;
    private v4_UserInput mClosestRelativeNameOne;
    private v4_UserInput mClosestRelativeRelationOne;
    /**
     * Works like the first checkbox but for the second relative, mapped to
     * mClosestRelativeTwoIsSecret.
     */
    private CheckBox mChkCloseRelativeTwo;
    private v4_UserInput mClosestRelativeTelephoneTwo;
    private v4_UserInput mClosestRelativeNameTwo;
    private v4_UserInput mClosestRelativeRelationTwo;
    private v4_UserInput mMobileText;
    private v4_UserInput mEmailText;

    /**
     * Stays null until a details fetch succeeds. While it is null, the save button does nothing
     * and onResume fetches the details again. Once it is set, it supplies the server ids for the
     * address, relatives, mobile and email that a save must send back.
     */
    private EmployeeDetails mEmpDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.employeedetails);
        this.setChildContext(this);

        setToolbarTitle(getString(R.string.empdetails_title));

        // Each cast assumes the employeedetails layout declares this id with this widget type. A
        // mismatch fails here with a ClassCastException, and a missing id leaves the field null
        // until it is first used.
        mSaveBtn = (v4_ActionButton) findViewById(R.id.empdetails_savebtn);
        mNrText = (v4_UserInput) findViewById(R.id.empdetails_nrtext);
        mFirstNameText = (v4_UserInput) findViewById(R.id.empdetails_firstnametext);
        mLastNameText = (v4_UserInput) findViewById(R.id.empdetails_lastnametext);
        mAddressText = (v4_UserInput) findViewById(R.id.empdetails_addresstext);
        mPostalCodeText = (v4_UserInput) findViewById(R.id.empdetails_postalcodetext);
        mPostalAddressText = (v4_UserInput) findViewById(R.id.empdetails_postaladdresstext);
        mMobileText = (v4_UserInput) findViewById(R.id.empdetails_mobiletext);
        mEmailText = (v4_UserInput) findViewById(R.id.empdetails_emailtext);

        // The checkbox ids are named for admin, but each one is paired with the relative group
        // that follows it, and its state is the secret flag of that relative.
        mChkCloseRelativeOne = (CheckBox) findViewById(R.id.chk_for_admin_primary);
        mClosestRelativeTelephoneOne = (v4_UserInput) findViewById(R.id.empdetails_close_rel_telephone_primary);
        mClosestRelativeNameOne = (v4_UserInput) findViewById(R.id.empdetails_close_rel_name_primary);
        mClosestRelativeRelationOne = (v4_UserInput) findViewById(R.id.empdetails_close_rel_relation_primary);

        mChkCloseRelativeTwo = (CheckBox) findViewById(R.id.chk_for_admin_secondary);
        mClosestRelativeTelephoneTwo = (v4_UserInput) findViewById(R.id.empdetails_close_rel_telephone_secondary);
        mClosestRelativeNameTwo = (v4_UserInput) findViewById(R.id.empdetails_close_rel_name_secondary);
        mClosestRelativeRelationTwo = (v4_UserInput) findViewById(R.id.empdetails_close_rel_relation_secondary);

        // Each tap after the details have loaded starts a new save task, and nothing here blocks
        // a second tap while one is running.
        mSaveBtn.setListener(() -> {
            if (mEmpDetails != null)
                new doSaveEmployeeDetails().executeWithFreshToken(getApplicationContext());
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached employee decides whether one or two requests run. The details are fetched
        // only until they have loaded, so edits the user made before leaving the screen are kept.
        if (Data.getInstance().mEmployee == null)
            new doGetEmployee().executeWithFreshToken(getApplicationContext());
        else if (mEmpDetails == null)
            new doGetEmployeeDetails().executeWithFreshToken(getApplicationContext());
    }


    /**
     * Loads the Employee for the current user and company and stores it in the Data singleton,
     * then starts the details fetch. The Integer parameters are never read.
     */
    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EmployeeDetailsActivity.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom netCom = new NetCom(EmployeeDetailsActivity.this);
            // Requires Data.mUser to be set, because all three ids are read from it on the
            // background thread.
            return netCom.getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // If the activity has been destroyed, the task returns before touching the dialog or
            // showing a toast, so no UI is used on a dead activity.
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Because the Employee is stored in the singleton, later resumes of this screen
                // skip this request and go straight to the details.
                Data.getInstance().mEmployee = (Employee) response.mResponseObject;
                // The details request is started only from here or from onResume when an Employee
                // is already cached, so it never runs without an employee id and group id.
                new doGetEmployeeDetails().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EmployeeDetailsActivity.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                // An expired session sends the user to login selection, and any edits on this
                // screen are not saved.
                Utility.openLoginSelection(EmployeeDetailsActivity.this);
            } else {
                // Any other outcome shows the server's message if there is one. An empty message
                // falls back to the generic fetch-failed string. mResponseText must not be null
                // here, or equals throws.
                if (!response.mResponseText.equals(""))
                    Toast.makeText(EmployeeDetailsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(EmployeeDetailsActivity.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Loads the editable details for the cached Employee. On success it keeps them in mEmpDetails
     * and copies each value into its widget, which overwrites anything typed before they arrived.
     */
    private class doGetEmployeeDetails extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EmployeeDetailsActivity.this, getString(R.string.employee_fetchingemployeedetails), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom netCom = new NetCom(EmployeeDetailsActivity.this);
            // Reads Data.mEmployee without a null check. This relies on the caller having ensured
            // it is set: onResume checks it, and doGetEmployee sets it before starting this task.
            return netCom.getEmployeeDetails(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // This is set before the widgets are filled. From this point on, onResume no
                // longer refetches and the save button becomes active.
                mEmpDetails = (EmployeeDetails) response.mResponseObject;

                mNrText.setText(mEmpDetails.mNr);
                mFirstNameText.setText(mEmpDetails.mFirstName);
                mLastNameText.setText(mEmpDetails.mLastName);
                mAddressText.setText(mEmpDetails.mAddress);
                mPostalCodeText.setText(mEmpDetails.mPostalCode);
                mPostalAddressText.setText(mEmpDetails.mPostalAddress);
                mChkCloseRelativeOne.setChecked(mEmpDetails.mClosestRelativeOneIsSecret);
                mClosestRelativeNameOne.setText(mEmpDetails.mClosestRelativeOneName);
                mClosestRelativeRelationOne.setText(mEmpDetails.mClosestRelativeOneRelation);
                // The telephone field takes mClosestRelativeOne itself, while the name and
                // relation come from their own fields.
                mClosestRelativeTelephoneOne.setText(mEmpDetails.mClosestRelativeOne);
                mChkCloseRelativeTwo.setChecked(mEmpDetails.mClosestRelativeTwoIsSecret);
                mClosestRelativeNameTwo.setText(mEmpDetails.mClosestRelativeTwoName);
                mClosestRelativeRelationTwo.setText(mEmpDetails.mClosestRelativeTwoRelation);
                mClosestRelativeTelephoneTwo.setText(mEmpDetails.mClosestRelativeTwo);
                mMobileText.setText(mEmpDetails.mMobile);
                mEmailText.setText(mEmpDetails.mEmail);

            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                // A network failure here shows the generic network message, unlike the employee
                // fetch, which uses its own fetch-failed string.
                Toast.makeText(EmployeeDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EmployeeDetailsActivity.this);
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(EmployeeDetailsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(EmployeeDetailsActivity.this, R.string.employee_fetchingemployeedetailsfailed, Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Sends the edited values, trimmed, to the server. On success it closes the screen. On any
     * failure the screen stays open with the edits in place, so the user can tap save again.
     */
    private class doSaveEmployeeDetails extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EmployeeDetailsActivity.this, getString(R.string.employee_savingemployeedetails), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom netCom = new NetCom(EmployeeDetailsActivity.this);
            // The server ids (address, relatives, mobile, email) come from mEmpDetails, so a save
            // is only started once the details fetch has succeeded. The widgets are
            // also read here on the background thread, not in onPreExecute.
            return netCom.saveEmployeeDetails(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
                    Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mFirstNameText.getTextTrimmed(),
                    mLastNameText.getTextTrimmed(), mEmpDetails.mAddressId, mAddressText.getTextTrimmed(), mPostalCodeText.getTextTrimmed(), mPostalAddressText.getTextTrimmed(),
                    mEmpDetails.mClosestRelativeOneId, mClosestRelativeTelephoneOne.getTextTrimmed(), mClosestRelativeNameOne.getTextTrimmed(),
                    mClosestRelativeRelationOne.getTextTrimmed(), mChkCloseRelativeOne.isChecked(), mEmpDetails.mClosestRelativeTwoId, mClosestRelativeTelephoneTwo.getTextTrimmed(),
                    mClosestRelativeNameTwo.getTextTrimmed(), mClosestRelativeRelationTwo.getTextTrimmed(), mChkCloseRelativeTwo.isChecked(),
                    mEmpDetails.mMobileId, mMobileText.getTextTrimmed(), mEmpDetails.mEmailId, mEmailText.getTextTrimmed());
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // Same destroyed check as the fetch tasks, so a save that ends after the activity is
            // gone shows no result and leaves its dialog alone.
            if (mDestroyed)
                return;

            mProgress.dismiss();

            // Only a successful save calls finish. The ids in mEmpDetails are not updated
            // afterwards, which does no harm here because the activity ends at this point.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(EmployeeDetailsActivity.this, R.string.employee_savingemployeedetailssuccess, Toast.LENGTH_LONG).show();
                finish();
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EmployeeDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                // Session timeout behaves as it does during loading: the user goes to login
                // selection and the unsaved edits stay only in the widgets of this activity.
                Utility.openLoginSelection(EmployeeDetailsActivity.this);
            } else {
                // Falls back to the save-failed string when the server returns an empty message,
                // mirroring the two fetch tasks.
                if (!response.mResponseText.equals(""))
                    Toast.makeText(EmployeeDetailsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(EmployeeDetailsActivity.this, R.string.employee_savingemployeedetailsfailed, Toast.LENGTH_LONG).show();
            }
        }

    }

}
