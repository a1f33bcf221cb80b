package com.lanrolor.artistapppg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * The page's side of a launched MainActivity: bridge calls in, JavaScript out.
 */
class AppPage {
	/**
	 * setup() runs onCreate, so the web view and its onload plugins exist from here on.
	 */
	final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	/**
	 * The web view is the one child that setContentView put under content.
	 */
	final CordovaWebView webView = (CordovaWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

	/** The last statement the page was given to run. */
	String lastJavascript() {
		// Runs statements that were posted to the main thread from other threads.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastEvaluatedJavascript();
	}

	/** Makes the bridge call and answers the result handed to cordova.callbackFromNative. */
	JSONObject exec(String service, String action, String rawArgs) throws Exception {
		webView.exec(service, action, service + action, rawArgs);
		String js = lastJavascript();
		// Strips "cordova.callbackFromNative(" and the closing ")" to leave the result object.
		JSONObject result = new JSONObject(js.substring("cordova.callbackFromNative(".length(), js.length() - 1));
		// The callback id is service + action, so a statement left over from an earlier call fails
		// here.
		if (!result.getString("callbackId").equals(service + action)) {
			throw new AssertionError("no result for " + action + ": " + js);
		}
		return result;
	}
}
