/*
 * Lets the user change the lengths of the breaks for the day held in Data's day view, then sends
 * the changed ones to the server. Each onResume clears the list and reloads the breaks with
 * doGetBreaks, using the user, employee and day view from the Data singleton. Tapping a row opens
 * a time picker that writes the chosen length into that break's mNewMinutes. The done button runs
 * doModifyBreaks, which sends only breaks whose mNewMinutes differs from mCurrentMinutes and
 * closes the activity when the last response is a success.
 */
package se.peldalor.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.Pickers.DeviceTimePicker;
import se.peldalor.android.Pickers.DeviceTimePicker.OnTimeSetListener;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Break;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_ActionButton.ButtonClickListener;
import se.peldalor.android.v4_widgets.v4_UserInput;
import se.peldalor.android.v4_widgets.v4_UserInput.TextInputListener;

public class DayViewBreakActivity extends GarleLiaActivity
{
	//Object variables
	private ListView			mBreaksList;
	/**
	 * The breaks shown in the list. doGetBreaks replaces this vector on success, and the time
	 * picker edits its items in place.
	 */
	private Vector<Break>		mBreaks;
	private EfficientAdapter	mAdapter;

    @Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		super.setContentView(R.layout.dayviewbreak);		
		setChildContext(this);
		
		//Title
	    setToolbarTitle(getString(R.string.dayview_menu_break));
	    
	    //Items
	    mBreaks = new Vector<>();
	    
	    //Create view adapter
		mAdapter = new EfficientAdapter(this);
		
		//Find views
		mBreaksList = (ListView)findViewById(R.id.breaklist);
		// The header shows the weekday and date derived from the day view's date string.
		BaseTextView mDayViewTitle = (BaseTextView)findViewById(R.id.dayview_title);
		v4_ActionButton mBreakDone = (v4_ActionButton)findViewById(R.id.breakdone);
		
		//Adapter
		mBreaksList.setAdapter(mAdapter);
		
		//Header
		mDayViewTitle.setText(DateUtil.lDayWithDateFromDateStr(this, Data.getInstance().mDayView.mDate));

		//Events
		mBreakDone.setListener(new ButtonClickListener() {
			@Override
			public void onClick()
			{
				//Send the modified breaks
				new doModifyBreaks().executeWithFreshToken(getApplicationContext());
			}
		});
	}

    @Override
	public void onResume()
	{	
    	super.onResume();

		//Execute the breaks fetching
		new doGetBreaks().executeWithFreshToken(getApplicationContext(), Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, Data.getInstance().mDayView.mSchedulePeriodId, Data.getInstance().mDayView.mDate);
	}
	    
	private class EfficientAdapter extends BaseAdapter
	{
	    private LayoutInflater mInflater;

	    public EfficientAdapter (Context context)
	    { mInflater = LayoutInflater.from(context); }

	    @Override
		public int getCount()
	    { return mBreaks.size(); }

	    @Override
		public Break getItem(int position)
	    { return mBreaks.get(position); }

	    /**
	     * The break's mOrder serves as the row id.
	     */
	    @Override
		public long getItemId(int position)
	    { return getItem(position).mOrder; }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	        // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.
	        final ViewHolder holder;

	        // When convertView is not null, we can reuse it directly, there is no need to reinflate it.
	        // We only inflate a new View when the view supplied by ListView is null.
	        if (convertView == null)
	        {
	            convertView = mInflater.inflate(R.layout.dayviewbreak_item, null);

	            // Creates a ViewHolder and store references to the children views we want to bind data to.
	            holder = new ViewHolder();
	            holder.mBreakInput = (v4_UserInput)convertView.findViewById(R.id.dayview_break_input);

	            convertView.setTag(holder);
	        }
	        else
	        { holder = (ViewHolder)convertView.getTag(); }

	        // Bind the data
	        Break workBreak = getItem(position);
	        holder.mBreakInput.setHint(workBreak.mName);
	        // Shows the pending value mNewMinutes, followed by the lowercased word for minutes.
	        holder.mBreakInput.setText(workBreak.mNewMinutes+" "+getString(R.string.generic_minutes).toLowerCase());
	        // A new listener is set on every bind, so a recycled view always edits the break at
	        // its current position.
	        holder.mBreakInput.setListener(new TextInputListener() {
				
				@Override
				public void showOptions()
				{
					Break thisBreak = mBreaks.get(position);
					
					// Splits the minutes into hours and minutes for the picker; 95 minutes gives 1
					// hour and 35 minutes.
					int hours = (int)Math.floor(thisBreak.mNewMinutes/60);
					int minutes = thisBreak.mNewMinutes - (hours*60);
					DeviceTimePicker deviceTimePicker = new DeviceTimePicker(DayViewBreakActivity.this, new OnTimeSetListener() {
						
						@Override
						public void onTimeSet(int postHours, int postMinutes)
						{
							// Converts the picked time back to minutes (1 h 35 min gives 95) and
							// redraws so the row text updates.
							thisBreak.mNewMinutes = (postHours*60)+postMinutes;
							mAdapter.notifyDataSetChanged();
						}
					}, hours, minutes);
					
					deviceTimePicker.show();
				}
			});

	        return convertView;
	    }

	    private class ViewHolder
	    { v4_UserInput mBreakInput; }
	}
    
	/**
	 * Fetches the breaks; its parameters arrive as Objects and are cast by position.
	 */
	private class doGetBreaks extends AsyncTaskWithFreshToken<Object, Void, NetComResponse>
	{
		private CustomDialog		mProgress;
		
		@Override
		protected void onPreExecute()
		{
			//Create and show a progress dialog
			mProgress = Utility.createProgressDialog(DayViewBreakActivity.this, getString(R.string.dayview_break_fetchbreaks), true, true);
			mProgress.show();
			
			//Clear list
			mBreaks.clear();
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected NetComResponse doInBackground(Object... values)
		{ return new NetCom(DayViewBreakActivity.this).getBreaks(DayViewBreakActivity.this, (Integer)values[0], (Integer)values[1], (Integer)values[2], (Integer)values[3], (Integer)values[4], (Integer)values[5], (String)values[6]); }

		@Override
		protected void onPostExecute(NetComResponse result)
		{
			if (mDestroyed)
				return;
			
			mProgress.dismiss();
			
			// Only a success replaces mBreaks; every outcome ends with the redraw below.
			if (result.mResponse == NetComEnum.SUCCESS)
				mBreaks = (Vector<Break>)result.mResponseObject;
			else if (result.mResponse == NetComEnum.FAILURE_NETWORK)
				Toast.makeText(DayViewBreakActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			else if (result.mResponse == NetComEnum.SESSION_OUT)
				Utility.openLoginSelection(DayViewBreakActivity.this);
			else if (!result.mResponseText.equals(""))
				Toast.makeText(DayViewBreakActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(DayViewBreakActivity.this, R.string.dayview_break_fetchbreaksfailed, Toast.LENGTH_LONG).show();
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends the changed breaks one request at a time.
	 */
	private class doModifyBreaks extends AsyncTaskWithFreshToken<Object, Void, NetComResponse>
	{
		private CustomDialog		mProgress;
		
		@Override
		protected void onPreExecute()
		{
			//Create and show a progress dialog
			mProgress = Utility.createProgressDialog(DayViewBreakActivity.this, getString(R.string.dayview_break_modifybreaks), true, true);
			mProgress.show();
		}

		@Override protected NetComResponse doInBackground(Object... values)
		{
			// Stays null when no break has changed, which onPostExecute reports as nothing to
			// modify.
			NetComResponse result = null;
			
			//Send modification to server
			for (int i=0;i<mBreaks.size();i++)
			{
				Break thisBreak = mBreaks.get(i);
				
				// Unchanged breaks are skipped and cause no request.
				if (thisBreak.mCurrentMinutes != thisBreak.mNewMinutes)
				{
					//Modify break
					result = new NetCom(DayViewBreakActivity.this).modifyBreak(DayViewBreakActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, thisBreak.mScheduleBlockId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, Data.getInstance().mDayView.mSchedulePeriodId, thisBreak.mTimeCodeBreakId, thisBreak.mNewMinutes, Data.getInstance().mDayView.mDate);
					
					// On a failure, the index is pushed past the end to stop the loop. The failing
					// response is the one returned, later breaks are not sent, and requests
					// already sent are not undone here.
					if (result.mResponse != NetComEnum.SUCCESS)
						i = mBreaks.size();
				}
			}

			// Returns the response of the last request made.
			return result;
		}

		@Override
		protected void onPostExecute(NetComResponse result)
		{
			if (mDestroyed)
				return;
			
			mProgress.dismiss();
			
			if (result == null)
				Toast.makeText(DayViewBreakActivity.this, R.string.dayview_break_modifybreaksnothing, Toast.LENGTH_LONG).show();
			else if (result.mResponse == NetComEnum.SUCCESS)
			{
				// Reached only when every changed break was accepted, since any failure ends the
				// loop with that failing response.
				finish();
			}
			else if (result.mResponse == NetComEnum.FAILURE_NETWORK)
				Toast.makeText(DayViewBreakActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			else if (result.mResponse == NetComEnum.SESSION_OUT)
				Utility.openLoginSelection(DayViewBreakActivity.this);
			else if (!result.mResponseText.equals(""))
				Toast.makeText(DayViewBreakActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(DayViewBreakActivity.this, R.string.dayview_break_modifybreaksfailed, Toast.LENGTH_LONG).show();
		}
	}
}
