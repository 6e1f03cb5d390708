/*
 * Places a VoIP call when the screen is opened with mode "voip_talk", dialling the VoIPInput extra
 * and reporting progress in the tips view. callId holds the live call from makeCall until
 * releaseCall. The stop button and onDestroy both release it, and because releaseCall clears
 * callId, the second of those calls does nothing.
 */
package com.lorrodex.voip.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrodex.R;
import com.speedtong.sdk.ECDevice;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 视频电话界面
 * 网页调用 openVideoChat 打开本界面，mode 为 voip_talk 时呼叫 VoIPInput 中的视频电话账号
 */
public class VideoActivity extends FinalActivity {
	@ViewInject(id=R.id.video_call_tips)
	TextView video_call_tips;

	@ViewInject(id=R.id.video_stop,click="btnStop_Click")
	Button video_stop;

	private String callId = null;	// 当前呼叫的编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_activity);

		String mode = getIntent().getStringExtra("mode");
		String voipAccount = getIntent().getStringExtra("VoIPInput");
		if ("voip_talk".equals(mode)) {
			makeCall(voipAccount);
		}
	}

	// 呼叫对方的视频电话账号
	private void makeCall(String voipAccount) {
		// Without a logged-in account no call is tried and callId stays null, so a later
		// releaseCall has nothing to hang up.
		if (ECDevice.getLoginAccount() == null) {
			video_call_tips.setText("视频电话未登录，无法呼叫");
			return;
		}
		callId = ECDevice.makeCall(voipAccount);
		if (callId == null) {
			video_call_tips.setText("呼叫失败");
		} else {
			video_call_tips.setText("正在呼叫 " + voipAccount + " ...");
		}
	}

	// 挂断当前呼叫
	private void releaseCall() {
		if (callId != null) {
			ECDevice.releaseCall(callId);
			callId = null;
			video_call_tips.setText("通话已结束");
		}
	}

	@Override
	protected void onDestroy() {
		releaseCall();	// 界面关闭时挂断
		super.onDestroy();
	}

	//====以下为事件响应
	public void btnStop_Click(View v) {
		releaseCall();
		finish();
	}
}
