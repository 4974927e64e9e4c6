package engineBase.graphics.bitmap;

import android.graphics.Paint;

/**
 * Measures text with a copy of the shared paint owned by CanvasGraphics, sized to this font.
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

        // The size is stored and applied to a copy of the paint when measuring; CanvasGraphics.setFont
        // pushes it into the shared paint before drawing.
        size = fontSize;
        paint = CanvasGraphics.paint;

        Paint.FontMetrics fm = sized().getFontMetrics();
        // Height comes from this font's size, whatever text size the shared paint has now.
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
        return (int) sized().measureText(text + "");
    }

    public int getTextWidth(String text) {
        return (int) sized().measureText(text);
    }

    public int getSubstringWidth(String text, int offset, int length) {
        // Paint.measureText takes start and end indices here, hence offset + length.
        return (int) sized().measureText(text, offset, offset + length);
    }

    public int getCharsWidth(char[] chars, int offset, int length) {
        // The char array overload takes a count, so length is passed unchanged.
        return (int) sized().measureText(chars, offset, length);
    }

    private Paint sized() {
        Paint p = new Paint(paint);
        p.setTextSize(size);
        return p;
    }

    /**
     * Recomputes height because the paint may have changed since construction.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;

        Paint.FontMetrics fm = sized().getFontMetrics();
        height = (int) Math.ceil(fm.descent - fm.ascent);
    }
}
