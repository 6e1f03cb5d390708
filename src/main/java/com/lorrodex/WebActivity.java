/*
 * Hosts a web page in a WebView with a native title bar, an optional row of up to six tabs, and
 * action buttons that call fixed script functions on the page. Launch extras give the title, the
 * start URL, a comma list of buttons to show and an optional JSON tab array; when a tab array is
 * present, its first entry replaces the start URL. Page loads go through loadUrl and a main-thread
 * handler that hides the view and shows the loading text. The page-finished callback later reveals
 * the view again or switches to the retry state. When the start URL is a server page, the activity
 * itself is registered to page script as "android", so open, openUpload, close and closeAndReload
 * let pages start child pages and pass a return value back into a named script callback via
 * onActivityResult.
 */
package com.lorrodex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrodex.broadcast.CustomPushReceiver;
import com.lorrodex.voip.ui.VideoActivity;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends FinalActivity{
	
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	
	@ViewInject(id = R.id.wvNews)
	WebView wvNews;
	
	@ViewInject(click = "btnBack_Click", id = R.id.btnBack)
	Button btnBack;
	
	@ViewInject(click = "tab1_Click", id = R.id.tvTab_1)
	TextView tvTab_1;
	
	@ViewInject(click = "tab2_Click", id = R.id.tvTab_2)
	TextView tvTab_2;
	
	@ViewInject(click = "tab3_Click", id = R.id.tvTab_3)
	TextView tvTab_3;
	
	@ViewInject(click = "tab4_Click", id = R.id.tvTab_4)
	TextView tvTab_4;
	
	@ViewInject(click = "tab5_Click", id = R.id.tvTab_5)
	TextView tvTab_5;
	
	@ViewInject(click = "tab6_Click", id = R.id.tvTab_6)
	TextView tvTab_6;
	
	@ViewInject(id = R.id.layoutTabs)
	LinearLayout layoutTabs;
	
	@ViewInject(id = R.id.tvLoading)
	TextView tvLoading;
	
	@ViewInject(id = R.id.proBarLoading)
	ProgressBar proBarLoading;
	
	@ViewInject(click = "btnRetry_Click", id = R.id.btnRetry)
	Button btnRetry;
	
	@ViewInject(click = "btnDelete_Click", id = R.id.btnDelete)
	Button btnDelete;
	
	@ViewInject(click = "btnAdd_Click", id = R.id.btnAdd)
	Button btnAdd;
	
	@ViewInject(click = "btnSubmit_Click", id = R.id.btnSubmit)
	Button btnSubmit;
	
	@ViewInject(click = "btnFilter_Click", id = R.id.btnFilter)
	Button btnFilter;
	
	/**
	 * Pending callback from the page's file input; it is non-null while a chooser is open, which
	 * blocks further chooser requests until onActivityResult answers it and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;  
	/**
	 * Path the camera intent was told to write to; onActivityResult falls back to it when the
	 * chooser returns no data URI.
	 */
	private String mCameraFilePath;  
	
    /**
     * Request code for the file chooser, distinct from the request code 1 used by open and
     * openUpload, so onActivityResult can tell the two flows apart.
     */
    private static final int FILECHOOSER_RESULTCODE = 8;  
    String url = "";
    String showButton = "";
    String tabBarInfo = "";
    /**
     * Starts as tab_1 because initTabBar makes the first tab's URL the page, so clicking the first
     * tab right away does nothing.
     */
    String activeTab = "tab_1";
    String url_1 = "";
    String url_2 = "";
    String url_3 = "";
    String url_4 = "";
    String url_5 = "";
    String url_6 = "";
    
    /**
     * Holds the "ServerIP" value that isServerPage compares URLs against.
     */
    SharedPreferences sharePref = null;
    
    /**
     * Result code a child sets through closeAndReload; the parent reloads its page on receiving it
     * and still runs the callback.
     */
    final int RESULT_RELOAD = 9;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	super.getMenuInflater().inflate(R.layout.menu_normal, menu);
    	return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, unknown ones included, is reported as handled because the method returns
		// true after the switch.
		switch (item.getItemId()){
			case R.id.menuExit:
				Intent exitIntent = new Intent(this, MainActivity.class);
				startActivity(exitIntent);
				
				// MainActivity is started first, then the whole task is moved to the background
				// rather than finished, so its activities stay on the stack.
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
    
    
    /**
     * Reads a JSON array of objects with "title" and "url"; for example,
     * [{"title":"A","url":"u1"},{"title":"B","url":"u2"}] shows tabs 1 and 2 and sets url to u1.
     * Entries past the sixth are ignored. The bar is made visible before parsing, and tabs are
     * filled from the last down to the first. A JSONException, such as a missing "title",
     * therefore leaves that tab and every lower-numbered tab unfilled, and an empty array fails at
     * the first getJSONObject with no tab set up.
     */
    private void initTabBar(){
    	this.layoutTabs.setVisibility(View.VISIBLE);
    	try {
    		
	    	JSONArray ja = new JSONArray(this.tabBarInfo);
	    	this.url = ja.getJSONObject(0).getString("url");
	    	
	    	JSONObject tmp = null;
			
	    	if (ja.length() >= 6){
	    		tmp = ja.getJSONObject(5);
	    		this.tvTab_6.setVisibility(View.VISIBLE);
		    	this.tvTab_6.setText(tmp.getString("title"));
		    	this.url_6 = tmp.getString("url");
	    	}
	    	
	    	if (ja.length() >= 5){
	    		tmp = ja.getJSONObject(4);
	    		this.tvTab_5.setVisibility(View.VISIBLE);
		    	this.tvTab_5.setText(tmp.getString("title"));
		    	this.url_5 = tmp.getString("url");
	    	}
	    	
	    	if (ja.length() >= 4){
	    		tmp = ja.getJSONObject(3);
	    		this.tvTab_4.setVisibility(View.VISIBLE);
		    	this.tvTab_4.setText(tmp.getString("title"));
		    	this.url_4 = tmp.getString("url");
	    	}
	    	
	    	if (ja.length() >= 3){
	    		tmp = ja.getJSONObject(2);
	    		this.tvTab_3.setVisibility(View.VISIBLE);
		    	this.tvTab_3.setText(tmp.getString("title"));
		    	this.url_3 = tmp.getString("url");
	    	}
	    	
	    	if (ja.length() >= 2){
	    		tmp = ja.getJSONObject(1);
		    	this.tvTab_2.setVisibility(View.VISIBLE);
		    	this.tvTab_2.setText(tmp.getString("title"));
		    	this.url_2 = tmp.getString("url");
	    	}
	    	
	    	if (ja.length() >= 1){
	    		tmp = ja.getJSONObject(0);
	    		this.tvTab_1.setVisibility(View.VISIBLE);
		    	this.tvTab_1.setText(tmp.getString("title"));
		    	this.url_1 = tmp.getString("url");
	    	}
	    	
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Does nothing for the tab already active; otherwise it clears every tab's style, highlights
     * this one and queues its URL through loadUrl, which shows the loading state until the page
     * finishes.
     */
    public void tab1_Click(View v){
    	if (!this.activeTab.equals("tab_1")){
	    	this.unactiveAll();
	    		
	    	this.tvTab_1.setBackgroundResource(R.drawable.tab_active);
	    	this.tvTab_1.setTextColor(Color.parseColor("#1c89e0"));
	    	
	    	this.loadUrl(url_1);
	    	this.activeTab = "tab_1";
    	}
    }
    
    /**
     * Same flow as the first tab, using the second entry of the tab array; the next four handlers
     * follow it for entries three to six.
     */
    public void tab2_Click(View v){
    	if (!this.activeTab.equals("tab_2")){
	    	this.unactiveAll();
	    		
	    	this.tvTab_2.setBackgroundResource(R.drawable.tab_active);
	    	this.tvTab_2.setTextColor(Color.parseColor("#1c89e0"));
	    	
	    	this.loadUrl(url_2);
	    	this.activeTab = "tab_2";
    	}
    }

    public void tab3_Click(View v){
    	if (!this.activeTab.equals("tab_3")){
	    	this.unactiveAll();
	    		
	    	this.tvTab_3.setBackgroundResource(R.drawable.tab_active);
	    	this.tvTab_3.setTextColor(Color.parseColor("#1c89e0"));
	    	
	    	this.loadUrl(url_3);
	    	this.activeTab = "tab_3";
    	}
    }

    public void tab4_Click(View v){
    	if (!this.activeTab.equals("tab_4")){
	    	this.unactiveAll();
	    		
	    	this.tvTab_4.setBackgroundResource(R.drawable.tab_active);
	    	this.tvTab_4.setTextColor(Color.parseColor("#1c89e0"));
	    	
	    	this.loadUrl(url_4);
	    	this.activeTab = "tab_4";
    	}
    }

    public void tab5_Click(View v){
    	if (!this.activeTab.equals("tab_5")){
	    	this.unactiveAll();
	    		
	    	this.tvTab_5.setBackgroundResource(R.drawable.tab_active);
	    	this.tvTab_5.setTextColor(Color.parseColor("#1c89e0"));
	    	
	    	this.loadUrl(url_5);
	    	this.activeTab = "tab_5";
    	}
    }

    public void tab6_Click(View v){
    	if (!this.activeTab.equals("tab_6")){
	    	this.unactiveAll();
	    		
	    	this.tvTab_6.setBackgroundResource(R.drawable.tab_active);
	    	this.tvTab_6.setTextColor(Color.parseColor("#1c89e0"));
	    	
	    	this.loadUrl(url_6);
	    	this.activeTab = "tab_6";
    	}
    }
    
    /**
     * Resets all six tabs to no background and grey text, hidden ones included, so a caller only
     * restyles the tab it activates.
     */
    private void unactiveAll(){
    	this.tvTab_1.setBackgroundResource(0);
    	this.tvTab_2.setBackgroundResource(0);
    	this.tvTab_3.setBackgroundResource(0);
    	this.tvTab_4.setBackgroundResource(0);
    	this.tvTab_5.setBackgroundResource(0);
    	this.tvTab_6.setBackgroundResource(0);
    	
    	this.tvTab_1.setTextColor(Color.parseColor("#666666"));
    	this.tvTab_2.setTextColor(Color.parseColor("#666666"));
    	this.tvTab_3.setTextColor(Color.parseColor("#666666"));
    	this.tvTab_4.setTextColor(Color.parseColor("#666666"));
    	this.tvTab_5.setTextColor(Color.parseColor("#666666"));
    	this.tvTab_6.setTextColor(Color.parseColor("#666666"));
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_web);
    	
    	this.sharePref = super.getSharedPreferences("userInfo", MODE_PRIVATE);
    	
    	Intent it = super.getIntent();
    	String title = it.getStringExtra("title");
    	this.url = it.getStringExtra("url");
    	this.showButton = it.getStringExtra("showButton");
    	this.tabBarInfo = it.getStringExtra("tabBarInfo");
    	
    	// Without tab info, the start URL stays the one from the launch intent.
    	if (this.tabBarInfo != null && !this.tabBarInfo.equals("")){
    		this.initTabBar();
    	}
    	
    	this.tvTitle.setText(title);
    	
    	this.wvNews.setWebViewClient(new WebViewClient() { 
            @Override 
            public void onReceivedError(WebView view, int errorCode,  
                    String description, String failingUrl) { 
                super.onReceivedError(view, errorCode, description, failingUrl); 
                // Any load error replaces the content with the bundled error page; its URL is what
                // onPageFinished checks to switch to the retry state.
                wvNews.loadUrl("file:/android_asset/error.html");
            } 
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	
            	// Matching the substring error.html lets the bundled error page trigger the retry
            	// state instead of revealing the view.
            	if (url.indexOf("error.html") != -1){
            		wvNews.setVisibility(View.GONE);
            		proBarLoading.setVisibility(View.GONE);
            		tvLoading.setVisibility(View.VISIBLE);
            		tvLoading.setText("读取数据失败");
            		btnRetry.setVisibility(View.VISIBLE);
            	}else{
            		tvLoading.setVisibility(View.GONE);
            		proBarLoading.setVisibility(View.GONE);
            		
            		// The view is revealed 100 ms later through handler message 2, since the timer
            		// thread must not touch views; cancel ends the timer's thread after its single
            		// run.
            		final Timer timer =new Timer();
            		timer.schedule(new TimerTask()
            		{
						public void run() {
							timer.cancel();
							Message message =new Message();
					        message.what =2;
					        handler.sendMessage(message);
						} 
            		}, 100);
            		
            		// Buttons are chosen by exact tokens of the comma list: "submit,filter" shows
            		// the submit and filter buttons, while " add" with a leading space matches
            		// nothing. This branch only makes buttons visible, so a button shown for one
            		// page stays shown on later pages.
            		if (showButton != null && !showButton.equals("")){
            			List<String> list = Arrays.asList(showButton.split(","));
                		if (list.contains("submit")){
                			btnSubmit.setVisibility(View.VISIBLE);
                		}
                		
                		if (list.contains("add")){
                			btnAdd.setVisibility(View.VISIBLE);
                		}
                		
                		if (list.contains("delete")){
                			btnDelete.setVisibility(View.VISIBLE);
                		}
                
                		if (list.contains("filter")){
                			btnFilter.setVisibility(View.VISIBLE);
                		}
            		}
            		
            		// Any URL containing "tips.", compared in lower case, hides submit even when
            		// the list asked for it.
            		if (url.toLowerCase().indexOf("tips.") != -1){
            			btnSubmit.setVisibility(View.GONE);	
            		}
            	}
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
            	super.onPageStarted(view, url, favicon);
            	
            }
            
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
            	if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1){
            		try{
            			Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
            		}catch(Exception e){}
            	}else{
            		String fileExt = url.substring(url.lastIndexOf(".") + 1).toLowerCase();
            		// Besides these file types, a link from a server page to a non-server page
            		// also leaves the app; view.getUrl() is the page being navigated from.
            		if (fileExt.equals("apk") || fileExt.equals("doc") || fileExt.equals("docx") || fileExt.equals("xls") || fileExt.equals("xlsx")
            			|| fileExt.equals("ppt") || fileExt.equals("pptx") || fileExt.equals("pdf") || fileExt.equals("zip") || fileExt.equals("rar")
            			|| (isServerPage(view.getUrl()) && !isServerPage(url))){
            			try{
            			Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
            			}catch(Exception e){}
            		}else{
            			view.loadUrl(url); 
            		}
            	}
                // Returning true for every URL means the WebView never loads on its own; links
                // that stay inside are loaded with view.loadUrl directly, so they skip the loading
                // overlay that this.loadUrl shows.
                return true; 
            } 
        });
    	
    	this.wvNews.setWebChromeClient(new WebChromeClient(){
    		
    		@Override  
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
            {  
               
    			// Alerts keep the WebView's default handling.
    			return super.onJsAlert(view, url, message, result);
            }
    		
    		@Override  
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)  
            {  
                // Replaces the page's confirm() with a dialog that has a fixed title asking to
                // confirm submission and shows the page's message as its body.
                Dialog dialog = new AlertDialog.Builder(WebActivity.this)  
                .setIcon(R.drawable.yfrs_logo_small)  
                .setTitle("确定提交？")  
                .setMessage(message)  
                .setPositiveButton("确定", new AlertDialog.OnClickListener()  
                {  
                    public void onClick(DialogInterface dialog, int which)  
                    {  
                        result.confirm();  
                    }  
                })  
                .setNegativeButton("取消", new AlertDialog.OnClickListener()  
                {  
                    public void onClick(DialogInterface dialog, int which)  
                    {  
                        result.cancel();  
                    }  
                })  
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                	public void onCancel(DialogInterface arg0){
                		result.cancel();  
                	}
                })
                .create();  
                dialog.show();
                
                // True tells the WebView that this client shows the dialog and will resolve the
                // result.
                return true;
            }
    		
            // WebView versions that look up openFileChooser call one of these three signatures;
            // each ends in the two-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
                openFileChooser(uploadMsg, acceptType);  
            }  
            
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
                // A second request while one is pending returns without answering its callback.
                if (mUploadMessage != null)  
                    return;  
                mUploadMessage = uploadMsg;  
                // acceptType is not used; the chooser always offers images plus the camera.
                WebActivity.this.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);  
            }  
          
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
                openFileChooser(uploadMsg, "");  
            }  
          
            // The chooser's main intent picks an openable image, and the camera capture intent is
            // added as an extra initial option.
            private Intent createDefaultOpenableIntent() {  
                // Create and return a chooser with the default OPENABLE  
                // image action plus the camera.  
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
                i.addCategory(Intent.CATEGORY_OPENABLE);  
                i.setType("image/*");  
                Intent chooser = createChooserIntent(createCameraIntent());  
                chooser.putExtra(Intent.EXTRA_INTENT, i);  
                return chooser;  
            }  
          
            private Intent createChooserIntent(Intent... intents) {  
            	Intent chooser = new Intent(Intent.ACTION_CHOOSER);  
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);  
                chooser.putExtra(Intent.EXTRA_TITLE, "选择要上传的照片");  
                return chooser;  
            }  
          
            // Each call creates DCIM/browser-photos if needed and a fresh .jpg path named by the
            // current time in milliseconds. It overwrites mCameraFilePath, so only the latest
            // chooser's camera file is checked later.
            private Intent createCameraIntent() {  
            	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);  
                File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");  
                cameraDataDir.mkdirs();  
                mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";  
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));  
                return cameraIntent;  
            }
            
            
    	});
    	
    	
    	// JavaScript must be on for the javascript: calls made by the buttons and by
    	// onActivityResult.
    	this.wvNews.getSettings().setJavaScriptEnabled(true);
    	// Registration is decided once, from the start URL (the first tab's URL when tabs exist);
    	// navigating elsewhere later neither adds nor removes it.
    	if (this.isServerPage(this.url))
    		this.wvNews.addJavascriptInterface(this, "android");
    	this.wvNews.getSettings().setSupportZoom(true);
		this.wvNews.getSettings().setBuiltInZoomControls(true);
		this.wvNews.getSettings().setUseWideViewPort(true);
		this.wvNews.getSettings().setDomStorageEnabled(true);	
		this.wvNews.setInitialScale(1);
	    this.wvNews.loadUrl(this.url);
	    
    }
    
    // 页面接口 android 只给本服务器的页面；服务器页面上通往别处的链接在浏览器中打开
    private boolean isServerPage(String url){
    	// A null URL is never a server page; otherwise the check is delegated to
    	// CustomPushReceiver.isServerUrl with the stored ServerIP.
    	return url != null && CustomPushReceiver.isServerUrl(url, this.sharePref.getString("ServerIP", ""));
    }
    
    public void btnBack_Click(View v){
    	finish();
    }
    
    /**
     * Retries the current url, which is the start URL or the last one passed to loadUrl, and
     * restores the loading state that onPageFinished replaced with the retry button.
     */
    public void btnRetry_Click(View v){
    	this.tvLoading.setVisibility(View.VISIBLE);
		this.proBarLoading.setVisibility(View.VISIBLE);
		this.btnRetry.setVisibility(View.GONE);
    	this.tvLoading.setText("正在读取数据...");
		this.wvNews.loadUrl(this.url);
    }
    
    /**
     * The page must define del(), add(), save() and filter() in its global scope for these four
     * buttons to do anything.
     */
    public void btnDelete_Click(View v){
    	this.wvNews.loadUrl("javascript:del()");
    }
    
    public void btnAdd_Click(View v){
    	this.wvNews.loadUrl("javascript:add()");
    }
    
    public void btnSubmit_Click(View v){
    	this.wvNews.loadUrl("javascript:save()");
    }
    
    public void btnFilter_Click(View v){
    	this.wvNews.loadUrl("javascript:filter()");
    }
    
    /**
     * Created with the activity on the main thread, so messages posted from the timer or from
     * script calls run their view changes there. Message 1 hides the view, shows the loading text
     * and loads url; message 2 reveals the view after a load finished.
     */
    Handler handler = new Handler(){
 		 public void handleMessage(Message msg){ 	
 	            if(msg.what ==1){ 
 	            	wvNews.setVisibility(View.GONE);
 	            	tvLoading.setVisibility(View.VISIBLE);
 	        		proBarLoading.setVisibility(View.VISIBLE);
 	        		btnRetry.setVisibility(View.GONE);
 	            	tvLoading.setText("正在读取数据...");
 	        		wvNews.loadUrl(url);
 	            }else if(msg.what ==2)
 	            {
 	            	wvNews.setVisibility(View.VISIBLE);
 	            }
 	            super.handleMessage(msg);
 	    }
    };
    
    /**
     * Starts another instance of this activity for a child page under request code 1; the callback
     * name travels in the child's launch intent and comes back in its result. No tabBarInfo is
     * passed, so the child never runs initTabBar.
     */
    public void open(String url, String title, String showButton, String callback){
    	Intent intent = new Intent(this, WebActivity.class);
    	intent.putExtra("url", url);
    	intent.putExtra("title", title);
    	intent.putExtra("showButton", showButton);
    	intent.putExtra("callback", callback);
    	startActivityForResult(intent, 1);
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  
        // Chooser results are handled only while a page callback is pending.
        if (requestCode == FILECHOOSER_RESULTCODE)
        {  
               if (null == this.mUploadMessage)  
                   return;
               
               Uri result = null;              
               // A data URI from the picker wins. Camera apps that wrote to EXTRA_OUTPUT may
               // return no data, so an existing file at mCameraFilePath is used next and announced
               // to the media scanner.
               if (data != null && resultCode == Activity.RESULT_OK) {  
            	   result = data.getData();  
               }
               
               if (result == null && resultCode == Activity.RESULT_OK) {  
	               File cameraFile = new File(mCameraFilePath);  
	               if (cameraFile.exists()) {  
	                   result = Uri.fromFile(cameraFile);  
	                   WebActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));  
	               }  
               }
               
               // The callback is always answered, with null when cancelled or when nothing was
               // found, and then cleared so the next chooser request is accepted.
               this.mUploadMessage.onReceiveValue(result);  
               this.mUploadMessage = null;
        }
        else
        {
            // Other request codes come from children started by open and openUpload. RESULT_OK
            // passes through, and RESULT_RELOAD first reloads this page. Any other code, such as
            // the default RESULT_CANCELED after a back press, returns without a callback.
            switch (resultCode)
            {
                 case Activity.RESULT_OK:
                 break;    
                 case RESULT_RELOAD:
					 tvLoading.setVisibility(View.VISIBLE);
	            	 proBarLoading.setVisibility(View.VISIBLE);
	            	 wvNews.setVisibility(View.GONE);
	            	 wvNews.reload();
                 break; 
                 default:
                	 return;
            }
            
            // both results hand the child's return value to the page callback
            String callback = data.getStringExtra("callback");
            String returnValue = data.getStringExtra("returnValue");
            if (returnValue != null) {
            	// Backslashes are doubled first, so the backslashes added later for quotes and
            	// line breaks are not doubled again; for example, it's becomes it\'s and stays
            	// inside the single-quoted literal below.
            	returnValue = returnValue.replace("\\", "\\\\").replace("'", "\\'")
            			.replace("\n", "\\n").replace("\r", "\\r");
            }
            // A null returnValue, as when a child started by open calls closeAndReload, is
            // concatenated as the text null, giving for example cb('null').
            this.wvNews.loadUrl("javascript:"+callback+"('"+returnValue+"')");
        }
    }
    
    public void toast(String msg){
    	Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
    	t.show();
    }
    
    /**
     * With a non-empty value, the child returns RESULT_OK using its own launch intent, which
     * already carries the callback name from open, plus returnValue. An empty or null value
     * finishes with no result set, so the parent gets the default RESULT_CANCELED and runs no
     * callback.
     */
    public void close(String returnValue){
    	if (returnValue != null && !returnValue.equals("")){
	    	Intent it = getIntent();
	    	it.putExtra("callback", it.getStringExtra("callback"));
	    	it.putExtra("returnValue", returnValue);
	    	setResult(Activity.RESULT_OK, it);
	    	finish();
    	}else{
    		finish();
    	}
    }
    
    /**
     * Returns RESULT_RELOAD with the launch intent, so the parent reloads and then calls the
     * callback with no return value.
     */
    public void closeAndReload(){
    	Intent it = getIntent();
    	setResult(RESULT_RELOAD, it);
    	finish();
    }
    
    /**
     * Stores the URL first, so retry and message 1 read it, then posts message 1 instead of
     * loading directly, which keeps the WebView work on the main thread whichever thread calls
     * this.
     */
    public void loadUrl(String url){
    	this.url = url;
		Message message =new Message();
        message.what =1;
        handler.sendMessage(message);
    }
    
    /**
     * Starts UploadActivity under request code 1, so its result goes through the same callback
     * handling as child pages; the extra keys here are capitalised, unlike those of open.
     */
    public void openUpload(String title, String uploadUrl, String filePath, String callback){
    	Intent intent = new Intent(this, UploadActivity.class);
    	intent.putExtra("Title", title);
    	intent.putExtra("UploadUrl", uploadUrl);
    	intent.putExtra("FilePath", filePath);
    	intent.putExtra("callback", callback);
    	startActivityForResult(intent, 1);
    }
    
    /**
     * Starts the video call screen in voip_talk mode for the given account; no result is
     * requested.
     */
    public void openVideoChat(String VoipAccount){
    	Intent intent = new Intent(this, VideoActivity.class);
		intent.putExtra("mode", "voip_talk");
		intent.putExtra("VoIPInput", VoipAccount);
		startActivity(intent);
    }
}
