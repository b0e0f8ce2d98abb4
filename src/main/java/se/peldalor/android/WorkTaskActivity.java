/*
 * Lists the tasks of one shift, each with a name, an optional time and an optional description.
 * onCreate reads the shift id and admin flag from the intent and asks NetComWrapper for that
 * shift's tasks, with a progress dialog. GetWorkTasksListener receives the result, swaps in the
 * new task vector and refreshes EfficientAdapter. The adapter reads mTasks on every call, so it
 * always shows the latest vector. Failures lead to login selection or a toast.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.ShiftTask;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;

public class WorkTaskActivity extends GarleLiaActivity {

	private boolean mIsAdmin;
	private int mShiftId;
	private ListView mWorkTasklist;
	private Vector<ShiftTask> mTasks;
	private EfficientAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_worktask);
		setChildContext(WorkTaskActivity.this);
		
		setToolbarTitle(getString(R.string.schema_worktaskactivity));

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Missing extras fall back to shift 0 and non-admin, and the request is still sent with
		// those values.
		mShiftId = bundle != null && bundle.containsKey("ShiftId") ? bundle.getInt("ShiftId") : 0;
		mIsAdmin = bundle != null && bundle.containsKey("IsAdmin") ? bundle.getBoolean("IsAdmin") : false;
		
		mAdapter = new EfficientAdapter(this);
		// Must be set before setAdapter, because the ListView may ask the adapter for its count as
		// soon as it is attached.
		mTasks = new Vector<ShiftTask>();
		mWorkTasklist = (ListView) findViewById(R.id.worktasklist);
		mWorkTasklist.setAdapter(mAdapter);

		NetComWrapper netWrapper = new NetComWrapper(WorkTaskActivity.this, new GetWorkTasksListener());
		netWrapper.mNetWrapper.setShowProgressDialog(true);
		// The tasks are requested once per creation of the activity; nothing reloads them on
		// resume.
		netWrapper.getShiftTasks(mShiftId, mIsAdmin);
	}
	
	private class EfficientAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    
	    public EfficientAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);
	    }
	    
	    public int getCount() {
	        return mTasks.size();
	    }
	    
	    public ShiftTask getItem(int position) {
	        return mTasks.get(position);
	    }
	    
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * A recycled row brings its ViewHolder in the tag, so findViewById runs only when a row is
	     * first inflated.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;

	        if (convertView == null) {
	        	// Inflated with no parent, so the row root's layout parameters from XML are not
	        	// applied.
	        	convertView = mInflater.inflate(R.layout.activity_worktask_item, null);
	        	holder = new ViewHolder();
	        	holder.mTopDivider = convertView.findViewById(R.id.taskdividertop);
	        	holder.mTaskName = (BaseTextView) convertView.findViewById(R.id.taskname);
	        	holder.mTaskTime = (BaseTextView) convertView.findViewById(R.id.tasktime);
	        	holder.mTaskDescription = (BaseTextView) convertView.findViewById(R.id.taskdescription);
	        	convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

		    ShiftTask task = getItem(position);

	        // Hides the divider on the first row only, so dividers sit between tasks. For example,
	        // three tasks show two dividers.
	        holder.mTopDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
	        holder.mTaskName.setText(task.mName);
	        holder.mTaskTime.setText(task.mTime);
	        // Text and visibility are both set on every bind, because a recycled row may still
	        // show the previous task's time or description.
	        holder.mTaskTime.setVisibility(TextUtils.isEmpty(task.mTime) ? View.GONE : View.VISIBLE);
	        holder.mTaskDescription.setText(task.mDescription);
	        holder.mTaskDescription.setVisibility(TextUtils.isEmpty(task.mDescription) ? View.GONE : View.VISIBLE);
	        
	        return convertView;
	    }

	    private class ViewHolder {
	    	View mTopDivider;
	    	BaseTextView mTaskName;
	    	BaseTextView mTaskTime;
	    	BaseTextView mTaskDescription;
	    }
	}
	
	private final class GetWorkTasksListener implements NetComWrapper.NetComWrapperListener {

		@Override
		public void response(NetComWrapperResponse result) {
			if (mDestroyed) return;

			if (result.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
				// Replaces the vector reference rather than its contents; the adapter picks it up
				// through the outer field.
				mTasks = (Vector<ShiftTask>) result.mResponseObject;
				mAdapter.notifyDataSetChanged();
			}
			else { // No successful result.
				// Session timeout is checked before the server message, so an expired session
				// always goes to login selection even when the server sent text.
				if (result.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
					Utility.openLoginSelection(WorkTaskActivity.this);
				}
				else if (!result.mErrorMessage.equals("")) { // Result contains ONE single message to show to the user.
					Toast.makeText(WorkTaskActivity.this, result.mErrorMessage, Toast.LENGTH_LONG).show();
				}
				else {
					// Without a server message, only network failure and plain failure show a
					// toast. Any other status shows nothing.
					if (result.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
						Toast.makeText(WorkTaskActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
					}
					else if (result.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE) {
						Toast.makeText(WorkTaskActivity.this, R.string.generic_loading_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
