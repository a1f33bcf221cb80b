/*
 * Drives the GoogleAnalyticsPlugin bridge service through a launched page and checks what the
 * analytics library logs while debug is on. Each test clears the library's static instance so that
 * no default tracker or debug flag survives from an earlier test. It also puts back the JVM-wide
 * default uncaught-exception handler afterwards, because reportUncaughtExceptions can replace it.
 * Hits are read back from the log under the tag that the tracker writes to.
 */
package com.lanrolor.artistapppg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private static final String GA = "GoogleAnalyticsPlugin";

	/**
	 * Captured when the test object is built, before any test body runs, so tearDown can restore
	 * the JVM's handler even after a reporter has been installed.
	 */
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
	private AppPage page;

	@Before
	public void setUp() throws Exception {
		// A new process: the analytics instance has no default tracker yet.
		Field instance = GoogleAnalytics.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so without this reset a tracker set in one test would still be the
		// default in the next.
		instance.set(null, null);
		// Launching the page here gives each test a new MainActivity, web view and set of plugins.
		page = new AppPage();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	private String status(String action, String rawArgs) throws Exception {
		// page.exec fails the test if the returned JavaScript is not a result for this action's
		// callback id, so a plugin that answers nothing cannot pass as a missing status.
		return page.exec(GA, action, rawArgs).getString("status");
	}

	private List<String> hits() {
		List<String> hits = new ArrayList<String>();
		// Collects each hit logged so far in the test, oldest first.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			hits.add(item.msg);
		}
		return hits;
	}

	@Test
	public void hitsReachTheTrackerWithTheDimensions() throws Exception {
		assertEquals("OK", status("setDefaultTracker", "[\"UA-1\"]"));
		assertEquals("OK", status("setDebug", "[true]"));
		// Dimension 1 is set once and then shows up as cd1=Gold on every later hit.
		assertEquals("OK", status("setCustomDimension", "[\"UA-1\",1,\"Gold\"]"));
		assertEquals("OK", status("sendView", "[\"UA-1\",\"Home\"]"));
		// The trailing 3 becomes value=3; the next call leaves it out, so that hit has no value
		// field.
		assertEquals("OK", status("sendEvent", "[\"UA-1\",\"music\",\"play\",\"Song\",3]"));
		assertEquals("OK", status("sendEvent", "[\"UA-1\",\"music\",\"stop\",\"Song\"]"));
		// An empty screen name is answered with ERROR and sends no hit, which is why only three
		// hits are expected.
		assertEquals("ERROR", status("sendView", "[\"UA-1\",\"\"]"));

		List<String> expected = new ArrayList<String>();
		expected.add("UA-1 appview screen=Home cd1=Gold");
		expected.add("UA-1 event category=music action=play label=Song value=3 cd1=Gold");
		expected.add("UA-1 event category=music action=stop label=Song cd1=Gold");
		assertEquals(expected, hits());
	}

	@Test
	public void uncaughtExceptionsAreReportedOnceAndHandedOn() throws Exception {
		final List<Throwable> handed = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handed.add(e);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(previous);

		// Without a default tracker nothing is installed.
		assertEquals("OK", status("reportUncaughtExceptions", "[]"));
		// Without a default tracker, the handler must stay the one just set and must not be
		// wrapped.
		assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());

		status("setDefaultTracker", "[\"UA-2\"]");
		status("setDebug", "[true]");
		status("reportUncaughtExceptions", "[]");
		Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
		// A second call must keep the same reporter rather than wrap it in another, or each crash
		// would be sent twice.
		assertEquals("OK", status("reportUncaughtExceptions", "[]"));
		assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(reporter instanceof ExceptionReporter);

		IllegalStateException crash = new IllegalStateException("boom");
		// Calling the reporter directly acts as a crash: it should send one exception hit and pass
		// the same throwable on to previous.
		reporter.uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, handed.size());
		assertSame(crash, handed.get(0));
		assertEquals(1, hits().size());
		// Only the prefix is checked, because the description goes on with more text after the
		// class name.
		assertTrue(hits().get(0).startsWith("UA-2 exception description=IllegalStateException"));
	}
}
