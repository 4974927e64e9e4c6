package engineBase.graphics.bitmap;

import android.graphics.Paint;

/**
 * Measures text with the shared paint owned by CanvasGraphics rather than a paint of its own.
 */
public class CanvasFont {

    public static final byte SMALL_SIZE = 16;
    public static final byte MEDIUM_SIZE = 20;
    public static final int LARGE_SIZE = 30;

    public static byte STYLE_BOLD = 0;
    public static byte STYLE_ITALIC = 0;
    public static byte STYLE_UNDERLINE = 0;

    int size;
    Paint paint;
    int height;

    public CanvasFont(int fontSize) {

        // The size is stored but not applied here; CanvasGraphics.setFont pushes it into the paint
        // before measuring.
        size = fontSize;
        paint = CanvasGraphics.paint;

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height comes from whatever text size the shared paint has now, which may not be this
        // font's size until setPaint runs again.
        height = (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static CanvasFont create(int style, int face, int fontSize) {
        return new CanvasFont(fontSize);
    }

    public int getHeight() {
        return height;
    }

    public int getCharWidth(char text) {
        // Widths are truncated, so a 7.8 pixel glyph reports 7.
        return (int) paint.measureText(text + "");
    }

    public int getTextWidth(String text) {
        return (int) paint.measureText(text);
    }

    public int getSubstringWidth(String text, int offset, int length) {
        // Paint.measureText takes start and end indices here, hence offset + length.
        return (int) paint.measureText(text, offset, offset + length);
    }

    public int getCharsWidth(char[] chars, int offset, int length) {
        // The char array overload takes a count, so length is passed unchanged.
        return (int) paint.measureText(chars, offset, length);
    }

    /**
     * Recomputes height because the paint's text size may have changed since construction.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;

        Paint.FontMetrics fm = paint.getFontMetrics();
        height = (int) Math.ceil(fm.descent - fm.ascent);
    }
}
