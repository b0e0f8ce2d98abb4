/*
 * Binds each Request of a Vector to a row that shows a date or date range, a "from - to" time and
 * an available or not-available label. The row's click handler is set or removed on every bind
 * from two flags fixed at construction. A click reads mListener at click time, so setListener may
 * be called after the adapter is attached.
 */
package se.peldalor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

import se.peldalor.android.R;
import se.peldalor.android.objects.Request;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Lists availability (interest) requests: the day or days, the time span and whether the employee
 * is available or not. A row can be picked when the list is the employee's own, or when an admin
 * may edit the employee's availability; the listener then gets the picked request.
 */
public class RVAvailabilityTimesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Request request);
    }

    /**
     * Used for the DateUtil formatters and the label strings.
     */
    private Context mContext;
    /**
     * Held by reference, not copied; the caller must notify the adapter after changing it. A null
     * list gives an empty list view.
     */
    private Vector<Request> mRequests;
    /**
     * Together with mCanEdit it decides whether rows react to taps; either one being true is
     * enough.
     */
    private boolean mIsEmployee;
    private boolean mCanEdit;
    private OnItemClickListener mListener;

    /**
     * The flags are fixed here; changing who may edit needs a new adapter.
     */
    public RVAvailabilityTimesAdapter(Context context, Vector<Request> requests, boolean isEmployee, boolean canEdit) {
        mContext = context;
        mRequests = requests;
        mIsEmployee = isEmployee;
        mCanEdit = canEdit;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_availability_times_item, parent, false);
        return new TimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        TimeViewHolder holder = (TimeViewHolder) viewHolder;
        // Captured as final so the click handler reports the request this row showed when it was
        // bound.
        final Request request = mRequests.get(position);

        // One date when from and to fall on the same day, otherwise a from-to date range.
        String dateFrom = DateUtil.lDayWithDateFromDateStr(mContext, request.mDateFrom);
        // Compares the formatted day texts, not the raw values, so two times on the same day
        // collapse to one date. Example: 08:00 to 16:00 on one day shows a single date, and 22:00
        // to 06:00 the next morning shows a range.
        if (dateFrom.equals(DateUtil.lDayWithDateFromDateStr(mContext, request.mDateTo))) {
            holder.mDate.setText(dateFrom);
        } else {
            holder.mDate.setText(DateUtil.lFromToDayWithDateFromDateStr(mContext, request.mDateFrom, request.mDateTo));
        }
        // The time comes from each end of the request, whatever its day.
        holder.mTime.setText(DateUtil.lTimeFromDateStr(mContext, request.mDateFrom) + " - " + DateUtil.lTimeFromDateStr(mContext, request.mDateTo));
        holder.mType.setText(mContext.getString(request.mAvailable ? R.string.requestinterest_available : R.string.requestinterest_notavailable));

        // Holders are recycled, so the else branch must remove a listener left by an earlier bind;
        // otherwise a row the user may not edit could still open the editor.
        if (mIsEmployee || mCanEdit) {
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(request);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        // Null counts as an empty list, so onBindViewHolder is never reached with a null
        // mRequests.
        return mRequests == null ? 0 : mRequests.size();
    }

    /**
     * Looks up the three text views once per inflated row, not on every bind.
     */
    private static class TimeViewHolder extends RecyclerView.ViewHolder {
        BaseTextView mDate;
        BaseTextView mTime;
        BaseTextView mType;

        TimeViewHolder(View itemView) {
            super(itemView);
            mDate = itemView.findViewById(R.id.availabilitytimes_date);
            mTime = itemView.findViewById(R.id.availabilitytimes_time);
            mType = itemView.findViewById(R.id.availabilitytimes_type);
        }
    }
}
