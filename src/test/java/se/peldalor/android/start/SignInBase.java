package se.peldalor.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.LoginActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.R;
import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.appauth.AuthManager;
import se.peldalor.android.objects.User;
import se.peldalor.signin.SignInStandIn;

/**
 * The sign-in steps a user takes, shared by the start tests and the start command
 * (LaunchActivity): from the launcher to the login selection, the password login with the
 * stand-in's user, and the SSO login, in which the test plays the browser.
 */
public abstract class SignInBase extends AppTestBase {

    /**
     * Started on the first SSO login of a test and stopped after that test.
     */
    protected SignInStandIn signin;

    @Before
    public void resetAuth() {
        // AuthManager is process-wide; each test is a new process.
        AuthManager.instance = null;
        // The browser is installed before every test, since each test gets a fresh package
        // manager.
        installBrowser();
    }

    @After
    public void stopSignIn() {
        // Tests that never sign in with SSO leave this null.
        if (signin != null)
            signin.stop();
    }

    /** The stand-in's user (stubs/backend/data/credentials.properties). */
    protected static Properties credentials() throws Exception {
        Properties p = new Properties();
        // The backend.data system property picks the data folder. The default is relative to the
        // working directory.
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("backend.data", "stubs/backend/data"),
                "credentials.properties"))) {
            p.load(in);
        }
        return p;
    }

    /** Starts the launcher without a stored session: it opens the login selection. */
    protected ActivityController<LoginSelectionActivity> launchToLoginSelection() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash only asks for the selection. Building the activity from that intent runs it.
        return Robolectric.buildActivity(LoginSelectionActivity.class, expect(LoginSelectionActivity.class)).setup();
    }

    /** Chooses the password login, fills in the fields and presses login. */
    protected LoginActivity passwordLogin(LoginSelectionActivity selection, String password) throws Exception {
        selection.findViewById(R.id.btn_professional).performClick();
        LoginActivity login = follow(LoginActivity.class);
        Properties user = credentials();
        ((EditText) login.findViewById(R.id.serveraddressinput)).setText(backend.address());
        ((EditText) login.findViewById(R.id.licensenumber)).setText(user.getProperty("licenseNr"));
        ((EditText) login.findViewById(R.id.username)).setText(user.getProperty("loginName"));
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * Presses the SSO button and plays the browser: fetches the authorize URL that AppAuth opens
     * from the sign-in stand-in, which redirects with a code and the state, and delivers the
     * redirect to the app as the platform would; the app then exchanges the code, reads userinfo
     * and logs in with LoginNew.
     */
    protected void ssoLogin(ActivityController<LoginSelectionActivity> selection) throws Exception {
        // Started once per test. A second SSO login in the same test reuses the running server.
        if (signin == null)
            signin = SignInStandIn.start(backend.address());
        tap(selection.get(), R.id.btn_sso);
        playBrowser();
        // AppAuth's completion comes back to the selection as a new intent. The screen is stopped
        // and restarted around it, as on a device.
        selection.pause().stop().newIntent(expect(LoginSelectionActivity.class)).restart().start().resume();
    }

    /**
     * The browser step of a sign-in or sign-out that AppAuth starts: opens the page of the
     * sign-in stand-in, which redirects to the app, and delivers that redirect to AppAuth's
     * receiver; AppAuth then sends the app its completion intent.
     */
    protected void playBrowser() throws Exception {
        // AppAuth first starts its management activity. Running that activity is what starts the
        // browser intent.
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, expect(AuthorizationManagementActivity.class));
        management.setup();
        Intent browser = nextStartedActivity();
        // Without a matching browser activity AppAuth opens nothing and this fails.
        assertNotNull("the browser was not opened", browser);

        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        // Redirects are not followed, because the Location header holds the app's redirect URI,
        // which HTTP cannot open.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Uri redirect = Uri.parse(page.getHeaderField("Location"));

        // The redirect is delivered as a VIEW intent, as the platform would deliver it to
        // AppAuth's receiver.
        Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).setup();
        // The receiver sends the management activity a new intent. Resuming the activity then
        // sends the app its completion.
        management.pause().newIntent(expect(AuthorizationManagementActivity.class)).resume();
    }

    /** The user the prefs hold ("User"), as the next start reads it. */
    protected User storedUser() {
        User user = new User();
        user.load(app);
        return user;
    }

    /** Taps the row or button that shows the text. */
    protected static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        // Climbs to the first ancestor with a click listener. Text with no clickable ancestor
        // fails on the climb.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    /** Taps a v4_ActionButton (its inner root takes the clicks). */
    protected static void tap(Activity activity, int buttonId) {
        // Tapping the outer view would miss the listener.
        activity.findViewById(buttonId).findViewById(R.id.button_action_root).performClick();
    }

    /** The next activity the app starts, which must be of that class. */
    protected Intent expect(Class<?> screen) {
        // Started activities are taken in order, so each call consumes one.
        Intent intent = nextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A browser, as a device has one: AppAuth looks for it when the login screen starts. */
    protected void installBrowser() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.browser";
        // AppAuth's browser selection reads the package signatures, so one is set.
        info.signatures = new Signature[] {new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(info.packageName, info.packageName + ".Browser");
        // AppAuth's browser lookup matches a browsable VIEW filter for both http and https.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
