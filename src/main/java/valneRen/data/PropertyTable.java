/*
 * Loads a table of property records from a DataStore string into parallel static arrays, one slot
 * per record, and answers lookups by property id. load must run first. Every getter turns the id
 * into a slot through the linear scan in indexOfId. Getters fall back to -1 or an empty string
 * when the id is absent or nothing has been loaded.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

/**
 * 属性数据表, 按编号查找各项属性.
 */
public class PropertyTable {
    /**
     * The arrays share one index: ids[i] identifies the record whose rank, name, description, icon
     * and kind sit at slot i. Each load replaces all of them together.
     */
    private static short[] ids;

    private static short[] ranks;

    private static String[] names;

    private static String[] descriptions;

    private static String[] icons;

    private static byte[] kinds;

    public final static byte KIND_11 = 11;

    public final static byte KIND_12 = 12;

    public final static byte KIND_13 = 13;

    public final static byte KIND_14 = 14;

    public final static byte KIND_15 = 15;

    public final static byte KIND_16 = 16;

    public static byte getKind(short id) {
        int index = indexOfId(id);
        return index >= 0 ? kinds[index] : (byte) -1;
    }

    public final static byte KIND_1 = 1;

    public final static byte KIND_2 = 2;

    public final static byte KIND_3 = 3;

    /**
     * Reads a leading count, then that many records in a fixed field order. The reads must follow
     * the stream layout exactly, since each DataStore call consumes the next field; note that kind
     * comes before icon.
     */
    public static void load(String d) {
        short l = DataStore.readShort(d);
        ids = new short[l];
        ranks = new short[l];
        names = new String[l];
        descriptions = new String[l];
        icons = new String[l];
        kinds = new byte[l];

        for (int i = 0; i < l; i++) {
            ids[i] = DataStore.readShort(d);
            ranks[i] = DataStore.readShort(d);
            names[i] = DataStore.readUTF(d);
            descriptions[i] = DataStore.readUTF(d);
            kinds[i] = DataStore.readByte(d);
            icons[i] = DataStore.readUTF(d);
            // The remaining fields of each record are read and dropped so that the next record
            // starts at the right place in the stream.
            DataStore.readByte(d);
            DataStore.readByte(d);
            DataStore.readByte(d);
            DataStore.readByte(d);
            DataStore.readShort(d);
            DataStore.readByte(d);
            DataStore.readInt(d);
        }
    }

    public final static byte KIND_4 = 4;

    public final static byte KIND_5 = 5;

    public static short getRank(short id) {
        int index = indexOfId(id);
        return index >= 0 ? ranks[index] : (short) -1;
    }

    public static String getName(short id) {
        int index = indexOfId(id);
        return index >= 0 ? names[index] : "";
    }

    public final static byte KIND_6 = 6;

    public final static byte KIND_7 = 7;

    public static String getDescription(short id) {
        int index = indexOfId(id);
        return index >= 0 ? descriptions[index] : "";
    }

    public final static byte KIND_8 = 8;

    public final static byte KIND_9 = 9;

    public static String getIcon(short id) {
        int index = indexOfId(id);
        return index >= 0 ? icons[index] : "";
    }

    public final static byte KIND_10 = 10;

    /**
     * 根据编号查找数组索引
     * @param id 属性编号
     * @return 查找的属性数组索引, 未找到时为 -1
     */
    public static int indexOfId(short id) {
        int index = -1;
        // Before load the array is null and every lookup returns -1. With duplicate ids, the first
        // matching slot wins.
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
