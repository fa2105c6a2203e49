/*
 * Checks start-up and the main menu by pressing keys in the emulator: the loading screen's sound
 * question, moving through the main and mode menus, the help and about pages' scrolling, high
 * scores shown over the menu, and the exit prompt. After the exit, the sound setting saved on
 * leaving is read back following a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest extends GameTest
{
	@Test
	public void startLoadsTheImagesAndSoundYesKeepsItOn()
	{
		// The setup waits only for loading to finish, so the loading screen is still on top,
		// asking about sound.
		assertEquals(GameMidlet.loadingScreen, top());
		for (int i = 0; i < GameMidlet.images.length; i++)
		{
			assertTrue(GameMidlet.images[i] != null);
		}
		assertEquals(14, GameMidlet.images[2].getHeight());
		// Left soft answers yes, which stores 1 in settings[0] and keeps the volume at its default
		// 60.
		press(LEFT_SOFT);
		waitFor(() -> top() == GameMidlet.mainMenuScreen);
		assertEquals(1, GameMidlet.storage.settings[0]);
		assertEquals(60, Settings.volume);
	}

	@Test
	public void soundNoTurnsItOff()
	{
		toMainMenu();
		assertEquals(0, GameMidlet.storage.settings[0]);
		assertEquals(0, Settings.volume);
	}

	@Test
	public void mainMenuMovesTogglesSoundAndOpensTheModeMenu()
	{
		toMainMenu();
		// Ids do not follow menu order: one right gives 6, and two lefts from there give 2.
		pressAction(Canvas.RIGHT);
		assertEquals(6, GameScreen.mainMenu.getSelectedId());
		pressAction(Canvas.LEFT);
		pressAction(Canvas.LEFT);
		assertEquals(2, GameScreen.mainMenu.getSelectedId());
		// Item 3 toggles sound on each FIRE; it was off after toMainMenu, so the first press turns
		// it on at 60 and the second off at 0.
		select(3);
		pressAction(Canvas.FIRE);
		assertEquals(1, GameMidlet.storage.settings[0]);
		assertEquals(60, Settings.volume);
		pressAction(Canvas.FIRE);
		assertEquals(0, GameMidlet.storage.settings[0]);
		assertEquals(0, Settings.volume);

		select(4);
		pressAction(Canvas.FIRE);
		// Play opens the mode menu with subScreen 18; DOWN selects id 9, two UPs wrap round to id
		// 1, and FIRE on it sets subScreen 16.
		assertEquals(18, GameScreen.subScreen);
		pressAction(Canvas.DOWN);
		assertEquals(9, GameScreen.modeMenu.getSelectedId());
		pressAction(Canvas.UP);
		pressAction(Canvas.UP);
		assertEquals(1, GameScreen.modeMenu.getSelectedId());
		pressAction(Canvas.FIRE);
		assertEquals(16, GameScreen.subScreen);
	}

	@Test
	public void helpScrollsWithinItsLinesAndAboutFitsItsPage()
	{
		toMainMenu();
		select(6);
		pressAction(Canvas.FIRE);
		GameScreen page = GameMidlet.pageScreen;
		assertEquals(page, top());
		// last is the highest offset that still fills the page; one DOWN more than needed checks
		// the offset stops there.
		int last = page.lines.length - page.visibleLines;
		assertTrue(last > 0);
		for (int i = 0; i <= last; i++)
		{
			pressAction(Canvas.DOWN);
		}
		assertEquals(last, page.scrollOffset);
		pressAction(Canvas.UP);
		assertEquals(last - 1, page.scrollOffset);
		press(RIGHT_SOFT);
		assertEquals(GameMidlet.mainMenuScreen, top());

		select(5);
		pressAction(Canvas.FIRE);
		assertEquals(page, top());
		// About's text fits its page, so DOWN leaves the offset at 0.
		assertTrue(page.lines.length <= page.visibleLines);
		pressAction(Canvas.DOWN);
		assertEquals(0, page.scrollOffset);
		press(RIGHT_SOFT);
		assertEquals(GameMidlet.mainMenuScreen, top());
	}

	@Test
	public void highScoresOpenOverTheMenuAndAnyKeyReturns()
	{
		toMainMenu();
		select(10);
		pressAction(Canvas.FIRE);
		assertEquals(GameMidlet.highScoresScreen, top());
		// High scores are pushed over the main menu rather than replacing it, so two screens are
		// active and any key pops back to one.
		assertEquals(2, game.activeScreens.size());
		press(Canvas.KEY_NUM5);
		assertEquals(GameMidlet.mainMenuScreen, top());
		assertEquals(1, game.activeScreens.size());
	}

	@Test
	public void exitNoReturnsAndYesSavesAndLeaves()
	{
		toMainMenu();
		select(3);
		pressAction(Canvas.FIRE);
		select(2);
		pressAction(Canvas.FIRE);
		assertEquals(GameMidlet.exitPromptScreen, top());
		press(RIGHT_SOFT);
		assertEquals(GameMidlet.mainMenuScreen, top());
		pressAction(Canvas.FIRE);
		press(LEFT_SOFT);
		// Yes leaves the MIDlet; the wait ends once the emulator no longer has this instance as
		// current.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);

		// The sound setting changed in the menu was saved on leaving.
		GameMidlet before = game;
		// restart starts a new instance in the same emulator and in-memory record store, so
		// settings[0] reading 1 can only come from the save on leaving.
		restart();
		assertNotSame(before, game);
		assertEquals(1, GameMidlet.storage.settings[0]);
	}
}
