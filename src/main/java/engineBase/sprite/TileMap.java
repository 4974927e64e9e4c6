/*
 * Keeps a pixel view over a res TileMap whose cells are held in a loaded window, clamps scrolling
 * to that window and finds which edge cells to fetch next. move() drives the cycle: it passes on
 * pending data, commits a pending edge scroll, clamps the view, then records a direction and a
 * cell list via findEdgeTiles(calcDirection()) for takePending(). A packed one-bit-per-cell grid
 * answers getTileBit(). drawScrolling() keeps the screen in a static wrap-around buffer shared by
 * all instances and repaints only entering columns and rows.
 */
package engineBase.sprite;

import engineBase.geometry.Utils;
import engineBase.graphics.Graphics;
import engineBase.graphics.Image;
import engineBase.graphics.RenderMode;
import engineBase.res.Res;
import engineBase.res.ResManager;
import engineBase.scene.Screen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TileMap {
  /**
   * Tile size of the drawing cache grid, separate from the map's own cell sizes.
   */
  static int tileWidth = 32;
  static int tileHeight = 32;
  /**
   * Static, so invalidateCache() on any instance forces a full repaint of the shared buffer.
   */
  private static boolean needsInit = true;
  private static Image sharedBuffer = null;
  public static Graphics cacheCanvas = null;
  public engineBase.res.TileMap map;

  public int viewX, viewY;

  public boolean dirty;
  boolean moved = false;

  /**
   * Edge direction 0 to 3 awaiting commit, or -1 when none is pending.
   */
  private int pendingDir;
  private int pendingFlag;

  private short[][] pendingTiles;
  public static final int defaultTileSize = 32;
  private long lastLoadTime;

  byte[] pendingData;
  private boolean loaded;
  private byte lastColBits = 8;

  int mapWidth;
  int mapHeight;
  int cellWidth;
  int cellHeight;
  int gridCols;
  int gridRows;

  int cacheCol = 0;
  int cacheRow = 0;
  /**
   * cacheOriginX/Y is the world position that buffer column and row 0 stand for; cacheOffsetX/Y is
   * the view's offset within a tile at the last full repaint.
   */
  int cacheOriginX = 0;
  int cacheOriginY = 0;
  int cacheOffsetX = 0;
  int cacheOffsetY = 0;
  int lastX = 0;
  int lastY = 0;
  byte[] gridBits;

  public TileMap() {
    pendingDir = -1;
  }

  /**
   * Leaves loaded false, so edge search and commits stay off until loadMap().
   */
  public TileMap(engineBase.res.TileMap map) {
    pendingDir = -1;
    this.map = map;
    mapWidth = map.pixelWidth;
    mapHeight = map.pixelHeight;
    cellWidth = map.header.getCellWidth();
    cellHeight = map.header.getCellHeight();

    // one bit per cell, eight cells packed into each byte of a row
    gridCols = mapWidth / cellWidth + ((mapWidth % cellWidth == 0) ? 0 : 1);
    gridCols = gridCols / 8 + ((gridCols % 8 == 0) ? 0 : 1);
    gridRows = mapHeight / cellHeight + ((mapHeight % cellHeight == 0) ? 0 : 1);

    gridBits = new byte[gridCols * gridRows];

    for (int row = 0; row < gridRows; row++) {
      for (int col = 0; col < gridCols; col++) {
        gridBits[gridCols * row + col] = packRowBits(row, col);
      }
    }

    // Cells in the last byte of a row: 13 cells wide gives gridCols 2 and lastColBits 5, and an
    // exact multiple of 8 gives 8.
    lastColBits = (byte) ((mapWidth / cellWidth + ((mapWidth % cellWidth == 0) ? 0 : 1)) % 8);
    lastColBits = (lastColBits == 0) ? 8 : lastColBits;
    invalidateCache();
  }

  /**
   * Instant data is decoded here and dirty is set so a commit can follow; otherwise it is parked
   * in ResManager.bufferMap and bufferMapData. pendingData is cleared either way, so each buffer
   * is passed on once.
   */
  private void applyData(boolean instant) {
    if (pendingData != null) {
      if (instant) {
        readMap(pendingData);
        pendingData = null;
        dirty = true;
      } else {
        ResManager.bufferMap = this;
        ResManager.bufferMapData = pendingData;
        pendingData = null;
      }
    }
  }

  // tiles along the loaded region's edge in the given direction that are not yet loaded
  private short[][] findEdgeTiles(int dir) {
    short[][] tiles = null;
    // minRow/minCol are the loaded window's centre in cells and rowCenter/colCenter the cell under
    // the screen centre; a direction is taken only when the view centre has passed the window
    // centre toward it and the window is not yet at that map edge.
    if ((dir != -1) && isLoaded() && !hasPending()) {
      int x = viewX + Screen.width / 2;
      int y = viewY + Screen.height / 2;
      int rowCenter = y / engineBase.res.TileMap.originY;
      int colCenter = x / engineBase.res.TileMap.originX;
      int minRow = map.viewX + engineBase.res.TileMap.viewCols / 2;
      int minCol = map.viewY + engineBase.res.TileMap.viewRows / 2;

      if (dir == 0 && map.viewY > 0) {
        if (colCenter < minCol) {
          pendingDir = dir;
          pendingFlag = 1;
          tiles = new short[engineBase.res.TileMap.viewCols][2];

          for (int i = 0; i < tiles.length; i++) {
            tiles[i][0] = (short) (map.viewX + i);
            tiles[i][1] = (short) (map.viewY - 1);
          }
        }
      } else if (dir == 1 && ((map.viewY + engineBase.res.TileMap.viewRows) < mapWidth
          / engineBase.res.TileMap.originX
          + ((mapWidth % engineBase.res.TileMap.originX == 0) ? 0 : 1)) && minCol < colCenter) {
        pendingDir = dir;
        pendingFlag = 1;
        tiles = new short[engineBase.res.TileMap.viewCols][2];
        for (int i = 0; i < tiles.length; i++) {
          tiles[i][0] = (short) (map.viewX + i);
          tiles[i][1] = (short) (map.viewY + engineBase.res.TileMap.viewRows);
        }
      } else if (dir == 2 && map.viewX > 0) {
        if (rowCenter < minRow) {
          pendingDir = dir;
          pendingFlag = 1;
          tiles = new short[engineBase.res.TileMap.viewRows][2];
          for (int i = 0; i < tiles.length; i++) {
            tiles[i][0] = (short) (map.viewX - 1);
            tiles[i][1] = (short) (map.viewY + i);
          }
        }
      } else if (dir == 3
          && ((map.viewX + engineBase.res.TileMap.viewCols) < mapHeight
              / engineBase.res.TileMap.originY
              + ((mapHeight % engineBase.res.TileMap.originY == 0) ? 0 : 1))) {
        if (minRow < rowCenter) {
          pendingDir = dir;
          pendingFlag = 1;
          tiles = new short[engineBase.res.TileMap.viewRows][2];
          for (int i = 0; i < tiles.length; i++) {
            tiles[i][0] = (short) (map.viewX + engineBase.res.TileMap.viewCols);
            tiles[i][1] = (short) (map.viewY + i);
          }
        }
      }
      // Cleared after each search, so a commit waits for new data or the all-present case below.
      dirty = false;
    }
    if (tiles != null) {
      boolean allCached = true;
      for (int i = 0; i < tiles.length; i++) {
        // x goes in the high 16 bits and y in the low 16; cells already in map.cellIndices become
        // -1,-1 so only missing ones are requested.
        Integer integer =
            new Integer((int) ((tiles[i][0] << 16 & 0xFFFF0000) + (tiles[i][1] & 0x0000FFFF)));
        if (map.cellIndices.contains(integer)) {
          tiles[i][0] = -1;
          tiles[i][1] = -1;
        } else {
          allCached = false;
        }
      }

      // If every edge cell is present nothing is fetched; the scroll is committed at once and null
      // returned.
      if (allCached) {
        tiles = null;
        dirty = true;
        commitPending();
      }
    }
    return tiles;
  }

  /**
   * Packs up to eight grid values into one byte, with the first cell in the highest used bit. The
   * loop stops at grid[0].length, so a partial last byte is right-aligned.
   */
  private byte packRowBits(int row, int byteCol) {
    byte bits = 0;
    for (int bitIdx = byteCol * 8; bitIdx < ((byteCol + 1) * 8 < map.header.cells[0].length
        ? (byteCol + 1) * 8 : map.header.cells[0].length); bitIdx++) {
      bits = (byte) (bits << 1 | map.header.cells[row][bitIdx]);
    }
    return bits;
  }

  /**
   * One tile larger each way than the screen rounded up to tiles: 240 wide with 32-pixel tiles
   * gives 8*32+32 = 288.
   */
  public static Image getSharedBuffer() {
    if (sharedBuffer == null) {
      int bufferWidth = Utils.ceilDiv(Screen.width, tileWidth) * tileWidth + tileWidth;
      int bufferHeight = Utils.ceilDiv(Screen.height, tileHeight) * tileHeight + tileHeight;
      sharedBuffer = Image.createBlank(bufferWidth, bufferHeight, false);
    }
    return sharedBuffer;
  }

  private void resetPending() {
    pendingDir = -1;
    pendingFlag = -1;
    dirty = false;
  }

  private boolean hasPending() {
    return pendingDir != -1;
  }

  /**
   * Shifts the loaded window toward pendingDir only once dirty is set, then clears the pending
   * state and sets moved so the next move() result rises by one.
   */
  private boolean commitPending() {
    boolean result = true;
    if ((map != null) && isLoaded() && dirty && pendingDir != -1) {
      int rowCenter = (viewY + Screen.height / 2) / engineBase.res.TileMap.originY;
      int colCenter = (viewX + Screen.width / 2) / engineBase.res.TileMap.originX;
      map.scrollByEdge(rowCenter, colCenter, pendingDir, pendingFlag);
      resetPending();
      moved = true;
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Picks the side where the view centre lies furthest from the window centre, falling back to the
   * other axis when that side already reaches the map edge. Example: rowCenter 10, minRow 6,
   * colCenter 5, minCol 4 gives a row offset of 4 against a column offset of 1, so 3 is chosen if
   * the window can still extend.
   */
  private int calcDirection() {
    int dir = 1;
    int centerX = viewX + Screen.width / 2;
    int centerY = viewY + Screen.height / 2;
    int rowCenter = centerY / engineBase.res.TileMap.originY;
    int colCenter = centerX / engineBase.res.TileMap.originX;
    int minRow = map.viewX + engineBase.res.TileMap.viewCols / 2;
    int minCol = map.viewY + engineBase.res.TileMap.viewRows / 2;
    boolean xDiff = Math.abs(rowCenter - minRow) > Math.abs(colCenter - minCol);

    if (xDiff) {
      if (rowCenter > minRow) {
        if ((map.viewX + engineBase.res.TileMap.viewCols) < mapHeight
            / engineBase.res.TileMap.originY
            + ((mapHeight % engineBase.res.TileMap.originY == 0) ? 0 : 1)) {
          dir = 3;
        } else if (colCenter > minCol) {
          dir = 1;
        } else {
          dir = 0;
        }
      } else if (map.viewX == 0) {
        if (colCenter > minCol) {
          dir = 1;
        } else {
          dir = 0;
        }
      } else {
        dir = 2;
      }
    } else {
      if (colCenter > minCol) {
        if ((map.viewY + engineBase.res.TileMap.viewRows) < mapWidth
            / engineBase.res.TileMap.originX
            + ((mapWidth % engineBase.res.TileMap.originX == 0) ? 0 : 1)) {
          dir = 1;
        } else if (rowCenter > minRow) {
          dir = 3;
        } else {
          dir = 2;
        }
      } else if (map.viewY == 0) {
        if (rowCenter > minRow) {
          dir = 3;
        } else {
          dir = 2;
        }
      } else {
        dir = 0;
      }
    }

    return dir;
  }

  /**
   * Outside the map returns 1. In a partial last byte the shift counts from lastColBits: with 5
   * cells there, cell 10 has bitId 2 and shift 5-1-2 = 2.
   */
  public byte getTileBit(int x, int y) {
    byte tile = 0;
    if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
      tile = 1;
    } else {
      int tileX = x / cellWidth;
      int tileY = y / cellHeight;
      int bitId = tileX % 8;
      int byteCol = tileX / 8;
      byteCol = (byteCol < 0) ? 0 : ((byteCol >= gridCols) ? gridCols - 1 : byteCol);
      tileY = (tileY < 0) ? 0 : ((tileY >= gridRows) ? gridRows - 1 : tileY);

      if (byteCol == gridCols - 1 && lastColBits != 8) {
        tile = (byte) ((gridBits[tileY * gridCols + byteCol] >>> (lastColBits - 1 - bitId)) & 0x01);
      } else {
        tile = (byte) ((gridBits[tileY * gridCols + byteCol] >>> (7 - bitId)) & 0x01);
      }
    }
    return tile;
  }

  public int getMapWidth() {
    return map.pixelWidth;
  }

  /**
   * dir is a mask: 1 left, 2 right, 4 up, 8 down. The result is 0, or 2 if an axis stopped at the
   * window edge, plus 1 when the window moved or a map loaded since the last call.
   */
  public int move(int dir, int maxX, int maxY) {
    // hand pending map data to the resource manager, then apply any pending edge scroll
    applyData(false);
    commitPending();
    int moving = 0;
    // 2 means the view was stopped at the edge of the loaded region
    if ((dir & 1) == 1) {
      viewX -= maxX;
      int limitLeft = map.viewY * engineBase.res.TileMap.originX;
      // The limit is tileWidth + 32 inside the window unless the window starts at the map edge:
      // map.viewY 4 with originX 32 gives 128 + 64 = 192.
      limitLeft += (limitLeft == 0) ? 0 : (tileWidth + 32);
      if (viewX < 0) {
        viewX = 0;
      } else if (viewX < limitLeft) {
        viewX = limitLeft;
        moving = 2;
      }
    }

    if ((dir & 2) == 2) {
      viewX += maxX;
      int limitRight = (map.viewY + engineBase.res.TileMap.viewRows)
          * engineBase.res.TileMap.originX - (tileWidth + 32);
      // Map bounds are checked first; stopping there is not reported as 2.
      if (viewX + Screen.width > mapWidth) {
        viewX = mapWidth - Screen.width;
      } else if (viewX + Screen.width > limitRight) {
        viewX = limitRight - Screen.width;
        moving = 2;
      }
    }

    if ((dir & 4) == 4) {
      viewY -= maxY;
      int limitUp = map.viewX * engineBase.res.TileMap.originY;
      limitUp += (limitUp == 0) ? 0 : (tileHeight + 32);
      if (viewY < 0) {
        viewY = 0;
      } else if (viewY < limitUp) {
        viewY = limitUp;
        moving = 2;
      }
    }

    if ((dir & 8) == 8) {
      viewY += maxY;
      int limitDown = (map.viewX + engineBase.res.TileMap.viewCols)
          * engineBase.res.TileMap.originY - (tileHeight + 32);
      if (viewY + Screen.height > mapHeight) {
        viewY = mapHeight - Screen.height;
      } else if (viewY + Screen.height > limitDown) {
        viewY = limitDown - Screen.height;
        moving = 2;
      }
    }
    // after moving around, need to look for any additional resources to
    // load:
    pendingTiles = findEdgeTiles(calcDirection());
    // or reset it after an interval has passed:
    long now = System.currentTimeMillis();
    // A found request refreshes the timer; after 60 seconds without one the pending state is
    // cleared, since findEdgeTiles skips while a direction is pending.
    if (pendingTiles != null) {
      lastLoadTime = now;
    } else {
      if ((now - lastLoadTime) > 1000 * 60) {
        resetPending();
        lastLoadTime = now;
      }
    }

    if (moved) {
      moving++;
      moved = false;
    }
    return moving;
  }

  /**
   * loaded is set first because readMap decodes only when isLoaded() holds.
   */
  public void loadMap(int x, int y, byte[] data) {
    loaded = true;

    map = new engineBase.res.TileMap();
    this.viewX = x;
    this.viewY = y;

    pendingData = data;
    applyData(true);

    mapWidth = map.pixelWidth;
    mapHeight = map.pixelHeight;

    short[] pendingPos = map.takePendingSpawn();
    short xPos = pendingPos[0];
    int yPos = pendingPos[1];
    xPos = (xPos < 0) ? 0 : xPos;
    yPos = (yPos < 0) ? 0 : yPos;

    int totalYCells = mapHeight / engineBase.res.TileMap.originY
        + ((mapHeight % engineBase.res.TileMap.originY == 0) ? 0 : 1);
    int totalXCells = mapWidth / engineBase.res.TileMap.originX
        + ((mapWidth % engineBase.res.TileMap.originX == 0) ? 0 : 1);
    int finalX = xPos;
    int finalY = yPos;

    // The spawn cell is pulled back so the window fits: with 20 cells and viewCols 8, a spawn of
    // 15 becomes 12.
    if (totalYCells - xPos < engineBase.res.TileMap.viewCols) {
      finalX = totalYCells - engineBase.res.TileMap.viewCols;
    }
    if (totalXCells - yPos < engineBase.res.TileMap.viewRows) {
      finalY = totalXCells - engineBase.res.TileMap.viewRows;
    }
    finalX = finalX < 0 ? 0 : finalX;
    finalY = finalY < 0 ? 0 : finalY;
    map.scrollTo(finalX, finalY);
    // Also clears the dirty flag set by applyData(true), so no edge scroll is committed right
    // after loading.
    resetPending();
    moved = true;
  }

  public void draw(Graphics g) {
    // Mode 0 uses the cached buffer; other modes repaint the visible region each call.
    if (RenderMode.getMode() == 0) {
      drawScrolling(g, 0, 0, viewX, viewY, Screen.width, Screen.height);
    } else {
      map.paintRegion(g, 0, 0, viewX, viewY, Screen.width, Screen.height);
    }
  }

  public void drawWithOffset(Graphics g, int x, int y, int dir) {
    map.drawObject(g, x, y, dir);
  }

  public void drawScrolling(Graphics g, int x, int y, int viewX, int viewY,
      int viewWidth, int viewHeight) {
    // A jump over one tile cannot be patched with one column or row, so the whole buffer is
    // repainted.
    if (Math.abs(viewX - lastX) > tileWidth || Math.abs(viewY - lastY) > tileHeight) {
      invalidateCache();
    }
    lastX = viewX;
    lastY = viewY;

    // The spare tile each way is the slot repainted as tiles enter.
    int cacheWidth = Utils.ceilDiv(viewWidth, tileWidth) * tileWidth + tileWidth;
    int cacheHeight = Utils.ceilDiv(viewHeight, tileHeight) * tileHeight + tileHeight;

    if (needsInit) {
      needsInit = false;
      if (sharedBuffer == null) {
        sharedBuffer = Image.createBlank(cacheWidth, cacheHeight, false);
      }
      cacheCanvas = sharedBuffer.getGraphics();
      cacheOriginX = viewX;
      cacheOriginY = viewY;
      cacheOffsetX = viewX % tileWidth;
      cacheOffsetY = viewY % tileHeight;
      cacheCol = 0;
      cacheRow = 0;

      cacheCanvas.beginFrame();
      map.paintRegion(cacheCanvas, 0, 0, viewX, viewY, cacheWidth, cacheHeight);
    } else {
      cacheCanvas.beginFrame();
    }

    // World x of the tile boundary at or before the view on the grid set by cacheOffsetX: offset
    // 10 and viewX 75 give 64 + 10 = 74. Division rounds toward zero, so views left of the offset
    // go back one tile below.
    int newCacheOffsetX = (viewX - cacheOffsetX) / tileWidth * tileWidth + cacheOffsetX;
    int newCacheOffsetY = (viewY - cacheOffsetY) / tileHeight * tileHeight + cacheOffsetY;

    if (viewX < cacheOffsetX) {
      newCacheOffsetX -= tileWidth;
    }

    if (viewY < cacheOffsetY) {
      newCacheOffsetY -= tileHeight;
    }

    if (viewX < cacheOriginX) {
      cacheOriginX -= cacheWidth;
    }

    if (viewY < cacheOriginY) {
      cacheOriginY -= cacheHeight;
    }

    // the cache buffer wraps around; find which column and row it currently starts at
    int newCacheCol = ((viewX - cacheOriginX) % cacheWidth) / tileWidth;
    int newCacheRow = ((viewY - cacheOriginY) % cacheHeight) / tileHeight;

    // Java's remainder keeps the sign, so negative indices are wrapped into the buffer.
    if (newCacheCol < 0) {
      newCacheCol += cacheWidth / tileWidth;
    }

    if (newCacheRow < 0) {
      newCacheRow += cacheHeight / tileHeight;
    }

    if (sharedBuffer != null) {
      if (newCacheCol != cacheCol) {
        int viewXLimit = ((cacheWidth / tileWidth - 1) * tileWidth) + newCacheOffsetX;

        // Scrolling left (down one column, or from 0 wrapping) fills the new slot with the left
        // edge tile; otherwise the vacated slot at cacheCol gets the tile entering at viewXLimit.
        if ((cacheCol == 0 && Math.abs(newCacheCol - cacheCol) != 1)
            || (newCacheCol < cacheCol && Math.abs(newCacheCol - cacheCol) == 1)) {
          cacheCol = newCacheCol;
          viewXLimit = newCacheOffsetX;
        }

        int promotedViewX = cacheCol * tileWidth;
        int promotedViewY = newCacheRow * tileHeight;
        int rightHeight = sharedBuffer.getHeight() - promotedViewY;

        // Painted in two parts because the buffer also wraps vertically: the start row to the
        // bottom, then the rows above it.
        map.paintRegion(cacheCanvas, promotedViewX,
            promotedViewY, viewXLimit,
            newCacheOffsetY, tileWidth, rightHeight);

        map.paintRegion(cacheCanvas, promotedViewX, 0, viewXLimit,
            newCacheOffsetY + rightHeight, tileWidth, promotedViewY);
        cacheCol = newCacheCol;
      }

      if (newCacheRow != cacheRow) {
        int viewYLimit = ((cacheHeight / tileHeight - 1) * tileHeight) + newCacheOffsetY;
        if ((cacheRow == 0 && Math.abs(newCacheRow - cacheRow) != 1)
            || (newCacheRow < cacheRow && Math.abs(newCacheRow - cacheRow) == 1)) {
          cacheRow = newCacheRow;
          viewYLimit = newCacheOffsetY;
        }

        int promotedViewY = cacheRow * tileHeight;
        int promotedViewX = newCacheCol * tileWidth;
        int bottomWidth = sharedBuffer.getWidth() - promotedViewX;

        map.paintRegion(cacheCanvas, promotedViewX, promotedViewY, newCacheOffsetX,
            viewYLimit,
            bottomWidth, tileHeight);
        map.paintRegion(cacheCanvas, 0, promotedViewY,
            newCacheOffsetX + bottomWidth, viewYLimit, promotedViewX, tileHeight);

        cacheRow = newCacheRow;
      }

      cacheCanvas.endFrame();

      int drawX = x;
      int drawY = y;
      int xSubTile = viewX - cacheOriginX;
      int ySubTile = viewY - cacheOriginY;

      // Four blits unwrap the buffer: the part from the start column and row to the bottom-right
      // goes at the top-left, and the other three go right of it, below and diagonally, all
      // shifted by the view's offset within a tile.
      g.setClip(drawX, drawY, viewWidth, viewHeight);
      Res.drawRegion(g, sharedBuffer,
          newCacheCol * tileWidth,
          newCacheRow * tileHeight,
          cacheWidth - tileWidth
              * newCacheCol,
              cacheHeight - tileHeight
              * newCacheRow, 0,
              drawX - xSubTile
              % tileWidth,
              drawY - ySubTile
              % tileHeight,
              0);
      Res.drawRegion(g, sharedBuffer,
          newCacheCol * tileWidth, 0,
          cacheWidth - tileWidth
          * newCacheCol,
          newCacheRow * tileHeight, 0,
          drawX - xSubTile
          % tileWidth,
          drawY - ySubTile
          % tileHeight
          + (cacheHeight
              - tileHeight
              * newCacheRow),
              0);
      Res.drawRegion(g, sharedBuffer,
          0,
          newCacheRow * tileHeight,
          newCacheCol * tileWidth,
          cacheHeight - tileHeight
          * newCacheRow, 0,
          drawX - xSubTile
          % tileWidth
          + (cacheWidth - tileWidth
              * newCacheCol),
              drawY - ySubTile
              % tileHeight,
              0);

      Res.drawRegion(g, sharedBuffer, 0, 0, tileWidth * newCacheCol, tileHeight
          * newCacheRow, 0, drawX - xSubTile % tileWidth
          + (cacheWidth - tileWidth
              * newCacheCol), drawY
              - ySubTile % tileHeight +
              (cacheHeight -
                  tileHeight * newCacheRow), 0);
    }
  }

  public void setData(byte[] data) {
    this.pendingData = data;
  }

  public int getMapHeight() {
    return map.pixelHeight;
  }

  /**
   * Read errors are printed and not passed to the caller.
   */
  public void readMap(byte[] data) {
    if (isLoaded()) {
      if (map == null) {
        map = new engineBase.res.TileMap();
      }
      ByteArrayInputStream buffer = new ByteArrayInputStream(data);
      DataInputStream input = new DataInputStream(buffer);
      try {
        map.load(input);
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        buffer.close();
        input.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public void invalidateCache() {
    needsInit = true;
    cacheCol = 0;
    cacheRow = 0;
    cacheOriginX = 0;
    cacheOriginY = 0;
    cacheOffsetX = 0;
    cacheOffsetY = 0;
  }

  /**
   * Frees the map's contents, then drops its ResManager entry.
   */
  public void release() {
    if (map != null) {
      map.release();
      ResManager.clearRes(map.resId);
    }
  }

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Returns the last request once and clears it; entries of -1,-1 are already present.
   */
  public short[][] takePending() {
    short[][] tp = pendingTiles;
    pendingTiles = null;
    return tp;
  }

}
