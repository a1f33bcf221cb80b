/*
 * Turns a JavaScript openUrl call into an Android VIEW intent so whichever installed app handles
 * that URI opens it, reporting OK or the launch error through the callback.
 */
package com.renvovia.plugins.systemopen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Opens a URL passed from JavaScript with the system's default handler.
 */
public class SystemOpenPlugin extends CordovaPlugin {

  protected static final String LOG_TAG = "SystemOpenPlugin";
  private static final String ACTION_OPEN_URL = "openUrl";

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    boolean ret = false;
    if (action.equals(ACTION_OPEN_URL)) {
      ret = openUrl(args, callbackContext);
    } else {
      // Any other action is reported as INVALID_ACTION through the callback, and execute returns
      // false.
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
    }
    return ret;
  }

  private boolean openUrl(JSONArray args, CallbackContext callbackContext) throws JSONException {
    // optString returns a fallback instead of throwing when the first argument is missing.
    String url = args.optString(0);
    Uri uri = Uri.parse(url);
    Intent goToExternalBrowser = new Intent(Intent.ACTION_VIEW, uri);
    try {
      // Throws ActivityNotFoundException when no installed app can handle the URI.
      cordova.getActivity().startActivity(goToExternalBrowser);
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    } catch (ActivityNotFoundException e) {
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
    }
    // Returns true even when the launch failed, because that failure was already sent through the
    // callback.
    return true;
  }
}
