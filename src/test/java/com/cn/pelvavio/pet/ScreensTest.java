/*
 * Drives the question import, background shop, achievement list and revive screen, checking both
 * AttributeInfo and the stored rows after each click. Each test begins with a fresh load of the
 * pet from the database.
 */
package com.cn.pelvavio.pet;

import static com.cn.pelvavio.pet.PetSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.cn.pelvavio.pet.entity.AttributeInfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The question bank, the background shop, achievements and revival. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void loadPet() {
		load();
	}

	@Test
	public void questionBankLandsInTopicWithTheRightLetter() {
		// UpdateDB imports and finishes at once, leaving 20 unanswered questions.
		assertTrue(start(UpdateDB.class).isFinishing());
		assertEquals("20", value("select count(*) from topic where ispass=0"));
		assertEquals("一年有__個月。", value("select pet_topic from topic where id=1"));
		// The split pattern escapes | because a bare one means alternation in a regex; one option
		// must be the right letter, a dot and "十二".
		String[] options = value("select pet_answer from topic where id=1").split("-\\|-");
		String right = value("select pet_rightanswer from topic where id=1");
		assertTrue(Arrays.asList(options).contains(right + ".十二"));
		// (id-1)/60 groups ids in blocks of 60, so ids 1 to 60 give 0 and 61 gives 1; the bank
		// must spread over ten such blocks.
		assertEquals("10", value("select count(distinct (id-1)/60) from topic"));
	}

	@Test
	public void backgroundIsBoughtThenSelected() {
		// The first paid background costs 1500: 2000 leaves 500 and pet_backgound1 becomes 1,
		// while the shop stays open.
		AttributeInfo.money = 2000;
		Background shop = start(Background.class);
		click(shop, R.id.ImageView02);
		assertEquals(500, AttributeInfo.money);
		assertEquals("1|500", value("select b.pet_backgound1||'|'||p.pet_money from background b, pet_attribute p"));
		assertFalse(shop.isFinishing());
		// Clicking an owned background selects it, setting the attribute bonus to 10 and returning
		// result code 1.
		click(shop, R.id.ImageView02);
		assertEquals(10, AttributeInfo.backgroundAttribute);
		assertEquals(1, AttributeInfo.backgroundselect);
		assertEquals("1|10", value("select background_select||'|'||background_attribute from pet_attribute"));
		assertEquals(1, shadowOf(shop).getResultCode());

		shop = start(Background.class);
		click(shop, R.id.ImageView04);
		// 500 coins do not cover ImageView04, so only a toast follows.
		assertEquals("您的钱不够!", ShadowToast.getTextOfLatestToast());
		assertEquals(500, AttributeInfo.money);
		click(shop, R.id.ImageView01); // the free one
		assertEquals(0, AttributeInfo.backgroundselect);
		assertEquals("0|0", value("select background_select||'|'||background_attribute from pet_attribute"));
		assertEquals(1, shadowOf(shop).getResultCode());
	}

	@Test
	public void onlyAnUnlockedAchievementIsClaimed() {
		AttributeInfo.level = 5;
		Achievement list = start(Achievement.class);
		// Level 5 is enough for ImageView01 but not for ImageView03, so this click changes nothing
		// and keeps the list open.
		click(list, R.id.ImageView03); // needs 60 right answers
		assertEquals(0, AttributeInfo.AchievementMoney);
		assertFalse(list.isFinishing());
		click(list, R.id.ImageView01);
		assertEquals(10, AttributeInfo.AchievementAttribute);
		assertEquals("小试牛刀", AttributeInfo.AchievementName);
		assertEquals("0|10|小试牛刀", value("select achievement_money||'|'||achievement_attribute||'|'||achievement_name from pet_attribute"));
		assertEquals(1, shadowOf(list).getResultCode());
	}

	@Test
	public void everyWayOutOfFuhuoRevivesForThreeHundred() {
		// Each round charges 300 with a floor at zero: 500 leaves 200, 350 leaves 50 and 100
		// leaves 0 rather than −200.
		int[] money = { 500, 100, 350 };
		int[] left = { 200, 0, 50 };
		for (int i = 0; i < 3; i++) {
			db().updataAttribute(1, "0", "0", "0");
			load();
			AttributeInfo.health_state = AttributeInfo.mood_state = AttributeInfo.food_state = 1;
			AttributeInfo.energy = 0;
			AttributeInfo.money = money[i];
			Fuhuo fuhuo = start(Fuhuo.class);
			// The three ways out: tapping the whole layout, the back control and the hardware back
			// key.
			if (i == 0) {
				click(fuhuo, R.id.alllayout);
			} else if (i == 1) {
				click(fuhuo, R.id.fuhuo_back);
			} else {
				fuhuo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertTrue(fuhuo.isFinishing());
			// Every way restores 100, 100, 100 and energy 60 with all states cleared, both in
			// memory and in the row.
			assertEquals("100|100|100|60|0", AttributeInfo.health + "|" + AttributeInfo.mood + "|" + AttributeInfo.food
					+ "|" + AttributeInfo.energy + "|" + (AttributeInfo.health_state + AttributeInfo.mood_state + AttributeInfo.food_state));
			assertEquals(left[i], AttributeInfo.money);
			assertEquals("100|100|100|60|" + left[i] + "|0|0|0", value("select pet_health||'|'||pet_mood||'|'||pet_food||'|'"
					+ "||pet_energy||'|'||pet_money||'|'||health_state||'|'||mood_state||'|'||food_state from pet_attribute"));
		}
	}
}
