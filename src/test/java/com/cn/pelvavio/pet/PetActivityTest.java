/*
 * Runs PetActivity and the name screen under Robolectric on the app's own database. Checks the
 * first display, the one-time question import, the revive screen for a run-down pet, the four
 * controls with the redraw on return, and the name check. Each test that starts PetActivity ends
 * it through PetSupport.stop so no Consume thread outlives it.
 */
package com.cn.pelvavio.pet;

import static com.cn.pelvavio.pet.PetSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.pelvavio.pet.entity.AttributeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PetActivityTest {
	static String info(PetActivity main) {
		return ((TextView) main.findViewById(R.id.pet_info)).getText().toString();
	}

	@Test
	public void freshStartShowsStartingPetAndLoadsQuestionsOnce() throws Exception {
		ActivityController<PetActivity> main = Robolectric.buildActivity(PetActivity.class).setup();
		// The condition is already true, so waitFor skips its loop and idles the main looper once,
		// delivering what Consume has posted.
		waitFor(() -> true);
		assertEquals("名字：宠物\n级数：0\n健康：100\n心情：100\n饥饿：100\n疲劳：60\n金币：0\n成就：无", info(main.get()));
		// With topic empty, onCreate starts UpdateDB; building it here imports the bank.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(UpdateDB.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(UpdateDB.class, next).setup();
		stop(main);

		ActivityController<PetActivity> again = Robolectric.buildActivity(PetActivity.class).setup();
		// The bank is now filled, so the second start opens nothing.
		assertNull(shadowOf(again.get()).getNextStartedActivity());
		stop(again);
	}

	@Test
	public void runDownPetOpensFuhuo() throws Exception {
		// Health, mood and food at 0 make Consume ask for Fuhuo, started for a result.
		db().updataAttribute(1, "0", "0", "0");
		ActivityController<PetActivity> main = Robolectric.buildActivity(PetActivity.class).setup();
		waitFor(() -> true);
		Intent next = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(Fuhuo.class.getName(), next.getComponent().getClassName());
		stop(main);
	}

	@Test
	public void controlsOpenScreensAndReturnRefreshes() throws Exception {
		ActivityController<PetActivity> main = Robolectric.buildActivity(PetActivity.class).setup();
		int[] controls = { R.id.topic_btn, R.id.food_btn, R.id.background_btn, R.id.achievement_btn };
		Class<?>[] screens = { Topic.class, Food.class, Background.class, Achievement.class };
		for (int i = 0; i < controls.length; i++) {
			click(main.get(), controls[i]);
			Intent next = shadowOf(main.get()).getNextStartedActivityForResult().intent;
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// A result alone redraws from the static fields without reading the database: coins 77,
		// and background index 2 shows beijing2.
		AttributeInfo.money = 77;
		AttributeInfo.backgroundselect = 2;
		shadowOf(main.get()).receiveResult(new Intent(main.get(), Food.class), 2, null);
		assertTrue(info(main.get()).contains("金币：77"));
		assertEquals(R.drawable.beijing2, shadowOf(main.get().main_bg.getBackground()).getCreatedFromResId());
		stop(main);
	}

	@Test
	public void nameScreenStoresANameButNotAnEmptyOne() {
		S3DAS screen = start(S3DAS.class);
		// An empty field only shows the toast, and the seed "no" stays stored.
		click(screen, R.id.ok);
		assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("no", value("select username from UserInfo"));

		((EditText) screen.findViewById(R.id.username)).setText(" 小明 ");
		click(screen, R.id.ok);
		assertEquals("小明", value("select username from UserInfo"));
		assertTrue(screen.isFinishing());
	}
}
