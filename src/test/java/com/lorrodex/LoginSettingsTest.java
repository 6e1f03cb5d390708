/*
 * Tests the login, settings, about and password-gated server settings screens against the local
 * test server. Each test checks the preferences a screen writes and the screens or pages it
 * starts. Login is driven through the UI fields and awaited until the screen finishes. The failure
 * paths are forced with a wrong password and with a ServerIP where nothing listens.
 */
package com.lorrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorrodex.service.MyService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, settings, about, server settings. */
public class LoginSettingsTest extends AppTestBase {

	private LoginActivity openLogin(String userType) {
		return open(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("UserType", userType));
	}

	@Test
	public void loginStoresSessionAndStartsService() {
		LoginActivity login = openLogin("0");
		login.txtUserId.setText("zhangsan");
		login.txtPassword.setText("123456");
		// With auto-login checked, login stores isAutoLogin as "1".
		login.cbIsAutoLogin.setChecked(true);
		click(login, R.id.btnSubmit);
		waitFor(login::isFinishing);
		assertEquals("登录成功。", ShadowToast.getTextOfLatestToast());
		// The session begins with user type 0 and id 1001. The 1900-01-01 lastPustTm reset makes
		// the next service run treat the last push as long past.
		assertTrue(prefs().getString("sessionStr", "").startsWith("0_1001_"));
		assertEquals("zhangsan", prefs().getString("userid", ""));
		assertTrue(prefs().getString("loginTm", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("1", prefs().getString("isAutoLogin", ""));
		assertTrue(prefs().getBoolean("loginJustNow", false));
		assertEquals("1900-01-01", prefs().getString("lastPustTm", ""));
		assertOpens(shadowOf(app).getNextStartedService(), MyService.class);
	}

	@Test
	public void loginEmptyRefusedAndFailed() throws Exception {
		LoginActivity login = openLogin("0");
		click(login, R.id.btnSubmit);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请填写用户名和密码！", ShadowToast.getTextOfLatestToast());
		// Empty fields are rejected before any request, so no progress dialog opens.
		assertNull(ShadowDialog.getLatestDialog());

		// Stale login values are seeded so the test can see a wrong password clear them.
		prefs().edit().putString("userid", "old").putString("loginTm", "x").putString("isAutoLogin", "1").commit();
		login.txtUserId.setText("zhangsan");
		login.txtPassword.setText("wrong");
		click(login, R.id.btnSubmit);
		waitForToast("用户名或密码错误");
		assertFalse(prefs().contains("userid"));
		assertFalse(prefs().contains("loginTm"));
		assertFalse(prefs().contains("isAutoLogin"));
		assertFalse(login.isFinishing());

		// A port that was bound and then released refuses connections. This gives a network
		// failure rather than a refused login.
		prefs().edit().putString("ServerIP", closedAddress()).commit();
		click(login, R.id.btnSubmit);
		waitForToast("登录失败，请重试。");
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerAndForgotPasswordPages() {
		String base = "http://" + server.address();
		LoginActivity person = openLogin("0");
		click(person, R.id.trRegister);
		assertWeb(nextStarted(person), "个人注册", base + "/Mobile/Person/personRegister.do");
		click(person, R.id.btnForgetPwd);
		// The forgot-password page carries the user type; the registration page is chosen by type
		// and carries no session.
		assertWeb(nextStarted(person), "找回密码", base + "/Mobile/Common/forgetPassword.do?UserType=0");

		LoginActivity company = openLogin("1");
		assertEquals("企业登录", company.tvTitle.getText().toString());
		click(company, R.id.trRegister);
		assertWeb(nextStarted(company), "企业注册", base + "/Mobile/Company/companyRegister.do");
	}

	@Test
	public void settingsPushUpdateGuideAbout() throws Exception {
		SettingActivity s = open(SettingActivity.class);
		// Push defaults to on, and each click on the checkbox toggles the isPush preference.
		assertTrue(s.cbIsPush.isChecked());
		click(s, R.id.cbIsPush);
		assertFalse(prefs().getBoolean("isPush", true));
		click(s, R.id.cbIsPush);
		assertTrue(prefs().getBoolean("isPush", false));

		// The server advertises a newer version, so the update dialog appears. Confirming it opens
		// the APK download URL with ACTION_VIEW.
		click(s, R.id.trUpdate);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent apk = nextStarted(s);
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://" + server.address() + "/download/lorrodex-2.0.apk", apk.getDataString());

		// Setting the server's version to 1.0, equal to the app's own, turns the check into the
		// up-to-date toast.
		server.data().getJSONObject("app").put("version", 1.0);
		click(s, R.id.trUpdate);
		waitForToast("当前版本已经是最新版本");

		click(s, R.id.trGuide);
		// The guide URL ends with an empty sessionStr because nobody is logged in.
		assertWeb(nextStarted(s), "使用说明", "http://" + server.address() + "/Mobile/Web/newsList.do?ItemId=100002&sessionStr=");
		clicked(s, R.id.trAboutUs, SettingAboutUsActivity.class);
	}

	@Test
	public void aboutVersionShareAndLogoTaps() {
		SettingAboutUsActivity a = open(SettingAboutUsActivity.class);
		assertEquals("1.0", a.tvVersion.getText().toString());
		click(a, R.id.btnShare);
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Four logo taps open nothing; the fifth opens the server settings screen.
		for (int i = 0; i < 4; i++)
			click(a, R.id.ivLogo);
		assertNull(nextStarted(a));
		clicked(a, R.id.ivLogo, SettingServerActivity.class);
	}

	@Test
	public void serverSettingsPasswordGateAndSave() {
		SettingServerActivity s = open(SettingServerActivity.class);
		s.txtPassword.setText("wrong");
		click(s, R.id.btnSubmit);
		assertEquals("密码错误。", ShadowToast.getTextOfLatestToast());
		// The server fields stay hidden until the right password is entered, and after that the
		// same button saves them.
		assertEquals(View.GONE, s.layoutServer.getVisibility());
		s.txtPassword.setText("PASSWORD_PLACEHOLDER");
		click(s, R.id.btnSubmit);
		assertEquals(View.VISIBLE, s.layoutServer.getVisibility());

		// Surrounding spaces are trimmed before the addresses are saved.
		s.txtServerIP.setText(" 127.0.0.1:8080 ");
		s.txtFileServerIP.setText(" 127.0.0.1:8081 ");
		click(s, R.id.btnSubmit);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1:8080", prefs().getString("ServerIP", ""));
		assertEquals("127.0.0.1:8081", prefs().getString("FileServerIP", ""));
		assertTrue(s.isFinishing());
	}

	@Test
	public void serverSettingsPreview() {
		SettingServerActivity s = open(SettingServerActivity.class);
		click(s, R.id.btnPreview);
		// Preview needs a news id and otherwise starts nothing.
		assertEquals("请输入信息ID", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(s));
		s.txtNewsId.setText("2101");
		click(s, R.id.btnPreview);
		assertWeb(nextStarted(s), "信息预览", "http://" + server.address() + "/Mobile/Web/newsInfo.do?NewsId=2101");
	}
}
