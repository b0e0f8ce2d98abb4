/*
 * Shows the shifts affected by one employee's planned absence and lets the user pick a replacement
 * employee for each shift, or one for all of them, before submitting. onCreate reads the absence
 * from the intent extras and builds the header, onResume loads the affected shifts, and response()
 * handles every server reply by its request type. Saving is a chain: a skills check, then a
 * work-rules check, then an admin or employee save, each step started from the previous step's
 * successful reply. mAffectedShifts is the single shared list that the adapter displays, that
 * replacement picks change in place and that stringForSaving serialises for every call in the
 * chain.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Vector;

import se.peldalor.android.objects.ExtendedShift;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.ReplaceWithEmployee;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Implements the NetComWrapper listener, so every request built here with this activity as its
 * listener reports back through response().
 */
public class AffectedShiftsActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {
    private EfficientAdapter mAdapter;
    private ListView mListView;

    private v4_UserInput mReplaceAllTxt;
    private BaseTextView mDateTxt;
    private BaseTextView mNameTxt;
    private BaseTextView mCauseNameTxt;

    /**
     * Rows shown by the adapter; replaced as a whole by the affected-shifts reply and edited in
     * place when a replacement is picked, while empty it makes onResume request it again.
     */
    private Vector<ExtendedShift> mAffectedShifts;
    /**
     * Cached replacement candidates: while empty, opening a picker first requests them from the
     * server, otherwise the cached list is shown directly.
     */
    private Vector<ReplaceWithEmployee> mReplaceWithEmployees;
    /**
     * Chooses the target of the next pick: true applies it to every shift (header input), false
     * applies it only to the row at mPosition.
     */
    private boolean mReplaceAll;
    /**
     * Adapter index of the row whose picker was last opened, -1 until a row picker is used.
     */
    private int mPosition;

    private int mEmployeeId;
    private int mEmployeeChildId;
    private String mEmployeeName;
    private int mCauseId;
    private boolean mIsWholeDay;
    private String mDateFrom;
    private String mDateTo;
    private String mNote;
    private boolean mFromMyTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header is added before setAdapter, which older Android versions require; ListView
        // then passes header-free positions to getView, so row positions index mAffectedShifts
        // directly.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.affectedshifts_bigscreen);
        setChildContext(this);
        setToolbarTitle(getString(R.string.affectedshifts_title));

        mListView = (ListView) findViewById(R.id.affectedshifts_expandablelist);
        View headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.affectedshifts_bigscreen_header, null);
        mListView.addHeaderView(headerView);
        mDateTxt = (BaseTextView) headerView.findViewById(R.id.affectedshifts_txtview_date);
        mNameTxt = (BaseTextView) headerView.findViewById(R.id.affectedshifts_txtview_name);
        mCauseNameTxt = (BaseTextView) headerView.findViewById(R.id.affectedshifts_txtview_cause);
        mReplaceAllTxt = (v4_UserInput) headerView.findViewById(R.id.affectedshifts_txtview_replace);

        mAdapter = new EfficientAdapter(AffectedShiftsActivity.this);
        mAffectedShifts = new Vector<>();
        mReplaceWithEmployees = new Vector<>();
        mReplaceAll = false;
        mPosition = -1;

        Bundle bundle = getIntent().getExtras();
        // Every extra falls back to 0, an empty string or false when missing, so the later string
        // comparisons and calls never receive a null from an absent key.
        mEmployeeId = (bundle != null && bundle.containsKey("EmpId")) ? bundle.getInt("EmpId") : 0;
        mEmployeeName = (bundle != null && bundle.containsKey("EmployeeName")) ? bundle.getString("EmployeeName") : "";
        mCauseId = (bundle != null && bundle.containsKey("CauseId")) ? bundle.getInt("CauseId") : 0;
        mIsWholeDay = (bundle != null && bundle.containsKey("IsWholeDay")) && bundle.getBoolean("IsWholeDay");
        mDateFrom = (bundle != null && bundle.containsKey("DateFrom")) ? bundle.getString("DateFrom") : "";
        mDateTo = (bundle != null && bundle.containsKey("DateTo")) ? bundle.getString("DateTo") : "";
        mNote = (bundle != null && bundle.containsKey("Note")) ? bundle.getString("Note") : "";
        mEmployeeChildId = (bundle != null && bundle.containsKey("EmployeeChildId")) ? bundle.getInt("EmployeeChildId") : 0;
        mFromMyTime = bundle != null && bundle.containsKey("FromMyTime") && bundle.getBoolean("FromMyTime", false);
        // Only the header replace-all input is hidden here; row replace inputs are hidden per row
        // in getView.
        if (mFromMyTime) { // Skip replace if from MyTime...
            mReplaceAllTxt.setVisibility(View.GONE);
        }

        String sCauseName = (bundle != null && bundle.containsKey("CauseName")) ? bundle.getString("CauseName") : "";
        if (!TextUtils.isEmpty(sCauseName)) {
            mCauseNameTxt.setVisibility(View.VISIBLE);
            mCauseNameTxt.setText(sCauseName);
        }
        mNameTxt.setText(mEmployeeName);
        mNameTxt.setVisibility(TextUtils.isEmpty(mEmployeeName) ? View.GONE : View.VISIBLE);

        // A range is shown only for a whole-day absence whose start and end dates differ, for
        // example a three-day absence shows "start day - end day"; a part-day absence shows only
        // the start date even if mDateTo differs.
        String dateStr = mIsWholeDay && !mDateFrom.equals(mDateTo) ? DateUtil.lDayWithDateFromDateStr(AffectedShiftsActivity.this, mDateFrom) + " - " + DateUtil.lDayWithDateFromDateStr(AffectedShiftsActivity.this, mDateTo) : DateUtil.lDayWithDateFromDateStr(AffectedShiftsActivity.this, mDateFrom);
        mDateTxt.setText(dateStr);
        mListView.setAdapter(mAdapter);

        // The header input sets mReplaceAll before any request, so the pick made in the dialog
        // that opens after the candidates arrive applies to every shift.
        mReplaceAllTxt.setListener(new v4_UserInput.TextInputListener() {
            public void showOptions() {
                mReplaceAll = true;
                if (mReplaceWithEmployees != null && mReplaceWithEmployees.size() > 0) {
                    getReplaceWithEmployees();
                } else {
                    NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
                    networkWrapper.mNetWrapper.setShowProgressDialog(true);
                    networkWrapper.getReplaceWithEmployees();
                }
            }
        });

        // Buttons...
        ((v4_ActionButton)findViewById(R.id.cancel_btn)).setListener(new v4_ActionButton.ButtonClickListener() {
            public void onClick() {
                finish();
            }
        });
        ((v4_ActionButton)findViewById(R.id.save_btn)).setListener(new v4_ActionButton.ButtonClickListener() {
            // Save only starts the skills check; the work-rules check and the actual save run from
            // response() as each step succeeds.
            public void onClick() {
                // Validate skills...
                NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
                networkWrapper.mNetWrapper.setShowProgressDialog(true);
                networkWrapper.absencePlanningValidateSkills(mEmployeeId, mCauseId, stringForSaving());
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // The list is loaded only while it is empty, so replacements chosen earlier are kept
        // when the activity comes back to the foreground.
        if (mAffectedShifts == null || mAffectedShifts.size() == 0) {
            // The reply arrives in response() as GET_ABSENCE_AFFECTED_SHIFTS and fills the list.
            NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
            networkWrapper.mNetWrapper.setShowProgressDialog(true);
            networkWrapper.getAbsenceAffectedShifts(AffectedShiftsActivity.this, mEmployeeId, mCauseId, mDateFrom, mDateTo, mDateFrom, mDateTo, mIsWholeDay, mFromMyTime);
        }
    }

    @Override
    public void response(NetComWrapperResponse networkloaderResponse) {
        // Replies can arrive after the activity is destroyed; they are dropped then so no dialog
        // or list update is attempted on a finished activity.
        if (mDestroyed) return;

        // Only SUCCESS replies are dispatched by request type; the branches below it handle
        // session timeout and failures for every request alike.
        if (networkloaderResponse.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            if (networkloaderResponse.mRequestType == NetComWrapper.RequestType.GET_ABSENCE_AFFECTED_SHIFTS) {
                // The adapter reads this field on each call, so swapping the reference and
                // notifying is enough to redraw the rows.
                mAffectedShifts = (Vector<ExtendedShift>) networkloaderResponse.mResponseObject;
                mAdapter.notifyDataSetChanged();
            }
            else if (networkloaderResponse.mRequestType == NetComWrapper.RequestType.ABSENCE_PLANNING_VALIDATE_SKILLS) {
                // A validation reply has four outcomes: a non-empty mErrorMessage shows an error
                // and stops, mSuccess moves on, mCanOverride asks for confirmation whose OK moves
                // on, and anything else shows the message and stops.
                final MessageBox messageBox = (MessageBox) networkloaderResponse.mResponseObject;
                if (!messageBox.mErrorMessage.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(messageBox.mTitle);
                    builder.setMessage(messageBox.mErrorMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing when clicked
                        }
                    });
                    builder.show();
                }
                else {
                    if (messageBox.mSuccess) {
                        NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
                        networkWrapper.mNetWrapper.setShowProgressDialog(true);
                        // stringForSaving is rebuilt here rather than reused from the skills
                        // request, so it reflects the shifts exactly as they are when this step
                        // runs.
                        networkWrapper.absencePlanningValidateWorkRules(mEmployeeId, mCauseId, stringForSaving(), mFromMyTime);
                    }
                    else if (messageBox.mCanOverride) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        builder.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
                                networkWrapper.mNetWrapper.setShowProgressDialog(true);
                                // Confirming the override runs the same work-rules call as the
                                // success path.
                                networkWrapper.absencePlanningValidateWorkRules(mEmployeeId, mCauseId, stringForSaving(), mFromMyTime);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing when clicked
                            }
                        });
                        builder.show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        builder.show();
                    }
                }
            }
            else if (networkloaderResponse.mRequestType == NetComWrapper.RequestType.ABSENCE_PLANNING_VALIDATE_WORK_RULES) {
                // Same four-way handling as the skills check, but success or a confirmed override
                // leads to the save instead of another check.
                final MessageBox messageBox = (MessageBox) networkloaderResponse.mResponseObject;
                if (!messageBox.mErrorMessage.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(messageBox.mTitle);
                    builder.setMessage(messageBox.mErrorMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing when clicked
                        }
                    });
                    builder.show();
                }
                else {
                    if (messageBox.mSuccess) {
                        // Save...
                        if (mFromMyTime) {
                            // MyTime
                            NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
                            networkWrapper.mNetWrapper.setShowProgressDialog(true);
                            networkWrapper.saveAbsencePlanningEmployee(mEmployeeId, mEmployeeChildId, mCauseId, stringForSaving(), mFromMyTime, mNote);
                        }
                        else {
                            // Admin
                            NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
                            networkWrapper.mNetWrapper.setShowProgressDialog(true);
                            networkWrapper.saveAbsencePlanningAdmin(mEmployeeId, mEmployeeChildId, mCauseId, stringForSaving(), mFromMyTime);
                        }
                    }
                    else if (messageBox.mCanOverride) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        // Confirming the override performs the same MyTime or admin save as the
                        // success branch above.
                        builder.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (mFromMyTime) {
                                    // MyTime
                                    NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
                                    networkWrapper.mNetWrapper.setShowProgressDialog(true);
                                    networkWrapper.saveAbsencePlanningEmployee(mEmployeeId, mEmployeeChildId, mCauseId, stringForSaving(), mFromMyTime, mNote);
                                }
                                else {
                                    // Admin
                                    NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
                                    networkWrapper.mNetWrapper.setShowProgressDialog(true);
                                    networkWrapper.saveAbsencePlanningAdmin(mEmployeeId, mEmployeeChildId, mCauseId, stringForSaving(), mFromMyTime);
                                }
                            }
                        });
                        builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing when clicked
                            }
                        });
                        builder.show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        builder.show();
                    }
                }
            }
            else if (networkloaderResponse.mRequestType == NetComWrapper.RequestType.GET_REPLACE_WITH_EMPLOYEES) {
                // The candidates are cached before the dialog opens, and the dialog uses the
                // mReplaceAll and mPosition values set by whichever input triggered the request.
                mReplaceWithEmployees = (Vector<ReplaceWithEmployee>) networkloaderResponse.mResponseObject;
                getReplaceWithEmployees();
            }
            else if (networkloaderResponse.mRequestType == NetComWrapper.RequestType.SAVE_ABSENCE_PLANNING_ADMIN || networkloaderResponse.mRequestType == NetComWrapper.RequestType.SAVE_ABSENCE_PLANNING_EMPLOYEE) {
                // Either save type ends the screen the same way, returning RESULT_OK so the caller
                // can refresh.
                Toast.makeText(this, R.string.editshift_toast_edited_shift, Toast.LENGTH_LONG).show();

                setResult(RESULT_OK, new Intent());
                finish();

            }
        } else if (networkloaderResponse.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            // An expired session sends the user to login selection whatever the request was.
            Utility.openLoginSelection(AffectedShiftsActivity.this);
        }
        else if(!networkloaderResponse.mErrorMessage.equals("")) {
            Toast.makeText(AffectedShiftsActivity.this, networkloaderResponse.mErrorMessage, Toast.LENGTH_LONG).show();
        }
        else {
            // A failed reply with no error text and neither failure code shows nothing.
            if (networkloaderResponse.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
                Toast.makeText(AffectedShiftsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (networkloaderResponse.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE) {
                Toast.makeText(AffectedShiftsActivity.this, R.string.generic_loading_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the dialog items from candidate names in list order; when there are no candidates no
     * dialog is shown and the pick silently does nothing.
     */
    private void getReplaceWithEmployees() {
        final CharSequence[] items;
        if (mReplaceWithEmployees.size() > 0) {
            items = new CharSequence[mReplaceWithEmployees.size()];
            for (int i = 0; i < mReplaceWithEmployees.size(); i++) {
                items[i] = mReplaceWithEmployees.get(i).mReplaceWithEmployeeName;
            }
        }
        else {
            items = null;
        }

        if (items != null && items.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AffectedShiftsActivity.this);
            builder.setTitle("");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The tapped entry is mapped back to a candidate by name, not by index, so the
                    // first candidate with that name wins; two candidates sharing a name both
                    // resolve to the first one's id.
                    String employeeName = items[item].toString();
                    if (mReplaceWithEmployees != null) {
                        for (int i = 0; i < mReplaceWithEmployees.size(); i++) {
                            if (mReplaceWithEmployees.get(i).mReplaceWithEmployeeName.equals(employeeName)) {
                                // Replace-all overwrites the employee id and name on every
                                // affected shift and echoes the chosen name in the header input.
                                if (mReplaceAll) {
                                    // Replace all...
                                    if (mAffectedShifts != null) {
                                        for (int j = 0; j < mAffectedShifts.size(); j++) {
                                            mAffectedShifts.elementAt(j).mEmployeeId = mReplaceWithEmployees.get(i).mReplaceWithEmployeeId;
                                            mAffectedShifts.elementAt(j).mEmployeeName = mReplaceWithEmployees.get(i).mReplaceWithEmployeeName;
                                        }
                                    }
                                    mReplaceAllTxt.setText(mReplaceWithEmployees.get(i).mReplaceWithEmployeeName);
                                }
                                else {
                                    // Regular replace...
                                    if (mPosition != -1) {
                                        if (mAffectedShifts != null && mAffectedShifts.size() > mPosition) {
                                            mAffectedShifts.elementAt(mPosition).mEmployeeId = mReplaceWithEmployees.get(i).mReplaceWithEmployeeId;
                                            mAffectedShifts.elementAt(mPosition).mEmployeeName = mReplaceWithEmployees.get(i).mReplaceWithEmployeeName;
                                        }
                                    }
                                }
                                // Redraws the rows so each replace input shows its shift's new
                                // mEmployeeName.
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // Fields of a shift are separated by "[#]", shifts by "[##]"
    private String stringForSaving() {
        // Each shift becomes 16 fields; booleans are sent as "1" or "0" and times are converted
        // with DateUtil.dateTimeFromDateStr. An empty list gives an empty string.
        String result = "";
        if (mAffectedShifts != null && mAffectedShifts.size() > 0) {
            for (int i = 0; i < mAffectedShifts.size(); i++) {
                result += String.valueOf(mAffectedShifts.elementAt(i).mId);
                result += "[#]";
                result += String.valueOf(mAffectedShifts.elementAt(i).mEmployeeId);
                result += "[#]";
                result += mAffectedShifts.elementAt(i).mIsBreak ? "1" : "0";
                result += "[#]";
                result += DateUtil.dateTimeFromDateStr(AffectedShiftsActivity.this, mAffectedShifts.elementAt(i).mStartTime);
                result += "[#]";
                result += DateUtil.dateTimeFromDateStr(AffectedShiftsActivity.this, mAffectedShifts.elementAt(i).mStopTime);
                result += "[#]";
                result += DateUtil.dateTimeFromDateStr(AffectedShiftsActivity.this, mAffectedShifts.elementAt(i).mAbsenceStartTime);
                result += "[#]";
                result += DateUtil.dateTimeFromDateStr(AffectedShiftsActivity.this, mAffectedShifts.elementAt(i).mAbsenceStopTime);
                result += "[#]";
                result += String.valueOf(mAffectedShifts.elementAt(i).mTimeCodeBreakId);
                result += "[#]";
                result += String.valueOf(mAffectedShifts.elementAt(i).mShiftTypeId);
                result += "[#]";
                result += String.valueOf(mAffectedShifts.elementAt(i).mScheduleTypeId);
                result += "[#]";
                result += mAffectedShifts.elementAt(i).mStartsAfterMidnight ? "1" : "0";
                result += "[#]";
                // The twelfth field is a fixed 0 for every shift.
                result += "0";
                result += "[#]";
                // An empty account id is sent as "0" so the field is never blank.
                result += mAffectedShifts.elementAt(i).mSelectedAccountId.equals("") ? "0" : mAffectedShifts.elementAt(i).mSelectedAccountId;
                result += "[#]";
                result += mAffectedShifts.elementAt(i).mIsExtraShift ? "1" : "0";
                result += "[#]";
                result += mAffectedShifts.elementAt(i).mIsSubStituteShift ? "1" : "0";
                result += "[#]";
                result += String.valueOf(mAffectedShifts.elementAt(i).mType);
                // The shift separator goes only between shifts, so two shifts give
                // "fields[##]fields" with no trailing separator.
                if (i != (mAffectedShifts.size() - 1)) {
                    result += "[##]";
                }
            }
        }

        return result;
    }

    /**
     * Reads the outer mAffectedShifts on each call instead of keeping a copy, so the activity only
     * has to notify after changing or replacing the list.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater =	LayoutInflater.from(context);
        }

        public int getCount() {
            if (mAffectedShifts != null) {
                return mAffectedShifts.size();
            }
            else {
                return 0;
            }
        }

        /**
         * A null list yields a blank ExtendedShift rather than null, so getView can bind without
         * null checks on the item.
         */
        public ExtendedShift getItem(int position) {
            if (mAffectedShifts != null) {
               return mAffectedShifts.get(position);
            }
            else {
                return new ExtendedShift();
            }
        }

        /**
         * Row ids are just positions; the adapter has no stable ids.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through a ViewHolder stored as the view tag, so every bind must reset
         * all state it might have changed on an earlier row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.affectedshifts_item_bigscreen, null);
                holder = new ViewHolder();
                holder.mReplaceTxt = (v4_UserInput) convertView.findViewById(R.id.affectedshifts_list_replace);
                holder.mWeekDayTxt = (BaseTextView) convertView.findViewById(R.id.affectedshifts_list_weekday);
                holder.mDateTxt = (BaseTextView) convertView.findViewById(R.id.affectedshifts_list_date);
                holder.mTimeTxt = (BaseTextView) convertView.findViewById(R.id.affectedshifts_list_time);
                holder.mAbsenceTimeTxtTitle = (BaseTextView) convertView.findViewById(R.id.affectedshifts_list_absence_time_title);
                holder.mAbsenceTimeTxt = (BaseTextView) convertView.findViewById(R.id.affectedshifts_list_absence_time);
                holder.mShiftTypeTxt = (BaseTextView) convertView.findViewById(R.id.affectedshifts_list_shift_type);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // mFromMyTime stays the same for the activity's life, so hidden replace inputs never
            // need to be made visible again on recycled rows.
            if (mFromMyTime) {
                holder.mReplaceTxt.setVisibility(View.GONE);
            }

            // Bind values
            ExtendedShift affected = getItem(position);
            // The time range is appended unless the start time is zero and equal to the stop time,
            // for example start and stop both at 00:00 show the date alone, while 08:00 to 16:00
            // shows the date followed by "08:00-16:00".
            if (affected.mStartTime != null && !TextUtils.isEmpty(affected.mStartTime)) {
                holder.mWeekDayTxt.setText(DateUtil.lDayOfWeekFromDateStr(AffectedShiftsActivity.this, affected.mStartTime));
                String date = DateUtil.lDateFromDateStr(AffectedShiftsActivity.this, affected.mStartTime);
                if (affected.mStopTime != null && !TextUtils.isEmpty(affected.mStopTime)) {
                    String startTimeStr = DateUtil.lTimeFromDateStr(AffectedShiftsActivity.this, affected.mStartTime);
                    String stopTimeStr = DateUtil.lTimeFromDateStr(AffectedShiftsActivity.this, affected.mStopTime);
                    if (!DateUtil.isTimeZeroInTimeString(AffectedShiftsActivity.this, startTimeStr) || !startTimeStr.equals(stopTimeStr)) {
                        date += " " + startTimeStr + "-" + stopTimeStr;
                    }
                }
                holder.mDateTxt.setText(date);
            }
            // Reset on every bind because a recycled row may still have the title hidden from a
            // no-schedule shift.
            holder.mAbsenceTimeTxtTitle.setVisibility(View.VISIBLE);
            if (affected.mAbsenceStartTime != null && affected.mAbsenceStopTime != null && !TextUtils.isEmpty(affected.mAbsenceStartTime) && !TextUtils.isEmpty(affected.mAbsenceStopTime)) {
                String absenceStartTimeStr = DateUtil.lTimeFromDateStr(AffectedShiftsActivity.this, affected.mAbsenceStartTime);
                String absenceStopTimeStr = DateUtil.lTimeFromDateStr(AffectedShiftsActivity.this, affected.mAbsenceStopTime);
                // A zero start time equal to the stop time is shown as the no-schedule text with
                // its title hidden, instead of a range such as "00:00-00:00".
                if (DateUtil.isTimeZeroInTimeString(AffectedShiftsActivity.this, absenceStartTimeStr) && absenceStartTimeStr.equals(absenceStopTimeStr)) {
                    holder.mAbsenceTimeTxt.setText(getString(R.string.affectedshifts_listview_no_schedule));
                    holder.mAbsenceTimeTxtTitle.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.mAbsenceTimeTxt.setText(absenceStartTimeStr + "-" + absenceStopTimeStr);
                }
            }
            else {
                holder.mAbsenceTimeTxt.setText("");
            }
            holder.mShiftTypeTxt.setText(affected.mShiftTypeName);
            // The shift type row takes no space when the shift has no type name.
            holder.mShiftTypeTxt.setVisibility(!TextUtils.isEmpty(affected.mShiftTypeName) ? View.VISIBLE : View.GONE);
            // Shows the employee currently assigned to the shift, which changes after a
            // replacement is picked.
            holder.mReplaceTxt.setText(affected.mEmployeeName);
            // The listener is set again on every bind so a recycled view captures the position of
            // the row it now shows; it clears mReplaceAll so the pick affects only this row.
            holder.mReplaceTxt.setListener(new v4_UserInput.TextInputListener() {
                public void showOptions() {
                    mReplaceAll = false;
                    mPosition = position;
                    if (mReplaceWithEmployees == null || mReplaceWithEmployees.size() == 0) {
                        // Do request
                        NetComWrapper networkWrapper = new NetComWrapper(AffectedShiftsActivity.this, AffectedShiftsActivity.this);
                        networkWrapper.mNetWrapper.setShowProgressDialog(true);
                        networkWrapper.getReplaceWithEmployees();
                    }
                    else {
                        getReplaceWithEmployees();
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views, looked up once per inflated view and reused by getView when
         * the view is recycled.
         */
        private class ViewHolder {
            v4_UserInput mReplaceTxt;
            BaseTextView mWeekDayTxt;
            BaseTextView mDateTxt;
            BaseTextView mTimeTxt;
            BaseTextView mAbsenceTimeTxtTitle;
            BaseTextView mAbsenceTimeTxt;
            BaseTextView mShiftTypeTxt;
        }
    }
}
