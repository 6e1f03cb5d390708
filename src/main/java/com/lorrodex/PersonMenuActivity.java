/*
 * Menu screen with a banner picture and two image buttons, all sized from the screen width when
 * the screen is created. Each button reads ServerIP and sessionStr from the "userInfo" preferences
 * and opens WebActivity on a server page listing people: a latest list with a filter button, or a
 * filter page with its search button turned on.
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

public class PersonMenuActivity extends FinalActivity {
	@ViewInject(click = "btnBack_Click", id = R.id.btnBack)
	Button btnBack;

	@ViewInject(click = "ivMenu1_Click", id = R.id.ivMenu1)
	ImageView ivMenu1;

	@ViewInject(click = "ivMenu2_Click", id = R.id.ivMenu2)
	ImageView ivMenu2;

	@ViewInject(id = R.id.ivPicture)
	ImageView ivPicture;

	SharedPreferences sharePref = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.getMenuInflater().inflate(R.layout.menu_normal, menu);
		return true;
	}

	/**
	 * Exit moves the task back after starting MainActivity; return finishes with the slide-down
	 * animation; index starts MainActivity without finishing this one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuExit:
			Intent exitIntent = new Intent(this, MainActivity.class);
			startActivity(exitIntent);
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
		this.overridePendingTransition(R.anim.anim_do_nothing,
				R.anim.anim_updown_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_menu);

		// 设置组件的大小
		setImages();

	}

	/**
	 * Sets sizes in the layout params during onCreate, before the first layout pass, so they take
	 * effect without a relayout.
	 */
	private void setImages() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		ivPicture.getLayoutParams().width = screenWidth;
		// Keeps the banner at an 800:536 ratio. On a 1080 px screen the height is 1080*536/800 =
		// 723, since integer division truncates 723.6.
		ivPicture.getLayoutParams().height = screenWidth * 536 / 800;

		// Subtracts 20 dp converted to pixels; at density 3 that is 60, so 1080 gives 1020.
		int menuWidth = screenWidth - Math.round(20 * dm.density);

		ivMenu1.getLayoutParams().width = menuWidth;
		// 1020*128/388 = 336. Multiplying before dividing keeps integer precision.
		ivMenu1.getLayoutParams().height = menuWidth * 128 / 388;
		ivMenu2.getLayoutParams().width = menuWidth;
		ivMenu2.getLayoutParams().height = menuWidth * 128 / 388;
	}

	public void btnBack_Click(View v) {
		this.finish();
		this.overridePendingTransition(R.anim.anim_do_nothing,
				R.anim.anim_updown_exit);
	}

	public void ivMenu1_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(this, WebActivity.class);

		String url = "http://" + ServerIP
				+ "/Mobile/Person/personList.do?sessionStr=" + sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "最新人才信息");
		// The "filter" value makes WebActivity show its condition-filter button.
		intent.putExtra("showButton", "filter");// 显示条件过滤按钮

		startActivity(intent);
	}

	public void ivMenu2_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");

		Intent intent = new Intent(this, WebActivity.class);

		// showSearchBtn=1 is passed to the page itself, while WebActivity gets no extra button.
		String url = "http://" + ServerIP
				+ "/Mobile/Person/personFilter.do?showSearchBtn=1&sessionStr="
				+ sessionStr;
		intent.putExtra("url", url);
		intent.putExtra("title", "人才分类查询");
		intent.putExtra("showButton", "");

		startActivity(intent);
	}
}
