/*
 * Runs a daily check that asks the server for recommendation and reminder counts and shows a
 * notification for each non-zero count. onStartCommand creates a Timer that fires at once and then
 * every 24 hours. Each tick posts a message to handler, which runs recommandJob on the thread that
 * created the service. recommandJob reads "userInfo", skips users with no stored userid, throttles
 * by last use and last push, and then sends asynchronous GET requests. Their callbacks call the
 * three notification methods, and each opens WebActivity on a server page under its own fixed id.
 */
package com.lorrodex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorrodex.R;
import com.lorrodex.WebActivity;
import com.lorrodex.util.SessionClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * service服务
 * 定时查询推荐数量和提醒数量，并推送通知
 */
public class MyService extends Service 
{
	static Object lock = new Object();
	/**
	 * Only one Timer is kept; it is replaced on each start command and cancelled on destroy.
	 */
	Timer mTimer = null;
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		Log.i("MyLog", "服务启动");
		if (mTimer!=null)
			mTimer.cancel();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() 
	{
		Log.i("MyLog", "服务停止");
	  	if (mTimer!=null)
			mTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.i("MyLog", "服务执行");
	
		// Cancelling the previous timer stops repeated starts, such as those from the network
		// receiver, from stacking schedules. Because the delay is 0, each start also runs the job
		// again right away.
		if (mTimer!=null)
			mTimer.cancel();

			mTimer=new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() 
				{
					Message message = new Message();     
					message.what = 1;     
					// A TimerTask runs on the Timer's own thread, so the work is handed to the
					// Handler instead of being done here.
					handler.sendMessage(message);    
				}
			},0,1000l*60l*60l*24l);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Created in a field initializer, this Handler binds to the looper of the thread that
	 * constructs the service. handleMessage ignores msg.what, so any message triggers a job.
	 */
	Handler handler = new Handler() 
	{
        @Override  
        public void handleMessage(Message msg) 
        {
	        recommandJob();
            super.handleMessage(msg);  
        }  
    };
	
	private void recommandJob()
    {	    	
	   	//定义时间格式
		final SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		//取本地配置文件
		final SharedPreferences sharePref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);	
		final String userid = sharePref.getString("userid", "");	
		final String sessionStr = sharePref.getString("sessionStr", "");	
		// The key is spelled "lastPustTm" here and in both writes below. Reads and writes must
		// keep the same spelling, or the push interval is never honoured.
		String lastPushTm = sharePref.getString("lastPustTm", "1900-01-01");
		final String lastUseTm = sharePref.getString("lastUseTm", "1900-01-01");		
		final Boolean isPush = sharePref.getBoolean("isPush", true);	
		final String ServerIP = sharePref.getString("ServerIP", "");  
		
		if (isPush)
		{
			if (userid.equals(""))		//未注册用户，或未登录用户
				return;
			
			int push_daydiff=1;			//推送时间隔多少天
			try 
			{
				Date lastUseTm_dt = df.parse(lastUseTm);
				// The division gives whole hours: 47.9 hours counts as 47.
				long hourCount2=(new Date().getTime()-lastUseTm_dt.getTime())/1000/3600;//距离上次使用时间(小时数)
				// Example: a last use 60 hours ago sets a 3-day interval, so a push 50 hours ago
				// (50 < 72) ends the job. With a last use 10 hours ago the interval is 1 day, and
				// 50 hours is enough.
				if (hourCount2>48)
					push_daydiff=3;
				
				// Both dates are parsed inside one try, and the "1900-01-01" defaults lack a time
				// part. A ParseException from either date skips all throttling, and the requests
				// go out.
				Date lastPushTm_dt = df.parse(lastPushTm);
				long hourCount1=(new Date().getTime()-lastPushTm_dt.getTime())/1000/3600;//距离上次推送时间(小时数)
				if (hourCount1 < push_daydiff*24)//未达到推送间隔
					return;
			}
			catch (ParseException  e) 
			{
			}
			
		    //拼接url
		    final String url;
		    
		    // A user type of "0" requests the job-recommendation count; any other value requests
		    // the person-recommendation count.
		    if (SessionClass.getUserType(sessionStr).equals("0")) //如果是求职者，推送职位推荐数量
			{
			    url="http://"+ServerIP+"/Mobile/Service/jobsRecommendCount.do?sessionStr="+sessionStr;
			    try 
			    {
					// fh.get returns before the response arrives. This catch only sees errors
					// raised while sending the request, not errors inside the callbacks.
					FinalHttp fh = new FinalHttp();
					//设置Ajax回调函数
					fh.get(url, new AjaxCallBack<String>() 
					{
		
						@Override
						public void onStart() 
						{
		
						}
		
						// On failure lastPustTm is not updated, so the next tick tries again.
						@Override
						//数据访问失败后返回的数据
						public void onFailure(Throwable t,String strMsg) 
						{
							
						}
		
						@Override
						//数据访问成功后返回的数据
						public void onSuccess(String result) 
						{
							if (result!=null)
							{
								JSONObject jsonObject;
								try 
								{
									jsonObject = new JSONObject(result);
									// The body must be JSON with an int "result", where 0 means
									// success, and an int "theCount". A missing key throws
									// JSONException, which is swallowed.
									int retCode=jsonObject.getInt("result");
									if(retCode==0)	//表示后台执行成功
									{
										int theCount=jsonObject.getInt("theCount");
										if (theCount>0)
										{
											sendNotification(theCount);
										}
									}
								} catch (JSONException e1) 
								{
									//服务器数据异常
								}
							}
							
				    		//记录执行时间
				    		SharedPreferences.Editor edit = sharePref.edit();
				    		// The push time is recorded on every successful response, even when
				    		// the body is null or malformed or the count is zero.
				    		String pushTm = df.format(new Date());
							edit.putString("lastPustTm", pushTm);
							edit.commit();
						}
					});
	    		}catch (Exception e)
	    		{
	    			Log.i("MyLog", "http获取数据出错："+e.getMessage());
	    		}
			}
		    else
		    {//否则是企业用户
		    	// Same flow as the branch above, but a positive count goes to
		    	// sendNotification_personRecommend.
		    	url="http://"+ServerIP+"/Mobile/Service/personRecommendCount.do?sessionStr="+sessionStr;
			    try 
			    {
					FinalHttp fh = new FinalHttp();
					//设置Ajax回调函数
					fh.get(url, new AjaxCallBack<String>() 
					{
		
						@Override
						public void onStart() 
						{
		
						}
		
						@Override
						//数据访问失败后返回的数据
						public void onFailure(Throwable t,String strMsg) 
						{
							
						}
		
						@Override
						//数据访问成功后返回的数据
						public void onSuccess(String result) 
						{
							if (result!=null)
							{
								JSONObject jsonObject;
								try 
								{
									jsonObject = new JSONObject(result);
									int retCode=jsonObject.getInt("result");
									if(retCode==0)	//表示后台执行成功
									{
										int theCount=jsonObject.getInt("theCount");
										if (theCount>0)
										{
											sendNotification_personRecommend(theCount);
										}
									}
								} catch (JSONException e1) 
								{
									//服务器数据异常
								}
								
							}
				    		//记录执行时间
				    		SharedPreferences.Editor edit = sharePref.edit();
				    		String pushTm = df.format(new Date());
							edit.putString("lastPustTm", pushTm);
							edit.commit();
						}
					});
	    		}catch (Exception e)
	    		{
	    			Log.i("MyLog", "http获取数据出错："+e.getMessage());
	    		}
		    }
		    
		    //消息推送
		    final String url_remind;
		    // The reminder request goes out on every job that passes the throttle, whichever
		    // recommendation branch ran. Its callback never writes lastPustTm.
		    url_remind="http://"+ServerIP+"/Mobile/Service/remindCount.do?sessionStr="+sessionStr+"&userType="+SessionClass.getUserType(sessionStr);
		    try 
		    {
				FinalHttp fh = new FinalHttp();
				//设置Ajax回调函数
				fh.get(url_remind, new AjaxCallBack<String>() 
				{
	
					@Override
					public void onStart() 
					{
	
					}
	
					@Override
					//数据访问失败后返回的数据
					public void onFailure(Throwable t,String strMsg) 
					{
						
					}
	
					@Override
					//数据访问成功后返回的数据
					public void onSuccess(String result) 
					{
						if (result!=null)	
						{
							JSONObject jsonObject;
							try 
							{
								jsonObject = new JSONObject(result);
								int retCode=jsonObject.getInt("result");
								if(retCode==0)	//表示后台执行成功
								{
									int remindNum=jsonObject.getInt("theCount");
									if (remindNum>0)
									{
										sendNotification_remind(remindNum);
									}
								}
							} catch (JSONException e1) 
							{
								//服务器数据异常
							}
						}
					}
				});
    		}catch (Exception e)
    		{
    			Log.i("MyLog", "http获取数据出错："+e.getMessage());
    		}
	   }
   }
	
	@SuppressWarnings("deprecation")
	private void sendNotification(int jobNum)
	{
   		// The settings are read again at notification time instead of using recommandJob's values.
   		SharedPreferences sharePref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);	
		String sessionStr = sharePref.getString("sessionStr", "");//会话id
		String ServerIP = sharePref.getString("ServerIP", "");  
		
		Intent intent1 = new Intent(MyService.this, WebActivity.class);
		String url="http://"+ServerIP+"/Mobile/Person/jobsRecommendList.do?sessionStr="+sessionStr;
		intent1.putExtra("url", url);
		intent1.putExtra("title", "职位推荐");
		intent1.putExtra("showButton", "");	
		// This method uses request code 0 and notification id 0; the other two use 1 and 2. Each
		// kind therefore replaces only its own earlier notification and pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(MyService.this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        // 获得NotificationManager引用
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        
		Notification notification = new Notification(R.drawable.yfrs_logo_small,
				"来自云浮人社移动服务平台的职位推荐", System.currentTimeMillis());
		notification.setLatestEventInfo(MyService.this,"云浮人社移动服务平台","有"+jobNum+"个适合您的职位推荐给您！",contentIntent);
		notification.defaults = Notification.DEFAULT_ALL;
		//通知栏消息可点击，点击后清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 显示通知
		notificationManager.notify(0, notification);	
	}
	
	@SuppressWarnings("deprecation")
	private void sendNotification_personRecommend(int personNum)
	{
   		SharedPreferences sharePref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);	
		String sessionStr = sharePref.getString("sessionStr", "");//会话id
		String ServerIP = sharePref.getString("ServerIP", "");  
		
		Intent intent1 = new Intent(MyService.this, WebActivity.class);
		String url="http://"+ServerIP+"/Mobile/Company/personRecommendList.do?sessionStr="+sessionStr;
		intent1.putExtra("url", url);
		intent1.putExtra("title", "人才推荐");
		intent1.putExtra("showButton", "");	
		PendingIntent contentIntent = PendingIntent.getActivity(MyService.this, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        // 获得NotificationManager引用
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        
		Notification notification = new Notification(R.drawable.yfrs_logo_small,
				"来自云浮人社移动服务平台的人才推荐", System.currentTimeMillis());
		notification.setLatestEventInfo(MyService.this,"云浮人社移动服务平台","有"+personNum+"个适合您的人才推荐给您！",contentIntent);
		notification.defaults = Notification.DEFAULT_ALL;
		//通知栏消息可点击，点击后清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 显示通知
		notificationManager.notify(1, notification);	
	}
	
	@SuppressWarnings("deprecation")
	private void sendNotification_remind(int remindNum)
	{
   		SharedPreferences sharePref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);	
		String sessionStr = sharePref.getString("sessionStr", "");//会话id
		String ServerIP = sharePref.getString("ServerIP", "");  
		
		Intent intent1 = new Intent(MyService.this, WebActivity.class);
		// The reminder page receives the user type as a query parameter alongside the session
		// string.
		String url="http://"+ServerIP+"/Mobile/remindList.do?userType="+SessionClass.getUserType(sessionStr)+"&sessionStr="+sessionStr;
		intent1.putExtra("url", url);
		intent1.putExtra("title", "信息推送");
		intent1.putExtra("showButton", "");	
		PendingIntent contentIntent = PendingIntent.getActivity(MyService.this, 2, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        // 获得NotificationManager引用
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        
		Notification notification = new Notification(R.drawable.yfrs_logo_small,
				"来自云浮人社移动服务平台的信息推送", System.currentTimeMillis());
		notification.setLatestEventInfo(MyService.this,"云浮人社移动服务平台","您有"+remindNum+"条新信息！",contentIntent);
		notification.defaults = Notification.DEFAULT_ALL;
		//通知栏消息可点击，点击后清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 显示通知
		notificationManager.notify(2, notification);	
	}

}
