/*
 * Robolectric tests that drive MainActivity through taps, main-looper time and restarts, and check
 * the screen as one flat string. A test taps start, waits GameContext.WAIT_SPAN for a question,
 * answers through answer(), and compares screen() with an expected line. Saved totals go in
 * through launchWith, which writes them and then restarts so that a fresh activity reads them at
 * launch. After every restart _v must point at the new activity's views, and idle() is the only
 * way time passes.
 */
package net.galnoren.android.jankencha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import java.time.Duration;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String STORE = "https://play.google.com/store/apps/details?id=net.galnoren.android.jankencha";

	/**
	 * JUnit builds a new instance for each test, so every test begins with its own freshly set-up
	 * activity.
	 */
	private ActivityController<MainActivity> _controller = Robolectric.buildActivity(MainActivity.class).setup();
	private MainActivity.ViewHolder _v = _controller.get()._viewHolder;

	private void idle(long millis) {
		// Moves the main looper's clock forward and runs the tasks that fall due in that span;
		// timers in the game only fire here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void restart() {
		// Takes the old activity down in lifecycle order before a new one is set up; the new one
		// reads its saved values again at creation.
		_controller.pause().stop().destroy();
		_controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The old holder belongs to the destroyed activity, so it is replaced along with the
		// controller.
		_v = _controller.get()._viewHolder;
	}

	private void launchWith(long totalScore, long highScore, long maxStage) {
		_controller.get().putPreferenceLong(MainActivity.StateKey.totalScore, totalScore);
		_controller.get().putPreferenceLong(MainActivity.StateKey.highScore, highScore);
		_controller.get().putPreferenceLong(MainActivity.StateKey.maxStage, maxStage);
		// The values are written through the running activity and only take effect on screen after
		// the restart.
		restart();
	}

	/**
	 * The answer button whose hand beats the question, or the one that shows the question's own hand
	 */
	private ImageButton answer(boolean win) {
		// Tags are Janken constants, so == matches by identity; answer(false) returns the tie
		// button.
		final Object wanted = win ? Play.beater(_v._questionImageView) : _v._questionImageView.getTag();
		for (ImageButton button : new ImageButton[] { _v._answerImageButton1, _v._answerImageButton2, _v._answerImageButton3 }) {
			if (wanted == button.getTag()) {
				return button;
			}
		}
		// Fails the test when the question's tag matches no button.
		throw new AssertionError("no answer shows " + wanted);
	}

	private String screen() {
		// The fields come in a fixed order: total, hi, max stage, score, stage, time, then the
		// question hand (or "-" when hidden) and start's visibility.
		return String.join(" ", _v._totalScoreTextView.getText(), _v._hiScoreTextView.getText(), _v._maxStageTextView.getText(),
				_v._scoreTextView.getText(), _v._stageTextView.getText(), _v._timeLimitTextView.getText(),
				"question " + Play.shown(_v._questionImageView), "start " + ((View.VISIBLE == _v._startButton.getVisibility()) ? "shown" : "hidden"));
	}

	private void startAndWait() {
		_v._startButton.performClick();
		idle(GameContext.WAIT_SPAN);
	}

	@Test
	public void launchShowsSavedScores() {
		launchWith(12345, 6789, 1000);
		// Saved numbers are shown with comma grouping and the limit with three decimals, while
		// score and stage start at 0.
		assertEquals("12,345 6,789 1,000 0 0 10.000 question - start shown", screen());
	}

	@Test
	public void startShowsThreeDifferentAnswersAfterTheWait() {
		_v._startButton.performClick();
		// An answer tapped during the wait does nothing: score and stage stay 0.
		_v._answerImageButton1.performClick();
		assertEquals("0 0 0 0 0 10.000 question - start hidden", screen());
		idle(GameContext.WAIT_SPAN);
		// Three shown hands that make up the whole enum cannot repeat one.
		assertEquals(EnumSet.allOf(Janken.class), EnumSet.of((Janken) Play.shown(_v._answerImageButton1),
				(Janken) Play.shown(_v._answerImageButton2), (Janken) Play.shown(_v._answerImageButton3)));
		// The wait ends by moving to stage 1 and showing the question.
		assertEquals("0 0 0 0 1 10.000 question " + _v._questionImageView.getTag() + " start hidden", screen());
	}

	@Test
	public void rightAnswerScoresTheTimeLeftAndGoesToTheNextStage() {
		startAndWait();
		// 1500 ms of the 10-second limit pass before answering.
		idle(1500);
		answer(true).performClick();
		// At stage 1 the bonus is the time left in ms: 8.515 s left gives 8,515.
		final String left = _v._timeLimitTextView.getText().toString();
		// "8.515" becomes "8,515", the grouped form the score fields use.
		final String bonus = left.replace('.', ',');
		// On a win, total, hi and score all equal the bonus, max stage becomes 1, and the time
		// stays frozen at what was left.
		assertEquals(bonus + " " + bonus + " 1 " + bonus + " 1 " + left + " question - start hidden", screen());
		idle(GameContext.WAIT_SPAN);
		// After the wait, stage 2 begins with the limit back at 10.000.
		assertEquals(bonus + " " + bonus + " 1 " + bonus + " 2 10.000 question " + _v._questionImageView.getTag() + " start hidden", screen());
	}

	@Test
	public void tieLosesAndLaterAnswersChangeNothing() {
		startAndWait();
		final ImageButton tie = answer(false);
		tie.performClick();
		// Drawables are separate instances, so they are compared by their shared constant state;
		// the tie button turns orange.
		assertSame(_controller.get().getDrawable(R.drawable.custom_btn_orange).getConstantState(), tie.getBackground().getConstantState());
		// Once lost, a winning tap changes nothing; after the wait, start shows again and all
		// scores stay 0.
		answer(true).performClick();
		idle(GameContext.WAIT_SPAN);
		assertEquals("0 0 0 0 1 10.000 question " + _v._questionImageView.getTag() + " start shown", screen());
	}

	@Test
	public void timeUpShowsZeroAndStart() {
		startAndWait();
		// 10100 ms is past the 10-second limit, so time shows 0.000 and start reappears.
		idle(10100);
		assertEquals("0 0 0 0 1 0.000 question " + _v._questionImageView.getTag() + " start shown", screen());
	}

	@Test
	public void scoresWonShowAfterRestart() {
		startAndWait();
		// Answering with no time spent at stage 1 scores the full 10,000.
		answer(true).performClick();
		restart();
		// Total, hi and max stage survive the restart, while score and stage go back to 0.
		assertEquals("10,000 10,000 1 0 0 10.000 question - start shown", screen());
	}

	@Test
	public void eachMenuItemStartsItsIntent() {
		launchWith(12345, 6789, 1000);
		final String view = Intent.ACTION_VIEW + " ";
		final String tweet = view + "https://twitter.com/intent/tweet?text=";
		final String shareText = "Janken-cha: tap the hand that wins, before time runs out! " + STORE;
		// Each row pairs a menu id name with the action, data and text extra that Play.menu
		// reports; only share goes through a chooser, and its text is an extra, not data.
		final String[][] expected = {
				{ "action_tweet_score", tweet + Uri.encode("My Janken-cha scores:\nTotal score 12,345\nHi score 6,789\nMax stage 1,000\n" + STORE) + " text=null" },
				{ "action_tweet", tweet + Uri.encode(shareText) + " text=null" },
				{ "action_share", "chooser of " + Intent.ACTION_SEND + " null text=" + shareText },
				{ "action_give_five_starts", view + STORE + " text=null" },
				{ "action_about", view + "https://galnoren.net/jankencha/ text=null" },
				{ "action_about_tweecha", view + "https://galnoren.net/tweecha/ text=null" },
				{ "action_who_is_the_author", view + "https://galnoren.net/ text=null" },
				{ "action_tweet_to_author", tweet + Uri.encode("https://galnoren.net/") + " text=null" },
				{ "action_send_a_gift_to_author", view + "https://galnoren.net/gift/ text=null" } };
		for (String[] item : expected) {
			assertEquals(item[1], Play.menu(_controller.get(), item[0]));
		}
	}

	@Test
	public void timeLimitBandsChangeAtTheirEdges() {
		final GameContext game = _controller.get()._gameStateContext;
		final String[][] bands = { { "5", "10.000" }, { "6", "9.000" }, { "190", "1.300" }, { "191", "1.200" },
				{ "550", "0.600" }, { "551", "0.500" } };
		for (String[] band : bands) {
			// Set one below the stage under test, since preparing the next game moves on to the
			// next stage.
			game._stage = Integer.parseInt(band[0]) - 1;
			game.prepareNextGame(0);
			idle(GameContext.WAIT_SPAN);
			// The stage is the assertion message, so a failure names the band edge.
			assertEquals(band[0], band[1], _v._timeLimitTextView.getText().toString());
		}
	}

	@Test
	public void bonusMultiplierRisesEveryTenStages() {
		_v._startButton.performClick();
		// Set during the wait, so the next question comes one stage past 9, as a plain start moves
		// from 0 to 1.
		_controller.get()._gameStateContext._stage = 9;
		idle(GameContext.WAIT_SPAN);
		answer(true).performClick();
		assertEquals("10,000", _v._scoreTextView.getText().toString());
		idle(GameContext.WAIT_SPAN);
		answer(true).performClick();
		// The score is cumulative: the second win adds 20,000, twice the first.
		assertEquals("30,000", _v._scoreTextView.getText().toString());
	}

	@Test
	public void hiScoreAndMaxStageAreSavedOnlyWhenBeaten() {
		launchWith(0, 50000, 5);
		startAndWait();
		answer(true).performClick();
		restart();
		// The 10,000 total is kept, but hi stays 50,000 and max stage stays 5, since neither was
		// beaten.
		assertEquals("10,000 50,000 5 0 0 10.000 question - start shown", screen());
	}

	@Test
	public void startIsIgnoredWhileWaitingOrPlaying() {
		_v._startButton.performClick();
		idle(GameContext.WAIT_SPAN / 2);
		_v._startButton.performClick();
		idle(GameContext.WAIT_SPAN / 2);
		_v._startButton.performClick();
		// The second tap comes mid-wait and the third during play; stage 1 shows that neither
		// started a new round.
		assertEquals("0 0 0 0 1 10.000 question " + _v._questionImageView.getTag() + " start hidden", screen());
	}

	@Test
	public void winIsTrueWhenTheArgumentBeatsThisHandAndLoseWhenItLoses() {
		// Each "A>B" pair means A beats B; win(arg) holds when arg beats the hand, lose(arg) when
		// the hand beats it, and ties give false for both.
		final String beats = "Pa>Gu Gu>Choki Choki>Pa";
		for (Janken hand : Janken.values()) {
			for (Janken arg : Janken.values()) {
				assertEquals(arg + " beats " + hand, beats.contains(arg + ">" + hand), hand.win(arg));
				assertEquals(hand + " beats " + arg, beats.contains(hand + ">" + arg), hand.lose(arg));
			}
		}
	}
}
