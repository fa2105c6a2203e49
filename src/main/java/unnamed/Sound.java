package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's sounds through MMAPI: 0 the menu tune (looping), 1 tile placed, 2 level solved,
 * 3 time up or restart.
 */
public final class Sound
{
	private final Player[] players = new Player[4];

	public void play(int id)
	{
		stop(id);
		if (Settings.volume == 0)
		{
			return;
		}
		try
		{
			Player player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
			player.realize();
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null)
			{
				control.setLevel(Settings.volume);
			}
			if (id == 0)
			{
				player.setLoopCount(-1);
			}
			player.start();
			players[id] = player;
		}
		catch (Exception e)
		{
			// A phone without sound plays nothing; the game goes on.
			System.out.println("sound " + e);
		}
	}

	public void stop(int id)
	{
		if (players[id] != null)
		{
			players[id].close();
			players[id] = null;
		}
	}
}
