package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless launcher, as a player would start it, and presses
 * keys through its canvas.
 */
public abstract class GameTest
{
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	GameMidlet game;

	@Before
	public void start()
	{
		// A new JVM starts with these; an earlier test may have changed them.
		Settings.volume = 60;
		GameScreen.nameInput = "";
		GameMidlet.app = null;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "game.jad",
			"unnamed.GameMidlet"});
		waitForStart();
	}

	@After
	public void stop()
	{
		game.destroyApp(true);
	}

	/**
	 * Leaves the game and starts it again in the same emulator, as its launcher's Start does.
	 */
	void restart()
	{
		game.destroyApp(true);
		GameMidlet.app = null;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitForStart();
	}

	private void waitForStart()
	{
		waitFor(() -> GameMidlet.app != null && GameMidlet.app.canvas != null);
		game = GameMidlet.app;
		waitFor(() -> GameMidlet.loadProgress / 10 > 100 && GameScreen.loadIndex > GameMidlet.images.length);
	}

	/**
	 * Starts the game and answers the sound question with "no".
	 */
	void toMainMenu()
	{
		press(RIGHT_SOFT);
		waitFor(() -> top() == GameMidlet.mainMenuScreen);
	}

	/**
	 * Moves right on the main menu until the item with this id is selected.
	 */
	void select(int id)
	{
		for (int i = 0; i < GameScreen.mainMenu.items.size() && GameScreen.mainMenu.getSelectedId() != id; i++)
		{
			pressAction(Canvas.RIGHT);
		}
		assertEquals(id, GameScreen.mainMenu.getSelectedId());
	}

	/**
	 * From the main menu: play, then the mode menu's item at index, 0 levels and 1 time attack.
	 */
	void openMode(int index)
	{
		select(4);
		pressAction(Canvas.FIRE);
		for (int i = 0; i < index; i++)
		{
			pressAction(Canvas.DOWN);
		}
		pressAction(Canvas.FIRE);
	}

	/**
	 * Goes past the level's intro to the board.
	 */
	void skipIntro()
	{
		assertEquals(GameMidlet.levelIntroScreen, top());
		press(Canvas.KEY_NUM5);
		waitFor(() -> top() == GameMidlet.playScreen);
	}

	void moveTo(int x, int y)
	{
		while (GameScreen.cursorX != x)
		{
			pressAction(GameScreen.cursorX < x ? Canvas.RIGHT : Canvas.LEFT);
		}
		while (GameScreen.cursorY != y)
		{
			pressAction(GameScreen.cursorY < y ? Canvas.DOWN : Canvas.UP);
		}
	}

	void place(int x, int y)
	{
		moveTo(x, y);
		pressAction(Canvas.FIRE);
	}

	/**
	 * The screen on top, or null while a screen hands over to the next.
	 */
	GameScreen top()
	{
		synchronized (game.activeScreens)
		{
			return game.activeScreens.isEmpty() ? null : (GameScreen) game.activeScreens.lastElement();
		}
	}

	int action(int gameAction)
	{
		return game.canvas.getKeyCode(gameAction);
	}

	/**
	 * Presses a key while the frame loop sleeps, as a screen that has just opened may still clear
	 * the keys in its frame, and waits for the frame that takes it to end.
	 */
	void press(int keyCode)
	{
		nextFrame();
		sleep(30);
		game.canvas.keyPressed(keyCode);
		waitFor(() -> game.keys == 0);
		nextFrame();
	}

	private static void nextFrame()
	{
		long frame = GameMidlet.currentTime;
		waitFor(() -> GameMidlet.currentTime != frame);
	}

	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	void pressAction(int gameAction)
	{
		press(action(gameAction));
	}

	interface Condition
	{
		boolean holds();
	}

	static void waitFor(Condition condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(10);
		}
	}
}
