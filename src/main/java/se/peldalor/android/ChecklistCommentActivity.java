/*
 * Edits the comment for one checklist row and returns it to the caller as an activity result. When
 * the "Dictionary" extra is true, the Task, Where and How buttons each set a block type and start
 * doGetTextBlockDictionary. That task fetches the text blocks of that type and shows them in a
 * pick list. A picked block is appended to the comment. Save returns "Comment" and the same
 * "ChecklistId" with RESULT_OK.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TextBlock;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class ChecklistCommentActivity extends GarleLiaActivity {
    private v4_UserInput mEditTextComment;
    private v4_ActionButton mHowBtn, mWhereBtn, mTaskBtn, mSaveBtn;
    /**
     * Set by a button just before the fetch starts: 1 for Task, 2 for Where, 3 for How. The
     * background task reads this field when it runs, not a parameter.
     */
    private int mTextBlockType;
    private Vector<TextBlock> mTextBlocks;
    private String mCommentText;
    private int mRowId;
    private String mComment;
    private boolean mDictionary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.checklist_comment);

        setChildContext(this);
        String actionBarTitle = this.getString(R.string.checklistcontent_comment);
        setToolbarTitle(actionBarTitle);

        // With no logged-in user, only the splash screen is opened; the views and listeners below
        // are never set up.
        if (Data.getInstance().mUser == null) {
            Utility.showSplashScreen(ChecklistCommentActivity.this);
        } else {
            mTextBlocks = new Vector<>();
            mCommentText = "";
            Bundle extras = getIntent().getExtras();
            // Without extras, mComment stays null, mRowId stays 0 and mDictionary stays false.
            if (extras != null) {
                mComment = extras.getString("Comment");
                mRowId = extras.getInt("ChecklistId");
                // A missing "Dictionary" key counts as false, which hides the three block buttons.
                mDictionary = extras.containsKey("Dictionary") && extras.getBoolean("Dictionary");
            }
            
            mEditTextComment = findViewById(R.id.edittext_comment);
            mHowBtn = findViewById(R.id.btn_how);
            mWhereBtn = findViewById(R.id.btn_where);
            mTaskBtn = findViewById(R.id.btn_task);
            mSaveBtn = findViewById(R.id.btn_save);

            if (!mDictionary) {
                mHowBtn.setVisibility(View.GONE);
                mWhereBtn.setVisibility(View.GONE);
                mTaskBtn.setVisibility(View.GONE);
            }

            mEditTextComment.setText(mComment);
            
            mTaskBtn.setListener(() -> {
                mTextBlockType = 1;
                new doGetTextBlockDictionary().executeWithFreshToken(getApplicationContext());
            });
            
            mHowBtn.setListener(() -> {
                mTextBlockType = 3;
                new doGetTextBlockDictionary().executeWithFreshToken(getApplicationContext());
            });
            
            mWhereBtn.setListener(() -> {
                mTextBlockType = 2;
                new doGetTextBlockDictionary().executeWithFreshToken(getApplicationContext());
            });
            
            // The row id is sent back unchanged so the caller can match the returned comment to
            // its checklist row.
            mSaveBtn.setListener(() -> {
                mComment = mEditTextComment.getText();
                Intent intent = new Intent();
                intent.putExtra("Comment", mComment);
                intent.putExtra("ChecklistId", mRowId);

                setResult(RESULT_OK, intent);
                finish();
            });
        }
    }
    
    /**
     * Shows a progress dialog, fetches the text blocks for mTextBlockType on a background thread,
     * then lists their texts for the user to pick from.
     */
    private class doGetTextBlockDictionary extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;
    
        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ChecklistCommentActivity.this, ChecklistCommentActivity.this.getString(R.string.checklistcontent_fetchingchecklistcontent), true, true);
            mProgress.show();
        }
    
        @Override
        protected NetComResponse doInBackground(Integer... args) {
            NetCom netcom = new NetCom(ChecklistCommentActivity.this);
            return netcom.getTextBlockDictionaries(mTextBlockType);
        }
    
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse nr) {
            if (mDestroyed) {
                return;
            }
        
            mProgress.dismiss();
            if (nr.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mTextBlocks = (Vector<TextBlock>) nr.mResponseObject;
            
                CharSequence[] mStringItems = null;
                // A null or empty result shows neither a list nor a message; the progress dialog
                // is just closed.
                if (mTextBlocks != null && mTextBlocks.size() > 0) {
                    mStringItems = new CharSequence[mTextBlocks.size()];
                    for (int i = 0; i < mTextBlocks.size(); i++) {
                        mStringItems[i] = mTextBlocks.get(i).mTextBlockText;
                    }
                }
            
                if (mStringItems != null && mStringItems.length > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChecklistCommentActivity.this);
                    builder.setTitle("");
                    final CharSequence[] items = mStringItems;
                    builder.setItems(mStringItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The pick is appended to the current text with a trailing space, so
                            // "Check " plus "valve" becomes "Check valve ".
                            String clickedItem = items[item].toString();
                            mCommentText = mEditTextComment.getText();
                            mCommentText = mCommentText + clickedItem + " ";
                        
                            // The text is written back only if the picked string still equals the
                            // text of some block in mTextBlocks, which a later fetch may have
                            // replaced.
                            for (int i = 0; i < mTextBlocks.size(); i++) {
                                if (mTextBlocks.get(i).mTextBlockText.equals(clickedItem)) {
                                    mEditTextComment.setText(mCommentText);
                                    break;
                                }
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // Network failure and session timeout are handled first; after those, a non-empty
                // server text is shown before the generic fetch-failed message.
                if (nr.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(ChecklistCommentActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (nr.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(ChecklistCommentActivity.this);
                } else if (!nr.mResponseText.equals("")) {
                    Toast.makeText(ChecklistCommentActivity.this, nr.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChecklistCommentActivity.this, R.string.checklistcontent_fetchingchecklistcontentfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
