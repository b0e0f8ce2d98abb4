/*
 * Hosts a WebView that renders an HTML snippet and resizes its root layout to the page's content
 * height. loadHtml turns bare web addresses into links, wraps the markup with a stylesheet link
 * and loads it against the asset folder. When the page finishes, injected JavaScript reports
 * document.body.scrollHeight back through the registered interface, which sets the root's height
 * on the UI thread through the activity passed to loadHtml. Link taps never navigate inside the
 * view.
 */
package se.peldalor.android.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import se.peldalor.android.R;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.FilesUtil;

public class WebViewContentHeight extends LinearLayout {
	private Activity mActivity;
	private Context mContext;

	private LinearLayout mRoot;
	private WebView mWebView;

	public WebViewContentHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	public WebViewContentHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.webview_content_height, this);

		mRoot = (LinearLayout) view.findViewById(R.id.webview_content_height_root);
		mWebView = (WebView) view.findViewById(R.id.webview_content_height_root_webview);
		mWebView.setWebViewClient(new ContentHeightWebViewClient());
		// The script in onPageFinished calls the object by this registered name, so the two must
		// match.
		mWebView.addJavascriptInterface(new WebViewJavascriptInterface(), "WebViewJavascriptInterface");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setDisplayZoomControls(false);
	}

	/**
	 * Round-trips the markup through Html.fromHtml and toHtml so plain web addresses become links;
	 * if that throws, the raw input is wrapped instead. The asset base URL lets htmltext.css load
	 * from the app's assets. mActivity must be set before the page finishes, because the height
	 * callback posts its layout change through it.
	 */
	public void loadHtml(Activity activity, String newDeliveryNoteHtml) {
		String body;
		try {
			CharSequence sequence = Html.fromHtml(newDeliveryNoteHtml);
			SpannableString spannableString = new SpannableString(sequence);
			Linkify.addLinks(spannableString, Linkify.WEB_URLS);
			body = Html.toHtml(spannableString);
			body = "<link rel=\"stylesheet\" href=\"htmltext.css\"><body>" + body + "</body>";
		} catch (Exception e) {
			body = "<link rel=\"stylesheet\" href=\"htmltext.css\"><body>" + newDeliveryNoteHtml + "</body>";
		}
		mActivity = activity;
		mWebView.loadDataWithBaseURL("file:///android_asset/", body, "text/html", "UTF-8", null);
	}

	//---------- WebViewClient ----------
	private class ContentHeightWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
			// lower-cased copy only for the scheme check; the link itself is opened unchanged
			String lowerUrl = urlNewString != null ? urlNewString.toLowerCase() : null;
			if (lowerUrl != null && (lowerUrl.startsWith("http") || lowerUrl.startsWith("https") || lowerUrl.startsWith("www"))) {
				FilesUtil.openUrlInExternalBrowser(mContext, urlNewString);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The script's result is not awaited here; the height arrives later through
			// getContentHeight.
			view.evaluateJavascript("WebViewJavascriptInterface.getContentHeight(document.body.scrollHeight);", null);
			mRoot.requestLayout();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
	}

	private class WebViewJavascriptInterface {
		@JavascriptInterface
		public void getContentHeight(int height) {
			height = Utility.convertDpToPx(mContext, height);
			final int h = height;
			Thread uiThread = new Thread(() -> {
				LayoutParams lp = (LayoutParams) mRoot.getLayoutParams();
				lp.height = h;
				mRoot.setLayoutParams(lp);
			});
			mActivity.runOnUiThread(uiThread);
		}
	}
}
