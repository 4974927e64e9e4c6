/*
 * Draws a layer of small tile grids arranged in blocks, where each byte in a grid names a tile
 * through the shared tileIds table. loadTile reads block grids and their placement into a cache.
 * refreshTiles moves the visible window of blocks over that cache, and paintTiles draws every
 * nonzero tile that falls inside the requested region. Rows are placed half a cell apart, and each
 * tile is tested for overlap with a width of two cells.
 */
package engineBase.res;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import engineBase.geometry.Utils;
import engineBase.graphics.Graphics;

public class TileLayer extends Res {

	private short cellWidth;
	private short cellHeight;
	private short spacing;
	// 间距
	private short padding;

	/**
	 * Maps tile value minus 1 to a resource id, so a value of 3 picks index 2, which is id 13. The
	 * table is shared by all instances and can be replaced through setTileIds.
	 */
	private static short[] tileIds = {16, 15, 13, 14, 17, 18};

	public static void reserveTileId(short tileId) {
	}

	public static void setTileIds(short[] set) {
		tileIds = set;
	}

	public static short[] getTileIds() {
		return tileIds;
	}

	//单元格的宽度
	public int getCellWidth() {
		return cellWidth;
	}

	//单元格的高度
	public int getCellHeight() {
		return cellHeight;
	}

	//设置单元格宽度
	public void setCellWidth(int cellWidth) {
		this.cellWidth = (short) cellWidth;
	}

	//设置单元格高度
	public void setCellHeight(int cellHeight) {
		this.cellHeight = (short) cellHeight;
	}

	//行间距设置
	public void setSpacing(int spacing) {
		this.spacing = (short) spacing;
	}

	//行间距
	public int getSpacing() {
		return spacing;
	}

	//列间距
	public void setPadding(int padding) {
		this.padding = (short) padding;
	}

	//列间距
	public int getPadding() {
		return padding;
	}


	@Override
	public void paint(Graphics g, int x, int y, int anchor) {
	}


	@Override
	public void paintTransformed(Graphics g, int x, int y, int imgWdith, int imgHeight, int transform, int anchor) {
	}


	/**
	 * tiles[col][row] is the byte grid of one block; tileOffsets holds that block's placement,
	 * with x in cells in the low 16 bits and y in half-cells in the high 16.
	 */
	private byte[][][][] tiles;          //以行为第一维度，列为第二维度
	private int[][] tileOffsets;                //每个瓷块的偏移量

	protected final void load(DataInputStream stream) throws IOException {
		cellWidth = (short) stream.readShort();
		cellHeight = (short) stream.readShort();
	}

	public void setTiles(byte[][][][] set) {
		this.tiles = set;
	}

	protected final void paintTiles(Graphics g, int atX, int atY, int cutPosX, int cutPosY, int canBeCut, int bindTo) {
		g.setClip(atX, atY, canBeCut, bindTo);
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[i].length; j++) {
				byte[][] cell = tiles[i][j];
				// Example: offset 0x00020005 gives x 5 cells and y 2 half-cells, which with 32 by
				// 16 cells is (160, 16).
				int deviationX = (tileOffsets[i][j] & 0xffff) * cellWidth;
				int deviationY = ((tileOffsets[i][j] >>> 16) & 0xffff) * (cellHeight / 2);
				for (int y = 0; y < cell.length; y++) {
					for (int x = 0; x < cell[y].length; x++) {
						// A value of 0 marks an empty place and is skipped.
						int index = cell[y][x] - 1;                        //索引号要大于等于0
						if (index < 0)
							continue;
						int dx = cellWidth * x + deviationX;
						int dy = (cellHeight / 2) * y + deviationY;
						int rect = Utils.checkOverlap(dx, dy, cellWidth * 2, cellHeight,
								cutPosX, cutPosY, canBeCut, bindTo);
						if (rect == 2 || rect == 4) {
							//获得相应的资源ID
							short resId = tileIds[index];
							// Negative ids and ids that do not resolve to a SpriteRes are skipped.
							if (resId >= 0 && Res.getRes(resId) instanceof SpriteRes) {
								boolean right = true;
								// 越过右侧块边界的不在本块绘制
								if (j < tiles[i].length - 1 && dx + cellWidth / 2 > (originY + j + 1) * TileMap.originX)
									right = false;
								// 越过下侧块边界的不在本块绘制
								if (i < tiles.length - 1 && dy + cellHeight / 2 > (originX + i + 1) * TileMap.originY)
									right = false;
								if (right)
									draw(g, resId, dx + atX - cutPosX, dy + atY - cutPosY, 0);
							}
						}
					}
				}
			}
		}
		g.setClip(0, 0, 32767, 32767);
	}

	@Override
	public void release() {
	}

	public byte[][][][] getTiles() {
		return tiles;
	}

	//以下参数刷新瓷块数据
	public short originX = -1;        //横轴偏移量
	public short originY = -1;        //竖轴偏移量
	private Vector cacheKeys = new Vector();
	/**
	 * cacheKeys, cacheIds and cacheValues are parallel, and cacheIds holds each cached block's
	 * packed offset, so all three must change together.
	 */
	private Vector cacheIds = new Vector();
	private Vector cacheValues = new Vector();

	/**
	 * Refreshes the window as MapLayer does, but also carries each block's offset from tileOffsets
	 * through the cache: blocks entering the window take both grid and offset from the cache, and
	 * leaving blocks store both back.
	 */
	protected final Vector refreshTiles(int left, int top, int oldLeft, int oldTop, int colNum, int rowNum) {
		if (tiles == null) {
			tiles = new byte[colNum][rowNum][][];
			tileOffsets = new int[colNum][rowNum];
		}
		//使用临时数组避免污染
		byte[][][][] tempTiles = new byte[colNum][rowNum][][];
		int[][] tempTreas = new int[colNum][rowNum];
		byte[][] stable = new byte[colNum][rowNum];
		for (int col = 0; col < colNum; col++)
			for (int row = 0; row < rowNum; row++) {
				int tileX = left + col;
				int tileY = top + row;
				// A negative oldLeft or oldTop means there was no previous window, so every block
				// comes from the cache.
				if (oldLeft < 0 || oldTop < 0 || tileX < oldLeft || tileX >= oldLeft + colNum || tileY < oldTop || tileY >= oldTop + rowNum) {
					//查询缓存
					Integer key = new Integer((tileX << 16 & 0xffff0000) + (tileY & 0xffff));
					if (cacheKeys.contains(key)) {
						//命中缓存
						int index = cacheKeys.indexOf(key);
						tempTiles[col][row] = (byte[][]) cacheValues.elementAt(index);
						// On a miss the offset stays 0 and the block is left empty, so paintTiles
						// draws nothing there.
						tempTreas[col][row] = (Integer) cacheIds.elementAt(index);
						cacheKeys.removeElementAt(index);
						cacheIds.removeElementAt(index);
						cacheValues.removeElementAt(index);
					} else {
						System.out.println("wap层次刷新缓冲数据错误！");
						tempTiles[col][row] = new byte[0][];
					}
				} else {
					//已经读取过，可以从tiles取出
					tempTiles[col][row] = tiles[tileX - oldLeft][tileY - oldTop];
					tempTreas[col][row] = this.tileOffsets[tileX - oldLeft][tileY - oldTop];
					stable[tileX - oldLeft][tileY - oldTop] = 1;
				}
			}
		//矩阵中没用到的部分存入缓存
		if (oldLeft >= 0 && oldTop >= 0)
			for (int col = 0; col < colNum; col++)
				for (int row = 0; row < rowNum; row++)
					if (stable[col][row] == 0) {
						// Keys pack grid x in the high bits and y in the low bits: block (2, 7)
						// gives 0x00020007.
						Integer key = new Integer((oldLeft + col << 16 & 0xffff0000) + (oldTop + row & 0xffff));
						int index = cacheKeys.indexOf(key);
						if (index >= 0) {
							cacheKeys.removeElementAt(index);
							cacheIds.removeElementAt(index);
							cacheValues.removeElementAt(index);
						}
						cacheKeys.addElement(key);
						cacheIds.addElement(new Integer(this.tileOffsets[col][row]));
						cacheValues.addElement(tiles[col][row]); //以行为第一维度！！！
					}
		//每次更新后把缓存数量限制在最大值以内
		int maxSize = TileMap.maxStep;
		// The oldest entries sit at the front and are dropped first until the count is at most
		// TileMap.maxStep.
		while (cacheKeys.size() > maxSize) {
			//限制容量
			cacheKeys.removeElementAt(0);
			cacheIds.removeElementAt(0);
			cacheValues.removeElementAt(0);
		}
		tiles = null;
		this.tileOffsets = null;
		tiles = tempTiles;
		this.tileOffsets = tempTreas;
		originX = (short) left;
		originY = (short) top;

		return cacheKeys;
	}

	/**
	 * Reads one block: a y offset, a row count, an x offset and a column count, then the bytes row
	 * by row. The offsets are packed with y high and x low to match paintTiles, and the block is
	 * cached under (treaX, treaY).
	 */
	protected final Vector loadTile(DataInputStream stream, int treaX, int treaY) throws IOException {
		short treaID = (short) stream.readShort();
		// The counts are signed bytes, so each dimension is at most 127.
		byte dem = (byte) stream.readByte();
		short tileID = stream.readShort();
		byte tileDem = (byte) stream.readByte();
		byte[][] tile = new byte[dem][tileDem];
		for (byte col = 0; col < dem; col++) {
			for (byte row = 0; row < tileDem; row++) {
				tile[col][row] = (byte) stream.readByte();
			}
		}
		cacheIds.addElement(new Integer((treaID << 16 & 0xffff0000) + (tileID & 0xffff)));
		cacheValues.addElement(tile);
		cacheKeys.addElement(new Integer((treaX << 16 & 0xffff0000) + (treaY & 0xffff)));
		return cacheKeys;
	}

}
