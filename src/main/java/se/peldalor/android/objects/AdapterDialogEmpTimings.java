/*
 * Binds a list of ScheduleDay entries to the rows of a RecyclerView hosted in a dialog, and turns
 * taps on shift rows into option menus that open other screens or start background requests.
 * onBindViewHolder fills each ItemLayout and tags the row's timing container with its ScheduleDay;
 * the click listener reads that tag and routes the day to one of three handlers: available shift,
 * the signed-in employee's own shift, or another employee's shift. The handlers store ids of the
 * tapped shift in the adapter fields mOrderId, mWantedShiftId, mUnWantedShiftId and mShiftId,
 * which the menu callbacks and the AsyncTaskWithFreshToken subclasses read later, so a handler
 * must run before the task it starts. Each task shows a progress dialog, sends user and employee
 * values from Data.getInstance() with the stored shift id, and on success reloads the
 * SchemaWeekView that the activity is cast to.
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

import androidx.annotation.NonNull;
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
import se.peldalor.android.SchemaWeekView;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.WorkTaskActivity;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Adapter over the caller's list; the row position is the index into mArrayTimings, and the item
 * count is its size.
 */
public class AdapterDialogEmpTimings extends RecyclerView.Adapter {

    /**
     * The empty list is only a default; the constructor replaces it with the caller's list, so
     * later changes to that list show after the caller notifies the adapter.
     */
    private ArrayList<ScheduleDay> mArrayTimings = new ArrayList<>();
    /**
     * Used for resources, dialogs and starting screens, and cast to SchemaWeekView for reloads, so
     * the instance passed in must also be a SchemaWeekView.
     */
    private GarleLiaActivity activity;
    /**
     * The id fields below start at -1 and keep the value from the most recent handler call; each
     * tap overwrites them, and the tasks read them when they run.
     */
    private int mOrderId = -1;
    private int mWantedShiftId = -1;
    private int mUnWantedShiftId = -1;
    private int mShiftId = -1;
    /**
     * May be null; every handler checks it before showing a permission-based option, so a null
     * value hides those options.
     */
    private StaffingPermissions mPermissions;
    /**
     * Dismissed before switching to the swap-shift pages so the schedule dialog does not stay open
     * behind them.
     */
    private Dialog mParentDialog;

    /**
     * Stores references only; nothing is loaded or bound until RecyclerView asks for views.
     */
    public AdapterDialogEmpTimings(GarleLiaActivity context,ArrayList<ScheduleDay> arrayTimings, StaffingPermissions permissions, Dialog parentDialog) {
        super();
        this.mArrayTimings = arrayTimings;
        this.activity = context;
        this.mPermissions = permissions;
        this.mParentDialog = parentDialog;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schema_timings_item, parent, false);
        return new ItemLayout(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position comes from RecyclerView and is within 0 to getItemCount() - 1.
        ScheduleDay day = mArrayTimings.get(position);

        ItemLayout layout = (ItemLayout) holder;

        // The first row hides its top separator so no line appears above the list; INVISIBLE keeps
        // the row height the same as the others.
        layout.getTopSeparator().setVisibility((position == 0 ? View.INVISIBLE : View.VISIBLE));

        // An mITB of "0" marks a timing row; any other value draws the row as a break using the
        // rest layout. mITB must be non-null here.
        if (day.mITB.equals("0")) {
            layout.getLlTimimg().setVisibility(View.VISIBLE);
            layout.getLlBreak().setVisibility(View.GONE);

            // A range such as "08:00 - 16:30" is split on "-", each side trimmed and formatted
            // with DateUtil.lTimeFromTimeStr, then rejoined with " - ". Text with no dash, or with
            // more than two parts such as "a-b-c", is shown as it is.
            String timings = day.mTime;
            if (timings != null) {
                if (timings.contains("-")) {
                    String[] array = timings.split("-");
                    // split drops trailing empty strings, so "08:00-" yields one part and also
                    // stays unformatted.
                    if (array.length == 2) {
                        timings = DateUtil.lTimeFromTimeStr(activity, array[0].trim()) + " - " + DateUtil.lTimeFromTimeStr(activity, array[1].trim());
                    }
                }
            }
            // A null mTime passes straight through and is set as the text.
            layout.getTxtTime().setText(timings);
            layout.getTxtName().setText(day.mSTN);

            // Absence days get white text on a red background; the else branch resets every color
            // the absence branch sets, so a holder bound earlier to an absence day keeps no red
            // styling.
            if (day.mIsAbsence) {
                ((ItemLayout) holder).getTxtTime().setTextColor(activity.getResources().getColor(R.color.v4_text_white));
                ((ItemLayout) holder).getTxtName().setTextColor(activity.getResources().getColor(R.color.v4_text_white));
                ((ItemLayout) holder).getTxtTime().setBackgroundColor(activity.getResources().getColor(R.color.v4_status_red));
                ((ItemLayout) holder).getLlTimimg().setBackgroundColor(activity.getResources().getColor(R.color.v4_status_red));
                ((ItemLayout) holder).getLlTimingsLeft().setBackgroundColor(ContextCompat.getColor(activity, R.color.v4_status_red));
            } else {
                ((ItemLayout) holder).getTxtName().setTextColor(activity.getResources().getColor(R.color.v4_text));
                ((ItemLayout) holder).getTxtTime().setTextColor(activity.getResources().getColor(R.color.v4_text));
                ((ItemLayout) holder).getTxtTime().setBackgroundColor(activity.getResources().getColor(R.color.v4_bg_default));
                ((ItemLayout) holder).getLlTimimg().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                ((ItemLayout) holder).getLlTimingsLeft().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            }

            // The queue badge shows the queue count capped at 99, for example 150 shows "99"; with
            // no queue but mIW set, the badge is shown without text, and otherwise it is hidden
            // but keeps its space.
            if (day.mQC > 0) {
                layout.getTxtQueue().setVisibility(View.VISIBLE);
                layout.getTxtQueue().setText(String.valueOf(Math.min(99, day.mQC)));
            } else if (day.mIW) {
                layout.getTxtQueue().setVisibility(View.VISIBLE);
                layout.getTxtQueue().setText("");
            } else {
                layout.getTxtQueue().setVisibility(View.INVISIBLE);
            }

            // A pending swap request, when swap shifts are enabled, takes precedence over the
            // unwanted marker (mIUW == 1); both share txtOffered and differ only in the background
            // drawable.
            if (LiveDevUtil.showSwapShifts(activity) && (day.mSwapShiftInitiatorId > 0 || day.mSwapShiftReceiverId > 0)) {
                layout.getTxtOffered().setVisibility(View.VISIBLE);
                layout.getTxtOffered().setBackgroundResource(R.drawable.bg_circle_swap_shift_list_shifts);
            } else if (day.mIUW == 1) {
                layout.getTxtOffered().setVisibility(View.VISIBLE);
                layout.getTxtOffered().setBackgroundResource(R.drawable.bg_circle_orange_list_shifts);
            } else {
                layout.getTxtOffered().setVisibility(View.INVISIBLE);
            }

            // The description line is removed from the layout (GONE) when empty, so the row
            // shrinks instead of leaving a gap.
            if (!TextUtils.isEmpty(day.mDesc)) {
                layout.getTxtDescription().setVisibility(View.VISIBLE);
                layout.getTxtDescription().setText(day.mDesc);
            } else {
                layout.getTxtDescription().setVisibility(View.GONE);
            }
        } else {
            // Break rows show only the rest layout with the shift name; the timing layout and
            // description are removed.
            layout.getLlBreak().setVisibility(View.VISIBLE);
            layout.getLlTimimg().setVisibility(View.GONE);
            layout.getTxtDescription().setVisibility(View.GONE);
            layout.getTxtRest().setText(day.mSTN);
            ((ItemLayout) holder).getTxtRest().setTextColor(activity.getResources().getColor(R.color.v4_text));
        }

        // The day is put in the view's tag so the listener reads the day bound last to this view
        // instead of keeping a position that may go stale.
        layout.getLlTimimg().setTag(day);
        layout.getLlTimimg().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on views without a tag are ignored.
                ScheduleDay clickedDay;
                if (v.getTag() != null) {
                    clickedDay = ((ScheduleDay) v.getTag());

                    // Only plain timing rows react; absence, break and on-duty days open no menu.
                    if (!clickedDay.mIsAbsence && !clickedDay.mIsBreak && !clickedDay.mIsOnDuty && clickedDay.mITB.equals("0")) {
                        // Available shifts take precedence over ownership checks, so an available
                        // shift never reaches the own or others handlers.
                        if (clickedDay.mAvailableShift) {
                            handleAvailableShiftItemClick(clickedDay);
                        } else {
                            // With no employee id on the day or no signed-in employee, the shift
                            // is handled as someone else's.
                            if (TextUtils.isEmpty(clickedDay.mEmpId) || Data.getInstance().mEmployee == null) {
                                handleOthersShiftItemClick(clickedDay);
                                return;
                            }
                            // mEmpId must hold a decimal integer here, since it is compared
                            // numerically with the signed-in employee's id.
                            if (Integer.parseInt(clickedDay.mEmpId) == Data.getInstance().mEmployee.mEmployeeId) {
                                handleMyShiftItemClick(clickedDay);
                            } else {
                                handleOthersShiftItemClick(clickedDay);
                            }
                        }
                    }
                }
            }
        });

        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws on other
        // text; both a bad value and an empty mSTC leave the color strip at 0, which is fully
        // transparent.
        if (!TextUtils.isEmpty(day.mSTC)) {
            try {
                ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(Color.parseColor(day.mSTC));
            } catch (Exception e) {
                ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(0);
            }
        } else {
            ((ItemLayout) holder).getTxtShiftColor().setBackgroundColor(0);
        }

        ((ItemLayout) holder).getImgOnDuty().setVisibility(day.mIsOnDuty ? View.VISIBLE : View.GONE);

        ((ItemLayout) holder).getImgLinked().setVisibility(day.isLinkedWithAnotherShift(mArrayTimings) ? View.VISIBLE : View.GONE);

    }

    /**
     * Using the position as view type gives every row its own type, so RecyclerView reuses a
     * holder only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        return mArrayTimings.size();
    }


    /**
     * Holds the row's child views, looked up once when the holder is created so binding does no
     * repeated findViewById calls.
     */
    class ItemLayout extends RecyclerView.ViewHolder {
        public BaseTextView txtTime;
        public BaseTextView txtName;
        public BaseTextView txtRest;
        public BaseTextView txtQueue;
        public BaseTextView txtOffered;
        public BaseTextView txtShiftColor;
        public BaseTextView txtDescription;
        public ImageView imgOnDuty;
        public ImageView imgLinked;
        public LinearLayout llTimimg;
        public LinearLayout llBreak;
        public LinearLayout llTimingsLeft;
        public View topSeparator;

        /**
         * Every id must exist in schema_timings_item, since binding uses each view without a null
         * check.
         */
        public ItemLayout(View v) {
            super(v);
            txtTime = v.findViewById(R.id.txt_time);
            txtName = v.findViewById(R.id.txt_name);
            txtRest = v.findViewById(R.id.txt_rest);
            txtQueue = v.findViewById(R.id.txt_queue);
            txtOffered = v.findViewById(R.id.txt_offered);
            txtShiftColor = v.findViewById(R.id.txt_shift_color);
            txtDescription = v.findViewById(R.id.txt_description);
            imgOnDuty = v.findViewById(R.id.img_onduty);
            imgLinked = v.findViewById(R.id.img_linked);
            // The timing container is both styled per day and used as the tap target with the day
            // in its tag.
            llTimimg = v.findViewById(R.id.ll_timimgs);
            llBreak = v.findViewById(R.id.ll_rest);
            llTimingsLeft = v.findViewById(R.id.ll_timings_left);
            topSeparator = v.findViewById(R.id.row_top_separator);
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

        public View getTopSeparator() {
            return topSeparator;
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
    }

    /**
     * Offers, for an available shift, to mark it wanted or undo that, to open its order and to
     * show its tasks, each option only when its permission or id allows it. Each added option
     * stores the id its later action needs.
     */
    private void handleAvailableShiftItemClick(ScheduleDay clickedDay) {
        // Stored even when zero or less; the order option below is added only when the id is
        // greater than zero.
        mOrderId = clickedDay.mOrderId;

        final List<CharSequence> items = new ArrayList<>();

        if (mPermissions != null && mPermissions.mShowWantedOption){
            if (!clickedDay.mIW) {
                // Read later by doWantShiftValidateSkills when the user picks the wanted option.
                mWantedShiftId = clickedDay.mId;
                items.add(activity.getString(R.string.shift_available_setwanted));
            } else {
                // Read later by doUpdateShiftSetUndoWanted when the user picks the undo option.
                mUnWantedShiftId = clickedDay.mId;
                items.add(activity.getString(R.string.shift_available_setunwanted));
            }
        }

        if (clickedDay.mOrderId > 0)
            items.add(activity.getString(R.string.schema_admin_alertdialog_go_to_order));

        if (mPermissions != null && mPermissions.mShowTasks) {
            if (clickedDay.mId > 0) {
                mShiftId = clickedDay.mId;
                items.add(activity.getString(R.string.schema_showtasks));
            }
        }

        // Cancel is appended only when there is at least one real option, so no menu appears when
        // nothing applies. Example: wanted permission on, mIW false, mOrderId 0 and tasks off give
        // the items "set wanted" and "cancel".
        if (items.size() > 0) {
            items.add(activity.getString(R.string.generic_cancel));
            final CharSequence[] itemarray = items.toArray(new CharSequence[items.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setItems(itemarray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The choice is matched by its displayed label, not its index; the cancel
                    // label matches no branch, so picking it only closes the menu.
                    String which = itemarray[item].toString();

                    if (which.equals(activity.getString(R.string.shift_available_setwanted))) {
                        // The tasks ignore their parameters and read the adapter's fields, so an
                        // empty array is passed.
                        new doWantShiftValidateSkills().executeWithFreshToken(activity, new Integer[0]);
                    } else if (which.equals(activity.getString(R.string.shift_available_setunwanted))) {
                        new doUpdateShiftSetUndoWanted().executeWithFreshToken(activity, new Integer[0]);
                    } else if (which.equals(activity.getString(R.string.schema_admin_alertdialog_go_to_order))) {
                        Intent intent = new Intent(activity, OrderDetailsActivity.class);
                        // The schedule is reloaded without the flag set, before the order screen
                        // is started.
                        intent.putExtra("FromSchedule", true);
                        intent.putExtra("OrderId", mOrderId);
                        ((SchemaWeekView) activity).reloadSchemaView(false);
                        activity.startActivity(intent);
                    } else if (which.equals(activity.getString(R.string.schema_showtasks))) {
                        Intent taskIntent = new Intent(activity, WorkTaskActivity.class);
                        taskIntent.putExtra("ShiftId", mShiftId);
                        taskIntent.putExtra("IsAdmin", false);
                        ((SchemaWeekView) activity).reloadSchemaView(false);
                        activity.startActivity(taskIntent);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Offers, for the signed-in employee's own shift, to mark or unmark it unwanted, request or
     * announce absence, open or edit its order, show tasks, and start or view a shift swap, each
     * under its permission and id checks.
     */
    private void handleMyShiftItemClick(ScheduleDay clickedDay) {
        mOrderId = clickedDay.mOrderId;

        final List<CharSequence> items = new ArrayList<>();

        if (mPermissions != null && mPermissions.mShowUnWantedOption) {
            // mIUW 0 means the shift is not marked unwanted, so marking is offered; any other
            // value offers undo, whose id goes into mWantedShiftId because
            // doUpdateShiftSetUndoUnWanted reads that field.
            if (clickedDay.mIUW == 0) {
                mUnWantedShiftId = clickedDay.mId;
                items.add(activity.getString(R.string.shift_myshifts_setunwanted));
            } else {
                mWantedShiftId = clickedDay.mId;
                items.add(activity.getString(R.string.shift_myshifts_setwanted));
            }
        }

        if (mPermissions != null && mPermissions.mShowAbsenceRequest)
            items.add(activity.getString(R.string.schema_menu_absence));

        if(mPermissions != null && mPermissions.mShowAbsenceAnnouncement)
            items.add(activity.getString(R.string.absenceannouncement_title));

        if (clickedDay.mOrderId > 0)
            items.add(activity.getString(R.string.schema_admin_alertdialog_go_to_order));

        // Editing needs both the modify permission and an order, so a shift with mOrderId 0 never
        // offers it.
        if (mPermissions != null && mPermissions.mModifyOrderShift && clickedDay.mOrderId > 0)
            items.add(activity.getString(R.string.new_shift_update));

        if (mPermissions != null && mPermissions.mShowTasks) {
            if (clickedDay.mId > 0) {
                mShiftId = clickedDay.mId;
                items.add(activity.getString(R.string.schema_showtasks));
            }
        }

        // Swap options need the swap feature, the permission and a positive shift id; an existing
        // request as initiator or receiver shows it, otherwise a new swap can be started.
        if (LiveDevUtil.showSwapShifts(activity)) {
            if (mPermissions != null && mPermissions.mShowSwapShifts && clickedDay.mId > 0) {
                if (clickedDay.mSwapShiftInitiatorId > 0 || clickedDay.mSwapShiftReceiverId > 0) {
                    items.add(activity.getString(R.string.option_show_swap_shift_request));
                } else {
                    items.add(activity.getString(R.string.option_swap_shift));
                }
            }
        }

        if (items.size() > 0) {
            items.add(activity.getString(R.string.generic_cancel));
            final CharSequence[] itemarray = items.toArray(new CharSequence[items.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setItems(itemarray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The lambda uses clickedDay directly for date and id fields, while the order
                    // and task branches read the adapter fields set when the menu was built.
                    String which = itemarray[item].toString();

                    if (which.equals(activity.getString(R.string.shift_myshifts_setwanted))) {
                        new doUpdateShiftSetUndoUnWanted().executeWithFreshToken(activity, new Integer[0]);
                    } else if (which.equals(activity.getString(R.string.shift_myshifts_setunwanted))) {
                        new doSetShiftAsUnWanted().executeWithFreshToken(activity, new Integer[0]);
                    } else if (which.equals(activity.getString(R.string.schema_admin_alertdialog_go_to_order))) {
                        Intent intent = new Intent(activity, OrderDetailsActivity.class);
                        intent.putExtra("FromSchedule", true);
                        intent.putExtra("OrderId", mOrderId);
                        ((SchemaWeekView) activity).reloadSchemaView(false);
                        activity.startActivity(intent);
                    } else if (which.equals(activity.getString(R.string.schema_menu_absence))) {
                        Intent intent = new Intent(activity, RequestAbsenceActivity.class);
                        // The absence screens receive the shift's date as a Calendar parsed from
                        // mActualDate, so the request starts on that day.
                        intent.putExtra(Defines.WEEK_DAY_CALENDER, DateUtil.parseDateStringToCalendar(activity, clickedDay.mActualDate));
                        activity.startActivity(intent);
                    } else if (which.equals(activity.getString(R.string.absenceannouncement_title))) {
                        Intent intent = new Intent(activity, AbsenceAnnouncementActivity.class);
                        intent.putExtra(Defines.WEEK_DAY_CALENDER, DateUtil.parseDateStringToCalendar(activity, clickedDay.mActualDate));
                        activity.startActivity(intent);
                    } else if (which.equals(activity.getString(R.string.new_shift_update))) {
                        // Opens the order assignment editor for this shift, passing shift id,
                        // order id and the formatted date.
                        Intent intent = new Intent(activity, EditAssignmentActivity.class);
                        intent.putExtra("shiftId", clickedDay.mId);
                        intent.putExtra("orderId", clickedDay.mOrderId);
                        intent.putExtra("actualDate", DateUtil.dateFromDateStr(activity, clickedDay.mActualDate));
                        intent.putExtra("isEditAssignment", true);
                        ((SchemaWeekView) activity).reloadSchemaView(false);
                        activity.startActivity(intent);
                    } else if (which.equals(activity.getString(R.string.schema_showtasks))) {
                        Intent taskIntent = new Intent(activity, WorkTaskActivity.class);
                        taskIntent.putExtra("ShiftId", mShiftId);
                        taskIntent.putExtra("IsAdmin", false);
                        ((SchemaWeekView) activity).reloadSchemaView(false);
                        activity.startActivity(taskIntent);
                    } else if (which.equals(activity.getString(R.string.option_swap_shift))) {
                        // The parent dialog closes before the swap route opens, with the date
                        // reformatted via parse-then-format of mActualDate.
                        mParentDialog.dismiss();

                        HashMap<String, String> map = new HashMap<>();
                        map.put("Date", DateUtil.dateFromDate(activity, DateUtil.parseDateStringToDate(activity, clickedDay.mActualDate)));
                        map.put("ShiftId", String.valueOf(clickedDay.mId));
                        activity.goToFlutterRoute(activity, Defines.FlutterRoute.SWAP_SHIFTS, map, 0);
                    } else if (which.equals(activity.getString(R.string.option_show_swap_shift_request))) {
                        // The initiator id wins over the receiver id; for example initiator 0 and
                        // receiver 42 give 42, and both 0 give 0.
                        int swapShiftId = (clickedDay.mSwapShiftInitiatorId > 0) ?
                                clickedDay.mSwapShiftInitiatorId :
                                ((clickedDay.mSwapShiftReceiverId > 0) ? clickedDay.mSwapShiftReceiverId : 0);
                        // With no request id nothing happens and the parent dialog stays open.
                        if (swapShiftId == 0)
                            return;

                        mParentDialog.dismiss();


                        HashMap<String, String> map = new HashMap<>();
                        map.put("TimeScheduleSwapRequestId", String.valueOf(swapShiftId));

                        Utility.goToFlutterPage(activity, Defines.FlutterRoute.SWAP_SHIFTS_APPROVE, map);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Offers, for another employee's shift, only wanted handling and tasks; the wanted option
     * appears only when the owner has marked the shift unwanted (mIUW == 1).
     */
    private void handleOthersShiftItemClick(ScheduleDay clickedDay) {
        final List<CharSequence> items = new ArrayList<>();

        if (mPermissions != null && mPermissions.mShowWantedOption && clickedDay.mIUW == 1) {
            if (!clickedDay.mIW) {
                // Same id flow as for available shifts: the wanted option leads to
                // doWantShiftValidateSkills, which reads this field.
                mWantedShiftId = clickedDay.mId;
                items.add(activity.getString(R.string.shift_available_setwanted));
            } else {
                mUnWantedShiftId = clickedDay.mId;
                items.add(activity.getString(R.string.shift_available_setunwanted));
            }
        }

        if (mPermissions != null && mPermissions.mShowTasks) {
            if (clickedDay.mId > 0) {
                mShiftId = clickedDay.mId;
                items.add(activity.getString(R.string.schema_showtasks));
            }
        }

        if (items.size() > 0) {
            items.add(activity.getString(R.string.generic_cancel));
            final CharSequence[] itemarray = items.toArray(new CharSequence[items.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setItems(itemarray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String which = itemarray[item].toString();

                    if (which.equals(activity.getString(R.string.shift_available_setwanted))) {
                        // Started here with execute() where the other handlers use
                        // executeWithFreshToken.
                        new doWantShiftValidateSkills().execute();
                    } else if (which.equals(activity.getString(R.string.shift_available_setunwanted))) {
                        new doUpdateShiftSetUndoWanted().execute();
                    } else if (which.equals(activity.getString(R.string.schema_showtasks))) {
                        Intent taskIntent = new Intent(activity, WorkTaskActivity.class);
                        taskIntent.putExtra("ShiftId", mShiftId);
                        taskIntent.putExtra("IsAdmin", false);
                        ((SchemaWeekView) activity).reloadSchemaView(false);
                        activity.startActivity(taskIntent);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Removes the unwanted mark from the employee's own shift, sending mWantedShiftId as set by
     * handleMyShiftItemClick when mIUW was not 0.
     */
    private class doUpdateShiftSetUndoUnWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            // Created in onPreExecute so the dialog is built on the UI thread just before the
            // request starts.
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Runs off the UI thread and reads the shared Data singleton; mUser and mEmployee must
            // be non-null here.
            return new NetCom(activity).updateShiftSetUndoUnWanted(
                    Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId,
                    Data.getInstance().mEmployee.mEmployeeId,
                    Data.getInstance().mEmployee.mEmployeeGroupId,
                    mWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // The progress dialog closes before any outcome is shown, so it never stays over a
            // toast or the login screen.
            mProgress.dismiss();
            // On success the message is shown and the schedule reloads with true; failures split
            // into network error, expired session (which opens the login selection) and other
            // errors.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_unoffered, Toast.LENGTH_LONG).show();
                ((SchemaWeekView) activity).reloadSchemaView(true);
            } else {
                if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(activity);
                else {
                    // mResponseText must be non-null; an empty text falls back to the generic
                    // shift-handling failure message.
                    if (!response.mResponseText.equals(""))
                        Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Removes the wanted mark, sending mUnWantedShiftId, which the available and others handlers
     * set when mIW was true.
     */
    private class doUpdateShiftSetUndoWanted extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(activity, activity.getString(R.string.schema_handlingshifts), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Same user and employee values as the other requests, with the undo-wanted id as the
            // last argument.
            return new NetCom(activity).updateShiftSetUndoWanted(
                    Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId,
                    Data.getInstance().mEmployee.mEmployeeId,
                    Data.getInstance().mEmployee.mEmployeeGroupId,
                    mUnWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            mProgress.dismiss();
            // Outcome handling matches the other shift tasks; only the success message differs.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_unwanted, Toast.LENGTH_LONG).show();
                ((SchemaWeekView) activity).reloadSchemaView(true);
            } else {
                if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(activity);
                else {
                    if (!response.mResponseText.equals(""))
                        Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Marks the employee's own shift as unwanted, sending mUnWantedShiftId set by
     * handleMyShiftItemClick when mIUW was 0.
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
            return new NetCom(activity).setShiftAsUnWanted(
                    Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId,
                    Data.getInstance().mEmployee.mEmployeeId,
                    Data.getInstance().mEmployee.mEmployeeGroupId,
                    mUnWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            mProgress.dismiss();
            // Success shows the message and reloads the schedule so the row can pick up the new
            // marker state.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_offered, Toast.LENGTH_LONG).show();
                ((SchemaWeekView) activity).reloadSchemaView(true);
            } else {
                if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(activity);
                else {
                    if (!response.mResponseText.equals(""))
                        Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Marks a shift as wanted; only doWantShiftValidateSkills starts it, after skill validation
     * passes or the user confirms an override.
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
            // Sends mWantedShiftId as it is when the task runs, which is the validated id unless
            // another tap has replaced it meanwhile.
            return new NetCom(activity).setShiftAsWanted(
                    Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId,
                    Data.getInstance().mEmployee.mEmployeeId,
                    Data.getInstance().mEmployee.mEmployeeGroupId,
                    mWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            mProgress.dismiss();
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(activity, R.string.schema_shift_set_wanted, Toast.LENGTH_LONG).show();
                ((SchemaWeekView) activity).reloadSchemaView(true);
            } else {
                if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(activity);
                else {
                    if (!response.mResponseText.equals(""))
                        Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(activity, R.string.schema_handlingshiftsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Checks the employee's skills for mWantedShiftId and, based on the returned MessageBox, shows
     * a message, sets the shift wanted directly, or asks for confirmation first.
     */
    private class doWantShiftValidateSkills extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        doWantShiftValidateSkills() {
            // The progress dialog is built in the constructor, so the task must be created on the
            // UI thread.
            mProgress = Utility.createProgressDialog(activity, false, false);
        }

        @Override
        protected void onPreExecute() {
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Without a signed-in user or employee no request is sent and a new default response
            // is handed to onPostExecute.
            if (Data.getInstance().mUser == null || Data.getInstance().mEmployee == null)
                return new NetComResponse();

            // Unlike the other requests, this one sends no employee group id.
            return new NetCom(activity).wantShiftValidateSkills(Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId,
                    mWantedShiftId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // Nothing is shown when the activity reference is null.
            if (activity == null)
                return;

            mProgress.dismiss();
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // On success the response object must be a MessageBox.
                MessageBox messageBox = (MessageBox) response.mResponseObject;

                // Checked in order: a non-empty error message only informs; otherwise mSuccess
                // sets the shift wanted at once; otherwise mCanOverride asks first; otherwise the
                // user is only informed. Example: empty error, mSuccess false and mCanOverride
                // true show the confirmation dialog.
                if (!messageBox.mErrorMessage.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(messageBox.mTitle);
                    builder.setMessage(messageBox.mErrorMessage);
                    // The empty lambda gives a button that only closes the dialog.
                    builder.setNegativeButton(activity.getString(R.string.generic_ok), (dialog, which) -> {
                    });
                    builder.show();
                } else if (messageBox.mSuccess) {
                    // Skills ok, set the shift as wanted
                    new doSetShiftAsWanted().executeWithFreshToken(activity, new Integer[0]);
                } else if (messageBox.mCanOverride) {
                    // Show approve dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(messageBox.mTitle);
                    builder.setMessage(messageBox.mMessage);
                    // Only the positive button starts doSetShiftAsWanted; cancelling leaves the
                    // shift unchanged.
                    builder.setPositiveButton(activity.getString(R.string.generic_ok), (dialog, which) -> {
                        new doSetShiftAsWanted().executeWithFreshToken(activity, new Integer[0]);
                    });
                    builder.setNegativeButton(activity.getString(R.string.generic_cancel), (dialog, which) -> {
                    });
                    builder.show();
                } else {
                    // Skills not ok and not allowed to override
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(messageBox.mTitle);
                    builder.setMessage(messageBox.mMessage);
                    // Refusal without override: the message is shown and no request follows.
                    builder.setNegativeButton(activity.getString(R.string.generic_ok), (dialog, which) -> {
                    });
                    builder.show();
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            else if (!response.mResponseText.equals(""))
                Toast.makeText(activity, response.mResponseText, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(activity, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
        }
    }

}
