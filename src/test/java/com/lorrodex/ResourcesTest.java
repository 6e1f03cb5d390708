/*
 * Robolectric checks that screens and their resources fit together. Each listed activity is built
 * with its @ViewInject fields verified by reflection, the home and settings option menus are
 * inflated and used, and the ticker animations and pill images are loaded.
 */
package com.lorrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.animation.AnimationUtils;

import com.lorrodex.voip.ui.VideoActivity;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class ResourcesTest extends AppTestBase {

	@Test
	public void everyScreenBindsAllItsViews() throws Exception {
		Class<?>[] screens = { MainActivity.class, LoginActivity.class, SettingActivity.class, SettingServerActivity.class,
				SettingAboutUsActivity.class, JobMenuActivity.class, PersonMenuActivity.class, CompanyCenterActivity.class,
				MyResumeActivity.class, PersonFaceActivity.class, UploadActivity.class, WebActivity.class, VideoActivity.class };
		for (Class<?> screen : screens) {
			Intent it = new Intent(app, screen).putExtra("UserType", "0");
			Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), it).setup().get();
			// getDeclaredFields covers only the screen's own class, so fields inherited from
			// superclasses are not checked.
			for (Field f : screen.getDeclaredFields()) {
				if (f.getAnnotation(ViewInject.class) == null)
					continue;
				f.setAccessible(true);
				Object view = f.get(a);
				assertNotNull(screen.getSimpleName() + "." + f.getName(), view);
				// isInstance catches an id that points at a view of a different class than the
				// field declares.
				assertTrue(f.getName(), f.getType().isInstance(view));
			}
		}
	}

	@Test
	public void menusInflateAndReachTheirHandlers() {
		MainActivity main = open(MainActivity.class);
		Menu index = new RoboMenu(main);
		main.onCreateOptionsMenu(index);
		assertEquals(3, index.size());
		shadowOf(main).clickMenuItem(R.id.menuAbout);
		assertOpens(nextStarted(main), SettingAboutUsActivity.class);

		SettingActivity setting = open(SettingActivity.class);
		Menu normal = new RoboMenu(setting);
		setting.onCreateOptionsMenu(normal);
		assertEquals("返回", normal.findItem(R.id.menuReturn).getTitle());
		// The settings menu has three items, one of which is the return item that finishes the
		// screen.
		assertEquals(3, normal.size());
		shadowOf(setting).clickMenuItem(R.id.menuReturn);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void animsAndPlaceholdersLoad() {
		assertNotNull(AnimationUtils.loadAnimation(app, R.anim.text_up_enter));
		assertNotNull(AnimationUtils.loadAnimation(app, R.anim.text_up_exit));
		Drawable active = app.getResources().getDrawable(R.drawable.pills_active, null);
		Drawable inactive = app.getResources().getDrawable(R.drawable.pills_nonactive, null);
		assertTrue(active.getIntrinsicWidth() > 0 && app.getResources().getDrawable(R.drawable.yfrs_logo_small, null).getIntrinsicWidth() > 0);
		// Comparing the top-left pixels shows that the active and inactive pill images really
		// differ.
		assertTrue(((BitmapDrawable) active).getBitmap().getPixel(0, 0) != ((BitmapDrawable) inactive).getBitmap().getPixel(0, 0));
	}
}
