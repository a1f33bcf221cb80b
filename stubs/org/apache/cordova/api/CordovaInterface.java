// Stand-in for the Cordova 2.x host API (not served by any registry): only the members this app calls.
package org.apache.cordova.api;

import android.app.Activity;

/**
 * What a plugin gets from the host: the activity it runs in.
 */
public interface CordovaInterface {
    Activity getActivity();
}
