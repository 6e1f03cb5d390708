/*
 * Starts MyService when Wi-Fi or mobile data reports CONNECTED, and stops it when neither does.
 * Starts are spaced at least ten seconds apart using the lastBroadcastTm timestamp in "userInfo",
 * which is written only after a start.
 */
package com.lorrodex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorrodex.service.MyService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接收网络状态改变广播
 * 有网络时启动服务，无网络时停止服务
 */
public class MyBroadcastReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ConnectivityManager cm = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();  
		NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
	           // 如果wifi或移动网络是连接的，则启动服务，否则停止服务
	        if (wifiState != null && wifiState == NetworkInfo.State.CONNECTED || mobileState != null && mobileState == NetworkInfo.State.CONNECTED) 
	        {
	        	//定义时间格式
	    		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    		//取配置文件
	    		SharedPreferences sharePref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	    		String lastBroadcastTm = sharePref.getString("lastBroadcastTm", "1900-01-01");//上一次触发广播时间
	    		try 
	    		{
					// The "1900-01-01" default has no time part, so parsing it with the full
					// pattern throws ParseException. The catch lets it fall through, so the first
					// broadcast always starts the service.
					Date lastBroadcastTm_dt = df.parse(lastBroadcastTm);
					long timespanCount=(new Date().getTime()-lastBroadcastTm_dt.getTime())/1000;//距离上次触发广播的时间（秒）
					// Example: last start at 12:00:00 and now 12:00:07 gives 7 seconds, so the
					// broadcast is ignored. A clock set backwards gives a negative span, which
					// also returns here.
					if (timespanCount<10)
						return;
				} 
	    		catch (ParseException  e) 
	    		{
				}
	    		
	    		context.startService(new Intent(context, MyService.class)); 
	    		
	    		//记录上一次触发广播时间
	    		SharedPreferences.Editor edit = sharePref.edit();
	    		String pushTm = df.format(new Date());
				edit.putString("lastBroadcastTm", pushTm);
				edit.commit();
	       } 
	    	else 
	    	{   
	           // Stopping is not throttled and leaves the timestamp untouched.
	           context.stopService(new Intent(context, MyService.class));  
	       }
	}
}
