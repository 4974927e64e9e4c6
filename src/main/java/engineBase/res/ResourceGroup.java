/*
 * Holds a group of sprite parts read from a stream and draws them together at one anchor. Each
 * part has a resource id, an x, a y packed with a transform, and a frame packed with a rect/flags
 * index. Before calling drawByType, paint passes each part through transformPoint, which mirrors
 * its place and transform inside a frameW by frameH box according to the side value.
 */
package engineBase.res;

import java.io.DataInputStream;
import java.io.IOException;
import engineBase.graphics.Graphics;

final class ResourceGroup {
    //元素1 resIndex 元素2 X 元素3Y 元素4 FrameIndex
    short[] resIds;
    short[] xs;
    short[] packedYs;    //低13位为Y，高位为变换方式
    short[] frames;    //低8位为帧索引，其余位为flags
    Res[] resources;

    /**
     * The argument is not used; the arrays stay null until load runs.
     */
    ResourceGroup(FrameRes res) {
    }

    //计算转向后的坐标（以左上角为坐标）
    private static int[] transformPoint(short[] con, int parentX, int parentY, int frameW, int frameH, int transform, int side) {
        // Returns {x, y, transform} for a part with rect con. Side 2 mirrors x as frameW - x -
        // conW and swaps transforms 0 and 2, and 1 and 3. Side 1 mirrors y and swaps 0 and 1, and
        // 2 and 3. Side 3 mirrors both and swaps 0 and 3, and 1 and 2. Other transforms and sides
        // pass through unchanged.
        int translate = 3;
        int[] result = new int[3];
        short conW = con[2];
        short conH = con[3];
        if (side == 2) {
            // 水平翻转
            if (transform == 0)
                transform = 2;
            else if (transform == 2)
                transform = 0;
            else if (transform == 1)
                transform = 3;
            else if (transform == 3)
                transform = 1;
            // Example: frameW 40, x 5 and a part width of 10 give x 25.
            parentX = frameW - parentX - conW;
        } else if (side == 1) {
            // 垂直翻转
            if (transform == 0)
                translate = 1;
            else if (transform == 1)
                translate = 0;
            else if (transform != 2) {
                if (transform == 3)
                    translate = 2;
                else
                    translate = transform;
            }
            parentY = frameH - parentY - conH;
            transform = translate;
        } else if (side == 3) {
            // 水平且垂直翻转
            if (transform != 0) {
                if (transform == 1)
                    translate = 2;
                else if (transform == 2)
                    translate = 1;
                else if (transform == 3)
                    translate = 0;
                else
                    translate = transform;
            }
            parentX = frameW - parentX - conW;
            parentY = frameH - parentY - conH;
            transform = translate;
        }
        result[0] = parentX;
        result[1] = parentY;
        result[2] = transform;
        return result;
    }

    //以下所有的方法都一定要求传入一个int index;
    private int getTransform(int index) {
        // The top 3 bits give the transform. They are read unsigned, so the transform ranges
        // from 0 to 7.
        return (packedYs[index] & 0xffff) >> 13;
    }

    private int getX(int index) {
        return xs[index];
    }

    private int getY(int index) {
        // The low 13 bits give y, from 0 to 8191.
        return (packedYs[index] & 0x1fff);
    }

    private int getFrame(int index) {
        // The low 8 bits give the frame; the stored value 63 means no frame and returns -1.
        short frame = (short) (frames[index] & 0xff);
        return frame == 63 ? -1 : frame;
    }

    private int getFlags(int index) {
        // The arithmetic shift keeps the sign, so a stored short with its top bit set gives a
        // negative value.
        return frames[index] >> 8;
    }

    public final int getResId(int index) {
        return resIds[index];
    }

    public final void paint(Graphics g, int atX, int atY, int frW, int frH, int frame, int side) {
        for (int index = 0; index < resources.length; index++) {
            if (resources[index] == null)
                resources[index] = Res.getRes(getResId(index));
            if ((resources[index] == null) || (!(resources[index] instanceof SpriteRes))) continue;
            int defFrame = getFrame(index);
            // Only for type 13 sprites can the caller's frame override the stored one. The frame
            // must be below frameCount.
            if (((SpriteRes) resources[index]).type == 13 && frame != -1 &&
                    frame < ((SpriteRes) resources[index]).frameCount)
                // 如果是13种类型，且显式制定了要绘制的帧数，则改正defFrame
                defFrame = frame;
            // The rect chosen by the part's flags supplies the width and height that
            // transformPoint mirrors with.
            short[] con = ((SpriteRes) resources[index]).getRect(getFlags(index));          //获得索引区域
            // transformPoint is run once per component with the same inputs, so the three results
            // belong together.
            int rX = transformPoint(con, getX(index), getY(index), frW, frH, getTransform(index), side)[0];
            int rY = transformPoint(con, getX(index), getY(index), frW, frH, getTransform(index), side)[1];
            int tR = transformPoint(con, getX(index), getY(index), frW, frH, getTransform(index), side)[2];
            ((SpriteRes) resources[index]).drawByType(g, atX + rX, atY + rY, defFrame, getFlags(index), tR, true);
        }
    }

    public final void load(DataInputStream dis) throws IOException {
        dis.readShort();
        // read() gives an unsigned byte, so a group holds at most 255 parts.
        int dem = (int) dis.read();
        resources = new Res[dem];
        resIds = new short[dem];
        xs = new short[dem];
        packedYs = new short[dem];
        frames = new short[dem];
        for (int idx = 0; idx < dem; idx++) {
            resIds[idx] = (short) dis.readShort();
            xs[idx] = (short) dis.readShort();
            packedYs[idx] = (short) dis.readShort();
            frames[idx] = (short) dis.readShort();
            resources[idx] = Res.getRes(getResId(idx));
        }
    }
}
