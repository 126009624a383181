package com.cn.pelvavio.pet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.cn.pelvavio.pet.Util.Consume;
import com.cn.pelvavio.pet.db.DatabaseHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the app's database, starting screens, waiting for the app's threads. */
final class PetSupport {
	static DatabaseHelper db() {
		// Each call opens a new helper on the same pet.db.
		return new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	// first column of the first row, or null
	static String value(String sql, String... args) {
		Cursor cursor = db().getReadableDatabase().rawQuery(sql, args);
		// Read as a string, so numbers and || joins come back as text, e.g. "1|0|1".
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	// loads AttributeInfo from the database, as PetActivity does through Consume
	static Consume load() {
		// Constructing is enough to load; the thread is not started.
		return new Consume(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	// runs the main looper, its clock too, until done holds, for at most 10 s
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms is the 10 s limit. idleFor advances the looper clock so delayed
		// messages run; the sleep lets real threads progress.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// One more pass, so messages posted just as the condition came true are handled.
		shadowOf(Looper.getMainLooper()).idle();
		// Fails the test if the limit ran out first.
		assertTrue(done.getAsBoolean());
	}

	// ends the screen and its Consume thread, as closing the app does
	static void stop(ActivityController<PetActivity> main) throws InterruptedException {
		// destroy only clears the flag.
		main.pause().stop().destroy();
		// Wakes the thread if it is sleeping, so join doesn't wait out the sleep.
		main.get().consume.interrupt();
		main.get().consume.join();
		// Handles whatever the thread posted before it ended.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
