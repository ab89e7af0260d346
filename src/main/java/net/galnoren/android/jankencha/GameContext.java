/*
 * Runs one janken reaction game on the UI thread: the current GameState decides whether start and
 * answer clicks do anything, and a Handler drives the timing. startGame resets the run, then
 * prepareNextGame hides the hands and posts _startGameRunnable. That runnable switches to playing,
 * shows a random question and three shuffled answer hands, and starts a countdown that repaints
 * every TIMER_SPAN ms. Clicks go through answer: a winning hand adds a time-based bonus, updates
 * the stored records and loops back to prepareNextGame, while a losing hand or an expired timer
 * calls stopGame. The stage count drives the time limit.
 */
package net.galnoren.android.jankencha;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.util.AndroidUtils;

public class GameContext {
	/**
	 * Delay in milliseconds between prepareNextGame and the next question appearing, as passed to
	 * Handler.postDelayed.
	 */
	public static final int WAIT_SPAN = 1000;
	/**
	 * Interval in milliseconds between countdown repaints, and also the delay before the first
	 * tick after a question appears.
	 */
	public static final int TIMER_SPAN = 10;

	public static final double DEFAULT_GAME_TIME = 10; // 一回のゲームの持ち時間
	/**
	 * The constructor's stopGame call sets this to the preparing state, so onStart and onAnswer
	 * never see null once construction ends.
	 */
	protected GameState _state = null;
	protected int _stage = 0;
	protected long _score = 0;
	/**
	 * System.nanoTime value taken when the current question appeared; it is reset to 0 while
	 * waiting between questions.
	 */
	protected long _startTime = 0l;
	// 一回のゲームの制限時間
	protected double _gameTime = DEFAULT_GAME_TIME;
	protected final MainActivity _mainActivity;
	/**
	 * Elapsed nanoseconds as of the latest showTimer call. onWin reads it, so the bonus uses the
	 * last countdown tick, which can be up to TIMER_SPAN old, rather than the click moment.
	 */
	protected long _nanos = 0l;

	/**
	 * Reads _mainActivity._viewHolder, so the activity must build its ViewHolder first. The
	 * _handler and runnable field initializers run before this body even though they are declared
	 * below it.
	 */
	public GameContext(MainActivity mainActivity) {
		_mainActivity = mainActivity;
		stopGame();
		showScore(_mainActivity._viewHolder._totalScoreTextView, _mainActivity.getPreferenceLong(MainActivity.StateKey.totalScore));
		showScore(_mainActivity._viewHolder._hiScoreTextView, _mainActivity.getPreferenceLong(MainActivity.StateKey.highScore));
		showScore(_mainActivity._viewHolder._maxStageTextView, _mainActivity.getPreferenceLong(MainActivity.StateKey.maxStage));
		resetGameScore();
	}

	/**
	 * Created without a Looper argument, so it posts to the thread that builds this object, the
	 * activity's main thread, where the runnables may touch views.
	 */
	private Handler _handler = new Handler();
	private Runnable _countdownRunnable = new Runnable() {

		@Override
		public void run() {
			// Elapsed time is measured from _startTime on each tick rather than counted down, so
			// late ticks do not make the clock drift.
			final long nanos = System.nanoTime() - _startTime;
			// A timeout ends the run through stopGame without colouring any button; otherwise the
			// runnable reposts itself.
			if (!showTimer(nanos)) {
				stopGame();
			} else {
				_handler.postDelayed(this, TIMER_SPAN);
			}
		}
	};

	private Runnable _startGameRunnable = new Runnable() {

		@Override
		public void run() {
			// The state switches before the question appears, so answer clicks from here on reach
			// answer().
			_state = PlayingGameState.getInstance();
			showQuestion();
			// The start time is taken after showQuestion, so view setup is not counted against the
			// player.
			_startTime = System.nanoTime();
			_handler.postDelayed(_countdownRunnable, TIMER_SPAN);
		}
	};

	public double getSeconds(long nanos) {
		// For example, 2,500,000,000 ns gives 2.5 s; the 1.0 factor forces floating-point
		// division.
		return (1.0 * nanos / 1000000000);
	}

	/**
	 * 残り時間を表示する
	 * 
	 * @return 残り時間があればtrue
	 */
	public boolean showTimer(long nanos) {
		_nanos = nanos; // 外から参照するため
		double remains = _gameTime - getSeconds(nanos);
		// Example: with _gameTime 8.0 and 8.2 s elapsed, remains is -0.2 and is clamped to 0, so
		// "0.000" is shown and false is returned, which the countdown treats as a timeout.
		if (0 >= remains) {
			remains = 0;
		}
		final String text = String.format("%1$.3f", remains);
		_mainActivity._viewHolder._timeLimitTextView.setText(text);
		return 0 < remains;
	}

	public static int getJankenResId(Janken janken) {
		// Returns 0 only for null, since the three branches cover every constant.
		return ((Janken.Gu == janken) ? R.drawable.janken_gu : ((Janken.Choki == janken) ? R.drawable.janken_choki
				: ((Janken.Pa == janken) ? R.drawable.janken_pa : 0)));
	}

	public void setJanken(ImageView imageView, Janken janken) {
		final int padding = AndroidUtils.dipToPixel(_mainActivity, janken._padding);
		// Exact class comparison, so only plain ImageButtons (the answer buttons) get the neutral
		// background back, which clears last round's win or lose colour.
		if (ImageButton.class == imageView.getClass()) {
			imageView.setBackgroundResource(R.drawable.custom_btn_arsenic);
		}
		imageView.setImageResource(getJankenResId(janken));
		imageView.setPadding(padding, padding, padding, padding);
		// The tag carries the hand, so answer() can compare the clicked button with the question.
		imageView.setTag(janken);
		imageView.setVisibility(View.VISIBLE);
	}

	private void setGameTime() {
		// Each bound is inclusive. Stages 1 to 5 get 10 s, stage 12 gets 8 s, stages 191 to 310
		// share 1.2 s, and anything past 550 gets 0.5 s.
		if (5 >= _stage) {
			_gameTime = 10.0;
		} else if (10 >= _stage) {
			_gameTime = 9.0;
		} else if (15 >= _stage) {
			_gameTime = 8.0;
		} else if (20 >= _stage) {
			_gameTime = 7.0;
		} else if (25 >= _stage) {
			_gameTime = 6.0;
		} else if (30 >= _stage) {
			_gameTime = 5.0;
		} else if (35 >= _stage) {
			_gameTime = 4.0;
		} else if (40 >= _stage) {
			_gameTime = 3.0;
		} else if (50 >= _stage) {
			_gameTime = 2.8;
		} else if (60 >= _stage) {
			_gameTime = 2.6;
		} else if (70 >= _stage) {
			_gameTime = 2.4;
		} else if (80 >= _stage) {
			_gameTime = 2.2;
		} else if (90 >= _stage) {
			_gameTime = 2.0;
		} else if (100 >= _stage) {
			_gameTime = 1.9;
		} else if (110 >= _stage) {
			_gameTime = 1.8;
		} else if (120 >= _stage) {
			_gameTime = 1.7;
		} else if (130 >= _stage) {
			_gameTime = 1.6;
		} else if (150 >= _stage) {
			_gameTime = 1.5;
		} else if (170 >= _stage) {
			_gameTime = 1.4;
		} else if (190 >= _stage) {
			_gameTime = 1.3;
		} else if (310 >= _stage) {
			_gameTime = 1.2;
		} else if (330 >= _stage) {
			_gameTime = 1.1;
		} else if (350 >= _stage) {
			_gameTime = 1.0;
		} else if (400 >= _stage) {
			_gameTime = 0.9;
		} else if (450 >= _stage) {
			_gameTime = 0.8;
		} else if (500 >= _stage) {
			_gameTime = 0.7;
		} else if (550 >= _stage) {
			_gameTime = 0.6;
		} else {
			_gameTime = 0.5;
		}
	}

	/**
	 * The stage advances before setGameTime, so the first question after a reset runs as stage 1
	 * with 10 s, and showTimer(0) paints that full limit.
	 */
	private void showQuestion() {
		// このタイミングでステージ数を進める。
		++_stage;
		setGameTime();
		showTimer(0l);
		showStage();

		// 質問
		final Janken question = Janken.getRandom();
		setJanken(_mainActivity._viewHolder._questionImageView, question);

		// 回答（シャッフル）
		final List<Janken> answers = Janken.getShuffledList();
		setJanken(_mainActivity._viewHolder._answerImageButton1, answers.get(0));
		setJanken(_mainActivity._viewHolder._answerImageButton2, answers.get(1));
		setJanken(_mainActivity._viewHolder._answerImageButton3, answers.get(2));

	}

	public void showScore(TextView target, long longVal) {
		// Grouping follows the default locale, so 12345 shows as "12,345" in an English locale.
		final String scoreString = String.format("%1$,d", longVal);
		target.setText(scoreString);
	}

	/**
	 * スコア表示
	 */
	public void showScore() {
		showScore(_mainActivity._viewHolder._scoreTextView, _score);
	}

	/**
	 * stageの再表示
	 */
	public void showStage() {
		showScore(_mainActivity._viewHolder._stageTextView, _stage);
	}

	/**
	 * 初回スコア表示
	 */
	public void resetGameScore() {
		// Clears only the per-run values; the stored total, high score and max stage are
		// untouched.
		_stage = 0;
		_score = 0;
		showScore();
		showStage();
		showTimer(0l);
	}

	/**
	 * Passing 0 to prepareNextGame hides all three answer buttons, because no resource id is 0.
	 */
	public void startGame() {
		// スタートボタンを隠す
		_mainActivity._viewHolder._startButton.setVisibility(View.INVISIBLE);
		// ゲームの初期化
		_gameTime = DEFAULT_GAME_TIME;
		resetGameScore();
		prepareNextGame(0); // 待機状態にして、問題を送れるようにする。
	}

	/**
	 * 指定時間後にゲームが開始される状態にする。
	 */
	public void prepareNextGame(int excludeBtnResId) {
		_state = WaitingGameState.getInstance();
		_handler.removeCallbacks(_startGameRunnable);
		_handler.removeCallbacks(_countdownRunnable);
		_startTime = 0l;
		// 終わった後に Viewを見えないようにする
		_mainActivity._viewHolder._questionImageView.setVisibility(View.INVISIBLE);
		if (R.id.answerImageButton1 != excludeBtnResId) {
			_mainActivity._viewHolder._answerImageButton1.setVisibility(View.INVISIBLE);
		}
		if (R.id.answerImageButton2 != excludeBtnResId) {
			_mainActivity._viewHolder._answerImageButton2.setVisibility(View.INVISIBLE);
		}
		if (R.id.answerImageButton3 != excludeBtnResId) {
			_mainActivity._viewHolder._answerImageButton3.setVisibility(View.INVISIBLE);
		}
		// 一定時間後に新しいゲームを開始
		_handler.postDelayed(_startGameRunnable, WAIT_SPAN);
	}

	/**
	 * 強制終了した場合 通常は正解・不正解処理の後に呼ばれる
	 */
	public void stopGame() {
		// Hides nothing, so the last question and answers stay on screen.
		_state = PreparingGameState.getInstance();
		_mainActivity._viewHolder._startButton.setVisibility(View.VISIBLE);
	}

	public void onWin(ImageButton source) {
		source.setBackgroundResource(R.drawable.custom_btn_genoa);
		// Time left against the 10 s default, in milliseconds, times a multiplier that rises every
		// ten stages. At stage 12 with 1.5 s elapsed: (10 - 1.5) * 1000 = 8500, and (12 - 1) / 10
		// + 1 = 2, giving 17000.
		long bonus = (long) ((DEFAULT_GAME_TIME - getSeconds(_nanos)) * 1000.0) * ((_stage - 1) / 10 + 1);
		_score = _score + bonus;
		// The lifetime total is written back on every win; high score and max stage are written
		// only when beaten.
		long tmpTotalScore = _mainActivity.getPreferenceLong(MainActivity.StateKey.totalScore) + bonus;
		long tmpHiScore = _mainActivity.getPreferenceLong(MainActivity.StateKey.highScore);
		long tmpMaxStage = _mainActivity.getPreferenceLong(MainActivity.StateKey.maxStage);
		showScore(_mainActivity._viewHolder._totalScoreTextView, tmpTotalScore);
		_mainActivity.putPreferenceLong(MainActivity.StateKey.totalScore, tmpTotalScore);
		if (tmpHiScore < _score) {
			this.showScore(_mainActivity._viewHolder._hiScoreTextView, _score);
			_mainActivity.putPreferenceLong(MainActivity.StateKey.highScore, _score);
		}
		if (tmpMaxStage < _stage) { // ステージが進んでいれば
			this.showScore(_mainActivity._viewHolder._maxStageTextView, _stage);
			_mainActivity.putPreferenceLong(MainActivity.StateKey.maxStage, _stage);
		}
		this.showScore();
		prepareNextGame(source.getId());
	}

	public void onLose(ImageButton source) {
		source.setBackgroundResource(R.drawable.custom_btn_orange);
		stopGame();
	}

	public void answer(ImageButton source) {
		// Cancelling the countdown and leaving the playing state before judging stops the timer
		// from ending the game mid-answer and makes further clicks do nothing.
		_handler.removeCallbacks(_countdownRunnable);
		_state = WaitingGameState.getInstance();
		final Janken answer = (Janken) source.getTag();
		final Janken question = (Janken) _mainActivity._viewHolder._questionImageView.getTag();
		// True when the clicked hand beats the question, which is the player's win.
		if (question.win(answer)) {
			onWin(source);
		} else {
			onLose(source);
		}
	}

	public void onStart() {
		// Only the preparing state starts a run.
		_state.onStart(this);
	}

	public void onAnswer(ImageButton source) {
		// Only the playing state forwards the click to answer().
		_state.onAnswer(this, source);
	}
}
