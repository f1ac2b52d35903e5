package com.cyvaza.srs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.main.LogoActivity;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Drives the app as a user would: from LogoActivity, through taps, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	/** The controller of the activity that next() started last, to recreate or destroy it as the system would. */
	protected ActivityController<? extends Activity> started;

	/** Starts the server replacement on the port that the app's baseUrl setting names. */
	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(Uri.parse(app().getString(R.string.baseUrl)).getPort());
		}
		server.reset();
		// The phone's SD card: one folder for the whole run, as the app keeps its paths in statics.
		Path sd = Paths.get("target/sdcard").toAbsolutePath();
		if (Files.exists(sd)) {
			Files.walk(sd).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		Files.createDirectories(sd);
		ShadowEnvironment.setExternalStorageDirectory(sd);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app's static state, as a new process starts with it.
		SConfig.add_price_buy = 0;
		SConfig.hdfk_type = 0;
		SConfig.MyAccountActivity_type = "0";
		MyApplication.cityId = "3";
		MyApplication.cityName = "上海市";
	}

	/** Posts to the server as the user logged in by prefs 52bianli, with the given keys and values. */
	protected JSONObject api(String name, String... keysAndValues) throws Exception {
		SharedPreferences prefs = app().getSharedPreferences("52bianli", 0);
		StringBuilder form = new StringBuilder("user_id=" + prefs.getString("user_id", "") + "&token=" + prefs.getString("token", ""));
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + name + ".json").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** Logs in on the server and keeps the login in prefs 52bianli, as LoginActivity does. */
	protected void loginAs(String name, String password) throws Exception {
		JSONObject data = api("user/login", "username", name, "password", password).getJSONObject("data");
		app().getSharedPreferences("52bianli", 0).edit().putString("user_id", data.getString("user_id"))
				.putString("token", data.getString("token")).putString("isLogin", "true").commit();
	}

	/** Logs in as the seeded test user. */
	protected void login() throws Exception {
		loginAs("test", "123456");
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and lets network threads answer) until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(15);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	/** Lets pending requests answer, for steps that show nothing to wait on. */
	protected void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the app as the launcher would and follows the splash to the tab screen. */
	protected IndexFragment startApp() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), LogoActivity.class.getName());
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));
		IndexFragment index = next(logo, IndexFragment.class);
		waitFor(() -> IndexFragment.fragmentStack.size() > 0
				&& IndexFragment.fragmentStack.get(0).currentActivity() != null
				&& IndexFragment.fragmentStack.get(0).currentActivity().getView() != null);
		return index;
	}

	/** Starts the activity that {@code from} last started, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", expected " + type.getName());
		}
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started = c;
		return c.get();
	}

	/** Starts the activity that {@code from} started, as the system would. */
	protected <T extends Activity> T next(Fragment from, Class<T> type) {
		return next(from.getActivity(), type);
	}

	/** Hands {@code result} back to the activity that asked for it. */
	protected void answer(Activity caller, Activity callee) {
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertNotNull(request);
		callee.finish();
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	protected void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts shown under a view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	protected boolean loggedIn() {
		return MyApplication.isLogin;
	}
}
