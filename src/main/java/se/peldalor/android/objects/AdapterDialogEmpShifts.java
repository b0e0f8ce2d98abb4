/*
 * Shows a list of schedule rows (ScheduleDay items) inside a dialog and lets the user act on a
 * tapped shift. Binding marks each row as a timed shift or a break, colours absences red, and adds
 * queue, offered, on-duty and linked indicators. Tapping a shift builds an option menu whose
 * entries depend on StaffingPermissions. The shift and order ids are saved into adapter fields at
 * that point, and the chosen entry later reads them. The entry then either opens another screen or
 * starts a background task that calls NetCom with the current user and employee from Data. On
 * success the task reloads the schedule view.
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

import se.peldalor.android.AbsenceAnnouncementActivity;
import se.peldalor.android.EditAssignmentActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.RequestAbsenceActivity;
import se.peldalor.android.SchemaActivity;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.WorkTaskActivity;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Holds the rows, the permissions and the parent dialog passed to the constructor. The id fields
 * below are written when a menu is built and read by whichever option or task runs next, so they
 * always reflect the most recently tapped shift.
 */
public class AdapterDialogEmpShifts extends RecyclerView.Adapter {
    /**
     * Set to true the first time a non-available row is bound in clickable mode and never reset.
     * Over the adapter's lifetime, only that first row gets the "my shift" heading.
     */
    private boolean isMyShiftLabel = false;
    private ArrayList<ScheduleDay> mArrayTimings = new ArrayList<>();
    /**
     * Used as the context for resources, dialogs, toasts and intents. Several menu branches and
     * every successful task also cast it to SchemaActivity, so those paths require it to be one.
     */
    private GarleLiaActivity activity;
    private boolean isClickable;
    private StaffingPermissions mPermissions;
    /**
     * Order id of the last tapped shift, read when the "go to order" entry is chosen.
     */
    private int mOrderId = -1;
    /**
     * Shift id sent by the set-wanted style tasks; it stays -1 until a menu offers a wanted
     * option.
     */
    private int mWantedShiftId = -1;
    /**
     * Shift id sent by the set-unwanted style tasks; it stays -1 until a menu offers an unwanted
     * option.
     */
    private int mUnWantedShiftId = -1;
    /**
     * Shift id passed to WorkTaskActivity, filled only when the tasks option is added to a menu.
     */
    private int mShiftId = -1;
    /**
     * Dismissed before the swap-shift screens open, so the list dialog does not stay above them.
     */
    private Dialog mParentDialog;

    /**
     * View holder for one schema_shift_item row; it looks up every child view once, so binding
     * does no further findViewById calls.
     */
    class ItemLayout extends RecyclerView.ViewHolder {
        LinearLayout llTimingItem;
        LinearLayout llTimimg;
        LinearLayout llTimingsLeft;
        public BaseTextView txtLabel;
        public BaseTextView txtQueue;
        public View topSeparator;
        public BaseTextView txtTime;
        public BaseTextView txtName;
        LinearLayout llBreak;
        public BaseTextView txtRest;
        public BaseTextView txtShiftColor;
        public ImageView imgLinked;
        public BaseTextView txtDescription;
        public BaseTextView txtOffered;
        public ImageView imgOnDuty;

        public ItemLayout(View view) {
            super(view);
            this.topSeparator = view.findViewById(R.id.row_top_separator);
            this.txtTime = view.findViewById(R.id.txt_time);
            this.txtName = view.findViewById(R.id.txt_name);
            this.txtRest = view.findViewById(R.id.txt_rest);
            this.txtLabel = view.findViewById(R.id.txt_label_shift_timing);
            this.txtDescription = view.findViewById(R.id.txt_description);
            this.imgOnDuty = view.findViewById(R.id.img_onduty);
            this.imgLinked = view.findViewById(R.id.img_linked);
            this.llTimimg = view.findViewById(R.id.ll_timimgs);
            this.llBreak = view.findViewById(R.id.ll_rest);
            this.llTimingItem = view.findViewById(R.id.ll_timing_item);
            this.txtQueue = view.findViewById(R.id.txt_queue);
            this.txtOffered = view.findViewById(R.id.txt_offered);
            this.txtShiftColor = view.findViewById(R.id.txt_shift_color);
            this.llTimingsLeft = view.findViewById(R.id.ll_timings_left);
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

        public BaseTextView getTxtTime() {
            return txtTime;
        }

        public BaseTextView getTxtName() {
            return txtName;
        }

        public BaseTextView getTxtRest() {
            return txtRest;
        }

        public BaseTextView getTxtShiftColor() {
            return txtShiftColor;
        }

        public BaseTextView getTxtDescription() {
            return txtDescription;
        }

        public ImageView getImgOnDuty() {
            return imgOnDuty;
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
    }

    /**
     * The list is kept by reference, not copied, so getItemCount and isLinkedWithAnotherShift see
     * whatever the caller's list holds. When isClickable is false, rows show no section headings
     * and taps do nothing.
     */
    public AdapterDialogEmpShifts(GarleLiaActivity activity, ArrayList<ScheduleDay> arrayTimings, StaffingPermissions permissions, boolean isClickable, Dialog dialog) {
        this.mArrayTimings = arrayTimings;
        this.activity = activity;
        this.mPermissions = permissions;
        this.isClickable = isClickable;
        this.mParentDialog = dialog;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; inflating with the
        // parent still applies the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schema_shift_item, parent, false);
        return new ItemLayout(view);
    }

    /**
     * Sets every visible part of one row from its ScheduleDay and attaches the tap handler. Most
     * branches set both the shown and the hidden state, so a holder never keeps a look from an
     * earlier bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemLayout itemLayout = (ItemLayout) holder;
        // The first row has no row above it to separate from, so its top separator is removed.
        if (position == 0) {
            itemLayout.getTopSeparator().setVisibility(View.GONE);
        } else {
            itemLayout.getTopSeparator().setVisibility(View.VISIBLE);
        }
        ScheduleDay scheduleDay = mArrayTimings.get(position);
        // Section headings appear only in clickable mode; otherwise txtLabel keeps whatever
        // visibility the layout gives it.
        if (isClickable) {
            if (scheduleDay.mAvailableShift) {
                // The available-shift heading is tied to position 0, so it appears only if the
                // first row is an available shift.
                if (position == 0) {
                    itemLayout.getTxtLabel().setVisibility(View.VISIBLE);
                    itemLayout.getTxtLabel().setText(activity.getResources().getString(R.string.available_shift));
                }
            } else {
                // A row that is not available gets the "my shift" heading only if no earlier bind
                // has already shown it.
                if (!isMyShiftLabel) {
                    isMyShiftLabel = true;
                    itemLayout.getTxtLabel().setVisibility(View.VISIBLE);
                    itemLayout.getTxtLabel().setText(activity.getResources().getString(R.string.my_shift));
                }
            }
        }
        // An mITB value of "0" is drawn as a timed shift. Any other value is drawn as a break row
        // that shows only mSTN in the rest area.
        if (scheduleDay.mITB.equals("0")) {
            itemLayout.getLlTimimg().setVisibility(View.VISIBLE);
            itemLayout.getLlBreak().setVisibility(View.GONE);
            String time = scheduleDay.mTime;
            // The time is reformatted only when it contains "-" and splits into exactly two parts.
            // For example, "08:00 - 16:00" becomes "08:00 " and " 16:00"; each part is trimmed,
            // run through DateUtil.lTimeFromTimeStr and joined again with " - ". Any other string
            // is shown unchanged.
            if (time != null && time.contains("-")) {
                String timeParts[] = time.split("-");
                if (timeParts.length == 2) {
                    time = DateUtil.lTimeFromTimeStr(activity, timeParts[0].trim()) + " - " + DateUtil.lTimeFromTimeStr(activity, timeParts[1].trim());
                }
            }
            itemLayout.getTxtTime().setText(time);
            itemLayout.getTxtName().setText(scheduleDay.mSTN);
            // Absence rows get white text on a red background across the time cell and both
            // containers. The else branch restores default text colours and transparent containers
            // for normal shifts.
            if (scheduleDay.mIsAbsence) {
                itemLayout.getTxtTime().setTextColor(activity.getResources().getColor(R.color.v4_text_white));
                itemLayout.getTxtName().setTextColor(activity.getResources().getColor(R.color.v4_text_white));
                itemLayout.getTxtTime().setBackgroundColor(activity.getResources().getColor(R.color.v4_status_red));
                itemLayout.getLlTimingItem().setBackgroundColor(activity.getResources().getColor(R.color.v4_status_red));
                itemLayout.getLlTimingsLeft().setBackgroundColor(ContextCompat.getColor(activity, R.color.v4_status_red));
            } else {
                itemLayout.getTxtName().setTextColor(activity.getResources().getColor(R.color.v4_text));
                itemLayout.getTxtTime().setTextColor(activity.getResources().getColor(R.color.v4_text));
                itemLayout.getTxtTime().setBackgroundColor(activity.getResources().getColor(R.color.v4_bg_default));
                itemLayout.getLlTimingItem().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                itemLayout.getLlTimingsLeft().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            }
            // The description line takes no space unless mDesc is non-empty.
            if (!TextUtils.isEmpty(scheduleDay.mDesc)) {
                itemLayout.getTxtDescription().setVisibility(View.VISIBLE);
                itemLayout.getTxtDescription().setText(scheduleDay.mDesc);
            } else {
                itemLayout.getTxtDescription().setVisibility(View.GONE);
            }
        } else {
            // Break rows hide the timing block and the description and reuse mSTN as the text of
            // the rest label.
            itemLayout.getLlBreak().setVisibility(View.VISIBLE);
            itemLayout.getLlTimimg().setVisibility(View.GONE);
            itemLayout.getTxtDescription().setVisibility(View.GONE);
            itemLayout.getTxtRest().setText(scheduleDay.mSTN);
            itemLayout.getTxtRest().setTextColor(activity.getResources().getColor(R.color.v4_text));
        }
        // The queue badge shows a count when mQC is positive, an empty badge when mIW is set, and
        // is otherwise hidden. INVISIBLE keeps its layout space, unlike GONE.
        if (scheduleDay.mQC > 0) {
            itemLayout.getTxtQueue().setVisibility(View.VISIBLE);
            // The count is capped for display: an mQC of 140 shows "99", while 5 shows "5".
            itemLayout.getTxtQueue().setText(String.valueOf(Math.min(99, scheduleDay.mQC)));
        } else if (scheduleDay.mIW) {
            itemLayout.getTxtQueue().setVisibility(View.VISIBLE);
            itemLayout.getTxtQueue().setText("");
        } else {
            itemLayout.getTxtQueue().setVisibility(View.INVISIBLE);
        }
        // A swap request in either direction takes precedence over mIUW == 1, but only while
        // LiveDevUtil.showSwapShifts returns true. The two cases use different circle backgrounds
        // on the same view.
        if (LiveDevUtil.showSwapShifts(activity) && (scheduleDay.mSwapShiftInitiatorId > 0 || scheduleDay.mSwapShiftReceiverId > 0)) {
            itemLayout.getTxtOffered().setVisibility(View.VISIBLE);
            itemLayout.getTxtOffered().setBackgroundResource(R.drawable.bg_circle_swap_shift_list_shifts);
        } else if (scheduleDay.mIUW == 1) {
            itemLayout.getTxtOffered().setVisibility(View.VISIBLE);
            itemLayout.getTxtOffered().setBackgroundResource(R.drawable.bg_circle_orange_list_shifts);
        } else {
            itemLayout.getTxtOffered().setVisibility(View.INVISIBLE);
        }
        itemLayout.getImgOnDuty().setVisibility(scheduleDay.mIsOnDuty ? View.VISIBLE : View.GONE);
        // The row's ScheduleDay is stored as the view tag, and the click listener reads it back
        // instead of capturing the position.
        itemLayout.getLlTimingItem().setTag(scheduleDay);
        itemLayout.getLlTimingItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the list is not clickable or the view has no tag.
                if (v.getTag() != null && isClickable) {
                    ScheduleDay scheduleDay1 = (ScheduleDay) v.getTag();
                    // Only timed shifts that are neither breaks nor on-duty open a menu;
                    // mAvailableShift then decides which menu is built.
                    if (scheduleDay1.mITB.equals("0") && !scheduleDay1.mIsBreak && !scheduleDay1.mIsOnDuty) {
                        if (scheduleDay1.mAvailableShift) {
                            handleAvailableShiftItemClick(scheduleDay1);
                        } else {
                            handleMyShiftItemClick(scheduleDay1);
                        }
                    }
                }
            }
        });
        // Color.parseColor throws IllegalArgumentException on text it cannot parse. In that case,
        // and when mSTC is empty, the strip is set to colour 0, which is fully transparent.
        if (!TextUtils.isEmpty(scheduleDay.mSTC)) {
            try {
                ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(Color.parseColor(scheduleDay.mSTC));
            } catch (Exception ex) {
                itemLayout.getTxtShiftColor().setBackgroundColor(0);
            }
        } else {
            itemLayout.getTxtShiftColor().setBackgroundColor(0);
        }
        // The link icon depends on the whole list, not just this row, since
        // isLinkedWithAnotherShift receives mArrayTimings.
        itemLayout.getImgLinked().setVisibility(scheduleDay.isLinkedWithAnotherShift(mArrayTimings) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mArrayTimings.size();
    }

    // One view type per position, so a row's views are never reused for another position.
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Builds the menu for an available shift and stores the ids the chosen entry will need. If no
     * entry qualifies, no dialog is shown at all. A shown menu always ends with Cancel, which
     * matches no branch and so only closes the dialog.
     */
    private void handleAvailableShiftItemClick(final ScheduleDay scheduleDay) {
        mOrderId = scheduleDay.mOrderId;
        final List<String> items = new ArrayList<String>();
        // Offers exactly one of set-wanted or set-unwanted, picked by mIW. The id goes into
        // mWantedShiftId or mUnWantedShiftId for the task that entry starts.
        if (mPermissions != null && mPermissions.mShowWantedOption) {
            if (!scheduleDay.mIW) {
                mWantedShiftId = scheduleDay.mId;
                items.add(activity.getString(R.string.shift_available_setwanted));
            } else {
                mUnWantedShiftId = scheduleDay.mId;
                items.add(activity.getString(R.string.shift_available_setunwanted));
            }
        }
        // Only positive order ids get the go-to-order entry; the id itself was stored in mOrderId
        // above.
        if (scheduleDay.mOrderId > 0) {
            items.add(activity.getString(R.string.schema_admin_alertdialog_go_to_order));
        }
        // mShiftId is written only here, so it keeps the value from an earlier tap whenever this
        // entry is left out.
        if (mPermissions != null && mPermissions.mShowTasks && scheduleDay.mId > 0) {
            mShiftId = scheduleDay.mId;
            items.add(activity.getString(R.string.schema_showtasks));
        }
        // Cancel is added only after at least one real entry exists, so a menu never holds only
        // Cancel.
        if (items.size() > 0) {
            items.add(activity.getString(R.string.generic_cancel));
            final CharSequence[] items2 = items.toArray(new CharSequence[items.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setItems(items2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Entries are identified by their label text, so each option string must
                    // differ from every other one for the branches to match correctly.
                    String selectedItem = items2[item].toString();
                    if (selectedItem.equals(activity.getString(R.string.shift_available_setwanted))) {
                        // Wanting an available shift first runs the skills check. That task then
                        // decides whether to call doSetShiftAsWanted, which sends mWantedShiftId.
                        new doWantShiftValidateSkills().executeWithFreshToken(activity, new Integer[]{});
                    } else if (selectedItem.equals(activity.getString(R.string.shift_available_setunwanted))) {
                        // Withdrawing a want sends the id stored in mUnWantedShiftId through
                        // doUpdateShiftSetUndoWanted.
                        new doUpdateShiftSetUndoWanted().executeWithFreshToken(activity, new Integer[]{});
                    } else if (selectedItem.equals(activity.getString(R.string.schema_admin_alertdialog_go_to_order))) {
                        // Opens the order with the id saved when the menu was built. The activity
                        // is cast to SchemaActivity and reloadSchemaView(false) is called before
                        // the new screen starts.
                        Intent orderDetailsIntent = new Intent(activity, OrderDetailsActivity.class);
                        orderDetailsIntent.putExtra("FromSchedule", true);
                        orderDetailsIntent.putExtra("OrderId", mOrderId);
                        ((SchemaActivity) activity).reloadSchemaView(false);
                        activity.startActivity(orderDetailsIntent);
                    } else if (selectedItem.equals((activity.getString(R.string.schema_showtasks)))) {
                        // Opens the shift's tasks as a non-admin, using mShiftId saved when the
                        // entry was added.
                        Intent intent = new Intent(activity, WorkTaskActivity.class);
                        intent.putExtra("ShiftId", mShiftId);
                        intent.putExtra("IsAdmin", false);
                        ((SchemaActivity) activity).reloadSchemaView(false);
                        activity.startActivity(intent);
                    }
                }
            });
            AlertDialog presentDialog = builder.create();
            presentDialog.show();
        }
    }


    /**
     * Builds the menu for one of the user's own shifts. Entries depend on the permissions, on
     * mIUW, on the order id and on swap-shift state. As in the available-shift menu, a dialog
     * appears only when at least one entry qualifies, and Cancel is appended last.
     */
    private void handleMyShiftItemClick(final ScheduleDay scheduleDay) {
        mOrderId = scheduleDay.mOrderId;
        final List<String> items = new ArrayList<String>();
        // An mIUW of 0 offers set-unwanted and stores the id in mUnWantedShiftId. Any other value
        // offers set-wanted and stores it in mWantedShiftId.
        if (mPermissions != null && mPermissions.mShowUnWantedOption) {
            if (scheduleDay.mIUW == 0) {
                mUnWantedShiftId = scheduleDay.mId;
                items.add(activity.getString(R.string.shift_myshifts_setunwanted));
            } else {
                mWantedShiftId = scheduleDay.mId;
                items.add(activity.getString(R.string.shift_myshifts_setwanted));
            }
        }
        // Absence request and absence announcement are separate permissions, so either, both or
        // neither entry can appear.
        if (mPermissions != null && mPermissions.mShowAbsenceRequest) {
            items.add(activity.getString(R.string.schema_menu_absence));
        }
        if (mPermissions != null && mPermissions.mShowAbsenceAnnouncement) {
            items.add(activity.getString(R.string.absenceannouncement_title));
        }
        // Editing the assignment needs both the mModifyOrderShift permission and a positive order
        // id, the same id check used for go-to-order.
        if (scheduleDay.mOrderId > 0) {
            items.add(activity.getString(R.string.schema_admin_alertdialog_go_to_order));
        }
        if (mPermissions != null && mPermissions.mModifyOrderShift && scheduleDay.mOrderId > 0) {
            items.add(activity.getString(R.string.new_shift_update));
        }
        if (mPermissions != null && mPermissions.mShowTasks && scheduleDay.mId > 0) {
            mShiftId = scheduleDay.mId;
            items.add(activity.getString(R.string.schema_showtasks));
        }

        // Swap options need LiveDevUtil.showSwapShifts, the mShowSwapShifts permission and a
        // positive shift id. An existing request in either direction replaces "swap" with "show
        // request".
        if (LiveDevUtil.showSwapShifts(activity) && mPermissions != null && mPermissions.mShowSwapShifts && scheduleDay.mId > 0) {
            if (scheduleDay.mSwapShiftInitiatorId > 0 || scheduleDay.mSwapShiftReceiverId > 0) {
                items.add(activity.getString(R.string.option_show_swap_shift_request));
            } else {
                items.add(activity.getString(R.string.option_swap_shift));
            }
        }

        if (items.size() > 0) {
            items.add(activity.getString(R.string.generic_cancel));
            final CharSequence[] items2 = items.toArray(new CharSequence[items.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setItems(items2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The branches below read scheduleDay directly for most values, but mOrderId
                    // and mShiftId from the adapter fields set when this menu was built.
                    String selectedItem = items2[item].toString();
                    if (selectedItem.equals(activity.getString(R.string.shift_myshifts_setwanted))) {
                        // Choosing set-wanted on an own shift sends mWantedShiftId through
                        // doUpdateShiftSetUndoUnWanted.
                        new doUpdateShiftSetUndoUnWanted().executeWithFreshToken(activity, new Integer[]{});
                    } else if (selectedItem.equals(activity.getString(R.string.shift_myshifts_setunwanted))) {
                        // Choosing set-unwanted sends mUnWantedShiftId through
                        // doSetShiftAsUnWanted.
                        new doSetShiftAsUnWanted().executeWithFreshToken(activity, new Integer[]{});
                    } else if (selectedItem.equals(activity.getString(R.string.schema_admin_alertdialog_go_to_order))) {
                        Intent orderDetailsIntent = new Intent(activity, OrderDetailsActivity.class);
                        orderDetailsIntent.putExtra("FromSchedule", true);
                        orderDetailsIntent.putExtra("OrderId", mOrderId);
                        ((SchemaActivity) activity).reloadSchemaView(false);
                        activity.startActivity(orderDetailsIntent);
                    } else if (selectedItem.equals((activity.getString(R.string.new_shift_update)))) {
                        // The edit screen receives the shift id, the order id and the date from
                        // mActualDate as converted by DateUtil.dateFromDateStr, with
                        // isEditAssignment set to true.
                        Intent intent = new Intent(activity, EditAssignmentActivity.class);
                        intent.putExtra("shiftId", scheduleDay.mId);
                        intent.putExtra("orderId", scheduleDay.mOrderId);
                        intent.putExtra("actualDate", DateUtil.dateFromDateStr(activity, scheduleDay.mActualDate));
                        intent.putExtra("isEditAssignment", true);
                        ((SchemaActivity) activity).reloadSchemaView(false);
                        activity.startActivity(intent);
                    } else if (selectedItem.equals((activity.getString(R.string.schema_showtasks)))) {
                        Intent intent = new Intent(activity, WorkTaskActivity.class);
                        intent.putExtra("ShiftId", mShiftId);
                        intent.putExtra("IsAdmin", false);
                        ((SchemaActivity) activity).reloadSchemaView(false);
                        activity.startActivity(intent);
                    } else if (selectedItem.equals(activity.getString(R.string.schema_menu_absence))) {
                        // Both absence screens receive the shift's date as a Calendar under
                        // Defines.WEEK_DAY_CALENDER. Unlike the other screen-opening branches,
                        // these do not call reloadSchemaView first.
                        Intent intent = new Intent(activity, RequestAbsenceActivity.class);
                        intent.putExtra(Defines.WEEK_DAY_CALENDER, DateUtil.parseDateStringToCalendar(activity, scheduleDay.mActualDate));
                        activity.startActivity(intent);
                    } else if (selectedItem.equals(activity.getString(R.string.absenceannouncement_title))) {
                        Intent intent = new Intent(activity, AbsenceAnnouncementActivity.class);
                        intent.putExtra(Defines.WEEK_DAY_CALENDER, DateUtil.parseDateStringToCalendar(activity, scheduleDay.mActualDate));
                        activity.startActivity(intent);
                    } else if (selectedItem.equals(activity.getString(R.string.option_swap_shift))) {
                        // The parent dialog is closed before the Flutter swap screen opens, which
                        // receives the reformatted date and the shift id as strings.
                        mParentDialog.dismiss();
                        HashMap<String, String> args = new HashMap<>();
                        args.put("Date", DateUtil.dateFromDate(activity, DateUtil.parseDateStringToDate(activity, scheduleDay.mActualDate)));
                        args.put("ShiftId", String.valueOf(scheduleDay.mId));
                        activity.goToFlutterRoute(activity, Defines.FlutterRoute.SWAP_SHIFTS, args, 0);

                    } else if (selectedItem.equals(activity.getString(R.string.option_show_swap_shift_request))) {
                        // The initiator id wins when both ids are positive. For example, initiator
                        // 12 and receiver 30 opens request 12.
                        int requestId = 0;
                        if (scheduleDay.mSwapShiftInitiatorId > 0) {
                            requestId = scheduleDay.mSwapShiftInitiatorId;
                        } else if (scheduleDay.mSwapShiftReceiverId > 0) {
                            requestId = scheduleDay.mSwapShiftReceiverId;
                        }
                        // With no positive request id, the handler returns before dismissing the
                        // parent dialog, so the list stays open.
                        if (requestId == 0) {
                            return;
                        }
                        mParentDialog.dismiss();
                        HashMap<String, String> args = new HashMap<>();
                        args.put("TimeScheduleSwapRequestId", String.valueOf(requestId));
                        Utility.goToFlutterPage(activity, Defines.FlutterRoute.SWAP_SHIFTS_APPROVE, args);
                    }
                }
            });
            AlertDialog presentDialog = builder.create();
            presentDialog.show();
        }
    }

    /**
     * Background task for the set-unwanted entry of an available shift. It shows a cancelable
     * progress dialog, sends mUnWantedShiftId with the user and employee from Data, and then
     * reports the outcome.
     */
    private class doUpdateShiftSetUndoWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            // The dialog is created here rather than in the constructor, so each execution gets
            // its own dialog.
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom netCom = new NetCom(activity);
            // Data.getInstance().mUser and mEmployee are read without a null check. This task
            // therefore needs a logged-in user and a loaded employee.
            return netCom.updateShiftSetUndoWanted(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mUnWantedShiftId);
        }

        /**
         * Outcomes are checked in a fixed order: success, network failure, session timeout, then
         * any server text, and finally a generic failure toast.
         */
        protected void onPostExecute(NetComResponse result) {
            mProgress.dismiss();
            // Only success triggers reloadSchemaView(true), which requires the activity to be a
            // SchemaActivity.
            if (result.mResponse == NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_unwanted, Toast.LENGTH_LONG).show();
                ((SchemaActivity) activity).reloadSchemaView(true);
            } else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComEnum.SESSION_OUT) {
                // A timed-out session sends the user to login selection without showing a toast.
                Utility.openLoginSelection(activity);
            } else if (!result.mResponseText.equals("")) {
                // A non-empty mResponseText from the server is shown as is; an empty one falls
                // through to the generic message.
                Toast.makeText(activity, result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Background task for choosing set-wanted on an own shift. It has the same progress, order of
     * outcome checks and reload as doUpdateShiftSetUndoWanted, but sends mWantedShiftId to
     * updateShiftSetUndoUnWanted.
     */
    private class doUpdateShiftSetUndoUnWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom netCom = new NetCom(activity);
            // The id sent is mWantedShiftId, which handleMyShiftItemClick fills when mIUW is
            // non-zero.
            return netCom.updateShiftSetUndoUnWanted(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mWantedShiftId);
        }

        protected void onPostExecute(NetComResponse result) {
            mProgress.dismiss();
            if (result.mResponse == NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_unoffered, Toast.LENGTH_LONG).show();
                ((SchemaActivity) activity).reloadSchemaView(true);
            } else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(activity);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(activity, result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks whether the user may want the shift and then either starts doSetShiftAsWanted, asks
     * for confirmation first, or only shows a message. Both steps use mWantedShiftId, which must
     * already be set when this runs.
     */
    private class doWantShiftValidateSkills extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        /**
         * This progress dialog is built once in the constructor with both flags false, unlike the
         * other tasks, which build theirs in onPreExecute with a message.
         */
        doWantShiftValidateSkills() {
            this.mProgress = Utility.createProgressDialog(activity, false, false);
        }

        @Override
        protected void onPreExecute() {
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Without a user or employee no request is made, and a default NetComResponse goes to
            // onPostExecute instead.
            if (Data.getInstance().mUser != null && Data.getInstance().mEmployee != null) {
                NetCom netCom = new NetCom(activity);
                return netCom.wantShiftValidateSkills(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, mWantedShiftId);
            }
            // What this default response holds depends on NetComResponse's constructor, which
            // decides the branch onPostExecute takes.
            return new NetComResponse();
        }


        protected void onPostExecute(NetComResponse result) {
            // A null activity ends here before the progress dialog is dismissed.
            if (activity == null) {
                return;
            }
            this.mProgress.dismiss();
            if (result.mResponse == NetComEnum.SUCCESS) {
                // On success the payload is cast to MessageBox, so NetCom must return one for this
                // call.
                final MessageBox response = (MessageBox) result.mResponseObject;
                // A non-empty error message takes priority over the success flags: it shows in a
                // dialog with only an OK button, which closes it.
                if (!response.mErrorMessage.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(response.mTitle);
                    builder.setMessage(response.mErrorMessage);
                    builder.setNegativeButton(activity.getString(R.string.generic_ok), (dialog, which) -> {

                    });
                    builder.show();
                } else {
                    // A passed check sets the shift as wanted at once. An overridable failure asks
                    // first, and only OK starts the same task.
                    if (response.mSuccess) {
                        new doSetShiftAsWanted().executeWithFreshToken(activity, new Integer[]{});
                    } else if (response.mCanOverride) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(response.mTitle);
                        builder.setMessage(response.mMessage);
                        // The positive button starts a fresh doSetShiftAsWanted; Cancel has an
                        // empty handler, so the dialog just closes.
                        builder.setPositiveButton(activity.getString(R.string.generic_ok), (dialog, which) -> new doSetShiftAsWanted().executeWithFreshToken(activity, new Integer[]{}));
                        builder.setNegativeButton(activity.getString(R.string.generic_cancel), (dialog, which) -> {

                        });
                        builder.show();
                    } else {
                        // A failure that cannot be overridden only shows its message, and nothing
                        // is sent.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(response.mTitle);
                        builder.setMessage(response.mMessage);
                        builder.setNegativeButton(activity.getString(R.string.generic_ok), (dialog, which) -> {

                        });
                        builder.show();
                    }
                }
            } else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(activity, result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Background task for the set-unwanted entry of an own shift. It sends mUnWantedShiftId to
     * setShiftAsUnWanted, shows the offered toast on success and reloads the schedule.
     */
    private class doSetShiftAsUnWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom netCom = new NetCom(activity);
            // As in the other update tasks, user and employee must be present in Data before
            // execution.
            return netCom.setShiftAsUnWanted(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mUnWantedShiftId);
        }

        protected void onPostExecute(NetComResponse result) {
            mProgress.dismiss();
            if (result.mResponse == NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_offered, Toast.LENGTH_LONG).show();
                ((SchemaActivity) activity).reloadSchemaView(true);
            } else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(activity);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(activity, result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Final step of wanting a shift, started either directly or from the override dialog of
     * doWantShiftValidateSkills. It sends mWantedShiftId to setShiftAsWanted.
     */
    private class doSetShiftAsWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom netCom = new NetCom(activity);
            // The id is read from the adapter when doInBackground runs, not when the task is
            // created, so a later tap that changes mWantedShiftId would change what is sent.
            return netCom.setShiftAsWanted(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mWantedShiftId);
        }

        protected void onPostExecute(NetComResponse result) {
            mProgress.dismiss();
            if (result.mResponse == NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_wanted, Toast.LENGTH_LONG).show();
                ((SchemaActivity) activity).reloadSchemaView(true);
            } else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(activity);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(activity, result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
