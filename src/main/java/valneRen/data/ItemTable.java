/*
 * Loads item records from a DataStore file into parallel static arrays and answers lookups by item
 * id. Every lookup first runs indexOf, a linear scan that returns the first matching position, and
 * falls back to a fixed default (-1, 0, "" or false) when the id is absent. Several methods pass
 * an item's group id on to ScriptTable to fetch a point list or text, and add that list's value to
 * the item's offset. load must run before any lookup, because the arrays stay null until it does.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

class ItemTable
{
    /**
     * The arrays are parallel: index i in each of them describes the same record, in the order
     * load read it.
     */
    static short[] ids;
    static boolean[] flags;
    static byte[] tiers;
    static short[] offsets;
    static String[] names;
    static short[] groupIds;
    static String[] groupNames;
    static short[] limits;
    
    /**
     * Returns the first position whose id equals the argument, or -1. Ids are stored as shorts, so
     * an argument outside the short range never matches.
     */
    static int indexOf(final int id) {
        for (int i = 0; i < ItemTable.ids.length; ++i) {
            if (ItemTable.ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Adds the point-list entry chosen by buffTypes[1] to the item's offset. An unknown item gives
     * 0, and a missing point list leaves only the offset. For example, offset 5 with the list
     * {2,4,8} and buffTypes[1] = 2 gives 13.
     */
    public static int getStatSum(final int questId, final byte[] buffTypes) {
        final int questIdx = indexOf(questId);
        int ans = 0;
        if (questIdx >= 0) {
            ans += ItemTable.offsets[questIdx];
            final short[] pointList = ScriptTable.getPointList(ItemTable.groupIds[questIdx]);
            if (pointList != null) {
                ans += pointList[buffTypes[1]];
            }
        }
        return ans;
    }
    
    /**
     * For example, offset 4 with the point list {1,3,6} gives 10 for difficulty 2 and 4 for
     * difficulty 5. That sum is then turned into text for the item's group, and an unknown item
     * gives "".
     */
    public static String getDisplayValue(final int questId, final int difficulty) {
        final int questIdx = indexOf(questId);
        String ans = "";
        if (questIdx >= 0) {
            final short[] pointList = ScriptTable.getPointList(ItemTable.groupIds[questIdx]);
            // As in getStatSum, a missing point list or an out-of-range difficulty adds nothing.
            final int value = ((pointList != null && difficulty >= 0 && difficulty < pointList.length) ? pointList[difficulty] : 0) + ItemTable.offsets[questIdx];
            ans = getLevelText(ItemTable.groupIds[questIdx], value);
        }
        return ans;
    }
    
    /**
     * Reads a short record count, then each record field by field in exactly this order.
     * Reordering any read would shift every later field and every later record.
     */
    static void load(final String file) {
        final short count = DataStore.readShort(file);
        ItemTable.ids = new short[count];
        ItemTable.flags = new boolean[count];
        ItemTable.tiers = new byte[count];
        ItemTable.offsets = new short[count];
        ItemTable.names = new String[count];
        ItemTable.groupIds = new short[count];
        ItemTable.groupNames = new String[count];
        ItemTable.limits = new short[count];
        for (int i = 0; i < count; ++i) {
            ItemTable.ids[i] = DataStore.readShort(file);
            ItemTable.names[i] = DataStore.readUTF(file);
            ItemTable.groupIds[i] = DataStore.readShort(file);
            // Any nonzero byte counts as set.
            ItemTable.flags[i] = (DataStore.readByte(file) != 0);
            ItemTable.groupNames[i] = DataStore.readUTF(file);
            ItemTable.tiers[i] = DataStore.readByte(file);
            ItemTable.offsets[i] = DataStore.readShort(file);
            ItemTable.limits[i] = DataStore.readShort(file);
            // One trailing byte per record is read and dropped, so the next record starts at the
            // right place.
            DataStore.readByte(file);
        }
    }
    
    /**
     * Forwards the same three arguments to ScriptTable.getScaledPoint.
     */
    public static short[] getLevelValues(final int groupId, final int level, final int count) {
        return ScriptTable.getScaledPoint(groupId, level, count);
    }
    
    static int getLimit(final int id) {
        final int idx = indexOf(id);
        if (idx >= 0) {
            return ItemTable.limits[idx];
        }
        return -1;
    }
    
    public static String getLevelText(final int groupId, final int level) {
        return ScriptTable.getAltText(groupId, level);
    }
    
    static boolean isFlagged(final int id) {
        final int idx = indexOf(id);
        if (idx >= 0) {
            return ItemTable.flags[idx];
        }
        return false;
    }
    
    public static int getTier(final int id) {
        final int idx = indexOf(id);
        if (idx >= 0) {
            return ItemTable.tiers[idx];
        }
        return 0;
    }
    
    public static int getOffset(final int id) {
        final int idx = indexOf(id);
        if (idx >= 0) {
            return ItemTable.offsets[idx];
        }
        return 0;
    }
    
    public static String getName(final int id) {
        final int idx = indexOf(id);
        if (idx >= 0) {
            return ItemTable.names[idx];
        }
        return "";
    }
    
    public static int getGroupId(final int id) {
        final int idx = indexOf(id);
        if (idx >= 0) {
            return ItemTable.groupIds[idx];
        }
        return -1;
    }
    
    public static String getGroupName(final int id) {
        final int idx = indexOf(id);
        if (idx >= 0) {
            return ItemTable.groupNames[idx];
        }
        return "";
    }
    
    /**
     * Returns ScriptTable's name for the item's group, not for the item itself; an unknown item
     * gives "".
     */
    public static String getDetailByCode(final int id) {
        final int idx = indexOf(id);
        if (idx >= 0) {
            return getDetail(ItemTable.groupIds[idx]);
        }
        return "";
    }
    
    public static String getDetail(final int id) {
        return ScriptTable.getName(id);
    }
}
