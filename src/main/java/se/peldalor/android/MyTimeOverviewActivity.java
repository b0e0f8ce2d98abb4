/*
 * Shows one pay period's time summary for the signed-in employee and lets the user step between
 * periods, open details or expenses, register absences or expenses, and mark the period as done.
 * Loading runs as a chain of background tasks, each started from the previous one's onPostExecute:
 * employee, then time permissions, then payroll periods, then the overview for the chosen period.
 * onResume restarts the chain at the first piece still missing, so a failed step is retried when
 * the screen comes back. The fields mTimePeriods, mCurrentTimePeriod, mTimePermissions and
 * mMyTimeOverview are shared state between these tasks and the view code, and populateViews
 * redraws everything from mMyTimeOverview.
 */
package se.peldalor.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.MyTimeOverview;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimePeriod;
import se.peldalor.android.objects.TimePermissions;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class MyTimeOverviewActivity extends GarleLiaActivity {

    private BaseTextView mPeriodLbl;
    private ImageButton mPeriodPreviousBtn;
    private ImageButton mPeriodNextBtn;
    private v4_ActionButton mMarkDoneBtn;
    private v4_ActionButton mRegisterBtn;

    private LinearLayout mDataRowsRoot;
    private LinearLayout mInfoRoot;
    private LinearLayout mInfoRowsRoot;
    private LinearLayout mAbsenceRequestsRoot;
    private BaseTextView mDetailsText;
    private BaseTextView mExpensesText;
    private BaseTextView mNoTransactionsTV;
    private BaseTextView mAbsenceRequestsText;
    /**
     * Periods as returned by the server, in server order; index 0 is what the next button moves
     * toward and the last element is what the previous button moves toward.
     */
    private Vector<TimePeriod> mTimePeriods;
    /**
     * The period on screen; null until a period flagged mShowAsDefault is found, and every request
     * and navigation step is guarded on it being set.
     */
    private TimePeriod mCurrentTimePeriod;
    /**
     * Null until GetTimePermissions succeeds; until then every permission-based option is treated
     * as not granted and the register button does nothing.
     */
    private TimePermissions mTimePermissions;
    /**
     * Set to null by updatePeriod while a new period loads, which makes populateViews clear the
     * rows without redrawing them.
     */
    private MyTimeOverview mMyTimeOverview;
    /**
     * Set by onActivityResult and consumed once by onResume, so returning from a child screen
     * reloads the current period a single time.
     */
    private boolean mUpdatePeriod;

    /**
     * Both request codes are only checked in onActivityResult, where either one triggers a reload.
     */
    private final int MY_TIME_REQUEST_CODE = 1;
    private final int ABSENCE_REQUEST_REQUEST_CODE = 2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setChildContext(this);
        setContentView(R.layout.activity_mytimeoverview);

        setToolbarTitle(getString(R.string.mytime_overview_header_title));

        showLeftMenuIcon();

        // Starts empty rather than null so onResume's size check sends it down the payroll-period
        // branch.
        mTimePeriods = new Vector<>();
        mCurrentTimePeriod = null;
        mTimePermissions = null;
        mMyTimeOverview = null;
        mUpdatePeriod = false;

        mDataRowsRoot = (LinearLayout) findViewById(R.id.mytimeoverview_data_rows_root);
        mInfoRoot = (LinearLayout) findViewById(R.id.mytimeoverview_info_root);
        mInfoRowsRoot = (LinearLayout) findViewById(R.id.mytimeoverview_info_rows_root);
        mMarkDoneBtn = (v4_ActionButton) findViewById(R.id.mytimeoverview_mark_done_btn);
        mExpensesText = (BaseTextView) findViewById(R.id.mytimeoverview_expenses_text);
        mDetailsText = (BaseTextView) findViewById(R.id.mytimeoverview_details_text);
        mRegisterBtn = (v4_ActionButton) findViewById(R.id.mytimeoverview_register_btn);
        mNoTransactionsTV = (BaseTextView) findViewById(R.id.mytimeoverview_no_transactions_tv);
        mAbsenceRequestsRoot = (LinearLayout) findViewById(R.id.mytimeoverview_absence_requests_root);
        mAbsenceRequestsText = (BaseTextView) findViewById(R.id.mytimeoverview_absence_requests_text);

        mPeriodPreviousBtn = (ImageButton) findViewById(R.id.mytimeoverview_previous_period_btn);
        mPeriodNextBtn = (ImageButton) findViewById(R.id.mytimeoverview_next_period_btn);
        mPeriodLbl = (BaseTextView) findViewById(R.id.mytimeoverview_title);

        mPeriodPreviousBtn.setOnClickListener(view -> previousPeriod());
        mPeriodNextBtn.setOnClickListener(view -> nextPeriod());

        mDetailsText.setOnClickListener(view -> goToDetails());

        mExpensesText.setOnClickListener(view -> goToExpenses());

        mRegisterBtn.setListener(() -> showRegisterOptions());

        // The period dates and employee id are read when the user confirms, not when the button is
        // pressed, so they match the period shown at that moment.
        mMarkDoneBtn.setListener(() -> {
            if(mCurrentTimePeriod != null && Data.getInstance().mEmployee != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.mytime_overview_mark_period_done_confirmation));
                // Cancel only closes the dialog.
                builder.setNegativeButton(getString(R.string.generic_cancel), (dialogInterface, i) -> {

                });
                builder.setPositiveButton(getString(R.string.generic_yes), (dialogInterface, i) -> {
                    new SaveAttestForPeriod(this, Data.getInstance().mEmployee.mEmployeeId, mCurrentTimePeriod.mDateStart, mCurrentTimePeriod.mDateStop).executeWithFreshToken(this);
                });
                builder.show();
            }
        });

        setTexts();

        // mMyTimeOverview is still null here, so this only empties the row containers and hides
        // the absence-request block until data arrives.
        populateViews();
    }

    public void onResume() {
        super.onResume();

        // Each branch starts the first missing stage of the load chain, and that task starts the
        // rest on success. Example: employee already cached but permissions null, so
        // GetTimePermissions runs, then GetPayrollPeriods, then updatePeriod starts
        // GetMyTimeOverview.
        if(Data.getInstance().mEmployee == null) {
            new doGetEmployee().executeWithFreshToken(getApplicationContext());
        } else if(mTimePermissions == null) {
            new GetTimePermissions().executeWithFreshToken(this);
        } else if(mTimePeriods == null || mTimePeriods.size() == 0) {
            new GetPayrollPeriods().executeWithFreshToken(getApplicationContext());
        } else {
            // Periods are loaded but none is selected, for instance after an earlier pass found no
            // default. This loop has no break, so if several periods carry mShowAsDefault the last
            // one wins.
            if(mCurrentTimePeriod == null) {
                for(TimePeriod p : mTimePeriods) {
                    if(p.mShowAsDefault) {
                        mCurrentTimePeriod = p;
                    }
                }

                if(mCurrentTimePeriod == null) {
                    Toast.makeText(getChildContext(), R.string.mytime_nodefaulttimeperiod, Toast.LENGTH_LONG).show();
                } else {
                    updatePeriod();
                }
            } else if(mUpdatePeriod) {
                mUpdatePeriod = false;
                updatePeriod();
            }
        }
    }

    private void setTexts() {
        ((BaseTextView) findViewById(R.id.mytimeoverview_info_title)).setText(getString(R.string.mytime_overview_period_details));
        mMarkDoneBtn.setText(getString(R.string.mytime_overview_mark_period_done));
        mExpensesText.setText(getString(R.string.mytime_overview_view_expenses));
        mDetailsText.setText(getString(R.string.mytime_overview_view_details));
        mRegisterBtn.setText(getString(R.string.mytime_overview_register));
    }

    /**
     * First stage of the load chain. It stores the employee in the shared Data singleton and, on
     * success, starts GetTimePermissions.
     */
    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            // The progress dialog is built and shown on the UI thread before the network call and
            // dismissed in onPostExecute.
            mProgress = Utility.createProgressDialog(MyTimeOverviewActivity.this, false, false);
            mProgress.show();
        }
        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom netCom = new NetCom(MyTimeOverviewActivity.this);
            return netCom.getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // If the activity was torn down during the request, the result is dropped and no
            // further stages start.
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            // Responses are handled in a fixed order: success, network failure, expired session
            // (opens login selection), any server text, then a fallback message. The same order is
            // repeated in every task here.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Data.getInstance().mEmployee = (Employee) response.mResponseObject;
                new GetTimePermissions().executeWithFreshToken(MyTimeOverviewActivity.this);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(MyTimeOverviewActivity.this);
            } else if(!response.mResponseText.equals("")) {
                Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Second stage. It stores the permissions that decide which buttons, rows and register options
     * are offered, then starts GetPayrollPeriods.
     */
    private class GetTimePermissions extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(MyTimeOverviewActivity.this, false, false);
            mProgress.show();
        }
        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Without a user or employee no request is made, and the default NetComResponse goes
            // through the same status checks in onPostExecute.
            if(Data.getInstance().mUser != null && Data.getInstance().mEmployee != null) {
                NetCom netCom = new NetCom(MyTimeOverviewActivity.this);
                return netCom.getTimePermissions(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId);
            } else {
                return new NetComResponse();
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mTimePermissions = (TimePermissions) response.mResponseObject;
                new GetPayrollPeriods().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(MyTimeOverviewActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Third stage. It loads the list of payroll periods and picks the default one, which starts
     * the overview load through updatePeriod.
     */
    private class GetPayrollPeriods extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(MyTimeOverviewActivity.this, false, false);
            mProgress.show();
        }
        @Override
        protected NetComResponse doInBackground(Integer... params) {
            if(Data.getInstance().mUser != null && Data.getInstance().mEmployee != null) {
                NetCom netCom = new NetCom(MyTimeOverviewActivity.this);
                return netCom.getPayrollPeriods(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId);
            } else {
                return new NetComResponse();
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // A null list is replaced by an empty vector so later size checks and loops need
                // no null handling.
                mTimePeriods = (Vector<TimePeriod>) response.mResponseObject;

                if(mTimePeriods == null) {
                    mTimePeriods = new Vector<>();
                }

                // The old selection is cleared first so a reload always falls back to the server's
                // default period.
                mCurrentTimePeriod = null;

                // Stops at the first period flagged as default.
                for(TimePeriod p : mTimePeriods) {
                    if(p.mShowAsDefault) {
                        mCurrentTimePeriod = p;
                        break;
                    }
                }

                if(mCurrentTimePeriod == null) {
                    Toast.makeText(getChildContext(), R.string.mytime_nodefaulttimeperiod, Toast.LENGTH_LONG).show();
                } else {
                    updatePeriod();
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(MyTimeOverviewActivity.this);
            } else if(!response.mResponseText.equals("")) {
                Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getChildContext(), R.string.mytime_fetchingpayrollperiodsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Final stage. It fetches the totals and messages for mCurrentTimePeriod and redraws the
     * screen from them.
     */
    private class GetMyTimeOverview extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(MyTimeOverviewActivity.this, false, false);
            mProgress.show();
        }
        @Override
        protected NetComResponse doInBackground(Integer... params) {
            if(Data.getInstance().mUser != null && Data.getInstance().mEmployee != null) {
                NetCom netCom = new NetCom(MyTimeOverviewActivity.this);
                // Reads mCurrentTimePeriod on the background thread; updatePeriod only starts this
                // task after checking that it is non-null.
                return netCom.getMyTimeOverview(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, mCurrentTimePeriod.mDateStart, mCurrentTimePeriod.mDateStop);
            } else {
                return new NetComResponse();
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mMyTimeOverview = (MyTimeOverview) response.mResponseObject;

                populateViews();
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(MyTimeOverviewActivity.this);
            } else if(!response.mResponseText.equals("")) {
                Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so the pending request keeps
     * no strong reference to the screen. The dates and employee id are copied in the constructor
     * and are not read from the activity later.
     */
    private static class SaveAttestForPeriod extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;
        private WeakReference<MyTimeOverviewActivity> mActivityReference;
        private int mEmployeeId;
        private String mDateStart;
        private String mDateStop;

        SaveAttestForPeriod(MyTimeOverviewActivity context, int employeeId, String dateStart, String dateEnd) {
            mActivityReference = new WeakReference<>(context);
            // The dialog is created in the constructor, which runs on the UI thread from the
            // confirmation click, and onPreExecute only shows it.
            mProgress = Utility.createProgressDialog(context, false, false);
            mEmployeeId = employeeId;
            mDateStart = dateStart;
            mDateStop = dateEnd;
        }

        protected void onPreExecute() {
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {

            // Only the user is checked here because the employee id was already captured when the
            // task was built.
            if(Data.getInstance().mUser != null) {
                NetCom netCom = new NetCom(mActivityReference.get());
                return netCom.saveAttestForPeriod(
                        Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId,
                        mEmployeeId,
                        mDateStart,
                        mDateStop);
            } else {
                return new NetComResponse();
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            MyTimeOverviewActivity activity = mActivityReference.get();

            // When the activity is gone or finishing, nothing is shown and the progress dialog is
            // not dismissed here.
            if (activity != null && !activity.isFinishing()) {
                mProgress.dismiss();

                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    final MessageBox messageBox = (MessageBox) response.mResponseObject;

                    // A non-empty error message means the period was not saved; the error is shown
                    // and the view is not reloaded.
                    if(!messageBox.mErrorMessage.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mErrorMessage);
                        builder.setNegativeButton(activity.getString(R.string.generic_ok), (dialogInterface, i) -> {
                        });
                        builder.show();
                    } else {
                        // When no error text is given, a false mSuccess still shows mMessage, and
                        // in both cases updatePeriod reloads the period so the button reflects the
                        // new attest state.
                        if(!messageBox.mSuccess) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(messageBox.mTitle);
                            builder.setMessage(messageBox.mMessage);
                            builder.setPositiveButton(activity.getString(R.string.generic_ok), (dialogInterface, i) -> {
                            });
                            builder.show();
                        }

                        activity.updatePeriod();
                    }

                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(activity);
                } else if (!response.mResponseText.equals("")) {
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Updates the header and arrow buttons for mCurrentTimePeriod, clears the old figures, and
     * starts GetMyTimeOverview. Every period change and every refresh goes through here.
     */
    private void updatePeriod() {
        // Calls that arrive before periods are loaded or a period is chosen are ignored.
        if(mCurrentTimePeriod == null || mTimePeriods == null || mTimePeriods.size() == 0) {
            return;
        }

        mPeriodLbl.setText(mCurrentTimePeriod.mName);

        // Arrows are compared by period id. Example with three periods at index 0, 1 and 2: at
        // index 2 the previous arrow is hidden, at index 0 the next arrow is hidden, and at index
        // 1 both show. INVISIBLE keeps the header layout from shifting.
        mPeriodPreviousBtn.setVisibility(mTimePeriods.lastElement().mTimePeriodId == mCurrentTimePeriod.mTimePeriodId ? View.INVISIBLE : View.VISIBLE);
        mPeriodNextBtn.setVisibility(mTimePeriods.firstElement().mTimePeriodId == mCurrentTimePeriod.mTimePeriodId ? View.INVISIBLE : View.VISIBLE);

        // Clearing the overview first makes populateViews empty the rows while the new request
        // runs, so figures from the old period are not left under the new title.
        mMyTimeOverview = null;
        populateViews();
        new GetMyTimeOverview().executeWithFreshToken(this);
    }

    /**
     * Moves one step toward index 0. Example: current at index 2 gives index 1. The reference
     * check skips the work when already at the first element, and the range check rejects a
     * current period not in the vector (indexOf gives -1, so index is -2).
     */
    private void nextPeriod() {
        if(mTimePeriods != null && mTimePeriods.size() > 0) {
            if (mTimePeriods.firstElement() != mCurrentTimePeriod) {
                int index = mTimePeriods.indexOf(mCurrentTimePeriod) - 1;
                if (index >= 0 && index < mTimePeriods.size()) {
                    mCurrentTimePeriod = mTimePeriods.elementAt(index);
                    updatePeriod();
                }
            }
        }
    }

    /**
     * Moves one step toward the end of the vector. Example: current at index 0 of three gives
     * index 1, and index 2 would be the last allowed step.
     */
    private void previousPeriod() {
        if(mTimePeriods != null && mTimePeriods.size() > 0) {
            if (mTimePeriods.lastElement() != mCurrentTimePeriod) {
                int index = mTimePeriods.indexOf(mCurrentTimePeriod) + 1;
                if (index < mTimePeriods.size()) {
                    mCurrentTimePeriod = mTimePeriods.elementAt(index);
                    updatePeriod();
                }
            }
        }
    }

    /**
     * Opens the detailed view for the same period. Each permission flag is false when permissions
     * have not loaded, and the request code makes the overview reload on return.
     */
    private void goToDetails() {
        if(mCurrentTimePeriod != null) {
            Intent intent = new Intent(this, MyTimeActivity.class);
            intent.putExtra("InitialPeriodId", mCurrentTimePeriod.mTimePeriodId);
            intent.putExtra("PermissionEditExpense", mTimePermissions != null && mTimePermissions.getEditExpense());
            intent.putExtra("PermissionEditAbsenceRequest", mTimePermissions != null && mTimePermissions.getEditAbsenceRequest());
            intent.putExtra("PermissionRestoreToSchedule", mTimePermissions != null && mTimePermissions.getRestoreToSchedule());

            startActivityForResult(intent, MY_TIME_REQUEST_CODE);
        }
    }

    /**
     * Opens expenses for the current period's date range with editing and adding enabled. It is
     * started without a result, so returning from it does not set mUpdatePeriod.
     */
    private void goToExpenses() {
        if(mCurrentTimePeriod != null) {
            final Intent intent = new Intent(this, ExpensesActivity.class);

            intent.putExtra("FromDateStr", mCurrentTimePeriod.mDateStart);
            intent.putExtra("ToDateStr", mCurrentTimePeriod.mDateStop);

            intent.putExtra("Edit", true);
            intent.putExtra("EditDetails", true);
            intent.putExtra("AddNew", true);

            startActivity(intent);
        }
    }

    /**
     * Shows a list of register actions that depends on the loaded permissions.
     */
    private void showRegisterOptions() {
        if(mTimePermissions == null) {
            return;
        }

        try {
            // The list is built in a fixed order and Cancel is always added last, so which dialog
            // index maps to which action varies with the permissions.
            final ArrayList<String> items = new ArrayList<>();
            if (mTimePermissions.getEditAbsenceRequest()) {
                items.add(getString(R.string.mytime_overview_create_absence_request));
            }
            if (mTimePermissions.getEditAbsence()) {
                items.add(getString(R.string.mytime_overview_create_absence));
            }
            if (mTimePermissions.getEditExpense()) {
                items.add(getString(R.string.menu_expense));
            }
            items.add(getString(R.string.generic_cancel));
            final CharSequence[] itemsArray = items.toArray(new String[0]);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getChildContext());
            builder.setTitle(getString(R.string.mytime_overview_register));
            // The tapped entry is identified by its label text, not its position. Cancel matches
            // none of the branches and only closes the dialog.
            builder.setItems(itemsArray, (dialog, which) -> {

                String item = items.get(which);
                if (item.equals(getString(R.string.mytime_overview_create_absence_request))) {
                    Intent intent = new Intent(getChildContext(), RequestAbsenceActivity.class);
                    // Started with MY_TIME_REQUEST_CODE, so returning from it reloads the period
                    // just like returning from the details screen.
                    startActivityForResult(intent, MY_TIME_REQUEST_CODE);
                } else if (item.equals(getString(R.string.mytime_overview_create_absence))) {
                    Intent intent = new Intent(MyTimeOverviewActivity.this, AbsenceAdminActivity.class);
                    intent.putExtra("EmpId", Data.getInstance().mEmployee.mEmployeeId);
                    intent.putExtra("ActualDate", DateUtil.dateFromCurrentDate(MyTimeOverviewActivity.this));
                    intent.putExtra("IsWholeDay", true);
                    intent.putExtra("FromMyTime", true);
                    startActivity(intent);
                } else if (item.equals(getString(R.string.menu_expense))) {
                    Intent intent;

                    intent = new Intent(MyTimeOverviewActivity.this, ExpenseActivity.class);
                    intent.putExtra("OrderId", 0);
                    intent.putExtra("PriceListInclusiveVat", false);

                    startActivity(intent);
                }
            });
            builder.create().show();
        } catch(Exception e) {
            Toast.makeText(getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows one breakdown list as "id: value" lines in a simple popup. Example: entries (A, 2:00)
     * and (B, 1:30) give the text "A: 2:00" then "B: 1:30" on the next line. An empty list still
     * opens the popup, with no text.
     */
    private void showPresenceAbsenceDetails(ArrayList<MyTimeOverview.PresenceAbsenceDetails> pad) {
        if(pad == null) {
            return;
        }

        StringBuilder details = new StringBuilder();

        for(MyTimeOverview.PresenceAbsenceDetails p : pad) {
            details.append(p.mId);
            details.append(": ");
            details.append(p.mValue);

            // The newline is skipped for the entry that is the same object as the list's last
            // element, so the text has no trailing line break.
            if(p != pad.get(pad.size()-1)) {
                details.append("\n");
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View inflatedView = getLayoutInflater().inflate(R.layout.popup_textview, null);
        final TextView detailsInflatedView = inflatedView.findViewById(R.id.popup_textview);
        detailsInflatedView.setText(details.toString());

        builder.setView(inflatedView);
        builder.setPositiveButton(getString(R.string.generic_ok), (dialogInterface, i) -> {
        });
        builder.show();
    }

    /**
     * Rebuilds the summary from mMyTimeOverview. The row containers are always emptied first, so
     * repeated calls never stack duplicate rows.
     */
    private void populateViews() {
        mDataRowsRoot.removeAllViewsInLayout();
        mInfoRowsRoot.removeAllViewsInLayout();
        mAbsenceRequestsRoot.setVisibility(View.GONE);

        // With no overview loaded, button and section visibility keep their previous state and
        // only the rows are cleared.
        if(mMyTimeOverview == null) {
            return;
        }

        // Everything is hidden first and then shown again only for an overview that has period
        // messages. An empty or missing message list shows only the no-transactions text.
        mDetailsText.setVisibility(View.GONE);
        mExpensesText.setVisibility(View.GONE);
        mRegisterBtn.setVisibility(View.GONE);
        mInfoRoot.setVisibility(View.GONE);
        mDataRowsRoot.setVisibility(View.GONE);
        mNoTransactionsTV.setVisibility(View.GONE);

        if(mMyTimeOverview.mPeriodMessages != null && mMyTimeOverview.mPeriodMessages.size() != 0) {
            mInfoRoot.setVisibility(View.VISIBLE);
            mDataRowsRoot.setVisibility(View.VISIBLE);
            mExpensesText.setVisibility(mTimePermissions != null && mTimePermissions.getEditExpense() ? View.VISIBLE : View.GONE);
            mDetailsText.setVisibility(View.VISIBLE);
            mRegisterBtn.setVisibility(View.VISIBLE);

            // Each time category gets a row only when its text is non-empty, and each row opens
            // the breakdown list that matches its category.
            if(!TextUtils.isEmpty(mMyTimeOverview.mPresenceInsideScheduleTime)) {
                LinearLayout dataRow = (LinearLayout) (getLayoutInflater().inflate(R.layout.mytimeoverview_data_row, null));
                dataRow.setOnClickListener(view -> showPresenceAbsenceDetails(mMyTimeOverview.mPADPIST));
                addDataRow(dataRow, ContextCompat.getColor(this, R.color.attest_green), getString(R.string.mytime_overview_time_worked), mMyTimeOverview.mPresenceInsideScheduleTime);
            }

            if(!TextUtils.isEmpty(mMyTimeOverview.mAbsenceTime)) {
                LinearLayout dataRow = (LinearLayout) (getLayoutInflater().inflate(R.layout.mytimeoverview_data_row, null));
                dataRow.setOnClickListener(view -> showPresenceAbsenceDetails(mMyTimeOverview.mPADAT));
                addDataRow(dataRow, ContextCompat.getColor(this, R.color.attest_red), getString(R.string.mytime_overview_time_absence), mMyTimeOverview.mAbsenceTime);
            }

            if(!TextUtils.isEmpty(mMyTimeOverview.mPresenceOutsideScheduleTime)) {
                LinearLayout dataRow = (LinearLayout) (getLayoutInflater().inflate(R.layout.mytimeoverview_data_row, null));
                dataRow.setOnClickListener(view -> showPresenceAbsenceDetails(mMyTimeOverview.mPADPOST));
                addDataRow(dataRow, ContextCompat.getColor(this, R.color.attest_blue), getString(R.string.mytime_overview_time_worked_outside_schedule), mMyTimeOverview.mPresenceOutsideScheduleTime);
            }

            if(!TextUtils.isEmpty(mMyTimeOverview.mStandbyTime)) {
                LinearLayout dataRow = (LinearLayout) (getLayoutInflater().inflate(R.layout.mytimeoverview_data_row, null));
                dataRow.setOnClickListener(view -> showPresenceAbsenceDetails(mMyTimeOverview.mPADST));
                addDataRow(dataRow, ContextCompat.getColor(this, R.color.attest_yellow), getString(R.string.mytime_overview_time_standby), mMyTimeOverview.mStandbyTime);
            }

            // The expense row shows a count, not a time. Example: 3 rows give "3 " followed by the
            // short pieces label.
            if(mMyTimeOverview.mTotalExpenseRows > 0) {
                LinearLayout dataRow = (LinearLayout) (getLayoutInflater().inflate(R.layout.mytimeoverview_data_row, null));
                dataRow.setOnClickListener(view -> showPresenceAbsenceDetails(mMyTimeOverview.mPADEXPENSES));
                addDataRow(dataRow, ContextCompat.getColor(this, R.color.attest_purple), getString(R.string.mytime_overview_expenses), mMyTimeOverview.mTotalExpenseRows + " " + getString(R.string.generic_pieces_short));
            }

            for(MyTimeOverview.PeriodMessage periodMessage : mMyTimeOverview.mPeriodMessages) {
                addInfoRow(periodMessage.mIsWarn, periodMessage.mColor, periodMessage.mMessage);
            }

            // The count of unhandled absence requests is shown only to users allowed to edit
            // absence requests.
            if(mTimePermissions != null && mTimePermissions.getEditAbsenceRequest()) {
                mAbsenceRequestsRoot.setVisibility(View.VISIBLE);
                mAbsenceRequestsText.setText(getString(R.string.mytime_overview_unhandled_absence_requests) + ": " + mMyTimeOverview.mAbsenceRequestsCount);
            }

            // INVISIBLE rather than GONE keeps the button's space in the layout. An attested
            // period shows the button disabled with the "done" label instead of hiding it.
            mMarkDoneBtn.setVisibility(mMyTimeOverview.mShowMarkDoneButton ? View.VISIBLE : View.INVISIBLE);
            mMarkDoneBtn.setEnabled(!mMyTimeOverview.mIsPeriodAttest);
            mMarkDoneBtn.setText(mMyTimeOverview.mIsPeriodAttest ? getString(R.string.mytime_overview_period_done) : getString(R.string.mytime_overview_mark_period_done));
        } else {
            mNoTransactionsTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The colorId argument is used directly as the background color, so callers pass a value
     * already resolved with ContextCompat.getColor, not a resource id.
     */
    private void addDataRow(LinearLayout dataRow, int colorId, String label, String value) {
        dataRow.findViewById(R.id.mytimeoverview_data_row_color).setBackgroundColor(colorId);
        ((AppCompatTextView) dataRow.findViewById(R.id.mytimeoverview_data_row_text)).setText(label);
        ((AppCompatTextView) dataRow.findViewById(R.id.mytimeoverview_data_row_value)).setText(value);
        mDataRowsRoot.addView(dataRow);
    }

    /**
     * Builds one message row. A warning shows the exclamation icon; any other row shows the status
     * icon tinted with the message's hex color.
     */
    private void addInfoRow(boolean isWarning, String color, String text) {
        LinearLayout infoRow = (LinearLayout) (getLayoutInflater().inflate(R.layout.mytimeoverview_info_row, null));
        ((BaseTextView) infoRow.findViewById(R.id.mytimeoverview_info_row_text)).setText(text);

        ImageView status = (ImageView) infoRow.findViewById(R.id.mytimeoverview_info_row_status);
        ImageView exclamation = (ImageView) infoRow.findViewById(R.id.mytimeoverview_info_row_exclamation);

        if(isWarning) {
            // The unused icon is made INVISIBLE, not GONE, so the text lines up the same in
            // warning and normal rows.
            status.setVisibility(View.INVISIBLE);
            exclamation.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.VISIBLE);
            exclamation.setVisibility(View.INVISIBLE);

            Drawable drawable = status.getDrawable();
            // A GradientDrawable shape is recolored directly; any other drawable type is tinted
            // with a color filter.
            if(drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(Utility.getColorFromHexDefaultWhite(color));
            } else {
                status.setColorFilter(Utility.getColorFromHexDefaultWhite(color));
            }
        }

        mInfoRowsRoot.addView(infoRow);
    }

    /**
     * Either request code marks the period for reloading whatever resultCode was returned, and
     * onResume performs the reload.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == MY_TIME_REQUEST_CODE || requestCode == ABSENCE_REQUEST_REQUEST_CODE) {
            mUpdatePeriod = true;
        }
    }
}
