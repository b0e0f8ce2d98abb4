/*
 * Shows one employee's schedule day as a list of shift and break rows inside a dialog, and turns a
 * tap on a shift row into a context menu of admin actions. onBindViewHolder styles each
 * ScheduleDay row and stores the day as the row's tag. The click listener reads that tag and sends
 * the tap to one of three handlers: an absence row, an available shift, or any other shift. Each
 * handler builds its menu from AdminPermissions and flags on the day, then starts another
 * activity, opens a nested menu, or runs one of the two inner background tasks. The handlers
 * record the tapped shift in adapter fields that deleteShift copies when it is created, so those
 * fields must be set before the task is built.
 */
package se.peldalor.android.objects;

import android.app.Dialog;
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

import se.peldalor.android.AbsenceAdminActivity;
import se.peldalor.android.EditShiftActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewActivity;
import se.peldalor.android.ShiftAssignOrSend;
import se.peldalor.android.ShiftQueueActivity;
import se.peldalor.android.ShiftRequestStatusActivity;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.WorkTaskActivity;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * RecyclerView adapter for the day dialog. SchemaTimeViewActivity is both the Context for every
 * dialog and Intent, and the receiver of reloadSchemaView and startActivityForResult calls, so
 * results for the request codes below come back to that activity.
 */
public class AdapterDialogDay extends RecyclerView.Adapter {

    /**
     * Request codes are consecutive offsets from this base: SEND_SHIFT is 1001 + 1 = 1002 and
     * AVAILABILITY is 1001 + 9 = 1010. Keep them distinct, because the activity tells results
     * apart by code alone.
     */
    public static final int REQUEST_CODE_EDIT_SHIFT = 1001;
    public static final int REQUEST_CODE_SEND_SHIFT = REQUEST_CODE_EDIT_SHIFT +1;
    public static final int REQUEST_CODE_SHOW_ORDER = REQUEST_CODE_EDIT_SHIFT +2;
    public static final int REQUEST_CODE_SEE_QUEUE = REQUEST_CODE_EDIT_SHIFT +3;
    public static final int REQUEST_CODE_ASSIGNED_SHIFT = REQUEST_CODE_EDIT_SHIFT +4;
    public static final int REQUEST_CODE_DELETE_SHIFT = REQUEST_CODE_EDIT_SHIFT +5;
    public static final int REQUEST_CODE_SHOW_ASSIGNMENT = REQUEST_CODE_EDIT_SHIFT +6;
    public static final int REQUEST_CODE_ABSENCE = REQUEST_CODE_EDIT_SHIFT +7;
    public static final int REQUEST_CODE_SHIFT_REQUEST_STATUS = REQUEST_CODE_EDIT_SHIFT +8;
    public static final int REQUEST_CODE_AVAILABILITY = REQUEST_CODE_EDIT_SHIFT +9;

    /**
     * Rows in display order. The constructor stores the caller's list object itself, so any change
     * the caller makes to it shows up here once the adapter is notified.
     */
    private ArrayList<ScheduleDay> mArrayTimings = new ArrayList<>();
    /**
     * fName and lName are joined with a single space into the "EmployeeName" extra sent to several
     * screens.
     */
    private final String fName, lName, userID;
    private SchemaTimeViewActivity activity;
    private AdminPermissions mPermissionsAdmin;
    /**
     * Dialog that hosts this list. It is dismissed before the swap-shift page opens.
     */
    private Dialog mParentDialog;
    /**
     * Order and shift of the most recently tapped row, set by the click handlers before their menu
     * is shown. A value of -1 means nothing has been tapped yet. The menu callbacks and
     * deleteShift read these fields rather than the day object.
     */
    private int mOrderId = -1;
    private int mWantedShiftId = -1;
    private int mUnWantedShiftId = -1;
    private int mShiftId = -1;
    /**
     * Chosen in the delete sub-menu: true for whole day, false for part of day. deleteShift reads
     * it once, when the task object is constructed.
     */
    private boolean mIncludeLinkedShifts = false;

    /**
     * permissionsAdmin may be null. In that case each menu still offers every option that does not
     * check a permission, plus Cancel.
     */
    public AdapterDialogDay(SchemaTimeViewActivity activity, ArrayList<ScheduleDay> timings, AdminPermissions permissionsAdmin, String fName, String lName, String userID, Dialog parentDialog){
        mArrayTimings = timings;
        this.activity = activity;
        mPermissionsAdmin = permissionsAdmin;
        this.fName = fName;
        this.lName = lName;
        this.userID = userID;
        this.mParentDialog = parentDialog;
    }

    /**
     * Holds the views of one schema_shift_item row so binding does not repeat findViewById
     * lookups. The getters return the stored references.
     */
    class ItemLayout extends RecyclerView.ViewHolder {

        LinearLayout llTimimg;
        public View topSeparator;
        public BaseTextView txtTime;
        public BaseTextView txtName;
        public BaseTextView txtRest;
        public BaseTextView txtLabel;
        public BaseTextView txtDescription;
        ImageView imgLinked;
        LinearLayout llBreak;
        LinearLayout llTimingItem;
        LinearLayout llTimingsLeft;
        public BaseTextView txtQueue;
        public BaseTextView txtOffered;
        public BaseTextView txtShiftColor;
        ImageView ivShiftRequest;
        ImageView ivOnDuty;

        /**
         * Each lookup uses an id from schema_shift_item, and the constructor expects a view
         * inflated from that layout.
         */
        public ItemLayout(View view) {
            super(view);
            topSeparator = view.findViewById(R.id.row_top_separator);
            txtTime = view.findViewById(R.id.txt_time);
            txtName = view.findViewById(R.id.txt_name);
            txtRest = view.findViewById(R.id.txt_rest);
            txtLabel = view.findViewById(R.id.txt_label_shift_timing);
            txtDescription = view.findViewById(R.id.txt_description);
            imgLinked = view.findViewById(R.id.img_linked);
            llTimimg = view.findViewById(R.id.ll_timimgs);
            llBreak = view.findViewById(R.id.ll_rest);
            llTimingItem = view.findViewById(R.id.ll_timing_item);
            llTimingsLeft = view.findViewById(R.id.ll_timings_left);
            txtQueue = view.findViewById(R.id.txt_queue);
            txtOffered = view.findViewById(R.id.txt_offered);
            txtShiftColor = view.findViewById(R.id.txt_shift_color);
            ivShiftRequest = view.findViewById(R.id.img_shiftrequest);
            ivOnDuty = view.findViewById(R.id.img_onduty);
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

        public LinearLayout getLlTimimg() {
            return llTimimg;
        }

        public LinearLayout getLlBreak() {
            return llBreak;
        }

        public LinearLayout getLlTimingItem() {
            return llTimingItem;
        }

        /**
         * The setters replace only the held reference. The view hierarchy itself is not changed.
         */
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

        public BaseTextView getTxtDescription() {
            return txtDescription;
        }

        public ImageView getImgLinked() {return imgLinked;}
        public ImageView getShiftRequestImg() { return ivShiftRequest; }
        public ImageView getOnDutyImg() { return ivOnDuty; }

        public void setTxtShiftColor(BaseTextView txtShiftColor) {
            this.txtShiftColor = txtShiftColor;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is created for one
        // position and is reused only for that same position.
        return position;
    }

    /**
     * The int received here is the view type, and getItemViewType makes it equal to the row's
     * position. Every row inflates the same layout no matter what the value is.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schema_shift_item, parent, false);

        ItemLayout rcv = new ItemLayout(itemLayoutView);

        return rcv;
    }


    /**
     * Every visibility and colour set in one branch is also reset in the other branch. This
     * matters because a holder can be bound again after the data changes, and it must not keep the
     * styling of the previous row.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((ItemLayout)holder).getTopSeparator().setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Hides the separator only above the first row, so separators appear between rows and not
        // above the list.
        final ScheduleDay day = mArrayTimings.get(position);
        ((ItemLayout)holder).getTxtLabel().setVisibility(View.GONE);

        // Rows whose mITB is exactly "0" take the shift layout. Any other value takes the break
        // layout, which shows only mSTN in the rest text.
        if (day.mITB.equals("0")){  //timing
            ((ItemLayout)holder).getLlTimimg().setVisibility(View.VISIBLE);
            ((ItemLayout)holder).getLlBreak().setVisibility(View.GONE);

            String time = day.mTime;
            // A range such as "08:00-16:00" is split into two parts. Each part is trimmed and
            // passed through DateUtil.lTimeFromTimeStr, and the results are joined with " - ". A
            // null value, or text with no dash, is shown as it is.
            if (time != null && time.contains("-")) {
                String[] arr = time.split("-");
                // Text with more than one dash splits into three or more parts and also falls
                // through unchanged. For example, "a-b-c" gives three parts and is displayed as
                // received.
                if (arr.length == 2){
                    time = DateUtil.lTimeFromTimeStr(activity, arr[0].trim()) + " - " + DateUtil.lTimeFromTimeStr(activity, arr[1].trim());
                }
            }

            ((ItemLayout)holder).getTxtTime().setText(time);
            ((ItemLayout)holder).getTxtName().setText(day.mSTN);

            // Absence rows use white text on a red time cell and a red row background. The else
            // branch puts back the default text colour and a transparent background.
            if (day.mIsAbsence){
                ((ItemLayout)holder).getTxtTime().setTextColor(activity.getResources().getColor(R.color.v4_text_white));
                ((ItemLayout)holder).getTxtName().setTextColor(activity.getResources().getColor(R.color.v4_text_white));
                ((ItemLayout)holder).getTxtTime().setBackgroundColor(activity.getResources().getColor(R.color.v4_status_red));
                ((ItemLayout)holder).getLlTimingItem().setBackgroundColor(activity.getResources().getColor(R.color.v4_status_red));
                ((ItemLayout)holder).getLlTimingsLeft().setBackgroundColor(ContextCompat.getColor(activity, R.color.v4_status_red));
            } else{
                if (day.mIsBreak) {
                    ((ItemLayout)holder).getTxtName().setTextColor(activity.getResources().getColor(R.color.v4_text));
                }else {
                    ((ItemLayout)holder).getTxtName().setTextColor(activity.getResources().getColor(R.color.v4_text));
                }

                ((ItemLayout)holder).getTxtTime().setTextColor(activity.getResources().getColor(R.color.v4_text));
                ((ItemLayout)holder).getTxtTime().setBackgroundColor(activity.getResources().getColor(R.color.v4_bg_default));
                ((ItemLayout)holder).getLlTimingItem().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                ((ItemLayout)holder).getLlTimingsLeft().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            }

            // The queue badge shows mQC capped at 99, so a count of 150 displays "99". When there
            // is no queue but mIW is set, the badge is shown empty. Otherwise it is INVISIBLE,
            // which keeps its space in the layout.
            if(day.mQC > 0) {
                ((ItemLayout)holder).getTxtQueue().setVisibility(View.VISIBLE);
                ((ItemLayout)holder).getTxtQueue().setText(String.valueOf(Math.min(99, day.mQC)));
            } else if(day.mIW) {
                ((ItemLayout)holder).getTxtQueue().setVisibility(View.VISIBLE);
                ((ItemLayout)holder).getTxtQueue().setText("");
            } else {
                ((ItemLayout)holder).getTxtQueue().setVisibility(View.INVISIBLE);
            }

            // The swap marker is checked first. A day with a swap initiator or receiver id above
            // zero shows the swap circle even if mIUW is 1. The orange circle appears only when
            // there is no swap and mIUW equals 1.
            if(LiveDevUtil.showSwapShifts(activity) && (day.mSwapShiftInitiatorId > 0 || day.mSwapShiftReceiverId > 0)) {
                ((ItemLayout)holder).getTxtOffered().setVisibility(View.VISIBLE);
                ((ItemLayout)holder).getTxtOffered().setBackgroundResource(R.drawable.bg_circle_swap_shift_list_shifts);
            }else if(day.mIUW == 1){
                ((ItemLayout)holder).getTxtOffered().setVisibility(View.VISIBLE);
                ((ItemLayout)holder).getTxtOffered().setBackgroundResource(R.drawable.bg_circle_orange_list_shifts);
            } else {
                ((ItemLayout)holder).getTxtOffered().setVisibility(View.INVISIBLE);
            }

            // The description is GONE when empty, so a row with no description takes no extra
            // height.
            if (!TextUtils.isEmpty(day.mDesc)){
                ((ItemLayout)holder).getTxtDescription().setVisibility(View.VISIBLE);
                ((ItemLayout)holder).getTxtDescription().setText(day.mDesc);
            } else{
                ((ItemLayout)holder).getTxtDescription().setVisibility(View.GONE);
            }
        } else{             //break
            ((ItemLayout)holder).getLlBreak().setVisibility(View.VISIBLE);
            ((ItemLayout)holder).getLlTimimg().setVisibility(View.GONE);
            ((ItemLayout)holder).getTxtDescription().setVisibility(View.GONE);

            ((ItemLayout)holder).getTxtRest().setText(day.mSTN);
            ((ItemLayout)holder).getTxtRest().setTextColor(activity.getResources().getColor(R.color.v4_text));
        }

        ((ItemLayout)holder).getLlTimingItem().setTag(day);

        ((ItemLayout)holder).getLlTimingItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the day from the tag set just above, not from a captured
                // position, so it acts on whatever day was last bound to this view.
                if (v.getTag() != null){
                    ScheduleDay tag = (ScheduleDay) v.getTag();
                    // Taps on break rows do nothing. Shift rows go to the absence menu first, then
                    // the available-shift menu, and otherwise the general menu.
                    if (!tag.mIsBreak && tag.mITB.equals("0")) {
                        if(tag.mIsAbsence){
                            handleAbsenceItemClick(tag);
                        }
                        else if(tag.mAvailableShift) {
                            handleAvailableShiftItemClick(tag);
                        } else {
                            handleOthersItemClick(tag);
                        }
                    }
                }
            }
        });

        // Color.parseColor throws on text it cannot parse, such as "#12". In that case, and when
        // mSTC is empty, the colour strip is set to 0, which is fully transparent.
        if(!TextUtils.isEmpty(day.mSTC)) {
            try {
                ((ItemLayout)holder).getTxtShiftColor().setBackgroundColor(Color.parseColor(day.mSTC));
            } catch (Exception ex) {
                ((ItemLayout)holder).getTxtShiftColor().setBackgroundColor(0);
            }
        } else {
            ((ItemLayout)holder).getTxtShiftColor().setBackgroundColor(0);
        }

        // The envelope icon appears only when the day has a shift request. It is shown open once
        // that request has an answer.
        if(day.mHasShiftRequest) {
            ((ItemLayout)holder).getShiftRequestImg().setVisibility(View.VISIBLE);
            ((ItemLayout)holder).getShiftRequestImg().setImageResource(day.mHasShiftRequestAnswer ? R.drawable.envelope_open : R.drawable.envelope);
        } else {
            ((ItemLayout)holder).getShiftRequestImg().setVisibility(View.GONE);
        }

        ((ItemLayout)holder).getOnDutyImg().setVisibility(day.mIsOnDuty ? View.VISIBLE : View.GONE);
        ((ItemLayout)holder).getImgLinked().setVisibility(day.isLinkedWithAnotherShift(mArrayTimings) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mArrayTimings.size();
    }

    /**
     * Builds the general menu for a shift row that is neither an absence nor an available shift.
     * It records the order and shift ids first, so that the menu callbacks and any deleteShift
     * created later use this row.
     */
    private void handleOthersItemClick(final ScheduleDay scheduleDay){
        if (scheduleDay == null)
            return;

        mOrderId = scheduleDay.mOrderId;
        mShiftId = scheduleDay.mId;


        if (scheduleDay.mIsAbsence) {
            return;
        }

        // Options are added in the order they appear in the menu. The callback identifies the
        // chosen option by comparing its text, so each option text must be unique.
        List<CharSequence> array = new ArrayList<>();

        // "Go to order" needs a real order id, meaning neither 0 nor -1, and applies only when the
        // shift is not lended and not on duty.
        if (scheduleDay.mOrderId != 0 && scheduleDay.mOrderId != -1 && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {

            array.add(activity.getString(R.string.schema_admin_alertdialog_go_to_order));
        }

        // if the logged in user is admin and has permission to modify this shift
        if (mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift && !scheduleDay.mIsAbsence) {
            // Edit is offered only for shifts without an order. An on-duty shift also needs the
            // separate mModifyOnDutyShifts permission.
            if ((scheduleDay.mOrderId == 0 || scheduleDay.mOrderId == -1) && (!scheduleDay.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts))
                array.add(activity.getString(R.string.schema_admin_alertdialog_edit_shift));
        }

        // if the logged in user is admin and has permission to modify this shift
        if (mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift && !scheduleDay.mIsAbsence && !scheduleDay.mIsLended) {
            // Unlike edit, remove does not depend on the order id, but a lended shift cannot be
            // removed.
            if (!scheduleDay.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts)
                array.add(activity.getString(R.string.schema_admin_alertdialog_remove_shift));
        }
        // Each remaining option requires mPermissionsAdmin to be non-null. Because of this, the
        // callback branches that read its fields can only run when it exists.
        if (mPermissionsAdmin != null && mPermissionsAdmin.mSendShiftRequest && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty ) {
            array.add(activity.getString(R.string.schema_admin_alertdialog_send_shift_request));
        }

        // The queue option appears only when the shift has at least one entry in its queue (mQC >
        // 0).
        if (mPermissionsAdmin != null && mPermissionsAdmin.mShowQueue && scheduleDay.mQC > 0 && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.schema_admin_alertdialog_see_queue));
        }

        // Absence can be applied only to shifts without an order, and not to lended or on-duty
        // shifts.
        if (mPermissionsAdmin != null && mPermissionsAdmin.mApplyAbsenceOnShift && (scheduleDay.mOrderId == 0 || scheduleDay.mOrderId == -1) && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.schema_admin_alertdialog_absence));
        }
        // Tasks need a positive shift id. The id -1 used before any tap, and 0, both fail this
        // check.
        if(mPermissionsAdmin != null && mPermissionsAdmin.mShowTasks && mShiftId > 0 && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.schema_showtasks));
        }
        // The shift-request status option needs no admin permission, only a request on the day.
        if(scheduleDay.mHasShiftRequest && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.show_shift_request));
        }
        // Only this general menu offers the swap option. It is hidden for on-duty shifts.
        if(LiveDevUtil.showSwapShifts(activity) && (scheduleDay.mSwapShiftInitiatorId > 0 || scheduleDay.mSwapShiftReceiverId > 0) && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.option_show_swap_shift_request));
        }

        // Cancel is always the last option and has no branch in the callback, so choosing it just
        // closes the menu.
        array.add(activity.getString(R.string.generic_cancel));
        final CharSequence[] items = array.toArray(new CharSequence[array.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        // The callback matches the chosen text against each option text in turn and takes the
        // first branch that matches.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                //item is selected position
                String selection = items[item].toString();
                // Choosing absence opens a second menu. Its whole-day and part-of-day branches
                // differ only in the IsWholeDay extra.
                if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_absence))) {
                    List<CharSequence> array = new ArrayList<>();
                    array.add(activity.getString(R.string.schema_admin_alertdialog_absence_whole_day));
                    array.add(activity.getString(R.string.schema_admin_alertdialog_absence_part_of_day));
                    array.add(activity.getString(R.string.generic_cancel));

                    final CharSequence[] items = array.toArray(new CharSequence[array.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            //item is selected position
                            String selection = items[item].toString();
                            if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_absence_whole_day))) {
                                Intent intent = new Intent(activity, AbsenceAdminActivity.class);
                                // Integer.parseInt throws if mEmpId is not a whole number, so each
                                // option that parses it needs a numeric employee id.
                                intent.putExtra("EmpId", Integer.parseInt(scheduleDay.mEmpId));
                                intent.putExtra("ActualDate", scheduleDay.mActualDate);
                                intent.putExtra("EmployeeName", fName + " " + lName);
                                intent.putExtra("ShiftTime", scheduleDay.mTime);
                                intent.putExtra("IsWholeDay", true);
                                intent.putExtra("ShiftId", scheduleDay.mId);
                                // reloadSchemaView(false) is called before the screen starts, and
                                // the result comes back to the activity with REQUEST_CODE_ABSENCE.
                                activity.reloadSchemaView(false);
                                activity.startActivityForResult(intent, REQUEST_CODE_ABSENCE);

                            } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_absence_part_of_day))) {
                                Intent intent = new Intent(activity, AbsenceAdminActivity.class);
                                intent.putExtra("EmpId", Integer.parseInt(scheduleDay.mEmpId));
                                intent.putExtra("ActualDate", scheduleDay.mActualDate);
                                intent.putExtra("EmployeeName", fName + " " + lName);
                                intent.putExtra("ShiftTime", scheduleDay.mTime);
                                intent.putExtra("IsWholeDay", false);
                                intent.putExtra("ShiftId", scheduleDay.mId);
                                activity.reloadSchemaView(false);
                                activity.startActivityForResult(intent, REQUEST_CODE_ABSENCE);
                            }
                        }
                    });
                    builder.create().show();
                } else if(selection.equals(activity.getString(R.string.schema_admin_alertdialog_send_shift_request))){
                    // In this menu the send-request and order screens are started without a
                    // request code, so no result comes back for them. The available-shift menu
                    // starts the same screens for a result.
                    Intent intent = new Intent(activity, ShiftAssignOrSend.class);
                    intent.putExtra("ShiftId", scheduleDay.mId);
                    intent.putExtra("EmployeeId", Integer.parseInt(scheduleDay.mEmpId));
                    intent.putExtra("send_request_type", true);
                    intent.putExtra("assign_request_type", false);
                    activity.reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(selection.equals(activity.getString(R.string.schema_admin_alertdialog_see_queue))){
                        // OthersShift is true here and false in the available-shift menu. The
                        // linked shifts are computed from the full row list and sent along.
                        Intent intent = new Intent(activity, ShiftQueueActivity.class);
                        intent.putExtra("assignShiftFromQueue", mPermissionsAdmin.mAssignShiftFromQueue);
                        intent.putExtra("showSortByLas", mPermissionsAdmin.mShowSortByLas);
                        intent.putExtra("ShiftId", scheduleDay.mId);
                        intent.putExtra("OthersShift", true);
                        intent.putExtra("LinkedShifts", scheduleDay.getAllLinkedShifts(mArrayTimings));
                        intent.putExtra("EmployeeName", fName + " " + lName);
                        activity.startActivityForResult(intent, REQUEST_CODE_SEE_QUEUE);

                } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_go_to_order))) {
                    // Sends mOrderId, which was set from this row when the menu opened.
                    Intent intent = new Intent(activity, OrderDetailsActivity.class);
                    intent.putExtra("FromSchedule", true);
                    intent.putExtra("OrderId", mOrderId);
                    activity.reloadSchemaView(false);
                    activity.startActivity(intent);

                } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_edit_shift))) {
                    // FromAvailableShifts is sent as true from this general menu. The
                    // available-shift menu sends false.
                    Intent intent = new Intent(activity, EditShiftActivity.class);
                    intent.putExtra("EmpId", Integer.parseInt(scheduleDay.mEmpId));
                    intent.putExtra("ActualDate", scheduleDay.mActualDate);
                    intent.putExtra("EmployeeName", fName + " " + lName);
                    intent.putExtra("FromAvailableShifts", true);
                    intent.putExtra("ShiftId", scheduleDay.mId);
                    intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin.mModifyOnDutyShifts);
                    activity.reloadSchemaView(false);
                    activity.startActivityForResult(intent, REQUEST_CODE_EDIT_SHIFT);

                } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_remove_shift))) {
                    // The delete confirmation offers whole day, part of day, or Cancel. Cancel
                    // sets nothing and starts no task.
                    List<CharSequence> array = new ArrayList<>();
                    array.add(activity.getString(R.string.schema_admin_alertdialog_remove_whole_day));
                    array.add(activity.getString(R.string.schema_admin_alertdialog_remove_part_of_day));
                    array.add(activity.getString(R.string.generic_cancel));

                    final CharSequence[] items = array.toArray(new CharSequence[array.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.schema_admin_alertdialog_remove_shift_question));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            //item is selected position
                            String selection = items[item].toString();
                            if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_remove_whole_day))) {
                                // Whole day sends includeLinked = true to deleteShift, and part of
                                // day sends false. The flag has to be assigned on the line before
                                // each new deleteShift() call.
                                mIncludeLinkedShifts = true;
                                new deleteShift().executeWithFreshToken(activity, scheduleDay.mEmpId);
                            } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_remove_part_of_day))) {
                                mIncludeLinkedShifts = false;
                                new deleteShift().executeWithFreshToken(activity, scheduleDay.mEmpId);
                            }
                        }
                    });
                    builder.create().show();

                } else if (selection.equals(activity.getString(R.string.schema_showtasks))) {
                    // Uses mShiftId instead of the day's id. Both hold the same value here because
                    // they were set when the menu opened.
                    Intent intent = new Intent(activity, WorkTaskActivity.class);
                    intent.putExtra("ShiftId", mShiftId);
                    intent.putExtra("IsAdmin",true);
                    activity.reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if (selection.equals(activity.getString(R.string.show_shift_request))) {
                    Intent intent = new Intent(activity, ShiftRequestStatusActivity.class);
                    intent.putExtra("ShiftId", mShiftId);
                    activity.reloadSchemaView(false);
                    activity.startActivityForResult(intent, REQUEST_CODE_SHIFT_REQUEST_STATUS);
                } else if (selection.equals(activity.getString(R.string.option_show_swap_shift_request))) {
                    // The initiator id is preferred. The receiver id is used only when there is no
                    // initiator, and with neither present (sId stays 0) nothing happens.
                    int sId = 0;
                    if(scheduleDay.mSwapShiftInitiatorId > 0) {
                        sId = scheduleDay.mSwapShiftInitiatorId;
                    } else if(scheduleDay.mSwapShiftReceiverId > 0) {
                        sId = scheduleDay.mSwapShiftReceiverId;
                    }
                    if(sId == 0) return;
                    // The hosting dialog is closed and the opened-page flag is set before the page
                    // with the swap request id is opened.
                    mParentDialog.dismiss();
                    DataFlutter.getInstance().setOpenedFlutterPage(true);
                    HashMap<String, String> reqParams = new HashMap<>();
                    reqParams.put("TimeScheduleSwapRequestId", String.valueOf(sId));
                    Utility.goToFlutterPage(activity, Defines.FlutterRoute.SWAP_SHIFTS_APPROVE, reqParams);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Absence rows get only "restore to schedule" and Cancel, and only with the mRestoreToSchedule
     * permission. Without it, or with a null day, the tap does nothing.
     */
    private void handleAbsenceItemClick(final ScheduleDay scheduleDay){
        if (scheduleDay != null && mPermissionsAdmin != null && mPermissionsAdmin.mRestoreToSchedule) {

            List<CharSequence> array = new ArrayList<>();
            array.add(activity.getString(R.string.schedule_restore_to_schedule));
            array.add(activity.getString(R.string.generic_cancel));
            final CharSequence[] items = array.toArray(new CharSequence[array.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    //item is selected position
                    String selection = items[item].toString();
                    if (selection.equals(activity.getString(R.string.schedule_restore_to_schedule))) {
                        // Restores the whole date of this absence for the row's employee. The task
                        // reloads the schedule on success.
                        new RestoreDayToSchedule(scheduleDay.mEmpId, scheduleDay.mActualDate).executeWithFreshToken(activity);
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Builds the menu for an available shift. It differs from the general menu by offering assign,
     * by leaving out absence and swap, and by starting most screens with a request code.
     */
    private void handleAvailableShiftItemClick (final ScheduleDay scheduleDay){

        // With a null day, mShiftId is reset to -1 while mOrderId keeps its previous value. Each
        // option check below then fails, so only Cancel is offered.
        if (scheduleDay != null) {
            mOrderId = scheduleDay.mOrderId;
            mShiftId = scheduleDay.mId;
        } else {
            mShiftId = -1;
        }

        List<CharSequence> array = new ArrayList<>();
        // The order, edit, remove, send, queue, tasks and request rules match the general menu.
        if (scheduleDay != null && scheduleDay.mOrderId != 0 && scheduleDay.mOrderId != -1 && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.schema_admin_alertdialog_go_to_order));
        }

        // if the logged in user is admin and has permission to modify this shift
        if (scheduleDay != null && mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift && !scheduleDay.mIsAbsence) {
            if ((scheduleDay.mOrderId == 0 || scheduleDay.mOrderId == -1) && (!scheduleDay.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts))
                array.add(activity.getString(R.string.schema_admin_alertdialog_edit_shift));
        }

        // if the logged in user is admin and has permission to modify this shift
        if (scheduleDay != null && mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift && !scheduleDay.mIsAbsence && !scheduleDay.mIsLended) {
            if (!scheduleDay.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts)
                array.add(activity.getString(R.string.schema_admin_alertdialog_remove_shift));
        }

        if (scheduleDay != null && mPermissionsAdmin != null && mPermissionsAdmin.mSendShiftRequest && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.schema_admin_alertdialog_send_shift_request));
        }
        if (scheduleDay != null && mPermissionsAdmin != null && mPermissionsAdmin.mShowQueue && scheduleDay.mQC > 0 && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.schema_admin_alertdialog_see_queue));
        }
        // if the logged in user is admin and has permission to do this
        if (scheduleDay != null && mPermissionsAdmin != null && mPermissionsAdmin.mAssignShift && !scheduleDay.mIsAbsence && !scheduleDay.mIsBreak && !scheduleDay.mIsLended) {
            // Assign also excludes break and lended shifts. On-duty shifts need
            // mModifyOnDutyShifts.
            if (!scheduleDay.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts)
                array.add(activity.getString(R.string.schema_admin_alertdialog_assign_shift));
        }
        if (scheduleDay != null && mPermissionsAdmin != null && mPermissionsAdmin.mShowTasks && mShiftId > 0 && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.schema_showtasks));
        }
        if (scheduleDay != null && scheduleDay.mHasShiftRequest && !scheduleDay.mIsLended && !scheduleDay.mIsOnDuty) {
            array.add(activity.getString(R.string.show_shift_request));
        }

        array.add(activity.getString(R.string.generic_cancel));
        final CharSequence[] items = array.toArray(new CharSequence[array.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                //item is selected position
                String selection = items[item].toString();
                // Results of send, order, edit, queue and assign come back to the activity under
                // the codes 1002, 1003, 1001, 1004 and 1005.
                if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_send_shift_request))) {
                    Intent intent = new Intent(activity, ShiftAssignOrSend.class);
                    intent.putExtra("ShiftId", scheduleDay.mId);
                    intent.putExtra("EmployeeId", Integer.parseInt(scheduleDay.mEmpId));
                    intent.putExtra("send_request_type", true);
                    intent.putExtra("assign_request_type", false);
                    activity.startActivityForResult(intent, REQUEST_CODE_SEND_SHIFT);

                } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_go_to_order))) {
                    Intent intent = new Intent(activity, OrderDetailsActivity.class);
                    intent.putExtra("FromSchedule", true);
                    intent.putExtra("OrderId", mOrderId);
                    activity.startActivityForResult(intent, REQUEST_CODE_SHOW_ORDER);

                } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_edit_shift))) {
                    Intent intent = new Intent(activity, EditShiftActivity.class);
                    intent.putExtra("EmpId", Integer.parseInt(scheduleDay.mEmpId));
                    intent.putExtra("ActualDate", scheduleDay.mActualDate);
                    intent.putExtra("EmployeeName", fName + " " + lName);
                    intent.putExtra("FromAvailableShifts", false);
                    intent.putExtra("ShiftId", scheduleDay.mId);
                    intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin.mModifyOnDutyShifts);
                    activity.startActivityForResult(intent, REQUEST_CODE_EDIT_SHIFT);

                } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_see_queue))) {
                    Intent intent = new Intent(activity, ShiftQueueActivity.class);
                    intent.putExtra("assignShiftFromQueue", mPermissionsAdmin.mAssignShiftFromQueue);
                    intent.putExtra("showSortByLas", mPermissionsAdmin.mShowSortByLas);
                    intent.putExtra("ShiftId", scheduleDay.mId);
                    intent.putExtra("OthersShift", false);
                    intent.putExtra("LinkedShifts", scheduleDay.getAllLinkedShifts(mArrayTimings));
                    intent.putExtra("EmployeeName", fName + " " + lName);
                    activity.startActivityForResult(intent, REQUEST_CODE_SEE_QUEUE);

                } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_assign_shift))) {
                    // The same ShiftAssignOrSend screen handles both sending and assigning. The
                    // two request-type extras are set to opposite values.
                    Intent intent = new Intent(activity, ShiftAssignOrSend.class);
                    intent.putExtra("ShiftId", scheduleDay.mId);
                    intent.putExtra("EmployeeId", Integer.parseInt(scheduleDay.mEmpId));
                    intent.putExtra("send_request_type", false);
                    intent.putExtra("assign_request_type", true);
                    activity.startActivityForResult(intent, REQUEST_CODE_ASSIGNED_SHIFT);

                } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_remove_shift))) {
                    List<CharSequence> array = new ArrayList<>();
                    array.add(activity.getString(R.string.schema_admin_alertdialog_remove_whole_day));
                    array.add(activity.getString(R.string.schema_admin_alertdialog_remove_part_of_day));
                    array.add(activity.getString(R.string.generic_cancel));

                    final CharSequence[] items = array.toArray(new CharSequence[array.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.schema_admin_alertdialog_remove_shift_question));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            //item is selected position
                            String selection = items[item].toString();
                            if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_remove_whole_day))) {
                                // Same ordering rule as the other delete menu. The flag has to be
                                // set before deleteShift is created, because the task copies it
                                // then.
                                mIncludeLinkedShifts = true;
                                new deleteShift().executeWithFreshToken(activity, scheduleDay.mEmpId);
                            } else if (selection.equals(activity.getString(R.string.schema_admin_alertdialog_remove_part_of_day))) {
                                mIncludeLinkedShifts = false;
                                new deleteShift().executeWithFreshToken(activity, scheduleDay.mEmpId);
                            }
                        }
                    });
                    builder.create().show();
                } else if (selection.equals(activity.getString(R.string.schema_showtasks))) {
                    // Tasks are started for a result with REQUEST_CODE_SHOW_ASSIGNMENT (1007),
                    // after reloadSchemaView(false).
                    Intent intent = new Intent(activity, WorkTaskActivity.class);
                    intent.putExtra("ShiftId", mShiftId);
                    intent.putExtra("IsAdmin",true);
                    activity.reloadSchemaView(false);
                    activity.startActivityForResult(intent, REQUEST_CODE_SHOW_ASSIGNMENT);
                } else if (selection.equals(activity.getString(R.string.show_shift_request))) {
                    Intent intent = new Intent(activity, ShiftRequestStatusActivity.class);
                    intent.putExtra("ShiftId", mShiftId);
                    activity.reloadSchemaView(false);
                    activity.startActivityForResult(intent, REQUEST_CODE_SHIFT_REQUEST_STATUS);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Deletes the shift in mShiftId for the employee id passed as params[0]. mShiftId and
     * mIncludeLinkedShifts are copied from the adapter when the task is created, so a later click
     * does not change what gets deleted.
     */
    private class deleteShift extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        private CustomDialog mProgress;
        private final int mDeleteShiftId = mShiftId;
        private final boolean mDeleteIncludeLinked = mIncludeLinkedShifts;

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the request starts and stays up until
            // onPostExecute.
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.generic_loading), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(String... params) {
            NetCom netcom = new NetCom(activity);
            // params[0] must be the employee id as a numeric string. Integer.valueOf throws on
            // anything else.
            return netcom.deleteShift(mDeleteShiftId, Integer.valueOf(params[0]), mDeleteIncludeLinked);
        }

        /**
         * Results are handled in a fixed order: success reloads the schedule, a network failure
         * and a session timeout each have their own handling, then the server's message is shown
         * if there is one, and otherwise a generic delete-failed message.
         */
        protected void onPostExecute(NetComResponse response) {
            mProgress.dismiss();

            // Only SUCCESS calls reloadSchemaView(true). After any failure the list stays as it
            // was.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.delete_shift_success, Toast.LENGTH_LONG).show();
                activity.reloadSchemaView(true);

            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();

            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(activity);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(activity, R.string.delete_shift_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Restores one date for one employee to the schedule, then reloads the schedule on success.
     * The employee id and date are fixed in the constructor.
     */
    private class RestoreDayToSchedule extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;
        private String mEmployeeId;
        private String mDateStr;

        /**
         * empId is kept as a string and parsed in the background. It must be numeric, or
         * Integer.parseInt throws there.
         */
        public RestoreDayToSchedule(String empId, String dateStr) {
            mEmployeeId = empId;
            mDateStr = dateStr;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(activity, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // The request takes a list of dates. This task always sends a list holding only the
            // stored date.
            ArrayList<String> datesArray = new ArrayList<>();
            datesArray.add(mDateStr);
            NetCom netcom = new NetCom(activity);
            // The acting user's id, role and company come from the Data singleton, and the target
            // employee comes from this task.
            return netcom.restoreDatesToSchedule(activity, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId, Integer.parseInt(mEmployeeId), datesArray);
        }

        /**
         * The branches match deleteShift's, except that success shows no toast and the last
         * fallback shows the generic error message.
         */
        protected void onPostExecute(NetComResponse response) {
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                activity.reloadSchemaView(true);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(activity);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
            }

        }

    }

}
