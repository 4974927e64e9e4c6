/*
 * CanvasGraphics draws onto one Android Canvas using a single static Paint shared by every
 * instance and by CanvasFont, so colour, alpha, style and text size set through one instance stay
 * in effect for all. Positions use the anchor and flip bits from Graphics: the left and top bits
 * win, then right or bottom, then the centre bits, and no bit means left or top. The clip is both
 * applied to the canvas and mirrored in clipRect, which drawRegion and the clip getters read.
 * setClip relies on the save made in the constructor.
 */
package engineBase.graphics.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import engineBase.graphics.Graphics;
import engineBase.scene.Screen;

public class CanvasGraphics {

    public static final byte ANCHOR_TOP = 1;
    public static final byte ANCHOR_BOTTOM = 2;
    public static final byte ANCHOR_VCENTER = 4;
    public static final byte ANCHOR_LEFT = 8;
    public static final byte ANCHOR_RIGHT = 16;
    public static final byte ANCHOR_HCENTER = 32;
    public static final byte LINEAR_TEXT = 64;

    public final static int FLIP_BOTH = 3;
    public final static int FLIP_HORIZONTAL = 2;
    public final static int FLIP_VERTICAL = 1;
    public final static int FLIP_NONE = 0;

    /**
     * Objeto va dibujar todo los Grapichs
     */
    private Canvas canvas;
    static Paint paint = new Paint();

    private CanvasFont font;
    /**
     * Ceiling of descent minus ascent at the paint's current text size; drawString shifts by it
     * for the bottom and vertical-centre anchors.
     */
    private int lineHeight;
    Rect clipRect;

    public CanvasGraphics(Canvas canvas) {
        this.canvas = canvas;

        // This save gives setClip a level to restore, so each later clip replaces the previous one
        // instead of narrowing it.
        canvas.save();
        canvas.clipRect(0, 0, Screen.width, Screen.height);

        paint.setAntiAlias(true);
        font = new CanvasFont(CanvasFont.SMALL_SIZE);
        // The text size goes into the shared paint before the metrics are read, so lineHeight
        // below comes from SMALL_SIZE.
        paint.setTextSize(font.size);
        font.setPaint(paint);

        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = (int) Math.ceil(fm.descent - fm.ascent);

        clipRect = canvas.getClipBounds();
    }

    public CanvasFont getFont() {
        return font;
    }

    public void drawChar(char character, int x, int y, int anchor) {
        drawString(character + "", x, y, anchor);
    }

    public void setColor(int color) {
        // A colour whose alpha byte is 0 is made opaque, so 0x00FF0000 becomes 0xFFFF0000. Any
        // other alpha is kept, so a fully transparent colour cannot be set here.
        int realColor = (color & 0xFF000000) == 0 ? 0xFF000000 + (0x00FFFFFF & color) : color;
        paint.setColor(realColor);
    }

    public void setColorRgb(int red, int green, int blue) {
        // Each channel is shifted into place and masked to 8 bits, with full alpha. For example,
        // (255, 128, 0) gives 0xFFFF8000, and a red of 300 keeps only its low byte, 0x2C.
        paint.setColor(0xFF000000 + (0x00FF0000 & (red << 16)) + (0x0000FF00 & (green << 8)) + (0x000000FF & blue));
    }

    public void setClip(int x, int y, int width, int height) {
        // Restoring first pops the previous clip; saving again keeps a level for the next setClip
        // or restore.
        canvas.restore();
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);

        clipRect.left = x;
        clipRect.right = x + width;
        clipRect.top = y;
        clipRect.bottom = y + height;
    }

    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    }

    /**
     * lineHeight is read from the shared paint, so the paint's text size must be set first;
     * font.setPaint then refreshes the font's own height.
     */
    public void setFont(CanvasFont font) {
        paint.setTextSize(font.size);
        font.setPaint(paint);
        this.font = font;

        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    public void drawImage(GameImage img, int x, int y, int anchor) {
        Bitmap image = img.bitmap;

        int backup = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        {
            // For example, a 40-pixel-wide image at x 100 starts at 80 with ANCHOR_HCENTER and at
            // 60 with ANCHOR_RIGHT.
            if ((anchor & Graphics.ANCHOR_LEFT) != Graphics.ANCHOR_LEFT) {
                if ((anchor & Graphics.ANCHOR_RIGHT) == Graphics.ANCHOR_RIGHT) {
                    x -= image.getWidth();
                } else if ((anchor & Graphics.ANCHOR_HCENTER) == Graphics.ANCHOR_HCENTER) {
                    x -= image.getWidth() / 2;
                }
            }
            if ((anchor & Graphics.ANCHOR_TOP) != Graphics.ANCHOR_TOP) {
                if ((anchor & Graphics.ANCHOR_BOTTOM) == Graphics.ANCHOR_BOTTOM) {
                    y -= image.getHeight();
                } else if ((anchor & Graphics.ANCHOR_VCENTER) == Graphics.ANCHOR_VCENTER) {
                    y -= image.getHeight() / 2;
                }
            }

            canvas.scale(1, 1);
            canvas.drawBitmap(image, x, y, paint);
        }
        canvas.restoreToCount(backup);
    }

    public void drawImageFlipped(GameImage img, int x, int y, int flip, int anchor) {
        Bitmap image = img.bitmap;

        int sx = 1;
        int sy = 1;

        if ((anchor & Graphics.ANCHOR_LEFT) != Graphics.ANCHOR_LEFT) {
            if ((anchor & Graphics.ANCHOR_RIGHT) == Graphics.ANCHOR_RIGHT) {
                x -= image.getWidth();
            } else if ((anchor & Graphics.ANCHOR_HCENTER) == Graphics.ANCHOR_HCENTER) {
                x -= image.getWidth() / 2;
            }
        }
        if ((anchor & Graphics.ANCHOR_TOP) != Graphics.ANCHOR_TOP) {
            if ((anchor & Graphics.ANCHOR_BOTTOM) == Graphics.ANCHOR_BOTTOM) {
                y -= image.getHeight();
            } else if ((anchor & Graphics.ANCHOR_VCENTER) == Graphics.ANCHOR_VCENTER) {
                y -= image.getHeight() / 2;
            }
        }

        // Mirror by negative scaling; coordinates are moved into the mirrored space
        if ((flip & Graphics.FLIP_HORIZONTAL) == Graphics.FLIP_HORIZONTAL) {
            sx = -1;
            // With a scale of -1, drawing at -x - w covers screen columns x to x + w. For x 10 and
            // width 40 the bitmap is drawn at -50, which lands on columns 10 to 50.
            x = -x - image.getWidth();
        }
        if ((flip & Graphics.FLIP_VERTICAL) == Graphics.FLIP_VERTICAL) {
            sy = -1;
            y = -y - image.getHeight();
        }

        int backup = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(sx, sy);
        canvas.drawBitmap(image, x, y, paint);
        canvas.restoreToCount(backup);

    }

    public void drawRegion(GameImage image, int sx, int sy, int width, int height, int x, int y, int flip, int anchor) {

        if ((anchor & Graphics.ANCHOR_LEFT) != Graphics.ANCHOR_LEFT) {
            if ((anchor & Graphics.ANCHOR_RIGHT) == Graphics.ANCHOR_RIGHT) {
                x -= width;
            } else if ((anchor & Graphics.ANCHOR_HCENTER) == Graphics.ANCHOR_HCENTER) {
                x -= width / 2;
            }
        }
        if ((anchor & Graphics.ANCHOR_TOP) != Graphics.ANCHOR_TOP) {
            if ((anchor & Graphics.ANCHOR_BOTTOM) == Graphics.ANCHOR_BOTTOM) {
                y -= height;
            } else if ((anchor & Graphics.ANCHOR_VCENTER) == Graphics.ANCHOR_VCENTER) {
                y -= height / 2;
            }
        }

        // Regions fully outside clipRect return early. The strict comparisons mean a region that
        // only touches a clip edge is still drawn.
        if (x + width < clipRect.left || x > clipRect.right || y + height < clipRect.top || y > clipRect.bottom) {
            return;
        }

        int cx1 = clipRect.left;
        int cx2 = clipRect.right;
        int cy1 = clipRect.top;
        int cy2 = clipRect.bottom;

        // The canvas clip is narrowed to the region's rectangle intersected with clipRect, so only
        // the region shows when the whole image is drawn below.
        final int tx1 = cx1 <= x ? x : cx1;
        final int ty1 = cy1 <= y ? y : cy1;
        final int tx2 = cx2 >= x + width ? x + width : cx2;
        final int ty2 = cy2 >= y + height ? y + height : cy2;

        canvas.save();
        {
            canvas.clipRect(tx1, ty1, tx2, ty2);
            {
                int shiftX = 0;
                int shiftY = 0;

                // Under a horizontal flip the region's columns sit mirrored in the image. For an
                // image 100 wide, sx 20 and a region width of 30, the region starts at column 50,
                // so the image is drawn at x - 50 and that column lands on x.
                if ((flip & Graphics.FLIP_HORIZONTAL) == Graphics.FLIP_HORIZONTAL) {
                    shiftX = image.getWidth() - sx - width;
                } else {
                    shiftX = sx;
                }
                if ((flip & Graphics.FLIP_VERTICAL) == Graphics.FLIP_VERTICAL) {
                    shiftY = image.getHeight() - sy - height;
                } else {
                    shiftY = sy;
                }

                drawImageFlipped(image, x - shiftX, y - shiftY, flip, Graphics.ANCHOR_TOP | Graphics.ANCHOR_LEFT);
            }
        }
        // This restore pairs with the save above: it removes the region clip but keeps the clip
        // from setClip.
        canvas.restore();
    }

    public void drawString(String str, int x, int y, int anchor) {
        if ((anchor & Graphics.ANCHOR_LEFT) != Graphics.ANCHOR_LEFT) {
            if ((anchor & Graphics.ANCHOR_RIGHT) == Graphics.ANCHOR_RIGHT) {
                // x is an int, so the compound assignment truncates the float result. For example,
                // centring a string 45.6 wide at x 100 gives 77.2, which becomes 77.
                x -= paint.measureText(str);
            } else if ((anchor & Graphics.ANCHOR_HCENTER) == Graphics.ANCHOR_HCENTER) {
                x -= paint.measureText(str) / 2;
            }
        }
        if ((anchor & Graphics.ANCHOR_TOP) != Graphics.ANCHOR_TOP) {
            if ((anchor & Graphics.ANCHOR_BOTTOM) == Graphics.ANCHOR_BOTTOM) {
                y -= lineHeight;
            } else if ((anchor & Graphics.ANCHOR_VCENTER) == Graphics.ANCHOR_VCENTER) {
                y -= lineHeight / 2;
            }
        }

        if ((anchor & Graphics.LINEAR_TEXT) == Graphics.LINEAR_TEXT) {
            paint.setLinearText(true);
        }

        // Canvas.drawText takes the baseline, so adding the text size turns the top-edge y into a
        // baseline one text size lower.
        canvas.drawText(str, x, y + paint.getTextSize(), paint);

        // Linear text is switched off after each draw, so the flag set for one LINEAR_TEXT string
        // does not carry over in the shared paint.
        if (paint.isLinearText()) {
            paint.setLinearText(false);
        }
    }

    public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
        drawString(str.substring(offset, offset + len), x, y, anchor);
    }

    /**
     * Unlike drawString, y is handed to drawText unchanged, so it acts as the baseline rather than
     * the top.
     */
    public void drawChars(char[] arrayChar, int offset, int len, int x, int y, int anchor) {
        // Anchor is ignored, and the whole run is drawn from one position.
        canvas.drawText(arrayChar, offset, len, x, y, paint);
    }

    /**
     * Pops one save level, such as the one setClip or the constructor pushed, which removes that
     * clip from the canvas while clipRect keeps its old values.
     */
    public void restore() {
        canvas.restore();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        // The three edges form a closed path that is filled.
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void drawScaledImage(GameImage img, int x, int y, int width, int height) {
        Bitmap image = img.bitmap;

        int backup = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        {
            canvas.scale(1, 1);
            // The Rect takes right and bottom, so they are computed from the position and the
            // sizes.
            canvas.drawBitmap(image, null, new Rect(x, y, x + width, y + height), paint);
        }
        canvas.restoreToCount(backup);
    }

    public int getClipX() {
        return clipRect.left;
    }

    public void drawRect(int x, int y, int width, int height) {
        // The style is set on every call because the shared paint may still hold FILL from
        // fillRect or fillTriangle.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public int getClipY() {
        return clipRect.top;
    }

    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /**
     * The width is derived from the stored edges: a clip set at x 10 with width 50 has right 60,
     * which gives 50.
     */
    public int getClipWidth() {
        return clipRect.right - clipRect.left;
    }

    public int getClipHeight() {
        return clipRect.bottom - clipRect.top;
    }
}
