/*
 * Lets the user change the main and file server addresses stored in the userInfo preferences,
 * behind a password step. btnSubmit acts in two stages, keyed on whether the password section is
 * visible. The first stage checks the password and swaps in the server fields; a later press saves
 * the trimmed addresses and closes. Preview builds a news page URL from the saved ServerIP and the
 * typed id and opens it in WebActivity.
 */
package com.lorrodex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingServerActivity extends FinalActivity {
	@ViewInject(id = R.id.layoutPassword)
	LinearLayout layoutPassword;
	
	@ViewInject(id = R.id.txtPassword)
	EditText txtPassword;
	
	@ViewInject(id = R.id.layoutServer)
	LinearLayout layoutServer;
	
	@ViewInject(id = R.id.txtServerIP)
	EditText txtServerIP;
	
	@ViewInject(id = R.id.txtFileServerIP)
	EditText txtFileServerIP;
	
	@ViewInject(id = R.id.txtNewsId)
	EditText txtNewsId;
	
	@ViewInject(id=R.id.btnBack, click="btnBack_Click")
	Button btnBack;
	
	@ViewInject(id=R.id.btnSubmit, click="btnSubmit_Click")
	Button btnSubmit;
	
	@ViewInject(id=R.id.btnPreview, click="btnPreview_Click")
	Button btnPreview;

	/**
	 * Loaded in onCreate; submit writes through it and preview reads from it.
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
	 * moves the task to the background.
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

	@Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_server);

		// The text fields are prefilled with the saved values, or left empty when nothing has been
		// stored.
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		//显示IP
		String ServerIP = sharePref.getString("ServerIP", "");
		txtServerIP.setText(ServerIP);
		
		//附件服务器
		String FileServerIP = sharePref.getString("FileServerIP","");
		txtFileServerIP.setText(FileServerIP);
	}

	//===以下为事件响应
	public void btnBack_Click(View v) {
        finish();
    }
	
	public void btnSubmit_Click(View v) {
		// The password section's visibility is the only state that tells the two submit stages
		// apart.
		if (layoutPassword.getVisibility() == View.VISIBLE) {
			// Compares the typed text with a fixed string literal; a match hides the password
			// section and shows the server fields without saving anything.
			if (txtPassword.getText().toString().equals("PASSWORD_PLACEHOLDER")) {
				layoutPassword.setVisibility(View.GONE);
				layoutServer.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "密码错误。", Toast.LENGTH_LONG).show();
			}
		}else {
			// Both addresses are trimmed and committed synchronously before the toast and finish,
			// so SettingActivity picks up the new ServerIP the next time it builds a URL.
			SharedPreferences.Editor edit=sharePref.edit();
			edit.putString("ServerIP", txtServerIP.getText().toString().trim());
			edit.putString("FileServerIP", txtFileServerIP.getText().toString().trim());
			edit.commit();
			Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
			finish();
		}
    }
	
	/**
	 * Uses the saved ServerIP rather than the text field, so server edits that have not been saved
	 * yet are not used for the preview.
	 */
	public void btnPreview_Click(View v) {
		//服务器地址
		String ServerIP = sharePref.getString("ServerIP", "");
		
		//sessionStr
		String sessionStr = sharePref.getString("sessionStr","");
		
		//信息ID
		String NewsId = txtNewsId.getText().toString().trim();
		// The id is trimmed first, so an id that is empty or only whitespace gets the prompt
		// instead of opening the page.
		if (NewsId.equals("")) {
			Toast.makeText(this, "请输入信息ID", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, WebActivity.class);
			String url = "http://" + ServerIP + "/Mobile/Web/newsInfo.do?NewsId="+NewsId;
			intent.putExtra("url",url);
			intent.putExtra("title", "信息预览");
			startActivity(intent);
		}
    }
}
