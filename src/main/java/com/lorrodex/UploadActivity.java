/*
 * Lets the user pick a gallery image or take a photo, shrinks it, saves a local copy and posts it
 * to a file server, then returns the server's URL to the caller. onCreate reads Title, FilePath
 * and UploadUrl from the launching intent and shows any existing image from the server address
 * kept in the "userInfo" preferences. btnUpload_Click opens a chooser, and onActivityResult
 * resolves the chosen file, downscales it and points selectedFilePath at the rewritten copy.
 * btnSubmit_Click uploads that copy with the stored session string, so a file must be chosen
 * before submitting.
 */
package com.lorrodex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends FinalActivity {
	SharedPreferences sharePref=null;
	/**
	 * All three are overwritten from intent extras in onCreate and become null when an extra is
	 * absent.
	 */
	String FilePath="",Title="",UploadUrl="";

	@ViewInject(id=R.id.imgFace)ImageView imgFace;
	@ViewInject(id=R.id.tvTitle)TextView tvTitle;
	@ViewInject(click="btnBack_Click",id = R.id.btnBack) Button btnBack;
	@ViewInject(click="btnSubmit_Click",id = R.id.btnSubmit) Button btnSubmit;
	@ViewInject(click="btnUpload_Click",id = R.id.btnUpload) Button btnUpload;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.getMenuInflater().inflate(R.layout.menu_normal, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){  
        switch (item.getItemId()) {  
	        // Every branch, and any unknown item, still returns true.
	        case R.id.menuReturn:
	        	super.finish();
	            break;  
	        case R.id.menuIndex:
	        	Intent intent=new Intent(this,MainActivity.class);
	        	startActivity(intent);
	        	super.overridePendingTransition(R.anim.anim_do_nothing,R.anim.anim_updown_exit);
	            break;  
	        // Brings MainActivity forward, then sends the whole task to the background instead of
	        // finishing.
	        case R.id.menuExit:
	        	Intent intent1=new Intent(this,MainActivity.class);
	        	startActivity(intent1);
	        	super.moveTaskToBack(true);
	            break;  
        }   
		return true;
	}
	public void btnBack_Click(View v){
		super.finish();
	}
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_upload);

        Intent it=super.getIntent();
        this.Title=it.getStringExtra("Title");
        this.FilePath=it.getStringExtra("FilePath");
        this.UploadUrl=it.getStringExtra("UploadUrl");        
        tvTitle.setText(Title);

        bindPhoto();
	}
    
    private void bindPhoto(){
    	sharePref=super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    	String FileServerIP=sharePref.getString("FileServerIP", "");
    	if(FilePath!=null && !FilePath.equals("")){
    		String ImageUrl="http://"+FileServerIP+"/upload/"+FilePath;
    		FinalBitmap fb=FinalBitmap.create(this);
    		fb.display(imgFace, ImageUrl);
    	}
    }
    
    public void btnSubmit_Click(View v){
    	sharePref=super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    	String sessionStr=sharePref.getString("sessionStr", "");
    	String FileServerIP=sharePref.getString("FileServerIP", "");

		// selectedFilePath stays empty until onActivityResult sets it, and is reset to empty when
		// the chosen image cannot be decoded.
		if(selectedFilePath.equals("")){
			Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show();
			return;
		}
		String url="http://"+FileServerIP+"/"+this.UploadUrl;

		final ProgressDialog progressDiag=new ProgressDialog(this);
		progressDiag.setTitle("操作提示");
		progressDiag.setMessage("正在提交，请稍候");
		// Cancel only closes the dialog; the request keeps running and onSuccess can still finish
		// the activity.
		progressDiag.setButton("取消",
				     new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	progressDiag.dismiss();
				        }
				    }
				);
		
		File f=new File(selectedFilePath);
		
		AjaxParams params=new AjaxParams();
		params.put("sessionStr", sessionStr);
       	try {
			// Adding a File part throws FileNotFoundException when the file is gone, which is
			// reported as if no file were chosen.
			params.put("Filedata", f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show();
			return;
		}
       	
       	FinalHttp fh=new FinalHttp();
       	// onStart shows the dialog, and both onSuccess and onFailure dismiss it before reporting.
       	fh.post(url, params,new AjaxCallBack<String>(){
    		public void onSuccess(String result){
		    	progressDiag.dismiss();
		    	// Only a JSON body with status 1 and a url counts as success; a null body, another
		    	// status or a parse error all fall through to the failure toast.
		    	if(result!=null)
				{
					try {
						JSONObject jsonObject=new JSONObject(result);
						int status=jsonObject.getInt("status");
						if(status==1){
							Toast.makeText(UploadActivity.this, "文件保存成功", Toast.LENGTH_SHORT).show();
							String url=jsonObject.getString("url");

					    	Intent it=UploadActivity.this.getIntent();
					    	// The result intent is the launching intent itself, so the caller gets
					    	// its own extras back plus returnValue holding the server URL.
					    	it.putExtra("callback", it.getStringExtra("callback"));
					    	it.putExtra("returnValue",url);
		        	        UploadActivity.this.setResult(Activity.RESULT_OK,it);
		        	        UploadActivity.this.finish();
		        	        return;
						}
					} catch (JSONException e) {
					}
				}
		    	Toast.makeText(UploadActivity.this, "文件保存失败。", Toast.LENGTH_SHORT).show();
    		}
    		@Override
    		public void onStart(){
    			progressDiag.show();
    		}
    		@Override
    		public void onFailure(Throwable t, String strMsg){
    			progressDiag.dismiss();
    			Toast.makeText(UploadActivity.this, "文件保存失败。"+strMsg, Toast.LENGTH_SHORT).show();
    		}
       	});
    }
    
	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult.
	 */
	private final static int FILECHOOSER_RESULTCODE = 8;    
	Uri uploadResult;   
	private String selectedFilePath="";
	/**
	 * Reassigned each time the chooser is built, so it names the file the camera was last asked to
	 * write.
	 */
	private String cameraFilePath="";
	
    public void btnUpload_Click(View v){
        Intent i = createDefaultOpenableIntent();
        startActivityForResult(i, FILECHOOSER_RESULTCODE);
    }
    
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // image action plus the camera.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // The camera capture is offered as an extra choice beside the gallery pick held in
        // EXTRA_INTENT.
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
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // Each call builds a new name from the current milliseconds,
        // DCIM/browser-photos/<millis>.jpg, and the camera writes its photo there through
        // EXTRA_OUTPUT.
        cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator +System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
        return cameraIntent;
    }
    
    @Override    
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	if (requestCode != FILECHOOSER_RESULTCODE || resultCode == Activity.RESULT_CANCELED) {
    		// Cancelled or not our request: nothing to do.
    	} 
    	else {
    		// A result with no URI is treated as a camera capture, whose image sits in
    		// cameraFilePath.
    		uploadResult =
		           (data == null || resultCode != Activity.RESULT_OK) ?
		           null : data.getData();
		       
    		if(uploadResult==null){
    			// Camera capture: the photo is in the camera's output file.
    			selectedFilePath=cameraFilePath;
    		}
    		else{
		       String[] proj = {MediaStore.Images.Media.DATA};
		       // The DATA column of the media store row gives the image's file-system path, which
		       // decodeFile below needs.
		       Cursor actualimagecursor =managedQuery(uploadResult, proj ,null, null, null);
			   int actual_image_column_index =actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			   actualimagecursor.moveToFirst(); 
			   selectedFilePath=actualimagecursor.getString(actual_image_column_index);
    		}
    			   
    		BitmapFactory.Options opts=new BitmapFactory.Options();
    		// Decoding at half size on each side turns a 4000x3000 photo into 2000x1500 and cuts
    		// memory to a quarter.
    		opts.inSampleSize = 2;  
    		Bitmap bm=BitmapFactory.decodeFile(selectedFilePath, opts);
    		if(bm==null){
    			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
    			selectedFilePath="";
    			return;
    		}
    		int width=bm.getWidth();
    		int height=bm.getHeight();
    		
    		// Only height is capped, keeping the aspect ratio: 2000 wide by 2400 high gives ratio
    		// 0.6667, so width 1333 and height 1600.
    		if(height>1600){
    			float ratio=(float)1600/height;
    			width=Math.round(width*ratio);
    			height=1600;
    		}
    		Log.i("MyLog", "图片height:"+width+",width:"+height);
    		Bitmap bm_scale = Bitmap.createScaledBitmap(bm, width, height, false);
    		
    		imgFace.setImageBitmap(bm_scale);
    		
	        // The scaled image is saved to a new file in the same folder with a _tmp suffix,
	        // leaving the picked file untouched.
	        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
	        cameraDataDir.mkdirs();
	        String filePath = cameraDataDir.getAbsolutePath() + File.separator +System.currentTimeMillis() + "_tmp.jpg";
    		this.saveBitmap(bm_scale, filePath);
    		// From here on the submit uploads the scaled copy, not the original.
    		selectedFilePath=filePath;
    		Log.i("MyLog", "图片路径:"+selectedFilePath);
    	}
    }
    
    //保存为png格式，效果好，但是文件很大  
    public void saveBitmap(Bitmap bm,String filePath) {  
        // Any old file at the path is deleted first; write errors are only printed, and the caller
        // still uses filePath afterwards.
        File f = new File(filePath);  
        if(f.exists()){
            f.delete();  
        }
        try {  
            FileOutputStream out = new FileOutputStream(f);  
            // Writes the bitmap in PNG format to the open stream.
            bm.compress(Bitmap.CompressFormat.PNG,60, out);  
            out.flush();  
            out.close();  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
    }
}
