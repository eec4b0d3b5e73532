/*
 * Robolectric tests that drive the app as a user would: each starts from the launcher's
 * MainActivity, presses START, plays GameplayActivity by clicking its buttons and reading its
 * views, and moves the main looper's clock to run the game timer. Settings are changed by clicking
 * the real preference screen, the game's result is handed back to MainActivity by hand, and sound
 * and music are checked through the SoundPool and MediaPlayer shadows.
 */
package gorilla.punch.project.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameplayActivityTest {
	/**
	 * Indexed by digit value, so DIGITS[7] is the 7 button.
	 */
	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	private Intent launch;
	private MainActivity main;
	private Intent gameIntent;
	private ActivityController<GameplayActivity> gameController;

	@Before
	public void launch() {
		// Frames take no time, so the 1 ms timer ticks only as far as a test idles
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		// Resolving the launch Intent from the package manager also checks that the manifest names
		// a launcher activity.
		launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("gorilla.punch.project.calculation");
		main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	// START on MainActivity, as a user starts a game
	private GameplayActivity startGame() {
		main.findViewById(R.id.button_start).performClick();
		// The click only records the Intent; the game activity is built from it, and setup runs it
		// through create, start and resume.
		gameIntent = shadowOf(main).getNextStartedActivity();
		gameController = Robolectric.buildActivity(GameplayActivity.class, gameIntent).setup();
		return gameController.get();
	}

	// SETTING on MainActivity, then a tap on the check box of that key
	private void toggleSetting(String key) {
		main.findViewById(R.id.button_setting).performClick();
		Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = setting.getListView();
		// Assumes each preference's order equals its row index in the list, so the click lands on
		// the check box for that key.
		int position = setting.getPreferenceScreen().findPreference(key).getOrder();
		list.performItemClick(list.getChildAt(position), position, position);
		// Finishing the screen leaves the toggled value in the default shared preferences.
		setting.finish();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void enter(GameplayActivity game, int number) {
		// The number must be non-negative, as each character is used as a digit index; 305 clicks
		// 3, 0, then 5.
		for (char c : String.valueOf(number).toCharArray()) {
			game.findViewById(DIGITS[c - '0']).performClick();
		}
	}

	private static int solve(String question) {
		int sum = 0;
		// Each match is an optional sign and a run of digits, e.g. "12+7" gives 12 and +7, summing
		// to 19.
		Matcher m = Pattern.compile("([+-]?)(\\d+)").matcher(question);
		while (m.find()) {
			sum += ("-".equals(m.group(1)) ? -1 : 1) * Integer.parseInt(m.group(2));
		}
		return sum;
	}

	// Enters the right answer and presses ANS
	private static int answer(GameplayActivity game) {
		int a = solve(text(game, R.id.textView1));
		enter(game, a);
		game.findViewById(R.id.Button_ANS).performClick();
		return a;
	}

	/**
	 * Advances the main looper's clock, running every message and frame due in that span, which is
	 * how the game timer moves.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static boolean btnPlayed(GameplayActivity game) {
		// Reaches the private sound object by field name, so a rename there breaks this helper.
		Object sound = ReflectionHelpers.getField(game, "sd");
		SoundPool pool = ReflectionHelpers.getField(sound, "soundPool");
		return shadowOf(pool).wasResourcePlayed(R.raw.btn);
	}

	@Test
	public void launcherStartsGameWithQuestionAndRunningTimer() {
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		TimeZone zone = TimeZone.getDefault();
		// The remaining time reads the same in a zone with a half-hour offset
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			GameplayActivity game = startGame();
			assertTrue(text(game, R.id.textView1).matches("\\d+\\+\\d+"));
			idle(1000);
			// One second after start a one-minute clock shows 59 seconds left.
			assertEquals("TIME REMAIN 00:59:000", text(game, R.id.txtTimer));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void answersScoreOnlyWhenRight() {
		GameplayActivity game = startGame();
		String question = text(game, R.id.textView1);
		int a = solve(question);

		// An empty answer is submitted first; the later asserts show it scores nothing.
		game.findViewById(R.id.Button_ANS).performClick();
		enter(game, 12);
		assertEquals("12", text(game, R.id.text_answer));
		// DEL clears the whole entry, not only the last digit.
		game.findViewById(R.id.button_del).performClick();
		assertEquals("", text(game, R.id.text_answer));

		enter(game, a + 1);
		game.findViewById(R.id.Button_ANS).performClick();
		// A wrong answer scores nothing and keeps the same question.
		assertEquals("000000", text(game, R.id.textScore));
		assertEquals(question, text(game, R.id.textView1));

		// An answer too long for an int is only wrong
		game.findViewById(R.id.button_del).performClick();
		// Eleven nines, 99999999999, exceed Integer.MAX_VALUE of 2147483647.
		for (int i = 0; i < 11; i++) {
			game.findViewById(R.id.button9).performClick();
		}
		game.findViewById(R.id.Button_ANS).performClick();
		assertEquals("000000", text(game, R.id.textScore));

		game.findViewById(R.id.button_del).performClick();
		answer(game);
		// One right answer at level 1 is worth 10 points and clears the entry.
		assertEquals("000010", text(game, R.id.textScore));
		assertEquals("", text(game, R.id.text_answer));
	}

	private void playOut(GameplayActivity game, String title, String message, String result) {
		idle(61000);
		assertEquals("GAME OVER!", text(game, R.id.textView1));
		assertEquals("FINISH", text(game, R.id.Button_ANS));
		assertFalse(game.findViewById(R.id.Button_ANS).isEnabled());
		DialogFragment fragment = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("dialog");
		AlertDialog dialog = (AlertDialog) fragment.getDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click before the finish is checked.
		idle(0);
		assertTrue(game.isFinishing());
		// Robolectric does not deliver the result by itself, so the game's code and Intent are
		// handed to MainActivity here.
		shadowOf(main).receiveResult(gameIntent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
		assertEquals(result, text(main, R.id.text_result));
	}

	@Test
	public void gameOverStoresOnlyABeatenHighScore() {
		GameplayActivity game = startGame();
		answer(game);
		playOut(game, "HI SCORE!", "000010", "NEW HI SCORE! 000010");
		// The high score lives in the preferences file named by app_name, not the default one.
		assertEquals(10, game.getSharedPreferences(game.getString(R.string.app_name), 0)
				.getInt(Setting.KEY_NORMAL_HISCORE, 0));

		game = startGame();
		answer(game);
		// A second score of 10 only ties the stored 10, so it is not a new high score.
		playOut(game, "GAME OVER", "000010", "SCORE 000010");
	}

	@Test
	public void feverAddsTimeThenRaisesLevel() {
		GameplayActivity game = startGame();
		TextView timer = (TextView) game.findViewById(R.id.txtTimer);
		// Answers until the timer turns red, taken as the sign of fever, with 25 tries as a bound.
		for (int i = 0; i < 25 && timer.getCurrentTextColor() != Color.RED; i++) {
			answer(game);
		}
		assertEquals(Color.RED, timer.getCurrentTextColor());
		List<Integer> anger = Arrays.asList(R.drawable.g_1_t, R.drawable.g_2_t, R.drawable.g_3_t);
		assertTrue(anger.contains(shadowOf(game.findViewById(R.id.bg_image).getBackground()).getCreatedFromResId()));

		// In fever a right answer divisible by 7, 5 or 2 adds game time
		idle(1);
		int a = 1;
		// a starts at 1 so the loop runs; it stops at the first answer divisible by 7, 5 or 2, at
		// most 30 times.
		for (int i = 0; i < 30 && a % 7 != 0 && a % 5 != 0 && a % 2 != 0; i++) {
			String before = text(game, R.id.txtTimer);
			a = answer(game);
			idle(0);
			// Each answer leaves the timer text unchanged exactly when it is divisible by none of
			// 7, 5 and 2.
			assertEquals(a % 7 != 0 && a % 5 != 0 && a % 2 != 0, before.equals(text(game, R.id.txtTimer)));
		}
		// The zero-padded text compares as a string in time order, so this means more than a
		// minute is left.
		assertTrue(text(game, R.id.txtTimer).compareTo("TIME REMAIN 01:00:000") > 0);

		for (int i = 0; i < 61 && timer.getCurrentTextColor() == Color.RED; i++) {
			idle(1000);
		}
		assertEquals(Color.WHITE, timer.getCurrentTextColor());
		assertEquals(1, ((LinearLayout) game.findViewById(R.id.linearLayout_level)).getChildCount());
		int score = Integer.parseInt(text(game, R.id.textScore));
		answer(game);
		// After fever the level has risen and a right answer is worth 20 instead of 10.
		assertEquals(score + 20, Integer.parseInt(text(game, R.id.textScore)));
	}

	@Test
	public void backStopsTimerAndClosesGame() {
		GameplayActivity game = startGame();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		idle(61000);
		assertNotEquals("GAME OVER!", text(game, R.id.textView1));

		// Leaving with home stops the timer too: no result is shown after the state is saved
		game = startGame();
		// pause, saveInstanceState and stop match the lifecycle when the user leaves with home.
		gameController.pause().saveInstanceState(new Bundle()).stop();
		idle(61000);
		assertNotEquals("GAME OVER!", text(game, R.id.textView1));
	}

	@Test
	public void demoModeRunsNoTimerAndAsksLevelTwoToFour() {
		// Demo is off by default, so one tap turns it on.
		toggleSetting("demo");
		GameplayActivity game = startGame();
		boolean beyondLevel1 = false;
		for (int i = 0; i < 20; i++) {
			answer(game);
			Matcher m = Pattern.compile("\\d+\\+(\\d+)").matcher(text(game, R.id.textView1));
			assertTrue(m.matches());
			int second = Integer.parseInt(m.group(1));
			// Second operands stay at most 1000, and at least one of the 20 exceeds 10.
			assertTrue(second <= 1000);
			beyondLevel1 |= second > 10;
		}
		assertTrue(beyondLevel1);
		idle(61000);
		// With no timer running the clock still reads a full minute after 61 seconds.
		assertEquals("TIME REMAIN 01:00:000", text(game, R.id.txtTimer));
	}

	@Test
	public void buttonSoundFollowsSetting() {
		GameplayActivity game = startGame();
		game.findViewById(R.id.button1).performClick();
		assertTrue(btnPlayed(game));

		// Button sound is on by default; this turns it off for the next game.
		toggleSetting("btn");
		game = startGame();
		game.findViewById(R.id.button1).performClick();
		// The digit is still entered; only the sound is skipped.
		assertEquals("1", text(game, R.id.text_answer));
		assertFalse(btnPlayed(game));
	}

	@Test
	public void musicFollowsSetting() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// A known duration of 1000 ms and no preparation delay let the shadow player prepare and
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		startGame();
		assertTrue(players.isEmpty());

		toggleSetting("sound");
		startGame();
		// After toggling, the first player created plays the jungleparty track.
		assertEquals(R.raw.jungleparty, shadowOf(players.get(0)).getSourceResId());
		assertTrue(players.get(0).isPlaying());
	}
}
