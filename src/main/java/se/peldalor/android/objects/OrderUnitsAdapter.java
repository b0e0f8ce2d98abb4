/*
 * Backs a spinner of OrderUnits with its own array and draws the closed spinner and the drop-down
 * rows from two layouts, each showing a unit's name. getCount and getItem read mValues, not the
 * list kept by ArrayAdapter, so setItems changes what they return while ArrayAdapter's own list
 * stays as it was.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.peldalor.android.R;

public class OrderUnitsAdapter extends ArrayAdapter<OrderUnits> {
    private Context mContext;
    private OrderUnits[] mValues;

    public OrderUnitsAdapter(Context context, int textViewResourceId, OrderUnits[] objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mValues = objects;
    }

    /**
     * Does not notify the adapter; a visible refresh needs a separate notifyDataSetChanged call.
     */
    public void setItems(OrderUnits[] values) {
        mValues = values;
    }

    public int getCount() {
        return mValues.length;
    }

    public OrderUnits getItem(int position) {
        return mValues[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new layout is inflated on every call, and convertView is never reused.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.createorder_template, null);
        TextView textSpinner = (TextView) layout.findViewById(R.id.spinner_text);
        textSpinner.setText(mValues[position].mName);
        return layout;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.createorder_spinner_template, null);
        final TextView textSpinner = (TextView) layout.findViewById(R.id.spinner_text);
        // Position 0 shows blank in the drop-down list, though getView still shows its name when
        // it is selected.
        if (position == 0)
            textSpinner.setText("");
        else
            textSpinner.setText(mValues[position].mName);
        return layout;
    }
}
