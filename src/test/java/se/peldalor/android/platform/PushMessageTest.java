/*
 * Feeds push messages to the app's messaging service and checks the posted notification, its
 * channel, and where tapping it leads.
 */
package se.peldalor.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.garlelia.firebase.MyFirebaseMessagingService;
import se.peldalor.android.AppTestBase;
import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.XEMailActivity;
import se.peldalor.android.XEMailViewMailActivity;
import se.peldalor.android.objects.Defines;

public class PushMessageTest extends AppTestBase {

    private Notification receive(Bundle bundle) {
        // Each call starts a fresh service; notification id 0 is read back, so receive returns
        // null when nothing was posted.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void tappingAMailPushOpensTheMail() {
        // A stored session is in place before the tap is replayed through the splash screen.
        storeSession(Defines.ModuleCustomers);
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "You have a new mail");
        // The data key carries the mail id that later arrives as the MailId extra, 8001.
        bundle.putString("data.xemail", "8001");
        Notification notification = receive(bundle);
        assertNotNull(notification);
        assertEquals("You have a new mail", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The PendingIntent's saved intent is replayed into the splash screen the way a tap would
        // start it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        start(SplashScreenActivity.class, tap);
        XEMailActivity mail = follow(XEMailActivity.class);
        Intent open = nextStartedActivity();
        assertEquals(XEMailViewMailActivity.class.getName(), open.getComponent().getClassName());
        // -1 as default tells a missing extra apart from a real id.
        assertEquals(8001, open.getIntExtra("MailId", -1));
    }

    @Test
    public void aPushIsPostedOnAChannelThatExists() {
        storeSession(Defines.ModuleCustomers);
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "You have a new mail");
        Notification notification = receive(bundle);
        assertNotNull("no channel", notification.getChannelId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must also be registered with the manager; a channel id on the notification
        // alone does not prove it exists.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void aMessageWithoutBodyPostsNothing() {
        // Only a data key, no body, and no stored session.
        Bundle bundle = new Bundle();
        bundle.putString("data.xemail", "8001");
        assertEquals(null, receive(bundle));
    }
}
