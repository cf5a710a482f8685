/*
 * Holds a level's title, author, size and grid dimensions, plus a map of actors keyed by their
 * grid position.
 */
package unnamed;

public class Level
{
	String title;
	int width;
	public int height;
	String author;
	int cols;
	int rows;
	IntHashMap cells = new IntHashMap(64);

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setCols(int cols)
	{
		this.cols = cols;
	}

	public void setRows(int rows)
	{
		this.rows = rows;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public IntHashMap getCells()
	{
		return cells;
	}

	public int getCols()
	{
		return cols;
	}

	public int getRows()
	{
		return rows;
	}

	public void putCell(Actor actor)
	{
		// Key is positionX * 256 + row. Example: positionX 3, row 5 gives 773. Keys stay distinct
		// only while row is between 0 and 255, and a second actor at the same key replaces the
		// first.
		cells.put((actor.positionX << 8) + actor.row, actor);
	}

	public void setTitleText(String title)
	{
		this.title = title;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getTitle()
	{
		return author;
	}
}
