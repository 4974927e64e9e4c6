/*
 * Holds an ordered list of map layers of several kinds, fills them from a stream in load, then
 * routes scrolling, painting, sprite placement and events to them by checking each layer's runtime
 * type. The view origin viewX/viewY and the cellIndices vector are shared state: scrollTo passes
 * the old view to every layer before storing the new one, and each layer call replaces
 * cellIndices, so the result of the last matching layer is what remains for buildCellList.
 * viewCols, viewRows, originX and originY are static, so every TileMap instance shares them. load
 * must run before scrolling or painting, and the first cell it reads is handed out once by
 * takePendingSpawn.
 */
package engineBase.res;

import engineBase.graphics.Graphics;
import engineBase.sprite.AnimatedSprite;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Random;
import java.util.Vector;

/**
 * tile map
 */
public class TileMap extends Res {

	/**
	 * map layers
	 */
	Vector layers = new Vector();
	/**
	 * ids of resources used by map objects
	 */
	public short[] resIds;
	/**
	 * Parallel to resIds and the object arrays below; entries start null and are filled on first
	 * draw in drawObject, so width, height and anchor queries return 0 until then.
	 */
	public Res[] resources;
	//objects
	public short[] xs;
	public short[] ys;
	/**
	 * frames, variants and flips use the same index as resIds; variants selects the sequence or
	 * sprite rectangle and frames is passed to the draw call.
	 */
	public byte[] frames;
	public byte[] variants;
	public byte[] flips;
	/**
	 * One animator per object, created on the first drawObject call for a FrameRes and reused
	 * after that so its sequence keeps playing.
	 */
	public AnimatedSprite[] animators;
	//view position in tiles
	public short viewX = -1;
	/**
	 * Stays at -1 until the first scrollTo.
	 */
	public short viewY = -1;
	/**
	 * Window size in tiles, used by scrollByEdge and buildCellList.
	 */
	public static byte viewCols;
	public static byte viewRows;
	public static short originX;
	public static short originY;
	public ColorGrid header;
	public TileGrid collisions;
	public MapLayer events;
	
	/**
	 * Integer keys packed as x in the high 16 bits and y in the low 16 bits, as buildCellList
	 * decodes them.
	 */
	public Vector cellIndices = new Vector();	
	
	public int pixelWidth;
	public int pixelHeight;

	/**
	 * Set to the first cell read by load and cleared by takePendingSpawn.
	 */
	short[] pendingSpawn;	
	
	//pixel move step
	public static int maxStep = 20;
	
	
	/**
	 * get tile width
	 * @param i
	 */
	public int getTileWidth(int i) {
		// A FrameRes gives getWidth3 of the object's variant and a SpriteRes gives element 2 of
		// its rectangle; any other or unloaded resource gives 0.
		int v = 0;
		if (resources[i] != null) {
			if (resources[i] instanceof FrameRes) {
				v = ((FrameRes)resources[i]).getWidth3(variants[i]);
			} else if (resources[i] instanceof SpriteRes) {
				SpriteRes s = (SpriteRes) resources[i];
				v = s.getRect(variants[i])[2];
			}
		}
		return v;
	}
	
	
	/**
	 * Only the first LayerCache in the list is rebuilt; any later one is left untouched.
	 */
	public void startAll() {
		LayerCache layer;
		for (int i = 0; i < layers.size(); i ++) {
			Res r = (Res)layers.elementAt(i);
			if (r instanceof LayerCache) {
				layer = (LayerCache)r;
				layer.rebuildLayers();
				break;
			}
		}
	}
	
	
	/**
	 * move map
	 * @param x
	 * @param y
	 */
	public void scrollTo(int x, int y) {
		//tell all layers to scroll to (x, y)
		for (int i = 0; i < layers.size(); i ++) {
			Res r = (Res)layers.elementAt(i);
			if (r instanceof MapLayer) {
				MapLayer layer = (MapLayer)r;
				// The old viewX/viewY are passed here because the view fields are only overwritten
				// after the loop.
				cellIndices = layer.refreshTiles(x, y, viewX, viewY, viewCols, viewRows);
				if (layer instanceof LayerCache) {
					LayerCache m = (LayerCache)layer;
					m.compactItems();
				}
			} else if (r instanceof RandomTileLayer) {
				cellIndices = ((RandomTileLayer)r).refreshCache(x, y, viewX, viewY,
						viewCols, viewRows);
			} else if (r instanceof RuleTileLayer) {
				cellIndices = ((RuleTileLayer)r).refreshCache(x, y, viewX, viewY,
						viewCols, viewRows);
			} else if (r instanceof TileLayer) {
				cellIndices = ((TileLayer)r).refreshTiles(x, y, viewX, viewY,
						viewCols, viewRows);
			}
		}
		//update view
		viewX = (short)x;
		viewY = (short)y;
	}
	
	
	/**
	 * move map by step
	 * @param x from
	 * @param y from
	 * @param vect direction indicator
	 * @param step
	 */
	public void scrollByEdge(int x, int y, int vect, int step) {
		int nviewX = viewX, nviewY = viewY;
		//get the next pos of map
		if (vect == 0) {
			// Rows still needed to bring y to the window centre. With viewRows 10, viewY 5, y 7:
			// delta = 5 - 2 = 3, s = 3, nviewY = 2, so y ends at row 5. A delta of zero or less
			// leaves step at or below 0 and nothing scrolls.
			int delta = viewRows / 2 - (y - viewY);
			int s = delta <= step ? delta : step;
			
			//head to top
			nviewY = viewY - s;
			
			step = s;
		} else if (vect == 1) {
			// Same rule measured from the bottom edge: with viewRows 10, viewY 5, y 12 the
			// distance is 2, delta is 3, and nviewY becomes 8.
			int delta = viewRows / 2 - (viewY + viewRows - 1 - y);
			// A delta larger than step is capped at step, so the view moves only part of the way.
			int s = delta <= step ? delta : step;
			
			//head to bottom
			nviewY = viewY + s;
			
			step = s;
		} else if (vect == 2) {
			int delta = viewCols / 2 - (x - viewX);
			int s = delta <= step ? delta : step;
			
			//head to left
			nviewX = viewX - s;
			
			step = s;
		} else if (vect == 3) {
			int delta = viewCols / 2 - (viewX + viewCols - 1 - x);
			int s = delta <= step ? delta : step;
			
			//head to right
			nviewX = viewX + s;
			
			step = s;
		} else {
			// Any vect outside 0 to 3 scrolls nothing.
			step = 0;
		}
		//scroll if required
		if (step > 0) {
			scrollTo(nviewX, nviewY);
		}
	}
	
	
	/**
	 * The sprite goes only to the first LayerCache found.
	 */
	public void placeSprite(int id, AnimatedSprite sprite, int order) {
		for (int i = 0; i < layers.size(); i ++) {
			Res r = (Res)layers.elementAt(i);
			if (r instanceof LayerCache) {
				((LayerCache)r).addItem(id, sprite, order);
				break;
			}
		}
	}
	
	
	public void setLayerEnabled(int id, boolean enabled) {
		for (int i = 0; i < layers.size(); i ++) {
			Res r = (Res)layers.elementAt(i);
			if (r instanceof LayerCache) {
				((LayerCache)r).setLayerVisible(id, enabled);
				break;
			}
		}
	}
	
	
	/**
	 * used to draw animated tiles
	 * @param s
	 */
	public void drawObject(Graphics g,int s, int xx, int yy) {
		//draw animation / object
		if (s >= 0 && s <= resources.length - 1) {
			if (resources[s] == null) {
				// Loaded on demand; if ResManager still returns null, nothing is drawn and loading
				// is tried again on the next call.
				resources[s] = ResManager.getRes(resIds[s], false);
			}
			Res e = resources[s];
			if (e != null) {
				if (e instanceof FrameRes) {
					if (animators[s] == null) {
						// nextInt() >>> 1 clears the sign bit so the modulo gives a frame in
						// 0..cnt-1; the variant needs at least one frame, since cnt is the
						// divisor.
						Random r = new Random();
						FrameRes f = (FrameRes) e;
						int cnt = f.getFrameCount(variants[s]);
						animators[s] = new AnimatedSprite(f, xs[s], ys[s]);
						//start a sequence at a random frame
						animators[s].playSequence(variants[s], (short)(((r.nextInt()) >>> 1) % cnt));
						//loop the sequence infinitely
						animators[s].play(variants[s], -1);
					}
					//update
					animators[s].setPosition(xs[s] - xx, ys[s] - yy);
					animators[s].update();
					animators[s].draw(g, frames[s]);
				} else if (e instanceof SpriteRes) {
					SpriteRes f = (SpriteRes)e;
					f.drawByType(g, xs[s] - xx, ys[s] - yy, flips[s], variants[s], frames[s], false);
				}
			}
		}
	}
	
	
	/**
	 * get tile height
	 * @param i
	 */
	public int getTileHeight(int i) {
		int v = 0;
		if (resources[i] != null) {
			if (resources[i] instanceof FrameRes) {
				v = ((FrameRes)resources[i]).getHeight3(variants[i]);
			} else if (resources[i] instanceof SpriteRes) {
				SpriteRes s = (SpriteRes) resources[i];
				v = s.getRect(variants[i])[3];
			}
		}
		return v;
	}
	
	
	/**
	 * Only the first LayerCache gets tickLayers.
	 */
	public void stopAll() {
		LayerCache layer;
		for (int i = 0; i < layers.size(); i ++) {
			Res r = (Res)layers.elementAt(i);
			if (r instanceof LayerCache) {
				layer = (LayerCache)r;
				layer.tickLayers();
				break;
			}
		}
	}
	
	
	/**
	 * paint layer by layer, skipping color grids
	 */
	@Override
	public void paint(Graphics g, int x, int y, int anchor) {
		//paint layer by layer
		for (int i = layers.size() - 1; i >= 0; i --) {
			if (!(layers.elementAt(i) instanceof ColorGrid)) {
				// The clip is reset before each layer so one layer's clip cannot cut off the next.
				g.setClip(0, 0, 32767, 32767);
				//paint layer
				Res r = (Res)layers.elementAt(i);
				r.paint(g, x, y, 0);
			}
		}
	}	
	
	
	public void paintLayers(Graphics g, int x, int y, int width, int height) {
		for (int i = 0; i < layers.size(); i ++) {
			Res r = (Res)layers.elementAt(i);
			if (r instanceof LayerCache) {
				LayerCache layer = (LayerCache)r;
				layer.drawLayers(g, x, y, width, height, false);
				break;
			}
		}
	}
	

	/**
	 * read map from stream
	 */
	public void load(DataInputStream is) throws IOException {
		//1: read header
		pixelWidth = is.readShort();
		pixelHeight = is.readShort();
		originX = is.readShort();
		originY = is.readShort();
		//2: create layers according to type
		byte layerType;
		//reuse existing layers if already created
		boolean isEditor = layers.size() > 0;
		Res layer;
		byte layerCount = is.readByte();
		for (int i = 0; i < layerCount; i ++) {
			layerType = is.readByte();
			if (layerType == 2) {
				if (isEditor) {
					layer = (Res)layers.elementAt(i);
				} else {
					layer = new MapLayer();
					MapLayer m = (MapLayer)layer;
					m.setTileMode(true);
					layers.addElement(layer);
				}
				
			} else if (layerType == 7) {
				if (isEditor) {
					layer = (Res)layers.elementAt(i);
				} else {
					layer = new LayerCache();
					((LayerCache)layer).setTileMode(true);
					layers.addElement(layer);
				}
				
			} else if (layerType == 8) {
				RandomTileLayer tl;
				if (isEditor) {
					tl = (RandomTileLayer)layers.elementAt(i);
				} else {
					tl = new RandomTileLayer();
					layers.addElement(tl);
				}
				tl.loadHeader(is);
				// Ceiling division: 100 pixels with 16-pixel tiles gives 6 + 1 = 7 rows.
				tl.setRows(pixelHeight / tl.getTileHeight() + ((pixelHeight % tl.getTileHeight() == 0) ? 0 : 1));
				tl.setCols(pixelWidth / tl.getTileWidth() + ((pixelWidth % tl.getTileWidth() == 0) ? 0 : 1));
			} else if (layerType == 9) {
				RuleTileLayer tl;
				if (isEditor) {
					tl = (RuleTileLayer)layers.elementAt(i);
				} else {
					tl = new RuleTileLayer();
					layers.addElement(tl);
				}
				//read header of tilelayer
				tl.loadHeader(is);
				//set rows/cols from pixels
				tl.setMapRows(pixelHeight / tl.getTileHeight() + ((pixelHeight % tl.getTileHeight() == 0) ? 0 : 1));
				tl.setMapCols(pixelWidth / tl.getTileWidth() + ((pixelWidth % tl.getTileWidth() == 0) ? 0 : 1));
			} else if (layerType == 10) {
				TileLayer tl;
				if (isEditor) {
					tl = (TileLayer)layers.elementAt(i);
				} else {
					tl = new TileLayer();
					layers.addElement(tl);
				}
				//read header of tilelayer
				tl.load(is);
				//set rows/cols in cells
				tl.setSpacing(pixelHeight / tl.getCellHeight() + (pixelHeight % tl.getCellHeight() == 0 ? 0 : 1));
				tl.setPadding(pixelWidth / tl.getCellWidth() + (pixelWidth % tl.getCellWidth() == 0 ? 0 : 1));
			}
		}
		
		//tiles
		int[] gridLengths = new int[2];
		byte cellCount = is.readByte();
		gridLengths[0] = cellCount;
		gridLengths[1] = 2;
		// One (x, y) pair per cell, read as two shorts each.
		short[][] cells = (short[][]) Array.newInstance(Short.TYPE, gridLengths);
		for (int i = 0; i < cellCount; i ++) {
			cells[i][0] = is.readShort();
			cells[i][1] = is.readShort();
		}
		
		//tell map to start from (x, y)
		if (cellCount > 0) {
			pendingSpawn = cells[0];
		}
		
		for (int i = 0; i < cellCount; i ++) {
			// Entry j of a cell is read by the layer at index j, so tileCount must not exceed the
			// number of layers and each type byte must match that layer's class.
			byte tileCount = is.readByte();
			if (tileCount > 0) {
				for (int j = 0; j < tileCount; j ++) {
					byte type = is.readByte();
					if (type == 2) {
						// Each entry replaces cellIndices, so after loading it holds the result of
						// the last entry read.
						cellIndices = ((MapLayer)layers.elementAt(j)).
							loadTile(is, cells[i][0], cells[i][1]);
						
					} else if (type == 7) {
						cellIndices = ((LayerCache)layers.elementAt(j)).
							loadTile(is, cells[i][0], cells[i][1]);			
					} else if (type == 8) {
						cellIndices = ((RandomTileLayer)layers.elementAt(j)).
							readAndCache(is, cells[i][0], cells[i][1]);
					} else if (type == 9) {
						cellIndices = ((RuleTileLayer)layers.elementAt(j)).
							loadCacheEntry(is, cells[i][0], cells[i][1]);
					} else if (type == 10) {
						cellIndices = ((TileLayer)layers.elementAt(j)).
							loadTile(is, cells[i][0], cells[i][1]);					
					}
				}
			}
		}
		
	}
	
	
	public void paintRegion(Graphics g, int x, int y, int anchorX, int anchorY,
			int w, int h) {
		for (int i = layers.size() - 1; i >= 0; i --) {
			Res r = (Res)layers.elementAt(i);
			// A LayerCache is skipped here, because of the MapLayer check, and the clip is reset
			// after every layer.
			if (r instanceof TileGrid) {
				((TileGrid)r).paintRegion(g, x, y, anchorX, anchorY, w, h);
			} else if (r instanceof MapLayer && !(r instanceof LayerCache)) {
				((MapLayer)r).paintArea(g, x, y, anchorX, anchorY, w, h);
			} else if (r instanceof RandomTileLayer) {
				((RandomTileLayer)r).drawTiles(g, x, y, anchorX, anchorY, w, h);
			} else if (r instanceof RuleTileLayer) {
				((RuleTileLayer)r).drawRegion2(g, x, y, anchorX, anchorY, w, h);
			} else if (r instanceof TileLayer) {
				((TileLayer)r).paintTiles(g, x, y, anchorX, anchorY, w, h);
			}
			g.setClip(0, 0, 32767, 32767);
		}
	}
	
	
	/**
	 * release layers and resources used by map
	 */
	@Override
	public void release() {
		for (int i = 0; i < layers.size(); i ++) {
			((Res)layers.elementAt(i)).release();
		}
		// Layers are released before their shared resources are cleared from ResManager by id.
		for (int i = 0; i < resIds.length; i ++) {
			ResManager.clearRes(resIds[i]);
		}
	}	
	
	
	/**
	 * get tile x offset
	 * @param i
	 */
	public int getTileAnchorX(int i) {
		// Only a FrameRes has an offset; a SpriteRes or a missing resource gives 0.
		if (resources[i] != null) {
			if (resources[i] instanceof FrameRes) {
				return (int) ((FrameRes)resources[i]).getOffsetX(variants[i]);
			}
		}
		return 0;
	}

	
	/**
	 * get tile y offset
	 * @param i
	 */
	public int getTileAnchorY(int i) {
		if (resources[i] != null) {
			if (resources[i] instanceof FrameRes) {
				return (int) ((FrameRes)resources[i]).getOffsetY(variants[i]);
			}
		}
		return 0;
	}


	/**
	 * Draws nothing for a map.
	 */
	@Override
	public void paintTransformed(Graphics g, int x, int y, int anchorX, int anchorY,
			int w, int h) {
		
	}

	
	/**
	 * process spawn point, returned once
	 */
	public short[] takePendingSpawn() {
		// The second and later calls return null until load runs again.
		short[] v = pendingSpawn;
		pendingSpawn = null;
		return v;
	}
	
	
	/**
	 * The id goes only to the first LayerCache's setLayerId.
	 */
	public void handleEvent(int id) {
		for (int i = 0; i < layers.size(); i ++) {
			Res r = (Res)layers.elementAt(i);
			if (r instanceof LayerCache) {
				((LayerCache)r).setLayerId(id);
				break;
			}
		}
	}
	
	
	/**
	 * list of visible cells (x, y), followed by cached cells
	 * whose keys hold x in the high 16 bits and y in the low 16 bits
	 */
	public short[][] buildCellList() {
		int[] l = new int[2];
		// Size is every visible cell plus every cached key, each row holding an (x, y) pair.
		l[0] = viewCols * viewRows + cellIndices.size();
		l[1] = 2;
		short[][] ary = (short[][]) Array.newInstance(Short.TYPE, l);
		
		
		int n = 0;
		for (int i = 0; i < viewCols; i ++) {
			for (int j = 0; j < viewRows; j ++) {
				
				// Column-major order: with viewRows 2, cell i=1, j=1 lands at n=3 as (viewX+1,
				// viewY+1).
				n = i*viewRows+j;
				
				ary[n][0] = (short)(viewX + i);
				ary[n][1] = (short)(viewY + j);	
				
			}
		}

		
		for (int i = 0; i < cellIndices.size(); i ++) {
			int v = ((Integer)cellIndices.elementAt(i)).intValue();
			//get item at x/y
			ary[viewCols * viewRows + i][0] = (short)(v>>>16&0xffff);
			ary[viewCols * viewRows + i][1] = (short)(v&0xffff);
		}
		
		
		return ary;
	}
	
	
}
