package se.peldalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.User;
import se.peldalor.backend.BackendStandIn;

/**
 * Runs the app against the backend stand-in. signIn() stores the session that the password login
 * leaves and starts the app at its launcher, as the process does after a restart; the tests then
 * go on from the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendStandIn backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        Data.removeInstance();
        // Frames run only when the clock moves; the progress spinners' endless animation would
        // otherwise keep the idle main looper busy for ever. waitUntil moves the clock.
        ShadowChoreographer.setPaused(true);
        backend = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The platform starts the manifest's providers (androidx.startup, Picasso's) before any activity.
        Robolectric.setupContentProvider(InitializationProvider.class, "se.peldalor.android.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "se.peldalor.android.com.squareup.picasso");
    }

    /**
     * The app's background tasks run one at a time and outlive a test: let the stand-in go quiet
     * first, so the next test's tasks do not queue behind them.
     */
    @After
    public void stopBackend() {
        int[] seen = {-1};
        long end = System.currentTimeMillis() + 5_000;
        while (seen[0] != backend.calls().size() && System.currentTimeMillis() < end) {
            seen[0] = backend.calls().size();
            long quiet = System.currentTimeMillis() + 300;
            waitUntil(() -> backend.calls().size() != seen[0] || System.currentTimeMillis() > quiet);
        }
        backend.stop();
    }

    /** The prefs a password login leaves: user, service address and namespace, start module. */
    protected void storeSession(int startModule) {
        new User(1, 100, 10, "1", false, 0, "").save(app);
        app.getSharedPreferences("WebServiceAddress", Context.MODE_PRIVATE).edit()
                .putString("WebServiceAddress", backend.address()).commit();
        app.getSharedPreferences("WebServiceNamespace", Context.MODE_PRIVATE).edit()
                .putString("WebServiceNamespace", BackendStandIn.NAMESPACE).commit();
        app.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE).edit()
                .putBoolean("IsProfessional", true).commit();
        app.getSharedPreferences("SharePrefChangeModule", Context.MODE_PRIVATE).edit()
                .putInt("SharePrefChangeModule", startModule).commit();
    }

    /** Stores the session, starts the launcher and returns the start module's screen. */
    protected <T extends Activity> T signIn(int startModule, Class<T> screen) {
        storeSession(startModule);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return follow(screen);
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
        waitUntil(() -> true); // the loads it starts deliver their results
        return activity;
    }

    /** Waits for the next activity the app starts, checks its class and starts it. */
    protected <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    protected Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper while background work (AsyncTask, NetWrapper) finishes, up to 10 s. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                awaitBackgroundResults();
                return;
            }
            if (System.currentTimeMillis() > end)
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Lets the background tasks that are running deliver their results, as a user waits behind
     * their progress before the next tap (up to 3 s).
     */
    private void awaitBackgroundResults() {
        awaitBackgroundTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the running background tasks are done (up to 3 s); their results stay posted. */
    protected void awaitBackgroundTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 3_000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Waits for the toast and returns whether it showed the text. */
    protected boolean toasted(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Takes the device off the network: the app's requests fail for want of a connection. */
    protected void goOffline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Puts the device back on a connected network. */
    protected void goOnline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Waits until a text view of the screen shows the text. */
    protected boolean shows(Activity activity, String text) {
        waitUntil(() -> textView(activity.getWindow().getDecorView(), text) != null);
        return textView(activity.getWindow().getDecorView(), text) != null;
    }

    /** The first shown text view (this view or inside it) whose text contains the text, or null. */
    protected static TextView textView(View view, String text) {
        return find(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text));
    }

    /** The first shown text view (this view or inside it) whose text is exactly the text, or null. */
    protected static TextView find(View view, String text) {
        return find(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
    }

    /** The first view with a click listener: this view or one inside it, or null. */
    protected static View firstClickable(View view) {
        return find(view, View::hasOnClickListeners);
    }

    /** The view itself if it takes taps, else its nearest parent that does. */
    protected static View clickable(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        return v;
    }

    /** The first view (this view or one inside it, depth first) that matches, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Predicate<View> match) {
        if (view == null)
            return null;
        if (match.test(view))
            return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null)
                    return (T) found;
            }
        return null;
    }
}
