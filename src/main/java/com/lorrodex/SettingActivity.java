/*
 * Runs the settings screen: a push toggle saved to the userInfo preferences, an update check
 * against the configured server, a guide page and an about page. The server address comes from the
 * ServerIP preference, which SettingServerActivity writes; sessionStr comes from the same store.
 * sharePref is loaded in onCreate, so the handlers that read it rely on onCreate having run. The
 * update check fetches JSON asynchronously with FinalHttp and compares the server's numeric
 * version with this app's versionName. If the user confirms, the download URL goes to whatever app
 * handles ACTION_VIEW.
 */
package com.lorrodex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.Toast;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends FinalActivity {
	@ViewInject(id=R.id.cbIsPush, click="cbIsPush_Click")
	CheckBox cbIsPush;

	@ViewInject(id=R.id.trUpdate, click="trUpdate_Click")
	TableRow trUpdate;
	
	@ViewInject(id=R.id.trGuide, click="trGuide_Click")
	TableRow trGuide;
	
	@ViewInject(id=R.id.trAboutUs, click="trAboutUs_Click")
	TableRow trAboutUs;
	
	@ViewInject(id=R.id.btnBack, click="btnBack_Click")
	Button btnBack;
	
	/**
	 * Opened on the private userInfo file in onCreate and shared by the handlers below.
	 */
	SharedPreferences sharePref = null;
	
	//菜单  
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
	    // Inflate the menu; this adds items to the action bar if it is present.  
	    super.getMenuInflater().inflate(R.layout.menu_normal, menu);  
	    return true;  
	}  
	  
	/**
	 * Return and Index both play the up-down exit animation; Exit starts MainActivity and then
	 * moves the task to the background rather than finishing.
	 */
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
	    // Handle item selection  
	    switch (item.getItemId()) {  
	    case R.id.menuExit:
	    	Intent intent1 = new Intent(this, MainActivity.class);
			startActivity(intent1);
			moveTaskToBack(true);
	        break;  
	    case R.id.menuReturn:
	    	finish();
	    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);
	        break;  
	    case R.id.menuIndex:
	    	Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);
	        break;
	    }  
	    return true;  
	}  

	/**
	 * Replaces default back handling only to add the up-down exit animation after finishing.
	 */
	@Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// isPush defaults to true when the key has never been written, so the box starts checked
		// on first run.
		cbIsPush.setChecked(sharePref.getBoolean("isPush",true));
	}

	//====以下为事件响应
	public void trUpdate_Click(View v) {
        checkUpdate();
    }
	
	private void checkUpdate() {
		//获取服务器IP
		final String ServerIP = sharePref.getString("ServerIP","");
        String url = "http://" + ServerIP + "/Mobile/Service/update.do?Type=ANDROID_CLIENT";
        FinalHttp fh = new FinalHttp();
        fh.get(url, new AjaxCallBack<String>() {
        	@Override
        	public void onSuccess(String result) {
        		// The server must answer with result 0 and a non-empty data array; otherwise,
        		// including a null body, the check ends with no message. Only the first data
        		// element is read.
        		try {
        			if (result != null) {
        				JSONObject jsonObject = new JSONObject(result);
        				int retCode = jsonObject.getInt("result");
        				if (retCode == 0) {
        					JSONArray ja = jsonObject.getJSONArray("data");
        					if (ja.length() > 0) {
        						JSONObject tempObj = ja.getJSONObject(0);
        						final Double version_server = tempObj.getDouble("version");
        						final String apkUrl = "http://" + ServerIP + "/download/" + tempObj.getString("url");

        						// Stays 0.0 if the package lookup fails, so any positive server
        						// version then prompts an update.
        						Double version_phone = 0.0;
        						
        						// 获取当前版本
        				        PackageManager pm = getPackageManager();
        				        try {
        							PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
        							version_phone = Double.valueOf(pi.versionName);
        						} catch (PackageManager.NameNotFoundException e) {}
        						
        						// Compared as numbers: a versionName of 1.2 and a server version
        						// of 1.3 give 1.2 < 1.3, so the dialog appears; an equal or higher
        						// local version shows the up-to-date toast instead.
        						if (version_phone < version_server) {
        							new AlertDialog.Builder(SettingActivity.this).setTitle("更新提示").setMessage("检测到新版程序，是否更新？")
        								.setIcon(android.R.drawable.ic_dialog_info)
        								.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
        									public void onClick(DialogInterface arg0, int arg1) {
        										appUpdate(apkUrl);
        									}
        								})
        								.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
        									@Override
        									public void onClick(DialogInterface dialog, int which) {
        										//什么也不做
        									}
        								})
        								.create().show();
        						} else {
        							Toast.makeText(SettingActivity.this,"当前版本已经是最新版本",Toast.LENGTH_SHORT).show();
        						}
        					}
        				}
        			}
				} catch (JSONException e) {
					// Malformed JSON, or a missing result, data, version or url key, ends here
					// with the parser's message.
					Toast.makeText(SettingActivity.this, "检查更新失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
        	}
        	@Override
        	public void onFailure(Throwable t, String strMsg) {
        		// Network and HTTP failures report the message the library passes in.
        		Toast.makeText(SettingActivity.this, "检查更新失败：" + strMsg, Toast.LENGTH_SHORT).show();
        	}
        });
    }
	
	/**
	 * Only opens the URL as a view intent; any download is carried out by the app that handles it.
	 */
	private void appUpdate( final String  apkUrl){
		Uri uri = Uri.parse(apkUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void trAboutUs_Click(View v) {
		Intent intent = new Intent(this, SettingAboutUsActivity.class);
		startActivity(intent);
    }
	
	/**
	 * Re-fetches the same preferences and writes the box's new state with commit, which is
	 * synchronous, so the value is stored before the handler returns.
	 */
	public void cbIsPush_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharePref.edit();
		edit.putBoolean("isPush", cbIsPush.isChecked());
		edit.commit();
    }
	public void trGuide_Click(View v) {
		String ServerIP = sharePref.getString("ServerIP","");
		String sessionStr = sharePref.getString("sessionStr","");
		Intent intent = new Intent(this, WebActivity.class);
		// The session string is appended to the query; WebActivity receives the url, title and
		// showButton extras.
		String url = "http://" + ServerIP + "/Mobile/Web/newsList.do?ItemId=100002&sessionStr="+sessionStr;
		intent.putExtra("url",url);
		intent.putExtra("title", "使用说明");
		intent.putExtra("showButton", "filter");
		startActivity(intent);
    }
	
	/**
	 * Same finish-and-animate sequence as onBackPressed.
	 */
	public void btnBack_Click(View v) {
        finish();
        overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);
    }
}
