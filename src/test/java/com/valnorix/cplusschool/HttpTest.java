/*
 * Robolectric tests of request callbacks: each test logs in, points ToastUtil at the application
 * so toasts can be read, fires a request and waits for a finish entry, then asserts on the
 * recorded entries, their order and whether they ran on the main looper. The last test uses
 * JsonResponseHandler, where an error answer must be toasted and only finish recorded.
 */
package com.valnorix.cplusschool;

import static com.valnorix.cplusschool.TestSupport.waitFor;
import static org.junit.Assert.*;
import android.os.Looper;
import com.ab.http.e;
import com.ab.http.f;
import com.ab.http.g;
import com.valnorix.cplusschool.Utils.ToastUtil;
import com.valnorix.cplusschool.common.*;
import com.valnorix.cplusschool.dao.JsonResponseHandler;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	/**
	 * Shared log of callback entries; recorder and callApi append to it, and callApi clears it
	 * first.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.login("2019001");
		ToastUtil.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Each override writes its own entry format, start, status with content, failure, and finish,
	 * so one list shows the whole sequence.
	 */
	private g recorder() {
		return new g() {
			@Override
			public void c() {
				calls.add("start " + (Looper.myLooper() == Looper.getMainLooper()));
			}

			@Override
			public void a(int statusCode, String content) {
				calls.add(statusCode + " " + content);
			}

			@Override
			public void a(int statusCode, String content, Throwable error) {
				calls.add("failure " + statusCode + " " + (Looper.myLooper() == Looper.getMainLooper()));
			}

			@Override
			public void a() {
				calls.add("finish");
			}
		};
	}

	@Test
	public void getSendsQueryAndCallsBackOnMainThreadInOrder() throws Exception {
		f params = new f();
		params.a("direction", 1);
		params.a("userid", "2019001");
		// Expected: start on the main thread, one 200 entry carrying the JSON for user 2019001,
		// then finish, three entries in all.
		e.a(RuntimeEnvironment.getApplication()).a(ApiConstants.BASE_URL + "get_verify", false, params, recorder());
		waitFor(() -> calls.contains("finish"));
		assertEquals("start true", calls.get(0));
		assertTrue(calls.get(1), calls.get(1).startsWith("200 {\"code\":\"success\""));
		assertTrue(calls.get(1), calls.get(1).contains("\"ri_imagesangle\":1,\"ri_state\":2"));
		assertEquals(3, calls.size());
	}

	@Test
	public void unreachableServerGivesFailureThenFinish() throws Exception {
		// Nothing is expected to answer on port 1 of the loopback address, so the sequence must be
		// start, failure with status 0 on the main thread, then finish.
		e.a(RuntimeEnvironment.getApplication()).a("http://127.0.0.1:1/api", new RequestParams("getNewDepart"), recorder());
		waitFor(() -> calls.contains("finish"));
		assertEquals("failure 0 true", calls.get(1));
		assertEquals(3, calls.size());
	}

	@Test
	public void errorAnswersToastServerContentAndStillFinish() throws Exception {
		assertEquals("未知的方法:noSuchMethod", callApi(new RequestParams("noSuchMethod")));
		assertEquals("缺少参数:id", callApi(new RequestParams("getInformationById")));
	}

	private String callApi(RequestParams params) throws Exception {
		calls.clear();
		e.a(RuntimeEnvironment.getApplication()).a(ApiConstants.API_URL, params,
				new JsonResponseHandler(RuntimeEnvironment.getApplication(), false, params) {
					@Override
					public void handleSuccess(String content) {
						calls.add("success");
					}

					@Override
					public void onFinish() {
						calls.add("finish");
					}
				});
		waitFor(() -> calls.contains("finish"));
		// Only finish may be recorded: an error answer must never reach handleSuccess, and the
		// toast text is returned for the caller to compare.
		assertEquals("[finish]", calls.toString());
		return ShadowToast.getTextOfLatestToast();
	}
}
