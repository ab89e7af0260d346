/*
 * Runs a scripted session from the "taps" system property and prints each tap with what the screen
 * shows after it. Each whitespace-separated token is a tap: start, an answer by position or by
 * outcome, a wait, a menu item or a restart. After the last tap it draws the window into a PNG.
 * Its static helpers menu, shown and beater also serve MainActivityTest.
 */
package net.galnoren.android.jankencha;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn -q test -Dtest=Play -Dtaps="start wait:1000 win". Launches MainActivity as Android
 * does, does the taps in order and prints what the screen shows after each; writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	private ActivityController<MainActivity> _controller = Robolectric.buildActivity(MainActivity.class).setup();

	@Test
	public void play() throws Exception {
		// An unset or blank property gives one empty token, which does nothing but still prints
		// the starting screen.
		for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
			// Read again on each tap, since a restart replaces the controller.
			final MainActivity activity = _controller.get();
			final MainActivity.ViewHolder v = activity._viewHolder;
			final ImageView[] answers = { v._answerImageButton1, v._answerImageButton2, v._answerImageButton3 };
			// With limit 2, "wait:1000" gives "wait" and "1000".
			final String[] word = tap.split(":", 2);
			String result = "";
			if ("start".equals(tap)) {
				v._startButton.performClick();
			} else if (tap.matches("[123]")) {
				answers[Integer.parseInt(tap) - 1].performClick();
			} else if ("win".equals(tap) || "lose".equals(tap)) {
				for (ImageView answer : answers) {
					// The visibility check comes first, so beater never casts a hidden question's
					// tag; "lose" taps the first button that is not the winner, which may be the
					// tie.
					if (View.VISIBLE == v._questionImageView.getVisibility() && ("win".equals(tap) == (beater(v._questionImageView) == answer.getTag()))) {
						answer.performClick();
						break;
					}
				}
			} else if ("wait".equals(word[0])) {
				// Advances the looper by the given milliseconds and runs what falls due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(word[1])));
			} else if ("menu".equals(word[0])) {
				result = " -> " + menu(activity, word[1]);
			} else if ("restart".equals(tap)) {
				_controller.pause().stop().destroy();
				_controller = Robolectric.buildActivity(MainActivity.class).setup();
			} else if (!tap.isEmpty()) {
				// Unknown tokens stop the run at once.
				throw new IllegalArgumentException("unknown tap: " + tap);
			}
			// Taken from the controller rather than from activity, because a restart has just made
			// a new one.
			final MainActivity.ViewHolder s = _controller.get()._viewHolder;
			System.out.printf("%-9s total %s | hi %s | max stage %s | score %s | stage %s | time %s | question %s | answers %s %s %s | Start %s%s%n",
					tap, s._totalScoreTextView.getText(), s._hiScoreTextView.getText(), s._maxStageTextView.getText(),
					s._scoreTextView.getText(), s._stageTextView.getText(), s._timeLimitTextView.getText(),
					shown(s._questionImageView), shown(s._answerImageButton1), shown(s._answerImageButton2),
					shown(s._answerImageButton3), (View.VISIBLE == s._startButton.getVisibility()) ? "shown" : "hidden", result);
		}
		final View screen = _controller.get().getWindow().getDecorView();
		// NATIVE graphics mode lets the decor view really draw into this bitmap, which matches its
		// laid-out size.
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Chooses the options item with that id name, and tells the intent that it starts
	 */
	static String menu(MainActivity activity, String idName) {
		// The item id is looked up by name in this package's resources, then chosen as if picked
		// from the options menu.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL,
				activity.getResources().getIdentifier(idName, "id", activity.getPackageName()), 0);
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		// A chooser carries the real intent in EXTRA_INTENT, so that inner intent is what gets
		// described.
		final Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		// The "chooser of " prefix appears only when an inner intent was unwrapped.
		return String.format("%s%s %s text=%s", (intent == shown) ? "" : "chooser of ", shown.getAction(),
				shown.getDataString(), shown.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * The hand that a view shows, or "-" where it is hidden
	 */
	static Object shown(ImageView view) {
		return (View.VISIBLE == view.getVisibility()) ? view.getTag() : "-";
	}

	/**
	 * The hand that beats the one shown: Pa beats Gu, Gu beats Choki, Choki beats Pa.
	 */
	static Janken beater(ImageView question) {
		// Adding 2 mod 3 steps back one place in declaration order with wrap-around: ordinal 0
		// gives 2, and 1 gives 0.
		return Janken.values()[(((Janken) question.getTag()).ordinal() + 2) % 3];
	}
}
