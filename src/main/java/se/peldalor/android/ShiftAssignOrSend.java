/*
 * Fetches a filtered employee list for one shift, shows it in DialogSelectEmployee and acts on the
 * employees ticked there. onCreate sets the mode from the launching intent's extras and starts the
 * first fetch. In send mode it first asks for the shift's request users, so the list can open with
 * them already ticked. doGetEmployees reads the filter checkboxes on the main thread, calls NetCom
 * in the background and opens the dialog, whose callback employeesSelected either returns a
 * result, starts the shift creator or starts a chain of NetComWrapper calls. Each reply of that
 * chain arrives in response, and handleMessageBox lets the next call run only after a success or a
 * confirmed override; mUserIds and mSelectedEmployee carry the choice from the callback into those
 * later calls.
 */
package se.peldalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.DialogSelectEmployee;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.EmployeesName;
import se.peldalor.android.objects.ExtendedShift;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.ShiftRequestUser;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Lets an admin pick employees for a shift in DialogSelectEmployee. The extras choose the mode:
 * <ul>
 * <li>send_request_type: send a shift request to the chosen users (validate work rules, then
 * send);</li>
 * <li>assign_request_type: assign the shift to the chosen employee (validate skills, then work
 * rules, then assign);</li>
 * <li>act_affected_shift: pick a replacement for a shift hit by an absence; returns RESULT_OK with
 * selected_employee_id and selected_employee_name;</li>
 * <li>from_edit_shift: pick the employee for the new shifts of the shift editor; the editor's
 * extras are handed on to CreateShiftSelectedEmployee, and its RESULT_OK is passed back.</li>
 * </ul>
 */
public class ShiftAssignOrSend extends GarleLiaActivity implements DialogSelectEmployee.OnEmployeesSelectedListener, NetComWrapper.NetComWrapperListener {

    /**
     * Request code for CreateShiftSelectedEmployee; onActivityResult reacts only to a RESULT_OK
     * that comes back under this code.
     */
    private static final int REQUEST_CODE_CREATE_SHIFT = 1;

    /**
     * Shift the server calls refer to, or 0 when the extra is absent; the from_edit_shift lookup
     * sends the editor's shifts and the date instead of this id.
     */
    private int mShiftId;
    /**
     * Employee id from the extras, 0 if absent; it is passed along only in the three send-request
     * calls.
     */
    private int mEmployeeId;
    /**
     * Mode flags, each false when its extra or the whole extras bundle is missing; the branch
     * chains below test them in differing orders.
     */
    private boolean mSendRequestType;
    private boolean mAssignRequestType;
    private boolean mAffectedShift;
    private boolean mFromEditShift;
    /**
     * Absence window, empty when absent; sent only by the affected-shift lookup.
     */
    private String mAbsenceStartTime;
    private String mAbsenceStopTime;
    /**
     * Date for the create-new-shifts employee lookup in from_edit_shift mode; empty when absent.
     */
    private String mActualDate;
    /**
     * Shifts from the shift editor, serialized by shiftsForRequest; an empty list when "list" is
     * absent, which makes that string empty.
     */
    private ArrayList<ExtendedShift> mExtendedShifts;

    /**
     * Read by doGetEmployees.onPreExecute each time a fetch starts, so changing them and pressing
     * the select button refetches with the new filters.
     */
    private CheckBox mFilterShiftType;
    private CheckBox mFilterAvailability;
    private CheckBox mFilterSkills;
    private CheckBox mFilterWorkRules;
    /**
     * Its trimmed text is read when the work-rule check passes, not when the employees are chosen.
     */
    private v4_UserInput mComment;

    /** Users the server marks as selected for a shift request; they start ticked in the dialog. */
    private ArrayList<ShiftRequestUser> mShiftRequestUsers;
    /** The employee being assigned while the assign chain runs. */
    private EmployeesName mSelectedEmployee;
    /** Comma-separated user ids of the chosen recipients while the send chain runs. */
    private String mUserIds;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.shift_assign_or_send);
        setChildContext(this);

        // Every field below falls back to a default when there are no extras, so a bare launch
        // runs the plain employee lookup for shift 0.
        Bundle extras = getIntent().getExtras();
        mShiftId = extras != null && extras.containsKey("ShiftId") ? extras.getInt("ShiftId") : 0;
        mEmployeeId = extras != null && extras.containsKey("EmployeeId") ? extras.getInt("EmployeeId") : 0;
        mSendRequestType = extras != null && extras.getBoolean("send_request_type", false);
        mAssignRequestType = extras != null && extras.getBoolean("assign_request_type", false);
        mAffectedShift = extras != null && extras.getBoolean("act_affected_shift", false);
        mFromEditShift = extras != null && extras.getBoolean("from_edit_shift", false);
        mAbsenceStartTime = extras != null && extras.containsKey("absence_start_time") ? extras.getString("absence_start_time") : "";
        mAbsenceStopTime = extras != null && extras.containsKey("absence_stop_time") ? extras.getString("absence_stop_time") : "";
        mActualDate = extras != null && extras.containsKey("ActualDate") ? extras.getString("ActualDate") : "";
        // The cast checks only the list class; its elements are used as ExtendedShift later, in
        // shiftsForRequest.
        mExtendedShifts = extras != null && extras.containsKey("list") ? (ArrayList<ExtendedShift>) extras.getSerializable("list") : new ArrayList<>();

        // An affected-shift launch matches none of these branches and gets the plain employees
        // title.
        if (mSendRequestType) {
            setToolbarTitle(getString(R.string.schema_admin_alertdialog_send_shift_request));
        } else if (mAssignRequestType) {
            setToolbarTitle(getString(R.string.assign_shift_title));
        } else if (mFromEditShift) {
            setToolbarTitle(getString(R.string.new_shift_title));
        } else {
            setToolbarTitle(getString(R.string.employees));
        }

        mFilterShiftType = findViewById(R.id.shiftassignorsend_filter_shifttype);
        mFilterAvailability = findViewById(R.id.shiftassignorsend_filter_availability);
        mFilterSkills = findViewById(R.id.shiftassignorsend_filter_skills);
        mFilterWorkRules = findViewById(R.id.shiftassignorsend_filter_workrules);
        mComment = findViewById(R.id.shiftassignorsend_comment);

        // The absence lookup sends no filters, so they are not offered for a replacement.
        findViewById(R.id.shiftassignorsend_filters).setVisibility(mAffectedShift ? View.GONE : View.VISIBLE);
        // Only a shift request carries a comment.
        mComment.setVisibility(mSendRequestType ? View.VISIBLE : View.GONE);

        ((v4_ActionButton) findViewById(R.id.shiftassignorsend_select)).setListener(() ->
                new doGetEmployees().executeWithFreshToken(getApplicationContext()));

        if (mSendRequestType) {
            // The request users come first; their reply starts the employee list.
            newWrapper().getShiftRequestUsers(mShiftId, mEmployeeId);
        } else {
            // The other modes need no pre-ticking and fetch the list at once.
            new doGetEmployees().executeWithFreshToken(getApplicationContext());
        }
    }

    /**
     * Called by DialogSelectEmployee with the whole list; the ticked employees (not the heading
     * rows) are the choice.
     */
    @Override
    public void employeesSelected(ArrayList<EmployeesName> arrayShift) {
        // Heading rows are skipped even when flagged as checked, so only real employees count.
        final ArrayList<EmployeesName> selected = new ArrayList<>();
        if (arrayShift != null) {
            for (EmployeesName employee : arrayShift) {
                if (!employee.isTitle && employee.isChecked) {
                    selected.add(employee);
                }
            }
        }
        // An empty choice keeps the screen open, so the admin can reopen the dialog with the
        // select button.
        if (selected.isEmpty()) {
            Toast.makeText(this, R.string.shifts_no_employee_selected, Toast.LENGTH_LONG).show();
            return;
        }

        if (mSendRequestType) {
            // A comma goes before every id but the first; for example, ids 12, 7 and 30 become
            // "12,7,30".
            StringBuilder userIds = new StringBuilder();
            for (EmployeesName employee : selected) {
                if (userIds.length() > 0) {
                    userIds.append(",");
                }
                userIds.append(employee.mId);
            }
            // Kept in a field because the final send runs later from response, after the work-rule
            // check replies.
            mUserIds = userIds.toString();
            newWrapper().sendShiftRequestValidateWorkRules(mShiftId, mEmployeeId, mUserIds);
        } else if (mAssignRequestType) {
            // Only the first ticked employee is used here and in the two branches below; further
            // ticks are ignored.
            mSelectedEmployee = selected.get(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the question closes only through Yes or No.
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.shiftqueue_ask_to_assign) + " " + mSelectedEmployee.mName + "?");
            builder.setNegativeButton(getString(R.string.generic_no), (dialog, id) -> dialog.cancel());
            // Yes starts the assign chain: skills check, then work-rule check, then the
            // assignment, each started from response when the previous reply allows it.
            builder.setPositiveButton(getString(R.string.generic_yes), (dialog, id) ->
                    newWrapper().assignAvailableShiftValidateSkills(mSelectedEmployee.mId, mShiftId));
            builder.show();
        } else if (mAffectedShift) {
            // The caller reads the id and name under the keys AffectedShiftsNewActivity defines.
            Intent data = new Intent();
            data.putExtra(AffectedShiftsNewActivity.SELECTED_EMPLOYEE_ID, selected.get(0).mId);
            data.putExtra(AffectedShiftsNewActivity.SELECTED_EMPLOYEE_NAME, selected.get(0).mName);
            setResult(RESULT_OK, data);
            finish();
        } else if (mFromEditShift) {
            // The editor's extras (list, settings, accounts, date, permission) go on unchanged.
            Intent intent = new Intent(this, CreateShiftSelectedEmployee.class);
            intent.putExtras(getIntent());
            // These are added after putExtras, so they replace any same-named extra copied from
            // the editor.
            intent.putExtra("EmpId", selected.get(0).mId);
            intent.putExtra("EmployeeName", selected.get(0).mName);
            // The reply arrives in onActivityResult under REQUEST_CODE_CREATE_SHIFT.
            startActivityForResult(intent, REQUEST_CODE_CREATE_SHIFT);
        }
    }

    /**
     * A new wrapper for each call, with this activity as context and as listener, so every reply
     * comes back to response; a progress dialog shows while the call runs.
     */
    private NetComWrapper newWrapper() {
        NetComWrapper netComWrapper = new NetComWrapper(this, this);
        netComWrapper.mNetWrapper.setShowProgressDialog(true);
        return netComWrapper;
    }

    /**
     * A validation reply: an error message ends the chain, success goes on, an overridable warning
     * asks first, and any other warning only informs.
     */
    private void handleMessageBox(MessageBox messageBox, Runnable next) {
        // A null object ends the chain with no dialog and no next call.
        if (messageBox == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(messageBox.mTitle);
        // The error message is tested before mSuccess, so a reply carrying both still stops the
        // chain; mErrorMessage must not be null here.
        if (!messageBox.mErrorMessage.equals("")) {
            builder.setMessage(messageBox.mErrorMessage);
            builder.setNegativeButton(getString(R.string.generic_ok), null);
            builder.show();
        } else if (messageBox.mSuccess) {
            // Success runs the next call at once without showing anything.
            next.run();
        } else if (messageBox.mCanOverride) {
            builder.setMessage(messageBox.mMessage);
            // OK continues with the same next step; Cancel only closes the dialog and ends the
            // chain.
            builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> next.run());
            builder.setNegativeButton(getString(R.string.generic_cancel), null);
            builder.show();
        } else {
            // A warning that cannot be overridden gets only an OK that closes it, so the chain
            // stops.
            builder.setMessage(messageBox.mMessage);
            builder.setNegativeButton(getString(R.string.generic_ok), null);
            builder.show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void response(NetComWrapperResponse response) {
        // Replies that arrive after the activity is destroyed are dropped, so no toast, dialog or
        // next call follows.
        if (mDestroyed) {
            return;
        }

        // An expired session sends the user to login and skips every other handling.
        if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            Utility.openLoginSelection(this);
            return;
        }

        // The toast prefers the network message, then the server's own text, then a generic error.
        if (response.mResponse != NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
                Toast.makeText(this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mErrorMessage != null && !response.mErrorMessage.equals("")) {
                Toast.makeText(this, response.mErrorMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
            // Without the request users the employees are still listed, just not pre-ticked.
            if (response.mRequestType == NetComWrapper.RequestType.GET_SHIFT_REQUEST_USERS) {
                new doGetEmployees().executeWithFreshToken(getApplicationContext());
            }
            return;
        }

        switch (response.mRequestType) {
            case GET_SHIFT_REQUEST_USERS:
                // May be null, which doGetEmployees treats as no pre-ticks.
                mShiftRequestUsers = (ArrayList<ShiftRequestUser>) response.mResponseObject;
                new doGetEmployees().executeWithFreshToken(getApplicationContext());
                break;
            case SEND_SHIFT_REQUEST_VALIDATE_WORK_RULES:
                // The comment is read now, so text typed while the check was running is sent too.
                handleMessageBox((MessageBox) response.mResponseObject, () ->
                        newWrapper().sendShiftRequest(mShiftId, mEmployeeId, mComment.getTextTrimmed(), mUserIds));
                break;
            case SEND_SHIFT_REQUEST:
                Toast.makeText(this, R.string.shifts_shift_request_sent, Toast.LENGTH_LONG).show();
                // RESULT_OK tells the caller that the request went out.
                setResult(RESULT_OK);
                finish();
                break;
            case ASSIGN_AVAILABLE_SHIFT_VALIDATE_SKILLS:
                handleMessageBox((MessageBox) response.mResponseObject, () ->
                        newWrapper().assignAvailableShiftValidateWorkRules(mSelectedEmployee.mId, mShiftId));
                break;
            case ASSIGN_AVAILABLE_SHIFT_VALIDATE_WORK_RULES:
                handleMessageBox((MessageBox) response.mResponseObject, () ->
                        newWrapper().assignAvailableShift(mSelectedEmployee.mId, mShiftId));
                break;
            case ASSIGN_AVAILABLE_SHIFT:
                Toast.makeText(this, R.string.assign_shift_toast_assigned_shift, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
                break;
            // Replies of any other request type are ignored.
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CreateShiftSelectedEmployee saved the shifts: the editor behind this screen closes too.
        if (requestCode == REQUEST_CODE_CREATE_SHIFT && resultCode == RESULT_OK) {
            // Any other result, such as a cancel, leaves this screen open so that a different
            // employee can be picked.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The editor's shifts in the same "[#]"/"[##]" form the shift saves use, with no employee yet
     * (0), so the server can match employees against the new shifts.
     */
    private String shiftsForRequest() {
        // Each shift becomes 16 fields joined by "[#]", and shifts are joined by "[##]" with none
        // after the last, so two shifts give "A[##]B" and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mExtendedShifts.size(); i++) {
            ExtendedShift shift = mExtendedShifts.get(i);
            sb.append(shift.mId).append("[#]");
            sb.append(0).append("[#]");
            sb.append(shift.mIsBreak ? "1" : "0").append("[#]");
            // Start and stop times are converted by DateUtil.dateTimeFromDateStr before they are
            // sent.
            sb.append(DateUtil.dateTimeFromDateStr(this, shift.mStartTime)).append("[#]");
            sb.append(DateUtil.dateTimeFromDateStr(this, shift.mStopTime)).append("[#]");
            // These two fields are always sent empty in this request.
            sb.append("").append("[#]");
            sb.append("").append("[#]");
            sb.append(shift.mTimeCodeBreakId).append("[#]");
            sb.append(shift.mShiftTypeId).append("[#]");
            sb.append(shift.mScheduleTypeId).append("[#]");
            sb.append(shift.mStartsAfterMidnight ? "1" : "0").append("[#]");
            sb.append(shift.mIsDeleted ? "1" : "0").append("[#]");
            // A null or empty account id is sent as 0.
            sb.append(shift.mSelectedAccountId == null || shift.mSelectedAccountId.equals("") ? "0" : shift.mSelectedAccountId).append("[#]");
            sb.append(shift.mIsExtraShift ? "1" : "0").append("[#]");
            sb.append(shift.mIsSubStituteShift ? "1" : "0").append("[#]");
            sb.append(shift.mType);
            if (i != mExtendedShifts.size() - 1) {
                sb.append("[##]");
            }
        }
        return sb.toString();
    }

    /**
     * Fetches the employees for the mode with the current filters and opens DialogSelectEmployee
     * with them. The parsers add the dialog's heading rows.
     */
    private class doGetEmployees extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute.
         */
        private CustomDialog mProgress;
        /**
         * Filter states copied on the main thread, so doInBackground never touches the views.
         */
        private boolean mShiftType, mAvailability, mSkills, mWorkRules;
        /**
         * Built in onPreExecute; empty outside from_edit_shift mode, where doInBackground does not
         * use it.
         */
        private String mShifts;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ShiftAssignOrSend.this, getString(R.string.assign_shift_fetching), true, true);
            mProgress.show();
            mShiftType = mFilterShiftType.isChecked();
            mAvailability = mFilterAvailability.isChecked();
            mSkills = mFilterSkills.isChecked();
            mWorkRules = mFilterWorkRules.isChecked();
            mShifts = mFromEditShift ? shiftsForRequest() : "";
        }

        @Override
        protected NetComResponse doInBackground(Void... params) {
            NetCom netCom = new NetCom(ShiftAssignOrSend.this);
            // This chain tests from_edit_shift before the affected-shift mode.
            if (mFromEditShift) {
                // The flags are passed in the order of the wire names NetCom gives them:
                // filterOnShiftType, filterOnSkills, filterOnWorkRules, filterOnAvailability.
                return netCom.getCreateNewShiftsEmployeesNew(ShiftAssignOrSend.this, mActualDate, mShifts,
                        mShiftType, mSkills, mWorkRules, mAvailability, ShiftAssignOrSend.this);
            } else if (mAffectedShift) {
                // The absence lookup ignores the filter checkboxes: it passes four fixed false
                // flags and one true, plus the absence window.
                return netCom.getAvailableEmployeesNewAbsence(mShiftId, false, false, false, false, true,
                        mAbsenceStartTime, mAbsenceStopTime, ShiftAssignOrSend.this);
            } else {
                // Passes the four filters and both mode flags, so one call serves the send list,
                // the assign list and the bare lookup.
                return netCom.getAvailableEmployeesNew(ShiftAssignOrSend.this, mShiftId, mShiftType, mAvailability, mSkills, mWorkRules,
                        mSendRequestType, mAssignRequestType, ShiftAssignOrSend.this, false, "", "");
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse response) {
            // Nothing is shown once the activity is destroyed.
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                ArrayList<EmployeesName> employees = (ArrayList<EmployeesName>) response.mResponseObject;
                // A null list opens the dialog empty instead of failing.
                if (employees == null) {
                    employees = new ArrayList<>();
                }
                // Ticks each non-heading employee whose id matches a request user marked selected;
                // for example, a selected user 42 ticks the row whose mId is 42, and users with no
                // matching row are ignored.
                if (mSendRequestType && mShiftRequestUsers != null) {
                    for (EmployeesName employee : employees) {
                        for (ShiftRequestUser user : mShiftRequestUsers) {
                            if (!employee.isTitle && user.mSelected && user.mUserId == employee.mId) {
                                employee.isChecked = true;
                            }
                        }
                    }
                }
                // Each successful fetch opens a new dialog, and its choice returns to
                // employeesSelected.
                new DialogSelectEmployee(ShiftAssignOrSend.this, employees, mSendRequestType, mAssignRequestType,
                        mAffectedShift, mFromEditShift, ShiftAssignOrSend.this).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(ShiftAssignOrSend.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(ShiftAssignOrSend.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(ShiftAssignOrSend.this, response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ShiftAssignOrSend.this, R.string.assign_shift_fetchingfailed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
