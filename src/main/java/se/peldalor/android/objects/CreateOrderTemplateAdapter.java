/*
 * Spinner adapter over an array of order templates in which position 0 acts as a placeholder: it
 * is grey in the closed spinner and blank in the drop-down list. Count and items come from this
 * adapter's own array, which setItems can swap.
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

public class CreateOrderTemplateAdapter extends ArrayAdapter<OrderTemplate> {

	private Context mContext;
	private OrderTemplate[] mValues;
	
	public CreateOrderTemplateAdapter(Context context, int textviewid, OrderTemplate[] val) {
	    super(context, textviewid, val);
	    mContext = context;
	    mValues = val;
	}
	
	/**
	 * Replaces only this adapter's array; the list held by the base ArrayAdapter keeps the
	 * constructor's items, but getCount and getItem read this array.
	 */
	public void setItems(OrderTemplate[] val) {
		mValues = val;
	}
	
	@Override
	public OrderTemplate getItem(int position){
	    return mValues[position];
	}
	
	@Override
	public int getCount(){
	    return mValues.length;
	}
	
	@Override
	public long getItemId(int position){
	    return position;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = LayoutInflater.from(mContext);
	    // A new row is inflated on every call; convertView is not reused.
	    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.createorder_template, null);
	    TextView label = (TextView) layout.findViewById(R.id.spinner_text);
	    label.setText(mValues[position].mName);
	    //this sets the first item in the spinner to grey, the rest uses default
        if (position == 0 && mContext != null) {
            label.setTextColor(mContext.getResources().getColor(R.color.greyish_three));
        }
	    
	    return layout;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
	    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.createorder_spinner_template, null);
	    TextView label = (TextView) layout.findViewById(R.id.spinner_text);
	    // Position 0 shows no text in the open list, while the closed spinner still shows its name
	    // in grey.
	    if (position == 0 )
	    	label.setText("");		
	    else
	    	label.setText(mValues[position].mName);
	    
	    return layout;
	}	
}
