/*
 * Lets the user create or edit one expense row, shown as a form whose rows depend on the kind of
 * time code that is picked. onCreate reads the intent extras, shows an empty form and starts
 * GetAdditionDeductionTimeCodes. When the codes arrive, either GetExpense loads an existing row
 * and setDataFromExpenseRow fills the form, or the empty form is shown for a new row. setTimeCode
 * and updateVisibilityEnableDisable decide which rows are visible and editable. The listeners
 * recompute the quantity and amounts as the user types. Saving goes through SaveExpenseValidation,
 * then SaveExpense, then the attachment upload, and ends with RESULT_OK. The shared fields
 * mSelectedTimeCode, mLocked, mAttested and mSavingExpense carry the state between these steps.
 */
package se.peldalor.android;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.temporal.ChronoUnit;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Pickers.DeviceTimePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.DocumentsView;
import se.peldalor.android.objects.AdditionDeductionTimeCode;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.ExpenseRow;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.objects.ValueResult;
import se.peldalor.android.utils.CameraFileUtil;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.DialogUtil;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * The nested tasks run network calls in the background and touch the views in onPostExecute. Each
 * task first checks the inherited mDestroyed flag, so nothing touches a finished activity.
 */
public class ExpenseActivity extends GarleLiaActivity {
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a gallery
     * pick from a camera capture.
     */
    private final int REQUEST_CODE_GALLERY = 1;
    private final int REQUEST_CODE_CAMERA = 2;

    /**
     * Values compared with AdditionDeductionTimeCode.mExpenseType. A time code whose type is not
     * one of these five is rejected by isSupportedExpenseType and cannot be selected.
     */
    private final int TYPE_MILEAGE = 1;
    private final int TYPE_ALLOWANCE_DOMESTIC = 2;
    private final int TYPE_ALLOWANCE_ABROAD = 3;
    private final int TYPE_EXPENSE = 4;
    private final int TYPE_TRAVELLING_TIME = 5;

    private ScrollView mRootLayout;
    private v4_UserInput mBtnTimeCode, mBtnFromDate, mBtnFromTime, mBtnToDate, mBtnToTime, mETQuantity, mETCustomPrice, mETVat, mETAmountInvoice, mETAmountIncVat, mETInternalComment, mETExternalComment;
    private v4_ActionButton mBtnSave;
    private BaseTextView mTxtOrderNr;
    private CheckBox mCheckBoxCustomPrice, mCheckBoxInvoice;
    private LinearLayout mLLCheckBoxCustomPrice, mLLCheckBoxInvoice, mLLAttachments;
    private ImageView mIVAddAttachments;
    private DocumentsView mDocumentsView;
    private BaseTextView mExpenseReminderText;

    /**
     * mEdit comes from the intent. mLocked is true when the activity is read-only or the loaded
     * row is locked. mAttested comes from the loaded row. mPriceListInclusiveVat decides whether
     * setAmountInvoice subtracts the VAT field.
     */
    private boolean mEdit, mLocked, mAttested, mPriceListInclusiveVat;
    /**
     * Set before a save request starts and cleared in the tasks' onPostExecute, so a second tap on
     * save sends no second request while one is running.
     */
    private boolean mSavingExpense;
    /**
     * Null means no time code is chosen. In that case only the time code button is usable and
     * every other row is hidden.
     */
    private AdditionDeductionTimeCode mSelectedTimeCode;
    /**
     * An mExpenseId of 0 means a new row. SaveExpense overwrites it with the id the server
     * returns. An mOrderId above 0 shows the order-linked rows: external comment, invoice checkbox
     * and invoice amount.
     */
    private int mExpenseId, mOrderId;
    private ArrayList<AdditionDeductionTimeCode> mTimeCodes;

    /**
     * Created just before the camera intent starts and read back in onActivityResult. The field
     * must survive between those two calls.
     */
    private File mNewLocalImageFile;

    /**
     * Views are bound and the extras are read before any listener can fire. The form starts with
     * no time code, so everything except the time code button is hidden until the codes load.
     */
    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);

        mRootLayout = findViewById(R.id.root_layout);
        mBtnTimeCode = findViewById(R.id.btn_timecode);
        mBtnSave = findViewById(R.id.btn_save);
        mTxtOrderNr = findViewById(R.id.txt_order_nr);
        mBtnFromDate = findViewById(R.id.btn_fromdate);
        mBtnFromTime = findViewById(R.id.btn_fromtime);
        mBtnToDate = findViewById(R.id.btn_todate);
        mBtnToTime = findViewById(R.id.btn_totime);
        mETQuantity = findViewById(R.id.et_quantity);
        mETCustomPrice = findViewById(R.id.et_price);
        mETVat = findViewById(R.id.et_vat);
        mETAmountInvoice = findViewById(R.id.et_amount_invoice);
        mETAmountIncVat = findViewById(R.id.et_amount_inc_vat);
        mETInternalComment = findViewById(R.id.et_comment);
        mETExternalComment = findViewById(R.id.et_external_comment);
        mLLCheckBoxCustomPrice = findViewById(R.id.ll_custom_price);
        mCheckBoxCustomPrice = findViewById(R.id.checkbox_expense_custom_price);
        mLLCheckBoxInvoice = findViewById(R.id.ll_expence_invoice);
        mCheckBoxInvoice = findViewById(R.id.checkbox_expense_invoice);
        mLLAttachments = findViewById(R.id.ll_expense_attachments);
        mIVAddAttachments = findViewById(R.id.iv_expense_add_attachment);
        mDocumentsView = findViewById(R.id.documentsview_expense);
        mDocumentsView.setOpeningFileTitle(getString(R.string.expense_attachments_title));
        mExpenseReminderText = findViewById(R.id.expense_receipt_reminder_text);

        Bundle b = getIntent().getExtras();
        // Missing extras fall back to 0 or false. An mExpenseId of 0 later selects the create-new
        // title and skips GetExpense.
        if(b != null && b.containsKey("ExpenseId"))
            mExpenseId = b.getInt("ExpenseId");
        else
            mExpenseId = 0;
        if(b != null && b.containsKey("OrderId"))
            mOrderId = b.getInt("OrderId");
        else
            mOrderId = 0;
        if(b != null && b.containsKey("PriceListInclusiveVat"))
            mPriceListInclusiveVat = b.getBoolean("PriceListInclusiveVat", false);
        else
            mPriceListInclusiveVat = false;
        // Edit mode defaults to true when there are no extras or no Edit key. Only an explicit
        // false makes the form read-only.
        mEdit = b == null || !b.containsKey("Edit") || b.getBoolean("Edit", false);

        setToolbarTitle(getString(mExpenseId == 0 ? R.string.expense_createnew : R.string.expende_edit));
        setOnClickListeners();

        mTimeCodes = new ArrayList<>();
        mSelectedTimeCode = null;
        // Only a starting value. setDataFromExpenseRow replaces it with row.mLocked || !mEdit once
        // a saved row is loaded.
        mLocked = !mEdit;
        mAttested = false;
        mSavingExpense = false;
        mNewLocalImageFile = null;
        // Runs with mSelectedTimeCode still null, so this hides and disables every row and the
        // save button.
        updateVisibilityEnableDisable();
        // The chain continues in onPostExecute. That method either starts GetExpense or shows the
        // empty form, and mRootLayout is made visible only in those post-execute handlers.
        new GetAdditionDeductionTimeCodes().executeWithFreshToken(this);
    }

    /**
     * Runs on every resume, including after the gallery or camera returns. Android delivers
     * onActivityResult before onResume, so a captured image is handled before this cleanup runs.
     */
    @Override public void onResume(){
        super.onResume();
        FilesUtil.removeAllFilesAndDirectory(this);
    }

    /**
     * Asks for camera permission first, then read-media permission, and only then offers the
     * source dialog. If the camera permission is refused, nothing is shown.
     */
    private void selectImageToAttach(){
        getCameraPermission(cameraGranted -> {
            if(cameraGranted){
                getReadMediaImagesPermission(new ActivityEx.ReadMediaImagesPermissionInterface(){
                    @Override public void readMediaImagesPermissionGranted(boolean readMediaImagesGranted){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseActivity.this);
                        // Not cancelable, so the dialog closes only through one of its three
                        // buttons.
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.orderdetails_imageoptions));
                        builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                dialog.cancel();
                            }
                        });
                        builder.setNeutralButton(getString(R.string.orderdetails_gallery), new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                dialog.cancel();
                                // ACTION_PICK on the external images collection. The chosen image
                                // comes back as the result intent's data URI under
                                // REQUEST_CODE_GALLERY.
                                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_GALLERY);
                            }
                        });
                        builder.setTitle("");
                        // The camera path writes into a new local file instead of taking a
                        // thumbnail from the result intent. Any failure to create the file or its
                        // URI stops with an error toast before the camera starts.
                        builder.setPositiveButton(getString(R.string.orderdetails_camera), (dialog, id) -> {
                            dialog.cancel();
                            try{
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                mNewLocalImageFile = CameraFileUtil.createFile(ExpenseActivity.this);
                                if(mNewLocalImageFile == null){
                                    Toast.makeText(ExpenseActivity.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Uri uri = CameraFileUtil.getUriFromFile(ExpenseActivity.this, mNewLocalImageFile);
                                if(uri == null){
                                    Toast.makeText(ExpenseActivity.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // On Lollipop and older, grant flags set on the intent reach the
                                // camera app only through ClipData. This lets it write to the
                                // content URI.
                                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
                                    takePictureIntent.setClipData(ClipData.newRawUri("", uri));
                                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                // With EXTRA_OUTPUT set, the camera stores the full image in
                                // mNewLocalImageFile. onActivityResult therefore reads that file
                                // rather than the result intent.
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
                            } catch (Exception ex) {
                                Toast.makeText(ExpenseActivity.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.setTitle("");
                        builder.create().show();
                    }
                });
            }
        });
    }

    /**
     * A hidden input is emptied and disabled, so it shows no stale value when a later time code
     * makes it visible again. Writing only when the text is not already empty avoids a needless
     * setText.
     */
    private void clearInvisibleButtonRow(v4_UserInput btn){
        if(btn.getVisibility() != View.VISIBLE){
            if(!btn.getText().equals(""))
                btn.setText("");
            btn.setEnabled(false);
        }
    }

    /**
     * Unchecking here fires that checkbox's change listener when its state changes. The listener
     * runs updateVisibilityEnableDisable again, and that pass finds the box already unchecked.
     */
    private void clearInvisibleCheckboxRow(LinearLayout checkboxParentLayout, CheckBox checkbox){
        if(checkboxParentLayout.getVisibility() != View.VISIBLE){
            checkbox.setChecked(false);
            checkbox.setEnabled(false);
        }
    }

    /**
     * Applies the clear-and-disable rule to every row that setAllRowsInvisible can hide. It only
     * affects rows that end up not visible.
     */
    private void clearInvisibleRows(){
        clearInvisibleButtonRow(mBtnFromDate);
        clearInvisibleButtonRow(mBtnFromTime);
        clearInvisibleButtonRow(mBtnToDate);
        clearInvisibleButtonRow(mBtnToTime);
        clearInvisibleTextViewRow(mETQuantity);
        clearInvisibleCheckboxRow(mLLCheckBoxCustomPrice, mCheckBoxCustomPrice);
        clearInvisibleCheckboxRow(mLLCheckBoxInvoice, mCheckBoxInvoice);
        clearInvisibleTextViewRow(mETCustomPrice);
        clearInvisibleTextViewRow(mETAmountIncVat);
        clearInvisibleTextViewRow(mETAmountInvoice);
        clearInvisibleTextViewRow(mETVat);
        clearInvisibleTextViewRow(mETInternalComment);
        clearInvisibleTextViewRow(mETExternalComment);
    }

    private void clearInvisibleTextViewRow(v4_UserInput et){
        if(et.getVisibility() != View.VISIBLE){
            if(!et.getText().equals(""))
                et.setText("");
            et.setEnabled(false);
        }
    }

    /**
     * Every row is hidden first, then the switch re-shows the rows for the selected expense type.
     * Most inputs are editable only when neither locked nor attested. The external comment and
     * invoice checkbox need only !mLocked, so they stay editable on an attested row. The invoice
     * amount also needs the invoice box checked.
     */
    private void updateVisibilityEnableDisable(){
        if(mSelectedTimeCode == null){
            mBtnSave.setVisibility(View.GONE);
            mBtnSave.setEnabled(false);
            mBtnTimeCode.setEnabled(true);

            setAllRowsInvisible();
            // Clearing comes after hiding, so the fields of a deselected time code are blanked and
            // disabled.
            clearInvisibleRows();
        }
        else{
            mBtnSave.setVisibility(mLocked ? View.GONE : View.VISIBLE);
            mBtnSave.setEnabled(!mLocked);
            // The time code of a row can change only while the row is neither attested nor locked.
            mBtnTimeCode.setEnabled(!mAttested && !mLocked);

            setAllRowsInvisible();

            switch(mSelectedTimeCode.mExpenseType){
                case TYPE_MILEAGE:
                    mBtnFromDate.setVisibility(View.VISIBLE);
                    mBtnFromDate.setEnabled(!mLocked && !mAttested);
                    mETQuantity.setVisibility(View.VISIBLE);
                    mETQuantity.setEnabled(!mLocked && !mAttested);
                    mETInternalComment.setVisibility(View.VISIBLE);
                    mETInternalComment.setEnabled(!mLocked && !mAttested);
                    // The order-linked rows appear only when the expense belongs to an order.
                    if(mOrderId > 0){
                        mETExternalComment.setVisibility(View.VISIBLE);
                        mLLCheckBoxInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setEnabled(!mLocked && mCheckBoxInvoice.isChecked());
                    }
                    else{
                        mETExternalComment.setVisibility(View.GONE);
                        mLLCheckBoxInvoice.setVisibility(View.GONE);
                        mETAmountInvoice.setVisibility(View.GONE);
                    }
                    mETExternalComment.setEnabled(!mLocked);
                    mCheckBoxInvoice.setEnabled(!mLocked);
                    mExpenseReminderText.setVisibility(View.VISIBLE);
                    break;
                case TYPE_ALLOWANCE_DOMESTIC:
                    mBtnFromDate.setVisibility(View.VISIBLE);
                    mBtnFromDate.setEnabled(!mLocked && !mAttested);
                    mBtnFromTime.setVisibility(View.VISIBLE);
                    mBtnFromTime.setEnabled(!mLocked && !mAttested);
                    mBtnToDate.setVisibility(View.VISIBLE);
                    mBtnToDate.setEnabled(!mLocked && !mAttested);
                    mBtnToTime.setVisibility(View.VISIBLE);
                    mBtnToTime.setEnabled(!mLocked && !mAttested);
                    mETQuantity.setVisibility(View.VISIBLE);
                    // Shown but never editable for allowances, because updateQuantityFromDates
                    // fills the quantity from the from and to dates.
                    mETQuantity.setEnabled(false);
                    mETInternalComment.setVisibility(View.VISIBLE);
                    mETInternalComment.setEnabled(!mLocked && !mAttested);
                    if(mOrderId > 0){
                        mETExternalComment.setVisibility(View.VISIBLE);
                        mLLCheckBoxInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setEnabled(!mLocked && mCheckBoxInvoice.isChecked());
                    }
                    else{
                        mETExternalComment.setVisibility(View.GONE);
                        mLLCheckBoxInvoice.setVisibility(View.GONE);
                        mETAmountInvoice.setVisibility(View.GONE);
                    }
                    mETExternalComment.setEnabled(!mLocked);
                    mCheckBoxInvoice.setEnabled(!mLocked);
                    mExpenseReminderText.setVisibility(View.VISIBLE);
                    break;
                case TYPE_ALLOWANCE_ABROAD:
                    mBtnFromDate.setVisibility(View.VISIBLE);
                    mBtnFromDate.setEnabled(!mLocked && !mAttested);
                    mBtnFromTime.setVisibility(View.VISIBLE);
                    mBtnFromTime.setEnabled(!mLocked && !mAttested);
                    mBtnToDate.setVisibility(View.VISIBLE);
                    mBtnToDate.setEnabled(!mLocked && !mAttested);
                    mBtnToTime.setVisibility(View.VISIBLE);
                    mBtnToTime.setEnabled(!mLocked && !mAttested);
                    mETQuantity.setVisibility(View.VISIBLE);
                    mETQuantity.setEnabled(false);
                    mLLCheckBoxCustomPrice.setVisibility(View.VISIBLE);
                    // A custom price applies to foreign allowances, expenses and travelling time.
                    // The price field becomes editable only once the custom price box is checked.
                    mCheckBoxCustomPrice.setEnabled(!mLocked && !mAttested);
                    mETCustomPrice.setVisibility(View.VISIBLE);
                    mETCustomPrice.setEnabled(!mLocked && !mAttested && mCheckBoxCustomPrice.isChecked());
                    mETInternalComment.setVisibility(View.VISIBLE);
                    mETInternalComment.setEnabled(!mLocked && !mAttested);
                    if(mOrderId > 0){
                        mETExternalComment.setVisibility(View.VISIBLE);
                        mLLCheckBoxInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setEnabled(!mLocked && mCheckBoxInvoice.isChecked());
                    }
                    else{
                        mETExternalComment.setVisibility(View.GONE);
                        mLLCheckBoxInvoice.setVisibility(View.GONE);
                        mETAmountInvoice.setVisibility(View.GONE);
                    }
                    mETExternalComment.setEnabled(!mLocked);
                    mCheckBoxInvoice.setEnabled(!mLocked);
                    // mETAmountIncVat is made visible here but never enabled anywhere in this
                    // class. It only shows values computed by updateAmountInc or loaded from a
                    // saved row.
                    mETAmountIncVat.setVisibility(View.VISIBLE);
                    mExpenseReminderText.setVisibility(View.VISIBLE);
                    break;
                // Only this type shows the VAT field, which setAmountInvoice subtracts from the
                // invoice amount.
                case TYPE_EXPENSE:
                    if(mOrderId > 0){
                        mETExternalComment.setVisibility(View.VISIBLE);
                        mLLCheckBoxInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setEnabled(!mLocked && mCheckBoxInvoice.isChecked());
                    }
                    else{
                        mETExternalComment.setVisibility(View.GONE);
                        mLLCheckBoxInvoice.setVisibility(View.GONE);
                        mETAmountInvoice.setVisibility(View.GONE);
                    }
                    mETExternalComment.setEnabled(!mLocked);
                    mCheckBoxInvoice.setEnabled(!mLocked);
                    mLLCheckBoxCustomPrice.setVisibility(View.VISIBLE);
                    mCheckBoxCustomPrice.setEnabled(!mLocked && !mAttested);
                    mBtnFromDate.setVisibility(View.VISIBLE);
                    mBtnFromDate.setEnabled(!mLocked && !mAttested);
                    mETCustomPrice.setVisibility(View.VISIBLE);
                    mETCustomPrice.setEnabled(!mLocked && !mAttested && mCheckBoxCustomPrice.isChecked());
                    mETQuantity.setVisibility(View.VISIBLE);
                    mETQuantity.setEnabled(!mLocked && !mAttested);
                    mETVat.setVisibility(View.VISIBLE);
                    mETVat.setEnabled(!mLocked && !mAttested);
                    mETInternalComment.setVisibility(View.VISIBLE);
                    mETInternalComment.setEnabled(!mLocked && !mAttested);
                    mETAmountIncVat.setVisibility(View.VISIBLE);
                    mExpenseReminderText.setVisibility(View.VISIBLE);
                    break;
                case TYPE_TRAVELLING_TIME:
                    mLLCheckBoxCustomPrice.setVisibility(View.VISIBLE);
                    mCheckBoxCustomPrice.setEnabled(!mLocked && !mAttested);
                    mBtnFromDate.setVisibility(View.VISIBLE);
                    mBtnFromDate.setEnabled(!mLocked && !mAttested);
                    mETCustomPrice.setVisibility(View.VISIBLE);
                    mETCustomPrice.setEnabled(!mLocked && !mAttested && mCheckBoxCustomPrice.isChecked());
                    mETQuantity.setVisibility(View.VISIBLE);
                    mETQuantity.setEnabled(!mLocked && !mAttested);
                    mETInternalComment.setVisibility(View.VISIBLE);
                    mETInternalComment.setEnabled(!mLocked && !mAttested);
                    if(mOrderId > 0){
                        mETExternalComment.setVisibility(View.VISIBLE);
                        mLLCheckBoxInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setVisibility(View.VISIBLE);
                        mETAmountInvoice.setEnabled(!mLocked && mCheckBoxInvoice.isChecked());
                    }
                    else{
                        mETExternalComment.setVisibility(View.GONE);
                        mLLCheckBoxInvoice.setVisibility(View.GONE);
                        mETAmountInvoice.setVisibility(View.GONE);
                    }
                    mETExternalComment.setEnabled(!mLocked);
                    mCheckBoxInvoice.setEnabled(!mLocked);
                    mETAmountIncVat.setVisibility(View.VISIBLE);
                    mExpenseReminderText.setVisibility(View.VISIBLE);
                    break;
                // The early return also skips the attachments section below, so an unknown type
                // shows neither form rows nor attachments.
                default: // Something went wrong, all rows will be invisible.
                    setAllRowsInvisible();
                    clearInvisibleRows();
                    return;
            }

            mLLAttachments.setVisibility(View.VISIBLE);
            // Attachments can be added or removed only while the row is neither locked nor
            // attested. They stay viewable in both cases.
            mIVAddAttachments.setVisibility((mLocked || mAttested) ? View.GONE : View.VISIBLE);
            mDocumentsView.setEditable((mLocked || mAttested) ? false : true);

            // Runs after the type-specific visibility is settled, so only rows this type does not
            // use are blanked.
            clearInvisibleRows();
        }
    }

    /**
     * When a custom price applies and is checked, the hint asks for a price and an empty field
     * gets "0". Otherwise the field is blanked and the hint says the price will be fetched.
     */
    private void updateCustomPrice(){
        if(mCheckBoxCustomPrice.getVisibility() == View.VISIBLE && mETCustomPrice.getVisibility() == View.VISIBLE && mCheckBoxCustomPrice.isChecked()){
            mETCustomPrice.setHint(getString(R.string.expense_price));
            if(mETCustomPrice.getText().length() == 0)
                mETCustomPrice.setText("0");
        }
        else{
            mETCustomPrice.setHint(getString(R.string.expense_price_fetch));
            mETCustomPrice.setText("");
        }
    }

    /**
     * Computes the amount including VAT as custom price × quantity, but only when the custom price
     * is checked and all the rows involved are visible. Otherwise the amount is zero. For time
     * codes the quantity is in hours: a price of 100 with 1 h 30 min gives 100 × (1 + 30/60) =
     * 150.00.
     */
    private void updateAmountInc(){
        if(mETAmountIncVat.getVisibility() == View.VISIBLE && mETQuantity.getVisibility() == View.VISIBLE && mETCustomPrice.getVisibility() == View.VISIBLE && mLLCheckBoxCustomPrice.getVisibility() == View.VISIBLE
                && mCheckBoxCustomPrice.isChecked()){
            if(!mSelectedTimeCode.mIsRegistrationTypeQuantity){ // Time
                try{
                    double customPrice = Utility.stringToDouble(mETCustomPrice.getText());
                    double quantity = (double) mETQuantity.getHoursWithException() + ((double) mETQuantity.getMinutesWithException()) / 60.0;
                    mETAmountIncVat.setText(Utility.doubleToStringTwoDecimalsGrouped(customPrice * quantity));
                } catch(Exception ex){
                    try{
                        mETAmountIncVat.setText(Utility.doubleToStringTwoDecimals(0.0));
                    } catch(Exception ex2){
                        mETAmountIncVat.setText("");
                    }
                }
            }
            else{
                // For quantity codes the typed number is used directly: a price of 12.5 with
                // quantity 4 gives 50.00. Any parse failure falls back to a zero amount, and if
                // even formatting zero fails, to an empty field.
                try{
                    double customPrice = Utility.stringToDouble(mETCustomPrice.getText());
                    double quantity = Utility.stringToDouble(mETQuantity.getText());
                    mETAmountIncVat.setText(Utility.doubleToStringTwoDecimalsGrouped(customPrice * quantity));
                } catch(Exception ex){
                    try{
                        mETAmountIncVat.setText(Utility.doubleToStringTwoDecimals(0.0));
                    } catch(Exception ex2){
                        mETAmountIncVat.setText("");
                    }
                }
            }
        }
        else{
            try{
                mETAmountIncVat.setText(Utility.doubleToStringTwoDecimals(0.0));
            } catch(Exception ex){
                mETAmountIncVat.setText("");
            }
        }
    }

    /**
     * Computes the invoice amount only when the invoice row and its checked box are visible. A
     * checked custom price takes priority. Otherwise the time code supplies the price:
     * mProductPrice when it has an invoice product, mSalesPrice when it does not.
     */
    private void updateAmountInvoice(){
        if(mETAmountInvoice.getVisibility() == View.VISIBLE && mETQuantity.getVisibility() == View.VISIBLE && mLLCheckBoxInvoice.getVisibility() == View.VISIBLE && mCheckBoxInvoice.isChecked()){
            if(mETCustomPrice.getVisibility() == View.VISIBLE && mLLCheckBoxCustomPrice.getVisibility() == View.VISIBLE && mCheckBoxCustomPrice.isChecked()){
                if(!mSelectedTimeCode.mIsRegistrationTypeQuantity){ // Time
                    try{
                        double customPrice = Utility.stringToDouble(mETCustomPrice.getText());
                        double quantity = (double) mETQuantity.getHoursWithException() + ((double) mETQuantity.getMinutesWithException()) / 60.0;
                        setAmountInvoice(customPrice * quantity);
                    } catch(Exception ex){
                        setAmountInvoiceZero();
                    }
                }
                else{
                    try{
                        double customPrice = Utility.stringToDouble(mETCustomPrice.getText());
                        double quantity = Utility.stringToDouble(mETQuantity.getText());
                        setAmountInvoice(customPrice * quantity);
                    } catch(Exception ex){
                        setAmountInvoiceZero();
                    }
                }
            }
            else{
                // Example: no custom price, mHasInvoiceProduct true, mProductPrice 200, quantity 2
                // h 15 min. This gives 200 × 2.25 = 450, which goes on to setAmountInvoice.
                if(!mSelectedTimeCode.mIsRegistrationTypeQuantity){ // Time
                    try{
                        double quantity = (double) mETQuantity.getHoursWithException() + ((double) mETQuantity.getMinutesWithException()) / 60.0;
                        double price = mSelectedTimeCode.mHasInvoiceProduct ? mSelectedTimeCode.mProductPrice : mSelectedTimeCode.mSalesPrice;
                        setAmountInvoice(price * quantity);
                    } catch(Exception ex){
                        setAmountInvoiceZero();
                    }
                }
                else{
                    try{
                        double quantity = Utility.stringToDouble(mETQuantity.getText());
                        double price = mSelectedTimeCode.mHasInvoiceProduct ? mSelectedTimeCode.mProductPrice : mSelectedTimeCode.mSalesPrice;
                        setAmountInvoice(price * quantity);
                    } catch(Exception ex){
                        setAmountInvoiceZero();
                    }
                }
            }
        }
        else{
            try{
                mETAmountInvoice.setText(Utility.doubleToStringTwoDecimals(0.0));
            } catch(Exception ex){
                mETAmountInvoice.setText("");
            }
        }
    }

    /**
     * Treats the VAT field as an amount, not a rate, and subtracts it from the value. Example:
     * value 450 with VAT 90 shows 360.00. If the price list already includes VAT, or the VAT field
     * is empty, the value is shown unchanged.
     */
    private void setAmountInvoice(double value){
        String customerVatString = mETVat.getText();
        if(mPriceListInclusiveVat || TextUtils.isEmpty(customerVatString)){ // Price inclusive VAT or no VAT entered.
            try {
                mETAmountInvoice.setText(Utility.doubleToStringTwoDecimalsGrouped(value));
            } catch(Exception ex){
                setAmountInvoiceZero();
            }
        }
        else{
            try {
                double customerVat = Utility.stringToDouble(customerVatString);
                mETAmountInvoice.setText(Utility.doubleToStringTwoDecimalsGrouped(value - customerVat));
            } catch(Exception ex){
                setAmountInvoiceZero();
            }
        }
    }

    /**
     * Shared fallback for every failed invoice calculation. An empty field is used only if
     * formatting zero fails.
     */
    private void setAmountInvoiceZero(){
        try{
            mETAmountInvoice.setText(Utility.doubleToStringTwoDecimals(0.0));
        } catch(Exception ex){
            mETAmountInvoice.setText("");
        }
    }

    /**
     * Runs only for the two allowance types, and only when both date rows and the quantity row are
     * visible and both dates are set.
     */
    private void updateQuantityFromDates(){
        if(mSelectedTimeCode != null && (mSelectedTimeCode.mExpenseType == TYPE_ALLOWANCE_DOMESTIC || mSelectedTimeCode.mExpenseType == TYPE_ALLOWANCE_ABROAD) && mBtnFromDate.getVisibility() == View.VISIBLE
                && mBtnToDate.getVisibility() == View.VISIBLE && mETQuantity.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mBtnFromDate.getText()) && !TextUtils.isEmpty(mBtnToDate.getText())){
            Date fromDate = DateUtil.parseDateStringToDate(this, mBtnFromDate.getDateStrInWSFormat());
            Date toDate = DateUtil.parseDateStringToDate(this, mBtnToDate.getDateStrInWSFormat());
            // Counts whole days between the two instants. The increment then counts both ends, so
            // the same from and to date gives 1 day, and the 8th to the 10th gives 2 + 1 = 3.
            long daysBetween = ChronoUnit.DAYS.between(DateTimeUtils.toInstant(fromDate), DateTimeUtils.toInstant(toDate));
            daysBetween++;
            // A to date two days before the from date gives -2 + 1 = -1, which becomes 0. A to
            // date one day before gives -1 + 1 = 0 without this clamp.
            if(daysBetween < 0) // Dates in reverse order give 0 days.
                daysBetween = 0;
            if(mSelectedTimeCode.mIsRegistrationTypeQuantity) // Quantity
                mETQuantity.setText(String.valueOf(daysBetween));
            else{ // Time
                // The day count is split as though it were minutes: 3 gives 0 h 3 min, and 75
                // gives 1 h 15 min.
                int hours = (int) Math.floor((double) daysBetween / 60.0);
                int minutes = ((int) daysBetween) - hours * 60;
                mETQuantity.setTime(hours, minutes);
            }
        }
    }

    /**
     * Hides the rows only. Clearing and disabling them is left to clearInvisibleRows, which
     * callers run after re-showing the rows they need.
     */
    private void setAllRowsInvisible(){
        mBtnFromDate.setVisibility(View.GONE);
        mBtnFromTime.setVisibility(View.GONE);
        mBtnToDate.setVisibility(View.GONE);
        mBtnToTime.setVisibility(View.GONE);
        mETQuantity.setVisibility(View.GONE);
        mLLCheckBoxCustomPrice.setVisibility(View.GONE);
        mLLCheckBoxInvoice.setVisibility(View.GONE);
        mETCustomPrice.setVisibility(View.GONE);
        mETAmountIncVat.setVisibility(View.GONE);
        mETAmountInvoice.setVisibility(View.GONE);
        mETVat.setVisibility(View.GONE);
        mETInternalComment.setVisibility(View.GONE);
        mETExternalComment.setVisibility(View.GONE);
        mExpenseReminderText.setVisibility(View.GONE);
        mLLAttachments.setVisibility(View.GONE);
    }

    /**
     * Fills the form from a loaded row. A null row, an unknown time code or unreadable dates reset
     * the form to no time code. An unsupported type resets it without a toast.
     */
    private void setDataFromExpenseRow(ExpenseRow row, boolean fetchAttachments){
        if(row == null){
            setTimeCode(null);
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
            return;
        }

        // The order number line is shown only for an order-linked expense whose row has an order
        // number.
        if(mOrderId > 0 && !TextUtils.isEmpty(row.mOrderNr)){
            mTxtOrderNr.setText(getText(R.string.orders_ordernr) + ": " + row.mOrderNr);
            mTxtOrderNr.setVisibility(View.VISIBLE);
        }
        else{
            mTxtOrderNr.setText("");
            mTxtOrderNr.setVisibility(View.GONE);
        }

        if(fetchAttachments){
            // Loads the row's existing attachments. It passes the same fixed numbers, 59 and 150,
            // that SaveExpense later uses when uploading attachment changes.
            mDocumentsView.loadDocuments(this, row.mId, 59, new ArrayList<Integer>(){{
                add(150);
            }});
        }

        AdditionDeductionTimeCode timeCode = null;
        // Looks up the row's time code id in the loaded list. If none matches, the row cannot be
        // shown.
        for(AdditionDeductionTimeCode item : mTimeCodes)
            if(item.mTimeCodeId == row.mTCId){
                timeCode = item;
                break;
            }

        if(timeCode == null){
            setTimeCode(null);
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
            return;
        }
        if(!isSupportedExpenseType(timeCode)){
            setTimeCode(null);
            return;
        }

        // Selecting the code first shows its rows. The lock flags are set afterwards, and the
        // updateVisibilityEnableDisable call below reapplies them.
        setTimeCode(timeCode);
        // The row is read-only if the server marks it locked or the activity was opened without
        // edit rights.
        mLocked = row.mLocked || !mEdit;
        mAttested = row.mAttested;

        boolean success = true;
        Date startDate = null;
        Date endDate = null;

        String quantityStr = "";
        String amountIncVatStr = "";
        String amountInvoiceStr = "";
        String vatStr = "";
        String customPriceStr = "";
        String internalCommentStr = "";
        String externalCommentStr = "";
        boolean invoice = false;
        boolean customPrice = false;
        try{
            startDate = DateUtil.parseDateStringToDate(this, row.mStartDate);
            endDate = DateUtil.parseDateStringToDate(this, row.mStopDate);
            // An unparseable start or stop date counts as a read failure and is handled by the
            // same catch as the number formatting.
            if(startDate == null || endDate == null)
                throw new Exception();
            // Every value is formatted before any field is written, so a failure leaves the form
            // untouched.
            quantityStr = Utility.doubleToStringTwoDecimalsGrouped(row.mQuantity);
            amountIncVatStr = Utility.doubleToStringTwoDecimalsGrouped(row.mAmount);
            amountInvoiceStr = Utility.doubleToStringTwoDecimalsGrouped(row.mIAmount);
            vatStr = Utility.doubleToStringTwoDecimalsGrouped(row.mVat);
            customPriceStr = Utility.doubleToStringTwoDecimalsGrouped(row.mUnitPrice);
            internalCommentStr = row.mComment;
            externalCommentStr = row.mEComment;
            invoice = row.mInvoiced;
            customPrice = row.mSpecUnitPrice;
        } catch(Exception ex){
            success = false;
        }

        if(!success){
            setTimeCode(null);
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
            return;
        }

        // A no-op when the call above succeeded, because setTimeCode returns early when the same
        // time code id is already selected.
        setTimeCode(timeCode);
        mBtnFromDate.setDayDate(this, startDate);
        mBtnFromTime.setTime(startDate);
        mBtnToDate.setDayDate(this, endDate);
        mBtnToTime.setTime(endDate);
        mETVat.setText(vatStr);
        mETCustomPrice.setText(customPriceStr);
        mETInternalComment.setText(internalCommentStr);
        mETExternalComment.setText(externalCommentStr);
        // Setting these checkboxes can fire their listeners, which recompute the invoice amount
        // and custom price from the current fields. The loaded amounts are written again at the
        // end to replace those computed values.
        mCheckBoxInvoice.setChecked(invoice);
        mCheckBoxCustomPrice.setChecked(customPrice);
        if(timeCode.mIsRegistrationTypeQuantity)
            mETQuantity.setText(quantityStr);
        else{
            // Time-based rows store their quantity in minutes: 135 becomes 2 h 15 min, the reverse
            // of getQuantity.
            int hours = (int) Math.floor(row.mQuantity / 60.0);
            int minutes = (int) row.mQuantity - hours * 60;
            mETQuantity.setTime(hours, minutes);
        }
        updateCustomPrice();
        updateVisibilityEnableDisable();
        mETAmountIncVat.setText(amountIncVatStr); // Must be the last step, updateVisibilityEnableDisable might update the expense amount inc. vat.
        // Written after the checkbox and visibility updates for the same reason as the amount
        // above. The invoice amount those updates compute would otherwise replace the saved one.
        mETAmountInvoice.setText(amountInvoiceStr);
    }

    private void setOnClickListeners(){
        // The picker opens only after the time codes have loaded. An empty list makes the button
        // do nothing.
        mBtnTimeCode.setListener(() -> {
            if(mTimeCodes != null && mTimeCodes.size() > 0){
                CharSequence[] items = new CharSequence[mTimeCodes.size()];
                for(int i = 0; i < mTimeCodes.size(); i++)
                    items[i] = mTimeCodes.get(i).mName;

                AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseActivity.this);
                builder.setTitle(getString(R.string.orderdetails_expense_timecode));
                builder.setItems(items, (dialog, item) -> {
                    AdditionDeductionTimeCode selectedTimeCode = mTimeCodes.get(item);
                    // For an order-linked code with an invoice product, the product price is
                    // fetched before the code is selected. GetExpenseProductPrice marks the code
                    // as fetched, so picking the same code again selects it directly.
                    if(mOrderId > 0 && selectedTimeCode.mHasInvoiceProduct && !selectedTimeCode.mHasFetchedProductPrice)
                        new GetExpenseProductPrice(mOrderId, selectedTimeCode).executeWithFreshToken(ExpenseActivity.this);
                    else
                        setTimeCode(selectedTimeCode);
                });
                builder.create().show();
            }
        });

        // The date pickers do nothing until a time code is chosen. They start at the field's
        // current date, or today when the field is empty or unreadable.
        mBtnFromDate.setListener(() -> {
            if(mSelectedTimeCode == null)
                return;
            Date currentDate = DateUtil.parseDateStringToDate(this, mBtnFromDate.getDateStrInWSFormat());
            if(currentDate == null)
                currentDate = new Date();
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(currentDate);
            DeviceDatePicker dialog = new DeviceDatePicker(this, (selectedYear, selectedMonth, selectedDay) -> {
                GregorianCalendar c1 = new GregorianCalendar();
                // set(year, month, day) leaves the hour and minute fields of the new calendar at
                // the current time of day.
                c1.set(selectedYear, selectedMonth, selectedDay);
                Date selectedDate = c1.getTime();
                mBtnFromDate.setDayDate(ExpenseActivity.this, selectedDate);
                // A changed date can change the quantity of an allowance. For other types this
                // call does nothing.
                updateQuantityFromDates();
            },
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        mBtnToDate.setListener(() -> {
            if(mSelectedTimeCode == null)
                return;
            Date currentDate = (DateUtil.parseDateStringToDate(this, mBtnToDate.getDateStrInWSFormat()));
            if(currentDate == null)
                currentDate = new Date();
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(currentDate);
            DeviceDatePicker dialog = new DeviceDatePicker(this, (selectedYear, selectedMonth, selectedDay) -> {
                GregorianCalendar c1 = new GregorianCalendar();
                c1.set(selectedYear, selectedMonth, selectedDay);
                Date selectedDate = c1.getTime();
                mBtnToDate.setDayDate(ExpenseActivity.this, selectedDate);
                updateQuantityFromDates();
            },
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        // The time pickers start from the field's time, or 00:00 when it cannot be read.
        mBtnFromTime.setListener(() -> {
            if(mSelectedTimeCode == null)
                return;
            int minutes = 0, hours = 0;
            try{
                minutes = mBtnFromTime.getMinutesWithException();
                hours = mBtnFromTime.getHoursWithException();
            } catch(Exception ex){ // Minutes and hours go to 0, 0.
                minutes = 0;
            }
            DeviceTimePicker tpd = new DeviceTimePicker(this, (hour, minute) -> {
                mBtnFromTime.setTime(hour, minute);
            }, hours, minutes);
            tpd.show();
        });

        mBtnToTime.setListener(() -> {
            if(mSelectedTimeCode == null)
                return;
            int minutes = 0, hours = 0;
            try{
                minutes = mBtnToTime.getMinutesWithException();
                hours = mBtnToTime.getHoursWithException();
            } catch(Exception ex){ // Minutes and hours go to 0, 0.
                minutes = 0;
            }
            DeviceTimePicker tpd = new DeviceTimePicker(this, (hour, minute) -> {
                mBtnToTime.setTime(hour, minute);
            }, hours, minutes);
            tpd.show();
        });

        // Visibility is updated first, so the price field's enabled state follows the checkbox.
        // updateCustomPrice then fills or blanks the price.
        mCheckBoxCustomPrice.setOnCheckedChangeListener((compoundButton, b) -> {
            if(mSelectedTimeCode != null){
                updateVisibilityEnableDisable();
                updateCustomPrice();
            }
        });

        // Checking the invoice box enables the invoice amount field and computes the amount.
        // Unchecking it resets the amount to zero.
        mCheckBoxInvoice.setOnCheckedChangeListener((compoundButton, b) -> {
            if(mSelectedTimeCode != null){
                updateVisibilityEnableDisable();
                updateAmountInvoice();
            }
        });

        // The VAT field only feeds the invoice amount, through setAmountInvoice's subtraction.
        mETVat.setTextInputTextChangeListener(text -> {
            if(mSelectedTimeCode != null)
                updateAmountInvoice();
        });

        mETCustomPrice.setTextInputTextChangeListener(text -> {
            if(mSelectedTimeCode != null){
                updateAmountInc();
                updateAmountInvoice();
            }
        });

        // Both amounts depend on the quantity, so any edit recomputes both.
        mETQuantity.setTextInputTextChangeListener(text -> {
            if(mSelectedTimeCode != null){
                updateAmountInc();
                updateAmountInvoice();
            }
        });

        // Removes the error mark that the save button sets when a mandatory comment is missing.
        mETInternalComment.setTextInputTextChangeListener(new v4_UserInput.TextInputTextChangeListener(){
            @Override public void textChanged(String text){
                mETInternalComment.setError(false);
            }
        });

        // Checks the required fields in a fixed order, and the first empty visible one stops the
        // save. Hidden rows are never required. The custom price is required only while its box is
        // checked.
        mBtnSave.setListener(() -> {
            String errorStr = null; // Will become a string if any error occur.
            if(mSelectedTimeCode == null)
                errorStr = getString(R.string.generic_enter_all_fields);
            if(errorStr == null && mBtnFromDate.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mBtnFromDate.getText()))
                errorStr = getString(R.string.generic_enter_all_fields);
            if(errorStr == null && mBtnToDate.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mBtnToDate.getText()))
                errorStr = getString(R.string.generic_enter_all_fields);
            if(errorStr == null && mBtnFromTime.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mBtnFromTime.getText()))
                errorStr = getString(R.string.generic_enter_all_fields);
            if(errorStr == null && mBtnToTime.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mBtnToTime.getText()))
                errorStr = getString(R.string.generic_enter_all_fields);
            if(errorStr == null && mETQuantity.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mETQuantity.getText()))
                errorStr = getString(R.string.generic_enter_all_fields);
            if(errorStr == null && mETVat.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mETVat.getText()))
                errorStr = getString(R.string.generic_enter_all_fields);
            if(errorStr == null && mETAmountInvoice.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mETAmountInvoice.getText()))
                errorStr = getString(R.string.generic_enter_all_fields);
            if(errorStr == null && mETCustomPrice.getVisibility() == View.VISIBLE && mCheckBoxCustomPrice.isChecked() && TextUtils.isEmpty(mETCustomPrice.getText()))
                errorStr = getString(R.string.generic_enter_all_fields);

            // Each value is read only from a visible row. Hidden rows send 0, an empty string,
            // false or the fixed date string. Any parse failure is caught below and reported as
            // unreadable values.
            if(errorStr == null){ // No errors so far, try writing data to variables, then saving it.
                try{
                    String fromStr = getDateTimeStrFromDateBtn(mBtnFromDate);
                    String fromTimeStr = getDateTimeStrFromHHmmBtn(mBtnFromTime);

                    // Types with a single date have no visible to date, so the from date is sent
                    // as both from and to.
                    String toStr = getDateTimeStrFromDateBtn(mBtnToDate.getVisibility() == View.VISIBLE ? mBtnToDate : mBtnFromDate);
                    String toTimeStr = getDateTimeStrFromHHmmBtn(mBtnToTime);

                    double quantity = mETQuantity.getVisibility() == View.VISIBLE ? getQuantity() : 0.0;
                    boolean specUnitPrice = mLLCheckBoxCustomPrice.getVisibility() == View.VISIBLE && mCheckBoxCustomPrice.isChecked();
                    double unitPrice = mETCustomPrice.getVisibility() == View.VISIBLE && mCheckBoxCustomPrice.isChecked() ? Utility.stringToDouble(mETCustomPrice.getText()) : 0.0;
                    double amount = mETAmountIncVat.getVisibility() == View.VISIBLE ? Utility.stringToDouble(mETAmountIncVat.getText()) : 0.0;
                    double vat = mETVat.getVisibility() == View.VISIBLE ? Utility.stringToDouble(mETVat.getText()) : 0.0;
                    double invoiceAmount = mETAmountInvoice.getVisibility() == View.VISIBLE ? Utility.stringToDouble(mETAmountInvoice.getText()) : 0.0;
                    String comment = mETInternalComment.getVisibility() == View.VISIBLE ? mETInternalComment.getText() : "";
                    String eComment = mETExternalComment.getVisibility() == View.VISIBLE ? mETExternalComment.getText() : "";
                    boolean invoice = mLLCheckBoxInvoice.getVisibility() == View.VISIBLE && mCheckBoxInvoice.isChecked();

                    // A missing mandatory comment is checked after all values are read. It marks
                    // the comment field and shows a dialog instead of a toast.
                    if(mSelectedTimeCode.mCommentMandatory && TextUtils.isEmpty(comment)){
                        mETInternalComment.setError(true);
                        Utility.showOkAlertDialog(this, "", getString(R.string.generic_comment_mandatory));
                        return;
                    }

                    // While a save is running, another tap returns quietly. The values read here
                    // are copied into the task, so later edits do not change what is sent.
                    if(!mSavingExpense){
                        mSavingExpense = true;
                        new SaveExpenseValidation(
                                fromStr,
                                toStr,
                                fromTimeStr,
                                toTimeStr,
                                quantity,
                                specUnitPrice,
                                unitPrice,
                                amount,
                                vat,
                                invoiceAmount,
                                comment,
                                eComment,
                                invoice
                                ).executeWithFreshToken(this);
                    }
                    return;
                } catch(Exception ex){
                    errorStr = getString(R.string.generic_failed_read_values);
                }
            }

            if(errorStr != null)
                Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();
        });

        mIVAddAttachments.setOnClickListener(v -> {
            selectImageToAttach();
        });
    }

    /**
     * Time codes send minutes: 2 h 15 min gives 2 × 60 + 15 = 135. Quantity codes send the typed
     * number.
     */
    private double getQuantity() throws Exception{
        if(!mSelectedTimeCode.mIsRegistrationTypeQuantity) // Time
            return (double)mETQuantity.getHoursWithException() * 60.0 + (double)mETQuantity.getMinutesWithException();
        else // Quantity
            return Utility.stringToDouble(mETQuantity.getText());
    }

    /**
     * A hidden date row sends the fixed value "1900-01-01T00:00:00" instead of reading the button.
     */
    private String getDateTimeStrFromDateBtn(v4_UserInput btnDate) throws Exception{
        if(btnDate.getVisibility() == View.VISIBLE)
            return btnDate.getDateStrInWSFormat();
        else
            return "1900-01-01T00:00:00";
    }

    /**
     * A visible time row is turned into a date-time string with zero seconds by DateUtil. A hidden
     * one sends the same fixed string as a hidden date.
     */
    private String getDateTimeStrFromHHmmBtn(v4_UserInput btnTime) throws Exception{
        if(btnTime.getVisibility() == View.VISIBLE)
            return DateUtil.dateTimeFromHoursMinutesSeconds(btnTime.getHoursWithException(), btnTime.getMinutesWithException(), 0);
        else
            return "1900-01-01T00:00:00";
    }

    /**
     * Accepts exactly the five TYPE_ constants. Both setTimeCode and setDataFromExpenseRow use it.
     */
    private boolean isSupportedExpenseType(AdditionDeductionTimeCode timeCode){
        return (timeCode.mExpenseType == TYPE_EXPENSE ||
                timeCode.mExpenseType == TYPE_MILEAGE ||
                timeCode.mExpenseType == TYPE_ALLOWANCE_DOMESTIC ||
                timeCode.mExpenseType == TYPE_ALLOWANCE_ABROAD ||
                timeCode.mExpenseType == TYPE_TRAVELLING_TIME);
    }

    /**
     * Selecting the already-selected code returns at once, so the entered values stay. Otherwise
     * the quantity picker is removed, the form is rebuilt for the new code, and defaults are
     * filled in. Null clears the selection and resets the lock flags to their state at start-up.
     */
    private void setTimeCode(AdditionDeductionTimeCode timeCode){
        if(mSelectedTimeCode != null && timeCode != null && mSelectedTimeCode.mTimeCodeId == timeCode.mTimeCodeId)
            return;
        mETCustomPrice.setHint(getString(R.string.expense_price_fetch));
        mETQuantity.setListener(null);
        mETQuantity.setShowOptions(false);
        mSelectedTimeCode = timeCode;
        // An unsupported code is replaced by null with a toast, so the rest of the method runs the
        // no-selection branch.
        if(mSelectedTimeCode != null && !isSupportedExpenseType(mSelectedTimeCode)){
            mSelectedTimeCode = null;
            Toast.makeText(this, R.string.expense_not_supported, Toast.LENGTH_LONG).show();
        }
        updateVisibilityEnableDisable();
        if(mSelectedTimeCode != null){
            mBtnTimeCode.setText(mSelectedTimeCode.mName);
            // The amounts are computed before the defaults below are written. Later checkbox
            // changes fire their listeners and recompute the amounts.
            updateAmountInc();
            updateAmountInvoice();
            updateCustomPrice();

            switch(mSelectedTimeCode.mExpenseType){
                case TYPE_MILEAGE:
                case TYPE_TRAVELLING_TIME:
                    mBtnFromDate.setHint(getString(R.string.expense_date));
                    // An order-linked expense starts with invoicing checked, and an expense
                    // without an order starts unchecked.
                    if(mOrderId > 0)
                        mCheckBoxInvoice.setChecked(true);
                    else
                        mCheckBoxInvoice.setChecked(false);
                    break;

                case TYPE_ALLOWANCE_DOMESTIC:
                case TYPE_ALLOWANCE_ABROAD:
                    mBtnFromDate.setHint(getString(R.string.expense_from_date));
                    if(mOrderId > 0)
                        mCheckBoxInvoice.setChecked(true);
                    else
                        mCheckBoxInvoice.setChecked(false);
                    break;
            }

            // Plain expenses always start with a custom price, today's date when no date is set,
            // and zero VAT when the field is empty.
            if(mSelectedTimeCode.mExpenseType == TYPE_EXPENSE){
                mBtnFromDate.setHint(getString(R.string.expense_date));
                mCheckBoxCustomPrice.setChecked(true);
                if(mOrderId > 0)
                    mCheckBoxInvoice.setChecked(true);
                else
                    mCheckBoxInvoice.setChecked(false);
                if(mBtnFromDate.getText().length() == 0)
                    mBtnFromDate.setDayDate(ExpenseActivity.this, new Date());
                if(mETVat.getText().length() == 0)
                    try{
                        mETVat.setText(Utility.doubleToStringTwoDecimals(0.0));
                    } catch (Exception e) {
                        mETVat.setText("");
                    }
            }

            if(mSelectedTimeCode.mIsRegistrationTypeQuantity){
                mETQuantity.setHint(getString(R.string.expense_quantity));
                switch(mSelectedTimeCode.mExpenseType){
                    case TYPE_ALLOWANCE_DOMESTIC:
                    case TYPE_ALLOWANCE_ABROAD:
                        // Allowances take their quantity from the dates once both are set, and 0
                        // otherwise.
                        if(TextUtils.isEmpty(mBtnFromDate.getText()) || TextUtils.isEmpty(mBtnToDate.getText())) // Dates not set yet.
                            mETQuantity.setText(Utility.doubleToStringTwoDecimalsGrouped(0.0));
                        else
                            updateQuantityFromDates();
                        break;

                    // An empty, zero or unreadable expense quantity becomes 1.00. A valid non-zero
                    // value is kept.
                    case TYPE_EXPENSE:
                        if(TextUtils.isEmpty(mETQuantity.getText()))
                            try{
                                mETQuantity.setText(Utility.doubleToStringTwoDecimals(1.0));
                            } catch(Exception ex){
                                mETQuantity.setText("");
                            }
                        else
                            try{
                                if(Utility.stringToDouble(mETQuantity.getText()) == 0.0)
                                    mETQuantity.setText(Utility.doubleToStringTwoDecimals(1.0));
                            } catch(Exception ex){
                                try{
                                    mETQuantity.setText(Utility.doubleToStringTwoDecimals(1.0));
                                } catch(Exception ex2){
                                    mETQuantity.setText("");
                                }
                            }
                        break;

                    case TYPE_MILEAGE:
                    case TYPE_TRAVELLING_TIME:
                        // The parse only tests the current text. Readable text is kept, and
                        // unreadable text is replaced by zero.
                        try{
                            Utility.stringToDouble(mETQuantity.getText());
                        } catch(Exception ex){
                            try{
                                mETQuantity.setText(Utility.doubleToStringTwoDecimals(0.0));
                            } catch(Exception ex2){
                                mETQuantity.setText("");
                            }
                        }
                        break;
                }
            }
            else{
                mETQuantity.setHint(getString(R.string.expense_time));
                switch(mSelectedTimeCode.mExpenseType){
                    case TYPE_ALLOWANCE_DOMESTIC:
                    case TYPE_ALLOWANCE_ABROAD:
                        if(TextUtils.isEmpty(mBtnFromDate.getText()) || TextUtils.isEmpty(mBtnToDate.getText())) // Dates not set yet.
                            mETQuantity.setTime(0, 0);
                        else
                            updateQuantityFromDates();
                        break;

                    case TYPE_MILEAGE:
                    case TYPE_EXPENSE:
                    case TYPE_TRAVELLING_TIME:
                        // For time-based codes an empty or unreadable hours-and-minutes value is
                        // reset to 0:00.
                        if(TextUtils.isEmpty(mETQuantity.getText()))
                            mETQuantity.setTime(0, 0);
                        else
                            try{
                                mETQuantity.getMinutesWithException();
                                mETQuantity.getHoursWithException();
                            } catch(Exception ex){
                                mETQuantity.setTime(0, 0);
                            }
                        break;
                }
                // Only time-based codes get the hours-and-minutes picker on the quantity field.
                // Cancelling the picker leaves the value unchanged.
                mETQuantity.setShowOptions(true);
                mETQuantity.setListener(() -> {
                    int minutes = 0, hours = 0;
                    try{
                        minutes = mETQuantity.getMinutesWithException();
                        hours = mETQuantity.getHoursWithException();
                    } catch(Exception ex){ // Minutes and hours go to 0, 0.
                        minutes = 0;
                    }
                    DialogUtil.displayHoursMinutesPicker(this, hours, minutes, new DialogUtil.HoursMinutesListener(){
                        @Override public void updateValues(int hours, int minutes){
                            mETQuantity.setTime(hours, minutes);
                        }

                        @Override public void cancel(){}
                    });
                });
            }
        }
        else{
            // The lock flags return to their start-up state, so a later selection is not blocked
            // by a row that was loaded earlier.
            mBtnTimeCode.setText("");
            mLocked = !mEdit;
            mAttested = false;
        }
    }

    /**
     * Loads the time codes available to the current user, role and company, as stored in the Data
     * singleton. The list must be loaded before any row can be shown, because
     * setDataFromExpenseRow looks codes up in it.
     */
    private class GetAdditionDeductionTimeCodes extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>{
        private CustomDialog mProgress;

        @Override protected void onPreExecute(){
            mProgress = Utility.createProgressDialog(ExpenseActivity.this, "", false, false);
            mProgress.show();
        }

        @Override protected NetComResponse doInBackground(Integer... id1){
            return new NetCom(ExpenseActivity.this).getAdditionDeductionTimeCodes(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override protected void onPostExecute(NetComResponse response){
            if(mDestroyed) return;
            mProgress.dismiss();
            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
                // The response object is cast to the time code list without a check.
                mTimeCodes = (ArrayList<AdditionDeductionTimeCode>) response.mResponseObject;
                // An existing row is loaded next. For a new row the form is shown with no time
                // code selected.
                if(mExpenseId != 0) // Get info about an existing expense.
                    new GetExpense().executeWithFreshToken(ExpenseActivity.this);
                else{ // Fill with default values and show main scroll view.
                    mRootLayout.setVisibility(View.VISIBLE);
                    setTimeCode(null);
                }
            }
            else
                if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(ExpenseActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(ExpenseActivity.this);
                else if(!response.mResponseText.equals(""))
                    Toast.makeText(ExpenseActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ExpenseActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the invoice product price for one time code on the current order. It stores the
     * price on that same object in mTimeCodes, so the lookup runs once per code.
     */
    private class GetExpenseProductPrice extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>{
        private CustomDialog mProgress;
        /**
         * Holds the first constructor argument, which the time code picker passes as mOrderId.
         */
        private int mInvoiceId;
        private AdditionDeductionTimeCode mTimeCode;

        GetExpenseProductPrice(int invoiceId, AdditionDeductionTimeCode timeCode){
            mInvoiceId = invoiceId;
            mTimeCode = timeCode;
        }

        @Override protected void onPreExecute(){
            mProgress = Utility.createProgressDialog(ExpenseActivity.this, false, false);
            mProgress.show();
        }

        @Override protected NetComResponse doInBackground(Integer... params){
            return new NetCom(ExpenseActivity.this).getExpenseProductPrice(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mInvoiceId, mTimeCode.mTimeCodeId);
        }

        @Override protected void onPostExecute(NetComResponse response){
            if(mDestroyed) return;
            mProgress.dismiss();
            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
                ValueResult productPriceResult = (ValueResult)response.mResponseObject;
                mTimeCode.mHasFetchedProductPrice = true;
                mTimeCode.mProductPrice = productPriceResult.mDecimalValue;
                // The code is selected only after its price has arrived. If the fetch fails, the
                // previous selection stays.
                setTimeCode(mTimeCode);
            }
            else
                if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(ExpenseActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(ExpenseActivity.this);
                else if(!response.mResponseText.equals(""))
                    Toast.makeText(ExpenseActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ExpenseActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the collected values to the server for validation before the real save. The time code
     * and expense id are read from the activity when the background call runs. The remaining
     * values come from this task's fields.
     */
    private class SaveExpenseValidation extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>{
        private CustomDialog mProgress;
        private String mFrom, mTo, mStartTime, mStopTime;
        private double mQuantity, mUnitPrice, mAmount, mVat, mInvoiceAmount;
        private boolean mSpecifiedUnitPrice;
        private String mInternalComment, mExternalComment;
        private boolean mTransferToInvoice;

        SaveExpenseValidation(String from, String to, String startTime, String stopTime, double quantity, boolean specifiedUnitPrice, double unitPrice,
                                       double amount, double vat, double invoiceAmount, String internalComment, String externalComment, boolean transferToInvoice){
            mFrom = from;
            mTo = to;
            mStartTime = startTime;
            mStopTime = stopTime;
            mQuantity = quantity;
            mSpecifiedUnitPrice = specifiedUnitPrice;
            mUnitPrice = unitPrice;
            mAmount = amount;
            mVat = vat;
            mInvoiceAmount = invoiceAmount;
            mInternalComment = internalComment;
            mExternalComment = externalComment;
            mTransferToInvoice = transferToInvoice;
        }

        @Override protected void onPreExecute(){
            mProgress = Utility.createProgressDialog(ExpenseActivity.this, "", false, false);
            mProgress.show();
        }

        @Override protected NetComResponse doInBackground(Integer... params){
            return new NetCom(ExpenseActivity.this).saveExpenseValidation(
                    Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId,
                    mOrderId,
                    mSelectedTimeCode.mExpenseType,
                    mExpenseId,
                    mSelectedTimeCode.mTimeCodeId,
                    mFrom,
                    mTo,
                    mStartTime,
                    mStopTime,
                    mQuantity,
                    mSpecifiedUnitPrice,
                    mUnitPrice,
                    mAmount,
                    mVat,
                    mInvoiceAmount,
                    mInternalComment,
                    mExternalComment,
                    mTransferToInvoice
            );
        }

        @Override protected void onPostExecute(NetComResponse response){
            if(mDestroyed) return;
            // Cleared first, so every non-saving outcome, including a cancelled override dialog,
            // lets the user press save again.
            mSavingExpense = false;
            mProgress.dismiss();
            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
                MessageBox messageBox = (MessageBox)response.mResponseObject;
                // A non-empty error message blocks the save. The dialog only reports it.
                if(!messageBox.mErrorMessage.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseActivity.this);
                    builder.setTitle(messageBox.mTitle);
                    builder.setMessage(messageBox.mErrorMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
                    });
                    builder.show();
                }
                else if(messageBox.mSuccess){
                    // Validation passed, so the same values go straight to SaveExpense and the
                    // flag is set again for that request.
                    mSavingExpense = true;
                    new SaveExpense(
                            mFrom,
                            mTo,
                            mStartTime,
                            mStopTime,
                            mQuantity,
                            mSpecifiedUnitPrice,
                            mUnitPrice,
                            mAmount,
                            mVat,
                            mInvoiceAmount,
                            mInternalComment,
                            mExternalComment,
                            mTransferToInvoice
                    ).executeWithFreshToken(ExpenseActivity.this);
                }
                else{
                    // The server returned a warning. If mCanOverride is set, OK saves anyway.
                    // Otherwise the message is only shown.
                    if(messageBox.mCanOverride){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseActivity.this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        builder.setPositiveButton(getString(R.string.generic_ok), (dialog, which) -> {
                            mSavingExpense = true;
                            new SaveExpense(
                                    mFrom,
                                    mTo,
                                    mStartTime,
                                    mStopTime,
                                    mQuantity,
                                    mSpecifiedUnitPrice,
                                    mUnitPrice,
                                    mAmount,
                                    mVat,
                                    mInvoiceAmount,
                                    mInternalComment,
                                    mExternalComment,
                                    mTransferToInvoice
                            ).executeWithFreshToken(ExpenseActivity.this);
                        });
                        builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, which) -> {
                        });
                        builder.show();
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseActivity.this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
                        });
                        builder.show();
                    }
                }
            }
            else
                if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(ExpenseActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(ExpenseActivity.this);
                else if(!response.mResponseText.equals(""))
                    Toast.makeText(ExpenseActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ExpenseActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the row with the validated values. The server returns the row id, and the attachments
     * must be uploaded against that id.
     */
    private class SaveExpense extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>{
        private CustomDialog mProgress;
        private String mFrom, mTo, mStartTime, mStopTime;
        private double mQuantity, mUnitPrice, mAmount, mVat, mInvoiceAmount;
        private boolean mSpecifiedUnitPrice;
        private String mInternalComment, mExternalComment;
        private boolean mTransferToInvoice;

        SaveExpense(String from, String to, String startTime, String stopTime, double quantity, boolean specifiedUnitPrice, double unitPrice,
                    double amount, double vat, double invoiceAmount, String internalComment, String externalComment, boolean transferToInvoice){
            mFrom = from;
            mTo = to;
            mStartTime = startTime;
            mStopTime = stopTime;
            mQuantity = quantity;
            mSpecifiedUnitPrice = specifiedUnitPrice;
            mUnitPrice = unitPrice;
            mAmount = amount;
            mVat = vat;
            mInvoiceAmount = invoiceAmount;
            mInternalComment = internalComment;
            mExternalComment = externalComment;
            mTransferToInvoice = transferToInvoice;
        }

        @Override protected void onPreExecute(){
            mProgress = Utility.createProgressDialog(ExpenseActivity.this, "", false, false);
            mProgress.show();
        }

        @Override protected NetComResponse doInBackground(Integer... params){
            return new NetCom(ExpenseActivity.this).saveExpense(
                    Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId,
                    mOrderId ,
                    mSelectedTimeCode.mExpenseType,
                    mExpenseId,
                    mSelectedTimeCode.mTimeCodeId,
                    mFrom,
                    mTo,
                    mStartTime,
                    mStopTime,
                    mQuantity,
                    mSpecifiedUnitPrice,
                    mUnitPrice,
                    mAmount,
                    mVat,
                    mInvoiceAmount,
                    mInternalComment,
                    mExternalComment,
                    mTransferToInvoice
            );
        }

        @Override protected void onPostExecute(NetComResponse response){
            if(mDestroyed) return;
            mProgress.dismiss();
            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
                // Only a positive id counts as success. Any other value shows a generic error and
                // the activity stays open.
                if(response.mResponseObject != null && (int)response.mResponseObject > 0){
                    mExpenseId = (int)response.mResponseObject;
                    // Pending attachment changes are uploaded against the saved id with the same
                    // fixed numbers used when loading. Only after that callback does the activity
                    // return RESULT_OK and finish.
                    mDocumentsView.updateAttachmentsOnServer(() -> {
                        setResult(RESULT_OK);
                        finish();
                    }, mExpenseId, 59, 150);
                }
                else
                    Toast.makeText(ExpenseActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
            else
                if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(ExpenseActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(ExpenseActivity.this);
                else if(!response.mResponseText.equals(""))
                    Toast.makeText(ExpenseActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ExpenseActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
            // Reached on every outcome, including success, whose finish happens later in the
            // attachment callback.
            mSavingExpense = false;
        }
    }

    /**
     * Loads the saved row for mExpenseId on mOrderId. It runs only after the time codes have
     * loaded.
     */
    private class GetExpense extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>{
        private CustomDialog mProgress;

        @Override protected void onPreExecute(){
            mProgress = Utility.createProgressDialog(ExpenseActivity.this, "", false, false);
            mProgress.show();
        }

        @Override protected NetComResponse doInBackground(Integer... id1){
            return new NetCom(ExpenseActivity.this).getExpense(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, mExpenseId);
        }

        @Override protected void onPostExecute(NetComResponse response){
            if(mDestroyed) return;
            mProgress.dismiss();
            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
                mRootLayout.setVisibility(View.VISIBLE);
                // Resetting first means the time code from the row is applied fresh and does not
                // hit setTimeCode's same-id early return.
                setTimeCode(null);
                ExpenseRow selectedExpense = (ExpenseRow)response.mResponseObject;
                setDataFromExpenseRow(selectedExpense, true); // Will set all fields and time code.
            }
            else
                if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                    Toast.makeText(ExpenseActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                    Utility.openLoginSelection(ExpenseActivity.this);
                else if(!response.mResponseText.equals(""))
                    Toast.makeText(ExpenseActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ExpenseActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the image to the documents view as a local, not yet uploaded attachment. A null URI
     * shows a capture-failed toast.
     */
    private void addLocalImage(Uri imageUri){
        if(imageUri != null)
            mDocumentsView.addLocalImage(ExpenseActivity.this, imageUri);
        else
            Toast.makeText(ExpenseActivity.this, R.string.orderdetails_failedcapture, Toast.LENGTH_LONG).show();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled pickers and cancelled captures return another result code and are ignored.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_GALLERY){
                try{
                    // A null result intent throws here and is reported as a failed image load.
                    addLocalImage(intent.getData());
                } catch(Exception Ex){ // No image was selected on gallery.
                    Toast.makeText(ExpenseActivity.this, R.string.orderdetails_failedloadimage, Toast.LENGTH_LONG).show();
                }
            }
            else if(requestCode == REQUEST_CODE_CAMERA){
                try{
                    // The captured file is copied into the shared image store. Its content URI
                    // string becomes the attachment. If insertImage returns null, Uri.parse throws
                    // and the catch reports the failure.
                    addLocalImage(Uri.parse(android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), mNewLocalImageFile.getAbsolutePath(), null, null)));
                } catch(Exception ex){ // No image was taken.
                    Toast.makeText(ExpenseActivity.this, R.string.orderdetails_failedloadimage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back asks for confirmation only when the documents view holds attachment changes that
        // have not been uploaded. Returning true consumes the key, so the activity stays open
        // unless OK is pressed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mDocumentsView.hasChanges()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.expense_changes_attachments_warning));
                builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> {
                    finish();
                });
                builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, id) -> {
                });
                builder.create().show();
                return true;
            }
            else
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
