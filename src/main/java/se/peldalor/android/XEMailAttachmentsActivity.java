/*
 * Lists the attachments of one mail and downloads and opens the attachment the user taps. The list
 * reads Data.getInstance().mMailAttachments directly on every adapter call and keeps no copy. A
 * tap records the file id and starts doGetMailAttachment, which fetches the file for the current
 * user, role, company, mail id and file id and passes the first file returned to
 * FilesUtil.openFile. When openFile reports success and asks for cleanup, the next onResume
 * deletes the files through FilesUtil.removeAllFilesAndDirectory.
 */
package se.peldalor.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.GarleLiaFile;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class XEMailAttachmentsActivity extends GarleLiaActivity {

	/**
	 * Stays -1 until the user taps an item; the background task reads it from here, not from a
	 * task argument.
	 */
	private int mSelectedFileId;
	private ListView mFilesList;
	private EfficientAdapter mAdapter;
	private int mMailId;
	/**
	 * Set by the success callback of openFile and used once in onResume.
	 */
	private boolean mCleanupFiles;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.xemailattachments);
		super.setChildContext(this);

		super.setToolbarTitle(getString(R.string.xemail_attachments_title));

		Bundle b = this.getIntent().getExtras();
		mSelectedFileId = -1;
		mCleanupFiles = false;
		// Falls back to -1 when the launching intent has no MailId extra.
		mMailId = (b != null && b.containsKey("MailId")) ? b.getInt("MailId") : -1;

		// Apply adapters
		mAdapter = new EfficientAdapter(this);
		mFilesList = (ListView) findViewById(R.id.xemail_attachments_list);
		mFilesList.setAdapter(mAdapter);
		mFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes the shared attachments vector, the same vector the adapter
				// shows at that position.
				GarleLiaFile file = Data.getInstance().mMailAttachments.elementAt(position);
				mSelectedFileId = file.mId;
				new doGetMailAttachment().executeWithFreshToken(getApplicationContext());
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before deleting, so the cleanup runs once per successful open.
		if (mCleanupFiles) {
			// Do cleanup
			mCleanupFiles = false;
			FilesUtil.removeAllFilesAndDirectory(this);
		}
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return Data.getInstance().mMailAttachments.size();
		}

		public GarleLiaFile getItem(int position) {
			return Data.getInstance().mMailAttachments.get(position);
		}

		public long getItemId(int position) {
			return getItem(position).mId;
		}

		/**
		 * Rows are recycled: the layout is inflated and its views cached in a ViewHolder tag only
		 * when convertView is null, and reused rows just rebind the name and the file-type icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.filearchive_item, null);
				holder = new ViewHolder();
				holder.mName = (BaseTextView) convertView.findViewById(R.id.filearchive_name);
				holder.mImage = (ImageView) convertView.findViewById(R.id.filearchive_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			GarleLiaFile mailAttachment = Data.getInstance().mMailAttachments.get(position);

			holder.mName.setText(mailAttachment.mName);
			holder.mImage.setImageDrawable(FilesUtil.getFileImage(XEMailAttachmentsActivity.this, mailAttachment.mFileType));
			
			return convertView;
		}

		private class ViewHolder {
			BaseTextView mName;
			ImageView         mImage;
		}
	}

    private class doGetMailAttachment extends AsyncTaskWithFreshToken<Integer,Void,NetComResponse> {

    	private CustomDialog mProgress;
    	
    	protected void onPreExecute() {
    		mProgress = Utility.createProgressDialog(XEMailAttachmentsActivity.this, getString(R.string.xemail_fetchingattachments), true, true);
    		mProgress.show();
    	}

		/**
		 * The id varargs are ignored; the ids come from the activity's fields at the moment the
		 * task runs.
		 */
		protected NetComResponse doInBackground(Integer... id) {
			NetCom netCom = new NetCom(XEMailAttachmentsActivity.this);
			NetComResponse response = netCom.getMailAttachment(Data.getInstance().mUser.mUserId,
															   Data.getInstance().mUser.mRoleId,
															   Data.getInstance().mUser.mCompanyId,
															   mMailId, mSelectedFileId);
			return response;
		}
		   
		protected void onPostExecute(NetComResponse response) {
			// If the activity was destroyed in the meantime, nothing is updated, not even the
			// progress dialog.
			if (XEMailAttachmentsActivity.this.mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Vector<GarleLiaFile> myVectorFilesMail = (Vector<GarleLiaFile>) response.mResponseObject;
					
				// Only the first file returned is opened; an empty result closes the progress
				// dialog without any message.
				if (myVectorFilesMail.size() > 0) {
					
					try {
						GarleLiaFile file = myVectorFilesMail.elementAt(0);
						FilesUtil.openFile(XEMailAttachmentsActivity.this,
										   new FilesUtil.FileUtilsListener() {
											   
											   @Override
											   public void success(boolean cleanup) {
												   mCleanupFiles = cleanup;
											   }
											   
											   @Override
											   public void error(String message) {
												   Toast.makeText(XEMailAttachmentsActivity.this, message,
			   													  Toast.LENGTH_SHORT).show();
											   }
											   
											   @Override
											   public void cancelled() {
												   // Do nothing
											   }
										   },
										   file.mPath, file.mFileType,
										   getString(R.string.xemail_attachments_title));
					} catch (Exception e) {
						// Any exception thrown while opening is shown as a short generic toast
						// instead of being passed on.
						Toast.makeText(XEMailAttachmentsActivity.this, R.string.generic_cannotopenfile, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailAttachmentsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();	        
		   	} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
		   		// A SESSION_OUT result sends the user to the login selection instead of showing an
		   		// error.
		   		Utility.openLoginSelection(XEMailAttachmentsActivity.this);
	        } else {
	        	// Other failures show the server's text when it is non-empty, and otherwise a
	        	// generic fetch-failed message.
	        	if (!response.mResponseText.equals(""))
	        		Toast.makeText(XEMailAttachmentsActivity.this, response.mResponseText , Toast.LENGTH_LONG).show();	        
	        	else
	        		Toast.makeText(XEMailAttachmentsActivity.this, R.string.xemail_fetchingattachmentsfailed , Toast.LENGTH_LONG).show();
	        }
    	}
	}
}
