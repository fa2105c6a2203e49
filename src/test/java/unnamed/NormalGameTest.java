/*
 * Plays the levels mode through key presses. It covers solving a level and seeing progress kept
 * after a restart, browsing the levels' preview, and the undo and clear keys on the board. It also
 * covers the exit prompt and solving the last level after progress is preset in the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NormalGameTest extends GameTest
{
	/**
	 * From the main menu to the levels' preview.
	 */
	private void openLevels()
	{
		openMode(0);
		assertEquals(GameMidlet.levelSelectScreen, top());
	}

	/**
	 * Starts the previewed level and goes past its intro to the board.
	 */
	private void play()
	{
		pressAction(Canvas.FIRE);
		skipIntro();
	}

	@Test
	public void solvingALevelGoesOnAndIsKeptAfterARestart()
	{
		toMainMenu();
		openLevels();
		// The preview holds levelNumber 0 and starting it gives 1; level 1 is solved by the single
		// tile at (2, 2), which board[2][2] shows.
		assertEquals(0, GameScreen.levelNumber);
		assertEquals(1, GameScreen.board[2][2]);
		play();
		assertEquals(1, GameScreen.levelNumber);
		place(2, 2);
		// gameState 1 is reached as soon as the last tile goes down; a key then moves on to the
		// next level's intro.
		assertEquals(1, GameScreen.gameState);
		press(Canvas.KEY_NUM5);
		waitFor(() -> top() == GameMidlet.levelIntroScreen);
		assertEquals(2, GameScreen.levelNumber);
		// settings[2] counts the levels passed and is saved, which the restart below depends on.
		assertEquals(1, GameMidlet.storage.settings[2]);

		restart();
		toMainMenu();
		openLevels();
		// With one level passed the preview opens at 1, and RIGHT wraps back to 0.
		assertEquals(1, GameScreen.levelNumber);
		// Browsing wraps between the first level and the one after the highest passed.
		pressAction(Canvas.RIGHT);
		assertEquals(0, GameScreen.levelNumber);
		pressAction(Canvas.LEFT);
		assertEquals(1, GameScreen.levelNumber);
		press(RIGHT_SOFT);
		assertEquals(GameMidlet.mainMenuScreen, top());
		assertEquals(18, GameScreen.subScreen);
	}

	@Test
	public void undoTakesBackTheLastTileAndClearEmptiesTheGrid()
	{
		toMainMenu();
		openLevels();
		play();
		place(3, 3);
		place(3, 4);
		// (3, 3) reads 2 once (3, 4) is placed beside it, and key 9 brings it back to 1.
		assertEquals(2, GameScreen.playerGrid[3][3]);
		press(Canvas.KEY_NUM9);
		assertEquals(0, GameScreen.playerGrid[3][4]);
		assertEquals(1, GameScreen.playerGrid[3][3]);
		// The same placement cannot be taken back twice.
		press(Canvas.KEY_NUM9);
		assertEquals(1, GameScreen.playerGrid[3][3]);
		// Left soft empties the whole grid, and '*' does the same below.
		press(LEFT_SOFT);
		assertEquals(0, GameScreen.playerGrid[3][3]);
		place(3, 3);
		press(Canvas.KEY_STAR);
		assertEquals(0, GameScreen.playerGrid[3][3]);
	}

	@Test
	public void exitPromptNoReturnsToTheBoardAndYesToTheMainMenu()
	{
		toMainMenu();
		openLevels();
		play();
		press(RIGHT_SOFT);
		assertEquals(GameMidlet.exitPromptScreen, top());
		press(RIGHT_SOFT);
		assertEquals(GameMidlet.playScreen, top());
		press(Canvas.KEY_POUND);
		assertEquals(GameMidlet.exitPromptScreen, top());
		press(LEFT_SOFT);
		waitFor(() -> top() == GameMidlet.mainMenuScreen);
		assertEquals(1, game.activeScreens.size());
	}

	@Test
	public void solvingTheLastLevelShowsTheResultAndOpensEveryLevel()
	{
		// With 24 levels passed saved before the menu is reached, the preview opens at 24, the
		// last.
		GameMidlet.storage.settings[2] = 24;
		GameMidlet.storage.save();
		toMainMenu();
		openLevels();
		assertEquals(24, GameScreen.levelNumber);
		play();
		// Level 25 is built by placing the 5x5 block from (1, 1) row by row, each row turning back.
		for (int y = 1; y <= 5; y++)
		{
			for (int i = 1; i <= 5; i++)
			{
				// Odd rows go left to right and even rows right to left, so the cursor moves one
				// step between placements; row 2 places x = 5 down to 1.
				place(y % 2 == 1 ? i : 6 - i, y);
			}
		}
		assertEquals(1, GameScreen.gameState);
		press(Canvas.KEY_NUM5);
		waitFor(() -> top() == GameMidlet.resultScreen);
		// gameState 4 marks the result after the last level; after it, RIGHT wraps from 24 to 0.
		assertEquals(4, GameScreen.gameState);
		press(Canvas.KEY_NUM5);
		waitFor(() -> top() == GameMidlet.mainMenuScreen);
		openLevels();
		assertEquals(24, GameScreen.levelNumber);
		pressAction(Canvas.RIGHT);
		assertEquals(0, GameScreen.levelNumber);
	}
}
