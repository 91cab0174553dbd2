/*
 * Stand-in for the Crashlytics crash-reporting service, which no package registry serves.
 * It reports nothing: start() only lets the app's code run.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
