/*
 * Shows a header picture and two image menu entries sized to the screen width, each entry opening
 * a server job page in WebActivity with the stored ServerIP and sessionStr. The images are resized
 * once in onCreate, and the menu and back handling follow the same pattern as the company center
 * screen.
 */
package com.lorrodex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class JobMenuActivity extends FinalActivity {

	@ViewInject(click = "btnBack_Click", id = R.id.btnBack)
	Button btnBack;

	@ViewInject(id = R.id.ivPicture)
	ImageView ivPicture;
	
	@ViewInject(click = "ivMenu1_Click", id = R.id.ivMenu1)
	ImageView ivMenu1;	
	
	@ViewInject(click = "ivMenu2_Click", id = R.id.ivMenu2)
	ImageView ivMenu2;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.getMenuInflater().inflate(R.layout.menu_normal, menu);  
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    Intent intent;

	    switch(item.getItemId()) {
	    case R.id.menuReturn:
	    	finish();
	    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);	    	
	        break;
	    // Starts MainActivity without calling finish(), so this screen stays underneath it; Exit
	    // below does the same before moving the task back.
	    case R.id.menuIndex:
				intent = new Intent(JobMenuActivity.this, MainActivity.class);
				startActivity(intent);
		    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);	    			        	
	        break;
	    case R.id.menuExit:
				intent = new Intent(JobMenuActivity.this, MainActivity.class);
				startActivity(intent);
				moveTaskToBack(true);	    			        			    	
	        break;	        
	    }
	    return true;
	}
	
	@Override
	public void onBackPressed()
	{
    	finish();
    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);		
	}	
	
	
	
	
	
	
	
	/**
	 * Stays null until a menu entry is clicked, and only those click handlers read it.
	 */
	SharedPreferences sharePref = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_menu);
		
		setImages();
	}
	
	/**
	 * Runs in onCreate, before the first layout pass, so the new sizes apply without another
	 * layout request.
	 */
	private void setImages(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		ivPicture.getLayoutParams().width = screenWidth;
		// Keeps an 800:536 ratio; a 1080-pixel-wide screen gives 1080 * 536 / 800 = 723 after
		// integer division.
		ivPicture.getLayoutParams().height = screenWidth * 536 / 800;
	
		// Leaves 20 dp in total beside the menus; at density 3 on a 1080-pixel screen that is 1080
		// - 60 = 1020 wide and 1020 * 128 / 388 = 336 high.
		int MenuWidth = screenWidth-Math.round(20 * dm.density);
		ivMenu1.getLayoutParams().width = MenuWidth;
		ivMenu1.getLayoutParams().height = MenuWidth * 128 / 388;
		ivMenu2.getLayoutParams().width = MenuWidth;
		ivMenu2.getLayoutParams().height = MenuWidth * 128 / 388;		
	}
	
	public void btnBack_Click(View v){
    	finish();
    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);		
	}	

	public void ivMenu1_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		Intent intent = new Intent(JobMenuActivity.this, WebActivity.class);
		String url = "http://" + ServerIP + "/Mobile/Company/jobsList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "最新职位信息");
		intent.putExtra("showButton", "filter");
		startActivity(intent);											
	}
	
	public void ivMenu2_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		Intent intent = new Intent(JobMenuActivity.this, WebActivity.class);
		// Unlike ivMenu1, this URL adds showSearchBtn=1 before the session parameter, and
		// showButton is left empty.
		String url = "http://" + ServerIP + "/Mobile/Company/jobsFilter.do?showSearchBtn=1&sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "职位分类查询");
		intent.putExtra("showButton", "");
		startActivity(intent);	
	}
	
}
