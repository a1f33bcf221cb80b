/*
 * Launches MainActivity and checks that it loads the bundled start page. It also checks that the
 * web view registered four plugins, counted from the log line that the web view writes under its
 * CordovaWebView tag for each plugin entry in res/xml/config.xml.
 */
package com.lanrolor.artistapppg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startLoadsTheStartPageAndRegistersThePlugins() throws Exception {
		AppPage page = new AppPage();

		String url = shadowOf(page.webView).getLastLoadedUrl();
		List<String> plugins = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CordovaWebView")) {
			plugins.add(item.msg);
		}
		System.out.println("MainActivity loaded " + url);
		System.out.println("registered " + plugins);
		assertEquals("file:///android_asset/www/index.html", url);
		assertEquals(4, plugins.size());
	}
}
