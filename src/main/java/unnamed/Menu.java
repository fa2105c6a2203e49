/*
 * Holds labelled items, each with an id, and one selected index. selectPrevious and selectNext
 * move the index with wrap-around. draw lays the labels out as a column through GameScreen's text
 * renderer, and callers read getSelectedId to act on the choice.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of labelled items with one selected; selection wraps at both ends.
 */
public final class Menu
{
	public Vector items = new Vector();
	/**
	 * Every method here expects at least one item and this index within 0 to items.size() - 1,
	 * since the modulo and elementAt would throw otherwise.
	 */
	public int selectedIndex = 0;

	public void addItem(String label, int id)
	{
		items.addElement(new MenuItem(label, id));
	}

	public int getSelectedId()
	{
		return ((MenuItem) items.elementAt(selectedIndex)).id;
	}

	public void selectPrevious()
	{
		// Adding size - 1 instead of subtracting 1 keeps the remainder non-negative: with 4 items,
		// index 0 becomes (0 + 3) % 4 = 3, the last.
		selectedIndex = (selectedIndex + items.size() - 1) % items.size();
	}

	public void selectNext()
	{
		selectedIndex = (selectedIndex + 1) % items.size();
	}

	/**
	 * Draws every label a line apart from y, the selected one outlined.
	 */
	public void draw(Graphics g, int x, int y, int anchor)
	{
		for (int i = 0; i < items.size(); i++)
		{
			String label = ((MenuItem) items.elementAt(i)).getLabel();
			// Rows are spaced by the renderer's line height, so with a 12-pixel height item 2 is
			// drawn at y + 24.
			int lineY = y + i * GameScreen.textRenderer.getLineHeight();
			if (i == selectedIndex)
			{
				GameScreen.drawOutlinedText(label, x, lineY, 16777215, 4608873);
			}
			else
			{
				g.setColor(11193087);
				GameScreen.textRenderer.drawString(label, x, lineY, anchor);
			}
		}
	}

	public static final class MenuItem
	{
		private final String label;
		private final int id;

		MenuItem(String label, int id)
		{
			this.label = label;
			this.id = id;
		}

		public String getLabel()
		{
			return label;
		}
	}
}
