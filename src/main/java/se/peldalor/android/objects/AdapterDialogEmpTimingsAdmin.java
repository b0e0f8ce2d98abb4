/*
 * Binds one employee's schedule entries (ScheduleDay objects) into RecyclerView rows inside a
 * parent dialog, drawing each entry as a timed shift row with status badges or as a break row.
 * Tapping a shift row sends it to one of three handlers, chosen by the entry's flags. Each handler
 * builds an action menu from the entry's state and the AdminPermissions. A chosen action then
 * starts an activity, opens the swap approval page, or runs a background delete or restore task.
 * The handlers store the tapped entry's ids and the delete scope in fields that those intents and
 * tasks read later.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.peldalor.android.AbsenceAdminActivity;
import se.peldalor.android.ActivityEx;
import se.peldalor.android.EditShiftActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaWeekViewAdmin;
import se.peldalor.android.ShiftAssignOrSend;
import se.peldalor.android.ShiftQueueActivity;
import se.peldalor.android.ShiftRequestStatusActivity;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.WorkTaskActivity;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class AdapterDialogEmpTimingsAdmin extends RecyclerView.Adapter {

    /**
     * Entries shown, one per position. The constructor replaces this empty list with the caller's
     * list by reference. The whole list is also passed to the linked-shift lookups, so those
     * lookups see every entry of the day.
     */
    private ArrayList<ScheduleDay> mArrayTimings = new ArrayList<>();
    /**
     * Host screen, used for resources, strings and starting activities. Launch actions and
     * successful tasks cast it to SchemaWeekViewAdmin, so it must be that type whenever such an
     * action runs.
     */
    private ActivityEx activity;
    /**
     * Day-level record for the employee. Its first and last name fill every EmployeeName extra,
     * its mEmpId goes to the delete call, and its mDate is the single date sent to the restore
     * call.
     */
    private ScheduleDayOverview_Day_Shift mEmployeeShift;
    /**
     * Dialog that holds this list; the only place it is used is the dismiss before the swap
     * approval page opens.
     */
    private Dialog mParentDialog;
    /**
     * Delete scope read by deleteShift in its background step. The remove submenu sets it to true
     * for whole day and false for part of day, right before it starts the task.
     */
    private boolean mIncludeLinkedShifts = false;
    /**
     * Order id of the last tapped entry, -1 until a shift handler runs; read by the go-to-order
     * action.
     */
    private int mOrderId = -1;
    /**
     * Id of the last tapped entry, -1 until a shift handler runs. Each handler sets it before
     * showing its menu, so it matches the entry whose menu is open when deleteShift, the task view
     * or the shift request view reads it.
     */
    private int mShiftId = -1;
    /**
     * Admin rights that gate the menu options. It may be null; every permission test checks it for
     * null first, so a null value hides every permission-gated option.
     */
    private AdminPermissions mPermissionsAdmin;

    /**
     * Only stores references; no view work happens until RecyclerView asks for holders.
     */
    public AdapterDialogEmpTimingsAdmin(ActivityEx activity, ArrayList<ScheduleDay> arrayTimings,
                                        AdminPermissions mPermissionsAdmin, ScheduleDayOverview_Day_Shift employeeShift, Dialog parentDialog) {
        mArrayTimings = arrayTimings;
        this.activity = activity;
        this.mPermissionsAdmin = mPermissionsAdmin;
        this.mEmployeeShift = employeeShift;
        this.mParentDialog = parentDialog;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, which holds both the timing block and the break
        // block; onBindViewHolder shows one and hides the other.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schema_timings_item, parent, false);
        return new ItemLayout(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemLayout) holder).getTopSeparator().setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        ScheduleDay timing = mArrayTimings.get(position);
        // An mITB of "0" means a timed entry; any other value is drawn as a break. mITB must be
        // non-null or equals throws.
        if (timing.mITB.equals("0")) {
            ((ItemLayout) holder).getLlTimimg().setVisibility(View.VISIBLE);
            ((ItemLayout) holder).getLlBreak().setVisibility(View.GONE);
            // mTime is shown as-is unless it is a single start-end pair; a null mTime shows an
            // empty string.
            boolean timeFormatIsSet = timing.mTime != null;
            String timeFormat = timeFormatIsSet ? timing.mTime : "";
            if (timeFormatIsSet && timing.mTime.contains("-")) {
                // Example: "08:00-16:30" splits into "08:00" and "16:30". Each part is trimmed,
                // passed through DateUtil.lTimeFromTimeStr and joined with " - ". A value with two
                // dashes gives three parts and keeps its raw text.
                String[] timings = timing.mTime.split("-");
                if (timings.length == 2) {
                    timeFormat = DateUtil.lTimeFromTimeStr(this.activity, timings[0].trim())
                            + " - " + DateUtil.lTimeFromTimeStr(this.activity, timings[1].trim());
                }
            }
            ((ItemLayout) holder).getTxtTime().setText(timeFormat);
            ((ItemLayout) holder).getTxtName().setText(timing.mSTN);

            // Absence rows get white text on red across the time cell, the timing block and the
            // left column. The else branch resets all five colours, so a rebound holder never
            // keeps red from an earlier bind.
            if (timing.mIsAbsence) {
                ((ItemLayout) holder).getTxtTime().setTextColor(this.activity.getResources().getColor(R.color.v4_text_white));
                ((ItemLayout) holder).getTxtName().setTextColor(this.activity.getResources().getColor(R.color.v4_text_white));

                ((ItemLayout) holder).getTxtTime().setBackgroundColor(this.activity.getResources().getColor(R.color.v4_status_red));
                ((ItemLayout) holder).getLlTimimg().setBackgroundColor(this.activity.getResources().getColor(R.color.v4_status_red));
                ((ItemLayout) holder).getLlTimingsLeft().setBackgroundColor(ContextCompat.getColor(this.activity, R.color.v4_status_red));
            } else {
                ((ItemLayout) holder).getTxtName().setTextColor(this.activity.getResources().getColor(R.color.v4_text));
                ((ItemLayout) holder).getTxtTime().setTextColor(this.activity.getResources().getColor(R.color.v4_text));

                ((ItemLayout) holder).getTxtTime().setBackgroundColor(this.activity.getResources().getColor(R.color.v4_bg_default));
                ((ItemLayout) holder).getLlTimimg().setBackgroundColor(this.activity.getResources().getColor(android.R.color.transparent));
                ((ItemLayout) holder).getLlTimingsLeft().setBackgroundColor(this.activity.getResources().getColor(android.R.color.transparent));
            }

            // Badge precedence: a positive mQC shows the count capped at 99 (an mQC of 150 shows
            // "99"); otherwise mIW shows an empty badge; otherwise INVISIBLE hides the badge but
            // keeps its space.
            if (timing.mQC > 0) {
                ((ItemLayout) holder).getTxtQueue().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtQueue().setText(String.valueOf(Math.min(99,timing.mQC)));
            } else if (timing.mIW) {
                ((ItemLayout) holder).getTxtQueue().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtQueue().setText("");  // empty text
            } else {
                ((ItemLayout) holder).getTxtQueue().setVisibility(View.INVISIBLE);
            }

            // The swap badge wins over the mIUW badge. It needs LiveDevUtil.showSwapShifts to be
            // true and at least one swap id above zero. The orange badge needs mIUW to equal
            // exactly 1.
            if(LiveDevUtil.showSwapShifts(this.activity) && (timing.mSwapShiftInitiatorId > 0 || timing.mSwapShiftReceiverId > 0)) {
                ((ItemLayout) holder).getTxtOffered().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtOffered().setBackgroundResource(R.drawable.bg_circle_swap_shift_list_shifts);
            } else if (timing.mIUW == 1) {
                ((ItemLayout) holder).getTxtOffered().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtOffered().setBackgroundResource(R.drawable.bg_circle_orange_list_shifts);
            } else {
                ((ItemLayout) holder).getTxtOffered().setVisibility(View.INVISIBLE);
            }

            // TextUtils.isEmpty treats null and "" alike, so either collapses the description
            // line.
            if (!TextUtils.isEmpty(timing.mDesc)) {
                ((ItemLayout) holder).getTxtDescription().setVisibility(View.VISIBLE);
                ((ItemLayout) holder).getTxtDescription().setText(timing.mDesc);
            } else {
                ((ItemLayout) holder).getTxtDescription().setVisibility(View.GONE);
            }

        } else {    // timing is a break
            ((ItemLayout) holder).getLlBreak().setVisibility(View.VISIBLE);
            ((ItemLayout) holder).getLlTimimg().setVisibility(View.GONE);
            ((ItemLayout) holder).getTxtDescription().setVisibility(View.GONE);
            ((ItemLayout) holder).getTxtRest().setText(timing.mSTN);
            ((ItemLayout) holder).getTxtRest().setTextColor(this.activity.getResources().getColor(R.color.v4_text));

        }

        ((ItemLayout) holder).getLlTimimg().setTag(timing);

        ((ItemLayout) holder).getLlTimimg().setOnClickListener(new View.OnClickListener() {
            // The entry is read back from the tag set during bind, not captured from the bind
            // call, so the click acts on whatever entry the row was last bound to.
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    ScheduleDay timing = (ScheduleDay) view.getTag();
                    // Breaks do nothing: the listener sits on the timing block, which is GONE for
                    // break rows, and this test also requires mIsBreak to be false. Absence is
                    // checked first, so an entry that is both absent and available opens the
                    // absence menu.
                    if(!timing.mIsBreak && timing.mITB.equals("0")) {
                        if (timing.mIsAbsence) {
                            handleAbsenceItemClick(timing);
                        } else if(timing.mAvailableShift) {
                            handleAvailableShiftItemClick(timing);
                        } else {
                            handleOthersItemClick(timing);
                        }
                    }
                }
            }
        });

        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // anything else. A bad or empty mSTC falls back to 0, which is fully transparent.
        if (!TextUtils.isEmpty(timing.mSTC)) {
            try {
                ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(Color.parseColor(timing.mSTC));
            } catch (Exception e) {
                ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(0);  // transparent
            }
        } else {
            ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(0);  // transparent
        }

        // The envelope appears only for entries with a shift request. It shows the open image once
        // mHasShiftRequestAnswer is set.
        if(timing.mHasShiftRequest) {
            ((ItemLayout) holder).getShiftRequestImg().setVisibility(View.VISIBLE);
            ((ItemLayout) holder).getShiftRequestImg().setImageResource(
                timing.mHasShiftRequestAnswer ? R.drawable.envelope_open : R.drawable.envelope);
        } else {
            ((ItemLayout) holder).getShiftRequestImg().setVisibility(View.GONE);
        }

        ((ItemLayout) holder).getOnDutyImg().setVisibility(timing.mIsOnDuty ? View.VISIBLE : View.GONE);

        // The linked icon depends on the whole list, not just this entry, because
        // isLinkedWithAnotherShift receives mArrayTimings.
        boolean isLink = timing.isLinkedWithAnotherShift(mArrayTimings);
        ((ItemLayout) holder).getImgLinked().setVisibility(isLink ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mArrayTimings.size();
    }

    /**
     * Returning the position gives every row its own view type. RecyclerView then reuses only a
     * holder created for that same position, never one from another row.
     */
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the views of one schema_timings_item row. They are looked up once per holder, so each
     * bind avoids repeated findViewById calls; the getters return the same cached views.
     */
    class ItemLayout extends RecyclerView.ViewHolder {
        public View topSeparator;
        public BaseTextView txtTime;
        public BaseTextView txtName;
        public BaseTextView txtRest;
        public BaseTextView txtQueue;
        public BaseTextView txtOffered;
        public BaseTextView txtShiftColor;
        public BaseTextView txtDescription;
        ImageView imgLinked;
        LinearLayout llTimimg;
        LinearLayout llBreak;
        LinearLayout llTimingsLeft;
        ImageView ivShiftRequest;
        ImageView ivOnDuty;

        public ItemLayout(View view) {
            super(view);
            // Each id must exist in schema_timings_item; findViewById returns null for a missing
            // id, and the bind would then fail on that field.
            topSeparator = (View) view.findViewById(R.id.row_top_separator);
            txtTime = (BaseTextView) view.findViewById(R.id.txt_time);
            txtName = (BaseTextView) view.findViewById(R.id.txt_name);
            txtRest = (BaseTextView) view.findViewById(R.id.txt_rest);
            txtQueue = (BaseTextView) view.findViewById(R.id.txt_queue);
            txtOffered = (BaseTextView) view.findViewById(R.id.txt_offered);
            txtShiftColor = (BaseTextView) view.findViewById(R.id.txt_shift_color);
            txtDescription = (BaseTextView) view.findViewById(R.id.txt_description);
            imgLinked = (ImageView) view.findViewById(R.id.img_linked);
            llTimimg = (LinearLayout) view.findViewById(R.id.ll_timimgs);
            llBreak = (LinearLayout) view.findViewById(R.id.ll_rest);
            llTimingsLeft = (LinearLayout) view.findViewById(R.id.ll_timings_left);
            ivShiftRequest = (ImageView) view.findViewById(R.id.img_shiftrequest);
            ivOnDuty = (ImageView) view.findViewById(R.id.img_onduty);

        }

        public View getTopSeparator() {
            return topSeparator;
        }

        public BaseTextView getTxtQueue() {
            return txtQueue;
        }

        public BaseTextView getTxtOffered() {
            return txtOffered;
        }

        /**
         * Returned as TextView, which compiles because BaseTextView is a TextView subtype; the
         * bind code needs only TextView methods.
         */
        public TextView getTxtShiftColor() {
            return txtShiftColor;
        }

        public TextView getTxtTime() {
            return txtTime;
        }

        public TextView getTxtName() {
            return txtName;
        }

        public TextView getTxtRest() {
            return txtRest;
        }

        public TextView getTxtDescription() {
            return txtDescription;
        }

        public ImageView getImgLinked() {
            return imgLinked;
        }

        public LinearLayout getLlTimimg() {
            return llTimimg;
        }

        public LinearLayout getLlBreak() {
            return llBreak;
        }

        public LinearLayout getLlTimingsLeft() {
            return llTimingsLeft;
        }

        public ImageView getShiftRequestImg() {
            return ivShiftRequest;
        }

        public ImageView getOnDutyImg() {
            return ivOnDuty;
        }
    }

    //region private methods

    private void handleAvailableShiftItemClick(final ScheduleDay timing) {

        // Menu for an available shift. The entry's order id and id are stored first, so the
        // actions and deleteShift read them. For a null entry only mShiftId resets to -1; mOrderId
        // keeps its previous value.
        if(timing != null) {
            mOrderId = timing.mOrderId;
            mShiftId = timing.mId;
        } else {
            mShiftId = -1;
        }
        // Options are appended in display order, with Cancel always last. The listener matches the
        // chosen label text against the same string resources, so every label must stay distinct
        // from the others.
        List<CharSequence> absenceBtnList = new ArrayList<>();

        // An order id of 0 or -1 counts as no order. Entries with an order get "go to order"; only
        // entries without one can get "edit shift". Lended and on-duty entries get no order link.
        if(timing != null && timing.mOrderId != 0 && timing.mOrderId != -1 && !timing.mIsLended && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_go_to_order));
        }

        // Edit and remove both need mModifyShift and a non-absence entry; on-duty entries also
        // need mModifyOnDutyShifts. Edit additionally needs no order, while remove excludes lended
        // entries.
        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift && !timing.mIsAbsence
                && (!timing.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts) && (timing.mOrderId == 0 || timing.mOrderId == -1)) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_edit_shift));
        }
        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift && !timing.mIsAbsence && !timing.mIsLended
                && (!timing.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts)) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_remove_shift));
        }
        // Send and queue are hidden for lended and on-duty entries. Queue also needs mShowQueue
        // and a positive mQC.
        if(timing!= null && mPermissionsAdmin != null && mPermissionsAdmin.mSendShiftRequest && !timing.mIsLended  && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_send_shift_request));
        }

        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mShowQueue && timing.mQC > 0  && !timing.mIsLended  && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_see_queue));
        }
        // Assign uses the same on-duty rule as edit and also excludes lended entries and breaks.
        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mAssignShift && !timing.mIsAbsence
                && !timing.mIsLended && !timing.mIsBreak && (!timing.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts)) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_assign_shift));
        }
        // Tasks need mShiftId above zero; the top of this method just copied it from timing.mId.
        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mShowTasks && mShiftId > 0 && !timing.mIsLended  && !timing.mIsOnDuty)
            absenceBtnList.add(this.activity.getString(R.string.schema_showtasks));

        // Viewing an existing shift request needs no permission, only an entry that is neither
        // lended nor on duty.
        if(timing != null && timing.mHasShiftRequest && !timing.mIsLended  && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.show_shift_request));
        }

        absenceBtnList.add(this.activity.getString(R.string.generic_cancel));
        final CharSequence[] items = absenceBtnList.toArray(new CharSequence[absenceBtnList.size()]);


        // The empty title leaves just the option list in the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Picking an item closes the dialog, as setItems does. Cancel has no branch, so
                // picking it only closes.
                String actionSelected = items[item].toString();
                if (actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_send_shift_request))) {
                    // Each action that starts an activity first calls reloadSchemaView(false) on
                    // the host, cast to SchemaWeekViewAdmin, and only then calls startActivity.
                    Intent intent = new Intent(activity, ShiftAssignOrSend.class);
                    intent.putExtra("ShiftId", timing.mId);
                    // mEmpId is a String and must hold a plain integer, or parseInt throws
                    // NumberFormatException.
                    intent.putExtra("EmployeeId", Integer.parseInt(timing.mEmpId));
                    // The two booleans choose the ShiftAssignOrSend mode: send here, assign in the
                    // assign branch below.
                    intent.putExtra("send_request_type", true);
                    intent.putExtra("assign_request_type", false);
                    ((SchemaWeekViewAdmin)activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                }  else if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_go_to_order))) {
                    Intent intent = new Intent(activity, OrderDetailsActivity.class);
                    intent.putExtra("FromSchedule", true);
                    // Reads the field, which equals timing.mOrderId from the top of this method.
                    intent.putExtra("OrderId", mOrderId);
                    ((SchemaWeekViewAdmin)activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_edit_shift))) {
                    Intent intent = new Intent(activity, EditShiftActivity.class);
                    intent.putExtra("EmpId", Integer.parseInt(timing.mEmpId));
                    intent.putExtra("ActualDate", timing.mActualDate);
                    intent.putExtra("EmployeeName", mEmployeeShift.mFirstName + " " + mEmployeeShift.mLastName);
                    // FromAvailableShifts is false from this handler and true from
                    // handleOthersItemClick.
                    intent.putExtra("FromAvailableShifts", false);
                    intent.putExtra("ShiftId", timing.mId);
                    // mPermissionsAdmin is non-null here because the edit option is offered only
                    // when it is.
                    intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin.mModifyOnDutyShifts);
                    ((SchemaWeekViewAdmin)activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_see_queue))) {
                    Intent intent = new Intent(activity, ShiftQueueActivity.class);
                    intent.putExtra("assignShiftFromQueue", mPermissionsAdmin.mAssignShiftFromQueue);
                    intent.putExtra("showSortByLas", mPermissionsAdmin.mShowSortByLas);
                    intent.putExtra("ShiftId", timing.mId);
                    // OthersShift is false here and true in handleOthersItemClick. LinkedShifts
                    // holds what getAllLinkedShifts returns for this day's list.
                    intent.putExtra("OthersShift", false);
                    intent.putExtra("LinkedShifts", timing.getAllLinkedShifts(mArrayTimings));
                    intent.putExtra("EmployeeName", mEmployeeShift.mFirstName + " " + mEmployeeShift.mLastName);
                    ((SchemaWeekViewAdmin) activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_assign_shift))) {
                    Intent intent = new Intent(activity, ShiftAssignOrSend.class);
                    intent.putExtra("ShiftId", timing.mId);
                    intent.putExtra("EmployeeId", Integer.parseInt(timing.mEmpId));
                    intent.putExtra("send_request_type", false);
                    intent.putExtra("assign_request_type", true);
                    ((SchemaWeekViewAdmin) activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_remove_shift))) {
                    // Remove asks for its scope in a second dialog. An on-duty entry is offered
                    // only "part of day" and Cancel.
                    List<CharSequence> absenceBtnList = new ArrayList<>();

                    if(timing == null || !timing.mIsOnDuty) {
                        absenceBtnList.add(activity.getString(R.string.schema_admin_alertdialog_remove_whole_day));
                    }
                    absenceBtnList.add(activity.getString(R.string.schema_admin_alertdialog_remove_part_of_day));
                    absenceBtnList.add(activity.getString(R.string.generic_cancel));
                    final CharSequence[] items =  absenceBtnList.toArray(new CharSequence[absenceBtnList.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.schema_admin_alertdialog_remove_shift_question));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String actionSelected = items[item].toString();
                            if (actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_remove_whole_day))) {
                                // The flag is set before the task is created, because deleteShift
                                // reads it during its background step. Cancel starts no task.
                                mIncludeLinkedShifts = true;
                                new deleteShift().executeWithFreshToken(activity);
                            } else if (actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_remove_part_of_day))) {
                                mIncludeLinkedShifts = false;
                                new deleteShift().executeWithFreshToken(activity);
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if(actionSelected.equals(activity.getString(R.string.schema_showtasks))) {
                    Intent intent = new Intent(activity, WorkTaskActivity.class);
                    // Sends mShiftId, which equals timing.mId here.
                    intent.putExtra("ShiftId", mShiftId);
                    intent.putExtra("IsAdmin", true);
                    ((SchemaWeekViewAdmin) activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.show_shift_request))) {
                    Intent intent = new Intent(activity, ShiftRequestStatusActivity.class);
                    intent.putExtra("ShiftId", mShiftId);
                    ((SchemaWeekViewAdmin) activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Menu for a tapped shift that is neither an absence nor available. It has the same structure
     * as the available-shift menu, adds absence and swap-request options, and has no assign
     * option.
     */
    private void handleOthersItemClick(final ScheduleDay timing) {

        if(timing != null) {
            mOrderId = timing.mOrderId;
            mShiftId = timing.mId;
        } else {
            mShiftId = -1;
        }
        // Scans Data's module list and stops at the first entry whose mId is 5; a null list leaves
        // the flag false.
        boolean hasModuleApplyAbsence = false;
        if (Data.getInstance().mModules != null) {
            int i=0;
            while (i<Data.getInstance().mModules.size() && !hasModuleApplyAbsence) {
                if (Data.getInstance().mModules.elementAt(i).mId == 5) {
                    hasModuleApplyAbsence = true;
                }
                i++;
            }
        }

        List<CharSequence> absenceBtnList = new ArrayList<>();
        if (timing != null && timing.mOrderId != 0 && timing.mOrderId != -1 && !timing.mIsLended && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_go_to_order));
        }

        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift && !timing.mIsAbsence
                && (!timing.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts) && (timing.mOrderId == 0 || timing.mOrderId == -1)) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_edit_shift));
        }
        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift && !timing.mIsAbsence && !timing.mIsLended
                && (!timing.mIsOnDuty || mPermissionsAdmin.mModifyOnDutyShifts)) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_remove_shift));
        }
        // Sending a request needs mSendShiftRequest and an entry that is neither lended nor on
        // duty.
        if(mPermissionsAdmin != null && mPermissionsAdmin.mSendShiftRequest && !timing.mIsLended && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_send_shift_request));
        }

        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mShowQueue && timing.mQC > 0 && !timing.mIsLended && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_see_queue));
        }
        // Absence needs mApplyAbsenceOnShift and an entry with no order (0 or -1) that is neither
        // lended nor on duty.
        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mApplyAbsenceOnShift
                && (timing.mOrderId == 0 || timing.mOrderId == -1) && !timing.mIsLended && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.schema_admin_alertdialog_absence));
        }
        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mShowTasks && mShiftId > 0 && !timing.mIsLended && !timing.mIsOnDuty)
            absenceBtnList.add(this.activity.getString(R.string.schema_showtasks));

        if(timing != null && timing.mHasShiftRequest && !timing.mIsLended && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.show_shift_request));
        }

        // Uses the same condition as the swap badge in onBindViewHolder, plus the entry must not
        // be on duty.
        if(LiveDevUtil.showSwapShifts(activity) && (timing != null && (timing.mSwapShiftInitiatorId > 0 || timing.mSwapShiftReceiverId > 0)) && !timing.mIsOnDuty) {
            absenceBtnList.add(this.activity.getString(R.string.option_show_swap_shift_request));
        }

        absenceBtnList.add(this.activity.getString(R.string.generic_cancel));
        final CharSequence[] items =  absenceBtnList.toArray(new CharSequence[absenceBtnList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                String actionSelected = items[item].toString();
                // Absence opens a fixed three-item submenu. Whole day and part of day start
                // AbsenceAdminActivity with the same extras except IsWholeDay.
                if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_absence))) {
                    final CharSequence[] items =  {activity.getString(R.string.schema_admin_alertdialog_absence_whole_day), activity.getString(R.string.schema_admin_alertdialog_absence_part_of_day), activity.getString(R.string.generic_cancel)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle("");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String actionSelected = items[item].toString();
                            if (actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_absence_whole_day))) {
                                Intent intent = new Intent(activity, AbsenceAdminActivity.class);
                                intent.putExtra("EmpId", Integer.parseInt(timing.mEmpId));
                                intent.putExtra("ActualDate", timing.mActualDate);
                                intent.putExtra("EmployeeName", mEmployeeShift.mFirstName + " " + mEmployeeShift.mLastName);
                                // ShiftTime is the raw mTime string, not the formatted text shown
                                // in the row.
                                intent.putExtra("ShiftTime", timing.mTime);
                                intent.putExtra("IsWholeDay", true);
                                intent.putExtra("ShiftId", timing.mId);

                                ((SchemaWeekViewAdmin) activity).reloadSchemaView(false);
                                activity.startActivity(intent);
                            } else if (actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_absence_part_of_day))) {
                                Intent intent = new Intent(activity, AbsenceAdminActivity.class);
                                intent.putExtra("EmpId", Integer.parseInt(timing.mEmpId));
                                intent.putExtra("ActualDate", timing.mActualDate);
                                intent.putExtra("EmployeeName", mEmployeeShift.mFirstName + " " + mEmployeeShift.mLastName);
                                intent.putExtra("ShiftTime", timing.mTime);
                                intent.putExtra("IsWholeDay", false);
                                intent.putExtra("ShiftId", timing.mId);

                                ((SchemaWeekViewAdmin) activity).reloadSchemaView(false);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_send_shift_request))) {
                    Intent intent = new Intent(activity, ShiftAssignOrSend.class);
                    intent.putExtra("ShiftId", timing.mId);
                    intent.putExtra("EmployeeId", Integer.parseInt(timing.mEmpId));
                    intent.putExtra("send_request_type", true);
                    intent.putExtra("assign_request_type", false);

                    ((SchemaWeekViewAdmin)activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                }  else if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_go_to_order))) {
                    Intent intent = new Intent(activity, OrderDetailsActivity.class);
                    intent.putExtra("FromSchedule", true);
                    intent.putExtra("OrderId", mOrderId);

                    ((SchemaWeekViewAdmin)activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_edit_shift))) {
                    Intent intent = new Intent(activity, EditShiftActivity.class);
                    intent.putExtra("EmpId", Integer.parseInt(timing.mEmpId));
                    intent.putExtra("ActualDate", timing.mActualDate);
                    intent.putExtra("EmployeeName", mEmployeeShift.mFirstName + " " + mEmployeeShift.mLastName);
                    // Sends true here, unlike the false sent from the available-shift menu.
                    intent.putExtra("FromAvailableShifts", true);
                    intent.putExtra("ShiftId", timing.mId);
                    intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin.mModifyOnDutyShifts);
                    ((SchemaWeekViewAdmin)activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_see_queue))) {
                    Intent intent = new Intent(activity, ShiftQueueActivity.class);
                    intent.putExtra("assignShiftFromQueue", mPermissionsAdmin.mAssignShiftFromQueue);
                    intent.putExtra("showSortByLas", mPermissionsAdmin.mShowSortByLas);
                    intent.putExtra("ShiftId", timing.mId);
                    // Sends true here, unlike the false sent from the available-shift menu.
                    intent.putExtra("OthersShift", true);
                    intent.putExtra("LinkedShifts", timing.getAllLinkedShifts(mArrayTimings));
                    intent.putExtra("EmployeeName", mEmployeeShift.mFirstName + " " + mEmployeeShift.mLastName);

                    ((SchemaWeekViewAdmin) activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_remove_shift))) {
                    List<CharSequence> absenceBtnList = new ArrayList<>();

                    // Same scope rule as the available-shift menu: on-duty entries cannot remove
                    // the whole day.
                    if(timing == null || !timing.mIsOnDuty) {
                        absenceBtnList.add(activity.getString(R.string.schema_admin_alertdialog_remove_whole_day));
                    }
                    absenceBtnList.add(activity.getString(R.string.schema_admin_alertdialog_remove_part_of_day));
                    absenceBtnList.add(activity.getString(R.string.generic_cancel));
                    final CharSequence[] items =  absenceBtnList.toArray(new CharSequence[absenceBtnList.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.schema_admin_alertdialog_remove_shift_question));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String actionSelected = items[item].toString();
                            if (actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_remove_whole_day))) {
                                mIncludeLinkedShifts = true;
                                new deleteShift().executeWithFreshToken(activity);
                            } else if (actionSelected.equals(activity.getString(R.string.schema_admin_alertdialog_remove_part_of_day))) {
                                mIncludeLinkedShifts = false;
                                new deleteShift().executeWithFreshToken(activity);
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if(actionSelected.equals(activity.getString(R.string.schema_showtasks))) {
                    Intent intent = new Intent(activity, WorkTaskActivity.class);
                    intent.putExtra("ShiftId", mShiftId);
                    intent.putExtra("IsAdmin", true);

                    ((SchemaWeekViewAdmin) activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.show_shift_request))) {
                    Intent intent = new Intent(activity, ShiftRequestStatusActivity.class);
                    intent.putExtra("ShiftId", mShiftId);

                    ((SchemaWeekViewAdmin) activity).reloadSchemaView(false);
                    activity.startActivity(intent);
                } else if(actionSelected.equals(activity.getString(R.string.option_show_swap_shift_request))) {
                    // The initiator id wins when both ids are set. For example, initiator 0 and
                    // receiver 42 gives 42. If both are zero, the branch returns without closing
                    // anything.
                    int swapId = 0;
                    if(timing.mSwapShiftInitiatorId > 0) {
                        swapId = timing.mSwapShiftInitiatorId;
                    } else if(timing.mSwapShiftReceiverId > 0) {
                        swapId = timing.mSwapShiftReceiverId;
                    }
                    if(swapId == 0) {
                        return;
                    }
                    // The parent dialog closes before the swap approval page opens. This branch
                    // does not reload the schedule.
                    mParentDialog.dismiss();
                    HashMap<String, String> args = new HashMap<String, String>();
                    // The swap id travels as a decimal string in the argument map.
                    args.put("TimeScheduleSwapRequestId", String.valueOf(swapId));
                    Utility.goToFlutterPage(activity, Defines.FlutterRoute.SWAP_SHIFTS_APPROVE, args);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Absence entries offer only restore and Cancel, and only when mRestoreToSchedule is granted;
     * otherwise the tap does nothing. This handler leaves mShiftId and mOrderId unchanged.
     */
    private void handleAbsenceItemClick(final ScheduleDay timing) {
        if(timing != null && mPermissionsAdmin != null && mPermissionsAdmin.mRestoreToSchedule) {
            List<CharSequence> absenceBtnList = new ArrayList<>();
            absenceBtnList.add(activity.getString(R.string.schedule_restore_to_schedule));
            absenceBtnList.add(activity.getString(R.string.generic_cancel));
            final CharSequence[] items = absenceBtnList.toArray(new CharSequence[absenceBtnList.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String actionSelected = items[item].toString();
                    if (actionSelected.equals(activity.getString(R.string.schedule_restore_to_schedule))) {
                        // The restore uses mEmployeeShift's date and employee id, not the tapped
                        // entry's fields.
                        new RestoreDayToSchedule().executeWithFreshToken(activity);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }
    //endregion private methods


    private class deleteShift extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        /**
         * Shows a progress dialog, deletes mShiftId for the employee in doInBackground, and
         * reports the result in onPostExecute. It reads the adapter fields when it runs, so they
         * must be set before executeWithFreshToken.
         */
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.generic_loading), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... empty) {
            NetCom nc = new NetCom(activity);
            // The employee id comes from mEmployeeShift, not from the tapped entry's mEmpId
            // string.
            NetComResponse response = nc.deleteShift(mShiftId, mEmployeeShift.mEmpId, mIncludeLinkedShifts);
            return response;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            // The progress dialog is dismissed before any branch, so it closes on every outcome.
            mProgress.dismiss();

            //process the result
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Only success reloads the schedule, passing true this time.
                Toast.makeText(activity, R.string.delete_shift_success, Toast.LENGTH_LONG).show();
                ((SchemaWeekViewAdmin) activity).reloadSchemaView(true);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                // SESSION_OUT sends the user to login selection without a toast.
                Utility.openLoginSelection(activity);
            } else {
                // Server text is preferred; an empty mResponseText falls back to
                // delete_shift_failed.
                if (!response.mResponseText.equals(""))
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, R.string.delete_shift_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same progress and result flow as deleteShift, but it restores the employee's whole day to
     * the schedule.
     */
    private class RestoreDayToSchedule extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(activity, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... empty) {
            // A one-element list, so the call covers only mEmployeeShift.mDate.
            ArrayList<String> dates = new ArrayList<>();
            dates.add(mEmployeeShift.mDate);
            NetCom nc = new NetCom(activity);
            // The user, role and company ids come from the shared Data singleton's mUser.
            NetComResponse response = nc.restoreDatesToSchedule(activity,
                    Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
                    mEmployeeShift.mEmpId, dates);
            return response;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            mProgress.dismiss();
            // Success reloads with true and shows no toast, unlike deleteShift.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                ((SchemaWeekViewAdmin)activity).reloadSchemaView(true);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(
                        activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(activity);
            } else {
                // An empty server text falls back to generic_error.
                if (!response.mResponseText.equals(""))
                    Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

}
