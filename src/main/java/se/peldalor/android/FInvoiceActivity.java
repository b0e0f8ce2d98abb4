/*
 * Fetches the HTML for one invoice entry, identified by an int extra, and renders it in a WebView.
 * onCreate reads the id and either starts GetFinVoiceHTML or shows an error and closes. The task
 * fetches the markup using the current user's ids and loads it into the WebView on success.
 * FInvoiceWebViewClient keeps the WebView itself from following links, passes web links to an
 * external browser, and shows the activity's own progress dialog while a page renders.
 */
package se.peldalor.android;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.FilesUtil;

public class FInvoiceActivity extends GarleLiaActivity {

    private WebView mWebView;

    /**
     * Shown and hidden only by the web view client during page loads; the fetch task uses a
     * separate dialog.
     */
    private CustomDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
     	super.onCreate(savedInstanceState);
        setChildContext(this);
        setContentView(R.layout.activity_finvoice);
        setToolbarTitle(getString(R.string.invcert_title));

        mProgress = Utility.createProgressDialog(getChildContext(), getString(R.string.generic_loading), false, false);

        mWebView = (WebView) findViewById(R.id.finvoice_webview);
        mWebView.setWebViewClient(new FInvoiceWebViewClient());

        // Built-in zoom gives pinch zooming while the on-screen zoom buttons stay hidden; overview
        // mode with a wide viewport starts the page zoomed out to its full width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        Bundle b = getIntent().getExtras();
        // A missing extra becomes -1, and the check below accepts only positive ids, so 0 or a
        // missing id shows an error and finishes.
        int fInvoiceEdiEntryId = (b != null && b.containsKey("fInvoiceEdiEntryId")) ? b.getInt("fInvoiceEdiEntryId") : -1;
        if (fInvoiceEdiEntryId > 0) {
            new GetFinVoiceHTML(fInvoiceEdiEntryId).executeWithFreshToken(this);
        } else {
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetFinVoiceHTML extends AsyncTaskWithFreshToken<Boolean, Void, NetComResponse> {

        private int mFInvoiceEdiEntryId;
        /**
         * Shadows the activity's dialog, so showing and dismissing here never touches the one the
         * web view client uses.
         */
        private CustomDialog mProgress;

        // ############################################################################
        // Private class methods
        // ############################################################################
        public GetFinVoiceHTML(int fInvoiceEdiEntryId) {
            mFInvoiceEdiEntryId = fInvoiceEdiEntryId;
        }

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(FInvoiceActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Boolean... params) {
            // With no logged-in user no request is made, and this default-constructed response
            // goes to onPostExecute as it is.
            NetComResponse res = new NetComResponse();
            Data data = Data.getInstance();
            if (data.mUser != null) {
                NetCom nc = new NetCom(FInvoiceActivity.this);
                res = nc.getFinVoiceHTML(data.mUser.mUserId, data.mUser.mRoleId, data.mUser.mCompanyId, mFInvoiceEdiEntryId);
            }
            return res;
        }

        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;
            mProgress.dismiss();
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                if (result.mResponseObject == null) {
                    Toast.makeText(FInvoiceActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                } else {
                    // The asset base URL lets relative references inside the HTML resolve against
                    // the app's bundled assets.
                    mWebView.loadDataWithBaseURL("file:///android_asset/", (String) result.mResponseObject, "text/html", "UTF-8", null);
                }
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(FInvoiceActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(FInvoiceActivity.this);
            } else {
                // Shows the server's message when it sent one, otherwise a generic error.
                if (!result.mResponseText.equals("")) {
                    Toast.makeText(FInvoiceActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FInvoiceActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class FInvoiceWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is lower-cased so the prefix checks match any case. The original URL is
            // what gets opened.
            String lowerUrl = url != null ? url.toLowerCase() : null;
            // Lower-casing makes the check case-insensitive; URLs that start with none of these
            // prefixes are ignored.
            if (lowerUrl != null && (lowerUrl.startsWith("http") || lowerUrl.startsWith("https") || lowerUrl.startsWith("www"))) {
                FilesUtil.openUrlInExternalBrowser(FInvoiceActivity.this, url);
            }
            // Returning true for every URL means the WebView never navigates away from the loaded
            // invoice.
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgress.show();
        }

        public void onPageFinished(WebView view, String url) {
            mProgress.dismiss();
        }

        /**
         * Errors also dismiss the dialog, so it is not left showing after a failed load.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mProgress.dismiss();
        }
    }
}
