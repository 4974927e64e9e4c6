/*
 * Holds the session, country and active-task state as static fields shared by every caller, with
 * no locking. Four parsers fill it by reading values in a fixed order from the same DataStore
 * source `s`: loadHeader for the main block, loadBonuses for the twelve bonus longs, loadTaskInfo
 * for the task block, and loadFlags for the flag table. loadFromScript then applies partial
 * updates, where each value is preceded by a one-byte field tag, and may also replace the id/text
 * lookup table. SceneManager is told when the session ends or its id changes. Task details are
 * wiped by setTaskId(-1) or by reset, and the rest of the class is plain getters and setters.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import valneRen.SceneManager;
import valneRen.game.CountryScene;

/**
 * Static store of the session and task state received from the server.
 */
public class ScriptState
{
    private static String playerName;
    private static int level;
    private static String leaderName;
    private static int score;
    private static long startTime;
    private static long leaveTime;
    private static int cost;
    private static long reward;
    private static long expireTime;
    private static short attackBonus;
    private static short defenseBonus;
    private static short speedBonus;
    private static short luckBonus;
    private static String noticeText;
    private static String subtitleText;
    private static long experience;
    private static String rewardText;
    private static long gold;
    private static String iconPath;
    private static long budget;
    /**
     * Jagged table of ids whose shape always matches textTable, because loadFromScript builds both
     * together; lookupText relies on that pairing.
     */
    static short[][] idTable;
    static String[][] textTable;
    /**
     * Filled only by loadFlags and stays null until then; getFlag treats null as all false.
     */
    private static boolean[] flags;
    private static byte kind;
    /**
     * Absolute time in milliseconds on SceneManager's clock, set by loadFromScript as now plus the
     * server's delay; getRemainingSeconds turns it back into a countdown.
     */
    private static long cooldownEnd;
    private static String titleText;
    private static int maxTeam;
    private static int slotCount;
    private static short tierA;
    private static short tierB;
    private static long bonusF;
    private static long bonusG;
    private static long bonusH;
    private static long bonusI;
    private static long bonusJ;
    private static long bonusK;
    private static long bonusL;
    private static long bonusA;
    private static long bonusB;
    private static long bonusC;
    private static long bonusD;
    private static long bonusE;
    private static long goldCost;
    private static int statA;
    private static int statB;
    private static int statC;
    private static int statD;
    private static int extraA;
    private static int extraB;
    private static int extraC;
    /**
     * -1 means there is no session. It is the starting value, and loadFromScript sets it again
     * when the status byte is 1.
     */
    private static long sessionId = -1L;

    // ---- Active-task info block ----
    private static long taskId = -1L;
    private static int rank;
    private static String taskName = "";
    private static int pendingCount;
    private static long timestamp;
    private static String noteA = "";
    private static String noteB = "";
    private static String noteC = "";
    private static int memberCount;
    private static int deputyCount;
    private static int guardCount;
    /**
     * Null when the server has not sent the list or the task was cleared. Field tags 41 and 42
     * replace these arrays wholesale instead of merging into them.
     */
    static String[] deputyNames;
    static String[] memberNames;
    /**
     * Field tags read by loadFromScript for tags 0 through 18; tags 19 through 47 are compared
     * there as literal numbers.
     */
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_10 = 10;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_13 = 13;
    public static final byte TYPE_14 = 14;
    public static final byte TYPE_15 = 15;
    public static final byte TYPE_16 = 16;
    public static final byte TYPE_17 = 17;
    public static final byte TYPE_18 = 18;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_9 = 9;

    // ---- getters ----
    public static long getBonusM() { return bonusA; }
    public static long getBonusN() { return bonusB; }
    public static long getBonusO() { return bonusC; }
    public static long getBonusP() { return bonusD; }
    public static long getBonusQ() { return bonusE; }
    /**
     * Clamps a passed deadline to zero before dividing, so the result is never negative. For
     * example, 2500 ms left gives 2, and 900 ms left gives 0 because integer division truncates.
     */
    public static long getRemainingSeconds() { long d = cooldownEnd - SceneManager.getTimeMillis(); return (d >= 0? d : 0)/1000; }
    public static long getGoldCost() { return goldCost; }
    public static String getTitleText() { return titleText; }
    public static int getSlotCount() { return slotCount; }
    public static int getTierA() { return tierA; }
    public static int getTierB() { return tierB; }
    public static long getTaskId() { return taskId; }
    public static int getMaxTeam() { return maxTeam; }
    public static String getTaskName() { return taskName; }
    public static int getExtraA() { return extraA; }
    public static int getExtraB() { return extraB; }
    public static int getExtraC() { return extraC; }
    public static int getRank() { return rank; }

    /**
     * Scan idTable for {@code id} and return the matching text at the same
     * (row, column) in textTable; empty string when not found.
     */
    public static String lookupText(int id)
    {
        // Returned when idTable is null or no cell matches, so callers never receive null from a
        // miss.
        String text = "";
        if (idTable != null)
        {
            // Scans rows first and then columns, so if an id appears more than once, the first
            // occurrence in that order wins.
            for (int i = 0; i < idTable.length; i++)
            {
                short[] row = idTable[i];
                for (int j = 0; j < row.length; j++)
                {
                    if (row[j] == id)
                    {
                        // textTable[i] has the same length as idTable[i], so this index is within
                        // bounds for tables built by loadFromScript.
                        return textTable[i][j];
                    }
                }
            }
        }
        return text;
    }

    /** Clear all active-task info (back to "no task"). */
    public static void reset()
    {
        // Unlike setTaskId(-1), this leaves taskName and the three notes null rather than empty,
        // so code that reads them after reset must handle null.
        deputyNames = null;
        memberNames = null;
        taskId = -1L;
        taskName = null;
        rank = 0;
        pendingCount = 0;
        timestamp = 0L;
        memberCount = 0;
        deputyCount = 0;
        guardCount = 0;
        noteA = null;
        noteB = null;
        noteC = null;
    }

    public static void setSessionId(long value)
    {
        sessionId = value;
    }

    /** Read a length-prefixed boolean table from {@code s} into {@link #flags}. */
    public static void loadFlags(String s)
    {
        // The flag count is one byte, and exactly that many booleans follow; the old array is
        // discarded, not merged.
        int count = DataStore.readByte(s);
        flags = new boolean[count];
        for (int i = 0; i < count; i++)
        {
            flags[i] = DataStore.readBoolean(s);
        }
    }

    public static void setAttackBonus(short value)
    {
        attackBonus = value;
    }

    public static int getPendingCount() { return pendingCount; }
    public static long getTimestamp() { return timestamp; }

    public static int getMemberCount() { return memberCount; }
    public static int getDeputyCount() { return deputyCount; }
    public static String getNoteA() { return noteA; }
    public static String getNoteB() { return noteB; }
    public static String getNoteC() { return noteC; }
    public static int getGuardCount() { return guardCount; }

    public static long getSessionId()
    {
        return sessionId;
    }

    public static void setStartTime(long value)
    {
        startTime = value;
    }

    /**
     * Read the full header block from {@code s}, in the server's order.
     */
    public static void loadHeader(String s)
    {
        // Reads the fields in wire order, one after another, and each read moves on to the next
        // value in `s`. Reordering a line would shift every later field. The bonus, task and
        // cooldown fields are not part of this block.
        sessionId = DataStore.readLong(s);
        playerName = DataStore.readUTF(s);
        level = DataStore.readInt(s);
        leaderName = DataStore.readUTF(s);
        score = DataStore.readInt(s);
        startTime = DataStore.readLong(s);
        leaveTime = DataStore.readLong(s);
        cost = DataStore.readInt(s);
        reward = DataStore.readLong(s);
        expireTime = DataStore.readLong(s);
        attackBonus = DataStore.readShort(s);
        defenseBonus = DataStore.readShort(s);
        speedBonus = DataStore.readShort(s);
        luckBonus = DataStore.readShort(s);
        noticeText = DataStore.readUTF(s);
        subtitleText = DataStore.readUTF(s);
        experience = DataStore.readLong(s);
        rewardText = DataStore.readUTF(s);
        gold = DataStore.readLong(s);
        iconPath = DataStore.readUTF(s);
        budget = DataStore.readLong(s);
    }

    public static void setDefenseBonus(short value)
    {
        defenseBonus = value;
    }

    public static boolean getFlag(int i)
    {
        // Returns false for a negative index, for an index past the end, and before loadFlags has
        // run. For example, with 3 flags loaded, getFlag(3) returns false instead of throwing.
        return i >= 0 && flags != null && i < flags.length? flags[i]:false;
    }

    public static String getPlayerName()
    {
        return playerName;
    }

    public static void setLevel(int value)
    {
        level = value;
    }

    public static void setLeaveTime(long value)
    {
        leaveTime = value;
    }

    public static void setSpeedBonus(short value)
    {
        speedBonus = value;
    }

    /**
     * Apply a server state update. Block layout:
     * <pre>
     * byte status    1 = session ended (session cleared), otherwise:
     *      int  cooldownMs
     *      byte count, then count * { byte field, value }
     * boolean hasTable, then (if true) byte groups, then per group byte n and
     *      n * { short id, String text }  -> id/text lookup table
     * </pre>
     * Field tags 0..18 match the {@code TYPE_*} keys.
     */
    public static void loadFromScript(String s)
    {
        // In both branches, the lookup-table part at the end of the message is still read.
        if (DataStore.readByte(s) == 1)
        {
            // Server reports the session is over: forget it and notify the scene.
            sessionId = -1L;
            // The session id is reset here, but the task fields are left as they are.
            SceneManager.showCountryMessage(0);
        }
        else
        {
            // Converts the server's relative delay in milliseconds into an absolute deadline, so
            // later reads of the remaining time need no further input from the server.
            cooldownEnd = SceneManager.getTimeMillis() + (long) DataStore.readInt(s);
            // Each entry is a tag byte followed by a value whose type depends on the tag. A tag
            // with no branch below reads nothing, so any value sent with it would be read as the
            // next tag; every tag the server sends must have a branch here.
            int n = DataStore.readByte(s);
            for (int i = 0; i < n; i++)
            {
                // field -1 carries the session id
                byte field = DataStore.readByte(s);
                // If the session id changes, for example from 7 to 9, the scene gets message 1.
                // Receiving the same id again shows nothing.
                if (field == -1)
                {
                    long old = sessionId;
                    sessionId = DataStore.readLong(s);
                    if (old != sessionId)
                    {
                        SceneManager.showCountryMessage(1);
                    }
                }
                else if (field == TYPE_0)
                {
                    level = DataStore.readInt(s);
                }
                else if (field == TYPE_1)
                {
                    score = DataStore.readInt(s);
                }
                else if (field == TYPE_2)
                {
                    startTime = DataStore.readLong(s);
                }
                else if (field == TYPE_3)
                {
                    leaveTime = DataStore.readLong(s);
                }
                else if (field == TYPE_4)
                {
                    cost = DataStore.readInt(s);
                }
                else if (field == TYPE_5)
                {
                    reward = DataStore.readLong(s);
                }
                else if (field == TYPE_6)
                {
                    expireTime = DataStore.readLong(s);
                }
                else if (field == TYPE_7)
                {
                    attackBonus = DataStore.readShort(s);
                }
                else if (field == TYPE_8)
                {
                    defenseBonus = DataStore.readShort(s);
                }
                else if (field == TYPE_9)
                {
                    speedBonus = DataStore.readShort(s);
                }
                else if (field == TYPE_10)
                {
                    luckBonus = DataStore.readShort(s);
                }
                else if (field == TYPE_11)
                {
                    noticeText = DataStore.readUTF(s);
                }
                else if (field == TYPE_12)
                {
                    subtitleText = DataStore.readUTF(s);
                }
                else if (field == TYPE_13)
                {
                    // Tags 13, 14, 44 and 46 each carry more than one value, and they must be read
                    // in the order shown.
                    experience = DataStore.readLong(s);
                    rewardText = DataStore.readUTF(s);
                }
                else if (field == TYPE_14)
                {
                    gold = DataStore.readLong(s);
                    iconPath = DataStore.readUTF(s);
                }
                else if (field == TYPE_15) { bonusF = DataStore.readLong(s); }
                else if (field == TYPE_16) { bonusG = DataStore.readLong(s); }
                else if (field == TYPE_17) { bonusH = DataStore.readLong(s); }
                else if (field == TYPE_18) { bonusI = DataStore.readLong(s); }
                else if (field == 19) { bonusJ = DataStore.readLong(s); }
                else if (field == 20) { bonusK = DataStore.readLong(s); }
                else if (field == 21) { bonusL = DataStore.readLong(s); }
                else if (field == 22) { bonusA = DataStore.readLong(s); }
                else if (field == 23) { bonusB = DataStore.readLong(s); }
                else if (field == 24) { bonusC = DataStore.readLong(s); }
                else if (field == 25) { bonusD = DataStore.readLong(s); }
                else if (field == 26) { bonusE = DataStore.readLong(s); }
                else if (field == 27) { slotCount = DataStore.readShort(s); }
                else if (field == 28) { tierA = DataStore.readShort(s); }
                else if (field == 29) { tierB = DataStore.readShort(s); }
                else if (field == 30)
                {
                    // The old id is kept so that only a change from a real task to -1 triggers the
                    // wipe. For example, 42 followed by -1 clears the task fields, while -1
                    // followed by -1 leaves them unchanged.
                    long old = taskId;
                    taskId = DataStore.readLong(s);
                    if (old != -1 && taskId == -1)
                    {
                        // taskId is already -1 at this point; this call is made to clear the other
                        // task fields.
                        setTaskId(-1);
                    }
                }
                else if (field == 31) { taskName = DataStore.readUTF(s); }
                else if (field == 32) { rank = DataStore.readShort(s); }
                else if (field == 33) { pendingCount = DataStore.readShort(s); }
                else if (field == 34) { timestamp = DataStore.readLong(s); }
                else if (field == 35) { memberCount = DataStore.readShort(s); }
                else if (field == 36) { deputyCount = DataStore.readShort(s); }
                else if (field == 37) { guardCount = DataStore.readByte(s); }
                else if (field == 38) { noteA = DataStore.readUTF(s); }
                else if (field == 39) { noteB = DataStore.readUTF(s); }
                else if (field == 40) { noteC = DataStore.readUTF(s); }
                else if (field == 41)
                {
                    // The name lists are sent as a count byte followed by that many strings.
                    int count = DataStore.readByte(s);
                    deputyNames = new String[count];
                    for (int j = 0; j < count; j++)
                    {
                        deputyNames[j] = DataStore.readUTF(s);
                    }
                }
                else if (field == 42)
                {
                    int count = DataStore.readByte(s);
                    memberNames = new String[count];
                    for (int j = 0; j < count; j++)
                    {
                        memberNames[j] = DataStore.readUTF(s);
                    }
                }
                else if (field == 43)
                {
                    maxTeam = DataStore.readByte(s);
                }
                else if (field == 44)
                {
                    titleText = DataStore.readUTF(s);
                    // The server sends this cost as an int, and it is widened to fit the long
                    // field.
                    goldCost = (long)DataStore.readInt(s);
                }
                else if (field == 45)
                {
                    kind = DataStore.readByte(s);
                }
                else if (field == 46)
                {
                    // Same three values, in the same order, as the extraA, extraB and extraC reads
                    // in loadTaskInfo.
                    extraA = (int)DataStore.readShort(s);
                    extraB = DataStore.readInt(s);
                    extraC = DataStore.readInt(s);
                }
                else if (field == 47)
                {
                    budget = DataStore.readLong(s);
                }
            }
        }
        // The table is optional. When the flag is false, the previous idTable and textTable stay
        // in place.
        if (DataStore.readBoolean(s))
        {
            int groups = DataStore.readByte(s);
            // Both tables are replaced together, so lookupText never sees one new table next to an
            // old one.
            idTable = new short[groups][];
            textTable = new String[groups][];
            for (int i = 0; i < groups; i++)
            {
                // Each group has its own length, so rows may differ in size. A group of 0 gives an
                // empty row, which lookupText simply skips.
                int size = DataStore.readByte(s);
                idTable[i] = new short[size];
                textTable[i] = new String[size];
                for (int j = 0; j < size; j++)
                {
                    idTable[i][j] = DataStore.readShort(s);
                    textTable[i][j] = DataStore.readUTF(s);
                }
            }
        }
    }

    public static int getLevel()
    {
        return level;
    }

    public static void setScore(int value)
    {
        score = value;
    }

    public static void setReward(long value)
    {
        reward = value;
    }

    public static void setLuckBonus(short value)
    {
        luckBonus = value;
    }

    /** Read the fixed block of 12 long bonus fields (F..L then A..E). */
    public static void loadBonuses(String s)
    {
        // Same order as tags 15 to 26 in loadFromScript: F through L first, then A through E.
        bonusF = DataStore.readLong(s);
        bonusG = DataStore.readLong(s);
        bonusH = DataStore.readLong(s);
        bonusI = DataStore.readLong(s);
        bonusJ = DataStore.readLong(s);
        bonusK = DataStore.readLong(s);
        bonusL = DataStore.readLong(s);
        bonusA = DataStore.readLong(s);
        bonusB = DataStore.readLong(s);
        bonusC = DataStore.readLong(s);
        bonusD = DataStore.readLong(s);
        bonusE = DataStore.readLong(s);
    }

    public static String getLeaderName()
    {
        return leaderName;
    }

    public static void setCost(int value)
    {
        cost = value;
    }

    public static void setExpireTime(long value)
    {
        expireTime = value;
    }

    /**
     * Read the current-task info block.
     */
    public static void loadTaskInfo(String s)
    {
        // Sets the task id directly rather than through setTaskId, so reading -1 here does not
        // clear the name lists.
        taskId = DataStore.readLong(s);
        taskName = DataStore.readUTF(s);
        extraA = DataStore.readShort(s);
        extraB = DataStore.readInt(s);
        extraC = DataStore.readInt(s);
        rank = DataStore.readShort(s);
        pendingCount = DataStore.readShort(s);
        timestamp = DataStore.readLong(s);
        memberCount = DataStore.readShort(s);
        deputyCount = DataStore.readShort(s);
        // Read as a short here, whereas tag 37 in loadFromScript reads it as a byte; the two
        // formats differ in width for this field.
        guardCount = DataStore.readShort(s);
        noteA = DataStore.readUTF(s);
        noteB = DataStore.readUTF(s);
        noteC = DataStore.readUTF(s);
    }

    public static int getScore()
    {
        return score;
    }

    public static void setPlayerName(String value)
    {
        playerName = value;
    }

    public static void setStatA(int value)
    {
        statA = value;
    }

    public static void setExperience(long value)
    {
        experience = value;
    }

    public static long getStartTime()
    {
        return startTime;
    }

    public static void setLeaderName(String value)
    {
        leaderName = value;
    }

    public static void setStatB(int value)
    {
        statB = value;
    }

    public static void setGold(long value)
    {
        gold = value;
    }

    public static long getLeaveTime()
    {
        return leaveTime;
    }

    public static void setNoticeText(String value)
    {
        noticeText = value;
    }

    public static void setStatC(int value)
    {
        statC = value;
    }

    public static void setBudget(long value)
    {
        budget = value;
    }

    public static int getCost()
    {
        return cost;
    }

    public static void setSubtitleText(String value)
    {
        subtitleText = value;
    }

    public static void setStatD(int value)
    {
        statD = value;
    }

    public static void setGoldCost(long value)
    {
        goldCost = value;
    }

    public static long getReward()
    {
        return reward;
    }

    public static void setMaxTeam(int value)
    {
        maxTeam = value;
    }

    /**
     * Set the active task id. Setting -1 means "no task": the
     * current-task info is cleared.
     */
    public static void setTaskId(long value)
    {
        taskId = value;
        // Strings are set to empty and the lists to null, so the getters return "" rather than
        // null after a task ends this way.
        if (taskId == -1L)
        {
            // Task cleared: wipe the cached info too.
            taskName = "";
            rank = 0;
            pendingCount = 0;
            timestamp = 0L;
            memberCount = 0;
            deputyCount = 0;
            guardCount = 0;
            noteA = "";
            noteB = "";
            noteC = "";
            deputyNames = null;
            memberNames = null;
        }
    }

    public static void setRewardText(String value)
    {
        rewardText = value;
    }

    public static long getExpireTime()
    {
        return expireTime;
    }

    public static void setIconPath(String value)
    {
        iconPath = value;
    }

    public static void setExtraA(int value)
    {
        extraA = value;
    }

    public static short getAttackBonus()
    {
        return attackBonus;
    }

    public static void setTitleText(String value)
    {
        titleText = value;
    }

    public static void setExtraB(int value)
    {
        extraB = value;
    }

    public static short getDefenseBonus()
    {
        return defenseBonus;
    }

    public static void setNoteA(String value)
    {
        noteA = value;
    }

    public static void setExtraC(int value)
    {
        extraC = value;
    }

    public static short getSpeedBonus()
    {
        return speedBonus;
    }

    public static void setNoteB(String value)
    {
        noteB = value;
    }

    public static void setRank(int value)
    {
        rank = value;
    }

    public static short getLuckBonus()
    {
        return luckBonus;
    }

    // Titles for the three roles: leader, deputy, member.
    static String[] players = {
        TextLoader.getText(1893, "di_标题团主", (String[][]) null),
        TextLoader.getText(1894, "di_标题副团长", (String[][]) null),
        TextLoader.getText(1895, "di_标题成员", (String[][]) null)
    };
    public static byte getKind()
    {
        return kind;
    }

    public static long getBonusF()
    {
        return bonusF;
    }

    public static long getBonusG()
    {
        return bonusG;
    }

    public static long getBonusH()
    {
        return bonusH;
    }

    public static long getBonusI()
    {
        return bonusI;
    }

    public static long getBonusJ()
    {
        return bonusJ;
    }

    public static long getBonusK()
    {
        return bonusK;
    }

    public static long getBonusL()
    {
        return bonusL;
    }

    public static String getNoticeText()
    {
        return noticeText;
    }

    public static String getRoleTitle(int index)
    {
        // Index 0 is the leader, 1 the deputy and 2 the member. getRoleKind's result is one higher
        // (1, 2 or 3), so it must be reduced by one to use here. Any other index throws
        // ArrayIndexOutOfBoundsException.
        return players[index];
    }

    public static String getSubtitleText()
    {
        return subtitleText;
    }

    public static long getExperience()
    {
        return experience;
    }

    public static String getRewardText()
    {
        return rewardText;
    }

    /**
     * What role does {@code name} have in the active task?
     *
     * @return 0 = none, 1 = leader, 2 = deputy, 3 = member.
     */
    public static int getRoleKind(String name)
    {
        int role = 0;
        // `name` must not be null: when leaderName is set, calling equals on a null name throws.
        if (leaderName != null && name.equals(leaderName))
        {
            role = 1;
        }
        else
        {
            // Deputies are checked before members, so a name that appears in both lists returns 2.
            if (deputyNames != null)
            {
                for (int i = 0; i < deputyNames.length; i++)
                {
                    if (deputyNames[i].equals(name))
                    {
                        return 2;
                    }
                }
            }
            if (memberNames != null)
            {
                for (int i = 0; i < memberNames.length; i++)
                {
                    if (memberNames[i].equals(name))
                    {
                        return 3;
                    }
                }
            }
        }
        // Reached with 1 when the name matches the leader, or with 0 when it is not found in any
        // list.
        return role;
    }

    public static void setPendingCount(int value) { pendingCount = value; }

    public static long getGold()
    {
        return gold;
    }

    public static String getIconPath()
    {
        return iconPath;
    }

    public static long getBudget()
    {
        return budget;
    }

    public static int getStatA()
    {
        return statA;
    }

    public static int getStatB()
    {
        return statB;
    }

    public static int getStatC()
    {
        return statC;
    }

    public static int getStatD()
    {
        return statD;
    }

    /** The country-state byte of the population reply (CountryScene.onPopulationResponse); tag 45 of loadFromScript sets the same field. */
    public static void setStateFlag(byte value)
    {
        kind = value;
    }
}
