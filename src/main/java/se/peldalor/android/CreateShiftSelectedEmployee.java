/*
 * Shows one employee's shifts and breaks for a single date and sends them to the server as one
 * encoded string. onCreate reads the employee, date, feature flags, account list and shift list
 * from the launching intent, and binds the shift list to a read-only list adapter. Pressing save
 * sorts the entries into plain shifts and plain breaks, rejects the save if any two entries of the
 * same kind overlap, and otherwise calls saveShiftsAdmin. The server reply arrives in response(),
 * which returns RESULT_OK and closes the screen on success.
 */
package se.peldalor.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.objects.AccountHierarchy;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.ExtendedShift;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class CreateShiftSelectedEmployee extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {

    /**
     * Intent extra key for the flag that turns on the schedule type fields in each row.
     */
    public static String SCHEDULE_TYPE_PERMISSION = "schedule_type_permission";

    private BaseTextView mDate, mName;
    private ListView mListView;
    private EfficientAdapter mAdapter;
    /**
     * mExtendedShifts holds every entry in display and save order; the other two are rebuilt on
     * each save press as the non-on-duty shifts and the non-on-duty breaks, and are used only by
     * the overlap check.
     */
    private Vector<ExtendedShift> mExtendedShifts, mExtendedShiftsWithoutBreaks, mExtendedShiftsWithoutShifts;
    private String mActualDate, mEmployeeName;
    /**
     * Index into mExtendedShifts of the shift whose stop time getLengthOfShift may rewrite; -1
     * means no shift is selected, and then no write happens.
     */
    private int mEmployeeId, mPosition;

    private boolean mScheduleType = false;
    private boolean mUseExtraShift;
    private boolean mUseSubstituteShift;
    private boolean mUseMultipleScheduleTypes;
    private String mAccountPrompt;
    private List<AccountHierarchy> mAccounts;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.editshift_bigscreen);

        setChildContext(this);
        mListView = (ListView) findViewById(R.id.editshift_listview);
        mDate = (BaseTextView) findViewById(R.id.editshift_txtview_date);
        mName = (BaseTextView) findViewById(R.id.editshift_txtview_name);
        mAdapter = new EfficientAdapter(this);
        mExtendedShifts = new Vector<ExtendedShift>();
        mExtendedShiftsWithoutBreaks = new Vector<ExtendedShift>();
        mExtendedShiftsWithoutShifts = new Vector<ExtendedShift>();
        mAccounts = new ArrayList<>();
        mPosition = -1;

        Bundle extras = getIntent().getExtras();
        // Each missing extra falls back to a neutral default (0, empty string or false), so the
        // screen can still open with a partial intent.
        mEmployeeId = (extras != null && extras.containsKey("EmpId")) ? extras.getInt("EmpId") : 0;
        mActualDate = (extras != null && extras.containsKey("ActualDate")) ? extras.getString("ActualDate") : "";
        mEmployeeName = (extras != null && extras.containsKey("EmployeeName")) ? extras.getString("EmployeeName") : "";
        mScheduleType = (extras != null && extras.containsKey(SCHEDULE_TYPE_PERMISSION)) ? extras.getBoolean(SCHEDULE_TYPE_PERMISSION) : false;
        mUseExtraShift = (extras != null && extras.containsKey("use_extra_shift")) && extras.getBoolean("use_extra_shift");
        mUseSubstituteShift = (extras != null && extras.containsKey("use_substitute_shift")) && extras.getBoolean("use_substitute_shift");
        mUseMultipleScheduleTypes = (extras != null && extras.containsKey("use_multiple_schedule_types") && extras.getBoolean("use_multiple_schedule_types"));
        ArrayList<ExtendedShift> intentList = (ArrayList<ExtendedShift>) getIntent().getSerializableExtra("list");
        mExtendedShifts = new Vector<>(intentList);
        try {
            // Any exception while reading the account hierarchy leaves an empty list, so account
            // names simply stay blank in the rows.
            mAccounts = (extras != null && extras.containsKey("accounthierarchy")) ? (List<AccountHierarchy>) extras.getSerializable("accounthierarchy") : new ArrayList<AccountHierarchy>();
        } catch (Exception e) {
            mAccounts = new ArrayList<>();
        }
        mAccountPrompt = (extras != null && extras.containsKey("accountprompt")) ? extras.getString("accountprompt") : "";

        setToolbarTitle(getString(R.string.new_shift_title));

        // The date heading is derived from mActualDate, and the same string is sent with the save
        // request.
        mDate.setText(DateUtil.lDayWithDateFromDateStr(this, mActualDate));
        mName.setText(mEmployeeName);
        mListView.setAdapter(mAdapter);

        v4_ActionButton saveBtn = (v4_ActionButton) findViewById(R.id.save_btn);
        saveBtn.setListener(() -> {
			// Both filtered lists are cleared before refilling, so repeated save presses do not
			// collect duplicate entries from earlier attempts.
			mExtendedShiftsWithoutBreaks.removeAllElements();
			for (int i = 0; i < mExtendedShifts.size(); i++) {
				// On-duty entries go into neither filtered list, so they are never part of the
				// overlap check, but stringForSaving still sends them.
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

			// Nothing is sent while an overlap exists; the user only sees a toast and can still
			// leave with back.
			if (!shiftsAreOverlapping()) {
				NetComWrapper wrapper = new NetComWrapper(CreateShiftSelectedEmployee.this, CreateShiftSelectedEmployee.this);
				// The wrapper shows a progress dialog during the request; the outcome comes back
				// asynchronously through response() on this activity.
				wrapper.mNetWrapper.setShowProgressDialog(true);

				wrapper.saveShiftsAdmin(mEmployeeId, mActualDate, stringForSaving());
			} else {
				Toast.makeText(CreateShiftSelectedEmployee.this, R.string.editshift_toast_overlapping_shifts, Toast.LENGTH_LONG).show();
			}
		});
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the length of an entry as formatted text, or an empty string when either time cannot
     * be parsed. A stop before the start is read as the next day: start 22:00, stop 06:00 on the
     * same date gives -960 minutes, one day is added and the result is 480 minutes. A span over 24
     * hours loses a day: 08:00 to 10:00 the next day gives 1560, which becomes 120. An adjusted
     * stop time is written back to the shift at mPosition, so this call can change the data it
     * formats.
     */
    private String getLengthOfShift(String startDate, String stopDate) {
        String result = "";
        Date start = DateUtil.parseDateStringToDate(this, startDate);
        Date stop = DateUtil.parseDateStringToDate(this, stopDate);
        GregorianCalendar calendar = new GregorianCalendar();

        if (stop != null && start != null) {
            // Base the calendar on the stop time
            calendar.setTime(stop);
            // Milliseconds are turned into whole minutes by integer division, so seconds are
            // dropped before the sign checks below.
            int minutes = Math.round((stop.getTime() - start.getTime()) / 1000 / 60);
            if (minutes == 0) {
                result = DateUtil.lTimeFromMinutes(this, minutes);
            } else if (minutes > 0) {
                // Exactly 1440 minutes is kept as a full day; only longer spans are shortened.
                if (minutes > 1440) { // Longer than 24 hours
                    calendar.add(Calendar.DATE, -1);
                    Date sum = calendar.getTime();
                    minutes = Math.round((sum.getTime() - start.getTime()) / 1000 / 60);

                    // Store the adjusted stop time on the current shift
                    if (mPosition != -1 && mPosition < mExtendedShifts.size()) {
                        mExtendedShifts.elementAt(mPosition).mStopTime = DateUtil.dateTimeFromDate(sum);
                    }

                    result = DateUtil.lTimeFromMinutes(this, minutes);
                } else {
                    result = DateUtil.lTimeFromMinutes(this, minutes);
                }
            } else { // minutes < 0
                calendar.add(Calendar.DATE, 1);
                Date sum = calendar.getTime();
                minutes = Math.round((sum.getTime() - start.getTime()) / 1000 / 60);

                // Store the adjusted stop time on the current shift
                if (mPosition != -1 && mPosition < mExtendedShifts.size()) {
                    mExtendedShifts.elementAt(mPosition).mStopTime = DateUtil.dateTimeFromDate(sum);
                }

                result = DateUtil.lTimeFromMinutes(this, minutes);
            }
        }
        return result;
    }

    /**
     * Get a string for saving shifts.
     *
     * @return String
     */
    private String stringForSaving() {
        // Builds one record per entry with 16 fields separated by "[#]" and joins records with
        // "[##]"; an empty list gives an empty string. The field order is id, employee id, break
        // flag, start, stop, two empty fields, break time code id, shift type id, schedule type
        // id, after-midnight flag, deleted flag, account id, extra flag, substitute flag and type,
        // and it must match what the server expects.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mExtendedShifts.size(); i++) {
            sb.append(String.valueOf(mExtendedShifts.elementAt(i).mId));
            sb.append("[#]");
            sb.append(String.valueOf(mEmployeeId));
            sb.append("[#]");
            sb.append(mExtendedShifts.elementAt(i).mIsBreak ? "1" : "0");
            sb.append("[#]");
			sb.append(DateUtil.dateTimeFromDateStr(this, mExtendedShifts.elementAt(i).mStartTime));
            sb.append("[#]");
            sb.append(DateUtil.dateTimeFromDateStr(this, mExtendedShifts.elementAt(i).mStopTime));
            sb.append("[#]");
            // These two fields are always sent empty but still hold their places so the later
            // fields keep their positions.
            sb.append("");
            sb.append("[#]");
            sb.append("");
            sb.append("[#]");
            sb.append(String.valueOf(mExtendedShifts.elementAt(i).mTimeCodeBreakId));
            sb.append("[#]");
            sb.append(String.valueOf(mExtendedShifts.elementAt(i).mShiftTypeId));
            sb.append("[#]");
            sb.append(String.valueOf(mExtendedShifts.elementAt(i).mScheduleTypeId));
            sb.append("[#]");
            sb.append(mExtendedShifts.elementAt(i).mStartsAfterMidnight ? "1" : "0");
            sb.append("[#]");
            sb.append(mExtendedShifts.elementAt(i).mIsDeleted ? "1" : "0");
            sb.append("[#]");
            // An entry with no selected account is sent with account id "0" instead of an empty
            // field.
            sb.append(mExtendedShifts.elementAt(i).mSelectedAccountId.equals("") ? "0" : mExtendedShifts.elementAt(i).mSelectedAccountId);
            sb.append("[#]");
            sb.append(mExtendedShifts.elementAt(i).mIsExtraShift ? "1" : "0");
            sb.append("[#]");
            sb.append(mExtendedShifts.elementAt(i).mIsSubStituteShift ? "1" : "0");
            sb.append("[#]");
            sb.append(String.valueOf(mExtendedShifts.elementAt(i).mType));

            // No separator after the last shift
            if (i != mExtendedShifts.size() - 1) {
                sb.append("[##]");
            }

        }
        return sb.toString();
    }

    /**
     * Compares each entry with every later one in list order, so the lists need not be sorted by
     * start time. Shifts are checked against
     * shifts and breaks against breaks, never against each other. On-duty entries are never
     * checked. An entry with an unparseable time never counts as overlapping.
     */
    private boolean shiftsAreOverlapping() {
        boolean result = false;
        for (int i = 0; i < mExtendedShiftsWithoutBreaks.size(); i++) {
            for (int j = i + 1; j < mExtendedShiftsWithoutBreaks.size(); j++) {
                Date startnext = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutBreaks.elementAt(j).mStartTime);
                Date stopnext = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutBreaks.elementAt(j).mStopTime);
                Date start = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutBreaks.elementAt(i).mStartTime);
                Date stop = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutBreaks.elementAt(i).mStopTime);
                // The intervals are treated as half-open: 08:00–12:00 and 12:00–16:00 do not
                // overlap, because neither start is strictly before the other's stop, while
                // 08:00–12:01 and 12:00–16:00 do.
                if (startnext != null && stopnext != null && start != null && stop != null && startnext.before(stop) && start.before(stopnext)) {
                    result = true;
                    // This break ends only the inner loop; the outer loop keeps running, but
                    // result stays true.
                    break;
                }
            }
        }

        // Breaks are checked only when no two shifts overlap, since one overlap is enough to block
        // the save.
        if (!result) {
            for (int i = 0; i < mExtendedShiftsWithoutShifts.size(); i++) {
                for (int j = i + 1; j < mExtendedShiftsWithoutShifts.size(); j++) {
                    Date startnext = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutShifts.elementAt(j).mStartTime);
                    Date stopnext = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutShifts.elementAt(j).mStopTime);
                    Date start = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutShifts.elementAt(i).mStartTime);
                    Date stop = DateUtil.parseDateStringToDate(this, mExtendedShiftsWithoutShifts.elementAt(i).mStopTime);
                    if (startnext != null && stopnext != null && start != null && stop != null && startnext.before(stop) && start.before(stopnext)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Leaving with back reports RESULT_CANCELED, so the caller can tell this apart from a
        // successful save, which reports RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void response(NetComWrapperResponse response) {
        // Replies that arrive after the activity is destroyed are ignored, so no toast or finish()
        // runs on a dead screen.
        if (mDestroyed)
            return;

        if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            // Only a reply to the save request closes the screen; a success for any other request
            // type is ignored.
            if (response.mRequestType == NetComWrapper.RequestType.SAVE_SHIFTS_ADMIN) {
                setResult(RESULT_OK);
                Toast.makeText(this, R.string.createshift_toast_edited_shift, Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            Utility.openLoginSelection(this);
        } else {
            // A message from the server is shown first; the generic texts are used only when it is
            // empty, and other failure kinds with no message show nothing.
            if (!response.mErrorMessage.equals("")) {
                Toast.makeText(this, response.mErrorMessage, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
                Toast.makeText(this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE) {
                Toast.makeText(this, R.string.generic_loading_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter for the read-only list: each row shows one entry of mExtendedShifts, and the whole
     * list holds all the state.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mExtendedShifts.size();
        }

        public ExtendedShift getItem(int position) {
            return mExtendedShifts.get(position);
        }

        /**
         * The row id is just the position, so ids change if entries are reordered.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, which saves the view lookups on
            // every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.editshift_item_bigscreen, null);
                holder = new ViewHolder();
                holder.mRowTitle = (BaseTextView) convertView.findViewById(R.id.editshift_list_row_title);
                holder.mExtraShiftBoxRoot = (LinearLayout) convertView.findViewById(R.id.editshift_list_extrashift_root);
                holder.mSubstituteShiftBoxRoot = (LinearLayout) convertView.findViewById(R.id.editshift_list_substitute_root);
                holder.mExtraShiftBox = (ToggleButton) convertView.findViewById(R.id.editshift_list_extrashift);
                holder.mSubstituteShiftBox = (ToggleButton) convertView.findViewById(R.id.editshift_list_substitute);
                holder.mFromTxt = (v4_UserInput) convertView.findViewById(R.id.editshift_list_from);
                holder.mToTxt = (v4_UserInput) convertView.findViewById(R.id.editshift_list_to);
                holder.mLengthTxt = (v4_UserInput) convertView.findViewById(R.id.editshift_list_length);
                holder.mShiftBreakTxt = (v4_UserInput) convertView.findViewById(R.id.editshift_list_shiftbreaktype);
                holder.mScheduleTxt = (v4_UserInput) convertView.findViewById(R.id.editshift_list_scheduletype);
                holder.mDefaultScheduleTxt = (v4_UserInput) convertView.findViewById(R.id.editshift_list_default_scheduletype);
                holder.mDeleteBtn = (ImageButton) convertView.findViewById(R.id.editshift_list_delete);
                holder.mAccountSelected = (v4_UserInput) convertView.findViewById(R.id.editshift_list_account_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

			// Absence entries are shown on a red background; the else branch is needed so a
			// recycled row does not keep red.
			if (mExtendedShifts.elementAt(position).mIsAbsence)
				convertView.setBackgroundColor(Color.RED);
			else
				convertView.setBackgroundColor(Color.WHITE);

            // The delete button is always hidden and both toggles are disabled, so rows only
            // display values and never change them.
            holder.mDeleteBtn.setVisibility(View.GONE);
            holder.mExtraShiftBox.setEnabled(false);
            holder.mSubstituteShiftBox.setEnabled(false);
            // Schedule types appear only for shifts, not breaks, and only when the schedule type
            // flag from the intent is on.
            if (mScheduleType && !mExtendedShifts.elementAt(position).mIsBreak) {
                String def = "";
                String choice = "";
                ExtendedShift ext = mExtendedShifts.elementAt(position);
                def = ext.mShiftTypeScheduleTypeName == null ? "" : ext.mShiftTypeScheduleTypeName;
                choice = ext.mScheduleTypeName == null ? "" : ext.mScheduleTypeName;
                holder.mDefaultScheduleTxt.setText(def);
                holder.mScheduleTxt.setText(choice);
                holder.mScheduleTxt.setVisibility(View.VISIBLE);
                // The shift type's default schedule type is shown next to the chosen one only when
                // both are set and they differ; it is struck through unless multiple schedule
                // types are allowed.
                if (def.length() > 0 && choice.length() > 0 && !def.equals(choice)) {
                    holder.mDefaultScheduleTxt.setVisibility(View.VISIBLE);
                    if (mUseMultipleScheduleTypes) {
                        holder.mDefaultScheduleTxt.setStrikeThrough(false);
                    } else {
                        holder.mDefaultScheduleTxt.setStrikeThrough(true);
                    }
                } else {
                    // Visibility and strikethrough are reset in each branch because a recycled row
                    // may still carry the previous row's state.
                    holder.mDefaultScheduleTxt.setVisibility(View.GONE);
                    holder.mDefaultScheduleTxt.setStrikeThrough(false);
                }
            } else {
                holder.mScheduleTxt.setVisibility(View.GONE);
                holder.mDefaultScheduleTxt.setVisibility(View.GONE);
                holder.mDefaultScheduleTxt.setStrikeThrough(false);
            }

            holder.mFromTxt.setText(DateUtil.lTimeFromDateStr(CreateShiftSelectedEmployee.this, mExtendedShifts.elementAt(position).mStartTime));
            holder.mToTxt.setText(DateUtil.lTimeFromDateStr(CreateShiftSelectedEmployee.this, mExtendedShifts.elementAt(position).mStopTime));
            // This call can also rewrite the entry's stop time through getLengthOfShift when
            // mPosition points at a valid entry.
            holder.mLengthTxt.setText(getLengthOfShift(mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime));

            // The account field is shown only for shifts, and only when the current user's mUAH
            // value equals 1.
            if (Data.getInstance().mUser.mUAH == 1 && !mExtendedShifts.elementAt(position).mIsBreak && mAccounts != null) {
                holder.mAccountSelected.setVisibility(View.VISIBLE);
                holder.mAccountSelected.setHint(mAccountPrompt);
                String account = "";
                for (AccountHierarchy acc : mAccounts) {
                    // The name is looked up by id; when no account matches, the field is left
                    // empty and shows the account prompt as its hint.
                    if (acc.mId.equals(mExtendedShifts.elementAt(position).mSelectedAccountId)) {
                        account = acc.mName;
                        break;
                    }
                }
                holder.mAccountSelected.setText(account);
            } else {
                holder.mAccountSelected.setVisibility(View.GONE);
            }

            // Breaks never show the extra or substitute toggles and use the break type name in the
            // shared type field.
            if (mExtendedShifts.elementAt(position).mIsBreak) {
                holder.mExtraShiftBoxRoot.setVisibility(View.GONE);
                holder.mSubstituteShiftBoxRoot.setVisibility(View.GONE);
                holder.mShiftBreakTxt.setHint(getString(R.string.editshift_listview_breaktype));
                holder.mShiftBreakTxt.setText(mExtendedShifts.elementAt(position).mTimeCodeBreakName);
                holder.mFromTxt.setText(DateUtil.lTimeFromDateStr(CreateShiftSelectedEmployee.this, mExtendedShifts.elementAt(position).mStartTime));
                holder.mToTxt.setText(DateUtil.lTimeFromDateStr(CreateShiftSelectedEmployee.this, mExtendedShifts.elementAt(position).mStopTime));
                holder.mLengthTxt.setText(getLengthOfShift(mExtendedShifts.elementAt(position).mStartTime, mExtendedShifts.elementAt(position).mStopTime));
                holder.mRowTitle.setText(getString(R.string.editshift_listview_break));
            } else {
                holder.mShiftBreakTxt.setHint(getString(R.string.editshift_listview_shifttype));
                holder.mShiftBreakTxt.setText(mExtendedShifts.elementAt(position).mShiftTypeName);
                // On-duty shifts get their own row title and never show the extra or substitute
                // toggles, even when those features are on.
                holder.mRowTitle.setText(mExtendedShifts.elementAt(position).isOnDuty() ? getString(R.string.editshift_listview_onduty) : getString(R.string.editshift_listview_shift));
                if (mUseExtraShift && !mExtendedShifts.elementAt(position).isOnDuty()) {
                    holder.mExtraShiftBoxRoot.setVisibility(View.VISIBLE);
                    holder.mExtraShiftBox.setChecked(mExtendedShifts.elementAt(position).mIsExtraShift);
                } else {
                    holder.mExtraShiftBoxRoot.setVisibility(View.GONE);
                }
                if (mUseSubstituteShift && !mExtendedShifts.elementAt(position).isOnDuty()) {
                    holder.mSubstituteShiftBoxRoot.setVisibility(View.VISIBLE);
                    holder.mSubstituteShiftBox.setChecked(mExtendedShifts.elementAt(position).mIsSubStituteShift);
                } else {
                    holder.mSubstituteShiftBoxRoot.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

		/**
		 * Holds the row's child views, found once when the row is inflated and reused on each
		 * rebind.
		 */
		private class ViewHolder {
			BaseTextView mRowTitle;
			LinearLayout mExtraShiftBoxRoot;
			LinearLayout mSubstituteShiftBoxRoot;
			ToggleButton mExtraShiftBox;
			ToggleButton mSubstituteShiftBox;
			ImageButton mDeleteBtn;
			v4_UserInput mFromTxt;
			v4_UserInput mToTxt;
			v4_UserInput mLengthTxt;
			v4_UserInput mShiftBreakTxt;
			v4_UserInput mScheduleTxt;
			v4_UserInput mDefaultScheduleTxt;
            v4_UserInput mAccountSelected;
        }
    }
}
