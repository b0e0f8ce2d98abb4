package se.peldalor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import se.peldalor.android.start.SignInBase;

/**
 * The start command (README "Start"), not a test: the name matches no surefire include.
 * Runs the app in its host against the backend stand-in: launches SplashScreenActivity, follows
 * the activities it starts (up to -Dsteps, default 6), prints each screen's view tree and writes
 * target/screenshots/<Screen>.png.
 *   -Dlogin=password  signs in on the login screen with the stand-in's user
 *   -Dlogin=sso       signs in with SSO against the sign-in stand-in, playing the browser
 *   -Dactivity=<class> starts that screen with a stored session, as after a restart
 *                      (-Dmodule=<id> the stored start module)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivity extends SignInBase {

    /**
     * Without -Dactivity the flow runs from the splash screen. -Dlogin then decides whether a
     * sign-in happens and any further screens follow.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String name = System.getProperty("activity");
        String login = System.getProperty("login", "");
        if (name != null) {
            // Integer.getInteger gives -1 when -Dmodule is unset or not a number. That -1 is then
            // stored as the start module.
            storeSession(Integer.getInteger("module", -1));
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            nextStartedActivity(); // the start module; the asked screen opens instead
            // The cast is unchecked. A named class that is not an Activity is not caught here.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
            show(start(screen, new Intent()));
        } else {
            show(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
            ActivityController<LoginSelectionActivity> selection = Robolectric.buildActivity(
                    LoginSelectionActivity.class, expect(LoginSelectionActivity.class)).setup();
            show(selection.get());
            // A -Dlogin value other than password or sso ends the run at the selection screen,
            // before any steps.
            if (login.equals("password"))
                show(passwordLogin(selection.get(), credentials().getProperty("password")));
            else if (login.equals("sso"))
                ssoLogin(selection);
            else
                return;
        }
        // The step count caps how many started screens are followed: 6 by default, -Dsteps=0 for
        // none.
        for (int i = 0; i < Integer.getInteger("steps", 6); i++) {
            Intent next = nextStartedActivity();
            // This stops when nothing more was started or the intent names no component class to
            // start.
            if (next == null || next.getComponent() == null)
                return;
            show(start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next));
        }
    }

    private void show(Activity activity) throws Exception {
        // lets the screen's calls to the stand-in finish
        long settled = System.currentTimeMillis() + 2000;
        // The wait is on the clock only: two seconds, however soon the screen's calls finish.
        waitUntil(() -> System.currentTimeMillis() > settled);
        View root = activity.getWindow().getDecorView();
        int w = Integer.getInteger("width", 480), h = Integer.getInteger("height", 800);
        // The decor view is measured exactly and laid out before dump and draw. An unlaid view has
        // no size and draws nothing. The size is 480×800 unless -Dwidth/-Dheight say otherwise.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        System.out.println("== " + activity.getClass().getName());
        dump(root, "");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named by the simple class name, so a screen shown twice overwrites its
        // earlier image.
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // Views without an id print no id part.
        String id = v.getId() == View.NO_ID ? "" : " id=" + idName(v);
        String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            // An id with no resource entry prints as hex, e.g. 255 as 0xff.
            return "0x" + Integer.toHexString(v.getId());
        }
    }
}
