/*
 * Shows the splash layout, then starts MainActivity with a "from" extra naming this screen and
 * finishes at once, so Back never returns here.
 */
package com.lorrodex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：显示启动画面，打开主页面后关闭。
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("from", "SplashActivity");
		startActivity(intent);
		finish();
	}
}
