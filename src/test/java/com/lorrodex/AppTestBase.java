package com.lorrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import mobileserver.MobileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in and points the app's server settings at it, as its settings screen would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MobileServer server;
	protected Application app;

	@Before
	public void startServer() {
		server = MobileServer.start();
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a missing file decodes to null
		prefs().edit().putString("ServerIP", server.address()).putString("FileServerIP", server.address()).commit();
	}

	/** The host's media provider, which Robolectric lacks: at targetSdk 16 the platform scans a chooser's camera output file; it keeps its own uri. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("userInfo", 0);
	}

	/** Runs the main looper until the condition holds: the app's requests answer on other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}

	/** Asserts that the intent opens the given screen. */
	protected static Intent assertOpens(Intent it, Class<?> screen) {
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Clicks the view and asserts that the screen started the given one. */
	protected Intent clicked(Activity activity, int id, Class<?> screen) {
		click(activity, id);
		return assertOpens(nextStarted(activity), screen);
	}

	/** Asserts that the intent opens the web screen on the given page under the given title. */
	protected static void assertWeb(Intent it, String title, String url) {
		assertOpens(it, WebActivity.class);
		assertEquals(title, it.getStringExtra("title"));
		assertEquals(url, it.getStringExtra("url"));
	}

	/** An address on this machine where nothing answers. */
	protected static String closedAddress() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "127.0.0.1:" + s.getLocalPort();
		}
	}

	/** The size of the image the view shows, as WxH, or "" while it shows none. */
	protected static String size(ImageView v) {
		if (!(v.getDrawable() instanceof BitmapDrawable))
			return "";
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	/** Clicks the screen's pick button and answers its chooser as the camera does: the photo is written where the camera intent says. */
	protected static File takePhoto(Activity activity, BufferedImage image) throws IOException {
		return takePhoto(activity, image, null);
	}

	/** As above, answering with the given intent; with no image the camera writes no photo. */
	protected static File takePhoto(Activity activity, BufferedImage image, Intent data) throws IOException {
		click(activity, R.id.btnUpload);
		return answerCamera(activity, image, data);
	}

	/** Answers the chooser the screen has opened as the camera does. */
	protected static File answerCamera(Activity activity, BufferedImage image, Intent data) throws IOException {
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		if (image != null)
			ImageIO.write(image, "png", photo);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, data);
		return photo;
	}

	/** As on a Wi-Fi-only device: Wi-Fi is connected and there is no mobile network at all. */
	protected void wifiOnly() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** Submits under an expired session: the server refuses, and the screen says so and stays open. */
	protected void submitRefused(Activity screen, String toast) {
		String session = prefs().getString("sessionStr", "");
		prefs().edit().putString("sessionStr", "0_1001_expired").commit();
		click(screen, R.id.btnSubmit);
		waitForToast(toast);
		assertFalse(screen.isFinishing());
		prefs().edit().putString("sessionStr", session).commit();
	}

	/** Logs in through the login screen, as the personal or company centre button leads there. */
	protected void login(String userType, String userId, String password) {
		Intent it = new Intent(app, LoginActivity.class).putExtra("UserType", userType);
		LoginActivity login = open(LoginActivity.class, it);
		login.txtUserId.setText(userId);
		login.txtPassword.setText(password);
		click(login, R.id.btnSubmit);
		waitFor(login::isFinishing);
	}
}
