/*
 * Binds one day's schedule entries for an employee into a list shown inside a dialog, and turns
 * taps on shift rows into context menus whose choices call the server or open other screens.
 * onBindViewHolder draws each ScheduleDay either as a timed shift row or as a break row, and tags
 * the row with its entry so the click listener can send it to one of three handlers: available
 * shift, the signed-in employee's own shift, or someone else's shift. Each handler stores the
 * tapped shift's ids in the adapter's m-prefixed fields before showing its menu, and the AsyncTask
 * subclasses read those fields when they run, so a handler must set an id before the task that
 * needs it starts. A successful server change ends with a toast and a schedule reload on the
 * hosting activity.
 */
package se.peldalor.android.objects;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.peldalor.android.AbsenceAnnouncementActivity;
import se.peldalor.android.EditAssignmentActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.RequestAbsenceActivity;
import se.peldalor.android.SchemaTimeViewEmployee;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.WorkTaskActivity;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Keeps a reference to the caller's list rather than a copy, so getItemCount and binding follow
 * whatever that list holds when the RecyclerView asks.
 */
public class AdapterDialogDayEmp extends RecyclerView.Adapter {

    public static final int REQUEST_CODE_EDIT_SHIFT = 1001;
    public static final int REQUEST_CODE_SEND_SHIFT = 1002;
    public static final int REQUEST_CODE_SHOW_ORDER = 1003;
    public static final int REQUEST_CODE_SEE_QUEUE = 1004;
    public static final int REQUEST_CODE_ASSIGNED_SHIFT = 1005;
    public static final int REQUEST_CODE_DELETE_SHIFT = 1006;
    public static final int REQUEST_CODE_SHOW_ASSIGNMENT = 1007;
    public static final int REQUEST_CODE_ABSENCE = 1008;

    private final String fName;
    private final String lName;
    private final String userID;
    /**
     * Hosting screen, used as the Context for strings, colors, dialogs and NetCom, and as the
     * target for reloadSchemaView and the Flutter routing calls.
     */
    private SchemaTimeViewEmployee activity;
    /**
     * Entries for the day in display order; a row position is used directly as an index here, and
     * the whole list is also handed to isLinkedWithAnotherShift to decide each row's link icon.
     */
    private ArrayList<ScheduleDay> Timings = new ArrayList<>();
    /**
     * Flags that decide which badges and menu options appear; every check also tests for null, and
     * with null permissions the only option that can still appear is the order link, for entries
     * that have an order.
     */
    private StaffingPermissions permissions;

    /**
     * Ids captured from the last tapped entry for the menu branches and background tasks to read,
     * each -1 until a handler sets it. A handler only sets the fields for the options it adds, and
     * nothing resets them between taps.
     */
    private int mOrderId = -1; private int mWantedShiftId = -1; private int mUnWantedShiftId = -1; private int mShiftId = -1;
    /**
     * Sent as the third argument of the deleteShift request; nothing in this adapter assigns it,
     * so it stays false.
     */
    private boolean mIncludeLinkedShifts = false;

    /**
     * Stores references only; parent is the dialog hosting this list, which the swap options close
     * before routing to a Flutter page.
     */
    public AdapterDialogDayEmp(SchemaTimeViewEmployee activity, ArrayList<ScheduleDay> usersList, StaffingPermissions permissions, String fName, String lName, String userID, Dialog parent) {
        Timings = usersList;
        this.fName = fName;
        this.lName = lName;
        this.userID = userID;
        this.permissions = permissions;
        this.activity = activity;
        mParentDialog = parent;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same schema_shift_item layout whatever viewType is; ItemLayout
        // looks up the child views once here so binding only has to set their state.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.schema_shift_item, parent, false);
        return new ItemLayout(contactView);
    }

    /**
     * Binds one ScheduleDay. Entries whose mITB is "0" show the time, name, badges and description
     * block; any other value shows only the rest block with the name. The color strip, on-duty
     * icon, linked icon and click listener apply to both kinds. The top separator is hidden for
     * position 0 so only rows after the first are divided.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemLayout)holder).getTopSeparator().setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        final ScheduleDay mTiming = Timings.get(position);

        ((ItemLayout) holder).getTxtLabel().setVisibility(View.GONE);

        // The string "0" marks a timed entry; the same test gates taps below, so break rows never
        // open a menu.
        if (mTiming.mITB.equals("0")) {
            ((ItemLayout) holder).getLlTimimg().setVisibility(View.VISIBLE);
            ((ItemLayout) holder).getLlBreak().setVisibility(View.GONE);

            String mTimingStr = mTiming.mTime;
            // A value such as "08:00-16:00" splits into two parts that are trimmed, each
            // reformatted by DateUtil.lTimeFromTimeStr and rejoined with " - ". A value without a
            // dash, with more than one dash, or null is shown as it is.
            if (mTiming.mTime != null && mTiming.mTime.contains("-")) {
                String timeSplits[] = mTiming.mTime.split("-");
                if (timeSplits.length == 2)
                    mTimingStr = DateUtil.lTimeFromTimeStr(activity, timeSplits[0].trim()) + " - " + DateUtil.lTimeFromTimeStr(activity, timeSplits[1].trim());
            }
            ((ItemLayout) holder).getTxtTime().setText(mTimingStr);
            ((ItemLayout) holder).getTxtName().setText(mTiming.mSTN);

            // Absence entries get white text on a red time cell, row and left block.
            if (mTiming.mIsAbsence) {

                ((ItemLayout) holder).getTxtTime().setTextColor(activity.getResources().getColor(R.color.v4_text_white));
                ((ItemLayout) holder).getTxtName().setTextColor(activity.getResources().getColor(R.color.v4_text_white));
                ((ItemLayout) holder).getTxtTime().setBackgroundColor(activity.getResources().getColor(R.color.v4_status_red));
                ((ItemLayout) holder).getLlTimingItem().setBackgroundColor(activity.getResources().getColor(R.color.v4_status_red));
                ((ItemLayout) holder).getLlTimingsLeft().setBackgroundColor(ContextCompat.getColor(activity, R.color.v4_status_red));

            } else {

                // This branch resets every color the absence branch sets, because a holder can be
                // rebound to a different entry and would otherwise keep the red backgrounds and
                // white text.
                int mTextColorRes = R.color.v4_text;

                //By now supporting break as same as timing
                ((ItemLayout) holder).getTxtName().setTextColor(activity.getResources().getColor(mTextColorRes));

                ((ItemLayout) holder).getTxtTime().setTextColor(activity.getResources().getColor(R.color.v4_text));
                ((ItemLayout) holder).getTxtTime().setBackgroundColor(activity.getResources().getColor(R.color.v4_bg_default));
                ((ItemLayout) holder).getLlTimingItem().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                ((ItemLayout) holder).getLlTimingsLeft().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            }


            // Queue badge: a positive queue count is shown capped at two digits, so 150 shows
            // "99". With no queue but mIW set, the badge shows with no text. Otherwise it is
            // INVISIBLE, which keeps its space in the layout.
            if (mTiming.mQC > 0) {
                ((ItemLayout) holder).getTxtQueue().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtQueue().setText(String.valueOf(Math.min(99, mTiming.mQC)));
            } else if (mTiming.mIW) {
                ((ItemLayout) holder).getTxtQueue().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtQueue().setText("");
            } else {
                ((ItemLayout) holder).getTxtQueue().setVisibility(View.INVISIBLE);
            }

            // Offered badge: a pending swap (initiator or receiver id above 0) wins over mIUW == 1
            // and gets the swap background, but only when LiveDevUtil.showSwapShifts and the
            // mShowSwapShifts permission both allow swaps. Failing that, mIUW == 1 shows the
            // orange background.
            if (LiveDevUtil.showSwapShifts(activity) && permissions != null && permissions.mShowSwapShifts && (mTiming.mSwapShiftInitiatorId > 0 || mTiming.mSwapShiftReceiverId > 0)) {
                ((ItemLayout) holder).getTxtOffered().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtOffered().setBackgroundResource(R.drawable.bg_circle_swap_shift_list_shifts);
            } else if (mTiming.mIUW == 1) {
                ((ItemLayout) holder).getTxtOffered().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtOffered().setBackgroundResource(R.drawable.bg_circle_orange_list_shifts);
            } else {
                ((ItemLayout) holder).getTxtOffered().setVisibility(View.INVISIBLE);
            }

            // The description line is removed with GONE when empty, so rows without one are
            // shorter.
            if (!TextUtils.isEmpty(mTiming.mDesc)) {
                ((ItemLayout) holder).getTxtDescription().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtDescription().setText(mTiming.mDesc);
            } else {
                ((ItemLayout) holder).getTxtDescription().setVisibility(View.GONE);
            }

        } else {
            ((ItemLayout) holder).getLlBreak().setVisibility(View.VISIBLE);
            ((ItemLayout) holder).getLlTimimg().setVisibility(View.GONE);
            ((ItemLayout) holder).getTxtDescription().setVisibility(View.GONE);

            ((ItemLayout) holder).getTxtRest().setText(mTiming.mSTN);
            ((ItemLayout) holder).getTxtRest().setTextColor(activity.getResources().getColor(R.color.v4_text));
        }

        ((ItemLayout) holder).getLlTimingItem().setTag(mTiming);
        ((ItemLayout) holder).getLlTimingItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read back from the row's tag set just above, so the listener always
                // acts on the entry bound to this row.
                if (v.getTag() != null){
                    ScheduleDay mScheduleDayForClick = (ScheduleDay)v.getTag();
                    // Only timed entries that are not breaks, absences or on-duty open a menu;
                    // taps on any other entry do nothing.
                    if (!mScheduleDayForClick.mIsBreak && mScheduleDayForClick.mITB.equals("0") && !mScheduleDayForClick.mIsAbsence && !mScheduleDayForClick.mIsOnDuty) {
                        // Available shifts are tested first, so an available entry never reaches
                        // the own-shift test. An entry counts as the employee's own when its
                        // numeric mEmpId equals the signed-in employee's id. An empty mEmpId, or
                        // no signed-in employee, sends the entry to the others handler.
                        if (mScheduleDayForClick.mAvailableShift)
                            handleEmpAvailableShiftItemClick(mScheduleDayForClick);
                        else if (!TextUtils.isEmpty(mScheduleDayForClick.mEmpId) && Data.getInstance().mEmployee != null &&
                                Integer.parseInt(mScheduleDayForClick.mEmpId) == Data.getInstance().mEmployee.mEmployeeId)
                            handleEmpMyShiftItemClick(mScheduleDayForClick);
                        else
                            handleEmpOthersShiftItemClick(mScheduleDayForClick);
                    }
                }
            }
        });

        // An empty or unparsable color string leaves the strip at color 0, which is fully
        // transparent; Color.parseColor accepts forms such as "#RRGGBB" and throws on text it
        // cannot read, which the catch turns into the same fallback.
        if (!TextUtils.isEmpty(mTiming.mSTC)) {
            try {
                ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(Color.parseColor(mTiming.mSTC));
            }catch (Exception e){
                ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(0);
            }
        } else {
            ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(0);
        }

        ((ItemLayout) holder).getImgOnDuty().setVisibility(mTiming.mIsOnDuty ? View.VISIBLE : View.GONE);

        ((ItemLayout) holder).getImgLinked().setVisibility(mTiming.isLinkedWithAnotherShift(Timings) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position and creates a fresh holder for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return Timings.size();
    }

    /**
     * Dialog that hosts this list; only the two swap options dismiss it, before leaving for a
     * Flutter page.
     */
    private Dialog mParentDialog;

    /**
     * Holds the row's child views, found once per holder; onBindViewHolder reaches them only
     * through the getters.
     */
    class ItemLayout extends RecyclerView.ViewHolder {

        public View topSeparator;

        public BaseTextView txtTime;
        public BaseTextView txtName;
        public BaseTextView txtRest;
        public BaseTextView txtDescription;
        public ImageView imgLinked;
        public ImageView imgOnDuty;
        public BaseTextView txtLabel;

        public BaseTextView txtQueue;
        public BaseTextView txtOffered;
        public BaseTextView txtShiftColor;

        LinearLayout llTimimg, llBreak;
        LinearLayout llTimingItem;
        LinearLayout llTimingsLeft;

        public ItemLayout(View itemView){
            super(itemView);
            topSeparator = itemView.findViewById(R.id.row_top_separator);

            txtTime = (BaseTextView) itemView.findViewById(R.id.txt_time);
            txtName = (BaseTextView) itemView.findViewById(R.id.txt_name);
            txtRest = (BaseTextView) itemView.findViewById(R.id.txt_rest);
            txtLabel = (BaseTextView) itemView.findViewById(R.id.txt_label_shift_timing);
            txtDescription = (BaseTextView) itemView.findViewById(R.id.txt_description);
            imgLinked = (ImageView) itemView.findViewById(R.id.img_linked);
            imgOnDuty = (ImageView) itemView.findViewById(R.id.img_onduty);
            llTimimg = itemView.findViewById(R.id.ll_timimgs);
            llBreak = itemView.findViewById(R.id.ll_rest);
            llTimingItem = itemView.findViewById(R.id.ll_timing_item);
            llTimingsLeft = itemView.findViewById(R.id.ll_timings_left);

            txtQueue = (BaseTextView) itemView.findViewById(R.id.txt_queue);
            txtOffered = (BaseTextView) itemView.findViewById(R.id.txt_offered);
            txtShiftColor = (BaseTextView) itemView.findViewById(R.id.txt_shift_color);

        }

        public View getTopSeparator() {
            return topSeparator;
        }

        public BaseTextView getTxtTime() {
            return txtTime;
        }

        public BaseTextView getTxtName() {
            return txtName;
        }

        public BaseTextView getTxtRest() {
            return txtRest;
        }

        public BaseTextView getTxtDescription() {
            return txtDescription;
        }

        public ImageView getImgLinked() {
            return imgLinked;
        }

        public ImageView getImgOnDuty() {
            return imgOnDuty;
        }

        public LinearLayout getLlTimimg() {
            return llTimimg;
        }

        public LinearLayout getLlBreak() {
            return llBreak;
        }

        public LinearLayout getLlTimingItem() {
            return llTimingItem;
        }

        public void setLlTimingItem(LinearLayout llTimingItem) {
            this.llTimingItem = llTimingItem;
        }

        public BaseTextView getTxtLabel() {
            return txtLabel;
        }

        public void setTxtLabel(BaseTextView txtLabel) {
            this.txtLabel = txtLabel;
        }

        public LinearLayout getLlTimingsLeft() {
            return llTimingsLeft;
        }

        public BaseTextView getTxtQueue() {
            return txtQueue;
        }

        public BaseTextView getTxtOffered() {
            return txtOffered;
        }

        public BaseTextView getTxtShiftColor() {
            return txtShiftColor;
        }

        public void setTxtShiftColor(BaseTextView txtShiftColor) {
            this.txtShiftColor = txtShiftColor;
        }
    }

	/*
     * AsyncTasks
	 */

    private class doUpdateShiftSetUndoWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress = null;

        @Override
        protected void onPreExecute()
        {
            // Progress dialog for the request, shown before the background call and dismissed
            // first thing in onPostExecute.
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0)
        {
            NetCom mCom = new NetCom(activity);
            // Runs off the main thread and sends the signed-in user and employee from the Data
            // singleton plus mUnWantedShiftId, which a menu handler set when it offered to undo a
            // want on a shift already marked wanted.
            return mCom.updateShiftSetUndoWanted(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mUnWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            mProgress.dismiss();

            // Result handling shared by the update tasks: success shows a toast and reloads the
            // schedule with true, FAILURE_NETWORK shows the generic network message, and any other
            // result shows the server's text or, when that text is empty, a generic failure
            // message.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_unwanted, Toast.LENGTH_LONG).show();
                activity.reloadSchemaView(true);
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else
            {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Takes back an offer of the employee's own shift by sending mWantedShiftId, which
     * handleEmpMyShiftItemClick sets when mIUW is not 0; progress and result steps match the task
     * above.
     */
    private class doUpdateShiftSetUndoUnWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress = null;

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0)
        {
            NetCom mCom = new NetCom(activity);
            return mCom.updateShiftSetUndoUnWanted(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_unoffered, Toast.LENGTH_LONG).show();
                activity.reloadSchemaView(true);
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else
            {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Offers the employee's own shift away by sending mUnWantedShiftId, which
     * handleEmpMyShiftItemClick sets when mIUW is 0, and reports success with the offered message.
     */
    private class doSetShiftAsUnWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress = null;

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0)
        {
            NetCom mCom = new NetCom(activity);
            return mCom.setShiftAsUnWanted(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mUnWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_offered, Toast.LENGTH_LONG).show();
                activity.reloadSchemaView(true);
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else
            {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Marks a shift as wanted using mWantedShiftId; within this adapter it is started only from
     * doWantShiftValidateSkills, after the skill check lets the request through.
     */
    private class doSetShiftAsWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress = null;

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0)
        {
            NetCom mCom = new NetCom(activity);
            return mCom.setShiftAsWanted(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_wanted, Toast.LENGTH_LONG).show();
                activity.reloadSchemaView(true);
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First step of wanting a shift: asks the server to validate the employee's skills for
     * mWantedShiftId and, depending on the MessageBox it returns, goes straight on to
     * doSetShiftAsWanted, asks the user to confirm, or only shows a message.
     */
    private class doWantShiftValidateSkills extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress;

        public doWantShiftValidateSkills() {
            // The progress dialog is built when the task object is created, without a message, and
            // only shown in onPreExecute.
            mProgress = Utility.createProgressDialog(activity, false, false);
        }

        @Override
        protected void onPreExecute()
        {
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0)
        {
            // Without a signed-in user or employee no request is sent and a newly constructed
            // NetComResponse is returned for onPostExecute to handle.
            if (Data.getInstance().mUser == null || Data.getInstance().mEmployee == null)
                return new NetComResponse();
            NetCom mCom = new NetCom(activity);
            return mCom.wantShiftValidateSkills(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, mWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            // Without the hosting activity nothing in onPostExecute runs, including the progress
            // dismissal.
            if (activity == null) return;
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {

                // On success the payload is a MessageBox, and its checks run in order, so a
                // non-empty error message wins over both mSuccess and mCanOverride.
                MessageBox mb = (MessageBox)response.mResponseObject;

                if (!mb.mErrorMessage.equals("")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(mb.mTitle);
                    alert.setMessage(mb.mErrorMessage);
                    // The empty handler means the button only closes the alert.
                    alert.setNegativeButton( activity.getString(R.string.generic_ok), (dialog, which) -> {
                    });
                    alert.show();
                } else if (mb.mSuccess) {
                    // The skill check passed, so the wanted request starts with no further prompt.
                    new doSetShiftAsWanted().executeWithFreshToken(activity);
                } else if (mb.mCanOverride) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(mb.mTitle);
                    alert.setMessage(mb.mMessage);
                    // The check failed but may be overridden: OK starts the wanted request, Cancel
                    // does nothing.
                    alert.setPositiveButton( activity.getString(R.string.generic_ok), (dialog, which) -> {
                        new doSetShiftAsWanted().executeWithFreshToken(activity);
                    });
                    alert.setNegativeButton( activity.getString(R.string.generic_cancel), (dialog, which) -> {
                    });
                    alert.show();
                } else {
                    // Neither passed nor overridable: only the server's message is shown and no
                    // request follows.
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(mb.mTitle);
                    alert.setMessage(mb.mMessage);
                    alert.setNegativeButton( activity.getString(R.string.generic_ok), (dialog, which) -> {
                    });
                    alert.show();
                }
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else
            {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes mShiftId on the server; params[0] must be a numeric string, since Integer.valueOf
     * parses it for the second deleteShift argument, and mIncludeLinkedShifts goes as the third.
     */
    private class deleteShift extends AsyncTaskWithFreshToken<String, Void, NetComResponse>
    {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.generic_loading), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(String... params)
        {
            NetCom mCom = new NetCom(activity);
            return mCom.deleteShift(mShiftId, Integer.valueOf(params[0]), mIncludeLinkedShifts);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            mProgress.dismiss();
            // Same result handling as the update tasks, with delete-specific success and fallback
            // failure messages.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.delete_shift_success, Toast.LENGTH_LONG).show();
                activity.reloadSchemaView(true);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, R.string.delete_shift_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Other User
     *
     * @param scheduleDay
     */
    private void handleEmpOthersShiftItemClick(ScheduleDay scheduleDay) {

        // Menu for someone else's shift: want or unwant is offered only when the owner has offered
        // the shift (mIUW == 1) and the permission allows, and tasks only for a shift with a
        // positive id.
        List<CharSequence> itemsList = new ArrayList<>();

        // Show wanted information
        if ( permissions != null && permissions.mShowWantedOption && scheduleDay.mIUW == 1) {
            // mIW tells whether this employee already wants the shift, which chooses between set
            // and undo and decides which id field is stored for the task.
            if (!scheduleDay.mIW) {
                mWantedShiftId = scheduleDay.mId;
                itemsList.add(activity.getString(R.string.shift_available_setwanted));
            } else {
                mUnWantedShiftId = scheduleDay.mId;
                itemsList.add(activity.getString(R.string.shift_available_setunwanted));
            }
        }

        //ShowTasks
        if ( permissions != null && permissions.mShowTasks && scheduleDay.mId > 0) {
            mShiftId = scheduleDay.mId;
            itemsList.add( activity.getString(R.string.schema_showtasks));
        }

        // A Cancel entry is appended only when at least one real option exists; with none, no menu
        // is shown at all.
        if (itemsList.size() > 0) {

            itemsList.add( activity.getString(R.string.generic_cancel) );
            final CharSequence[] items = itemsList.toArray(new CharSequence[itemsList.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is matched by its displayed text rather than its index, because
                    // the list's length and order change with permissions; Cancel matches no
                    // branch, and the list dialog closes on any selection.
                    final String selectedText = items[which].toString();

                    if ( selectedText.equals(activity.getString(R.string.shift_available_setwanted)) ) {

                        // Wanting goes through the skill check first rather than straight to
                        // doSetShiftAsWanted.
                        new doWantShiftValidateSkills().execute();

                    } else if ( selectedText.equals(activity.getString(R.string.shift_available_setunwanted)) ) {

                        new doUpdateShiftSetUndoWanted().execute();

                    } else if ( selectedText.equals(activity.getString(R.string.schema_showtasks)) ) {

                        Intent i = new Intent(activity, WorkTaskActivity.class);
                        i.putExtra("ShiftId", mShiftId);
                        i.putExtra("IsAdmin", false);
                        // reloadSchemaView is called with false before leaving for the task
                        // screen, while successful server changes call it with true.
                        activity.reloadSchemaView(false);
                        activity.startActivity(i);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Available Shift
     *
     * @param scheduleDay
     */
    private void handleEmpAvailableShiftItemClick(ScheduleDay scheduleDay) {

        // Stores the order id read by the go-to-order branch. Unlike the others handler, want or
        // unwant here depends only on the permission, not on mIUW.
        mOrderId = scheduleDay.mOrderId;
        List<CharSequence> itemsList = new ArrayList<CharSequence>();

        // Show wanted information
        if (permissions != null && permissions.mShowWantedOption) {
            if (!scheduleDay.mIW) {
                mWantedShiftId = scheduleDay.mId;
                itemsList.add(activity.getString(R.string.shift_available_setwanted));
            } else {
                mUnWantedShiftId = scheduleDay.mId;
                itemsList.add(activity.getString(R.string.shift_available_setunwanted));
            }
        }

        // The order link has no permission check: any entry with a positive order id gets it.
        if (scheduleDay.mOrderId > 0)
            itemsList.add(activity.getString(R.string.schema_admin_alertdialog_go_to_order));

        //ShowTasks
        if (permissions != null && permissions.mShowTasks && scheduleDay.mId > 0) {
            mShiftId = scheduleDay.mId;
            itemsList.add(activity.getString(R.string.schema_showtasks));
        }

        if (itemsList.size() > 0) {

            itemsList.add( activity.getString(R.string.generic_cancel) );
            final CharSequence[] items = itemsList.toArray(new CharSequence[itemsList.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final String selectedText = items[which].toString();

                    if (selectedText.equals(activity.getString(R.string.shift_available_setwanted))) {

                        new doWantShiftValidateSkills().execute();

                    } else if (selectedText.equals(activity.getString(R.string.shift_available_setunwanted))) {

                        // Undoing a want here sends mUnWantedShiftId, stored above when mIW was
                        // true.
                        new doUpdateShiftSetUndoWanted().execute();

                    } else if (selectedText.equals(activity.getString(R.string.schema_admin_alertdialog_go_to_order))) {

                        // Opens the order screen with FromSchedule set and the id from mOrderId,
                        // stored at the start of this handler.
                        Intent i = new Intent(activity, OrderDetailsActivity.class);
                        i.putExtra("FromSchedule", true);
                        i.putExtra("OrderId", mOrderId);
                        activity.reloadSchemaView(false);
                        activity.startActivity(i);

                    } else if (selectedText.equals(activity.getString(R.string.schema_showtasks))) {

                        Intent i = new Intent(activity, WorkTaskActivity.class);
                        i.putExtra("ShiftId", mShiftId);
                        i.putExtra("IsAdmin", false);
                        activity.reloadSchemaView(false);
                        activity.startActivity(i);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Own assigned shift
     *
     * @param scheduleDay
     */
    private void handleEmpMyShiftItemClick(ScheduleDay scheduleDay) {

        // Menu for the signed-in employee's own shift. Options are added in a fixed order (want or
        // unwant, absence request, absence announcement, order link, order edit, tasks, swap),
        // each only when its permission and entry conditions hold.
        mOrderId = scheduleDay.mOrderId;
        List<CharSequence> itemsList = new ArrayList<>();

        // Show wanted information
        if (permissions != null && permissions.mShowUnWantedOption) {
            // mIUW == 0 means the shift is not offered yet, so the option offers it away; any
            // other value offers to take it back.
            if (scheduleDay.mIUW == 0) {
                mUnWantedShiftId = scheduleDay.mId;
                itemsList.add( activity.getString(R.string.shift_myshifts_setunwanted));
            } else {
                mWantedShiftId = scheduleDay.mId;
                itemsList.add( activity.getString(R.string.shift_myshifts_setwanted));
            }
        }

        if ( permissions != null && permissions.mShowAbsenceRequest)
            itemsList.add( activity.getString(R.string.schema_menu_absence));

        if ( permissions != null && permissions.mShowAbsenceAnnouncement)
            itemsList.add( activity.getString(R.string.absenceannouncement_title));

        if (scheduleDay.mOrderId > 0)
            itemsList.add( activity.getString(R.string.schema_admin_alertdialog_go_to_order));

        // Editing needs both the permission and an order, so it only appears together with the
        // go-to-order option.
        if ( permissions != null && permissions.mModifyOrderShift && scheduleDay.mOrderId > 0)
            itemsList.add( activity.getString(R.string.new_shift_update));

        //ShowTasks
        if ( permissions != null && permissions.mShowTasks && scheduleDay.mId > 0) {
            mShiftId = scheduleDay.mId;
            itemsList.add( activity.getString(R.string.schema_showtasks));
        }

        // Swap options need the LiveDevUtil switch, the permission and a positive shift id; an
        // existing swap, with an initiator or receiver id above 0, shows that request instead of
        // starting a new one.
        if (LiveDevUtil.showSwapShifts(activity) && permissions != null && permissions.mShowSwapShifts && scheduleDay.mId > 0) {
            if (scheduleDay.mSwapShiftInitiatorId > 0 || scheduleDay.mSwapShiftReceiverId > 0)
                itemsList.add(activity.getString(R.string.option_show_swap_shift_request));
            else
                itemsList.add(activity.getString(R.string.option_swap_shift));
        }

        if (itemsList.size() > 0) {
            itemsList.add( activity.getString(R.string.generic_cancel) );
            final CharSequence[] items = itemsList.toArray(new CharSequence[itemsList.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final String selectedText = items[which].toString();

                    if ( selectedText.equals( activity.getString(R.string.shift_myshifts_setwanted) ) ) {

                        // Takes back an offered shift through mWantedShiftId, stored above when
                        // mIUW was not 0.
                        new doUpdateShiftSetUndoUnWanted().execute();

                    } else if ( selectedText.equals( activity.getString(R.string.shift_myshifts_setunwanted) ) ) {

                        // Offers the shift away through mUnWantedShiftId, stored above when mIUW
                        // was 0.
                        new doSetShiftAsUnWanted().execute();

                    } else if ( selectedText.equals( activity.getString(R.string.schema_admin_alertdialog_go_to_order) ) ) {

                        Intent i = new Intent(activity, OrderDetailsActivity.class);
                        i.putExtra("FromSchedule", true);
                        i.putExtra("OrderId", mOrderId);
                        activity.reloadSchemaView(false);
                        activity.startActivity(i);

                    } else if ( selectedText.equals( activity.getString(R.string.schema_menu_absence) ) ) {

                        Intent i = new Intent(activity, RequestAbsenceActivity.class);
                        // Both absence screens get the entry's date parsed into a Calendar; unlike
                        // the other navigation branches, these two do not call reloadSchemaView
                        // first.
                        i.putExtra(Defines.WEEK_DAY_CALENDER, DateUtil.parseDateStringToCalendar( activity, scheduleDay.mActualDate ));
                        activity.startActivity(i);

                    } else if ( selectedText.equals( activity.getString(R.string.absenceannouncement_title)) ) {

                        Intent i = new Intent(activity, AbsenceAnnouncementActivity.class);
                        i.putExtra(Defines.WEEK_DAY_CALENDER, DateUtil.parseDateStringToCalendar( activity, scheduleDay.mActualDate ));
                        activity.startActivity(i);

                    } else if ( selectedText.equals( activity.getString(R.string.new_shift_update) ) ) {

                        // The edit screen takes its ids from the tapped entry itself rather than
                        // from the adapter fields, plus the date converted by
                        // DateUtil.dateFromDateStr and isEditAssignment set to true.
                        Intent i = new Intent(activity, EditAssignmentActivity.class);
                        i.putExtra("shiftId", scheduleDay.mId);
                        i.putExtra("orderId", scheduleDay.mOrderId);
                        i.putExtra("actualDate", DateUtil.dateFromDateStr(activity, scheduleDay.mActualDate));
                        i.putExtra("isEditAssignment", true);
                        activity.reloadSchemaView(false);
                        activity.startActivity(i);

                    } else if ( selectedText.equals( activity.getString(R.string.schema_showtasks) ) ) {

                        Intent i = new Intent(activity, WorkTaskActivity.class);
                        i.putExtra("ShiftId", mShiftId);
                        i.putExtra("IsAdmin", false);
                        activity.reloadSchemaView(false);
                        activity.startActivity(i);
                    } else if (selectedText.equals(activity.getString(R.string.option_swap_shift))) { // route to flutter

                        // Closes the hosting dialog and flags that a Flutter page is open before
                        // routing. The date is rebuilt by parsing mActualDate and formatting it
                        // again with DateUtil, and all values travel as strings in the map.
                        mParentDialog.dismiss();
                        DataFlutter.getInstance().setOpenedFlutterPage(true);
                        HashMap<String, String> data = new HashMap<>();

                        data.put("Date", DateUtil.dateFromDate(activity, DateUtil.parseDateStringToDate(activity, scheduleDay.mActualDate)));
                        data.put("ShiftId", String.valueOf(scheduleDay.mId));
                        activity.goToFlutterRoute(activity, Defines.FlutterRoute.SWAP_SHIFTS, data, 0);

                    } else if (selectedText.equals(activity.getString(R.string.option_show_swap_shift_request))) { // route to flutter

                        // Uses the initiator id first, then the receiver id; for example initiator
                        // 0 and receiver 42 sends "42". With both at 0 the branch returns before
                        // closing the hosting dialog or routing.
                        int targetSwapShiftRequestId = 0;
                        if (scheduleDay.mSwapShiftInitiatorId > 0)
                            targetSwapShiftRequestId = scheduleDay.mSwapShiftInitiatorId;
                        else if (scheduleDay.mSwapShiftReceiverId > 0)
                            targetSwapShiftRequestId = scheduleDay.mSwapShiftReceiverId;
                        if (targetSwapShiftRequestId == 0) return;

                        mParentDialog.dismiss();
                        DataFlutter.getInstance().setOpenedFlutterPage(true);
                        HashMap<String, String> data = new HashMap<>();

                        data.put("TimeScheduleSwapRequestId", String.valueOf(targetSwapShiftRequestId));
                        // This route opens through Utility.goToFlutterPage, while starting a new
                        // swap goes through the activity's goToFlutterRoute.
                        Utility.goToFlutterPage(activity, Defines.FlutterRoute.SWAP_SHIFTS_APPROVE, data);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
