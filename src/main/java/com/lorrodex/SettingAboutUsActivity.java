/*
 * Shows the app's version name on an about screen, shares a fixed plain-text message through the
 * system chooser, and opens SettingServerActivity after the logo has been tapped five times. Views
 * are bound and click handlers wired by name through the FinalActivity ViewInject annotations, so
 * each handler's method name must match its click string exactly.
 */
package com.lorrodex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingAboutUsActivity extends FinalActivity {
	@ViewInject(id=R.id.tvVersion)
	TextView tvVersion;
	
	@ViewInject(id=R.id.btnBack,click="btnBack_Click")
	Button btnBack;
	
	@ViewInject(id=R.id.btnShare,click="btnShare_Click")
	Button btnShare;
	
	@ViewInject(id=R.id.ivLogo,click="ivLogo_Click")
	ImageView ivLogo;
	
	//菜单  
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
	    // Inflate the menu; this adds items to the action bar if it is present.  
	    super.getMenuInflater().inflate(R.layout.menu_normal, menu);  
	    return true;  
	}  
	  
	/**
	 * Exit starts MainActivity and then sends the whole task to the background instead of
	 * finishing; Index starts MainActivity with the up-down exit animation; any id is reported as
	 * handled by returning true.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
        bindVersion();
	}

	/**
	 * If the package lookup fails, the exception is swallowed and the text view keeps whatever
	 * text the layout gave it.
	 */
	private void bindVersion() {
        PackageManager pm = getPackageManager();
        try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			tvVersion.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {}
	}

	//====以下为事件响应
	public void btnBack_Click(View v) {
        finish();
    }
	
	/**
	 * The chooser lets the user pick the target app for the text/plain message.
	 */
	public void btnShare_Click(View v) {
        Intent intent=new Intent(Intent.ACTION_SEND);     
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,"“掌上办事通”，查询社保待遇、参保情况、社保卡应用情况，一键搞定，快快下载！http://www.portal.example/Mobile/download.do");     
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        startActivity(Intent.createChooser(intent, "分享给小伙伴"));
	}
	
	//连单击5次logo进入服务器参数设置页面
	int clickCount = 0;
	/**
	 * The count is only ever incremented, so within one activity instance taps 1 to 4 do nothing
	 * and every tap from the fifth on, such as tap 5 and tap 6, starts another
	 * SettingServerActivity.
	 */
	public void ivLogo_Click(View v) {
		clickCount++;
		if (clickCount >= 5) {
			Intent intent = new Intent(this, SettingServerActivity.class);
			startActivity(intent);
		}
	}
}
