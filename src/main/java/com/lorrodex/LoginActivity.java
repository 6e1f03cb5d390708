/*
 * Runs the login screen. It sends the typed user id and password, URL-encoded, in a GET to
 * login.do on the server address stored in the "userInfo" preferences, with LoginType taken from
 * the launching intent's UserType extra. If the JSON reply has result 0, it stores the session
 * string, user id, login time and auto-login choice in those preferences, then finishes and starts
 * MyService. Any other code clears part of the stored login and shows the server's msg. Register
 * and forgot-password open WebActivity on a server page chosen by UserType.
 */
package com.lorrodex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrodex.service.MyService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FinalActivity {

	@ViewInject(id = R.id.txtUserId)
	EditText txtUserId;

	@ViewInject(id = R.id.txtPassword)
	EditText txtPassword;

	@ViewInject(id = R.id.cbIsAutoLogin)
	CheckBox cbIsAutoLogin;

	@ViewInject(click = "btnSubmit_Click", id = R.id.btnSubmit)
	Button btnSubmit;

	@ViewInject(click = "btnForgetPwd_Click", id = R.id.btnForgetPwd)
	TextView btnForgetPwd;

	@ViewInject(click = "layoutBoby_Click", id = R.id.layoutBoby)
	LinearLayout layoutBoby;

	@ViewInject(click = "btnBack_Click", id = R.id.btnBack)
	Button btnBack;

	@ViewInject(click = "trRegister_Click", id = R.id.trRegister)
	TableRow trRegister;

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;

	/**
	 * Handle to the "userInfo" preferences file; set in onCreate and re-fetched from the same file
	 * by the register and forgot-password handlers.
	 */
	SharedPreferences sharePref = null;

	/**
	 * Comes from the UserType intent extra. It is sent as LoginType and UserType in requests, "1"
	 * switches the title, and "0" selects the personal register page.
	 */
	String UserType = "";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.getMenuInflater().inflate(R.layout.menu_normal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not listed fall through and still return true, so every menu selection is reported
		// as handled.
		switch (item.getItemId()) {
		case R.id.menuExit:
			Intent exitIntent = new Intent(this, MainActivity.class);
			startActivity(exitIntent);
			// MainActivity is started and then the whole task goes to the background; this
			// activity is not finished.
			this.moveTaskToBack(true);
			break;
		case R.id.menuReturn:
			this.finish();
			this.overridePendingTransition(R.anim.anim_do_nothing,
					R.anim.anim_updown_exit);
			break;
		case R.id.menuIndex:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.anim_do_nothing,
					R.anim.anim_updown_exit);
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		this.finish();
		// Must follow finish() directly so the slide-down exit animation applies to this close.
		this.overridePendingTransition(R.anim.anim_do_nothing,
				R.anim.anim_updown_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		// Prefills the id saved by the last successful login, which is written in the success
		// branch below.
		String LastLoginUserid = sharePref.getString("lastLoginUserid", "");
		if (!LastLoginUserid.equals("")) {
			txtUserId.setText(LastLoginUserid);
		}

		// The launching intent must supply UserType, because equals is called on the result
		// directly.
		UserType = super.getIntent().getStringExtra("UserType");

		if (UserType.equals("1")) {
			tvTitle.setText("企业登录");
		}

	}

	public void layoutBoby_Click(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any token from this window works, so tapping the body hides the keyboard whichever field
		// has focus.
		imm.hideSoftInputFromWindow(txtUserId.getWindowToken(), 0);
	}

	public void btnBack_Click(View v) {
		this.finish();
		this.overridePendingTransition(R.anim.anim_do_nothing,
				R.anim.anim_updown_exit);
	}

	public void btnSubmit_Click(View v) {
		// Only the user id is trimmed; spaces in the password are sent as typed.
		final String userid = txtUserId.getText().toString().trim();
		String password = txtPassword.getText().toString();

		if (userid.equals("") || password.equals("")) {
			Toast.makeText(LoginActivity.this, "请填写用户名和密码！",
					Toast.LENGTH_LONG).show();
		} else {
			String ServerIP = sharePref.getString("ServerIP", "");
			String tmpUserId = "";
			String tmpPassword = "";
			// UTF-8 is always supported by Java, so the empty catch does not run in practice.
			try {
				tmpUserId = URLEncoder.encode(userid, "utf-8");
				tmpPassword = URLEncoder.encode(password, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			// With UserType "1" and userid "a b", this gives .../login.do?LoginType=1&UserId=a+b,
			// because URLEncoder turns a space into "+".
			String url = "http://" + ServerIP + "/Mobile/Service/login.do?"
					+ "LoginType=" + UserType + "&UserId=" + tmpUserId;
			// Logged before the password is appended
			Log.i("MyLog", url);
			url += "&Password=" + tmpPassword;

			final ProgressDialog progressDiag = new ProgressDialog(this);
			progressDiag.setTitle("登录提示");
			progressDiag.setMessage("正在登录账户，请稍候");
			// Cancel only dismisses the dialog; the request keeps running and its callbacks still
			// fire.
			progressDiag.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					progressDiag.dismiss();
				}
			});

			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					progressDiag.show();
				}

				@Override
				public void onSuccess(String result) {
					if (result == null) {
						Toast.makeText(LoginActivity.this, "返回数据为空",
								Toast.LENGTH_SHORT).show();
						progressDiag.dismiss();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// getInt throws JSONException if "result" is missing or not numeric,
							// and that lands in the catch below.
							int retCode = jsonObject.getInt("result");
							if (retCode == 0) {
								// sessionStr stored here is what the other screens append to their
								// request URLs.
								SharedPreferences.Editor edit = sharePref
										.edit();
								edit.putString("sessionStr",
										jsonObject.getString("sessionStr"));
								edit.putString("userid", userid);
								edit.putString("loginTm",
										new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(new Date()));
								// Stored as the strings "1" or "0", not as a boolean.
								if (cbIsAutoLogin.isChecked())
									edit.putString("isAutoLogin", "1");
								else
									edit.putString("isAutoLogin", "0");
								edit.putString("lastLoginUserid", userid);
								// The push time is reset and loginJustNow is set so that later
								// readers see a fresh login.
								edit.putString("lastPustTm", "1900-01-01");
								edit.putBoolean("loginJustNow", true);
								// commit writes synchronously, so every value is stored before the
								// activity finishes and the service starts.
								edit.commit();

								Toast.makeText(LoginActivity.this, "登录成功。",
										Toast.LENGTH_SHORT).show();
								progressDiag.dismiss();

								LoginActivity.this.finish();
								// startService is called after finish(); the activity stays a
								// valid Context until it is destroyed.
								startService(new Intent(LoginActivity.this,
										MyService.class));

							} else {
								// A rejected login removes userid, loginTm and isAutoLogin, but
								// leaves sessionStr and lastLoginUserid in place.
								SharedPreferences.Editor edit = sharePref
										.edit();
								edit.remove("userid");
								edit.remove("loginTm");
								edit.remove("isAutoLogin");
								edit.commit();

								progressDiag.dismiss();
								Toast.makeText(LoginActivity.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(LoginActivity.this,
									"很抱歉，出现错误。" + e.getMessage(),
									Toast.LENGTH_SHORT).show();
							progressDiag.dismiss();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// Network or HTTP failure: the user gets a retry message and the dialog
					// closes.
					Toast.makeText(LoginActivity.this, "登录失败，请重试。",
							Toast.LENGTH_SHORT).show();
					progressDiag.dismiss();
				}

			});
		}
	}

	public void trRegister_Click(View v) {

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		String ServerIP = sharePref.getString("ServerIP", "");
		Intent intent = new Intent(this, WebActivity.class);
		String url;

		// Only "0" gets the personal page; any other value, including "1", opens the company page.
		if (UserType.equals("0")) {
			url = "http://" + ServerIP + "/Mobile/Person/personRegister.do";
			intent.putExtra("url", url);
			intent.putExtra("title", "个人注册");
			// The showButton extra tells WebActivity which extra button to show; here it is
			// "submit".
			intent.putExtra("showButton", "submit");
		} else {
			url = "http://" + ServerIP + "/Mobile/Company/companyRegister.do";
			intent.putExtra("url", url);
			intent.putExtra("title", "企业注册");
			intent.putExtra("showButton", "submit");
		}

		startActivity(intent);
	}

	public void btnForgetPwd_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		String ServerIP = sharePref.getString("ServerIP", "");
		Intent intent = new Intent(this, WebActivity.class);

		// The role is passed as a query parameter, and showButton is left empty.
		String url = "http://" + ServerIP
				+ "/Mobile/Common/forgetPassword.do?UserType=" + UserType;
		intent.putExtra("url", url);
		intent.putExtra("title", "找回密码");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}

}
