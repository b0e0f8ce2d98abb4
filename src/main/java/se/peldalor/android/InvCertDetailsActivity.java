/*
 * Shows one supplier invoice that awaits the user's attest and lets the user answer it, change its
 * accounting and cost transfers, and open its attachments. onCreate draws the header from the
 * passed AttestInvoice, wires the buttons and keeps the workflow-dependent controls hidden or
 * disabled. onResume then starts GetSupplierInvoiceAttestWorkFlowView; on success it stores
 * mDetails, calls populateDetails and chains into GetSupplierInvoiceCostTransfers. mDetails is the
 * shared state every action reads, so each button checks it for null first. Screens started
 * through mChangedResultLauncher cause a reload when they return RESULT_OK, and a saved answer
 * closes the activity.
 */
package se.peldalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.HashMap;
import java.util.List;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.AttestInvoice;
import se.peldalor.android.objects.AttestInvoiceAccountingRow;
import se.peldalor.android.objects.AttestInvoiceDetails;
import se.peldalor.android.objects.DataFlutter;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.SupplierInvoiceCostTransferRow;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Details of one supplier invoice waiting for the user's attest, opened from InvCertActivity with
 * the extras InvoiceId and AttestInvoice. The header comes from the passed invoice; the workflow
 * view (accounting rows, totals, image, e-invoice, payment block, permissions) and the cost
 * transfers are fetched. From here the user attests yes or no with a comment, blocks payment
 * (Flutter page), edits an accounting row (InvCertAccounting), adds or edits a cost transfer
 * (InvConnectOrderProject), and opens the e-invoice (FInvoiceActivity) or the invoice image.
 */
public class InvCertDetailsActivity extends GarleLiaActivity {

    /**
     * Every request is addressed by this id. The id comes from the intent extras and is never
     * changed afterwards.
     */
    private int mInvoiceId;
    /**
     * Used only for the header drawn in onCreate. Everything fetched lives in mDetails.
     */
    private AttestInvoice mInvoice;
    /**
     * Null until the first successful workflow fetch, which is why onResume uses it to decide
     * whether to load and every listener returns early without it.
     */
    private AttestInvoiceDetails mDetails;

    /**
     * Set when the image was opened in another app, so the downloaded copy is removed on return.
     */
    private boolean mCleanupFiles;

    private BaseTextView mPaymentBlockedText;
    private v4_ActionButton mImageBtn;
    private v4_ActionButton mFInvoiceBtn;
    private v4_ActionButton mBlockPaymentBtn;
    private LinearLayout mAccountingRowsRoot;
    private BaseTextView mTotals;
    private LinearLayout mCostTransfersRoot;
    private v4_ActionButton mAddCostTransferBtn;
    private v4_UserInput mCommentInput;
    private v4_ActionButton mAttestYesBtn;
    private v4_ActionButton mAttestNoBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_invcertdetails);
        setChildContext(this);
        setToolbarTitle(getString(R.string.invcert_title));

        Bundle extras = getIntent().getExtras();
        // Without an invoice id nothing can be fetched. The screen closes, and the return skips
        // the rest of onCreate, so no views are looked up or wired.
        if (extras == null || !extras.containsKey("InvoiceId")) {
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mInvoiceId = extras.getInt("InvoiceId");
        // When no invoice is passed, an empty AttestInvoice is used so the header code below can
        // read its fields without null checks.
        mInvoice = (AttestInvoice) extras.getSerializable("AttestInvoice");
        if (mInvoice == null) {
            mInvoice = new AttestInvoice();
        }

        mPaymentBlockedText = findViewById(R.id.invcertdetails_paymentblocked);
        mImageBtn = findViewById(R.id.invcertdetails_image);
        mFInvoiceBtn = findViewById(R.id.invcertdetails_finvoice);
        mBlockPaymentBtn = findViewById(R.id.invcertdetails_blockpayment);
        mAccountingRowsRoot = findViewById(R.id.invcertdetails_accountingrows);
        mTotals = findViewById(R.id.invcertdetails_totals);
        mCostTransfersRoot = findViewById(R.id.invcertdetails_costtransfers);
        mAddCostTransferBtn = findViewById(R.id.invcertdetails_add_costtransfer);
        mCommentInput = findViewById(R.id.invcertdetails_comment);
        mAttestYesBtn = findViewById(R.id.invcertdetails_attest_yes);
        mAttestNoBtn = findViewById(R.id.invcertdetails_attest_no);

        // The header is drawn from the invoice passed by the list, so it shows before any fetch.
        ((BaseTextView) findViewById(R.id.invcertdetails_supplier)).setText(mInvoice.mSupplier);
        ((BaseTextView) findViewById(R.id.invcertdetails_invoicenr)).setText(getString(R.string.invcert_row_invoicenr) + ": " + mInvoice.mInvoiceNr);
        ((BaseTextView) findViewById(R.id.invcertdetails_text)).setText(getString(R.string.invcert_row_text) + ": " + mInvoice.mText);
        ((BaseTextView) findViewById(R.id.invcertdetails_currency)).setText(getString(R.string.invcert_row_currency) + ": " + mInvoice.mCurrency);
        BaseTextView amount = findViewById(R.id.invcertdetails_amount);
        // The amount arrives as a string. It is parsed and shown with two grouped decimals, and if
        // parsing or formatting throws, the raw string is shown as it came.
        try {
            amount.setText(getString(R.string.invcert_row_amount) + ": " + Utility.doubleToStringTwoDecimalsGrouped(Utility.stringToDouble(mInvoice.mAmount)));
        } catch (Exception e) {
            amount.setText(getString(R.string.invcert_row_amount) + ": " + mInvoice.mAmount);
        }
        ((BaseTextView) findViewById(R.id.invcertdetails_invoicedate)).setText(getString(R.string.invcert_row_invoicedate) + ": " + DateUtil.lDateFromDateStr(this, mInvoice.mInvoiceDate));
        ((BaseTextView) findViewById(R.id.invcertdetails_expirydate)).setText(getString(R.string.invcert_row_expirydate) + ": " + DateUtil.lDateFromDateStr(this, mInvoice.mExpiryDate));
        BaseTextView attestComments = findViewById(R.id.invcertdetails_attestcomments);
        // The attest comments line is hidden entirely rather than shown with an empty value.
        if (!TextUtils.isEmpty(mInvoice.mAttestComments)) {
            attestComments.setText(getString(R.string.invcert_row_attestcomments) + ": " + mInvoice.mAttestComments);
        } else {
            attestComments.setVisibility(View.GONE);
        }
        // The passed invoice carries no block comment, so only the bare label shows here until
        // populateDetails redraws it with the fetched comment.
        showPaymentBlocked(mInvoice.mPaymentBlocked, "");

        // Everything that needs the workflow view stays hidden or disabled until it has loaded.
        mImageBtn.setVisibility(View.GONE);
        mFInvoiceBtn.setVisibility(View.GONE);
        mAddCostTransferBtn.setVisibility(View.GONE);
        // Both answer buttons stay disabled until populateDetails enables them, because the answer
        // needs the workflow head and row ids that only mDetails holds.
        mAttestYesBtn.setEnabled(false);
        mAttestNoBtn.setEnabled(false);

        mAttestYesBtn.setListener(() -> saveAnswer(true));
        mAttestNoBtn.setListener(() -> saveAnswer(false));

        mBlockPaymentBtn.setListener(() -> {
            // The Flutter page reports a change through flutterUpdatedData, which sets
            // DataFlutter's updated flag; onResume then reloads the invoice.
            HashMap<String, String> params = new HashMap<>();
            params.put("InvoiceId", String.valueOf(mInvoiceId));
            goToFlutterRoute(InvCertDetailsActivity.this, Defines.FlutterRoute.INVOICE_BLOCK_PAYMENT, params, 0);
        });

        mFInvoiceBtn.setListener(() -> {
            if (mDetails == null) return;
            Intent intent = new Intent(InvCertDetailsActivity.this, FInvoiceActivity.class);
            // populateDetails shows this button only when mFInvoiceEdiEntryId is above zero, so
            // the id passed here is a positive one.
            intent.putExtra("fInvoiceEdiEntryId", mDetails.mFInvoiceEdiEntryId);
            startActivity(intent);
        });

        mImageBtn.setListener(() -> {
            if (mDetails == null) return;
            // FilesUtil opens the image. success reports whether another app actually opened the
            // file, and only then is the downloaded copy marked for removal in onResume. A cancel
            // does nothing.
            FilesUtil.openFile(InvCertDetailsActivity.this, new FilesUtil.FileUtilsListener() {
                @Override
                public void success(boolean fileOpened) {
                    mCleanupFiles = fileOpened;
                }

                @Override
                public void error(String message) {
                    Toast.makeText(InvCertDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void cancelled() {
                }
            }, mDetails.mImagePath, mDetails.mFileType, getString(R.string.modules_invcertdetails_image));
        });

        mAddCostTransferBtn.setListener(() -> {
            if (mDetails == null) return;
            // A new transfer starts as re-invoicing when linking to an order is allowed, otherwise
            // as connecting to a project; the user may switch only when both are allowed.
            Intent intent = new Intent(InvCertDetailsActivity.this, InvConnectOrderProject.class);
            intent.putExtra("InvoiceId", mInvoiceId);
            intent.putExtra("RecordType", mDetails.mAllowLinkToOrder ? InvConnectOrderProject.TYPE_REINVOICE : InvConnectOrderProject.TYPE_CONNECT_TO_PROJECT);
            // A new transfer passes 0 as the record id, while an existing row passes its own
            // mRecordId in populateCostTransfers.
            intent.putExtra("RecordId", 0);
            intent.putExtra("AllowChangeType", mDetails.mAllowLinkToOrder && mDetails.mAllowLinkToProject);
            mChangedResultLauncher.launch(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the files are removed, so the removal happens once per opened
        // file.
        if (mCleanupFiles) {
            mCleanupFiles = false;
            FilesUtil.removeAllFilesAndDirectory(this);
        }

        // Loaded the first time, and again after the Flutter payment block page changed it.
        if (mDetails == null || DataFlutter.getInstance().getDataUpdated()) {
            // The flag is cleared before the fetch starts, so one change on the Flutter page
            // causes one reload, not one per resume.
            DataFlutter.getInstance().setDataUpdated(false);
            new GetSupplierInvoiceAttestWorkFlowView().executeWithFreshToken(this);
        }
    }

    /**
     * Accounting and cost transfer screens return RESULT_OK after saving; the invoice is then
     * reloaded.
     */
    ActivityResultLauncher<Intent> mChangedResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Any other result, such as a cancel, leaves the shown data as it is. The launcher
                // is registered in a field initializer because androidx requires registration
                // before the activity is started.
                if (result.getResultCode() == RESULT_OK) {
                    new GetSupplierInvoiceAttestWorkFlowView().executeWithFreshToken(this);
                }
            }
    );

    /**
     * Example: blocked with the comment "disputed" shows the label followed by ": disputed", while
     * an empty comment shows the label alone. When not blocked, the text is cleared and the view
     * takes no space.
     */
    private void showPaymentBlocked(boolean blocked, String comment) {
        if (blocked) {
            String text = getString(R.string.modules_invcertdetails_paymentblocked);
            if (!TextUtils.isEmpty(comment)) {
                text += ": " + comment;
            }
            mPaymentBlockedText.setText(text);
            mPaymentBlockedText.setVisibility(View.VISIBLE);
        } else {
            mPaymentBlockedText.setText("");
            mPaymentBlockedText.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored until the details have loaded. The comment is trimmed before it is sent, and an
     * empty comment is sent as it is.
     */
    private void saveAnswer(boolean answer) {
        if (mDetails == null) return;
        new SaveAttestWorkFlowAnswer(answer, mCommentInput.getTextTrimmed()).executeWithFreshToken(this);
    }

    /**
     * Requires mDetails to be set. It can run several times during the activity's life, so both
     * row containers are emptied before their rows are added again.
     */
    private void populateDetails() {
        showPaymentBlocked(mDetails.mPaymentBlocked, mDetails.mPaymentBlockedComment);

        mImageBtn.setVisibility(TextUtils.isEmpty(mDetails.mImagePath) ? View.GONE : View.VISIBLE);
        // The e-invoice button needs a positive EDI entry id, the image button needs an image
        // path, and adding a cost transfer needs at least one of the two link permissions.
        mFInvoiceBtn.setVisibility(mDetails.mFInvoiceEdiEntryId > 0 ? View.VISIBLE : View.GONE);
        mAddCostTransferBtn.setVisibility(mDetails.mAllowLinkToOrder || mDetails.mAllowLinkToProject ? View.VISIBLE : View.GONE);
        mAttestYesBtn.setEnabled(true);
        mAttestNoBtn.setEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        mAccountingRowsRoot.removeAllViews();
        for (AttestInvoiceAccountingRow row : mDetails.mAccountingRows) {
            View rowView = inflater.inflate(R.layout.invcertdetails_row, mAccountingRowsRoot, false);
            ((BaseTextView) rowView.findViewById(R.id.invcertdetails_row_title)).setText(row.mDim1Nr + " " + row.mDim1Name);

            // Dimensions 2-6 are listed only when the company uses them (they have a caption) and
            // an account is set.
            StringBuilder dims = new StringBuilder();
            appendDim(dims, row.mDim2Caption, row.mDim2Nr, row.mDim2Name);
            appendDim(dims, row.mDim3Caption, row.mDim3Nr, row.mDim3Name);
            appendDim(dims, row.mDim4Caption, row.mDim4Nr, row.mDim4Name);
            appendDim(dims, row.mDim5Caption, row.mDim5Nr, row.mDim5Name);
            appendDim(dims, row.mDim6Caption, row.mDim6Nr, row.mDim6Name);
            BaseTextView text = rowView.findViewById(R.id.invcertdetails_row_text);
            text.setText(dims.toString());
            text.setVisibility(dims.length() > 0 ? View.VISIBLE : View.GONE);

            String amount = "";
            // Credit is checked first, so a row flagged both ways shows only its credit, and a row
            // flagged neither way shows no amount.
            if (row.mIsCreditRow)
                amount = getString(R.string.modules_invcertdetails_credit) + " " + Utility.doubleToStringTwoDecimalsGrouped(row.mCreditAmount);
            else if (row.mIsDebitRow)
                amount = getString(R.string.modules_invcertdetails_debit) + " " + Utility.doubleToStringTwoDecimalsGrouped(row.mDebitAmount);
            ((BaseTextView) rowView.findViewById(R.id.invcertdetails_row_amount)).setText(amount);

            // Each listener captures its own row, so the accounting screen gets that row together
            // with the CA permissions of the details current at click time.
            rowView.setOnClickListener(v -> {
                Intent intent = new Intent(InvCertDetailsActivity.this, InvCertAccounting.class);
                intent.putExtra("InvoiceId", mInvoiceId);
                intent.putExtra("AccountingRow", row);
                intent.putExtra("AllowCA", mDetails.mAllowCA);
                intent.putExtra("AllowCAI", mDetails.mAllowCAI);
                mChangedResultLauncher.launch(intent);
            });
            mAccountingRowsRoot.addView(rowView);
        }

        // The totals come from the server, not from summing the rows shown above.
        mTotals.setText(getString(R.string.modules_invcertdetails_debit) + " " + Utility.doubleToStringTwoDecimalsGrouped(mDetails.mTotalDebitAmount)
                + "   " + getString(R.string.modules_invcertdetails_credit) + " " + Utility.doubleToStringTwoDecimalsGrouped(mDetails.mTotalCreditAmount));
    }

    private void appendDim(StringBuilder dims, String caption, String nr, String name) {
        // A dimension with no caption or no number adds nothing. Example: after one dimension,
        // caption "Cost centre", nr "100" and name "Sales" append a newline, then "Cost centre:
        // 100 Sales".
        if (TextUtils.isEmpty(caption) || TextUtils.isEmpty(nr)) return;
        if (dims.length() > 0) dims.append("\n");
        dims.append(caption).append(": ").append(nr).append(" ").append(name);
    }

    private void populateCostTransfers(List<SupplierInvoiceCostTransferRow> rows) {
        LayoutInflater inflater = LayoutInflater.from(this);
        mCostTransfersRoot.removeAllViews();
        for (SupplierInvoiceCostTransferRow row : rows) {
            View rowView = inflater.inflate(R.layout.invcertdetails_row, mCostTransfersRoot, false);

            // Any type other than re-invoicing is titled as a connection to an order or project.
            String title = row.mType == InvConnectOrderProject.TYPE_REINVOICE ? getString(R.string.invconnectorderproject_reinvoice_title)
                    : getString(R.string.invconnectorderproject_connect_order_project_title);
            ((BaseTextView) rowView.findViewById(R.id.invcertdetails_row_title)).setText(title);

            StringBuilder info = new StringBuilder();
            // The project, order and time code each get their own line, only when present, with a
            // newline placed only between lines.
            if (!TextUtils.isEmpty(row.mProjectNumber))
                info.append(row.mProjectNumber).append(" ").append(row.mProjectName);
            if (!TextUtils.isEmpty(row.mOrderNumber)) {
                if (info.length() > 0) info.append("\n");
                info.append(row.mOrderNumber).append(" ").append(row.mOrderName);
            }
            if (!TextUtils.isEmpty(row.mTimeCodeName)) {
                if (info.length() > 0) info.append("\n");
                info.append(row.mTimeCodeName);
            }
            BaseTextView text = rowView.findViewById(R.id.invcertdetails_row_text);
            text.setText(info.toString());
            text.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);

            ((BaseTextView) rowView.findViewById(R.id.invcertdetails_row_amount)).setText(Utility.doubleToStringTwoDecimalsGrouped(row.mSumAmount));

            rowView.setOnClickListener(v -> {
                Intent intent = new Intent(InvCertDetailsActivity.this, InvConnectOrderProject.class);
                intent.putExtra("InvoiceId", mInvoiceId);
                intent.putExtra("RecordType", row.mType);
                intent.putExtra("RecordId", row.mRecordId);
                // An existing transfer keeps its type, so unlike a new one it may not switch.
                intent.putExtra("AllowChangeType", false);
                mChangedResultLauncher.launch(intent);
            });
            mCostTransfersRoot.addView(rowView);
        }
    }

    private class GetSupplierInvoiceAttestWorkFlowView extends AsyncTaskWithFreshToken<Boolean, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(InvCertDetailsActivity.this, getString(R.string.generic_loading), false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Boolean... params) {
            return new NetCom(InvCertDetailsActivity.this).getSupplierInvoiceAttestWorkFlowView(mInvoiceId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Stored before populateDetails reads it. A failed fetch leaves any earlier
                // details and rows on screen.
                mDetails = (AttestInvoiceDetails) response.mResponseObject;
                populateDetails();
                // Cost transfers are requested only after the workflow view succeeds, so if that
                // view fails the cost transfer list keeps what it showed before.
                new GetSupplierInvoiceCostTransfers().executeWithFreshToken(InvCertDetailsActivity.this);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(InvCertDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(InvCertDetailsActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(InvCertDetailsActivity.this, response.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(InvCertDetailsActivity.this, R.string.invcert_fetch_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetSupplierInvoiceCostTransfers extends AsyncTaskWithFreshToken<Boolean, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(InvCertDetailsActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Boolean... params) {
            return new NetCom(InvCertDetailsActivity.this).getSupplierInvoiceCostTransfers(mInvoiceId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Rebuilds the cost transfer rows from scratch with the fetched list.
                populateCostTransfers((List<SupplierInvoiceCostTransferRow>) response.mResponseObject);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(InvCertDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(InvCertDetailsActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(InvCertDetailsActivity.this, response.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(InvCertDetailsActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class SaveAttestWorkFlowAnswer extends AsyncTaskWithFreshToken<Boolean, Void, NetComResponse> {
        private CustomDialog mProgress;
        /**
         * The answer and trimmed comment are captured on the UI thread when the task is created.
         * doInBackground reads the workflow ids from mDetails, which saveAnswer has checked is
         * set.
         */
        private boolean mAnswer;
        private String mComment;

        public SaveAttestWorkFlowAnswer(boolean answer, String comment) {
            mAnswer = answer;
            mComment = comment;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(InvCertDetailsActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Boolean... params) {
            return new NetCom(InvCertDetailsActivity.this).saveAttestWorkFlowAnswer(mInvoiceId,
                    mDetails.mAttestWorkFlowHeadId, mDetails.mAttestWorkFlowRowId, mAnswer, mComment);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The invoice has left the user's queue; the list reloads when it resumes.
                Toast.makeText(InvCertDetailsActivity.this, R.string.modules_invcertdetails_attest_saved, Toast.LENGTH_SHORT).show();
                finish();
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(InvCertDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                // An expired session sends the user to login selection; the screen stays open
                // beneath it.
                Utility.openLoginSelection(InvCertDetailsActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(InvCertDetailsActivity.this, response.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(InvCertDetailsActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
