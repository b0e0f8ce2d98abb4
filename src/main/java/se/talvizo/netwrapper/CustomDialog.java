/*
 * Shows a full-screen translucent Dialog holding a tinted progress bar that spins in one-second
 * passes, each restarting when it ends. The constructor builds everything at once. The other
 * methods just forward to the inner Dialog.
 */
package se.talvizo.netwrapper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomDialog
{
	private Dialog dialog_ = null;
	private ProgressBar progressBar_;
	private Animation rotateAnimation_;

	public CustomDialog(Context context)
	{
		dismiss();
		dialog_ = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		View layout = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		dialog_.setContentView(layout);
		progressBar_ = layout.findViewById(R.id.progressBar);
		// Pivots of 0.5 relative to the view itself spin the bar about its own centre, from 0 to
		// 360 degrees in 1000 ms per pass.
		rotateAnimation_ = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation_.setDuration(1000);
		rotateAnimation_.setFillBefore(true);
		// The listener field already holds a value here because field initializers run before the
		// constructor body.
		rotateAnimation_.setAnimationListener(listener);
		rotateAnimation_.setFillAfter(true);
		// SRC_IN keeps the drawable's shape but paints it entirely in the given colour.
		progressBar_.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#01885C"), PorterDuff.Mode.SRC_IN));
		progressBar_.startAnimation(rotateAnimation_);

		dialog_.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Returning true consumes the search key while the dialog is up; every other key
				// gets default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
	}

	Animation.AnimationListener listener = new Animation.AnimationListener()
	{
		public void onAnimationStart(Animation animation)
		{
		}

		public void onAnimationRepeat(Animation animation)
		{
		}

		// Restarting on end turns the single pass into a continuous spin.
		public void onAnimationEnd(Animation animation)
		{
			progressBar_.startAnimation(rotateAnimation_);
		}
	};

	public void setMessage(String msg)
	{
		TextView textView = (TextView)dialog_.findViewById(R.id.text);
		if (msg != null && !msg.isEmpty())
		{
		}
	}

	public void setCanceledOnTouchOutside(boolean state)
	{
		dialog_.setCanceledOnTouchOutside(state);
	}

	public void setCancelable(boolean state)
	{
		dialog_.setCancelable(state);
	}

	public void show()
	{
		dialog_.show();
	}

	public void dismiss()
	{
		// Covers both a dialog not yet created and one already hidden, so repeated calls are
		// harmless.
		if (null != dialog_)
		{
			if (dialog_.isShowing())
			{
				dialog_.dismiss();
			}
		}
	}
}
