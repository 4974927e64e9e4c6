package scriptAPI.api;

import engineBase.graphics.Font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

public class ScriptGraphics {
	public static final int ANCHOR_LEFT = 0;
	public static final int ANCHOR_RIGHT = 3;
	public static final int ANCHOR_CENTER = 2;
	public static final int ANCHOR_TOP = 1;
	public static final int ANCHOR_MIDDLE = 1;
	public static final int ANCHOR_BOTTOM =2;
    public static final int FLAG_TOP =32;
	public static final int FLAG_RIGHT = 8;
	public static final int FLAG_BOTTOM = 16;
	public static final int FLAG_LEFT = 4;
	private static engineBase.graphics.Graphics drawer;
	private static engineBase.graphics.Graphics overlay;
	private static engineBase.graphics.Font currentFont;
	private static Hashtable fontCache = new Hashtable();
	private static Hashtable imageCache = new Hashtable();

	/**
	 * Runs {@link #drawWrappedText} with a line spacing of 2 and returns the y value it reports.
	 * @param text  the string to draw
	 * @param indentSize starting x position
	 * @param indentThreshold  starting y position
	 * @param xOffset  left edge of the text region
	 * @param nextLineXOffset top edge of the text region
	 * @param width width of the text region
	 * @param height height of the text region
	 * @return the y position below the last line
	 */
	public static int getWrappedTextHeight(String text,int indentSize,int indentThreshold,int xOffset,int nextLineXOffset,int width,int height) {
		return drawWrappedText(text,indentSize,indentThreshold,xOffset,nextLineXOffset,width,height,ANCHOR_BOTTOM)[1];
	}

	/**
	 * Returns the width (in pixels) of the given string when rendered using the current context font.
	 * @param text The string whose width to query.
	 * @return the text width in pixels
	 */
	public static int getTextWidth(String text){
		return currentFont.getTextWidth(text);
	}
	/**
	 * Invalidates and discards all cached fonts and images for this context.
	 *
	 */
	public static void resetFontCaches(){
		// Fresh tables replace the caches after the old images are disposed.
		for(java.util.Enumeration e=imageCache.elements();e.hasMoreElements();)
			((engineBase.graphics.Image)e.nextElement()).dispose();
		fontCache=new Hashtable();
		imageCache=new Hashtable();
	}

	/**
	 * Sets the current drawing colour.
	 * @param color  the RGB colour value to apply
	 */
	public static void setColor(int color) {
		drawer.setColor(color);
	}

	/**
	 * Selects (and lazily creates) a font of the requested pixel size, caching it for reuse.
	 * @param style unused
	 * @param fontSize requested font height in pixels
	 */
	public static void setFontSize(int style,int fontSize) {
		Integer key=new Integer(fontSize);
		engineBase.graphics.Font selected=(engineBase.graphics.Font)fontCache.get(key);
		if(selected==null){
			// The style argument is ignored; every cached font is created with the same style
			// flags for the given size.
			selected=engineBase.graphics.Font.create(engineBase.graphics.Font.STYLE_UNDERLINE,Font.STYLE_BOLD,fontSize);
			// The key is autoboxed to an Integer equal to the lookup key, so later calls hit the
			// cache.
			fontCache.put(fontSize,selected);		
		}
		currentFont=selected;       
		if(drawer!=null){
			drawer.setFont(currentFont);
		}
		// The text wrapper receives the same font so its measurements match what is drawn.
		scriptAPI.extAPI.TextWrapper.setFont(selected);
	}

	/**
	 * Sets the active clip rectangle on the current drawer.
	 * @param x left clip edge in pixels
	 * @param y top clip edge in pixels
	 * @param width clip width in pixels
	 * @param height clip height in pixels
	 */
	public static void setClip(int x, int y, int width, int height){
		drawer.setClip(x,y,width,height);
	}

	/**
	 * Fills a rectangle with a solid colour at a given alpha percentage (0-100).
	 * @param color RGB colour value
	 * @param alphaPercent transparency as a percentage (0 transparent, 100 opaque)
	 * @param x left edge in pixels
	 * @param y top edge in pixels
	 * @param width    rectangle width in pixels
	 * @param height rectangle height in pixels
	 */
	public static void setColorAlphaClip(int color, int alphaPercent, int x, int y, int width, int height){
		drawer.setColor(color);
		// The percentage is mapped to 0-255; for example, 50 gives 127. The drawer is reset to
		// opaque afterwards.
		drawer.setAlpha(alphaPercent*255/100);
		drawer.fillRect(x,y,width,height);
		drawer.setAlpha(255);
	}

	/**
	 * Assigns an already-created font as the current context font and propagates it to the active drawer.
	 * @param font the {@link Font} object to use
	 */
	public static void setFont(engineBase.graphics.Font font) {
		currentFont=font;
		if(drawer!=null){
			drawer.setFont(currentFont);
		}
	}

	/**
	 * Stores the supplied graphics drawer as the overlay surface.
	 * @param overlay the graphics drawer to use for overlays
	 */
	public static void setOverlay(engineBase.graphics.Graphics overlay) {
		ScriptGraphics.overlay=overlay;
	}

	/**
	 * Stores the supplied graphics drawer as the active drawing surface.
	 * @param drawer the graphics drawer to use
	 */
	public static void setDrawer(engineBase.graphics.Graphics drawer) {
		ScriptGraphics.drawer=drawer;
	}

	/**
	 * The active drawing surface, as setDrawer stored it.
	 */
	public static engineBase.graphics.Graphics getDrawer() {
		return drawer;
	}

	/**
	 * Draw text on the current surface. The text is positioned using the specified anchor point. For information about the anchor parameter, please refer to the Graphics class documentation.
	 * @param text: The text to be drawn 
	 * @param x: The x coordinate of the anchor point. 
	 * @param y: the y coordinate of the anchor point. 
	 * @param anchor: the anchor point for positioning the text.
	 */
	public static void drawText( String text, int x, int y, int anchor ) {
		drawer.drawString(text, x, y, anchor);
	}

	/**
	 * Draws a whole cached image by passing its full size to {@link #drawImageRegion}.
	 * @param name: The cache key of the image.
	 * @return true if the image was found in the cache; false otherwise
	 */
	public static boolean drawImage( String name, int x, int y, int transform, int anchor ) {
		// Unknown names give a 0x0 region and return false.
		return drawImageRegion( name, 0, 0, getImageWidth(name), getImageHeight(name), transform, x, y, anchor );
	}

	/**
	 * Draws text that wraps within a rectangular region of the current surface.
	 * @param text the string to render; "&lt;br/&gt;" is treated as a line break
	 * @param indentSize starting x position, advanced as text is drawn
	 * @param indentThreshold starting y position, advanced for each line
	 * @param xOffset left edge of the text region
	 * @param yOffset top edge of the text region
	 * @param maxWidthLimit width of the text region
	 * @param paddingLimit height of the text region
	 * @param lineSpacing added to the left edge on new lines and to each line step
	 * @return the final x position and the y position below the last line
	 */
	public static int[] drawWrappedText(String text,int indentSize,int indentThreshold,int xOffset,int yOffset,int maxWidthLimit,int paddingLimit, int lineSpacing) {
		// Cache current clipping bounds so we can restore them later.
		int[ ] clipBounds = {drawer.getClipX(), drawer.getClipY(), drawer.getClipWidth(), drawer.getClipHeight()};
		// restrict drawing to the region provided by the caller.
		drawer.setClip(xOffset, yOffset, maxWidthLimit, paddingLimit - 2);

		// Convert `<br/>` tags into explicit newline characters.
		int i;
		// Each "<br/>" is replaced by a single newline before any wrapping, so the tag never
		// counts toward line width.
		while((i=text.indexOf("<br/>"))>=0)
			text=text.substring(0,i)+"\n"+text.substring(i+5,text.length());
		int lineHeight=getLineHeight();
		int lines=0;

		// Main wrapping loop: emit one line per pass until the text is consumed.
		while(text.length()>0){
			lines++;
			i=text.indexOf("\n")+1;
			// Maximum characters that fit in the remaining width, measured with a wide glyph of the current font.
			int maxCharsPerLine=(maxWidthLimit-(indentSize-xOffset))/currentFont.getCharWidth('宽');
			// Prefer the explicit newline position when it lies within the wrap limit.
			if(i<=0 || i>maxCharsPerLine)
				i=maxCharsPerLine;
			// Slice out up to (and including) the line break boundary we determined above.
			String msg=text.substring(0,text.length()>i?i:text.length());
			// The same text without its final character, drawn in place of a chunk that ends in a
			// newline.
			String withoutBreak=msg.substring(0,(msg.length()-1>=0)?msg.length()-1:0);
			// Render the chunk unless it falls entirely outside the allowed vertical window.
			if(indentThreshold+lineHeight>=yOffset && indentThreshold<=yOffset+paddingLimit){
				if(msg.endsWith("\n"))
					drawer.drawString(withoutBreak, indentSize, indentThreshold, 0);
				else
					drawer.drawString(msg, indentSize, indentThreshold, 0);
			}
			// Adjust x offset depending on whether the chunk ended with an explicit newline.
			if(msg.startsWith("\n") && !text.equals("\n")){
				indentSize=xOffset+lineSpacing;
				text=text.substring(i);
				continue;
			} 
			else if(msg.endsWith("\n")){
				indentSize=xOffset+lineSpacing;
				indentThreshold=indentThreshold+lineHeight+lineSpacing;
				text=text.substring(i);
				continue;
			} 
			else 
				indentSize=currentFont.getTextWidth(msg)+indentSize;
			if(text.length()<=i)
				break;
			// Render leftover glyphs character-by-character if the calculated split did not consume the text.
			String remainingText=text.substring(i);
			// After the estimated chunk, characters are drawn one at a time until the next one
			// would reach the right edge, using the leftover width.
			while(true){
				if(currentFont.getCharWidth(remainingText.charAt(0))+indentSize>=xOffset+maxWidthLimit){
					text=remainingText;
					break;
				}
				if(remainingText.charAt( 0)=='\n'){
					indentSize=xOffset+lineSpacing;
					indentThreshold=indentThreshold+lineHeight+lineSpacing;
					if(remainingText.length()>1)
						lines++;
				}
				if(remainingText.charAt( 0) != '\n')
				{
					if(indentThreshold+lineHeight>=yOffset && indentThreshold<=yOffset+paddingLimit)
						drawer.drawChar(remainingText.charAt(0),indentSize,indentThreshold,0);
					indentSize+=currentFont.getCharWidth(remainingText.charAt(0));
				}
				
				if(remainingText.length()<=1){
					text="";
					break;
				} 
				else
					remainingText=remainingText.substring(1);
			}
			// If text remains after fully consuming the current line, drop to the next line.
			if(text.length()>0){
				indentSize=xOffset+lineSpacing;
				// A remainder of just "\n" or "\t\n" does not add another line step.
				if(!text.equals("\t\n") && !text.equals("\n"))
					indentThreshold=indentThreshold+lineHeight+lineSpacing;
			}
		}


		// Restore the previous clipping bounds so caller-side state is preserved.
		drawer.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
		// The returned y adds one line height below the last baseline.
		return new int[]{indentSize,indentThreshold+lineHeight};
	}

	/**
	 * Resets the current context font back to the default font and applies it to the drawer.
	 */
	public static void useDefaultFont() {
		engineBase.graphics.Font selected=currentFont=engineBase.scene.Screen.defaultFont;
		if(drawer!=null){
			drawer.setFont(currentFont);
		}
		scriptAPI.extAPI.TextWrapper.setFont(selected);
	}

	/**
	 * Loads an image from embedded resources and caches it by name, unless the name is already cached.
	 * @param fileName the resource path; ".png" is appended when missing
	 */
	public static void loadPng(String fileName){
		if(!imageCache.containsKey(fileName)){
			engineBase.graphics.Image image = engineBase.graphics.Image.fromPath(fileName.endsWith(".png")?fileName :fileName+".png");
			if(image!=null)
				imageCache.put(fileName,image);
		}
	}

	/**
	 * Draws the rectangle's outline with the drawer's drawRect.
	 */
	public static void drawRect(int x, int y, int width, int height) {
		drawer.drawRect(x, y, width, height);
	}

	/**
	 * Returns the current font height plus five pixels.
	 * @return line height in pixels
	 */
	public static int getLineHeight() {
		return currentFont.getHeight() + 5;
	}

	/**
	 * Switches rendering to an offscreen image if it exists, updating the canvas and drawer to render into that image.
	 * @param imageName  the cache key of the image to target
	 */
	public static void renderImage(String imageName) {
		// Unknown names are ignored, so the current drawer stays active.
		if(imageCache.containsKey(imageName)){
			engineBase.graphics.Image offscreen = (engineBase.graphics.Image)imageCache.get(imageName);
			// The current frame is ended before the offscreen frame begins, so only one surface is
			// drawing at a time.
			drawer.endFrame();
			engineBase.graphics.Graphics offscreenGraphics = offscreen.getGraphics();
			offscreenGraphics.beginFrame();
			// A fresh surface has no font, so the current font or the default is applied before
			// text is drawn.
			offscreenGraphics.setFont(currentFont == null ? engineBase.scene.Screen.defaultFont : currentFont);
			scriptAPI.api.ScriptResourceApi.setCanvas(offscreenGraphics);
			ScriptGraphics.setDrawer(offscreenGraphics);
		}
	}

	/**
	 * Draws a line between the two points with the drawer's drawLine.
	 */
	public static void drawLine(int x1, int y1, int x2, int y2) {
		drawer.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Gets the current clip rectangle of the drawer as an array [x, y, width, height].
	 * @return an array containing the clip start X, start Y, width and height
	 */
	public static int[] getClip() {
		int[] rect = new int[4];
		rect[0] = drawer.getClipX();
		rect[1] = drawer.getClipY();
		rect[2] = drawer.getClipWidth();
		rect[3] = drawer.getClipHeight();
		return rect;
	}

	/**
	 * Fills a rectangle on the drawer with the current colour.
	 */
	public static void fillRect(int x, int y, int width, int height) {
		drawer.fillRect(x, y, width, height);
	}

	/**
	 * Ends the current frame and switches rendering to the overlay surface.
	 */
	public static void renderOverlay() {
		drawer.endFrame();
		// The overlay becomes the drawer, and both the canvas and the drawer must be switched
		// together.
		overlay.beginFrame();
		scriptAPI.api.ScriptResourceApi.setCanvas(overlay);
		ScriptGraphics.setDrawer(overlay);
		overlay.setFont(currentFont == null ? engineBase.scene.Screen.defaultFont : currentFont);
	}

	/**
	 * Returns the height of the cached image identified by {@code imageName}, or 0 if not present.
	 * @param imageName  the cache key of the image to query
	 * @return the image height in pixels, or 0 if not found
	 */
	public static int getImageHeight(String imageName) {
		return imageCache.containsKey(imageName)?((engineBase.graphics.Image)imageCache.get(imageName)).getHeight():0;
	}

	/**
	 * Removes the cached image entry and disposes its resources.
	 * @param name  the cache key name to dispose
	 */
	public static void disposeImage(String name) {
		if(imageCache.containsKey(name)){
			engineBase.graphics.Image img = (engineBase.graphics.Image)imageCache.get(name);
			if(img!=null)
				img.dispose();
			imageCache.remove(name);
		}
	}

	/**
	 * Asks the cached image for the given name to reload its resources.
	 * @param imageName  the cache key of the image to reload
	 */
	public static void recycleImage(String imageName) {
		if(imageCache.containsKey(imageName)){
			engineBase.graphics.Image image = (engineBase.graphics.Image)imageCache.get(imageName);
			if(image!=null)
				image.reload();
		}
	}

	/**
	 * Returns whether an image with the given name is currently cached.
	 * @param name the image name/key to check
	 * @return true if the image is present; false otherwise
	 */
	public static boolean hasImage(String name) {
		return imageCache.containsKey(name);
	}

	/**
	 * Returns the width of the cached image identified by {@code name}, or 0 if not present.
	 * @param name  the cache key of the image to query
	 * @return the image width in pixels, or 0 if not found
	 */
	public static int getImageWidth(String name) {
		return imageCache.containsKey(name)?((engineBase.graphics.Image)imageCache.get(name)).getWidth():0;
	}

	/**
	 * Builds an image from raw image bytes and stores it under the given name, bypassing the resource system.
	 * @param name the image name/key to use in the cache
	 * @param pngBytes the raw image data
	 * @return true if the image was already cached; false otherwise
	 */
	public static boolean loadImageBytes(String name, byte[] pngBytes){
		// Returns true only when the name was already present. A decoding error also returns
		// false, and nothing is cached in that case.
		if(!imageCache.containsKey(name)){
			try{
				engineBase.graphics.Image pngImage = engineBase.graphics.Image.fromStream(new DataInputStream(new ByteArrayInputStream(pngBytes)));
				if(imageCache!=null)
					imageCache.put(name, pngImage);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		} 
		else
			return true;
		return false;
	}

	/**
	 * Creates a new blank image of the requested size and caches it under the given name.
	 * @param name the image name/key to use in the cache
	 * @param imageWidth target image width in pixels
	 * @param imageHeight target image height in pixels
	 * @param preserveAlpha passed on to the image factory
	 * @return true if the image already existed in the cache; false if a new image is created
	 */
	public static boolean createImage(String name, int imageWidth, int imageHeight, boolean preserveAlpha) {
		// An existing image with that name is kept, even if its size differs.
		if(!imageCache.containsKey(name)){
			engineBase.graphics.Image blank = engineBase.graphics.Image.createBlank(imageWidth, imageHeight, preserveAlpha);
			imageCache.put(name, blank);
		} else 
			return true;
		return false;
	}

	/**
	 * Draws a source region from a cached image onto the current drawing surface.
	 * @param name the image name/key to use in the cache
	 * @param srcX source rectangle left edge
	 * @param srcY source rectangle top edge
	 * @param srcWidth source rectangle width
	 * @param srcHeight source rectangle height
	 * @return  true if the image was found in the cache; false otherwise
	 */
	public static boolean drawImageRegion(String name, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int destX, int destY, int anchor) {
		engineBase.graphics.Image image = (engineBase.graphics.Image)imageCache.get(name);
		boolean exists = image != null;
		if(exists){
			// The transform is passed through unchanged.
			engineBase.res.Res.drawRegion(drawer, image, srcX, srcY, srcWidth, srcHeight, transform, destX, destY, anchor);
		}
		return exists;
	}
	/**
	 * Fills a rectangle with a vertical gradient from topColor (first row) to bottomColor (last row).
	 */
	public static void fillGradient(int topColor, int bottomColor, int x, int y, int width, int height) {
		for (int row = 0; row < height; row++) {
			int color = 0;
			for (int shift = 0; shift <= 16; shift += 8) {
				int from = (topColor >> shift) & 0xFF;
				int to = (bottomColor >> shift) & 0xFF;
				color |= (from + (to - from) * row / Math.max(1, height - 1)) << shift;
			}
			drawer.setColor(color);
			drawer.fillRect(x, y + row, width, 1);
		}
	}

}
