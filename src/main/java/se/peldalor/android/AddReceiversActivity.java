/*
 * Lets the user pick message receivers from a list fetched from the server for the search text
 * passed in the launching intent. onCreate sets up the list and starts doGetReceivers, whose
 * onPostExecute fills mReceivers and refreshes EfficientAdapter. The adapter draws a select-all
 * row first, then one row per receiver, and row clicks add receivers to mSelected or remove them.
 * The save button hands mSelected over through Data.getInstance().mReceivers, and the back key
 * sets that field to null before leaving.
 */
package se.peldalor.android;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Receiver;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class AddReceiversActivity extends GarleLiaActivity {

	// members
	private EfficientAdapter mAdapter;
	private ListView mList;
	private v4_ActionButton mSaveButton;
	
	/**
	 * Filled only by doGetReceivers; until then it is empty, so the adapter reports no rows.
	 */
	private Vector<Receiver> mReceivers;
	/**
	 * Holds the same Receiver objects that the rows bind to, so the contains and remove calls in
	 * the click listeners look up those objects.
	 */
	private Vector<Receiver> mSelected;	
	
	/**
	 * Sent with the receivers request; it is an empty string when the intent carries no SearchText
	 * extra.
	 */
	private String mSearchText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.addreceivers);
		setChildContext(this);

		setToolbarTitle(getString(R.string.xemail_addreceivers));
        
		mReceivers = new Vector<Receiver>();
	    mSelected = new Vector<Receiver>();

	    mSaveButton = findViewById(R.id.addreceiverslist_addbtn);
	    
	    Bundle b = getIntent().getExtras();
	    if (b != null && b.containsKey("SearchText")) {
	    	mSearchText = b.getString("SearchText");
	    } else {
	    	mSearchText = "";
	    }

	    mList = (ListView) findViewById(R.id.addreceiverslist);
	    mList.setDrawingCacheEnabled(false);
	    mAdapter = new EfficientAdapter(this);
	    mList.setAdapter(mAdapter);

		// The adapter is already attached, so the notifyDataSetChanged call in onPostExecute is
		// enough to show the results once this request answers.
		new doGetReceivers().executeWithFreshToken(getApplicationContext());

		// add button listener
	    mSaveButton.setListener(() -> {
			// An empty selection leaves Data's receivers as they were. Otherwise the reference to
			// this Vector is stored, so Data holds the same object, not a copy.
			if (mSelected.size() != 0)
				Data.getInstance().mReceivers = mSelected;
			finish();
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back clears the hand-over field, so the caller finds null instead of any selection
			// made on this screen.
			Data.getInstance().mReceivers = null;
	    }
	    return super.onKeyDown(keyCode, event);
	    
	}
	
	// adapter class
	private class EfficientAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;

	    public EfficientAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);	        
	    }

	    @Override
	    public int getCount() {	
	    	// Adds one row for select all at position 0. For example, 3 receivers give 4 rows, and
	    	// rows 1 to 3 show receivers 0 to 2. An empty list gives 0 rows, which hides the
	    	// select-all row too.
	    	if (mReceivers != null && mReceivers.size() > 0)
	    		return mReceivers.size()+1;
	    	else
	    		return 0;
	    }

	    @Override
	    public String getItem(int position) {
	        // Items are not looked up through this method; getView reads mReceivers directly.
	        return String.valueOf(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.addreceiver_item, null);
	            
	            holder = new ViewHolder();
	            holder.mDividerTop = convertView.findViewById(R.id.addreceiver_item_divider);
		        holder.mDividerTopDark = convertView.findViewById(R.id.addreceiver_item_divider_dark);
	            holder.mName = (BaseTextView) convertView.findViewById(R.id.addreceiver_item_name);
	            holder.linearRow = (LinearLayout) convertView.findViewById(R.id.linear_row);
	            holder.mCheckBoxImg = (ImageView) convertView.findViewById(R.id.addreceiver_item_checkbox_img);

	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
		    
		    // initialize content
		    holder.mDividerTop.setVisibility(View.INVISIBLE);
		    holder.mDividerTopDark.setVisibility(View.INVISIBLE);
		    holder.mName.setText("");
		    holder.mCheckBoxImg.setImageResource(R.drawable.icon_circle);
		    holder.linearRow.setOnClickListener(null);
	        
		    // no receivers
		    if (mReceivers == null) {
		    	return convertView;
		    }
		    
		    // set dividers
		    if (position == 1)
		    	holder.mDividerTopDark.setVisibility(View.VISIBLE);
		    else if (position > 1)
		    	holder.mDividerTop.setVisibility(View.VISIBLE);
		    	

	        // Row 0 never gets a divider. Row 1, the first receiver, gets the dark divider and
	        // later rows get the light one. Row 0 itself is the select-all toggle.
	        if (position == 0)  {
	        	holder.mName.setText(getString(R.string.generic_select_all));
		    	holder.linearRow.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	if (mSelected == null)
		        	    	mSelected = new Vector<Receiver>();
		            	// Equal sizes count as everything selected, so the click clears the
		            	// selection. Otherwise the selection is replaced by every receiver, in
		            	// list order.
		            	if (mSelected.size() == mReceivers.size()) {
		            		mSelected.clear();
		            	} else {
		            		mSelected.clear();
		            		mSelected.addAll(mReceivers);
		        	    }
		            	// Redraws every row, so the select-all mark and each receiver's mark
		            	// follow the new selection.
		            	mAdapter.notifyDataSetChanged();
		            }
		        });
		    	// The select-all circle is checked only when the two counts match.
		    	if (mSelected != null && mSelected.size() == mReceivers.size()) {
		    		holder.mCheckBoxImg.setImageResource(R.drawable.icon_check_circle);
		    	}
		    } else {
		    	// Shifts past the select-all row, so position 1 maps to receiver index 0.
		    	int startpos = position-1;
		    	// For a position past the end of the list, the row is left blank as it was reset
		    	// above.
		    	if (mReceivers.size() <= startpos)
		    		return convertView;
		    	
		    	// get receiver
		    	Receiver receiver = mReceivers.elementAt(startpos);
		    	
		    	// set name
		    	holder.mName.setText(receiver.mName);
		    	
		    	// add click listener
		    	holder.linearRow.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	if (mSelected == null)
		        	    	mSelected = new Vector<Receiver>();
		            	// Toggles the receiver captured at this bind. A recycled view gets a new
		            	// listener on its next bind, so a click never acts on an older row's
		            	// receiver.
		            	if (mSelected.contains(receiver))
		            		mSelected.remove(receiver);
		            	else
		            		mSelected.add(receiver);
		            	mAdapter.notifyDataSetChanged();
		            }
		        });
		    
		    	// mark as checked if selected
		    	if (mSelected != null && mSelected.contains(receiver))
		    		holder.mCheckBoxImg.setImageResource(R.drawable.icon_check_circle);
		    }
	        
	        return convertView;
	    }

	    private class ViewHolder {
	    	View mDividerTop;
		    View mDividerTopDark;
	    	BaseTextView mName;
	    	LinearLayout linearRow;
	        ImageView mCheckBoxImg;
	    }
	    
	}
	
	// async task
	private class doGetReceivers extends
			AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, unless mDestroyed is set by then.
		 */
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(AddReceiversActivity.this, 
					getString(R.string.xemail_searchreceivers), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetCom com = new NetCom(AddReceiversActivity.this);
			// Runs off the main thread and reads the user's ids from Data, so mUser must already
			// be set.
			return com.getReceivers(Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, 
					mSearchText);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetComResponse response) {
			// Once the activity is marked destroyed, no UI work is done, not even dismissing the
			// dialog.
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();

			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// A null payload becomes an empty list. With zero receivers the toast shows and
				// getCount returns 0, so the list stays blank.
				mReceivers = (Vector<Receiver>) response.mResponseObject;
				if (mReceivers == null)
					mReceivers = new Vector<Receiver>();
				if (mReceivers.size() == 0)
					Toast.makeText(AddReceiversActivity.this, R.string.xemail_new_noreceivers, Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(AddReceiversActivity.this,
						R.string.generic_networkerror, Toast.LENGTH_LONG)
						.show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				// An expired session sends the user to login selection instead of showing an
				// error.
				Utility.openLoginSelection(AddReceiversActivity.this);
			} else {
				// Shows the server's message when there is one, or a generic search-failed text
				// when it is empty.
				if (!response.mResponseText.equals("")) {
					Toast.makeText(AddReceiversActivity.this,
							response.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AddReceiversActivity.this,
							R.string.xemail_searchreceiversfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}


}
