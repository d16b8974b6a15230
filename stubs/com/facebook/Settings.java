// Stand-in for Facebook SDK 3.x's settings: it keeps the application id.
package com.facebook;

public class Settings {

	private static String applicationId;

	public static void setApplicationId(String id) {
		applicationId = id;
	}
}
