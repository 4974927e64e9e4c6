/*
 * Wraps an Android bitmap (from pixels, an asset, a stream, text or a blank canvas) in a GPU
 * texture and can turn that texture into an offscreen drawing target. The static factories decode
 * or build a bitmap, hand it to a Texture, and record the logical width and height. getSpriteBatch
 * attaches the texture to a framebuffer object on first use and returns a GlGraphics aimed at it;
 * releaseBuffers and reset free those GL objects. fromAsset needs setActivity to have been called
 * first, and the GL paths read the GL10 that GLRenderer holds statically.
 */
package engineBase.graphics.opengl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import engineBase.graphics.RenderMode;
import engineBase.graphics.opengl.base.GLRenderer;
import engineBase.graphics.opengl.base.Texture;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class GlImage {
	/**
	 * Logical pixel size of the image; the Texture may be larger, because it pads to a power of
	 * two.
	 */
	int width, height;

Texture texture;
	/**
	 * Holds the single framebuffer made by createFramebuffer; it stays null until getSpriteBatch
	 * first runs.
	 */
	private int[] framebufferIds;
	private int[] renderbufferIds;
	private static Activity activity;

/**
 * Built lazily by getSpriteBatch; a non-null value is what tells releaseBuffers that GL buffers
 * exist to delete.
 */
GlGraphics spriteBatch;
	
	protected GlImage() {
	}
	
	/**
	 * Returns -1 without touching GL state if framebuffer objects are unsupported; otherwise makes
	 * a framebuffer whose colour attachment 0 is the given texture. The glGetError checks only
	 * log.
	 */
	private int createFramebuffer(GL10 gl,int textureId) {
		if (!RenderMode.detectGl(gl)) {
			System.out.println("unsupportsFrameBufferObject!!!");
			return -1;
		}

		GL11ExtensionPack gles11ext = (GL11ExtensionPack) gl;

		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) System.out.println("glGetError:"+error);

		//create buffer
		framebufferIds = new int[1];
		gles11ext.glGenFramebuffersOES(1, framebufferIds, 0);
		
		error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) System.out.println("glGetError:"+error);
		int framebufferId = framebufferIds[0];

		// The current binding is saved so that it can be put back after setup; without that, later
		// screen drawing would go into this image.
		int[] saveFrameBufferIds = new int[1];
		gl.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES,saveFrameBufferIds, 0);

		gles11ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebufferId);
		error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) System.out.println("glGetError:"+error);
		gles11ext.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
				GL10.GL_TEXTURE_2D, textureId, 0);
		error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) System.out.println("glGetError:"+error);

		int status = gles11ext.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);

		// An incomplete framebuffer ends in an exception and is not restored to the previous
		// binding.
		if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
			throw new RuntimeException("Framebuffer is not complete: " + Integer.toHexString(status));
		}

		// restore the previously bound framebuffer
		gles11ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, saveFrameBufferIds[0]);
		error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) System.out.println("glGetError:"+error);
		
		return framebufferId;
	}
	
	/**
	 * Rotation is in degrees about the bitmap centre; flip bit 1 mirrors horizontally and bit 2
	 * vertically, so flip 3 mirrors both. With rotation 0 or a null source the source comes back
	 * unchanged.
	 */
	public static Bitmap rotateAndFlip(Bitmap source,int rotation,int flip) {
		if (rotation == 0 || source == null) return source;
		
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation,source.getWidth()/2f,source.getHeight()/2f);
		int sx = 1, sy = 1;
		if ((flip&1) == 1) sx = -1;
		if ((flip&2) == 2) sy = -1;
		// The scale is applied about the origin after rotating; createBitmap sizes the result to
		// the transformed bounds.
		matrix.postScale(sx,sy);
		
		try {
			Bitmap flipped = Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(),matrix,true);
			// createBitmap can return the source itself, and that must not be recycled; on
			// out-of-memory the unrotated source is returned.
			if (source != flipped) {
				source.recycle();
				return flipped;
			}
		} catch (OutOfMemoryError memoryError) {
			// failed to rotate
		}
		
		return source;
	}
	
	/**
	 * RGB_565 halves memory when no alpha is needed; width and height keep the requested size even
	 * if the texture is padded.
	 */
	public static GlImage createBlank(int width,int height,boolean useAlpha) {
		GlImage glImage = new GlImage();
		Bitmap bmp = Bitmap.createBitmap(width,height,useAlpha?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565);
		glImage.texture = new Texture(bmp);
		glImage.width = width;
		glImage.height = height;
		return glImage;
	}
	
	public static GlImage createSubImage(GlImage image,int x,int y,int width,int height,int rotation) {
		GlImage glImage = new GlImage();
		return glImage;
	}
	
	/**
	 * Returns null if anything throws, for example when pixels holds fewer than width*height
	 * entries.
	 */
	public static GlImage fromPixels(int[] pixels, int width,int height) {
		try {
			GlImage glImage = new GlImage();
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixels,0,width,0,0,width,height);
			glImage.texture = new Texture(bmp);
			glImage.width = width;
			glImage.height = height;
			return glImage;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static GlImage fromPixelsFlagged(int[] pixels, int width,int height,boolean hasAlpha) {
		GlImage glImage = new GlImage();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.setPixels(pixels,0,width,0,0,width,height);
		glImage.texture = new Texture(bmp);
		glImage.width = width;
		glImage.height = height;
		return glImage;
	}
	
	/**
	 * On any failure an image with a null texture and size 0x0 is still returned; the stream is
	 * always closed.
	 */
	public static GlImage fromAsset(String resName) {
		GlImage image = new GlImage();
		InputStream in = null;
		try {
			in = activity.getAssets().open(resName);
			if (in!=null) {
				Bitmap bmp = BitmapFactory.decodeStream(in);
				if (bmp != null) {
					image.texture = new Texture(bmp);
					image.width = bmp.getWidth();
					image.height = bmp.getHeight();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) try {
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return image;
	}
	
	/**
	 * Closes the caller's stream whether or not decoding succeeds; a failed decode leaves the
	 * texture null and the size 0x0.
	 */
	public static GlImage fromStream(InputStream inputStream) {
		GlImage image = new GlImage();
		try {
			Bitmap bmp = BitmapFactory.decodeStream(inputStream);
			if (bmp != null) {
				image.texture = new Texture(bmp);
				image.width = bmp.getWidth();
				image.height = bmp.getHeight();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (inputStream != null) try {
				inputStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return image;
	}
	
	/**
	 * The size comes from the texture's virtual size (the measured text box), not from the padded
	 * bitmap.
	 */
	public static GlImage fromText(String s, int size, int color) {
		GlImage glImage = new GlImage();
		glImage.texture = new Texture(s,"宋体",size,color);
		glImage.width = (int) glImage.texture.getVirtualWidth();
		glImage.height = (int) glImage.texture.getVirtualHeight();
		return glImage;
	}

	public static GlImage fromBitmap(Bitmap bmp) {
		if (bmp == null) return null;

		GlImage image = new GlImage();
		image.texture = new Texture(bmp);
		image.width = bmp.getWidth();
		image.height = bmp.getHeight();
		return image;
	}
	
	/**
	 * alpha is a percentage from 0 to 100, where 50 becomes 127; a negative alpha keeps each
	 * pixel's own alpha. Each adjusted channel is clamped to the range 0 to 255.
	 */
	public static GlImage adjustColor(Bitmap bitmap,int alpha,int r_delta,int g_delta,int b_delta) {
		if (bitmap == null) return null;
		try {
			// For example, 100 becomes 100*255/100 = 255.
			if (alpha >= 0) alpha = (alpha*255/100);
			int l = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[l*h];//定义当前位图的像素数据的一维数组 
			bitmap.getPixels(pixels,0,l,0,0,l,h);//获取位图的像素数据
			//遍历像素数组，调整RGB通道值并写回像素数组
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < l; x++) {
					int index = y*l+x;
					int col = pixels[index];
					
					// Each channel is clamped after the delta: red 250 with r_delta 10 gives 260,
					// stored as 255.
					int r = ((col>>16)&0xFF)+r_delta;
					r = r>255?255:(r<0?0:r);
					int g = ((col>>8)&0xFF)+g_delta;
					g = g>255?255:(g<0?0:g);
					int b = ((col)&0xFF)+b_delta;
					b = b>255?255:(b<0?0:b);

					// Pixels equal to 0 (fully transparent black) keep alpha 0, so empty areas
					// stay empty; other pixels get the fixed alpha.
					if (col != 0 && alpha >= 0) col = alpha<<24;

					// Masking each part keeps a channel from spilling into its neighbour when the
					// pixel is reassembled.
					pixels[index] = (col&0xFF000000)+((r<<16)&0x00FF0000)+((g<<8)&0x0000FF00)+(b&0x000000FF);
				}
			}
			return GlImage.fromPixels(pixels,l,h);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public static void setActivity(Activity activity) {
		GlImage.activity = activity;
	}
	
	public Texture getTexture() {
		return texture;
	}
	
	/**
	 * The first call uploads the texture through getTextureId, builds the framebuffer and a
	 * GlGraphics aimed at it, sized to the logical width and height; later calls return the same
	 * object until releaseBuffers.
	 */
	public GlGraphics getSpriteBatch() {
		if (spriteBatch == null) {

			GL10 gl = GLRenderer.gl;
			int textureWidth = texture.getWidth();
			int textureHeight = texture.getHeight();
			
			int framebufferId = createFramebuffer(gl,texture.getTextureId());
			
			spriteBatch = new GlGraphics();
			spriteBatch.setTarget(framebufferId, this.getWidth(), this.getHeight());
			spriteBatch.setExtraFlag(texture.getTextureId());
		}
		
		return spriteBatch;
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Frees the GPU texture before the framebuffer that points to it.
	 */
	public void reset() {
		texture.release(GLRenderer.gl);
		
		releaseBuffers();
	}

	/**
	 * GL deletes are skipped when no GL context or extension is available, but the fields are
	 * still cleared so that the next getSpriteBatch rebuilds.
	 */
	public void releaseBuffers() {
		if (spriteBatch != null) {
			GL10 gl = GLRenderer.gl;
			if (gl != null && RenderMode.detectGl(gl)) {
				GL11ExtensionPack gl11 = (GL11ExtensionPack) gl;
				if (framebufferIds != null) gl11.glDeleteFramebuffersOES(1,framebufferIds,0);
				if (renderbufferIds != null) gl11.glDeleteRenderbuffersOES(1,renderbufferIds,0);
			}
			framebufferIds = null;
			renderbufferIds = null;
			spriteBatch = null;
		}
	}
}
