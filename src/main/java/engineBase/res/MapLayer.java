/*
 * Draws one map layer in two ways. In the default mode it holds a fixed list of placed objects
 * read by load, each with a resource index, frame, position and transform. paint or paintArea
 * draws those objects that fall in view, and each FrameRes object is driven by its own
 * AnimatedSprite. In tile mode paintArea hands over to paintCells, which draws the grid of cells
 * held in tiles. loadTile fills a cache of cell data keyed by grid position. refreshTiles then
 * moves the visible window over the grid, takes entering cells from the cache, parks leaving ones
 * in it and records the new window origin.
 */
package engineBase.res;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import engineBase.geometry.Utils;
import engineBase.graphics.Graphics;
import engineBase.sprite.AnimatedSprite;

public class MapLayer extends Res {
	/**
	 * Parallel arrays indexed by object: resources holds the loaded Res, or null until a paint
	 * looks it up again; flags holds the per-object byte passed to SpriteRes drawing; animators
	 * holds an AnimatedSprite only for FrameRes objects.
	 */
	Res[] resources;
	short[][] entries;
	byte[] flags;
	AnimatedSprite[] animators;
	//元素1：resIndex 元素2：frameIndex 元素3：x坐标 元素4：y坐标 元素5：变换方式

	//为true时paintArea改用paintCells绘制
	boolean tileMode;
	/**
	 * Window of visible cells, indexed as tiles[col][row] relative to originX/originY; each cell
	 * is an array of objects of four shorts: resource index, x, y and a byte packing frame and
	 * transform.
	 */
	protected short[][][][] tiles;          //以行为第一维度，列为第二维度
	/**
	 * Both origins stay -1 until the first refreshTiles stores the window's top-left cell;
	 * paintCells uses them to find cell boundaries.
	 */
	public short originX = -1;           //横轴偏移量
	public short originY = -1;          //竖轴偏移量

	//缓存的图块：cacheKeys为坐标，cacheValues为对应的图块数据
	private Vector cacheKeys = new Vector();
	/**
	 * cacheKeys and cacheValues are parallel: entry n of one belongs to entry n of the other, so
	 * every insert and removal must touch both.
	 */
	private Vector cacheValues = new Vector();

	/**
	 * Moves the window so its top-left cell is (left, top) and keeps its size at colNum by rowNum.
	 * A cell that was also inside the old window at (oldLeft, oldTop) is reused from tiles; other
	 * cells come from the cache and are removed from it. A negative oldLeft or oldTop treats every
	 * cell as new. Returns the cache key list.
	 */
	protected final Vector refreshTiles(int left, int top, int oldLeft, int oldTop, int colNum, int rowNum) {
		if (tiles == null)
			tiles = new short[colNum][rowNum][][];
		//使用临时数组避免污染
		short[][][][] tempTiles = new short[colNum][rowNum][][];
		byte[][] stable = new byte[colNum][rowNum];
		for (int col = 0; col < colNum; col++)
			for (int row = 0; row < rowNum; row++) {
				int tileX = left + col;
				int tileY = top + row;
				// A cell is new when there was no old window or when its grid position falls
				// outside the old window's colNum by rowNum span.
				if (oldLeft < 0 || oldTop < 0 || tileX < oldLeft || tileX >= oldLeft + colNum || tileY < oldTop || tileY >= oldTop + rowNum) {
					//查询缓存
					Integer key = new Integer((tileX << 16 & 0xffff0000) + (tileY & 0xffff));
					if (cacheKeys.contains(key)) {
						//命中缓存
						int index = cacheKeys.indexOf(key);
						tempTiles[col][row] = (short[][]) cacheValues.elementAt(index);
						cacheKeys.removeElementAt(index);
						cacheValues.removeElementAt(index);
					} else {
						// On a miss the cell is left empty, so paintCells draws nothing there.
						System.out.println("地表层刷新数据错误！");
						tempTiles[col][row] = new short[0][];
					}
				} else {
					//已经读取过，可以从tiles取出
					tempTiles[col][row] = tiles[tileX - oldLeft][tileY - oldTop];
					// Marks the old slot as still shown, so the loop below does not cache it.
					stable[tileX - oldLeft][tileY - oldTop] = 1;
				}
			}
		//矩阵中没用到的部分存入缓存
		if (oldLeft >= 0 && oldTop >= 0)
			for (int col = 0; col < colNum; col++)
				for (int row = 0; row < rowNum; row++)
					if (stable[col][row] == 0) {
						Integer key = new Integer((oldLeft + col << 16 & 0xffff0000) + (oldTop + row & 0xffff));
						int index = cacheKeys.indexOf(key);
						if (index >= 0) {
							cacheKeys.removeElementAt(index);
							cacheValues.removeElementAt(index);
						}
						cacheKeys.addElement(key);
						cacheValues.addElement(tiles[col][row]); //以行为第一维度！！！

					}
		//每次更新后把缓存数量限制在最大值以内
		int maxSize = TileMap.maxStep;
		// Entries are appended at the end, so trimming from index 0 drops the oldest first; with a
		// maxStep of 4 and 6 entries, the two oldest go.
		while (cacheKeys.size() > maxSize) {
			//限制容量
			cacheKeys.removeElementAt(0);
			cacheValues.removeElementAt(0);
		}
		tiles = null;
		tiles = tempTiles;
		// The origin is stored as short, so a left or top above 32767 would wrap.
		originX = (short) left;
		originY = (short) top;
		return cacheKeys;
	}

	/**
	 * Reads one cell from stream: a count, then per object a resource index, x, y and a packed
	 * byte. It appends the cell to the cache under key (num, ch) so that a later refreshTiles can
	 * pick it up.
	 */
	protected final Vector loadTile(DataInputStream stream, int num, int ch) throws IOException {
		short dem = stream.readShort();
		short[][] tile = new short[dem][4];
		for (int index = 0; index < dem; index++) {
			tile[index][0] = stream.readShort();                                    //ResIndex
			tile[index][1] = stream.readShort();                                    //X
			tile[index][2] = stream.readShort();                                    //Y
			// readByte is signed, so a byte of 0x80 or more is stored negative; paintCells masks
			// off the bits it needs.
			tile[index][3] = stream.readByte();                                    //帧索引与变换方式
		}
		cacheValues.addElement(tile);
		cacheKeys.addElement(new Integer((num << 16 & 0xffff0000) + (ch & 0xffff)));
		return cacheKeys;
	}

	@Override
	public void paint(Graphics g, int offsetX, int offsetY, int anchor) {
		// Offsets are subtracted from each object's position, so (offsetX, offsetY) is the
		// top-left of the view in layer coordinates.
		for (int index = 0; index < entries.length; index++) {
			// A resource released earlier is looked up again by index on each paint; objects still
			// missing are skipped.
			if (resources[index] == null) {
				resources[index] = ResManager.getRes(entries[index][0], false);
				if (resources[index] == null) continue;
			}
			if (resources[index] instanceof FrameRes) {
				//FrameRes图片处理
				FrameRes frameRes = (FrameRes) resources[index];
				//首先确保精灵在画面之中才进行绘制和动画的操作！
				if (inField(offsetX, offsetY,
						entries[index][2] - frameRes.getOffsetX(entries[index][1]),
						entries[index][3] - frameRes.getOffsetY(entries[index][1]),
						frameRes.getWidth3(entries[index][1]),
						frameRes.getHeight3(entries[index][1]))) {
					// The animator is set to play the stored frame index and is advanced once per
					// paint call; paintArea draws without advancing.
					animators[index].setPosition(entries[index][2] - offsetX, entries[index][3] - offsetY);
					animators[index].play(entries[index][1], -1);
					animators[index].update();
					animators[index].draw(g, entries[index][4]);
				}
			} else if (resources[index] instanceof SpriteRes) {
				//SpriteRes 图片的绘制
				SpriteRes spriteRes = (SpriteRes) resources[index];
				if (inField(offsetX, offsetY, entries[index][2], entries[index][3],
						spriteRes.getRect(entries[index][1])[2],
						spriteRes.getRect(entries[index][1])[3])) {
					((SpriteRes) resources[index]).drawByType(g, entries[index][2] - offsetX, entries[index][3] - offsetY, flags[index], entries[index][1], entries[index][4], true);
				}
			}
		}
	}

	@Override
	public void paintTransformed(Graphics g, int x, int y, int width, int height, int s, int a) {
	}

	/**
	 * Reads two unused shorts and a count, then per object: resource index, flags byte, frame
	 * byte, x, y and transform byte, in that order.
	 */
	protected void load(DataInputStream stream) throws IOException {
		stream.readShort();
		stream.readShort();
		short dem = (short) stream.readShort();
		resources = new Res[dem];
		entries = new short[dem][5];
		flags = new byte[dem];
		animators = new AnimatedSprite[dem];
		for (int index = 0; index < entries.length; index++) {
			entries[index][0] = (short) stream.readShort(); //ResIndex
			flags[index] = (byte) stream.readByte();        //flags
			resources[index] = Res.getRes(entries[index][0]);
			entries[index][1] = stream.readByte();         //frameIndex
			entries[index][2] = stream.readShort();         //X
			entries[index][3] = stream.readShort();         //Y
			entries[index][4] = stream.readByte();         //变换方式

			//初始化了这个数据之后，就立即为FrameRes分配AnimatedSprite
			if (resources[index] instanceof FrameRes) {
				// Shifting the random int right unsigned clears its sign, so the remainder lies in
				// 0..frameCount-1 and each animated object starts at its own frame.
				Random random = new Random();
				int frameCount = ((FrameRes) (resources[index])).getFrameCount(entries[index][1]);
				animators[index] = new AnimatedSprite((FrameRes) (resources[index]), entries[index][2], entries[index][3]);
				//随机起始帧，限制在帧数的范围以内！
				animators[index].playSequence(entries[index][1], (short) (((random.nextInt() >>> 1) % frameCount)));
			}
		}
	}

	protected final void setTileMode(boolean mode) {
		tileMode = mode;
	}

	protected final void paintArea(Graphics g, int x, int y, int cutPosX, int cutPosY, int canBeCut, int bindTo) {
		// Draws default-mode objects that lie in the layer region (cutPosX, cutPosY, canBeCut,
		// bindTo) onto the screen at (x, y), clipped to that size.
		if (!tileMode) {
			g.setClip(x, y, canBeCut, bindTo);
			for (int index = 0; index < entries.length; index++) {
				if (resources[index] == null) {
					resources[index] = ResManager.getRes(entries[index][0], false);
					if (resources[index] == null)
						continue;
				}
				if (resources[index] instanceof FrameRes) {
					//FrameRes图片处理
					FrameRes frameRes = (FrameRes) resources[index];
					// Only checkOverlap results 2 and 4 lead to drawing.
					int rect = Utils.checkOverlap(entries[index][2] - frameRes.getOffsetX(entries[index][1]),
							entries[index][3] - frameRes.getOffsetY(entries[index][1]),
							frameRes.getWidth3(entries[index][1]),
							frameRes.getHeight3(entries[index][1]),
							cutPosX, cutPosY, canBeCut, bindTo);
					//首先确保精灵在画面之中才进行绘制和动画的操作！
					if (rect == 2 || rect == 4) {
						animators[index].setPosition(entries[index][2] + x - cutPosX, entries[index][3] + y - cutPosY);
						animators[index].play(entries[index][1], -1);
						animators[index].draw(g, entries[index][4]);
					}
				} else if (resources[index] instanceof SpriteRes) {
					//SpriteRes 图片的绘制
					SpriteRes spriteRes = (SpriteRes) resources[index];
					int rect = Utils.checkOverlap(entries[index][2], entries[index][3],
							spriteRes.getRect(entries[index][1])[2],
							spriteRes.getRect(entries[index][1])[3],
							cutPosX, cutPosY, canBeCut, bindTo);
					if (rect == 2 || rect == 4) {
						((SpriteRes) resources[index]).drawByType(g, entries[index][2] + x - cutPosX, entries[index][3] + y - cutPosY, flags[index], entries[index][1], entries[index][4], true);
					}
				}
			}
			// Resets the clip to the widest area so that later drawing is not cut.
			g.setClip(0, 0, 32767, 32767);
			return;
		}
		{
			paintCells(g, x, y, cutPosX, cutPosY, canBeCut, bindTo);
		}
	}

	@Override
	public void release() {
		// Each loaded resource is released and dropped from ResManager by its id; the references
		// in resources are left in place.
		for (int i = 0; i < resources.length; i++) {
			if (resources[i] != null) {
				resources[i].release();
				ResManager.clearRes(resources[i].resId);
			}
		}
	}

	/**
	 * Draws every object of every cell in tiles, shifted by (atX - cutPosX, atY - cutPosY); does
	 * nothing until refreshTiles has filled tiles.
	 */
	protected final void paintCells(Graphics g, int atX, int atY, int cutPosX, int cutPosY, int canBeCut, int bindTo) {
		if (tiles != null) {
			//必须tiles不为空的情况下才可以进行循环绘图
			g.setClip(atX, atY, canBeCut, bindTo);
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < tiles[i].length; j++) {
					short[][] cell = tiles[i][j];
					//cell元素1为resIndex，元素2为X，元素3为Y，元素4为帧索引与变换方式
					for (int z = 0; z < cell.length; z++) {
						short[] obj = cell[z];
						short resIndex = obj[0];
						short X = obj[1];
						short Y = obj[2];
						//高5位为帧索引，低3位为变换方式
						int fIndex = (obj[3] >>> 3) & 31;
						// For a packed value of 43 (binary 101011), fIndex is 5 and trans is 3.
						int trans = obj[3] & 7;
						// Resources are fetched through ResManager.getRes with true for each
						// object; null results are skipped.
						Res res = ResManager.getRes(resIndex, true);
						if (res != null) {
							if (res instanceof FrameRes) {
								FrameRes frameRes = (FrameRes) res;
								short offsetX = frameRes.getOffsetX(fIndex);
								short offsetY = frameRes.getOffsetY(fIndex);
								int rect = Utils.checkOverlap(X - offsetX, Y - offsetY,
										frameRes.getWidth3(fIndex),
										frameRes.getHeight3(fIndex),
										cutPosX, cutPosY, canBeCut, bindTo);
								//首先确保精灵在画面之中才进行绘制和动画的操作！
								if (rect == 2 || rect == 4) {
									boolean draw = true;
									// For cells past the first column or row, an object whose
									// top-left lies before the boundary computed from the origin
									// fields and TileMap.originX/originY is not drawn from this
									// cell.
									if (j > 0 && X - offsetX < (originY + j) * TileMap.originX) draw = false;
									if (i > 0 && Y - offsetY < (originX + i) * TileMap.originY) draw = false;
									if (draw)
										frameRes.paint(g, X + atX - cutPosX, Y + atY - cutPosY, trans);
								}
							} else if (res instanceof SpriteRes) {
								//SpriteRes 图片的绘制
								SpriteRes spriteRes = (SpriteRes) res;
								int rect = Utils.checkOverlap(X, Y,
										spriteRes.getWidth2(),
										spriteRes.getHeight2(),
										cutPosX, cutPosY, canBeCut, bindTo);
								if (rect == 2 || rect == 4) {
									boolean draw = true;
									if (j > 0 && X < (originY + j) * TileMap.originX) draw = false;
									if (i > 0 && Y < (originX + i) * TileMap.originY) draw = false;
									if (draw)
										spriteRes.paint(g, X + atX - cutPosX, Y + atY - cutPosY, trans);
								}
							}
						}
					}
				}
			}
			g.setClip(0, 0, 32767, 32767);
		}
	}

}
