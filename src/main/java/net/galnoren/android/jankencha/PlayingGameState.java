/*
 * Shared singleton for a running round: start clicks do nothing, and each answer click goes to
 * GameContext.answer for judging.
 */
package net.galnoren.android.jankencha;

import android.widget.ImageButton;

public class PlayingGameState implements GameState {
	private static final PlayingGameState _singleton = new PlayingGameState();

	private PlayingGameState() {
	}

	public static GameState getInstance() {
		return _singleton;
	}

	@Override
	public void onStart(GameContext context) {
	}

	@Override
	public void onAnswer(GameContext context, ImageButton source) {
		context.answer(source);
	}
}
