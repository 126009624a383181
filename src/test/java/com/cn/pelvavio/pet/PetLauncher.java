package com.cn.pelvavio.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app with Robolectric as the host, for the README's start command; not a test. Does
 * the host's part: builds and resumes PetActivity, starts the screens it asks for, lets the main
 * looper run for a few seconds and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PetLauncher {
	public static void main(String[] args) {
		// Runs this class's one test, then exits the JVM with its result.
		JUnitCore.main(PetLauncher.class.getName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ActivityController<PetActivity> main = Robolectric.buildActivity(PetActivity.class).setup();
		// 50 rounds of 100 ms: about five seconds of the app running.
		for (int i = 0; i < 50; i++) {
			Intent next = shadowOf(main.get()).getNextStartedActivity();
			// Intents naming a class, such as UpdateDB or Fuhuo, are started. Others, such as the
			// install's ACTION_VIEW, are only printed.
			if (next != null && next.getComponent() != null) {
				Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
						.setup();
			} else if (next != null) {
				System.out.println("启动：" + next);
			}
			// Runs what the app's threads posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println(((TextView) main.get().findViewById(R.id.pet_info)).getText());
		main.pause().stop().destroy();
	}
}
