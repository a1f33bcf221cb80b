/*
 * Lets Cordova JavaScript drive a background music service: play a URL with track metadata, pause,
 * stop, seek, and query playback state. The initWithListeners action must come first; it stores
 * the JavaScript callback name and either takes the already-running service or asks
 * MusicPlayerController to start it and call onServiceConnected when ready. Until mps is set,
 * every other action is answered with ERROR. Once connected, the plugin makes itself the service's
 * sole track-end listener, and onTrackEnded invokes the stored JavaScript function by name. Times
 * cross the bridge in seconds while the service works in milliseconds.
 */
package com.renvovia.plugins.audio;

import com.lanrolor.artistapppg.MusicPlayerController;
import com.lanrolor.artistapppg.MusicPlayerService;

import java.util.EventObject;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IeMusicPlayer extends CordovaPlugin implements MusicPlayerService.TrackEndedListener, MusicPlayerController.ServiceConnectedListener {

	private static String METHOD_initWithListeners = "initWithListeners";
	private static String METHOD_isPlaying = "isPlaying";
	private static String METHOD_playUrl = "playUrl";
	private static String METHOD_play = "play";
	private static String METHOD_pause = "pause";
	private static String METHOD_stop = "stop";
	private static String METHOD_getDuration = "getDuration";
	private static String METHOD_getCurrentPosition = "getCurrentPosition";
	private static String METHOD_getCurrentTrack = "getCurrentTrack";
	private static String METHOD_seekToTime = "seekToTime";

	/**
	 * Null until init finds a running service or onServiceConnected fires; execute checks it
	 * before any action other than initWithListeners.
	 */
	private MusicPlayerService mps = null;

	/**
	 * Static, so it is shared by all plugin instances, and a later initWithListeners overwrites
	 * the name for all of them.
	 */
	private static String cbOnTrackEnded;

	/**
	 * Executes the request and returns PluginResult.
	 * @param action		The action to execute.
	 * @param args			JSONArray of arguments for the plugin.
	 * @param callbackContext	The callback context used when calling back into JavaScript.
	 * @return 			False if the action is unknown, true otherwise.
	 * @throws JSONException 
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		PluginResult.Status status = PluginResult.Status.OK;

		if (action.equals(METHOD_initWithListeners)) {

			// will call JS method if track end is reached
			IeMusicPlayer.cbOnTrackEnded = args.getString(0);
			init();

			PluginResult result = new PluginResult(status, "");
			callbackContext.sendPluginResult(result);
		}
		else {
			// MUST call init() before use service
			if (this.mps == null) {
				status = PluginResult.Status.ERROR;
				PluginResult result = new PluginResult(status, "IeMusicPlayer service is not ready. MUST call IeMusicPlayer.init() before use AND wait for service to be ready.");
				callbackContext.sendPluginResult(result);
				// Returns true even for an unknown action here, since the readiness check runs
				// before the action is matched.
				return true;
			}
			if (action.equals(METHOD_isPlaying)) {
				boolean isPlaying = isPlaying();
				// Sends the flag as the integer 1 or 0 rather than as a JSON boolean.
				PluginResult result = new PluginResult(status, isPlaying ? 1 : 0);
				callbackContext.sendPluginResult(result);
			}
			else if (action.equals(METHOD_playUrl)) {
				String url = args.getString(0);
				String title = args.getString(1);
				String text = args.getString(2);
				// getString and getInt throw JSONException if any of the six arguments is missing
				// or malformed, so playback never starts with partial metadata.
				int albumId = args.getInt(3);
				int workId = args.getInt(4);
				int trackId = args.getInt(5);
				playUrl(url, title, text, albumId, workId, trackId);

				PluginResult result = new PluginResult(status, "");
				callbackContext.sendPluginResult(result);
			}
			else if (action.equals(METHOD_play)) {
				play();
				PluginResult result = new PluginResult(status, "");
				callbackContext.sendPluginResult(result);
			}
			else if (action.equals(METHOD_pause)) {
				pause();
				PluginResult result = new PluginResult(status, "");
				callbackContext.sendPluginResult(result);
			}
			else if (action.equals(METHOD_stop)) {
				stop();
				PluginResult result = new PluginResult(status, "");
				callbackContext.sendPluginResult(result);
			}
			else if (action.equals(METHOD_getDuration)) {
				float duration = getDuration();
				PluginResult result = new PluginResult(status, duration);
				callbackContext.sendPluginResult(result);
			}
			else if (action.equals(METHOD_getCurrentPosition)) {
				float position = getCurrentPosition();
				PluginResult result = new PluginResult(status, position);
				callbackContext.sendPluginResult(result);
			}
			else if (action.equals(METHOD_getCurrentTrack)) {
				MusicPlayerService.AudioTrack currentTrack = getCurrentTrack();
				JSONObject resultObj = new JSONObject();
				// With no current track the reply is an empty JSON object rather than an error.
				if (currentTrack != null) {
					resultObj.put("albumId", currentTrack.albumId);
					resultObj.put("workId", currentTrack.workId);
					resultObj.put("trackId", currentTrack.trackId);
				}

				PluginResult result = new PluginResult(status, resultObj);
				callbackContext.sendPluginResult(result);
			}
			else if	(action.equals(METHOD_seekToTime)) {
				int sec = args.getInt(0);
				seekTo(sec);

				PluginResult result = new PluginResult(status, "");
				callbackContext.sendPluginResult(result);
			}
			else {
				// Unknown actions return false without sending any result on the callback.
				return false;
			}
		}
		return true;
	}

	private void init() {
		this.mps = MusicPlayerController.getMusicPlayerService();
		if (this.mps != null) {
			setupListeners();
		}
		else {
			// Registers this plugin before starting the service so onServiceConnected can fill mps
			// and attach listeners once the service is available.
			MusicPlayerController.setServiceConnectedListener(this);
			MusicPlayerController.Initialize(this.cordova.getActivity().getApplicationContext());
		}
	}

	private boolean isPlaying() {
		return this.mps.isPlaying();
	}

	private void playUrl(String url, String title, String text, int albumId, int workId, int trackId) {
		this.mps.playAudioTrack(mps.new AudioTrack(url, title, text, albumId, workId, trackId));
	}

	private void play() {
		this.mps.start();
	}

	private void pause() {
		this.mps.pause();
	}

	private void stop() {
		this.mps.stopMusic();
	}

	private float getDuration() {
		int durationMSeconds = this.mps.getDuration();
		// Divides by a float literal to keep fractions: 183500 ms becomes 183.5 seconds.
		return durationMSeconds / 1000.0F;
	}

	private float getCurrentPosition() {
		int positionMSeconds = this.mps.getCurrentPosition();
		return positionMSeconds / 1000.0F;
	}

	private void seekTo(int sec) {
		// Whole seconds only: 90 becomes 90000 ms. The int product overflows beyond about 2147483
		// seconds.
		int msec = sec * 1000;
		this.mps.seekTo(msec);
	}

	private MusicPlayerService.AudioTrack getCurrentTrack() {
		return this.mps.getCurrentTrack();
	}

	private void setupListeners() {
		// Clearing first keeps a repeated init or reconnect from registering this plugin twice; it
		// also drops listeners registered by any other object.
		this.mps.removeAllTrackEndListeners();
		this.mps.addTrackEndListener(this);
	}

	@Override
	public void onServiceConnected(EventObject e) {
		// Reads the service from the controller instead of from the event payload.
		this.mps = MusicPlayerController.getMusicPlayerService();
		setupListeners();
	}

	@Override
	public void onTrackEnded(EventObject e) {
		// Builds a call expression from the stored name, so onEnd becomes onEnd(); no arguments
		// are passed to it.
		String jsContent = String.format("%s()", IeMusicPlayer.cbOnTrackEnded);
		this.webView.sendJavascript(jsContent);
	}
}
