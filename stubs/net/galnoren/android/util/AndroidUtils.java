/*
 * Stand-in for the maker's shared library class of the same name, which this repository lacks, with
 * only the members that the game calls.
 */
package net.galnoren.android.util;

import android.content.Context;

public class AndroidUtils {
	/**
	 * The store's details page of this app
	 */
	public static String getPlayStoreWebUrl(Context context) {
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}

	public static int dipToPixel(Context context, int dip) {
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}
}
