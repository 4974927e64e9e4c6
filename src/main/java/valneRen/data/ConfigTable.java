/*
 * Holds configuration and runtime state as static parallel arrays, filled from a DataStore stream
 * and searched by linear scans. readMainTable sizes every per-entry array from one count. For each
 * entry it fills a base record plus three optional sections: keys, slots and tiers. readLabelTable
 * fills a separate table that maps codes to labels. allocate then reads timing records and places
 * each one by matching its id through indexOfId, so the main table must be read first.
 * refreshReady promotes entries whose ready time has passed and marks them dirty, and consumeDirty
 * reports and clears that mark.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import valneRen.SceneManager;

class ConfigTable {
    /**
     * tierValues[i][j] holds the shorts listed under tierKeys[i][j]; both rows stay null for an
     * entry with no tier group flagged 0.
     */
    static byte[][] tierKeys; static short[][][] tierValues;
    /**
     * Runtime state is sized by allocate, not by the main table count; dirty marks entries
     * promoted by refreshReady until consumeDirty clears them.
     */
    static byte[] stages; static byte[] states; static long[] startTimes; static long[] endTimes; static long[] readyTimes; static boolean[] dirty;
    static byte[] ids; static String[] names; static short[] weights; static byte[] kinds; static byte[] levels;
    static byte[] codes; static String[][] labels;
    /**
     * The second index is the position returned by indexOfKey; the eight arrays of one entry are
     * created together with the same length.
     */
    static byte[][] keys; static byte[][] tags; static byte[][] masks; static short[][] offsets; static byte[][] lengths; static byte[][] extras; static byte[][] owners; static int[][] hashes;
    /**
     * minValues, maxValues, midValues and spanValues at [i][j] all describe slots[i][j].
     */
    static byte[][] slots; static int[][] minValues; static int[][] maxValues; static int[][] midValues; static int[][] spanValues;
    
    /**
     * Returns a position inside the entry's key row, not an entry index. It returns -1 for an
     * unknown id or an absent key; for example, row {4, 9} with key 9 gives 1.
     */
    static int indexOfKey(int id, int key) { int idx = indexOfId(id); if (idx >= 0) { for (int i = 0; i < keys[idx].length; i++) if (keys[idx][i] == key) return i; } return -1; }
    // Entries in state 0 whose ready time has passed move to state 2, advance a stage and are flagged dirty.
    static void refreshReady() { if (stages == null) return; for (int i = 0; i < states.length; i++) { if (states[i] == 0 && readyTimes[i] <= SceneManager.getTimeMillis()) { states[i] = 2; stages[i]++; startTimes[i] = -1; endTimes[i] = -1; readyTimes[i] = 0; dirty[i] = true; } } }
    /**
     * Replaces all runtime arrays, so earlier states and dirty flags are lost.
     */
    static void allocate(String store) { byte count = DataStore.readByte(store); stages = new byte[count]; states = new byte[count]; startTimes = new long[count]; endTimes = new long[count]; readyTimes = new long[count]; dirty = new boolean[count]; for (int i = 0; i < count; i++) readEntry(store); }
    /**
     * Read-and-clear: a second call with no new promotion in between returns false.
     */
    static boolean consumeDirty(int idx) { boolean value = dirty[idx]; dirty[idx] = false; return value; }
    /**
     * Returns the first match, or -1 when nothing matches or the main table has not been read.
     */
    static int indexOfId(int id) { if (ids != null) { for (int i = 0; i < ids.length; i++) if (ids[i] == id) return i; } return -1; }
    static int indexOfSlot(int id, int slot) { int idx = indexOfId(id); if (idx >= 0) { for (int i = 0; i < slots[idx].length; i++) if (slots[idx][i] == slot) return i; } return -1; }
    /**
     * The returned index selects a row of labels read by readLabelTable.
     */
    static int indexOfCode(int code) { for (int i = 0; i < codes.length; i++) if (codes[i] == code) return i; return -1; }
    static int indexOfTier(int id, int tier) { int idx = indexOfId(id); if (idx >= 0) { for (int i = 0; i < tierKeys[idx].length; i++) if (tierKeys[idx][i] == tier) return i; } return -1; }
    /**
     * Only an id found by indexOfId stores its stage, its state and three longs, in start, end and
     * ready order.
     */
    static void readEntry(String store) { int idx = indexOfId(DataStore.readByte(store)); if (idx >= 0) { stages[idx] = DataStore.readByte(store); states[idx] = DataStore.readByte(store); startTimes[idx] = DataStore.readLong(store); endTimes[idx] = DataStore.readLong(store); readyTimes[idx] = DataStore.readLong(store); } }
    static void readMainTable(String store) {
        // Any exception is printed and swallowed, leaving entries not yet read null or zero.
        try {
            // This count fixes the range of valid entry indices for every lookup.
            short count = DataStore.readShort(store);
            ids = new byte[count]; names = new String[count]; weights = new short[count]; kinds = new byte[count]; levels = new byte[count];
            keys = new byte[count][]; tags = new byte[count][]; masks = new byte[count][]; offsets = new short[count][]; lengths = new byte[count][]; extras = new byte[count][]; owners = new byte[count][]; hashes = new int[count][];
            slots = new byte[count][]; minValues = new int[count][]; maxValues = new int[count][]; spanValues = new int[count][]; midValues = new int[count][];
            tierKeys = new byte[count][]; tierValues = new short[count][][];
            for (int i = 0; i < count; i++) {
                // Ids and levels arrive as shorts but keep only their low 8 bits, so a stored 300
                // becomes 44. Kind is read before weight.
                ids[i] = (byte) DataStore.readShort(store); names[i] = DataStore.readUTF(store); kinds[i] = DataStore.readByte(store); weights[i] = DataStore.readShort(store); levels[i] = (byte) DataStore.readShort(store);
                // Each section is a list of groups; only groups flagged 0 carry data.
                byte groupCount = DataStore.readByte(store);
                for (int g = 0; g < groupCount; g++) {
                    // A group with any other flag reads nothing more. If several groups are
                    // flagged 0, each one replaces the arrays of the one before, so only the last
                    // survives.
                    if (DataStore.readByte(store) == 0) {
                        byte entryCount = DataStore.readByte(store); keys[i] = new byte[entryCount]; tags[i] = new byte[entryCount]; masks[i] = new byte[entryCount]; offsets[i] = new short[entryCount]; lengths[i] = new byte[entryCount]; extras[i] = new byte[entryCount]; owners[i] = new byte[entryCount]; hashes[i] = new int[entryCount];
                        for (int j = 0; j < entryCount; j++) {
                            // Stream widths differ from storage: tags, lengths and owners arrive
                            // as shorts narrowed to bytes, while offsets arrive as a byte widened
                            // to a short.
                            keys[i][j] = DataStore.readByte(store); tags[i][j] = (byte) DataStore.readShort(store); masks[i][j] = DataStore.readByte(store); offsets[i][j] = (short) DataStore.readByte(store); lengths[i][j] = (byte) DataStore.readShort(store); extras[i][j] = DataStore.readByte(store); owners[i][j] = (byte) DataStore.readShort(store); hashes[i][j] = DataStore.readInt(store);
                        }
                    }
                }
                byte slotGroups = DataStore.readByte(store);
                for (int g = 0; g < slotGroups; g++) {
                    if (DataStore.readByte(store) == 0) {
                        byte slotCount = DataStore.readByte(store); slots[i] = new byte[slotCount]; minValues[i] = new int[slotCount]; maxValues[i] = new int[slotCount]; midValues[i] = new int[slotCount]; spanValues[i] = new int[slotCount];
                        for (int j = 0; j < slotCount; j++) {
                            // Each slot record is one byte followed by four ints, in min, max, mid
                            // and span order.
                            slots[i][j] = DataStore.readByte(store); minValues[i][j] = DataStore.readInt(store); maxValues[i][j] = DataStore.readInt(store); midValues[i][j] = DataStore.readInt(store); spanValues[i][j] = DataStore.readInt(store);
                        }
                    }
                }
                byte tierGroups = DataStore.readByte(store);
                for (int g = 0; g < tierGroups; g++) {
                    if (DataStore.readByte(store) == 0) {
                        byte tierCount = DataStore.readByte(store); tierKeys[i] = new byte[tierCount]; tierValues[i] = new short[tierCount][];
                        for (int j = 0; j < tierCount; j++) {
                            // Each tier carries its own value count, so tier counts of 2 and 0
                            // give rows of length 2 and 0.
                            tierKeys[i][j] = DataStore.readByte(store); byte valueCount = DataStore.readByte(store); tierValues[i][j] = new short[valueCount];
                            for (int k = 0; k < valueCount; k++) tierValues[i][j][k] = DataStore.readShort(store);
                        }
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    static void readLabelTable(String store) {
        try {
            short count = DataStore.readShort(store);
            codes = new byte[count]; labels = new String[count][];
            for (int i = 0; i < count; i++) {
                // Codes keep only their low byte, which matches the byte comparison in
                // indexOfCode.
                codes[i] = (byte) DataStore.readShort(store); byte labelCount = DataStore.readByte(store); labels[i] = new String[labelCount];
                for (int j = 0; j < labelCount; j++) {
                    byte kind = DataStore.readByte(store);
                    // Kinds 0 to 3 each read one UTF string; any other kind reads nothing and
                    // leaves that label null.
                    if (kind == 0) labels[i][j] = DataStore.readUTF(store);
                    else if (kind == 1) labels[i][j] = DataStore.readUTF(store);
                    else if (kind == 2) labels[i][j] = DataStore.readUTF(store);
                    else if (kind == 3) labels[i][j] = DataStore.readUTF(store);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
