/*
 * Builds a progress dialog whose spinner is tinted and kept turning by a 1-second RotateAnimation
 * that restarts itself, and guards show and dismiss against a host that is finishing or destroyed.
 * The context must be an Activity: show() and dismiss() both cast it, and only dismiss() catches
 * the failure. The Search key is swallowed while the dialog is open.
 */
package se.peldalor.android.Views;

import android.app.Activity;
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

import se.peldalor.android.R;

public class CustomDialog {

    private Context context;

    private Dialog dialog = null;
    private ProgressBar progressBar;
    private Animation rotateAnimation;

    public CustomDialog(Context context) {
        this.context = context;
        dismiss();
        dialog = new Dialog(context, R.style.GarleLiaTheme_ProgressDialog);
        View customView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        dialog.setContentView(customView);
        progressBar = customView.findViewById(R.id.progressBar);

        // Turns a full circle about the view's own centre, since both pivots are 0.5 relative to
        // itself.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillBefore(true);
        // The listener field is already set at this point because instance field initializers run
        // before the constructor body.
        rotateAnimation.setAnimationListener(listener);
        rotateAnimation.setFillAfter(true);

        // SRC_IN keeps the shape given by the drawable's alpha and replaces its colour with the
        // fixed tint.
        progressBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#EC3641"), PorterDuff.Mode.SRC_IN));
        progressBar.startAnimation(rotateAnimation);


        dialog.setOnKeyListener(new Dialog.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Returning true consumes the Search key; every other key falls through to the
                // dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
    }

    public void setMessage(String message) {
        TextView messageText = dialog.findViewById(R.id.text);

        if (message != null) {
            message.isEmpty();
        }
    }



    public void setCanceledOnTouchOutside(boolean b) {
        dialog.setCanceledOnTouchOutside(b);
    }

    public void setCancelable(boolean b) {
        dialog.setCancelable(b);
    }

    public void show(){
        // Nothing is shown while the host Activity is finishing or already destroyed.
        if(dialog != null && !((Activity) context).isFinishing()){
            if(((Activity) context).isDestroyed()){
                return;
            }
            dialog.show();
        }
    }

    public void dismiss(){
        try {
            if (dialog != null && dialog.isShowing()) {
                // When the Activity is destroyed but not finishing, the dismiss is skipped; any
                // exception from the cast or the dismiss is swallowed.
                if(!((Activity) context).isFinishing() && ((Activity) context).isDestroyed()){
                    return;
                }
                dialog.dismiss();
            }
        }catch (Exception ex){
            //ignore
        }
    }

    android.view.animation.Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Restarting at each end keeps the spinner turning, one 1000 ms turn at a time.
            progressBar.startAnimation(rotateAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

}
