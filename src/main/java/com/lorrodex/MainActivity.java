/*
 * Runs the app's home screen. On creation it seeds the server addresses into the "userInfo"
 * preferences on first launch, clears the login state unless auto-login is set, starts the
 * scrolling headline ticker and asks the server for a newer app version. Each onResume checks
 * connectivity, registers with the push service and, for a logged-in user, fetches badge counts
 * and video-call credentials and records the last use time. Nearly every method re-reads
 * "userInfo" and builds its URLs from ServerIP. The ticker works through a Timer that posts
 * messages to a Handler, which rotates through NewsTitleList and keeps the shown item in tvNews_id
 * and tvNews_outurl so the click handler can open it.
 */
package com.lorrodex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.waps.AppConnect;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.lorrodex.service.MyService;
import com.lorrodex.util.SessionClass;
import com.lorrodex.voip.core.ClientUser;
import com.lorrodex.voip.core.SDKCoreHelper;
import com.lorrodex.voip.ui.manager.CCPAppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面。
 * 
 */
public class MainActivity extends FinalActivity {

	/**
	 * Inflates the options menu from a layout resource; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.getMenuInflater().inflate(R.layout.menu_index, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Setting and About open their own screens, and Exit finishes only this activity. True is
		// returned for every id, including ones not matched here, so the event always counts as
		// handled.
		switch (item.getItemId()) {
		case R.id.menuSetting:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.menuAbout:
			Intent intent1 = new Intent(this, SettingAboutUsActivity.class);
			startActivity(intent1);
			break;
		case R.id.menuExit:
			this.finish();
			break;
		}
		return true;
	}

	/**
	 * The click attribute names the public method below that handles the tap, so renaming either
	 * side requires renaming the other.
	 */
	@ViewInject(id = R.id.myTextSwitcher, click = "myTextSwitcher_Click")
	TextSwitcher myTextSwitcher;

	@ViewInject(id = R.id.layoutPerson)
	RelativeLayout layoutPerson;
	@ViewInject(id = R.id.layoutCompany)
	RelativeLayout layoutCompany;
	@ViewInject(id = R.id.layoutSetting)
	LinearLayout layoutSetting;

	/**
	 * The badges stay hidden unless a fetched count is above zero. The person badge serves user
	 * type "0" and the company badge serves user type "1".
	 */
	@ViewInject(id = R.id.tvPersonBadge)
	TextView tvPersonBadge;
	@ViewInject(id = R.id.tvCompanyBadge)
	TextView tvCompanyBadge;
	@ViewInject(id = R.id.tvNewsBadge1)
	TextView tvNewsBadge1;
	@ViewInject(id = R.id.tvNewsBadge2)
	TextView tvNewsBadge2;

	@ViewInject(id = R.id.btnPolicies, click = "btnPolicies_Click")
	Button btnPolicies;
	@ViewInject(id = R.id.btnOrganization, click = "btnOrganization_Click")
	Button btnOrganization;

	@ViewInject(id = R.id.btnJobList, click = "btnJobList_Click")
	Button btnJobList;
	@ViewInject(id = R.id.btnNews, click = "btnNews_Click")
	Button btnNews;

	@ViewInject(id = R.id.btnServiceGuide, click = "btnServiceGuide_Click")
	Button btnServiceGuide;
	@ViewInject(id = R.id.btnSetting, click = "btnSetting_Click")
	Button btnSetting;

	@ViewInject(id = R.id.btnPersonList, click = "btnPersonList_Click")
	Button btnPersonList;
	@ViewInject(id = R.id.btnPersonCenter, click = "btnPersonCenter_Click")
	Button btnPersonCenter;
	@ViewInject(id = R.id.btnCompany, click = "btnCompany_Click")
	Button btnCompany;

	/**
	 * Reassigned to the same "userInfo" preferences file by many methods. The push callback in
	 * onResume reads this field later, when the callback runs.
	 */
	SharedPreferences sharePref = null;

	/**
	 * Filled once from the showScrollNews response and read by the handler on the main thread.
	 * Each map holds the keys title, articleid and outUrl, and outUrl is "" when the server sent
	 * none.
	 */
	private List<Map<String, String>> NewsTitleList = new ArrayList<Map<String, String>>();

	/**
	 * tvNews_id is what a tap on the ticker opens before the first rotation has run. An empty
	 * tvNews_outurl means the newsInfo page for tvNews_id is used.
	 */
	private String tvNews_id = "301";
	private String tvNews_outurl = "";
	/**
	 * Stays null until the headline list has loaded, which is why onDestroy checks it before
	 * cancelling.
	 */
	private Timer mTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be loaded here, because showScrollNews and checkUpdate read this field directly
		// without loading it again.
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);

		AppConnect.getInstance(this);
		AppConnect.getInstance(this).setCrashReport(true);
		
		// 如果是初次启动，则将服务器地址存入SharePref中
		if (sharePref.getString("ServerIP", "").equals("")) {
			// Runs only when ServerIP is missing or empty, so existing addresses are never
			// overwritten here.
			SharedPreferences.Editor edit = sharePref.edit();
			edit.putString("ServerIP", "203.0.113.10:9393");
			edit.putString("FileServerIP", "files.example");
			edit.commit();
		}
		// 如果不是自动登录，则清除登录状态
		setUserLoginState();

		// 初始化滚动新闻控件
		showScrollNews();

		// The version check is an asynchronous request; any dialog appears later, from its
		// callback.
		checkUpdate();

		// 如果是从启动页打开程序，并且网络已连接，则启动后台service
		pushRecommandJob();
	}

	/**
	 * 如果不是自动登录，则启动activity后首先清除登录状态
	 * 
	 */
	private void setUserLoginState() {
		// A missing isAutoLogin reads as "0" and counts as not auto-login. Removing userid makes
		// onResume treat the user as logged out, because it keys on userid; sessionStr is left in
		// place.
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String isAutoLogin = sharePref.getString("isAutoLogin", "0"); // 是否为自动登录
		if (isAutoLogin.equals("0")) {
			SharedPreferences.Editor edit = sharePref.edit();
			edit.remove("userid");
			edit.remove("loginTm");
			edit.remove("isAutoLogin");
			edit.commit();
		}
	}

	/**
	 * 设置提示标签上的数字
	 */
	private void setBadgeTips() {
		// Picks the endpoint by the user type held in the session string. Type "0" updates the
		// person badge and type "1" updates the company badge. An empty session, or any other
		// type, sends no request.
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");
		if (!sessionStr.equals("") && SessionClass.getUserType(sessionStr).equals("0")) { // 登录用户为个人用户
			String url = "http://" + ServerIP + "/Mobile/Service/remindAndJobsRecommendCount.do?sessionStr=" + sessionStr;
			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					// Hiding the badge when the request starts means a stale count never shows. A
					// failure or a non-zero result code leaves it hidden.
					tvPersonBadge.setText("0");
					tvPersonBadge.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(String result) {
					try {
						if (result != null) {
							JSONObject jsonObject = new JSONObject(result);
							int retCode = jsonObject.getInt("result");
							if (retCode == 0) {
								int theCount = jsonObject.getInt("theCount");

								// For example, theCount 3 shows "3" and makes the badge visible,
								// while 0 or a negative count stores "0" and hides it.
								if (theCount > 0) {
									tvPersonBadge.setText(String.valueOf(theCount));
									tvPersonBadge.setVisibility(View.VISIBLE);
								} else {
									tvPersonBadge.setText("0");
									tvPersonBadge.setVisibility(View.GONE);
								}
							}
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
				}

			});
		} else if (!sessionStr.equals("") && SessionClass.getUserType(sessionStr).equals("1")) { // 登录用户为企业用户
			String url = "http://" + ServerIP + "/Mobile/Service/remindAndPersonRecommendCount.do?sessionStr=" + sessionStr;
			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					tvCompanyBadge.setText("0");
					tvCompanyBadge.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(String result) {
					try {
						if (result != null) {
							JSONObject jsonObject = new JSONObject(result);
							int retCode = jsonObject.getInt("result");
							if (retCode == 0) {
								int theCount = jsonObject.getInt("theCount");
								if (theCount > 0) {
									tvCompanyBadge.setText(String.valueOf(theCount));
									tvCompanyBadge.setVisibility(View.VISIBLE);
								} else {
									tvCompanyBadge.setText("0");
									tvCompanyBadge.setVisibility(View.GONE);
								}
							}
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
				}

			});
		}
	}

	/**
	 * 自动登录视频电话
	 */
	private void loginVideo() {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");
		// Sends a request only when a session exists. The response supplies the credentials for
		// the video-call SDK.
		if (!sessionStr.equals("")) {
			String url = "http://" + ServerIP + "/Mobile/Service/videoAccountInfo.do?sessionStr=" + sessionStr;
			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String result) {
					try {
						if (result != null) {
							JSONObject jsonObject = new JSONObject(result);
							int retCode = jsonObject.getInt("result");
							if (retCode == 0) {
								JSONArray ja = jsonObject.getJSONArray("data");
								// Only the first data entry is used, and an empty array leaves the
								// video login untouched. The display name is the job-seeker label
								// for user type "0" and the company label for any other type.
								if (ja.length() > 0) {
									JSONObject tempObj = ja.getJSONObject(0);
									ClientUser clientUser = new ClientUser(tempObj.getString("VOIPACCOUNT"));
									clientUser.setSubSid(tempObj.getString("SUBACCOUNTSID"));
									clientUser.setSubToken(tempObj.getString("SUBTOKEN"));
									clientUser.setUserToken(tempObj.getString("VOIPPWD"));
									if (SessionClass.getUserType(sessionStr).equals("0")) {
										clientUser.setUserName("求职者");
									} else {
										clientUser.setUserName("企业");
									}
									// The client user is stored in CCPAppManager before
									// SDKCoreHelper.init is called with the application.
									CCPAppManager.setClientUser(clientUser);

									SDKCoreHelper.init(getApplication());
								}
							}
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
				}

			});
		}
	}

	/**
	 * TextSwitcher asks this factory for its two child views. Each one is black 15sp text filling
	 * the frame and starts with a fixed headline until the handler's first rotation replaces it.
	 */
	private class ViewFactoryImpl implements ViewSwitcher.ViewFactory {

		@Override
		public View makeView() {
			TextView txt = new TextView(MainActivity.this);
			txt.setTextColor(Color.BLACK);
			txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			txt.setText("关于征求《云浮市军人随军家属就业安置实施办法》（征求意见稿）意见的通知");
			txt.setTextSize(15);
			return txt;
		}

	}

	private void showScrollNews() {
		myTextSwitcher.setFactory(new ViewFactoryImpl());
		myTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.text_up_enter));
		myTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.text_up_exit));

		String ServerIP = sharePref.getString("ServerIP", "");
		// Asks for at most five items of column 2. The Timer is created only when the result code
		// is 0, so a failed load means the ticker never rotates.
		String url = "http://" + ServerIP + "/Mobile/Service/newslist.do?itemId=2&topNum=5"; // 取本栏目下前5条数据
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						int retCode = jsonObject.getInt("result");
						if (retCode == 0) {
							JSONArray ja = jsonObject.getJSONArray("data");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject tempObj = ja.getJSONObject(i);
								Map<String, String> m = new HashMap<String, String>();
								m.put("title", tempObj.getString("TITLE"));
								m.put("articleid", tempObj.getString("NEWSID"));
								// OUTURL is optional in the response, and an absent value becomes
								// an empty string, which the click handler treats as having no
								// outside link.
								if (tempObj.has("OUTURL")) {
									m.put("outUrl", tempObj.getString("OUTURL"));
								} else {
									m.put("outUrl", "");
								}
								NewsTitleList.add(m);
							}

							// TimerTask runs on a background thread, so it only posts a message.
							// The handler, created with the activity on the main thread, does the
							// view update. The first rotation comes after 5 seconds, then another
							// every 5 seconds.
							mTimer = new Timer();
							mTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							}, 5000, 5000);
						}
					}
				} catch (JSONException e) {
				}
			}

		});
	}

	/**
	 * 校验网络连接
	 */
	private void checkNetwork() {
		// Only failure is handled, with a long toast. A successful response is ignored.
		String ServerIP = sharePref.getString("ServerIP", "");
		String url = "http://" + ServerIP + "/Ajax.jsp";
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Toast.makeText(MainActivity.this, "网络连接失败，请检查网络设置。", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 检查版本更新
	 */
	private void checkUpdate() {
		String ServerIP = sharePref.getString("ServerIP", "");
		String url = "http://" + ServerIP + "/Mobile/Service/update.do?Type=ANDROID_CLIENT";
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int retCode = jsonObject.getInt("result");
						if (retCode == 0) {
							JSONArray ja = jsonObject.getJSONArray("data");
							if (ja.length() > 0) {
								JSONObject tempObj = ja.getJSONObject(0);
								Double version_server = tempObj.getDouble("version");
								// Built in the callback from the same ServerIP plus the url field
								// of the first data entry. It is final so the dialog's click
								// listener can use it.
								final String apkUrl = "http://" + ServerIP + "/download/" + tempObj.getString("url");
								// Versions are compared as doubles. If the package info cannot be
								// found, version_phone stays 0.0, so any server version above 0
								// asks for an update. Example: versionName "1.2" against a server
								// 1.3 prompts, and against 1.2 it does not.
								Double version_phone = 0.0;
								PackageManager pm = getPackageManager();
								PackageInfo pi;
								try {
									pi = pm.getPackageInfo(getPackageName(), 0);
									version_phone = Double.valueOf(pi.versionName);
								} catch (PackageManager.NameNotFoundException e) {
								}
								if (version_phone < version_server) {
									new AlertDialog.Builder(MainActivity.this).setTitle("更新提示").setMessage("检测到新版程序，是否更新？")
											.setIcon(android.R.drawable.ic_dialog_info)
											.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													appUpdate(apkUrl);
												}
											}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											}).create().show();
								}
							}
						}
					} catch (JSONException e) {
					}
				}
			}
		});
	}

	/**
	 * Hands the download URL to ACTION_VIEW, and the system chooses the app that opens it; nothing
	 * is downloaded inside this activity.
	 */
	private void appUpdate(String apkUrl) {
		Uri uri = Uri.parse(apkUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 如果是从启动页打开程序，并且网络已连接，则清空推送时间并启动后台service
	 */
	private void pushRecommandJob() {
		// Acts only when the launching intent carries from=SplashActivity, so coming back from
		// other screens never restarts the service here.
		Intent it = getIntent();
		if (it.getStringExtra("from") != null && it.getStringExtra("from").equals("SplashActivity")) {
			// 检查网络
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A null NetworkInfo for either type counts as not connected. Either Wi-Fi or mobile
			// being CONNECTED is enough.
			NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
			NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
			if ((wifiState != null && wifiState == NetworkInfo.State.CONNECTED)
					|| (mobileState != null && mobileState == NetworkInfo.State.CONNECTED)) {
				// 清空推送时间
				SharedPreferences sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharePref.edit();
				// The stored push time is reset to an early date each time the service is started
				// from here.
				edit.putString("lastPustTm", "1900-01-01");
				edit.commit();

				// 启动后台service
				startService(new Intent(MainActivity.this, MyService.class));
			}
		}
	}

	/**
	 * The request carries UserType and Mid taken from the session string, not the session string
	 * itself. Only a null body gives the user feedback.
	 */
	private void resendNotification() {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String sessionStr = sharePref.getString("sessionStr", "");
		String ServerIP = sharePref.getString("ServerIP", "");

		String url = "http://" + ServerIP + "/Mobile/Service/resendNotification.do?" + "UserType="
				+ SessionClass.getUserType(sessionStr) + "&Mid=" + SessionClass.getMId(sessionStr);

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				if (result == null) {
					Toast.makeText(MainActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int retCode = jsonObject.getInt("result");
					} catch (JSONException e) {
					}
				}
			}
		});
	}

	/**
	 * Cancelling the Timer stops new messages reaching the handler after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		// 停止滚动新闻
		if (mTimer != null)
			mTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 校验网络连接
		checkNetwork();

		// Login is judged by userid alone. loginJustNow and logoutJustNow are one-shot flags that
		// are cleared once acted on.
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String userid = sharePref.getString("userid", "");
		String loginTm = sharePref.getString("loginTm", "");
		String sessionStr = sharePref.getString("sessionStr", "");
		Boolean loginJustNow = sharePref.getBoolean("loginJustNow", false);
		Boolean logoutJustNow = sharePref.getBoolean("logoutJustNow", false);
		if (!userid.equals("")) { // 已登录
			if (loginJustNow) { // 如果是刚刚登录
				Context context = getApplicationContext();
				// The push account is the user type, "_" and the Mid from the session string; for
				// example, type "0" and Mid "15" give "0_15".
				XGPushManager.registerPush(context, SessionClass.getUserType(sessionStr) + "_" + SessionClass.getMId(sessionStr),
						new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								// 补发推送
								Log.d("MyLog", "登录成功，正在补发之前漏收的信息。");
								// loginJustNow is cleared only inside the success callback. If
								// registration fails, the next onResume tries again and resends
								// again.
								resendNotification();
								SharedPreferences.Editor edit = sharePref.edit();
								edit.putBoolean("loginJustNow", false);
								edit.commit();
							}

							@Override
							public void onFail(Object data, int errCode, String msg) {
							}
						});
			} else {
				// 注册推送服务
				Context context = getApplicationContext();
				XGPushManager.registerPush(context, SessionClass.getUserType(sessionStr) + "_" + SessionClass.getMId(sessionStr));
			}

			// 显示消息标签上的提示数字
			setBadgeTips();

			// 登录视频电话
			loginVideo();

			// 记下最后使用时间
			SharedPreferences.Editor edit = sharePref.edit();
			// A 24-hour timestamp with seconds, written on every resume while logged in.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String useTm = df.format(new Date());
			edit.putString("lastUseTm", useTm);
			edit.commit();
		} else { // 未登录
			Context context = getApplicationContext();
			if (logoutJustNow) {
				// Just after a logout the registration uses the "*" account. The flag is then
				// cleared, so later resumes register with no account.
				XGPushManager.registerPush(context, "*");
				SharedPreferences.Editor edit = sharePref.edit();
				edit.putBoolean("logoutJustNow", false);
				edit.commit();
			} else {
				XGPushManager.registerPush(context);
			}
			// A logged-out user never sees counts, whatever the badges showed before.
			tvPersonBadge.setText("0");
			tvPersonBadge.setVisibility(View.GONE);
			tvCompanyBadge.setText("0");
			tvCompanyBadge.setVisibility(View.GONE);
		}
	}

	public void btnNews_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "综合信息");
		intent.putExtra("showButton", "filter"); // 显示"筛选"菜单项
		// The tabBarInfo string lists three tabs for item ids 49, 50 and 61, using single-quoted
		// values and unquoted keys. The session string is appended raw to each URL.
		String url_1 = "http://" + ServerIP + "/Mobile/Web/newsList.do?ItemId=49&sessionStr=" + sessionStr;
		String url_2 = "http://" + ServerIP + "/Mobile/Web/newsList.do?ItemId=50&sessionStr=" + sessionStr;
		String url_3 = "http://" + ServerIP + "/Mobile/Web/newsList.do?ItemId=61&sessionStr=" + sessionStr;
		intent.putExtra("tabBarInfo", "[{title:'综合新闻',url:'" + url_1 + "'},{title:'通知公告',url:'" + url_2 + "'},{title:'人事动态',url:'"
				+ url_3 + "'}]");
		startActivity(intent);
		overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
	}

	public void btnPolicies_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");

		// Uses a single url extra instead of tabBarInfo, with the filter menu item enabled.
		Intent intent = new Intent(this, WebActivity.class);
		String url = "http://" + ServerIP + "/Mobile/Web/newsList.do?ItemId=3&sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "政策法规");
		intent.putExtra("showButton", "filter"); // 显示"筛选"菜单项
		startActivity(intent);
		overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);

	}

	public void btnJobList_Click(View v) {
		Intent intent = new Intent(this, JobMenuActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
	}

	public void btnPersonList_Click(View v) {
		Intent intent = new Intent(this, PersonMenuActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
	}

	public void btnPersonCenter_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String userid = sharePref.getString("userid", "");
		String sessionStr = sharePref.getString("sessionStr", "");
		// If not logged in, it opens login preset to user type "0". A type "0" session opens the
		// resume screen. Any other case, including a userid with an empty session, shows the toast
		// asking to log out first.
		if (userid.equals("")) { // 未登录，跳转登录页面
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("UserType", "0");
			startActivity(intent);
			overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
		} else if (!sessionStr.equals("") && SessionClass.getUserType(sessionStr).equals("0")) { // 登录用户为个人用户
			Intent intent = new Intent(this, MyResumeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
		} else {
			Toast.makeText(MainActivity.this, "您已使用企业用户登录系统，请注销后再使用个人用户登录。", Toast.LENGTH_SHORT).show();
		}
	}

	public void btnCompany_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String userid = sharePref.getString("userid", "");
		String sessionStr = sharePref.getString("sessionStr", "");
		// Mirrors the personal-centre logic with type "1". When logged out it opens login preset
		// to the company type; when logged in as a company it opens the company centre.
		if (userid.equals("")) { // 未登录，跳转登录页面
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("UserType", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
		} else if (!sessionStr.equals("") && SessionClass.getUserType(sessionStr).equals("1")) { // 登录用户为企业用户
			Intent intent = new Intent(this, CompanyCenterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
		} else {
			Toast.makeText(MainActivity.this, "您已使用个人用户登录系统，请注销后再使用企业用户登录。", Toast.LENGTH_SHORT).show();
		}
	}

	public void btnServiceGuide_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");

		// Two tabs, and unlike the news and policy pages these URLs carry no session string.
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "服务指南");
		String url_1 = "http://" + ServerIP + "/Mobile/Web/serviceItemList.do";
		String url_2 = "http://" + ServerIP + "/Mobile/Web/organizationList.do";
		intent.putExtra("tabBarInfo", "[{title:'办事指南',url:'" + url_1 + "'},{title:'机构信息',url:'" + url_2 + "'}]");
		startActivity(intent);
		overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
	}

	public void btnOrganization_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(this, WebActivity.class);
		// The topic list receives the session string, and no showButton extra is set.
		String url = "http://" + ServerIP + "/Mobile/Web/subjectList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "专题应用");
		startActivity(intent);
		overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
	}

	public void btnSetting_Click(View v) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);
	}

	public void myTextSwitcher_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(this, WebActivity.class);
		// Defaults to the newsInfo page for the headline now shown. When that item has an outside
		// URL, it is used instead, with each {sessionStr} placeholder replaced by the current
		// session.
		String url = String.format("http://" + ServerIP + "/Mobile/Web/newsInfo.do?NewsId=%s", tvNews_id);
		if (!tvNews_outurl.equals("")) {
			url = tvNews_outurl.replace("{sessionStr}", sessionStr);
		}
		intent.putExtra("url", url);
		intent.putExtra("title", "综合信息");
		// An empty showButton means no extra menu item, unlike the filter used by the list pages.
		intent.putExtra("showButton", "");
		startActivity(intent);
		overridePendingTransition(R.anim.anim_updown_enter, R.anim.anim_do_nothing);

	}

	Handler handler = new Handler() {
		// newsIndex persists across messages. With five items it shows indexes 0 through 4 and
		// then wraps back to 0. An empty list returns early and changes nothing.
		int newsIndex = 0;

		@Override
		public void handleMessage(Message msg) {
			// 没有新闻时不滚动
			if (NewsTitleList.isEmpty())
				return;
			// The id and outside URL are saved together with the title, so a tap always opens the
			// headline on screen.
			tvNews_id = NewsTitleList.get(newsIndex).get("articleid"); // 保存新闻ID，供跳转使用
			tvNews_outurl = NewsTitleList.get(newsIndex).get("outUrl");
			myTextSwitcher.setText(NewsTitleList.get(newsIndex).get("title"));
			newsIndex++;
			if (newsIndex >= NewsTitleList.size())
				newsIndex = 0;
			super.handleMessage(msg);
		}
	};
}
