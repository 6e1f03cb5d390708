/*
 * Turns pass-through push messages into status-bar notifications. onTextMessage passes the title,
 * content and custom content to sendNotification. sendNotification reads the shared "userInfo"
 * preferences and parses the custom content as JSON to pick the notification id, the activity to
 * open and that activity's url, title and showButton extras. isServerUrl decides whether the
 * session string may be put into the url.
 */
package com.lorrodex.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.lorrodex.MainActivity;
import com.lorrodex.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽广播处理类
 * 收到透传消息后，按自定义内容生成通知栏消息
 */
public class CustomPushReceiver extends XGPushBaseReceiver 
{
	//收到信鸽消息
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) 
	{
		String Title=message.getTitle();
		String Content=message.getContent();
		String customContent = message.getCustomContent();
		sendNotification(context, Title,Content,customContent);
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) 
	{
		
	}
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) 
	{
		
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) 
	{
		
	}
	
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) 
	{
		
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode,
			String tagName) 
	{
		
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) 
	{
		
	}

    
    private void sendNotification(Context  context, String Title,String Content,String customContent)
    {	    	
    	//取本地配置文件
		SharedPreferences sharePref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String sessionStr = sharePref.getString("sessionStr", "");	
		String ServerIP = sharePref.getString("ServerIP", "");
		// These settings come from the same "userInfo" file the service and network receiver use.
		// A missing isPush key counts as enabled, and a missing sessionStr or ServerIP becomes an
		// empty string.
		Boolean isPush = sharePref.getBoolean("isPush", true);	//是否推送
    	if (isPush)
    	{
    		//推送参数
    		int param_notificationId = 0;// 通知id
    		String param_activity = "";// 点击通知后打开的activity
    		String param_title = "";
    		String param_url = "";
    		String param_showButton = "";
    		if (customContent != null && customContent.length() != 0)
    		{
    			try 
    			{
    				// If a JSONException is thrown, fields read before it keep their values and
    				// the rest stay at their defaults.
    				JSONObject obj = new JSONObject(customContent);
    				if (!obj.isNull("notificationId"))
    					param_notificationId = Integer.valueOf(obj.getString("notificationId"));
    				if (!obj.isNull("activity"))
    					param_activity = obj.getString("activity");
    				if (!obj.isNull("title"))
    					param_title = obj.getString("title");
    				if (!obj.isNull("url"))
    					param_url = obj.getString("url");
    				if (param_url.indexOf("http://")==-1 && param_url.indexOf("https://")==-1)//判断是否包含http协议
    					param_url = "http://"+ServerIP+param_url;
    				// The {sessionStr} placeholder is filled only when the url passes isServerUrl;
    				// urls to other hosts keep it unchanged.
    				if (isServerUrl(param_url, ServerIP))
    					param_url = param_url.replace("{sessionStr}", sessionStr);//添加sessionStr
    				if (!obj.isNull("showButton"))
    					param_showButton = obj.getString("showButton");
    			} 
    			catch (JSONException e) 
    			{
    			}
    		}
    		
    		PendingIntent contentIntent;
    		
    		if (param_activity.equals(""))
    		{
    			Intent intentMain = new Intent(context, MainActivity.class);
    			// The notification id is also the PendingIntent request code. With
    			// FLAG_UPDATE_CURRENT, a later message with the same id reuses the pending intent
    			// and replaces its extras.
    			contentIntent = PendingIntent.getActivity(context, param_notificationId, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
    		}
    		else
    		{
    			// param_activity must be a fully qualified class name inside the "com.lorrodex"
    			// package.
    			ComponentName componetName = new ComponentName("com.lorrodex",param_activity);  
    			Intent intent = new Intent();  
    			intent.setComponent(componetName);
    			intent.putExtra("url", param_url);
    			intent.putExtra("title", param_title);
    			intent.putExtra("showButton", param_showButton);
    			contentIntent = PendingIntent.getActivity(context, param_notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		}
            // 获得NotificationManager引用
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            //消息通知栏
            Notification notification = new Notification(R.drawable.yfrs_logo_small,
            		Content, 
            		System.currentTimeMillis());
            //设置通知标题、内容及点击后的意图
            notification.setLatestEventInfo(context, Title,Content,contentIntent);
            
            notification.defaults = Notification.DEFAULT_ALL;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;//通知栏消息可点击，点击后清除
            notificationManager.notify(param_notificationId, notification);
    	}
    }

    public static boolean isServerUrl(String url, String serverIP)
    {
    	Uri target = Uri.parse(url);
    	Uri server = Uri.parse("http://" + serverIP);
    	return "http".equalsIgnoreCase(target.getScheme())
    			&& target.getUserInfo() == null
    			&& target.getHost() != null
    			&& target.getHost().equalsIgnoreCase(server.getHost())
    			&& target.getPort() == server.getPort();
    }
}
