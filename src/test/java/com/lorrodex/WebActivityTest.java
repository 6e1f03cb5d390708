/*
 * Robolectric tests for WebActivity, the object it registers under "android" as the page bridge,
 * UploadActivity and VideoActivity. Each test opens a WebActivity with url, title, showButton and
 * tabBarInfo extras. It then drives the screen through the WebView's shadow clients, or through
 * bridge calls made as a page would make them. Results travel back to the parent through
 * started-for-result intents, which the test hands over with receiveResult and then checks as the
 * javascript: URL loaded into the parent. ECDevice is reset before each test because it holds its
 * state in static fields.
 */
package com.lorrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lorrodex.voip.ui.VideoActivity;
import com.speedtong.sdk.ECDevice;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web screen, its page bridge "android", the upload screen and the video call. */
public class WebActivityTest extends AppTestBase {
	/**
	 * The server's base page URL, rebuilt before each test from server.address().
	 */
	private String u;

	@Before
	public void reset() {
		// Clears any login or call that an earlier test left in ECDevice's static fields.
		ECDevice.unInitial();
		u = "http://" + server.address() + "/Mobile/Web/";
	}

	private WebActivity web(String url, String title, String showButton, String tabBarInfo) {
		Intent it = new Intent(app, WebActivity.class).putExtra("url", url).putExtra("title", title)
				.putExtra("showButton", showButton).putExtra("tabBarInfo", tabBarInfo);
		return open(WebActivity.class, it);
	}

	/**
	 * The object registered as the "android" JavaScript interface is cast to WebActivity. It is
	 * null when the page gets no bridge.
	 */
	private static WebActivity bridge(WebActivity web) {
		return (WebActivity) shadowOf(web.wvNews).getJavascriptInterface("android");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void webScreenShowsTitleTabsAndButtonsAfterLoad() {
		// The tab list uses unquoted keys and single quotes. With i = 1, one entry reads
		// {title:'栏目1',url:'<u>t1.do'}.
		String tabs = "[";
		for (int i = 1; i <= 5; i++)
			tabs += (i > 1 ? "," : "") + "{title:'栏目" + i + "',url:'" + u + "t" + i + ".do'}";
		WebActivity web = web(null, "综合信息", "submit,add,delete,filter", tabs + "]");
		ShadowWebView wv = shadowOf(web.wvNews);
		assertEquals("综合信息", web.tvTitle.getText().toString());
		assertEquals(View.VISIBLE, web.layoutTabs.getVisibility());
		TextView[] tv = { web.tvTab_1, web.tvTab_2, web.tvTab_3, web.tvTab_4, web.tvTab_5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(View.VISIBLE, tv[i].getVisibility());
			assertEquals("栏目" + (i + 1), tv[i].getText().toString());
		}
		// Only five tabs are given, so the sixth stays hidden.
		assertEquals(View.GONE, web.tvTab_6.getVisibility());
		assertEquals(u + "t1.do", wv.getLastLoadedUrl());

		web.tvTab_5.performClick();
		idle();
		assertEquals(u + "t5.do", wv.getLastLoadedUrl());
		// The clicked tab takes the selected colour, and the other tabs fall back to the grey one.
		assertEquals(Color.parseColor("#1c89e0"), web.tvTab_5.getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), web.tvTab_1.getCurrentTextColor());

		Button[] b = { web.btnSubmit, web.btnAdd, web.btnDelete, web.btnFilter };
		String[] js = { "save", "add", "del", "filter" };
		// The buttons stay hidden until a page finishes loading.
		for (Button x : b)
			assertEquals(View.GONE, x.getVisibility());
		WebViewClient client = wv.getWebViewClient();
		client.onPageFinished(web.wvNews, u + "t5.do");
		for (int i = 0; i < b.length; i++) {
			assertEquals(View.VISIBLE, b[i].getVisibility());
			b[i].performClick();
			// Each button calls its page function: submit calls save(), add calls add(), delete
			// calls del(), and filter calls filter().
			assertEquals("javascript:" + js[i] + "()", wv.getLastLoadedUrl());
		}
		// a tips page has nothing to submit
		client.onPageFinished(web.wvNews, u + "resumeTips.do");
		assertEquals(View.GONE, web.btnSubmit.getVisibility());
		assertEquals(View.VISIBLE, web.btnAdd.getVisibility());
	}

	@Test
	public void webScreenErrorPageRetryAndLinks() throws Exception {
		WebActivity web = web(u + "list.do", "政策法规", "", null);
		ShadowWebView wv = shadowOf(web.wvNews);
		WebViewClient client = wv.getWebViewClient();
		// The error arrives for the page's own URL, so the screen swaps in the error page from its
		// assets.
		client.onReceivedError(web.wvNews, -2, "net::ERR_NAME_NOT_RESOLVED", u + "list.do");
		assertEquals("file:/android_asset/error.html", wv.getLastLoadedUrl());
		// Opening the asset confirms that error.html is packaged.
		app.getAssets().open("error.html").close();
		// Only when the error page finishes does the screen show the failure text and the retry
		// button.
		client.onPageFinished(web.wvNews, wv.getLastLoadedUrl());
		assertEquals("读取数据失败", web.tvLoading.getText().toString());
		assertEquals(View.VISIBLE, web.btnRetry.getVisibility());
		// Retry loads the URL that failed and hides the button again.
		web.btnRetry.performClick();
		assertEquals(u + "list.do", wv.getLastLoadedUrl());
		assertEquals(View.GONE, web.btnRetry.getVisibility());

		// phone links, file downloads and other sites leave the app, the server's pages load in place
		for (String link : new String[] { "tel:12333", u + "app.apk", u + "guide.PDF", "http://other.example/a.html" }) {
			// Each of these returns true and hands the link to a view intent. The uppercase .PDF
			// shows the extension is matched without regard to case.
			assertTrue(client.shouldOverrideUrlLoading(web.wvNews, link));
			Intent it = nextStarted(web);
			assertEquals(Intent.ACTION_VIEW, it.getAction());
			assertEquals(link, it.getDataString());
		}
		// Pages on the server also return true, but they load in this WebView and start nothing.
		assertTrue(client.shouldOverrideUrlLoading(web.wvNews, u + "detail.do?id=1"));
		assertNull(nextStarted(web));
		assertEquals(u + "detail.do?id=1", wv.getLastLoadedUrl());
		// With resolution checking on, no activity answers the pdf view intent, yet the override
		// must still return true.
		shadowOf(app).checkActivities(true); // no app opens the file
		assertTrue(client.shouldOverrideUrlLoading(web.wvNews, u + "guide.pdf"));

		// a page of another site gets no bridge
		assertNull(bridge(web("http://other.example/a.html", "外部", "", null)));
	}

	@Test
	public void webScreenConfirmAndFileChooser() throws Exception {
		WebActivity web = web(u + "form.do", "基本信息", "submit", null);
		WebChromeClient chrome = shadowOf(web.wvNews).getWebChromeClient();
		boolean[] confirmed = { false };
		// The receiver keeps the page's answer, so the test can see whether the confirm was
		// accepted.
		JsResult r = new JsResult(res -> confirmed[0] = res.getResult());
		// Returning true means the screen shows its own dialog instead of the WebView's, with a
		// fixed title and the page's message.
		assertTrue(chrome.onJsConfirm(web.wvNews, u + "form.do", "保存基本信息？", r));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定提交？", shadowOf(d).getTitle().toString());
		assertEquals("保存基本信息？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handler confirm the JsResult.
		idle();
		assertTrue(confirmed[0]);

		Uri[] got = { null };
		chrome.openFileChooser(v -> got[0] = v, "image/*", "");
		IntentForResult req = shadowOf(web).getNextStartedActivityForResult();
		// The pick request is wrapped in a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, req.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A gallery result carries the picked URI in its data, and that URI goes to the callback
		// as it is.
		shadowOf(web).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, got[0]);
		// the camera answers with an empty intent: its photo is the file
		chrome.openFileChooser(v -> got[0] = v, "image/*", "");
		// answerCamera returns an empty intent, so the screen falls back to the photo file it had
		// the camera write.
		File photo = answerCamera(web, new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), new Intent());
		assertEquals(Uri.fromFile(photo), got[0]);
	}

	@Test
	public void pageBridgeOpensChildAndTakesItsResult() {
		WebActivity parent = web(u + "resume.do", "我的简历", "", null);
		ShadowWebView wv = shadowOf(parent.wvNews);
		WebActivity bridge = bridge(parent);
		// The arguments are the page URL, the title, the showButton value and the parent's
		// callback name. The child starts for result with request code 1.
		bridge.open(u + "edu.do", "教育经历", "submit", "refresh");
		IntentForResult req = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(1, req.requestCode);
		assertOpens(req.intent, WebActivity.class);
		assertEquals("教育经历", req.intent.getStringExtra("title"));
		assertEquals("submit", req.intent.getStringExtra("showButton"));
		WebActivity child = open(WebActivity.class, req.intent);
		assertEquals(u + "edu.do", shadowOf(child.wvNews).getLastLoadedUrl());
		// For example, close("it's ok") finishes the child with RESULT_OK. The parent then calls
		// refresh('it\'s ok'), with the quote escaped for the single-quoted argument.
		bridge(child).close("it's ok");
		assertTrue(child.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		shadowOf(parent).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
		assertEquals("javascript:refresh('it\\'s ok')", wv.getLastLoadedUrl());

		bridge.open(u + "edu.do", "教育经历", "submit", "refresh");
		req = shadowOf(parent).getNextStartedActivityForResult();
		child = open(WebActivity.class, req.intent);
		// closeAndReload finishes the child with result code 9. The parent then reloads once and
		// still calls its refresh callback.
		bridge(child).closeAndReload();
		assertTrue(child.isFinishing());
		assertEquals(9, shadowOf(child).getResultCode());
		shadowOf(parent).receiveResult(req.intent, 9, shadowOf(child).getResultIntent());
		assertEquals(1, wv.getReloadInvocations());
		assertTrue(wv.getLastLoadedUrl().startsWith("javascript:refresh("));

		bridge.toast("保存成功");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The new URL is checked only after an idle of the main looper.
		bridge.loadUrl(u + "list.do");
		idle();
		assertEquals(u + "list.do", wv.getLastLoadedUrl());
	}

	@Test
	public void uploadForPageReturnsFileToCallback() throws Exception {
		// Logging in gives the upload its session, so the returned name starts with "0_1001_".
		login("0", "zhangsan", "123456");
		WebActivity parent = web(u + "attach.do", "附件", "", null);
		// The arguments are the title, the service path, an empty existing-file value and the
		// callback name.
		bridge(parent).openUpload("上传附件", "Mobile/Service/upload.do", "", "onUploaded");
		IntentForResult req = shadowOf(parent).getNextStartedActivityForResult();
		assertOpens(req.intent, UploadActivity.class);
		UploadActivity up = open(UploadActivity.class, req.intent);
		assertEquals("上传附件", up.tvTitle.getText().toString());
		// Submitting before any file is chosen only shows a toast.
		click(up, R.id.btnSubmit);
		assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());

		// A camera result with no image shows the read-failure toast.
		takePhoto(up, null, null);
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		takePhoto(up, new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
		assertEquals("4x4", size(up.imgFace)); // the photo at half size, not the 48 px placeholder

		// submitRefused makes the next upload fail with this message. The screen stays open, so
		// the second submit below succeeds.
		submitRefused(up, "文件保存失败。");
		click(up, R.id.btnSubmit);
		// The upload finishes later, so the test waits for the screen to close.
		waitFor(up::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
		Intent res = shadowOf(up).getResultIntent();
		String url = res.getStringExtra("returnValue");
		assertTrue(url, url.startsWith("0_1001_"));
		shadowOf(parent).receiveResult(req.intent, Activity.RESULT_OK, res);
		// The parent passes the stored file name to its page callback, inside single quotes.
		assertEquals("javascript:onUploaded('" + url + "')", shadowOf(parent.wvNews).getLastLoadedUrl());

		// opened again for that file, it shows the server's copy
		bridge(parent).openUpload("上传附件", "Mobile/Service/upload.do", url, "onUploaded");
		// Given that file name, the upload screen loads the server's copy. The test waits until
		// the copy shows at 4x4.
		UploadActivity again = open(UploadActivity.class, shadowOf(parent).getNextStartedActivityForResult().intent);
		waitFor(() -> "4x4".equals(size(again.imgFace)));
	}

	@Test
	public void videoChatCallsAccountAndHangsUp() {
		ECDevice.initial(app);
		// A call needs a login, and a login needs initial(), so the order is fixed.
		ECDevice.login("80010000001001", "pwd");
		WebActivity page = web(u + "talent.do", "人才信息", "", null);
		// The account to call is passed to VideoActivity, which places the call when it opens.
		bridge(page).openVideoChat("80010000002001");
		Intent it = nextStarted(page);
		assertOpens(it, VideoActivity.class);
		VideoActivity video = open(VideoActivity.class, it);
		assertEquals("80010000002001", ECDevice.getCurrentCallAccount());
		TextView tips = video.findViewById(R.id.video_call_tips);
		assertEquals("正在呼叫 80010000002001 ...", tips.getText().toString());
		// Hanging up releases the call and finishes the screen.
		click(video, R.id.video_stop);
		assertNull(ECDevice.getCurrentCall());
		assertTrue(video.isFinishing());

		// After logout, opening the same intent only shows the not-logged-in tip and places no
		// call.
		ECDevice.logout();
		VideoActivity none = open(VideoActivity.class, it);
		assertEquals("视频电话未登录，无法呼叫", ((TextView) none.findViewById(R.id.video_call_tips)).getText().toString());
		assertNull(ECDevice.getCurrentCall());
	}
}
