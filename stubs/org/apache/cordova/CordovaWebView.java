// Stand-in for the Cordova 2.x host (not served by any registry): only the members this app calls.
package org.apache.cordova;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * The app's web view. It reads the plugins of res/xml/config.xml, creates the onload ones at once
 * and the others on first use, and is the page's bridge to them through exec.
 */
public class CordovaWebView extends WebView {
    private static final String TAG = "CordovaWebView";

    private final CordovaInterface cordova;
    private final Map<String, String> pluginClasses = new LinkedHashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CordovaWebView(DroidGap activity) {
        super(activity);
        this.cordova = activity;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_cordovaNative");
        loadPlugins();
    }

    private void loadPlugins() {
        int id = getResources().getIdentifier("config", "xml", getContext().getPackageName());
        XmlResourceParser xml = getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
                    String service = xml.getAttributeValue(null, "name");
                    pluginClasses.put(service, xml.getAttributeValue(null, "value"));
                    Log.i(TAG, "plugin " + service + ": " + pluginClasses.get(service));
                    if ("true".equals(xml.getAttributeValue(null, "onload"))) {
                        getPlugin(service);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml can't be read", e);
        } finally {
            xml.close();
        }
    }

    private CordovaPlugin getPlugin(String service) throws ReflectiveOperationException {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && pluginClasses.containsKey(service)) {
            plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).getDeclaredConstructor().newInstance();
            plugin.initialize(cordova, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /**
     * The page's bridge call: runs the action of the service's plugin, whose result comes back
     * through the callback id.
     */
    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        try {
            CordovaPlugin plugin = getPlugin(service);
            if (plugin == null) {
                // For a service with no plugin, this stub answers ERROR with a message, whereas
                // Cordova 2.x answers CLASS_NOT_FOUND_EXCEPTION.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Unknown service: " + service));
            } else if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext) && !callbackContext.isFinished()) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        } catch (ReflectiveOperationException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
        }
    }

    /**
     * Runs the statement in the page, on the main thread.
     */
    public void sendJavascript(final String statement) {
        // This stub runs the statement at once through evaluateJavascript, or posts it to the main
        // looper from other threads, whereas Cordova 2.x queues it on its native-to-JS message
        // queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(statement, null);
        } else {
            mainHandler.post(new Runnable() {
                public void run() {
                    evaluateJavascript(statement, null);
                }
            });
        }
    }
}
