/*
 * The three janken hands, each with the image padding in dp used when drawn, plus helpers to pick
 * one at random, list all three in random order and test which hand beats another.
 */
package net.galnoren.android.jankencha;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public enum Janken {
	Gu(12), Choki(6), Pa(6);

	public final int _padding;

	Janken(int padding) {
		_padding = padding;
	}

	public static Janken getRandom() {
		return values()[new Random().nextInt(values().length)];
	}

	public static List<Janken> getShuffledList() {
		// values() returns a fresh array on each call, so shuffling the fixed-size list backed by
		// it leaves the enum's own order unchanged.
		final List<Janken> list = Arrays.asList(values());
		Collections.shuffle(list);
		return list;
	}

	/**
	 * 引数の手がこの手に勝つのならtrue
	 */
	public boolean win(Janken arg) {
		return ((Gu == this) ? (Pa == arg) : ((Choki == this) ? (Gu == arg) : ((Pa == this) ? (Choki == arg) : false)));
	}

	/**
	 * 引数の手がこの手に負けるのならtrue
	 */
	public boolean lose(Janken arg) {
		return ((Gu == this) ? (Choki == arg) : ((Choki == this) ? (Pa == arg) : ((Pa == this) ? (Gu == arg) : false)));
	}
}
