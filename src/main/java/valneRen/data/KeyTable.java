/*
 * Loads a key table from a DataStore stream but keeps only a byte id and a name per entry, then
 * looks names up by id.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

class KeyTable {
    static byte[] ids;
    static String[] names;
    public static final short KIND_0 = 0;
    public static final short KIND_1 = 1;
    public static final short KIND_2 = 2;

    public static final short KIND_4 = 4;

    /**
     * Compares an int id against the stored bytes, so only ids from -128 to 127 can match.
     * loadKeys must have run first.
     */
    static int indexOfId(int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    static String getName(int id) {
        int idx = indexOfId(id);
        return idx >= 0 ? names[idx] : "";
    }

    /**
     * Each record is a short id narrowed to a byte, a UTF name, a byte-counted list of shorts, a
     * byte, a second byte-counted list of shorts and a final byte. Everything after the name is
     * read only to move the stream past the record.
     */
    static void loadKeys(String id) {
        short count = DataStore.readShort(id);
        ids = new byte[count];
        names = new String[count];

        for (int i = 0; i < count; i++) {
            ids[i] = (byte) DataStore.readShort(id);
            names[i] = DataStore.readUTF(id);
            byte blockCount = DataStore.readByte(id);
            for (int j = 0; j < blockCount; j++) {
                DataStore.readShort(id);
            }

            DataStore.readByte(id);

            byte someCount = DataStore.readByte(id);

            for (int j = 0; j < someCount; j++) {
                DataStore.readShort(id);
            }

            DataStore.readByte(id);
        }
    }
}
