/*
 * Keeps unit entries in two rows of parallel arrays. Row 0 is replaced wholesale by loadPlayers;
 * row 1 is a fixed pool of 84 slots that loadEntries fills and updates, tagging each entry with a
 * key. Each accessor first calls locate, which stores the row and column of an id in the shared
 * fields curRow and curCol, then reads that slot. Many accessors go on through the entry's item
 * code into ItemTable and through the item's group id into ScriptTable. A loader must run before
 * any lookup, because locate reads the row arrays; reset clears every table.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptMath;
import scriptAPI.extAPI.TextWrapper;

public class UnitStats
{
    public static final short TYPE_ATTACK = 0;
    public static final short TYPE_HEALTH = 1;
    public static final short TYPE_DEFENSE = 2;
    public static final short TYPE_TROOPS = 3;
    public static final byte SLOT_FIRST = 0;
    public static final byte SLOT_SECOND = 1;
    /**
     * Indexed [row][column]. In row 1, -1 marks a free slot, and ids[0] and ids[1] each stay null
     * until their loader runs.
     */
    static long[][] ids;
    /**
     * The item code of each entry, used as the id passed to ItemTable lookups.
     */
    static short[][] itemCodes;
    /**
     * Per-entry bytes: index 0 is read as the level and index 1 as the multiplier applied to the
     * point-list value. Methods that read index 1 need at least two bytes.
     */
    static byte[][][] levelParams;
    static short[][] baseValues;
    /**
     * Two bytes per entry; getFlag reads index 1 when its condition is true and index 0 otherwise.
     */
    static byte[][][] flags;
    /**
     * Two values per entry, returned by getRangeMin (index 0) and getRangeMax (index 1).
     */
    static int[][][] ranges;
    static short[][] extras;
    /**
     * Parallel to ids[1] only: holds the key passed to loadEntries, or -1 for a free slot.
     */
    static long[] keys;
    static String[][] texts;
    /**
     * The result of the last locate call, both -1 when the id was not found. These fields are
     * shared by all accessors, so each reads them straight after its own locate.
     */
    static int curRow;
    static int curCol;
    public static final String[] typeNames;
    public static final String[] rankNames;
    public static String defaultText;
    
    static {
        // typeNames and rankNames hold four names each, read once when the class initializes.
        // getTypeName, getTypeLabel and getRankName index into them by position.
        typeNames = new String[] { TextLoader.getText(2089, "di_攻击", (String[][])null), TextLoader.getText(2224, "di_生命", (String[][])null), TextLoader.getText(2083, "di_防御", (String[][])null), TextLoader.getText(2225, "di_统兵", (String[][])null) };
        rankNames = new String[] { TextLoader.getText(1214, "di_普通", (String[][])null), TextLoader.getText(1215, "di_良好", (String[][])null), TextLoader.getText(1216, "di_优秀", (String[][])null), TextLoader.getText(1217, "di_卓越", (String[][])null) };
        UnitStats.defaultText = "";
    }
    
    /**
     * Returns the point-list value at the entry's level, clamped into 0..length-1. For example,
     * level 6 against a list of four values returns the last one. The entry's group must have a
     * point list, and an unknown id gives -1.
     */
    public static int getLevelStat(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final short itemCode = UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol];
            final int groupId = ItemTable.getGroupId(itemCode);
            final short[] pointList = ScriptTable.getPointList(groupId);
            int level = UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][0];
            if (level < 0) {
                level = 0;
            }
            return pointList[(level >= pointList.length) ? (pointList.length - 1) : level];
        }
        return -1;
    }
    
    /**
     * Computes pointList[level] × levelParams[1] + the item's offset, with the level clamped into
     * the list. For example, level 2 with the list {10,20,30,40}, multiplier 3 and offset 5 gives
     * 30 × 3 + 5 = 95, and level 9 would use 40. An unknown id gives 0.
     */
    public static int getTotalStat(final long id) {
        final int ret = 0;
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int itemCode = UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol];
            final int groupId = ItemTable.getGroupId(itemCode);
            final int offset = ItemTable.getOffset(itemCode);
            final short[] pointList = ScriptTable.getPointList(groupId);
            int ret2 = UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][0];
            if (ret2 < 0) {
                ret2 = 0;
            }
            // The level is clamped only when a point list exists; a missing list falls back to
            // the offset below.
            if (pointList != null && ret2 >= pointList.length) {
                ret2 = pointList.length - 1;
            }
            if (pointList != null) {
                return ScriptTable.getPointList(groupId)[ret2] * UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][1] + offset;
            }
            return offset;
        }
        return ret;
    }
    
    public static int getBaseValue(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            return UnitStats.baseValues[UnitStats.curRow][UnitStats.curCol];
        }
        return 0;
    }
    
    public static int getRangeMin(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            return UnitStats.ranges[UnitStats.curRow][UnitStats.curCol][0];
        }
        return 0;
    }
    
    public static int getRangeMax(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            return UnitStats.ranges[UnitStats.curRow][UnitStats.curCol][1];
        }
        return 0;
    }
    
    public static int getExtra(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            return UnitStats.extras[UnitStats.curRow][UnitStats.curCol];
        }
        return 0;
    }
    
    /**
     * Returns 0 or 1 for the row holding the id, or -1 when it is absent.
     */
    public static int getRowIndex(final long id) {
        locate(id);
        return UnitStats.curRow;
    }
    
    /**
     * Only row 1 has keys, so a row-0 id or an unknown id gives -1.
     */
    public static long getKey(final long id) {
        locate(id);
        if (UnitStats.curRow == 1) {
            return UnitStats.keys[UnitStats.curCol];
        }
        return -1L;
    }
    
    /**
     * The difference of the two totals: negative when id1's total is lower and zero when they are
     * equal. An unknown id counts as 0.
     */
    public static int compareStat(final long id1, final long id2) {
        return getTotalStat(id1) - getTotalStat(id2);
    }
    
    /**
     * Reads the second flag byte when cond is true and the first otherwise; an unknown id gives 0.
     */
    public static int getFlag(final long id, final boolean cond) {
        int idx = 0;
        locate(id);
        int ret = 0;
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            if (cond) {
                idx = 1;
            }
            ret = UnitStats.flags[UnitStats.curRow][UnitStats.curCol][idx];
        }
        return ret;
    }
    
    public static String getTypeName(final int typeIdx) {
        // typeOrder remaps the argument before it indexes typeNames: 0 reads typeNames[1], 1 reads
        // [2], 2 reads [0] and 3 reads [3]. Any other argument throws
        // ArrayIndexOutOfBoundsException.
        final byte[] typeOrder = { 1, 2, 0, 3 };
        return UnitStats.typeNames[typeOrder[typeIdx]];
    }
    
    public static String getDescription(final short id) {
        // Formats only the item's offset as text for its group, with no level contribution. The
        // argument is an item id, not an entry id.
        return ScriptTable.getAltText(ItemTable.getGroupId(id), ItemTable.getOffset(id));
    }
    
    /**
     * Allocates only the outer two-row arrays, and only when none exist, so a repeat call keeps
     * any loaded rows. keys is created separately, by loadEntries.
     */
    static void initTables() {
        if (UnitStats.ids == null) {
            UnitStats.ids = new long[2][];
            UnitStats.itemCodes = new short[2][];
            UnitStats.levelParams = new byte[2][][];
            UnitStats.baseValues = new short[2][];
            UnitStats.ranges = new int[2][][];
            UnitStats.flags = new byte[2][][];
            UnitStats.extras = new short[2][];
            UnitStats.texts = new String[2][];
        }
    }
    
    /**
     * Clears only the first row-1 slot holding id, setting it back to -1 so loadEntries can reuse
     * it; row 0 is untouched. The tables must already exist.
     */
    public static void removeEntry(final long id) {
        if (UnitStats.ids[1] != null) {
            for (int i = 0; i < UnitStats.ids[1].length; ++i) {
                if (UnitStats.ids[1][i] == id) {
                    UnitStats.ids[1][i] = -1L;
                    UnitStats.itemCodes[1][i] = 0;
                    UnitStats.levelParams[1][i] = null;
                    UnitStats.baseValues[1][i] = 0;
                    UnitStats.ranges[1][i] = null;
                    UnitStats.flags[1][i] = null;
                    UnitStats.extras[1][i] = 0;
                    UnitStats.keys[i] = -1L;
                    UnitStats.texts[1][i] = null;
                    break;
                }
            }
        }
    }
    
    /**
     * Only replaces the text of an existing entry; an unknown id changes nothing.
     */
    public static void setText(final long id, final String text) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            UnitStats.texts[UnitStats.curRow][UnitStats.curCol] = text;
        }
    }
    
    public static void loadItems(final String file) {
        ItemTable.load(file);
    }
    
    /**
     * On first use, creates row 1 as 84 slots marked free, then reads a byte count of records.
     * Every stored record is tagged with key, so removeByKey can later drop the whole batch.
     */
    public static void loadEntries(final String file, final long key) {
        if (UnitStats.ids == null) {
            initTables();
        }
        if (UnitStats.ids[1] == null) {
            UnitStats.ids[1] = new long[84];
            UnitStats.itemCodes[1] = new short[84];
            UnitStats.levelParams[1] = new byte[84][];
            UnitStats.baseValues[1] = new short[84];
            UnitStats.ranges[1] = new int[84][];
            UnitStats.flags[1] = new byte[84][];
            UnitStats.extras[1] = new short[84];
            for (int i = 0; i < UnitStats.ids[1].length; ++i) {
                UnitStats.ids[1][i] = -1L;
            }
            UnitStats.keys = new long[84];
            for (int i = 0; i < UnitStats.keys.length; ++i) {
                UnitStats.keys[i] = -1L;
            }
            UnitStats.texts[1] = new String[84];
        }
        final byte count = DataStore.readByte(file);
        for (int c = 0; c < count; ++c) {
            final long id = DataStore.readLong(file);
            // A record whose id is -1 carries no further fields, so nothing more is read for it.
            if (id != -1L) {
                final short itemCode = DataStore.readShort(file);
                final byte paramCount = DataStore.readByte(file);
                final byte[] levels = new byte[paramCount];
                for (int l = 0; l < paramCount; ++l) {
                    levels[l] = DataStore.readByte(file);
                }
                // These reads must stay in file order: item code, parameter count and bytes, base
                // value, two flag bytes, extra, then range minimum and maximum, and finally the
                // text.
                final short baseVal = DataStore.readShort(file);
                final byte[] flags = { DataStore.readByte(file), DataStore.readByte(file) };
                final short extra1 = DataStore.readShort(file);
                final int[] range = { DataStore.readShort(file), DataStore.readShort(file) };
                final String text = DataStore.readUTF(file);
                // An id already present in row 1 is overwritten in place, which keeps one slot per
                // id. Otherwise the record goes into the first free slot.
                boolean found = false;
                for (int j = 0; j < UnitStats.ids[1].length; ++j) {
                    if (UnitStats.ids[1][j] == id) {
                        UnitStats.ids[1][j] = id;
                        UnitStats.itemCodes[1][j] = itemCode;
                        UnitStats.levelParams[1][j] = levels;
                        UnitStats.baseValues[1][j] = baseVal;
                        UnitStats.flags[1][j] = flags;
                        UnitStats.ranges[1][j] = range;
                        UnitStats.extras[1][j] = extra1;
                        UnitStats.keys[j] = key;
                        UnitStats.texts[1][j] = text;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    continue;
                }
                // When all 84 slots are taken, the record has still been read in full, so the
                // stream stays aligned, but the record is not stored.
                for (int j = 0; j < UnitStats.ids[1].length; ++j) {
                    if (UnitStats.ids[1][j] == -1L) {
                        UnitStats.ids[1][j] = id;
                        UnitStats.itemCodes[1][j] = itemCode;
                        UnitStats.levelParams[1][j] = levels;
                        UnitStats.baseValues[1][j] = baseVal;
                        UnitStats.flags[1][j] = flags;
                        UnitStats.ranges[1][j] = range;
                        UnitStats.extras[1][j] = extra1;
                        UnitStats.keys[j] = key;
                        UnitStats.texts[1][j] = text;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Bit 0x1 of searchFlags collects row-0 ids, and bit 0x2 collects row-1 ids, whose item group
     * equals type; row-0 matches come first. count keeps its row-0 total, so the second array has
     * room for both. For example, flags 3 with two row-0 matches and one row-1 match give three
     * ids. When neither row is selected, the result is empty, never null.
     */
    public static long[] getIds(final int searchFlags, final int type) {
        long[] ids = null;
        int count = 0;
        if (UnitStats.ids[0] != null && (searchFlags & 0x1) == 0x1) {
            for (int i = 0; i < UnitStats.ids[0].length; ++i) {
                if (ItemTable.getGroupId(UnitStats.itemCodes[0][i]) == type) {
                    ++count;
                }
            }
            ids = new long[count];
            int idx = 0;
            for (int j = 0; j < UnitStats.ids[0].length; ++j) {
                if (ItemTable.getGroupId(UnitStats.itemCodes[0][j]) == type) {
                    ids[idx] = UnitStats.ids[0][j];
                    ++idx;
                }
            }
        }
        if (UnitStats.ids[1] != null && (searchFlags & 0x2) == 0x2) {
            for (int j = 0; j < UnitStats.ids[1].length; ++j) {
                // Negative row-1 ids are skipped as free slots.
                if (UnitStats.ids[1][j] >= 0L && ItemTable.getGroupId(UnitStats.itemCodes[1][j]) == type) {
                    ++count;
                }
            }
            if (ids == null) {
                ids = new long[0];
            }
            final long[] sNew = new long[count];
            // Copies the row-0 results to the front before the row-1 matches are appended.
            for (int j = 0; j < ids.length; ++j) {
                sNew[j] = ids[j];
            }
            int idx = 0;
            for (int k = 0; k < UnitStats.ids[1].length; ++k) {
                if (UnitStats.ids[1][k] >= 0L && ItemTable.getGroupId(UnitStats.itemCodes[1][k]) == type) {
                    sNew[ids.length + idx] = UnitStats.ids[1][k];
                    ++idx;
                }
            }
            ids = sNew;
        }
        if (ids == null) {
            ids = new long[0];
        }
        return ids;
    }
    
    public static String getItemName(final int id) {
        return ItemTable.getName(id);
    }
    
    public static void reset() {
        // After this, a loader must run again before any lookup, because locate reads the row
        // arrays directly.
        UnitStats.ids = null;
        UnitStats.itemCodes = null;
        UnitStats.levelParams = null;
        UnitStats.baseValues = null;
        UnitStats.flags = null;
        UnitStats.ranges = null;
        UnitStats.extras = null;
        UnitStats.keys = null;
        UnitStats.texts = null;
    }
    
    public static void removeByKey(final long key) {
        // Clears every row-1 slot tagged with key, not only the first, freeing those slots for
        // reuse. Missing tables are ignored.
        if (UnitStats.ids != null && UnitStats.ids[1] != null) {
            for (int i = 0; i < UnitStats.ids[1].length; ++i) {
                if (UnitStats.keys[i] == key) {
                    UnitStats.ids[1][i] = -1L;
                    UnitStats.itemCodes[1][i] = 0;
                    UnitStats.levelParams[1][i] = null;
                    UnitStats.baseValues[1][i] = 0;
                    UnitStats.ranges[1][i] = null;
                    UnitStats.flags[1][i] = null;
                    UnitStats.extras[1][i] = 0;
                    UnitStats.keys[i] = -1L;
                    UnitStats.texts[1][i] = null;
                }
            }
        }
    }
    
    public static void loadLevels(final String file) {
        ScriptTable.loadTable(file);
    }
    
    // Sets curRow/curCol to the entry with the given id, or both to -1 if there is none.
    static void locate(final long id) {
        UnitStats.curRow = -1;
        UnitStats.curCol = -1;
        boolean found = false;
        // Row 0 is searched before row 1, so an id present in both rows resolves to row 0.
        for (int i = 0; i < 2; ++i) {
            final long[] rows = UnitStats.ids[i];
            if (rows != null) {
                for (int j = 0; j < rows.length; ++j) {
                    // Because -1 marks a free slot, searching for -1 never matches.
                    if (rows[j] != -1L && rows[j] == id) {
                        UnitStats.curRow = i;
                        UnitStats.curCol = j;
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
        }
    }
    
    public static void loadTemplates(final String file) {
        TemplateTable.load(file);
    }
    
    /**
     * Returns the row-0 array itself, so a caller that writes into it changes the stored ids.
     */
    public static long[] getPlayerIds() {
        if (UnitStats.ids != null && UnitStats.ids[0] != null) {
            return UnitStats.ids[0];
        }
        return new long[0];
    }
    
    public static void loadStrings(final String file) {
        ScriptTable.loadAltFrames(file);
    }
    
    /**
     * Counts the non-negative row-1 ids first to size the result, then copies them in slot order.
     */
    public static long[] getActiveIds() {
        long[] ans;
        if (UnitStats.ids != null && UnitStats.ids[1] != null) {
            int count = 0;
            for (int i = 0; i < UnitStats.ids[1].length; ++i) {
                if (UnitStats.ids[1][i] >= 0L) {
                    ++count;
                }
            }
            ans = new long[count];
            int idx = 0;
            for (int j = 0; j < UnitStats.ids[1].length; ++j) {
                if (UnitStats.ids[1][j] >= 0L) {
                    ans[idx] = UnitStats.ids[1][j];
                    ++idx;
                }
            }
        }
        else {
            ans = new long[0];
        }
        return ans;
    }
    
    /**
     * Returns the stored level unclamped, so the value can be negative or beyond the end of any
     * list.
     */
    public static int getLevel(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            return UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][0];
        }
        return 0;
    }
    
    public static int getPlayerCount() {
        if (UnitStats.ids != null && UnitStats.ids[0] != null) {
            return UnitStats.ids[0].length;
        }
        return 0;
    }
    
    /**
     * Clamps the level into 0..3 to pick a rank name: level -2 gives the first name and level 7
     * the last.
     */
    public static String getRankName(final long id) {
        int level = getLevel(id);
        if (level < 0) {
            level = 0;
        }
        final int idx = (level >= UnitStats.rankNames.length) ? (UnitStats.rankNames.length - 1) : level;
        return UnitStats.rankNames[idx];
    }
    
    /**
     * Replaces row 0 with count fresh records, read in the same field order as loadEntries, and
     * keeps row 1. Any row-1 entry with the same id as a loaded record is removed, so each id
     * lives in only one row.
     */
    public static void loadPlayers(final String file) {
        initTables();
        final short count = DataStore.readShort(file);
        UnitStats.ids[0] = new long[count];
        UnitStats.itemCodes[0] = new short[count];
        UnitStats.levelParams[0] = new byte[count][];
        UnitStats.baseValues[0] = new short[count];
        // Each record carries exactly two flag bytes and two range values, so these are allocated
        // with two slots apiece.
        UnitStats.flags[0] = new byte[count][2];
        UnitStats.ranges[0] = new int[count][2];
        UnitStats.extras[0] = new short[count];
        UnitStats.texts[0] = new String[count];
        for (int i = 0; i < count; ++i) {
            final long id = DataStore.readLong(file);
            UnitStats.ids[0][i] = id;
            UnitStats.itemCodes[0][i] = DataStore.readShort(file);
            final byte paramCount = DataStore.readByte(file);
            UnitStats.levelParams[0][i] = new byte[paramCount];
            for (int j = 0; j < paramCount; ++j) {
                UnitStats.levelParams[0][i][j] = DataStore.readByte(file);
            }
            UnitStats.baseValues[0][i] = DataStore.readShort(file);
            UnitStats.flags[0][i][0] = DataStore.readByte(file);
            UnitStats.flags[0][i][1] = DataStore.readByte(file);
            UnitStats.extras[0][i] = DataStore.readShort(file);
            UnitStats.ranges[0][i][0] = DataStore.readShort(file);
            UnitStats.ranges[0][i][1] = DataStore.readShort(file);
            UnitStats.texts[0][i] = DataStore.readUTF(file);
            if (UnitStats.ids[1] != null) {
                final int idx = ScriptMath.indexOfLong(id, UnitStats.ids[1]);
                if (idx >= 0) {
                    removeEntry(id);
                }
            }
        }
    }
    
    /**
     * Returns ScriptTable's array itself, not a copy.
     */
    public static short[][][] getLevelTableArray() {
        return ScriptTable.altFrames;
    }
    
    public static int getParam(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            return UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][1];
        }
        return 0;
    }
    
    /**
     * Returns the limit value of the entry's item, or -1 when the entry or its item is missing.
     */
    public static int getItemCode(final long id) {
        int ans = -1;
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int idx = ItemTable.indexOf(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            if (idx >= 0) {
                ans = ItemTable.limits[idx];
            }
        }
        return ans;
    }
    
    public static int getHeroIdByKey(final long id) {
        // Treats the argument as an item id, cast to int, and returns that item's limit, or -1.
        final int idx = ItemTable.indexOf((int)id);
        int ans = -1;
        if (idx >= 0) {
            ans = ItemTable.limits[idx];
        }
        return ans;
    }
    
    public static boolean isSpecial(final long id) {
        // The methods from here to getIcon follow one path: locate the entry, find its item with
        // ItemTable.indexOf, and return a single item field, or a default when either lookup
        // fails.
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int idx = ItemTable.indexOf(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            if (idx >= 0) {
                return ItemTable.flags[idx];
            }
        }
        return false;
    }
    
    public static int getCost(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int idx = ItemTable.indexOf(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            if (idx >= 0) {
                return ItemTable.tiers[idx];
            }
        }
        return 0;
    }
    
    public static int getCostById(final long id) {
        // The argument is an item id, cast to int, not an entry id.
        final int idx = ItemTable.indexOf((int)id);
        int ans = 0;
        if (idx >= 0) {
            ans = ItemTable.tiers[idx];
        }
        return ans;
    }
    
    public static int getPower(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int idx = ItemTable.indexOf(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            if (idx >= 0) {
                return ItemTable.offsets[idx];
            }
        }
        return 0;
    }
    
    public static String getName(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int idx = ItemTable.indexOf(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            if (idx >= 0) {
                return ItemTable.names[idx];
            }
        }
        return "";
    }
    
    public static String getNameById(final long id) {
        final int idx = ItemTable.indexOf((int)id);
        String ans = "";
        if (idx >= 0) {
            ans = ItemTable.names[idx];
        }
        return ans;
    }
    
    public static int getGroup(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int idx = ItemTable.indexOf(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            if (idx >= 0) {
                return ItemTable.groupIds[idx];
            }
        }
        return 0;
    }
    
    public static String getIcon(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int idx = ItemTable.indexOf(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            if (idx >= 0) {
                return ItemTable.groupNames[idx];
            }
        }
        return "";
    }
    
    public static String getDetail(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int ins = UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol];
            return ScriptTable.getName(ItemTable.getGroupId(ins));
        }
        return "";
    }
    
    public static String getTypeLabel(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int groupId = ItemTable.getGroupId(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            // The item's group id indexes typeNames directly, so it must lie between 0 and 3.
            return UnitStats.typeNames[groupId];
        }
        return "";
    }
    
    public static String getStatText(final long id) {
        // Computes the same total as getTotalStat, then turns it into text for the entry's group
        // through ScriptTable.getAltText.
        locate(id);
        String ans;
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int groupId = ItemTable.getGroupId(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            final short[] pointList = ScriptTable.getPointList(groupId);
            int level = UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][0];
            int lvl = (level >= 0) ? level : 0;
            if (pointList != null && lvl >= pointList.length) {
                lvl = pointList.length - 1;
            }
            final int offset = ItemTable.getOffset(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            // As in getTotalStat, a missing point list falls back to the offset.
            final int total = (pointList != null ? pointList[lvl] * UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][1] : 0) + offset;
            ans = ScriptTable.getAltText(groupId, total);
        }
        else {
            ans = "";
        }
        return ans;
    }
    
    public static String getText(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final String ret = UnitStats.texts[UnitStats.curRow][UnitStats.curCol];
            if (ret != null) {
                return ret;
            }
        }
        return "";
    }
    
    public static String getFormattedText(final long id) {
        // Splits the text into lines on "\n" and splits each line on "<#>", keeping the second
        // piece when there is one and the whole line otherwise. The lines are then rejoined with
        // "\n", so "a<#>b\nc" becomes "b\nc". A null text gives "".
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            String ret = UnitStats.texts[UnitStats.curRow][UnitStats.curCol];
            if (ret != null) {
                final String[] splitNews = TextWrapper.splitText(ret, "\n");
                final int newsCount = splitNews.length;
                if (newsCount > 0) {
                    ret = "";
                    for (int i = 0; i < newsCount; ++i) {
                        final String[] splitNew = TextWrapper.splitText(splitNews[i], "<#>");
                        ret += ((splitNew.length > 1) ? splitNew[1] : splitNew[0]);
                        if (i < newsCount - 1) {
                            ret += "\n";
                        }
                    }
                }
                return ret;
            }
        }
        return "";
    }
    
    public static int getBaseOffset(final long id) {
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            return ItemTable.getOffset(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
        }
        return 0;
    }
    
    public static int getScaledValue(final long id) {
        // Computes getTotalStat's product without the offset; the entry's group must have a point
        // list. An unknown id gives 0.
        int ans = 0;
        locate(id);
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int groupId = ItemTable.getGroupId(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            final short[] pointList = ScriptTable.getPointList(groupId);
            int level = UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][0];
            if (level < 0) {
                level = 0;
            }
            if (level >= pointList.length) {
                level = pointList.length - 1;
            }
            ans = pointList[level] * UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][1];
        }
        return ans;
    }
    
    public static short[] getLevelValues(final long id) {
        // Passes the entry's group and level to ScriptTable.getScaledPoint with a count of
        // multiplier + 1, so multiplier 2 requests 3 values. An unknown id gives null.
        locate(id);
        short[] ans;
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int groupId = ItemTable.getGroupId(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            final short param = UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][1];
            ans = ScriptTable.getScaledPoint(groupId, UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][0], param + 1);
        }
        else {
            ans = null;
        }
        return ans;
    }
    
    public static short[] getLevelValuesAlt(final long id) {
        // Sends the same arguments as getLevelValues, but to ScriptTable.getAltPoint.
        locate(id);
        short[] ans;
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int groupId = ItemTable.getGroupId(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            final short param = UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][1];
            ans = ScriptTable.getAltPoint(groupId, UnitStats.levelParams[UnitStats.curRow][UnitStats.curCol][0], param + 1);
        }
        else {
            ans = null;
        }
        return ans;
    }
    
    public static String getQualityName(final long id) {
        // Builds its own four-name array on every call and indexes it by the item's group id, so
        // the group must lie between 0 and 3.
        locate(id);
        String ans;
        if (UnitStats.curRow != -1 && UnitStats.curCol != -1) {
            final int groupId = ItemTable.getGroupId(UnitStats.itemCodes[UnitStats.curRow][UnitStats.curCol]);
            final String[] names = { TextLoader.getText(2089, "di_攻击", (String[][])null), TextLoader.getText(2224, "di_生命", (String[][])null), TextLoader.getText(2226, "di_护甲", (String[][])null), TextLoader.getText(1223, "di_统帅", (String[][])null) };
            ans = names[groupId];
        }
        else {
            ans = "";
        }
        return ans;
    }
}
