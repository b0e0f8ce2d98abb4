/*
 * Shows a list of ApproveAbsence records in a RecyclerView, with one approve_absence_item row per
 * record. onCreateViewHolder inflates the row, and ApproveAbsenceHolder looks up its views once.
 * onBindViewHolder then fills those views from the record at that position and sets a click that
 * opens AffectedShiftsNewActivity with the record's details. The constructor stores the list and
 * context by reference, so each bind reads the list as it stands at that moment.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.AffectedShiftsNewActivity;
import se.peldalor.android.R;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class AdapterApproveAbsence extends RecyclerView.Adapter {

    private ArrayList<ApproveAbsence> arrayListApprove;
    private Context context;

    public AdapterApproveAbsence(Context context, ArrayList<ApproveAbsence> arrayListApprove) {
        this.arrayListApprove = arrayListApprove;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.approve_absence_item, parent, false);
        return new ApproveAbsenceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only returns ApproveAbsenceHolder, so this check passes for every
        // row.
        if(holder instanceof ApproveAbsenceHolder){

            final ApproveAbsence data = arrayListApprove.get(position);
            ApproveAbsenceHolder holder1 = (ApproveAbsenceHolder) holder;
            // Shows mFN and mLN, followed by mENR in parentheses.
            holder1.getTxtName().setText(data.mFN + " " + data.mLN + " (" + data.mENR + ")");
            String date = DateUtil.lShortDayWithDateFromDateStr(context, data.mDateF);
            // The dates are compared as raw strings before formatting. When they are equal, only
            // the from-date is shown. When they differ, the formatted to-date is added after " -
            // ".
            if (!data.mDateF.equals(data.mDateT)) {
                date += " - " + DateUtil.lShortDayWithDateFromDateStr(context, data.mDateT);
            }
            holder1.getTxtDate().setText(date);
            holder1.getTxtCause().setText(data.mCause);
            holder1.getTxtStatus().setText(data.mStatus);
            holder1.getTxtNote().setText(data.mNote);
            // TextUtils.isEmpty treats both null and "" as empty, so a missing note hides the view
            // instead of leaving a blank line.
            holder1.getTxtNote().setVisibility(TextUtils.isEmpty(data.mNote) ? View.GONE : View.VISIBLE);
            // The lambda captures this position's record. Because each bind replaces the listener,
            // a reused holder opens the record it currently shows.
            holder1.getLlItem().setOnClickListener(view -> {
                Intent intent = new Intent(context, AffectedShiftsNewActivity.class);
                intent.putExtra(AffectedShiftsNewActivity.ABSENCE_REQUEST_ID, data.mId);
                // The name extra holds only mFN and mLN, without the mENR shown in the row.
                intent.putExtra(AffectedShiftsNewActivity.ABSENCE_REQUEST_DATE_NAME, data.mFN + " " + data.mLN);
                intent.putExtra(AffectedShiftsNewActivity.ABSENCE_REQUEST_DATE_FROM, data.mDateF);
                intent.putExtra(AffectedShiftsNewActivity.ABSENCE_REQUEST_DATE_TO, data.mDateT);
                intent.putExtra(AffectedShiftsNewActivity.ABSENCE_REQUEST_CAUSE, data.mCause);
                intent.putExtra(AffectedShiftsNewActivity.ABSENCE_REQUEST_NOTE, data.mNote);
                context.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayListApprove.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position. onCreateViewHolder ignores viewType, so every row still inflates
     * the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Keeps the findViewById results, so binding does not search the view tree again.
     */
    class ApproveAbsenceHolder extends RecyclerView.ViewHolder{

        private BaseTextView txtName, txtDate, txtNote, txtCause, txtStatus;
        private LinearLayout llItem;

        private ApproveAbsenceHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txt_name);
            txtDate = view.findViewById(R.id.txt_date);
            txtNote = view.findViewById(R.id.txt_note);
            txtCause = view.findViewById(R.id.txt_cause);
            txtStatus = view.findViewById(R.id.txt_status);
            llItem = view.findViewById(R.id.ll_item);
        }

        private TextView getTxtName() {
            return txtName;
        }

        private TextView getTxtDate() {
            return txtDate;
        }

        public LinearLayout getLlItem() {
            return llItem;
        }

        public TextView getTxtNote() {
            return txtNote;
        }

        public TextView getTxtCause() {
            return txtCause;
        }

        public TextView getTxtStatus() {
            return txtStatus;
        }
    }
}
