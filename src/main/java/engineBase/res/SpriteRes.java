/*
 * Loads and draws images kept as PNG pieces. Depending on type, an instance decodes its own PNG
 * bytes, rebuilds one PNG per frame from shared and per-frame chunks, or borrows the image or a
 * frame of a source SpriteRes. Drawing can crop to a sub-rectangle. Decoded images go into a
 * static cache keyed by the id, or by id-dash-frame for frames, so instances with the same id
 * share them, and release2 disposes and evicts them.
 */
package engineBase.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 图片资源类，可根据类型来解释
 */
public class SpriteRes extends Res {
	/**
	 * Picks the path in getImage and drawByType: 1 decodes pngData, 6 uses source's image, 5 uses
	 * a frame of source and 13 uses this object's frames. Any other value draws nothing.
	 */
	byte type;
	engineBase.graphics.Image image;
	byte[] pngData;
	short width, height;
	byte frameCount;
	/**
	 * Holds two chunks per frame, at 2*i and 2*i+1, each being chunk data followed by four CRC
	 * bytes.
	 */
	byte[][] frameChunks;
	byte[][] sharedChunks;
	engineBase.graphics.Image[] frames;
	short[][] rects;
	protected int index;
	/**
	 * A value of -1 means the whole image; any other value indexes rects, or source's rects when
	 * the sprite is linked.
	 */
	protected byte clipIndex = -1;
	protected SpriteRes(int type) {
		this.type = (byte) type;
	}
	static final String[] CHUNK_TYPES = {"tEXt", "IHDR", "PLTE", "tRNS", "IDAT" };
	static final byte[] PNG_SIGNATURE = { -119, 80, 78, 71, 13, 10, 26, 10 };
	static final byte[] IEND_CHUNK = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	public static Hashtable cache = new Hashtable();//图像缓存
	public static final int MAX_SIZE = 10*1024 * 1024;
	/**
	 * 画图片资源的指定子区域。
	 * 
	 * @param graphics
	 *            画笔。
	 * @param image
	 *            图片。
	 * @param left
	 *            绘制位置的横坐标。
	 * @param top
	 *            绘制位置的纵坐标。
	 * @param clipIndex
	 *            子区域索引，-1 表示整张图片。
	 * @param anchor
	 *            显示基准点位置。
	 */
	private void drawClip(engineBase.graphics.Graphics graphics, engineBase.graphics.Image image, int left, int top,
			            int clipIndex, int anchor) {
		// With clipIndex -1 the full width by height is drawn from the origin. Any other value,
		// including those below -1, is clamped into the rect list, so with four rects an index of
		// 9 draws rect 3.
		short x = (short) 0;
		short y = (short) 0;
		short w = width;
		short h = height;
		if (clipIndex != -1) {
			short rect[][];
			if (source == null) {
				rect = rects;
			} else {
				rect = source.rects;// 使用依赖图片的子区域
			}
			if (clipIndex > rect.length - 1) {// 防止超出索引
				clipIndex = rect.length - 1;
			}
			if (clipIndex < 0) {
				clipIndex = 0;
			}
			x = rect[clipIndex][0];
			y = rect[clipIndex][1];
			w = rect[clipIndex][2];
			h = rect[clipIndex][3];
		}
		 
		drawRegion(graphics, image, x, y, w, h, anchor, left, top, 0);
		 
	}
	/**
	 * 把块合并
	 */
	private static byte[] readChunk(DataInputStream in) throws IOException {
		// Lengths below zero or above MAX_SIZE (10,485,760) are rejected before any allocation.
		int len = in.readInt();
		if (len < 0 || len > MAX_SIZE) {
			throw new IOException("chunk length out of range: " + len);
		}
		byte chunk[] = new byte[len];
		in.read(chunk);
		return chunk;
	}
	private static byte[] makeChunk(String referenceType, byte[] referenceData) {
		// Builds a chunk from a big-endian length and the four-character type followed by
		// referenceData. The length leaves out the last four bytes, which are the CRC, so 17 bytes
		// of IHDR input give length 13 and a 25-byte chunk.
		byte chunk[] = new byte[referenceData.length + 8];
		int l = referenceData.length - 4;
		chunk[0] = (byte) (l >>> 24);
		chunk[1] = (byte) (l >>> 16);
		chunk[2] = (byte) (l >>> 8);
		chunk[3] = (byte) (l);
		System.arraycopy(referenceType.getBytes(), 0, chunk, 4, 4);
		System.arraycopy(referenceData, 0, chunk, 8, referenceData.length);
		return chunk;
	}
	/**
	 * 读取子区域
	 * 
	 * @param in
	 *            数据流
	 * @throws IOException
	 */
	private void readRects(DataInputStream in) throws IOException {
		// Reads the count unsigned (0 to 255). width and height must already be set, because each
		// rect is clipped against them.
		int count = in.read();// 子区域数量
		rects = new short[count][4];// 绑定子区域
		for (int i = 0; i < count; i++) {
			rects[i][0] = in.readShort();// x
			rects[i][1] = in.readShort();// y
			rects[i][2] = in.readShort();// width
			rects[i][3] = in.readShort();// height
			// A negative start moves to 0 and the size shrinks by the overhang, so x -5 with w 20
			// becomes x 0 with w 15. With width 64, x 50 and w 20, w becomes 14.
			if (rects[i][0] < 0) {
				rects[i][2] += rects[i][0];
				rects[i][0] = 0;
			}
			if (rects[i][1] < 0) {
				rects[i][3] += rects[i][1];
				rects[i][1] = 0;
			}
			if (rects[i][0] + rects[i][2] > width) {// 超出图片宽度时裁剪
				rects[i][2] = (short) (width - rects[i][0]);
			}
			if (rects[i][1] + rects[i][3] > height) {// 超出图片高度时裁剪
				rects[i][3] = (short) (height - rects[i][1]);
			}
		}
	}
	/**
	 * 截取指定区域并以名称保存。
	 * 返回 0 成功，-1 名称为空，-2 名称已存在，-3 无图片，-4 出错。
	 */
	public int putSubImage(String name, int x, int y, int width, int height) {
		int r = 0;
		try {
			if (name == null) {
				return -1;
			}
			if (this.namedImages.containsKey(name)) {
				return -2;
			}
			engineBase.graphics.Image image = getImage(true);
			if (image != null) {
				engineBase.graphics.Image subImg;
				// Mode 0 crops the decoded bitmap directly. Other modes decode pngData again into
				// a temporary Bitmap, crop it, then recycle it.
				if (engineBase.graphics.RenderMode.getMode() == 0) {
					subImg = engineBase.graphics.Image.fromBitmapRegion(image.getCanvasImage().getBitmap(), x, y, width, height);
				} else {
					ByteArrayInputStream in = new ByteArrayInputStream(pngData);
					Bitmap src = BitmapFactory.decodeStream(in);
					in.close();
					subImg = engineBase.graphics.Image.fromBitmapRegion(src, x, y, width, height);
					src.recycle();
				}

				if (subImg != null) {
					this.namedImages.put(name, subImg);
				}
			} else {
				r = -3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = -4;
		}
		return r;
	}
	public engineBase.graphics.Image getImage(boolean reflect) {
		engineBase.graphics.Image ret = null;
		// Looks in the field, then the static cache, then this object's pngData. As a last step it
		// takes the pngData of the SpriteRes that ResManager returns for this id and nulls it
		// there, so the bytes move instead of being shared.
		if (type == 1) {// 独立图片
			if (image == null) {
				try {
					String key = resId + "";
					image = (engineBase.graphics.Image) cache.get(key);
					if (image == null) {
						if (pngData == null) {
							Res res = ResManager.getRes(resId, reflect);
							if (res != null && res instanceof SpriteRes) {
                                if (((SpriteRes)res).pngData == null) {// 数据已被取走时重新加载资源
                                	ResManager.clearRes(resId);
									res = ResManager.getRes(resId, reflect);
									if (res != null && res instanceof SpriteRes) {
										pngData = ((SpriteRes)res).pngData;
										((SpriteRes)res).pngData = null;
									}
								}else {
									pngData = ((SpriteRes)res).pngData;
									((SpriteRes)res).pngData = null;
								}
                                

							}
						} 
						
						if (pngData != null) {// 可能找不到依附图片
							ByteArrayInputStream is = new ByteArrayInputStream(pngData);
							image = engineBase.graphics.Image.fromStream(is);
							if(image!=null) {
								cache.put(key, image);
							}
						}
						// The bytes are dropped even when decoding fails, so a failed decode is
						// not retried from the same data. Outside mode 0 a decoded image keeps
						// them, as putSubImage decodes them again.
						if (image == null || engineBase.graphics.RenderMode.getMode() == 0) {
							pngData=null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// An image whose GL and canvas images are both gone is dropped and evicted. This
				// call then returns null, and the next call decodes the image again.
				if (image.getGlImage() == null && image.getCanvasImage() == null) {
					image = null;
					cache.remove(resId + "");
				}
			}
			ret = image;
		} else if (type == 6) {
			ret = source.getImage(reflect);
		} else if (type == 5) {
			ret = source.getFrame(index);
		} else if (type == 13) {
			ret = getFrame(0);
		}
		return ret;

	}
	/**
	 * Eviction is by id, so the cache entries that other instances with the same id use are
	 * removed too. frames is replaced by empty slots of the same length so getFrame can rebuild
	 * them, and any source is released in turn.
	 */
	public void release2() {
		if (image != null) {
			image.dispose();
			cache.remove(resId + "");
		}
		image = null;
		if (frames != null) {
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] != null) {
					frames[i].dispose();
					cache.remove(resId + "-" + i);
				}
			}
			frames = new engineBase.graphics.Image[frames.length];
		}
		Enumeration enum1 = namedImages.keys();
		String name;
		engineBase.graphics.Image subImg;
		while (enum1.hasMoreElements()) {
			name = (String) enum1.nextElement();
			subImg = (engineBase.graphics.Image) namedImages.get(name);
			if (subImg != null) {
				subImg.dispose();
			}
		}
		namedImages.clear();
		if (source != null) {
			source.release2();
		}
	}
	public void clearNamed() {
		namedImages.clear();
	}
	public int getWidth2() {
		 // A linked sprite with a clip reports the size of source's rect without clamping, so
		 // clipIndex must be below their count. Any other sprite reports its full size.
		 if (source != null && clipIndex >= 0) {
				return source.rects[clipIndex][2];
			} else {
				return width;
		}
		
	}
	public int getHeight2() {
		 if (source != null && clipIndex >= 0) {
				return source.rects[clipIndex][3];
			} else {
				return height;
		}
	}
	@Override
	public void paintTransformed(engineBase.graphics.Graphics g, int x, int y, int t, int seqIndex, int layerIndex, int anchor) {
		
		
	}
	@Override
	public void paint(engineBase.graphics.Graphics g, int x, int y, int anchor) {
		drawByType(g, x, y, index, clipIndex, anchor, true);
	}
	/**
	 * The index parameter picks the frame for types 5 and 13. A null image draws nothing.
	 */
	protected final void drawByType(engineBase.graphics.Graphics graphics, int left, int top, int index,
				int clipIndex, int anchor, boolean reflect) {
		engineBase.graphics.Image image = null;
		if (type == 1 || type == 6) {
				image = getImage(reflect);

		} else if (type == 5) {
			if (source != null) {
				image = source.getFrame(index);
			}
		} else if (type == 13) {
			image = getFrame(index);
		}
		if (image != null) {
			drawClip(graphics, image, left, top, clipIndex, anchor);
		}
	}
	/**
	 * 读取独立图片
	 * 
	 * @param in
	 *            数据流
	 */
	protected final void readImage(DataInputStream in) {
		try {
			// Reads width, height, the rects and one skipped byte, then wraps a single chunk in
			// PNG_SIGNATURE and IEND_CHUNK. Errors are printed and can leave fields partly set.
			width = in.readShort();
			height = in.readShort();
			readRects(in);
			in.readByte();
			byte data[] = readChunk(in);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(PNG_SIGNATURE);
			baos.write(data);
			baos.write(IEND_CHUNK);
			pngData = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    protected SpriteRes source;
	/**
	 * 依赖图片
	 * 
	 * @param in
	 *            数据流
	 */
	protected final void readLinked(DataInputStream in) {
		try {
		short resId = in.readShort();
		byte clipIndex = in.readByte();
		// Takes the source's full width and height; getWidth2 and getHeight2 report the clip size
		// instead.
		this.source = getPng(resId);
		this.clipIndex = clipIndex;
		width = source.width;
		height = source.height;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 指定帧的依赖图片
	 * 
	 * @param in
	 *            数据流
	 */
	protected final void readLinkedIndexed(DataInputStream in) {
		try {
		short resId = in.readShort();
		// Works like readLinked, with a frame index byte read between the id and the clip index.
		byte frameIndex = in.readByte();
		byte clipIndex = in.readByte();
		this.source = getPng(resId);
		this.index = frameIndex;
		this.clipIndex = clipIndex;
		width = source.width;
		height = source.height;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps a name to a cropped Image; putSubImage fills it and release2 disposes it.
	 */
	private Hashtable namedImages = new Hashtable();
	public void removeNamed(String name) {
		if (name != null && namedImages.containsKey(name)) {
			namedImages.remove(name);
		}
	}
	/**
	 * 根据名称画图
	 * 
	 * @param name
	 *            图片名称
	 * @param g
	 *            画笔
	 * @param x
	 *            绘制位置的横坐标
	 * @param y
	 *            绘制位置的纵坐标
	 * @param anchor
	 *            显示基准点位置
	 */
	public void drawNamed(String name, engineBase.graphics.Graphics g, int x, int y, int anchor) {
		if (name != null) {
			engineBase.graphics.Image subImg = (engineBase.graphics.Image) namedImages.get(name);
			if (subImg != null) {
				// The sub-image is cropped again by this sprite's clipIndex. When that is -1 it
				// uses the sprite's width and height, not the sub-image's.
				drawClip(g, subImg, x, y, clipIndex, anchor);
			}
		}
	}
	/**
	 * 获取子区域
	 * 
	 * @param index2
	 *            子区域索引，-1 表示整张图片
	 * @return 子区域 {x, y, width, height}
	 */
	protected final short[] getRect(int index2) {
		short[] ret;
		// For -1 this returns a new array {0, 0, width, height}. Otherwise it returns the clamped
		// stored array itself, so writing to it changes rects.
		if (index2 == -1) {
			ret = new short[4];
			ret[2] = width;
			ret[3] = height;
		} else if (source != null) {
			ret = source.getRect(index2);
		} else {
			if (index2 > rects.length - 1) {
				index2 = rects.length - 1;
			}
			if (index2 < 0) {
				index2 = 0;
			}
			ret = rects[index2];
		}
		return ret;
	}
	/**
	 * 获取图片帧
	 * 
	 * @param index
	 *            帧索引
	 * @return 帧图片
	 */
	protected final engineBase.graphics.Image getFrame(int index) {
		// frames must already be set by readFrames and must not be empty.
		if (index < 0) {
			index = 0;
		}
		if (index > frames.length - 1) {
			index = frames.length - 1;
		}
		try {
			if (frames[index] == null) {
				String key = resId + "-" + index;
				frames[index] = (engineBase.graphics.Image) cache.get(key);
				if (frames[index] == null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					baos.write(PNG_SIGNATURE);
					// 共享块与该帧的两个块拼成完整的PNG数据
					byte[][] all = new byte[sharedChunks.length + 2][];
					// sharedChunks[1] is written as IHDR, the frame's two chunks as PLTE and tRNS,
					// and sharedChunks[2] onward as IDAT. sharedChunks[0] fills slot 0, which the
					// write loop skips. With three shared chunks, slots 1 to 4 become IHDR, PLTE,
					// tRNS and IDAT.
					all[0] = sharedChunks[0];
					all[1] = sharedChunks[1];
					all[2] = frameChunks[index * 2];
					all[3] = frameChunks[index * 2 + 1];
					for (int i = 4; i < all.length; i++) {
						all[i] = sharedChunks[i + 2 - 4];
					}
					for (int i = 1; i < all.length; i++) {
						byte chunk[] = all[i];
						// A chunk of four bytes or fewer has no data and is left out, so a frame
						// can omit its PLTE or tRNS.
						if (chunk != null && chunk.length > 4) {
							baos.write(makeChunk(
									CHUNK_TYPES[i > 4 ? 4 : i], chunk));
						}
					}
					baos.write(IEND_CHUNK);
					byte[] raw = baos.toByteArray();
					frames[index] = engineBase.graphics.Image.fromStream(new ByteArrayInputStream(raw));
					baos.close();
					if(frames[index]!=null) {
					cache.put(key, frames[index]);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return frames[index];
	}

	/**
	 * 设置帧相关数据
	 * 
	 * @param in
	 *            数据流
	 */
	protected final void readFrames(DataInputStream in) {
		try {
			width = in.readShort();
			height = in.readShort();
			readRects(in);

			in.readByte();

			// Both counts are signed bytes, and the second one counts chunks. A value of 6 gives
			// frameCount 3, with chunks 0-1 for frame 0, 2-3 for frame 1 and 4-5 for frame 2.
			byte count = in.readByte();
			sharedChunks = new byte[count][];
			for (int i = 0; i < count; i++) {
				byte chunk[] = readChunk(in);
				sharedChunks[i] = chunk;
			}
			count = in.readByte();
			frameCount = (byte) (count / 2);
			frames = new engineBase.graphics.Image[frameCount];
			frameChunks = new byte[count][];
			for (int i = 0; i < count; i++) {
				byte chunk[] = readChunk(in);
				frameChunks[i] = chunk;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void release() {
	}
}
