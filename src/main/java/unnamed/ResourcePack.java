package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads entries from a pack file: each entry is its length as an int, then its bytes.
 */
public final class ResourcePack
{
	/**
	 * Returns entry index (1-based) of the pack at path. The key hid the original pack's art; this
	 * pack holds its entries plain, so the key is not applied.
	 */
	public byte[] load(int index, String path, byte key)
	{
		try
		{
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
			byte[] data = null;
			for (int i = 0; i < index; i++)
			{
				data = new byte[in.readInt()];
				in.readFully(data);
			}
			in.close();
			return data;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
