/*
 * Drives the IeMusicPlayer bridge service through a launched page, against a bound
 * MusicPlayerService whose media player is Robolectric's shadow. setUp clears the controller's
 * static bound service and registers the binder of a new service for bindService, so each test
 * binds a fresh service. Each test calls initWithListeners before playUrl, as the play helper
 * does. Results are read back as the message of the page callback.
 */
package com.lanrolor.artistapppg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;

import com.lanrolor.lvcdt_5171572.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	private static final String URL = "http://music.test/track.mp3";
	private static final String PLAYER = "IeMusicPlayer";

	private final Application app = RuntimeEnvironment.getApplication();
	private AppPage page;

	@Before
	public void setUp() throws Exception {
		// The host's part: a new process has no bound service, and Robolectric binds none by itself.
		Field bound = MusicPlayerController.class.getDeclaredField("mBoundService");
		bound.setAccessible(true);
		// The field is static, so a service bound in an earlier test would otherwise be reused.
		bound.set(null, null);
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
		// Any bindService for MusicPlayerService now receives this service's binder, which is how
		// the controller reaches it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class), service.onBind(null));
		// MediaInfo(180000, 0) makes the URL a 180000 ms track with no preparation delay; the
		// timings below rest on this length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(180000, 0));
		page = new AppPage();
	}

	private JSONObject player(String action, String rawArgs) throws Exception {
		return page.exec(PLAYER, action, rawArgs);
	}

	private MusicPlayerService play() throws Exception {
		// initWithListeners names onEnd as the page function to call when the track ends.
		assertEquals("OK", player("initWithListeners", "[\"onEnd\"]").getString("status"));
		// The arguments are the url, title and artist, then albumId 3, workId 5 and trackId 7,
		// which getCurrentTrack returns later.
		assertEquals("OK", player("playUrl", "[\"" + URL + "\",\"Song\",\"Artist\",3,5,7]").getString("status"));
		return MusicPlayerController.getMusicPlayerService();
	}

	@Test
	public void playUrlPlaysTheTrackInTheForeground() throws Exception {
		MusicPlayerService service = play();

		// playUrl also starts the service, not only binds it. The service runs in the foreground
		// with a notification that shows the title and artist and opens MainActivity.
		assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(service.getMediaPlayer().isPlaying());
		ShadowService shadowService = shadowOf(service);
		assertEquals(R.string.notification_music_service, shadowService.getLastForegroundNotificationId());
		Notification notification = shadowService.getLastForegroundNotification();
		assertEquals(R.drawable.ic_sb_music, notification.icon);
		assertEquals("Song", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Artist", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		JSONObject track = player("getCurrentTrack", "[]").getJSONObject("message");
		assertEquals("{\"albumId\":3,\"workId\":5,\"trackId\":7}", track.toString());
		// 180000 ms comes back as 180.0, so durations are in seconds.
		assertEquals(180.0, player("getDuration", "[]").getDouble("message"), 0.001);
		// isPlaying answers 1 or 0 rather than a boolean.
		assertEquals(1, player("isPlaying", "[]").getInt("message"));
	}

	@Test
	public void controlsPauseResumeSeekAndStop() throws Exception {
		MusicPlayerService service = play();

		player("pause", "[]");
		assertEquals(0, player("isPlaying", "[]").getInt("message"));
		// Pausing also takes the service out of the foreground.
		assertTrue(shadowOf(service).isForegroundStopped());
		player("play", "[]");
		assertEquals(1, player("isPlaying", "[]").getInt("message"));

		// seekToTime takes seconds, so 60 lands at 60.0.
		player("seekToTime", "[60]");
		assertEquals(60.0, player("getCurrentPosition", "[]").getDouble("message"), 0.001);
		// At or past the end, the seek lands half a second before it.
		player("seekToTime", "[200]");
		// 200 s is past the 180 s length, so the position becomes 180 - 0.5 = 179.5.
		assertEquals(179.5, player("getCurrentPosition", "[]").getDouble("message"), 0.001);

		player("stop", "[]");
		assertFalse(service.getMediaPlayer().isPlaying());
		assertEquals(0, player("isPlaying", "[]").getInt("message"));
	}

	@Test
	public void trackEndCallsThePageFunction() throws Exception {
		play();
		// Idling 181 s, one second past the 180 s track, lets the shadow player complete. The
		// player then runs onEnd, the function named at init, in the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));

		assertEquals("onEnd()", page.lastJavascript());
	}

	@Test
	public void errorPaths() throws Exception {
		// Before initWithListeners no service is ready, so calls are answered with ERROR.
		JSONObject early = player("isPlaying", "[]");
		assertEquals("ERROR", early.getString("status"));
		assertTrue(early.getString("message").startsWith("IeMusicPlayer service is not ready."));

		player("initWithListeners", "[\"onEnd\"]");
		// Before any track the player reports stopped at 0.
		assertEquals(0, player("isPlaying", "[]").getInt("message"));
		assertEquals(0.0, player("getCurrentPosition", "[]").getDouble("message"), 0.001);
		// albumId "x" cannot be read as a number, so the JSONException becomes a JSON_EXCEPTION
		// result and no track is recorded.
		assertEquals("JSON_EXCEPTION", player("playUrl", "[\"" + URL + "\",\"Song\",\"Artist\",\"x\",5,7]").getString("status"));
		assertNull(MusicPlayerController.getMusicPlayerService().getCurrentTrack());

		// An unknown action returns false without a result, so the bridge answers INVALID_ACTION.
		assertEquals("INVALID_ACTION", player("rewind", "[]").getString("status"));
	}
}
