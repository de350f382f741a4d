package com.ab.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the library's activity manager: keeps the live activities so that those of one
 * class can be finished from anywhere.
 */
public class a_2 {
	private static final a_2 instance = new a_2();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static a_2 b() {
		return instance;
	}

	public void a(Activity activity) {
		activities.add(activity);
	}

	public void c(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every live activity of that class.
	 */
	public void b(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass() == cls) {
				activity.finish();
			}
		}
	}
}
