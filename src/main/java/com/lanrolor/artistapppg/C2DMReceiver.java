/*
 * Receives push-messaging callbacks. Registration IDs and errors are wrapped in JSON objects keyed
 * by "event" and forwarded to the JavaScript side through C2DMPlugin.sendJavascript. An incoming
 * message with a non-empty "Message" extra becomes a status-bar notification that opens
 * MainActivity when tapped. The base receiver drives the three callbacks, and the class keeps no
 * state besides its log tag.
 */
package com.lanrolor.artistapppg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.lanrolor.lvcdt_5171572.R;
import com.switchcasegroup.Utilities;
import com.switchcasegroup.plugins.c2dm.C2DMPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
	public static final String LOG_TAG = C2DMReceiver.class.getSimpleName();

	public C2DMReceiver() {
		super("man");
		Log.v(LOG_TAG, "Constructor");
	}

	@Override
	public void onRegistration(Context context, String registrationId) {
		Log.v(LOG_TAG + ":onRegistered", "Registration ID arrived!");
		Log.v(LOG_TAG + ":onRegistered", registrationId);
		JSONObject json;

		try {
			// The payload has the shape {"event":"registered","regid":<id>}; if a put throws, the
			// exception is only logged and JavaScript receives nothing.
			json = new JSONObject().put("event", "registered");
			json.put("regid", registrationId);

			Log.v(LOG_TAG + ":onRegisterd", json.toString());

			// Send this JSON data to the JavaScript application; "event" carries the msg
			// type, here it is set to 'registered'
			C2DMPlugin.sendJavascript(json);
		} catch (JSONException e) {
			Log.e(LOG_TAG + ":onRegisterd", "JSON exception");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.v(LOG_TAG + ":onMessage", "Message: Fantastic!!!");
		
		// Intents without extras are ignored entirely, and of the extras only the "Message" string
		// is read.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			try {
				String messageStr = extras.getString("Message");
				Log.v(LOG_TAG + ":onMessage extras " , messageStr );

				// A null or empty message produces no notification, though it was still logged
				// above.
				if (!Utilities.isNullOrEmpty(messageStr)) {
					Intent myIntent = new Intent();
					myIntent.setClass(this, MainActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, 0);

					RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
					contentView.setImageViewResource(R.id.image, R.drawable.icon);
					contentView.setTextViewText(R.id.text, messageStr);

					Notification myNotification = new Notification();
					// Auto-cancel removes the notification once tapped; vibration and lights use
					// the system defaults.
					myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					myNotification.defaults |= Notification.DEFAULT_VIBRATE;
					myNotification.defaults |= Notification.DEFAULT_LIGHTS;

					myNotification.icon = R.drawable.icon;
					myNotification.tickerText = messageStr;
					myNotification.contentIntent = pendingIntent;
					myNotification.contentView = contentView;

					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// The icon resource ID doubles as the notification ID, so each new message
					// replaces the previous notification instead of adding another.
					nm.notify(R.drawable.icon, myNotification);
				}

			} catch (Exception e) {
				// Any failure while building or posting the notification is logged here and not
				// rethrown.
				Log.e(LOG_TAG + ":onMessage", "", e);
			}
		}
	}

	@Override
	public void onError(Context context, String errorId) {
		JSONObject json;

		try {
			// Errors reach JavaScript as {"event":"error","msg":<errorId>}, over the same channel
			// as registration.
			json = new JSONObject().put("event", "error");
			json.put("msg", errorId);

			Log.e(LOG_TAG + ":onError ", json.toString());
			
			C2DMPlugin.sendJavascript(json);
		} catch (JSONException e) {
			Log.e(LOG_TAG + ":onMessage", "JSON exception");
		}
	}

}
