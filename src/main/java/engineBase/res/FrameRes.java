/*
 * Holds an animation as sequences, each a list of layer ResourceGroups, plus width, height and
 * offset arrays indexed by the same sequence number. readSequences must run first, since it fills
 * the sequences and all four arrays from one stream that the getters and painting then read.
 * Painting picks one layer of one sequence and draws it at the given position minus that
 * sequence's offset, using the sequence's stored size.
 */
package engineBase.res;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * <p>
 * FrameRes是一个动画资源类型。
 * <p>
 * FrameRes包含若干个序列(sequence)，每个序列由若干层(layer)组成，
 * 访问其中的序列由索引(index)表示，由0开始。
 * </p>
 * 
 */

public class FrameRes extends Res {
	/**
	 * Each element is a Vector of ResourceGroup layers, and its position is the seqIndex every
	 * getter takes.
	 */
	public Vector sequences = new Vector();// 序列
	short[] offsetX, offsetY, widths, heights;
	public short flags;
	protected FrameRes() {
		
	}
	
	/**
	 * Out-of-range indexes are clamped, as in getOffsetY, getWidth3 and getHeight3: with three
	 * sequences, -3 reads entry 0 and 7 reads entry 2, so the array needs at least one entry.
	 */
	public short getOffsetX(int seqIndex) {//中心点偏移X
		if (seqIndex < 0) {
			seqIndex = 0;
		}
		if (seqIndex > offsetX.length - 1) {
			seqIndex = offsetX.length - 1;
		}
		return offsetX[seqIndex];
	}


	/**
	 * Frees the images of every SpriteRes in every layer through release2, but unlike release it
	 * does not clear them from ResManager.
	 */
	public void release3() {
		Vector seque;
		for (int i = 0; i < sequences.size(); i++) {
			seque = (Vector) sequences.elementAt(i);
			for (int ii = 0; ii < seque.size(); ii++) {
				ResourceGroup group = (ResourceGroup) seque.elementAt(ii);
				for (int iii = 0; iii < group.resources.length; iii++) {
					if (group.resources[iii] != null && group.resources[iii] instanceof SpriteRes) {

						((SpriteRes) group.resources[iii]).release2();

					}
				}
			}
		}
	}
	@Override
	public void paint(engineBase.graphics.Graphics g, int x, int y, int anchor) {
		paintTransformed(g, x, y, -1, 0, 0, anchor);

	}

	/**
	 * An out-of-range seqIndex, or a layerIndex at or past the layer count, draws nothing, while a
	 * negative layerIndex falls back to layer 0. With x 100 and offsetX 16 the layer is drawn at
	 * 84.
	 */
	@Override
	public void paintTransformed(engineBase.graphics.Graphics g, int x, int y, int t, int seqIndex, int layerIndex, int anchor) {
		if (seqIndex >= 0 && seqIndex < sequences.size()) {
			Vector sequence = (Vector) sequences.elementAt(seqIndex);
			if (layerIndex < sequence.size()) {
				if (layerIndex < 0) {
					layerIndex = 0;
				}
				ResourceGroup resGroup = (ResourceGroup) sequence.elementAt(layerIndex);
				resGroup.paint(g, x - getOffsetX(seqIndex), y - getOffsetY(seqIndex),
						getWidth3(seqIndex), getHeight3(seqIndex), t, anchor);
			}
		}

	}
	/**
	 * Stream layout: a flags short and a signed-byte sequence count, then per sequence a
	 * layer-count byte, the width, height, offsetX and offsetY shorts, and that many ResourceGroup
	 * records.
	 */
	final void readSequences(DataInputStream in) throws IOException {
		sequences.removeAllElements();
		flags = in.readShort();
		int count = in.readByte();
		offsetX = new short[count];
		offsetY = new short[count];
		widths = new short[count];
		heights = new short[count];
		for (int i = 0; i < count; i++) {
			Vector seq = new Vector();
			short layerCount = in.readByte();  
			widths[i] = in.readShort();
			heights[i] = in.readShort();
			offsetX[i] = in.readShort();
			offsetY[i] = in.readShort();
			for (int j = 0; j < layerCount; j++) {
				ResourceGroup resGp = new ResourceGroup(this);
				resGp.load(in);
				seq.addElement(resGp);
			}
			sequences.addElement(seq);
		}
	}
	/**
	 * Counts the layers in the sequence, or returns -1 for an index out of range.
	 */
	public int getFrameCount(int seqIndex) {
		if (seqIndex >= 0 && seqIndex < sequences.size()) {
			return ((Vector) sequences.elementAt(seqIndex)).size();
		}
		return -1;
	}
	public short getOffsetY(int seqIndex) {//中心点偏移Y
		if (seqIndex < 0) {
			seqIndex = 0;
		}
		if (seqIndex > offsetY.length - 1) {
			seqIndex = offsetY.length - 1;
		}
		return offsetY[seqIndex];
	}
	/**
	 * Calls ResManager.clearRes with getResId for every slot index of every layer group in every
	 * sequence.
	 */
	@Override
	public void release() {
		Vector seque;
        for(int i = 0;i < sequences.size();i++){
            seque = (Vector) sequences.elementAt(i);
            for(int ii = 0;ii < seque.size();ii++) {

                ResourceGroup group = (ResourceGroup) seque.elementAt(ii);
				for (int iii = 0; iii < group.resources.length; iii++) {

					ResManager.clearRes(group.getResId(iii));

				}
            }
        }
  }
	public int getWidth3(int seqIndex) {
		if (seqIndex < 0) {
			seqIndex = 0;
		}
		if (seqIndex > widths.length - 1) {
			seqIndex = widths.length - 1;
		}
		return widths[seqIndex];
	}

	public int getHeight3(int seqIndex) {
		if (seqIndex < 0) {
			seqIndex = 0;
		}
		if (seqIndex > heights.length - 1) {
			seqIndex = heights.length - 1;
		}
		return heights[seqIndex];
	}

}
