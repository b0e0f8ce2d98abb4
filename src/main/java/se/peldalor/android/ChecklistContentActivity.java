/*
 * Shows one checklist of an order as a list of question rows followed by attached image and file
 * rows, lets the user answer the questions, and sends the answers to the server. onCreate reads
 * the order and checklist ids from the intent extras and starts doGetChecklistContent, which
 * fetches the questions and thumbnails in the background and then swaps them into
 * mChecklistContent and mOrderImages. getMultipleChoiceAnswerRows and doGetMultipleAnswerRows then
 * load the options of the multiple-choice rows, one row per request. EfficientAdapter renders both
 * vectors in one ListView, while the input dialogs and onActivityResult edit the shared
 * ChecklistContent objects in place and set mChangesExist. The save button checks the mandatory
 * rows and runs doSaveCheckListAnswers, which packs every row into mAnswers and closes the screen
 * on success.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.ChecklistContent;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.OrderImage;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Row types handled here are 2 (yes/no), 3 (checkbox) and 4 (multiple choice), plus type 1, whose
 * mandatory check reads the comment instead of the value; any other type shows only the question,
 * comment and date fields.
 */
public class ChecklistContentActivity extends GarleLiaActivity {

	private ListView mCustomList;

	/**
	 * Set by each input handler only when an answer actually changes, and cleared only after a
	 * successful save; onKeyDown reads it to decide whether to warn before leaving with Back.
	 */
	private boolean mChangesExist;
	/**
	 * Read from the extras and fixed for the activity's life; rows get input listeners only when
	 * it is true, and the signature and save buttons need it together with an open order.
	 */
	private boolean mEditable;
	private boolean mDictionary;
	/**
	 * Disables the row inputs in getView, hides the button bar, and is passed on to
	 * EditImageActivity.
	 */
	private boolean mOrderClosed;

	/**
	 * These three ids default to -1 when the extra is missing, and they are sent with every server
	 * request and to SignActivity.
	 */
	private int mOrderId;
	private int mChecklistHeadId;
	private int mCheckListHeadRecordId;
	
	/**
	 * Head id for the multiple-choice request being started; getMultipleChoiceAnswerRows sets it
	 * before starting doGetMultipleAnswerRows, whose background step reads it.
	 */
	private int mMultipleChoiceAnswerHeadId;
	
	/**
	 * Id of the multiple-choice row whose options are being fetched;
	 * doGetMultipleAnswerRows.onPostExecute uses it to find the row that receives the result. It
	 * is -1 until the first request.
	 */
	private int mRowId;

	/**
	 * Row ids whose options were fetched successfully. If the server returns an empty option list,
	 * the row still counts as loaded, so getMultipleChoiceAnswerRows moves on instead of asking
	 * for the same row again.
	 */
	private Vector<Integer> mLoadedMultipleChoiceRows = new Vector<Integer>();

	/**
	 * Question rows; a successful full load replaces the whole vector, and the handlers edit its
	 * elements in place.
	 */
	private Vector<ChecklistContent> mChecklistContent;
	/**
	 * Image and file rows, listed after the question rows; a successful thumbnail request replaces
	 * the vector.
	 */
	private Vector<OrderImage> mOrderImages;
	
	private String mChecklistName;
	/**
	 * Packed answer string, built in doSaveCheckListAnswers.onPreExecute and read by its
	 * background step.
	 */
	private String mAnswers;
	
	private EfficientAdapter mAdapter;
	
	/**
	 * Image ids whose thumbnail download has started. DownloadImage skips ids already listed here,
	 * and the list is cleared before thumbnails are reloaded so that new downloads can start.
	 */
	private Vector<String> mDownloadingImages;
	
	/**
	 * Request code for SignActivity and EditImageActivity; a RESULT_OK from either reloads the
	 * thumbnails.
	 */
	private final int requestCodeRefreshThumnails = 1001;
	/**
	 * True while a reload started from onActivityResult runs. doGetChecklistContent then fetches
	 * only thumbnails and skips the multiple-choice loading, so answers edited but not yet saved
	 * are kept.
	 */
	private boolean mRefreshImages=false;
	
	/**
	 * Last date chosen in the picker, starting at today; every row's picker opens at this date,
	 * not at the row's own date.
	 */
	GregorianCalendar mSelectedDate;
	
	public enum checklistStatus {
		CHECKLIST_NOT_CHOSEN,
		CHECKLIST_YES,
		CHECKLIST_NO
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.checklistcontent);
		
		setChildContext(this);

		Bundle extras = this.getIntent().getExtras();
		
		setToolbarTitle(getResources().getString(R.string.checklist_title));

		mChecklistContent = new Vector<ChecklistContent>();
		
		mOrderImages = new Vector<OrderImage>();

		mDownloadingImages = new Vector<String>();
		
		// The adapter is attached before any data arrives; the vectors start empty, so the list
		// shows no rows until the load finishes.
		mAdapter = new EfficientAdapter(this.getBaseContext());

		mCustomList = (ListView) this.findViewById(R.id.checklistcontent_list);

		mCustomList.setAdapter(mAdapter);
		
		mSelectedDate = new GregorianCalendar();
		
		mRowId = -1;

		mChangesExist = false;
		
		// A missing extra falls back to -1 for ids and to false for the flags.
		mOrderId = extras.getInt("OrderId",-1);
		mChecklistHeadId = extras.getInt("CheckListHeadId",-1);
		mCheckListHeadRecordId = extras.getInt("CheckListHeadRecordId",-1);
		mChecklistName = extras.getString("CheckListName");
		mEditable = extras.getBoolean("CheckListEditable",false);
		// Only forwarded to ChecklistCommentActivity when a comment is edited.
		if ( extras.containsKey("Dictionary") )
			mDictionary = extras.getBoolean("Dictionary");
		else
			mDictionary = false;

		mOrderClosed = extras.containsKey("OrderClosed") && extras.getBoolean("OrderClosed");

		mAnswers = "";
		
		//------------------------------------------------------------------------
		v4_ActionButton signatures = (v4_ActionButton) findViewById(R.id.signatures);
		// Disabled by default; only an editable checklist on an open order enables it and gets the
		// save listener, while the other cases hide the whole button bar.
		signatures.setEnabled(false);

		if (mEditable && !mOrderClosed) {
			signatures.setEnabled(true);
			signatures.setListener(() -> {
				// Both signature choices start SignActivity with the same ids and differ only in
				// IsCustomer; choosing cancel matches neither branch and only closes the list.
				CharSequence[] signItems = { getString(R.string.customer_signature), getString(R.string.worker_signature), getString(R.string.generic_cancel) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ChecklistContentActivity.this);
				builder.setTitle(getString(R.string.checklist_add_signature));
				builder.setItems(signItems, (dialog, item) -> {
					String selectedItem = signItems[item].toString();
					if (selectedItem.equals(getString(R.string.customer_signature))) {
						Intent intent = new Intent(ChecklistContentActivity.this, SignActivity.class);
						intent.putExtra("SignOrder", false);
						intent.putExtra("IsCustomer", true);
						intent.putExtra("OrderId", mOrderId);
						intent.putExtra("ChecklistHeadId", mChecklistHeadId);
						intent.putExtra("ChecklistHeadRecordId", mCheckListHeadRecordId);
						// Uses requestCodeRefreshThumnails so that a returned signature triggers a
						// thumbnail reload in onActivityResult.
						startActivityForResult(intent, requestCodeRefreshThumnails);
					} else if (selectedItem.equals(getString(R.string.worker_signature))) {
						Intent intent = new Intent(ChecklistContentActivity.this, SignActivity.class);
						intent.putExtra("SignOrder", false);
						intent.putExtra("IsCustomer", false);
						intent.putExtra("OrderId", mOrderId);
						intent.putExtra("ChecklistHeadId", mChecklistHeadId);
						intent.putExtra("ChecklistHeadRecordId", mCheckListHeadRecordId);
						startActivityForResult(intent, requestCodeRefreshThumnails);
					}
				});
				builder.create().show();
			});
		
		//------------------------------------------------------------------------
		// Save
		v4_ActionButton save = (v4_ActionButton) findViewById(R.id.save);

		save.setListener(() -> {
			boolean ok = true;
			if (mChecklistContent != null) {
				// The loop stops at the first mandatory row that fails the check.
				for (int f = 0; f < mChecklistContent.size() && ok; f++) {
					ChecklistContent checklistItem = (ChecklistContent) mChecklistContent.get(f);
					if (checklistItem.mMandatory) {
						// Check for emtpy string
						String s = "";
						// For multiple choice, a choice made in this session (mSelectedMultipleId)
						// takes priority over the stored mValue, which is the same rule the save
						// string uses. Type 1 is checked by its comment, and every other type by
						// mValue.
						if (checklistItem.mRowType == 4) {
							if (checklistItem.mSelectedMultipleId == -1) {
								s += checklistItem.mValue;
							} else {
								s += checklistItem.mSelectedMultipleId;
							}
						} else {
							if (checklistItem.mRowType == 1) {
								s += checklistItem.mComment;
							} else {
								s += checklistItem.mValue;
							}
						}

						// A mandatory checkbox must be ticked: mValue "false" fails here even
						// though the string is not empty.
						if ( checklistItem.mRowType == 3 &&
								s.trim().equals("false")) {
							ok = false;
						}
						// Whitespace-only answers count as empty.
						if (s.trim().equals("")) {
							ok = false;
						}
					}
				}
			}

			if (ok) {
				// Without a logged-in user the splash screen is shown instead of saving.
				if (Data.getInstance().mUser == null) {
					Utility.showSplashScreen(this);
				} else {
					new doSaveCheckListAnswers().executeWithFreshToken(getApplicationContext(), new Integer[0]);
				}
				return;
			}

			// The missing-answer dialog only warns: Cancel aborts the save, but OK saves anyway.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(ChecklistContentActivity.this);
			alertbox.setCancelable(false);
			alertbox.setMessage(getString(R.string.checklistcontent_savemissingobligatory));
	
			// Add the buttons
			alertbox.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
	
			alertbox.setPositiveButton(getString(R.string.generic_ok),	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

					new doSaveCheckListAnswers().executeWithFreshToken(getApplicationContext(), new Integer[0]);
				}
			});

			alertbox.setTitle("");
			alertbox.create().show();
		});

		} else {

			LinearLayout buttonLayout = findViewById(R.id.buttons_layout);
			buttonLayout.setVisibility(View.GONE); // Hide the buttons if not editable or the order is closed
		}
		
		// Clears any download markers so that thumbnails requested by this screen can start.
		mDownloadingImages.clear();
		
		//------------------------------------------------------------------------
		// Fetches the checklist content
		if ( Data.getInstance().mUser == null ) {
			Utility.showSplashScreen(this);
		} else {
			new doGetChecklistContent().executeWithFreshToken(getApplicationContext(), new Integer[0]);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if there's an ongoing edit when the back button is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pressing Back with unsaved edits asks first; OK finishes and drops the edits, Cancel
			// stays.
			if (mChangesExist) {
				// Show a warning dialog if edits are ongoing
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setMessage(getString(R.string.checklistcontent_changes_exist_warning));

				// Add the buttons
				alertbox.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> finish());

				alertbox.setNegativeButton(getString(R.string.generic_cancel), (dialog, id) -> {
					// Do nothing, just close the dialog
				});

				alertbox.create().show();
				return true;

			} else {
				// No changes, so go back to the previous screen without prompting
				return super.onKeyDown(keyCode, event);
			}

		} else {
			// Handle other key presses using the default behavior
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Cached child views of one inflated row layout, which holds both the question part and the
	 * image part; getView shows one part and hides the other.
	 */
	private static class ViewHolder {
		LinearLayout mChecklistRow;
		v4_UserInput mChecklistRowYesNoInput;
		LinearLayout mChecklistRowRoot;
		BaseTextView mChecklistRowCheckboxTitle;
		CheckBox mChecklistRowCheckbox;
		v4_UserInput mChecklistRowDateInput;
		BaseTextView mChecklistRowText;
		v4_UserInput mChecklistRowCommentInput;
		v4_UserInput mChecklistRowOptionsInput;
		BaseTextView mChecklistRowMandatoryText;
		LinearLayout mImageRowRoot;
		BaseTextView mImageRowDescText;
		ImageView mImageRowImageView;
	}

	/**
	 * Presents the two vectors as one list: positions below mChecklistContent.size() are
	 * questions, and the positions after them are images.
	 */
	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// The two sizes are added, and a null vector counts as zero.
			int teller = 0;

			if (mChecklistContent != null) {
				if ( mChecklistContent.size() > 0 )
					teller = mChecklistContent.size();
			}

			if (mOrderImages != null) {
				if ( mOrderImages.size() > 0 )
					teller = teller + mOrderImages.size();
			}

			return teller;
		}

		@Override
		public Object getItem(int position) {

			// Example: with 3 questions and 2 images, position 2 is the last question, position 4
			// is mOrderImages.get(1), and position 5 returns null.
			int teller = 0;

			if (mChecklistContent != null) {
				teller = mChecklistContent.size();

				if (teller > position)
					return mChecklistContent.get(position);
			}

			if (mOrderImages != null) {
				if (mOrderImages.size() > (position-teller)) {
					return mOrderImages.get(position-teller);
				}
			}

			return null;
		}

		@Override
		public long getItemId(int i) {
			// Question rows use their mRowRecordId; positions past the end give 0.
			final Object o = getItem(i);
			if (o != null) {
				if (o instanceof ChecklistContent) {
					return ((ChecklistContent) getItem(i)).mRowRecordId;
				} else if (o instanceof OrderImage) {
					// There's no ID now, instead returns current time and random value
					return System.currentTimeMillis() - new Random().nextInt(100000000);
				}
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls to findViewById() on each row.
			ViewHolder holder;
			// A null item only happens for positions past the end, and the recycled view is then
			// returned unchanged.
			Object oCheckListItem = getItem(position);

			if (oCheckListItem == null)
				return convertView;

			// When convertView is not null, we can re-use it directly, no
			// need to re-inflate it. We only inflate a new View when the
			// convertView supplied by ListView is null.
			if (convertView == null) {

				// Inflation and the findViewById lookups happen only for new views; recycled views
				// get their holder back from the tag.
				convertView = mInflater.inflate(R.layout.checklistcontent_item,
						null);

				// Creates a ViewHolder and store references to
				// the children views we want to bind data to.
				holder = new ViewHolder();
				holder.mChecklistRow = (LinearLayout) convertView.findViewById(R.id.checklistrow);
				holder.mChecklistRowYesNoInput = (v4_UserInput) convertView.findViewById(R.id.checklist_yesno_input);
				holder.mChecklistRowRoot = (LinearLayout) convertView.findViewById(R.id.checklist_checkbox_root);
				holder.mChecklistRowCheckboxTitle = (BaseTextView) convertView.findViewById(R.id.checklistcontent_answer_title);
				holder.mChecklistRowCheckbox = (CheckBox) convertView.findViewById(R.id.checklist_checkbox_input);
				holder.mChecklistRowDateInput = (v4_UserInput) convertView.findViewById(R.id.checklistcontent_date);
				holder.mChecklistRowText = (BaseTextView) convertView.findViewById(R.id.checklistcontent_question);
				holder.mChecklistRowCommentInput = (v4_UserInput) convertView.findViewById(R.id.checklist_comment_input);
				holder.mChecklistRowOptionsInput = (v4_UserInput) convertView.findViewById(R.id.checklist_string_input);
				holder.mChecklistRowMandatoryText = (BaseTextView) convertView.findViewById(R.id.checklistcontent_mandatory);
				holder.mImageRowRoot = (LinearLayout) convertView.findViewById(R.id.imagerow);
				holder.mImageRowDescText = (BaseTextView) convertView.findViewById(R.id.imagedescription);
				holder.mImageRowImageView = (ImageView) convertView.findViewById(R.id.imageimage);
				convertView.setTag(holder);

			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			if (oCheckListItem instanceof ChecklistContent) {

				// mOrderClosed does not change after onCreate, so every recycled view is set to
				// the same enabled state.
				if (mOrderClosed) {
					holder.mChecklistRowYesNoInput.setEnabled(false);
					holder.mChecklistRowCheckbox.setEnabled(false);
					holder.mChecklistRowDateInput.setEnabled(false);
					holder.mChecklistRowCommentInput.setEnabled(false);
					holder.mChecklistRowOptionsInput.setEnabled(false);
				}

				// The image part is hidden because a recycled view may last have shown an image
				// row.
				holder.mChecklistRow.setVisibility(LinearLayout.VISIBLE);
				holder.mImageRowRoot.setVisibility(LinearLayout.GONE);
				
				final ChecklistContent checklistItem = (ChecklistContent) oCheckListItem;
				
				// Get the selected date
				holder.mChecklistRowDateInput.setDateStr(checklistItem.mDate);
				
				// Rows are numbered from 1 by list position; for example, position 0 is shown as
				// "1. ".
				String boldLabel = (position+1) + ". ";

				CharSequence displayText = Utility.getBoldLabelText(boldLabel, checklistItem.mText);

				holder.mChecklistRowText.setText(displayText);
				holder.mChecklistRowCommentInput.setText(checklistItem.mComment);

				// Every answer widget is hidden first, because a recycled view may still show the
				// widget of a different row type; the switch below shows only the one for this
				// type. The comment and date fields stay visible for all types.
				holder.mChecklistRowMandatoryText.setVisibility(LinearLayout.GONE);
				holder.mChecklistRowOptionsInput.setVisibility(LinearLayout.GONE);
				holder.mChecklistRowYesNoInput.setVisibility(LinearLayout.GONE);
				holder.mChecklistRowRoot.setVisibility(LinearLayout.GONE);

				if (checklistItem.mMandatory) {
					holder.mChecklistRowMandatoryText.setVisibility(LinearLayout.VISIBLE);
				}

				// Listeners are attached only when the checklist is editable, so read-only rows
				// ignore taps on the comment and date fields.
				if (mEditable) {
					// Allow user to set comment
					holder.mChecklistRowCommentInput.setListener(() -> {
						Intent permintent = new Intent(ChecklistContentActivity.this, ChecklistCommentActivity.class);
						permintent.putExtra("Comment", checklistItem.mComment);
						permintent.putExtra("ChecklistId", checklistItem.mRowId);
						permintent.putExtra("Dictionary", mDictionary);
						// Request code 1 is handled in onActivityResult, where the returned
						// ChecklistId finds the row to update.
						startActivityForResult(permintent, 1);
					});

					// Allow user to set date
					holder.mChecklistRowDateInput.setListener(() -> getDateInput(ChecklistContentActivity.this, checklistItem));

				}

				// Types not listed here fall through with no answer widget.
				switch(checklistItem.mRowType) {
					case 2:
						//---------------------------------------------
						// Answer yes/no
						holder.mChecklistRowYesNoInput.setVisibility(View.VISIBLE);

						// Only the strings "true" and "false" are shown as yes and no; any other
						// value leaves the field blank.
						if (checklistItem.mValue.equals("true")) {
							holder.mChecklistRowYesNoInput.setText(getString(R.string.generic_yes));
						} else {
							if (checklistItem.mValue.equals("false")) {
								holder.mChecklistRowYesNoInput.setText(getString(R.string.generic_no));
							} else {
								holder.mChecklistRowYesNoInput.setText("");
							}
						}

						if (mEditable) {
							holder.mChecklistRowYesNoInput.setListener(() -> getYesNoInput(ChecklistContentActivity.this, checklistItem));
						}
						break;

					case 3:
						holder.mChecklistRowRoot.setVisibility(LinearLayout.VISIBLE);

						// This row is of type checkbox
						if (String.valueOf(checklistItem.mValue).equals("true")) {
							holder.mChecklistRowCheckbox.setChecked(true);
						} else {
							holder.mChecklistRowCheckbox.setChecked(false);
						}

						if (mEditable) {

							// Both the box and its title call getCheckboxInput, which toggles
							// mValue; the later notifyDataSetChanged rebinds the box from mValue,
							// so the shown state follows the stored value.
							holder.mChecklistRowCheckbox.setClickable(true);
							holder.mChecklistRowCheckboxTitle.setClickable(true);
							holder.mChecklistRowCheckboxTitle.setOnClickListener(v -> getCheckboxInput(checklistItem));
							holder.mChecklistRowCheckbox.setOnClickListener(v -> getCheckboxInput(checklistItem));
						} else {
							holder.mChecklistRowCheckbox.setClickable(false);
							holder.mChecklistRowCheckboxTitle.setClickable(false);
						}
						break;

					// When the checklist is not editable, the options field stays hidden, so a
					// read-only multiple-choice row shows no answer.
					case 4:

						// Multiple choice answer
						if (mEditable) {
							holder.mChecklistRowOptionsInput.setVisibility(LinearLayout.VISIBLE);

							// When no choice was made in this session, the option whose ID matches
							// the stored mValue is shown. If nothing matches, or if the options
							// are not loaded yet, the field is left empty.
							holder.mChecklistRowOptionsInput.setText("");
							if (checklistItem.mSelectedMultipleId == -1) {
								for (int multiple = 0; multiple < checklistItem.mMultipleSelect.size(); multiple++) {
									if (String.valueOf(checklistItem.mMultipleSelect.elementAt(multiple).mRowId).equals(String.valueOf(checklistItem.mValue))) {
										holder.mChecklistRowOptionsInput.setText(checklistItem.mMultipleSelect.elementAt(multiple).mText);
										break;
									}
								}
							} else {
								for (int multiple = 0; multiple < checklistItem.mMultipleSelect.size(); multiple++) {
									if (checklistItem.mMultipleSelect.elementAt(multiple).mRowId == checklistItem.mSelectedMultipleId) {
										holder.mChecklistRowOptionsInput.setText(checklistItem.mMultipleSelect.elementAt(multiple).mText);
										break;
									}
								}

							}

							// The options dialog is empty until doGetMultipleAnswerRows has filled
							// mMultipleSelect for this row.
							holder.mChecklistRowOptionsInput.setListener(() -> showMultipleSelectRows(checklistItem));
						}
						break;
				}
				//------------------------------------------------

				return convertView;

			} else {

				// The question part is hidden because a recycled view may last have shown a
				// question row.
				holder.mChecklistRow.setVisibility(LinearLayout.GONE);
				holder.mImageRowRoot.setVisibility(LinearLayout.VISIBLE);
								
				final OrderImage orderImageItem = (OrderImage) oCheckListItem;
				
				// ------------------------------------------------------------
				// Opens the image for editing
				holder.mImageRowRoot.setOnClickListener(v -> {
					// Reset before opening the editor; onActivityResult sets it to true when the
					// editor returns RESULT_OK.
					mRefreshImages = false;

					Intent appIntent = new Intent(ChecklistContentActivity.this, EditImageActivity.class);
					appIntent.putExtra("CallingSource", EditImageActivity.CallingSource.CHECKLIST_CONTENT_ACTIVITY.ordinal());
					appIntent.putExtra("OrderId", mOrderId);
					appIntent.putExtra("ImageId", orderImageItem.mImageId);
					appIntent.putExtra("OrderClosed", mOrderClosed);
					appIntent.putExtra("ImageType", orderImageItem.mType);
					appIntent.putExtra("IsFile", orderImageItem.mIsFile);

					startActivityForResult(appIntent, requestCodeRefreshThumnails);
				});

				// Type 4 images get a fixed signature label, and all other types show their own
				// description.
				if (orderImageItem.mType == 4) {
					holder.mImageRowDescText.setText(getString(R.string.orderimage_ordersignature));
				} else if (orderImageItem.mType == 6) {
					holder.mImageRowDescText.setText(orderImageItem.mDescription);
				} else if (orderImageItem.mType == 8) {
					holder.mImageRowDescText.setText(orderImageItem.mDescription);
				} else {
					holder.mImageRowDescText.setText(orderImageItem.mDescription);
				}
								
				// Set the image thumbnail if it is an image
				if(FilesUtil.isFileTypeImage(orderImageItem.mFileType)) {
					holder.mImageRowImageView.setImageDrawable(orderImageItem.mThumbDrawable);
				} else {
					// Not an image so get the file type symbol
					holder.mImageRowImageView.setImageDrawable(FilesUtil.getFileImage(ChecklistContentActivity.this,orderImageItem.mFileType));
				}
				
				// Downloads the thumbnail picture
				if ( orderImageItem.mThumbDrawable==null ) {
					new DownloadImage(String.valueOf(orderImageItem.mImageId),orderImageItem.mPath).executeWithFreshToken(getApplicationContext());
				}
				
				return convertView;
				//------------------------------------------------
			}
		}
	}

	/**
	 * Downloads one thumbnail in the background, stores it into the OrderImage with the same id,
	 * and refreshes the list on success so that getView shows it.
	 */
	private class DownloadImage extends AsyncTaskWithFreshToken<String, Void, Boolean> {
		
		private String mImageId;
		private String mPath;
		
		public DownloadImage(String imageId,String path) {
			super();
			mImageId = imageId;
			mPath = path;
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected Boolean doInBackground(String... args0) {	
						
			try {
				String url = FilesUtil.getFileUrlFromPath(mPath);
				
				// Makes sure the image isn't already in downloading mode
				boolean isDownloadingImage = false;
				// Setting f to the size ends the loop at the first match.
				for (int f=0;f<mDownloadingImages.size();f++) {
					if (mDownloadingImages.elementAt(f).equals(mImageId)) {
						f = mDownloadingImages.size();
						isDownloadingImage = true;
					}
				}
				
				if (!isDownloadingImage) {
					// The id is recorded before the download, so an id whose download failed is
					// not tried again until mDownloadingImages is cleared.
					mDownloadingImages.add(mImageId);
					
					InputStream is = (InputStream) new URL(url).getContent();
					// createFromStream returns null for data it cannot decode; mThumbDrawable then
					// stays null and later binds return false here because the id is already
					// recorded.
					Drawable d = Drawable.createFromStream(is, "");
									
					// Set the icon
					for (int f=0;f<mOrderImages.size();f++) {
						// Setting f to the size ends the loop once the matching image has its
						// drawable.
						if (mOrderImages.elementAt(f).mImageId.equals(mImageId)) {
							mOrderImages.elementAt(f).mThumbDrawable = d;
							
							f = mOrderImages.size();
						}
					}
					return true;
				} else {
					return false;
				}
				
			} catch (Exception e) {
				// Any failure, including a bad URL or network error, gives false, and the list is
				// not refreshed.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// Results that arrive after the screen is destroyed are dropped.
			if (mDestroyed) return;

			if (result && !ChecklistContentActivity.this.isFinishing()) {
				if ( mAdapter != null )
					mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void getStringInput(Context context, final ChecklistContent checklistItem) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setTitle("");
		alertbox.setMessage("Svar");

		final EditText input = new EditText(context);
		alertbox.setView(input);

		input.setText(checklistItem.mValue);

		// Add the buttons
		alertbox.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String s = input.getText().toString();

				checklistItem.mValue = s;

				mAdapter.notifyDataSetChanged();
			}
		});

		alertbox.setNegativeButton(getString(R.string.generic_cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertbox.show();
	}

	/**
	 * Yes stores "true" and No stores "false". The change flag and the default date are set only
	 * when the value differs, so pressing Yes on a row that is already "true" leaves mChangesExist
	 * as it was.
	 */
	public void getYesNoInput(Context context, final ChecklistContent checklistItem) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setTitle("");
		alertbox.setMessage(getString(R.string.generic_yes) + "/" + getString(R.string.generic_no));

		// Add the buttons
		alertbox.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if ( !"true".equals(checklistItem.mValue) ) {
					mChangesExist = true;

					// Set date if not already set
					if ( TextUtils.isEmpty(checklistItem.mDate) ) {
						// Answering a row without a date stamps it with today's date.
						checklistItem.mDate = DateUtil.dateFromDate(ChecklistContentActivity.this,new Date());
					}
				}

				checklistItem.mValue = "true";

				mAdapter.notifyDataSetChanged();
			}
		});

		alertbox.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if ( !"false".equals(checklistItem.mValue) ) {
					mChangesExist = true;

					// Set date if not already set
					if ( TextUtils.isEmpty(checklistItem.mDate) ) {
						checklistItem.mDate = DateUtil.dateFromDate(ChecklistContentActivity.this,new Date());
					}
				}

				checklistItem.mValue = "false";

				mAdapter.notifyDataSetChanged();
			}
		});

		alertbox.show();
	}

	/**
	 * "false" or "" becomes "true", and any other value becomes "false". Unlike the other
	 * handlers, every tap counts as a change.
	 */
	public void getCheckboxInput(final ChecklistContent checklistItem) {

		if ( checklistItem.mValue.equals("false") || checklistItem.mValue.equals("")) {
			checklistItem.mValue = "true";
		} else {
			checklistItem.mValue = "false";
		}

		mChangesExist = true;
		
		// Set date if not already set
		if ( TextUtils.isEmpty(checklistItem.mDate) ) {
			checklistItem.mDate = DateUtil.dateFromDate(ChecklistContentActivity.this,new Date());
		}
		
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}
	
	public void getDateInput(Context context,final ChecklistContent checklistItem) {
		// Calendar.MONTH is zero-based, and the picker receives and returns it in the same form.
		int year = mSelectedDate.get(Calendar.YEAR);
		int month = mSelectedDate.get(Calendar.MONTH);
		int day = mSelectedDate.get(Calendar.DAY_OF_MONTH);

		DeviceDatePicker dialog = new DeviceDatePicker(ChecklistContentActivity.this, new DeviceDatePicker.OnDateSetListener() {

			public void onDateSet(final int newyear, final int newmonth, final int newday) {
				mSelectedDate.set(Calendar.YEAR, newyear);
				mSelectedDate.set(Calendar.MONTH, newmonth);
				mSelectedDate.set(Calendar.DAY_OF_MONTH, newday);

				updateDateTime(checklistItem);
			}
		}, year, month, day);

		dialog.show();
	}
			
	/**
	 * Drops the time of day from the picked date and compares it with the row's parsed date; only
	 * a different day sets mChangesExist, but the row's date is always rewritten in the app's date
	 * format.
	 */
	private void updateDateTime(final ChecklistContent checklistItem) {
		Date date = DateUtil.setTimeZeroInDate(mSelectedDate.getTime());
		
		// Only mark for saving if the date has changed
		if ( !date.equals(DateUtil.parseDateStringToDate(ChecklistContentActivity.this,checklistItem.mDate))) {
			mChangesExist = true;
		}
		checklistItem.mDate = DateUtil.dateFromDate(ChecklistContentActivity.this,date);

		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
			// Result from ChecklistCommentActivity: the row with the returned ChecklistId gets the
			// new comment.
			case (1): {

				if (resultCode == Activity.RESULT_OK) {
					String comment = data.getStringExtra("Comment");
					int checkListId = data.getIntExtra("ChecklistId", -1);
					
					for (int f=0;f<mChecklistContent.size();f++) {
						if (checkListId == mChecklistContent.elementAt(f).mRowId) {
							// Only mark for saving if the comment has changed
							if ( comment!=null && !comment.equals(mChecklistContent.elementAt(f).mComment)) {
								mChangesExist = true;
								// Set date if not already set
								if ( TextUtils.isEmpty(mChecklistContent.elementAt(f).mDate) ) {
									mChecklistContent.elementAt(f).mDate = DateUtil.dateFromDate(ChecklistContentActivity.this,new Date());
								}
							}
							mChecklistContent.elementAt(f).mComment = comment;
							
							// Setting f to the size ends the loop after the matching row.
							f = mChecklistContent.size();
						}
					}
					
					if ( mAdapter != null ) mAdapter.notifyDataSetChanged();					
				}
			}
			break;
			
			case (requestCodeRefreshThumnails): {
				
				if (resultCode == Activity.RESULT_OK) {
					// Refresh the thumbnails
					mRefreshImages = true;
					mDownloadingImages.clear();
					if ( Data.getInstance().mUser == null ) {
						Utility.showSplashScreen(this);
					} else {
						new doGetChecklistContent().executeWithFreshToken(getApplicationContext(), new Integer[0]);
					}					
				}				
			}
			break;
		}
	}
	
	/**
	 * Download all the checklist and thumbnails for attached files
	 */
	private class doGetChecklistContent extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;
		/**
		 * Results are kept in these fields during the background step and copied into the
		 * activity's vectors only in onPostExecute, so the adapter reads the new lists only after
		 * the task finishes.
		 */
		private NetComResponse thumbResponse=null;
		private Vector<ChecklistContent> mLoadedContent=null;
		private Vector<OrderImage> mLoadedImages=null;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ChecklistContentActivity.this,	getString(R.string.checklistcontent_fetchingchecklistcontent),false, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... arg0) {

			NetComResponse response=null;
			
			// In refresh mode response stays null, and onPostExecute then leaves mChecklistContent
			// as it is.
			if (!mRefreshImages) {
				NetCom nc = new NetCom(ChecklistContentActivity.this);
				response = nc.getChecklistContent(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId, mOrderId, mChecklistHeadId, mCheckListHeadRecordId);
			}

			// ------------------------------------------------------------
			// Gets potential thumbnails of checklist
			NetCom nc2 = new NetCom(ChecklistContentActivity.this);
			// Thumbnails are requested in both modes.
			thumbResponse = nc2.getOrderThumbNailsOnChecklist(Data.getInstance().mUser.mUserId,Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId,mOrderId, mChecklistHeadId, mCheckListHeadRecordId);
			
			//------------------------------------------------------------
			// Process response						
			if ( response != null && response.mResponse == NetComResponse.NetComEnum.SUCCESS ) {
				// The whole vector is replaced in onPostExecute, so answers that were edited but not
				// saved are overwritten by the server copy on a full reload.
				mLoadedContent = (Vector<ChecklistContent>)response.mResponseObject;
			}
			
			// Process response						
			if ( thumbResponse != null && thumbResponse.mResponse == NetComResponse.NetComEnum.SUCCESS ) {
				mLoadedImages = (Vector<OrderImage>)thumbResponse.mResponseObject;
			}
			
			// The question response is returned, so in refresh mode the result is null.
			return response;
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			
			if ( mDestroyed ) return;

			mProgress.dismiss();
			
			// Each vector is replaced only if its own request succeeded; a failed request keeps
			// the current data.
			if ( result != null && result.mResponse == NetComResponse.NetComEnum.SUCCESS ) mChecklistContent = mLoadedContent;
			if ( thumbResponse != null && thumbResponse.mResponse == NetComResponse.NetComEnum.SUCCESS ) mOrderImages = mLoadedImages;

			// Errors are reported only when both requests failed. In refresh mode the result is
			// always null, so a failed thumbnail request reaches the last branch and shows the
			// generic fetch-failed message.
			if ((result == null || result.mResponse != NetComResponse.NetComEnum.SUCCESS) &&
					(thumbResponse == null || thumbResponse.mResponse != NetComResponse.NetComEnum.SUCCESS)) {
				if (result != null && result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
					// Error message
					Toast.makeText(ChecklistContentActivity.this,R.string.generic_networkerror, Toast.LENGTH_LONG).show();
					
					mRefreshImages = false;
					return;
				
				} else if (result != null && result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
					Utility.openLoginSelection(ChecklistContentActivity.this);
					mRefreshImages = false;
					return;
					
				} else if (result != null && !result.mResponseText.equals("")) {
					// Error message
					Toast.makeText(ChecklistContentActivity.this,result.mResponseText, Toast.LENGTH_LONG).show();
					mRefreshImages = false;
					return;
				} else {
					// Error message
					Toast.makeText(ChecklistContentActivity.this,R.string.checklistcontent_fetchingchecklistcontentfailed, Toast.LENGTH_LONG).show();	
					mRefreshImages = false;
					return;
				}
			}
			
			// Multiple-choice options are loaded only after a full load, because a thumbnail
			// refresh keeps the rows that were already loaded.
			if (!mRefreshImages) getMultipleChoiceAnswerRows();

			mAdapter.notifyDataSetChanged();
			
			mRefreshImages = false;
		}
	}
	
	/**
	 * Finds the first multiple choice row (type 4) that has no options yet and starts one download
	 * for it. doGetMultipleAnswerRows calls this again when it finishes, so the rows are filled
	 * one at a time until each one has been loaded once.
	 */
	private void getMultipleChoiceAnswerRows() {
		if (mChecklistContent != null) {
			boolean ok = false;
			for (int f = 0; f < mChecklistContent.size() && !ok; f++) {
				ChecklistContent checklistItem = (ChecklistContent) mChecklistContent.elementAt(f);
				if (checklistItem != null) {
					// A row is chosen if it is multiple choice, has no options yet, and has not
					// been loaded before; the last condition keeps rows whose options came back
					// empty from being requested again.
					if ( checklistItem.mRowType == 4 &&
							(checklistItem.mMultipleSelect==null || checklistItem.mMultipleSelect.size()==0) &&
							!mLoadedMultipleChoiceRows.contains(checklistItem.mRowId) ) {
					
						mMultipleChoiceAnswerHeadId = checklistItem.mMultipleChoiceAnswerHeadId;
						
						new doGetMultipleAnswerRows().executeWithFreshToken(getApplicationContext(), new Integer[0]);
	
						// mRowId is assigned after the task is started but is read only in the
						// task's onPostExecute.
						mRowId = checklistItem.mRowId;
						
						ok = true;
					}
				}
			}
		}
	}

	private class doGetMultipleAnswerRows extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ChecklistContentActivity.this,	getString(R.string.checklistcontent_fetchingchecklistcontent),false, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... arg0) {

			NetCom nc = new NetCom(ChecklistContentActivity.this);
			// Uses the head id that getMultipleChoiceAnswerRows set before it started this task.
			NetComResponse response = nc.getMultipleChoiceAnswerRows(mOrderId,mChecklistHeadId,
					mCheckListHeadRecordId,mMultipleChoiceAnswerHeadId);
		
			return response;
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			
			if ( mDestroyed ) return;
			
			mProgress.dismiss();

			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// OK
				for (int f=0;f<mChecklistContent.size();f++) {
					
					ChecklistContent checklistItem = (ChecklistContent) mChecklistContent.elementAt(f);
					
					// Options go to the row whose id matches mRowId, and that id is recorded as
					// loaded.
					if ( checklistItem.mRowId == mRowId ) {
						// Set the selections
						mMultipleChoiceAnswerHeadId = checklistItem.mMultipleChoiceAnswerHeadId;
						
						checklistItem.mMultipleSelect = (Vector)result.mResponseObject;
						mLoadedMultipleChoiceRows.add(mRowId);
						f = mChecklistContent.size();
					}
				}
									
				// Get next choice rows if there are any
				getMultipleChoiceAnswerRows();
				
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				// Error message
				Toast.makeText(ChecklistContentActivity.this, R.string.generic_networkerror,Toast.LENGTH_LONG).show();
				
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ChecklistContentActivity.this);
				
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(ChecklistContentActivity.this,result.mResponseText, Toast.LENGTH_LONG).show();

			} else {
				// Error
				Toast.makeText(ChecklistContentActivity.this, R.string.generic_networkerror,Toast.LENGTH_LONG).show();
			}
		}
	}

	private class doSaveCheckListAnswers extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ChecklistContentActivity.this, getString(R.string.checklistcontent_saving), true,true);
			mProgress.show();
			
			// Each row is packed as rowId[#]rowRecordId[#]answer[#]comment[#]date, and rows are
			// joined by [##]. For example, rows 5 and 6 give
			// "5[#]12[#]true[#]ok[#]date[##]6[#]13[#]false[#]...", and an empty checklist gives
			// "".
			mAnswers = "";
			
			if (mChecklistContent != null) {
				for (int f=0;f< mChecklistContent.size();f++) {
					ChecklistContent checklistItem = (ChecklistContent) mChecklistContent.get(f);
					
					mAnswers += String.valueOf(checklistItem.mRowId);
					mAnswers += "[#]";
					mAnswers += String.valueOf(checklistItem.mRowRecordId);
					mAnswers += "[#]";

					// For multiple choice, a choice made in this session is sent as the option id;
					// otherwise the stored mValue is sent unchanged.
					if (checklistItem.mRowType == 4) {
						if (checklistItem.mSelectedMultipleId == -1) {
							mAnswers += checklistItem.mValue;
						} else {
							mAnswers += String.valueOf(checklistItem.mSelectedMultipleId);
						}
					} else {
						mAnswers += checklistItem.mValue;
					}

					mAnswers += "[#]";
					mAnswers += checklistItem.mComment;
					mAnswers += "[#]";
					// Adds the date
					mAnswers += DateUtil.dateFromDateStr(ChecklistContentActivity.this, checklistItem.mDate);
					
					// The separator goes only between rows, so none follows the last one.
					if ( f < (mChecklistContent.size()-1) )
						mAnswers += "[##]";
					
				}
			}
			

		}

		@Override
		protected NetComResponse doInBackground(Integer... arg0) {

			NetCom nc = new NetCom(ChecklistContentActivity.this);
			NetComResponse response = nc.saveCheckListAnswers(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId, mOrderId,mChecklistHeadId,mCheckListHeadRecordId,mAnswers);

			return response;
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			
			if ( mDestroyed ) return;

			mProgress.dismiss();

			// Only success clears the change flag and closes the screen; on any error the user
			// stays on the screen with the edits kept.
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {

				// No changes exist at this point
				mChangesExist = false;
												
				// Saved message
				Toast.makeText(ChecklistContentActivity.this,R.string.checklistcontent_saved, Toast.LENGTH_LONG).show();

				finish();

			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				// Error message
				Toast.makeText(ChecklistContentActivity.this,R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ChecklistContentActivity.this);
				
			} else if (!result.mResponseText.equals("")) {
				
				Toast.makeText(ChecklistContentActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ChecklistContentActivity.this,R.string.checklistcontent_savingfailed, Toast.LENGTH_LONG).show();
			}
		}
	}
		
	/**
	 * Lists the row's option texts in a dialog and maps the tapped text back to an option by
	 * comparing text, so when two options share a text, the first one is selected.
	 */
	private void showMultipleSelectRows(final ChecklistContent checklistItem) {
		CharSequence[] items = null;

		if (checklistItem.mMultipleSelect != null) {
			if (checklistItem.mMultipleSelect.size() > 0) {
				items = new CharSequence[checklistItem.mMultipleSelect.size()];
				for (int f = 0; f < checklistItem.mMultipleSelect.size(); f++) {
					items[f] = checklistItem.mMultipleSelect.get(f).mText;
				}
			}

		}

		// No dialog appears while the options are missing or empty.
		if (items != null) {
			if (items.length > 0) {
				final CharSequence[] dialogItems = items;
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				alt_bld.setTitle("");
				alt_bld.setItems(dialogItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						String tempName = dialogItems[item].toString();

						if (checklistItem.mMultipleSelect != null) {
							for (int f = 0; f < checklistItem.mMultipleSelect.size(); f++) {
								if (checklistItem.mMultipleSelect.get(f) != null) {
									if (checklistItem.mMultipleSelect.get(f).mText.equals(tempName)) {
										
										// Choosing the option that is already selected is not
										// counted as a change.
										if ( checklistItem.mSelectedMultipleId != checklistItem.mMultipleSelect.get(f).mRowId ) {
											mChangesExist = true;
											
											// Set date if not already set
											if ( TextUtils.isEmpty(checklistItem.mDate) ) {
												checklistItem.mDate = DateUtil.dateFromDate(ChecklistContentActivity.this,new Date());
											}
										}
										
										checklistItem.mSelectedMultipleId = checklistItem.mMultipleSelect.get(f).mRowId;
																				
										if (ChecklistContentActivity.this.mAdapter != null) ChecklistContentActivity.this.mAdapter.notifyDataSetChanged();
										
										// Setting f to the size ends the loop at the first option
										// with the tapped text.
										f = checklistItem.mMultipleSelect.size();
									}
								}
							}

						}
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.show();
			}
		}
	}

}
