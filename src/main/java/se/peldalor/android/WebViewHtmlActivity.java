/*
 * Displays an HTML string from the "Html" extra in a WebView with JavaScript on, titled by the
 * "Header" extra. OurWebViewClient shows a progress dialog while a page loads and dismisses it
 * when loading finishes or fails. It also stops the WebView from following links.
 */
package se.peldalor.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;

public class WebViewHtmlActivity extends GarleLiaActivity {
	
	private WebView mWebView;
	private CustomDialog mProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.webviewhtml);
		setChildContext(WebViewHtmlActivity.this);

		String header = "";
		String html = "";

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			header = bundle.containsKey("Header") ? bundle.getString("Header") : "";
			html = bundle.containsKey("Html") ? bundle.getString("Html") : "";
		}

		setToolbarTitle(header);
		mProgress = Utility.createProgressDialog(WebViewHtmlActivity.this, getString(R.string.generic_loading), false, true);
		mWebView = (WebView) findViewById(R.id.webviewhtml_webview);
		mWebView.setWebViewClient(new OurWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With no HTML nothing is loaded, so the page-start callback never shows the dialog.
		if (!html.equals("")) {
			// Empty base and history URLs; the string is rendered as UTF-8 text/html.
			mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
		}
	}
	
	private class OurWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url){
			mProgress.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgress.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mProgress.dismiss();
		}
		
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Returning true reports the navigation as handled, so links inside the HTML are not
			// followed.
			return true;
	    }
	}
}
