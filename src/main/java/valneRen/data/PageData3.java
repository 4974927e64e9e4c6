/*
 * Holds two tables read from DataStore streams. One is a small index of entries keyed by a byte,
 * each with a name, a description and a short value. The other is a list of pages whose fields sit
 * in parallel arrays indexed by page position. loadIndex fills the keyed table and loadPages fills
 * the page arrays; describeEntry joins the two by using a page's flag byte as an index key.
 * Accessors that take idx expect a position, from indexOfId or from walking getPageIds, not a page
 * id. clear drops only the page arrays.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

public class PageData3 {
    static long[] pageIds;
    static byte[] pageFlags;
    static short[][] pageSizes;
    static byte[] pageKinds;
    static int[] pageWeights;
    static int[] pageRanks;
    static long[][] pageCostIds;
    static long[][] pageRewardIds;
    static String[][] pageTexts;
    static byte[][] pageRewardKinds;
    static byte[][] pageRewardLevels;
    static byte[][] pageRewardFlags;
    static int[][] pageRewardCounts;
    static short[][] pageRewardAmounts;

    static byte[] keys;
    static short[] values;
    static String[] names;
    static String[] descriptions;

    static short[] pageLevels;

    public static final short KIND_0 = 0;
    public static final short KIND_1 = 1;
    public static final short KIND_2 = 2;
    public static final short KIND_3 = 3;
    public static final short KIND_4 = 4;
    public static final short KIND_5 = 5;

    /**
     * Linear search over the index keys, which requires loadIndex to have run. keys holds bytes,
     * so an int key outside -128 to 127 never matches.
     */
    private static int indexOfKey(int key){
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Falls back to the first entry's value when the key is absent, so an unknown key returns
     * values[0] rather than a marker. This needs at least one loaded index entry.
     */
    public static int getValue(int key){
        int i = indexOfKey(key);
        return i >= 0 ? values[i] : values[0];
    }
    public static String getName(int key){
        int i = indexOfKey(key);
        return i >= 0 ? names[i] : "";
    }
    public static String getDescription(int key){
        int i = indexOfKey(key);
        return i >= 0 ? descriptions[i] : "";
    }

    /**
     * Widens the signed byte, so stored flags come back in the range -128 to 127.
     */
    public static int getFlag(int idx) {
        return pageFlags[idx];
    }

    public static int indexOfId(long id) {
        if (pageIds == null) {
            return -1;
        }
        for (int i = 0; i < pageIds.length; i++) {
            if (pageIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the page by its long id, then returns the level that loadPages reads right after the
     * rank. Returns -1 when the page is missing or no pages are loaded.
     */
    public static int getLevel(long id) {
        int idx = indexOfId(id);
        return idx >= 0 ? pageLevels[idx] : -1;
    }

    /**
     * Uses the page's flag as a key into the index table and, on a hit, formats the entry name
     * with the page's two sizes. Example: name X with sizes 3 and 5 gives X(3,5). Returns an empty
     * string when the flag is not an index key.
     */
    public static String describeEntry(int idx) {
        int i = indexOfKey(pageFlags[idx]);
        return i >= 0 ? names[i] + "(" + pageSizes[idx][0] + "," + pageSizes[idx][1] + ")" : "";
    }

    /**
     * Returns the field itself, so callers share the loaded array. It is null after clear.
     */
    public static long[] getPageIds() {
        return pageIds;
    }

    public static short[] getSizes(int idx) {
        return pageSizes[idx];
    }

    public static int getKind(int idx) {
        return pageKinds[idx];
    }

    public static int getWeight(int idx) {
        return pageWeights[idx];
    }

    public static byte[] getPageFlags() {
        return pageFlags;
    }

    public static int getRank(int idx) {
        return pageRanks[idx];
    }

    public static long[] getCostIds(int idx) {
        return pageCostIds[idx];
    }

    public static long[] getRewardIds(int idx) {
        return pageRewardIds[idx];
    }

    public static String[] getTexts(int idx) {
        return pageTexts[idx];
    }

    public static byte[] getRewardKinds(int idx) {
        return pageRewardKinds[idx];
    }

    public static byte[] getRewardLevels(int idx) {
        return pageRewardLevels[idx];
    }

    public static byte[] getRewardFlags(int idx) {
        return pageRewardFlags[idx];
    }

    public static int[] getRewardCounts(int idx) {
        return pageRewardCounts[idx];
    }

    public static short[] getRewardAmounts(int idx) {
        return pageRewardAmounts[idx];
    }

    /**
     * Releases only the page arrays. keys, values, names and descriptions from loadIndex stay
     * loaded, so getValue, getName and getDescription keep working afterwards.
     */
    public static void clear() {
        pageIds = null;
        pageFlags = null;
        pageSizes = null;
        pageKinds = null;
        pageWeights = null;
        pageRanks = null;
        pageCostIds = null;
        pageRewardIds = null;
        pageTexts = null;
        pageRewardKinds = null;
        pageRewardLevels = null;
        pageRewardFlags = null;
        pageRewardCounts = null;
        pageRewardAmounts = null;
        pageLevels = null;
    }

    /**
     * Each index record holds a short key narrowed to a byte, a UTF name, two skipped shorts, a
     * UTF description, a skipped short, the short value and two skipped bytes. Then comes a
     * byte-counted block list whose records are byte, int, int, short, short, byte, short, short,
     * int, read only to advance the stream. Every read must stay in this order, or later records
     * are misparsed.
     */
    public static void loadIndex(String id) {
        short count = DataStore.readShort(id);
        keys = new byte[count];
        values = new short[count];
        names = new String[count];
        descriptions = new String[count];
        for (int i = 0; i < count; i++) {
            keys[i] = (byte) DataStore.readShort(id);
            names[i] = DataStore.readUTF(id);
            DataStore.readShort(id);
            DataStore.readShort(id);
            descriptions[i] = DataStore.readUTF(id);
            DataStore.readShort(id);
            values[i] = DataStore.readShort(id);
            DataStore.readByte(id);
            DataStore.readByte(id);
            byte blockCount = DataStore.readByte(id);
            for (int j = 0; j < blockCount; j++) {
                DataStore.readByte(id);
                DataStore.readInt(id);
                DataStore.readInt(id);
                DataStore.readShort(id);
                DataStore.readShort(id);
                DataStore.readByte(id);
                DataStore.readShort(id);
                DataStore.readShort(id);
                DataStore.readInt(id);
            }
        }
    }

    public static void loadPages(String id) {
        // The page count is a single signed byte, so a stream can describe at most 127 pages.
        int count = DataStore.readByte(id);
        pageIds = new long[count];
        pageFlags = new byte[count];
        pageSizes = new short[count][2];
        pageKinds = new byte[count];
        pageWeights = new int[count];
        pageRanks = new int[count];
        pageCostIds = new long[count][];
        pageRewardIds = new long[count][];
        pageTexts = new String[count][];
        pageRewardKinds = new byte[count][];
        pageRewardLevels = new byte[count][];
        pageRewardFlags = new byte[count][];
        pageRewardCounts = new int[count][];
        pageRewardAmounts = new short[count][];

        pageLevels = new short[count];

        // For each page the fixed fields come first: long id, flag, two size shorts, kind, weight,
        // rank and level. Then come a byte-counted list of cost ids and a byte-counted list of
        // reward blocks.
        for (int i = 0; i < count; i++) {
            pageIds[i] = DataStore.readLong(id);
            pageFlags[i] = DataStore.readByte(id);
            pageSizes[i][0] = DataStore.readShort(id);
            pageSizes[i][1] = DataStore.readShort(id);
            pageKinds[i] = DataStore.readByte(id);
            pageWeights[i] = DataStore.readInt(id);
            pageRanks[i] = DataStore.readInt(id);
            pageLevels[i] = DataStore.readShort(id);
            byte costCount = DataStore.readByte(id);
            pageCostIds[i] = new long[costCount];
            for (int j = 0; j < costCount; j++) {
                pageCostIds[i][j] = DataStore.readLong(id);
            }
            byte blockCount = DataStore.readByte(id);
            // All seven per-block arrays are sized by the same blockCount. For a given page, index
            // j therefore refers to the same block in ids, texts, kinds, levels, flags, counts and
            // amounts.
            pageRewardIds[i] = new long[blockCount];
            pageTexts[i] = new String[blockCount];
            pageRewardKinds[i] = new byte[blockCount];
            pageRewardLevels[i] = new byte[blockCount];
            pageRewardFlags[i] = new byte[blockCount];
            pageRewardCounts[i] = new int[blockCount];
            pageRewardAmounts[i] = new short[blockCount];
            for (int j = 0; j < blockCount; j++) {
                pageRewardIds[i][j] = DataStore.readLong(id);
                pageTexts[i][j] = DataStore.readUTF(id);
                pageRewardKinds[i][j] = DataStore.readByte(id);
                pageRewardLevels[i][j] = DataStore.readByte(id);
                pageRewardFlags[i][j] = DataStore.readByte(id);
                pageRewardCounts[i][j] = DataStore.readInt(id);
                pageRewardAmounts[i][j] = DataStore.readShort(id);
            }
        }
    }
}
