// Stand-in for Facebook SDK 3.x's app events logger (Facebook's servers can't be reached here): it
// keeps the events logged, app activations included, in `events`.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

	public static final List<String> events = new ArrayList<>();

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		events.add(eventName);
	}

	public static void activateApp(Context context) {
		events.add("fb_mobile_activate_app");
	}

	public static void deactivateApp(Context context) {
		events.add("fb_mobile_deactivate_app");
	}
}
