/*
 * Renders a week schedule in a RecyclerView as a flat grid in which every eight consecutive list
 * entries form one row. getItemViewType marks the first eight entries as hidden, every position
 * divisible by eight as a name cell, and all others as day cells. onBindViewHolder builds each
 * cell's views in code inside the holder's single LinearLayout. It takes names, shift times, leave
 * and availability backgrounds, and badge icons from ScheduleDayOverview entries and their nested
 * day shifts. Taps go back through OnItemClicked: name cells pass their row object, and each shift
 * slot passes the ScheduleDayOverview_Day_Shift stored as its view tag.
 */
package se.peldalor.android.objects;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.R;
import se.peldalor.android.utils.DateUtil;

/**
 * Works with raw RecyclerView.ViewHolder and casts to LinearItem in onBindViewHolder; the cast
 * holds because onCreateViewHolder returns a LinearItem for every view type.
 */
public class AdapterSchemaWeek extends RecyclerView.Adapter{

    /**
     * Grid data in row-major order, eight entries per row, including a hidden first row. The
     * constructor replaces this empty list with the caller's list reference, so later changes the
     * caller makes to that list show up on the next bind.
     */
    private ArrayList<ScheduleDayOverview> arraySchemaDayOverview = new ArrayList<>();
    private Activity mActivity;
    private OnItemClicked mListenerItem;
    /**
     * When true, name cells get the employee number prefix, and day cells show availability
     * backgrounds for every row instead of only the user's own shifts.
     */
    private boolean isAdmin;
    /**
     * Name ordering mode; only the value 4 is checked, and it switches name cells to last name
     * first.
     */
    private int mSorting;
    /**
     * Swap-shift badges appear only when this is true and LiveDevUtil.showSwapShifts also returns
     * true.
     */
    private boolean mShowSwapShift;

    public AdapterSchemaWeek(Activity activity, ArrayList<ScheduleDayOverview> aArraySchemaDayOverview, OnItemClicked onItemClicked, boolean isAdmin, int mSorting, boolean showSwapShift){
        this.arraySchemaDayOverview = aArraySchemaDayOverview;
        this.mActivity = activity;
        this.mListenerItem = onItemClicked;
        this.isAdmin = isAdmin;
        this.mSorting = mSorting;
        this.mShowSwapShift = showSwapShift;
    }

    /**
     * Holder for one grid cell. Every view type inflates the same layout, and binding fills
     * linear_schema_item with views created in code.
     */
    class LinearItem extends RecyclerView.ViewHolder {
        LinearLayout item_layout;

        public LinearItem(View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.linear_schema_item);
        }

        public LinearLayout getItem_layout(){
            return item_layout;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the view itself; viewType is
        // ignored because cells differ only in what onBindViewHolder adds.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schema_week_items, parent, false);
        RecyclerView.ViewHolder viewHolder = new LinearItem(view);
        return viewHolder;
    }

    /**
     * True when any of the five availability flags equals 1; onBindViewHolder uses it to choose
     * availability backgrounds over the plain leave backgrounds.
     */
    private boolean hasShiftEmployeeAvailability(ScheduleDayOverview_Day_Shift scheduleDayShift){
        return scheduleDayShift.mEmployeeAvailable == 1  ||
                scheduleDayShift.mEmployeeCanNotWork == 1 ||
                scheduleDayShift.mEmployeeIsPartAvailable == 1 ||
                scheduleDayShift.mEmployeeIsPartUnavailable == 1 ||
                scheduleDayShift.mEmployeeIsMixedAvailability == 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holds the value from getItemViewType for this position: 1 for the hidden first row, 2
        // for a name cell, 3 for a day cell.
        int Type = holder.getItemViewType();

        // getDimension returns a pixel size as a float, which is truncated here; addTextView
        // applies it as pixels.
        int mCellTextSize = (int) mActivity.getResources().getDimension(R.dimen.cell_text_size);

        LinearItem linearItem = (LinearItem) holder;
        // Each bind appends child views to item_layout without clearing it. Keeping this holder
        // out of the recycled pool stops a reused holder from stacking a new position's views on
        // top of an earlier one's.
        linearItem.setIsRecyclable(false);
        switch (Type){
            case 1:
                // Positions 0 to 7 stay in the list so that the modulo-eight arithmetic lines up
                // with the rows, but they are never shown.
                linearItem.getItem_layout().setVisibility(View.GONE);
                break;
            case 2:
                LinearLayout linear_title_layout = new LinearLayout(mActivity);
                LinearLayout.LayoutParams mTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mTitleParams.setMargins(1, 1, 1, 1);
                linear_title_layout.setLayoutParams(mTitleParams);
                linear_title_layout.setGravity(Gravity.CENTER_VERTICAL);
                linear_title_layout.setOrientation(LinearLayout.VERTICAL);
                linear_title_layout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.v4_bg_default));
                // With a null first name the cell stays empty, but it is still added, tagged and
                // clickable.
                if (arraySchemaDayOverview.get(position).mFirstName != null) {
                    String Name = arraySchemaDayOverview.get(position).mFirstName + " " + arraySchemaDayOverview.get(position).mLastName;
                    // Sorting 4 puts the last name first, except on the available-shift row and on
                    // the user's own row for a non-admin. Because && binds tighter than ||, the
                    // own-row exception needs both a matching employee id and isAdmin false.
                    // Example: an admin viewing Anna Berg, number 12, gets "(12) Berg Anna".
                    if(this.mSorting == 4){
                        if(!(arraySchemaDayOverview.get(position).mAvailableShift == 1 || arraySchemaDayOverview.get(position).mEmployeeId == Data.getInstance().mEmployee.mEmployeeId && !isAdmin))
                            Name = arraySchemaDayOverview.get(position).mLastName + " " + arraySchemaDayOverview.get(position).mFirstName;
                    }
                    // Admins see the employee number in parentheses before the name on every row
                    // except the available-shift row.
                    String title = isAdmin && !(arraySchemaDayOverview.get(position).mAvailableShift == 1) ? "(" + arraySchemaDayOverview.get(position).mEmployeeNr + ") " + Name : Name;
                    TextView textView = addTextView(mActivity, title, mCellTextSize, Gravity.LEFT, 10, 10, 10, 10);
                    textView.setMaxLines(2);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    linear_title_layout.addView(textView);
                    if (arraySchemaDayOverview.get(position).mTextUnderSurname != null &&
                            arraySchemaDayOverview.get(position).mTextUnderSurname.length() > 0) {
                        // Optional grey one-line subtitle; its zero top padding keeps it close to
                        // the name above.
                        TextView textViewUnderSurname = addTextView(mActivity, arraySchemaDayOverview.get(position).mTextUnderSurname, mCellTextSize, Gravity.LEFT, 10, 0, 10, 10);
                        textViewUnderSurname.setMaxLines(1);
                        textViewUnderSurname.setTextColor(ContextCompat.getColor(mActivity, R.color.pinkish_grey_light));
                        textViewUnderSurname.setEllipsize(TextUtils.TruncateAt.END);
                        linear_title_layout.addView(textViewUnderSurname);
                    }
                }

                linearItem.getItem_layout().addView(linear_title_layout);
                // The tag holds the row object, but the click handler below reads the list by
                // position rather than by tag.
                linearItem.getItem_layout().setTag(arraySchemaDayOverview.get(position));

                linearItem.getItem_layout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListenerItem.onTitleClick(arraySchemaDayOverview.get(position));
                    }
                });
                break;
            case 3:
                // Day cells read the shifts of the first day entry only, while mShiftCount decides
                // how many slots are drawn, whether or not that many shifts exist.
                ScheduleDayOverview mScheduleDayOverview = arraySchemaDayOverview.get(position);
                ArrayList<ScheduleDayOverview_Day> arraySchemaDayOverviewEmpDay = arraySchemaDayOverview.get(position).mScheduleDayOverviewEmpDay;

                try{
                    ArrayList<ScheduleDayOverview_Day_Shift> arraySchemaDayOverviewEmpDayShift =  new ArrayList<>();

                    // With no day entries, one shift is created so that later slots can copy its
                    // date. On the available-shift row it carries only the date; otherwise it also
                    // carries the employee id, names and own-shift flag.
                    if(arraySchemaDayOverviewEmpDay.size() > 0){
                        arraySchemaDayOverviewEmpDayShift =  arraySchemaDayOverviewEmpDay.get(0).mScheduleDayOverviewEmp_day_shift;
                    }else{
                        ScheduleDayOverview_Day_Shift mScheduleDayOverview_Day_Shift = new ScheduleDayOverview_Day_Shift();
                        mScheduleDayOverview_Day_Shift.mEmpId   = mScheduleDayOverview.mEmployeeId;
                        mScheduleDayOverview_Day_Shift.mDate    = mScheduleDayOverview.mDay;
                        mScheduleDayOverview_Day_Shift.mFirstName = mScheduleDayOverview.mFirstName;
                        mScheduleDayOverview_Day_Shift.mLastName = mScheduleDayOverview.mLastName;
                        mScheduleDayOverview_Day_Shift.isMyShift = mScheduleDayOverview.mMyShift;
                        mScheduleDayOverview_Day_Shift.isAvailableShift = mScheduleDayOverview.mAvailableShift == 1;

                        ScheduleDayOverview_Day_Shift newObject = new ScheduleDayOverview_Day_Shift();
                        newObject.mDate = mScheduleDayOverview.mDay;

                        if(mScheduleDayOverview.mAvailableShift == 1){
                            arraySchemaDayOverviewEmpDayShift.add(newObject);
                        }else {
                            arraySchemaDayOverviewEmpDayShift.add(mScheduleDayOverview_Day_Shift);
                        }
                    }

                    // Draws mShiftCount slots. Slots past the end of the shift list get a
                    // placeholder shift, so every slot has a tag to report on tap. A count of zero
                    // leaves the cell empty.
                    for (int i = 0 ; i < arraySchemaDayOverview.get(position).mShiftCount ; i ++) {

                        RelativeLayout mRelativeContainer = new RelativeLayout(mActivity);
                        String text = "";
                        // Same test as i < size. The start time sits above the end time on two
                        // lines; when both times are zero by DateUtil.isTimeZeroInTimeString, the
                        // slot text stays empty.
                        if(i <= arraySchemaDayOverviewEmpDayShift.size() -1){
                            if(!DateUtil.isTimeZeroInTimeString(mActivity, arraySchemaDayOverviewEmpDayShift.get(i).mScheduleIn) ||
                                    !DateUtil.isTimeZeroInTimeString(mActivity, arraySchemaDayOverviewEmpDayShift.get(i).mScheduleOut)) {
                                text = DateUtil.lTimeFromTimeStr(mActivity, arraySchemaDayOverviewEmpDayShift.get(i).mScheduleIn) + "\n"
                                        + DateUtil.lTimeFromTimeStr(mActivity, arraySchemaDayOverviewEmpDayShift.get(i).mScheduleOut);
                            }

                            // The shift object inside the shared list is updated in place with the
                            // row's identity. This way, the object later passed to onItemClick
                            // carries the employee id, names and available-shift flag even when
                            // the day data lacked them.
                            arraySchemaDayOverviewEmpDayShift.get(i).mEmpId = mScheduleDayOverview.mEmployeeId;
                            arraySchemaDayOverviewEmpDayShift.get(i).mFirstName = mScheduleDayOverview.mFirstName;
                            arraySchemaDayOverviewEmpDayShift.get(i).mLastName = mScheduleDayOverview.mLastName;
                            arraySchemaDayOverviewEmpDayShift.get(i).isAvailableShift = mScheduleDayOverview.mAvailableShift == 1;
                            mRelativeContainer.setTag(arraySchemaDayOverviewEmpDayShift.get(i));
                        }else{
                            // A placeholder for a slot with no shift. It borrows the date of shift
                            // 0, so the shift list needs at least one entry here. An empty list
                            // from the first day makes get(0) throw, and the catch below ends this
                            // cell's build.
                            ScheduleDayOverview_Day_Shift mEmpDayShift = new ScheduleDayOverview_Day_Shift();
                            mEmpDayShift.mDate = arraySchemaDayOverviewEmpDayShift.get(0).mDate;
                            mEmpDayShift.mEmpId   = mScheduleDayOverview.mEmployeeId;
                            mEmpDayShift.mFirstName = mScheduleDayOverview.mFirstName;
                            mEmpDayShift.mLastName = mScheduleDayOverview.mLastName;
                            mEmpDayShift.isAvailableShift = mScheduleDayOverview.mAvailableShift == 1? true : false;
                            mRelativeContainer.setTag(mEmpDayShift);
                        }

                        mRelativeContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.v4_bg_default));
                        // Each slot is MATCH_PARENT wide and as tall as the minimum cell height,
                        // with weight 1 so that all slots share item_layout's spare space equally.
                        int mCellHeightContent1 = (int) mActivity.getResources().getDimension(R.dimen.min_height_cell);
                        LinearLayout.LayoutParams mLLParams = new LinearLayout.LayoutParams(-1, mCellHeightContent1, 1);
                        mLLParams.setMargins(1, 1, 1, 1);
                        mRelativeContainer.setLayoutParams(mLLParams);

                        TextView textView = addTextView(mActivity, text, mCellTextSize, Gravity.CENTER_HORIZONTAL, 10, 10, 10, 10);
                        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(-1, -1, 1);
                        textView.setLayoutParams(mParams);

                        RelativeLayout.LayoutParams mParamsBadgeContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        mParamsBadgeContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mRelativeContainer.addView(textView);

                        // A top icon row appears only when the shift has a request, description,
                        // availability comment or on-duty flag. It shows an envelope at the left
                        // (open once answered), a clock in the centre, and a note icon at the
                        // right, where a description wins over a comment.
                        if (i < arraySchemaDayOverviewEmpDayShift.size()) {
                            ScheduleDayOverview_Day_Shift mEmpShift = arraySchemaDayOverviewEmpDayShift.get(i);
                            if(mEmpShift.mHasShiftRequest || mEmpShift.mHasDescription || mEmpShift.mHasAvailabilityComment || mEmpShift.mHasOnDuty){
                                RelativeLayout mTopIconsLayout = new RelativeLayout(mActivity);
                                LinearLayout.LayoutParams mParamsTopIconsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                mParamsTopIconsLayout.setMargins(0,10 , 0, 0);
                                mTopIconsLayout.setLayoutParams(mParamsTopIconsLayout);

                                // Every top icon is a 10dp square, converted to pixels for the
                                // current screen density.
                                int sizeIn = Utility.convertDpToPx(mActivity, 10f);

                                if(mEmpShift.mHasShiftRequest) {
                                    RelativeLayout.LayoutParams mParamsBadgeItem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    mParamsBadgeItem.setMargins(5,0,0,0);
                                    mParamsBadgeItem.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    mParamsBadgeItem.width = sizeIn;
                                    mParamsBadgeItem.height = sizeIn;

                                    ImageView shiftRequest = new ImageView(mActivity);
                                    shiftRequest.setLayoutParams(mParamsBadgeItem);

                                    if(mEmpShift.mHasShiftRequestAnswer){
                                        shiftRequest.setBackgroundResource(R.drawable.envelope_open);
                                    }else{
                                        shiftRequest.setBackgroundResource(R.drawable.envelope);
                                    }
                                    mTopIconsLayout.addView(shiftRequest);
                                }

                                if(mEmpShift.mHasOnDuty){
                                    RelativeLayout.LayoutParams mParams2BadgeItem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    mParams2BadgeItem.setMargins(0,0,0,0);
                                    mParams2BadgeItem.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    mParams2BadgeItem.width = sizeIn;
                                    mParams2BadgeItem.height = sizeIn;

                                    ImageView onDuty = new ImageView(mActivity);
                                    onDuty.setLayoutParams(mParams2BadgeItem);
                                    onDuty.setBackgroundResource(R.drawable.clock_alarm_exclamation);

                                    mTopIconsLayout.addView(onDuty);
                                }

                                if(mEmpShift.mHasDescription || mEmpShift.mHasAvailabilityComment) {
                                    RelativeLayout.LayoutParams mParams1BadgeItem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    mParams1BadgeItem.setMargins(0, 0, 5, 0);
                                    mParams1BadgeItem.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    mParams1BadgeItem.width = sizeIn;
                                    mParams1BadgeItem.height = sizeIn;

                                    ImageView shiftDescription = new ImageView(mActivity);
                                    shiftDescription.setLayoutParams(mParams1BadgeItem);
                                    shiftDescription.setBackgroundResource(mEmpShift.mHasDescription ? R.drawable.sticky_note : R.drawable.weektime_commenting);
                                    mTopIconsLayout.addView(shiftDescription);
                                }
                                mRelativeContainer.addView(mTopIconsLayout);
                            }
                        }

                        // Bottom badge row pinned to the slot's bottom edge; mHasBadge records
                        // whether any badge was added, and only then is the row attached.
                        LinearLayout mLinearLayout = new LinearLayout(mActivity);
                        RelativeLayout.LayoutParams mBadgeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        mBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mBadgeParams.setMargins(0,0,0,10);
                        mLinearLayout.setLayoutParams(mBadgeParams);
                        mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                        int mHasBadge = 0;
                        if(i <= arraySchemaDayOverviewEmpDayShift.size() -1){
                            ScheduleDayOverview_Day_Shift mScheduleDayOverview_Day_Shift = arraySchemaDayOverviewEmpDayShift.get(i);

                            // Availability backgrounds apply only for admins or on the user's own
                            // shift; when there is also leave, absence variants are used. Checks
                            // run in order: mixed, then available or part available, then
                            // unavailable or part unavailable. Example: an admin row with
                            // part-time leave and can-not-work gets
                            // schedule_bg_absence_unavailable. Each choice also turns the whole
                            // cell greyish white.
                            if (hasShiftEmployeeAvailability(mScheduleDayOverview_Day_Shift) && (isAdmin || mScheduleDayOverview.mMyShift)) {
                                if(mScheduleDayOverview_Day_Shift.mFullTimeLeave == 1 || mScheduleDayOverview_Day_Shift.mPartTimeLeave == 1){
                                    if (mScheduleDayOverview_Day_Shift.mEmployeeIsMixedAvailability == 1) {
                                        linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                        mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_absence_availability_mixed);
                                    }else if (mScheduleDayOverview_Day_Shift.mEmployeeIsPartAvailable == 1 || mScheduleDayOverview_Day_Shift.mEmployeeAvailable == 1) {
                                        linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                        mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_absence_available);
                                    }else if (mScheduleDayOverview_Day_Shift.mEmployeeIsPartUnavailable == 1 || mScheduleDayOverview_Day_Shift.mEmployeeCanNotWork == 1) {
                                        linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                        mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_absence_unavailable);
                                    }
                                }else{
                                    // Without leave, the order is mixed, available, can-not-work,
                                    // part available, then part unavailable. Example: with
                                    // available and part unavailable both 1, the slot gets
                                    // schedule_bg_available.
                                    if (mScheduleDayOverview_Day_Shift.mEmployeeIsMixedAvailability == 1) {
                                        linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                        mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_availability_mixed);
                                    }else
                                        if (mScheduleDayOverview_Day_Shift.mEmployeeAvailable == 1) {
                                            linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                            mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_available);
                                        } else if (mScheduleDayOverview_Day_Shift.mEmployeeCanNotWork == 1) {
                                            linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                            mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_unavailable);
                                        } else if (mScheduleDayOverview_Day_Shift.mEmployeeIsPartAvailable == 1) {
                                            linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                            mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_part_available);
                                        } else if (mScheduleDayOverview_Day_Shift.mEmployeeIsPartUnavailable == 1) {
                                            linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                            mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_part_unavailable);
                                        }
                                }
                            } else {
                                // When no availability background applies, full leave wins over
                                // part leave, and only full leave also turns the time text white.
                                if(mScheduleDayOverview_Day_Shift.mFullTimeLeave == 1){
                                    linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                    mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_absence);
                                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.White));
                                } else if(mScheduleDayOverview_Day_Shift.mPartTimeLeave == 1){
                                    linearItem.getItem_layout().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.greyish_white));
                                    mRelativeContainer.setBackgroundResource(R.drawable.schedule_bg_part_absence);
                                }
                            }

                            // Each flag adds one oval badge in a fixed left-to-right order: yellow
                            // for a requested shift, red line for an absence application, orange
                            // for unwanted passes, and then the swap-shift badge.
                            if(mScheduleDayOverview_Day_Shift.mRequestedShift == 1){
                                LinearLayout.LayoutParams mBadgeParamsItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                mBadgeParamsItem.setMargins(5,0,0,0);
                                ImageView shiftRequest = new ImageView(mActivity);
                                shiftRequest.setLayoutParams(mBadgeParamsItem);
                                shiftRequest.setBackgroundResource(R.drawable.schema_oval_yellow);
                                mLinearLayout.addView(shiftRequest);
                                mHasBadge = 1;
                            }
                            if(mScheduleDayOverview_Day_Shift.mApplicationForAbsance == 1){
                                LinearLayout.LayoutParams mBadgeParamsItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                mBadgeParamsItem.setMargins(5,0,0,0);
                                ImageView shiftRequest = new ImageView(mActivity);
                                shiftRequest.setLayoutParams(mBadgeParamsItem);
                                shiftRequest.setBackgroundResource(R.drawable.schema_oval_red_line);
                                mLinearLayout.addView(shiftRequest);
                                mHasBadge = 1;
                            }
                            if(mScheduleDayOverview_Day_Shift.mUnwantedPasses == 1){
                                LinearLayout.LayoutParams mBadgeParamsItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                mBadgeParamsItem.setMargins(5,0,0,0);
                                ImageView shiftRequest = new ImageView(mActivity);
                                shiftRequest.setLayoutParams(mBadgeParamsItem);
                                shiftRequest.setBackgroundResource(R.drawable.schema_oval_orange);
                                mLinearLayout.addView(shiftRequest);
                                mHasBadge = 1;
                            }

                            // The swap badge needs the LiveDevUtil switch and mShowSwapShift, and
                            // the shift must be either the initiator or the receiver of a swap.
                            if(LiveDevUtil.showSwapShifts(mActivity) && mShowSwapShift)
                                if(mScheduleDayOverview_Day_Shift.mHasSwapShiftInitiator || mScheduleDayOverview_Day_Shift.mHasSwapShiftReceiver){
                                    LinearLayout.LayoutParams mBadgeParamsItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    mBadgeParamsItem.setMargins(5,0,0,0);
                                    ImageView shiftRequest = new ImageView(mActivity);
                                    shiftRequest.setLayoutParams(mBadgeParamsItem);
                                    shiftRequest.setBackgroundResource(R.drawable.schema_oval_swapshift);
                                    mLinearLayout.addView(shiftRequest);
                                    mHasBadge = 1;
                                }
                        }

                        if(mHasBadge == 1) {
                            mRelativeContainer.addView(mLinearLayout);
                        }

                        // The slot is added after all its children, so it appears in item_layout
                        // in the same order as the loop index.
                        linearItem.getItem_layout().addView(mRelativeContainer);

                        mRelativeContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag is always a ScheduleDayOverview_Day_Shift, set in one of
                                // the branches above, so the cast holds, including for placeholder
                                // slots that have no times.
                                mListenerItem.onItemClick((ScheduleDayOverview_Day_Shift) v.getTag());
                            }
                        });
                    }
                } catch (Exception ex) {
                    // An exception while building slots is only printed. Slots added before it
                    // stay visible and clickable, and the rest of the cell is left unbuilt.
                    ex.printStackTrace();
                }
                break;
        }
    }



    @Override
    public int getItemViewType(int position) {
        // The range check comes first, so position 0 is hidden even though 0 % 8 is 0. Example:
        // position 5 is hidden, 16 is the name cell of the third row, and 19 is that row's day
        // cell in column 3.
        if(position >= 0 && position <= 7){
            return 1;
        }else if(position % 8 == 0){
            return 2;
        }else{
            return 3;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the eight hidden entries, so the list must hold a full first row
        // before any visible row lines up.
        return arraySchemaDayOverview.size();
    }

    /**
     * The text size is passed as an int in pixels. The callers pass pixels read from a
     * dimension, so the size is applied as pixels without further scaling.
     */
    TextView addTextView(Activity context, String title, int fontSize, int paramGravity, int left, int top, int right, int bottom) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textView.setPadding(left, top, right, bottom);
        // Vertical centring is always combined with the horizontal gravity the caller passes.
        textView.setGravity(paramGravity | Gravity.CENTER_VERTICAL);
        textView.setText(title);
        return textView;
    }

    /**
     * Callbacks for taps: onItemClick gets the tapped slot's shift, which may be a placeholder
     * carrying only the date and employee identity, and onTitleClick gets the row's
     * ScheduleDayOverview.
     */
    public interface OnItemClicked{
        void onItemClick(ScheduleDayOverview_Day_Shift scheduleDay);
        void onTitleClick(ScheduleDayOverview employeeShift);
    }
}
