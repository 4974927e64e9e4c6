/*
 * Holds two rows (0 and 1) of 21 slots each, storing the fields of every entry in parallel static
 * arrays indexed as [row][slot]. The arrays are filled from named DataStore input streams and read
 * or written through small accessors that take a row and a slot index. allocateSlot builds a row
 * and marks free slots with id -1; loadSlot, updateEntry, loadSubEntries and removeEntry decode
 * records whose field order readEntry fixes. Durations from the stream become absolute deadlines
 * against SceneManager's clock, and the getRemaining methods turn them back into a non-negative
 * time left. Each tick walks row 0 to apply an hourly refill and expire timed states, then queues
 * a reqLoadGenerals request through PacketBuffer when a slot changed.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptMath;
import valneRen.SceneManager;
import valneRen.game.OwnerMap;
import valneRen.game.ProfileSync;
import valneRen.net.PacketBuffer;
import valneRen.game.OwnerMap;

public class GeneralCache {
    /**
     * Like every [row][slot] grid below, this is created by allocateSlot with two rows of 21 and
     * filled by readEntry, which also fixes the stream order of the fields each row carries.
     */
    private static short[][] shortGridA;
    private static short[][] shortGridB;
    private static short[][] shortGridC;
    private static short[][] shortGridD;
    private static short[][] shortGridE;
    private static short[][] shortGridF;
    private static short[][] shortGridG;
    private static int[][] intGridH;
    private static byte[][] byteGridI;
    private static byte[][] byteGridJ;
    private static int[][] intGridK;
    private static short[][] shortGridL;
    private static short[][] shortGridM;
    private static byte[][] byteGridN;
    private static short[][] shortGridO;
    private static short[][] shortGridP;
    /**
     * Key per slot, set to -1 for every slot by allocateSlot; findIdsByKey matches row 0 against
     * it.
     */
    private static long[][] keyGridQ;
    private static long[][] longGridR;
    /**
     * Sized by the count read in loadShortList and replaced on each call; getFirstS reads only
     * element 0.
     */
    private static short[] shortListS;
    /**
     * Absolute times for row 0 slots, built in readEntry as a streamed int plus the clock;
     * getRemainingT subtracts the clock again.
     */
    private static long[] longListT;
    private static short[] shortListU;
    private static int[][] intGridV;
    private static int[][] intGridW;
    private static short[][] shortGridX;
    private static short[][] shortGridY;
    /**
     * Absolute deadline per slot: readEntry stores the streamed time left plus the current clock,
     * so it compares directly with SceneManager.getTimeMillis.
     */
    private static long[][] timeGridZ;
    /**
     * Matches the literal 21 used for every slot array in allocateSlot and loadSlot; those sites
     * do not read the constant, so changing it alone resizes nothing.
     */
    static final int SLOT_COUNT = 21;
    /**
     * When the hourly refill clock last started for a slot: readEntry sets it to the load time,
     * and tick resets it to the current time after each refill.
     */
    private static long[][] timeGridAa;
    private static short[][] shortGridAb;
    private static short[][] shortGridAc;
    /**
     * Compared by tick and getRemainingAd directly with the clock, because readEntry stores the
     * streamed long as it is, unlike timeGridZ.
     */
    private static long[][] timeGridAd;
    private static byte[][] byteGridAe;
    private static short[][] shortGridAf;
    private static short[][] shortGridAg;
    /**
     * State byte per slot: tick branches on 0, 5 and 9 for row 0, and for row 0 readEntry reads an
     * extra block when it is 3.
     */
    private static byte[][] byteGridAh;
    /**
     * This and the following Aj to Ao lists are indexed by slot and filled only when readEntry
     * handles row 1.
     */
    private static long[] longListAi;
    private static String[] nameListAj;
    private static String[] nameListAk;
    private static long[] longListAl;
    private static String[] nameListAm;
    private static String[] nameListAn;
    private static long[] longListAo;
    private static long[] longListAp;
    private static String[] nameListAq;
    /**
     * Together with nameListAq, nameListAs, shortPairGridAt and nameListAu, filled only for row 0
     * slots whose state byte is 3; allocateSlot creates them when it builds row 0.
     */
    private static byte[] byteListAr;
    private static String[] nameListAs;
    private static short[][] shortPairGridAt;
    private static String[] nameListAu;
    /**
     * Set by requestLoadGenerals and cleared in this class only by tick's one-minute timeout, so
     * while it holds tick sends no further request.
     */
    private static boolean loadPending;
    /**
     * Clock value when tick last sent a request, used for that one-minute timeout.
     */
    private static long lastLoadTime;
    public static final long HOUR_MILLIS = 3600000L;
    /**
     * Same step as the literal 10 that tick adds to a slot each hour.
     */
    public static final int REFRESH_STEP = 10;
    public static final int STATE_IDLE = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final long ONE_HOUR_MS = 3600000L;
    /**
     * Row 0 only: a variable-length array of sub entry ids per slot, set by loadSubEntries;
     * loadSlot moves each array with its entry id when the row is reloaded.
     */
    static long[][] subIdGrid;
    /**
     * Row 0 only: a short array per slot, set by loadSubShorts and moved by id in loadSlot, like
     * subIdGrid.
     */
    static short[][] subShortGrid;
    /**
     * Null until the first allocateSlot and again after clearAll; indexOfEntry and indexOfName
     * test it and return -1 instead of failing. A slot that holds -1 is free.
     */
    private static long[][] entryIdGrid;
    private static String[][] nameGrid;
    private static byte[][] byteGridR;
    private static byte[][] byteGridS;
    private static short[][] shortGridT;
    private static short[][] shortGridU;
    private static byte[][] byteGridV;
    private static int[][] intGridWa;
    private static int[][] intGridX;
    private static short[][] shortGridY2;
    private static short[][] shortGridZ;

    public static long getKeyQ(final int type, final int idx) {
        return keyGridQ[type][idx];
    }

    public static long getKeyR(final int type, final int idx) {
        return longGridR[type][idx];
    }

    public static long getCountV(final int type, final int idx) {
        return intGridV[type][idx];
    }

    public static long getCountW(final int type, final int idx) {
        return intGridW[type][idx];
    }

    public static long getSlotX(final int type, final int idx) {
        return shortGridX[type][idx];
    }

    public static long getSlotY(final int type, final int idx) {
        return shortGridY[type][idx];
    }

    /** Time left until the timestamp in timeGridZ, never negative. */
    public static long getRemainingZ(final int type, final int idx) {
        // Example: a deadline of 1,005,000 read at clock 1,003,000 gives 2,000; at 1,006,000 the
        // difference is negative and 0 is returned.
        final long v = timeGridZ[type][idx] - SceneManager.getTimeMillis();
        return (v >= 0L) ? v : 0L;
    }

    public static long getSlotAb(final int type, final int idx) {
        return shortGridAb[type][idx];
    }

    public static long getEntryId(final int type, final int idx) {
        return entryIdGrid[type][idx];
    }

    public static byte getSlotAe(final int type, final int idx) {
        return byteGridAe[type][idx];
    }

    public static short getSlotAf(final int type, final int idx) {
        return shortGridAf[type][idx];
    }

    public static short getSlotAg(final int type, final int idx) {
        return shortGridAg[type][idx];
    }

    public static long getSlotAc(final int type, final int idx) {
        return shortGridAc[type][idx];
    }

    /** Time left until the timestamp in timeGridAd, never negative. */
    public static long getRemainingAd(final int type, final int idx) {
        final long v = timeGridAd[type][idx] - SceneManager.getTimeMillis();
        return (int) ((v >= 0L) ? v : 0L);
    }

    public static int getSlotAh(final int type, final int idx) {
        return byteGridAh[type][idx];
    }

    public static int indexOfEntry(final int type, final long id) {
        // Returns -1 before any allocateSlot or after clearAll; otherwise it delegates to
        // ScriptMath.indexOfLong, and callers here treat a negative result as not found.
        return (entryIdGrid == null) ? -1 : ScriptMath.indexOfLong(id, entryIdGrid[type]);
    }

    public static String getNameQ(final int type, final int idx) {
        return nameGrid[type][idx];
    }

    /**
     * Drops most cached arrays. Afterwards indexOfEntry and indexOfName return -1 and tick returns
     * at once because byteGridAh is null, while the plain accessors would throw until allocateSlot
     * runs again.
     */
    public static void clearAll() {
        entryIdGrid = null;
        nameGrid = null;
        byteGridR = null;
        byteGridS = null;
        shortGridT = null;
        shortGridU = null;
        byteGridV = null;
        intGridWa = null;
        intGridX = null;
        shortGridY2 = null;
        shortGridZ = null;
        shortGridA = null;
        shortGridB = null;
        shortGridC = null;
        shortGridD = null;
        shortGridE = null;
        shortGridF = null;
        shortGridG = null;
        intGridH = null;
        byteGridI = null;
        byteGridJ = null;
        intGridK = null;
        shortGridL = null;
        shortGridM = null;
        byteGridN = null;
        shortGridO = null;
        shortGridP = null;
        keyGridQ = null;
        longGridR = null;
        intGridV = null;
        intGridW = null;
        shortGridX = null;
        shortGridY = null;
        timeGridZ = null;
        timeGridAa = null;
        byteGridAh = null;
        shortGridAb = null;
        shortGridAc = null;
        longListT = null;
        shortListU = null;
        longListAp = null;
        byteGridAe = null;
        shortGridAf = null;
        shortGridAg = null;
        longListAi = null;
        nameListAj = null;
        nameListAk = null;
        longListAl = null;
        nameListAm = null;
        nameListAn = null;
        longListAo = null;
        subIdGrid = null;
        subShortGrid = null;
    }

    /**
     * Creates storage for one row. The first call, or the first after clearAll, builds the outer
     * arrays for both rows. Every call then replaces that row's inner arrays with fresh zeroed
     * ones, discarding what the row held, and replaces the row's own flat lists too.
     */
    static void allocateSlot(final int type) {
        // The outer arrays are created together, so entryIdGrid's null state tells whether any of
        // them exist.
        if (entryIdGrid == null) {
            entryIdGrid = new long[2][21];
            nameGrid = new String[2][21];
            byteGridR = new byte[2][21];
            byteGridS = new byte[2][21];
            shortGridT = new short[2][21];
            shortGridU = new short[2][21];
            byteGridV = new byte[2][21];
            intGridWa = new int[2][21];
            intGridX = new int[2][21];
            shortGridY2 = new short[2][21];
            shortGridZ = new short[2][21];
            shortGridA = new short[2][21];
            shortGridB = new short[2][21];
            shortGridC = new short[2][21];
            shortGridD = new short[2][21];
            shortGridE = new short[2][21];
            shortGridF = new short[2][21];
            shortGridG = new short[2][21];
            intGridH = new int[2][21];
            byteGridI = new byte[2][21];
            byteGridJ = new byte[2][21];
            intGridK = new int[2][21];
            shortGridL = new short[2][21];
            shortGridM = new short[2][21];
            byteGridN = new byte[2][21];
            shortGridO = new short[2][21];
            shortGridP = new short[2][21];
            keyGridQ = new long[2][21];
            longGridR = new long[2][21];
            intGridV = new int[2][21];
            intGridW = new int[2][21];
            shortGridX = new short[2][21];
            shortGridY = new short[2][21];
            timeGridZ = new long[2][21];
            timeGridAa = new long[2][21];
            byteGridAh = new byte[2][21];
            shortGridAb = new short[2][21];
            shortGridAc = new short[2][21];
            timeGridAd = new long[2][21];
            byteGridAe = new byte[2][21];
            shortGridAf = new short[2][21];
            shortGridAg = new short[2][21];
            longListAi = new long[21];
            nameListAj = new String[21];
            nameListAk = new String[21];
            longListAl = new long[21];
            nameListAm = new String[21];
            nameListAn = new String[21];
            longListAo = new long[21];
            subIdGrid = new long[21][];
            subShortGrid = new short[21][];
        }
        entryIdGrid[type] = new long[21];
        nameGrid[type] = new String[21];
        byteGridR[type] = new byte[21];
        byteGridS[type] = new byte[21];
        shortGridT[type] = new short[21];
        shortGridU[type] = new short[21];
        byteGridV[type] = new byte[21];
        intGridWa[type] = new int[21];
        intGridX[type] = new int[21];
        shortGridY2[type] = new short[21];
        shortGridZ[type] = new short[21];
        shortGridA[type] = new short[21];
        shortGridB[type] = new short[21];
        shortGridC[type] = new short[21];
        shortGridD[type] = new short[21];
        shortGridE[type] = new short[21];
        shortGridF[type] = new short[21];
        shortGridG[type] = new short[21];
        intGridH[type] = new int[21];
        byteGridI[type] = new byte[21];
        byteGridJ[type] = new byte[21];
        intGridK[type] = new int[21];
        shortGridL[type] = new short[21];
        shortGridM[type] = new short[21];
        byteGridN[type] = new byte[21];
        shortGridO[type] = new short[21];
        shortGridP[type] = new short[21];
        keyGridQ[type] = new long[21];
        longGridR[type] = new long[21];
        intGridV[type] = new int[21];
        intGridW[type] = new int[21];
        shortGridX[type] = new short[21];
        shortGridY[type] = new short[21];
        timeGridZ[type] = new long[21];
        timeGridAa[type] = new long[21];
        byteGridAh[type] = new byte[21];
        shortGridAb[type] = new short[21];
        shortGridAc[type] = new short[21];
        byteGridAe[type] = new byte[21];
        shortGridAf[type] = new short[21];
        shortGridAg[type] = new short[21];
        // For row 0 this replaces subIdGrid, which is why loadSlot keeps the old reference before
        // calling here.
        if (type == 0) {
            subIdGrid = new long[21][];
            longListT = new long[21];
            shortListU = new short[21];
            longListAp = new long[21];
            nameListAq = new String[21];
            byteListAr = new byte[21];
            nameListAs = new String[21];
            shortPairGridAt = new short[21][2];
            nameListAu = new String[21];
        } else if (type == 1) {
            longListAi = new long[21];
            nameListAj = new String[21];
            nameListAk = new String[21];
            longListAl = new long[21];
            nameListAm = new String[21];
            nameListAn = new String[21];
            longListAo = new long[21];
        }
        // Ids and keys start at -1 so unfilled slots read as free to getValidIds and to
        // indexOfEntry callers; every other field stays 0 or null.
        for (int i = 0; i < 21; ++i) {
            entryIdGrid[type][i] = -1L;
            keyGridQ[type][i] = -1L;
        }
    }

    public static void setSlotV(final int type, final int idx, final int data) {
        byteGridV[type][idx] = (byte) data;
    }

    public static void setKeyQ(final int type, final int idx, final long data) {
        keyGridQ[type][idx] = data;
    }

    public static void setNameQ(final int type, final int idx, final String data) {
        nameGrid[type][idx] = data;
    }

    /**
     * Replaces a whole row with the records in the stream: a count byte, then for each record an
     * id long followed by the fields readEntry consumes.
     */
    public static void loadSlot(final int type, final String sourceName) {
        long[] oldEntryIds = null;
        long[][] oldSubGrid = null;
        short[][] oldShortGrid = null;
        // Only row 0 has sub arrays to keep, and only after an earlier load; the old ids are
        // copied because allocateSlot replaces the row.
        if (type == 0 && entryIdGrid != null) {
            oldEntryIds = new long[entryIdGrid[type].length];
            for (int i = 0; i < entryIdGrid[type].length; ++i) {
                oldEntryIds[i] = entryIdGrid[type][i];
            }
            // References taken before allocateSlot replaces subIdGrid for row 0.
            oldSubGrid = subIdGrid;
            oldShortGrid = subShortGrid;
        }
        allocateSlot(type);
        // At most 21 records are read; a negative count byte reads none, and slots past the count
        // keep id -1.
        final int entryCount = Math.min(DataStore.readByte(sourceName), entryIdGrid[type].length);
        for (int j = 0; j < entryCount; ++j) {
            entryIdGrid[type][j] = DataStore.readLong(sourceName);
            readEntry(type, sourceName, j);
        }
        // Example: an id that sat in slot 4 and now arrives in slot 1 keeps its sub ids and sub
        // shorts in slot 1; a slot whose id was not in the old list gets null entries.
        if (oldEntryIds != null) {
            // carry sub entries over to the new position of each id
            subIdGrid = new long[21][];
            subShortGrid = new short[21][];
            for (int k = 0; k < entryIdGrid[type].length; ++k) {
                for (int l = 0; l < oldEntryIds.length; ++l) {
                    if (entryIdGrid[type][k] == oldEntryIds[l]) {
                        subIdGrid[k] = oldSubGrid[l];
                        subShortGrid[k] = oldShortGrid[l];
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads one record's fields in a fixed order that must match the sender's; adding, dropping or
     * reordering a read shifts every later field and all following records. The clock is sampled
     * once, so all deadlines in the record share one base.
     */
    static void readEntry(final int type, final String sourceName, final int slotIndex) {
        final long now = SceneManager.getTimeMillis();
        nameGrid[type][slotIndex] = DataStore.readUTF(sourceName);
        byteGridR[type][slotIndex] = DataStore.readByte(sourceName);
        byteGridS[type][slotIndex] = DataStore.readByte(sourceName);
        shortGridT[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridU[type][slotIndex] = DataStore.readShort(sourceName);
        byteGridV[type][slotIndex] = DataStore.readByte(sourceName);
        intGridWa[type][slotIndex] = DataStore.readInt(sourceName);
        intGridX[type][slotIndex] = DataStore.readInt(sourceName);
        shortGridY2[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridZ[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridA[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridB[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridC[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridD[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridE[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridF[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridG[type][slotIndex] = DataStore.readShort(sourceName);
        intGridH[type][slotIndex] = DataStore.readInt(sourceName);
        byteGridI[type][slotIndex] = DataStore.readByte(sourceName);
        byteGridJ[type][slotIndex] = DataStore.readByte(sourceName);
        shortGridL[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridM[type][slotIndex] = DataStore.readShort(sourceName);
        byteGridN[type][slotIndex] = DataStore.readByte(sourceName);
        shortGridO[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridP[type][slotIndex] = DataStore.readShort(sourceName);
        keyGridQ[type][slotIndex] = DataStore.readLong(sourceName);
        longGridR[type][slotIndex] = DataStore.readLong(sourceName);
        intGridV[type][slotIndex] = DataStore.readInt(sourceName);
        intGridW[type][slotIndex] = DataStore.readInt(sourceName);
        shortGridX[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridY[type][slotIndex] = DataStore.readShort(sourceName);
        // The stream carries time left, not a timestamp, and adding now makes it a deadline: 5,000
        // read at clock 1,000,000 stores 1,005,000.
        final long timeRemaining = DataStore.readLong(sourceName);
        timeGridZ[type][slotIndex] = timeRemaining + now;
        // Starts the hourly refill clock that tick checks from the moment of loading.
        timeGridAa[type][slotIndex] = now;
        byteGridAh[type][slotIndex] = DataStore.readByte(sourceName);
        shortGridAb[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridAc[type][slotIndex] = DataStore.readShort(sourceName);
        timeGridAd[type][slotIndex] = DataStore.readLong(sourceName);
        byteGridAe[type][slotIndex] = DataStore.readByte(sourceName);
        shortGridAf[type][slotIndex] = DataStore.readShort(sourceName);
        shortGridAg[type][slotIndex] = DataStore.readShort(sourceName);
        // Row 1 ends with seven more fields; any other row ends with the intGridK value, a
        // deadline, a short and, when the state byte read earlier is 3, a further block.
        if (type == 1) {
            longListAi[slotIndex] = DataStore.readLong(sourceName);
            nameListAj[slotIndex] = DataStore.readUTF(sourceName);
            nameListAk[slotIndex] = DataStore.readUTF(sourceName);
            longListAl[slotIndex] = DataStore.readLong(sourceName);
            nameListAm[slotIndex] = DataStore.readUTF(sourceName);
            nameListAn[slotIndex] = DataStore.readUTF(sourceName);
            longListAo[slotIndex] = DataStore.readLong(sourceName);
        } else {
            intGridK[type][slotIndex] = DataStore.readInt(sourceName);
            // The int read is widened to long before the clock is added, so the sum is computed in
            // long range.
            longListT[slotIndex] = DataStore.readInt(sourceName) + now;
            shortListU[slotIndex] = DataStore.readShort(sourceName);
            // The state byte read earlier in this same record decides whether the block follows,
            // so byteGridAh must be read before this point.
            if (byteGridAh[type][slotIndex] == 3) {
                longListAp[slotIndex] = now + DataStore.readInt(sourceName);
                nameListAq[slotIndex] = DataStore.readUTF(sourceName);
                byteListAr[slotIndex] = DataStore.readByte(sourceName);
                nameListAs[slotIndex] = DataStore.readUTF(sourceName);
                shortPairGridAt[slotIndex][0] = DataStore.readShort(sourceName);
                shortPairGridAt[slotIndex][1] = DataStore.readShort(sourceName);
                nameListAu[slotIndex] = DataStore.readUTF(sourceName);
            }
        }
    }

    /**
     * Writes an absolute time for a row 0 entry, which getRemainingAp later measures against the
     * clock; an unknown id changes nothing.
     */
    public static void setTimeFor(final long entryId, final long time) {
        final int idx = indexOfEntry(0, entryId);
        if (idx >= 0) {
            longListAp[idx] = time;
        }
    }

    /**
     * Replaces shortListS with as many shorts as the count byte announces.
     */
    public static void loadShortList(final String sourceName) {
        final int count = DataStore.readByte(sourceName);
        shortListS = new short[count];
        for (int i = 0; i < count; ++i) {
            shortListS[i] = DataStore.readShort(sourceName);
        }
    }

    /**
     * True when the entry is in row 0 and its shortGridD value has reached 1 plus, by integer
     * division, the SlotTable extra for its longGridR key over 100. Example: an extra of 250 gives
     * a threshold of 1 + 2 = 3, so a value of 3 passes and 2 does not.
     */
    public static boolean isReady(final long generalId) {
        final int idx = indexOfEntry(0, generalId);
        return idx >= 0 && getSlotD(0, idx) >= 1L + SlotTable.getExtra(getKeyR(0, idx)) / 100L;
    }

    public static int getFirstS() {
        // Requires an earlier loadShortList call that read at least one value.
        return shortListS[0];
    }

    /**
     * Makes two passes over the row: the first counts matches so the result has exact size, and
     * the second copies the matching entry ids in slot order. Row 0 matches against keyGridQ and
     * any other row against the flat list longListAl, but both take ids from entryIdGrid of the
     * given row.
     */
    public static long[] findIdsByKey(final long key, final int type) {
        int count = 0;
        long[] ids;
        if (type == 0) {
            for (int i = 0; i < keyGridQ[type].length; ++i) {
                if (key == keyGridQ[type][i]) {
                    ++count;
                }
            }
            ids = new long[count];
            int idx = 0;
            for (int j = 0; j < keyGridQ[type].length; ++j) {
                if (key == keyGridQ[type][j]) {
                    ids[idx] = entryIdGrid[type][j];
                    ++idx;
                }
            }
        } else {
            for (int i = 0; i < longListAl.length; ++i) {
                if (key == longListAl[i]) {
                    ++count;
                }
            }
            ids = new long[count];
            int idx = 0;
            for (int j = 0; j < longListAl.length; ++j) {
                if (key == longListAl[j]) {
                    ids[idx] = entryIdGrid[type][j];
                    ++idx;
                }
            }
        }
        return ids;
    }

    /**
     * Gathers ids for every key OwnerMap returns for the owner and keeps those whose state byte in
     * that row equals criteria, grouped by key in OwnerMap's order. Counting comes first so the
     * result has exact length. Example: keys with 2 and 1 ids, 2 of them matching, give a result
     * of length 2.
     */
    public static long[] findIdsByOwner(final long owner, final int type, final int criteria) {
        final long[] keys = OwnerMap.getKeys(owner);
        final long[][] allIds = new long[keys.length][];
        int total = 0;
        for (int k = 0; k < keys.length; ++k) {
            allIds[k] = findIdsByKey(keys[k], type);
            for (int m = 0; m < allIds[k].length; ++m) {
                // The lookup uses the row of the type argument, the same row the ids came from.
                if (getSlotAh(type, indexOfEntry(type, allIds[k][m])) == criteria) {
                    ++total;
                }
            }
        }
        final long[] result = new long[total];
        int idx = 0;
        for (int j = 0; j < allIds.length; ++j) {
            for (int i = 0; i < allIds[j].length; ++i) {
                // Same test as in the counting pass; the two loops must stay in step, or the fill
                // overruns result or leaves zeros at its end.
                if (getSlotAh(type, indexOfEntry(type, allIds[j][i])) == criteria) {
                    result[idx] = allIds[j][i];
                    ++idx;
                }
            }
        }
        return result;
    }

    public static int getSlotR(final int type, final int idx) {
        return byteGridR[type][idx];
    }

    /**
     * Examines only row 0, and does nothing before the state grid exists. Each slot is handled by
     * its state byte: 0 refills hourly, 5 clears once its timeGridZ deadline passes, and 9 drops
     * its UnitStats data once its timeGridAd time passes; other states are skipped.
     */
    public static void tick() {
        if (byteGridAh == null) {
            return;
        }
        final long currentTime = SceneManager.getTimeMillis();
        boolean needsRequest = false;
        for (int i = 0; i < byteGridAh[0].length; ++i) {
            if (byteGridAh[0][i] == 0) {
                // Less than an hour since the last refill, so nothing to do yet.
                if (currentTime - timeGridAa[0][i] < 3600000L) {
                    continue;
                }
                // hourly refill, clamped between 0 and the value in shortGridE
                shortGridD[0][i] += 10;
                // Example: 95 with a cap of 100 becomes 105 and is clamped to 100. The stamp is
                // reset to now rather than moved ahead one hour, so a tick several hours late
                // still adds only one step.
                shortGridD[0][i] = (short) ((shortGridD[0][i] > shortGridE[0][i]) ? shortGridE[0][i] : ((shortGridD[0][i] < 0) ? 0 : shortGridD[0][i]));
                timeGridAa[0][i] = currentTime;
            } else if (byteGridAh[0][i] == 5) {
                if (timeGridZ[0][i] > SceneManager.getTimeMillis()) {
                    continue;
                }
                // Returning to state 0 and zeroing the deadline keeps the slot from expiring again
                // on the next tick.
                byteGridAh[0][i] = 0;
                timeGridZ[0][i] = 0L;
                needsRequest = true;
            } else {
                if (byteGridAh[0][i] != 9 || timeGridAd[0][i] > SceneManager.getTimeMillis()) {
                    continue;
                }
                UnitStats.removeByKey(entryIdGrid[0][i]);
                timeGridAd[0][i] = 0L;
                needsRequest = true;
            }
        }
        // One request covers every slot changed in this pass.
        if (needsRequest) {
            // a pending request is considered lost after one minute
            if (loadPending && currentTime - lastLoadTime > 60000L) {
                loadPending = false;
            }
            if (!loadPending) {
                lastLoadTime = currentTime;
                // The request asks for row 0, the only row checked here, and ProfileSync is told
                // the profile changed.
                requestLoadGenerals(0);
                ProfileSync.markDirty();
            }
        }
    }

    /**
     * Writes a three-field request on the reqLoadGenerals output in this order: the row byte, a
     * zero byte and the id from Role.getId. It then queues the bytes under packet id 4629.
     * loadPending is set first, so tick will not send another request within a minute.
     */
    public static void requestLoadGenerals(final int genType) {
        loadPending = true;
        DataStore.openOutput("reqLoadGenerals");
        DataStore.writeByte("reqLoadGenerals", (byte) genType);
        DataStore.writeByte("reqLoadGenerals", (byte) 0);
        DataStore.writeLong("reqLoadGenerals", Role.getId());
        // The bytes are taken before the output is closed.
        final byte[] data = DataStore.getOutputBytes("reqLoadGenerals");
        DataStore.closeOutput("reqLoadGenerals");
        PacketBuffer.addPacket((short) 4629, data);
    }

    /**
     * Writes intGridWa, which getSlotW reads; intGridW, read by getCountW, is written by
     * setSlotW2.
     */
    public static void setSlotW(final int type, final int idx, final int data) {
        intGridWa[type][idx] = data;
    }

    public static void setKeyR(final int type, final int idx, final long data) {
        longGridR[type][idx] = data;
    }

    /**
     * Reads an entry id and, when that id is in the given row, overwrites its slot in place with
     * the record that follows; for an unknown id only the id is read.
     */
    public static void updateEntry(final int type, final String sourceName) {
        final long key = DataStore.readLong(sourceName);
        final int idx = indexOfEntry(type, key);
        if (idx >= 0) {
            readEntry(type, sourceName, idx);
        }
    }

    /**
     * For a row 0 entry, replaces its sub id list and reloads its UnitStats data. Old UnitStats
     * data is removed one sub id at a time when a list exists, or by the entry id when none has
     * been loaded yet.
     */
    public static void loadSubEntries(final String sourceName) {
        final long entryId = DataStore.readLong(sourceName);
        final int idx = indexOfEntry(0, entryId);
        if (idx >= 0) {
            if (subIdGrid[idx] != null) {
                for (int i = 0; i < subIdGrid[idx].length; ++i) {
                    UnitStats.removeEntry(subIdGrid[idx][i]);
                }
            } else {
                UnitStats.removeByKey(entryId);
            }
            final int subCount = DataStore.readByte(sourceName);
            subIdGrid[idx] = new long[subCount];
            for (int j = 0; j < subCount; ++j) {
                subIdGrid[idx][j] = DataStore.readLong(sourceName);
            }
            // UnitStats.loadEntries reads the rest of the record from the same stream, so it must
            // run after the sub ids are consumed.
            UnitStats.loadEntries(sourceName, entryId);
        }
    }

    /**
     * Returns the stored array itself, not a copy, or null for an unknown id or a slot without sub
     * ids.
     */
    public static long[] getSubEntries(final long entryId) {
        final int idx = indexOfEntry(0, entryId);
        return (idx >= 0) ? subIdGrid[idx] : null;
    }

    public static int getSlotS(final int type, final int idx) {
        return byteGridS[type][idx];
    }

    /**
     * Scans the row and returns the first slot whose name equals the argument, skipping the null
     * names of unused slots; -1 means no match or no cache.
     */
    public static int indexOfName(final int type, final String name) {
        if (entryIdGrid != null) {
            for (int i = 0; i < nameGrid[type].length; ++i) {
                if (nameGrid[type][i] != null && nameGrid[type][i].equals(name)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Writes intGridX, which getSlotX2 reads; shortGridX, read by getSlotX, is written by
     * setSlotX2.
     */
    public static void setSlotX(final int type, final int idx, final int data) {
        intGridX[type][idx] = data;
    }

    /**
     * Takes an absolute clock time, the form readEntry stores and tick compares, not a duration.
     */
    public static void setSlotZ(final int type, final int idx, final long data) {
        timeGridZ[type][idx] = data;
    }

    /**
     * Reads a count byte, then that many sub-entry records back to back from the same stream.
     */
    public static void loadEntries(final String sourceName) {
        final int batchCount = DataStore.readByte(sourceName);
        for (int i = 0; i < batchCount; ++i) {
            loadSubEntries(sourceName);
        }
    }

    /**
     * Counts and then copies, as findIdsByKey does; a slot counts as used when its id is not
     * negative, matching the -1 marker set by allocateSlot and removeEntry.
     */
    public static long[] getValidIds(final int type) {
        int count = 0;
        for (int i = 0; i < entryIdGrid[type].length; ++i) {
            if (entryIdGrid[type][i] >= 0L) {
                ++count;
            }
        }
        final long[] ids = new long[count];
        int idx = 0;
        for (int j = 0; j < entryIdGrid[type].length; ++j) {
            if (entryIdGrid[type][j] >= 0L) {
                ids[idx] = entryIdGrid[type][j];
                ++idx;
            }
        }
        return ids;
    }

    public static short[] getSubShorts(final long entryId) {
        final int idx = indexOfEntry(0, entryId);
        return (idx >= 0) ? subShortGrid[idx] : null;
    }

    /**
     * Delegates to KeyTable, whose data loadStrings fills.
     */
    public static String getName(final int generalIdOrAttr) {
        return KeyTable.getName(generalIdOrAttr);
    }

    /**
     * Reads the state-3 name of a row 0 entry; an unknown id, or a list not yet built, gives an
     * empty string.
     */
    public static String getNameByKey(final long key) {
        String result = "";
        if (nameListAq != null) {
            final int idx = indexOfEntry(0, key);
            if (idx >= 0) {
                result = nameListAq[idx];
            }
        }
        return result;
    }

    public static short getSlotT(final int type, final int idx) {
        final short v = shortGridT[type][idx];
        // A stored 0 is reported as 2126; any other value is returned as stored.
        return (v != 0) ? v : 2126;
    }

    /**
     * Writes shortGridY2, which getSlotY2 reads; setSlotY2 writes shortGridY, which getSlotY
     * reads.
     */
    public static void setSlotY(final int type, final int idx, final int data) {
        shortGridY2[type][idx] = (short) data;
    }

    /**
     * Starts like loadSubEntries, with an id and a count byte, but fills subShortGrid and touches
     * no UnitStats data; for an unknown id only the id is read.
     */
    public static void loadSubShorts(final String sourceName) {
        final int idx = indexOfEntry(0, DataStore.readLong(sourceName));
        if (idx >= 0) {
            final int subCount = DataStore.readByte(sourceName);
            subShortGrid[idx] = new short[subCount];
            for (int i = 0; i < subCount; ++i) {
                subShortGrid[idx][i] = DataStore.readShort(sourceName);
            }
        }
    }

    /**
     * Returns 0 when row 0's state-3 list is not built or the id is not found.
     */
    public static byte getFlagByKey(final long key) {
        byte flag = 0;
        if (byteListAr != null) {
            final int idx = indexOfEntry(0, key);
            if (idx >= 0) {
                flag = byteListAr[idx];
            }
        }
        return flag;
    }

    public static int getRemainingT(final int listIdx) {
        final long t = longListT[listIdx] - SceneManager.getTimeMillis();
        // Uses the row 0 deadline built in readEntry, clamped at 0 and returned as an int.
        return (int) ((t >= 0L) ? t : 0L);
    }

    public static String getStrS(final int type, final int idx) {
        // Maps the stored byte through KeyTable, the same table getName uses.
        return KeyTable.getName(byteGridS[type][idx]);
    }

    /**
     * Writes shortGridZ, which getSlotZ reads; setSlotZ writes the deadline grid timeGridZ
     * instead.
     */
    public static void setSlotZ2(final int type, final int idx, final int data) {
        shortGridZ[type][idx] = (short) data;
    }

    public static void loadStrings(final String sourceName) {
        // The profession table (scriptRoleProf.sc), looked up by getName and getStrS.
        KeyTable.loadKeys(sourceName);
    }

    public static int getCountU(final int type) {
        // The argument indexes the flat list shortListU directly, the list readEntry fills by slot
        // for row 0.
        return shortListU[type];
    }

    public static int getSlotU(final int type, final int idx) {
        return shortGridU[type][idx];
    }

    public static void setSlotA(final int type, final int idx, final int data) {
        // The short setters keep only the low 16 bits of the int they are given.
        shortGridA[type][idx] = (short) data;
    }

    /**
     * A missing list or an unknown id gives a fresh {0, 0}; a found entry returns the stored
     * two-element array itself, so writes by the caller change the cache.
     */
    public static short[] getShortsByKey(final long key) {
        if (shortPairGridAt == null) {
            return new short[] { 0, 0 };
        }
        final int idx = indexOfEntry(0, key);
        return (idx >= 0) ? shortPairGridAt[idx] : new short[] { 0, 0 };
    }

    public static int getSlotV(final int type, final int idx) {
        return byteGridV[type][idx];
    }

    public static long getIdAt(final int staffIdx) {
        // The staffIdx getters index the row 1 flat lists by slot, as readEntry filled them.
        return longListAi[staffIdx];
    }

    /**
     * Falls back to TextLoader text 2043 when the state-3 list is not built or the id is not in
     * row 0.
     */
    public static String getTitleByKey(final long key) {
        if (nameListAs == null) {
            return TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
        }
        final int idx = indexOfEntry(0, key);
        return (idx >= 0) ? nameListAs[idx] : TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
    }

    public static void setSlotB(final int type, final int idx, final int data) {
        shortGridB[type][idx] = (short) data;
    }

    public static int getSlotW(final int type, final int idx) {
        return intGridWa[type][idx];
    }

    public static String getNameAj(final int staffIdx) {
        return nameListAj[staffIdx];
    }

    public static String getTitleAu(final long nameKey) {
        if (nameListAu == null) {
            return TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
        }
        final int idx = indexOfEntry(0, nameKey);
        return (idx >= 0) ? nameListAu[idx] : TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
    }

    public static void setSlotC(final int type, final int idx, final int data) {
        shortGridC[type][idx] = (short) data;
    }

    public static int getSlotX2(final int type, final int idx) {
        return intGridX[type][idx];
    }

    public static String getNameAk(final int staffIdx) {
        return nameListAk[staffIdx];
    }

    public static void setSlotD(final int type, final int idx, final int data) {
        shortGridD[type][idx] = (short) data;
    }

    public static int getSlotY2(final int type, final int idx) {
        return shortGridY2[type][idx];
    }

    public static String getNameAn(final int staffIdx) {
        return nameListAn[staffIdx];
    }

    public static void setSlotE(final int type, final int idx, final int data) {
        shortGridE[type][idx] = (short) data;
    }

    public static int getSlotZ(final int type, final int idx) {
        return shortGridZ[type][idx];
    }

    public static String getNameAm(final int staffIdx) {
        return nameListAm[staffIdx];
    }

    public static void setSlotF(final int type, final int idx, final int data) {
        shortGridF[type][idx] = (short) data;
    }

    public static int getRemainingAo(final int listIdx) {
        // longListAo holds a start time, and the result is what remains of one hour from it.
        // Example: a start of 1,000,000 at clock 2,000,000 gives 1,000,000 + 3,600,000 - 2,000,000
        // = 2,600,000.
        final long t = longListAo[listIdx] + 3600000L - SceneManager.getTimeMillis();
        return (int) ((t >= 0L) ? t : 0L);
    }

    public static int getSlotA(final int type, final int idx) {
        return shortGridA[type][idx];
    }

    public static void setSlotG(final int type, final int idx, final int data) {
        shortGridG[type][idx] = (short) data;
    }

    public static int getRemainingAp(final int listIdx) {
        // longListAp already holds an absolute time, from readEntry or setTimeFor, so only the
        // clock is subtracted.
        final long t = longListAp[listIdx] - SceneManager.getTimeMillis();
        return (int) ((t >= 0L) ? t : 0L);
    }

    public static int getSlotB(final int type, final int idx) {
        return shortGridB[type][idx];
    }

    public static void setSlotH(final int type, final int idx, final int data) {
        intGridH[type][idx] = data;
    }

    public static int getSlotC(final int type, final int idx) {
        return shortGridC[type][idx];
    }

    public static void setSlotI(final int type, final int idx, final int data) {
        byteGridI[type][idx] = (byte) data;
    }

    public static int getSlotD(final int type, final int idx) {
        return shortGridD[type][idx];
    }

    public static void setSlotJ(final int type, final int idx, final int data) {
        byteGridJ[type][idx] = (byte) data;
    }

    public static int getSlotE(final int type, final int idx) {
        return shortGridE[type][idx];
    }

    public static int scaledSlotK(final int type, final int idx, final int multiplier) {
        // Returns the row's intGridK value multiplied by the multiplier.
        return intGridK[type][idx] * multiplier;
    }

    public static int getSlotF(final int type, final int idx) {
        return shortGridF[type][idx];
    }

    public static void setSlotK(final int type, final int idx, final int data) {
        intGridK[type][idx] = data;
    }

    public static int getSlotG(final int type, final int idx) {
        return shortGridG[type][idx];
    }

    public static void setSlotL(final int type, final int idx, final int data) {
        shortGridL[type][idx] = (short) data;
    }

    public static int getSlotH(final int type, final int idx) {
        return intGridH[type][idx];
    }

    public static void setSlotM(final int type, final int idx, final int data) {
        shortGridM[type][idx] = (short) data;
    }

    public static int getSlotI(final int type, final int idx) {
        return byteGridI[type][idx];
    }

    public static void setSlotN(final int type, final int idx, final int data) {
        byteGridN[type][idx] = (byte) data;
    }

    public static int getSlotJ(final int type, final int idx) {
        return byteGridJ[type][idx];
    }

    public static void setSlotO(final int type, final int idx, final int data) {
        shortGridO[type][idx] = (short) data;
    }

    public static int getSlotL(final int type, final int idx) {
        return shortGridL[type][idx];
    }

    public static void setSlotV2(final int type, final int idx, final int data) {
        intGridV[type][idx] = data;
    }

    public static int getSlotM(final int type, final int idx) {
        return shortGridM[type][idx];
    }

    public static void setSlotW2(final int type, final int idx, final int data) {
        intGridW[type][idx] = data;
    }

    public static int getSlotN(final int type, final int idx) {
        return byteGridN[type][idx];
    }

    public static void setSlotX2(final int type, final int idx, final int data) {
        shortGridX[type][idx] = (short) data;
    }

    public static int getSlotO(final int type, final int idx) {
        return shortGridO[type][idx];
    }

    public static void setSlotY2(final int type, final int idx, final int data) {
        shortGridY[type][idx] = (short) data;
    }

    public static int getSlotP(final int type, final int idx) {
        return shortGridP[type][idx];
    }

    public static void setSlotAh2(final int type, final int idx, final int data) {
        // Setting 0, 5 or 9 here puts a row 0 slot under tick's handling for that state on its
        // next pass.
        byteGridAh[type][idx] = (byte) data;
    }

    /**
     * Reads an entry id and frees its slot in the given row, so getValidIds and indexOfEntry no
     * longer find it. An unknown id changes nothing.
     */
    public static void removeEntry(final int type, final String sourceName) {
        final int idx = indexOfEntry(type, DataStore.readLong(sourceName));
        if (idx >= 0) {
            entryIdGrid[type][idx] = -1L;
        }
    }
}
