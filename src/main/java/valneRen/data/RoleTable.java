package valneRen.data;

import scriptAPI.api.DataStore;
import valneRen.game.RoleManager;
import valneRen.net.PacketBuffer;

/**
 * Table of player roles (id/value pairs) plus aggregate counters, as
 * received from the server.
 */
public class RoleTable
{
    static short[] roleIds;
    static short[] roleValues;
    static short countA;
    static short countB;
    static short countC;
    static short countD;
    /** Set when a role message was loaded; cleared by {@link #consumeDirtyFlag()}. */
    static boolean dirty;
    public static final int MODE_ACTIVE = 1;
    public static final int MODE_NONE = 0;

    /** Linear search for a role id; -1 when absent. */
    public static int indexOfRole(long id)
    {
        int i = 0;
        // roleIds must already be loaded; calling this before loadRoles or after reset throws on
        // the null array.
        for (; i < roleIds.length; i++)
        {
            if (roleIds[i] == id)
            {
                return i;
            }
        }
        return -1;
    }

    /** Wipe the stored role table. */
    public static void reset()
    {
        roleIds = null;
        roleValues = null;
    }

    /** Set the value of role {@code id} (scans every match). */
    public static void setRoleValue(long id, int value)
    {
        // Every entry with this id is updated, so duplicate ids stay in step; the value is cast to
        // short, so values outside the short range wrap.
        for (int i = 0; i < roleIds.length; i++)
        {
            if (roleIds[i] == id)
            {
                roleValues[i] = (short)value;
            }
        }
    }

    /**
     * Read a role message. Layout:
     * <pre>
     * long lastLoginTime
     * long lastSyncTime
     * short n, then n * { short roleId, short value }
     * UnitStats block
     * short countA, short countB, short countC, byte countD
     * </pre>
     * Marks the table dirty.
     */
    public static void loadRoles(String s)
    {
        // Fields are read positionally in the documented order; the UnitStats block sits in the
        // middle of the message, so it must be read between the pairs and the counters.
        UserSession.setLastLoginTime(DataStore.readLong(s));
        UserSession.setLastSyncTime(DataStore.readLong(s));
        int n = DataStore.readShort(s);
        roleIds = new short[n];
        roleValues = new short[n];
        for (int i = 0; i < n; i++)
        {
            roleIds[i] = DataStore.readShort(s);
            roleValues[i] = DataStore.readShort(s);
        }

        UnitStats.loadPlayers(s);

        countA = DataStore.readShort(s);
        countB = DataStore.readShort(s);
        countC = DataStore.readShort(s);
        // countD is sent as a byte and widened into the short field.
        countD = (short)DataStore.readByte(s);
        // Set only after every field is read, so a reader seeing dirty finds a complete table.
        dirty = true;
    }

    /** @return ids of all roles whose PageData2 flag equals {@code flag}. */
    public static short[] getRoleIdsByKind(int flag)
    {
        // Two passes: the first counts matches to size the result exactly, the second fills it in
        // the same order as roleIds.
        int n = 0;
        for (int i = 0; i < roleIds.length; i++)
        {
            if (PageData2.getFlag(roleIds[i]) == flag)
            {
                n++;
            }
        }
        short[] ids = new short[n];
        n = 0;
        for (int i = 0; i < roleIds.length; i++)
        {
            if (PageData2.getFlag(roleIds[i]) == flag)
            {
                ids[n] = roleIds[i];
                n++;
            }
        }
        return ids;
    }

    /** Sum of all values registered for role {@code gid}. */
    public static int sumRoleValues(long gid)
    {
        int n = 0;
        for (int i = 0; i < roleIds.length; i++)
        {
            if (roleIds[i] == gid)
            {
                // Values are added as int, so summing many short values cannot wrap at the short
                // limit.
                n += roleValues[i];
            }
        }
        return n;
    }

    /** Send request 4356 (0x1104) with payload {0}. */
    public static void sendRefreshRequest()
    {
        PacketBuffer.addPacket((short)4356, new byte[] { 0 });
    }

    /** @return values of all roles whose PageData2 flag equals {@code flag}. */
    public static short[] getRoleValuesByKind(int flag)
    {
        int i = 0;
        for (int j = 0; j < roleIds.length; j++)
        {
            if (PageData2.getFlag(roleIds[j]) == flag)
            {
                i++;
            }
        }
        short[] values = new short[i];
        i = 0;
        for (int j = 0; j < roleIds.length; j++)
        {
            if (PageData2.getFlag(roleIds[j]) == flag)
            {
                values[i] = roleValues[j];
                i++;
            }
        }
        return values;
    }

    public static short[] getRoleIds()
    {
        // Returns the live array, not a copy, and null after reset or before the first load.
        return roleIds;
    }

    public static short[] getRoleValues()
    {
        return roleValues;
    }

    public static int getCountA() { return countA; }

    /**
     * @return true when the dirty flag was set (a role update arrived since
     *         the last check); the flag is consumed.
     */
    public static boolean consumeDirtyFlag()
    {
        boolean flag = false;
        if (dirty)
        {
            dirty = false;
            // Consuming the flag also clears RoleManager.RefershFlag, so both are lowered
            // together.
            RoleManager.RefershFlag = false;
            flag = true;
        }
        return flag;
    }

    public static int getCountC()
    {
        return countC;
    }

    public static int getCountB()
    {
        return countB;
    }

    public static int getCountD()
    {
        return countD;
    }
}
