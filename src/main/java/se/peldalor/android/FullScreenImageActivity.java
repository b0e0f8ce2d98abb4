/*
 * Shows the large drawable held in the shared Data instance full screen with no title bar. With no
 * logged-in user it shows the splash screen instead, and pressing back drops the shared drawable
 * reference.
 */
package se.peldalor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Utility;

public class FullScreenImageActivity extends Activity {

    // ############################################################################
	// Activity methods
	// ############################################################################
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.fullscreenimage);
		
    	if (Data.getInstance().mUser == null) {
    		Utility.showSplashScreen(this);
    	} else {
    		ImageView iv = (ImageView)findViewById(R.id.fullscreenimage);
    		iv.setImageDrawable(Data.getInstance().mLargeImageDrawable);
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Dropping the shared reference lets the large drawable be collected; System.gc is
			// only a hint to the runtime.
			Data.getInstance().mLargeImageDrawable = null;
			System.gc();
        }
		// Passing the key on keeps normal back handling, so the activity still closes.
		return super.onKeyDown(keyCode, event);
	}
	
	
}
