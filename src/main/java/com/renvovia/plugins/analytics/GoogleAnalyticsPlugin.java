/*
 * Bridges Cordova JavaScript calls to the Google Analytics Android library. execute matches the
 * action name against six constants and hands the JSON arguments to a private handler. Most
 * handlers look up a Tracker by the property id at index 0 through the GoogleAnalytics singleton
 * for the current activity, act on it, and reply on the callback, usually with OK.
 * reportUncaughtExceptions depends on setDefaultTracker having run first, because it reads the
 * default tracker and does nothing when none is set. The only per-instance state is the list of
 * exception handlers this plugin has installed.
 */
package com.renvovia.plugins.analytics;

import android.util.Log;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class GoogleAnalyticsPlugin extends CordovaPlugin {

	private static final String LOG_TAG = "GoogleAnalyticsPlugin";
	/**
	 * Handlers installed by reportUncaughtExceptions, kept so a later call can tell whether the
	 * current default handler is already one of its own wrappers.
	 */
	private ArrayList<Thread.UncaughtExceptionHandler> mUncaughtExceptionHandlersList = new ArrayList<Thread.UncaughtExceptionHandler>();
	private static final String M_setCustomDimension = "setCustomDimension";
	private static final String M_sendView = "sendView";
	private static final String M_sendEvent = "sendEvent";
	private static final String M_setDefaultTracker = "setDefaultTracker";
	private static final String M_setDebug = "setDebug";
	private static final String M_reportUncaughtExceptions = "reportUncaughtExceptions";

	/**
	 * Returns true only for a recognized action; an unknown one gets INVALID_ACTION on the
	 * callback and false as the return value.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = false;

		if (action.equals(M_setCustomDimension)) {
			result = setCustomDimension(args, callbackContext);
		} else if (action.equals(M_sendView)) {
			result = sendView(args, callbackContext);
		} else if (action.equals(M_sendEvent)) {
			result = sendEvent(args, callbackContext);
		} else if (action.equals(M_setDefaultTracker)) {
			result = setDefaultTracker(args, callbackContext);
		} else if (action.equals(M_setDebug)) {
			result = setDebug(args, callbackContext);
		} else if (action.equals(M_reportUncaughtExceptions)) {
			result = reportUncaughtExceptions(args, callbackContext);
		} else {
			callbackContext.sendPluginResult(new PluginResult(Status.INVALID_ACTION));
		}

		return result;
	}

	/**
	 * Fetches the singleton bound to the Cordova activity on every call rather than caching it.
	 */
	private GoogleAnalytics gaInstance() {
		return GoogleAnalytics.getInstance(this.cordova.getActivity());
	}


	// /M_setCustomDimension
	private boolean setCustomDimension(JSONArray args, CallbackContext callbackContext) throws JSONException {
		// optString yields an empty string when index 0 is missing, whereas getInt and getString
		// below throw JSONException, which propagates out of execute.
		String gaPropertyId = args.optString(0);
		int dimIndex = args.getInt(1);
		String dimValue = args.getString(2);

		Tracker tracker = this.gaInstance().getTracker(gaPropertyId);

		tracker.setCustomDimension(dimIndex, dimValue);

		callbackContext.sendPluginResult(new PluginResult(Status.OK));

		return true;
	}
	// \M_setCustomDimension

	// /M_sendView
	private boolean sendView(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String gaPropertyId = args.optString(0);
		String appScreen = args.getString(1);

		// An empty screen name is rejected with ERROR and nothing is sent; the method still
		// returns true because the action itself was recognized.
		if ("".equals(appScreen)) {
			Log.d(LOG_TAG, "sendView: No value provided for appScreen");

			callbackContext.sendPluginResult(new PluginResult(Status.ERROR));
		} else {
			Tracker tracker = this.gaInstance().getTracker(gaPropertyId);

			tracker.sendView(appScreen);

			callbackContext.sendPluginResult(new PluginResult(Status.OK));
		}

		return true;
	}
	// \M_sendView

	// /M_sendEvent
	private boolean sendEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String gaPropertyId = args.optString(0);
		String category = args.getString(1);
		String action = args.getString(2);
		String label = args.getString(3);
		// Boxed so it can stay null when the caller omits the fifth element. Example:
		// ["id","video","play","intro"] has length 4, so value stays null; with a fifth element 12
		// it becomes 12, and a non-numeric fifth element becomes 0 through optLong.
		Long value = null;

		// the event value is optional
		if (args.length() > 4)
		{
			value = args.optLong(4);
		}
	
		Tracker tracker = this.gaInstance().getTracker(gaPropertyId);

		tracker.sendEvent(category, action, label, value);

		callbackContext.sendPluginResult(new PluginResult(Status.OK));

		return true;
	}
	// \M_sendEvent

	// /M_setDefaultTracker
	private boolean setDefaultTracker(JSONArray args, CallbackContext callbackContext) throws JSONException {
		GAServiceManager.getInstance().setDispatchPeriod(30); // Send hit packets every 30 seconds

		String gaPropertyId = args.optString(0);
		Tracker tracker = this.gaInstance().getTracker(gaPropertyId);

		// Each call replaces the default tracker, which reportUncaughtExceptions later reads.
		this.gaInstance().setDefaultTracker(tracker);
		callbackContext.sendPluginResult(new PluginResult(Status.OK));

		return true;
	}
	// \M_setDefaultTracker

	// /M_setDebug
	private boolean setDebug(JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean enable = args.optBoolean(0);

		this.gaInstance().setDebug(enable);
		callbackContext.sendPluginResult(new PluginResult(Status.OK));

		return true;
	}
	// \M_setDebug

	// /M_reportUncaughtExceptions
	private boolean reportUncaughtExceptions(JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Without a prior setDefaultTracker this is null, and the method still reports OK without
		// installing anything.
		Tracker tracker = this.gaInstance().getDefaultTracker();

		if (tracker != null) {
			// don't wrap a handler this plugin already installed, to prevent duplicate handlers
			Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();

			if (!mUncaughtExceptionHandlersList.contains(originalHandler)) {
				// The reporter receives the previous default handler as the handler it chains to.
				Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(tracker, GAServiceManager.getInstance(), originalHandler);

				Thread.setDefaultUncaughtExceptionHandler(myHandler);
				// Recording the wrapper lets a second call recognize it as the current default and
				// skip wrapping it again.
				mUncaughtExceptionHandlersList.add(myHandler);
			}
		}

		callbackContext.sendPluginResult(new PluginResult(Status.OK));

		return true;
	}
	// \M_reportUncaughtExceptions
}
