/*
 * Parses one DataStore string into static parallel arrays for three pages and answers getters and
 * key searches over them. load reads the stream strictly in order: a record table, then for each
 * page a labelled short table and that page's entry list, then the page-1 and page-3 flag lists,
 * two GeneralCache slots and SlotTable. Page-1 entries are found through keysA or their keyRows,
 * page-2 entries through ids, and page-3 entries through keysB or keyLists. Time offsets become
 * clock-based values on load, so remaining-time getters stay current between loads. Each load sets
 * the flag that consumeDirty reports; reset drops the page data.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import valneRen.SceneManager;
import valneRen.game.FormController;
import valneRen.game.GameConfig;
import valneRen.game.MilitaryScreen;
import valneRen.game.MusicPlayer;

/**
 * 脚本数据管理类.
 */
public class ScriptData {
    public final static int KEY_ZERO = 0;
    public final static int KEY_ONE = 1;
    public final static int KEY_TWO = 2;
    public final static int KEY_THREE = 3;
    public final static int KEY_FIVE = 5;
    public final static int KEY_SIX = 6;
    public final static int KEY_SEVEN = 7;
    /**
     * Rows of two shorts from the head of the stream: column 0 holds a byte widened to short, and
     * column 1 holds a short.
     */
    static short[][] recordTable;
    /**
     * Indexed by page number minus one. Each page holds one short array per labelled entry, in the
     * same order as pageLabels.
     */
    static short[][][] shortTables;
    /**
     * Page-1 entry keys. keyRows[i] and valueRows[i] have the same length, and keyRows[i][j] is
     * paired with valueRows[i][j].
     */
    static long[] keysA;
    static long[][] keyRows;

    static byte[][] valueRows;

    public final static byte KIND_3 = 3;
    static byte[] kinds;

    /**
     * Page-2 arrays share one index: ids, labels, types, descriptions, longsS, timeouts and extras
     * are all rebuilt together by loadPage2.
     */
    static long[] ids;
    static short[][] pairRows;
    public final static byte KIND_4 = 4;
    static String[] labels;

    static byte[] tiers;
    public final static byte KIND_5 = 5;
    static String[] names;

    static long[] times;
    public final static byte KIND_6 = 6;
    /**
     * Absolute expiry times. Each is set on load as the current time plus the read offset, and
     * expireTimers zeroes it once passed.
     */
    static long[] deadlines;

    static long[] nums;
    public final static byte KIND_7 = 7;
    static byte[] levels;

    public final static byte KIND_8 = 8;
    /**
     * Set by every load and cleared by consumeDirty, so a caller sees each load exactly once.
     */
    static boolean dirty;

    static byte[] types;
    public final static byte KIND_9 = 9;
    static long[] longsS;
    public final static byte KIND_10 = 10;
    static long[] timeouts;

    static long[] extras;
    public final static byte KIND_11 = 11;
    /**
     * Page-3 entry keys. keyLists, pairTable, bytesX, longsY, titles, elapsedTimes and flags share
     * this index.
     */
    static long[] keysB;

    static long[][] keyLists;
    public final static byte KIND_12 = 12;
    static String[] titles;

    static long[] longsY;
    static byte[] bytesX;

    public final static byte KIND_13 = 13;
    static short[][] pairTable;
    static long[] elapsedTimes;
    public final static byte KIND_14 = 14;
    static byte[] flags;
    /**
     * Status bytes aligned with keysA, filled by loadFlags. getState gives the values 1 and 2
     * their own results.
     */
    static byte[] states;
    public final static byte KIND_15 = 15;
   
    public final static int KEY_FOUR = 4;

    public final static byte KIND_16 = 16;

    public final static int KEY_EIGHT = 8;
    public static String[] descriptions;
    public final static byte KIND_17 = 17;

    public final static int KEY_NINE = 9;
    public static final byte STATE_0 = 0;
    public final static byte KIND_18 = 18;

    public final static int KEY_TEN = 10;
    public static final byte STATE_1 = 1;
    public final static byte KIND_19 = 19;

    public final static int KEY_ELEVEN = 11;
    public static final byte STATE_2 = 2;

    public final static int KEY_TWELVE = 12;
    public static final byte STATE_3 = 3;

    public final static int KEY_THIRTEEN = 13;
    public static final byte TYPE_1 = 1;

    public final static int KEY_FOURTEEN = 14;
    public static final byte TYPE_2 = 2;
    
    public static final byte TYPE_3 = 3;

    public final static byte MODE_0 = 0;

    public final static byte MODE_1 = 1;
    static boolean loaded;
    
    public final static byte MODE_2 = 2;
    static String[][] pageLabels;
    
    public final static byte MODE_3 = 3;
    /**
     * Keys of the page-2 table rows in row order, filled only while page 2 is being read.
     */
    public static long[] keys2;
    
    public final static byte MODE_4 = 4;
    static final String[] phaseLabels;
   

    public final static byte MODE_5 = 5;

    public final static byte FLAG_0 = 0;

    public final static byte MODE_6 = 6;

    public final static byte FLAG_1 = 1;

    public final static byte FLAG_2 = 2;
    static String[] stateNames;
    
    public static String getTitle(int i) {
        return titles[i];
    }
    
    public static long getElapsed(int i) {
        return elapsedTimes[i];
    }
    
    public static int getFlag(int i) {
        return flags[i];
    }

    /**
     * Scans page-1 entries for the first slot whose kind matches and whose times value equals key.
     * A null kinds array is replaced by an empty one, so the scan returns -1 instead of failing.
     */
    public static int findIndexByKindAndKey(int kind, long key) {
        if (kinds == null) {
            kinds = new byte[0];
        }
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == kind && times[i] == key) {
                return i;
            }
        }
        return -1;
    }

    public static int findIndexByKey(long key) {
        if (keysA != null) {
            for (int i = 0; i < keysA.length; i++) {
                if (keysA[i] == key) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static String getPageLabel(int page, int index) {
        // page is 1-based, as in load, where page n is stored at index n-1. The result is an empty
        // string when the page or the index is absent.
        --page;

        String pageLabel = "";
        if (pageLabels == null || pageLabels[page] == null) {
            return pageLabel;
        }

        if (index < 0 || index >= pageLabels[page].length) {
            return pageLabel;
        }
        return pageLabels[page][index];
    }

    /**
     * Drops the parsed page data and clears the loaded flag. shortTables, pageLabels, keys2 and
     * longsS are not touched here.
     */
    public static void reset() {
        recordTable = null;
        keysA = null;
        keyRows = null;
        valueRows = null;
        pairRows = null;
        tiers = null;
        times = null;
        kinds = null;
        levels = null;
        names = null;
        deadlines = null;
        nums = null;

        states = null;
        ids = null;
        labels = null;
        types = null;
        descriptions = null;
        timeouts = null;
        extras = null;
        keysB = null;
        keyLists = null;
        bytesX = null;
        longsY = null;
        titles = null;
        pairTable = null;
        elapsedTimes = null;
        flags = null;

        setLoaded(false);
    }

    public static void load(String data) {
        short len;
        // The record table comes first: a count, then one byte and one short for each row.
        len = DataStore.readShort(data);
        recordTable = new short[len][2];
        for (int i = 0; i < len; i++) {
            recordTable[i][0] = DataStore.readByte(data);
            recordTable[i][1] = DataStore.readShort(data);
        }

        // The page count sizes the per-page tables. Each page section then starts with its own
        // page number.
        byte pageCount = DataStore.readByte(data);
        shortTables = new short[pageCount][][];
        pageLabels = new String[pageCount][];   //分页设置标签

        short[] actionPhases = null, actionTypes = null;
        boolean shouldRequestCatalog = false;

        for (int n = 0; n < pageCount; n++) {
            int k, l;
            short cachedActionPhases[], cachedActionCount;
            byte pageNumber = DataStore.readByte(data);

            // Only pages 1, 2 and 3 are parsed. Page n goes to index n-1, so a page-3 section
            // needs a page count of at least three.
            if (pageNumber != 1 && pageNumber != 2 && pageNumber != 3) {   //ignore other pages.
                continue;
            }

            //解析页面数据
            len = DataStore.readShort(data);
            shortTables[pageNumber - 1] = new short[len][];
            pageLabels[pageNumber - 1] = new String[len]; //建立页面标签集合

            if (pageNumber == 2) {
                keys2 = new long[len];
                actionPhases = new short[len];
                actionTypes = new short[len];
            }

            for (int i = 0; i < len; i++) {
                pageLabels[pageNumber - 1][i] = DataStore.readUTF(data);
                cachedActionCount = DataStore.readShort(data);
                // A zero or negative count gives an empty row instead of a negative array size.
                cachedActionPhases = new short[cachedActionCount > 0 ? cachedActionCount : 0];
                shortTables[pageNumber - 1][i] = cachedActionPhases;

                //如果是第二页的数据，则需要在加载数据之前进行初始化表数据
                if (pageNumber == 2) {
                    // Page-2 rows are sparse: every slot starts at -1, so positions that receive
                    // no value read as -1.
                    for (k = 0; k < cachedActionPhases.length; k++) {
                        cachedActionPhases[k] = -1;
                    }

                    keys2[i] = DataStore.readLong(data);
                    actionPhases[i] = DataStore.readShort(data);
                    actionTypes[i] = DataStore.readShort(data);

                    int m = DataStore.readShort(data);
                    for (k = 0; k < m; k++) {
                        // Each value lands at phase times type plus its position; for example,
                        // phase 2, type 3 and k 1 give slot 7. Values whose slot falls outside the
                        // row are still read, which keeps the stream aligned, but they are
                        // discarded.
                        l = (actionPhases[i] * actionTypes[i]) + k;
                        short phase = DataStore.readShort(data);
                        if (l >= 0 && l < cachedActionPhases.length) {
                            cachedActionPhases[l] = phase;
                        }
                    }
                } else {
                    // Pages 1 and 3 fill every slot of the row in order, one short each.
                    for (k = 0; k < cachedActionPhases.length; k++) {
                        cachedActionPhases[k] = DataStore.readShort(data);
                    }
                }
            }

            //根据页面编号调用相应的处理方法
            if (pageNumber == 1) {
                // Each page's entry list follows its table, so the page loaders consume the next
                // part of the same stream.
                loadPage1(data);  //first page.
                // The open military list reads this page: its rows are the marches (getKeys), each as its phase and kind
                actionPhases = new short[kinds.length];
                actionTypes = new short[kinds.length];
                for (k = 0; k < kinds.length; k++) {
                    actionPhases[k] = tiers[k];
                    actionTypes[k] = kinds[k];
                }
                // Loading page 1 or page 2 marks the catalog for an update. The phase and type
                // arrays last set by either page are the ones passed on; page 3 leaves them
                // unchanged.
                shouldRequestCatalog = true;
            } else if (pageNumber == 2) {
                loadPage2(data);  //secondary page.
                shouldRequestCatalog = true;
            } else {
                loadPage3(data);
            }
        }

        // These sections follow all pages in this order. The two flag readers must come after the
        // pages because they match keys against keysA and keysB.
        loadFlags(data);
        loadPage3Flags(data);

        GeneralCache.loadSlot(0, data);
        GeneralCache.loadSlot(1, data);
        SlotTable.load(data);

        dirty = true;

        // The catalog is pushed only while the scene is 32 and MilitaryScreen is in state 6;
        // otherwise the collected arrays are simply dropped.
        if (shouldRequestCatalog) {
            if (SceneManager.getScene() == 32
                    && MilitaryScreen.screenState == 6) {
                MilitaryScreen.updateCatalogPage(actionPhases, actionTypes);
            }
        }
    }

    public static void setLoaded(boolean loaded) {
        ScriptData.loaded = loaded;
    }

    public static short[] getRecord(int i) {
        return recordTable[i];
    }

    /**
     * Returns the first page-1 entry whose key row contains key, or -1. pairRows and keyRows have
     * the same length, since loadPage1 sizes both from one count.
     */
    public static int findIndexOfKeyRow(long key) {
        for (int i = 0; i < pairRows.length; i++) {
            for (int j = 0; j < keyRows[i].length; j++) {
                if (keyRows[i][j] == key) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Searches one entry's key row and returns the paired value byte widened to int, or -1 when
     * the key is absent, so a stored value of -1 reads the same as a miss.
     */
    public static int getValueByKey(int row, long key) {
        for (int i = 0; i < keyRows[row].length; i++) {
            if (keyRows[row][i] == key) {
                return (int) valueRows[row][i];
            }
        }
        return -1;
    }

    public static short[] getShorts(int page, int rowIndex) {
        // page is 1-based. A missing page or an out-of-range row gives a fresh empty array, while
        // a hit returns the stored row itself, so writes to it persist.
        page--;
        if (shortTables == null || shortTables[page] == null) {
            return new short[0];
        }
        if (rowIndex < 0 || rowIndex >= shortTables[page].length) {
            return new short[0];
        }
        return shortTables[page][rowIndex];
    }

    public static short[][] getShortTable(int i) {
        // page is 1-based here as well. The result is null when that page was not part of the last
        // load.
        i--;
        if (shortTables == null || shortTables[i] == null) {
            return null;
        }
        return shortTables[i];
    }

    /**
     * 清除第一个已到期的计时.
     */
    public static void expireTimers() {
        // At most one deadline and one timeout are cleared per call, because each scan stops at
        // the first nonzero entry whose time has passed. A cleared entry holds 0, which the
        // remaining-time getters then report as 0.
        long l1 = SceneManager.getTimeMillis();

        if (deadlines != null) {
            for (int i = 0; i < deadlines.length; i++) {
                if (deadlines[i] != 0L && l1 >= deadlines[i]) {
                    deadlines[i] = 0;
                    break;
                }

            }

        }
        if (timeouts != null) {
            for (int i = 0; i < timeouts.length; i++) {
                if (timeouts[i] != 0L && l1 >= timeouts[i]) {
                    timeouts[i] = 0;
                    break;
                }
            }
        }
    }

    public static void loadFlags(String data) {
        // One zero status per page-1 key, so this must run after loadPage1 within the same load.
        // Keys not present in keysA are read and skipped.
        states = new byte[ScriptData.keysA == null ? 0 : ScriptData.keysA.length];
        short len = DataStore.readShort(data);
        for (int i = 0; i < len; i++) {
            long key = DataStore.readLong(data);
            byte flag = DataStore.readByte(data);
            int index = findIndexByKey(key);
            if (index >= 0) {
                states[index] = flag;
            }
        }
    }

    /**
     * Returns the pair row of the first page-1 entry whose key row holds l, or a new array {0, 0}
     * when none does.
     */
    public static short[] getShortsByKey(long l) {
        for (int i = 0; i < pairRows.length; i++) {
            for (int j = 0; j < keyRows[i].length; j++) {
                if (keyRows[i][j] == l) {
                    return pairRows[i];
                }
            }
        }
        return new short[]{KEY_ZERO, KEY_ZERO};
    }

    public static boolean consumeDirty() {
        boolean result = dirty;
        dirty = false;
        return result;
    }

    /**
     * Combines the status byte and the deadline into a code from 0 to 4, the range of stateNames.
     * Status 2 gives 1 and status 1 gives 3. Otherwise, a passed deadline gives 4 for tier 6 and 1
     * for any other tier, while a pending deadline gives 2 for tier 6 and 0 otherwise. For
     * example, status 0, tier 6 and 5000 left give 2.
     */
    public static int getState(int i) {
        int state = 1;
        long remaining = deadlines[i] - SceneManager.getTimeMillis();
        if (states == null || i >= states.length || states[i] != 2) {
            if (states != null && i < states.length && states[i] == 1) {
                state = 3;
            } else if (remaining <= 0L) {
                if (tiers[i] == 6) {
                    state = 4;
                }
            } else {
                state = tiers[i] == 6 ? 2 : 0;
            }
        }
        return state;
    }

    public static int getTierByKey(int kind, long key) {
        int index = findIndexByKindAndKey(kind, key);
        return index >= 0 ? (int) tiers[index] : -1;
    }

    /**
     * Reads the page-1 entry list: a count, then for each entry a key and a byte-counted list of
     * key/value pairs. These are followed by a time, a kind, a name, two shorts, a packed byte, an
     * int offset and a long.
     */
    public static void loadPage1(String data) {
        short len = DataStore.readShort(data);
        keysA = new long[len];
        keyRows = new long[len][];
        valueRows = new byte[len][];
        pairRows = new short[len][2];
        tiers = new byte[len];
        times = new long[len];
        kinds = new byte[len];
        levels = new byte[len];
        names = new String[len];
        deadlines = new long[len];
        nums = new long[len];
        for (int i = 0; i < len; i++) {
            keysA[i] = DataStore.readLong(data);
            byte count = DataStore.readByte(data);
            keyRows[i] = new long[count];
            valueRows[i] = new byte[count];
            for (int j = 0; j < count; j++) {
                keyRows[i][j] = DataStore.readLong(data);
                valueRows[i][j] = DataStore.readByte(data);
            }
            times[i] = DataStore.readLong(data);
            kinds[i] = DataStore.readByte(data);
            names[i] = DataStore.readUTF(data);
            pairRows[i][0] = DataStore.readShort(data);
            pairRows[i][1] = DataStore.readShort(data);
            //高4位与低4位分别存放两个值
            byte packed = DataStore.readByte(data);
            // The high nibble is the tier and the low nibble the level, so 0x6A gives tier 6 and
            // level 10. Masking after the shift keeps the tier within 0 to 15 even when the byte
            // is negative.
            tiers[i] = (byte) (packed >>> 4 & 0xf);
            levels[i] = (byte) (packed & 0xf);
            // Offsets become absolute deadlines against the current clock, so getRemaining and
            // getState can later subtract the clock again.
            deadlines[i] = SceneManager.getTimeMillis() + DataStore.readInt(data);
            nums[i] = DataStore.readLong(data);
        }
    }

    /**
     * Returns the kind of the first page-1 entry whose key row holds key, or -1.
     */
    public static int getKindByKey(long key) {
        for (int i = 0; i < kinds.length; i++) {
            for (int j = 0; j < keyRows[i].length; j++) {
                if (keyRows[i][j] == key) {
                    return kinds[i];
                }
            }
        }
        return -1;
    }

    public static String getStateName(int i) {
        return stateNames[i];
    }

    /**
     * Replaces every page-2 array with freshly read entries and compares the new ids against the
     * previous list.
     */
    public static void loadPage2(String data) {
        boolean hasNew = false;
        short len = DataStore.readShort(data);
        int oldLength;
        long[] oldIds;
        if (ids != null) {
            oldLength = ids.length;
            oldIds = new long[oldLength];
            for (int i = 0; i < oldLength; i++) {
                oldIds[i] = ids[i];
            }
        } else {
            oldIds = null;
            // An oldLength of -1 marks a first load with no earlier list to compare against.
            oldLength = -1;
        }
        ids = new long[len];
        labels = new String[len];
        types = new byte[len];
        descriptions = new String[len];
        longsS = new long[len];
        timeouts = new long[len];
        extras = new long[len];
        for (int i = 0; i < len; i++) {
            ids[i] = DataStore.readLong(data);
            labels[i] = DataStore.readUTF(data);
            types[i] = DataStore.readByte(data);
            descriptions[i] = DataStore.readUTF(data);
            longsS[i] = DataStore.readLong(data);
            timeouts[i] = SceneManager.getTimeMillis() + DataStore.readInt(data);
            extras[i] = DataStore.readLong(data);
        }
        // An open form 2 is refreshed only when an earlier list existed and the entry count
        // changed; a change of ids at the same count does not trigger it.
        if (FormController.getForm(2) != null && oldLength != -1 && oldLength != len) {
            FormController.refreshForm(2);
        }
        //检查是否出现了新的编号
        if (oldIds != null) {
            // hasNew is set as soon as any new id is missing from the old list. Removals alone
            // never set it.
            for (int i = 0; i < ids.length; i++) {
                boolean found = false;
                for (int j = 0; j < oldIds.length; j++) {
                    if (ids[i] == oldIds[j]) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    hasNew = true;
                    break;
                }
            }
        } else if (ids != null && ids.length > 0) {
            // On a first non-empty load every id counts as new, and on the j2me platform a sound
            // is played as well.
            if (GameConfig.getOs().equals("j2me")) {
                MusicPlayer.playChannel(1, 1, "choose.mav", 1);
            }
            hasNew = true;
        }
        if (hasNew) {
            // This only ever sets loaded to true; it is cleared through reset.
            setLoaded(hasNew);
        }
    }

    public static short[][] getRecordTable() {
        return recordTable;
    }

    public static String getNameByKey(long key) {
        for (int i = 0; i < names.length; i++) {
            for (int j = 0; j < keyRows[i].length; j++) {
                if (keyRows[i][j] == key) {
                    return names[i];
                }
            }
        }
        return "";
    }

    /**
     * Reads the page-3 entry list: a key, a byte-counted key list, a long, a byte, a title, two
     * shorts and a long for each entry.
     */
    public static void loadPage3(String data) {
        short len = DataStore.readShort(data);
        keysB = new long[len];
        keyLists = new long[len][];
        pairTable = new short[len][2];
        bytesX = new byte[len];
        longsY = new long[len];
        titles = new String[len];
        elapsedTimes = new long[len];
        for (int i = 0; i < len; i++) {
            keysB[i] = DataStore.readLong(data);
            byte count = DataStore.readByte(data);
            keyLists[i] = new long[count];
            for (int j = 0; j < count; j++) {
                keyLists[i][j] = DataStore.readLong(data);
            }
            longsY[i] = DataStore.readLong(data);
            bytesX[i] = DataStore.readByte(data);
            titles[i] = DataStore.readUTF(data);
            pairTable[i][0] = DataStore.readShort(data);
            pairTable[i][1] = DataStore.readShort(data);
            // Stores the current time minus the read value, fixing that value against the clock at
            // load time.
            elapsedTimes[i] = SceneManager.getTimeMillis() - DataStore.readLong(data);
        }
    }

    public static long[] getKeys() {
        return keysA;
    }

    public static long[] getKeyRow(int i) {
        return keyRows[i];
    }

    public static int getLabelCount() {
        return labels == null ? 0 : labels.length;
    }

    public static int indexOfId(long id) {
        // Linear scan of the page-2 ids. Unlike getId, this expects ids to be loaded already.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static void loadPage3Flags(String data) {
        // One zero flag per page-3 key, then key/flag pairs are applied as in loadFlags. When
        // keysB is null, no key matches, so flags is never written.
        if (keysB != null) {
            flags = new byte[keysB.length];
        }
        short len = DataStore.readShort(data);
        for (int i = 0; i < len; i++) {
            long key = DataStore.readLong(data);
            byte flag = DataStore.readByte(data);
            int index = findIndexByKeyB(key);
            if (index >= 0) {
                flags[index] = flag;
            }
        }
    }

    public static short[] getPairRow(int i) {
        return pairRows[i];
    }

    public static int getTier(int i) {
        return tiers[i];
    }

    public static int findIndexByKeyB(long key) {
        if (keysB != null) {
            for (int i = 0; i < keysB.length; i++) {
                if (keysB[i] == key) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public static boolean hasIds() {
        return ids != null && ids.length > 0;
    }

    public static int getKeysBCount() {
        return keysB == null ? 0 : keysB.length;
    }

    public static int findKeyListIndex(long key) {
        for (int i = 0; i < keyLists.length; i++) {
            for (int j = 0; j < keyLists[i].length; j++) {
                if (keyLists[i][j] == key) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static String getPhaseLabel(int i) {
        // Out-of-range indexes give an empty string instead of failing.
        return i >= 0 && i < phaseLabels.length ? phaseLabels[i] : "";
    }

    public static int getLevel(int i) {
        return levels[i];
    }

    public static String getTitleByKey(long key) {
        for (int i = 0; i < titles.length; i++) {
            for (int j = 0; j < keyLists[i].length; j++) {
                if (keyLists[i][j] == key) {
                    return titles[i];
                }
            }
        }
        return "";
    }

    public static long getTime(int i) {
        return times[i];
    }

    public static byte getKind(int i) {
        return kinds[i];
    }

    public static String getName(int i) {
        return names[i];
    }

    public static long getRemaining(int i) {
        // Never negative: a passed or cleared deadline reports 0.
        long remaining = deadlines[i] - SceneManager.getTimeMillis();
        return remaining >= 0L ? remaining : 0L;
    }

    public static long getNum(int i) {
        return nums[i];
    }

    public static long getId(int i) {
        return ids != null && i >= 0 && i < ids.length ? ids[i] : -1L;
    }

    public static String getLabel(int i) {
        return labels[i];
    }

    public static byte getType(int i) {
        return types[i];
    }

    public static String getTypeName(int i) {
        // Type 1 selects the first text; every other type selects the second.
        return types[i] == 1 ? TextLoader.getText(632, "di_掠夺", (String[][]) null)
                : TextLoader.getText(2088, "di_攻占", (String[][]) null);
    }

    public static String getDescription(int i) {
        return descriptions[i];
    }

    public static long getLongS(int i) {
        return longsS[i];
    }

    public static long getTimeoutRemaining(int i) {
        // Like getRemaining, this clamps at 0 once the timeout has passed or been cleared.
        long remaining = timeouts[i] - SceneManager.getTimeMillis();
        return remaining >= 0L ? remaining : 0L;
    }

    public static long getExtra(int i) {
        return extras[i];
    }

    public static long[] getKeyList(int i) {
        return keyLists[i];
    }

    public static long getKeyB(int i) {
        // The bounds check covers only the index, so keysB must already be loaded.
        return i >= 0 && i < keysB.length ? keysB[i] : -1L;
    }

    public static byte getByteX(int i) {
        return bytesX[i];
    }

    public static long getLongY(int i) {
        return longsY[i];
    }

    static {
        // Both lists are built once when the class initializes. phaseLabels has 15 entries, and
        // stateNames has 5, matching the codes 0 to 4 from getState.
        phaseLabels = new String[]{
                    TextLoader.getText(2214, "di_派遣", (String[][]) null),
                    TextLoader.getText(632, "di_掠夺", (String[][]) null),
                    TextLoader.getText(2196, "di_驻守", (String[][]) null),
                    TextLoader.getText(633, "di_阻击", (String[][]) null),
                    TextLoader.getText(2088, "di_攻占", (String[][]) null),
                    TextLoader.getText(2181, "di_消灭", (String[][]) null),
                    TextLoader.getText(167, "di_按钮返回", (String[][]) null),
                    TextLoader.getText(2215, "di_侦查", (String[][]) null),
                    TextLoader.getText(2216, "di_闯关", (String[][]) null),
                    TextLoader.getText(2217, "di_抢城", (String[][]) null),
                    TextLoader.getText(2218, "di_城主竞选", (String[][]) null),
                    TextLoader.getText(2219, "di_出征副本", (String[][]) null),
                    "竞技场",
                    "押镖", "寻宝"
                };
        stateNames = new String[]{
                TextLoader.getText(2220, "di_行军中", (String[][]) null),
                TextLoader.getText(2191, "di_战斗中", (String[][]) null),
                TextLoader.getText(2221, "di_返回途中", (String[][]) null),
                TextLoader.getText(2222, "di_等待中", (String[][]) null),
                TextLoader.getText(2223, "di_已返回", (String[][]) null),};
    }
}
