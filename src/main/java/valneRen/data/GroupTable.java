/*
 * Holds a table of groups read from a DataStore stream as three parallel arrays: id, name and type
 * byte. It answers lookups by id and builds a name list for each of the types 1 to 4. loadGroups
 * must run before countType or the getTypeNNames methods, because they read types without a null
 * check. Only indexOfId guards against an unloaded table, by returning -1. Each getTypeNNames
 * method sizes a cached array with countType on its first call, then fills it in load order.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

public class GroupTable {
    static short[] ids;
    static String[] names;
    static byte[] types;
    static String[] type1Names;
    static String[] type2Names;
    static String[] type3Names;

    static String[] type4Names;

    /**
     * Scans every loaded entry in a single pass. Returns 0 when no entry has the given type.
     */
    public static int countType(byte type) {
        int count = 0;

        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the first matching position, so an entry with a duplicate id further on is never
     * reached. Returns -1 when the id is absent or the table was never loaded.
     */
    public static int indexOfId(short id) {
        if (ids == null) {
            return -1;
        }

        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }

        return -1;
    }

    public static String getName(short id) {
        int idx = indexOfId(id);
        return idx >= 0 ? names[idx] : "";
    }

    public static byte getType(short id) {
        int idx = indexOfId(id);
        return idx >= 0 ? types[idx] : -1;
    }

    /**
     * Reads a short count, then count records, each an id short, a UTF name and a type byte, in
     * that order. The read order must match the stream layout.
     */
    public static void loadGroups(String id) {
        short count = DataStore.readShort(id);
        ids = new short[count];
        names = new String[count];
        types = new byte[count];

        for (int i = 0; i < count; i++) {
            ids[i] = DataStore.readShort(id);
            names[i] = DataStore.readUTF(id);
            types[i] = DataStore.readByte(id);
        }
    }

    public static String[] getType1Names() {
        // The array is sized only on the first call; later calls refill that same array in place.
        // Example: types {1,2,1} give an array of length 2 holding the names of entries 0 and 2.
        if (type1Names == null) {
            type1Names = new String[countType((byte) 1)];
        }

        int k = 0;

        for (int i = 0; i < types.length; i++) {
            if (types[i] == 1) {
                type1Names[k] = names[i];
                k++;
            }
        }

        return type1Names;
    }


    public static String[] getType2Names() {
        if (type2Names == null) {
            type2Names = new String[countType((byte) 2)];
        }

        int k = 0;

        for (int i = 0; i < types.length; i++) {
            if (types[i] == 2) {
                type2Names[k] = names[i];
                k++;
            }
        }

        return type2Names;
    }

    public static String[] getType3Names() {
        if (type3Names == null) {
            type3Names = new String[countType((byte) 3)];
        }

        int k = 0;

        for (int i = 0; i < types.length; i++) {
            if (types[i] == 3) {
                type3Names[k] = names[i];
                k++;
            }
        }

        return type3Names;
    }

    public static String[] getType4Names() {
        if (type4Names == null) {
            type4Names = new String[countType((byte) 4)];
        }

        int k = 0;

        for (int i = 0; i < types.length; i++) {
            if (types[i] == 4) {
                type4Names[k] = names[i];
                k++;
            }
        }

        return type4Names;
    }
}
