/*
 * Drives the Food screen through clicks after loading the pet from the database. It then checks
 * the counters shown, the price charged and what is written back to AttributeInfo, pet_attribute
 * and the screen's result. Covers the bounds of the plus and minus controls, buying each of the
 * three values, too few coins, and cures applied together in one payment.
 */
package com.cn.pelvavio.pet;

import static com.cn.pelvavio.pet.PetSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cn.pelvavio.pet.entity.AttributeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoodTest {
	@Before
	public void loadPet() {
		load();
	}

	static String text(Food food, int id) {
		return ((TextView) food.findViewById(id)).getText().toString();
	}

	@Test
	public void plusStopsAtTheEffectiveMaxAndMinusAtZero() {
		// Health 85.0 with an achievement bonus of 10 gives a ceiling of 110, so three plus clicks
		// are expected to stop at 25 rather than 30.
		AttributeInfo.health = "85.0";
		AttributeInfo.AchievementAttribute = 10;
		Food food = start(Food.class);
		for (int i = 0; i < 3; i++) {
			click(food, R.id.jiankang_r);
		}
		assertEquals("25", text(food, R.id.jiankang_num));
		// Three minus clicks from 25 end at 0, never below.
		click(food, R.id.jiankang_l);
		click(food, R.id.jiankang_l);
		click(food, R.id.jiankang_l);
		assertEquals("0", text(food, R.id.jiankang_num));
	}

	@Test
	public void buyingChargesACoinAPointAndReturnsWhatWasBought() {
		// Each row pairs a plus control, its buy control and the result code expected back: 2 for
		// health, 3 for food, 4 for mood.
		int[][] controls = { { R.id.jiankang_r, R.id.jiankang_btn, 2 }, { R.id.jie_r, R.id.jie_btn, 3 },
				{ R.id.xinqing_r, R.id.xinqing_btn, 4 } };
		String[] columns = { "pet_health", "pet_food", "pet_mood" };
		AttributeInfo.health = AttributeInfo.food = AttributeInfo.mood = "50";
		for (int i = 0; i < 3; i++) {
			// Reset each round because every purchase of 10 points costs 10 coins: 100 becomes 90
			// and 50 becomes "60.0".
			AttributeInfo.money = 100;
			Food food = start(Food.class);
			click(food, controls[i][0]);
			click(food, controls[i][1]);
			assertEquals(90, AttributeInfo.money);
			assertEquals("60.0|90", value("select " + columns[i] + "||'|'||pet_money from pet_attribute"));
			assertEquals(controls[i][2], shadowOf(food).getResultCode());
			assertTrue(food.isFinishing());
		}
		assertEquals("60.0", AttributeInfo.health);
		assertEquals("60.0", AttributeInfo.food);
		assertEquals("60.0", AttributeInfo.mood);
	}

	@Test
	public void tooFewCoinsBuysNothing() {
		// Five coins cannot pay for 10 points, so the toast appears and neither memory nor the
		// stored seed of 100 changes.
		AttributeInfo.money = 5;
		AttributeInfo.health = "50";
		Food food = start(Food.class);
		click(food, R.id.jiankang_r);
		click(food, R.id.jiankang_btn);
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		assertEquals(5, AttributeInfo.money);
		assertEquals("50", AttributeInfo.health);
		assertEquals("100", value("select pet_health from pet_attribute"));
		assertFalse(food.isFinishing());
	}

	@Test
	public void curesApplyTogetherWhileTheirStateHoldsAndChargeOnce() {
		AttributeInfo.health = "10";
		AttributeInfo.food = "5";
		AttributeInfo.mood = "30";
		AttributeInfo.energy = 30;
		// mood_state stays 0, so only the illness and coma cures have a state to act on.
		AttributeInfo.health_state = AttributeInfo.food_state = 1;
		AttributeInfo.money = 1000;
		Food food = start(Food.class);
		for (int id : new int[] { R.id.shengbing, R.id.hunmi, R.id.kuangzao, R.id.landuo }) {
			click(food, id);
		}
		assertEquals("$ 340", text(food, R.id.money)); // not calm-down: the pet is not cranky
		// One payment applies them together: health 10 to 50, food 5 to 20, energy 30 to 60 with
		// the count at 1, mood left at 30, and 1000 − 340 leaves 660; both states are cleared in
		// the row.
		click(food, R.id.zhiliao);
		assertEquals("50", AttributeInfo.health);
		assertEquals("20", AttributeInfo.food);
		assertEquals("30", AttributeInfo.mood);
		assertEquals(60, AttributeInfo.energy);
		assertEquals(660, AttributeInfo.money);
		assertEquals("50|20|60|1|660|0|0", value("select pet_health||'|'||pet_food||'|'||pet_energy||'|'||energynum"
				+ "||'|'||pet_money||'|'||health_state||'|'||food_state from pet_attribute"));

		// Energy is at its maximum of 60 now, so the refill alone is refused with a toast and
		// nothing is charged.
		food = start(Food.class); // energy is full now
		click(food, R.id.landuo);
		click(food, R.id.zhiliao);
		assertEquals("当前疲劳值已满", ShadowToast.getTextOfLatestToast());
		assertEquals(660, AttributeInfo.money);
	}
}
