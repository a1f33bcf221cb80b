// Stand-in for the Cordova 2.x host (not served by any registry): only the members this app calls.
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

import org.apache.cordova.api.CordovaInterface;

/**
 * Activity that shows the app's CordovaWebView and hands itself to the plugins.
 */
public class DroidGap extends Activity implements CordovaInterface {
    protected CordovaWebView appView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cordova's DroidGap makes it in loadUrl instead.
        appView = new CordovaWebView(this);
        setContentView(appView);
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    public Activity getActivity() {
        return this;
    }
}
