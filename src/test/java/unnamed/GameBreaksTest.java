/*
 * Drives the running game through key presses around breaks in play: pausing the MIDlet during a
 * time attack, answering the restart prompt both ways, and the buy screen's back and OK soft keys.
 * The SMS sent by OK is checked in the captured console output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameBreaksTest extends GameTest
{
	@Test
	public void pauseStopsTheTimeAttackClockUntilAKey() throws Exception
	{
		toMainMenu();
		openMode(1);
		skipIntro();
		// Minimising the emulator's window pauses the MIDlet; restoring it starts it again.
		MIDletBridge.getMIDletAccess(game).pauseApp();
		MIDletBridge.getMIDletAccess(game).startApp();
		assertEquals(GameMidlet.pauseScreen, top());
		// The clock must not move while the pause screen is on top; 2.5 seconds is about 25 frames
		// at the loop's 100 ms sleep.
		int seconds = GameScreen.seconds;
		Thread.sleep(2500);
		assertEquals(seconds, GameScreen.seconds);
		press(Canvas.KEY_NUM5);
		assertEquals(GameMidlet.playScreen, top());
		Thread.sleep(300);
		// After the key returns to the board, at most one second may have passed in the 300 ms.
		assertTrue(GameScreen.seconds >= seconds - 1);
	}

	@Test
	public void restartPromptNoKeepsTheGridAndYesReloadsTheLevel()
	{
		toMainMenu();
		openMode(0);
		pressAction(Canvas.FIRE);
		skipIntro();
		place(3, 3);
		press(Canvas.KEY_NUM0);
		assertEquals(GameMidlet.restartPromptScreen, top());
		press(RIGHT_SOFT);
		assertEquals(GameMidlet.playScreen, top());
		// Right soft answers no, so the tile placed at (3, 3) is still there; left soft then
		// reloads level 1 with an empty grid.
		assertEquals(1, GameScreen.playerGrid[3][3]);
		press(Canvas.KEY_NUM0);
		press(LEFT_SOFT);
		assertEquals(GameMidlet.playScreen, top());
		assertEquals(0, GameScreen.playerGrid[3][3]);
		assertEquals(1, GameScreen.levelNumber);
		assertEquals(1, GameScreen.board[2][2]);
	}

	@Test
	public void buyBackReturnsAndOkSendsTheCodeBySms()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Output is captured with autoflush so the test can look for the line sending prints; the
		// finally restores the real stream even when an assertion fails.
		System.setOut(new PrintStream(written, true));
		try
		{
			toMainMenu();
			select(7);
			pressAction(Canvas.FIRE);
			assertEquals(GameMidlet.buyScreen, top());
			assertEquals("TILES", GameMidlet.buyScreen.code);
			assertEquals("1234", GameMidlet.buyScreen.shortNumber);
			press(RIGHT_SOFT);
			assertEquals(GameMidlet.mainMenuScreen, top());
			// Back must not send anything.
			assertFalse(written.toString().contains("SMS to"));
			select(7);
			pressAction(Canvas.FIRE);
			press(LEFT_SOFT);
			assertEquals(GameMidlet.mainMenuScreen, top());
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(written.toString().contains("SMS to sms://1234: TILES"));
	}
}
