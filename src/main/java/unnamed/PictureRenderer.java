package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text with the phone's system font into the Graphics last given to setGraphics.
 * Wrapped lines are kept as UTF-8 bytes.
 */
public final class PictureRenderer
{
	private static Graphics graphics;

	/**
	 * The MIDP font style (Font.STYLE_*) the text is drawn in.
	 */
	public int style;

	public static void setGraphics(Graphics g)
	{
		graphics = g;
	}

	private Font getFont()
	{
		return Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
	}

	public int getLineHeight()
	{
		return getFont().getHeight();
	}

	/**
	 * Draws the text in the current colour of the Graphics.
	 */
	public void drawString(String text, int x, int y, int anchor)
	{
		graphics.setFont(getFont());
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Breaks the text at '\n' and between words so that each line fits width pixels; a word wider
	 * than that stands on a line of its own.
	 */
	public byte[][] wrapText(String text, int width)
	{
		Font font = getFont();
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start <= text.length())
		{
			int end = text.indexOf(' ', start);
			int newline = text.indexOf('\n', start);
			if (end == -1 || (newline != -1 && newline < end))
			{
				end = newline;
			}
			if (end == -1)
			{
				end = text.length();
			}
			String word = text.substring(start, end);
			if (line.length() > 0 && font.stringWidth(line + " " + word) > width)
			{
				lines.addElement(line);
				line = word;
			}
			else
			{
				line = line.length() == 0 ? word : line + " " + word;
			}
			if (end == text.length() || text.charAt(end) == '\n')
			{
				lines.addElement(line);
				line = "";
			}
			start = end + 1;
		}
		byte[][] result = new byte[lines.size()][];
		for (int i = 0; i < result.length; i++)
		{
			try
			{
				result[i] = ((String) lines.elementAt(i)).getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				result[i] = ((String) lines.elementAt(i)).getBytes();
			}
		}
		return result;
	}

	/**
	 * Draws the lines getLineHeight() apart from y + offset; only those whose top falls within the
	 * height pixels below y are drawn, so a negative offset scrolls. No caller's drawing depends
	 * on the last argument.
	 */
	public void drawLines(byte[][] lines, int x, int y, int height, int offset, int anchor, boolean flag)
	{
		int lineHeight = getLineHeight();
		for (int i = 0; i < lines.length; i++)
		{
			int lineY = y + offset + i * lineHeight;
			if (lineY >= y && lineY <= y + height)
			{
				try
				{
					drawString(new String(lines[i], "UTF-8"), x, lineY, anchor);
				}
				catch (UnsupportedEncodingException e)
				{
					drawString(new String(lines[i]), x, lineY, anchor);
				}
			}
		}
	}
}
