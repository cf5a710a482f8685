/*
 * Draws a board of selectable tiles and turns touches and keys into a chosen tile. paint
 * recomputes the tile size and board position on every frame, draws the tiles below startPage,
 * outlines a touched cell and, on the tenth frame of a selection, passes the tile id to
 * game.player. onKey's touch branch picks the cell from those painted positions. Key input moves a
 * separate cursor over a rows by columns grid that has an extra wrap state outside the grid.
 * update only toggles the blink flag on a timer, and startPage is static, so every board shares
 * it.
 */
package unnamed;

import game.GameMIDlet;

public class GameBoard
{
	// tiles before this one are available, the cursor starts on it
	public static int startPage = 1;

	// blink time control
	private long blinkTime;

	// position of the board
	public int x, y;
	// tile dimensions
	public int tileWidth, tileHeight;

	/**
	 * Index 0 sizes the keyboard grid margins in init, 4 is the source of highlight, and 5 is the
	 * title drawn by drawTitle.
	 */
	private Frame[] sprites;
	/**
	 * Entries from 0 up are the tiles drawn in paint; 1 gives the tile size, 49 is the play
	 * button, and 50 is drawn under the grid and centres it.
	 */
	private Frame[] pageSprites;
	private Frame highlight;

	// horizontal screen margin
	private int xMargin;
	// vertical screen margin
	private int yMargin;

	// padding between tiles
	private byte padding = 2;
	// number of rows in a page
	private int rows = 8;
	// number of columns in a page
	private int columns = 7;

	// blink the cursor?
	private boolean blink = false;
	/**
	 * Milliseconds between blink toggles in update.
	 */
	private int blinkElapsed = 200;

	// keyboard cursor
	private int cursorColumn = 0;
	/**
	 * The cursor runs over the grid in row-major order, and the last row only ever holds column 0,
	 * because moveCursor and the down key force column 0 there.
	 */
	private int cursorRow = 0;

	// is the cursor outside of the tile grid?
	public boolean wrap = false;

	/**
	 * Toggled by touching the play button; while set, paint outlines the button in green, and
	 * drawTitle reads this flag from game.level.playScreen to skip the title.
	 */
	public boolean boardHit = false;
	public int width = 585, height = 345;
	// gap between tiles
	public int xStart = 5, yStart = 5;

	// frames since a tile was touched
	byte check = 0;

	/**
	 * Grid cell picked by the last touch, or -1 when none. The play button stores 5,5, which is
	 * outside the 10 by 5 grid, so paint never opens a tile for it.
	 */
	int selectedTileY = -1;
	int selectedTileX = -1;

	private GameScreen game;

	public GameBoard (final GameScreen game)
	{
		this.game = game;
		init();

		resetCursor();
	}

	private void init()
	{
		sprites = Resources.loadSpriteSet (4098);

		pageSprites = Resources.loadSpriteSet (1026);
		highlight = sprites[4].withTransform (160);

		// adjust our horizontal offset
		final int w = (sprites[0].getWidth (0) * columns) + (padding * (columns - 1));
		// Centres the grid: with 7 columns and padding 2, w is seven tile widths plus 12, and half
		// the leftover width becomes the margin, which is negative when the grid is wider than the
		// screen.
		xMargin = ((GameScreen.screenWidth - w) >> 1);

		// adjust our vertical offset
		final int h = (sprites[0].getHeight (0) * rows) + (padding * (rows - 1));
		yMargin = ((GameScreen.screenHeight - h) >> 1);

		Resources.clearCache();

		// our blink time control for cursors
		blinkTime = System.currentTimeMillis();
		blink = true;
	}

	/**
	 * crude key board navigation of page tiles
	 */
	public void onKey (final int keyCode)
	{
		// Each direction accepts two key codes, 8 tests the last drag position against the board,
		// and any other code is ignored.
		switch (keyCode)
		{
			// up
			case 1:
			case 18:
			{
				// Leaving the wrap state upward lands on the last cell of the second-to-last row,
				// which is (6, 6) with 8 rows and 7 columns.
				if (wrap)
				{
					cursorRow = rows - 2;
					cursorColumn = columns - 1;
					wrap = false;
				}
				else
				{
					// On row 0, the last column enters the wrap state, middle columns jump to row
					// rows - 2, and column 0 steps to the last row, whose only cell is column 0.
					if (cursorRow == 0)
					{
						if (cursorColumn == columns - 1)
						{
							wrap = true;
						}
						else
						{
							if (cursorColumn > 0 && cursorColumn < columns - 1)
							{
								cursorRow = rows - 2;
							}
							else
							{
								--cursorRow;

								if (cursorRow < 0)
								{
									// jump to last row
									cursorRow = rows - 1;
								}
							}
						}
					}
					else
					{
						--cursorRow;

						if (cursorRow < 0)
						{
							// jump to last row
							cursorRow = rows - 1;
						}
					}
				}
			}
			break;
			// left
			case 2:
			case 20:
			{
				// From the wrap state, left returns to the single cell of the last row. Otherwise
				// column 0 steps to the end of the row above, and (0, 0) stays where it is.
				if (wrap)
				{
					cursorColumn = 0;
					cursorRow = rows - 1;
					wrap = false;
				}
				else
				{
					--cursorColumn;
					if (cursorColumn < 0)
					{
						if (cursorRow > 0)
						{
							// go to the last column of the row above
							cursorColumn = columns - 1;
							--cursorRow;
						}
						else
						{
							cursorColumn = 0;
						}
					}
				}
			}
			break;
			// right
			case 5:
			case 22:
			{
				// Right reuses moveCursor, so stepping right from the last row's cell enters the
				// wrap state.
				moveCursor();
			}
			break;
			// down
			case 6:
			case 24:
			{
				// Down from the wrap state goes to the top of the last column, and down from (rows
				// - 2, columns - 1) enters the wrap state. Other moves go from the last row back
				// to row 0 and snap to column 0 on the last row, so (6, 3) becomes (7, 0).
				if (wrap)
				{
					cursorRow = 0;
					cursorColumn = columns - 1;
					wrap = false;
				}
				else if (cursorRow == rows - 2 && cursorColumn == columns - 1)
				{
					wrap = true;
				}
				else
				{
					++cursorRow;

					if (cursorRow > rows - 1)
					{
						cursorRow = 0;
					}

					if (cursorRow == rows - 1 && cursorColumn > 0)
					{
						cursorColumn = 0;
					}
				}
			}
			break;

			// touch
			case 8:
			{
				// The selection is cleared first, so a touch that misses every cell and the play
				// button deselects. The tests use x, y and the tile size from the most recent
				// paint, so a touch before the first paint is tested against zeros.
				selectedTileX = -1;
				selectedTileY = -1;

				// touch area of the play button, slightly enlarged
				if (game.dragX >= x + (tileWidth + xStart) * 9 - 10 && game.dragX <= x + (tileWidth + xStart) * 9
						+ tileWidth + 10
						&& game.dragY >= y + 6 + (tileHeight + xStart) * 5 - 5 && game.dragY <= y + 6
						+ (tileHeight + yStart) * 5 + tileHeight + 5)
				{
					selectedTileY = 5;
					selectedTileX = 5;
					boardHit = !boardHit;
				}
				else
				{
					// Cells are tileWidth + xStart apart, so with 40 pixel tiles column 2 spans x
					// + 90 to x + 130. The break leaves only the column loop, and the row loop
					// goes on testing the remaining rows.
					for (int row = 0; row < 5; ++row)
					{
						for (int column = 0; column < 10; ++column)
						{
							if (game.dragX >= x + (tileWidth + xStart) * column && game.dragX <= x + (tileWidth + xStart) *
									column + tileWidth
									&& game.dragY >= y + (tileHeight + yStart) * row && game.dragY <= y + (tileHeight + yStart) *
									row + tileHeight)
							{
								selectedTileY = row;
								selectedTileX = column;

								// Touching a cell also shows the player's board again and
								// re-enables input.
								if (game.player != null)
								{
									game.player.hideBoard = false;
								}

								game.ignoreInput = false;

								break;
							}
						}
					}
				}
			}
			break;

			default:
				break;
		}
	}

	public int drawTitle (final Graphics g, final int offset)
	{
		// The title sits sixteen title widths plus offset from the left edge. Its right edge is
		// returned even when the title is not drawn.
		final int titleX = (sprites[5].getWidth (0) << 4) + offset;
		if (!game.level.playScreen.boardHit)
		{
			sprites[5].draw ( g, titleX, GameScreen.screenHeight - sprites[5].getHeight (0), 0 );
		}

		return titleX + sprites[5].getWidth (0);
	}

	void resetCursor()
	{
		cursorColumn = 0;
		cursorRow = 0;

		// Each step moves one cell in row-major order, so startPage 9 with 7 columns ends on (1,
		// 1).
		for (int i = 0; i < startPage - 1; ++i)
		{
			moveCursor();
		}
	}

	// move the cursor to the next tile
	public void moveCursor()
	{
		// At the end of a row the cursor moves to the start of the next row, and on the last row
		// it is clamped. Any column past 0 on the last row collapses to column 0 and sets wrap.
		++cursorColumn;

		if (cursorColumn > columns - 1)
		{
			if (cursorRow < rows - 1)
			{
				++cursorRow;
				cursorColumn = 0;
			}
			else
			{
				cursorColumn = columns - 1;
			}
		}

		// does our cursor need to wrap around?
		if (cursorRow == rows - 1 && cursorColumn > 0)
		{
			cursorColumn = 0;
			wrap = true;
		}
	}

	public void paint(Graphics paint)
	{
		// Tile size and board position are recomputed on every paint and read back by the touch
		// test in onKey.
		tileWidth = pageSprites[1].getWidth(0);
		tileHeight = pageSprites[1].getHeight(0);

		x = GameScreen.centerX - (pageSprites[50].getWidth(0) >> 1);
		y = GameScreen.centerY - (pageSprites[50].getHeight(0) >> 1);

		if (!LevelMenu.inMenu)
		{
			game.level.drawBackground(paint, game.level.backBuffer);
			game.level.drawCenteredText(paint, 35, GameScreen.centerX, 2);

			sprites[0].getWidth(0);

			game.setItems(game.level.textFont);

			pageSprites[50].draw(paint, x, y, 0);
			// draw the available tiles
			for (int cur = 0, row = 0; row < 5; ++row, row = (byte) row)
			{
				for (int column = 0; column < 10; ++column, column = (byte) column)
				{
					// cur counts cells. The first cell stays empty, and cells 1 to startPage - 1
					// draw pageSprites from 0 up. With startPage 3, column 0 is skipped, columns 1
					// and 2 draw sprites 0 and 1, and after that the test always fails.
					if (cur <= startPage - 1 && ++cur > 1)
					{
						pageSprites[cur - 2].draw(paint, x + (tileWidth + xStart) * column, y + (tileHeight + yStart) *
								row, 0);
					}
				}
			}

			if (boardHit)
			{
				pageSprites[49].draw(paint, x + (tileWidth + xStart) * 9, y + (tileHeight +
						yStart) * 5, 0);
				paint.setColor(0, 255, 0);
				paint.drawRect(x + (tileWidth + xStart) * 9, y + (tileHeight +
						yStart) * 5 + 1, tileWidth - 1, tileHeight - 1);
				paint.drawRect(x + (tileWidth + xStart) * 9 -
						1, y + (tileHeight + yStart) * 5, tileWidth + 1, tileHeight +
						1);
			}

			game.setItems(game.level.menuFont);

			if (GameMIDlet.locale.equals("de_DE"))
			{
				game.drawString(paint,
						game.getString(50) + " " + game.getString(51),
						x + (tileWidth + xStart) * 9 - xStart,
						(tileHeight + yStart) * 5 + y,
						game.buttonHeight);
			}
			else
			{
				game.drawString(paint,
						game.getString(50) + " " + game.getString(51),
						x + (tileWidth + xStart) * 9 - xStart,
						(tileHeight + yStart) * 5 + y,
						game.buttonHeight);
			}

			game.setItems(game.level.textFont);

			game.level.drawMessagePair(paint, 76, 7);

			if (selectedTileX >= 0 && selectedTileX < 10 && selectedTileY >= 0 && selectedTileY < 5)
			{
				// check counts paints while a cell is selected. The red double outline is drawn on
				// each of those frames, and on the tenth frame the selection is acted on and
				// cleared.
				check++;
				paint.setColor(255, 0, 0);

				for (int row = 0; row < 5; ++row)
				{
					for (int column = 0; column < 10; ++column)
					{
						if (selectedTileX == column && selectedTileY == row)
						{
							paint.drawRect(x + (tileWidth + xStart) * column,
									y + (tileHeight + yStart) * row - 1,
									tileWidth, tileHeight);

							paint.drawRect(x + (tileWidth + xStart) * column + 1,
									y + (tileHeight + yStart) * row,
									tileWidth - 2, tileHeight - 2);
						}
					}
				}

				// tile ids start at 5133
				final int tileId = selectedTileX + 5133 + selectedTileY * 10;

				// open the touched tile after a few frames
				if (check == 10)
				{
					// Only grid indexes below startPage open, so startPage 3 accepts row 0,
					// columns 0 to 2. A LevelMenu is created on first use and reused afterwards.
					if (selectedTileX >= 0 && selectedTileX < 10 && selectedTileY >= 0 && selectedTileY < 5
							&& tileId < startPage + 5133)
					{
						game.level.screenState = 20;

						if (game.player == null)
						{
							game.player = new LevelMenu(game, tileId);
						}
						else
						{
							game.player.enterLevel(tileId);
						}
					}

					check = 0;
					selectedTileX = -1;
					selectedTileY = -1;
				}
			}
		}
	}

	public void update()
	{
		final long timeElapsed = System.currentTimeMillis();

		// blink flips once more than blinkElapsed milliseconds have passed since the last flip.
		// The next period is timed from this call rather than from the last deadline, so slow
		// updates stretch the period.
		if (timeElapsed - blinkTime > blinkElapsed)
		{
			if (blink)
			{
				blink = false;
			}
			else
			{
				blink = true;
			}

			// reset our blink time control
			blinkTime = timeElapsed;
		}
	}
}
