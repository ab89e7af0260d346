/*
 * Shared singleton for the idle state before or after a run: a start click begins a new game
 * through startGame, and answer clicks are ignored.
 */
package net.galnoren.android.jankencha;

import android.widget.ImageButton;

public class PreparingGameState implements GameState {
	private static final PreparingGameState _singleton = new PreparingGameState();

	private PreparingGameState() {
	}

	public static GameState getInstance() {
		return _singleton;
	}

	@Override
	public void onStart(GameContext context) {
		context.startGame();
	}

	@Override
	public void onAnswer(GameContext context, ImageButton source) {
	}
}
