package poyo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolls a tile map through an off-screen ring buffer of 8-pixel tiles. headCol and headRow give
 * the buffer cell that holds the view's top-left tile. Scrolling only redraws cells whose map tile
 * changed; pixels are never shifted.
 */
public class TileScroller
{
	// Tile index per map cell, read as an unsigned byte.
    byte[] mapData;

    // Contains copy of the tile indices currently in the buffer. Gets compared against mapData
	// to determine whether a tile must be redrawn.
    byte[] cache;

	// Off-screen ring buffer of tiles, copied to the screen in paint()
    Image buffer;

	// All possible tiles
    Image tileset;
	int tilesPerRow;

	int bufferCols;	// Cols required to hold data for a view of given width
	int bufferRows; // Rows required to hold data for a view of given height
    int headCol;
    int headRow;

	int  mapWidth;
	int  mapHeight;
	int  viewTileX;
	int  viewTileY;
	int  viewWidth;
	int  viewHeight;

	int pixelX;
	int pixelY;

    Graphics buffer_gc;

    public TileScroller()
    {
    }

    /**
     * Must run before attach, since attach repaints through cache and buffer_gc.
     */
    public void allocate(int pViewWidth, int pViewHeight)
    {
		pixelX = 0;
		pixelY = 0;
		viewWidth = pViewWidth;
		viewHeight = pViewHeight;

		// Calculate the maximum 8-width tiles necesary to display viewWidth size
		bufferCols = (pViewWidth / 8) + (pViewWidth % 8 == 0 ? 1 : 2);
		// Calculate the maximum 8-height tiles necesary to display viewHeight size
		bufferRows = (pViewHeight / 8) + (pViewHeight % 8 == 0 ? 1 : 2);
		// Example: a 128-pixel view needs 17 columns, a 130-pixel view 18. The extra column holds
		// the tile cut by an offset that is not a multiple of 8. The cache starts at zero, so
		// cells whose map tile is 0 count as already drawn on the first repaint.
		cache = new byte[bufferCols * bufferRows];
		buffer = Image.createImage(bufferCols * 8,bufferRows * 8);
		buffer_gc = buffer.getGraphics();
    }

    /**
     * ts is used as the number of tiles per row in the tileset image. The view starts at the map
     * origin.
     */
    public void attach(byte[] md, int pmapWidth, int pmapHeight, Image t, int ts)
    {
        mapData = md;
		mapWidth = pmapWidth;
		mapHeight = pmapHeight;
		tileset = t;
		tilesPerRow = ts;
		viewTileX = 0;
		viewTileY = 0;
		headCol = 0;
		headRow = 0;
		repaintDirtyTiles();
	}
/**
 * Set the pixel-coordinates of the upper/left corner of the view within the map.
 */
		public void setOffset(int xp, int yp)
		{
			pixelX = xp;
			pixelY = yp;
			viewTileX = pixelX / 8;
			viewTileY = pixelY / 8;
			// Example: pixelX 200 with 17 buffer columns gives viewTileX 25 and headCol 8.
			headCol = pixelX / 8 % bufferCols;
			headRow = pixelY / 8 % bufferRows;
			repaintDirtyTiles();
		}

		public void scrollTo(int xp,int yp)
		{
			if (xp < 0)
				xp = 0;
			else if (xp > (mapWidth * 8) - viewWidth )
				xp = (mapWidth * 8) - viewWidth;
			if (yp < 0)
				yp = 0;
			else if (yp > (mapHeight * 8) - viewHeight )
				yp = (mapHeight * 8) - viewHeight;
			setOffset(xp,yp);
		}

		// Redraws into the buffer the 8 pixel tiles whose map value changed.
    	public void repaintDirtyTiles()
		{
			int lastCol;
			int c,y;
			int tileIndex = 0;
			int mapIndex = 0;

			buffer_gc.setClip(0,0,bufferCols * 8,bufferRows * 8);
			// Buffer cells before headRow and headCol hold map tiles that wrapped past the
			// buffer's end. So the scan of cell (0,0) starts bufferRows-headRow rows and
			// bufferCols-headCol columns past the view's corner.
			mapIndex = ((viewTileY + (bufferRows-headRow))*mapWidth) + (viewTileX + (bufferCols-headCol));
			for (y = 0; y < bufferRows; y++)
			{
				if (y == headRow)
				{
					// From headRow on, the buffer rows hold the view's own map rows, starting at
					// viewTileY.
					mapIndex -= (bufferRows*mapWidth);
				}
				c = 0;
				lastCol = headCol;
				for (int i = 0; i < 2; i++) // Columns before headCol, then the rest
				{
					for (; c < lastCol; c++)
					{
						// At the map's bottom edge the buffer's extra row lies past the map's last
						// tile. The view never shows it, so it is not read.
						if (mapIndex >= mapWidth * mapHeight)
						{
							tileIndex++;
							mapIndex++;
							continue;
						}
						// The post-increments keep tileIndex and mapIndex in step whether or not
						// the cell is redrawn.
						if (cache[tileIndex++] != mapData[mapIndex++])
						{
							int tileNumber = mapData[mapIndex-1];
							cache[tileIndex-1] = (byte)tileNumber;
							// Map bytes are signed; adding 256 gives tile numbers 0 to 255.
							if (tileNumber < 0)
								tileNumber += 256;

							// Clipping to one cell lets the whole tileset be drawn, offset, while
							// only the wanted tile lands.
							buffer_gc.setClip(c * 8,y * 8,8,8);
							buffer_gc.drawImage(tileset,	c * 8 - ((tileNumber % tilesPerRow) * 8),
															y * 8 - ((tileNumber / tilesPerRow) * 8),
															Graphics.LEFT|Graphics.TOP);
						}
					}
					if (i == 0) // Continue with the columns from headCol on
					{
						// Steps back one buffer width of map columns to the view's left column.
						mapIndex -= bufferCols;
						lastCol = bufferCols;
					}
					else // Advance to the next map row
					{
						// After both passes mapIndex is back at the row's starting column, so
						// adding mapWidth moves it down one map row.
						mapIndex += mapWidth;
					}
				}
			}
		}

		/**
		 * The target image must be mutable for getGraphics.
		 */
		public void drawTo(Image i)
		{
			Graphics imageGC = i.getGraphics();
			paint(imageGC);
		}

		public void paint(Graphics gc)
		{
			int inScreenOffX = pixelX % 8;
			int inScreenOffY = pixelY % 8;

		    // Example: 17 buffer columns, headCol 8 and pixelX%8 = 3 give firstOverflowX = 72-3 =
		    // 69. The first 69 screen pixels come from buffer columns 8 to 16, the rest from
		    // column 0 on.
		    int firstOverflowX = 0;
			int firstOverflowY = 0;

			// Screen position where the buffer wraps around: the buffer columns right of
			// headCol, minus the pixel offset inside the first tile.
		    firstOverflowX = -inScreenOffX + (8 * (bufferCols-headCol));
			// And this is calculated by subtracting the remaining size by the previously calculated firstOverflowX
			int secondOverflowX = viewWidth - firstOverflowX;

			firstOverflowY = -inScreenOffY + (8 * (bufferRows-headRow));
			int secondOverflowY = viewHeight - firstOverflowY;

			// Now this is the image offset currently being used to draw
			int offsetX = -(headCol * 8);
			// With the pixel offsets below, buffer cell (headCol, headRow) lands at screen
			// (-inScreenOffX, -inScreenOffY).
			int offsetY = -(headRow * 8);

			offsetX -= inScreenOffX;
			offsetY -= inScreenOffY;

			// A zero head on an axis means nothing wraps along it, so fewer pieces are drawn.
			if (headRow == 0)
			{
				if (headCol == 0)
				{
					gc.setClip(0,0,viewWidth,viewHeight);
					gc.drawImage(buffer,offsetX,offsetY,Graphics.TOP|Graphics.LEFT);
				}
				else
				{
					gc.setClip(0,
							0,
							firstOverflowX,
							viewHeight);
					gc.drawImage(buffer,
								offsetX,
								offsetY,
								Graphics.TOP|Graphics.LEFT);
					gc.setClip(firstOverflowX,
							0,
							secondOverflowX,
							viewHeight);
					// Drawing the buffer at firstOverflowX puts buffer column 0 right where the
					// first piece ends.
					gc.drawImage(buffer,
								firstOverflowX,
								offsetY,
								Graphics.TOP|Graphics.LEFT);
				}
			}
			else
			{
				if (headCol == 0)
				{
					gc.setClip(	0,0,
								viewWidth,
								firstOverflowY);

					gc.drawImage(buffer,
								offsetX,
								offsetY,
								Graphics.TOP|Graphics.LEFT);

					gc.setClip(	0,
								firstOverflowY,
								viewWidth,
								secondOverflowY);
					gc.drawImage(buffer,offsetX,firstOverflowY,Graphics.TOP|Graphics.LEFT);
				}
				else
				{
					gc.setClip(	0,0,
								firstOverflowX,
								firstOverflowY);

					gc.drawImage(buffer,
								offsetX,
								offsetY,
								Graphics.TOP|Graphics.LEFT);

					gc.setClip(	firstOverflowX,
								0,
								secondOverflowX,
								firstOverflowY);
					gc.drawImage(buffer,
								firstOverflowX,
								offsetY,
								Graphics.TOP|Graphics.LEFT);

					gc.setClip(	0,
								firstOverflowY,
								firstOverflowX,
								secondOverflowY);
					gc.drawImage(buffer,
								offsetX,
								firstOverflowY,
								Graphics.TOP|Graphics.LEFT);

					gc.setClip(	firstOverflowX,
								firstOverflowY,
								secondOverflowX,
								secondOverflowY);
					gc.drawImage(buffer,
								firstOverflowX,
								firstOverflowY,
								Graphics.TOP|Graphics.LEFT);
				}

			}
		}

		/**
		 * allocate and attach must be called again before further use.
		 */
		public void release()
		{
			mapData = null;
			cache = null;
			buffer = null;
			tileset = null;
			buffer_gc = null;
		}
}
