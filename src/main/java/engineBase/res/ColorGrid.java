/*
 * Stores a grid of one-byte color codes and paints each non-blank cell as a solid cellWidth by
 * cellHeight rectangle at (x + col * cellWidth, y + row * cellHeight). loadCells supplies the grid
 * and the cell size from run-length encoded rows, so it must run before paint. release sets the
 * grid to null.
 */
package engineBase.res;

import engineBase.graphics.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

public class ColorGrid extends Res {
    public static final int COLOR_BLANK = 0;
    public static final int COLOR_RED = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_CYAN = 3;
    public static final int COLOR_GRAY = 4;
    public static final int COLOR_MAROON = 5;
    public static final int COLOR_WHITE = 6;
    /**
     * Indexed cells[row][col]; 0 is blank and 1 to 6 match the COLOR_ constants.
     */
    public byte[][] cells;
    int cellWidth = 8;
    int cellHeight = 8;

    public int getCellWidth() {
        return this.cellWidth;
    }

    @Override
    public void paint(Graphics graphics, int x, int y, int s) {
        for (int row = 0; row < this.cells.length; ++row) {
            for (int col = 0; col < this.cells[row].length; ++col) {
                // Only codes 1 to 6 set a color, so any other nonzero code is filled with whatever
                // color the graphics already holds.
                switch (this.cells[row][col]) {
                    case 1:
                        graphics.setColorRgb(255, 0, 0);
                        break;
                    case 2:
                        graphics.setColorRgb(0, 0, 255);
                        break;
                    case 3:
                        graphics.setColorRgb(0, 255, 255);
                        break;
                    case 4:
                        graphics.setColorRgb(128, 128, 128);
                        break;
                    case 5:
                        graphics.setColorRgb(128, 0, 0);
                        break;
                    case 6:
                        graphics.setColorRgb(255, 255, 255);
                }

                if (this.cells[row][col] != 0) {
                    graphics.fillRect(this.cellWidth * col + x, this.cellHeight * row + y, this.cellWidth, this.cellHeight);
                }
            }
        }
    }

    @Override
    public void paintTransformed(Graphics graphics, int x, int y, int rotateDegree, int rotateAnchorX, int rotateAnchorY, int rotateType) {
    }

    /**
     * Reads cell width, cell height, rows and cols as signed shorts, then for each row a byte
     * count followed by (repeat, value) byte pairs. For example, count 4 with pairs (3, 1) and (5,
     * 0) gives three red cells then five blank ones. A row's runs must total at most cols, and any
     * cells past the last run stay 0.
     */
    protected final void loadCells(DataInputStream inputDataStream) throws IOException {
        this.cellWidth = inputDataStream.readShort();
        this.cellHeight = inputDataStream.readShort();
        int rows = inputDataStream.readShort();
        int cols = inputDataStream.readShort();
        this.cells = new byte[rows][cols];

        for (int row = 0; row < rows; ++row) {
            // byte count of (repeat, value) pairs for this row
            int runBytes = inputDataStream.readByte();
            int col = 0;

            // i steps by 2 because runBytes counts bytes, and each pair is two bytes.
            for (int i = 0; i < runBytes; i += 2) {
                int repeat = inputDataStream.readByte();
                int value = inputDataStream.readByte();

                for (int j = 0; j < repeat; ++j) {
                    this.cells[row][col++] = (byte) value;
                }
            }
        }
    }

    public int getCellHeight() {
        return this.cellHeight;
    }

    @Override
    public void release() {
        this.cells = null;
    }
}
