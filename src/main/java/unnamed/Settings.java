package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved state, kept in one record of an RMS record store: the settings bytes and the
 * high-score table.
 */
public final class Settings
{
	private static final String STORE = "settings";

	/**
	 * The sound level, 0 when sound is off.
	 */
	public static int volume = 60;

	/**
	 * [0] sound on, [2] highest level passed, [3] last level.
	 */
	public byte[] settings = new byte[4];

	/**
	 * The high-score table, best first; names are indices into the name keyboard.
	 */
	public byte[][] names = new byte[5][];
	public int[] scores = new int[5];

	public Settings()
	{
		for (int i = 0; i < names.length; i++)
		{
			names[i] = new byte[0];
		}
	}

	/**
	 * Reads the saved state; when nothing is saved yet the current values stay.
	 */
	public void load()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				in.readFully(settings);
				for (int i = 0; i < names.length; i++)
				{
					names[i] = new byte[in.readByte()];
					in.readFully(names[i]);
					scores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("load " + e);
		}
	}

	public void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(settings);
			for (int i = 0; i < names.length; i++)
			{
				out.writeByte(names[i].length);
				out.write(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("save " + e);
		}
	}

	/**
	 * Puts the score in its place in the table, ahead of equal ones, drops the last entry and
	 * saves.
	 */
	public void addScore(int score, byte[] name)
	{
		int place = 0;
		while (place < scores.length && score < scores[place])
		{
			place++;
		}
		if (place == scores.length)
		{
			return;
		}
		for (int i = scores.length - 1; i > place; i--)
		{
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[place] = score;
		names[place] = name;
		save();
	}
}
