package com.lorrodex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: Robolectric is the Android host here. Launches SplashActivity, opens what it
 * starts, and prints what the home screen then shows (its buttons and the news ticker's title).
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent home = shadowOf(splash).getNextStartedActivity();
		MainActivity main = open(MainActivity.class, home);
		System.out.println("server stand-in: http://" + server.address());
		System.out.println("home screen buttons:");
		printButtons(main.getWindow().getDecorView());
		waitFor(() -> main.myTextSwitcher.getCurrentView() instanceof TextView
				&& !((TextView) main.myTextSwitcher.getCurrentView()).getText().toString().startsWith("关于征求"));
		System.out.println("news ticker: " + ((TextView) main.myTextSwitcher.getCurrentView()).getText());
	}

	private static void printButtons(View v) {
		if (v instanceof Button && v.getVisibility() == View.VISIBLE)
			System.out.println("  [" + ((Button) v).getText() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printButtons(((ViewGroup) v).getChildAt(i));
	}
}
