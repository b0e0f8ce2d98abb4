/*
 * Shows one image attached to an order and lets the user add it, edit its description or delete
 * it, depending on the extras it is started with. onCreate reads those extras and sets up the text
 * field and the save button. It then either decodes a newly picked image from the shared
 * Data.mImageUri or starts the getImage task to download an existing image by its id. The save
 * button starts doAddImage, doEditImage or doDeleteImage; each shows a progress dialog, calls
 * NetCom with the current user's ids from Data, and on success sets RESULT_OK and finishes. The
 * back key clears mStillOnActivity so those tasks skip their result handling, and mCleanupFiles
 * defers removal of opened files to the next onResume.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.net.URL;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.OrderImage;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class EditImageActivity extends GarleLiaActivity {
	/**
	 * Upper bound in pixels given to Utility.getBitmapFromUri and as both requested width and
	 * height to Utility.calculateLowerInSampleSize, so decoded bitmaps stay near this size.
	 */
	private static final int MAX_IMAGE_SIZE = 1536;

	private ImageView mImage;
	/**
	 * Image currently shown; handed to FullScreenImageActivity through Data.mLargeImageDrawable
	 * when the thumbnail is tapped, and stays null when decoding fails.
	 */
	private Drawable mImageDrawable;
	private v4_UserInput mFreeText;
	private v4_ActionButton mSaveButton;

	/**
	 * Text sent to the server; the add and edit tasks read it from mFreeText in onPreExecute, on
	 * the UI thread, so doInBackground never touches the view.
	 */
	private String mDescription;
    /**
     * Null or empty means add mode; otherwise the existing image is fetched, edited or deleted by
     * this id, and getImage overwrites it with the id the server returns.
     */
    private String mImageId;
	private String mPath;
	private int mOrderId;
	private boolean mOrderClosed;
	/**
	 * When true, getImage hands the fetched item to FilesUtil.openFile instead of decoding it as a
	 * bitmap.
	 */
	private boolean mIsFile;
	/**
	 * Set from FilesUtil.openFile's success callback when the file came from a web URL; onResume
	 * then removes the files once the user comes back.
	 */
	private boolean mCleanupFiles;
	/**
	 * Starts true and is cleared only by the back key; the add, edit and delete tasks check it
	 * before dismissing their dialog or reacting to the result.
	 */
	private boolean mStillOnActivity;

	// *********************************************************
	// Enum
	// *********************************************************
	public enum CallingSource {
		/**
		 * Only the ordinal travels in the "CallingSource" extra, so reordering these constants
		 * changes how callers' values are read. CHECKLIST_CONTENT_ACTIVITY turns the save button
		 * into a delete button.
		 */
		CHECKLIST_CONTENT_ACTIVITY,
		ORDER_DETAIL_ACTIVITY
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.editimage);
		setChildContext(this);

		mStillOnActivity = true;
		int imageType = -1;
		int callingSource = -1;
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mOrderId = extras.getInt("OrderId", -1);
			mOrderClosed = extras.containsKey("OrderClosed") && extras.getBoolean("OrderClosed");
            mImageId = extras.getString("ImageId");
            mIsFile = extras.getBoolean("IsFile", false);
			imageType = extras.getInt("ImageType", -1);  // Used for labeling
			callingSource = extras.getInt("CallingSource", -1);
		}

		mDescription = "";
		mPath = "";
		mImageDrawable = null;
        mCleanupFiles = false;

		mFreeText = findViewById(R.id.freetext);
		mImage = findViewById(R.id.thumbnail);

		mSaveButton = findViewById(R.id.save);
		// A closed order hides and disables saving and locks the description field.
		mSaveButton.setEnabled(!mOrderClosed);
		mSaveButton.setVisibility(mOrderClosed ? View.GONE : View.VISIBLE);
		mFreeText.setEnabled(!mOrderClosed);

		// For image types 6 and 8 the field is locked and hinted as a printed name; the button
		// becomes a delete button only when started from the checklist and is hidden otherwise.
		if (imageType == 6 || imageType == 8) {
			mFreeText.setHint(getResources().getString(R.string.printed_name));
			mFreeText.setEnabled(false);

			if (callingSource == CallingSource.CHECKLIST_CONTENT_ACTIVITY.ordinal()) {
				mSaveButton.setText(getString(R.string.generic_delete));
			} else {
				mSaveButton.setVisibility(View.GONE);
			}
		}

		// Decide everything based on if we are here to add or to edit an image
		if(mImageId != null && !mImageId.equals("")) {
			// We have an ImageId, we are to edit an image
			if (imageType == 6 || imageType == 8 || imageType == 4) {
				// Types 6, 8 and 4 get the signature title, all others the image title.
				setToolbarTitle(getString(R.string.editimage_title_signature));
			} else {
				setToolbarTitle(getString(R.string.editimage_title_image));
			}
			// Start by downloading the image from the server
			new getImage().executeWithFreshToken(getApplicationContext());
		}
		else {
			// We have no ImageId, we are trying to add a new image
			setToolbarTitle(getString(R.string.menu_createimage));

			// A new image is read from the shared Data.mImageUri; a null result leaves no
			// drawable, so the full-screen view gets null.
			Bitmap thumb = Utility.getBitmapFromUri(this, true, MAX_IMAGE_SIZE, Data.getInstance().mImageUri);
			if(thumb != null) {
				// Get display
				Display display = getWindowManager().getDefaultDisplay();
				int dispHeight = (int)(0.5 * display.getHeight());

				// Calculate thumbnail size
				int width = (int) ((double) display.getWidth() / ((double) thumb.getWidth() / (double) thumb.getHeight()));
				ViewGroup.LayoutParams para = mImage.getLayoutParams();
				// "width" is really the height that fills the screen width at the image's aspect
				// ratio, capped at half the display height. Example: display 1080x1920 gives a cap
				// of 960; a 4000x3000 image gives 1080 / 1.333 = 810, so the height is 810; a
				// 3000x4000 image gives 1440, so it is capped to 960.
				if(width < dispHeight) {
					para.height = width;
				} else {
					para.height = dispHeight;
				}
				mImage.setLayoutParams(para);	
				mImage.setImageBitmap(thumb);

				mImageDrawable = new BitmapDrawable(thumb);
			}
			else {
				mImageDrawable = null;
			}
		}

		// Add versus edit is decided at click time, so an id set by getImage after it finishes is
		// honoured.
		if (callingSource != CallingSource.CHECKLIST_CONTENT_ACTIVITY.ordinal()) {
			// Add or edit image
			mSaveButton.setListener(() -> {
				if(mImageId == null || mImageId.equals("")) new doAddImage().executeWithFreshToken(getApplicationContext());
				else new doEditImage().executeWithFreshToken(getApplicationContext());
			});
		} else {
			// From the checklist the text is read-only and the button only deletes, after
			// confirmation.
			mFreeText.setEnabled(false);

			mSaveButton.setListener(() -> {
				AlertDialog.Builder alert = new AlertDialog.Builder(EditImageActivity.this);
				// Not cancelable, so the dialog closes only through yes or no.
				alert.setCancelable(false);
				alert.setMessage(getString(R.string.menu_delete));
				alert.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alert.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new doDeleteImage().executeWithFreshToken(getApplicationContext());
					}
				});
				alert.setTitle("");
				alert.create().show();
			});
		}

		// Let the user go full-screen
		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create intent
				Intent intent = new Intent(EditImageActivity.this, FullScreenImageActivity.class);

				// And pass data
				Data.getInstance().mLargeImageDrawable = mImageDrawable;

				// Start new activity
				startActivity(intent);
			}
		});

		// Default result is RESULT_CANCELED; only a successful add, edit or delete switches it to
		// RESULT_OK before finishing.
		setActivityResult(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared before the removal so it runs once for each successful openFile.
		if (mCleanupFiles) {
			mCleanupFiles = false;
			FilesUtil.removeAllFilesAndDirectory(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hide keypad on return
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard for the description field so it does not stay open after leaving the
		// screen.
		imm.hideSoftInputFromWindow(mFreeText.getWindowToken(), 0);
	}

	/**
	 * Detect clicks outside an edittext to dismiss keypad and remove focus.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {		
		// Preserve old focused view
		View oldFocus = getCurrentFocus();

		// Call inherited method
		boolean h = super.dispatchTouchEvent(ev);

		// Only when an edittext had focus before the touch
		if (oldFocus instanceof EditText && getCurrentFocus() != null) {
			// Get absolute coordinates of screen position
			View newFocus = getCurrentFocus();
			// Converts the raw screen touch into the focused view's parent coordinates: x = left +
			// rawX - screenX. Example: a field with left 20 drawn at screen x 40, touched at rawX
			// 300, gives x = 280, which is then compared with getLeft and getRight.
			int[] l = new int[2];
			newFocus.getLocationOnScreen(l);
			float x = newFocus.getLeft() + ev.getRawX() - l[0];
			float y = newFocus.getTop() + ev.getRawY() - l[1];

			// Touch ended
			if(ev.getAction() == 1 && (x < newFocus.getLeft() || x >= newFocus.getRight() || y < newFocus.getTop() || y > newFocus.getBottom())) {
				// Remove focus from eventual edittext and hide keypad
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Reached only on MotionEvent.ACTION_UP (action 1) outside the focused field's
				// bounds, so taps inside the field keep the keyboard open.
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				getWindow().getCurrentFocus().clearFocus(); 
			}
		}

		// The touch is still dispatched normally; the superclass result is returned unchanged.
		return h;
	}

	/**
	 * Remember when the user leaves with the back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Pending tasks still run after this, but their onPostExecute skips the dialog and
			// result handling.
			mStillOnActivity = false;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


	// ***********************************************************
	// AsyncTask definitions
	// ***********************************************************

	private class doAddImage extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		/**
		 * Each task instance owns its own dialog, created in onPreExecute and dismissed in
		 * onPostExecute.
		 */
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			// Get description
			mDescription = mFreeText.getText();

			// Create and show progress-dialog
			mProgress = Utility.createProgressDialog(EditImageActivity.this, getString(R.string.editimage_addingimage), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... v) {
			NetCom netcom = new NetCom(EditImageActivity.this);
			// Uploads the image behind Data.mImageUri with the user, role and company ids, the
			// order id and the description read in onPreExecute.
			return netcom.addImage(
					EditImageActivity.this,
					Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId,
					mOrderId,
					Data.getInstance().mImageUri,
					mDescription,
					3);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			// The inherited mDestroyed flag stops all UI work once the activity is gone.
			if(EditImageActivity.this.mDestroyed) return;
			if(mStillOnActivity) {
				// Remove progress-dialog
				mProgress.dismiss();

				// Success shows a toast, sets RESULT_OK and finishes; a network failure only shows
				// a toast and stays, so the user can press save again; SESSION_OUT opens login
				// selection.
				if(response.mResponse == NetComEnum.SUCCESS) {
					Toast.makeText(EditImageActivity.this, R.string.editimage_imageadded, Toast.LENGTH_LONG).show();
					setActivityResult(true);
					finish();
				}
				else if(response.mResponse == NetComEnum.FAILURE_NETWORK) {
					Toast.makeText(EditImageActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				} else if(response.mResponse == NetComEnum.SESSION_OUT) {
					// Start login and order selection activity
					Utility.openLoginSelection(EditImageActivity.this);
				} else {
					// Any other result shows the server's text when it has one and the local
					// message when it is empty; mResponseText is expected to be non-null here.
					if(!response.mResponseText.equals("")) {
						Toast.makeText(EditImageActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(EditImageActivity.this, R.string.editimage_addimagefailed, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private class doEditImage extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			// Get description
			mDescription = mFreeText.getText();

			// Create and show progress-dialog
			mProgress = Utility.createProgressDialog(EditImageActivity.this, getString(R.string.editimage_editingimage), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... v) {
			NetCom netcom = new NetCom(EditImageActivity.this);
			// Only the description is sent; the image itself is not uploaded again.
			return netcom.editImage(
					Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId,
					mOrderId,
					mImageId,
					mDescription);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if(EditImageActivity.this.mDestroyed) return;
			if(mStillOnActivity) {
				// Remove progress-dialog
				mProgress.dismiss();

				// Same outcome handling as doAddImage, with edit-specific messages.
				if(response.mResponse == NetComEnum.SUCCESS) {
					Toast.makeText(EditImageActivity.this, R.string.editimage_editimagesaved, Toast.LENGTH_LONG).show();
					setActivityResult(true);
					finish();
				}
				else if(response.mResponse == NetComEnum.FAILURE_NETWORK) {
					Toast.makeText(EditImageActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				} else if(response.mResponse == NetComEnum.SESSION_OUT) {
					// Start login and order selection activity
					Utility.openLoginSelection(EditImageActivity.this);
				} else {
					if(!response.mResponseText.equals("")) {
						Toast.makeText(EditImageActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(EditImageActivity.this, R.string.editimage_editimagefailed, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private class getImage extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			// Create and show progress-dialog
			mProgress = Utility.createProgressDialog(EditImageActivity.this, getString(R.string.editimage_fetchingimage), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetCom netcom = new NetCom(EditImageActivity.this);
			NetComResponse response = netcom.getImage(
					Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId,
					mOrderId,
					mImageId,
					mIsFile);

			// Bitmap decoding happens here, on the background thread, so onPostExecute only
			// attaches the drawable.
			if(response.mResponse == NetComEnum.SUCCESS) {
				OrderImage responseObject = (OrderImage)response.mResponseObject;
				mPath = responseObject.mPath;
				if (!mIsFile) {
					// Get the image now
					try {
						String path = FilesUtil.getFileUrlFromPath(mPath);
						// Let's start by calculating how large the bitmap needs to be
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Two-pass decode: the first pass reads only the dimensions so a sample
						// size can be chosen before any pixels are allocated; an inSampleSize of 2
						// would decode 4000x3000 as 2000x1500.
						options.inJustDecodeBounds = true;  // This will prevent an actual bitmap to be created, just get the bounds
						InputStream data = new URL(path).openStream();
						BitmapFactory.decodeStream(data, null, options);
						data.close();
						int s = Utility.calculateLowerInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
						// Now create the bitmap
						options = new BitmapFactory.Options();
						options.inSampleSize = s;
						// A second stream is opened because the first was consumed by the bounds
						// pass.
						data = new URL(path).openStream();
						mImageDrawable = new BitmapDrawable(BitmapFactory.decodeStream(data, null, options));
					} catch (Exception ex) {
						// A network or decode failure here leaves mImageDrawable null while the
						// response still reports SUCCESS.
						ex.printStackTrace();
					}
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if(EditImageActivity.this.mDestroyed) return;

			// Remove progress-dialog
			mProgress.dismiss();

			// On success the server's description, id and path replace the local values before the
			// item is shown.
			if(response.mResponse == NetComEnum.SUCCESS) {
				OrderImage responseObject = (OrderImage)response.mResponseObject;
				mDescription = responseObject.mDescription;
				mImageId = responseObject.mImageId;
				mPath = responseObject.mPath;
				if (mIsFile) {
					FilesUtil.openFile(EditImageActivity.this, new FilesUtil.FileUtilsListener() {
						@Override
						public void success(boolean isWebUrl) {
							// Cleanup is scheduled only for files fetched from a web URL.
							mCleanupFiles = isWebUrl;
						}

						@Override
						public void error(String msg) {
						}

						@Override
						public void cancelled() {
						}
					}, responseObject.mPath, responseObject.mFileType, "");
				} else {
					try{
						mFreeText.setText(mDescription);
						mImage.setImageDrawable(mImageDrawable);

						// Get display
						Display display = getWindowManager().getDefaultDisplay();
						int dispHeight = (int)(0.5 * display.getHeight());

						// Same sizing rule as in onCreate, using the drawable's minimum size. If
						// decoding failed, mImageDrawable is null and this throws, which the catch
						// below turns into the failed-load toast.
						double imgWidth = mImageDrawable.getMinimumWidth();
						double imgHeight = mImageDrawable.getMinimumHeight();
						int width = (int) ((double) display.getWidth() / (imgWidth / imgHeight));
						ViewGroup.LayoutParams para = mImage.getLayoutParams();
						if(width < dispHeight) {
							para.height = width;
						} else {
							para.height = dispHeight;
						}
						mImage.setLayoutParams(para);	
					} catch(Exception ex) {
						Log.v("Debug", "Exception: "+ex);
						Toast.makeText(EditImageActivity.this, R.string.editimage_failedloadimage, Toast.LENGTH_LONG).show();
					} catch(OutOfMemoryError ex) {
						// OutOfMemoryError is an Error, not an Exception, so it needs its own
						// catch to show the memory message.
						Toast.makeText(EditImageActivity.this, R.string.editimage_outofmemory, Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			else if(response.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(EditImageActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if(response.mResponse == NetComEnum.SESSION_OUT) {
				// Start login and order selection activity
				Utility.openLoginSelection(EditImageActivity.this);
			} else {
				if(!response.mResponseText.equals("")) {
					Toast.makeText(EditImageActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(EditImageActivity.this, R.string.editimage_failedloadimage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private class doDeleteImage extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			// Create and show progress-dialog
			mProgress = Utility.createProgressDialog(EditImageActivity.this, getString(R.string.menu_delete), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... v) {
			NetCom netcom = new NetCom(EditImageActivity.this);
			// Deletes by order and image id; only reachable from the checklist confirmation
			// dialog.
			return netcom.deleteImage(
					Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId,
					mOrderId,
					mImageId);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if(EditImageActivity.this.mDestroyed) return;
			if(mStillOnActivity) {
				// Remove progress-dialog
				mProgress.dismiss();

				// Same outcome handling as the other tasks, with delete-specific messages.
				if(response.mResponse == NetComEnum.SUCCESS) {
					Toast.makeText(EditImageActivity.this, R.string.delete_succeeded, Toast.LENGTH_LONG).show();
					setActivityResult(true);
					finish();
				}
				else if(response.mResponse == NetComEnum.FAILURE_NETWORK) {
					Toast.makeText(EditImageActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				} else if(response.mResponse == NetComEnum.SESSION_OUT) {
					// Start login and order selection activity
					Utility.openLoginSelection(EditImageActivity.this);
				} else {
					if(!response.mResponseText.equals("")) {
						Toast.makeText(EditImageActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(EditImageActivity.this, R.string.delete_failed, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Sets the result on getChildContext when it is set (onCreate sets it to this activity) and on
	 * this activity otherwise; no data intent is returned either way.
	 */
	private void setActivityResult(boolean hasChanges) {
		if(hasChanges) {
			if(getChildContext() == null) {
				setResult(Activity.RESULT_OK, null);
			} else {
				getChildContext().setResult(Activity.RESULT_OK, null);
			}
		} else {
			if(getChildContext() == null) {
				setResult(Activity.RESULT_CANCELED, null);
			} else {
				getChildContext().setResult(Activity.RESULT_CANCELED, null);
			}
		}
	}	
}
