/*
 * Runs every screen of a 7x7 tile puzzle game through one class: each instance holds a screenType
 * number, and enter, render, tick, handleInput and exit switch on it to pick that screen's setup,
 * drawing, timed update and key handling. Most state is static and shared by all instances, so one
 * screen raises a flag such as exitRequested, levelLost, restartRequested or levelDone and another
 * screen's tick acts on it. enter adds the instance to midlet.activeScreens and exit removes it;
 * when that list empties, midlet.state falls back to baseState. Placing a tile sets its cell to 1
 * and raises each non-empty orthogonal neighbour by one, wrapping 4 to 1, and a level is solved
 * when playerGrid equals board.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameScreen
{

	// COMMON
	private void markActive()
	{
		// Called at the end of enter, and by render when it finds the flag cleared, which happens
		// after exit.
		this.initialized = true;
	}

	// GLOBAL SCREEN TYPE
	public int screenType;


	// INITIALIZED
	public boolean initialized;


	// DRAWING TEXT
	public static PictureRenderer textRenderer;

	// MAIN
	public static GameMidlet midlet;
	public static int tick = 0;
	public boolean showingMenu = false;
	/**
	 * Set to -1 when the main menu is entered, 0 by startNormal and 1 by startTimeAttack; the
	 * message, result, intro and play screens branch on it.
	 */
	public static int mode = 0;
	/**
	 * Written to settings[3] when a mode-0 game is left through the message screen, and read back
	 * from settings[3] when a level is started from screen 15.
	 */
	public static int selectedLevel = 0;
	/**
	 * Offsets of the level banner that drawLevelIntro reveals; resetBoard puts them at 40 and 80.
	 */
	public static int bannerX;
	public static int bannerY;
	/**
	 * Banner reveal progress, raised by 50 per tick up to 700; progress / 100 indexes widthTable.
	 */
	public static int progress;
	/**
	 * Board cursor, kept in 0..6 on both axes by the key handling of screen 4.
	 */
	public static int cursorX = 0;
	public static int cursorY = 0;

	/**
	 * Wrapped text rows for the text page and the buy screen, filled by openTextPage or enter
	 * before the screen is drawn.
	 */
	public byte[][] lines = null;

	public static Graphics graphics;
	/**
	 * Wrapped text of the confirmation message, rebuilt on every entry to screen 6.
	 */
	public static byte[][] messageLines;
	/**
	 * One-based index of the next image to load on screen 16; image loadIndex goes into
	 * images[loadIndex - 1].
	 */
	public static int loadIndex;


	// BUY
	public String code;
	/**
	 * Read from the application properties on entry to screen 17; shortNumber becomes the SMS
	 * address and code its text.
	 */
	public String shortNumber;
	public String paymentText;

	// TIMERS
	public static long lastTime = 0;


	// MENU
	public static int subScreen = 0;


	// TEXT PAGE
	public static Image pageImage = null;
	/**
	 * Set when the page text must be redrawn into pageImage; drawPage clears it after redrawing.
	 */
	public static boolean needsRedraw = false;

	// MAIN MENU
	public static Menu mainMenu = null;
	public static Menu modeMenu = null;

	// HISCORE
	public static boolean dirty = false;

	// LEVELS
	public static int maxLevel = 0;
	
	/**
	 * Cell of the last placement as y * 7 + x, or -1 when there is nothing to undo.
	 */
	public static int lastPlacedCell;

	// NAME INPUT
	public static String nameInput = "";
	public static int keyX = 0;
	public static int keyY = 0;
	/**
	 * keyRows is rewritten by drawNameEntry to the row of the last alphabet character, and
	 * handleInput uses it as the lowest row the key cursor may reach, so it is valid only after
	 * one draw. keyCol is scratch for that same loop.
	 */
	public static int keyRows = 0;
	public static int keyCol = 0;

	// PAGE
	public int visibleLines;
	/**
	 * scrollStep is in hundredths of a pixel per line of scroll, scrollBase the offset used when
	 * the marker was last drawn.
	 */
	public int scrollStep;
	public int scrollBase;
	public int scrollOffset = 0;

	// GAME FLOW
	public static boolean exitRequested = false;
	public static boolean levelDone = false;
	public static boolean restartRequested = false;
	public static boolean confirmed = false;
	public static boolean finished = false;
	/**
	 * Raised by 25 on each tick and reset to 0 at 100, so it cycles 0, 25, 50, 75; tests against
	 * 50 and 75 make text blink on two or three of every four ticks.
	 */
	public static int blinkTimer = 0;
	/**
	 * Timestamp the time-attack countdown measures from; see updatePlay.
	 */
	public static long countdownBase = 0;

	// RUNTIME STATE
	public static int gameState = 0;

	// PLAY
	public static boolean levelLost = false;

	/**
	 * Clip widths of the banner reveal for progress / 100 from 0 to 7; the clip also adds 2 pixels
	 * per step, so step 3 gives 30 + 6 = 36.
	 */
	public static int[] widthTable =
		{
			7, 14, 21, 30, 37, 44, 51, 51, 0, 0, 0
		};

	// PLAY
	public static int animationLeft = 0;
	public static int levelNumber = 0;
	public static int minutes = 0;
	public static int seconds = 0;
	public static int score = 0;

	public static int placedCount = 0;
	/**
	 * board is the target layout, playerGrid the player's; both are indexed [x][y] with cell
	 * values 0 for empty and 1 to 4 for a tile.
	 */
	public static byte[][] board = null;
	public static byte[][] playerGrid = null;

	public GameScreen(int screenType)
	{
		this.screenType = screenType;
	}

	/**
	 * Resets the state this screen needs, adds the instance to activeScreens and marks it
	 * initialized. Callers usually enter the next screen before calling exit on the current one,
	 * so the list never empties in between and midlet.state is not reset.
	 */
	public final void enter()
	{
		lastTime = GameMidlet.currentTime;
		this.initialized = false;
		switch (screenType)
		{
			// The main menu is rebuilt on each entry; the numbers after each label are the ids
			// handleInput matches.
			case 0:
				tick = 0;
				subScreen = 16;
				mode = -1;
				mainMenu = new Menu();
				mainMenu.addItem(GameMidlet.texts[5], 4);
				mainMenu.addItem(GameMidlet.texts[6], 6);
				mainMenu.addItem(GameMidlet.texts[7], 10);
				mainMenu.addItem(GameMidlet.texts[8], 3);
				mainMenu.addItem(GameMidlet.texts[9], 5);
				mainMenu.addItem(GameMidlet.texts[26], 7);
				mainMenu.addItem(GameMidlet.texts[10], 2);
				modeMenu = new Menu();
				modeMenu.addItem(GameMidlet.texts[11], 4);
				modeMenu.addItem(GameMidlet.texts[12], 9);
				modeMenu.addItem(GameMidlet.texts[13], 1);
				GameMidlet.sound.play(0);
				showingMenu = false;
				exitRequested = false;
				break;
			case 1:
				if (pageImage == null)
				{
					// The offscreen page is as tall as the area below the header image and is kept
					// until the page screen is closed.
					pageImage = Image.createImage(150, 160 - GameMidlet.images[2].getHeight());
				}
				needsRedraw = true;
				break;
			case 4:
				lastPlacedCell = -1;
				GameMidlet.sound.stop(0);
				break;
			case 6:
				if (mode == 1)
				{
					lastTime = GameMidlet.currentTime;
				}
				// Mode 0 appends a second text before wrapping the message at 166 pixels.
				String msgText = GameMidlet.texts[16];
				if (mode == 0)
				{
					msgText += "\n" + GameMidlet.texts[36];
				}
				messageLines = textRenderer.wrapText(msgText, 166);
				break;
			case 9:
				blinkTimer = 0;
				gameState = 0;
				break;
			case 11:
				confirmed = false;
				break;
			case 12:
				finished = false;
				break;
			case 13:
				GameMidlet.storage.load();
				finished = false;
				break;
			case 14:
				dirty = false;
				break;
			// Shows the next level after the highest saved one: with settings[2] at 3, levelNumber
			// is 3 and level file 4 is loaded for the preview.
			case 15:
				GameMidlet.storage.load();
				maxLevel = GameMidlet.storage.settings[2];
				levelNumber = maxLevel;
				resetBoard();
				loadLevel(levelNumber + 1);
				break;
			case 16:
				GameMidlet.storage.load();
				maxLevel = GameMidlet.storage.settings[2];
				loadIndex = 1;
				break;
			case 17:
				// A failed property read is only printed; the prompt text below is still built
				// from whatever values were read.
				try
				{
					code = GameMidlet.app.getAppProperty("Code");
					shortNumber = GameMidlet.app.getAppProperty("Short-Number");
					paymentText = GameMidlet.app.getAppProperty("Payment-Text");
				}
				catch (Exception e)
				{
					System.out.println("from JAD " + e);
				}
				String text = "Хочешь заказать полную версию игры?" + "\n\n"
					+ "Отправь СМС с кодом " + code + '\n' + "на номер " + shortNumber + "." + '\n' + '\n' + paymentText;
				// Wraps the prompt, which embeds the code, the number and the payment text, at 140
				// pixels.
				this.lines = textRenderer.wrapText(text, 140);
				break;
		}
		// The contains check keeps a re-entered screen from being listed twice.
		if (!midlet.activeScreens.contains(this))
		{
			midlet.activeScreens.addElement(this);
		}
		this.markActive();
	}

	/**
	 * Removes this screen from activeScreens and, when no screen is left, restores the midlet's
	 * base state.
	 */
	private void exit()
	{
		switch (screenType)
		{
			case 16:
				GameMidlet.splashImage = null;
				break;
			case 6:
			case 12:
				// Moves the countdown start forward by the time screens 6 and 12 were shown, so
				// that time is not counted: entered at 5000, left at 8000, a countdownBase of 2000
				// becomes 5000.
				countdownBase = countdownBase + GameMidlet.currentTime - lastTime;
				break;
		}
		midlet.activeScreens.removeElement(this);
		initialized = false;
		if (midlet.activeScreens.size() == 0)
		{
			midlet.state = midlet.baseState;
		}
		System.gc();
	}

	/**
	 * A screen whose initialized flag was cleared skips one frame: the first call marks it active
	 * and returns without drawing.
	 */
	public final void render()
	{
		if (!initialized)
		{
			markActive();
			return;
		}
		draw();
		return;
	}

	private void draw()
	{
		// Screen types without a case here draw nothing.
		switch (screenType)
		{
			case 0:
				drawMainMenu();
				break;
			case 1:
				drawPage();
				break;
			case 4:
				drawBoard();
				break;
			case 6:
				drawMessage();
				break;
			case 9:
				drawLevelIntro();
				break;
			case 10:
				drawPrompt();
				break;
			case 11:
				drawResult();
				break;
			case 12:
				drawPause();
				break;
			case 13:
				drawScores();
				break;
			case 14:
				drawNameEntry();
				break;
			case 15:
				drawLevelStart();
				break;
			case 16:
				drawLoading();
				break;
			case 17:
				drawBuy();
				break;
		}
	}


	private static void drawResult()
	{
		graphics.setColor(32, 38, 48);
		graphics.setClip(0, 0, 176, 220);
		graphics.fillRect(0, 0, 176, 15);
		drawWindow(graphics, "v " + midlet.version, 0, 0, 175, 209, true);
		// gameState 4, set when a level file cannot be loaded, selects a different image layout
		// from a lost run.
		if (gameState == 4)
		{
			graphics.drawImage(GameMidlet.images[16], 113, 20, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(GameMidlet.images[19], 113, 40, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(GameMidlet.images[17], 0, 209, Graphics.LEFT | Graphics.BOTTOM);
		}
		else
		{
			graphics.drawImage(GameMidlet.images[16], 5, 20, Graphics.LEFT | Graphics.TOP);
			graphics.drawImage(GameMidlet.images[18], 176, 209, Graphics.RIGHT | Graphics.BOTTOM);
		}

		if (mode == 1)
		{
			drawOutlinedText(GameMidlet.texts[14] + score, 60, 35, 16777215,
				4608873);
		}
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(11193087);
		textRenderer.drawString(GameMidlet.texts[15], 88, 213, Graphics.HCENTER | Graphics.BASELINE);
	}

	private static void drawMessage()
	{
		drawWindow(graphics, GameMidlet.texts[10], 0, 0, 175, 209, true);
		graphics.setColor(11193087);
		// Centres the message on y 110 assuming 10 pixels per line: four lines start at 110 - 20 =
		// 90.
		textRenderer.drawLines(messageLines, 88, 110 - (messageLines.length * 10 / 2), 100, 0,
			Graphics.HCENTER | Graphics.TOP, true);
		textRenderer.drawString(GameMidlet.texts[18], 172, 213, Graphics.RIGHT | Graphics.BASELINE);
		textRenderer.drawString(GameMidlet.texts[17], 4, 213, Graphics.LEFT | Graphics.BASELINE);
	}

	private static void drawPrompt()
	{
		drawWindow(graphics, GameMidlet.texts[19], 0, 0, 175, 209, true);
		graphics.setColor(11193087);
		textRenderer.drawString(GameMidlet.texts[20], 88, 110, Graphics.HCENTER | Graphics.TOP);
		textRenderer.drawString(GameMidlet.texts[18], 172, 213, Graphics.RIGHT | Graphics.BASELINE);
		textRenderer.drawString(GameMidlet.texts[17], 4, 213, Graphics.LEFT | Graphics.BASELINE);
	}

	/**
	 * Runs on every tick of the name-entry screen and leaves for the high-score table once a score
	 * has been stored.
	 */
	private void commit()
	{
		if (dirty)
		{
			midlet.resetKeys();
			GameMidlet.highScoresScreen.enter();
			this.exit();
			return;
		}
	}

	private static void drawNameEntry()
	{
		drawWindow(graphics, GameMidlet.texts[17], 0, 0, 175, 209, true);
		graphics.drawImage(GameMidlet.images[15], 88, 33, Graphics.HCENTER | Graphics.TOP);

		drawNumber(graphics, score, 88, 50, 1);
		graphics.setColor(11193087);
		// Lays the alphabet out ten per row in 11-pixel cells from (33, 96); for a 36-character
		// alphabet the last index 35 leaves keyRows at 3 and keyCol at 5.
		for (int i = 0; i < GameMidlet.texts[4].length(); ++i)
		{
			keyRows = i / 10;
			keyCol = i - keyRows * 10;
			textRenderer.drawString(GameMidlet.texts[4].substring(i, i + 1), 33 + keyCol * 11, 96 + keyRows * 11, 0);
		}
		textRenderer.drawString(GameMidlet.texts[21], 172, 213, Graphics.RIGHT | Graphics.BASELINE);
		textRenderer.drawString(GameMidlet.texts[22], 4, 213, Graphics.LEFT | Graphics.BASELINE);
		graphics.setColor(16777215);
		textRenderer.drawString(GameMidlet.texts[23], 88, 72, Graphics.HCENTER | Graphics.BASELINE);
		// The selection box starts 3 pixels up and left of the character cell.
		graphics.drawRect(33 + keyX * 11 - 3, 96 + keyY * 11 - 3, 10, 10);
		if (blinkTimer < 50)
		{
			// The trailing dash is shown on the first two of every four ticks, giving a blinking
			// cursor.
			textRenderer.drawString(nameInput + "-", 64, 180, Graphics.LEFT | Graphics.BASELINE);
		}
		else
		{
			textRenderer.drawString(nameInput, 64, 180, Graphics.LEFT | Graphics.BASELINE);
		}
	}

	private static void drawScores()
	{
		drawWindow(graphics, GameMidlet.texts[7], 0, 0, 175, 209, true);
		graphics.drawImage(GameMidlet.images[22], 88, 40, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(11193087);
		// Five entries, 20 pixels apart; names are stored as alphabet indices and turned back into
		// text here.
		for (int i = 0; i < 5; ++i)
		{
			textRenderer.drawString(bytesToText(GameMidlet.storage.names[i]), 45, 80 + i * 20, 0);
			textRenderer.drawString("" + GameMidlet.storage.scores[i], 136,
				80 + i * 20, Graphics.RIGHT | Graphics.TOP);
		}
		textRenderer.drawString(GameMidlet.texts[15], 88, 213, Graphics.HCENTER | Graphics.BASELINE);
	}

	private static void drawMainMenu()
	{
		// MAIN MENU
		switch (subScreen)
		{
			// Subscreens 16, 17 and 18 share the background fill; 17 draws nothing more.
			case 17:
			case 18:
			case 16:
				graphics.setClip(0, 0, 176, 220);
			    graphics.setColor(32, 38, 48);
			    graphics.fillRect(0, 0, 176, 220);
				if (subScreen == 16)
				{
					drawWindow(graphics, "v " + midlet.version, 0, 0, 175, 209, true);
					graphics.drawImage(GameMidlet.images[1], 88, 17, Graphics.HCENTER | Graphics.TOP);
					graphics.drawImage(GameMidlet.images[0], 88, 120, Graphics.HCENTER | Graphics.VCENTER);
			        Menu.MenuItem item = (Menu.MenuItem)mainMenu.items.elementAt(mainMenu.selectedIndex);
					// Moving the arrows one space in or out on alternate half-cycles makes the
					// selected label pulse.
					if (blinkTimer < 50)
					{
						drawOutlinedText("<  " + item.getLabel() + "  >", 88, 197, 16777215,
							4608873);
					}
					else
					{
			            drawOutlinedText(" < " + item.getLabel() + " > ", 88, 197, 16777215,
			                4608873);
			        }
			        graphics.setColor(11193087);
			        textRenderer.drawString("(c)2008 SAMPLE STUDIO", 88, 213, Graphics.HCENTER | Graphics.BASELINE);
			        return;
			    }
			    if (subScreen == 18)
			    {
					drawWindow(graphics, "v " + midlet.version, 0, 0, 175, 209, true);
					graphics.drawImage(GameMidlet.images[1], 88, 17, Graphics.HCENTER | Graphics.TOP);
					modeMenu.draw(graphics, 88, 70, Graphics.HCENTER | Graphics.TOP);
					graphics.setColor(11193087);
					textRenderer.drawString("(c)2008 SAMPLE STUDIO", 88, 213, Graphics.HCENTER | Graphics.BASELINE);
				}
				return;
			default:
		}
	}

	/**
	 * Draws the text at the eight one-pixel offsets around (x, y) in the outline colour, then once
	 * on top in the normal colour, giving a one-pixel halo.
	 */
	public static void drawOutlinedText(String text, int x, int y, int normalColor, int outlineColor)
	{
		graphics.setColor(outlineColor);
		textRenderer.drawString(text, x - 1, y, Graphics.HCENTER | Graphics.TOP);
		textRenderer.drawString(text, x + 1, y, Graphics.HCENTER | Graphics.TOP);
		textRenderer.drawString(text, x, y + 1, Graphics.HCENTER | Graphics.TOP);
		textRenderer.drawString(text, x, y - 1, Graphics.HCENTER | Graphics.TOP);
		textRenderer.drawString(text, x - 1, y - 1, Graphics.HCENTER | Graphics.TOP);
		textRenderer.drawString(text, x + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
		textRenderer.drawString(text, x - 1, y + 1, Graphics.HCENTER | Graphics.TOP);
		textRenderer.drawString(text, x + 1, y - 1, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(normalColor);
		textRenderer.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Draws the header image with the title, then a filled body below it covered by an 11-pixel
	 * grid centred in it, and with buttons a 10-pixel bar under the body. With width 175 the grid
	 * has 175 / 11 - 1 = 14 columns, starts at x + (175 - 154) / 2 = x + 10 and draws 15 vertical
	 * lines.
	 */
	private static void drawWindow(Graphics g2, String title, int x, int y,
	                               int width, int height, boolean buttons)
	{
		g2.drawImage(GameMidlet.images[2], x, y, 0);
		g2.setColor(11193087);
		textRenderer.drawString(title, x + 4, y + 2, 0);

		// The header height is taken off the body so title and body together fill the given
		// height.
		y += GameMidlet.images[2].getHeight();
		height -= GameMidlet.images[2].getHeight();

		g2.setColor(2699582);
		g2.fillRect(x, y, width, height);
		g2.setColor(4608873);
		g2.drawRect(x, y, width, height);
		g2.setColor(2963012);
		int columns = width / 11 - 1;
		int lineX = x + (width - columns * 11) / 2;
		for (int i = 0; i < columns + 1; ++i)
		{
			g2.drawLine(lineX + i * 11, y + 1, lineX + i * 11, y + height - 1);
		}
		int rows = height / 11 - 1;
		int lineY = y + (height - rows * 11) / 2;
		for (int i = 0; i < rows + 1; ++i)
		{
			g2.drawLine(x + 1, lineY + i * 11, x + width - 1, lineY + i
			    * 11);
		}

		if (buttons)
		{
			g2.setColor(4608873);
			g2.drawRect(x, y + height, width, 10);
			g2.drawLine(x, y + height + 2, x + width, y + height + 2);
			g2.setColor(3357771);
			g2.fillRect(x + 1, y + height + 3, width - 1, 7);
			g2.setColor(2699582);
			g2.drawLine(x, y + height + 1, x + width, y + height + 1);
		}
	}

	/**
	 * Wraps text at 130 pixels into the page screen's lines, rewinds the scroll and enters that
	 * screen; entering it sets needsRedraw.
	 */
	private static void openTextPage(String header, String text)
	{
		GameMidlet.pageScreen.lines = textRenderer.wrapText(text, 130);
		GameMidlet.pageScreen.scrollOffset = 0;
		GameMidlet.pageScreen.enter();
	}

	private void drawPage()
	{
		drawWindow(graphics, "v " + midlet.version, 0, 0, 175, 209, true);
		graphics.drawImage(GameMidlet.images[1], 88, 17, Graphics.HCENTER | Graphics.TOP);

		// The scrolled text is drawn into pageImage only when needsRedraw is set; other frames
		// reuse the image.
		if (needsRedraw)
		{
			needsRedraw = false;
			Graphics pageGraphics = pageImage.getGraphics();
			// Placing the window above and left of the image leaves the header outside it, so only
			// the grid body shows behind the text.
			drawWindow(pageGraphics, "", -1, -GameMidlet.images[2].getHeight() - 1, 151, 161, true);
			// The shared renderer is pointed at the offscreen graphics for this block and pointed
			// back at the screen afterwards; skipping the restore would send later screen text
			// into pageImage.
			PictureRenderer.setGraphics(pageGraphics);
			textRenderer.style = Font.STYLE_ITALIC;
			pageGraphics.setColor(11193087);
			textRenderer.drawLines(lines, 5, 8, 130, -scrollOffset * textRenderer.getLineHeight(), 0, false);

			visibleLines = 130 / textRenderer.getLineHeight() + 1;
			if (lines.length > visibleLines)
			{
				// The marker travels 110 pixels over the full scroll range: with 20 lines and 12
				// visible, scrollStep is 11000 / 8 = 1375, and at offset 8 the marker sits 8 *
				// 1375 / 100 = 110 pixels down, at y 135.
				scrollStep = 11000 / (lines.length - visibleLines);
				scrollBase = scrollOffset;
				pageGraphics.setClip(0, 0, 176, 220);
				pageGraphics.setColor(16777215);
				pageGraphics.drawLine(140, 25, 140, 135);
				pageGraphics.setColor(11193087);
				pageGraphics.fillRect(138, 25 + scrollBase * scrollStep
				    / 100, 5, 3);
			}
			PictureRenderer.setGraphics(graphics);
		}
		graphics.drawImage(pageImage, 13,
		    40 + GameMidlet.images[2].getHeight() + 2, 0);
		graphics.setColor(11193087);
		textRenderer.drawString(GameMidlet.texts[13], 172, 213, Graphics.RIGHT | Graphics.BASELINE);
	}

	/**
	 * Called on each timer step; besides the blink counter it runs the screen's own update, for
	 * screens 12 and 13 acting on the finished flag set by handleInput.
	 */
	public final void tick()
	{
		blinkTimer += 25;
		if(blinkTimer >= 100)
		{
		  blinkTimer = 0;
		}
		switch (screenType)
		{
			case 0:
				updateMainMenu();
				break;
			case 4:
				updatePlay();
				break;
			case 9:
				updateProgress();
				break;
			case 11:
				checkConfirm();
				break;
			case 12:
				if (finished)
				{
					this.exit();
					midlet.resetKeys();
				}
				break;
			case 13:
				if (finished)
				{
					GameMidlet.mainMenuScreen.enter();
					this.exit();
					midlet.resetKeys();
				}
				break;
			case 14:
				commit();
				break;
		}
	}

	/**
	 * Leaves the result screen once a key has been pressed. In mode 1 a score at least equal to
	 * the fifth stored score goes to name entry, any other to the high-score table.
	 */
	private void checkConfirm()
	{
		if (confirmed && mode == 0)
		{
			GameMidlet.mainMenuScreen.enter();
			this.exit();
			midlet.resetKeys();
		}

		if (confirmed && mode == 1)
		{
			if (score >= GameMidlet.storage.scores[4])
			{
				GameMidlet.nameEntryScreen.enter();
				this.exit();
				midlet.resetKeys();
				return;
			}
			GameMidlet.highScoresScreen.enter();
			this.exit();
			midlet.resetKeys();
		}
	}

	/**
	 * Bit 2 returns to the main menu; bit 1 sends the SMS first and then returns.
	 */
	private void handleSmsChoice()
	{
		if ((2 & midlet.keys) != 0)
		{
			GameMidlet.mainMenuScreen.enter();
			this.exit();
		}
		if ((1 & midlet.keys) != 0)
		{
			sendSms();
			GameMidlet.mainMenuScreen.enter();
			this.exit();
		}
	}

	/**
	 * Reacts to the key bits in midlet.keys for this screen type; the keys are reset at the end,
	 * so each press is handled once.
	 */
	public final void handleInput()
	{
		switch (screenType)
		{
			case 0:
				switch (subScreen)
				{
					case 18:
						if ((4 & midlet.keys) != 0)
						{
							// The mode list's ids 4, 9 and 1 go to level select, time attack and
							// back to the main list.
							switch (modeMenu.getSelectedId())
							{
								case 1:
									subScreen = 16;
								    break;
								case 4:
					                GameMidlet.levelSelectScreen.enter();
					                this.exit();
									midlet.resetKeys();
									break;
								case 8:
									GameMidlet.playScreen.enter();
									this.exit();
									midlet.resetKeys();
								    break;
								case 9:
									startTimeAttack();
									GameMidlet.levelIntroScreen.enter();
									this.exit();
									midlet.resetKeys();
					                break;
					        }
					    }
					    if ((8 & midlet.keys) != 0)
					    {
					        modeMenu.selectPrevious();
					    }
					    if ((0x10 & midlet.keys) != 0)
					    {
					        modeMenu.selectNext();
					    }
					    break;
					case 16:
						if ((4 & midlet.keys) != 0)
						{
							switch (mainMenu.getSelectedId())
							{
								case 2:
								    GameMidlet.exitPromptScreen.enter();
								    break;
								case 3:
									// settings[0] and the volume are toggled together in memory
									// here; nothing is saved at this point.
									if (GameMidlet.storage.settings[0] == 0)
									{
										GameMidlet.storage.settings[0] =
											1;
										Settings.volume = 60;
									}
									else
									{
										GameMidlet.storage.settings[0] =
											0;
										Settings.volume = 0;
									}
									break;
								case 4:
			                        subScreen = 18;
			                        break;
								case 5:
									openTextPage(GameMidlet.texts[2], GameMidlet.texts[3]);
									break;
								case 6:
									openTextPage(GameMidlet.texts[0], GameMidlet.texts[1]);
									break;
								case 10:
									// Screens opened from the main list without calling exit leave
									// the menu in activeScreens beneath them.
									GameMidlet.highScoresScreen.enter();
	
									break;
								case 7:
									GameMidlet.buyScreen.enter();
									break;
							}
						}
						if ((0x20 & midlet.keys) != 0)
						{
							mainMenu.selectPrevious();
					    }
					    if ((0x40 & midlet.keys) != 0)
					    {
					        mainMenu.selectNext();
					    }
					    break;
				}
				midlet.resetKeys();
				return;
			case 1:
				if ((2 & midlet.keys) != 0 || (0x100 & midlet.keys) != 0) // previous
				{
					pageImage = null;
					this.exit();
				}
				// Scrolling only applies when the text is longer than the page; needsRedraw is set
				// only when the offset really changed.
				if (visibleLines < lines.length)
				{
					if ((0x10 & midlet.keys) != 0) // scroll down
					{
						scrollOffset++;
						if (scrollOffset + visibleLines > lines.length)
						{
							scrollOffset = lines.length - visibleLines;
						}
						else
						{
							needsRedraw = true;
						}
					}
					if ((8 & midlet.keys) != 0) // scroll up
					{
						scrollOffset--;
						if (scrollOffset < 0)
						{
							scrollOffset = 0;
						}
						else
						{
							needsRedraw = true;
						}
					}
				}
				break;
			case 4:
				// Undo of the last placed tile: clears it and steps each non-empty neighbour back
				// by one, turning 1 into 4, the reverse of placeMark. lastPlacedCell goes to -1 so
				// the same placement cannot be undone twice.
				if((midlet.keys & 0x40000) != 0 && lastPlacedCell != -1)
				{
					int j = lastPlacedCell % 7;
					int i = lastPlacedCell / 7;
					lastPlacedCell = -1;
					playerGrid[j][i] = 0;
					if(j + 1 < 7)
					{
						if(playerGrid[j + 1][i] > 1)
							playerGrid[j + 1][i]--;
						else
						if(playerGrid[j + 1][i] == 1)
							playerGrid[j + 1][i] = 4;
					}
					if(j - 1 >= 0)
					{
						if(playerGrid[j - 1][i] > 1)
							playerGrid[j - 1][i]--;
						else
						if(playerGrid[j - 1][i] == 1)
							playerGrid[j - 1][i] = 4;
					}
					if(i + 1 < 7)
					{
						if(playerGrid[j][i + 1] > 1)
							playerGrid[j][i + 1]--;
						else
						if(playerGrid[j][i + 1] == 1)
							playerGrid[j][i + 1] = 4;
					}
					if(i - 1 >= 0)
					{
						if(playerGrid[j][i - 1] > 1)
							playerGrid[j][i - 1]--;
						else
						if(playerGrid[j][i - 1] == 1)
							playerGrid[j][i - 1] = 4;
					}
				}
				// After a solve any key moves gameState to 2, and after time-up any key ends the
				// run; both return before the cursor keys are read.
				if (midlet.keys != 0)
				{
					if (gameState == 1)
					{
						gameState = 2;
						return;
					}
					if (gameState == 6)
					{
						levelLost = true;
						return;
					}
				}
				if ((0x20 & midlet.keys) != 0) // left
				{
					cursorX = cursorX - 1;
					if (cursorX < 0)
					{
						cursorX = 0;
					}
				}
				if ((0x40 & midlet.keys) != 0) // right
				{
					cursorX = cursorX + 1;
					// The cursor is held at column 6, the last of the seven.
					if (cursorX == 7)
					{
						cursorX = 6;
					}
				}
				if ((8 & midlet.keys) != 0) // up
				{
					cursorY = cursorY - 1;
					if (cursorY < 0)
					{
						cursorY = 0;
					}
				}
				if ((0x10 & midlet.keys) != 0) // down
				{
					cursorY = cursorY + 1;
					if (cursorY == 7)
					{
						cursorY = 6;
					}
				}
				if ((1 & midlet.keys) != 0 || (0x80 & midlet.keys) != 0) // reset
				{
					// Clearing the grid is allowed only while the level is unsolved, and drops any
					// undo.
					if (gameState == 0)
					{
						playerGrid = new byte[7][7];
						lastPlacedCell = -1;
					}
				}
				if ((2 & midlet.keys) != 0 || (0x100 & midlet.keys) != 0) // prompt
				{
					GameMidlet.exitPromptScreen.enter();
				}
				if ((0x200 & midlet.keys) != 0 && gameState == 0) // restart prompt
				{
					GameMidlet.restartPromptScreen.enter();
				}
				if ((4 & midlet.keys) != 0) // place
				{
					placeMark();
				}
				break;
			case 6:
				// Yes stores the level and leaves for the menu in mode 0, ends the run in mode 1
				// and requests application exit from the main menu.
				if ((1 & midlet.keys) != 0 || (0x80 & midlet.keys) != 0) // yes
				{
					if (mode == 0)
					{
						// exitRequested is picked up by the game screen's updatePlay, which
						// returns to the main menu; with mode -1 updateMainMenu picks it up, saves
						// and closes the application. In time attack, yes ends the run through
						// levelLost.
						exitRequested = true;
						GameMidlet.storage.settings[3] = (byte) selectedLevel;
						GameMidlet.storage.save();
					}
					else if (mode == 1)
					{
						levelLost = true;
					}
					else if (mode == -1)
					{
						exitRequested = true;
					}
					this.exit();
				}
				if ((2 & midlet.keys) != 0 || (0x100 & midlet.keys) != 0) // no
				{
					this.exit();
				}
				break;
			case 9:
				// Any key ends the intro; updateProgress sees levelDone on its next tick.
				if (midlet.keys != 0)
				{
					levelDone = true;
				}
				break;
			case 10:
				if ((1 & midlet.keys) != 0 || (0x80 & midlet.keys) != 0) // yes
				{
					restartRequested = true;
					this.exit();
				}
				if ((2 & midlet.keys) != 0 || (0x100 & midlet.keys) != 0) // no
				{
					restartRequested = false;
					this.exit();
				}
				break;
			case 11:
				if (midlet.keys != 0)
				{
					confirmed = true;
				}
				break;
			case 12:
				if (midlet.keys != 0)
				{
					finished = true;
				}
				break;
			case 13:
				if (midlet.keys != 0)
				{
					finished = true;
				}
				break;
			case 14:
			{
				int newX = keyX;
				int newY = keyY;
				if ((8 & midlet.keys) != 0) // up
				{
					newY--;
					midlet.resetKeys();
				}
				if ((0x10 & midlet.keys) != 0) // down
				{
					newY++;
					midlet.resetKeys();
				}
				if ((0x20 & midlet.keys) != 0) // left
				{
					newX--;
					midlet.resetKeys();
				}
				if ((0x40 & midlet.keys) != 0) // right
				{
					newX++;
					midlet.resetKeys();
				}
				// Moves are kept when the new cell stays in the ten columns and rows 0..keyRows; a
				// move off the grid is dropped.
				if (newX >= 0 && newX < 10 && newY >= 0 && newY <= keyRows)
				{
					keyX = newX;
					keyY = newY;
				}
				if ((4 & midlet.keys) != 0) // place
				{
					appendChar();
				}
				if ((1 & midlet.keys) != 0 || (0x80 & midlet.keys) != 0) // delete last character
				{
					if (nameInput.length() > 0)
					{
						nameInput = nameInput.substring(0, nameInput.length() - 1);
					}
				}
				if ((2 & midlet.keys) != 0 || (0x100 & midlet.keys) != 0) // store score
				{
					// An empty name is stored as a single space.
					if (nameInput.length() == 0)
					{
						nameInput = " ";
					}
					// The score is stored once here; commit leaves for the high-score screen on
					// the next tick.
					GameMidlet.storage.addScore(score, textToBytes(nameInput));
					dirty = true;
				}
				break;
			}
			case 15:
				if ((2 & midlet.keys) != 0 || (0x100 & midlet.keys) != 0) // no
				{
					GameMidlet.mainMenuScreen.enter();
					subScreen = 18;
					this.exit();
					midlet.resetKeys();
				}
				if ((1 & midlet.keys) != 0 || (4 & midlet.keys) != 0 || (0x80 & midlet.keys) != 0) // yes
				{
					// startNormal raises levelNumber by one and loads that level, the same file
					// that was previewed.
					startNormal();
					selectedLevel = GameMidlet.storage.settings[3];
					GameMidlet.levelIntroScreen.enter();
					this.exit();
					midlet.resetKeys();
				}
				// Left and right step through levels 0..maxLevel with wrap-around and reload the
				// preview: with maxLevel 3, left from 0 goes to 3 and shows level file 4.
				if ((0x20 & midlet.keys) != 0)
				{
					levelNumber--;
					if (levelNumber < 0)
					{
						levelNumber = maxLevel;
					}
					loadLevel(levelNumber + 1);
					midlet.resetKeys();
				}
				if ((0x40 & midlet.keys) != 0)
				{
					levelNumber++;
					if (levelNumber > maxLevel)
					{
						levelNumber = 0;
					}
					loadLevel(levelNumber + 1);
					midlet.resetKeys();
				}
				break;
			case 16:
				// One image is loaded per call, so loading spreads across input cycles; the sound
				// question below is handled only after the last image.
				if (loadIndex <= GameMidlet.images.length)
				{
					byte[] data = GameMidlet.resourcePack.load(loadIndex, "/res.pack", (byte) 83);
					GameMidlet.images[loadIndex - 1] = Image.createImage(data, 0, data.length);
					// Progress runs in thousandths: with 23 images step is 1000 / 22 = 45, so
					// after the first image progress is 90 and after the last it is 45 * 24 =
					// 1080, past the 1009 at which drawLoading switches to the question.
					int step = 1000 / (GameMidlet.images.length - 1);
					++loadIndex;
					GameMidlet.loadProgress = step * loadIndex;
					break;
				}
				if ((2 & midlet.keys) != 0 || (0x100 & midlet.keys) != 0) // no
				{
					GameMidlet.storage.settings[0] = 0;
					GameMidlet.storage.save();
					Settings.volume = 0;
					GameMidlet.mainMenuScreen.enter();
					this.exit();
					midlet.resetKeys();
				}
				if ((1 & midlet.keys) != 0 || (0x80 & midlet.keys) != 0) // yes
				{
					GameMidlet.storage.settings[0] = 1;
					GameMidlet.storage.save();
			        GameMidlet.mainMenuScreen.enter();
			        this.exit();
			        midlet.resetKeys();
			    }
			    break;
			case 17:
			    this.handleSmsChoice();
				break;
		}
		midlet.resetKeys();
	}


	/**
	 * Handles in order: leaving to the menu, restarting the level, ending a lost run, the
	 * countdown, advancing from a solved board and moving leftover time into the score.
	 */
	private void updatePlay()
	{
		if (exitRequested)
		{
			exitRequested = false;
			this.exit();
			GameMidlet.mainMenuScreen.enter();
			return;
		}

		if (restartRequested)
		{
			// levelNumber is lowered first because nextLevel raises it again, so the same level
			// number is built afresh.
			GameMidlet.sound.play(3);
			levelNumber--;
			nextLevel();
			return;
		}

		// Mode 0 overwrites the saved entries settings[3] and settings[2] before saving.
		if (levelLost)
		{
			if (mode == 0)
			{
				GameMidlet.storage.settings[3] = 0;
				GameMidlet.storage.settings[2] = 24;
				GameMidlet.storage.save();
			}
			GameMidlet.resultScreen.enter();
			this.exit();
			midlet.resetKeys();
			return;
		}
		// countdownBase is the timestamp the countdown measures from; each elapsed second moves
		// it forward by 1000 ms. Screens 6 and 12 add their own display time to it in exit(), so
		// time spent there is not counted against the player.
		if (mode == 1 && gameState == 0 && GameMidlet.currentTime - countdownBase > 1000)
		{
			seconds--;
			countdownBase += 1000;
			if (seconds == -1)
			{
				seconds = 59;
				// The timer runs as minutes and seconds; when minutes would drop below zero the
				// clock stops at 0:00 and gameState 6 marks time-up.
				minutes--;
				if (minutes == -1)
				{
					minutes = 0;
					seconds = 0;
					gameState = 6;
					GameMidlet.sound.play(3);
				}
			}
		}

		if (gameState == 2)
		{
			// Adds whatever time is still left when the player advances to the score.
			if (mode == 1)
			{
				score += minutes * 60 + seconds;
			}
			nextLevel();
			// If the next level file fails to load, gameState is 4 and levelLost is set, so the
			// intro is skipped and the next tick goes to the result screen.
			if (gameState != 4)
			{
				GameMidlet.levelIntroScreen.enter();
				this.exit();
			}
			midlet.resetKeys();
		}

		// On a solved board the remaining time drains one second per tick into the score: 0:03
		// left gives three more points and ends at 0:00.
		if (gameState == 1)
		{
			if (seconds > 0 || minutes > 0)
			{
				seconds--;
				score++;
				if (seconds < 0)
				{
					minutes--;
					seconds = 59;
					if (minutes < 0)
					{
						minutes = 0;
						seconds = 0;
					}
				}
			}
		}
	}

	/**
	 * Counts tick through 0..10 and, once an exit was confirmed, saves storage and destroys the
	 * application.
	 */
	private static void updateMainMenu()
	{
		tick++;
		if (tick > 10)
		{
			tick = 0;
		}
		if (exitRequested)
		{
			GameMidlet.storage.save();
			GameMidlet.app.destroyApp(true);
		}
	}

	/**
	 * Does nothing on an occupied cell or after the level is solved. Otherwise records the cell
	 * for undo, sets it to 1, raises each non-empty neighbour inside the grid by one with 4
	 * wrapping to 1 and leaves empty ones at 0, then checks for a solve.
	 */
	private void placeMark()
	{
		if (playerGrid[cursorX][cursorY] != 0)
		{
			return;
		}
		if (gameState != 0)
		{
			return;
		}
		if (playerGrid[cursorX][cursorY] == 0)
		{
			lastPlacedCell = cursorY * 7 + cursorX;
		}
		playerGrid[cursorX][cursorY] = 1;
		GameMidlet.sound.play(1);
		if (cursorX > 0)
		{
			byte cell = playerGrid[cursorX - 1][cursorY];
			if (cell != 0)
			{
				cell++;
				if (cell == 5)
				{
					cell = 1;
				}
			}
			playerGrid[cursorX - 1][cursorY] = cell;
		}
		if (cursorY > 0)
		{
			byte cell = playerGrid[cursorX][cursorY - 1];
			if (cell != 0)
			{
				cell++;
				if (cell == 5)
				{
					cell = 1;
				}
			}
			playerGrid[cursorX][cursorY - 1] = cell;
		}
		if (cursorX < 6)
		{
			byte cell = playerGrid[cursorX + 1][cursorY];
			if (cell != 0)
			{
				cell++;
				if (cell == 5)
				{
					cell = 1;
				}
			}
			playerGrid[cursorX + 1][cursorY] = cell;
		}
		if (cursorY < 6)
		{
			byte cell = playerGrid[cursorX][cursorY + 1];
			if (cell != 0)
			{
				cell++;
				if (cell == 5)
				{
					cell = 1;
				}
			}
			playerGrid[cursorX][cursorY + 1] = cell;
		}
		checkSolved();
	}

	/**
	 * Sets gameState to 1 only when all 49 cells match; any difference or an exception from an
	 * unset grid leaves it at 0.
	 */
	private static void checkSolved()
	{
		gameState = 1;
		try
		{
			for (int i = 0; i <= 6; ++i)
			{
				for (int j = 0; j <= 6; ++j)
				{
					if (board[j][i] != playerGrid[j][i])
					{
						gameState = 0;
					}
				}
			}
		}
		catch (Exception e)
		{
			gameState = 0;
		}
		if (gameState == 1)
		{
			GameMidlet.sound.play(2);
		}
	}

	/**
	 * Left-pads the value with zeros to at least length digits and centres them on x, 9 pixels
	 * apart. Each digit is cut from a strip image through a 7-pixel clip, with the strip shifted
	 * left by seven pixels per digit value: for "05" at x 88 the second digit's clip starts at 89
	 * and the strip at 54.
	 */
	private static void drawNumber(Graphics g2, int value, int x,
	                               int y, int length)
	{
		String digits = value + "";
		while (digits.length() < length)
		{
			digits = "0" + digits;
		}
		x = x - (digits.length() * 9) / 2;
		for (int i = 0; i < digits.length(); ++i)
		{
			char ch = digits.charAt(i);
			g2.setClip(x + i * 9 + 1, y, 7, 10);
			g2.drawImage(GameMidlet.images[12], x + i * 9 - (ch - 48) * 7 + 1,
			    y, 0);
		}
		g2.setClip(0, 0, 176, 220);
	}

    /**
     * Shows the level chosen on screen 15 with its target layout in an 11-pixel grid starting at
     * (48, 81).
     */
    private static void drawLevelStart() {
        drawWindow(graphics, GameMidlet.texts[24], 0, 0, 175, 209, true);
        graphics.drawImage(GameMidlet.images[10], 88, 33, Graphics.HCENTER | Graphics.TOP);
        drawNumber(graphics, levelNumber + 1, 88, 50, 2);
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                if (board[i][j] == 0) {
                    continue;
                }
                graphics.drawImage(GameMidlet.images[6 + board[i][j] - 1],
                        48 + i * 11 + 2, 81 + j * 11 + 2, 0);
            }

        }

        if (blinkTimer < 50) {
            drawOutlinedText("<  " + GameMidlet.texts[25] + "  >", 88, 184, 16777215,
                    4608873);
        } else {
            drawOutlinedText(" < " + GameMidlet.texts[25] + " > ", 88, 184, 16777215,
                    4608873);
        }
        graphics.setColor(11193087);
        graphics.drawRect(48, 81, 78 + 1, 78 + 1);
        textRenderer.drawString(GameMidlet.texts[13], 172, 213, Graphics.RIGHT | Graphics.BASELINE);
        textRenderer.drawString(GameMidlet.texts[21], 4, 213, Graphics.LEFT | Graphics.BASELINE);
    }

	/**
	 * The banner is revealed through a clip that widens with progress. animationLeft is -1 until
	 * the reveal ends, so neither branch draws the number before then; after that the number
	 * slides down five pixels over five frames, then the mode text appears.
	 */
	private static void drawLevelIntro()
	{
		graphics.setColor(32, 38, 48);
		graphics.setClip(0, 0, 176, 220);
		graphics.fillRect(0, 0, 176, 15);
		GameScreen.drawWindow(graphics, "v " + midlet.version, 0, 0, 175, 209, true);

		graphics.setClip(7 + bannerX, 14 + bannerY, widthTable[progress / 100] + 2 * (progress / 100), 13);
		graphics.drawImage(GameMidlet.images[10], 7 + bannerX, 14 + bannerY, 0);
		if (animationLeft > 0)
		{
			drawNumber(graphics, levelNumber, 82 + bannerX, 14 + bannerY
				- animationLeft, 2);
			animationLeft--;
		}
		else
		{
			if (animationLeft == 0)
			{
				drawNumber(graphics, levelNumber, 82 + bannerX, 14 + bannerY, 2);
				switch (mode)
				{
					case 0:
						drawOutlinedText(GameMidlet.texts[11], 88, 115, 16777215,
							4608873);
						break;
					case 1:
						drawOutlinedText(GameMidlet.texts[12], 88, 115, 16777215,
							4608873);
						break;
				}
			}
		}

		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(11193087);
		textRenderer.drawString(GameMidlet.texts[15], 88, 213, Graphics.HCENTER | Graphics.BASELINE);
	}

	private static void drawPause()
	{
		graphics.setColor(32, 38, 48);
		graphics.setClip(0, 0, 176, 220);
		graphics.fillRect(0, 0, 176, 15);
		GameScreen.drawWindow(graphics, "v " + midlet.version, 0, 0, 175, 209, true);
		graphics.drawImage(GameMidlet.images[21], 88, 110, Graphics.HCENTER | Graphics.VCENTER);
		graphics.setColor(11193087);
		textRenderer.drawString(GameMidlet.texts[15], 88, 213, Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * Advances the banner 50 per tick, so it is complete after 14 ticks, at which point the number
	 * animation starts.
	 */
	private void updateProgress()
	{
		if (progress / 100 < 7)
		{
			progress += 50;
			if (progress / 100 == 7)
			{
				progress = 700;
				animationLeft = 5;
			}
		}
		if (levelDone)
		{
			levelDone = false;
			GameMidlet.playScreen.enter();
			this.exit();
			midlet.resetKeys();
			// The countdown starts when the board appears, so intro time is not counted.
			countdownBase = GameMidlet.currentTime;
			return;
		}
	}

	private static void drawBoard()
	{
		// Nothing is drawn between a leave request and the switch done in updatePlay.
		if (exitRequested || levelLost)
		{
			return;
		}
		graphics.setColor(32, 38, 48);
		graphics.setClip(0, 0, 176, 220);
		graphics.fillRect(0, 0, 176, 15);
		drawWindow(graphics, "v " + midlet.version, 0, 0, 175, 209, true);
		// While playing, the cursor's row and column on the player's grid are highlighted.
		if (gameState == 0)
		{
			graphics.setColor(99, 111, 131);
			graphics.fillRect(11 + cursorX * 11, 28, 11, 7 * 11);
			graphics.fillRect(11, 28 + cursorY * 11, 7 * 11, 11);
		}
		graphics.drawImage(GameMidlet.images[3], 4, 127, 0);
		graphics.drawImage(GameMidlet.images[4], 43, 183, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(GameMidlet.images[5], 57, 108, 0);
		graphics.drawImage(GameMidlet.images[5], 47, 129, 0);
		graphics.drawImage(GameMidlet.images[5], 79, 146, 0);
		graphics.drawImage(GameMidlet.images[5], 41, 172, 0);
		// The status panel replaces the level display when the level is solved with no time left
		// or in any other non-zero state; a solved board whose time is still draining keeps the
		// normal panel.
		if (gameState != 0
		    && (gameState != 1 || minutes + seconds <= 0))
		{
			if (gameState == 1)
			{
				if (mode == 0)
				{
					if (blinkTimer < 75)
					{
						graphics.drawImage(GameMidlet.images[3], 133, 50,
						    Graphics.HCENTER | Graphics.TOP);
						graphics.drawImage(GameMidlet.images[14], 133, 67,
						    Graphics.HCENTER | Graphics.TOP);
					}
				}
				else
				{
					if (minutes == 0 && seconds == 0)
					{
						graphics.drawImage(GameMidlet.images[15], 133, 33,
						    Graphics.HCENTER | Graphics.TOP);
						drawNumber(graphics, score, 133, 50, 1);
						if (blinkTimer < 75)
						{
							graphics.drawImage(GameMidlet.images[3], 133,
							    73, Graphics.HCENTER | Graphics.TOP);
							graphics.drawImage(GameMidlet.images[14], 133,
							    90, Graphics.HCENTER | Graphics.TOP);
						}
					}
				}
			}
			else
			{
				if (gameState == 6)
				{
					if (blinkTimer < 75)
					{
						graphics.drawImage(GameMidlet.images[13], 133, 50,
						    Graphics.HCENTER | Graphics.TOP);
						graphics.drawImage(GameMidlet.images[20], 133, 67,
						    Graphics.HCENTER | Graphics.TOP);
					}
				}
			}
		}
		else
		{
			if (mode == 0)
			{
				graphics.drawImage(GameMidlet.images[10], 133, 55,
				    Graphics.HCENTER | Graphics.TOP);
				drawNumber(graphics, levelNumber, 133, 72, 2);
			}
			else
			{
				graphics.drawImage(GameMidlet.images[10], 7, 14, 0);
				drawNumber(graphics, levelNumber, 87, 14, 2);
				graphics.drawImage(GameMidlet.images[15], 133, 33,
				    Graphics.HCENTER | Graphics.TOP);
				drawNumber(graphics, score, 133, 50, 1);
				graphics.drawImage(GameMidlet.images[13], 133, 73,
				    Graphics.HCENTER | Graphics.TOP);
				drawNumber(graphics, minutes, 121, 90, 2);
				drawNumber(graphics, seconds, 145, 90, 2);
				graphics.setColor(11193087);
				graphics.fillRect(132, 90 + 1, 3, 3);
				graphics.fillRect(132, 95 + 1, 3, 3);
			}
		}
		graphics.setColor(93, 110, 139);
		// The connector lines turn bright on the last tick of each blink cycle once solved.
		if (blinkTimer >= 75 && gameState == 1)
		{
			graphics.setColor(11193087);
		}
		graphics.drawLine(52, 131, 59, 131);
		graphics.drawLine(59, 113, 59, 131);
		graphics.drawLine(43, 171, 43, 148);
		graphics.drawLine(78, 148, 43, 148);
		graphics.setColor(32, 38, 48);
		graphics.drawLine(52, 132, 59, 132);
		graphics.drawLine(44, 149, 78, 149);
		graphics.setColor(55, 65, 82);
		for (int i = 0; i < 6; ++i)
		{
			graphics.drawLine(87 + 11 * (i + 1), 116, 87 + 11 * (i + 1),
			    192);
			graphics.drawLine(88, 115 + 11 * (i + 1), 164,
			    115 + 11 * (i + 1));
		}
		// The player's grid sits at (10, 27) and the target at (87, 115); the cursor is drawn on
		// both so cells can be compared.
		for (int i = 0; i < 6; ++i)
		{
			graphics.drawLine(10 + 11 * (i + 1), 28, 10 + 11 * (i + 1),
			    104);
			graphics.drawLine(10, 27 + 11 * (i + 1), 87,
			    27 + 11 * (i + 1));
		}
		graphics.setColor(4608873);
		graphics.drawRect(10, 27, 77, 77);
		graphics.drawRect(87, 115, 77, 77);
		graphics.setColor(11193087);
		if (gameState == 0)
		{
			graphics.drawRect(10 + 11 * cursorX, 27 + 11 * cursorY, 11, 11);
		    graphics.drawRect(87 + 11 * cursorX, 115 + 11 * cursorY, 11, 11);
			textRenderer.drawString(GameMidlet.texts[10], 172, 213, Graphics.RIGHT | Graphics.BASELINE);
			textRenderer.drawString(GameMidlet.texts[27], 4, 213, Graphics.LEFT | Graphics.BASELINE);
		}
		else
		{
			textRenderer.drawString(GameMidlet.texts[15], 88, 213, Graphics.HCENTER | Graphics.BASELINE);
		}
		for (int i = 0; i < 7; ++i)
		{
			for (int j = 0; j < 7; ++j)
			{
				if (board[i][j] == 0)
				{
					continue;
				}
				graphics.drawImage(GameMidlet.images[6 + board[i][j] - 1], 88 + i * 11, 116 + j * 11, 0);
			}
		}
		for (int i = 0; i < 7; ++i)
		{
			for (int j = 0; j < 7; ++j)
			{
				if (playerGrid[i][j] == 0)
				{
					continue;
				}
				graphics.drawImage(GameMidlet.images[6 + playerGrid[i][j] - 1], 11 + i * 11, 28 + j * 11, 0);
			}
		}
	}

	private static void reloadLevel()
	{
		loadLevel(levelNumber);
	}

	private static void startNormal()
	{
		mode = 0;
		levelLost = false;
		nextLevel();
	}

	/**
	 * Time attack starts at level 1 and builds it directly; nextLevel is not called here.
	 */
	private static void startTimeAttack()
	{
		mode = 1;
		levelNumber = 1;
		levelLost = false;
		setupLevel();
		score = 0;
	}

	/**
	 * Gives each level 30 seconds plus 10 per level above the first: level 5 gets 70 seconds,
	 * split into 1:10. It then builds the target from levelNumber + 1 random placements, capped at
	 * 49 cells.
	 */
	private static void setupLevel()
	{
		placedCount = 0;
		minutes = 0;
		seconds = 30 + 10 * (levelNumber - 1);
		while (seconds >= 60)
		{
			seconds -= 60;
			minutes++;
		}
		resetBoard();
		int tileCount = Math.min(levelNumber + 1, 49);
		for (int i = 0; i < tileCount; ++i)
		{
			placeRandomTile();
		}
	}

	/**
	 * A cell qualifies when it is empty and touches at least one filled cell orthogonally, so each
	 * generated tile joins the existing group.
	 */
	private static boolean isFreeCell(int x, int y)
	{
		if (board[x][y] != 0)
		{
			return false;
		}
		int neighbours = 0;
		if (x > 0)
		{
			if (board[x - 1][y] != 0)
				neighbours++;
		}
		if (y > 0)
		{
			if (board[x][y - 1] != 0)
				neighbours++;
		}
		if (x < 6)
		{
			if (board[x + 1][y] != 0)
				neighbours++;
		}
		if (y < 6)
		{
			if (board[x][y + 1] != 0)
				neighbours++;
		}
		if (neighbours == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * The first tile goes near the centre; later ones are redrawn until isFreeCell accepts a cell.
	 * Because the group stays connected, an empty neighbour exists while fewer than 49 cells are
	 * filled, which the cap in setupLevel keeps true.
	 */
	private static void placeRandomTile()
	{
		int x;
		int y;
		if (placedCount == 0)
		{
			x = GameMidlet.random(3) + 2;
			y = GameMidlet.random(3) + 2;
		}
		else
		{
			while (true)
			{
				x = GameMidlet.random(7);
				y = GameMidlet.random(7);
				if (isFreeCell(x, y))
				{
					break;
				}
			}
		}
		// Uses the same neighbour rule as placeMark, so the target is built by the moves the
		// player makes.
		board[x][y] = 1;
		placedCount++;
		if (x > 0)
		{
			byte cell = board[x - 1][y];
			if (cell != 0)
			{
				cell++;
				if (cell == 5)
				{
					cell = 1;
				}
			}
			board[x - 1][y] = cell;
		}
		if (y > 0)
		{
			byte cell = board[x][y - 1];
			if (cell != 0)
			{
				cell++;
				if (cell == 5)
				{
					cell = 1;
				}
			}
			board[x][y - 1] = cell;
		}
		if (x < 6)
		{
			byte cell = board[x + 1][y];
			if (cell != 0)
			{
				cell++;
				if (cell == 5)
				{
					cell = 1;
				}
			}
			board[x + 1][y] = cell;
		}
		if (y < 6)
		{
			byte cell = board[x][y + 1];
			if (cell != 0)
			{
				cell++;
				if (cell == 5)
				{
					cell = 1;
				}
			}
			board[x][y + 1] = cell;
		}
	}

	/**
	 * Clears both grids and the intro animation and puts the cursor at the centre cell; gameState
	 * is left as it is.
	 */
	private static void resetBoard()
	{
		animationLeft = -1;
		cursorX = 3;
		cursorY = 3;
		progress = 0;
		bannerX = 40;
		bannerY = 80;
		board = new byte[7][7];
		playerGrid = new byte[7][7];
	}

	/**
	 * Raises levelNumber and builds it: mode 0 loads the level file and, when the level just
	 * finished is beyond the saved record, saves it, so finishing level 3 with a record of 2 saves
	 * 3; mode 1 generates a random level.
	 */
	private static void nextLevel()
	{
		levelNumber++;
		resetBoard();
		if (mode == 0)
		{
			if (levelNumber - 1 > GameMidlet.storage.settings[2])
			{
				GameMidlet.storage.settings[2] = (byte) (levelNumber - 1);
				GameMidlet.storage.save();
				maxLevel = levelNumber - 1;
			}
			reloadLevel();
		}
		else
		{
			setupLevel();
		}
		levelDone = false;
		restartRequested = false;
	}

	/**
	 * A missing file makes getResourceAsStream return null, so the first read throws and the catch
	 * marks gameState 4 and levelLost.
	 */
	private static void loadLevel(int levelNumber)
	{
		try
		{
			String path;
			if (levelNumber < 10)
			{
				path = "/levels/0" + levelNumber;
			}
			else
			{
				path = "/levels/" + levelNumber;
			}
			// Level files are text: seven rows of seven characters, '1' to '4' giving the tile
			// value and any other character leaving the cell empty, each row followed by two
			// line-end bytes that the reads below skip. The number is zero-padded to two digits,
			// so level 5 opens "/levels/05" and level 12 "/levels/12".
			// String's class belongs to Java SE, whose loader does not see the game's resources.
			InputStream in = GameScreen.class.getResourceAsStream(path);
			for (int i = 0; i < 7; ++i)
			{
				for (int j = 0; j < 7; ++j)
				{
					board[j][i] = 0;
					int ch;
					switch (ch = in.read())
					{
						case 49:
							board[j][i] = 1;
							break;
						case 50:
							board[j][i] = 2;
							break;
						case 51:
							board[j][i] = 3;
							break;
						case 52:
							board[j][i] = 4;
							break;
						default:
					}
					// End of stream only leaves the current row; later reads also return -1, so
					// the remaining cells stay empty.
					if (ch == -1)
					{
						break;
					}
				}
				in.read();
				in.read();
			}
			in.close();
		}
		catch (Exception e)
		{
			gameState = 4;
			levelLost = true;
			return;
		}
	}

	static
	{
		board = null;
		playerGrid = null;
	}

	/**
	 * Stored names are byte indices into the alphabet text texts[4]; textToBytes does the reverse,
	 * and a character missing from the alphabet gets -1.
	 */
	private static String bytesToText(byte[] data)
	{
		String ret = "";
		for (int i = 0; i < data.length; ++i)
		{
			ret += GameMidlet.texts[4].substring(data[i], data[i] + 1);
		}
		return ret;
	}

	public static byte[] textToBytes(String text)
	{
		byte[] res = new byte[text.length()];
		for (int i = 0; i < res.length; i++)
		{
			String ch = text.substring(i, i + 1);
			res[i] = (byte) GameMidlet.texts[4].indexOf(ch);
		}
		return res;
	}

	/**
	 * Adds the character under the key cursor, up to ten characters; a cursor past the end of the
	 * alphabet on the last row throws, and a space is added instead.
	 */
	private static void appendChar()
	{
		if (nameInput.length() == 10)
		{
			return;
		}
		try
		{
			nameInput += GameMidlet.texts[4].substring(keyY * 10 + keyX,
			    keyY * 10 + keyX + 1);
		}
		catch (Exception e)
		{
			nameInput += " ";
		}
	}

	private static void drawLoading()
	{
		// Nothing is drawn until the shared graphics has been set.
		if (graphics == null)
		{
			return;
		}
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, 176, 220);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(0);
		graphics.fillRect(0, 170, 176, 220);
		graphics.setColor(40191);

		if (GameMidlet.loadProgress / 10 <= 100)
		{
			// The bar grows to about 51 pixels at 1000, inside the 53-pixel frame.
			graphics.fillRect(63, 195, GameMidlet.loadProgress / 20 + 1, 5);
			graphics.drawRect(61, 193, 54 - 1, 9 - 1);
			textRenderer.drawString(GameMidlet.texts[28], 88, 175, Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			graphics.setColor(16777215);
			textRenderer.drawString(GameMidlet.texts[29], 88, 180, Graphics.HCENTER | Graphics.TOP);
			graphics.setColor(11193087);
			textRenderer.drawString(GameMidlet.texts[18], 172, 213, Graphics.RIGHT | Graphics.BASELINE);
			textRenderer.drawString(GameMidlet.texts[17], 4, 213, Graphics.LEFT | Graphics.BASELINE);
		}
		graphics.drawImage(GameMidlet.splashImage, 88, 40, Graphics.HCENTER | Graphics.TOP);
	}

	private void drawBuy()
	{
	 	drawWindow(graphics, "v " + midlet.version, 0, 0, 175, 209, true);
	    graphics.setColor(11193087);
	    textRenderer.drawString("купить", 88, 20, Graphics.HCENTER | Graphics.TOP);
	    textRenderer.drawLines(lines, 89, 70, 120, 0, Graphics.HCENTER | Graphics.TOP, false);
	    graphics.setColor(11193087);
	    textRenderer.drawString("назад", 172, 213, Graphics.RIGHT | Graphics.BASELINE);
	    graphics.setColor(11193087);
	    textRenderer.drawString("ок", 4, 213, Graphics.LEFT | Graphics.BASELINE);
	}

	/**
	 * Sends code as an SMS to shortNumber through the wireless messaging API; any failure is
	 * caught and ignored, and the caller returns to the main menu either way.
	 */
	private void sendSms()
	{
		System.out.println("send sms");
		try
		{
			String destinationAddress = "sms://" + shortNumber;
			MessageConnection messageConnection = (MessageConnection) Connector
				.open(destinationAddress);
			TextMessage message = (TextMessage) messageConnection
				.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(code);
			messageConnection.send(message);
			messageConnection.close();
		}
		catch (Exception e)
		{
		}
	}
}
