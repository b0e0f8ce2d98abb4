/*
 * Creates or edits a free-text row on an order. onCreate reads the order id, order row id, stock
 * id and existing text from the intent extras. A row id above zero means editing, so the stored
 * text is shown and the edit title is used. The save button rejects blank text and otherwise runs
 * doSaveTextRow, which sends the text through saveOrderRow with placeholder values for the other
 * fields. After a new row is saved the user is asked whether to add another; after an edit the
 * activity closes.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class EditTextRowActivity extends GarleLiaActivity	  {

    /**
     * -1 when the "OrderId" extra is missing.
     */
    private int mRowOrderId;
    /**
     * 0 means a new row, a positive value an existing row to update; it chooses both the title and
     * what happens after a save.
     */
    private int mRowOrderRowId;
    private v4_UserInput mFreeText;
    /**
     * Passed as the last argument of saveOrderRow; -1 when the "stockId" extra is missing.
     */
    private int mStockId = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.edittextrow);
        setChildContext(this);
        
        Bundle extras = getIntent().getExtras();

        mFreeText = findViewById(R.id.freetext);

        if(extras != null && extras.containsKey("OrderId"))
        {	
            mRowOrderId = extras.getInt("OrderId");
        }
        else
        {
            mRowOrderId = -1;
        }
        
        if(extras != null && extras.containsKey("OrderRowId"))
        {	
            mRowOrderRowId = extras.getInt("OrderRowId");
        }
        else
        {
            mRowOrderRowId = 0;
        }
        
        if(extras != null && extras.containsKey("stockId"))
        {
            mStockId = extras.getInt("stockId");
        }
        else
        {
            mStockId = -1;
        }
        
        String freeText;
        
        if(extras != null && extras.containsKey("Text"))
        {	
            freeText = extras.getString("Text");
        }
        else
        {
            freeText = "";
        }
        
        // Existing text is shown only when editing; for a new row the field stays empty even if a
        // "Text" extra was given.
        if(mRowOrderRowId > 0)
        {
            mFreeText.setText(freeText);
            setToolbarTitle(getString(R.string.edittextrow_edit_title));
        }
        else
        {
            setToolbarTitle(getString(R.string.edittextrow_title));
        }

        ((v4_ActionButton)findViewById(R.id.edittextrow_save_btn)).setListener(() -> {
            // Trimmed, so input made only of whitespace counts as empty and is rejected.
            String oText = mFreeText.getTextTrimmed();
            if(oText.equals(""))
            {
                Toast.makeText(EditTextRowActivity.this, R.string.edittextrow_freetextempty, Toast.LENGTH_LONG).show();
            }
            else
            {
                new doSaveTextRow().executeWithFreshToken(getApplicationContext(), mRowOrderId, mRowOrderRowId, oText);
            }
        });
    }
    
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    

    // Hides the keyboard and clears focus when the user taps outside the focused text field
    @Override 
    public boolean dispatchTouchEvent(MotionEvent ev) 
    { 
        // Focus is captured before dispatch, so only touches that begin while a text field has
        // focus are checked.
        View view = getCurrentFocus();
        boolean consumed = super.dispatchTouchEvent(ev); 
        
        if (view instanceof EditText && getCurrentFocus() != null){ 
            View innerView = getCurrentFocus(); 

            int scrcoords[] = new int[2]; 
            innerView.getLocationOnScreen(scrcoords); 
            // Turns raw screen coordinates into the parent's space used by getLeft..getRight; for
            // example a field at screen x 100 with left 20 and a tap at raw x 50 gives x = 50 + 20
            // - 100 = -30, left of 20, so it counts as outside.
            float x = ev.getRawX() + innerView.getLeft() - scrcoords[0]; 
            float y = ev.getRawY() + innerView.getTop() - scrcoords[1]; 
            // Acts only when the finger lifts, and only when that point lies outside the field's
            // bounds.
            if (ev.getAction() == MotionEvent.ACTION_UP  
                    && (x < innerView.getLeft() || x >= innerView.getRight()  
                  || y < innerView.getTop() || y > innerView.getBottom()) )
            {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
                this.getWindow().getCurrentFocus().clearFocus();
            } 
        } 

        // Returns the normal dispatch result, so the touch still reaches its own target.
        return consumed; 
    }
    
    /**
     * Background save of the text row; it expects the order id, row id and text in that order.
     */
    private class doSaveTextRow extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {



        private CustomDialog mProgress;

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(EditTextRowActivity.this, getString(R.string.edittextrow_savingtextrow), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... arg0)
        {
            NetCom netCom = new NetCom(EditTextRowActivity.this);

            int orderId = Integer.parseInt(arg0[0].toString());
            int orderRowId = Integer.parseInt(arg0[1].toString());

            String text = arg0[2].toString();
            // Only the order id, row id, text and stock id carry real values; the -1, empty
            // strings and false fill the remaining parameters.
            return netCom.saveOrderRow(orderId, orderRowId, -1, -1, -1, -1, -1, text,"", -1, false, "", false, mStockId);
        }

        @Override
        protected void onPostExecute(NetComResponse result)
        {
            if(mDestroyed)
                return;

            mProgress.dismiss();

            if(result.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                // Cleared so a further new row starts empty; mRowOrderRowId stays 0, so the next
                // save creates another row.
                mFreeText.setText("");
                // For a new row a non-cancelable dialog asks whether to continue: "No" closes the
                // activity, while "Yes" only dismisses the dialog so another text can be entered.
                if(mRowOrderRowId == 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditTextRowActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.edittextrow_savingtextrowfinish));
                    builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            dialog.cancel();
                            EditTextRowActivity.this.finish();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener(){

                        public void onClick(DialogInterface dialog, int id){
                            dialog.cancel();
                        }
                    });
                    if(mRowOrderRowId > 0)
                    {
                        builder.setTitle(getString(R.string.edittextrow_edit_title));
                    }
                    else
                    {
                        builder.setTitle(getString(R.string.edittextrow_title));
                    }
                    builder.create().show();
                }
                else
                {
                    // An edited row closes the activity right away.
                    EditTextRowActivity.this.finish();
                }
                
            }
            else if(result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                // A network failure only shows a toast, so the text remains for another try.
                Toast.makeText(EditTextRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else if(result.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(EditTextRowActivity.this);
            }
            else
            {
                // Shows the server text when it is non-empty, otherwise a fallback failure string.
                if(!result.mResponseText.equals(""))
                    Toast.makeText(EditTextRowActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(EditTextRowActivity.this, R.string.edittextrow_savingtextrowfailed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
