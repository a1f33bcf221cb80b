// Stand-in for the Cordova 2.x host API (not served by any registry): only the members this app calls.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * Carries one result of one bridge call back to the page.
 */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Calls the page's cordova.callbackFromNative with {"callbackId", "status", "message"}.
     */
    public void sendPluginResult(PluginResult pluginResult) {
        // Sends again when finished; Cordova then ignores later results.
        finished = true;
        webView.sendJavascript("cordova.callbackFromNative({\"callbackId\":" + JSONObject.quote(callbackId)
                + ",\"status\":" + JSONObject.quote(pluginResult.getStatus().name())
                + ",\"message\":" + pluginResult.getMessage() + "})");
    }
}
