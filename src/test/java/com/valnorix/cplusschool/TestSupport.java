package com.valnorix.cplusschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import com.valnorix.cplusschool.Utils.SharePreferenceUtils;
import java.util.concurrent.Callable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import server.SchoolServer;

/**
 * Starts the stand-in school server once, points the app at it, and waits for answers.
 */
public class TestSupport {

	public static void login(String roleId) throws Exception {
		if (System.getProperty("cplusschool.server") == null) {
			SchoolServer server = new SchoolServer(0);
			System.setProperty("cplusschool.server", "http://127.0.0.1:" + server.port() + "/");
		}
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		SharePreferenceUtils prefs = new SharePreferenceUtils(RuntimeEnvironment.getApplication());
		prefs.put("ROLE_ID", roleId);
		prefs.put("schoolCode", "10434");
	}

	/**
	 * Runs the main looper until the condition holds: answers come from other threads.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
