/*
 * Tests the app's background work against the local test server: MyService turning counts into
 * notifications, the connectivity receiver's throttled start and stop of that service, and the
 * push receiver turning a message into a notification. Each test logs in or seeds the userInfo
 * preferences, starts the service or sends a broadcast, and runs the main looper. It then reads
 * notifications through the shadow NotificationManager. The service posts id 0 for job
 * recommendations, 1 for talent recommendations and 2 for messages, while a push message can
 * choose its own id.
 */
package com.lorrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lorrodex.service.MyService;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

/** MyService's counts as notifications, the connectivity receiver and the push receiver. */
public class BackgroundTest extends AppTestBase {
	/**
	 * Matches the time strings the app keeps under lastPustTm, lastUseTm and lastBroadcastTm, so
	 * tests can parse those strings and write backdated ones.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Formats now minus millis; for example, ago(11000) is 11 s in the past, just beyond the 10 s
	 * broadcast throttle.
	 */
	private String ago(long millis) {
		return df.format(new Date(System.currentTimeMillis() - millis));
	}

	/** Runs the service as the app starts it: its start command's timer runs the job at once. */
	private static ServiceController<MyService> run(Intent start) {
		// startCommand(0, 1) passes no flags and start id 1. The job's requests finish on other
		// threads, so callers must waitFor their effects.
		return Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);
	}

	/**
	 * Checks the notification's title and text, then returns the intent its PendingIntent would
	 * launch, so callers can assert where it leads.
	 */
	private Intent opened(int id, String title, String text) {
		Notification n = notifications().getNotification(id);
		assertNotNull("notification " + id, n);
		assertEquals(title, shadowOf(n).getContentTitle().toString());
		assertEquals(text, shadowOf(n).getContentText().toString());
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private void assertOpensWeb(int id, String text, String title, String url) {
		// Every notification the service posts carries the app's name as its title; only the text
		// varies with the count.
		assertWeb(opened(id, "云浮人社移动服务平台", text), title, url);
	}

	@Test
	public void serviceTurnsPersonCountsIntoNotifications() throws Exception {
		login("0", "zhangsan", "123456");
		ServiceController<MyService> service = run(shadowOf(app).getNextStartedService());
		// Both notifications appear, and lastPustTm leaves the 1900 default that login writes,
		// which marks the service run as complete.
		waitFor(() -> notifications().size() == 2 && !prefs().getString("lastPustTm", "").startsWith("1900"));
		service.destroy();
		// The session is read back after login, so the expected URLs hold exactly the session the
		// server issued.
		String session = prefs().getString("sessionStr", ""), base = "http://" + server.address() + "/Mobile/";
		assertOpensWeb(0, "有3个适合您的职位推荐给您！", "职位推荐", base + "Person/jobsRecommendList.do?sessionStr=" + session);
		assertOpensWeb(2, "您有2条新信息！", "信息推送", base + "remindList.do?userType=0&sessionStr=" + session);
		String pushTm = prefs().getString("lastPustTm", "");
		// lastPustTm must now be the time of this run, within a minute of the clock.
		assertTrue(pushTm, Math.abs(df.parse(pushTm).getTime() - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void serviceAsksCompanyForTalentRecommendations() {
		login("1", "yfjixie", "888888");
		ServiceController<MyService> service = run(shadowOf(app).getNextStartedService());
		// A company login yields notification 1 (talent) instead of 0 (jobs), alongside message
		// notification 2.
		waitFor(() -> notifications().size() == 2);
		service.destroy();
		String session = prefs().getString("sessionStr", ""), base = "http://" + server.address() + "/Mobile/";
		assertOpensWeb(1, "有4个适合您的人才推荐给您！", "人才推荐", base + "Company/personRecommendList.do?sessionStr=" + session);
		assertOpensWeb(2, "您有1条新信息！", "信息推送", base + "remindList.do?userType=1&sessionStr=" + session);
	}

	@Test
	public void serviceSkipsWhenPushOffLoggedOutOrBeforeTheInterval() {
		login("0", "zhangsan", "123456");
		Intent start = shadowOf(app).getNextStartedService();
		// Each assertSkipped runs the service under one blocking condition in turn: push off, then
		// no userid, then pushed and used just now.
		prefs().edit().putBoolean("isPush", false).commit();
		assertSkipped(start);
		prefs().edit().putBoolean("isPush", true).remove("userid").commit();
		assertSkipped(start);
		prefs().edit().putString("userid", "zhangsan").putString("lastUseTm", ago(0)).putString("lastPustTm", ago(0)).commit();
		assertSkipped(start);
		// unused for more than 48 h: the interval grows to 3 days
		long hour = 3600000L;
		// Last use 60 h ago and last push 50 h ago is still under the 72 h interval, so the run is
		// skipped. Moving the push to 80 h ago passes the interval and posts notification 0.
		prefs().edit().putString("lastUseTm", ago(60 * hour)).putString("lastPustTm", ago(50 * hour)).commit();
		assertSkipped(start);
		prefs().edit().putString("lastPustTm", ago(80 * hour)).commit();
		ServiceController<MyService> service = run(start);
		waitFor(() -> notifications().getNotification(0) != null);
		service.destroy();
	}

	/**
	 * A skip cannot be awaited, so the service gets 800 ms of looper time. After that there must
	 * be no notification and lastPustTm must be unchanged.
	 */
	private void assertSkipped(Intent start) {
		String pushTm = prefs().getString("lastPustTm", "");
		ServiceController<MyService> service = run(start);
		long end = System.currentTimeMillis() + 800;
		waitFor(() -> System.currentTimeMillis() > end);
		service.destroy();
		assertEquals(0, notifications().size());
		assertEquals(pushTm, prefs().getString("lastPustTm", ""));
	}

	private void broadcast(Intent intent) {
		// sendBroadcast only queues delivery; idling the main looper runs the receivers before
		// anything is asserted.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectivityStartsServiceAtMostOncePer10sAndStopsItOffline() throws Exception {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The first change starts the service and stamps lastBroadcastTm. A second change right
		// after is throttled, and backdating the stamp by 11 s allows another start.
		broadcast(change);
		assertOpens(shadowOf(app).getNextStartedService(), MyService.class);
		String tm = prefs().getString("lastBroadcastTm", "");
		assertTrue(tm, Math.abs(df.parse(tm).getTime() - System.currentTimeMillis()) < 5000);
		broadcast(change);
		assertNull(shadowOf(app).getNextStartedService());
		prefs().edit().putString("lastBroadcastTm", ago(11000)).commit();
		broadcast(change);
		assertOpens(shadowOf(app).getNextStartedService(), MyService.class);
		// Wi-Fi with no mobile network at all still counts as online, so the service starts.
		wifiOnly();
		prefs().edit().putString("lastBroadcastTm", ago(11000)).commit();
		broadcast(change);
		assertOpens(shadowOf(app).getNextStartedService(), MyService.class);

		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With both network types disconnected, the receiver stops the service and starts nothing.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		broadcast(change);
		assertOpens(shadowOf(app).getNextStoppedService(), MyService.class);
		assertNull(shadowOf(app).getNextStartedService());
	}

	private void push(String title, String content, String custom) {
		// custom_content is written with single quotes and turned into double-quoted JSON here. A
		// null custom leaves the extra null.
		broadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", title).putExtra("content", content)
				.putExtra("custom_content", custom == null ? null : custom.replace('\'', '"')));
	}

	@Test
	public void pushMessageBecomesTheNotificationItsCustomContentDescribes() {
		prefs().edit().putString("sessionStr", "0_1001_abc").commit();
		// The id, target activity, title, URL and showButton all come from custom_content. The
		// relative URL gets the configured server prefix, and {sessionStr} is filled from the
		// stored session.
		push("招聘会", "本周六举行", "{'notificationId':'5','activity':'com.lorrodex.WebActivity','title':'招聘会',"
				+ "'url':'/Mobile/Web/fair.do?sessionStr={sessionStr}','showButton':'1'}");
		Intent web = opened(5, "招聘会", "本周六举行");
		assertWeb(web, "招聘会", "http://" + server.address() + "/Mobile/Web/fair.do?sessionStr=0_1001_abc");
		assertEquals("1", web.getStringExtra("showButton"));

		// another host never sees the session
		push("链接", "外部", "{'notificationId':6,'activity':'com.lorrodex.WebActivity','url':'http://other.example/p.do?s={sessionStr}'}");
		// An absolute URL on another host keeps its {sessionStr} placeholder unfilled. The
		// numeric, unquoted notificationId is accepted as well.
		assertEquals("http://other.example/p.do?s={sessionStr}", opened(6, "链接", "外部").getStringExtra("url"));

		push("通知", "内容", null);
		// Without custom content, the notification takes id 0 and opens MainActivity.
		assertOpens(opened(0, "通知", "内容"), MainActivity.class);

		// With push turned off the message is dropped, so the count stays at the three earlier
		// notifications.
		prefs().edit().putBoolean("isPush", false).commit();
		push("关闭", "不应显示", "{'notificationId':7}");
		assertNull(notifications().getNotification(7));
		assertEquals(3, notifications().size());
	}
}
