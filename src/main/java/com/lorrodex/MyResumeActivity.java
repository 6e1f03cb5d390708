/*
 * Shows a job seeker's resume dashboard and opens the related server pages. On each resume it
 * reads the server address and session string from the "userInfo" shared preferences, then makes
 * two asynchronous FinalHttp requests: one for the unread remind and job-recommend counts behind
 * the badges, one for resume completeness and the photo. Row and layout clicks build a server URL
 * from ServerIP, a path and sessionStr and open it in WebActivity with a title and a showButton
 * extra. Four pill buttons switch among four groups of rows. Logout clears the session keys from
 * the same preferences, logs out of the IM SDK and closes the screen.
 */
package com.lorrodex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.speedtong.sdk.ECDevice;
import com.lorrodex.util.SessionClass;
import com.lorrodex.voip.core.SDKCoreHelper;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyResumeActivity extends FinalActivity {

	/**
	 * Fields marked with ViewInject are filled by FinalActivity from the layout set in onCreate,
	 * so none of them can be used before setContentView runs.
	 */
	@ViewInject(id = R.id.ivPhoto)
	ImageView ivPhoto;

	/**
	 * The click attribute names the public handler method, which takes a View, as a string. The
	 * string and the method name must be changed together because nothing checks them against each
	 * other at compile time.
	 */
	@ViewInject(click = "layoutModifyName_Click", id = R.id.layoutModifyName)
	LinearLayout layoutModifyName;

	@ViewInject(click = "layoutPreview_Click", id = R.id.layoutPreview)
	LinearLayout layoutPreview;

	/**
	 * Filled by bindPhoto from the "integrity" field of the resume response. The five completeness
	 * views below are filled from the "baseinfo", "education", "experience", "userwant" and
	 * "train" fields.
	 */
	@ViewInject(id = R.id.tvResumeComplete)
	TextView tvResumeComplete;

	@ViewInject(click = "trBasic_Click", id = R.id.trBasic)
	TableRow trBasic;

	@ViewInject(id = R.id.tvBaseinfoCompelte)
	TextView tvBaseinfoCompelte;

	@ViewInject(click = "trEdu_Click", id = R.id.trEdu)
	TableRow trEdu;

	@ViewInject(id = R.id.tvEducationCompelte)
	TextView tvEducationCompelte;

	@ViewInject(click = "trJob_Click", id = R.id.trJob)
	TableRow trJob;

	@ViewInject(id = R.id.tvExperienceCompelte)
	TextView tvExperienceCompelte;

	@ViewInject(click = "trUserWantCompelte_Click", id = R.id.trUserWantCompelte)
	TableRow trUserWantCompelte;

	@ViewInject(id = R.id.tvUserWantCompelte)
	TextView tvUserWantCompelte;

	@ViewInject(click = "trTrainCompelete_Click", id = R.id.trTrainCompelete)
	TableRow trTrainCompelete;

	@ViewInject(id = R.id.tvTrainCompelete)
	TextView tvTrainCompelete;

	@ViewInject(click = "trSubsidy_Click", id = R.id.trSubsidy)
	TableRow trSubsidy;

	@ViewInject(click = "trRemind_Click", id = R.id.trRemind)
	TableRow trRemind;

	/**
	 * The remind count is shown in two places, the row badge here and the menu badge below.
	 * setBadgeTips always updates both together so they never disagree.
	 */
	@ViewInject(id = R.id.tvRemindBadge)
	TextView tvRemindBadge;

	@ViewInject(id = R.id.tvRemindMenuBadge)
	TextView tvRemindMenuBadge;

	@ViewInject(click = "trJobsCollect_Click", id = R.id.trJobsCollect)
	TableRow trJobsCollect;

	@ViewInject(click = "trJobsApply_Click", id = R.id.trJobsApply)
	TableRow trJobsApply;

	@ViewInject(click = "trJobsRecommend_Click", id = R.id.trJobsRecommend)
	TableRow trJobsRecommend;

	/**
	 * The job-recommend badges follow the same pairing as the remind badges: this row badge and
	 * the menu badge below are shown, hidden and reset together.
	 */
	@ViewInject(id = R.id.tvJobBadge)
	TextView tvJobBadge;

	@ViewInject(id = R.id.tvJobMenuBadge)
	TextView tvJobMenuBadge;

	@ViewInject(click = "btnBack_Click", id = R.id.btnBack)
	Button btnBack;

	@ViewInject(click = "btnLogout_Click", id = R.id.btnLogout)
	Button btnLogout;

	/**
	 * Reassigned by almost every method before use. btnLogout_Click does not assign it and relies
	 * on the value left by setBadgeTips, which assigns it on its first line, before any early
	 * return, each time onResume runs.
	 */
	SharedPreferences sharePref = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared menu_normal menu. Returning true lets the menu be shown.
		super.getMenuInflater().inflate(R.layout.menu_normal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to return true, so items not listed here are also reported as
		// handled.
		switch (item.getItemId()) {
		// Starts MainActivity and then moves the whole task to the background without finishing
		// this activity. The app leaves the screen but stays in the back stack.
		case R.id.menuExit: {// 退出程序
			Intent intent = new Intent(MyResumeActivity.this,
					MainActivity.class);
			startActivity(intent);
			moveTaskToBack(true);
		}
			break;
		// Closes only this screen. overridePendingTransition must follow finish so that the
		// up-down exit animation replaces the default one.
		case R.id.menuReturn:// 返回
			finish();
			overridePendingTransition(R.anim.anim_do_nothing,
					R.anim.anim_updown_exit);
			break;
		// Brings up MainActivity with the same exit animation but leaves this activity in the
		// stack under it.
		case R.id.menuIndex: {// 回主页
			Intent intent = new Intent(MyResumeActivity.this,
					MainActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.anim_do_nothing,
					R.anim.anim_updown_exit);
		}
			break;

		}
		return true;
	}

	/**
	 * 点击物理键返回键
	 * */
	@Override
	public void onBackPressed() {
		// Does not call super. finish followed by overridePendingTransition gives the same up-down
		// exit as btnBack_Click and the Return menu item.
		finish();
		overridePendingTransition(R.anim.anim_do_nothing,
				R.anim.anim_updown_exit);
	}

	@ViewInject(id = R.id.btnGroup1, click = "btnGroup1_Click")
	Button btnGroup1;
	@ViewInject(id = R.id.tableGroup1)
	LinearLayout tableGroup1;
	@ViewInject(id = R.id.btnGroup2, click = "btnGroup2_Click")
	Button btnGroup2;
	@ViewInject(id = R.id.tableGroup2)
	TableLayout tableGroup2;
	@ViewInject(id = R.id.btnGroup3, click = "btnGroup3_Click")
	Button btnGroup3;
	@ViewInject(id = R.id.tableGroup3)
	TableLayout tableGroup3;
	@ViewInject(id = R.id.btnGroup4, click = "btnGroup4_Click")
	Button btnGroup4;
	@ViewInject(id = R.id.tableGroup4)
	TableLayout tableGroup4;

	/**
	 * Each group handler first resets all four pills and tables, then activates its own pair.
	 * Exactly one pill is active and one table visible after any click.
	 */
	public void btnGroup1_Click(View v) {
		hideTableGroups();
		btnGroup1.setBackgroundResource(R.drawable.pills_active);
		tableGroup1.setVisibility(View.VISIBLE);
	}

	public void btnGroup2_Click(View v) {
		hideTableGroups();
		btnGroup2.setBackgroundResource(R.drawable.pills_active);
		tableGroup2.setVisibility(View.VISIBLE);
	}

	public void btnGroup3_Click(View v) {
		hideTableGroups();
		btnGroup3.setBackgroundResource(R.drawable.pills_active);
		tableGroup3.setVisibility(View.VISIBLE);
	}

	public void btnGroup4_Click(View v) {
		hideTableGroups();
		btnGroup4.setBackgroundResource(R.drawable.pills_active);
		tableGroup4.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets every pill to the non-active drawable and every group to GONE, so the caller only has
	 * to turn on one pair.
	 */
	private void hideTableGroups() {
		btnGroup1.setBackgroundResource(R.drawable.pills_nonactive);
		btnGroup2.setBackgroundResource(R.drawable.pills_nonactive);
		btnGroup3.setBackgroundResource(R.drawable.pills_nonactive);
		btnGroup4.setBackgroundResource(R.drawable.pills_nonactive);

		tableGroup1.setVisibility(View.GONE);
		tableGroup2.setVisibility(View.GONE);
		tableGroup3.setVisibility(View.GONE);
		tableGroup4.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads no data here. Badges and resume data are fetched in onResume so they refresh each
		// time the user comes back from a WebActivity page.
		setContentView(R.layout.activity_my_resume);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both calls start independent asynchronous requests. Their callbacks may finish in either
		// order because they touch different views.
		setBadgeTips();

		// 加载头像
		bindPhoto();
	}

	private void setBadgeTips() {
		// ServerIP and sessionStr default to an empty string when absent. An empty session ends
		// the method before any request is made, and the badges then keep whatever state they had.
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");

		// 得到用户类别
		if (sessionStr.equals(""))
			return;
		// Badges are fetched only when SessionClass reports user type "0". For any other type the
		// method returns and no badge is shown or reset.
		String userType = SessionClass.getUserType(sessionStr);

		if (!userType.equals("0"))
			return;
		// The session string is placed in the query unencoded, exactly as stored in preferences.
		String url = "http://" + ServerIP
				+ "/Mobile/Service/remindAndJobsRecommendCount.do?sessionStr="
				+ sessionStr;

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// Any missing or non-integer field makes getInt throw a JSONException. The
					// empty catch then drops the whole update, and the badges stay hidden and at
					// "0" from onStart.
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						// Only a "result" of 0 applies the counts. Any other code leaves the
						// badges as onStart reset them.
						int retCode = jsonObject.getInt("result");
						if (retCode == 0) {
							jsonObject.getInt("theCount");
							int remindSum = jsonObject.getInt("remindCount");
							int jobRecommend = jsonObject
									.getInt("recommendCount");

							// For example, a recommendCount of 3 shows "3" on both job badges. A
							// count of 0 or below hides both and sets their text back to "0".
							if (jobRecommend > 0) {
								tvJobMenuBadge.setText(String
										.valueOf(jobRecommend));
								tvJobMenuBadge.setVisibility(View.VISIBLE);

								tvJobBadge.setText(String
										.valueOf(jobRecommend));
								tvJobBadge.setVisibility(View.VISIBLE);
							} else {
								tvJobMenuBadge.setText("0");
								tvJobMenuBadge.setVisibility(View.GONE);

								tvJobBadge.setText("0");
								tvJobBadge.setVisibility(View.GONE);
							}

							// remindCount follows the same rule, applied to the row and menu
							// remind badges.
							if (remindSum > 0) {
								tvRemindMenuBadge.setText(String
										.valueOf(remindSum));
								tvRemindMenuBadge.setVisibility(View.VISIBLE);

								tvRemindBadge
										.setText(String.valueOf(remindSum));
								tvRemindBadge.setVisibility(View.VISIBLE);
							} else {
								tvRemindMenuBadge.setText("0");
								tvRemindMenuBadge.setVisibility(View.GONE);

								tvRemindBadge.setText("0");
								tvRemindBadge.setVisibility(View.GONE);
							}
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onStart() {
				// Runs before the request is sent. It hides all four badges so counts from an
				// earlier resume are never shown while the request is pending or after it fails.
				tvJobMenuBadge.setText("0");
				tvJobMenuBadge.setVisibility(View.GONE);

				tvJobBadge.setText("0");
				tvJobBadge.setVisibility(View.GONE);

				tvRemindMenuBadge.setText("0");
				tvRemindMenuBadge.setVisibility(View.GONE);

				tvRemindBadge.setText("0");
				tvRemindBadge.setVisibility(View.GONE);
			}

			// Failure is ignored, so the badges stay hidden as onStart left them and no message is
			// shown.
			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		});
	}

	private void bindPhoto() {
		// Unlike setBadgeTips, this method checks neither the session nor the user type, so the
		// resume request is sent even with an empty sessionStr.
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String sessionStr = sharePref.getString("sessionStr", "");
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String FileServerIP = sharePref.getString("FileServerIP", "");

		// The response is expected to carry "result" and a "data" array. Only the array's first
		// element is used.
		String url = "http://" + ServerIP
				+ "/Mobile/Service/resume.do?sessionStr=" + sessionStr;

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				// A null body only shows a toast. The text views and the photo keep their previous
				// content.
				if (result == null) {
					Toast.makeText(MyResumeActivity.this, "返回数据为空",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int retCode = jsonObject.getInt("result");
						if (retCode == 0) {

							JSONArray ja = jsonObject.getJSONArray("data");

							// An empty data array leaves every view unchanged. Nothing is reset.
							if (ja.length() > 0) {
								JSONObject tempObj = ja.getJSONObject(0);

								String ImageUrl = "http://" + FileServerIP
										+ "/images/face_default.jpg";
								if (!tempObj.getString("PhotoName").equals("")) {

									ImageUrl = "http://"
											+ FileServerIP
											+ "/upload/"
											+ tempObj.getString("PhotoName");
								}

								// Every getString here throws when its key is missing. The
								// exception skips all the views after it, including the photo, and
								// the empty catch hides the error.
								tvResumeComplete.setText(tempObj
										.getString("integrity"));

								tvBaseinfoCompelte.setText(tempObj
										.getString("baseinfo"));
								// Each completeness value is shown as sent. Only the exact value
								// "完整" (complete) gets grey #666666. Any other value gets orange
								// #ff6600 to draw attention.
								if (tempObj.getString("baseinfo").equals("完整"))
									tvBaseinfoCompelte.setTextColor(Color
											.parseColor("#666666"));
								else
									tvBaseinfoCompelte.setTextColor(Color
											.parseColor("#ff6600"));

								tvEducationCompelte.setText(tempObj
										.getString("education"));
								if (tempObj.getString("education")
										.equals("完整"))
									tvEducationCompelte.setTextColor(Color
											.parseColor("#666666"));
								else
									tvEducationCompelte.setTextColor(Color
											.parseColor("#ff6600"));

								tvExperienceCompelte.setText(tempObj
										.getString("experience"));
								if (tempObj.getString("experience").equals("完整"))
									tvExperienceCompelte.setTextColor(Color
											.parseColor("#666666"));
								else
									tvExperienceCompelte.setTextColor(Color
											.parseColor("#ff6600"));

								tvUserWantCompelte.setText(tempObj
										.getString("userwant"));

								if (tempObj.getString("userwant").equals("完整"))
									tvUserWantCompelte.setTextColor(Color
											.parseColor("#666666"));
								else
									tvUserWantCompelte.setTextColor(Color
											.parseColor("#ff6600"));

								tvTrainCompelete.setText(tempObj
										.getString("train"));

								if (tempObj.getString("train").equals("完整"))
									tvTrainCompelete.setTextColor(Color
											.parseColor("#666666"));
								else
									tvTrainCompelete.setTextColor(Color
											.parseColor("#ff6600"));

								// A FinalBitmap is created on every successful load, and the image
								// is displayed only after all text fields have been set.
								FinalBitmap fb = FinalBitmap
										.create(MyResumeActivity.this);
								fb.display(ivPhoto, ImageUrl);
							}
						}
					} catch (JSONException e) {
					}
				}
			}
		});
	}

	public void layoutPreview_Click(View v) {
		// Each click handler re-reads the preferences, so a ServerIP or session changed elsewhere
		// is used at click time rather than a value cached in onResume.
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		// Mid comes from the session string and is sent as the Id parameter. showBtn=0 is passed
		// in the URL, and unlike the row handlers no showButton extra is set.
		String Mid = SessionClass.getMId(sharePref.getString("sessionStr", ""));

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/personResume.do?sessionStr=" + sessionStr
				+ "&Id=" + Mid + "&showBtn=0";
		intent.putExtra("url", url);
		intent.putExtra("title", "预览简历");

		startActivity(intent);
	}

	/**
	 * Opens PersonFaceActivity. When the user returns, onResume runs bindPhoto again, which picks
	 * up any new photo.
	 */
	public void layoutModifyName_Click(View v) {
		Intent intent = new Intent(MyResumeActivity.this,
				PersonFaceActivity.class);
		startActivity(intent);
	}

	/**
	 * The remind list lives at /Mobile/remindList.do, outside the /Mobile/Person/ path used by the
	 * other rows. An empty showButton extra is passed.
	 */
	public void trRemind_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/remindList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "信息推送");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	/**
	 * Rows that edit a single record pass showButton "submit". List rows such as education, work
	 * and training pass "add", and read-only lists pass an empty string.
	 */
	public void trBasic_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/personInfo.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "基本信息");
		intent.putExtra("showButton", "submit");

		startActivity(intent);
	}

	/**
	 * The education list passes showButton "add", like the work and training lists.
	 */
	public void trEdu_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/resumeEducationList.do?sessionStr="
				+ sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "学历信息");
		intent.putExtra("showButton", "add");

		startActivity(intent);
	}

	public void trJob_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/resumeWorkList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "工作经历");
		intent.putExtra("showButton", "add");

		startActivity(intent);

	}

	/**
	 * Behaves the same as the hardware back key and the Return menu item.
	 */
	public void btnBack_Click(View v) {
		finish();
		overridePendingTransition(R.anim.anim_do_nothing,
				R.anim.anim_updown_exit);
	}

	public void trUserWantCompelte_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/resumeJobInfo.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "求职意向");
		intent.putExtra("showButton", "submit");

		startActivity(intent);
	}

	public void trTrainCompelete_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/resumeTrainList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "培训经历");
		intent.putExtra("showButton", "add");

		startActivity(intent);
	}

	/**
	 * Subsidy information is a single record, so it uses showButton "submit".
	 */
	public void trSubsidy_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/personInterestInfo.do?sessionStr="
				+ sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "补贴信息");
		intent.putExtra("showButton", "submit");

		startActivity(intent);
	}

	public void trJobsCollect_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/jobsCollectList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "职位收藏");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	public void trJobsApply_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/jobsApplyList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "职位申请");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	public void trJobsRecommend_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/jobsRecommendList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "职位推荐");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	/**
	 * These fields are declared next to their handlers instead of with the other views. Injection
	 * does not depend on where a field is declared.
	 */
	@ViewInject(id = R.id.trInterview, click = "trInterview_Click")
	TableRow trInterview;

	public void trInterview_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/interviewList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "面试邀请");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	@ViewInject(id = R.id.trViewed, click = "trViewed_Click")
	TableRow trViewed;

	public void trViewed_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/personViewedList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "谁看过我简历");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	@ViewInject(id = R.id.trSbBindInfo, click = "trSbBindInfo_Click")
	TableRow trSbBindInfo;

	public void trSbBindInfo_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/sbBindInfo.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "社保卡绑定");
		intent.putExtra("showButton", "submit");

		startActivity(intent);
	}

	@ViewInject(id = R.id.trSbDataSum, click = "trSbDataSum_Click")
	TableRow trSbDataSum;

	/**
	 * This row opens a .jsp page directly, while the other rows open .do paths. The session string
	 * is passed the same way.
	 */
	public void trSbDataSum_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/SBDataSumMenu.jsp?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "参保情况查询");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	@ViewInject(id = R.id.trSbYLJF, click = "trSbYLJF_Click")
	TableRow trSbYLJF;

	public void trSbYLJF_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/sbYLJF.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "养老缴费查询");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	@ViewInject(id = R.id.trSbYLDY, click = "trSbYLDY_Click")
	TableRow trSbYLDY;

	public void trSbYLDY_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/sbYLDY.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "医疗待遇查询");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	@ViewInject(id = R.id.trSbDYFF, click = "trSbDYFF_Click")
	TableRow trSbDYFF;

	public void trSbDYFF_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/sbDYFF.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "待遇发放查询");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	@ViewInject(id = R.id.trSbDYFFCX, click = "trSbDYFFCX_Click")
	TableRow trSbDYFFCX;

	public void trSbDYFFCX_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/sbDYFFCX.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "城乡养老待遇发放查询");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	@ViewInject(id = R.id.trSbBank, click = "trSbBank_Click")
	TableRow trSbBank;

	public void trSbBank_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String ServerIP = sharePref.getString("ServerIP", "");
		final String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(MyResumeActivity.this, WebActivity.class);
		String url = "http://" + ServerIP
				+ "/Mobile/Person/sbBankDetails.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "银行社保卡医保账户查询");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

	/**
	 * Nothing changes until the user confirms. The negative button has an empty listener, so
	 * choosing it only closes the dialog.
	 */
	public void btnLogout_Click(View v) {
		new AlertDialog.Builder(MyResumeActivity.this).setTitle("注销提示")
				.setMessage("您确定注销吗？").setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the sharePref field set during onResume, not a freshly read one.
						SharedPreferences.Editor edit = sharePref.edit();
						edit.remove("userid");
						edit.remove("loginTm");
						edit.remove("isAutoLogin");
						edit.remove("sessionStr");
						// 标记刚刚注销
						edit.putBoolean("logoutJustNow", true);

						// commit writes synchronously, so the session keys are gone and
						// logoutJustNow is stored before the SDK logout and finish. The next
						// setBadgeTips call then finds an empty session and returns early.
						edit.commit();

						// Logs out of the IM service first and then calls ECDevice.unInitial, in
						// that order.
						SDKCoreHelper.logout();// 退出im登录
						ECDevice.unInitial();

						Toast.makeText(MyResumeActivity.this, "注销成功。",
								Toast.LENGTH_SHORT).show();

						// Closes only this screen with the usual exit animation. No login screen
						// is started here.
						finish();
						overridePendingTransition(R.anim.anim_do_nothing,
								R.anim.anim_updown_exit);

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
}
