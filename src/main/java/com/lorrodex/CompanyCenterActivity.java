/*
 * Serves as the account hub for a logged-in company user: each injected table row opens
 * WebActivity on a server page built from the stored ServerIP and sessionStr, and two badges show
 * counts fetched from the server. onResume calls setBadgeTips every time the screen returns to the
 * front, so the counts refresh after any page opened from here is closed. The userInfo preferences
 * are the shared state. Every handler rereads them at click time, and logout clears the session
 * keys there before shutting down the SDK and closing the screen.
 */
package com.lorrodex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.speedtong.sdk.ECDevice;
import com.lorrodex.util.SessionClass;
import com.lorrodex.voip.core.SDKCoreHelper;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyCenterActivity extends FinalActivity {

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	
	@ViewInject(id = R.id.tvPersonBadge)
	TextView tvPersonBadge;
	
	@ViewInject(id = R.id.tvRemindBadge)
	TextView tvRemindBadge;
	
	@ViewInject(click = "trCompanyInfo_Click", id = R.id.trCompanyInfo)
	TableRow trCompanyInfo;
	
	@ViewInject(click = "trJobs_Click", id = R.id.trJobs)
	TableRow trJobs;
	
	@ViewInject(click = "trSubsidy_Click", id = R.id.trSubsidy)
	TableRow trSubsidy;	
	
	@ViewInject(click = "trRemind_Click", id = R.id.trRemind)
	TableRow trRemind;
	
	@ViewInject(click = "trPersonCollect_Click", id = R.id.trPersonCollect)
	TableRow trPersonCollect;
	
	@ViewInject(click = "trPersonRecommend_Click", id = R.id.trPersonRecommend)
	TableRow trPersonRecommend;
	
	@ViewInject(click = "trReceiveApply_Click", id = R.id.trReceiveApply)
	TableRow trReceiveApply;
	
	@ViewInject(click = "trInterview_Click", id = R.id.trInterview)
	TableRow trInterview;	
	
	@ViewInject(click = "btnBack_Click", id = R.id.btnBack)
	Button btnBack;

	@ViewInject(click = "btnLogout_Click", id = R.id.btnLogout)
	Button btnLogout;

	
	/**
	 * Inflates the shared options menu whose items are handled in onOptionsItemSelected; returning
	 * true lets the menu show.
	 */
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

	    // Every branch, including an unknown id, returns true. Return closes only this screen,
	    // Index opens MainActivity and closes this one, and Exit does the same and then moves the
	    // whole task to the background.
	    switch(item.getItemId()) {
	    case R.id.menuReturn:
	    	finish();
	    	// Must come right after finish() to replace the default transition for this close.
	    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);	    	
	        break;
	    case R.id.menuIndex:
				intent = new Intent(CompanyCenterActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
		    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);	    			        	
	        break;
	    case R.id.menuExit:
				intent = new Intent(CompanyCenterActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				moveTaskToBack(true);	    			        			    	
	        break;	        
	    }
	    return true;
	}
	
	/**
	 * Uses the same close as the Return item and btnBack_Click, so every way back plays the same
	 * transition.
	 */
	@Override
	public void onBackPressed()
	{
    	finish();
    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);		
	}		
	
	
	/**
	 * Set in onCreate and reassigned by each handler; the logout dialog's listener reads it
	 * directly and relies on onCreate having set it.
	 */
	SharedPreferences sharePref = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_center);

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume rather than once in onCreate, so the badges are current when the
		// user comes back from a WebActivity page.
		setBadgeTips();
	}
	
	/**
	 * Fetches the reminder and recommendation counts and shows each as a badge only when it is
	 * above zero.
	 */
	private void setBadgeTips(){

		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		// Only a session whose user type is "1" sends the request; with no session or another type
		// the method returns and the badges keep their last state.
		if (sessionStr.equals("") || (!SessionClass.getUserType(sessionStr).equals("1"))) return;
		String url = "http://" + ServerIP + "/Mobile/Service/remindAndPersonRecommendCount.do?sessionStr=" + sessionStr;
		FinalHttp fh = new FinalHttp();		
		
		fh.get(url, new AjaxCallBack<String>(){
	        @Override
	        public void onStart() {
	        	// Both badges are reset to "0" and hidden before the request goes out, so old
	        	// counts don't stay on screen while waiting or after a failure.
	        	tvPersonBadge.setText("0");
				tvPersonBadge.setVisibility(View.GONE);
	        	tvRemindBadge.setText("0");
				tvRemindBadge.setVisibility(View.GONE);	        	
	        }
			
			// A failed request leaves both badges hidden, as onStart set them.
			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
	
			@Override
			public void onSuccess(String result) {
				
				try {
					if (result !=null){
						JSONObject jsonObject = new JSONObject(result);
						
						// Any result code other than 0 leaves both badges hidden.
						int retCode = jsonObject.getInt("result");
						if (retCode == 0){
							// The value of theCount is discarded, but getInt still throws
							// JSONException when the key is missing or not a number, which skips
							// both badge updates.
							jsonObject.getInt("theCount");
							int remindCount = jsonObject.getInt("remindCount");
							int recommendCount = jsonObject.getInt("recommendCount");
							
							// Example:
							// {"result":0,"theCount":5,"remindCount":3,"recommendCount":0} shows
							// the remind badge as "3" and hides the person badge.
							if (recommendCount > 0){
					        	tvPersonBadge.setText(String.valueOf(recommendCount));
								tvPersonBadge.setVisibility(View.VISIBLE);
							} else {
					        	tvPersonBadge.setText("0");
								tvPersonBadge.setVisibility(View.GONE);
							}
							
							if (remindCount > 0){
					        	tvRemindBadge.setText(String.valueOf(remindCount));
								tvRemindBadge.setVisibility(View.VISIBLE);								
							} else {
					        	tvRemindBadge.setText("0");
								tvRemindBadge.setVisibility(View.GONE);													
							}
						}
					}
				} catch (JSONException e) {

				}
			};
		});
	}
	
	/**
	 * Opens the company info page, building the URL from the server address and session read when
	 * the row is clicked.
	 */
	public void trCompanyInfo_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");
		Intent intent = new Intent(CompanyCenterActivity.this, WebActivity.class);
		String url = "http://" + ServerIP + "/Mobile/Company/companyInfo.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "企业基本信息");
		// The showButton value goes to WebActivity unchanged; this page passes "submit", the jobs
		// list "add", and the list pages an empty string.
		intent.putExtra("showButton", "submit");
		startActivity(intent);	
	}
	
	public void trJobs_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		Intent intent = new Intent(CompanyCenterActivity.this, WebActivity.class);
		String url = "http://" + ServerIP + "/Mobile/Company/companyJobsList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "管理职位");
		intent.putExtra("showButton", "add");
		startActivity(intent);			
	}
	
	public void trSubsidy_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		Intent intent = new Intent(CompanyCenterActivity.this, WebActivity.class);
		String url = "http://" + ServerIP + "/Mobile/Company/companyInterestInfo.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "补贴信息");
		intent.putExtra("showButton", "submit");
		startActivity(intent);						
	}
	
	public void trRemind_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		Intent intent = new Intent(CompanyCenterActivity.this, WebActivity.class);
		// Unlike the other rows, this path has no /Company segment.
		String url = "http://" + ServerIP + "/Mobile/remindList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "信息推送");
		intent.putExtra("showButton", "");
		startActivity(intent);							
	}
	
	public void trPersonCollect_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		Intent intent = new Intent(CompanyCenterActivity.this, WebActivity.class);
		String url = "http://" + ServerIP + "/Mobile/Company/personCollectList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "收藏的简历");
		intent.putExtra("showButton", "");
		startActivity(intent);								
	}
	
	public void trPersonRecommend_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		Intent intent = new Intent(CompanyCenterActivity.this, WebActivity.class);
		String url = "http://" + ServerIP + "/Mobile/Company/personRecommendList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "推荐人才");
		intent.putExtra("showButton", "");
		startActivity(intent);									
	}
	
	public void trReceiveApply_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		Intent intent = new Intent(CompanyCenterActivity.this, WebActivity.class);
		String url = "http://" + ServerIP + "/Mobile/Company/receiveApplyList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "收到的求职申请");
		intent.putExtra("showButton", "");
		startActivity(intent);											
	}
	
	public void trInterview_Click(View v){
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");		
		Intent intent = new Intent(CompanyCenterActivity.this, WebActivity.class);
		String url = "http://" + ServerIP + "/Mobile/Company/interviewList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "面试邀请");
		intent.putExtra("showButton", "");
		startActivity(intent);													
	}	
	
	public void btnBack_Click(View v){
    	finish();
    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);		
	}
	
	/**
	 * Asks for confirmation first; only the positive button logs out, and the negative one just
	 * dismisses the dialog.
	 */
	public void btnLogout_Click(View v){
		
		new AlertDialog.Builder(this)
		.setTitle("注销提示")
		.setMessage("您确定注销吗？")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Removes the login and session keys but keeps ServerIP. commit() writes
				// synchronously, so the flag and cleared keys are stored before the SDK shuts down
				// and the screen closes.
				Editor edit = sharePref.edit();
				edit.remove("userid");
				edit.remove("loginTm");
				edit.remove("isAutoLogin");
				edit.remove("sessionStr");
				edit.putBoolean("logoutJustNow", true);
				edit.commit();

				// Ends the SDK session before ECDevice is released in the next call.
				SDKCoreHelper.logout();
				// 释放 SDK资源（重要）
				ECDevice.unInitial();					
				
				Toast.makeText(CompanyCenterActivity.this, "注销成功。", Toast.LENGTH_SHORT).show();
		    	finish();
		    	overridePendingTransition(R.anim.anim_do_nothing, R.anim.anim_updown_exit);		    	
			}
			
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
			
		})
		.create().show();		
	}	
	
}
