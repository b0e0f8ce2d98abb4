/*
 * Shows employee rows, each with a name and a toggle, and tracks which rows are checked across two
 * lists: arrayBefFilter holds the constructor's list, while arrayShift is what is shown and is
 * replaced by filterList. In send mode each toggle flips its own row, position 0 sets every shown
 * row, and getArrayShift copies shown rows back into the full list by trimmed lower-case name. In
 * the other modes a click checks exactly one full-list entry, found by the same name match. Each
 * click ends with notifyDataSetChanged, which rebinds every row.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.BaseTextView;

public class AdapterSendAssignShift extends RecyclerView.Adapter {


    private ArrayList<EmployeesName> arrayShift;
    /**
     * Starts as the same list object as arrayShift; getArrayShift returns it, so its checked flags
     * are what the caller reads.
     */
    private ArrayList<EmployeesName> arrayBefFilter;
    private Context context;
    /**
     * The click handler tests sendRequestType first, so it wins over the other three flags; if all
     * four are false, a click only redraws.
     */
    private boolean sendRequestType;
    private boolean assignRequestType;
    private boolean affectedShiftType;
    private boolean fromEditShift;


    public AdapterSendAssignShift(Context context, ArrayList<EmployeesName> arrayShift, boolean sendRequestType, boolean assignRequestType, boolean affectedShiftType, boolean fromEditShift) {

        this.arrayShift = new ArrayList<>();
        this.context = context;
        this.arrayShift = arrayShift;
        this.sendRequestType = sendRequestType;
        this.assignRequestType = assignRequestType;
        this.affectedShiftType = affectedShiftType;
        arrayBefFilter = arrayShift;
        this.fromEditShift = fromEditShift;

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_send_assign_shift, viewGroup, false);
        return new ShiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {

        // Only the title at position 0 in send mode keeps its toggle, which acts as select-all;
        // other titles hide theirs.
        if (arrayShift.get(i).isTitle && i == 0 && sendRequestType) {
            ((ShiftViewHolder) viewHolder).getChkSelected().setVisibility(View.VISIBLE);
            ((ShiftViewHolder) viewHolder).getChkSelected().setTag(i);
            ((ShiftViewHolder) viewHolder).getTxtName().setTypeface(null, Typeface.BOLD);
        } else if (arrayShift.get(i).isTitle) {
            ((ShiftViewHolder) viewHolder).getChkSelected().setVisibility(View.GONE);
            ((ShiftViewHolder) viewHolder).getTxtName().setTypeface(null, Typeface.BOLD);
        } else {
            ((ShiftViewHolder) viewHolder).getChkSelected().setVisibility(View.VISIBLE);
            ((ShiftViewHolder) viewHolder).getTxtName().setTypeface(null, Typeface.NORMAL);
        }


        ((ShiftViewHolder) viewHolder).getTxtName().setText(arrayShift.get(i).mName);
        // When mName is not null, this test sets the final typeface and replaces the one chosen
        // above: names containing either translated label are bold, all others normal.
        if (arrayShift.get(i).mName != null) {
            final String mAssemblyTranslate = context.getString(R.string.employeelisttype_other);
            final String mWishExtraTranslate = context.getString(R.string.employeelisttype_wishextrashift);

            if (!arrayShift.get(i).mName.toLowerCase().contains(mAssemblyTranslate.toLowerCase())
                    && !arrayShift.get(i).mName.toLowerCase().contains(mWishExtraTranslate.toLowerCase())) {
                ((ShiftViewHolder) viewHolder).getTxtName().setTypeface(null, Typeface.NORMAL);
            } else {
                ((ShiftViewHolder) viewHolder).getTxtName().setTypeface(null, Typeface.BOLD); //Assembly or extra shift
            }

        }

        if (arrayShift.get(i).isChecked) {
            ((ShiftViewHolder) viewHolder).getChkSelected().setChecked(true);
        } else {
            ((ShiftViewHolder) viewHolder).getChkSelected().setChecked(false);
        }

        ((ShiftViewHolder) viewHolder).getChkSelected().setOnClickListener(new View.OnClickListener() {
            // Uses i from the bind that created this listener; because every click rebinds all
            // rows, listeners are replaced after each change.
            @Override
            public void onClick(View v) {
                if (sendRequestType) { //Send shift
                    // Position 0 is a master toggle that writes the opposite of row 0's state to
                    // every shown row, including row 0. Example: with rows 0 to 3 and row 0
                    // unchecked, one click checks all four and a second click unchecks all four.
                    if (i == 0) {
                        boolean bol = !arrayShift.get(0).isChecked;
                        for (int j = 0; j <= arrayShift.size() - 1; j++) {
                            EmployeesName pos = arrayShift.get(j);
                            pos.isChecked = bol;
                            arrayShift.set(j, pos);
                        }

                    } else {
                        // Flips only this row; rows hidden by the current filter keep their flags.
                        EmployeesName pos = arrayShift.get(i);
                        if (pos.isChecked) {
                            pos.isChecked = false;
                        } else {
                            pos.isChecked = true;
                        }
                        arrayShift.set(i, pos);
                    }
                } else if (assignRequestType || affectedShiftType || fromEditShift) {
                    // Only the pass where m equals i can set posClicked, which becomes the
                    // arrayBefFilter index of a name equal to the clicked row's after trimming and
                    // lower-casing.
                    int posClicked = -1;
                    for (int m = 0; m <= arrayShift.size() - 1; m++) {
                        EmployeesName pos = arrayShift.get(m);
                        for (EmployeesName shift : arrayBefFilter) { //Loop & check ticked
                            if (i == m && shift.mName.toLowerCase().trim().equals(pos.mName.toLowerCase().trim())) {
                                posClicked = arrayBefFilter.indexOf(shift); //Get position of ticked shift
                            }
                        }
                    }
                    // Single choice: the matched entry is checked and all others cleared, so
                    // clicking a checked row leaves it checked; if no name matched, posClicked
                    // stays -1 and every entry is cleared.
                    for (int n = 0; n < arrayBefFilter.size(); n++) {
                        EmployeesName pos = arrayBefFilter.get(n);
                        if (posClicked == n) {
                            pos.isChecked = true;
                        } else {
                            pos.isChecked = false;
                        }
                        arrayBefFilter.set(n, pos);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * In send mode, each full-list entry whose trimmed lower-case name equals a shown row's is
     * replaced by that shown row, with its flag. Example: full list A, B, C filtered to B, with B
     * checked, becomes A, shown B, C. Other modes already write to arrayBefFilter on click.
     */
    public ArrayList<EmployeesName> getArrayShift() { //Update checked value in arrayBefFilter

        if (sendRequestType) { //Only for send shift
            for (int i = 0; i < arrayShift.size(); i++) {
                EmployeesName pos = arrayShift.get(i);
                for (int j = 0; j < arrayBefFilter.size(); j++) {
                    EmployeesName posBefFill = arrayBefFilter.get(j);
                    if (posBefFill.mName.toLowerCase().trim().equals(pos.mName.toLowerCase().trim())) {
                        arrayBefFilter.set(j, pos); //Update list
                    }
                }
            }
        }
        return arrayBefFilter;

    }

    @Override
    public int getItemCount() {
        return arrayShift.size();
    }

    //Fill list with filter result
    public void filterList(ArrayList<EmployeesName> filteredList) {
        // Swaps only the shown list; arrayBefFilter is untouched, so filtering never drops entries
        // from what getArrayShift returns.
        arrayShift = filteredList;
        notifyDataSetChanged();
    }

    class ShiftViewHolder extends RecyclerView.ViewHolder {

        public BaseTextView txtName;
        public ToggleButton chkSelected;

        public RelativeLayout llSendAssignShift;


        public ShiftViewHolder(View itemView) {
            super(itemView);
            txtName = (BaseTextView) itemView.findViewById(R.id.txt_item);
            chkSelected = (ToggleButton) itemView.findViewById(R.id.chk_send_shift);
            llSendAssignShift = (RelativeLayout) itemView.findViewById(R.id.ll_adapter_send_assign_shift);
        }

        public BaseTextView getTxtName() {
            return txtName;
        }

        public ToggleButton getChkSelected() {
            return chkSelected;
        }

    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {

        return position;

    }
}
