/*
 * Shows a horizontal list of attachments for one record: server documents loaded by GetDocuments
 * and local image Uris added by addLocalImage. Both kinds are drawn from the same row layout, with
 * delete buttons when editable. Deleting a server document only queues it in mRemovedDocuments,
 * and local images stay pending until updateAttachmentsOnServer runs a chain of tasks. That chain
 * uploads each local image, then deletes each queued document, and each successful task calls
 * updateAttachmentsOnServer again until both lists are empty. loadDocuments or addLocalImage must
 * run first, since they set the activity that populate and the tasks use.
 */
package se.peldalor.android.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.FullScreenImageActivity;
import se.peldalor.android.R;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.OrderImage;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.CameraFileUtil;
import se.peldalor.android.utils.FilesUtil;

public class DocumentsView extends LinearLayout {

    private static final int MAX_IMAGE_SIZE = 1536;

    /**
     * Host activity, assigned only in loadDocuments and addLocalImage; populate, the dialogs, the
     * toasts and every network task read it.
     */
    private GarleLiaActivity mActivity;
    private DocumentsViewLocalInterface mLocalListener;
    /**
     * Server documents currently shown; each successful GetDocuments replaces it, minus any
     * document still queued for deletion.
     */
    private List<OrderImage> mDocuments;
    /**
     * Images picked on the device that are not uploaded yet; the upload chain always takes and
     * removes index 0.
     */
    private List<Uri> mLocalImages;
    /**
     * Server documents the user removed in the view; they are deleted on the server only after all
     * local images are uploaded.
     */
    private List<OrderImage> mRemovedDocuments;
    /**
     * Query for GetDocuments; loadDocuments starts a fetch only when this id and the entity type
     * are positive and mDocumentsRecordTypes is non-empty.
     */
    private int mDocumentsRecordId;
    private int mDocumentsEntityType;
    private ArrayList<Integer> mDocumentsRecordTypes;
    private String mOpeningFileTitle;
    /**
     * Read only while populate builds rows, so a change shows after the next populate.
     */
    private boolean mEditable;

    public interface DocumentsViewLocalInterface {
        /**
         * Receives the number of pending local images and the number of shown server documents
         * after each add, delete or reload.
         */
        void amountAttachmentsChanged(int localVisibleCount, int documentCount);
    }

    public interface DocumentsViewServerInterface {
        /**
         * Called when the upload and delete chain has emptied both pending lists, or at once when
         * nothing was pending; a failed step never calls it.
         */
        void attachmentsUpdated();
    }

    public DocumentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DocumentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Lists start empty and mActivity stays unset, so nothing can be drawn until loadDocuments or
     * addLocalImage supplies the activity.
     */
    private void init() {
        mLocalListener = null;
        mDocuments = new ArrayList<>();
        mLocalImages = new ArrayList<>();
        mRemovedDocuments = new ArrayList<>();
        mDocumentsRecordId = 0;
        mDocumentsEntityType = 0;
        mDocumentsRecordTypes = new ArrayList<>();
        mEditable = false;
        mOpeningFileTitle = "";
    }

    /**
     * Queues the deletion instead of calling the server; List.remove drops the first element equal
     * to image, and GetDocuments filters queued ids out on refetch, so the document stays hidden
     * until DeleteDocument runs.
     */
    private void addDocumentToDelete(OrderImage image) {
        if (mRemovedDocuments == null) {
            mRemovedDocuments = new ArrayList<>();
        }
        mRemovedDocuments.add(image);
        mDocuments.remove(image); // remove from local list of documents
        populate();
        amountAttachmentsChanged();
    }

    private void amountAttachmentsChanged() {
        if (mLocalListener != null) {
            // A null list counts as zero.
            int localAmount = (mLocalImages == null) ? 0 : mLocalImages.size();
            int documentAmount = (mDocuments == null) ? 0 : mDocuments.size();
            mLocalListener.amountAttachmentsChanged(localAmount, documentAmount);
        }
    }

    /**
     * Rebuilds every row from scratch, server documents first and then local images. The view
     * hides itself when both lists are empty: with 2 documents and 1 local image it adds 3 rows
     * and becomes VISIBLE, with 0 and 0 it becomes GONE.
     */
    private void populate() {
        removeAllViews();

        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Thumbnail box of 60 by 80 dp in pixels; Picasso resizes each image to it.
        int boxWidth = Utility.convertDpToPx(mActivity, 60);
        int boxHeight = Utility.convertDpToPx(mActivity, 80);
        boolean visibility = false;
        if (mDocuments != null && mDocuments.size() > 0) {
            for (int i = 0; i < mDocuments.size(); i++) {
                final OrderImage image = mDocuments.get(i);
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.documents_view_row, null);
                RelativeLayout imageRelativeLayout = linearLayout.findViewById(R.id.documents_view_row_image_root);
                ImageView imageView = linearLayout.findViewById(R.id.documents_view_row_image);
                ImageView imageDeleteImageView = linearLayout.findViewById(R.id.documents_view_row_image_delete);
                RelativeLayout fileRelativeLayout = linearLayout.findViewById(R.id.documents_view_row_image_file_root);
                ImageView fileDeleteImageView = linearLayout.findViewById(R.id.documents_view_row_image_file_delete);
                ImageView fileImageView = linearLayout.findViewById(R.id.documents_view_row_image_file);
                // Image types get a thumbnail loaded from the URL built from the path; any other
                // type shows an icon chosen by file type in the file part of the row.
                if (FilesUtil.isFileTypeImage(image.mFileType)) {
                    imageRelativeLayout.setVisibility(View.VISIBLE);
                    imageDeleteImageView.setVisibility((mEditable) ? View.VISIBLE : View.GONE); // image delete
                    Picasso.get()
                            .load(FilesUtil.getFileUrlFromPath(image.mPath))
                            .resize(boxWidth, boxHeight)
                            .into(imageView);
                } else {
                    fileRelativeLayout.setVisibility(View.VISIBLE);
                    fileDeleteImageView.setVisibility((mEditable) ? View.VISIBLE : View.GONE); // file delete
                    fileImageView.setImageDrawable(FilesUtil.getFileImage(mActivity, image.mFileType));
                }
                addView(linearLayout);

                // Both delete buttons get a listener, but only the one in the visible part of the
                // row can be tapped.
                fileDeleteImageView.setOnClickListener(v -> addDocumentToDelete(image));

                imageDeleteImageView.setOnClickListener(v -> addDocumentToDelete(image));

                // Opens the document through FilesUtil with the configured title; only an error is
                // reported, as a short toast.
                imageView.setOnClickListener(v -> { // show fullscreen
                    FilesUtil.openFile(mActivity, new FilesUtil.FileUtilsListener() {
                        @Override
                        public void success(boolean isTemporaryFile) {
                        }

                        @Override
                        public void error(String error) {
                            Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void cancelled() {
                        }
                    }, image.mPath, image.mFileType, mOpeningFileTitle);
                });

                fileImageView.setOnClickListener(v -> { // show fullscreen
                    FilesUtil.openFile(mActivity, new FilesUtil.FileUtilsListener() {
                        @Override
                        public void success(boolean isTemporaryFile) {
                        }

                        @Override
                        public void error(String error) {
                            Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void cancelled() {
                        }
                    }, image.mPath, image.mFileType, mOpeningFileTitle);
                });
            }
            visibility = true;
        }

        if (mLocalImages != null && mLocalImages.size() > 0) {
            for (int i=0; i<mLocalImages.size(); i++) {
                // Local entries are always treated as images, so only the image part of the row is
                // shown.
                final Uri uri = mLocalImages.get(i);
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.documents_view_row, null);
                RelativeLayout relativeLayout = linearLayout.findViewById(R.id.documents_view_row_image_root);
                ImageView imageView = linearLayout.findViewById(R.id.documents_view_row_image);
                ImageView deleteImageView = linearLayout.findViewById(R.id.documents_view_row_image_delete);
                relativeLayout.setVisibility(View.VISIBLE);
                deleteImageView.setVisibility((mEditable) ? View.VISIBLE : View.GONE); // image delete
                Picasso.get()
                        .load(uri)
                        .resize(boxWidth, boxHeight)
                        .into(imageView);
                addView(linearLayout);

                // A local image was never sent to the server, so deleting it only drops it from
                // the pending list and redraws.
                deleteImageView.setOnClickListener(v -> {
                    mLocalImages.remove(uri);
                    populate();
                    amountAttachmentsChanged();
                });

                // Decodes the full bitmap from the Uri and hands it to FullScreenImageActivity
                // through the shared Data singleton rather than the intent; a failed decode shows
                // the generic error and opens nothing.
                imageView.setOnClickListener(v -> { // show fullscreen
                    Bitmap bm = CameraFileUtil.getBitmapFromUri(mActivity, uri);
                    if (bm == null) {
                        Toast.makeText(mActivity, R.string.generic_error, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent photo = new Intent(mActivity, FullScreenImageActivity.class);
                    Data.getInstance().mLargeImageDrawable = new BitmapDrawable(mActivity.getResources(), bm);
                    mActivity.startActivity(photo);
                });
            }
            visibility = true;
        }

        setVisibility((visibility) ? View.VISIBLE : View.GONE);
    }

    public void setLocalListener(DocumentsViewLocalInterface listener) {
        mLocalListener = listener;
    }

    public void setOpeningFileTitle(String text) {
        mOpeningFileTitle = text;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    /**
     * Stores the query and fetches only when it is complete; otherwise populate is not called and
     * the current rows stay as they are.
     */
    public void loadDocuments(GarleLiaActivity activity, int documentsRecordId, int documentsEntityType, ArrayList<Integer> documentsRecordTypes) {
        mActivity = activity;
        mDocumentsRecordId = documentsRecordId;
        mDocumentsEntityType = documentsEntityType;
        mDocumentsRecordTypes = documentsRecordTypes;
        if (mDocumentsRecordId > 0 && mDocumentsEntityType > 0 &&
            mDocumentsRecordTypes != null && mDocumentsRecordTypes.size() > 0) {
            new GetDocuments().executeWithFreshToken(mActivity);
        }
    }

    /**
     * The same Uri can be added twice and is then listed and uploaded twice.
     */
    public void addLocalImage(GarleLiaActivity activity, Uri imageUri) {
        mActivity = activity;
        if (mLocalImages == null) {
            mLocalImages = new ArrayList<>();
        }
        mLocalImages.add(imageUri);
        populate();
        amountAttachmentsChanged();
    }

    /**
     * True when any deletion is queued or any local image is pending; the shown server documents
     * alone never count as a change.
     */
    public boolean hasChanges() {
        return (
            (mRemovedDocuments != null && mRemovedDocuments.size() > 0)
            ||
            (mLocalImages != null && mLocalImages.size() > 0));

    }

    /**
     * Returns the live pending list, not a copy, so changes made by the caller also change what
     * the view uploads.
     */
    public List<Uri> getLocalImageUris() {
        if (mLocalImages == null) {
            return new ArrayList<>();
        } else {
            return mLocalImages;
        }
    }

    /**
     * Handles one item per call: the first pending upload, else the first queued delete, else it
     * notifies the listener. With 2 local images and 1 removed document the calls run AddDocument,
     * AddDocument, DeleteDocument, then attachmentsUpdated. The record arguments are passed
     * unchanged down the chain and are separate from the ones given to loadDocuments.
     */
    public void updateAttachmentsOnServer(DocumentsViewServerInterface listener,
                                          int recordId, int entityType, int recordType) {
        if (mLocalImages != null && mLocalImages.size() > 0) {
            new AddDocument(listener, mLocalImages.get(0), recordId, entityType, recordType).
                    executeWithFreshToken(mActivity);
        } else if (mRemovedDocuments != null && mRemovedDocuments.size() > 0) {
            new DeleteDocument(listener, mRemovedDocuments.get(0), recordId, entityType, recordType).
                    executeWithFreshToken(mActivity);
        } else {
            if (listener != null) {
                listener.attachmentsUpdated();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetDocuments extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        public GetDocuments() {
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(mActivity, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetComResponse response = new NetComResponse();
            // Without a logged-in user no request is made and the default response goes to the
            // error branches below.
            if (Data.getInstance().mUser != null) {
                NetCom netCom = new NetCom(mActivity);
                response = netCom.getDocuments(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
                        mDocumentsRecordId, mDocumentsEntityType, mDocumentsRecordTypes, false);
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // check for destroyed
            if (mActivity == null || mActivity.mDestroyed) {
                return;
            }

            // Dismissed only after the destroyed check, so a destroyed activity's dialog is left
            // untouched.
            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The success payload is expected to be a Vector of OrderImage and replaces the
                // shown list as a whole.
                mDocuments = (Vector<OrderImage>) response.mResponseObject;
                // Documents still queued for deletion stay out of the shown list.
                if (mDocuments != null && mRemovedDocuments != null) {
                    for (OrderImage removed : mRemovedDocuments) {
                        // Walks backwards so that removing index i does not shift the elements
                        // still to be checked; with ids 5,7,5 and 5 queued, indexes 2 and 0 are
                        // removed, leaving 7.
                        for (int i = mDocuments.size() - 1; i >= 0; i--) {
                            if (removed.mImageId.equals(mDocuments.get(i).mImageId)) {
                                mDocuments.remove(i);
                            }
                        }
                    }
                }
                populate();
                amountAttachmentsChanged();
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(mActivity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                // An expired session sends the user to login selection without a toast.
                Utility.openLoginSelection(mActivity);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(mActivity, response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mActivity, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AddDocument extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private DocumentsViewServerInterface mListener;
        private Uri mImageUri;
        private int mRecordId;
        private int mEntityType;
        private int mRecordType;
        private CustomDialog mProgress;

        AddDocument(DocumentsViewServerInterface listener, Uri imageUri,
                    int recordId, int entityType, int recordType) {
            mListener = listener;
            mImageUri = imageUri;
            mRecordId = recordId;
            mEntityType = entityType;
            mRecordType = recordType;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(mActivity, "", false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetComResponse response = new NetComResponse();
            if (Data.getInstance().mUser != null) {
                NetCom netCom = new NetCom(mActivity);
                response = netCom.addDocument(mActivity,
                        Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId,
                        mImageUri,
                        mRecordId, mEntityType, mRecordType,
                        "");
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // check for destroyed
            if (mActivity.mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // continue with updating remaining attachments
                mLocalImages.remove(0);
                updateAttachmentsOnServer(mListener, mRecordId, mEntityType, mRecordType);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(mActivity, R.string.expense_update_attachments_error, Toast.LENGTH_LONG).show();
                // A failure stops the chain without notifying the listener; refetching shows any
                // images already uploaded, and the rest stay pending for a later attempt.
                new GetDocuments().executeWithFreshToken(mActivity);
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(mActivity);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(mActivity, response.mResponseText, Toast.LENGTH_LONG).show();
                new GetDocuments().executeWithFreshToken(mActivity);
            } else {
                Toast.makeText(mActivity, R.string.expense_update_attachments_error, Toast.LENGTH_LONG).show();
                new GetDocuments().executeWithFreshToken(mActivity);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteDocument extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private DocumentsViewServerInterface mListener;
        private OrderImage mDocument;
        private int mRecordId;
        private int mEntityType;
        private int mRecordType;
        private CustomDialog mProgress;

        DeleteDocument(DocumentsViewServerInterface listener, OrderImage document,
                       int recordId, int entityType, int recordType) {
            mListener = listener;
            mDocument = document;
            mRecordId = recordId;
            mEntityType = entityType;
            mRecordType = recordType;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(mActivity, "", false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetComResponse response = new NetComResponse();
            if (Data.getInstance().mUser != null) {
                NetCom netCom = new NetCom(mActivity);
                // Only the record id and the document id are sent; the entity and record types are
                // carried only for the next updateAttachmentsOnServer call.
                response = netCom.deleteDocument(mActivity,
                        Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId,
                        mRecordId, Integer.parseInt(mDocument.mImageId));
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // check for destroyed
            if (mActivity.mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // continue with updating remaining attachments
                mRemovedDocuments.remove(0);
                updateAttachmentsOnServer(mListener, mRecordId, mEntityType, mRecordType);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(mActivity, R.string.expense_update_attachments_error, Toast.LENGTH_LONG).show();
                // After a failed delete the document is still queued, so the refetch keeps it
                // hidden from the list.
                new GetDocuments().executeWithFreshToken(mActivity);
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(mActivity);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(mActivity, response.mResponseText, Toast.LENGTH_LONG).show();
                new GetDocuments().executeWithFreshToken(mActivity);
            } else {
                Toast.makeText(mActivity, R.string.expense_update_attachments_error, Toast.LENGTH_LONG).show();
                new GetDocuments().executeWithFreshToken(mActivity);
            }
        }
    }

}
