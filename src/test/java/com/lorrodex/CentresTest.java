/*
 * Tests the job and talent menus, the company and personal centres, and the photo screen against
 * the local test server. centre() follows the app's own path: build the home screen, log in
 * through the login screen, and pause and resume home so it logs the VoIP account in. It then
 * opens the centre through its home button. assertRows clicks each row and expects a web screen
 * with a given title, a page URL carrying the current sessionStr, and a showButton extra. Logout
 * is confirmed through its dialog and must clear the login preferences and uninitialise the VoIP
 * SDK.
 */
package com.lorrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.speedtong.sdk.ECDevice;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CentresTest extends AppTestBase {

	@Test
	public void jobAndTalentMenusOpenListAndCategorySearch() {
		// A fixed session lets the expected URLs be written out literally.
		prefs().edit().putString("sessionStr", "0_1001_t").commit();
		MainActivity home = open(MainActivity.class);
		// The rows are menu-major: entries 2m and 2m+1 belong to menu m, matching ivMenu1 and
		// ivMenu2. List pages expect a filter button and search pages none. The search URLs
		// already carry a parameter, hence their trailing &.
		String[][] pages = { { "最新职位信息", "Company/jobsList.do?", "filter" },
				{ "职位分类查询", "Company/jobsFilter.do?showSearchBtn=1&", "" },
				{ "最新人才信息", "Person/personList.do?", "filter" }, { "人才分类查询", "Person/personFilter.do?showSearchBtn=1&", "" } };
		int[] buttons = { R.id.btnJobList, R.id.btnPersonList };
		for (int m = 0; m < 2; m++) {
			Class<? extends Activity> cls = m == 0 ? JobMenuActivity.class : PersonMenuActivity.class;
			Activity menu = open(cls, clicked(home, buttons[m], cls));
			for (int i = 0; i < 2; i++) {
				click(menu, i == 0 ? R.id.ivMenu1 : R.id.ivMenu2);
				String[] p = pages[2 * m + i];
				assertPage(nextStarted(menu), p[0], p[1] + "sessionStr=0_1001_t", p[2]);
			}
		}
	}

	@Test
	public void companyCentreBadgesPagesAndLogout() throws Exception {
		// The last argument is the VoIP account the home screen must have logged in before the
		// centre opens.
		CompanyCenterActivity c = centre(CompanyCenterActivity.class, "1", "yfjixie", "888888", R.id.btnCompany, "80010000002001");
		// Badges fill in asynchronously from the server's counts, here 4 recommended people and 1
		// message for this company.
		waitFor(() -> "4".equals(c.tvPersonBadge.getText().toString()) && "1".equals(c.tvRemindBadge.getText().toString()));
		assertEquals(View.VISIBLE, c.tvPersonBadge.getVisibility());
		assertEquals(View.VISIBLE, c.tvRemindBadge.getVisibility());
		Object[][] rows = { { R.id.trCompanyInfo, "企业基本信息", "Company/companyInfo.do", "submit" },
				{ R.id.trJobs, "管理职位", "Company/companyJobsList.do", "add" },
				{ R.id.trSubsidy, "补贴信息", "Company/companyInterestInfo.do", "submit" },
				{ R.id.trRemind, "信息推送", "remindList.do", "" },
				{ R.id.trPersonCollect, "收藏的简历", "Company/personCollectList.do", "" },
				{ R.id.trPersonRecommend, "推荐人才", "Company/personRecommendList.do", "" },
				{ R.id.trReceiveApply, "收到的求职申请", "Company/receiveApplyList.do", "" },
				{ R.id.trInterview, "面试邀请", "Company/interviewList.do", "" } };
		assertRows(c, rows);

		logout(c);
		// Logout removes all four login keys and sets logoutJustNow.
		assertFalse(prefs().contains("userid") || prefs().contains("loginTm") || prefs().contains("isAutoLogin")
				|| prefs().contains("sessionStr"));
		assertTrue(prefs().getBoolean("logoutJustNow", false));
		assertNull(ECDevice.getLoginAccount());
		assertFalse(ECDevice.isInitialized());
	}

	@Test
	public void resumeCentreBadgesCompletenessTabsRowsAndLogout() throws Exception {
		MyResumeActivity r = centre(MyResumeActivity.class, "0", "zhangsan", "123456", R.id.btnPersonCenter, "80010000001001");
		// Waits for every asynchronous load: both badges, the 60% completeness and the server's
		// default photo at 96x120.
		waitFor(() -> "3".equals(r.tvJobBadge.getText().toString()) && "2".equals(r.tvRemindBadge.getText().toString())
				&& "60%".equals(r.tvResumeComplete.getText().toString()) && "96x120".equals(size(r.ivPhoto)));
		// Each count shows twice, on the header badge and on its menu badge.
		for (TextView badge : new TextView[] { r.tvJobBadge, r.tvJobMenuBadge, r.tvRemindBadge, r.tvRemindMenuBadge }) {
			assertEquals(badge == r.tvJobBadge || badge == r.tvJobMenuBadge ? "3" : "2", badge.getText().toString());
			assertEquals(View.VISIBLE, badge.getVisibility());
		}
		TextView[] sections = { r.tvBaseinfoCompelte, r.tvEducationCompelte, r.tvExperienceCompelte, r.tvUserWantCompelte,
				r.tvTrainCompelete };
		// The first three sections read complete in grey, and the last two incomplete in orange.
		for (int i = 0; i < 5; i++) {
			assertEquals(i < 3 ? "完整" : "不完整", sections[i].getText().toString());
			assertEquals(Color.parseColor(i < 3 ? "#666666" : "#ff6600"), sections[i].getCurrentTextColor());
		}

		// each tab shows only its own group, then its rows open their pages
		View[] tabs = { r.btnGroup1, r.btnGroup2, r.btnGroup3, r.btnGroup4 };
		View[] groups = { r.tableGroup1, r.tableGroup2, r.tableGroup3, r.tableGroup4 };
		Object[][][] rows = {
				{ { R.id.trBasic, "基本信息", "Person/personInfo.do", "submit" },
						{ R.id.trEdu, "学历信息", "Person/resumeEducationList.do", "add" },
						{ R.id.trJob, "工作经历", "Person/resumeWorkList.do", "add" },
						{ R.id.trUserWantCompelte, "求职意向", "Person/resumeJobInfo.do", "submit" },
						{ R.id.trTrainCompelete, "培训经历", "Person/resumeTrainList.do", "add" } },
				{ { R.id.trJobsRecommend, "职位推荐", "Person/jobsRecommendList.do", "" },
						{ R.id.trJobsApply, "职位申请", "Person/jobsApplyList.do", "" },
						{ R.id.trJobsCollect, "职位收藏", "Person/jobsCollectList.do", "" },
						{ R.id.trViewed, "谁看过我简历", "Person/personViewedList.do", "" },
						{ R.id.trInterview, "面试邀请", "Person/interviewList.do", "" } },
				{ { R.id.trSbBindInfo, "社保卡绑定", "Person/sbBindInfo.do", "submit" },
						{ R.id.trSbDataSum, "参保情况查询", "Person/SBDataSumMenu.jsp", "" },
						{ R.id.trSbYLJF, "养老缴费查询", "Person/sbYLJF.do", "" },
						{ R.id.trSbYLDY, "医疗待遇查询", "Person/sbYLDY.do", "" },
						{ R.id.trSbDYFF, "待遇发放查询", "Person/sbDYFF.do", "" },
						{ R.id.trSbDYFFCX, "城乡养老待遇发放查询", "Person/sbDYFFCX.do", "" },
						{ R.id.trSbBank, "银行社保卡医保账户查询", "Person/sbBankDetails.do", "" } },
				{ { R.id.trRemind, "信息推送", "remindList.do", "" },
						{ R.id.trSubsidy, "补贴信息", "Person/personInterestInfo.do", "submit" } } };
		// Tabs are visited in the order 1, 2, 3, then 0. Every switch must therefore both show one
		// group and hide another, including the return to the first tab.
		for (int t : new int[] { 1, 2, 3, 0 }) {
			tabs[t].performClick();
			for (int g = 0; g < 4; g++) {
				assertEquals(g == t ? View.VISIBLE : View.GONE, groups[g].getVisibility());
				// The active tab is recognised by the drawable resource its background was created
				// from.
				assertEquals(g == t ? R.drawable.pills_active : R.drawable.pills_nonactive,
						shadowOf(tabs[g].getBackground()).getCreatedFromResId());
			}
			assertRows(r, rows[t]);
		}

		click(r, R.id.layoutPreview);
		String session = prefs().getString("sessionStr", "");
		Intent preview = nextStarted(r);
		assertEquals("预览简历", preview.getStringExtra("title"));
		// After the session, the preview URL adds the user's id (1001 here) and showBtn=0.
		assertEquals(url("Person/personResume.do?sessionStr=" + session + "&Id=1001&showBtn=0"), preview.getStringExtra("url"));
		clicked(r, R.id.layoutModifyName, PersonFaceActivity.class);

		logout(r);
		assertFalse(prefs().contains("sessionStr"));
		assertFalse(ECDevice.isInitialized());
	}

	@Test
	public void photoIsPickedScaledSavedAndUploaded() throws Exception {
		login("0", "zhangsan", "123456");
		PersonFaceActivity face = open(PersonFaceActivity.class);
		waitFor(() -> "96x120".equals(size(face.imgFace))); // the server's default face
		// Submitting before anything is picked is refused with a prompt.
		click(face, R.id.btnSubmit);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		// the camera answers with an empty intent and wrote no photo
		takePhoto(face, null, new Intent());
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());

		// The 100x900 image is first sampled by 2 to 50x450. It is then scaled to 400 high, so the
		// width becomes 50*400/450, about 44.4, stored as 44.
		File photo = takePhoto(face, new BufferedImage(100, 900, BufferedImage.TYPE_INT_RGB));
		// The scaled copy is saved beside the camera file with a _tmp.jpg suffix, and exactly one
		// such file must exist.
		File[] saved = photo.getParentFile().listFiles((d, n) -> n.endsWith("_tmp.jpg"));
		assertEquals(1, saved.length);
		BufferedImage scaled = ImageIO.read(saved[0]);
		assertEquals("44x400", scaled.getWidth() + "x" + scaled.getHeight()); // sampled by 2, then scaled to 400 high
		assertEquals("44x400", size(face.imgFace));
		// Once the saved copy is gone, the pick can no longer be sent, so submit asks for a
		// picture again.
		saved[0].delete();
		click(face, R.id.btnSubmit);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

		takePhoto(face, new BufferedImage(100, 900, BufferedImage.TYPE_INT_RGB));
		// Under an expired session the upload fails, the screen stays open and the picked photo
		// remains for the next try.
		submitRefused(face, "照片修改失败。");
		// a cancelled chooser keeps the photo picked before
		click(face, R.id.btnUpload);
		shadowOf(face).receiveResult(shadowOf(face).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(face, R.id.btnSubmit);
		waitForToast("照片修改成功");
		assertTrue(face.isFinishing());
		// The server now records a photo name for the first user, and a fresh screen loads the
		// 44x400 upload.
		assertNotEquals("", server.data().getJSONArray("users").getJSONObject(0).getString("photoName"));
		PersonFaceActivity again = open(PersonFaceActivity.class);
		waitFor(() -> "44x400".equals(size(again.imgFace))); // the uploaded photo
	}

	/** Opens the home screen, logs in (the home screen then logs the VoIP in) and opens the centre its button leads to. */
	private <T extends Activity> T centre(Class<T> cls, String type, String user, String password, int button, String voip)
			throws Exception {
		// Uninitialising first means the later wait on the login account can only be satisfied by
		// this test's login.
		ECDevice.unInitial();
		server.data().getJSONObject("app").put("version", 1.0); // no update dialog over the centre's
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		login(type, user, password);
		// Pausing and resuming home makes it act on the new login, which logs the VoIP account in.
		home.pause().resume();
		waitFor(() -> voip.equals(ECDevice.getLoginAccount()));
		return open(cls, clicked(home.get(), button, cls));
	}

	private void assertRows(Activity a, Object[][] rows) {
		for (Object[] row : rows) {
			click(a, (Integer) row[0]);
			assertPage(nextStarted(a), (String) row[1], row[2] + "?sessionStr=" + prefs().getString("sessionStr", ""),
					(String) row[3]);
		}
	}

	/**
	 * An empty expected showButton needs the extra to be present and empty, because a missing
	 * extra reads as null.
	 */
	private void assertPage(Intent it, String title, String page, String showButton) {
		assertWeb(it, title, url(page));
		assertEquals(showButton, it.getStringExtra("showButton"));
	}

	private String url(String page) {
		return "http://" + server.address() + "/Mobile/" + page;
	}

	/** Confirms the logout dialog: the centre says so and closes. */
	private static void logout(Activity a) {
		click(a, R.id.btnLogout);
		// Confirms with the positive button; idling then runs the queued logout work before the
		// toast is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("注销成功。", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
