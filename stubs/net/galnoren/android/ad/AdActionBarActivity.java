/*
 * Stand-in for the maker's shared library class of the same name, which this repository lacks: saved
 * values, tweets, sharing and the maker's pages, with only the members that MainActivity calls. The ad
 * network is not rebuilt: initAd fetches nothing and the ad area stays empty.
 */
package net.galnoren.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.galnoren.android.util.AndroidUtils;

public class AdActionBarActivity extends Activity {
	public static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";
	public static final String AUTHOR_URL = "https://galnoren.net/";
	public static final String TWEECHA_URL = "https://galnoren.net/tweecha/";
	public static final String GIFT_URL = "https://galnoren.net/gift/";

	/**
	 * 0 where the value was never put
	 */
	public long getPreferenceLong(String key) {
		return getPreferences(MODE_PRIVATE).getLong(key, 0);
	}

	public void putPreferenceLong(String key, long longValue) {
		getPreferences(MODE_PRIVATE).edit().putLong(key, longValue).apply();
	}

	/**
	 * Stand-in: no ad is fetched, and the given views stay empty.
	 */
	public void initAd(int includeViewId, int bannerLayoutId, int gameFeatLayoutId, int moreAppsLayoutId,
			String bannerUnitId, String interstitialUnitId) {
	}

	public void tweet(String text) {
		open(TWEET_URL + Uri.encode(text));
	}

	/**
	 * The string takes the store URL as %1$s.
	 */
	public void tweetApp(int textResId) {
		tweet(getString(textResId, AndroidUtils.getPlayStoreWebUrl(this)));
	}

	public void shareApp(int subjectResId, int titleResId, int textResId) {
		final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, getString(subjectResId))
				.putExtra(Intent.EXTRA_TEXT, getString(textResId, AndroidUtils.getPlayStoreWebUrl(this)));
		startActivity(Intent.createChooser(intent, getString(titleResId)));
	}

	public void giveFiveStars() {
		open(AndroidUtils.getPlayStoreWebUrl(this));
	}

	public void showAbount(int urlResId) {
		open(getString(urlResId));
	}

	public void showAboutTweecha() {
		open(TWEECHA_URL);
	}

	public void openAuthor() {
		open(AUTHOR_URL);
	}

	public void tweetToAuthor() {
		tweet(AUTHOR_URL);
	}

	public void sendGiftToAuthor() {
		open(GIFT_URL);
	}

	private void open(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
