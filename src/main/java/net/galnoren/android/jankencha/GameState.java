/*
 * Contract for game states that handle start and answer clicks.
 */
package net.galnoren.android.jankencha;

import android.widget.ImageButton;

public interface GameState {
	public void onStart(GameContext gameContext);

	public void onAnswer(GameContext gameContext, ImageButton source);
}
