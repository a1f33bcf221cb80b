// Stand-in for the Cordova 2.x host API (not served by any registry): only the members this app calls.
package org.apache.cordova.api;

import org.json.JSONObject;

/**
 * A status and a message, the message held as JSON text.
 */
public class PluginResult {
    /**
     * Cordova's Status has more values, such as CLASS_NOT_FOUND_EXCEPTION.
     */
    public enum Status { OK, ERROR, INVALID_ACTION, JSON_EXCEPTION }

    private final Status status;
    private final String message;

    public PluginResult(Status status) {
        this(status, status.name());
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, int i) {
        this.status = status;
        this.message = String.valueOf(i);
    }

    public PluginResult(Status status, float f) {
        this.status = status;
        this.message = String.valueOf(f);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
