/*
 * Draws a multi-layer tile map in one of two modes. loadTiles reads a whole map into tileIndices,
 * and drawRegion2 then cuts each visible tile out of its tile sheet. When tileIndices is null,
 * drawRegion2 instead draws cellBlocks, a view-sized grid of tile blocks each placed by a packed
 * offset. For that mode, loadHeader reads the tile id table, loadCacheEntry queues decoded blocks
 * in a cache keyed by packed (row, col), and refreshCache moves blocks between the cache and the
 * grid when the view origin changes. A negative tile index marks an empty cell.
 */
package engineBase.res;

import engineBase.geometry.Utils;
import engineBase.graphics.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class RuleTileLayer extends Res {

    private int tileWidth;
    private int tileHeight;
    private int mapRows;
    private int mapCols;
    /**
     * tileIds[layer][i] is the resource id for tile index i of that layer; tileRes holds the
     * matching resources, null where the id is negative.
     */
    private short[][] tileIds;
    private Res[][] tileRes;
    /** tileIndices[layer][row][col]; null when drawing from cellBlocks */
    private byte[][][] tileIndices;
    /**
     * cellBlocks[viewRow][viewCol][layer][row][col] holds tile indices, and blockOffsets holds the
     * same slot's block position in tiles, with y in the high 16 bits and x in the low 16.
     */
    private byte[][][][][] cellBlocks;
    private int[][] blockOffsets;
    /**
     * Map cell of the view's top-left slot. It is -1 until the first refreshCache, which then
     * takes every block from the cache.
     */
    public short originRow = -1;
    public short originCol = -1;
    /**
     * Three parallel vectors of keys, offsets and blocks, with the oldest entries at the front.
     */
    private Vector cachedKeys = new Vector();
    private Vector cachedOffsets = new Vector();
    private Vector cachedBlocks = new Vector();

    public int getTileWidth() {
        return this.tileWidth;
    }

    /**
     * Moves the view to a new origin and returns the cachedKeys field itself. Each new slot takes
     * its block from the old grid if that map cell was already in view, otherwise from the cache,
     * removing the entry there. Old slots that left the view are then appended to the cache, and
     * the front is trimmed to TileMap.maxStep entries. The old grid is indexed with the new view
     * size, so viewRows and viewCols must match the previous call.
     */
    protected final Vector refreshCache(int targetOriginRow, int targetOriginCol, int oldOriginRow, int oldOriginCol, int viewRows, int viewCols) {
        if (this.cellBlocks == null) {
            this.cellBlocks = new byte[viewRows][viewCols][this.tileIds.length][][];
            this.blockOffsets = new int[viewRows][viewCols];
        }
        byte[][][][][] newCellBlocks = new byte[viewRows][viewCols][this.tileIds.length][][];
        int[][] newBlockOffsets = new int[viewRows][viewCols];
        byte[][] sourceHitMask = new byte[viewRows][viewCols];

        for (int localRow = 0; localRow < viewRows; ++localRow) {
            for (int localCol = 0; localCol < viewCols; ++localCol) {
                int targetRow = targetOriginRow + localRow;
                int targetCol = targetOriginCol + localCol;
                Integer key;
                // For example, with old origin (4, 4), target (5, 4) and 3 rows, target row 5 lies
                // in old rows 4 to 6, so new slot row 0 reuses old slot row 1.
                if (oldOriginRow >= 0 && oldOriginCol >= 0 && targetRow >= oldOriginRow && targetRow < oldOriginRow + viewRows && targetCol >= oldOriginCol && targetCol < oldOriginCol + viewCols) {
                    newCellBlocks[localRow][localCol] = this.cellBlocks[targetRow - oldOriginRow][targetCol - oldOriginCol];
                    newBlockOffsets[localRow][localCol] = this.blockOffsets[targetRow - oldOriginRow][targetCol - oldOriginCol];
                    sourceHitMask[targetRow - oldOriginRow][targetCol - oldOriginCol] = 1;
                } else {
                    // row in the high 16 bits, column in the low 16 bits
                    key = new Integer(((targetRow << 16) & -65536) + (targetCol & '\uffff'));
                    // For example, row 3 and col 5 give key 196613; the masks keep each part to 16
                    // bits.
                    if (this.cachedKeys.contains(key)) {
                        int cacheIndex = this.cachedKeys.indexOf(key);
                        newCellBlocks[localRow][localCol] = (byte[][][]) this.cachedBlocks.elementAt(cacheIndex);
                        newBlockOffsets[localRow][localCol] = ((Integer) this.cachedOffsets.elementAt(cacheIndex)).intValue();
                        this.cachedKeys.removeElementAt(cacheIndex);
                        this.cachedOffsets.removeElementAt(cacheIndex);
                        this.cachedBlocks.removeElementAt(cacheIndex);
                    } else {
                        // On a miss the new slot is left empty, so nothing is drawn there.
                        System.out.println("\u89c4\u5219\u5c42\u5237\u65b0\u7f13\u51b2\u53bb\u9519\u8bef");
                        newCellBlocks[localRow][localCol] = new byte[0][][];
                    }
                }
            }
        }

        // Only when there was an earlier view, each old slot that wasn't carried over is cached
        // under its old map cell. Any existing entry with that key is replaced, so the newest copy
        // sits at the end.
        if (oldOriginRow >= 0 && oldOriginCol >= 0) {
            for (int localRow = 0; localRow < viewRows; ++localRow) {
                for (int localCol = 0; localCol < viewCols; ++localCol) {
                    if (sourceHitMask[localRow][localCol] == 0) {
                        Integer oldKey = new Integer(((oldOriginRow + localRow << 16) & -65536) + ((oldOriginCol + localCol) & '\uffff'));
                        int oldIndex = this.cachedKeys.indexOf(oldKey);
                        if (oldIndex >= 0) {
                            this.cachedKeys.removeElementAt(oldIndex);
                            this.cachedOffsets.removeElementAt(oldIndex);
                            this.cachedBlocks.removeElementAt(oldIndex);
                        }
                        this.cachedKeys.addElement(oldKey);
                        this.cachedOffsets.addElement(new Integer(this.blockOffsets[localRow][localCol]));
                        this.cachedBlocks.addElement(this.cellBlocks[localRow][localCol]);
                    }
                }
            }
        }

        int maxCache = TileMap.maxStep;
        // The loop body removes the front key and offset, and the update step removes the matching
        // block.
        for (; this.cachedKeys.size() > maxCache; this.cachedBlocks.removeElementAt(0)) {
            this.cachedKeys.removeElementAt(0);
            this.cachedOffsets.removeElementAt(0);
        }

        this.cellBlocks = null;
        this.blockOffsets = null;
        this.cellBlocks = newCellBlocks;
        this.blockOffsets = newBlockOffsets;
        this.originRow = (short) targetOriginRow;
        this.originCol = (short) targetOriginCol;
        return this.cachedKeys;
    }

    /**
     * Reads one block and appends it to the cache under (targetOriginRow, targetOriginCol) for a
     * later refreshCache to pick up. The header is a y offset short, a row count byte, an x offset
     * short and a column count byte; the offsets are packed y-high and x-low. tileIds must already
     * be set, since its length fixes the layer count.
     */
    protected final Vector loadCacheEntry(DataInputStream inputDataStream, int targetOriginRow, int targetOriginCol) throws IOException {
        int blockOffsetY = inputDataStream.readShort();
        int blockRows = inputDataStream.readByte();
        int blockOffsetX = inputDataStream.readShort();
        int blockCols = inputDataStream.readByte();
        byte[][][] data = new byte[this.tileIds.length][blockRows][blockCols];

        int row;
        // With no layers, no cell bytes are read. Otherwise every cell starts as -1 in each layer,
        // then each cell gives a count byte followed by that many codes.
        if (this.tileIds.length > 0) {
            for (row = 0; row < blockRows; ++row) {
                for (int col = 0; col < blockCols; ++col) {
                    for (int layer = 0; layer < this.tileIds.length; ++layer) {
                        data[layer][row][col] = -1;
                    }
                }
            }

            for (row = 0; row < blockRows; ++row) {
                for (int col = 0; col < blockCols; ++col) {
                    int count = inputDataStream.readByte();
                    for (int layer = 0; layer < count; ++layer) {
                        // layer in bits 5-7, tile index in bits 0-4
                        int code = inputDataStream.readByte();
                        // For example, code 69 puts tile 5 in layer 2; the layer must be below
                        // tileIds.length.
                        data[code >> 5 & 7][row][col] = (byte) (code & 31);
                    }
                }
            }
        }

        this.cachedKeys.addElement(new Integer(((targetOriginRow << 16) & -65536) + (targetOriginCol & '\uffff')));
        this.cachedOffsets.addElement(new Integer(((blockOffsetY << 16) & -65536) + (blockOffsetX & '\uffff')));
        this.cachedBlocks.addElement(data);
        return this.cachedKeys;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    @Override
    public void paint(Graphics graphics, int x, int y, int anchor) {
    }

    @Override
    public void paintTransformed(Graphics graphics, int x, int y, int rotateDegree, int rotateAnchorX, int rotateAnchorY, int rotateType) {
    }

    /**
     * When tileIds is already set, the id table is still read, two bytes per id, and discarded.
     * This keeps the stream in step and leaves the existing table and resources as they are.
     */
    protected final void loadHeader(DataInputStream dataInputStream) throws IOException {
        this.tileWidth = dataInputStream.readShort();
        this.tileHeight = dataInputStream.readShort();
        int layerCount = dataInputStream.readByte();
        if (this.tileIds == null) {
            this.tileIds = new short[layerCount][];
            this.tileRes = new Res[layerCount][];

            for (int i = 0; i < layerCount; ++i) {
                int tileCount = dataInputStream.readByte();
                this.tileIds[i] = new short[tileCount];
                this.tileRes[i] = new Res[tileCount];

                for (int j = 0; j < tileCount; ++j) {
                    this.tileIds[i][j] = dataInputStream.readShort();
                    if (this.tileIds[i][j] >= 0) {
                        this.tileRes[i][j] = ResManager.getRes(this.tileIds[i][j], true);
                    }
                }
            }
        } else {
            for (int i = 0; i < layerCount; ++i) {
                int tileCount = dataInputStream.readByte();
                for (int j = 0; j < tileCount; ++j) {
                    dataInputStream.readShort();
                }
            }
        }
    }

    public void setTileIds(short[][] tileIds) {
        this.tileIds = tileIds;
    }

    public void setCellBlocks(byte[][][][][] cellBlocks) {
        this.cellBlocks = cellBlocks;
    }

    public int getTileHeight() {
        return this.tileHeight;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    /**
     * Draws the map area at (regionX, regionY) of size regionWidth by regionHeight onto the screen
     * at (drawX, drawY), clipped to that rectangle. Afterwards the clip is widened to (0, 0,
     * 32767, 32767).
     */
    protected final void drawRegion2(Graphics graphics, int drawX, int drawY, int regionX, int regionY, int regionWidth, int regionHeight) {
        graphics.setClip(drawX, drawY, regionWidth, regionHeight);
        if (this.tileIndices != null) {
            // The start is the tile holding the region's top-left pixel. For example, regionX 20
            // with tileWidth 16 gives column 1, which is drawn from drawX - 4 so that pixel 20
            // lands on drawX. The range is clamped to the map, whose size is read from layer 0.
            int startCol = regionX / tileWidth;
            int startRow = regionY / tileHeight;
            int endCol = Utils.ceilDiv(regionWidth, tileWidth) + startCol;
            int endRow = Utils.ceilDiv(regionHeight, tileHeight) + startRow;
            if (startCol < 0) startCol = 0;
            if (startRow < 0) startRow = 0;
            if (this.tileIndices[0].length > 0 && endCol >= this.tileIndices[0][0].length) endCol = this.tileIndices[0][0].length - 1;
            if (endRow >= this.tileIndices[0].length) endRow = this.tileIndices[0].length - 1;

            for (int layer = 0; layer < this.tileIds.length; ++layer) {
                for (int row = startRow; row <= endRow; ++row) {
                    for (int col = startCol; col <= endCol; ++col) {
                        byte idx = this.tileIndices[layer][row][col];
                        if (idx >= 0 && this.tileRes[layer][idx] != null) {
                            int px = (col - startCol) * this.tileWidth + drawX - regionX % this.tileWidth;
                            int py = (row - startRow) * this.tileHeight + drawY - regionY % this.tileHeight;
                            // Clips to the part of this tile inside the screen rectangle, so the
                            // rest of the sheet doesn't show.
                            graphics.setClip(px > drawX ? px : drawX, py > drawY ? py : drawY
                                    , this.tileWidth + px < drawX + regionWidth ? this.tileWidth - ((px > drawX ? px : drawX) - px) : drawX + regionWidth - (px > drawX ? px : drawX)
                                    , this.tileHeight + py < drawY + regionHeight ? this.tileHeight - ((py > drawY ? py : drawY) - py) : drawY + regionHeight - (py > drawY ? py : drawY));
                            // The sheet holds ceil(width / tileWidth) tiles per row. For example,
                            // width 64 and tileWidth 16 give 4, so index 6 sits at srcX 32, srcY
                            // 16. Drawing the whole sheet at (px - srcX, py - srcY) puts that tile
                            // at (px, py).
                            int resWidth = Res.getWidth(this.tileRes[layer][idx], 0);
                            int resColCount = resWidth / this.tileWidth + (resWidth % this.tileWidth == 0 ? 0 : 1);
                            int srcX = this.tileIndices[layer][row][col] % resColCount * this.tileWidth;
                            int srcY = this.tileIndices[layer][row][col] / resColCount * this.tileHeight;
                            Res.draw(graphics, this.tileRes[layer][idx], px - srcX, py - srcY, 0);
                        }
                    }
                }
            }
        } else {
            for (int row = 0; row < this.cellBlocks.length; ++row) {
                for (int col = 0; col < this.cellBlocks[row].length; ++col) {
                    byte[][][] blocks = this.cellBlocks[row][col];
                    int offsetX = (this.blockOffsets[row][col] & '\uffff') * this.tileWidth;
                    int offsetY = (this.blockOffsets[row][col] >>> 16 & '\uffff') * this.tileHeight;
                    for (int layer = 0; layer < blocks.length; ++layer) {
                        for (int cy = 0; cy < blocks[layer].length; ++cy) {
                            for (int cx = 0; cx < blocks[layer][cy].length; ++cx) {
                                byte tileIdx = blocks[layer][cy][cx];
                                if (tileIdx >= 0) {
                                    int tx = this.tileWidth * cx + offsetX;
                                    int ty = this.tileHeight * cy + offsetY;
                                    // Tiles are placed in map pixels and drawn only when
                                    // checkOverlap returns 2 or 4; the draw call then shifts them
                                    // to the screen by drawX - regionX.
                                    int overlap = Utils.checkOverlap(tx, ty, this.tileWidth, this.tileHeight, regionX, regionY, regionWidth, regionHeight);
                                    if (overlap == 2 || overlap == 4) {
                                        short tileId = this.tileIds[layer][tileIdx];
                                        if (tileId >= 0) {
                                            boolean canDraw = true;
                                            // Outside the last view column and row, a tile that
                                            // runs past the next slot's boundary is not drawn. For
                                            // example, originCol 2, col 0 and originX 128 put that
                                            // boundary at x 384.
                                            if (col < this.cellBlocks[row].length - 1 && tx + this.tileWidth > (this.originCol + col + 1) * TileMap.originX) {
                                                canDraw = false;
                                            }
                                            if (row < this.cellBlocks.length - 1 && ty + this.tileHeight > (this.originRow + row + 1) * TileMap.originY) {
                                                canDraw = false;
                                            }
                                            if (canDraw) {
                                                Res.draw(graphics, tileId, tx + drawX - regionX, ty + drawY - regionY, 0);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        graphics.setClip(0, 0, 32767, 32767);
    }

    /**
     * Reads tile size, map rows and cols, and the id table as in loadHeader, always fetching
     * resources. It then reads one signed index byte per cell, layer by layer and row by row.
     */
    protected final void loadTiles(DataInputStream dataInputStream) throws IOException {
        this.tileWidth = dataInputStream.readShort();
        this.tileHeight = dataInputStream.readShort();
        this.mapRows = dataInputStream.readShort();
        this.mapCols = dataInputStream.readShort();
        int layerCount = dataInputStream.readByte();
        this.tileIds = new short[layerCount][];
        this.tileRes = new Res[layerCount][];

        for (int i = 0; i < layerCount; ++i) {
            int tileCount = dataInputStream.readByte();
            this.tileIds[i] = new short[tileCount];
            this.tileRes[i] = new Res[tileCount];
            for (int j = 0; j < tileCount; ++j) {
                this.tileIds[i][j] = dataInputStream.readShort();
                if (this.tileIds[i][j] >= 0) {
                    this.tileRes[i][j] = ResManager.getRes(this.tileIds[i][j], true);
                }
            }
        }

        this.tileIndices = new byte[layerCount][this.mapRows][this.mapCols];
        for (int i = 0; i < layerCount; ++i) {
            for (int row = 0; row < this.mapRows; ++row) {
                for (int col = 0; col < this.mapCols; ++col) {
                    this.tileIndices[i][row][col] = dataInputStream.readByte();
                }
            }
        }
    }

    @Override
    public void release() {
    }

    public void setMapRows(int mapRows) {
        this.mapRows = mapRows;
    }

    public int getMapRows() {
        return this.mapRows;
    }

    public void setMapCols(int mapCols) {
        this.mapCols = mapCols;
    }

    public int getMapCols() {
        return this.mapCols;
    }

    public short[][] getTileIds() {
        return this.tileIds;
    }

    public byte[][][][][] getCellBlocks() {
        return this.cellBlocks;
    }
}
