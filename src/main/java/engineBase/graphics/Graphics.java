/*
 * Graphics is a facade over two drawing backends: every call reads RenderMode and forwards to
 * CanvasGraphics in canvas mode or to GlGraphics otherwise, so an instance only works in the mode
 * whose backend it holds. createCanvas binds it to an Android Canvas, createGl to a GL backend,
 * and Image.getGraphics builds one around an image's own painter or sprite batch. Fonts and images
 * are passed down as their backend halves. In GL mode a frame is bracketed by beginFrame and
 * endFrame, which start and end offscreen drawing.
 */
package engineBase.graphics;

import android.graphics.Canvas;
import engineBase.graphics.bitmap.CanvasGraphics;
import engineBase.graphics.opengl.GlGraphics;
import engineBase.scene.Screen;

public class Graphics {

    /**
     * Anchor values are single bits meant to be OR-ed together; for example ANCHOR_TOP |
     * ANCHOR_LEFT is 9, and the backends test each bit separately.
     */
    public static final byte ANCHOR_TOP = 1;
    public static final byte ANCHOR_BOTTOM = 2;
    public static final byte ANCHOR_VCENTER = 4;
    public static final byte ANCHOR_LEFT = 8;
    public static final byte ANCHOR_RIGHT = 16;
    public static final byte ANCHOR_HCENTER = 32;
    public static final byte LINEAR_TEXT = 64;

    /**
     * Flip values are bits too: FLIP_BOTH is FLIP_HORIZONTAL | FLIP_VERTICAL, 2 | 1 = 3, so code
     * tests each bit on its own.
     */
    public final static int FLIP_BOTH = 3;
    public final static int FLIP_HORIZONTAL = 2;
    public final static int FLIP_VERTICAL = 1;
    public final static int FLIP_NONE = 0;

    CanvasGraphics canvasGraphics;
    GlGraphics glGraphics;

    /**
     * This is the facade-level font returned by getFont. It starts as Screen.defaultFont, which is
     * not pushed into the backend until setFont is called.
     */
    Font font;

    /**
     * The constructor always creates a GlGraphics; the factories and Image.getGraphics then set
     * the field they need.
     */
    protected Graphics() {
        glGraphics = new GlGraphics();
        font = Screen.defaultFont;
    }

    public static Graphics createGl() {
        Graphics g = new Graphics();
        g.glGraphics = new GlGraphics();
        return g;
    }

    public static Graphics createCanvas(Canvas canvas) {
        Graphics g = new Graphics();
        g.canvasGraphics = new CanvasGraphics(canvas);
        return g;
    }

    public void drawChar(char character, int x, int y, int anchor) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawChar(character, x, y, anchor);
        } else {
            glGraphics.drawChar(character, x, y, anchor);
        }
    }

    public void setColor(int color) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.setColor(color);
        } else {
            glGraphics.setColor(color);
        }
    }

    public void setColorRgb(int red, int green, int blue) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.setColorRgb(red, green, blue);
        } else {
            glGraphics.setRgb(red, green, blue);
        }
    }

    public void setClip(int x, int y, int width, int height) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.setClip(x, y, width, height);
        } else {
            glGraphics.setClip(x, y, width, height);
        }
    }

    /**
     * Only the canvas backend receives triangles; in GL mode the call does nothing.
     */
    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawTriangle(x1, y1, x2, y2, x3, y3);
        }
    }

    /**
     * Stores the facade font and passes on only its half for the current mode, so a Font built
     * under the other mode hands the backend null.
     */
    public void setFont(Font font) {
        this.font = font;

        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.setFont(font.canvasFont);
        } else {
            glGraphics.setFont(font.glFont);
        }
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawImage(img.canvasImage, x, y, anchor);
        } else {
            glGraphics.drawImage(img.glImage, x, y, anchor);
        }
    }

    public void drawImageFlipped(Image img, int x, int y, int flip, int anchor) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawImageFlipped(img.canvasImage, x, y, flip, anchor);
        } else {
            glGraphics.drawImage(img.glImage, x, y, flip, anchor);
        }
    }

    /**
     * The facade takes flip before the destination, while CanvasGraphics.drawRegion takes x and y
     * before flip, so the arguments are reordered here.
     */
    public void drawRegion(Image img, int sx, int sy, int w, int h, int flip, int x, int y, int anchor) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawRegion(img.canvasImage, sx, sy, w, h, x, y, flip, anchor);
        } else {
            glGraphics.drawImage(img.glImage, sx, sy, w, h, flip, x, y, anchor);
        }
    }

    public void drawString(String str, int x, int y, int anchor) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawString(str, x, y, anchor);
        } else {
            glGraphics.drawString(str, x, y, anchor);
        }
    }

    public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawSubstring(str, offset, len, x, y, anchor);
        } else {
            glGraphics.drawString(str, offset, len, x, y, anchor);
        }
    }

    public void drawChars(char[] arrayChar, int offset, int length, int x, int y, int anchor) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawChars(arrayChar, offset, length, x, y, anchor);
        } else {
            glGraphics.drawChars(arrayChar, offset, length, x, y, anchor);
        }
    }

    /**
     * The GL backend is exposed for GL-only calls. It is non-null even for canvas instances,
     * because the constructor always creates one.
     */
    public GlGraphics getGl() {
        return glGraphics;
    }

    public void setAlpha(int alpha) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.setAlpha(alpha);
        } else {
            glGraphics.setAlpha(alpha);
        }
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawLine(x1, y1, x2, y2);
        } else {
            glGraphics.drawLine(x1, y1, x2, y2);
        }
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
        }
    }

    /**
     * Null unless the instance was built through createCanvas or through Image.getGraphics in
     * canvas mode.
     */
    public CanvasGraphics getCanvasGraphics() {
        return canvasGraphics;
    }


    /**
     * In GL mode the outline is drawn by drawRectFrame; fillRect covers the same rectangle filled.
     */
    public void drawRect(int x, int y, int width, int height) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.drawRect(x, y, width, height);
        } else {
            glGraphics.drawRectFrame(x, y, width, height);
        }
    }

    public Font getFont() {
        return font;
    }

    public void fillRect(int x, int y, int width, int height) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasGraphics.fillRect(x, y, width, height);
        } else {
            glGraphics.fillRect(x, y, width, height);
        }
    }

    /**
     * In canvas mode the clip getters read the rectangle CanvasGraphics stored in setClip, rather
     * than asking the Canvas.
     */
    public int getClipX() {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasGraphics.getClipX() : glGraphics.getClipX();
    }

    public int getClipY() {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasGraphics.getClipY() : glGraphics.getClipY();
    }

    public int getClipWidth() {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasGraphics.getClipWidth() : glGraphics.getClipWidth();
    }

    public int getClipHeight() {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasGraphics.getClipHeight() : glGraphics.getClipHeight();
    }

    /**
     * In GL mode this starts offscreen drawing, which endFrame ends. In canvas mode both calls do
     * nothing.
     */
    public void beginFrame() {
        if (RenderMode.getMode() != RenderMode.MODE_CANVAS) {
            glGraphics.beginOffscreen();
        }
    }

    public void endFrame() {
        if (RenderMode.getMode() != RenderMode.MODE_CANVAS) {
            glGraphics.endOffscreen();
        }
    }
}
