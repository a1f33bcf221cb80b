// Stand-in for the switchcasegroup C2DM plugin (not served by any registry): only the members this
// app calls.
package com.switchcasegroup.plugins.c2dm;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONObject;

/**
 * Loaded at start (onload in config.xml); keeps the web view so that C2DM events reach the page's
 * C2DM.onEvent.
 */
public class C2DMPlugin extends CordovaPlugin {
    private static CordovaWebView gWebView;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        gWebView = webView;
    }

    public static void sendJavascript(JSONObject json) {
        if (gWebView != null) {
            gWebView.sendJavascript("C2DM.onEvent(" + json + ")");
        }
    }
}
