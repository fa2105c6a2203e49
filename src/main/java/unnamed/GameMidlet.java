package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: loads the texts, makes one GameScreen per screen type and runs the frames on a
 * full-screen canvas. The screens in activeScreens are drawn first to last; only the last one
 * takes input and ticks.
 */
public final class GameMidlet extends MIDlet
{
	public static GameMidlet app;
	public static String[] texts;
	public static Image[] images;
	public static Image splashImage;
	public static Settings storage;
	public static Sound sound;
	public static ResourcePack resourcePack;
	public static long currentTime;
	public static int loadProgress;
	private static final Random randomizer = new Random();

	// SCREENS
	public static GameScreen mainMenuScreen;
	public static GameScreen pageScreen;
	public static GameScreen playScreen;
	public static GameScreen exitPromptScreen;
	public static GameScreen levelIntroScreen;
	public static GameScreen restartPromptScreen;
	public static GameScreen resultScreen;
	public static GameScreen pauseScreen;
	public static GameScreen highScoresScreen;
	public static GameScreen nameEntryScreen;
	public static GameScreen levelSelectScreen;
	public static GameScreen loadingScreen;
	public static GameScreen buyScreen;

	public Vector activeScreens = new Vector();
	public int state;
	public int baseState;
	public String version;
	/**
	 * Keys pressed since the last resetKeys, one bit each: soft keys 1 and 2, FIRE 4, UP 8, DOWN
	 * 0x10, LEFT 0x20, RIGHT 0x40, '*' 0x80, '#' 0x100 and digit d 0x200 << d.
	 */
	public volatile int keys;
	public GameCanvas canvas;
	private volatile boolean running;

	/**
	 * Returns a number from 0 to bound - 1.
	 */
	public static int random(int bound)
	{
		return randomizer.nextInt(bound);
	}

	public void resetKeys()
	{
		keys = 0;
	}

	protected void startApp()
	{
		// The emulator calls startApp again when its window is restored; the game is set up once.
		if (canvas != null)
		{
			return;
		}
		app = this;
		GameScreen.midlet = this;
		version = getAppProperty("MIDlet-Version");
		GameScreen.textRenderer = new PictureRenderer();
		try
		{
			texts = readLines("/texts");
			splashImage = Image.createImage("/splash.png");
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		storage = new Settings();
		sound = new Sound();
		resourcePack = new ResourcePack();
		images = new Image[23];
		mainMenuScreen = new GameScreen(0);
		pageScreen = new GameScreen(1);
		playScreen = new GameScreen(4);
		exitPromptScreen = new GameScreen(6);
		levelIntroScreen = new GameScreen(9);
		restartPromptScreen = new GameScreen(10);
		resultScreen = new GameScreen(11);
		pauseScreen = new GameScreen(12);
		highScoresScreen = new GameScreen(13);
		nameEntryScreen = new GameScreen(14);
		levelSelectScreen = new GameScreen(15);
		loadingScreen = new GameScreen(16);
		buyScreen = new GameScreen(17);
		canvas = new GameCanvas();
		canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(canvas);
		loadingScreen.enter();
		running = true;
		new Thread(canvas).start();
	}

	/**
	 * A game on the board is paused until a key is pressed; the pause screen keeps its time off
	 * the time-attack clock.
	 */
	protected void pauseApp()
	{
		if (activeScreens.contains(playScreen))
		{
			pauseScreen.enter();
		}
	}

	/**
	 * Ends the frames and leaves the application.
	 */
	public void destroyApp(boolean unconditional)
	{
		// The emulator calls destroyApp again from notifyDestroyed; only the first call acts.
		if (!running)
		{
			return;
		}
		running = false;
		notifyDestroyed();
	}

	/**
	 * Reads a UTF-8 resource, one entry a line.
	 */
	private static String[] readLines(String path) throws IOException
	{
		Reader in = new InputStreamReader(GameMidlet.class.getResourceAsStream(path), "UTF-8");
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int ch;
		while ((ch = in.read()) != -1)
		{
			if (ch == '\n')
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			else if (ch != '\r')
			{
				line.append((char) ch);
			}
		}
		lines.addElement(line.toString());
		in.close();
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public final class GameCanvas extends Canvas implements Runnable
	{
		/**
		 * About ten frames a second; the screens are drawn after each update, so drawing never
		 * overlaps one.
		 */
		public void run()
		{
			while (running)
			{
				currentTime = System.currentTimeMillis();
				GameScreen top = (GameScreen) activeScreens.lastElement();
				top.handleInput();
				top.tick();
				repaint();
				serviceRepaints();
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
		}

		protected void paint(Graphics g)
		{
			GameScreen.graphics = g;
			PictureRenderer.setGraphics(g);
			for (int i = 0; i < activeScreens.size(); i++)
			{
				((GameScreen) activeScreens.elementAt(i)).render();
			}
		}

		protected void keyPressed(int keyCode)
		{
			if (keyCode == -6)
			{
				keys |= 1;
			}
			else if (keyCode == -7)
			{
				keys |= 2;
			}
			else if (keyCode == KEY_STAR)
			{
				keys |= 0x80;
			}
			else if (keyCode == KEY_POUND)
			{
				keys |= 0x100;
			}
			else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			{
				keys |= 0x200 << (keyCode - KEY_NUM0);
			}
			else
			{
				switch (getGameAction(keyCode))
				{
					case FIRE:
						keys |= 4;
						break;
					case UP:
						keys |= 8;
						break;
					case DOWN:
						keys |= 0x10;
						break;
					case LEFT:
						keys |= 0x20;
						break;
					case RIGHT:
						keys |= 0x40;
						break;
				}
			}
		}
	}
}
