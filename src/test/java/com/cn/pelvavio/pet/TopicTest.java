/*
 * Drives the quiz screen with its questions loaded, answers right or wrong through the answer
 * buttons, and checks the pet's money, energy, level and sound and the rows written back. quiz()
 * opens a fresh screen and waits for a question; answer() picks a letter from the stored right
 * answer. answerTheLastQuestion() locks the shared database helper so the level reload cannot
 * start before the answer is recorded. The tests change the static AttributeInfo fields directly,
 * and each run first sets up the database and pet again.
 */
package com.cn.pelvavio.pet;

import static com.cn.pelvavio.pet.PetSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.cn.pelvavio.pet.Util.Util;
import com.cn.pelvavio.pet.entity.AttributeInfo;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {
	@Before
	public void loadQuestionsAndPet() {
		// the host plays the raw sounds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200, 0));
		start(UpdateDB.class);
		load();
	}

	static Topic quiz() throws InterruptedException {
		Topic topic = start(Topic.class);
		// The question text fills in after the screen starts, so an empty label means the
		// questions are not loaded yet.
		waitFor(() -> topic.pet_topic.getText().length() > 0);
		return topic;
	}

	static void answer(Topic topic, boolean right) {
		// A wrong pick is "B" when the right answer is "A", otherwise "A", so it never equals the
		// right letter.
		String letter = right ? topic.rightanswer : topic.rightanswer.equals("A") ? "B" : "A";
		click(topic, letter.equals("A") ? R.id.aanswer : letter.equals("B") ? R.id.banswer : R.id.canswer);
	}

	// answers the level's last unpassed question; the reload waits on the database until the
	// animation is over
	static void answerTheLastQuestion(Topic topic, boolean right) throws InterruptedException {
		// Holding the helper's lock keeps the reload off the database until isanswer turns true,
		// so the answer is recorded before the list is replaced.
		synchronized (topic.databaseHelper) {
			answer(topic, right);
			waitFor(() -> topic.isanswer);
		}
	}

	@Test
	public void rightAnswerPaysCostsEnergyAndPassesTheQuestion() throws Exception {
		AttributeInfo.AchievementMoney = 3;
		Topic topic = quiz();
		int id = topic.topiclist.get(topic.n).getId();
		answer(topic, true);
		assertEquals(17, AttributeInfo.money);
		assertEquals(59, AttributeInfo.energy);
		assertEquals(1, AttributeInfo.num);
		assertEquals("1", value("select ispass from topic where id=?", id + ""));
		assertEquals("1|17|59|0", value("select pet_num||'|'||pet_money||'|'||pet_energy||'|'||pet_level from pet_attribute"));
		assertEquals(R.raw.dd, shadowOf(topic.player).getSourceResId());

		AttributeInfo.health_state = 1; // ill: half pay
		AttributeInfo.food_state = 1; // hungry: double energy
		answer(quiz(), true);
		// Under illness the second right answer adds only 8 to the earlier 17.
		assertEquals(17 + 8, AttributeInfo.money);
		// Hunger makes the answer cost 2, so energy goes from 59 to 57.
		assertEquals(57, AttributeInfo.energy);
	}

	@Test
	public void wrongAnswerTakesCoinsNeverBelowZero() throws Exception {
		AttributeInfo.money = 10;
		Topic topic = quiz();
		answer(topic, false);
		// A wrong answer takes 3 coins: 10 becomes 7.
		assertEquals(7, AttributeInfo.money);
		assertEquals(59, AttributeInfo.energy);
		assertEquals(R.raw.dc, shadowOf(topic.player).getSourceResId());

		AttributeInfo.mood_state = 1; // cranky: double loss
		answer(quiz(), false);
		// A cranky pet loses twice as much, 6, so 7 becomes 1.
		assertEquals(1, AttributeInfo.money);
		answer(quiz(), false);
		// The next loss of 6 would go below zero, so money stops at 0 in memory and in the table.
		assertEquals(0, AttributeInfo.money);
		assertEquals("0", value("select pet_money from pet_attribute"));
	}

	@Test
	public void theLastQuestionIsFollowedByTheReloadedLevel() throws Exception {
		// Passing this question in advance leaves the one shown as the level's last unpassed
		// question.
		db().passTopic("2");
		Topic topic = quiz();
		answerTheLastQuestion(topic, false);
		waitFor(() -> topic.topiclist.size() == 2);
		assertEquals(topic.topiclist.get(topic.n).getPet_topic(), topic.pet_topic.getText().toString());
	}

	@Test
	public void tiredPetIsNotJudged() throws Exception {
		AttributeInfo.energy = 1;
		// With energy 1 and a cost of 2, the pet is too tired to answer, so nothing changes.
		AttributeInfo.food_state = 1; // an answer would cost 2
		Topic topic = quiz();
		int id = topic.topiclist.get(topic.n).getId();
		answer(topic, true);
		assertEquals("宠物累啦，需要去喂养补充疲劳哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AttributeInfo.money);
		assertEquals(1, AttributeInfo.energy);
		assertEquals("0", value("select ispass from topic where id=?", id + ""));
		assertNull(topic.player);
	}

	@Test
	public void reachingTheLevelMoneyLevelsUpAndAsksForTheName() throws Exception {
		// The starting money sits 14 below the first level's amount, and one right answer brings
		// it up to that amount.
		AttributeInfo.money = Util.levelmoney[0] - 14;
		db().passTopic("2");
		// on a device a reload that dies takes the app down
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> crashes = new Vector<>();
		// Errors from the reload threads are collected rather than stopping the run, so the test
		// can check afterwards that there were none.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		Topic topic = quiz();
		answerTheLastQuestion(topic, true);
		assertEquals(1, AttributeInfo.level);
		assertEquals("1|102|102|102", value("select pet_level||'|'||pet_health_max||'|'||pet_mood_max||'|'||pet_food_max from pet_attribute"));
		// after the animation: the next level's questions and the name screen
		waitFor(() -> shadowOf(topic).peekNextStartedActivity() != null);
		assertEquals(S3DAS.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> topic.topiclist.size() > 0 && topic.topiclist.get(topic.n).getId() > 60);
		// both reloads, the one for the emptied list and the one for the level, are done
		Thread.sleep(500);
		// Idling the main looper runs any tasks still posted by the reloads before the handler is
		// restored.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.setDefaultUncaughtExceptionHandler(host);
		assertEquals("[]", crashes.toString());
		assertEquals(2, topic.topiclist.size());
	}

	@Test
	public void backReturnsResultOne() throws Exception {
		Topic topic = quiz();
		click(topic, R.id.back);
		assertEquals(1, shadowOf(topic).getResultCode());
		assertTrue(topic.isFinishing());

		topic = quiz();
		// Calling onKeyDown directly covers the hardware back key, which must give the same result
		// as the back button.
		topic.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(topic).getResultCode());
		assertTrue(topic.isFinishing());
	}
}
