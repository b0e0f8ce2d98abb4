/*
 * Lets the user edit one planning row of an order: shift type, start and stop day, estimated and
 * remaining time in minutes, and a priority value, which are then sent to the server. onCreate
 * reads the order id, an optional PlanningRow and a closed flag from the intent extras, fills the
 * inputs through initializeData and attaches a picker to each input. The shift type list is cached
 * in the shared Data singleton. The first tap fetches it with doGetOrderShiftTypes, which stores
 * it and then opens the same chooser that later taps open directly through showShiftTypes. Saving
 * runs doSavePlanningData in the background and closes the activity on success.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.PlanningRow;
import se.peldalor.android.objects.ShiftType;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DialogUtil;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class EditPlanningRowActivity extends GarleLiaActivity {

    /**
     * Order id from the "OrderId" extra, or -1 when the extra is absent; it is passed unchanged as
     * the first argument of the save request.
     */
    private int mRowOrderId;
    /**
     * Shift type id sent on save; it stays 0 until a loaded row or a pick from the chooser sets
     * it.
     */
    private int mShiftTypeId;

    private v4_UserInput mShiftTypeInput;
    private v4_UserInput mStartDateInput;
    private v4_UserInput mStopDateInput;
    private v4_UserInput mEstimatedTimeInput;
    private v4_UserInput mRemainingTimeInput;
    private v4_UserInput mPlanningTimeInput;
    private v4_ActionButton mSaveBtn;

    /**
     * When true, initializeData disables every input and hides the save button, so a loaded row
     * becomes read-only.
     */
    private boolean mOrderClosed;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_edit_planning_data);
        setChildContext(this);
        setToolbarTitle(getString(R.string.editplanningrow_title));

        Bundle extras = getIntent().getExtras();

        // Reset here because initializeData overwrites it only when a PlanningRow extra was
        // supplied.
        mShiftTypeId = 0;
        mShiftTypeInput = findViewById(R.id.planning_shifttype_input);
        mStartDateInput = findViewById(R.id.planning_startdate_input);
        mStopDateInput = findViewById(R.id.planning_stopdate_input);
        mEstimatedTimeInput = findViewById(R.id.planning_estimated_time_input);
        mRemainingTimeInput = findViewById(R.id.planning_remainingtime_input);
        mPlanningTimeInput = findViewById(R.id.planning_planning_input);
        mSaveBtn = findViewById(R.id.save);

        if(extras != null && extras.containsKey("OrderId"))
        {
            mRowOrderId = extras.getInt("OrderId");
        }
        else
        {
            mRowOrderId = -1;
        }

        PlanningRow rowPlanningData = null;
        if(extras != null && extras.containsKey("PlanningRow"))
        {
            rowPlanningData = extras.getParcelable("PlanningRow");
        }

        // A missing bundle, a missing key or a stored false all give false.
        mOrderClosed = extras != null && extras.containsKey("OrderClosed") && extras.getBoolean("OrderClosed");

        // Must run after the views are found and mOrderClosed is set, since it writes into the
        // inputs and reads the flag to lock them.
        initializeData(rowPlanningData);

        mShiftTypeInput.setListener(() -> {
            // A null cache triggers a network fetch whose success handler opens the chooser; an
            // empty but non-null list goes straight to showShiftTypes, which then opens nothing.
            if(Data.getInstance().mShiftTypes == null)
                new doGetOrderShiftTypes().executeWithFreshToken(getApplicationContext());
            else
                showShiftTypes();
        });
        mStartDateInput.setListener(() -> {
            // clear() followed by setTime gives a calendar at the input's current date, or at
            // today when none is set, to seed the picker.
            Calendar c = Calendar.getInstance();
            c.clear();
            c.setTime(mStartDateInput.getDate() == null ? new Date() : mStartDateInput.getDate());
            DeviceDatePicker deviceDatePicker = new DeviceDatePicker(EditPlanningRowActivity.this, (year, month, dayOfMonth) -> {
                Calendar newDate = Calendar.getInstance();
                // Clearing first zeroes the time-of-day fields, so the stored value is midnight of
                // the picked day; the month follows Calendar's zero-based numbering, matching the
                // value the picker was seeded with.
                newDate.clear();
                newDate.set(year, month, dayOfMonth);
                mStartDateInput.setDayDate(EditPlanningRowActivity.this, newDate.getTime());
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            deviceDatePicker.show();
        });
        // Same flow as the start date, applied to the stop date input.
        mStopDateInput.setListener(() -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.setTime(mStopDateInput.getDate() == null ? new Date() : mStopDateInput.getDate());
            DeviceDatePicker deviceDatePicker = new DeviceDatePicker(EditPlanningRowActivity.this, (year, month, dayOfMonth) -> {
                Calendar newDate = Calendar.getInstance();
                newDate.clear();
                newDate.set(year, month, dayOfMonth);
                mStopDateInput.setDayDate(EditPlanningRowActivity.this, newDate.getTime());
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            deviceDatePicker.show();
        });
        mEstimatedTimeInput.setListener(() -> {
            DialogUtil.HoursMinutesListener hmListener = new DialogUtil.HoursMinutesListener() {
                @Override
                public void updateValues(int h, int m) {
                    // Remaining time copies the new estimate only when both were still zero before
                    // this pick; for example a fresh row set to 2 h 30 m also gets 2 h 30 m
                    // remaining, while a row already showing any remaining time keeps it.
                    if(mEstimatedTimeInput.getTotalMinutes() == 0 && mRemainingTimeInput.getTotalMinutes() == 0)
                        mRemainingTimeInput.setTime(h, m);
                    // Set after the check above so the check still sees the previous estimate.
                    mEstimatedTimeInput.setTime(h, m);
                }

                @Override
                public void cancel() {/*do nothing*/}
            };
            DialogUtil.displayHoursMinutesPicker(EditPlanningRowActivity.this,mEstimatedTimeInput.getHours(), mEstimatedTimeInput.getMinutes(), hmListener);
        });
        mRemainingTimeInput.setListener(() -> {
            DialogUtil.HoursMinutesListener hmListener = new DialogUtil.HoursMinutesListener() {
                @Override
                public void updateValues(int h, int m) {
                    mRemainingTimeInput.setTime(h, m);
                }

                @Override
                public void cancel() {/*do nothing*/}
            };
            DialogUtil.displayHoursMinutesPicker(EditPlanningRowActivity.this,mRemainingTimeInput.getHours(), mRemainingTimeInput.getMinutes(), hmListener);
        });

        // Values are read at tap time and passed positionally; doInBackground depends on this
        // order: order id, shift type id, start and stop date strings, estimated and remaining
        // minutes, trimmed priority text.
        mSaveBtn.setListener(() -> new doSavePlanningData().executeWithFreshToken(getApplicationContext(), mRowOrderId, mShiftTypeId,
                mStartDateInput.getDateStrInWSFormat(), mStopDateInput.getDateStrInWSFormat(),
                mEstimatedTimeInput.getTotalMinutes(), mRemainingTimeInput.getTotalMinutes(), mPlanningTimeInput.getTextTrimmed()));
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    /**
     * Copies a loaded row into the inputs; a null row returns early, before the closed-order lock
     * below is reached.
     */
    private void initializeData(PlanningRow planningRow) {
        if(planningRow == null)
            return;

        mShiftTypeId = planningRow.getmShiftTypeId();
        mShiftTypeInput.setText(planningRow.getmShiftTypeName());
        mStartDateInput.setDayDateStr(planningRow.getmStartDate());
        mStopDateInput.setDayDateStr(planningRow.getmStopDate());
        // Times arrive from the row as total minutes.
        mEstimatedTimeInput.setTimeFromTotalMinutes(planningRow.getmEstimatedTime());
        mRemainingTimeInput.setTimeFromTotalMinutes(planningRow.getmRemainingTime());
        // An empty or null priority is displayed as "0".
        mPlanningTimeInput.setText(TextUtils.isEmpty(planningRow.getmPriority()) ? "0" : planningRow.getmPriority());

        if(mOrderClosed){
            mShiftTypeInput.setEnabled(false);
            mStartDateInput.setEnabled(false);
            mStopDateInput.setEnabled(false);
            mEstimatedTimeInput.setEnabled(false);
            mRemainingTimeInput.setEnabled(false);
            mPlanningTimeInput.setEnabled(false);
            mSaveBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    /**
     * Builds the chooser labels from the cached shift types in list order, so a tapped index also
     * indexes mShiftTypes; with no types no dialog opens.
     */
    private void showShiftTypes() {
        CharSequence[] activities;
        if(Data.getInstance().mShiftTypes != null && Data.getInstance().mShiftTypes.size() > 0)
        {
            activities = new CharSequence[Data.getInstance().mShiftTypes.size()];
            for(int i = 0; i < Data.getInstance().mShiftTypes.size(); i++)
            {
                activities[i] = Data.getInstance().mShiftTypes.get(i).mName;
            }
        }
        else
        {
            activities = null;
        }

        if(activities != null)
        {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);

            builder.setItems(activities,
                    (dialog, which) -> {
                        // which is the index into the same list the labels were built from, so
                        // this relies on the cache not being replaced while the dialog is open.
                        ShiftType st = Data.getInstance().mShiftTypes.get(which);
                        mShiftTypeId = st.mShiftTypeId;
                        mShiftTypeInput.setText(st.mName);
                    });

            builder.create().show();
        }
    }
    /**
     * Background save of the row; its seven arguments arrive in the order given by the save button
     * listener.
     */
    private class doSavePlanningData extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {


        private CustomDialog mProgress;

        @Override
        protected void onPreExecute()
        {
            // Stays visible until onPostExecute dismisses it.
            mProgress = Utility.createProgressDialog(EditPlanningRowActivity.this, getString(R.string.editplanningrow_savingplanningrow), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... arg0)
        {
            NetCom netCom = new NetCom(EditPlanningRowActivity.this);

            // Numbers arrive boxed and are parsed back from their string form; a null date becomes
            // an empty string.
            int orderId = Integer.parseInt(arg0[0].toString());
            int shiftTypeId = Integer.parseInt(arg0[1].toString());
            String startDate = arg0[2] != null ? arg0[2].toString() : "";
            String stopDate = arg0[3] != null ? arg0[3].toString() : "";
            int estimatedTime = Integer.parseInt(arg0[4].toString());
            int remainingTime = Integer.parseInt(arg0[5].toString());
            String planningTime = arg0[6].toString();

            return netCom.savePlanningRow(orderId, shiftTypeId, startDate, stopDate, estimatedTime, remainingTime, planningTime);
        }

        @Override
        protected void onPostExecute(NetComResponse result)
        {
            // When mDestroyed is set, returns before touching any dialog or view.
            if(mDestroyed)
                return;

            mProgress.dismiss();

            // Success shows a toast and closes the screen; a network failure only shows a toast,
            // so the user can retry; a session timeout opens the login selection; any other result
            // shows the server text, or a fallback message when that text is empty.
            if(result.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                Toast.makeText(EditPlanningRowActivity.this, R.string.order_planning_saved, Toast.LENGTH_LONG).show();
                EditPlanningRowActivity.this.finish();
            }
            else if(result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(EditPlanningRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else if(result.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(EditPlanningRowActivity.this);
            }
            else
            {
                if(!result.mResponseText.equals(""))
                    Toast.makeText(EditPlanningRowActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(EditPlanningRowActivity.this, R.string.edittimerow_savingtimerowfailed, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Loads shift types for the current user's id, role id and company id taken from Data.
     */
    private class doGetOrderShiftTypes extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {


        private CustomDialog mProgress;

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(EditPlanningRowActivity.this, getString(R.string.editplanningrow_fetchingshifttypename), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... arg0)
        {
            NetCom netCom = new NetCom(EditPlanningRowActivity.this);

            return netCom.getOrderShiftTypes(Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse result)
        {
            // When mDestroyed is set, returns before touching any dialog or view.
            if(mDestroyed)
                return;

            mProgress.dismiss();

            // Failures are reported the same way as in the save task, with a fallback message for
            // an empty server text.
            if(result.mResponse != NetComResponse.NetComEnum.SUCCESS)
            {
                if(result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                {
                    Toast.makeText(EditPlanningRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if(result.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                {
                    Utility.openLoginSelection(EditPlanningRowActivity.this);
                }
                else
                {
                    if(!result.mResponseText.equals(""))
                        Toast.makeText(EditPlanningRowActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(EditPlanningRowActivity.this, R.string.edittimerow_fetchingtimecodesfailed, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Caches the list for later taps, then opens the chooser on it; the cast is
                // unchecked.
                Data.getInstance().mShiftTypes = (Vector<ShiftType>)result.mResponseObject;
                showShiftTypes();
            }
        }

    }

}
