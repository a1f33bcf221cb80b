package com.lanrolor.artistapppg;

import android.os.Bundle;

import org.apache.cordova.DroidGap;

/**
 * The app's start: the Cordova web view with the start page.
 */
public class MainActivity extends DroidGap {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The start page; StartTest expects exactly this URL.
		super.loadUrl("file:///android_asset/www/index.html");
	}
}
