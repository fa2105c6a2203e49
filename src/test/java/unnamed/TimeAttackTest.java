/*
 * Plays time attack through key presses: solving a board by reading its tiles, leftover seconds
 * added to the score, the next larger board, and time running out. It also covers leaving by the
 * exit prompt into the high-score table or name entry, whose stored name survives a restart.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TimeAttackTest extends GameTest
{
	/**
	 * Main menu, play, time attack, past the intro to the board.
	 */
	private void startTimeAttack()
	{
		toMainMenu();
		openMode(1);
		skipIntro();
	}

	/**
	 * Counts the non-empty cells of the 7 by 7 board, which is the number of tiles to place.
	 */
	private int tiles()
	{
		int count = 0;
		for (int x = 0; x < 7; x++)
		{
			for (int y = 0; y < 7; y++)
			{
				count += GameScreen.board[x][y] == 0 ? 0 : 1;
			}
		}
		return count;
	}

	/**
	 * Leaves the run by the exit prompt and goes on from its result screen.
	 */
	private void leaveToResult()
	{
		press(RIGHT_SOFT);
		press(LEFT_SOFT);
		waitFor(() -> top() == GameMidlet.resultScreen);
		press(Canvas.KEY_NUM5);
	}

	@Test
	public void solvingMovesToALargerBoardAndTimeUpShowsTheScore()
	{
		startTimeAttack();
		assertEquals(1, GameScreen.levelNumber);
		assertEquals(2, tiles());
		assertEquals(0, GameScreen.minutes);
		waitFor(() -> GameScreen.seconds < 30);

		// Two tiles: the first placed was stepped up to 2 by the second.
		for (int value = 2; value >= 1; value--)
		{
			// Each pass scans the whole board for one value, so every 2 is placed before any 1.
			for (int x = 0; x < 7; x++)
			{
				for (int y = 0; y < 7; y++)
				{
					if (GameScreen.board[x][y] == value)
					{
						place(x, y);
					}
				}
			}
		}
		assertEquals(1, GameScreen.gameState);
		// left is seconds plus score now; once the clock drains to 0 the score must equal it, so
		// 20 seconds left on a score of 5 ends at 25.
		int left = GameScreen.seconds + GameScreen.score;
		waitFor(() -> GameScreen.seconds == 0);
		assertEquals(left, GameScreen.score);
		press(Canvas.KEY_NUM5);
		waitFor(() -> top() == GameMidlet.levelIntroScreen);
		assertEquals(2, GameScreen.levelNumber);
		// Level 2 has three tiles and 40 seconds.
		assertEquals(3, tiles());
		assertEquals(40, GameScreen.seconds);

		press(Canvas.KEY_NUM5);
		waitFor(() -> top() == GameMidlet.playScreen);
		// Setting seconds to 1 makes the time run out within a second instead of 40; gameState
		// becomes 6 and the score stays at left.
		GameScreen.seconds = 1;
		waitFor(() -> GameScreen.gameState == 6);
		press(Canvas.KEY_NUM5);
		waitFor(() -> top() == GameMidlet.resultScreen);
		assertEquals(left, GameScreen.score);
	}

	@Test
	public void leavingByThePromptEndsTheRunAndAScoreBelowTheTableShowsIt()
	{
		for (int i = 0; i < 5; i++)
		{
			// Five scores of 10 fill the table, so the run's score of 0, left at once, falls below
			// every entry and goes straight to high scores.
			GameMidlet.storage.addScore(10, new byte[] {0});
		}
		startTimeAttack();
		leaveToResult();
		waitFor(() -> top() == GameMidlet.highScoresScreen);
		press(Canvas.KEY_NUM5);
		waitFor(() -> top() == GameMidlet.mainMenuScreen);
	}

	@Test
	public void nameEntryTypesDeletesAndStoresTheNameInTheTable()
	{
		// One score of 10 leaves empty places, so the run's score enters the table and name entry
		// opens.
		GameMidlet.storage.addScore(10, new byte[] {0});
		startTimeAttack();
		leaveToResult();
		waitFor(() -> top() == GameMidlet.nameEntryScreen);
		pressAction(Canvas.RIGHT);
		pressAction(Canvas.FIRE);
		pressAction(Canvas.DOWN);
		pressAction(Canvas.FIRE);
		assertEquals("БЛ", GameScreen.nameInput);
		press(LEFT_SOFT);
		assertEquals("Б", GameScreen.nameInput);
		// Ten more FIRE presses add only nine letters, so the name stops at ten letters.
		for (int i = 0; i < 10; i++)
		{
			pressAction(Canvas.FIRE);
		}
		assertEquals("БЛЛЛЛЛЛЛЛЛ", GameScreen.nameInput);
		press(RIGHT_SOFT);
		waitFor(() -> top() == GameMidlet.highScoresScreen);
		// The score of 0 goes below the 10 and ahead of the empty places.
		byte[] name = GameScreen.textToBytes("БЛЛЛЛЛЛЛЛЛ");
		assertArrayEquals(name, GameMidlet.storage.names[1]);
		assertEquals(10, GameMidlet.storage.scores[0]);
		press(Canvas.KEY_NUM5);
		waitFor(() -> top() == GameMidlet.mainMenuScreen);

		restart();
		// The name was saved with the table, so the new instance reads it back from the record
		// store.
		assertArrayEquals(name, GameMidlet.storage.names[1]);
	}
}
