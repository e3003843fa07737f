/*
 * Checks the start-up chain. The splash screen opens LauncherActivity only after a wait and then
 * finishes. The launcher's pick result either opens ShapeSecondActivity with the picked path or
 * starts nothing.
 */
package com.calralor.photoeditor.cam360plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashOpensHomeAfterItsWaitAndFinishes() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// A real sleep: nothing is started at once, and after 2.5 seconds the launcher start must
		// have happened.
		Thread.sleep(2500);
		assertEquals(LauncherActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/**
	 * Clicks the pick button, checks that the captured start is ACTION_PICK, and feeds the given
	 * result back to the launcher.
	 */
	private static ShadowActivity pick(int resultCode, Intent data) {
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		activity.findViewById(R.id.pick_photo_btn).performClick();
		ShadowActivity home = shadowOf(activity);
		Intent pick = home.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		home.receiveResult(pick, resultCode, data);
		return home;
	}

	@Test
	public void pickedPictureOpensShapeScreenWithItsPath() {
		Intent next = pick(Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/a.jpg"))).getNextStartedActivity();
		assertEquals(ShapeSecondActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("/sdcard/a.jpg", next.getStringExtra("imagePath"));
	}

	@Test
	public void cancelledPickStaysHome() {
		assertNull(pick(Activity.RESULT_CANCELED, null).getNextStartedActivity());
	}
}
