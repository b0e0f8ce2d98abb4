/*
 * Lets a user view and edit one employee's shifts, breaks and on-duty rows for one date, then
 * either save them through a chain of server checks or pass them to ShiftAssignOrSend to choose
 * employees. Loading runs as a fixed chain: an optional account fetch, then shifts, then view
 * settings, then break time codes, each started from the previous reply. Rows live in
 * mExtendedShifts, which EfficientAdapter draws and whose row listeners edit in place. Pickers
 * record the touched row in mPosition, and getLengthOfShift, showScheduleTypes and showShiftTypes
 * later write to that row. Saving sends stringForSaving through skill validation, then work-rule
 * validation, then the save itself.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Pickers.DeviceTimePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AccountHierarchy;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.BreakTimeCode;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.ExtendedShift;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.ScheduleType;
import se.peldalor.android.objects.SettingsEditShift;
import se.peldalor.android.objects.ShiftType;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * The activity is the listener for every NetComWrapper request it starts, so all wrapper replies
 * arrive in response() and are told apart there by mRequestType.
 */
public class EditShiftActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {
    /**
     * Request code for the ShiftAssignOrSend screen that the save button opens in the new-shift
     * flow; onActivityResult closes this screen when that screen returns RESULT_OK.
     */
    static final int REQUEST_CODE_SEARCH_EMPLOYEE = 1;
    private BaseTextView mName;
    private BaseTextView mDate;
    private ListView mListView;
    private EfficientAdapter mAdapter;
    private int mEmployeeId;
    private String mEmployeeName;
    /**
     * Date of the edited day, taken from the ActualDate extra or empty. It is sent with every load
     * and save request and is replaced when the user picks another date from the toolbar menu.
     */
    private String mActualDate;
    private int mShiftId;
    /**
     * Rows shown in the list, in display order. The adapter reads this field directly, so every
     * change must be followed by notifyDataSetChanged. response() replaces the whole Vector when
     * shifts are loaded.
     */
    private Vector<ExtendedShift> mExtendedShifts;
    /**
     * Scratch lists that the save button rebuilds just before shiftsAreOverlapping: rows that are
     * neither breaks nor on duty go here, and break rows that are not on duty go in the next
     * field.
     */
    private Vector<ExtendedShift> mExtendedShiftsWithoutBreaks;
    private Vector<ExtendedShift> mExtendedShiftsWithoutShifts;
    /**
     * Rows deleted from the list that had come from the server (mIsAdded false). stringForSaving
     * appends them after the live rows, so the server receives their deleted flag.
     */
    private Vector<ExtendedShift> mExtendedShiftsRemoved;
    private Vector<ScheduleType> mScheduleTypes;
    /**
     * Shift types cached per account id, or under the single key All when the user's mUAH is not
     * 1. GetShiftTypesForEditShiftView fills it and updateShiftType reads it.
     */
    private HashMap<String, Vector<ShiftType>> mShiftTypesMap;
    private Vector<BreakTimeCode> mBreakTimeCodes;
    private SettingsEditShift mSettings;
    /**
     * Index of the row whose picker or dialog was opened last, or -1 before any. getLengthOfShift,
     * showScheduleTypes and showShiftTypes write to this row and not to a passed position.
     */
    private int mPosition;
    private v4_ActionButton btnAction;
    /**
     * Account choices from GetEmployeeShiftAccounts. It stays an empty list when the user's mUAH
     * is not 1, because that fetch is then skipped.
     */
    private ArrayList<AccountHierarchy> mAccounts;
    /**
     * Intent flags read once in onCreate. mFromAvailableShifts adds the change-date entry to the
     * add menu. mFromCreateNewShiftsEmployees sends the rows to ShiftAssignOrSend instead of
     * saving. mFromEmptyCell only changes the title. mModifyOnDutyShifts unlocks on-duty rows.
     */
    private boolean mFromAvailableShifts = false;
    private boolean mFromCreateNewShiftsEmployees = false;
    private boolean mFromEmptyCell = false;
    private boolean mModifyOnDutyShifts = false;
    /**
     * Id of the single plus button put on the toolbar; ToolBarMenuListener opens the add menu only
     * for this id.
     */
    private final int TOOLBARMENUITEM_ADD = 1;

    /**
     * Provides a reference to the views for each data item
     * Provides access to all the views for a data item in a row (for the list)
     */
    private class ViewHolder
    {
        BaseTextView mRowTitle;

        /**
         * Each toggle sits inside a root layout. The roots are what get hidden or shown, while the
         * toggles themselves are only enabled or disabled.
         */
        LinearLayout mExtraShiftBoxRoot;
        ToggleButton mExtraShiftBox;

        LinearLayout mSubstituteShiftBoxRoot;
        ToggleButton mSubstituteShiftBox;

        v4_UserInput mFromTxt;
        v4_UserInput mToTxt;
        v4_UserInput mLengthTxt;
        v4_UserInput mShiftBreakTxt;

        /**
         * Two schedule inputs: the row's own schedule type, and the shift type's default schedule
         * type, which is shown beside it only when the two differ.
         */
        v4_UserInput mScheduleTxt;
        v4_UserInput mDefaultScheduleTxt;

        ImageButton mDeleteBtn;

        v4_UserInput mAccountSelected;
    }

    /**
     * Adapter over mExtendedShifts whose row listeners edit the ExtendedShift objects in place.
     * Every edit ends with notifyDataSetChanged, so getView binds the recycled rows again with the
     * new values.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is the number of shifts.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            // Reads the field at call time, so a Vector swapped in by response() is used on the
            // next redraw.
            return mExtendedShifts.size();
        }

        /**
         * Returns the shift at the given position.
         */
        public ExtendedShift getItem(int position) {
            return mExtendedShifts.get(position);
        }

        /**
         * The position is used as id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.editshift_item_bigscreen, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();

                holder.mRowTitle = convertView.findViewById(R.id.editshift_list_row_title);

                holder.mExtraShiftBoxRoot = convertView.findViewById(R.id.editshift_list_extrashift_root);
                holder.mSubstituteShiftBoxRoot = convertView.findViewById(R.id.editshift_list_substitute_root);

                holder.mExtraShiftBox = convertView.findViewById(R.id.editshift_list_extrashift);
                holder.mSubstituteShiftBox = convertView.findViewById(R.id.editshift_list_substitute);

                holder.mFromTxt = convertView.findViewById(R.id.editshift_list_from);
                holder.mToTxt = convertView.findViewById(R.id.editshift_list_to);

                holder.mLengthTxt = convertView.findViewById(R.id.editshift_list_length);
                holder.mShiftBreakTxt = convertView.findViewById(R.id.editshift_list_shiftbreaktype);

                holder.mScheduleTxt = convertView.findViewById(R.id.editshift_list_scheduletype);
                holder.mDefaultScheduleTxt = convertView.findViewById(R.id.editshift_list_default_scheduletype);

                holder.mDeleteBtn = convertView.findViewById(R.id.editshift_list_delete);
                holder.mAccountSelected = convertView.findViewById(R.id.editshift_list_account_selected);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row keeps whatever state the last row bound to it left behind, so every
            // branch below sets each property explicitly. Absence rows get a red background and
            // all other rows get white.
            if (mExtendedShifts.elementAt(position).mIsAbsence) {
                convertView.setBackgroundColor(0xffff0000);
            } else {
                convertView.setBackgroundColor(0xffffffff);
            }

            // Lent rows are read-only. On-duty rows are read-only unless mModifyOnDutyShifts is
            // set, and every other row is editable. For locked rows the delete button is hidden
            // rather than disabled. The listeners further down check absence and on-duty again
            // themselves.
            if (mExtendedShifts.elementAt(position).mIsLended) {
                holder.mExtraShiftBox.setEnabled(false);
                holder.mSubstituteShiftBox.setEnabled(false);

                holder.mFromTxt.setEnabled(false);
                holder.mToTxt.setEnabled(false);

                holder.mShiftBreakTxt.setEnabled(false);

                holder.mScheduleTxt.setEnabled(false);
                holder.mDefaultScheduleTxt.setEnabled(false);

                holder.mAccountSelected.setEnabled(false);

                holder.mDeleteBtn.setVisibility(View.INVISIBLE);
            } else {
                if (mExtendedShifts.elementAt(position).isOnDuty()) {
                    if (mModifyOnDutyShifts) {
                        holder.mExtraShiftBox.setEnabled(true);
                        holder.mSubstituteShiftBox.setEnabled(true);

                        holder.mFromTxt.setEnabled(true);
                        holder.mToTxt.setEnabled(true);

                        holder.mShiftBreakTxt.setEnabled(true);

                        holder.mScheduleTxt.setEnabled(true);
                        holder.mDefaultScheduleTxt.setEnabled(true);

                        holder.mAccountSelected.setEnabled(true);

                        holder.mDeleteBtn.setVisibility(View.VISIBLE);
                    } else {
                        holder.mExtraShiftBox.setEnabled(false);
                        holder.mSubstituteShiftBox.setEnabled(false);

                        holder.mFromTxt.setEnabled(false);
                        holder.mToTxt.setEnabled(false);

                        holder.mShiftBreakTxt.setEnabled(false);

                        holder.mScheduleTxt.setEnabled(false);
                        holder.mDefaultScheduleTxt.setEnabled(false);

                        holder.mAccountSelected.setEnabled(false);

                        holder.mDeleteBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.mExtraShiftBox.setEnabled(true);
                    holder.mSubstituteShiftBox.setEnabled(true);

                    holder.mFromTxt.setEnabled(true);
                    holder.mToTxt.setEnabled(true);

                    holder.mShiftBreakTxt.setEnabled(true);

                    holder.mScheduleTxt.setEnabled(true);
                    holder.mDefaultScheduleTxt.setEnabled(true);

                    holder.mAccountSelected.setEnabled(true);

                    holder.mDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            // Schedule types show only for non-break rows and only when settings allow them. The
            // default is shown in addition to the row's own type only when both are set and they
            // differ, for example default Day and chosen Night. In that case the default is struck
            // through unless multiple schedule types are allowed.
            if (mSettings.mUseScheduleTypes && !mExtendedShifts.elementAt(position).mIsBreak) {
                ExtendedShift shift = mExtendedShifts.elementAt(position);
                // Null names count as empty, so a missing name never triggers the two-line
                // display.
                String defaultSchedType = (shift.mShiftTypeScheduleTypeName == null) ? "" : shift.mShiftTypeScheduleTypeName;
                String schedType = (shift.mScheduleTypeName == null) ? "" : shift.mScheduleTypeName;
                holder.mScheduleTxt.setText(schedType);
                holder.mDefaultScheduleTxt.setText(defaultSchedType);
                holder.mScheduleTxt.setVisibility(View.VISIBLE);

                if (defaultSchedType.length() > 0 && schedType.length() > 0 && !defaultSchedType.equals(schedType)) {
                    //show default and overridden
                    holder.mScheduleTxt.setHint("");
                    holder.mDefaultScheduleTxt.setHint(getString(R.string.editshift_listview_schedule_types));
                    holder.mDefaultScheduleTxt.setVisibility(View.VISIBLE);
                    if (mSettings.mUseMultipleScheduleTypes) {
                        holder.mDefaultScheduleTxt.setStrikeThrough(false);
                    } else {
                        holder.mDefaultScheduleTxt.setStrikeThrough(true);
                    }
                } else {
                    holder.mScheduleTxt.setHint(getString(R.string.editshift_listview_schedule_types));
                    holder.mDefaultScheduleTxt.setHint("");
                    holder.mDefaultScheduleTxt.setVisibility(View.GONE);
                    holder.mDefaultScheduleTxt.setStrikeThrough(false);
                }
            } else {
                //hide schedule types, reset texts and hints
                holder.mScheduleTxt.setVisibility(View.GONE);
                holder.mDefaultScheduleTxt.setVisibility(View.GONE);
                holder.mDefaultScheduleTxt.setStrikeThrough(false);
                holder.mScheduleTxt.setHint(getString(R.string.editshift_listview_schedule_types));
                holder.mDefaultScheduleTxt.setHint("");
                holder.mScheduleTxt.setText("");
                holder.mDefaultScheduleTxt.setText("");
            }

            // getLengthOfShift can also rewrite the stop time of the row at mPosition when that
            // stop lies before the start or more than a day after it. Binding can therefore move a
            // stop time by one day for the row edited last.
            holder.mFromTxt.setText(DateUtil.lTimeFromDateStr(EditShiftActivity.this, mExtendedShifts.elementAt(position).mStartTime));
            holder.mToTxt.setText(DateUtil.lTimeFromDateStr(EditShiftActivity.this, mExtendedShifts.elementAt(position).mStopTime));
            holder.mLengthTxt.setText(getLengthOfShift(mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime));

            // Breaks hide the extra and substitute toggles and show a break time code in place of
            // a shift type. The time fields are set a second time here with the same values.
            if (mExtendedShifts.elementAt(position).mIsBreak) {
                //Shift is a break
                holder.mExtraShiftBoxRoot.setVisibility(View.GONE);
                holder.mSubstituteShiftBoxRoot.setVisibility(View.GONE);

                holder.mShiftBreakTxt.setHint(getString(R.string.editshift_listview_breaktype));
                holder.mShiftBreakTxt.setText(mExtendedShifts.elementAt(position).mTimeCodeBreakName);

                holder.mFromTxt.setText(DateUtil.lTimeFromDateStr(EditShiftActivity.this, mExtendedShifts.elementAt(position).mStartTime));
                holder.mToTxt.setText(DateUtil.lTimeFromDateStr(EditShiftActivity.this, mExtendedShifts.elementAt(position).mStopTime));
                holder.mLengthTxt.setText(getLengthOfShift(mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime));
                holder.mRowTitle.setText(getString(R.string.editshift_listview_break));
            } else {
                //Shift is no break
                holder.mShiftBreakTxt.setHint(getString(R.string.editshift_listview_shifttype));
                holder.mShiftBreakTxt.setText(mExtendedShifts.elementAt(position).mShiftTypeName);

                holder.mRowTitle.setText(getString(mExtendedShifts.elementAt(position).isOnDuty() ? R.string.editshift_listview_onduty : R.string.editshift_listview_shift));

                // Toggle listeners are attached again on every bind so that they capture this
                // row's position. Each click flips the flag on the model and redraws. On-duty rows
                // never show these toggles.
                if (mSettings != null && mSettings.mUseExtraShift && !mExtendedShifts.elementAt(position).isOnDuty()) {
                    holder.mExtraShiftBoxRoot.setVisibility(View.VISIBLE);
                    holder.mExtraShiftBox.setChecked(mExtendedShifts.elementAt(position).mIsExtraShift);

                    holder.mExtraShiftBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mExtendedShifts.elementAt(position).mIsExtraShift = !mExtendedShifts.elementAt(position).mIsExtraShift;
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.mExtraShiftBoxRoot.setVisibility(View.GONE);
                }

                if (mSettings != null && mSettings.mUseSubstituteShift && !mExtendedShifts.elementAt(position).isOnDuty()) {
                    holder.mSubstituteShiftBoxRoot.setVisibility(View.VISIBLE);
                    holder.mSubstituteShiftBox.setChecked(mExtendedShifts.elementAt(position).mIsSubStituteShift);

                    holder.mSubstituteShiftBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mExtendedShifts.elementAt(position).mIsSubStituteShift = !mExtendedShifts.elementAt(position).mIsSubStituteShift;
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.mSubstituteShiftBoxRoot.setVisibility(View.GONE);
                }
            }

            // The account field appears only when the user's mUAH is 1, settings and accounts are
            // present, and the row is neither a break nor on duty. Its text is the name of the
            // first account whose id equals the row's mSelectedAccountId, or empty when no account
            // matches.
            if (Data.getInstance().mUser.mUAH == 1 && mSettings != null && !mExtendedShifts.elementAt(position).mIsBreak && !mExtendedShifts.elementAt(position).isOnDuty()
                    && mAccounts != null) {
                holder.mAccountSelected.setVisibility(View.VISIBLE);
                holder.mAccountSelected.setHint(mSettings.mAccountDimName);

                String accountName = "";
                for (AccountHierarchy account : mAccounts) {
                    if (account.mId.equals(mExtendedShifts.elementAt(position).mSelectedAccountId)) {
                        accountName = account.mName;
                        break;
                    }
                }

                holder.mAccountSelected.setText(accountName);
            } else {
                holder.mAccountSelected.setVisibility(View.GONE);
            }
            // Start time picker. It opens on the row's current start, or on the current time when
            // the start cannot be parsed. Absence rows and locked on-duty rows ignore the tap,
            // which matches the enabled state set above.
            holder.mFromTxt.setListener(() -> {
                if (!mExtendedShifts.elementAt(position).mIsAbsence &&
                    (!mExtendedShifts.elementAt(position).isOnDuty() ||
                    mModifyOnDutyShifts)) {
                    // mPosition must be set before the picker returns, because getLengthOfShift
                    // writes the adjusted stop time to the row at mPosition.
                    mPosition = position;
                    Date currentFrom = DateUtil.parseDateStringToDate(
                            EditShiftActivity.this, mExtendedShifts.elementAt(position).mStartTime);
                    if (currentFrom == null) {
                        currentFrom = new Date();
                    }
                    final GregorianCalendar currentFromCal = new GregorianCalendar();
                    currentFromCal.setTime(currentFrom);
                    DeviceTimePicker tpDialog =
                            new DeviceTimePicker(EditShiftActivity.this, new DeviceTimePicker.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(int i, int i1) {
                                    // Only hour and minute are replaced, so the start keeps its
                                    // original date. A stop that now falls before the start is
                                    // moved forward one day by getLengthOfShift.
                                    currentFromCal.set(GregorianCalendar.HOUR_OF_DAY, i);
                                    currentFromCal.set(GregorianCalendar.MINUTE, i1);

                                    // The old length is measured before the start is overwritten,
                                    // so a changed break length can be detected below.
                                    int oldTimeMinutes = DateUtil.getMinutesBetweenDateTimeStrings(EditShiftActivity.this,
                                            mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime);

                                    mExtendedShifts.elementAt(position).mStartTime =
                                            DateUtil.dateTimeFromDate(currentFromCal.getTime());
                                    // The returned text is discarded; the call is made only so
                                    // that the stop time of the row at mPosition gets adjusted.
                                    // Example: a new start of 22:00 with a stop of 06:00 on the
                                    // same day gives minus 960 minutes, so the stop moves to the
                                    // next day and the length becomes 480 minutes.
                                    getLengthOfShift(mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime);

                                    int newTimeMinutes = DateUtil.getMinutesBetweenDateTimeStrings(EditShiftActivity.this,
                                            mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime);

                                    // A break whose length changed loses its time code, and then
                                    // takes the first code whose mMinutes text equals the new
                                    // length. For example, a break stretched from 30 to 45 minutes
                                    // picks a code with mMinutes 45. If no code matches, it is
                                    // left with id -1 and an empty name.
                                    if (mExtendedShifts.elementAt(position).mIsBreak && newTimeMinutes != oldTimeMinutes) {
                                        //length of break did change, we take it as the selected break is not valid anymore.
                                        mExtendedShifts.elementAt(position).mTimeCodeBreakId = -1;
                                        mExtendedShifts.elementAt(position).mTimeCodeBreakName = "";
                                        //select new break
                                        if (mBreakTimeCodes != null) {
                                            for (BreakTimeCode c : mBreakTimeCodes) {
                                                if (String.valueOf(newTimeMinutes).equals(c.mMinutes)) {
                                                    mExtendedShifts.elementAt(position).mTimeCodeBreakId = c.mTimeCodeId;
                                                    mExtendedShifts.elementAt(position).mTimeCodeBreakName = c.mName;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    mAdapter.notifyDataSetChanged();
                                }
                            }, currentFromCal.get(GregorianCalendar.HOUR_OF_DAY),
                                    currentFromCal.get(GregorianCalendar.MINUTE));
                    tpDialog.show();
                }
            });
            // Stop time picker with the same rules as the start picker. It replaces only the
            // stop's hour and minute, so a stop set earlier than the start is pushed to the next
            // day by getLengthOfShift.
            holder.mToTxt.setListener(new v4_UserInput.TextInputListener() {
                @Override
                public void showOptions() {
                    if (!mExtendedShifts.elementAt(position).mIsAbsence &&
                            (!mExtendedShifts.elementAt(position).isOnDuty() ||
                                    mModifyOnDutyShifts)) {
                        mPosition = position;
                        Date currentTo = DateUtil.parseDateStringToDate(
                                EditShiftActivity.this, mExtendedShifts.elementAt(position).mStopTime);
                        if (currentTo == null) {
                            currentTo = new Date();
                        }
                        final GregorianCalendar currentToCal = new GregorianCalendar();
                        currentToCal.setTime(currentTo);
                        DeviceTimePicker tpDialog =
                                new DeviceTimePicker(EditShiftActivity.this, (i, i1) -> {
                                    currentToCal.set(GregorianCalendar.HOUR_OF_DAY, i);
                                    currentToCal.set(GregorianCalendar.MINUTE, i1);

                                    // Length before the change, compared with the new length below
                                    // to decide whether the break code still fits.
                                    int oldTimeMinutes = DateUtil.getMinutesBetweenDateTimeStrings(EditShiftActivity.this,
                                            mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime);

                                    mExtendedShifts.elementAt(position).mStopTime =
                                            DateUtil.dateTimeFromDate(currentToCal.getTime());
                                    getLengthOfShift(mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime);

                                    int newTimeMinutes = DateUtil.getMinutesBetweenDateTimeStrings(EditShiftActivity.this,
                                            mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime);

                                    if (mExtendedShifts.elementAt(position).mIsBreak && newTimeMinutes != oldTimeMinutes) {
                                        //length of break did change, we take it as the selected break is not valid anymore.
                                        mExtendedShifts.elementAt(position).mTimeCodeBreakId = -1;
                                        mExtendedShifts.elementAt(position).mTimeCodeBreakName = "";
                                        //select new break
                                        if (mBreakTimeCodes != null) {
                                            for (BreakTimeCode c : mBreakTimeCodes) {
                                                if (String.valueOf(newTimeMinutes).equals(c.mMinutes)) {
                                                    mExtendedShifts.elementAt(position).mTimeCodeBreakId = c.mTimeCodeId;
                                                    mExtendedShifts.elementAt(position).mTimeCodeBreakName = c.mName;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    mAdapter.notifyDataSetChanged();
                                }, currentToCal.get(GregorianCalendar.HOUR_OF_DAY),
                                        currentToCal.get(GregorianCalendar.MINUTE));
                        tpDialog.show();
                    }
                }
            });
            // Account picker. It lists account names in mAccounts order and opens nothing when the
            // list is empty. Locked on-duty rows ignore the tap, but absence rows are not excluded
            // here.
            holder.mAccountSelected.setListener(() -> {
                if (mExtendedShifts.elementAt(position).isOnDuty() &&
                        !mModifyOnDutyShifts) {
                    return;
                }
                mPosition = position;
                CharSequence [] accounts = null;
                if (mAccounts.size() > 0) {
                    accounts = new CharSequence[mAccounts.size()];
                    for (int i = 0; i < mAccounts.size(); i++) {
                        accounts[i] = mAccounts.get(i).mName;
                    }
                }

                if (accounts != null && accounts.length > 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(EditShiftActivity.this);
                    builder.setTitle("");
                    final CharSequence[] items = accounts;
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The choice is matched back by name, so when two accounts share a
                            // name the first one in the list wins. updateShiftType then checks the
                            // row's shift type against the new account's types, loading them first
                            // when they are not cached, and clears the shift type when it is not
                            // offered.
                            String selectedAccount = items[item].toString();
                            for (AccountHierarchy account : mAccounts) {
                                if (account.mName.equals(selectedAccount)) {
                                    mExtendedShifts.elementAt(position).mSelectedAccountId = account.mId;
                                    mAdapter.notifyDataSetChanged();
                                    updateShiftType(false, position, true);
                                    break;
                                }
                            }
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // Break rows pick a break time code. Other rows open the shift type list for the row's
            // account through updateShiftType, which may first load that list from the server.
            holder.mShiftBreakTxt.setListener(() -> {
                if (!mExtendedShifts.elementAt(position).mIsAbsence &&
                        (!mExtendedShifts.elementAt(position).isOnDuty() ||
                                mModifyOnDutyShifts)) {
                    mPosition = position;
                    if (mExtendedShifts.elementAt(position).mIsBreak) {
                        CharSequence[] s = null;
                        if (mBreakTimeCodes.size() > 0) {
                            s = new CharSequence[mBreakTimeCodes.size()];
                            for (int j = 0; j < mBreakTimeCodes.size(); j++)
                                s[j] = mBreakTimeCodes.get(j).mName;
                        }
                        if (s != null && s.length > 0) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(EditShiftActivity.this);
                            builder.setTitle("");
                            final CharSequence[] items = s;
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    // Matching is by name, so the first code with the chosen name
                                    // is used.
                                    String selectedBreak = items[item].toString();
                                    for (int i = 0; i < mBreakTimeCodes.size(); i++) {
                                        BreakTimeCode breakCode = mBreakTimeCodes.get(i);

                                        if (breakCode.mName.equals(selectedBreak)) {
                                            mExtendedShifts.elementAt(position).mTimeCodeBreakId = breakCode.mTimeCodeId;
                                            mExtendedShifts.elementAt(position).mTimeCodeBreakName = breakCode.mName;
                                            //check if the length is the same
                                            int newTimeMinutes = DateUtil.getMinutesBetweenDateTimeStrings(EditShiftActivity.this,
                                                    mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime);
                                            // When the code's mMinutes differs from the current
                                            // length, the stop is moved to the start plus that
                                            // many minutes; for example, a start of 12:00 and a
                                            // 30-minute code give a stop of 12:30. The stop is
                                            // left as it is when the start cannot be parsed.
                                            if (! String.valueOf(newTimeMinutes).equals(breakCode.mMinutes) ) {
                                                //adjust the stop time to the length of the selected break
                                                Date currentFrom = DateUtil.parseDateStringToDate(
                                                        EditShiftActivity.this, mExtendedShifts.elementAt(position).mStartTime);
                                                if (currentFrom != null) {
                                                    // This is the same entry as breakCode. Its mMinutes
                                                    // is parsed as an integer here and multiplied by
                                                    // 60000 to get milliseconds.
                                                    int minutes = Integer.parseInt(mBreakTimeCodes.elementAt(i).mMinutes);
                                                    Date currentTo = new Date(currentFrom.getTime() + (minutes * 60000));
                                                    mExtendedShifts.elementAt(position).mStopTime =
                                                            DateUtil.dateTimeFromDate(currentTo);
                                                }
                                            }
                                            mAdapter.notifyDataSetChanged();

                                            break;
                                        }
                                    }
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        //update the shift type
                        updateShiftType(true, position, true);
                    }
                }
            });
            // Schedule type picker. It shows the cached list when that list has entries; otherwise
            // it fetches schedule types and lets response() open the dialog for the row at
            // mPosition once they arrive.
            holder.mScheduleTxt.setListener(new v4_UserInput.TextInputListener() {
                @Override
                public void showOptions() {
                    if (!mExtendedShifts.elementAt(position).mIsAbsence &&
                        (!mExtendedShifts.elementAt(position).isOnDuty() ||
                                mModifyOnDutyShifts)) {
                        mPosition = position;
                        if (mScheduleTypes != null && mScheduleTypes.size() != 0) {
                            showScheduleTypes();
                        } else {
                            NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                            n.mNetWrapper.setShowProgressDialog(true);
                            n.getScheduleTypes();
                        }
                    }
                }
            });
            // Delete marks the row as deleted and keeps it in mExtendedShiftsRemoved only when it
            // came from the server; a row added in this session is simply dropped. The loop only
            // decides whether the removal runs, and the element removed is always the one at
            // position, whichever i matched.
            holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!mExtendedShifts.elementAt(position).mIsAbsence &&
                            (!mExtendedShifts.elementAt(position).isOnDuty() ||
                                    mModifyOnDutyShifts)) {

                        //delete shift
                        mExtendedShifts.elementAt(position).mIsDeleted = true;
                        if (!mExtendedShifts.elementAt(position).mIsAdded) {
                            mExtendedShiftsRemoved.add(mExtendedShifts.elementAt(position));
                        }

                        for (int i = 0; i < mExtendedShifts.size(); i++) {
                            if (mExtendedShifts.elementAt(position).mId ==
                                    mExtendedShifts.elementAt(i).mId) {
                                mExtendedShifts.removeElementAt(position);
                                break;
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Loads the employee's accounts for mActualDate and, on success, moves on to the shift load.
     * It is used only when the user's mUAH is 1. A null user gives a null response, which is
     * reported as a generic error.
     */
    private class GetEmployeeShiftAccounts extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        protected void onPreExecute() {
            // The progress dialog is shown before the request and dismissed in onPostExecute.
            mProgress = Utility.createProgressDialog(EditShiftActivity.this, "", false, false);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... args) {
            NetCom netCom = null;
            if (Data.getInstance().mUser != null) {
                netCom = new NetCom(EditShiftActivity.this);
                return netCom.getEmployeeShiftAccounts(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId, mActualDate);
            }
            return null;
        }

        protected void onPostExecute(NetComResponse response) {
            // Returns before dismissing the progress dialog once the activity's mDestroyed flag is
            // set, so no views are touched after destruction.
            if (mDestroyed) return;
            mProgress.dismiss();
            if (response == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            } else {
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    // Accounts are in place before the shifts arrive, because addShiftInList
                    // preselects an account from mAccounts and the adapter shows account names.
                    mAccounts = (ArrayList<AccountHierarchy>)response.mResponseObject;

                    NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                    n.mNetWrapper.setShowProgressDialog(true);
                    // mShiftId, mEmployeeId and mActualDate select the shifts to load; the reply
                    // comes back in response() as GET_SHIFTS_ADMIN.
                    n.getShiftsAdmin(mShiftId, mEmployeeId, mActualDate);
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK){
                    Toast.makeText(getApplicationContext(), getString(R.string.generic_network_error), Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT){
                    Utility.openLoginSelection(EditShiftActivity.this);
                } else {
                    // A non-empty server text is shown as it is; an empty one falls back to the
                    // generic network error text.
                    if (!response.mResponseText.equals("")){
                        Toast.makeText(getApplicationContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.generic_network_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Fetches shift types for one account, stores them in mShiftTypesMap and runs updateShiftType
     * again for the row with tryLoad false, so a still-missing entry cannot start another fetch.
     * Its own mPosition field hides the activity's mPosition inside this class.
     */
    private class GetShiftTypesForEditShiftView extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;
        private int mPosition;
        private boolean mUserAction;
        private String mAccountId;

        public GetShiftTypesForEditShiftView(boolean userAction, int position) {
            this(userAction, position, null);
        }

        /**
         * accountId may be null; the two-argument constructor is the one used when the user's mUAH
         * is not 1.
         */
        public GetShiftTypesForEditShiftView(boolean userAction, int position, String accountId) {
            mUserAction = userAction;
            mPosition = position;
            mAccountId = accountId;
        }

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditShiftActivity.this, "", false, false);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... args) {
            NetCom netCom = null;
            if (Data.getInstance().mUser != null) {
                netCom = new NetCom(EditShiftActivity.this);
                return netCom.getShiftTypesForEditShiftView(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mAccountId);
            }
            return null;
        }

        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) return;
            mProgress.dismiss();
            if (response == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            } else {
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    Vector<ShiftType> shiftTypes = (Vector<ShiftType>)response.mResponseObject;
                    // An empty or missing list is not cached, so the next updateShiftType with
                    // tryLoad set for that account starts another fetch.
                    if (shiftTypes == null || shiftTypes.size() == 0) {
                        return;
                    }
                    if (mShiftTypesMap == null) {
                        mShiftTypesMap = new HashMap<>();
                    }

                    // The key must follow the same rule as updateShiftType, which is the account
                    // id when mUAH is 1 and All otherwise; otherwise the cached list would never
                    // be found.
                    String account = (Data.getInstance().mUser.mUAH == 1) ? mAccountId : "All";

                    mShiftTypesMap.put(account, shiftTypes);
                    // mUserAction is the original request's flag. True shows the list, and false
                    // checks the row's current shift type against it.
                    updateShiftType(mUserAction, mPosition, false);
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK){
                    Toast.makeText(getApplicationContext(), getString(R.string.generic_network_error), Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT){
                    Utility.openLoginSelection(EditShiftActivity.this);
                } else {
                    if (!response.mResponseText.equals("")){
                        Toast.makeText(getApplicationContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.generic_network_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.editshift_bigscreen);
        setChildContext(this);

        ArrayList<ToolbarMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_ADD, R.drawable.btn_plus_white));

        setToolbarMenuItems(menuItems);

        setOnToolbarMenuItemClickListener(
                new ToolBarMenuListener()
        );

        mListView = findViewById(R.id.editshift_listview);
        mDate = findViewById(R.id.editshift_txtview_date);
        mName = findViewById(R.id.editshift_txtview_name);
        btnAction = findViewById(R.id.save_btn);

        // All collections are created before any request starts, so the adapter and listeners can
        // read them while the first loads are still running. mSettings is a default
        // SettingsEditShift until the settings reply replaces it.
        mAdapter = new EfficientAdapter(this);
        mExtendedShifts = new Vector<>();
        mExtendedShiftsWithoutBreaks = new Vector<>();
        mExtendedShiftsWithoutShifts = new Vector<>();
        mExtendedShiftsRemoved = new Vector<>();
        mBreakTimeCodes = new Vector<>();
        mScheduleTypes = new Vector<>();
        mShiftTypesMap = new HashMap<>();
        mSettings = new SettingsEditShift();
        mPosition = -1;

        mAccounts = new ArrayList<>();

        Bundle extras = getIntent().getExtras();

        // Missing extras fall back to 0, an empty string or false, so a missing EmpId or ShiftId
        // is sent to the server as 0.
        mEmployeeId = (extras != null && extras.containsKey("EmpId")) ? extras.getInt("EmpId") : 0;
        mActualDate = (extras != null && extras.containsKey("ActualDate")) ? extras.getString("ActualDate") : "";
        mEmployeeName = (extras != null && extras.containsKey("EmployeeName")) ? extras.getString("EmployeeName") : "";
        mShiftId = (extras != null && extras.containsKey("ShiftId")) ? extras.getInt("ShiftId") : 0;
        mFromAvailableShifts = (extras != null && extras.containsKey("FromAvailableShifts")) ? extras.getBoolean("FromAvailableShifts") : false;

        mFromCreateNewShiftsEmployees = (extras != null && extras.containsKey("is_new_shift")) ? extras.getBoolean("is_new_shift") : false;
        mFromEmptyCell = (extras != null && extras.containsKey("is_shift_empty_cell")) ? extras.getBoolean("is_shift_empty_cell") : false;
        mModifyOnDutyShifts = (extras != null && extras.containsKey("ModifyOnDutyShifts")) && extras.getBoolean("ModifyOnDutyShifts");

        // The new-shift flow relabels the save button, since that button leads to employee
        // selection instead of saving.
        if (mFromCreateNewShiftsEmployees) {
            setToolbarTitle(getString(R.string.new_shift_title));
            btnAction.setText(getResources().getString(R.string.select_employees));
        } else if (mFromEmptyCell){
            setToolbarTitle(getString(R.string.new_shift_title));
        } else {
            setToolbarTitle(getString(R.string.editshift_title));
        }

        // The header shows the day with its date, and the name line is hidden when no name was
        // passed.
        mDate.setText(DateUtil.lDayWithDateFromDateStr(this, mActualDate));

        mName.setText(mEmployeeName);
        mName.setVisibility(TextUtils.isEmpty(mEmployeeName) ? View.GONE : View.VISIBLE);

        mListView.setAdapter(mAdapter);

        // Save button. Both branches rebuild the overlap scratch lists and reject overlapping
        // rows. They then check that non-break rows have a shift type when settings make it
        // mandatory and, when the user's mUAH is 1, that they have an account. On-duty rows are
        // left out of the overlap lists but still take part in the shift type and account checks.
        btnAction.setListener(() -> {
            if (mFromCreateNewShiftsEmployees) {
                //no validation of skills here, validate skill if user is saving edit shift data
                mExtendedShiftsWithoutBreaks.removeAllElements();
                for (int i = 0; i < mExtendedShifts.size(); i++) {
                    if (!mExtendedShifts.elementAt(i).mIsBreak && !mExtendedShifts.elementAt(i).isOnDuty()) {
                        mExtendedShiftsWithoutBreaks.add(mExtendedShifts.elementAt(i));
                    }
                }

                mExtendedShiftsWithoutShifts.removeAllElements();
                for (int i = 0; i < mExtendedShifts.size(); i++) {
                    if (mExtendedShifts.elementAt(i).mIsBreak && !mExtendedShifts.elementAt(i).isOnDuty()) {
                        mExtendedShiftsWithoutShifts.add(mExtendedShifts.elementAt(i));
                    }
                }

                if (!shiftsAreOverlapping()) {
                    // The shift type check is reported before the account check, so a row missing
                    // both shows only the shift type message.
                    if (mSettings.mShiftTypeIsMandatory) {
                        boolean missingShiftType = false;
                        // A shift type id of 0 means none was chosen; breaks need no shift type.
                        for (int i = 0; i < mExtendedShifts.size(); i++) {
                            if (mExtendedShifts.elementAt(i).mShiftTypeId == 0 &&
                                    !mExtendedShifts.elementAt(i).mIsBreak) {
                                missingShiftType = true;
                                break;
                            }
                        }

                        boolean missingAccount = false;
                        if (Data.getInstance().mUser.mUAH == 1) {
                            for (ExtendedShift s : mExtendedShifts) {
                                if (!s.mIsBreak) {
                                    if (s.mSelectedAccountId == null || s.mSelectedAccountId.equals("")) {
                                        missingAccount = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (missingShiftType) {
                            Toast.makeText(EditShiftActivity.this, R.string.editshift_toast_missing_shifttype, Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (missingAccount) {
                            Toast.makeText(EditShiftActivity.this, getString(R.string.editshift_account_required) + " " + mSettings.mAccountDimName, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The rows are copied into an ArrayList and passed as the list extra,
                        // together with settings flags, accounts, the account prompt and the date.
                        // ShiftAssignOrSend returns its result to onActivityResult under
                        // REQUEST_CODE_SEARCH_EMPLOYEE.
                        ArrayList<ExtendedShift> tmpArrayList = new ArrayList<>(mExtendedShifts);
                        Intent selectEmployees = new Intent(EditShiftActivity.this, ShiftAssignOrSend.class);
                        selectEmployees.putExtra("ShiftId", mShiftId);
                        selectEmployees.putExtra("send_request_type", false);
                        selectEmployees.putExtra("assign_request_type", false);
                        selectEmployees.putExtra("from_edit_shift", true);
                        selectEmployees.putExtra("list", tmpArrayList);
                        selectEmployees.putExtra("use_extra_shift", (mSettings != null && mSettings.mUseExtraShift));
                        selectEmployees.putExtra("use_substitute_shift", (mSettings != null && mSettings.mUseSubstituteShift));
                        selectEmployees.putExtra("use_multiple_schedule_types", mSettings != null && mSettings.mUseMultipleScheduleTypes);
                        if (mAccounts != null) {
                            selectEmployees.putExtra("accounthierarchy", mAccounts);
                        }
                        if (mSettings != null && mSettings.mAccountDimName != null) {
                            selectEmployees.putExtra("accountprompt", mSettings.mAccountDimName);
                        }

                        selectEmployees.putExtra("ActualDate", mActualDate);
                        selectEmployees.putExtra(CreateShiftSelectedEmployee.SCHEDULE_TYPE_PERMISSION, mSettings.mUseScheduleTypes);
                        startActivityForResult(selectEmployees, EditShiftActivity.REQUEST_CODE_SEARCH_EMPLOYEE);
                    } else {
                        // Without mandatory shift types, only the account requirement is checked
                        // before moving on.
                        boolean missingAccount = false;
                        if (Data.getInstance().mUser.mUAH == 1) {
                            for (ExtendedShift s : mExtendedShifts) {
                                if (!s.mIsBreak) {
                                    if (s.mSelectedAccountId == null || s.mSelectedAccountId.equals("")) {
                                        missingAccount = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (missingAccount) {
                            Toast.makeText(EditShiftActivity.this, getString(R.string.editshift_account_required) + " " + mSettings.mAccountDimName, Toast.LENGTH_LONG).show();
                        } else {
                            ArrayList<ExtendedShift> tmpArrayList = new ArrayList<>(mExtendedShifts);
                            Intent selectEmployees = new Intent(EditShiftActivity.this, ShiftAssignOrSend.class);
                            selectEmployees.putExtra("ShiftId", mShiftId);
                            selectEmployees.putExtra("send_request_type", false);
                            selectEmployees.putExtra("assign_request_type", false);
                            selectEmployees.putExtra("from_edit_shift", true);
                            selectEmployees.putExtra("list", tmpArrayList);
                            selectEmployees.putExtra("use_extra_shift", (mSettings != null && mSettings.mUseExtraShift));
                            selectEmployees.putExtra("use_substitute_shift", (mSettings != null && mSettings.mUseSubstituteShift));
                            selectEmployees.putExtra("use_multiple_schedule_types", mSettings != null && mSettings.mUseMultipleScheduleTypes);
                            if (mAccounts != null) {
                                selectEmployees.putExtra("accounthierarchy", mAccounts);
                            }
                            if (mSettings != null && mSettings.mAccountDimName != null) {
                                selectEmployees.putExtra("accountprompt", mSettings.mAccountDimName);
                            }

                            selectEmployees.putExtra("ActualDate", mActualDate);
                            selectEmployees.putExtra(CreateShiftSelectedEmployee.SCHEDULE_TYPE_PERMISSION, mSettings.mUseScheduleTypes);
                            startActivityForResult(selectEmployees, EditShiftActivity.REQUEST_CODE_SEARCH_EMPLOYEE);
                        }
                    }
                } else {
                    Toast.makeText(EditShiftActivity.this, R.string.editshift_toast_overlapping_shifts, Toast.LENGTH_LONG).show();
                }
            } else {
                // Edit flow. It uses the same validation as the branch above, after which saving
                // starts with the skill validation request. response() then continues with work
                // rules and the final save.
                mExtendedShiftsWithoutBreaks.removeAllElements();
                for (int i = 0; i < mExtendedShifts.size(); i++) {
                    if (!mExtendedShifts.elementAt(i).mIsBreak && !mExtendedShifts.elementAt(i).isOnDuty()) {
                        mExtendedShiftsWithoutBreaks.add(mExtendedShifts.elementAt(i));
                    }
                }

                mExtendedShiftsWithoutShifts.removeAllElements();
                for (int i = 0; i < mExtendedShifts.size(); i++) {
                    if (mExtendedShifts.elementAt(i).mIsBreak && !mExtendedShifts.elementAt(i).isOnDuty()) {
                        mExtendedShiftsWithoutShifts.add(mExtendedShifts.elementAt(i));
                    }
                }

                if (!shiftsAreOverlapping()) {
                    if (mSettings.mShiftTypeIsMandatory) {
                        boolean missingShiftType = false;
                        for (int i = 0; i < mExtendedShifts.size(); i++) {
                            if (mExtendedShifts.elementAt(i).mShiftTypeId == 0 &&
                                    !mExtendedShifts.elementAt(i).mIsBreak) {
                                missingShiftType = true;
                                break;
                            }
                        }

                        boolean missingAccount = false;
                        if (Data.getInstance().mUser.mUAH == 1) {
                            for (ExtendedShift s : mExtendedShifts) {
                                if (!s.mIsBreak) {
                                    if (s.mSelectedAccountId == null || s.mSelectedAccountId.equals("")) {
                                        missingAccount = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (missingShiftType) {
                            Toast.makeText(EditShiftActivity.this, R.string.editshift_toast_missing_shifttype, Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (missingAccount) {
                            Toast.makeText(EditShiftActivity.this, getString(R.string.editshift_account_required) + " " + mSettings.mAccountDimName, Toast.LENGTH_LONG).show();
                            return;
                        }

                        NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                        n.mNetWrapper.setShowProgressDialog(true);
                        // stringForSaving is built here from the current rows, and built again for
                        // each later step of the save chain.
                        n.saveShiftsValidateSkills(mEmployeeId, mActualDate, stringForSaving());

                    } else {
                        boolean missingAccount = false;
                        if (Data.getInstance().mUser.mUAH == 1) {
                            for (ExtendedShift s : mExtendedShifts) {
                                if (!s.mIsBreak) {
                                    if (s.mSelectedAccountId == null || s.mSelectedAccountId.equals("")) {
                                        missingAccount = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (missingAccount) {
                            Toast.makeText(EditShiftActivity.this, getString(R.string.editshift_account_required) + " " + mSettings.mAccountDimName, Toast.LENGTH_LONG).show();
                        } else {
                            NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                            n.mNetWrapper.setShowProgressDialog(true);
                            n.saveShiftsValidateSkills(mEmployeeId, mActualDate, stringForSaving());
                        }
                    }
                } else {
                    Toast.makeText(EditShiftActivity.this, R.string.editshift_toast_overlapping_shifts, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Start of the load chain. With mUAH 1, accounts are fetched first and the shift load
        // follows from their reply; otherwise shifts are requested directly.
        if (Data.getInstance().mUser.mUAH == 1) {
            new GetEmployeeShiftAccounts().executeWithFreshToken(EditShiftActivity.this, new Integer[0]);
        } else {
            NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
            n.mNetWrapper.setShowProgressDialog(true);
            n.getShiftsAdmin(mShiftId, mEmployeeId, mActualDate);
        }
    }

    /**
     * Only RESULT_OK from the employee selection screen closes this screen. In the new-shift flow
     * the OK is passed on to the caller; in other flows no result is set here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SEARCH_EMPLOYEE:
                if (resultCode == RESULT_OK) {
                    if (mFromCreateNewShiftsEmployees) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles every NetComWrapper reply. Success replies are told apart by mRequestType, and
     * several of them start the next request. The load order is therefore shifts, view settings,
     * break codes, and the save order is skills, work rules, save.
     */
    public void response(NetComWrapperResponse response) {
        if(mDestroyed) return;
        if(response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            if(response.mRequestType == NetComWrapper.RequestType.GET_SHIFTS_ADMIN) {
                // The loaded Vector replaces the list object itself. A day without shifts starts
                // with one blank shift, so the user has a row to edit.
                mExtendedShifts = (Vector<ExtendedShift>)response.mResponseObject;
                if (mExtendedShifts.size() <= 0) {
                    addShiftInList(false, false);
                }

                NetComWrapper n = new NetComWrapper(EditShiftActivity.this, this);
                n.mNetWrapper.setShowProgressDialog(true);
                // Settings are requested only after shifts, so rows are drawn with default
                // settings until this reply arrives.
                n.getEditShiftsViewSettings();
            } else if(response.mRequestType == NetComWrapper.RequestType.GET_EDIT_SHIFTS_VIEW_SETTINGS) {
                mSettings = (SettingsEditShift)response.mResponseObject;

                NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                n.mNetWrapper.setShowProgressDialog(true);
                n.getBreakTimeCodes(mEmployeeId, mActualDate);
            } else if(response.mRequestType == NetComWrapper.RequestType.GET_BREAK_TIME_CODES) {
                mBreakTimeCodes = (Vector<BreakTimeCode>)response.mResponseObject;
                // Break codes are the last step of the load chain; this redraw shows the rows with
                // both settings and break codes in place.
                mAdapter.notifyDataSetChanged();
            } else if(response.mRequestType == NetComWrapper.RequestType.GET_SCHEDULE_TYPES) {
                mScheduleTypes = (Vector<ScheduleType>)response.mResponseObject;
                // The dialog opens for the row at mPosition, which the schedule field listener
                // that started this request had set.
                showScheduleTypes();
            } else if(response.mRequestType == NetComWrapper.RequestType.SAVE_SHIFTS_VALIDATE_SKILLS) {
                // A non-empty mErrorMessage stops the chain with an OK-only dialog. Otherwise
                // success moves on to work-rule validation. A failure either offers OK to continue
                // anyway when mCanOverride is set, or only shows the message.
                MessageBox m = (MessageBox)response.mResponseObject;
                if(!m.mErrorMessage.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(m.mTitle);
                    builder.setMessage(m.mErrorMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.show();
                } else if(m.mSuccess) {
                    NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                    n.mNetWrapper.setShowProgressDialog(true);
                    n.saveShiftsValidateWorkRules(mEmployeeId, mActualDate, stringForSaving());
                } else {
                    if (m.mCanOverride) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(m.mTitle);
                        builder.setMessage(m.mMessage);
                        builder.setPositiveButton(getString(R.string.generic_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                                        n.mNetWrapper.setShowProgressDialog(true);
                                        n.saveShiftsValidateWorkRules(mEmployeeId, mActualDate, stringForSaving());
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(m.mTitle);
                        builder.setMessage(m.mMessage);
                        builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        builder.show();
                    }
                }
            } else if(response.mRequestType == NetComWrapper.RequestType.SAVE_SHIFTS_VALIDATE_WORK_RULES) {
                // Same decision table as the skill step, except that continuing here sends the
                // final saveShiftsAdmin request.
                MessageBox m = (MessageBox)response.mResponseObject;
                if(!m.mErrorMessage.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(m.mTitle);
                    builder.setMessage(m.mErrorMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.show();
                } else if(m.mSuccess) {
                    NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                    n.mNetWrapper.setShowProgressDialog(true);
                    n.saveShiftsAdmin(mEmployeeId, mActualDate, stringForSaving());
                } else {
                    if (m.mCanOverride) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(m.mTitle);
                        builder.setMessage(m.mMessage);
                        builder.setPositiveButton(getString(R.string.generic_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                                        n.mNetWrapper.setShowProgressDialog(true);
                                        n.saveShiftsAdmin(mEmployeeId, mActualDate, stringForSaving());
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(m.mTitle);
                        builder.setMessage(m.mMessage);
                        builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        builder.show();
                    }
                }
            } else if(response.mRequestType == NetComWrapper.RequestType.SAVE_SHIFTS_ADMIN) {
                // The save finished. The new-shift flow reports RESULT_OK to its caller, and then
                // the screen closes.
                if (mFromCreateNewShiftsEmployees) {
                    setResult(RESULT_OK);
                }
                Toast.makeText(EditShiftActivity.this, R.string.editshift_toast_edited_shift, Toast.LENGTH_LONG).show();
                finish();
            }
        } else if(response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            Utility.openLoginSelection(EditShiftActivity.this);
        } else if(!response.mErrorMessage.equals("")){
            Toast.makeText(this, response.mErrorMessage, Toast.LENGTH_LONG).show();
        } else if(response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK){
            Toast.makeText(this, getString(R.string.generic_networkerror), Toast.LENGTH_SHORT).show();
        } else if(response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE){
            Toast.makeText(this, getString(R.string.generic_loading_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists schedule type names and writes the chosen type's id and name to the row at mPosition,
     * which the schedule field listener set before this runs. An empty list opens no dialog. The
     * choice is matched back by name, so a duplicate name picks the first entry.
     */
    private void showScheduleTypes(){
        CharSequence[] scheduletypes = null;
        if (mScheduleTypes.size() > 0) {
            scheduletypes = new CharSequence[mScheduleTypes.size()];
            for (int j = 0; j < mScheduleTypes.size(); j++)
                scheduletypes[j] = mScheduleTypes.get(j).mName;
        }
        if(scheduletypes != null && scheduletypes.length > 0){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            final CharSequence[] items = scheduletypes;
            builder.setItems(scheduletypes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String selectedScheduleType = items[item].toString();
                    for (int i = 0; i < mScheduleTypes.size(); i++) {
                        if (mScheduleTypes.get(i).mName.equals(selectedScheduleType)) {
                            mExtendedShifts.elementAt(mPosition).mScheduleTypeId = mScheduleTypes.get(i).mScheduleTypeId;
                            mExtendedShifts.elementAt(mPosition).mScheduleTypeName = mScheduleTypes.get(i).mName;
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Formats the minutes from start to stop. When mPosition is a valid index, it also moves that
     * row's stop time into a one-day window after the start. If either time cannot be parsed, it
     * returns an empty string.
     */
    private String getLengthOfShift(String from, String to){
        Date d1 = DateUtil.parseDateStringToDate(this, from);
        Date d2 = DateUtil.parseDateStringToDate(this, to);
        GregorianCalendar gc = new GregorianCalendar();
        String lengthOfShift = "";
        if(d2 != null && d1 != null) {
            gc.setTime(d2);
            //Whole minutes between the two dates
            int lengthOfShiftMins = Math.round(((d2.getTime() - d1.getTime()) / 1000L) / 60);
            if(lengthOfShiftMins == 0){
                //23:00 - 23:00
                lengthOfShift = DateUtil.lTimeFromMinutes(this, lengthOfShiftMins);
            }else if(lengthOfShiftMins > 0){
                // Example: a start of 08:00 on day one and a stop of 10:00 on day two give 1560
                // minutes, so the stop moves back to day one and the length becomes 120 minutes.
                // Exactly 1440 minutes is kept as a full day.
                if(lengthOfShiftMins > 1440){
                    //more than a day, the stop time moves back one day
                    gc.add(GregorianCalendar.DATE, -1);
                    d2 = gc.getTime();
                    lengthOfShiftMins = Math.round(((d2.getTime() - d1.getTime()) / 1000L) / 60);
                    // The adjusted stop is written back only for the row at mPosition; for any
                    // other row only the length shown on screen reflects the adjustment.
                    if (mPosition != -1 && mPosition < mExtendedShifts.size()) {
                        mExtendedShifts.elementAt(mPosition).mStopTime = DateUtil.dateTimeFromDate(d2);
                    }
                    lengthOfShift = DateUtil.lTimeFromMinutes(this, lengthOfShiftMins);
                } else {
                    //up to one day
                    lengthOfShift = DateUtil.lTimeFromMinutes(this, lengthOfShiftMins);
                }
            }else{
                //stop before start, the stop time moves to the next day
                gc.add(GregorianCalendar.DATE, +1);
                d2 = gc.getTime();
                // Example: a start of 23:30 and a stop of 01:15 on the same day give minus 1335
                // minutes; after adding a day the result is 105 minutes.
                lengthOfShiftMins = Math.round(((d2.getTime() - d1.getTime()) / 1000L) / 60);
                if (mPosition != -1 && mPosition < mExtendedShifts.size()) {
                    mExtendedShifts.elementAt(mPosition).mStopTime = DateUtil.dateTimeFromDate(d2);
                }
                lengthOfShift = DateUtil.lTimeFromMinutes(this, lengthOfShiftMins);
            }
        }
        return lengthOfShift;
    }

    /**
     * Appends a new shift or on-duty row whose start and stop are the same moment, so it has zero
     * length until the user sets times. Without the after-midnight flag, both times come from the
     * latest parseable stop time among the rows, passed with mActualDate through
     * DateUtil.setTimeInDateStr. When the list is empty, they come from mActualDate itself.
     */
    private void addShiftInList(boolean shiftStartsAfterMidnight, boolean onDuty) {
        String newStart = "";
        String newStop = "";
        if (!shiftStartsAfterMidnight) {
            if (mExtendedShifts.size() > 0) {
                //find the latest stop time
                Date lastTime = null;
                for (int i = 0; i < mExtendedShifts.size(); i++) {
                    Date stop = DateUtil.parseDateStringToDate(this, mExtendedShifts.elementAt(i).mStopTime);
                    if (stop != null) {
                        if ((lastTime == null) || (lastTime.before(stop))){
                            lastTime = stop;
                        }
                    }
                }

                newStart = DateUtil.dateTimeFromDate(lastTime);
                newStop = DateUtil.dateTimeFromDate(lastTime);
            }

            if (!TextUtils.isEmpty(newStart) && !TextUtils.isEmpty(newStop)) {
                newStart = DateUtil.setTimeInDateStr(this, mActualDate, newStart);
                newStop = DateUtil.setTimeInDateStr(this, mActualDate, newStop);
            } else {
                newStart = DateUtil.dateTimeFromDateStr(this, mActualDate);
                newStop = DateUtil.dateTimeFromDateStr(this, mActualDate);
            }
        } else {
            // A shift starting after midnight is placed on the day after mActualDate, at the time
            // parsed from that string, and is flagged with mStartsAfterMidnight.
            Date nextDate = DateUtil.parseDateStringToDate(this, mActualDate);
            Calendar c = Calendar.getInstance();
            c.setTime(nextDate);
            c.add(Calendar.DATE, 1);
            newStart = DateUtil.dateTimeFromDate(c.getTime());
            newStop = DateUtil.dateTimeFromDate(c.getTime());
        }

        ExtendedShift s = new ExtendedShift();

        s.mAbsenceStartTime = "";
        s.mAbsenceStopTime = "";
        s.mEmployeeId = mEmployeeId;
        s.mEmployeeName = mEmployeeName;
        // mId 0 together with mIsAdded true marks a row that is not yet on the server; deleting
        // such a row drops it without a record in mExtendedShiftsRemoved.
        s.mId = 0;
        s.mIsAbsence = false;
        s.mIsBreak = false;
        // onDuty is stored as mType 4, otherwise 0; the value is sent as the last field of each
        // record in stringForSaving.
        s.mType = onDuty ? 4 : 0;
        s.mIsAdded = true;
        s.mIsDeleted = false;
        s.mStartTime = newStart;
        s.mStopTime = newStop;
        s.mStartsAfterMidnight = shiftStartsAfterMidnight;
        s.mShiftTypeId = 0;
        s.mShiftTypeName = "";
        s.mTimeCodeBreakId = 0;
        s.mTimeCodeBreakName = "";
        s.mScheduleTypeName = "";
        s.mShiftTypeScheduleTypeName = "";
        s.mScheduleTypeId = 0;

        // When the user's mUAH is 1, the first account flagged mSelected is preselected. If none
        // is flagged, the row has no account until the user picks one.
        if (Data.getInstance().mUser.mUAH == 1 && mAccounts != null) {
            for (AccountHierarchy a : mAccounts) {
                if (a.mSelected) {
                    s.mSelectedAccountId = a.mId;
                    break;
                }
            }
        }

        mExtendedShifts.add(s);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a zero-length break at the latest stop time among the rows, like addShiftInList but
     * never after midnight. The add menu calls it only while the break count is below
     * mSettings.mNbrOfBreaks.
     */
    private void addBreakInList() {
        String newStart = "";
        String newStop = "";
        if(mExtendedShifts.size() > 0) {
            //find the latest stop time
            Date lastTime = null;
            for (int i = 0; i < mExtendedShifts.size(); i++) {
                Date stop = DateUtil.parseDateStringToDate(this, mExtendedShifts.elementAt(i).mStopTime);
                if (stop != null) {
                    if ((lastTime == null) || (lastTime.before(stop))){
                        lastTime = stop;
                    }
                }
            }

            newStart = DateUtil.dateTimeFromDate(lastTime);
            newStop = DateUtil.dateTimeFromDate(lastTime);
        }
        if(!TextUtils.isEmpty(newStart) && !TextUtils.isEmpty(newStop)) {
            newStart = DateUtil.setTimeInDateStr(this, mActualDate, newStart);
            newStop = DateUtil.setTimeInDateStr(this, mActualDate, newStop);
        } else {
            newStart = DateUtil.dateTimeFromDateStr(this, mActualDate);
            newStop =  DateUtil.dateTimeFromDateStr(this, mActualDate);
        }

        ExtendedShift s = new ExtendedShift();

        s.mAbsenceStartTime = "";
        s.mAbsenceStopTime = "";
        s.mEmployeeId = mEmployeeId;
        s.mEmployeeName = mEmployeeName;
        s.mId = 0;
        s.mIsAbsence = false;
        s.mIsBreak = true;
        s.mIsAdded = true;
        s.mIsDeleted = false;
        s.mStartTime = newStart;
        s.mStopTime = newStop;
        s.mStartsAfterMidnight = false;
        s.mShiftTypeId = 0;
        s.mShiftTypeName = "";
        s.mTimeCodeBreakId = 0;
        s.mTimeCodeBreakName = "";
        s.mScheduleTypeName = "";
        s.mShiftTypeScheduleTypeName = "";
        s.mScheduleTypeId = 0;

        mExtendedShifts.add(s);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Serializes rows for the three save requests. Fields are joined by [#] and records by [##],
     * with live rows first and removed rows after them. Each record has 16 fields: id, employee
     * id, break flag, start, stop, two empty fields, break code id, shift type id, schedule type
     * id, after-midnight flag, deleted flag, account id, extra flag, substitute flag and mType.
     */
    private String stringForSaving(){
        String s = "";
        for(int i = 0; i < mExtendedShifts.size(); i++){
            s += String.valueOf(mExtendedShifts.elementAt(i).mId);
            s += "[#]";
            s += String.valueOf(mExtendedShifts.elementAt(i).mEmployeeId);
            s += "[#]";
            s += (mExtendedShifts.elementAt(i).mIsBreak) ? "1" : "0";
            s += "[#]";
            // Times pass through DateUtil.dateTimeFromDateStr before they are added to the string.
            s += DateUtil.dateTimeFromDateStr(this, mExtendedShifts.elementAt(i).mStartTime);
            s += "[#]";
            s += DateUtil.dateTimeFromDateStr(this, mExtendedShifts.elementAt(i).mStopTime);
            s += "[#]";
            s += "";
            s += "[#]";
            s += "";
            s += "[#]";
            s += String.valueOf(mExtendedShifts.elementAt(i).mTimeCodeBreakId);
            s += "[#]";
            s += String.valueOf(mExtendedShifts.elementAt(i).mShiftTypeId);
            s += "[#]";
            s += String.valueOf(mExtendedShifts.elementAt(i).mScheduleTypeId);
            s += "[#]";
            s += (mExtendedShifts.elementAt(i).mStartsAfterMidnight) ? "1" : "0";
            s += "[#]";
            s += (mExtendedShifts.elementAt(i).mIsDeleted) ? "1" : "0";
            s += "[#]";
            // An empty account id is sent as 0.
            s += mExtendedShifts.elementAt(i).mSelectedAccountId.equals("") ? "0" : mExtendedShifts.elementAt(i).mSelectedAccountId;
            s += "[#]";
            s += mExtendedShifts.elementAt(i).mIsExtraShift ? "1": "0";
            s += "[#]";
            s += mExtendedShifts.elementAt(i).mIsSubStituteShift ? "1": "0";
            s += "[#]";
            s += String.valueOf(mExtendedShifts.elementAt(i).mType);
            if(i != mExtendedShifts.size() - 1) {
                s += "[##]";
            }
        }
        // The separator before removed rows is added only when there are removed rows. For
        // example, one live row and one removed row give record[##]record, and with no live rows
        // the string begins with [##].
        if(mExtendedShiftsRemoved.size() > 0){
            s += "[##]";
        }
        for(int i = 0; i < mExtendedShiftsRemoved.size(); i++){
            s += String.valueOf(mExtendedShiftsRemoved.elementAt(i).mId);
            s += "[#]";
            s += String.valueOf(mExtendedShiftsRemoved.elementAt(i).mEmployeeId);
            s += "[#]";
            s += (mExtendedShiftsRemoved.elementAt(i).mIsBreak) ? "1" : "0";
            s += "[#]";
            s += DateUtil.dateTimeFromDateStr(this, mExtendedShiftsRemoved.elementAt(i).mStartTime);
            s += "[#]";
            s += DateUtil.dateTimeFromDateStr(this, mExtendedShiftsRemoved.elementAt(i).mStopTime);
            s += "[#]";
            s += "";
            s += "[#]";
            s += "";
            s += "[#]";
            s += String.valueOf(mExtendedShiftsRemoved.elementAt(i).mTimeCodeBreakId);
            s += "[#]";
            s += String.valueOf(mExtendedShiftsRemoved.elementAt(i).mShiftTypeId);
            s += "[#]";
            s += String.valueOf(mExtendedShiftsRemoved.elementAt(i).mScheduleTypeId);
            s += "[#]";
            s += (mExtendedShiftsRemoved.elementAt(i).mStartsAfterMidnight) ? "1" : "0";
            s += "[#]";
            s += (mExtendedShiftsRemoved.elementAt(i).mIsDeleted) ? "1" : "0";
            s += "[#]";
            s += mExtendedShiftsRemoved.elementAt(i).mSelectedAccountId.equals("") ? "0" : mExtendedShiftsRemoved.elementAt(i).mSelectedAccountId;
            s += "[#]";
            s += mExtendedShiftsRemoved.elementAt(i).mIsExtraShift ? "1" : "0";
            s += "[#]";
            s += mExtendedShiftsRemoved.elementAt(i).mIsSubStituteShift ? "1" : "0";
            s += "[#]";
            s += String.valueOf(mExtendedShiftsRemoved.elementAt(i).mType);
            if(i != mExtendedShiftsRemoved.size() - 1) {
                s += "[##]";
            }
        }
        return s;
    }

    //Checks if there are some shifts that do overlap
    private boolean shiftsAreOverlapping(){
        // Pairs are compared only within each scratch list, so shifts and breaks are never
        // compared with each other; the save button must rebuild both lists first. Two ranges
        // overlap when each starts strictly before the other ends, so 08:00-12:00 and 12:00-16:00
        // only touch and pass. Pairs with a time that cannot be parsed are skipped.
        boolean result = false;
        //check overlapping shifts, check only shifts otherwise breaks overlap for sure
        for(int i = 0; i < mExtendedShiftsWithoutBreaks.size(); i++) {
            for (int j = i + 1; j < mExtendedShiftsWithoutBreaks.size(); j++) {
                Date d1from = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutBreaks.elementAt(j).mStartTime);
                Date d1to = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutBreaks.elementAt(j).mStopTime);

                Date d2from = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutBreaks.elementAt(i).mStartTime);
                Date d2to = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutBreaks.elementAt(i).mStopTime);

                if ((d1from == null) || (d1to == null) || (d2from == null) || (d2to == null)) {
                    continue;
                }

                if (d1from.before(d2to) && d2from.before(d1to)) {
                    result = true;
                    // This break leaves only the inner loop; the outer loop keeps running, but
                    // result stays true.
                    break;
                }
            }
        }
        // Breaks are checked only when no two shifts overlap, since one overlap is enough for the
        // save button to refuse.
        if(!result) {
            //check overlapping breaks
            for(int i = 0; i < mExtendedShiftsWithoutShifts.size(); i++) {
                for (int j = i + 1; j < mExtendedShiftsWithoutShifts.size(); j++) {
                    Date d1from = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutShifts.elementAt(j).mStartTime);
                    Date d1to = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutShifts.elementAt(j).mStopTime);

                    Date d2from = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutShifts.elementAt(i).mStartTime);
                    Date d2to = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutShifts.elementAt(i).mStopTime);

                    if ((d1from == null) || (d1to == null) || (d2from == null) || (d2to == null)) {
                        continue;
                    }

                    if (d1from.before(d2to) && d2from.before(d1to)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts the break rows now in the list, including breaks added in this session; deleted rows
     * have already been removed from mExtendedShifts.
     */
    private int getNumberOfBreaks(){
        int breaks = 0;
        for(int i = 0; i < mExtendedShifts.size(); i++){
            if(mExtendedShifts.elementAt(i).mIsBreak) breaks++;
        }
        return breaks;
    }

    /**
     * Shift type step for one row. showPopup chooses between showing the list and checking the
     * row's current type, and tryLoad allows a fetch when the row's account has no cached entry.
     * Positions out of range and rows without an account do nothing.
     */
    private void updateShiftType(final boolean showPopup, final int position, boolean tryLoad) {
        if(mExtendedShifts == null || position < 0 || position >= mExtendedShifts.size()) {
            return;
        }

        if (mShiftTypesMap == null) {
            mShiftTypesMap = new HashMap<>();
        }

        ExtendedShift shift = mExtendedShifts.get(position);
        // The cache key mirrors GetShiftTypesForEditShiftView: the row's account id when mUAH is
        // 1, and All otherwise.
        String accountId = (Data.getInstance().mUser.mUAH == 1) ? shift.mSelectedAccountId : "All";

        if (TextUtils.isEmpty(accountId)) {
            return;
        }

        // When the key is not cached and tryLoad is false, as in the call made after a fetch, the
        // row is left unchanged.
        if (!mShiftTypesMap.containsKey(accountId)) {
            if (tryLoad) {
                if (Data.getInstance().mUser.mUAH == 1) {
                    new EditShiftActivity.GetShiftTypesForEditShiftView(showPopup, position, accountId).executeWithFreshToken(EditShiftActivity.this, new Integer[0]);
                } else {
                    new EditShiftActivity.GetShiftTypesForEditShiftView(showPopup, position).executeWithFreshToken(EditShiftActivity.this, new Integer[0]);
                }
            }
        } else {
            if (!showPopup) {
                Vector<ShiftType> types = mShiftTypesMap.get(accountId);
                if (types == null) {
                    return;
                }

                boolean found = false;
                for (ShiftType type : types) {
                    if (shift.mShiftTypeId == type.mShiftTypeId) {
                        found = true;
                        break;
                    }
                }

                // A shift type not offered for the account is cleared, together with both schedule
                // type names and the schedule type id.
                if (!found) {
                    mExtendedShifts.get(position).mShiftTypeId = 0;
                    mExtendedShifts.get(position).mShiftTypeName = "";
                    mExtendedShifts.get(position).mScheduleTypeName = "";
                    mExtendedShifts.get(position).mShiftTypeScheduleTypeName = "";
                    mExtendedShifts.get(position).mScheduleTypeId = 0;
                }
            } else {
                // Shows the cached list. A key stored with a null value reaches showShiftTypes,
                // which then does nothing.
                showShiftTypes(position, mShiftTypesMap.get(accountId));
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows shift type names for a row. Picking one changes the row's shift type and schedule type
     * fields only when the id differs, so choosing the current type again keeps a schedule type
     * the user set by hand.
     */
    private void showShiftTypes(final int position, final Vector<ShiftType> shiftTypes) {
        if(shiftTypes == null || shiftTypes.size() == 0 || position < 0 || position >= mExtendedShifts.size()) {
            return;
        }

        final CharSequence[] shiftTypeCodes = new CharSequence[shiftTypes.size()];
        for (int j = 0; j < shiftTypes.size(); j++)
            shiftTypeCodes[j] = shiftTypes.get(j).mName;

        final AlertDialog.Builder builder = new AlertDialog.Builder(EditShiftActivity.this);
        builder.setTitle("");
        final CharSequence[] items = shiftTypeCodes;
        builder.setItems(shiftTypeCodes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String selectedShiftType = items[item].toString();
                for (int i = 0; i < shiftTypes.size(); i++) {
                    ShiftType type = shiftTypes.get(i);
                    if (type.mName.equals(selectedShiftType)) {
                        // The handler writes to the row at mPosition at click time, which the
                        // calling listener set; the position argument is only used for the range
                        // check above.
                        if(mExtendedShifts.elementAt(mPosition).mShiftTypeId != type.mShiftTypeId) {
                            //Change only if the id has changed
                            mExtendedShifts.elementAt(mPosition).mShiftTypeScheduleTypeName = type.mScheduleTypeName;
                            mExtendedShifts.elementAt(mPosition).mScheduleTypeId = type.mScheduleTypeId;
                            mExtendedShifts.elementAt(mPosition).mScheduleTypeName = type.mScheduleTypeName;
                            mExtendedShifts.elementAt(mPosition).mShiftTypeId = type.mShiftTypeId;
                            mExtendedShifts.elementAt(mPosition).mShiftTypeName = type.mName;
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the add menu from string labels and acts on the text of the chosen label, so the
     * labels must all differ. The cancel entry matches no branch, and the dialog simply closes.
     */
    private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {
        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem item) {
            if (item.getItemId() == TOOLBARMENUITEM_ADD) {
                // When the screen was opened from available shifts, the menu also offers changing
                // the date. On-duty rows can be added only when mModifyOnDutyShifts is set.
                if (mFromAvailableShifts) {
                    ArrayList<String> aList = new ArrayList<>();
                    aList.add(getString(R.string.editshift_alertdialog_add_break));
                    aList.add(getString(R.string.editshift_alertdialog_add_shift));
                    if (mModifyOnDutyShifts) {
                        aList.add(getString(R.string.editshift_alertdialog_add_onduty));
                    }
                    aList.add(getString(R.string.editshift_alertdialog_change_date));
                    aList.add(getString(R.string.generic_cancel));
                    final CharSequence[] items = aList.toArray(new String[0]);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(EditShiftActivity.this);
                    builder.setTitle("");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String selectedAction = items[item].toString();
                            if(selectedAction.equals(getString(R.string.editshift_alertdialog_add_break))){
                                // Breaks are allowed while the count is below mNbrOfBreaks; with a
                                // limit of 2 and two breaks present, the toast is shown instead.
                                if(mSettings.mNbrOfBreaks > getNumberOfBreaks()) {
                                    addBreakInList();
                                } else{
                                    Toast.makeText(EditShiftActivity.this, R.string.editshift_toast_to_many_breaks, Toast.LENGTH_LONG).show();
                                }
                            }else if(selectedAction.equals(getString(R.string.editshift_alertdialog_add_shift))){
                                // When after-midnight shifts are enabled, the user is asked first:
                                // yes places the new row on the next day, and no places it on
                                // mActualDate.
                                if(mSettings.mUseShiftStartsAfterMidnight){
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(EditShiftActivity.this);
                                    builder.setTitle("");
                                    builder.setMessage(getString(R.string.editshift_alertdialog_starts_after_midnight));
                                    builder.setPositiveButton(getString(R.string.generic_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    addShiftInList(true, false);
                                                }
                                            });
                                    builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            addShiftInList(false, false);
                                        }
                                    });
                                    builder.show();
                                } else{
                                    addShiftInList(false, false);
                                }
                            } else if(selectedAction.equals(getString(R.string.editshift_alertdialog_add_onduty))){
                                if(mSettings.mUseShiftStartsAfterMidnight){
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(EditShiftActivity.this);
                                    builder.setTitle("");
                                    builder.setMessage(getString(R.string.editshift_alertdialog_starts_after_midnight));
                                    builder.setPositiveButton(getString(R.string.generic_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    addShiftInList(true, true);
                                                }
                                            });
                                    builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            addShiftInList(false, true);
                                        }
                                    });
                                    builder.show();
                                } else{
                                    addShiftInList(false, true);
                                }
                            } else if (selectedAction.equals(getString(R.string.editshift_alertdialog_change_date))) {
                                // The date picker opens on mActualDate as parsed by DateUtil.
                                Date current = DateUtil.parseDateStringToDate(EditShiftActivity.this, mActualDate);
                                final GregorianCalendar date = new GregorianCalendar();
                                date.setTime(current);

                                int year = date.get(GregorianCalendar.YEAR);
                                int month = date.get(GregorianCalendar.MONTH);
                                int day = date.get(GregorianCalendar.DAY_OF_MONTH);

                                DeviceDatePicker dpDialog = new DeviceDatePicker(EditShiftActivity.this, new DeviceDatePicker.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(int year, int monthOfYear,
                                                          int dayOfMonth) {

                                        // Changing the date drops all unsaved rows and pending
                                        // deletions, then reloads shifts for the new date.
                                        // Settings and break codes follow from the response chain,
                                        // while accounts are not fetched again.
                                        mExtendedShifts.clear();
                                        mExtendedShiftsRemoved.clear();

                                        date.set(GregorianCalendar.YEAR, year);
                                        date.set(GregorianCalendar.MONTH, monthOfYear);
                                        date.set(GregorianCalendar.DAY_OF_MONTH, dayOfMonth);
                                        // mActualDate is rebuilt from the picked day through
                                        // DateUtil.dateFromDate and is used by every later
                                        // request.
                                        mActualDate = DateUtil.dateFromDate(EditShiftActivity.this, date.getTime());

                                        mDate.setText(DateUtil.lDayWithDateFromDateStr(EditShiftActivity.this, mActualDate));
                                        mName.setText(mEmployeeName);

                                        mName.setVisibility(TextUtils.isEmpty(mEmployeeName) ? View.GONE : View.VISIBLE);

                                        NetComWrapper n = new NetComWrapper(EditShiftActivity.this, EditShiftActivity.this);
                                        n.mNetWrapper.setShowProgressDialog(true);
                                        n.getShiftsAdmin(mShiftId, mEmployeeId, mActualDate);
                                    }
                                }, year, month, day);

                                dpDialog.show();
                            }
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // The same menu without the change-date entry; the branches below behave like
                    // the ones above.
                    ArrayList<String> aList = new ArrayList<>();
                    aList.add(getString(R.string.editshift_alertdialog_add_break));
                    aList.add(getString(R.string.editshift_alertdialog_add_shift));
                    if (mModifyOnDutyShifts) {
                        aList.add(getString(R.string.editshift_alertdialog_add_onduty));
                    }
                    aList.add(getString(R.string.generic_cancel));
                    final CharSequence[] items = aList.toArray(new String[0]);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(EditShiftActivity.this);
                    builder.setTitle("");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String selectedAction = items[item].toString();
                            if (selectedAction.equals(getString(R.string.editshift_alertdialog_add_break))) {
                                if (mSettings.mNbrOfBreaks > getNumberOfBreaks()) {
                                    addBreakInList();
                                } else {
                                    Toast.makeText(EditShiftActivity.this, R.string.editshift_toast_to_many_breaks, Toast.LENGTH_LONG).show();
                                }
                            } else if (selectedAction.equals(getString(R.string.editshift_alertdialog_add_shift))) {
                                if (mSettings.mUseShiftStartsAfterMidnight) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(EditShiftActivity.this);
                                    builder.setTitle("");
                                    builder.setMessage(getString(R.string.editshift_alertdialog_starts_after_midnight));
                                    builder.setPositiveButton(getString(R.string.generic_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    addShiftInList(true, false);
                                                }
                                            });
                                    builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            addShiftInList(false, false);
                                        }
                                    });
                                    builder.show();
                                } else {
                                    addShiftInList(false, false);
                                }
                            } else if (selectedAction.equals(getString(R.string.editshift_alertdialog_add_onduty))) {
                                if (mSettings.mUseShiftStartsAfterMidnight) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(EditShiftActivity.this);
                                    builder.setTitle("");
                                    builder.setMessage(getString(R.string.editshift_alertdialog_starts_after_midnight));
                                    builder.setPositiveButton(getString(R.string.generic_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    addShiftInList(true, true);
                                                }
                                            });
                                    builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            addShiftInList(false, true);
                                        }
                                    });
                                    builder.show();
                                } else {
                                    addShiftInList(false, true);
                                }
                            }
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Only the new-shift flow sets RESULT_CANCELED explicitly before the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (mFromCreateNewShiftsEmployees) {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
