// Stand-in for the afinal library's FinalBitmap: display(view, url) fetches and decodes the
// image off the main thread and sets it on the view on the main thread; a failed fetch or
// decode leaves the view as it is.
package net.tsz.afinal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class FinalBitmap {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(final ImageView imageView, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						InputStream in = conn.getInputStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					return;
				}
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
}
