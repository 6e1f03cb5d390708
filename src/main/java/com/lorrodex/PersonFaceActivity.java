/*
 * Shows the signed-in person's photo and lets them replace it. On create it asks personInfo.do,
 * using the stored sessionStr, for the photo name and loads it from FileServerIP, or loads a
 * default image. The upload button opens a chooser offering the gallery or the camera.
 * onActivityResult resolves the picked file, shrinks it to at most 400 px high, shows it and saves
 * the copy under DCIM/browser-photos. selectedFilePath carries that copy's path to
 * btnSubmit_Click, which posts it as multipart "Filedata" with sessionStr to personUploadFace.do.
 */
package com.lorrodex;

import android.app.Activity;
import android.app.ProgressDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonFaceActivity extends FinalActivity {

	@ViewInject(click = "btnUpload_Click", id = R.id.btnUpload)
	Button btnUpload;

	@ViewInject(click = "btnSubmit_Click", id = R.id.btnSubmit)
	Button btnSubmit;

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;

	@ViewInject(click = "btnBack_Click", id = R.id.btnBack)
	Button btnBack;

	@ViewInject(id = R.id.imgFace)
	ImageView imgFace;

	/**
	 * Request code passed to startActivityForResult; onActivityResult only acts on this code.
	 */
	private static final int FILECHOOSER_RESULTCODE = 8;
	SharedPreferences sharePref = null;

	/**
	 * An empty value means no image has been picked, and submit refuses. After a pick it holds the
	 * path of the scaled copy.
	 */
	private String selectedFilePath = "";
	/**
	 * A new timestamped target is created every time the chooser is built; it is read when a
	 * result carries no data URI.
	 */
	private String cameraFilePath = "";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.getMenuInflater().inflate(R.layout.menu_normal, menu);
		return true;
	}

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

	public void btnBack_Click(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_face);

		bindPhoto();
	}

	private void bindPhoto() {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		// Both ServerIP and FileServerIP are read: the info request goes to the former, and image
		// URLs use the latter.
		String sessionStr = sharePref.getString("sessionStr", "");
		String ServerIP = sharePref.getString("ServerIP", "");
		final String FileServerIP = sharePref.getString("FileServerIP", "");

		String url = "http://" + ServerIP
				+ "/Mobile/Service/personInfo.do?sessionStr=" + sessionStr;

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				if (result == null) {
					Toast.makeText(PersonFaceActivity.this, "返回数据为空",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int retCode = jsonObject.getInt("result");
						// A non-zero result, an empty data array or a JSON error all leave the
						// image view unchanged without any message.
						if (retCode == 0) {

							JSONArray ja = jsonObject.getJSONArray("data");
							if (ja.length() > 0) {
								JSONObject tempObj = ja.getJSONObject(0);

								String ImageUrl = "http://" + FileServerIP
										+ "/images/face_default.jpg";
								if (!tempObj.getString("PhotoName").equals("")) {
									ImageUrl = "http://" + FileServerIP
											+ "/upload/"
											+ tempObj.getString("PhotoName");
								}
								FinalBitmap fb = FinalBitmap
										.create(PersonFaceActivity.this);
								fb.display(imgFace, ImageUrl);
							}
						}
					} catch (JSONException e) {
					}
				}
			}
		});

	}

	public void btnSubmit_Click(View v) {
		sharePref = super.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);

		String ServerIP = sharePref.getString("ServerIP", "");
		String sessionStr = sharePref.getString("sessionStr", "");
		final String FileServerIP = sharePref.getString("FileServerIP", "");

		if (selectedFilePath.equals("")) {
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
		} else {
			// The upload goes to FileServerIP, not ServerIP.
			String url = "http://" + FileServerIP
					+ "/Mobile/Service/personUploadFace.do";

			final ProgressDialog progressDiag = new ProgressDialog(this);
			progressDiag.setTitle("操作提示");
			progressDiag.setMessage("正在提交，请稍候");
			progressDiag.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					progressDiag.dismiss();
				}
			});

			File f = new File(selectedFilePath);

			AjaxParams params = new AjaxParams();
			params.put("sessionStr", sessionStr);
			try {
				// Putting a File throws FileNotFoundException when the path does not exist; the
				// user is asked to pick again and no request is sent.
				params.put("Filedata", f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}

			FinalHttp fh = new FinalHttp();
			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					Log.i("MyLog", result);
					progressDiag.dismiss();
					try {
						// Only status 1 counts as success. Any other status or unparsable JSON
						// falls through to the failure toast.
						if (new JSONObject(result).getInt("status") == 1) {
							Toast.makeText(PersonFaceActivity.this, "照片修改成功",
									Toast.LENGTH_SHORT).show();
							PersonFaceActivity.this.finish();
							return;
						}
					} catch (JSONException e) {
					}
					Toast.makeText(PersonFaceActivity.this, "照片修改失败。",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					progressDiag.show();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					progressDiag.dismiss();
					Toast.makeText(PersonFaceActivity.this, "照片修改失败。" + strMsg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	Uri uploadResult;

	public void btnUpload_Click(View v) {
		startActivityForResult(createDefaultOpenableIntent(),
				FILECHOOSER_RESULTCODE);
	}

	// Creates a chooser offering openable images (ACTION_GET_CONTENT)
	// and the camera.
	private Intent createDefaultOpenableIntent() {
		// The GET_CONTENT intent is the chooser's main target, and the camera intent is added as
		// an initial intent, so both appear. Building it also sets a new cameraFilePath.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");

		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		// The varargs array is passed straight through as the Intent[] extra that the chooser
		// expects.
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "选择要上传的照片");
		return chooser;
	}

	// Create a Intent to capture image and return.

	private Intent createCameraIntent() {
		// The camera writes its photo to the EXTRA_OUTPUT file. onActivityResult treats a result
		// with no data URI as this capture and reads that file.
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		File externalDataDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath()
				+ File.separator + "browser-photos");
		// The result of mkdirs is ignored; the call only makes sure the folder exists.
		cameraDataDir.mkdirs();
		cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(cameraFilePath)));
		return cameraIntent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A cancelled pick changes nothing, so any earlier selection stays in place.
		if (requestCode == FILECHOOSER_RESULTCODE
				&& resultCode != Activity.RESULT_CANCELED) {
			// The URI is null when the intent is null or the result code is not RESULT_OK, and the
			// camera file is then used.
			uploadResult = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();

			if (uploadResult == null) {
				// Camera capture: the photo is in the camera's output file
				selectedFilePath = cameraFilePath;
			} else {
				// Turns the content URI into a file path through the MediaStore DATA column.
				// managedQuery ties the cursor to this activity's lifecycle.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uploadResult, proj,
						null, null, null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				selectedFilePath = actualimagecursor
						.getString(actual_image_column_index);
			}

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes at half width and half height, which is a quarter of the pixels, before any
			// further scaling.
			opts.inSampleSize = 2;

			Bitmap bm = BitmapFactory.decodeFile(selectedFilePath, opts);
			if (bm == null) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				selectedFilePath = "";
				return;
			}
			int width = bm.getWidth();
			int height = bm.getHeight();

			// Example: a 1200x2000 source decodes to 600x1000, the ratio is 0.4, and the result is
			// 240x400. Images 400 px high or less keep their decoded size.
			if (height > 400) {
				float ratio = (float) 400 / height;
				height = 400;
				width = Math.round(width * ratio);
			}
			Log.i("MyLog", "图片height:" + height + ",width:" + width);
			Bitmap bm_scale = Bitmap.createScaledBitmap(bm, width, height,
					false);
			imgFace.setImageBitmap(bm_scale);

			File externalDataDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File cameraDataDir = new File(externalDataDir.getAbsolutePath()
					+ File.separator + "browser-photos");
			cameraDataDir.mkdirs();
			// A separate timestamped "_tmp" name keeps the camera original from being overwritten.
			String filePath = cameraDataDir.getAbsolutePath() + File.separator
					+ System.currentTimeMillis() + "_tmp.jpg";

			saveBitmap(bm_scale, filePath);
			// Submit uploads this scaled copy. If saving failed, the file is missing and submit
			// hits its FileNotFoundException path.
			selectedFilePath = filePath;

			Log.i("MyLog", "图片路径:" + selectedFilePath);

		}
	}

	/**
	 * Replaces any existing file at filePath with a PNG of bm. Android ignores the quality value
	 * for PNG. Errors are only printed, and the caller is not told.
	 */
	public void saveBitmap(Bitmap bm, String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 60, out);

			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
