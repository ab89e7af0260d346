/*
 * Shared singleton for the gap between rounds: start and answer clicks are both ignored until the
 * next question appears.
 */
package net.galnoren.android.jankencha;

import android.widget.ImageButton;

public class WaitingGameState implements GameState {
	private static final WaitingGameState _singleton = new WaitingGameState();

	private WaitingGameState() {
	}

	public static GameState getInstance() {
		return _singleton;
	}

	@Override
	public void onStart(GameContext context) {
	}

	@Override
	public void onAnswer(GameContext context, ImageButton source) {
	}
}
