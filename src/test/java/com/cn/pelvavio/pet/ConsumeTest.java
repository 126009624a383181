/*
 * Checks what building a Consume through PetSupport.load does to the stored pet: the drop for time
 * away with the resulting state flags, and the daily energy reset. Each result is read back both
 * from AttributeInfo and from the database.
 */
package com.cn.pelvavio.pet;

import static com.cn.pelvavio.pet.PetSupport.*;
import static org.junit.Assert.*;

import com.cn.pelvavio.pet.db.DatabaseHelper;
import com.cn.pelvavio.pet.entity.AttributeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumeTest {
	@Test
	public void minutesAwayLowerEachStateByATenthAndSetTheStates() {
		DatabaseHelper db = db();
		db.updataAttribute(1, "34", "61", "0.5");
		// Ten minutes since the last computed time; the expected values show a drop of 1.0 for
		// each value, 34 to 33.0 and 61 to 60.0, while food at 0.5 stops at 0 instead of going
		// negative.
		db.updataTime(System.currentTimeMillis() - 10 * 60 * 1000);
		load();
		assertEquals("33.0", AttributeInfo.health); // a third of 100: ill
		assertEquals("60.0", AttributeInfo.mood); // above half: calm
		assertEquals("0", AttributeInfo.food); // floored, hungry
		assertEquals(1, AttributeInfo.health_state);
		assertEquals(0, AttributeInfo.mood_state);
		assertEquals(1, AttributeInfo.food_state);
		// The new values and flags are written back to pet_attribute, not only held in memory.
		assertEquals("33.0", value("select pet_health from pet_attribute"));
		assertEquals("1|0|1", value("select health_state||'|'||mood_state||'|'||food_state from pet_attribute"));
	}

	@Test
	public void aNewDayRestoresEnergyAndTheSameDayKeepsIt() {
		DatabaseHelper db = db();
		db.updataNewDate(1, "5", 3);
		// Today's date in yyyy-MM-dd form counts as the same day, so energy 5 and count 3 are
		// kept.
		db.updataTime(1, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		load();
		assertEquals(5, AttributeInfo.energy);
		assertEquals(3, AttributeInfo.energynum);

		// An older date makes the next load restore energy to its maximum of 60 and reset the
		// count to 0.
		db.updataTime(1, "2000-01-01");
		load();
		assertEquals(60, AttributeInfo.energy);
		assertEquals("60|0", value("select pet_energy||'|'||energynum from pet_attribute"));
	}
}
