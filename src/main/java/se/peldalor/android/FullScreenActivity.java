/*
 * Downloads one image from the URL in the "image" extra and shows it with pinch and pan zoom
 * through PhotoViewAttacher. The toolbar title comes from the optional "PageTitle" extra. Touch
 * events on the activity are forwarded to the attacher, and the attacher is updated once the
 * downloaded drawable is set.
 */
package se.peldalor.android;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenActivity extends GarleLiaActivity {
	
	ImageView mImageView;
	private Drawable mImageDrawable;
	private PhotoViewAttacher mAttacher;
	private String mImageAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_activity);
		setChildContext(this);

		mImageView = (ImageView)findViewById(R.id.fullscreen_imageview);

		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			mImageAddress = b.getString("image"); 
			setToolbarTitle(b.containsKey("PageTitle") ? b.getString("PageTitle") : "");
		}

		// Created before the download starts so touch events already have a target; it is updated
		// later when the image arrives.
		mAttacher = new PhotoViewAttacher(mImageView);

		// Without extras mImageAddress stays null, URL construction throws, and the task returns
		// false, so only the dialog is dismissed.
		new downloadImage().executeWithFreshToken(getApplicationContext());
	};
    
    @SuppressLint({"NewApi", "ClickableViewAccessibility"}) 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	return mAttacher.onTouch(mImageView, event);
    }
    
    private class downloadImage extends AsyncTaskWithFreshToken<Void, Void, Boolean> {
    	
    	CustomDialog mProgress;
    	
    	protected void onPreExecute() {
    		mProgress = Utility.createProgressDialog(FullScreenActivity.this, getString(R.string.generic_loading), false, true);
    		mProgress.show();
    	}

    	@Override
		protected Boolean doInBackground(Void... params) {         
			try {
				URL url = new URL(mImageAddress);
				InputStream is = (InputStream) url.getContent();
				// The drawable is kept in a field so onPostExecute can set it on the UI thread.
				mImageDrawable = Drawable.createFromStream(is, ""); 
				return true;
			} catch(Exception e) {
				return false;
			}
		}

    	@Override
    	protected void onPostExecute(Boolean result) {
        	if (mDestroyed) return;
        	mProgress.dismiss();
        	if (result) {
        		mImageView.setImageDrawable(mImageDrawable);
        		// Refreshes the attacher after the drawable changes so zooming fits the new
        		// image's size.
        		mAttacher.update();
			}
    	}
    } 
}
