/*
 * Lets the user choose which users an order is shared with and which of them is its main user,
 * then saves that choice to the server. onCreate reads OrderId from the intent extras and starts
 * doGetUsers, which loads the order's users into mUsers and seeds mShareUsers from each user's
 * mSelected flag. The adapter's two checkboxes edit mShareUsers and the mMainUser flags in mUsers
 * directly. The save button runs doSaveShareList, which sends the shared user ids as a
 * comma-separated string plus the main user id and closes the screen on success.
 */
package se.peldalor.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.OrderUser;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class ShareOrderActivity extends GarleLiaActivity
{

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareorder);
		setChildContext(this);
		setToolbarTitle(getString(R.string.menu_shareorder));
		
		mAdapter = new EfficientAdapter(this);
		mShareList = (ListView) findViewById(R.id.userslist);
		
		// Both vectors start empty so the adapter can draw before the user list arrives.
		mUsers = new Vector<OrderUser>();
		mShareUsers = new Vector<OrderUser>();
		
		mShareList.setAdapter(mAdapter);
		
		Bundle intentExtras = getIntent().getExtras();
		// Defaults to -1 when the intent carries no OrderId extra.
		mOrderId = intentExtras.getInt("OrderId", -1);

        ((v4_ActionButton) findViewById(R.id.shareorder_savebutton)).setListener(() -> {
            // Each tap starts a new save task that reads the current mShareUsers and mUsers.
            new doSaveShareList().executeWithFreshToken(getApplicationContext());
        });
		
		doGetUsers getUsers = new doGetUsers();
		getUsers.executeWithFreshToken(getApplicationContext());
	}
	
	/**
	 * mUsers holds all users of the order; mShareUsers holds the ones ticked for sharing, which
	 * are the same objects, and contains and remove compare them with OrderUser.equals.
	 */
	private int mOrderId;
	private ListView mShareList;
	private EfficientAdapter mAdapter;
	private Vector<OrderUser> mUsers;
	private Vector<OrderUser> mShareUsers;
	
	private class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return mUsers.size();
        }

        public OrderUser getItem(int position)
        {
            return mUsers.get(position);
        }

        public long getItemId(int position)
        {
            // Row ids are not used, so every row reports -1.
            return -1;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.shareorder_item, null);

                holder = new ViewHolder();
                holder.mUserName = (BaseTextView) convertView.findViewById(R.id.shareorderitem_username);
                holder.mShare = (CheckBox) convertView.findViewById(R.id.shareorderitem_share);
                holder.mMainUser = (CheckBox) convertView.findViewById(R.id.shareorderitem_mainuser);
                holder.mDividerBottom = convertView.findViewById(R.id.shareorderitem_divider_bottom);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The bottom divider is hidden on the last row only.
            holder.mDividerBottom.setVisibility(position == mUsers.size() - 1 ? View.GONE : View.VISIBLE);

            holder.mUserName.setText(mUsers.get(position).mName);
            
            // The main user is shown with a checked main box and a bold name, and every other user
            // with an unchecked box and normal text.
            if(!mUsers.elementAt(position).mMainUser)
            {	
	            holder.mMainUser.setChecked(false);
	            holder.mUserName.setTypeface(null, Typeface.NORMAL);
            }
            else
            {
            	holder.mMainUser.setChecked(true);
	            holder.mUserName.setTypeface(null, Typeface.BOLD);
            }
            
            if(mShareUsers.contains(mUsers.get(position)))
            {
            	holder.mShare.setChecked(true);
            }
            else
            {
            	holder.mShare.setChecked(false);
            }
            
            // The position is stored in the tag because recycled rows get new listeners; the click
            // reads the position from the view it was clicked on.
            holder.mShare.setTag(position);
            holder.mShare.setOnClickListener((view) -> {
                int pos = (Integer) view.getTag();
                boolean checked = ((CheckBox) view).isChecked();

                // Any existing entry is removed first and added back only when checked, so ticking
                // adds the user once and unticking removes them.
                if(mShareUsers.contains(mUsers.get(pos)))
                    mShareUsers.remove(mUsers.get(pos));

                if(checked)
                    mShareUsers.add(mUsers.get(pos));
            });

            holder.mMainUser.setTag(position);
            // Clears the main flag on every user and sets it on the clicked one if checked, so at
            // most one user is main; unticking leaves no main user, which the save sends as 0.
            holder.mMainUser.setOnClickListener((view) -> {
                int pos = (Integer) view.getTag();
                boolean checked = ((CheckBox) view).isChecked();

                //unselect old
                for(int i=0; i<mUsers.size(); i++)
                {
                    mUsers.elementAt(i).mMainUser = false;
                }

                //select new
                if(checked) {
                    mUsers.elementAt(pos).mMainUser = true;

                    // A new main user is also added to the share list, so they are always shared.
                    if(!mShareUsers.contains(mUsers.get(pos)))
                        mShareUsers.add(mUsers.get(pos));
                }

                // Redraws all rows so the old main user loses its check and bold text and the new
                // one's share box shows as checked.
                notifyDataSetChanged();
            });
            return convertView;
        }

        private class ViewHolder
        {
            BaseTextView mUserName;
            CheckBox mShare;
            CheckBox mMainUser;
            public View mDividerBottom;
        }
    }
	
	/**
	 * Fetches the order's users for the current user, role and company from Data, with a progress
	 * dialog shown while it runs.
	 */
	private class doGetUsers extends AsyncTaskWithFreshToken<Object, Void, NetComResponse>
	{
		private CustomDialog mProgress;
		
		@Override
	    protected void onPreExecute()
	    {
			mProgress = Utility.createProgressDialog(ShareOrderActivity.this, getString(R.string.shareorder_fetchingusers), true, true);
			mProgress.show();
	    }
		
		@Override
	    protected NetComResponse doInBackground(Object... data)
	    {
	    	NetCom netCom = new NetCom(ShareOrderActivity.this);
	    	return netCom.getOrderUsers(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId
	    			, Data.getInstance().mUser.mCompanyId, mOrderId);
	    }
		
		@Override
	    protected void onPostExecute(NetComResponse response)
	    {
			// Once the activity is destroyed the result is dropped and no views or dialogs are
			// touched.
			if(mDestroyed)
				return;

			mProgress.dismiss();
			
			if(response.mResponse == NetComResponse.NetComEnum.SUCCESS)
			{
				// Replaces mUsers with the server list and rebuilds mShareUsers from the users
				// whose mSelected flag is set.
				mUsers = (Vector<OrderUser> ) response.mResponseObject;
				
				mShareUsers.clear();
				
				for(int i = 0; i < mUsers.size(); i++)
				{
					if(mUsers.get(i).mSelected)
						mShareUsers.add(mUsers.get(i));
				}
				
				mAdapter.notifyDataSetChanged();
				
			}
			else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
			{
				 Toast.makeText(ShareOrderActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			}
			else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
			{
				Utility.openLoginSelection(ShareOrderActivity.this);
			}
			else
			{
				// Shows the server's text if it has any, otherwise a generic failure message.
				if(!response.mResponseText.equals(""))
					Toast.makeText(ShareOrderActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(ShareOrderActivity.this, R.string.shareorder_fetchusersfailed, Toast.LENGTH_LONG).show();
			}
	    }
	}
	
	/**
	 * Sends the current share list and main user to the server and closes the screen on success.
	 */
	private class doSaveShareList extends AsyncTaskWithFreshToken<Object, Void, NetComResponse>
	{
		private CustomDialog mProgress;
		
	    @Override
	    protected void onPreExecute()
	    {
	    	mProgress = Utility.createProgressDialog(ShareOrderActivity.this, getString(R.string.shareorder_savingshared), true, true);
			mProgress.show();
	    }
	    
	    @Override
	    protected NetComResponse doInBackground(Object... data)
	    {	    	
	    	// Joins the shared ids with commas and no trailing comma: ids 4, 7 and 9 give "4,7,9",
	    	// and an empty list gives "".
	    	String userList = "";
	    	for(int i = 0; i < mShareUsers.size(); i++)
	    	{
		    	userList += String.valueOf(mShareUsers.get(i).mUserId);
		    	
		    	if(i!=mShareUsers.size()-1)
		    		userList += ",";
		    }
	    	
	    	// 0 is sent when no user is flagged as main; if several are flagged, the last one in
	    	// mUsers is used.
	    	int mainUser = 0;
	    	for(int i = 0; i < mUsers.size(); i++)
	    	{	
	    		if(mUsers.elementAt(i).mMainUser)
	    			mainUser = mUsers.elementAt(i).mUserId;
	    	}
	    	
	    	NetCom netCom = new NetCom(ShareOrderActivity.this);
	    	return netCom.saveOrderUsers(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId
	    			, Data.getInstance().mUser.mCompanyId, mOrderId, userList, mainUser);
	    }
	    
	    @Override
	    protected void onPostExecute(NetComResponse response)
	    {
	    	if(mDestroyed)
				return;

	    	mProgress.dismiss();
	    	
	    	if(response.mResponse == NetComResponse.NetComEnum.SUCCESS)
	    	{
	    		Toast.makeText(ShareOrderActivity.this, R.string.shareorder_sharesaved, Toast.LENGTH_SHORT).show();
	    		// The screen closes only on success, so after a failure the user can change the
	    		// list and save again.
	    		finish();
	    	}
	    	else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
			{
				 Toast.makeText(ShareOrderActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			}
	    	else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
			{
				Utility.openLoginSelection(ShareOrderActivity.this);
			}
	    	else
	    	{
	    		if(!response.mResponseText.equals(""))
					Toast.makeText(ShareOrderActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(ShareOrderActivity.this, R.string.shareorder_sharefailed, Toast.LENGTH_LONG).show();
	    	}
	    }
	}
}
