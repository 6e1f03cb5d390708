/*
 * Robolectric tests that drive the home screen, MainActivity, against the server at
 * server.address(), using the prefs, the shared app and the helpers that AppTestBase provides.
 * Each test first sets prefs, then opens home and acts on its views, handler or menu, then checks
 * the intents it starts, the toasts it shows and the prefs it leaves behind. Prefs and the static
 * ECDevice and push-manager state outlive a single screen, so tests reset what they depend on
 * before opening anything. Results that arrive later are polled with waitFor, and handler-driven
 * steps are drained by idling the main looper.
 */
package com.lorrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrodex.service.MyService;
import com.speedtong.sdk.ECDevice;
import com.tencent.android.tpush.XGPushManager;

import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: start, news ticker, update and network checks, sections, centre buttons, logged-in resume. */
public class MainActivityTest extends AppTestBase {

	/** The launcher opens home, which stores the default server on first start, clears a non-auto login and starts MyService. */
	@Test
	public void startStoresDefaultsClearsLoginAndStartsService() {
		// Removing ServerIP makes this run a first start. userid and loginTm are planted so the
		// test can later see that a non-auto login is cleared.
		prefs().edit().remove("ServerIP").putString("userid", "zhangsan").putString("loginTm", "2024-01-01").commit();
		// An array, because the lambda below may only capture effectively final locals but still
		// has to hand back the two values it saw.
		String[] stored = new String[2];
		// Notes the defaults as they are stored and points the app back at the stand-in before it sends anything.
		SharedPreferences.OnSharedPreferenceChangeListener repoint = (p, key) -> {
			// The guard skips any change that already equals server.address(). That also stops the
			// listener's own write below from triggering it a second time.
			if ("ServerIP".equals(key) && !server.address().equals(p.getString(key, ""))) {
				stored[0] = p.getString("ServerIP", "");
				stored[1] = p.getString("FileServerIP", "");
				// Both keys are repointed so that home's later requests, including /Ajax.jsp and
				// any file requests, reach the server the test runs against.
				p.edit().putString("ServerIP", server.address()).putString("FileServerIP", server.address()).commit();
			}
		};
		// This has to be registered before the splash is set up, because the default values are
		// written during that start.
		prefs().registerOnSharedPreferenceChangeListener(repoint);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// The splash only hands off to home. Home is opened separately on the next step with this
		// same intent, so its "from" extra reaches it.
		Intent home = nextStarted(splash);
		assertOpens(home, MainActivity.class);
		assertEquals("SplashActivity", home.getStringExtra("from"));
		assertTrue(splash.isFinishing());

		open(MainActivity.class, home);
		// Unregistered before the checks, so that later pref writes in this test are not
		// rewritten.
		prefs().unregisterOnSharedPreferenceChangeListener(repoint);
		assertEquals("203.0.113.10:9393", stored[0]);
		assertEquals("files.example", stored[1]);
		// With no isAutoLogin flag set, opening home removes both the stored user and the login
		// time.
		assertNull(prefs().getString("userid", null));
		assertNull(prefs().getString("loginTm", null));
		// The last-push time is reset to the fixed default shown here, so the next push check
		// starts from that default.
		assertEquals("1900-01-01", prefs().getString("lastPustTm", ""));
		assertOpens(shadowOf(app).getNextStartedService(), MyService.class);

		// The second case: isAutoLogin is "1", and home is opened without the splash intent, so
		// the stored login must survive.
		prefs().edit().putString("userid", "zhangsan").putString("isAutoLogin", "1").commit();
		open(MainActivity.class);
		assertEquals("zhangsan", prefs().getString("userid", null));
		assertEquals("1", prefs().getString("isAutoLogin", null));

		// The helper's name suggests a wifi-only network state; home opened from the splash still
		// starts MyService in that state.
		wifiOnly();
		open(MainActivity.class, home);
		assertOpens(shadowOf(app).getNextStartedService(), MyService.class);
	}

	/** The ticker shows the top 5 of item 2 in turn and opens the shown item or its OUTURL. */
	@Test
	public void tickerShowsTopNewsAndOpensThem() {
		prefs().edit().putString("sessionStr", "0_1001_t").commit();
		// A snapshot of the java.util.Timer threads that exist before home does, so the end of the
		// test can tell whether home's own timer stopped.
		Set<Thread> timers = timers();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		// The first ticker title is awaited, and shows() looks at both switcher children, not only
		// the displayed one.
		waitFor(() -> shows(main, "关于开展2024年度高校毕业生就业见习工作的通知"));
		String web = "http://" + server.address() + "/Mobile/Web/";
		Intent it = clicked(main, R.id.myTextSwitcher, WebActivity.class);
		assertEquals(web + "newsInfo.do?NewsId=2101", it.getStringExtra("url"));
		assertEquals("综合信息", it.getStringExtra("title"));

		// tick sends the same handler message the ticker uses, so each call moves exactly one item
		// with no real wait.
		tick(main);
		assertTrue(shows(main, "专题：社保卡线上服务指南"));
		assertEquals(web + "subjectList.do?sessionStr=0_1001_t", clicked(main, R.id.myTextSwitcher, WebActivity.class).getStringExtra("url"));
		// The ticker is on item 2 of 5 here. Four more ticks go 3, 4, 5 and then wrap to 1, so the
		// click opens the first news again.
		for (int i = 0; i < 4; i++)
			tick(main);
		assertEquals(web + "newsInfo.do?NewsId=2101", clicked(main, R.id.myTextSwitcher, WebActivity.class).getStringExtra("url"));

		// leaving home stops the ticker's timer
		home.destroy();
		// This passes once every live Timer- thread was already present before home opened,
		// meaning destroy ended the ticker's timer.
		waitFor(() -> timers.containsAll(timers()));
	}

	/**
	 * java.util.Timer names its threads "Timer-" plus a number by default, which is the basis for
	 * this filter.
	 */
	private static Set<Thread> timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	/** A newer server version offers a dialog whose 立即更新 opens the apk. */
	@Test
	public void newerVersionOffersTheApk() {
		MainActivity main = open(MainActivity.class);
		// The version check answers later, so the test polls until home has shown its update
		// dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Button update = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("立即更新", update.getText().toString());
		update.performClick();
		// Idling the main looper runs the positive button's handler, which is what starts the view
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The apk link is built from the server address and a download path.
		assertEquals("http://" + server.address() + "/download/lorrodex-2.0.apk", it.getDataString());
	}

	/** Home toasts when /Ajax.jsp can't be reached. */
	@Test
	public void unreachableServerToasts() throws Exception {
		// Every request home makes then goes to closedAddress(), so its /Ajax.jsp call fails.
		prefs().edit().putString("ServerIP", closedAddress()).commit();
		open(MainActivity.class);
		// waitForToast polls until a toast with exactly this network-failure text appears.
		waitForToast("网络连接失败，请检查网络设置。");
	}

	/** Each home section opens its screen; the options menu has Settings, About and Exit. */
	@Test
	public void sectionsAndMenuOpenTheirScreens() throws Exception {
		MainActivity main = open(MainActivity.class);
		String web = "http://" + server.address() + "/Mobile/Web/";
		Intent it = clicked(main, R.id.btnNews, WebActivity.class);
		assertEquals("综合信息", it.getStringExtra("title"));
		assertEquals("filter", it.getStringExtra("showButton"));
		// tabBarInfo is a JSON array. News has three tabs, and the first tab's URL ends in an
		// empty sessionStr because nobody is logged in.
		JSONArray tabs = new JSONArray(it.getStringExtra("tabBarInfo"));
		assertEquals(3, tabs.length());
		assertEquals(web + "newsList.do?ItemId=49&sessionStr=", tabs.getJSONObject(0).getString("url"));
		it = clicked(main, R.id.btnPolicies, WebActivity.class);
		assertEquals("政策法规", it.getStringExtra("title"));
		assertEquals(web + "newsList.do?ItemId=3&sessionStr=", it.getStringExtra("url"));
		it = clicked(main, R.id.btnOrganization, WebActivity.class);
		assertEquals("专题应用", it.getStringExtra("title"));
		assertEquals(web + "subjectList.do?sessionStr=", it.getStringExtra("url"));
		it = clicked(main, R.id.btnServiceGuide, WebActivity.class);
		assertEquals("服务指南", it.getStringExtra("title"));
		// The service guide passes two tabs and no single url.
		assertEquals(2, new JSONArray(it.getStringExtra("tabBarInfo")).length());
		clicked(main, R.id.btnJobList, JobMenuActivity.class);
		clicked(main, R.id.btnPersonList, PersonMenuActivity.class);
		clicked(main, R.id.btnSetting, SettingActivity.class);

		// onCreateOptionsMenu is called directly on a RoboMenu so that the inflated items can be
		// counted.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		// clickMenuItem goes through the activity's item-selected handling, the same way a real
		// menu tap does.
		shadowOf(main).clickMenuItem(R.id.menuSetting);
		assertOpens(nextStarted(main), SettingActivity.class);
		shadowOf(main).clickMenuItem(R.id.menuAbout);
		assertOpens(nextStarted(main), SettingAboutUsActivity.class);
		// Exit is checked last because it leaves home finishing, so no further clicks follow it.
		shadowOf(main).clickMenuItem(R.id.menuExit);
		assertTrue(main.isFinishing());
	}

	/** The centre buttons lead to login first, then to the own centre; the other user type gets a toast. */
	@Test
	public void centreButtonsNeedTheirUserType() {
		MainActivity main = open(MainActivity.class);
		// With nobody logged in, both centre buttons lead to login. UserType "0" marks the person
		// side and "1" marks the company side.
		assertEquals("0", clicked(main, R.id.btnPersonCenter, LoginActivity.class).getStringExtra("UserType"));
		assertEquals("1", clicked(main, R.id.btnCompany, LoginActivity.class).getStringExtra("UserType"));

		// Logs in as a person user (type "0"), using this user id and password.
		login("0", "zhangsan", "123456");
		clicked(main, R.id.btnPersonCenter, MyResumeActivity.class);
		// click rather than clicked, because the other user type opens nothing and only shows a
		// toast.
		click(main, R.id.btnCompany);
		assertEquals("您已使用个人用户登录系统，请注销后再使用企业用户登录。", ShadowToast.getTextOfLatestToast());

		// The company login replaces the person login, so the two button outcomes swap.
		login("1", "yfjixie", "888888");
		clicked(main, R.id.btnCompany, CompanyCenterActivity.class);
		click(main, R.id.btnPersonCenter);
		assertEquals("您已使用企业用户登录系统，请注销后再使用个人用户登录。", ShadowToast.getTextOfLatestToast());
	}

	/** Back home after login: push account, missed notifications, badge, VoIP login, use time; "*" after logout. */
	@Test
	public void resumeAfterLoginAndLogout() {
		// Both SDK classes keep static state, so the VoIP session is cleared and push is
		// registered with no callback before home opens.
		ECDevice.unInitial();
		XGPushManager.registerPush(app, null);
		// Home is set up and then paused, so that the login happens while it is in the background
		// and resume() plays the return to home.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause();
		MainActivity main = home.get();
		login("0", "zhangsan", "123456");
		home.resume();
		assertEquals("0_1001", XGPushManager.getAccount());
		// The login flag is consumed on resume, so it reads false afterwards.
		assertFalse(prefs().getBoolean("loginJustNow", true));
		// The use time is stamped as yyyy-MM-dd HH:mm:ss.
		assertTrue(prefs().getString("lastUseTm", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The badge is polled until it is visible and shows the missed-notification count.
		waitFor(() -> main.tvPersonBadge.getVisibility() == View.VISIBLE && "5".equals(main.tvPersonBadge.getText().toString()));
		waitFor(() -> "80010000001001".equals(ECDevice.getLoginAccount()));

		// as the resume centre's logout leaves the prefs
		home.pause();
		// These are the pref changes a logout from the resume centre leaves: no user, no session,
		// and the logoutJustNow flag.
		prefs().edit().remove("userid").remove("sessionStr").putBoolean("logoutJustNow", true).commit();
		home.resume();
		// After logout, resume sets the push account to "*".
		assertEquals("*", XGPushManager.getAccount());
		assertFalse(prefs().getBoolean("logoutJustNow", true));
		assertEquals(View.GONE, main.tvPersonBadge.getVisibility());
	}

	// Robolectric's ViewAnimator shadow keeps its own displayed child, so TextSwitcher.setText may fill the hidden one.
	private static boolean shows(MainActivity main, String title) {
		// Both switcher children are checked, so a title written to the hidden child still counts
		// as shown.
		for (int i = 0; i < main.myTextSwitcher.getChildCount(); i++)
			if (title.equals(((TextView) main.myTextSwitcher.getChildAt(i)).getText().toString()))
				return true;
		return false;
	}

	private static void tick(MainActivity main) {
		// Message 1 is the ticker's advance message. Idling the looper handles it right away.
		main.handler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
