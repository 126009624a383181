package com.cn.pelvavio.pet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PetActivityTest {
	@Test
	public void freshStartShowsStartingPet() throws Exception {
		ActivityController<PetActivity> c = Robolectric.buildActivity(PetActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		String info = ((TextView) c.get().findViewById(R.id.pet_info)).getText().toString();
		System.out.println(info);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(UpdateDB.class.getName(), next.getComponent().getClassName());
		c.destroy();
	}
}
