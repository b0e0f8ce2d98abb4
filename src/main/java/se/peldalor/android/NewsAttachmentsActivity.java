/*
 * Shows the attachments of one news item, read straight from the shared
 * `Data.getInstance().mNewsAttachments` vector, and opens an attachment when its row is tapped. A
 * tap stores the file's id in `mSelectedFileId` and starts `doGetInternalNewsAttachment`. That
 * task fetches the file for `mNewsId` and that id on a background thread, then passes the first
 * returned file to `FilesUtil.openFile`. If the file actually opened, `mCleanupFiles` is set, and
 * the next `onResume` deletes the temporary files. The adapter keeps no copy of the attachments
 * and indexes into the shared vector on every call.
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

import androidx.core.content.ContextCompat;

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

public class NewsAttachmentsActivity extends GarleLiaActivity {
    private int mNewsId;
    private int mSelectedFileId;
    private EfficientAdapter mAdapter;
    private ListView mFilesList;

    private boolean mCleanupFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.newsattachments);
        super.setChildContext(this);
        setToolbarTitle(getString(R.string.news_attachments_title));

        Bundle extras = getIntent().getExtras();
        // -1 means no file has been chosen yet; the click listener overwrites it before any fetch
        // is started.
        mSelectedFileId = -1;
        mCleanupFiles = false;
        // Falls back to -1 when the intent has no "NewsId" extra, and that value is still sent
        // with the fetch.
        mNewsId = extras != null && extras.containsKey("NewsId") ? extras.getInt("NewsId") : -1;

        mAdapter = new EfficientAdapter(this);

        mFilesList = (ListView) findViewById(R.id.news_attachments_list);
        mFilesList.setAdapter(mAdapter);
        mFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The row position equals the vector index because the adapter reads the same
                // vector in order; `elementAt` throws if the vector has shrunk since the row was
                // drawn.
                GarleLiaFile file = Data.getInstance().mNewsAttachments.elementAt(position);
                mSelectedFileId = file.mId;

                // The task takes no arguments and reads `mNewsId` and `mSelectedFileId` from the
                // activity's fields when its background work runs.
                new doGetInternalNewsAttachment().executeWithFreshToken(getApplicationContext());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // If a file was opened from here, remove the temporary files
        if(mCleanupFiles) {
            // The flag is cleared before deleting, so the files are removed once for each file
            // that was opened.
            mCleanupFiles = false;
            FilesUtil.removeAllFilesAndDirectory(this);
        }
    }

    /**
     * The main adapter that fills the files list
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // The count follows the shared vector live, so the list reflects its size each time
            // the `ListView` asks.
            return Data.getInstance().mNewsAttachments.size();
        }

        public GarleLiaFile getItem(int position) {
            return Data.getInstance().mNewsAttachments.get(position);
        }

        public long getItemId(int position) {
            // The item id is the file's `mId`, the same value the click listener stores as the
            // selected file.
            return getItem(position).mId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: views are inflated and looked up only for a fresh row and kept in
            // a tag holder, and reused rows just fetch that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.filearchive_item, null);
                holder = new ViewHolder();
                holder.mName = (BaseTextView) convertView.findViewById(R.id.filearchive_name);
                holder.mImage = (ImageView) convertView.findViewById(R.id.filearchive_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GarleLiaFile entry = Data.getInstance().mNewsAttachments.get(position);
            holder.mName.setText(entry.mName);
            // Every row gets the same tint; the image itself is not set here and comes from the
            // row layout.
            holder.mImage.setColorFilter(ContextCompat.getColor(NewsAttachmentsActivity.this, R.color.v4_icon));

            return convertView;
        }

        private class ViewHolder {
            BaseTextView mName;
            ImageView mImage;
        }
    }

    /**
     * The generic `Integer` parameters go unused; all request inputs come from the activity's
     * fields and the user in `Data`.
     */
    private class doGetInternalNewsAttachment extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(NewsAttachmentsActivity.this, getString(R.string.news_fetchattachments), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... data) {
            return new NetCom(NewsAttachmentsActivity.this).getInternalNewsAttachment(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                Data.getInstance().mUser.mCompanyId, mNewsId, mSelectedFileId);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            // Once the activity is destroyed, nothing is touched, not even the progress dialog.
            if(mDestroyed)return;

            mProgress.dismiss();
            if(result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Only element 0 of the returned vector is opened; any further files are ignored,
                // and an empty vector ends the task silently.
                @SuppressWarnings("unchecked") Vector<GarleLiaFile> v = (Vector<GarleLiaFile>) result.mResponseObject;
                if(v.size() > 0) {
                    GarleLiaFile file = v.elementAt(0);

                    FilesUtil.openFile(NewsAttachmentsActivity.this, new FilesUtil.FileUtilsListener() {
                        @Override
                        public void success(boolean fileOpened) {
                            // `mCleanupFiles` becomes true only when the file was actually opened,
                            // so a failed or cancelled open leaves nothing for `onResume` to
                            // remove.
                            mCleanupFiles = fileOpened;
                        }

                        @Override
                        public void error(String message) {
                            Toast.makeText(NewsAttachmentsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void cancelled() {
                            /* Do nothing */
                        }
                    }, file.mPath, file.mFileType, "");
                }
            } else {
                // A network failure shows a generic toast and an expired session sends the user to
                // login selection. Any other failure shows the server's text, or a fixed message
                // when that text is empty.
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(NewsAttachmentsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(NewsAttachmentsActivity.this);
                } else {
                    // Calling `equals` on `mResponseText` requires it to be non-null in every
                    // failure response.
                    if(!result.mResponseText.equals(""))
                        Toast.makeText(NewsAttachmentsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(NewsAttachmentsActivity.this, R.string.news_fetchattachmentsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
