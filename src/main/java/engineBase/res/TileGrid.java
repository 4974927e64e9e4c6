/*
 * Draws a grid of byte cell indices, each of which chooses a cellWidth by cellHeight square from
 * one sheet image. A cell value v picks column v % n and row v / n of the sheet, where n is the
 * sheet width divided by cellWidth, rounded up. paint draws the whole grid clipped cell by cell,
 * while paintRegion draws only the cells in a given layer region. load reads the sheet, the sizes
 * and the cells.
 */
package engineBase.res;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import engineBase.geometry.Utils;
import engineBase.graphics.Graphics;

public class TileGrid extends Res {
	SpriteRes image;
	short imageId;                          //图片ResIndex
	byte frame;                             //是该图片对应的帧ID
	/**
	 * Stored as cells[row][col], with values read as unsigned 0..255; stays null in MODE_SINGLE.
	 */
	byte[][] cells;//此处是一系index
	public static final byte MODE_DEFAULT = 0;
	public static final byte MODE_SINGLE = 1;//单块格模式
	byte mode = MODE_DEFAULT;
	int cellWidth = 16;
	int cellHeight = 16;

	public int getCellWidth() {
		return cellWidth;
	}


	@Override
	public void paint(Graphics g, int x, int y, int flags) {
		if (image != null) {
			// Counts sheet columns, rounding up: a 100-pixel sheet with 16-pixel cells gives 7,
			// and index 20 then picks column 6, row 2, at (96, 32) in the sheet.
			int imgRows = (image.getWidth2() / cellWidth + (((image.getWidth2() % cellWidth == 0)) ? 0 : 1));
			for (int rows = 0; rows < cells.length; rows++)
				for (int cols = 0; cols < cells[rows].length; cols++) {
					if (inField(x, y, cols * cellWidth, rows * cellHeight, cellWidth, cellHeight)) {
						g.setClip(cellWidth * cols - x, cellHeight * rows - y, cellWidth, cellHeight);
						int indexX = (cells[rows][cols] & 0xFF) % imgRows;
						int deviationX = cellWidth * indexX;
						int deviationY = cellHeight * ((cells[rows][cols] & 0xFF) / imgRows);
						// The whole sheet is drawn shifted so that the chosen square lands on the
						// cell; the clip hides the rest.
						image.drawByType(g, cellWidth * cols - deviationX - x, cellHeight * rows - deviationY - y, frame, -1, 0, true);
					}
				}
			g.setClip(0, 0, 32767, 32767);
		}
	}

	@Override
	public void paintTransformed(Graphics g, int x, int y, int aboveNum, int underNum, int leftNum, int rightNum) {
	}

	public void paintEntries(Graphics g, int x, int y, int cols, Vector invests) {
	}

	protected final void load(DataInputStream stream) throws IOException {
		imageId = stream.readShort();
		frame = stream.readByte();
		if (imageId >= 0)
			image = Res.getPng(imageId);                //加载图片，图片是一上来就加载的
		else image = null;
		short rows = stream.readShort();    //行数
		short cols = stream.readShort();    //列数
		cellWidth = stream.readShort();
		cellHeight = stream.readShort();
		mode = stream.readByte();                //模式
		// In MODE_SINGLE no cell bytes are read and cells stays null, so the cell-based methods
		// need the default mode.
		if (mode != MODE_SINGLE) {
			cells = new byte[rows][cols];
			for (int rs = 0; rs < rows; rs++)
				for (int cs = 0; cs < cols; cs++)
					cells[rs][cs] = (byte) stream.read();
		}
	}

	public int getCellHeight() {
		return cellHeight;
	}

	protected final void paintRegion(Graphics g, int x, int y, int cutPosX, int cutPosY, int canBeCut, int bindTo) {
		// An image released under the grid (a scene's clear of the images and buffers keeps the
		// map) is taken up again, as one never loaded is.
		if (image == null || image.getImage(false) == null) {
			image = ResManager.getPng(imageId, false);
			if (image == null)
				return;
		}
		int imgColumns = (image.getWidth2() / cellWidth + (((image.getWidth2() % cellWidth == 0)) ? 0 : 1));
		// The region's first cell comes from integer division, and the last cell index adds the
		// region size in cells, rounded up.
		int minX = (int) (cutPosX / cellWidth);
		int minY = (int) (cutPosY / cellHeight);
		int maxX = (int) (Utils.ceilDiv(canBeCut, cellWidth) + minX), maxY = (int) (Utils.ceilDiv(bindTo, cellHeight) + minY);
		// Whole cells are drawn, so the clip keeps them inside the region, as the other layers do.
		g.setClip(x, y, canBeCut, bindTo);
		// Clamped to the grid, so a region lying partly off the map draws only existing cells.
		minX = minX < 0 ? 0 : minX;
		minY = minY < 0 ? 0 : minY;
		maxX = maxX >= cells[0].length ? cells[0].length - 1 : maxX;
		maxY = maxY >= cells.length ? cells.length - 1 : maxY;
		for (int rows = minY; rows <= maxY; rows++)
			for (int cols = minX; cols <= maxX; cols++) {
				//每一次循环都先计算偏移坐标！
				int deX = (cols - minX) * cellWidth + x - cutPosX % cellWidth;
				int deY = (rows - minY) * cellHeight + y - cutPosY % cellHeight;
				int colCount = (cells[rows][cols] & 0xFF) % imgColumns;
				int inX = colCount * cellWidth;
				int inY = ((cells[rows][cols] & 0xFF) / imgColumns) * cellHeight;
				drawRegion(g, image.getImage(false), inX, inY, cellWidth, cellHeight, 0, deX, deY, 0);
			}
		g.setClip(0, 0, 32767, 32767);
	}

	@Override
	public void release() {
		// Releases the sheet and drops it from ResManager; the field keeps its reference, and
		// paintRegion reloads the sheet once its image is gone.
		if (image != null) {
			image.release();
			ResManager.clearRes(image.resId);
		}
	}

	public int getRows() {
		return cells.length;
	}

	public int getColumns() {
		// Reads the first row, so the grid must have at least one row.
		return cells[0].length;
	}
}
