/*
 * Robolectric tests that drive the AskMom launch activity through its question text and its More,
 * Next and Ask Mom controls. Before each test every MediaPlayer is made to report a 500 ms clip,
 * and each new player's shadow is recorded, so lastClip names the newest recording and endClip's
 * 600 ms of main-looper time runs a clip past its end. questionNumber maps the shown text back to
 * its _id in the activity's askmom.db. Together these check what plays, which controls lock while
 * it plays, and how ten answers end a round and raise the stored count.
 */
package com.ixdara.askmom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class AskMomTest {

	/**
	 * Filled by the create listener in launch in creation order, so the last element is always the
	 * newest player; JUnit makes a fresh instance, and so a fresh list, per test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private AskMom activity;
	private TextView question;
	private View more, next, askMom;

	@Before
	public void launch() {
		// Every clip reports a 500 ms duration with no preparation delay, which is what lets
		// endClip finish any clip with a fixed wait.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails early if the launcher intent resolves to any activity other than AskMom.
		assertEquals(AskMom.class.getName(), launcher.getComponent().getClassName());
		activity = Robolectric.buildActivity(AskMom.class, launcher).setup().get();
		question = activity.findViewById(R.id.txtBox1);
		more = activity.findViewById(R.id.btnMore);
		next = activity.findViewById(R.id.btnNext);
		askMom = activity.findViewById(R.id.btnAskMom);
	}

	private int questionNumber() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("askmom.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// longForQuery returns the first column of the first matching row and throws if none
		// matches, so the text on screen must be a question stored verbatim.
		long number = DatabaseUtils.longForQuery(db, "SELECT _id FROM questions WHERE question = ?", new String[] { question.getText().toString() });
		db.close();
		return (int) number;
	}

	private String lastClip() {
		// Reads the resource id the newest player was given and returns its entry name; with no
		// player yet created, get(-1) throws.
		return activity.getResources().getResourceEntryName(players.get(players.size() - 1).getSourceResId());
	}

	private void assertEnabled(boolean enabled, View... views) {
		for (View view : views) {
			assertEquals(enabled, view.isEnabled());
		}
	}

	private void endClip() {
		// 600 ms is past the 500 ms duration from launch, so the completion callback posted to the
		// main looper runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void startShowsAQuestionFromTheDatabase() {
		assertTrue(questionNumber() >= 1 && questionNumber() <= 95);
	}

	@Test
	public void tappingTheQuestionPlaysItsRecordingUntilItEnds() {
		question.performClick();
		// The recording is "don" followed by the _id; for example, question 17 plays the clip
		// named don17.
		assertEquals("don" + questionNumber(), lastClip());
		// Ask Mom is left out of both checks, so only the other three controls are asserted.
		assertEnabled(false, more, next, question);
		endClip();
		assertEnabled(true, more, next, question);
	}

	@Test
	public void promptsLockEveryControlUntilTheirClipEnds() {
		more.performClick();
		assertTrue(lastClip().startsWith("tellmemore"));
		assertEnabled(false, more, next, question, askMom);
		endClip();
		assertEnabled(true, more, next, question, askMom);

		askMom.performClick();
		assertTrue(lastClip().startsWith("askmom"));
		assertEnabled(false, more, next, question, askMom);
		endClip();
		assertEnabled(true, more, next, question, askMom);
	}

	@Test
	public void greatAnswerPraisesAndShowsTheNextQuestionAndHearts() {
		int first = questionNumber();
		next.performClick();
		assertTrue(lastClip().startsWith("greatanswer"));
		assertNotEquals(first, questionNumber());
		// The hearts image's background must have been built from hearts1 after this first answer.
		assertEquals(R.drawable.hearts1, shadowOf(activity.findViewById(R.id.imgHearts).getBackground()).getCreatedFromResId());
	}

	@Test
	public void tenthAnswerEndsTheRoundAndStartsTheVideo() {
		Set<Integer> asked = new HashSet<>();
		asked.add(questionNumber());
		// Nine clicks plus the starting question make ten; endClip between clicks lets each praise
		// clip end so Next is enabled again.
		for (int answered = 1; answered < 10; answered++) {
			next.performClick();
			endClip();
			asked.add(questionNumber());
		}
		// Ten distinct _ids means no question repeats within a round.
		assertEquals(10, asked.size());
		assertFalse(activity.isFinishing());
		// Seeds the stored count at 30; the assertion below expects 40, so the round adds its ten
		// answers to that count.
		activity.getSharedPreferences("app_info", 0).edit().putInt("questions_asked", 30).commit();

		next.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(40, activity.getSharedPreferences("app_info", 0).getInt("questions_asked", 0));
		assertEquals(Video.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
