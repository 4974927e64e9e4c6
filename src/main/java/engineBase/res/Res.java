/*
 * Holds the base type for loaded resources (images, sprites and maps) along with the static
 * helpers that find, draw and parse them. Callers look a resource up by id through ResManager,
 * then draw it with the subclass's paint or size it with getWidth or getHeight. The coordinate
 * helpers convert an anchor or a DEF_ or TRANS_ transform into offsets, so a drawn region or a
 * point inside it lands in the right place. getRes(DataInputStream) reads one record from a stream
 * and builds the matching subclass.
 */
package engineBase.res;

import engineBase.diagnostics.PerfMonitor;
import engineBase.graphics.Graphics;
import engineBase.graphics.Image;
import engineBase.scene.Screen;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Res {
	/**
	 * Set by getRes(DataInputStream) from the record's leading short id.
	 */
	public short resId;
	public boolean flag;

	// resource types
	public static final byte RES_TYPE_NULL = 0;
	/**
	 * Type codes are the byte read right after the id in getRes(DataInputStream); RES_TYPE_NULL
	 * and any unlisted code fall to its default branch, which returns null.
	 */
	public static final byte RES_TYPE_IMAGE = 1;
	public static final byte RES_TYPE_SPRITE = 3;
	public static final byte RES_TYPE_MAP = 4;
	public static final byte RES_TYPE_COLORREF = 5;
	public static final byte RES_TYPE_NORMALREF = 6;
	public static final byte RES_TYPE_COLORIMAGE = 13;

	public static final int TRANS_MIRROR_ROT180 = 1;

	/**
	 * DEF_ values list the four rotations (0 to 3) and then the same four mirrored (4 to 7), so
	 * each one is a valid index into TRANS_ARRAYS.
	 */
	public static final int DEF_NONE = 0;
	public static final int DEF_ROT90 = 1;
	public static final int DEF_ROT180 = 2;
	public static final int DEF_ROT270 = 3;
	public static final int DEF_MIRROR = 4;
	public static final int DEF_MIRROR_ROT90 = 5;
	public static final int DEF_MIRROR_ROT180 = 6;
	public static final int DEF_MIRROR_ROT270 = 7;

	public static final int[] TRANS_ARRAYS;
	public static final int[] TRANS_RESULT;
	/**
	 * Worked values: TRANS_ROT180 = 1 + 2 = 3, TRANS_MIRROR = 0 + 2 = 2 and TRANS_MIRROR_ROT90 = 5
	 * + 2 = 7, so the eight TRANS_ values fill 0 to 7 once each; TRANS_ARRAYS maps each DEF_ value
	 * onto the TRANS_ constant of the same name.
	 */
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT180 = TRANS_MIRROR_ROT180 + 2;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR = TRANS_NONE + 2;
	public static final int TRANS_MIRROR_ROT90 = TRANS_ROT90 + 2;
	public static final int TRANS_MIRROR_ROT270 = 4;

	static {
		// indexed by a DEF_ transform, yields the value passed to Graphics.drawRegion
		TRANS_ARRAYS = new int[] { 0, 5, 3, 6, 2, 7, 1, 4 };
		TRANS_RESULT = new int[] { 0, 6, 4, 2 };
	}

	/**
	 * Each combined mirror value is a mirror value plus 90: 8282 = 8192 + 90 and 16474 = 16384 +
	 * 90.
	 */
	public static final int NOKIA_TRANS_NONE = 0;
	public static final int NOKIA_TRANS_MIRROR = 8192;
	public static final int NOKIA_TRANS_MIRROR_ROT180 = 16384;
	public static final int NOKIA_TRANS_MIRROR_ROT270 = 16474;
	public static final int NOKIA_TRANS_MIRROR_ROT90 = 8282;

	public static final int NOKIA_TRANS_ROT90 = 90;
	public static final int NOKIA_TRANS_ROT180 = 180;
	public static final int NOKIA_TRANS_ROT270 = 270;

	/**
	 * Indexed by a TRANS_ value: index 5 (TRANS_ROT90) gives 90, index 1 (TRANS_MIRROR_ROT180)
	 * gives 16384.
	 */
	public static final int[] NOKIA_TRANS_ARRAYS = new int[] { 0, NOKIA_TRANS_MIRROR_ROT180, NOKIA_TRANS_MIRROR, NOKIA_TRANS_ROT180, NOKIA_TRANS_MIRROR_ROT270, NOKIA_TRANS_ROT90, NOKIA_TRANS_ROT270,
			NOKIA_TRANS_MIRROR_ROT90 };

	public abstract void paintTransformed(Graphics g, int index, int x, int y, int transform, int fromX, int fromY);

	/**
	 * If the id resolves to no resource, the id is logged and nothing is drawn.
	 */
	public static void draw(Graphics g, int id, int x, int y, int anchor) {
		Res res = getRes(id);
		if (res == null) {
			PerfMonitor.printLine("\u7ed8\u5236\u8d44\u6e90\u4e3a\u7a7a \uff1a " + id);
		} else {
			res.paint(g, x, y, anchor);
		}
	}

	/**
	 * A null resource is skipped without logging.
	 */
	public static void draw(Graphics g, Res res, int x, int y, int anchor) {
		if (res != null) {
			res.paint(g, x, y, anchor);
		}
	}
	
	public static void drawRegion(Graphics g, Image bigImage, int x, int y, int w, int h, int transformIndex,
			int dstX, int dstY, int anchor) {
		// transformIndex is a DEF_ value (0 to 7); anything else throws
		// ArrayIndexOutOfBoundsException. DEF_ROT90 maps to 5, DEF_MIRROR to 2.
		g.drawRegion(bigImage, x, y, w, h, TRANS_ARRAYS[transformIndex], dstX, dstY, anchor);
	}

	/** Offset of the anchor point inside a box of size w x h. */
	public static int[] getAuthOff(int authType, int w, int h) {
		// Bit 8 wins over 0x20, which wins over 0x10, and the same order holds for 1, 4 and 2 on
		// y; with none of an axis's bits set, that axis stays 0. Example: authType 0x20 | 2, w 10,
		// h 6 gives {5, 6}.
		int[] result = new int[2];
		if ((authType & 8) != 0) {
			result[0] = 0;
		} else if ((authType & 0x20) != 0) {
			result[0] = w / 2;
		} else if ((authType & 0x10) != 0) {
			result[0] = w;
		}
		if ((authType & 1) != 0) {
			result[1] = 0;
		} else if ((authType & 4) != 0) {
			result[1] = h / 2;
		} else if ((authType & 2) != 0) {
			result[1] = h;
		}
		return result;
	}

	/**
	 * True when the item box overlaps the screen-sized window whose top-left is the map position;
	 * edges are inclusive. Example: window at (100, 0) on a 240-wide screen, item at x 90 with w2
	 * 10, touches the left edge, so the result is true.
	 */
	public static boolean inField(int mapx, int mapy, int itemx, int itemy, int w2, int h2) {
		int x = mapx;
		int y = mapy;
		return itemx+w2>=x && itemy + h2 >= y&&
		itemx<=x + Screen.width && itemy<=y + Screen.height;
	}

	/**
	 * Position of the point (x, y) of a w x h area after the DEF_ transform.
	 */
	public static int[] getTransOff(int transtorm, int w, int h, int x, int y) {
		// Example: DEF_ROT90 with w 10, h 6 and point (2, 1) gives (6 - 1, 2) = (5, 2). A
		// transform outside 0 to 7 matches no case and returns {0, 0}.
		int[] result = new int[2];
		switch (transtorm) {
		case DEF_ROT90:
			result[0] = h - y;
			result[1] = x;
			break;
		case DEF_ROT180:
			result[0] = w - x;
			result[1] = h - y;
			break;
		case DEF_ROT270:
			result[0] = y;
			result[1] = w - x;
			break;
		case DEF_MIRROR:
			result[0] = w - x;
			result[1] = y;
			break;
		case DEF_MIRROR_ROT90:
			result[0] = h - y;
			result[1] = w - x;
			break;
		case DEF_MIRROR_ROT180:
			result[0] = x;
			result[1] = h - y;
			break;
		case DEF_MIRROR_ROT270:
			result[0] = y;
			result[1] = x;
			break;
		case DEF_NONE:
			result[0] = x;
			result[1] = y;
		}
		return result;
	}

	/**
	 * Position of the w2 x h2 box at (x, y) of a w x h area after the DEF_ transform.
	 */
	public static int[] getTransOff(int trans, int w, int h, int x, int y, int w2, int h2) {
		// Subtracting w2 or h2 keeps the box's top-left corner, not the point. Example: DEF_ROT90,
		// area 10 x 6, box 3 x 2 at (2, 1) gives (6 - 2 - 1, 2) = (3, 2). An unknown transform
		// returns {0, 0}.
		int[] result = new int[2];
		switch (trans) {
		case DEF_ROT90:
			result[0] = h - h2 - y;
			result[1] = x;
			break;
		case DEF_ROT180:
			result[0] = w - x - w2;
			result[1] = h - h2 - y;
			break;
		case DEF_ROT270:
			result[0] = y;
			result[1] = w - x - w2;
			break;
		case DEF_MIRROR:
			result[0] = w - x - w2;
			result[1] = y;
			break;
		case DEF_MIRROR_ROT90:
			result[0] = h - h2 - y;
			result[1] = w - x - w2;
			break;
		case DEF_MIRROR_ROT180:
			result[0] = x;
			result[1] = h - h2 - y;
			break;
		case DEF_MIRROR_ROT270:
			result[0] = y;
			result[1] = x;
			break;
		case DEF_NONE:
			result[0] = x;
			result[1] = y;
		}
		return result;
	}

	/**
	 * Region {x, y, w, h} of the image after the TRANS_ transform.
	 */
	public static int[] getTransOff(Image image, int transform, int[] region) {
		// Needs a region of at least four entries. Quarter-turn cases swap width and height.
		// Example: TRANS_ROT90 on a 20 x 10 image with region {2, 3, 4, 5} gives {3, 20 - 2 - 4,
		// 5, 4} = {3, 14, 5, 4}. An unknown transform keeps the size but leaves x and y at 0.
		int[] result = new int[4];
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		result[2] = region[2];
		result[3] = region[3];
		switch (transform) {
		case TRANS_NONE:
			result[0] = region[0];
			result[1] = region[1];
			break;
		case TRANS_MIRROR_ROT180:
			result[0] = region[0];
			result[1] = imageHeight - region[3] - region[1];
			break;
		case TRANS_MIRROR:
			result[0] = imageWidth - region[0] - region[2];
			result[1] = region[1];
			break;
		case TRANS_ROT180:
			result[0] = imageWidth - region[0] - region[2];
			result[1] = imageHeight - region[3] - region[1];
			break;
		case TRANS_MIRROR_ROT270:
			result[0] = region[1];
			result[1] = region[0];
			result[2] = region[3];
			result[3] = region[2];
			break;
		case TRANS_ROT90:
			result[0] = region[1];
			result[1] = imageWidth - region[0] - region[2];
			result[2] = region[3];
			result[3] = region[2];
			break;
		case TRANS_ROT270:
			result[0] = imageHeight - region[3] - region[1];
			result[1] = region[0];
			result[2] = region[3];
			result[3] = region[2];
			break;
		case TRANS_MIRROR_ROT90:
			result[0] = imageHeight - region[3] - region[1];
			result[1] = imageWidth - region[0] - region[2];
			result[2] = region[3];
			result[3] = region[2];
			break;
		default:
			break;
		}
		return result;
	}

	public abstract void paint(Graphics g, int x, int y, int anchor);

	/**
	 * May return null, which is why every caller here checks before use.
	 */
	public static Res getRes(int index) {
		return ResManager.getRes(index, true);
	}

	/**
	 * The cast throws ClassCastException when the id belongs to a resource that is not a
	 * SpriteRes; an id with no resource gives null.
	 */
	public static SpriteRes getPng(int frameIndex) {
		Res res = getRes(frameIndex);
		if (res != null) {
			return (SpriteRes) res;
		}
		return null;
	}
	
	public abstract void release();

	/**
	 * Same contract as getPng, but the cast is to FrameRes.
	 */
	public static FrameRes getSpriteInfo(int index) {
		Res res = getRes(index);
		if (res != null) {
			return (FrameRes) res;
		}
		return null;
	}

	/**
	 * dFlag matters only for FrameRes; a null resource or an unhandled type gives 0, as in
	 * getHeight.
	 */
	public static int getWidth(Res res, int dFlag) {
		if (res != null) {
			if (res instanceof SpriteRes) {
				return ((SpriteRes)res).getWidth2();
			} else if (res instanceof FrameRes) {
				return ((FrameRes)res).getWidth3(dFlag);
			} else if (res instanceof TileMap) {
				return ((TileMap)res).pixelWidth;
			}
		}
		return 0;
	}
	public static int getHeight(Res res, int dFlag) {
		if (res != null) {
			if (res instanceof SpriteRes) {
				return ((SpriteRes)res).getHeight2();
			} else if (res instanceof FrameRes) {
				return ((FrameRes)res).getHeight3(dFlag);
			} else if (res instanceof TileMap) {
				return ((TileMap)res).pixelHeight;
			}
		}
		return 0;
	}

	/**
	 * Same contract as getPng, but the cast is to TileMap.
	 */
	public static TileMap getMapInfo(int index) {
		Res res = getRes(index);
		if (res != null) {
			return (TileMap) res;
		}
		return null;
	}

	/**
	 * A record starts with a short id and a type byte, followed by the body that the matching
	 * reader consumes, so each reader must consume exactly its own bytes for the next record to
	 * line up.
	 */
	public static Res getRes(DataInputStream is) throws IOException {
		Res ret = null;
		SpriteRes imgRef;
		FrameRes frameRef;
		TileMap mapRef;
		int id = is.readShort();
		byte resType = is.readByte();
		PerfMonitor.printLine("\u8bfb\u53d6\u8d44\u6e90|| resType = " + resType + "   id = " + id);
		switch (resType) {
		case RES_TYPE_IMAGE:
			imgRef = new SpriteRes(RES_TYPE_IMAGE);
			ret = imgRef;
			imgRef.readImage(is);
			imgRef.resId = (short) id;
			break;

		case RES_TYPE_COLORREF:
			imgRef = new SpriteRes(RES_TYPE_COLORREF);
			ret = imgRef;
			imgRef.readLinkedIndexed(is);
			imgRef.resId = (short) id;
			break;

		case RES_TYPE_NORMALREF:
			imgRef = new SpriteRes(RES_TYPE_NORMALREF);
			ret = imgRef;
			imgRef.readLinked(is);
			imgRef.resId = (short) id;
			break;

		case RES_TYPE_COLORIMAGE:
			imgRef = new SpriteRes(RES_TYPE_COLORIMAGE);
			ret = imgRef;
			imgRef.readFrames(is);
			imgRef.resId = (short) id;
			break;

		case RES_TYPE_SPRITE:
			frameRef = new FrameRes();
			ret = frameRef;
			frameRef.readSequences(is);
			frameRef.resId = (short) id;
			break;
			
		case RES_TYPE_MAP:
			mapRef = new TileMap();
			ret = mapRef;
			mapRef.resId = (short) id;
			// A map body starts with its pixel width and height as shorts, then a layer count
			// byte, then each layer as a type byte followed by that layer's data.
			mapRef.pixelWidth = is.readShort();
			mapRef.pixelHeight = is.readShort();
			// The count is a signed byte, so a value of 128 or more reads as negative and the loop
			// adds no layers.
			int layerCnt = is.readByte();
			for (int i = 0; i < layerCnt; i++) {
				byte layerType = is.readByte();
				// Types 1, 2 and 3 are also stored in their own fields; if a map has two layers of
				// the same type, the later one replaces the field, while both stay in layers in
				// stream order.
				if (layerType == 1) {
					TileGrid tile = new TileGrid();
					tile.load(is);
					mapRef.collisions = tile;
					mapRef.layers.addElement(tile);
				} else if (layerType == 2) {
					MapLayer event = new MapLayer();
					event.load(is);
					mapRef.events = event;
					mapRef.layers.addElement(event);
				} else if (layerType == 3) {
					ColorGrid colorGrid = new ColorGrid();
					colorGrid.loadCells(is);
					mapRef.header = colorGrid;
					mapRef.layers.addElement(colorGrid);
				} else if (layerType == 7) {
					LayerCache cache = new LayerCache();
					cache.load(is);
					mapRef.layers.addElement(cache);
				} else if (layerType == 8) {
					RandomTileLayer randomLayer = new RandomTileLayer();
					randomLayer.loadTileMap(is);
					mapRef.layers.addElement(randomLayer);
				} else if (layerType == 9) {
					RuleTileLayer ruleLayer = new RuleTileLayer();
					ruleLayer.loadTiles(is);
					mapRef.layers.addElement(ruleLayer);
				}
			}
			break;

		default:
			// unknown or empty resource type: stop reading
			is.close();
			ret = null;
			break;

		}
		return ret;
	}

}
