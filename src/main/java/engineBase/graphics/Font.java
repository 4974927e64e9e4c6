/*
 * Font wraps one backend font, chosen by RenderMode when it is constructed, and forwards height
 * and width queries to it. Each query checks the mode again, so the mode must still match the one
 * at construction, because the other backend field stays null.
 */
package engineBase.graphics;

import engineBase.graphics.bitmap.CanvasFont;
import engineBase.graphics.opengl.FontCache;

public class Font {

    public static final byte SMALL_SIZE = 16;
    public static final byte MEDIUM_SIZE = 20;
    public static final int LARGE_SIZE = 30;

    public static byte STYLE_BOLD = 0;
    public static byte STYLE_ITALIC = 0;
    public static byte STYLE_UNDERLINE = 0;

    CanvasFont canvasFont;
    FontCache glFont;

    /**
     * Only one of canvasFont and glFont is filled. Graphics.setFont hands the filled one to its
     * matching backend.
     */
    public Font(int fontSize) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasFont = new CanvasFont(fontSize);
        } else {
            glFont = new FontCache(fontSize);
        }
    }

    /**
     * The font is built from the size alone; style and face do not affect the result.
     */
    public static Font create(int style, int face, int fontSize) {
        return new Font(fontSize);
    }

    public int getHeight() {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasFont.getHeight() : glFont.getLineHeight();
    }

    public int getCharWidth(char text) {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasFont.getCharWidth(text) : glFont.measureWidth(text);
    }

    public int getTextWidth(String text) {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasFont.getTextWidth(text) : glFont.measureWidth(text);
    }

    public int getSubstringWidth(String text, int offset, int length) {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasFont.getSubstringWidth(text, offset, length) : glFont.measureWidth(text, offset, length);
    }

    public int getCharsWidth(char[] chars, int offset, int length) {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasFont.getCharsWidth(chars, offset, length) : glFont.measureWidth(chars, offset, length);
    }
}
