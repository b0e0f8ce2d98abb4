/*
 * Lists AttestStates with a toggle per row and keeps the selection as a single String of ids that
 * FilterSelectionUtil reads and edits. Tapping a row adds or removes its id and redraws the list;
 * setFilterText narrows the shown rows by name while the selection string stays unchanged.
 * getSelectedIdsList returns the current string.
 */
package se.peldalor.android.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import se.peldalor.android.R;
import se.peldalor.android.objects.AttestStates;
import se.peldalor.android.utils.FilterSelectionUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class FilterCheckBoxListAdapter extends ArrayAdapter {

    /**
     * Both start as the same list; getCount and getItem read only the filtered one, so positions
     * refer to the rows currently shown.
     */
    private List<AttestStates> mDataSet, mFilteredDataSet;
    /**
     * Its encoding belongs to FilterSelectionUtil; this class only passes it to that class and
     * stores what comes back.
     */
    private String mSelectedIds;

    public FilterCheckBoxListAdapter(Context context, List<AttestStates> data, String selectedIds)
    {
        super(context, R.layout.row_item, data);
        this.mDataSet = data;
        this.mFilteredDataSet = data;
        this.mSelectedIds = selectedIds;
    }

    public String getSelectedIdsList()
    {
        return mSelectedIds;
    }

    @Override
    public int getCount()
    {
        return mFilteredDataSet.size();
    }

    @Override
    public AttestStates getItem(int i)
    {
        return mFilteredDataSet.get(i);
    }

    //Returns the View and the same time assigns the values for each element
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.row_item, parent, false);
            viewHolder.txtName = convertView.findViewById(R.id.txtName);
            viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
            viewHolder.rlRow = convertView.findViewById(R.id.rl_row);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AttestStates item = getItem(position);

        // The listener is set again on every bind, so a recycled row toggles the item it now
        // shows, not the one it was first built for.
        viewHolder.rlRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FilterSelectionUtil.isIdSelected(mSelectedIds, item.mId)) {
                    mSelectedIds = FilterSelectionUtil.removeSelectedId(mSelectedIds, item.mId);
                } else {
                    mSelectedIds = FilterSelectionUtil.addSelectedId(mSelectedIds, item.mId);
                }
                // Rebinding every visible row makes each checkbox follow the updated selection
                // string.
                notifyDataSetChanged();
            }
        });

        boolean isSelected = FilterSelectionUtil.isIdSelected(mSelectedIds, item.mId);

        viewHolder.checkBox.setChecked(isSelected);

        viewHolder.txtName.setText(item.mName);

        return convertView;
    }

    /**
     * Removes the id of every item in the full data set, not only the filtered rows, and does not
     * call notifyDataSetChanged, so shown checkboxes stay as they were until the list redraws.
     */
    public void deselectAll(){
        for(int i = 0; i< mDataSet.size(); i++){
            mSelectedIds = FilterSelectionUtil.removeSelectedId(mSelectedIds, mDataSet.get(i).mId);
        }
    }

    /**
     * Case-insensitive substring match on the name in the default locale: "app" keeps "Approved",
     * and an empty text keeps every item.
     */
    public void setFilterText(String text)
    {
        ArrayList<AttestStates> filteredData = new ArrayList<>();
        for (int i=0; i<mDataSet.size(); i++) {
            AttestStates states = mDataSet.get(i);
            if (states.mName.toLowerCase().contains(text.toLowerCase())) {
                filteredData.add(states);
            }
        }
        mFilteredDataSet = filteredData;
        notifyDataSetChanged();
    }

    //class for caching the views in a row
    private static class ViewHolder {

        BaseTextView txtName;
        ToggleButton checkBox;
        RelativeLayout rlRow;

    }

}
