/*
 * Plays incoming C2DM broadcasts into the app and checks their effects: registration results reach
 * the page's C2DM.onEvent, and messages raise one status-bar notification. For each broadcast, the
 * main looper is idled so the receiver runs. The service that the receiver started is then built,
 * and its onHandleIntent is called by hand.
 */
package com.lanrolor.artistapppg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrolor.lvcdt_5171572.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class C2DMTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The page must be launched so that the C2DM plugin holds a web view; without one, its events
	 * are dropped.
	 */
	private final AppPage page = new AppPage();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf(manager);

	/**
	 * Plays the C2DM server's part: the broadcast goes to the app, and the service that the
	 * library's receiver starts handles it, as an IntentService does.
	 */
	private void broadcast(String action, String extra, String value) {
		// Aimed at this package only, so only the app's own receiver gets it.
		Intent intent = new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		app.sendBroadcast(intent);
		// Idling delivers the broadcast to the receiver, which starts the service that the next
		// lines look up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), started.getComponent().getClassName());
		// onHandleIntent runs on the test thread with the same intent, in place of the worker
		// thread that an IntentService would use.
		Robolectric.buildService(C2DMReceiver.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void registrationReachesThePage() {
		broadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-42");
		// The registration id comes back as a registered event that carries it as regid.
		assertEquals("C2DM.onEvent({\"event\":\"registered\",\"regid\":\"reg-42\"})", page.lastJavascript());

		// An error extra instead gives an error event, with the error text as msg.
		broadcast("com.google.android.c2dm.intent.REGISTRATION", "error", "ACCOUNT_MISSING");
		assertEquals("C2DM.onEvent({\"event\":\"error\",\"msg\":\"ACCOUNT_MISSING\"})", page.lastJavascript());
	}

	@Test
	public void messageShowsOneNotification() {
		broadcast("com.google.android.c2dm.intent.RECEIVE", "Message", "New album out");
		broadcast("com.google.android.c2dm.intent.RECEIVE", "Message", "Tour dates");

		// Two messages leave one notification: the second replaces the first, so the latest text
		// is the one shown.
		assertEquals(1, notifications.size());
		Notification notification = notifications.getNotification(R.drawable.icon);
		assertEquals("Tour dates", notification.tickerText.toString());
		// With auto-cancel set, tapping the notification removes it.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		TextView text = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text);
		assertEquals("Tour dates", text.getText().toString());
		// Tapping it opens MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		manager.cancelAll();
		// After the notifications are cleared, an empty message and a missing Message extra must
		// each post nothing.
		broadcast("com.google.android.c2dm.intent.RECEIVE", "Message", "");
		broadcast("com.google.android.c2dm.intent.RECEIVE", null, null);
		assertNull(notifications.getNotification(R.drawable.icon));
	}
}
