/*
 * A tile layer drawn in one of two ways. The first uses a full tile map read by loadTileMap. The
 * second uses a sliding window of cached sections, which applies when there is no tile map. In
 * that mode readAndCache preloads sections into a cache of three parallel Vectors, keyed by packed
 * row and column. refreshCache moves the window, reusing cells still in view, pulling newly
 * visible ones from the cache and pushing cells that leave back into it. drawTiles then paints
 * whichever form is present, so window mode needs refreshCache to run before drawing.
 */
package engineBase.res;

import engineBase.graphics.Graphics;
import engineBase.geometry.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

//用来控制列表数据加载的瓦片图层
public class RandomTileLayer extends Res {

	/**
	 * Window origin in section coordinates; -1 means no window has been built, which refreshCache
	 * treats as the first build.
	 */
	public short originRow = -1;
	public short originCol = -1;
	private int tileWidth;
	private int tileHeight;
	private int rows;
	private int cols;

	private short[] tileIds;
	private Res[] tiles;
	/**
	 * Indexed [i][j] with values that pick both the Res in tiles and its frame; a null map selects
	 * window mode in drawTiles.
	 */
	private byte[][] tileMap;

	/**
	 * For each window cell, the section's tile bytes indexed [row][col]; each byte indexes
	 * tileIds, and negative values are empty.
	 */
	private byte[][][][] cellData;
	/**
	 * Each cell's section origin packed as high 16 bits row and low 16 bits column, matching how
	 * readAndCache stores it.
	 */
	private int[][] cellOffsets;

	// 区块缓存队列：key是区块坐标，offsets是区块偏移，data是区块数据
	// 超出容量时移除最早加入的数据
	private Vector cachedKeys = new Vector();
	/**
	 * These Vectors stay index-aligned with cachedKeys, so every add or remove must touch all
	 * three.
	 */
	private Vector cachedOffsets = new Vector();
	private Vector cachedData = new Vector();

	public int getTileWidth() {
		return tileWidth;
	}

	// 设置该图层缓冲区的数据
	public void setCellData(byte[][][][] cellData) {
		// Only the grid is replaced; cellOffsets keeps its old contents.
		this.cellData = cellData;
	}

	// 设置最新的图层缓冲区数据，在此方法中更新缓存队列
	protected final Vector refreshCache(int newOriginRow, int newOriginCol, int oldOriginRow, int oldOriginCol,
			int layerWidth, int layerHeight) {
		if (cellData == null) {
			// The first call allocates empty grids, so the reuse reads below always have arrays to
			// read.
			this.cellData = new byte[layerWidth][layerHeight][][];
			this.cellOffsets = new int[layerWidth][layerHeight];
		}
		// 新的图层数据
		byte[][][][] newData = new byte[layerWidth][layerHeight][][];
		int[][] newOffsets = new int[layerWidth][layerHeight];

		// 标记旧缓冲区中仍被新缓冲区使用的cell
		byte[][] newCoveredMark = new byte[layerWidth][layerHeight];

		// 每次加载最新的数据，需要确认该具体数据是否已经有缓存了
		for (int i = 0; i < layerWidth; i++) {
			for (int j = 0; j < layerHeight; j++) {
				int row = newOriginRow + i;
				int col = newOriginCol + j;
				// 只有上一次绘制过该区域，才能有缓存
				if (oldOriginRow >= 0 && oldOriginCol >= 0 && row >= oldOriginRow && row < oldOriginRow + layerWidth
						&& col >= oldOriginCol && col < oldOriginCol + layerHeight) {
					newData[i][j] = cellData[row - oldOriginRow][col - oldOriginCol];
					newOffsets[i][j] = cellOffsets[row - oldOriginRow][col - oldOriginCol];
					// Marked old cells are still in view and must not be pushed into the cache.
					newCoveredMark[row - oldOriginRow][col - oldOriginCol] = 1;
				} else {
					// The key packs row into the high half and col into the low half. Row 2 and
					// col 5 give 0x00020005; only values 0 to 65535 pack without clashing.
					Integer key = new Integer(((row << 16) & 0xFFFF0000) + (col & 0x0000FFFF));

					// 如果待加载的数据在缓冲区队列里，则获取缓存数据
					if (cachedKeys.contains(key)) {
						int cpos = cachedKeys.indexOf(key);

						newData[i][j] = (byte[][]) cachedData.elementAt(cpos);
						newOffsets[i][j] = ((Integer) cachedOffsets.elementAt(cpos)).intValue();

						// 移除已获取到的数据
						cachedKeys.removeElementAt(cpos);
						cachedOffsets.removeElementAt(cpos);
						cachedData.removeElementAt(cpos);
					} else {
						// A miss leaves the slot empty, so nothing is drawn there.
						System.out.println("随机层刷新缓冲区错误！");
						// On a miss the offset keeps its default of 0.
						newData[i][j] = new byte[0][];
					}
				}
			}
		}

		// 如果当前不是第一次构造缓冲区，则把不再使用的旧数据加入缓存队列
		if (oldOriginRow >= 0 && oldOriginCol >= 0) {
			for (int i = 0; i < layerWidth; i++) {
				for (int j = 0; j < layerHeight; j++) {
					if (newCoveredMark[i][j] == 0) {
						Integer key = new Integer((((i + oldOriginRow) << 16) & 0xFFFF0000)
								+ ((j + oldOriginCol) & 0x0000FFFF));

						// 加入缓冲区队列之前，先移除存在的相同数据
						int removeIdx = cachedKeys.indexOf(key);
						if (removeIdx >= 0) {
							cachedKeys.removeElementAt(removeIdx);
							cachedOffsets.removeElementAt(removeIdx);
							cachedData.removeElementAt(removeIdx);
						}

						cachedKeys.addElement(key);
						cachedOffsets.addElement(new Integer(cellOffsets[i][j]));
						cachedData.addElement(cellData[i][j]);
					}
				}
			}
		}

		// 如果超出容器，则移除队头的旧数据
		int maxCapacity = TileMap.maxStep;
		// Eviction is first in, first out from index 0, keeping at most TileMap.maxStep sections.
		while (cachedKeys.size() > maxCapacity) {
			cachedKeys.removeElementAt(0);
			cachedOffsets.removeElementAt(0);
			cachedData.removeElementAt(0);
		}

		this.cellData = null;
		this.cellOffsets = null;
		this.cellData = newData;
		this.cellOffsets = newOffsets;
		this.originRow = (short) newOriginRow;
		this.originCol = (short) newOriginCol;

		// The live cache Vector is returned, not a copy.
		return cachedKeys;
	}

	@Override
	public void paint(Graphics g, int transX, int transY, int anchor) {

	}

	@Override
	public void paintTransformed(Graphics g, int destX, int destY, int originX, int originY, int width, int height) {

	}

	@Override
	public void release() {

	}

	public void setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public void setTileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
	}

	// 预加载，缓存缓冲区
	protected final Vector readAndCache(DataInputStream dis, int sectionX, int sectionY) throws IOException {
		// 读取区块坐标和区块大小
		short originRow = dis.readShort();
		byte rows = dis.readByte();
		short originCol = dis.readShort();
		byte cols = dis.readByte();

		// 读取区块数据
		byte[][] data = new byte[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				data[i][j] = dis.readByte();
			}
		}

		// 把读取到的数据加入缓存区
		cachedKeys.addElement(new Integer(((sectionX << 16) & 0xFFFF0000) + (sectionY & 0x0000FFFF)));
		cachedOffsets.addElement(new Integer(((originRow << 16) & 0xFFFF0000) + (originCol & 0x0000FFFF)));
		cachedData.addElement(data);

		// 返回缓存key队列
		return cachedKeys;
	}

	protected final void loadHeader(DataInputStream dis) throws IOException {
		tileWidth = dis.readShort();
		tileHeight = dis.readShort();

		// 获取Tile元数据
		byte tileCount = dis.readByte();
		// The tile list is built only once; later headers still read their ids so the stream stays
		// aligned.
		if (tileIds == null) {
			tileIds = new short[tileCount];
			tiles = new Res[tileCount];
			for (int i = 0; i < tileCount; i++) {
				tileIds[i] = dis.readShort();
				tiles[i] = ResManager.getRes(tileIds[i], true);
			}
		} else {
			// 如果此前加载过，只跳过流中的tileId
			for (int i = 0; i < tileCount; i++) {
				dis.readShort();
			}
		}
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}

	public byte[][][][] getCellData() {
		return cellData;
	}

	protected final void loadTileMap(DataInputStream dis) throws IOException {
		tileWidth = dis.readShort();
		tileHeight = dis.readShort();

		// 读取地图的行列数
		rows = dis.readShort();
		cols = dis.readShort();

		// 获取Tile元数据
		byte tileCount = dis.readByte();
		tileIds = new short[tileCount];
		tiles = new Res[tileCount];
		for (int i = 0; i < tileCount; i++) {
			tileIds[i] = dis.readShort();
			tiles[i] = ResManager.getRes(tileIds[i], true);
		}

		// 以上，头数据读取完毕
		// 开始读取地图数据
		tileMap = new byte[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				this.tileMap[i][j] = dis.readByte();
			}
		}
	}

	// 在目标区域内绘制图层：有地图数据时按格绘制，否则绘制缓存的随机采样区块
	protected final void drawTiles(Graphics g, int destX, int destY, int originX, int originY, int width, int height) {
		// 设置当前图层渲染区
		g.setClip(destX, destY, width, height);

		if (tileMap != null) {
			// 当前可见矩阵的行列，对应数据的行列
			int row = originX / tileWidth;
			int col = originY / tileHeight;

			// 需要绘制的行列
			int maxRow = row + Utils.ceilDiv(width, tileWidth);
			int maxCol = col + Utils.ceilDiv(height, tileHeight);

			// 负的起始行列修正到0，结束行列不超出地图
			if (row < 0) {
				row = 0;
			}

			if (col < 0) {
				col = 0;
			}

			if (maxRow >= tileMap[0].length) {
				maxRow = tileMap[0].length - 1;
			}

			if (maxCol >= tileMap.length) {
				maxCol = tileMap.length - 1;
			}

			// 从可见矩阵左上角到右下角遍历ID,绘制出当前瓦片图层
			for (int i = col; i <= maxCol; i++) {
				for (int j = row; j <= maxRow; j++) {

					// The remainder shifts the first tile partly out of view. For originX 70 it is
					// 6, so the first tile starts at destX-6.
					int destdX = (j - row) * tileWidth + destX - (originX % tileWidth);
					int destdY = (i - col) * tileHeight + destY - (originY % tileHeight);

					int clipX = destdX > destX ? destdX : destX;
					int clipY = destdY > destY ? destdY : destY;

					// If the tile ends inside the area, its width is reduced only by what is cut
					// on the left; otherwise it runs to the area's right edge.
					int clipWidth = (destdX + tileWidth) < (destX + width) ? tileWidth - (clipX - destdX)
							: destX + width - clipX;
					int clipHeight = destdY + tileHeight < destY + height ? tileHeight - (clipY - destdY)
							: destY + height - clipY;

					// 裁剪到当前格子与渲染区的交集
					g.setClip(clipX, clipY, clipWidth, clipHeight);

					//瓦片资源不定，需要判断换算图片的资源id和图片源数据的x y
					int fPerLine = getWidth(tiles[tileMap[i][j]], 0) / tileWidth + (getWidth(tiles[tileMap[i][j]], 0) % tileWidth == 0 ? 0 : 1);
					int fx = tileMap[i][j] % fPerLine * tileWidth;
					int fy = tileMap[i][j] / fPerLine * tileHeight;
					Res.draw(g, tiles[tileMap[i][j]], destdX - fx, destdY - fy, 0);
				}
			}
		}
		// 适用于随机采样区块
		else {
			// cellData and cellOffsets must both be filled by refreshCache before this loop runs.
			for (int i = 0; i < cellData.length; i++) {
				for (int j = 0; j < cellData[i].length; j++) {
					byte[][] sectionData = cellData[i][j];

					// Low bits times tileWidth give x and high bits times tileHeight give y in
					// layer pixels. Offset 0x00030002 gives x = 2*tileWidth and y = 3*tileHeight.
					int cellX = (cellOffsets[i][j] & 0X0000FFFF) * tileWidth;
					int cellY = ((cellOffsets[i][j] >>> 16) & 0X0000FFFF) * tileHeight;

					// 绘制当前区块
					for (int userv = 0; userv < sectionData.length; userv++) {
						for (int usenh = 0; usenh < sectionData[userv].length; usenh++) {
							byte tile = sectionData[userv][usenh];
							// 此Tile为负，则不绘制
							if (tile < 0) {
								continue;
							}

							int drawX = usenh * tileWidth + cellX;
							int drawY = userv * tileHeight + cellY;

							// 判断当前区块是否在渲染区域内
							int rectStatus = Utils.checkOverlap(drawX, drawY, tileWidth, tileHeight, originX, originY,
									width, height);
							// The overlap test compares the tile against the view rectangle in
							// layer coordinates, and only results 2 and 4 are drawn.
							if (!(rectStatus == 2 || rectStatus == 4)) {
								continue;
							}

							// 资源id为负，则不绘制
							short tileId = tileIds[tile];
							if (tileId < 0) {
								continue;
							}

							// 超出当前区块边界的瓦片，不在此区块绘制

							boolean isInArea = true;
							// A tile that crosses the boundary at (originCol + j + 1) times
							// TileMap.originX is skipped unless this cell is in the window's last
							// column; the same rule applies to rows.
							if (j < cellData[i].length - 1) {
								if (drawX + tileWidth > (originCol + j + 1) * TileMap.originX) {
									isInArea = false;
								}
							}
							if (i < cellData.length - 1) {
								if (drawY + tileHeight > (originRow + i + 1) * TileMap.originY) {
									isInArea = false;
								}
							}

							if (!isInArea) {
								continue;
							}
							// 绘制当前ID的瓦片图片
							Res.draw(g, tileId, drawX - originX + destX, drawY - originY + destY, 0);
						}
					}
				}
			}

		}

		// 加了Clip之后，必须在使用完之后还原Clip,否则会影响下一层的绘制
		g.setClip(0, 0, 32767, 32767);
	}
}
