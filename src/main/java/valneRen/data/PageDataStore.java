/*
 * Keeps per-entry records in parallel static arrays: an entry's position in ids is the row in
 * every per-entry array, and slot arrays add a column from 0 to buildMax - 1. loadAll fills them
 * from a DataStore stream through initArrays, loadEntry (which calls loadEntryTables) and
 * loadSlots. loadEffects, loadStates, loadRewardRecords and loadEntryFromStream patch them from
 * later streams. tickTimers advances slot timers against SceneManager time, queues freed slots for
 * takePendingSlots and refreshes changed entries in BattleView. The (id, level) and (entryId, key)
 * getters read PageTemplates and ConfigTable instead, and clearAll nulls the arrays until the next
 * load.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.game.BattleView;
import valneRen.net.PacketBuffer;

/**
 * All state is static and shared, so every caller sees the same rows. Most accessors index
 * straight into the arrays with no bounds or null checks, so they need a prior initArrays or
 * loadAll and a row that has been loaded.
 */
public class PageDataStore {
    /**
     * Absolute end times for the third list read by loadEntryTables: stream offsets plus the load
     * time. getTimeLeftC2 and getLevel read them.
     */
    private static long[][] extraEndTimes;
    private static byte[][] effectIds;
    private static int[][] effectValues;
    private static byte[][] secondaryIds;
    private static int[][] secondaryValues;
    /**
     * Per-slot state byte: -1 marks an empty slot, set by loadSlots and again when tickTimers
     * frees a slot. Several counters treat the value 3 specially.
     */
    private static byte[][] stateFlags;
    private static byte[][] repeatCounts;
    private static int[][] durations;
    private static int[][] pendingDeltas;
    /**
     * The magnitude is the time of the slot's last tick, and the sign picks the timer branch in
     * tickTimers and the kind in getStateKind. Zero means the timer has finished or was never
     * started.
     */
    private static long[][] lastTickTimes;
    private static byte[][] slotTypes;
    private static byte[][] slotKinds;
    /**
     * Per-slot entry ids, -1 for an empty slot. The PageStore record getters and
     * countActiveRewards link a slot to its PageStore record through this id.
     */
    static long[][] entryIds;
    /**
     * Equals the literal 10 that initArrays uses for every per-entry array.
     */
    private static final int DEFAULT_CAPACITY = 10;
    /**
     * Entry ids by position, -1 for an unused position. Because of that fill, indexOfId(-1) after
     * initArrays returns the first unused position.
     */
    private static long[] ids;
    private static byte[] groups;
    private static byte[] tiers;
    private static String[] names;
    private static long[] parentIds;
    private static int[] coinAdds;
    private static int[] foodAdds;
    private static short[] levelBonuses;
    private static short[] extraBonuses;
    private static byte[] defaultLevels;
    private static short[] stars;
    private static short[] ranks;
    private static byte[] categories;
    /**
     * A single array, not one per entry: each loadEntryTables call replaces it. After loadAll it
     * holds the counts of the last entry loaded, and the same holds for extraCountsB and
     * extraCountsC.
     */
    private static byte[] subCounts;
    private static byte[][] extraIdsA;
    private static long[][] extraTimesA;
    private static byte[] extraCountsB;
    private static byte[][] extraValuesB;
    private static long[][] extraTimesB;
    private static byte[] extraCountsC;
    private static byte[][] extraIdsC;
    /**
     * Slot count per entry. loadAll overwrites it from the stream before any row is sized, so 12
     * only applies to calls made before the first load.
     */
    public static int buildMax = 12;
    /**
     * Slot indices freed by tickTimers, -1 for an empty position. Once all four are filled,
     * further freed slots are not recorded until takePendingSlots swaps in a fresh array.
     */
    static int[] pendingSlots = new int[]{-1, -1, -1, -1};
    /**
     * Ascending star thresholds used by tierOf. Their count is the highest tier, 5.
     */
    static int[] tierThresholds = new int[]{1, 2, 4, 7, 10};

    public static byte getSlotType(int i, int j) {
        return slotTypes[i][j];
    }

    /**
     * Returns the template's groupIds value, not a value from levelBonuses; -1 when the id has no
     * template.
     */
    public static int getLevelBonus(int id) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.groupIds[index] : -1;
    }

    public static short[] getPageTable() {
        return PageTemplates.ids;
    }

    public static byte getSlotKind(int i, int j) {
        // Rows are allocated zero-filled in loadSlots and nothing in this class writes them
        // afterwards. A column at or past the row length yields 1 instead of throwing.
        return j >= slotKinds[i].length ? (byte) 1 : slotKinds[i][j];
    }

    /**
     * Scans from the highest threshold down and returns the 1-based position of the first
     * threshold not above star. For example, star 5 fails 10 and 7, matches 4 at i = 2 and gives
     * 3. Star 0 gives 0 and star 12 gives 5.
     */
    public static int tierOf(int star) {
        int rank = 0;
        for (int i = tierThresholds.length - 1; i >= 0; i--) {
            if (star >= tierThresholds[i]) {
                rank = i + 1;
                break;
            }
        }
        return rank;
    }

    public static byte[] getGroupTable() {
        return ConfigTable.ids;
    }

    /**
     * Counts ConfigTable.states entries equal to 0. It throws if ConfigTable has not been loaded.
     */
    public static int countFreeEntries() {
        int count = 0;
        for (int i = 0; i < ConfigTable.states.length; i++) {
            if (ConfigTable.states[i] == 0) {
                count++;
            }
        }
        return count;
    }

    public static int getDefaultLevel(int id) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.costs[index] : -1;
    }

    /**
     * Picks the requirements column from the star tier, clamped so tiers 0 and 1 both read column
     * 0. For example, level 7 gives tierOf 4 and column 3. The result of ResIdMapping.getMappingId
     * is narrowed to int.
     */
    public static int getMappedResId(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? (int) ResIdMapping.getMappingId(PageTemplates.requirements[index][tierOf(level) > 0 ? tierOf(level) - 1 : 0]) : -1;
    }

    /**
     * Unlike getActiveEntryIds, this tolerates a null stateFlags and null rows, returning 0 before
     * any load.
     */
    public static int countActiveStates() {
        int count = 0;
        if (stateFlags != null) {
            for (int i = 0; i < stateFlags.length; i++) {
                if (stateFlags[i] != null) {
                    for (int j = 0; j < stateFlags[i].length; j++) {
                        if (stateFlags[i][j] == 3) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * A null row yields 0, but durations itself must be non-null.
     */
    public static int countPositiveDurations(int i) {
        int count = 0;
        if (durations[i] != null) {
            for (int j = 0; j < durations[i].length; j++) {
                if (durations[i][j] > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Like every (id, level) getter here, level is 1-based: level 1 reads column 0, and level 0 or
     * a level past the row throws. An unknown id returns -1 without touching the row.
     */
    public static int getStar(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.stepKinds[index][level - 1] : -1;
    }

    /**
     * ConfigTable getters of this shape fall back to 0 for an unknown id, while getIconId and
     * getLabel fall back to -1 and null.
     */
    public static int getTierLevel(int entryId) {
        int index = ConfigTable.indexOfId(entryId);
        return index >= 0 ? ConfigTable.stages[index] : 0;
    }

    public static int getRank(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.stepParamA[index][level - 1] : -1;
    }

    /**
     * Two passes over the same condition: the first sizes the result exactly and the second fills
     * it in row-major order. Both must test the same flag value, or the array is over- or
     * under-filled.
     */
    public static long[] getActiveEntryIds() {
        int count = 0;
        for (int i = 0; i < stateFlags.length; i++) {
            if (stateFlags[i] != null) {
                for (int j = 0; j < stateFlags[i].length; j++) {
                    if (stateFlags[i][j] == 3) {
                        count++;
                    }
                }
            }
        }
        long[] result = new long[count];
        int pos = 0;
        for (int i = 0; i < stateFlags.length; i++) {
            if (stateFlags[i] != null) {
                for (int j = 0; j < stateFlags[i].length; j++) {
                    if (stateFlags[i][j] == 3) {
                        result[pos] = entryIds[i][j];
                        pos++;
                    }
                }
            }
        }
        return result;
    }

    public static int getEntryFlag(int entryId) {
        int index = ConfigTable.indexOfId(entryId);
        return index >= 0 ? ConfigTable.states[index] : 0;
    }

    public static int getCategory(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.stepParamB[index][level - 1] : -1;
    }

    /**
     * Queues a request whose payload is empty. requestRefreshB does the same with a different
     * packet code.
     */
    public static void requestRefreshA() {
        PacketBuffer.addPacket((short) 4682, new byte[0]);
    }

    public static int getExtraCount(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.stepParamC[index][level - 1] : -1;
    }

    public static long getRefreshTime(int entryId) {
        int index = ConfigTable.indexOfId(entryId);
        return index >= 0 ? ConfigTable.startTimes[index] : 0L;
    }

    public static void requestRefreshB() {
        PacketBuffer.addPacket((short) 4683, new byte[0]);
    }

    public static int getExtraId(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.stepParamD[index][level - 1] : -1;
    }

    public static long getEndTime(int entryId) {
        int index = ConfigTable.indexOfId(entryId);
        return index >= 0 ? ConfigTable.endTimes[index] : 0L;
    }

    private static long[][] getLastTickTimes() {
        return lastTickTimes;
    }

    /**
     * Subtracts now from the ready time, then truncates the milliseconds to whole seconds before
     * the int cast. For example, 5,500 ms left gives 5, and a ready time already passed gives 0.
     */
    public static int getSecondsLeft(int entryId) {
        int index = ConfigTable.indexOfId(entryId);
        if (index >= 0) {
            int delta = (int) ((ConfigTable.readyTimes[index] - SceneManager.getTimeMillis()) / 1000);
            return delta >= 0 ? delta : 0;
        } else {
            return 0;
        }
    }

    public static int getExtraTimeA(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.stepParamE[index][level - 1] : -1;
    }

    public static int getExtraCountB(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.stepValues[index][level - 1] : -1;
    }

    public static String getLabel(int entryId) {
        int index = ConfigTable.indexOfId(entryId);
        return index >= 0 ? ConfigTable.names[index] : null;
    }

    public static int getIconId(int entryId) {
        int index = ConfigTable.indexOfId(entryId);
        return index >= 0 ? ConfigTable.weights[index] : -1;
    }

    public static int getExtraValueA(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.bonusA[index][level - 1] : -1;
    }

    public static int getPriority(int entryId) {
        int index = ConfigTable.indexOfId(entryId);
        return index >= 0 ? ConfigTable.kinds[index] : 0;
    }

    public static int getExtraTimeB(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.bonusB[index][level - 1] : -1;
    }

    public static int getCostBase(int entryId) {
        int index = ConfigTable.indexOfId(entryId);
        return index >= 0 ? ConfigTable.levels[index] : 0;
    }

    public static int getExtraCountC(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.bonusC[index][level - 1] : -1;
    }

    /**
     * For each non-negative PageStore page id that also appears in row i's slot entry ids, counts
     * its state bytes that are not 2. Each page id is matched against at most buildMax slots, and
     * ids missing from the row add nothing.
     */
    public static int countActiveRewards(int i) {
        int count = 0;
        for (int j = 0; j < PageStore.pageIds.length; j++) {
            if (PageStore.pageIds[j] >= 0L) {
                boolean found = false;
                for (int k = 0; k < entryIds[i].length; k++) {
                    if (entryIds[i][k] == PageStore.pageIds[j]) {
                        found = true;
                        break;
                    }
                }
                if (found && PageStore.states[j] != null) {
                    for (int state = 0; state < PageStore.states[j].length; state++) {
                        if (PageStore.states[j][state] != 2) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    public static int getAltId(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.bonusD[index][level - 1] : -1;
    }

    public static int getTimeLeftC(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.costA[index][level - 1] : -1;
    }

    /**
     * Returns the entry id of the lowest slot in row i whose flag is 3, or -1 when there is none
     * or the row is null.
     */
    public static long getFirstActiveEntryId(int i) {
        if (stateFlags[i] != null) {
            for (int j = 0; j < stateFlags[i].length; j++) {
                if (stateFlags[i][j] == 3) {
                    return entryIds[i][j];
                }
            }
        }
        return -1L;
    }

    public static int getEffectId(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.costB[index][level - 1] : -1;
    }

    public static int getEffectValue(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.costC[index][level - 1] : -1;
    }

    public static int getCostD(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.costD[index][level - 1] : -1;
    }

    public static int getSecondaryValue(int id, int level) {
        int index = PageTemplates.indexOf(id);
        // This getter and the next two return 0 both for an unknown id and for a template whose
        // row is null, unlike the -1 of the other per-level getters.
        return index >= 0 && PageTemplates.rewardA[index] != null ? PageTemplates.rewardA[index][level - 1] : 0;
    }

    public static int getStateFlag(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 && PageTemplates.rewardB[index] != null ? PageTemplates.rewardB[index][level - 1] : 0;
    }

    public static int getRepeatCount(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 && PageTemplates.rewardC[index] != null ? PageTemplates.rewardC[index][level - 1] : 0;
    }

    public static int getDuration(int id, int level) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.tags[index][level - 1] : -1;
    }

    /**
     * Two lookups: the entry id picks a ConfigTable row, then indexOfKey picks the column within
     * it. A miss at either step returns -1, and the getSlotCost through getSlotBonusD getters
     * follow the same path over other ConfigTable arrays.
     */
    public static int getSlotLevel(int entryId, int key) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfKey(i, key);
            if (j >= 0) {
                return ConfigTable.tags[i][j];
            }
        }
        return -1;
    }

    public static int getSlotCost(int entryId, int key) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfKey(i, key);
            if (j >= 0) {
                return ConfigTable.masks[i][j];
            }
        }
        return -1;
    }

    public static int getSlotTime(int entryId, int key) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfKey(i, key);
            if (j >= 0) {
                return ConfigTable.offsets[i][j];
            }
        }
        return -1;
    }

    public static int getSlotBonus(int entryId, int key) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfKey(i, key);
            if (j >= 0) {
                return ConfigTable.lengths[i][j];
            }
        }
        return -1;
    }

    /**
     * Returns the first slot whose type equals id. With no match it returns the last column rather
     * than -1: with buildMax 12 that is 11. An id of -1 never matches, because empty types are
     * skipped.
     */
    public static int findSlotIndex(int i, int id) {
        for (int j = 0; j < slotTypes[i].length; j++) {
            if (slotTypes[i][j] != -1 && slotTypes[i][j] == id) {
                return j;
            }
        }
        return slotTypes[i].length - 1;
    }

    /**
     * Linear scan returning the first matching position, so with duplicate ids only the first is
     * found. A null ids array yields -1.
     */
    public static int indexOfId(long targetId) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (targetId == ids[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The entry at position 0 gets the full length of the template's stepKinds row; any other
     * known entry gets PageTemplates.levels. An unknown template returns -1.
     */
    public static int getCapacity(long objId, int templateId) {
        int i = PageTemplates.indexOf(templateId);
        return i >= 0 ? indexOfId(objId) == 0 ? PageTemplates.stepKinds[i].length : PageTemplates.levels[i] : -1;
    }

    /**
     * Returns the smallest n in [0, buildMax) that does not occur in bytes; negative bytes are
     * ignored. For example, {0, 1, -1, 3} gives 2. When all values are taken, the loop ends and
     * buildMax itself is returned.
     */
    static int findUnusedByte(byte[] bytes) {
        int n;
        for (n = 0; n < buildMax; n++) {
            boolean isUsed = false;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] >= 0 && bytes[i] == n) {
                    isUsed = true;
                    break;
                }
            }

            if (!isUsed) {
                return n;
            }
        }
        return n;
    }

    /**
     * Null args returns "" before any lookup, and an empty args array returns the first template
     * unchanged. Otherwise each arg in turn goes to ScriptUtil.replaceCharAt at the position of
     * the first '#' still in the text. Args left over once no '#' remains are skipped, and a code
     * with no entry or no templates gives "".
     */
    public static String formatName(int id, short[] args) {
        if (args == null) {
            return "";
        } else {
            int index = ConfigTable.indexOfCode(id);
            if (index >= 0) {
                String[] templates = ConfigTable.labels[index];
                if (templates.length >= 1) {
                    if (args.length > 0) {
                        String text = "" + templates[0];
                        for (int i = 0; i < args.length; i++) {
                            int position = text.indexOf("#");
                            if (position >= 0) {
                                text = ScriptUtil.replaceCharAt(text, position, "" + args[i]);
                            }
                        }
                        return text;
                    } else {
                        return templates[0];
                    }
                }
            }
            return "";
        }
    }

    /**
     * Per-entry rows stay null until loadEntry and loadSlots allocate them, so getters on an
     * unloaded row throw. Positions are fixed at 10, and loadAll fails with an index error if the
     * stream announces more entries.
     */
    public static void initArrays() {
        ids = new long[10];
        groups = new byte[10];
        tiers = new byte[10];
        names = new String[10];
        parentIds = new long[10];
        coinAdds = new int[10];
        foodAdds = new int[10];
        levelBonuses = new short[10];
        extraBonuses = new short[10];
        defaultLevels = new byte[10];
        stars = new short[10];
        ranks = new short[10];
        categories = new byte[10];
        extraIdsA = new byte[10][];
        extraTimesA = new long[10][];
        extraValuesB = new byte[10][];
        extraTimesB = new long[10][];
        extraIdsC = new byte[10][];
        extraEndTimes = new long[10][];
        effectIds = new byte[10][];
        effectValues = new int[10][];
        secondaryIds = new byte[10][];
        secondaryValues = new int[10][];
        entryIds = new long[10][];
        stateFlags = new byte[10][];
        repeatCounts = new byte[10][];
        durations = new int[10][];
        pendingDeltas = new int[10][];
        lastTickTimes = new long[10][];
        slotTypes = new byte[10][];
        slotKinds = new byte[10][];

        // Marks every position unused so that indexOfId and the id-list getters skip it.
        for (int i = 0; i < 10; i++) {
            ids[i] = -1L;
        }

    }

    /**
     * Writes the id as a short into a named DataStore output, takes the bytes before closing it,
     * and queues them as a packet. A techId outside the short range is truncated by the cast.
     */
    static void requestTechResearchInfo(int techId) {
        String key = "reqTechResearchInfo";
        DataStore.openOutput(key);
        DataStore.writeShort(key, (short) techId);
        byte[] payload = DataStore.getOutputBytes(key);
        DataStore.closeOutput(key);
        PacketBuffer.addPacket((short) 4677, payload);
    }

    public static void setEffectId(int i, int index, byte value) {
        effectIds[i][index] = value;
    }

    public static void setEffectValue(int i, int index, int value) {
        effectValues[i][index] = value;
    }

    public static void setLastTickTime(int i, int j, long value) {
        lastTickTimes[i][j] = value;
    }

    public static void setSecondaryValue(int i, int index, short value) {
        secondaryValues[i][index] = value;
    }

    public static void setParentId(int i, long value) {
        parentIds[i] = (short) ((int) value);
    }

    /**
     * Reads three lists in a fixed order. Each is a count byte followed by records of a byte, a
     * long offset and a count byte. Every offset has the same now, captured once at the start,
     * added to it, so all times in one call share a base.
     */
    public static void loadEntryTables(int i, String label) {
        long now = SceneManager.getTimeMillis();
        int count = DataStore.readByte(label);
        subCounts = new byte[count];
        extraIdsA[i] = new byte[count];
        extraTimesA[i] = new long[count];

        int j;
        for (j = 0; j < count; ++j) {
            extraIdsA[i][j] = DataStore.readByte(label);
            extraTimesA[i][j] = DataStore.readLong(label) + now;
            subCounts[j] = DataStore.readByte(label);
        }

        // Second list: a fresh extraCountsB replaces the previous entry's counts, as in the first
        // list.
        count = DataStore.readByte(label);
        extraCountsB = new byte[count];
        extraValuesB[i] = new byte[count];
        extraTimesB[i] = new long[count];

        for (j = 0; j < count; ++j) {
            extraValuesB[i][j] = DataStore.readByte(label);
            extraTimesB[i][j] = DataStore.readLong(label) + now;
            extraCountsB[j] = DataStore.readByte(label);
        }

        // Third list, whose first element getLevel reads through extraEndTimes and extraIdsC.
        count = DataStore.readByte(label);
        extraCountsC = new byte[count];
        extraIdsC[i] = new byte[count];
        extraEndTimes[i] = new long[count];

        for (j = 0; j < count; ++j) {
            extraIdsC[i][j] = DataStore.readByte(label);
            extraEndTimes[i][j] = DataStore.readLong(label) + now;
            extraCountsC[j] = DataStore.readByte(label);
        }

    }

    public static void setEffectIds(int i, byte[] value) {
        effectIds[i] = value;
    }

    public static void setEffectValues(int i, int[] value) {
        effectValues[i] = value;
    }

    /**
     * The read order here is the stream layout; moving or dropping a read shifts every later
     * field. An id with no position reads nothing, which leaves the remaining bytes of the record
     * in the stream.
     */
    public static void loadEntry(long targetId, String label) {
        int index = indexOfId(targetId);
        if (index >= 0) {
            groups[index] = DataStore.readByte(label);
            tiers[index] = DataStore.readByte(label);
            names[index] = DataStore.readUTF(label);
            parentIds[index] = DataStore.readLong(label);
            coinAdds[index] = DataStore.readInt(label);
            foodAdds[index] = DataStore.readInt(label);
            levelBonuses[index] = DataStore.readShort(label);
            extraBonuses[index] = DataStore.readShort(label);
            defaultLevels[index] = DataStore.readByte(label);
            stars[index] = DataStore.readShort(label);
            ranks[index] = DataStore.readShort(label);
            categories[index] = DataStore.readByte(label);
            // The extra tables come between the scalar fields and the effect lists in the stream,
            // so this call cannot be moved.
            loadEntryTables(index, label);
            // Effect list: a count byte, then pairs of a byte id and an int value. Any existing
            // row is replaced, not merged; loadEffects does the merging.
            int i = DataStore.readByte(label);
            effectIds[index] = new byte[i];
            effectValues[index] = new int[i];

            for (int j = 0; j < i; ++j) {
                effectIds[index][j] = DataStore.readByte(label);
                effectValues[index][j] = DataStore.readInt(label);
            }

            i = DataStore.readByte(label);
            secondaryIds[index] = new byte[i];
            secondaryValues[index] = new int[i];

            for (int j = 0; j < i; ++j) {
                secondaryIds[index][j] = DataStore.readByte(label);
                secondaryValues[index][j] = DataStore.readInt(label);
            }

        }
    }

    /**
     * An unknown id is ignored.
     */
    public static void setStar(long id, short value) {
        int index = indexOfId(id);
        if (index >= 0) {
            stars[index] = value;
        }
    }

    /**
     * buildMax is read first because loadSlots sizes every slot row with it, and initArrays then
     * discards all earlier rows. For each entry the id, the entry fields and the slots follow one
     * another in the stream, so the calls must keep this order.
     */
    public static void loadAll(String label) {
        buildMax = DataStore.readByte(label);
        System.out.println("FIEF_BUILD_MAX=" + buildMax);
        initArrays();
        int count = DataStore.readByte(label);
        System.out.println("size=" + count);

        for (int i = 0; i < count; ++i) {
            ids[i] = DataStore.readLong(label);
            // Works because ids[i] was just assigned, unless the same id came earlier, in which
            // case indexOfId returns that earlier position and its row is overwritten.
            loadEntry(ids[i], label);
            loadSlots(ids[i], label);
        }

    }

    public static void setCoinAdds(int[] value) {
        coinAdds = value;
    }

    public static void setIds(long[] value) {
        ids = value;
    }

    public static void setNames(String[] value) {
        names = value;
    }

    public static void setExtraBonuses(short[] value) {
        extraBonuses = value;
    }

    public static void setEffectIdsAll(byte[][] value) {
        effectIds = value;
    }

    public static void setEffectValuesAll(int[][] value) {
        effectValues = value;
    }

    public static void setLastTickTimes(long[][] value) {
        lastTickTimes = value;
    }

    public static int getSlotBonusB(int entryId, int key) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfKey(i, key);
            if (j >= 0) {
                return ConfigTable.extras[i][j];
            }
        }

        return -1;
    }

    public static int getSlotBonusC(int entryId, int key) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfKey(i, key);
            if (j >= 0) {
                return ConfigTable.owners[i][j];
            }
        }

        return -1;
    }

    public static int getSlotBonusD(int entryId, int key) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfKey(i, key);
            if (j >= 0) {
                return ConfigTable.hashes[i][j];
            }
        }

        return -1;
    }

    public static int getSubSlotValue(int entryId, int value) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfSlot(i, value);
            if (j >= 0) {
                return ConfigTable.minValues[i][j];
            }
        }
        return -1;
    }

    public static int getSubSlotTime(int entryId, int value) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfSlot(i, value);
            if (j >= 0) {
                return ConfigTable.maxValues[i][j];
            }
        }
        return -1;
    }

    public static int getSubSlotLevel(int entryId, int value) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfSlot(i, value);
            if (j >= 0) {
                return ConfigTable.spanValues[i][j];
            }
        }
        return -1;
    }

    public static int getSubSlotBonus(int entryId, int value) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfSlot(i, value);
            if (j >= 0) {
                return ConfigTable.midValues[i][j];
            }
        }
        return -1;
    }

    public static short[] getSlotEffects(int entryId, int tag) {
        int i = ConfigTable.indexOfId(entryId);
        if (i >= 0) {
            int j = ConfigTable.indexOfTier(i, tag);
            if (j >= 0) {
                return ConfigTable.tierValues[i][j];
            }
        }
        return null;
    }

    /**
     * Resolves slot (i, j) to a PageStore record by its entry id and returns that record's array
     * itself, so writes by the caller change PageStore. A missing record gives null. The getters
     * below work the same way for the other PageStore arrays.
     */
    public static long[] getRecordTimes(int i, int j) {
        int index = PageStore.findIndex(entryIds[i][j]);
        return index >= 0 ? PageStore.entryIds[index] : null;
    }

    public static byte[] getRecordFlags(int i, int j) {
        int index = PageStore.findIndex(entryIds[i][j]);
        return index >= 0 ? PageStore.states[index] : null;
    }

    public static short[] getRecordShorts(int i, int j) {
        int index = PageStore.findIndex(entryIds[i][j]);
        return index >= 0 ? PageStore.resourceIds[index] : null;
    }

    public static int[] getRecordInts(int i, int j) {
        int index = PageStore.findIndex(entryIds[i][j]);
        return index >= 0 ? PageStore.amounts[index] : null;
    }

    public static int[] getRecordCounts(int i, int j) {
        int index = PageStore.findIndex(entryIds[i][j]);
        return index >= 0 ? PageStore.extras[index] : null;
    }

    public static int[] getRecordLevels(int i, int j) {
        int index = PageStore.findIndex(entryIds[i][j]);
        return index >= 0 ? PageStore.remainingTime[index] : null;
    }

    private static long getLastTickTime(int i, int j) {
        return lastTickTimes[i][j];
    }

    public static long getId(int index) {
        return ids[index];
    }

    /**
     * With mode 0 returns the id of the first entry owning a slot with targetId; any other mode
     * returns the row index as a long. Both give -1 when no slot matches.
     */
    public static long findEntryOwner(long targetId, int mode) {
        for (int i = 0; i < entryIds.length; i++) {
            if (entryIds[i] != null) {
                for (int j = 0; j < entryIds[i].length; j++) {
                    if (entryIds[i][j] == targetId) {
                        return mode == 0 ? ids[i] : (long) i;
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * buildMax and pendingSlots are not reset here. Getters that index ids or the slot rows throw
     * until initArrays or loadAll runs again.
     */
    public static void clearAll() {
        ids = null;
        groups = null;
        tiers = null;
        names = null;
        parentIds = null;
        coinAdds = null;
        foodAdds = null;
        levelBonuses = null;
        extraBonuses = null;
        defaultLevels = null;
        stars = null;
        ranks = null;
        categories = null;
        extraIdsA = null;
        extraTimesA = null;
        extraValuesB = null;
        extraTimesB = null;
        extraIdsC = null;
        extraEndTimes = null;
        effectIds = null;
        effectValues = null;
        secondaryIds = null;
        secondaryValues = null;
        entryIds = null;
        stateFlags = null;
        repeatCounts = null;
        durations = null;
        pendingDeltas = null;
        lastTickTimes = null;
        slotTypes = null;
        slotKinds = null;
        PageStore.reset();
    }

    /**
     * Stores the int widened to long, so ids are limited to the int range through this setter.
     */
    public static void setId(int i, int value) {
        ids[i] = (long) value;
    }

    public static void setSecondaryId(int i, int j, byte value) {
        secondaryIds[i][j] = value;
    }

    public static void setDuration(int i, int j, int value) {
        durations[i][j] = value;
    }

    public static void setName(int i, String value) {
        names[i] = value;
    }

    public static void setSecondaryIds(int i, byte[] value) {
        secondaryIds[i] = value;
    }

    public static void setSecondaryValues(int i, int[] value) {
        secondaryValues[i] = value;
    }

    /**
     * Each row is allocated at buildMax columns and filled with -1 before reading, so columns past
     * the stream's count stay empty. Records beyond buildMax are read and discarded field by field
     * to keep the stream aligned. PageStore.load runs after every record, including discarded
     * ones.
     */
    public static void loadSlots(long objId, String label) {
        int entry = indexOfId(objId);
        if (entry >= 0) {
            slotKinds[entry] = new byte[buildMax];
            long currentTime = SceneManager.getTimeMillis();
            int count = DataStore.readByte(label);
            entryIds[entry] = new long[buildMax];
            stateFlags[entry] = new byte[buildMax];
            repeatCounts[entry] = new byte[buildMax];
            durations[entry] = new int[buildMax];
            pendingDeltas[entry] = new int[buildMax];
            lastTickTimes[entry] = new long[buildMax];
            slotTypes[entry] = new byte[buildMax];

            int i;
            for (i = 0; i < buildMax; ++i) {
                entryIds[entry][i] = -1L;
                stateFlags[entry][i] = -1;
                slotTypes[entry][i] = -1;
            }

            for (i = 0; i < count; ++i) {
                if (i >= buildMax) {
                    // skip slots beyond the build limit
                    DataStore.readByte(label);
                    DataStore.readLong(label);
                    DataStore.readByte(label);
                    DataStore.readByte(label);
                    DataStore.readInt(label);
                    DataStore.readInt(label);
                    DataStore.readLong(label);
                } else {
                    slotTypes[entry][i] = DataStore.readByte(label);
                    entryIds[entry][i] = DataStore.readLong(label);
                    stateFlags[entry][i] = DataStore.readByte(label);
                    repeatCounts[entry][i] = DataStore.readByte(label);
                    durations[entry][i] = DataStore.readInt(label);
                    pendingDeltas[entry][i] = DataStore.readInt(label);
                    lastTickTimes[entry][i] = DataStore.readLong(label);
                    // The delta read from the stream is discarded, and the stored tick time is
                    // replaced by the load time with the stream's sign kept, so tickTimers
                    // measures elapsed time from this load.
                    pendingDeltas[entry][i] = 0;
                    if (lastTickTimes[entry][i] < 0L) {
                        lastTickTimes[entry][i] = -currentTime;
                    } else {
                        lastTickTimes[entry][i] = currentTime;
                    }
                }

                PageStore.load(label);
            }

            // Gives each unfilled column the smallest type not yet used in the row. For example,
            // with buildMax 4 and types {0, 2} loaded, column 2 gets 1 and column 3 gets 3.
            for (i = count; i < buildMax; ++i) {
                if (slotTypes[entry][i] < 0) {
                    slotTypes[entry][i] = (byte) findUnusedByte(slotTypes[entry]);
                }
            }

        } else {
            // With an unknown id nothing further is read from the stream.
            ScriptUtil.print("\u66f4\u65b0\u5c01\u5730\u5efa\u7b51\u5931\u8d25\uff1a" + objId);
        }
    }

    /**
     * The entry count byte drives the loop, which runs exactly that many times. Each entry carries
     * two lists of byte id and int value pairs, which are read even when the id is unknown, so the
     * stream stays aligned.
     */
    public static void loadEffects(String label) {
        for (int i = DataStore.readByte(label); i-- > 0; ) {
            int entry = indexOfId(DataStore.readLong(label));
            int size = DataStore.readByte(label);
            byte[] effect = new byte[size];
            int[] value = new int[size];
            int kept = 0;

            int j;
            int k;
            int pos;
            // incoming values replace existing ones; entries with zero values are dropped
            for (j = 0; j < size; ++j) {
                effect[j] = DataStore.readByte(label);
                value[j] = DataStore.readInt(label);
                // kept first counts the positive incoming values; the positive old values are
                // added after the zeroing below, so the new arrays are sized exactly.
                if (value[j] > 0) {
                    ++kept;
                }

                if (entry >= 0) {
                    for (k = 0; k < effectIds[entry].length; ++k) {
                        // Only the first matching old id is zeroed. Zeroing drops it in the
                        // rebuild, so an incoming value replaces it, and an incoming 0 removes it.
                        if (effectIds[entry][k] == effect[j]) {
                            effectValues[entry][k] = 0;
                            break;
                        }
                    }
                }
            }

            // Rebuild: surviving positive old pairs in their old order, then positive incoming
            // pairs. For example, old {A:5, B:3} with incoming {B:7, C:0} becomes {A:5, B:7}, and
            // incoming {A:0} leaves {B:3}.
            if (entry >= 0) {
                byte[] oldIds = effectIds[entry];
                int[] oldValues = effectValues[entry];

                for (pos = 0; pos < oldIds.length; ++pos) {
                    if (oldValues[pos] > 0) {
                        ++kept;
                    }
                }

                effectIds[entry] = new byte[kept];
                effectValues[entry] = new int[kept];
                pos = 0;

                for (k = 0; k < oldIds.length; ++k) {
                    if (oldValues[k] > 0) {
                        effectIds[entry][pos] = oldIds[k];
                        effectValues[entry][pos++] = oldValues[k];
                    }
                }

                for (k = 0; k < effect.length; ++k) {
                    if (value[k] > 0) {
                        effectIds[entry][pos] = effect[k];
                        effectValues[entry][pos++] = value[k];
                    }
                }
            }

            // The secondary list repeats the same zero-then-rebuild merge, so the counter starts
            // again.
            kept = 0;
            size = DataStore.readByte(label);
            byte[] secIds = new byte[size];
            int[] secValues = new int[size];

            for (j = 0; j < size; ++j) {
                secIds[j] = DataStore.readByte(label);
                secValues[j] = DataStore.readInt(label);
                if (secValues[j] > 0) {
                    ++kept;
                }

                if (entry >= 0) {
                    for (k = 0; k < secondaryIds[entry].length; ++k) {
                        if (secondaryIds[entry][k] == secIds[j]) {
                            secondaryValues[entry][k] = 0;
                            break;
                        }
                    }
                }
            }

            if (entry >= 0) {
                byte[] oldSecIds = secondaryIds[entry];
                int[] oldSecValues = secondaryValues[entry];

                for (pos = 0; pos < oldSecIds.length; ++pos) {
                    if (oldSecValues[pos] > 0) {
                        ++kept;
                    }
                }

                secondaryIds[entry] = new byte[kept];
                secondaryValues[entry] = new int[kept];
                pos = 0;

                for (k = 0; k < oldSecIds.length; ++k) {
                    if (oldSecValues[k] > 0) {
                        secondaryIds[entry][pos] = oldSecIds[k];
                        secondaryValues[entry][pos++] = oldSecValues[k];
                    }
                }

                for (k = 0; k < secIds.length; ++k) {
                    if (secValues[k] > 0) {
                        secondaryIds[entry][pos] = secIds[k];
                        secondaryValues[entry][pos++] = secValues[k];
                    }
                }
            }
        }

    }

    public static void setGroups(byte[] value) {
        groups = value;
    }

    public static void setFoodAdds(int[] value) {
        foodAdds = value;
    }

    public static void setParentIds(long[] value) {
        parentIds = value;
    }

    public static void setSecondaryIdsAll(byte[][] value) {
        secondaryIds = value;
    }

    public static void setSecondaryValuesAll(int[][] value) {
        secondaryValues = value;
    }

    /**
     * Two passes, count then fill, so the result has no unused tail. Unused positions are skipped
     * even when their parent id matches.
     */
    public static long[] getIdsByParent(long parentId) {
        int count = 0;

        int i;
        for (i = 0; i < ids.length; ++i) {
            if (ids[i] >= 0L && parentIds[i] == parentId) {
                ++count;
            }
        }

        long[] result = new long[count];
        count = 0;

        for (i = 0; i < ids.length; ++i) {
            if (ids[i] >= 0L && parentIds[i] == parentId) {
                result[count++] = ids[i];
            }
        }

        return result;
    }

    public static int getGroup(int index) {
        return groups[index];
    }

    /**
     * For each slot with a positive duration, subtracts the milliseconds since the stored tick,
     * using the tick's absolute value. For example, duration 5000, tick 10000 and now 12000 leave
     * 3000. The subtraction can take a duration below zero, and such slots are no longer ticked.
     */
    public static void tickTimers() {
        boolean[] dirty = null;
        long now = SceneManager.getTimeMillis();
        if (durations != null) {
            dirty = new boolean[ids.length];

            for (int i = 0; i < durations.length; ++i) {
                if (durations[i] != null) {
                    for (int j = 0; j < durations[i].length; ++j) {
                        if (durations[i][j] > 0) {
                            long last = lastTickTimes[i][j];
                            if (last <= 0L) {
                                last = -last;
                            }

                            durations[i][j] -= (int) (now - last);
                            // A pending delta is taken off once and then cleared, and only in this
                            // path is the result clamped at 0.
                            if (pendingDeltas[i][j] != 0) {
                                durations[i][j] -= pendingDeltas[i][j];
                                if (durations[i][j] < 0) {
                                    durations[i][j] = 0;
                                }

                                pendingDeltas[i][j] = 0;
                            }

                            // the sign of the last tick time marks the timer kind
                            if (lastTickTimes[i][j] < 0L) {
                                lastTickTimes[i][j] = -now;
                            } else {
                                lastTickTimes[i][j] = now;
                            }

                            // On expiry the tick sign picks the branch. Negative lowers the repeat
                            // count, and at 0 or below the slot is emptied and its column queued
                            // in pendingSlots. Positive raises the repeat count and clears the
                            // timer while keeping the slot's entry.
                            if (durations[i][j] <= 0) {
                                if (lastTickTimes[i][j] < 0L) {
                                    --repeatCounts[i][j];
                                    if (repeatCounts[i][j] <= 0) {
                                        entryIds[i][j] = -1L;
                                        stateFlags[i][j] = -1;
                                        repeatCounts[i][j] = 0;
                                        durations[i][j] = 0;
                                        pendingDeltas[i][j] = 0;
                                        lastTickTimes[i][j] = 0L;

                                        // The first still-empty pending position receives the
                                        // freed slot index. The positions are reset to -1 only by
                                        // takePendingSlots.
                                        for (int k = 0; k < pendingSlots.length; ++k) {
                                            if (pendingSlots[k] < 0) {
                                                pendingSlots[k] = j;
                                                break;
                                            }
                                        }
                                    }

                                    // Collects changed rows so that each entry is refreshed once,
                                    // after all slots are processed.
                                    dirty[i] = true;
                                } else {
                                    ++repeatCounts[i][j];
                                    durations[i][j] = 0;
                                    pendingDeltas[i][j] = 0;
                                    lastTickTimes[i][j] = 0L;
                                    dirty[i] = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs on every call, even when durations is null, after the slot timers are updated.
        PageStore.updateAll();
        ConfigTable.refreshReady();
        byte[] techIds = ConfigTable.ids;
        if (techIds != null) {
            for (int i = 0; i < techIds.length; ++i) {
                // Sends a research info request for each ConfigTable row whose dirty flag
                // consumeDirty reports, passing the row's id.
                if (ConfigTable.consumeDirty(i)) {
                    requestTechResearchInfo(techIds[i]);
                }
            }
        }

        if (dirty != null) {
            for (int i2 = 0; i2 < dirty.length; ++i2) {
                if (dirty[i2]) {
                    // Refreshes with the entry id, not the row index. This relies on durations
                    // having no more rows than ids, since dirty is sized by ids.
                    BattleView.refreshEntry(0, ids[i2]);
                }
            }
        }

    }

    public static void setGroup(int i, int value) {
        groups[i] = (byte) value;
    }

    public static void setRepeatCount(int i, int j, byte value) {
        repeatCounts[i][j] = value;
    }

    /**
     * Java evaluates arguments left to right, so each record's long id is read before its short
     * value. Records for unknown ids are still consumed.
     */
    public static void loadStates(String label) {
        int count = DataStore.readByte(label);

        for (int i = 0; i < count; ++i) {
            setStar(DataStore.readLong(label), DataStore.readShort(label));
        }

    }

    public static void setTiers(byte[] value) {
        tiers = value;
    }

    public static void setRepeatCounts(byte[][] value) {
        repeatCounts = value;
    }

    public static void setDurations(int[][] value) {
        durations = value;
    }

    /**
     * -1 returns false without scanning ConfigTable.endTimes.
     */
    public static boolean containsEndTime(long targetTime) {
        boolean found = false;
        if (targetTime != -1L) {
            for (int i = 0; i < ConfigTable.endTimes.length; i++) {
                if (ConfigTable.endTimes[i] == targetTime) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public static int getTier(int index) {
        return tiers[index];
    }

    /**
     * Returns only the slot column of the first match in row-major order, not the row. The same
     * column in different rows cannot be told apart from the result.
     */
    public static int indexOfEntryId(long targetId) {
        for (int i = 0; i < entryIds.length; i++) {
            if (entryIds[i] != null) {
                for (int j = 0; j < entryIds[i].length; j++) {
                    if (entryIds[i][j] == targetId) {
                        return j;
                    }
                }
            }
        }
        return -1;
    }

    public static void setTier(int index, int value) {
        tiers[index] = (byte) value;
    }

    public static void setStateFlag(int i, int j, byte value) {
        stateFlags[i][j] = value;
    }

    public static void loadAdTable(String label) {
        ConfigTable.allocate(label);
    }

    public static void setStateFlags(byte[][] value) {
        stateFlags = value;
    }

    /**
     * Hands the live array to the caller and installs a fresh one, so tickTimers fills the new
     * array and never writes into the one returned.
     */
    public static int[] takePendingSlots() {
        int[] result = pendingSlots;
        pendingSlots = new int[]{-1, -1, -1, -1};
        return result;
    }

    public static String getName(int index) {
        return names[index];
    }

    public static void setCoinAdd(int index, int value) {
        coinAdds[index] = (short) value;
    }

    public static void setSlotType(int i, int j, byte value) {
        slotTypes[i][j] = value;
    }

    public static void loadAdIndex(String label) {
        ConfigTable.readEntry(label);
    }

    public static void setSlotTypes(byte[][] value) {
        slotTypes = value;
    }

    public static boolean containsId(long id) {
        boolean found = false;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Same result as getActiveIds: ids of used positions in position order.
     */
    public static long[] getValidIds() {
        int count = 0;

        int i;
        for (i = 0; i < ids.length; ++i) {
            if (ids[i] >= 0L) {
                ++count;
            }
        }

        long[] result = new long[count];
        count = 0;

        for (i = 0; i < ids.length; ++i) {
            if (ids[i] >= 0L) {
                result[count++] = ids[i];
            }
        }

        return result;
    }

    public static long getParentId(int index) {
        return parentIds[index];
    }

    public static void setFoodAdd(int index, int value) {
        foodAdds[index] = (short) value;
    }

    public static void loadPageTable(String label) {
        PageTemplates.load(label);
    }

    public static long[] getIds() {
        return ids;
    }

    public static int getCoinAdd(int index) {
        return coinAdds[index];
    }

    public static void setLevelBonus(int index, int value) {
        levelBonuses[index] = (short) value;
    }

    public static void loadAdCounts(String label) {
        ConfigTable.readMainTable(label);
    }

    /**
     * Every position is scanned, and empty positions (-1) are skipped.
     */
    public static long[] getActiveIds() {
        // The first pass sizes the result so that the second pass fills it without a tail.
        int count = 0;

        int i;
        for (i = 0; i < ids.length; ++i) {
            if (ids[i] >= 0L) {
                ++count;
            }
        }

        long[] result = new long[count];
        int pos = 0;

        // every slot is scanned
        for (i = 0; i < ids.length; ++i) {
            if (ids[i] >= 0L) {
                result[pos++] = ids[i];
            }
        }

        return result;
    }

    public static int getFoodAdd(int index) {
        return foodAdds[index];
    }

    public static void setExtraBonus(int index, int value) {
        extraBonuses[index] = (short) value;
    }

    public static void loadAdDurations(String label) {
        ConfigTable.readLabelTable(label);
    }

    public static byte[] getGroups() {
        return groups;
    }

    public static int getLevelBonusAt(int index) {
        return levelBonuses[index];
    }

    public static void noOp(int i, int j) {
    }

    /**
     * The ConfigTable entry and the reward records come one after the other from the same stream.
     */
    static void loadRewards(String label) {
        ConfigTable.readEntry(label);
        loadRewardRecords(label);
    }

    public static byte[] getTiers() {
        return tiers;
    }

    public static int getExtraBonus(int index) {
        return extraBonuses[index];
    }

    public static int getExtraIdA(int i, int j) {
        return extraIdsA[i][j];
    }

    /**
     * A leading category byte picks the record layout, and any other value reads nothing more.
     * Categories 3 and 4 pass an int to Role first, then read id and int pairs into foodAdds or
     * coinAdds. Category 9 passes a long to Role. Categories 14 and 15 write pairs into
     * GeneralCache slot 0. Pairs whose id is not found are still read, so the stream stays
     * aligned.
     */
    public static void loadRewardRecords(String label) {
        byte category = DataStore.readByte(label);
        long id;
        int idx;
        int value;
        int i;
        byte count;
        if (category == 3) {
            Role.setFoodAdd(DataStore.readInt(label));
            count = DataStore.readByte(label);

            for (i = 0; i < count; ++i) {
                id = DataStore.readLong(label);
                value = DataStore.readInt(label);
                idx = indexOfId(id);
                if (idx >= 0) {
                    foodAdds[idx] = value;
                }
            }
        } else if (category == 4) {
            Role.setCoinAdd(DataStore.readInt(label));
            count = DataStore.readByte(label);

            for (i = 0; i < count; ++i) {
                id = DataStore.readLong(label);
                value = DataStore.readInt(label);
                idx = indexOfId(id);
                if (idx >= 0) {
                    coinAdds[idx] = value;
                }
            }
        } else if (category == 9) {
            Role.setPopulationMax(DataStore.readLong(label));
        } else if (category == 14) {
            count = DataStore.readByte(label);

            for (i = 0; i < count; ++i) {
                id = DataStore.readLong(label);
                short value1 = DataStore.readShort(label);
                value = DataStore.readInt(label);
                idx = GeneralCache.indexOfEntry(0, id);
                if (idx >= 0) {
                    GeneralCache.setSlotA(0, idx, value1);
                    GeneralCache.setSlotH(0, idx, value);
                }
            }
        } else if (category == 15) {
            count = DataStore.readByte(label);

            for (i = 0; i < count; ++i) {
                id = DataStore.readLong(label);
                value = DataStore.readInt(label);
                idx = GeneralCache.indexOfEntry(0, id);
                if (idx >= 0) {
                    GeneralCache.setSlotK(0, idx, value);
                }
            }
        }

    }

    public static String[] getNames() {
        return names;
    }

    /**
     * Counts slots with a positive duration and a nonzero tick time of either sign, which are the
     * slots getStateKind reports as 2 or 3. stateFlags[i] sets the scan length.
     */
    public static int countPositiveTimed(int i) {
        int count = 0;

        for (int j = 0; j < stateFlags[i].length; ++j) {
            if (durations[i][j] > 0 && (lastTickTimes[i][j] > 0L || lastTickTimes[i][j] < 0L)) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Seconds until the first-list time, truncated and clamped at 0. getTimeLeftB and
     * getTimeLeftC2 apply the same rule to the second and third lists.
     */
    public static long getTimeLeftA(int i, int j) {
        long delta = (extraTimesA[i][j] - (long) SceneManager.getTimeMillis()) / 1000L;
        return delta >= 0L ? delta : 0L;
    }

    public static long[] getParentIds() {
        return parentIds;
    }

    public static long[] getIdsForName(String name) {
        // The CityTable record id at the key's index is used as the parent id, after which this
        // works like getIdsByParent. An unknown name gives an empty array.
        int index = CityTable.findIndexByKey(name);
        if (index >= 0) {
            long parentId = CityTable.getRecordIds()[index];
            int count = 0;

            int i;
            for (i = 0; i < ids.length; ++i) {
                if (ids[i] >= 0L && parentIds[i] == parentId) {
                    ++count;
                }
            }

            long[] result = new long[count];
            count = 0;

            for (i = 0; i < ids.length; ++i) {
                if (ids[i] >= 0L && parentIds[i] == parentId) {
                    result[count++] = ids[i];
                }
            }

            return result;
        } else {
            return new long[0];
        }
    }

    /**
     * Uses the first third-list id while its end time is still in the future, and the default
     * level otherwise. For example, 30 seconds left makes extraIdsC[index][0] the level. The
     * entry's third list must not be empty, or the lookup throws.
     */
    public static int getLevel(int index) {
        int level = defaultLevels[index];
        if (getTimeLeftC2(index, 0) > 0L) {
            level = getAltIdB(index, 0);
        }

        return level;
    }

    public static int getExtraValueC(int i, int j) {
        return extraValuesB[i][j];
    }

    public static void loadRecords(String label) {
        PageStore.load(label);
    }

    public static int[] getCoinAdds() {
        return coinAdds;
    }

    public static int getStars(int index) {
        return stars[index];
    }

    public static long getTimeLeftB(int i, int k) {
        long delta = (extraTimesB[i][k] - (long) SceneManager.getTimeMillis()) / 1000L;
        return delta >= 0L ? delta : 0L;
    }

    public static void loadAdTableB(String label) {
        ConfigTable.allocate(label);
    }

    public static int[] getFoodAdds() {
        return foodAdds;
    }

    public static short[] getExtraBonuses() {
        return extraBonuses;
    }

    public static int getRank(int index) {
        return ranks[index];
    }

    public static int getAltIdB(int i, int j) {
        return extraIdsC[i][j];
    }

    public static void loadEntryFromStream(String label) {
        loadSlots(DataStore.readLong(label), label);
    }

    /**
     * Reflects only the last entry read by loadEntryTables, because subCounts is replaced on each
     * call.
     */
    public static int getSubCount() {
        return subCounts.length;
    }

    public static int getCategory(int index) {
        return categories[index];
    }

    public static long getTimeLeftC2(int k, int l) {
        long delta = (extraEndTimes[k][l] - (long) SceneManager.getTimeMillis()) / 1000L;
        return delta >= 0L ? delta : 0L;
    }

    public static byte getEffectIdAt(int i, int j) {
        return effectIds[i][j];
    }

    public static int countExtraB() {
        return extraCountsB.length;
    }

    public static int getSubCountAt(int index) {
        return subCounts[index];
    }

    public static int countExtraC() {
        return extraCountsC.length;
    }

    public static int getExtraCountBByIndex(int index) {
        return extraCountsB[index];
    }

    public static int getEffectValueAt(int i, int j) {
        return effectValues[i][j];
    }

    public static int getExtraCountCByIndex(int index) {
        return extraCountsC[index];
    }

    /**
     * Returns the value of the first pair with this id, or 0 when none matches. After loadEffects,
     * stored values are positive.
     */
    public static int findEffectValue(int i, int id) {
        int value = 0;

        for (int j = 0; j < effectIds[i].length; ++j) {
            if (effectIds[i][j] == id) {
                value = effectValues[i][j];
                break;
            }
        }

        return value;
    }

    public static byte[][] getEffectIds() {
        return effectIds;
    }

    public static byte getSecondaryIdAt(int i, int j) {
        return secondaryIds[i][j];
    }

    public static byte[] getEffectIdsAt(int i) {
        return effectIds[i];
    }

    public static int[][] getEffectValues() {
        return effectValues;
    }

    /**
     * Plain int sum over row i's effect values.
     */
    public static int sumEffectValues(int i) {
        int sum = 0;

        for (int j = 0; j < effectValues[i].length; ++j) {
            sum += effectValues[i][j];
        }

        return sum;
    }

    public static int getSecondaryValueAt(int i, int j) {
        return secondaryValues[i][j];
    }

    public static byte[][] getSecondaryIds() {
        return secondaryIds;
    }

    public static int findSecondaryValue(int i, int id) {
        int value = 0;

        for (int j = 0; j < secondaryIds[i].length; ++j) {
            if (secondaryIds[i][j] == id) {
                value = secondaryValues[i][j];
                break;
            }
        }

        return value;
    }

    public static int[] getEffectValuesAt(int i) {
        return effectValues[i];
    }

    public static int[][] getSecondaryValues() {
        return secondaryValues;
    }

    public static byte getRepeatCountAt(int i, int j) {
        return repeatCounts[i][j];
    }

    public static int getBuildMax() {
        return buildMax;
    }

    public static byte[] getSecondaryIdsAt(int i) {
        return secondaryIds[i];
    }

    public static long getEntryId(int i, int j) {
        return entryIds[i][j];
    }

    public static int[] getSecondaryValuesAt(int i) {
        return secondaryValues[i];
    }

    public static byte[][] getRepeatCounts() {
        return repeatCounts;
    }

    public static byte getStateFlagAt(int i, int j) {
        return stateFlags[i][j];
    }

    /**
     * Counts every slot whose state is not -1, not only those with state 3.
     */
    public static int countStateFlags(int i) {
        byte[] data = stateFlags[i];
        int count = 0;

        for (int j = 0; j < data.length; ++j) {
            if (data[j] != -1) {
                ++count;
            }
        }

        return count;
    }

    public static byte[][] getStateFlags() {
        return stateFlags;
    }

    /**
     * Returns 0 for an empty slot, 2 for a running timer with a positive tick, 3 for one with a
     * negative tick, and 1 for an occupied slot with no running timer, including a positive
     * duration with tick 0.
     */
    public static int getStateKind(int i, int j) {
        if (stateFlags[i][j] < 0) {
            return 0;
        } else if (durations[i][j] > 0) {
            if (lastTickTimes[i][j] > 0L) {
                return 2;
            } else {
                return lastTickTimes[i][j] < 0L ? 3 : 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Unknown template ids give "", as in getDescription.
     */
    public static String getTitleText(int id) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.names[index] : "";
    }

    public static int[][] getDurations() {
        return durations;
    }

    public static int getDurationAt(int i, int j) {
        return durations[i][j];
    }

    public static String getDescription(int id) {
        int index = PageTemplates.indexOf(id);
        return index >= 0 ? PageTemplates.descriptions[index] : "";
    }

    public static byte[][] getSlotTypes() {
        return slotTypes;
    }
}
