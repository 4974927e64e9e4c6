/*
 * Loads a record table in which each record has a short id, a name, a kind, a level and a list of
 * sub ids. It links each record to MessageTable by using the record's level as the id to look up
 * there. The MessageTable arrays at that position then supply alias names, weights, data and text.
 * loadRecords must come before any lookup. loadAliases, which hands the same stream name to
 * MessageTable.load, must come before the alias methods.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

public class RecordTable {
    static short[] ids;
    static String[] names;
    static byte[] kinds;
    static short[] levels;
    static short[][] subIds;

    /**
     * Takes a long but compares it against stored shorts, so only ids within short range can
     * match. Requires loadRecords to have run.
     */
    public static int indexOfId(long id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static String getName(int id) {
        int idx = indexOfId(id);
        return idx >= 0 ? names[idx] : "";
    }

    /**
     * Returns MessageTable.kinds at the alias position. Returns -1 when either the record or its
     * MessageTable entry is missing.
     */
    public static int getAliasWeight(int id) {
        int idx = indexOfAlias(id);
        return idx >= 0 ? MessageTable.kinds[idx] : -1;
    }

    public static byte[] getAliasData(int id) {
        int idx = indexOfAlias(id);
        // On a miss a new empty array is returned, so this method does not return null itself.
        return idx >= 0 ? MessageTable.refs[idx] : new byte[0];
    }

    public static byte[] getAliasExtra(int id) {
        int idx = indexOfAlias(id);
        return idx >= 0 ? MessageTable.options[idx] : new byte[0];
    }

    public static void loadRecords(String id) {
        short count = DataStore.readShort(id);
        ids = new short[count];
        names = new String[count];
        kinds = new byte[count];
        levels = new short[count];
        subIds = new short[count][];

        for (int i = 0; i < count; i++) {
            ids[i] = DataStore.readShort(id);
            names[i] = DataStore.readUTF(id);
            kinds[i] = DataStore.readByte(id);
            levels[i] = DataStore.readShort(id);
            byte subCount = DataStore.readByte(id);
            subIds[i] = new short[subCount];

            for (int j = 0; j < subCount; j++) {
                subIds[i][j] = DataStore.readShort(id);
            }
        }
    }

    public static void loadAliases(String id) {
        MessageTable.load(id);
    }

    public static short[] getIds() {
        return ids;
    }

    public static int getKind(int id) {
        int idx = indexOfId(id);
        return idx >= 0 ? kinds[idx] : 0;
    }

    public static String getAliasName(int id) {
        int idx = indexOfAlias(id);
        return idx >= 0 ? MessageTable.names[idx] : "";
    }

    /**
     * Passes the record's level, a fixed 1 and the record's sub ids to MessageTable.buildText.
     * Returns an empty string when the record is absent.
     */
    public static String getFormattedText(int id) {
        int idx = indexOfId(id);
        return idx >= 0 ? MessageTable.buildText(levels[idx], 1, subIds[idx]) : "";
    }

    /**
     * Two-step lookup: record id to record position, then that record's level to a MessageTable
     * position. Returns -1 if either step misses.
     */
    private static int indexOfAlias(int id) {
        int aliasIdx = indexOfId(id);
        return aliasIdx >= 0 ? MessageTable.indexOfId(levels[aliasIdx]) : -1;
    }
}
