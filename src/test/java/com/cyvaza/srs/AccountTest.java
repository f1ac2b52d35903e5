package com.cyvaza.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.my.AccountNicenameActivity;
import com.cyvaza.srs.my.FeedbackActivity;
import com.cyvaza.srs.my.FindPwdActivity;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.my.MyAccountActivity;
import com.cyvaza.srs.my.MyAddressActivity;
import com.cyvaza.srs.my.RegisterActivity;
import com.cyvaza.srs.my.UseTkxyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The account jobs of the my tab: log in, register, the terms, reset the password,
 * the profile, nickname, avatar and feedback; and the "请登录" session expiry.
 */
public class AccountTest extends AppTestBase {

	private MediaStoreStandIn media;

	@Before
	public void mediaStore() {
		media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	/** Logged out, the my tab opens the login screen; a mobile number logs in and the tab shows the profile. */
	@Test
	public void logInFromMyTab() {
		IndexFragment index = startApp();
		Fragment my = myTab(index);
		LoginActivity login = next(index, LoginActivity.class);
		logIn(login, "13800138000", "123456");
		assertEquals("true", app().getSharedPreferences("52bianli", 0).getString("isLogin", ""));
		resume(index);
		waitFor(() -> "测试用户".equals(text(my, R.id.my_nickname_data)));
		assertEquals("120", text(my, R.id.my_credit_data));
	}

	/** Login checks: empty fields are refused; a wrong password (sent as a username) shows the server's message. */
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		IndexFragment index = startApp();
		myTab(index);
		LoginActivity login = next(index, LoginActivity.class);
		click(login, R.id.btn_login);
		assertEquals("手机号不能为空，请重新输入", toast());
		type(login, R.id.et_login_username, "test");
		click(login, R.id.btn_login);
		assertEquals("密码不能为空，请重新输入", toast());
		type(login, R.id.et_login_password, "654321");
		click(login, R.id.btn_login);
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(loggedIn());
	}

	/** Register with the SMS code; "注册成功" opens the login screen, where the new account logs in. */
	@Test
	public void registerWithSmsCode() {
		RegisterActivity register = registerScreen();
		fill(register, R.id.et_register_phone, "17700139000", R.id.et_register_resetpwd, "abc123",
				R.id.et_register_confirmpwd, "abc123");
		click(register, R.id.btn_register_getcode);
		assertEquals("获取中，请稍后", toast());
		waitFor(() -> server.lastVerifyCode("17700139000") != null);
		type(register, R.id.et_register_code, server.lastVerifyCode("17700139000"));
		click(register, R.id.btn_register);
		waitFor(() -> register.isFinishing());
		logIn(next(register, LoginActivity.class), "17700139000", "abc123");
	}

	/** Register checks: the code needs phone and passwords, the phone its format, the code its field; a wrong code is the server's. */
	@Test
	public void registerChecksItsFields() {
		RegisterActivity register = registerScreen();
		click(register, R.id.btn_register_getcode);
		assertEquals("手机号或密码不能为空", toast());
		type(register, R.id.et_register_phone, "12345");
		click(register, R.id.btn_register);
		assertEquals("手机号格式不正确，请重新输入", toast());
		fill(register, R.id.et_register_phone, "13900139000", R.id.et_register_resetpwd, "abc123",
				R.id.et_register_confirmpwd, "abc124");
		click(register, R.id.btn_register);
		assertEquals("两次输入的密码不一致，请重新输入", toast());
		type(register, R.id.et_register_confirmpwd, "abc123");
		click(register, R.id.btn_register);
		assertEquals("验证码不能为空，请重新输入", toast());
		type(register, R.id.et_register_code, "000000");
		click(register, R.id.btn_register);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(register.isFinishing());
	}

	/** The register screen opens the terms of use. */
	@Test
	public void termsFromRegister() {
		RegisterActivity register = registerScreen();
		click(register, R.id.txt_register_clause);
		UseTkxyActivity terms = next(register, UseTkxyActivity.class);
		List<String> shown = texts(terms.getWindow().getDecorView());
		assertTrue(shown.contains("使用条款和协议"));
		assertTrue(shown.get(1).startsWith("欢迎使用本应用"));
		click(terms, R.id.login_city_top_layout);
		assertTrue(terms.isFinishing());
	}

	/** A forgotten password is reset with the SMS code; the new password then logs in. */
	@Test
	public void resetForgottenPassword() {
		FindPwdActivity find = findPwdScreen();
		fill(find, R.id.et_findpwd_phone, "13800138000", R.id.et_findpwd_resetpwd, "654321",
				R.id.et_findpwd_confirmpwd, "654321");
		click(find, R.id.btn_findpwd_getcode);
		waitFor(() -> server.lastVerifyCode("13800138000") != null);
		type(find, R.id.et_findpwd_code, "000000");
		click(find, R.id.btn_findpwd_submit);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(find.isFinishing());
		type(find, R.id.et_findpwd_code, server.lastVerifyCode("13800138000"));
		click(find, R.id.btn_findpwd_submit);
		waitFor(() -> "提交成功".equals(toast()));
		assertTrue(find.isFinishing());
		settle();
		logIn(next(find, LoginActivity.class), "13800138000", "654321");
	}

	/** Reset checks: the code needs phone and passwords; phone, its format, password and code are checked in order. */
	@Test
	public void resetChecksItsFields() {
		FindPwdActivity find = findPwdScreen();
		click(find, R.id.btn_findpwd_getcode);
		assertEquals("手机号或密码不能为空", toast());
		click(find, R.id.btn_findpwd_submit);
		assertEquals("手机号不能为空，请重新输入", toast());
		type(find, R.id.et_findpwd_phone, "23800138000");
		click(find, R.id.btn_findpwd_submit);
		assertEquals("手机号格式不正确，请重新输入", toast());
		type(find, R.id.et_findpwd_phone, "13800138000");
		click(find, R.id.btn_findpwd_submit);
		assertEquals("密码不能能为空，请重新输入", toast());
		fill(find, R.id.et_findpwd_resetpwd, "654321", R.id.et_findpwd_confirmpwd, "654322", R.id.et_findpwd_code, "");
		click(find, R.id.btn_findpwd_submit);
		assertEquals("两次输入的密码不一致，请重新输入", toast());
		type(find, R.id.et_findpwd_confirmpwd, "654321");
		click(find, R.id.btn_findpwd_submit);
		assertEquals("验证码不能能为空，请重新输入", toast());
		type(find, R.id.et_findpwd_phone, "17700001111"); // a 17x number has the right format
		click(find, R.id.btn_findpwd_submit);
		assertEquals("验证码不能能为空，请重新输入", toast());
		assertFalse(find.isFinishing());
	}

	/** The my tab shows the server's nickname, points and avatar; the saved avatar shows on the next start. */
	@Test
	public void profileWithCachedAvatar() throws Exception {
		login();
		Fragment my = myTab(startApp());
		waitFor(() -> "测试用户".equals(text(my, R.id.my_nickname_data)) && head(my) != null);
		assertEquals("120", text(my, R.id.my_credit_data));
		assertEquals(200, head(my).getWidth()); // the server's picture as downloaded
		IndexFragment again = startApp();
		((ViewGroup) again.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment cached = again.getSupportFragmentManager().findFragmentByTag("tab4");
		assertEquals(160, head(cached).getWidth()); // read back from the cache, shrunk to 160
		assertEquals("测试用户", text(cached, R.id.my_nickname_data));
	}

	/** The nickname is changed on the server and the my tab shows it. */
	@Test
	public void changeNickname() throws Exception {
		login();
		IndexFragment index = startApp();
		Fragment my = myTab(index);
		waitFor(() -> "测试用户".equals(text(my, R.id.my_nickname_data)));
		MyAccountActivity account = accountScreen(index, my);
		click(account, R.id.rl_nicename);
		AccountNicenameActivity name = next(account, AccountNicenameActivity.class);
		type(name, R.id.et_account_nicename, "新昵称");
		click(name, R.id.btn_save);
		waitFor(() -> "修改成功".equals(toast()));
		assertTrue(name.isFinishing());
		settle();
		click(account, R.id.login_city_top_layout);
		resume(index);
		waitFor(() -> "新昵称".equals(text(my, R.id.my_nickname_data)));
	}

	/** Nickname check: an empty nickname is refused and the screen stays. */
	@Test
	public void nicknameMustNotBeEmpty() throws Exception {
		login();
		IndexFragment index = startApp();
		MyAccountActivity account = accountScreen(index, myTab(index));
		click(account, R.id.rl_nicename);
		AccountNicenameActivity name = next(account, AccountNicenameActivity.class);
		type(name, R.id.et_account_nicename, "  ");
		click(name, R.id.btn_save);
		assertEquals("昵称不能为空，请重新输入", toast());
		assertFalse(name.isFinishing());
		api("user/logout"); // the server refuses the next change
		type(name, R.id.et_account_nicename, "新昵称");
		click(name, R.id.btn_save);
		waitFor(() -> "请登录".equals(toast()));
		assertFalse(name.isFinishing());
	}

	/** A photo from the camera is shrunk, saved and uploaded; the my tab then shows it. */
	@Test
	public void avatarFromCamera() throws Exception {
		login();
		IndexFragment index = startApp();
		Fragment my = myTab(index);
		waitFor(() -> head(my) != null);
		MyAccountActivity shown = accountScreen(index, my);
		ActivityController<? extends Activity> screen = started;
		click(shown, R.id.rl_account_url);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.title), R.id.title);
		IntentForResult camera = shadowOf(shown).getNextStartedActivityForResult();
		picture(media.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480);
		// The system drops the screen while the camera is in front and makes it again for the result.
		Activity account = screen.recreate().get();
		ReflectionHelpers.callInstanceMethod(account, "onActivityResult", ClassParameter.from(int.class, camera.requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		waitFor(() -> account.isFinishing());
		assertEquals("上传头像成功！", toast());
		resume(index);
		waitFor(() -> head(my).getWidth() == 640);
	}

	/** A picture picked in the gallery is uploaded; the my tab then shows it. */
	@Test
	public void avatarFromGallery() throws Exception {
		login();
		IndexFragment index = startApp();
		Fragment my = myTab(index);
		waitFor(() -> head(my) != null);
		MyAccountActivity account = accountScreen(index, my);
		click(account, R.id.rl_account_url);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.content), R.id.content);
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(300, 500)));
		waitFor(() -> account.isFinishing());
		resume(index);
		waitFor(() -> head(my).getHeight() == 500);
	}

	/** Feedback with a photo from the gallery; the server keeps the text and the image. */
	@Test
	public void feedbackWithPhoto() throws Exception {
		login();
		IndexFragment index = startApp();
		click(myTab(index).getView(), R.id.login_city_top_layout);
		FeedbackActivity feedback = next(index, FeedbackActivity.class);
		type(feedback, R.id.feedback_content, "送货很快");
		click(feedback, R.id.feedback_url);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.content), R.id.content);
		Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
		shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(300, 500)));
		assertTrue(((ImageView) feedback.findViewById(R.id.feedback_url)).getDrawable() instanceof BitmapDrawable);
		click(feedback, R.id.feedback_submit);
		waitFor(() -> feedback.isFinishing());
		assertEquals("提交成功", toast());
		assertEquals(1, server.feedbacks().size());
		JSONObject stored = server.feedbacks().get(0);
		assertEquals("送货很快", stored.getString("feedback"));
		assertTrue(stored.getString("image").contains("/uploads/feedback/"));
	}

	/** Feedback check: empty feedback is refused and the screen stays. */
	@Test
	public void feedbackMustNotBeEmpty() throws Exception {
		login();
		IndexFragment index = startApp();
		click(myTab(index).getView(), R.id.login_city_top_layout);
		FeedbackActivity feedback = next(index, FeedbackActivity.class);
		click(feedback, R.id.feedback_submit);
		assertEquals("反馈内容不能为空，请重新输入", toast());
		assertFalse(feedback.isFinishing());
		api("user/logout"); // the server refuses the next post
		type(feedback, R.id.feedback_content, "送货很快");
		click(feedback, R.id.feedback_submit);
		waitFor(() -> "请登录".equals(toast()));
		assertFalse(feedback.isFinishing());
		assertEquals("送货很快", ((TextView) feedback.findViewById(R.id.feedback_content)).getText().toString());
		assertTrue(server.feedbacks().isEmpty());
	}

	/** "请登录": a session the server no longer knows is dropped, and the login screen opens. */
	@Test
	public void expiredSessionOpensLogin() throws Exception {
		login();
		IndexFragment index = startApp();
		Fragment my = myTab(index);
		server.reset(); // the server forgets the session
		click(my.getView(), R.id.my_address);
		MyAddressActivity addresses = next(index, MyAddressActivity.class);
		waitFor(() -> "登录信息已失效，请重新登录".equals(toast()));
		assertFalse(loggedIn());
		assertEquals("false", app().getSharedPreferences("52bianli", 0).getString("isLogin", ""));
		next(addresses, LoginActivity.class);
	}

	private void logIn(LoginActivity login, String user, String password) {
		type(login, R.id.et_login_username, user);
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_login);
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", toast());
		assertTrue(loggedIn());
	}

	private RegisterActivity registerScreen() {
		IndexFragment index = startApp();
		myTab(index);
		LoginActivity login = next(index, LoginActivity.class);
		click(login, R.id.rl_login_menu_top);
		return next(login, RegisterActivity.class);
	}

	private FindPwdActivity findPwdScreen() {
		IndexFragment index = startApp();
		myTab(index);
		LoginActivity login = next(index, LoginActivity.class);
		click(login, R.id.txt_login_forgetpwd);
		return next(login, FindPwdActivity.class);
	}

	private MyAccountActivity accountScreen(IndexFragment index, Fragment my) {
		click(my.getView(), R.id.my_account);
		return next(index, MyAccountActivity.class);
	}

	/** Types into three fields. */
	private void fill(Activity a, int id1, String text1, int id2, String text2, int id3, String text3) {
		type(a, id1, text1);
		type(a, id2, text2);
		type(a, id3, text3);
	}

	private Fragment myTab(IndexFragment index) {
		((ViewGroup) index.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		settle();
		return index.getSupportFragmentManager().findFragmentByTag("tab4");
	}

	/** The screen comes back to the front after the one it opened has finished. */
	private void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		settle();
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private static Bitmap head(Fragment my) {
		Drawable d = ((ImageView) my.getView().findViewById(R.id.img_head)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Writes a w x h picture, as the camera app does where it is asked to. */
	private static void picture(File file, int w, int h) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A w x h picture in the gallery; its content Uri is what the gallery app hands back. */
	private Uri galleryPicture(int w, int h) throws Exception {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.png");
		file.getParentFile().mkdirs();
		picture(file, w, h);
		return media.add(file);
	}

	/**
	 * The device's media store, as far as the camera and the gallery reach it: it gives each picture
	 * file a content Uri (scan_file) and tells the file behind such a Uri.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		private final List<File> files = new ArrayList<File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		Uri add(File file) {
			files.add(file);
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		File file(Uri uri) {
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
