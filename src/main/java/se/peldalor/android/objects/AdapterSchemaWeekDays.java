/*
 * Builds the header row of a week schedule inside a RecyclerView, one vertical cell per position,
 * with a weekday label on top and the day number from the matching ScheduleDayOverview below.
 * Positions 0 to 7 use view type 0. Position 0 can show a blank label with the employee count in
 * brackets, and positions 1 to 7 carry the Monday to Sunday labels. Holidays and the Sunday slot
 * get red or pink dates, and today's date is bold. Positions above 7 get view type 1, and their
 * row is hidden.
 */
package se.peldalor.android.objects;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.R;
import se.peldalor.android.utils.DateUtil;

public class AdapterSchemaWeekDays extends RecyclerView.Adapter {
    //Data source
    private Activity mActivity;
    /**
     * Shown as "( n )" under a blank label in the first cell, but only when displayNumEmployees is
     * true.
     */
    private int numEmployees;
    private boolean displayNumEmployees;

    /**
     * Read by adapter position for mDay, mIsHoliday and mDate, and its size is the item count;
     * when displayNumEmployees is false, entry 0 also supplies the first cell's date text.
     */
    private ArrayList<ScheduleDayOverview> arraySchemaDayOverview;

    /**
     * Keeps the row's LinearLayout so that each bind can empty it and add new TextViews.
     */
    class LinearItem extends RecyclerView.ViewHolder {
        LinearLayout item_layout;

        public LinearItem(View itemView) {
            super(itemView);
            item_layout = (LinearLayout) itemView.findViewById(R.id.linear_schema_item);
        }

        public LinearLayout getItem_layout() {
            return item_layout;
        }
    }

    public AdapterSchemaWeekDays(Activity mActivity, ArrayList<ScheduleDayOverview> arraySchemaDayOverview, boolean displayNumEmployees, int numEmployees) {
        this.arraySchemaDayOverview = new ArrayList<ScheduleDayOverview>();
        this.arraySchemaDayOverview = arraySchemaDayOverview;
        this.mActivity = mActivity;
        this.displayNumEmployees = displayNumEmployees;
        this.numEmployees = numEmployees;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_schema_week_items, viewGroup, false);

        return new AdapterSchemaWeekDays.LinearItem(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {

        final int position;

        switch (viewHolder.getItemViewType()) {

            case 0:
                position = i;
                final AdapterSchemaWeekDays.LinearItem item =
                        ((AdapterSchemaWeekDays.LinearItem) viewHolder);

                // Holders are recycled, so views added on an earlier bind are removed first;
                // without this a reused row would stack old labels above the new ones.
                item.getItem_layout().removeAllViews();
                item.getItem_layout().setBackgroundDrawable(mActivity.getResources().getDrawable(android.R.color.transparent));

                // Fallback label: when position is 0 and displayNumEmployees is false, no branch
                // below matches, and this empty TextView becomes the top line.
                TextView day = new TextView(mActivity);

                final int textSize = 12;


                // Position 1 is Monday through position 7 Sunday, so a full week needs 8 list
                // entries with slot 0 first.
                if (position == 0 && displayNumEmployees) {
                    day = addTextView(mActivity, " ", textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);
                } else if (position == 1) {
                    day = addTextView(mActivity, mActivity.getResources().getString(R.string.schema_mon), textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);

                } else if (position == 2) {
                    day = addTextView(mActivity, mActivity.getResources().getString(R.string.schema_tue), textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);

                } else if (position == 3) {
                    day = addTextView(mActivity, mActivity.getResources().getString(R.string.schema_wed), textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);

                } else if (position == 4) {
                    day = addTextView(mActivity, mActivity.getResources().getString(R.string.schema_thu), textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);

                } else if (position == 5) {
                    day = addTextView(mActivity, mActivity.getResources().getString(R.string.schema_fri), textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);

                } else if (position == 6) {
                    day = addTextView(mActivity, mActivity.getResources().getString(R.string.schema_sat), textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);

                } else if (position == 7) {
                    day = addTextView(mActivity, mActivity.getResources().getString(R.string.schema_sun), textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);
                }


                item.getItem_layout().addView(day);

                TextView dateDay;
                // Example: with numEmployees 12 the second line reads "( 12 )" in black, and the
                // list entry at 0 is not read.
                if (position == 0 && displayNumEmployees) {
                    dateDay = addTextView(mActivity, "( " + numEmployees + " )", textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 5);
                    dateDay.setTextColor(ContextCompat.getColor(mActivity, R.color.text_black));
                    item.getItem_layout().addView(dateDay);
                } else {
                    // The last padding argument puts 5 pixels below the date line.
                    dateDay = addTextView(mActivity, arraySchemaDayOverview.get(position).mDay, textSize, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 5);

                    // Position 7 is the Sunday slot, so Sunday is styled like a holiday even when
                    // mIsHoliday is false.
                    if (arraySchemaDayOverview.get(position).mIsHoliday || position == 7) {

                        // Today's date is bold, in the stronger red on holiday cells and in the
                        // normal text color elsewhere; other dates use the lighter pink or gray in
                        // normal weight.
                        if (DateUtil.isTodayInDate(arraySchemaDayOverview.get(position).mDate)) {
                            dateDay.setTextColor(ContextCompat.getColor(mActivity, R.color.v4_text_red));
                            dateDay.setTypeface(null, Typeface.BOLD);
                        } else {
                            dateDay.setTextColor(ContextCompat.getColor(mActivity, R.color.medium_pink));
                            dateDay.setTypeface(null, Typeface.NORMAL);
                        }
                    } else {
                        if (DateUtil.isTodayInDate(arraySchemaDayOverview.get(position).mDate)) {
                            dateDay.setTextColor(ContextCompat.getColor(mActivity, R.color.v4_text));
                            dateDay.setTypeface(null, Typeface.BOLD);
                        } else {
                            dateDay.setTextColor(ContextCompat.getColor(mActivity, R.color.pinkish_gray));
                            dateDay.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                    item.getItem_layout().addView(dateDay);
                }


                break;

            case 1:
                final AdapterSchemaWeekDays.LinearItem item1 =
                        ((AdapterSchemaWeekDays.LinearItem) viewHolder);
                // Type 1 rows, at positions above 7, collapse and take no space.
                item1.getItem_layout().setVisibility(View.GONE);
                break;

        }

    }


    @Override
    public int getItemCount() {
        return arraySchemaDayOverview.size();
    }


    /**
     * Creates an unattached TextView; the int text size is read as scaled pixels and the paddings
     * as pixels.
     */
    TextView addTextView(Activity ac, String value, int textSize, int gravity, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        TextView textView = new TextView(ac);
        textView.setTextSize(textSize);
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Callers pass only the horizontal gravity, and vertical centering is always added.
        textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
        textView.setText(value);

        return textView;
    }

    @Override
    public int getItemViewType(int position) {

        // Example: a list of 10 entries gives type 0 for positions 0 to 7 and type 1 for positions
        // 8 and 9.
        if (position >= 0 && position <= 7) {
            return 0;
        } else {
            return 1;
        }
    }
}
