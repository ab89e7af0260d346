/*
 * Hosts the game screen. onCreate inflates the layout, binds the views through ViewHolder and then
 * creates the GameContext, whose constructor paints the stored scores. ViewHolder is the single
 * click listener for the start button and the three answer buttons, and it forwards each click to
 * the GameContext, which passes it to its current state. Scores persist as long values through
 * inherited preference helpers keyed by StateKey names. The options menu maps each item to an
 * inherited sharing or info action.
 */
package net.galnoren.android.jankencha;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.galnoren.android.ad.AdActionBarActivity;
import net.galnoren.android.util.AndroidUtils;

public class MainActivity extends AdActionBarActivity {

	public static final String AD_ADMOB_UNIT_ID_FOR_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public static final String AD_ADMOB_UNIT_ID_FOR_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

	protected ViewHolder _viewHolder = null;
	protected GameContext _gameStateContext = null;

	/**
	 * 持続値保管に使うフィールド名のenum
	 */
	public enum StateKey {
		/**
		 * Each name() is the stored preference key, so renaming a constant loses access to values
		 * already stored under the old name.
		 */
		totalScore, highScore, maxStage,
		currentScore, timeLimit, statgeNumber;
	}

	public long getPreferenceLong(StateKey stateKey) {
		return getPreferenceLong(stateKey.name());
	}

	public void putPreferenceLong(StateKey stateKey, long longValue) {
		putPreferenceLong(stateKey.name(), longValue);
	}

	/**
	 * The layout must be set before ViewHolder runs findViewById, and ViewHolder must exist before
	 * GameContext, whose constructor writes to its score views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Holder 用意
		_viewHolder = new ViewHolder();

		_gameStateContext = new GameContext(this);

		initAd(R.id.adIncludeView,
				R.id.adLinearLayout, R.id.adGameFeetLinearLayout, R.id.moreAppsButtonFrameLayout,
				AD_ADMOB_UNIT_ID_FOR_BANNER, AD_ADMOB_UNIT_ID_FOR_INTERSTITIAL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every listed item reports handled; unknown ids fall through to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_tweet_score:
			// Copies the three record values as currently displayed, already comma-grouped and one
			// per line, and passes them with the store link into the text_tweet_score format
			// string.
			String score = getString(R.string.text_tweet_score,
					String.format("%1$s %2$s\n", getString(R.string.total_score),
							_viewHolder._totalScoreTextView.getText().toString())
							+ String.format("%1$s %2$s\n", getString(R.string.hi_score),
									_viewHolder._hiScoreTextView.getText().toString())
							+ String.format("%1$s %2$s", getString(R.string.max_stage),
									_viewHolder._maxStageTextView.getText().toString()),
					AndroidUtils.getPlayStoreWebUrl(this));
			tweet(score);
			break;
		case R.id.action_tweet:
			tweetApp(R.string.text_share_app);
			break;
		case R.id.action_share:
			shareApp(R.string.app_name, R.string.share_app, R.string.text_share_app);
			break;
		case R.id.action_give_five_starts:
			giveFiveStars();
			break;
		case R.id.action_about:
			showAbount(R.string.about_url);
			break;
		case R.id.action_about_tweecha:
			showAboutTweecha();
			break;
		case R.id.action_who_is_the_author:
			openAuthor();
			break;
		case R.id.action_tweet_to_author:
			tweetToAuthor();
			break;
		case R.id.action_send_a_gift_to_author:
			sendGiftToAuthor();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * 画面のView群 onCreate で生成できるようにする
	 */
	public class ViewHolder implements View.OnClickListener {
		// =====================================
		// findViewById用の変数一覧
		// =====================================
		public final TextView _totalScoreTextView = findViewById(R.id.totalScoreTextView);
		/**
		 * As inner-class field initializers, these call the activity's findViewById when
		 * ViewHolder is constructed, so the content view must already be set or they come back
		 * null.
		 */
		public final TextView _hiScoreTextView = findViewById(R.id.hiScoreTextView);
		public final TextView _maxStageTextView = findViewById(R.id.maxStageTextView);
		public final TextView _scoreTextView = findViewById(R.id.scoreTextView);
		public final TextView _stageTextView = findViewById(R.id.stageTextView);
		public final TextView _timeLimitTextView = findViewById(R.id.timeLimitTextView);

		public final ImageView _questionImageView = findViewById(R.id.questionImageView);

		public final Button _startButton = findViewById(R.id.startButton);

		public final ImageButton _answerImageButton1 = findViewById(R.id.answerImageButton1);
		public final ImageButton _answerImageButton2 = findViewById(R.id.answerImageButton2);
		public final ImageButton _answerImageButton3 = findViewById(R.id.answerImageButton3);

		/**
		 * Field initializers run before this body, so every view is bound before init attaches
		 * listeners.
		 */
		public ViewHolder() {
			super();
			init();
		}

		/**
		 * setOnClickListener の設定
		 */
		public void init() {
			// One listener serves all four buttons; onClick tells them apart by id.
			_startButton.setOnClickListener(this);
			_answerImageButton1.setOnClickListener(this);
			_answerImageButton2.setOnClickListener(this);
			_answerImageButton3.setOnClickListener(this);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.View.OnClickListener#onClick(android
		 * .view.View)
		 */
		@Override
		public void onClick(View v) {
			// Answer clicks pass the holder's own button field, the same view that was clicked but
			// typed as ImageButton; other ids are ignored.
			final int id = v.getId();
			switch (id) {
			case R.id.startButton:
				_gameStateContext.onStart();
				break;
			case R.id.answerImageButton1:
				_gameStateContext.onAnswer(this._answerImageButton1);
				break;
			case R.id.answerImageButton2:
				_gameStateContext.onAnswer(this._answerImageButton2);
				break;
			case R.id.answerImageButton3:
				_gameStateContext.onAnswer(this._answerImageButton3);
				break;
			default:
			}
		}
		
	}

}
