/*
 * Tests for the entries on the tab screen's fourth tab, run through Robolectric against the app's
 * test server. Each test starts the app and opens the tab with myTab. It then follows one entry:
 * to the share chooser, the scanner, the pages under settings, or about us. It checks the texts,
 * intents, dialogs, files and toasts that result. The scanner tests build NV21 preview frames in
 * frame, with a QR code drawn into the luminance plane, and hand them to the camera shadow's
 * preview callback. The update and logout tests also change the server with server.setVersion, or
 * call its API directly with post, to check what the app did there.
 */
package com.cyvaza.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TabWidget;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyvaza.srs.capture.CaptureActivity;
import com.cyvaza.srs.main.Fragment4;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.my.MyAboutusActivity;
import com.cyvaza.srs.my.MySettingActivity;
import com.cyvaza.srs.my.SettingUseHelpActivity;
import com.cyvaza.srs.my.SettingVersionInfoActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

/** The my tab's share, scan, settings and about-us entries. */
public class MyTabMoreTest extends AppTestBase {


	/** Opens the my tab (tab 3) and returns its fragment. */
	private Fragment4 myTab(IndexFragment index) {
		((TabWidget) index.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		// The tab switch must take effect before the lookup below, or the fragment tagged tab4 may
		// not exist yet and the cast would get null.
		settle();
		return (Fragment4) index.getSupportFragmentManager().findFragmentByTag("tab4");
	}

	/**
	 * Opens the settings screen from the my tab's setting row and returns the activity that click
	 * started, so callers can click its rows directly.
	 */
	private MySettingActivity settings(IndexFragment index) {
		click(myTab(index).getView(), R.id.my_setting);
		return next(index, MySettingActivity.class);
	}

	@Test
	public void shareOpensChooserWithAppTextAndLink() throws Exception {
		login();
		IndexFragment index = startApp();
		click(myTab(index).getView(), R.id.my_share);
		// getNextStartedActivity takes the recorded intent off the queue, so the chooser intent
		// can be read only once here.
		Intent chooser = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real ACTION_SEND intent under EXTRA_INTENT, so text, link and
		// image are all checked on that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(app().getString(R.string.my_aboutus_content)));
		assertTrue(text.contains("http://www.pgyer.com/8Vbn"));
		// the splash wrote the share image
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "52bianli/update/test.png")),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Opens the scan screen from the my tab and lets its preview surface appear. */
	private Camera openScanner(IndexFragment index) {
		click(myTab(index).getView(), R.id.login_menu_top);
		CaptureActivity capture = next(index, CaptureActivity.class);
		SurfaceView surface = (SurfaceView) capture.findViewById(R.id.surfaceview);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric makes no real surface, so the test calls each registered callback itself:
		// first surfaceCreated, then surfaceChanged at 480x800. The asserts below expect the
		// camera to be open and previewing after these calls.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 480, 800);
		}
		// the camera device the screen opened (Robolectric's camera shadow stands in for it)
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		assertNotNull(camera);
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	/** A preview frame (NV21: luminance plane, then half-size chroma) of the camera's preview size. */
	private byte[] frame(Camera camera, String qrText) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luminance bytes followed by half as many chroma bytes. For a
		// 480x320 preview that is 153600 + 76800 = 230400 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// A value of 128 is mid grey in luminance and neutral in chroma, so a frame with qrText
		// null is flat grey with nothing to decode.
		Arrays.fill(nv21, (byte) 128);
		if (qrText != null) {
			// The code is a square, 20 pixels smaller than the shorter side. For 480x320 that
			// makes side 300, left (480-300)/2 = 90 and top (320-300)/2 = 10.
			int side = Math.min(size.width, size.height) - 20;
			BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, side, side,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int left = (size.width - side) / 2, top = (size.height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					// Only the luminance plane is written: row top+y starts at (top+y)*width. Dark
					// modules become 0 and light ones 255, so the chroma stays neutral.
					nv21[(top + y) * size.width + left + x] = (byte) (m.get(x, y) ? 0 : 255);
				}
			}
		}
		return nv21;
	}

	@Test
	public void scanShowsTheDecodedText() throws Exception {
		IndexFragment index = startApp();
		Camera camera = openScanner(index);
		// The frame goes through the preview callback that the capture screen set on the camera.
		// The decoded text must come back unchanged as the dialog's message.
		shadowOf(camera).invokePreviewCallback(frame(camera, "52便利 http://www.pgyer.com/8Vbn"));
		settle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(shown);
		assertEquals("52便利 http://www.pgyer.com/8Vbn", shadowOf(shown).getMessage().toString());
		// A successful decode stops the preview, while a frame without a code (next test) leaves
		// it running.
		assertFalse(shadowOf(camera).isPreviewing());
	}

	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		IndexFragment index = startApp();
		Camera camera = openScanner(index);
		// The latest dialog is recorded first so that the check after the blank frame proves no
		// new dialog was shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		settle();
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void versionInfoPage() throws Exception {
		IndexFragment index = startApp();
		MySettingActivity setting = settings(index);
		click(setting, R.id.rl_version);
		SettingVersionInfoActivity info = next(setting, SettingVersionInfoActivity.class);
		assertTrue(texts(info.getWindow().getDecorView()).contains("版本信息"));
		assertTrue(texts(info.getWindow().getDecorView()).contains("当前版本：1.0"));
	}

	@Test
	public void useHelpPage() throws Exception {
		IndexFragment index = startApp();
		MySettingActivity setting = settings(index);
		click(setting, R.id.rl_use);
		SettingUseHelpActivity help = next(setting, SettingUseHelpActivity.class);
		assertTrue(texts(help.getWindow().getDecorView()).toString().contains("如何购买商品"));
	}

	@Test
	public void newerVersionOnServerIsOfferedAndDownloaded() throws Exception {
		IndexFragment index = startApp();
		MySettingActivity setting = settings(index);
		// the server has the manifest's 1: nothing newer
		click(setting, R.id.rl_checkchange);
		// The check goes to the test server, so the test polls until the toast text matches rather
		// than settling once.
		waitFor(() -> "当前已是最新版本".equals(toast()));
		// Version code 3 is above the manifest's 1, so the next check offers an update. The name
		// 1.2 goes into the dialog title and the notes become its message.
		server.setVersion(3, "1.2", "修复问题");
		click(setting, R.id.rl_checkchange);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本 1.2".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复问题", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(shadowOf(setting).peekNextStartedActivity().getAction()));
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded package file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void clearCacheDeletesTheAppFolders() throws Exception {
		IndexFragment index = startApp();
		File sd = Environment.getExternalStorageDirectory();
		// test.png was written during the splash, so the 52bianli folder exists before cleaning.
		assertTrue(new File(sd, "52bianli/update/test.png").exists());
		// 52TX is created here so the clean has a second folder to remove.
		new File(sd, "52TX").mkdirs();
		MySettingActivity setting = settings(index);
		click(setting, R.id.rl_clean);
		settle();
		assertFalse(new File(sd, "52bianli").exists());
		assertFalse(new File(sd, "52TX").exists());
		assertEquals("缓存已清理", toast());
		// /52便利 (the image cache) was never made
		assertTrue(ShadowToast.showedToast("文件或文件夹不存在"));
	}

	@Test
	public void logoutShowsLoginRowAndEndsToken() throws Exception {
		login();
		// The saved user_id and token are read before logout, so the server can be asked
		// afterwards whether the old token still works.
		String user = app().getSharedPreferences("52bianli", 0).getString("user_id", "");
		String oldToken = app().getSharedPreferences("52bianli", 0).getString("token", "");
		IndexFragment index = startApp();
		Fragment4 my = myTab(index);
		assertEquals(View.GONE, my.getView().findViewById(R.id.rl_login).getVisibility());
		MySettingActivity setting = settings(index);
		click(setting, R.id.setting_exit);
		waitFor(() -> setting.isFinishing());
		assertEquals("退出成功", toast());
		// back on the tab screen
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(index);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(index);
		settle();
		assertEquals(View.VISIBLE, my.getView().findViewById(R.id.rl_login).getVisibility());
		// The login flag is stored as the string "false", not as a boolean.
		assertEquals("false", app().getSharedPreferences("52bianli", 0).getString("isLogin", ""));
		// The server answers the old token with "请登录", which shows the logout ended the session on
		// the server too.
		JSONObject r = post("/api/user/info.json", "user_id=" + user + "&token=" + oldToken);
		assertEquals("请登录", r.getString("message"));
	}

	@Test
	public void aboutUs() throws Exception {
		IndexFragment index = startApp();
		click(myTab(index).getView(), R.id.my_aboutus);
		MyAboutusActivity about = next(index, MyAboutusActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains("关于我们"));
		assertTrue(texts(about.getWindow().getDecorView()).contains(app().getString(R.string.my_aboutus_content)));
	}

	/**
	 * Sends a form body to the test server and parses the reply as JSON. setDoOutput makes
	 * HttpURLConnection use POST.
	 */
	private JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// The "\\A" delimiter makes Scanner return the whole response as a single token.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
