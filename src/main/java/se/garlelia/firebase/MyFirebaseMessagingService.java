/*
 * Receives Firebase Cloud Messaging events: a new token triggers device registration, and each
 * incoming message that carries a notification body becomes a local notification. Four optional
 * data fields are read from the message payload and copied as extras onto an intent for
 * SplashScreenActivity. That intent is wrapped in a pending intent that runs when the user taps
 * the notification. Every notification uses one channel and notification id 0, so a newer message
 * replaces one still on screen.
 */
package se.garlelia.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import online.garlelia.go.R;

import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.utils.PushNotificationsUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";
	private static final String CHANNEL_ID = "default_channel";

	@Override
	public void onNewToken(String token) { PushNotificationsUtil.registerDeviceForPushNotifications(this); }

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Messages without a notification body are ignored, so a data-only payload never reaches
		// sendNotification.
		if (remoteMessage != null && remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
			String orderData = null;
			String xemail = null;
			String customer = null;
			String location = null;
			// If reading the data map throws, all four fields fall back to null and the
			// notification is still shown with just the body.
			try {
				if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
					orderData = remoteMessage.getData().get("data.order");
					xemail = remoteMessage.getData().get("data.xemail");
					customer = remoteMessage.getData().get("data.compinfo");
					location = remoteMessage.getData().get("data.sysinfo");
				}
			} catch (Exception ex) {
				orderData = null;
				xemail = null;
				customer = null;
				location = null;
			}
			sendNotification(remoteMessage.getNotification().getBody(), orderData, xemail, customer, location);
		}
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param messageBody FCM message body received.
	 */
	private void sendNotification(String messageBody, String orderData, String xemail, String customer, String location) {
		try {
			Intent intent = new Intent(this, SplashScreenActivity.class);
			intent.putExtra("data.order", orderData);
			intent.putExtra("data.xemail", xemail);
			intent.putExtra("data.compinfo", customer);
			intent.putExtra("data.sysinfo", location);

			// NEW_TASK together with CLEAR_TASK starts the splash screen in a fresh task and
			// discards any activities already open in that task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT makes each new message reuse the same
			// pending intent and overwrite its extras; FLAG_IMMUTABLE is added only from API 23.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(messageBody)
					.setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setContentIntent(pendingIntent);
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// From Android O a notification needs a registered channel; creating one that already
			// exists does not throw, so this runs on every message.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			}

			// The fixed id 0 replaces any earlier notification from this service instead of
			// stacking a new one.
			notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
		}
		catch (Exception e) {
            Log.e("MessagingSetvice", "Could not create notification");
        }
	}

    /**
     * Broadcasts the text under an app-specific action for any registered receiver; any failure,
     * such as a null context, is swallowed silently.
     */
    static void displayMessage(Context context, String message)
    {
        try {
            Intent intent = new Intent("se.garlelia.android.DISPLAY_MESSAGE");
            intent.putExtra("message", message);
            context.sendBroadcast(intent);
        } catch (Exception ex) { }
    }

}
