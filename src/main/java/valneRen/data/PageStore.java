/*
 * Keeps up to 80 pages of timed production entries in parallel static arrays indexed by slot and
 * entry, fills slots from a DataStore stream, and advances them against the clock. load writes or
 * frees a slot by page id, updateAll walks every occupied slot and calls tickEntry on running
 * entries, and tickEntry turns elapsed milliseconds into produced units, limited by population
 * headroom. The produced units are added to the role population and to a matching effect value in
 * PageDataStore. The slot arrays must exist before ticking, so load runs first and calls allocate
 * when needed. A slot is freed once all its entries reach state 2.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import valneRen.SceneManager;

class PageStore
{
    /**
     * Fixed slot count; allocate sizes every outer array to it, so at most this many distinct page
     * ids are held at once.
     */
    static final int MAX_PAGES = 80;

    /**
     * Page id per slot; -1 marks a free slot, set by allocate and clearSlot, and load picks the
     * first negative slot for a new id.
     */
    static long[] pageIds;

    /**
     * The arrays from here on are parallel: the outer index is the slot in pageIds and the inner
     * index is the entry, and load sizes each inner row of a slot to the same entry count.
     */
    static long[][] entryIds;

    /**
     * Entry state: tickEntry sets 2 when the amount is used up and 3 when headroom blocks output,
     * while updateAll ticks states 0 and 3, only refreshes the clock for 1, and leaves 2 alone.
     */
    static byte[][] states;

    static short[][] resourceIds;

    static int[][] amounts;

    static int[][] extras;

    static int[][] remainingTime;

    static byte[][] flags;

    /**
     * Milliseconds per produced unit; zero or less makes tickEntry produce nothing.
     */
    static int[][] intervals;

    /**
     * Clock time of the last tick or refresh; elapsed time is measured from here.
     */
    static long[][] lastUpdate;

    /**
     * Milliseconds carried between ticks that did not make up a whole interval, so partial time is
     * kept for the next tick.
     */
    static long[][] remainders;

    /**
     * Linear scan for the first slot holding pageId; returns -1 when nothing is allocated yet or
     * the id is absent.
     */
    static int findIndex(long pageId)
    {
        if (pageIds == null) {
            return -1;
        }
        for (int index = 0; index < pageIds.length; index++)
        {
            if (pageIds[index] == pageId) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Advances one entry to the current time and returns the units produced, 0 when it produced
     * nothing but keeps running, or -1 when the slot is free or the entry is finished, including
     * when this very call used up its amount.
     */
    static long tickEntry(int pageIndex, int entryIndex)
    {
        long toProduce;
        if (pageIds[pageIndex] < 0L) {
            return -1L;
        }
        long now = SceneManager.getTimeMillis();
        byte state = states[pageIndex][entryIndex];

        // An entry whose amount is already zero is marked finished here, so the next check returns
        // -1 for it.
        if (amounts[pageIndex][entryIndex] == 0 && state != 2)
        {
            state = 2;
            states[pageIndex][entryIndex] = (byte) 2;
        }
        if (amounts[pageIndex][entryIndex] == 0 || state == 2) {
            return -1L;
        }
        // Headroom is clamped at zero, so a population above its maximum reads as no room rather
        // than a negative budget.
        long population = Role.getPopulation();
        int costPerUnit = BuildingTable.getPopCost(resourceIds[pageIndex][entryIndex]);
        long popHeadroom = Math.max(0L, Role.getPopulationMax() - population);
        int interval = intervals[pageIndex][entryIndex];
        // With no positive interval nothing can be produced; the clock is still reset so elapsed
        // time does not pile up.
        if (interval <= 0)
        {
            lastUpdate[pageIndex][entryIndex] = now;
            return 0L;
        }

        // A blocked entry keeps resetting its clock, so waiting earns nothing, until one unit's
        // cost fits in the headroom; it then runs as state 0 within this same call.
        if (state == 3)
        {
            if (costPerUnit > popHeadroom)
            {
                lastUpdate[pageIndex][entryIndex] = now;
                return 0L;
            }
            state = 0;
        }
        long elapsed = now - lastUpdate[pageIndex][entryIndex];

        // Whole intervals in carried plus elapsed time become ticks, and the rest is carried.
        // Example: interval 1000, remainder 300 and elapsed 2500 give 2800, so 2 ticks with 800
        // carried.
        long ticksPassed = (remainders[pageIndex][entryIndex] + elapsed) / interval;

        remainders[pageIndex][entryIndex] =
                (remainders[pageIndex][entryIndex] + elapsed) % interval;

        // Output never exceeds the units the entry still owes.
        if (ticksPassed >= amounts[pageIndex][entryIndex]) {
            ticksPassed = amounts[pageIndex][entryIndex];
        }
        // The test adds one tick, so the entry also enters state 3 when the current ticks fit but
        // the next one would not. Example: headroom 7, cost 3 and 2 ticks give 3 times 3, which is
        // 9 and over 7.
        if ((ticksPassed + 1L) * costPerUnit > popHeadroom)
        {
            // Integer division caps output at what fits. Example: headroom 7, cost 3 gives 2
            // units; headroom is never negative, so costPerUnit is never 0 here.
            toProduce = popHeadroom / costPerUnit;

            // Ticks that could not be produced go back into the carry as time, so they are paid
            // out once headroom frees up. Example: headroom 7, cost 3 and 5 ticks produce 2 units
            // and return 3 intervals to the remainder.
            remainders[pageIndex][entryIndex] += (ticksPassed - toProduce) * interval;
            state = 3;
        }
        else
        {
            toProduce = ticksPassed;
        }
        amounts[pageIndex][entryIndex] = (int) (amounts[pageIndex][entryIndex] - toProduce);
        if (amounts[pageIndex][entryIndex] == 0) {
            state = 2;
        }
        // Remaining time counts down by raw elapsed time and stops at zero.
        remainingTime[pageIndex][entryIndex] -= (int) elapsed;
        if (remainingTime[pageIndex][entryIndex] < 0) {
            remainingTime[pageIndex][entryIndex] = 0;
        }
        lastUpdate[pageIndex][entryIndex] = now;

        states[pageIndex][entryIndex] = (byte) state;

        // Population grows by the unit count, not by the units times their cost.
        Role.setPopulation(population + toProduce);

        // The first PageDataStore row that lists this page id gets toProduce added to the first
        // effect whose id matches this entry's resource id; once a row matches, no later row is
        // searched.
        boolean linked = false;

        for (int i = 0; i < PageDataStore.entryIds.length; i++)
        {
            if (PageDataStore.entryIds[i] != null)
            {
                for (int j = 0; j < PageDataStore.entryIds[i].length; j++)
                {
                    if (PageDataStore.entryIds[i][j] == pageIds[pageIndex])
                    {
                        linked = true;

                        byte[] effectIds = PageDataStore.getEffectIdsAt(i);

                        for (int k = 0; k < effectIds.length; k++)
                        {
                            if (resourceIds[pageIndex] != null &&
                                    effectIds[k] == resourceIds[pageIndex][entryIndex])
                            {
                                PageDataStore.setEffectValue(i, k,
                                        (int) (PageDataStore.getEffectValueAt(i, k) + toProduce));

                                break;
                            }
                        }
                        break;
                    }
                }
            }
            if (linked) {
                break;
            }
        }
        // Reads the stored state, so an entry finished in this call returns -1 even though its
        // last units were counted above.
        if (states[pageIndex][entryIndex] == 2) {
            return -1L;
        }
        return toProduce;
    }

    /**
     * Ticks every occupied slot in entry order and frees any slot whose entries are all finished.
     */
    static void updateAll()
    {
        if (pageIds == null) {
            return;
        }
        for (int pageIndex = 0; pageIndex < pageIds.length; pageIndex++)
        {
            if (pageIds[pageIndex] >= 0L)
            {
                for (int entryIndex = 0; entryIndex < states[pageIndex].length; entryIndex++)
                {
                    // Entries in state 1 are not ticked; refreshing their clock means the time
                    // they spend waiting earns nothing once they start.
                    if (states[pageIndex][entryIndex] != 0 && states[pageIndex][entryIndex] != 3)
                    {
                        if (states[pageIndex][entryIndex] == 1) {
                            lastUpdate[pageIndex][entryIndex] = SceneManager.getTimeMillis();
                        }
                    }
                    else if (tickEntry(pageIndex, entryIndex) < 0L)
                    {
                        // When a tick returns -1, the first waiting entry (state 1) is started as
                        // state 0, and the break ends this page's pass, so later entries wait for
                        // the next call.
                        for (int fillIndex = 0; fillIndex < states[pageIndex].length; fillIndex++)
                        {
                            if (states[pageIndex][fillIndex] == 1)
                            {
                                states[pageIndex][fillIndex] = 0;
                                break;
                            }
                        }
                        break;
                    }
                }
                // A slot counts as done only when every entry is in state 2; a slot with zero
                // entries is cleared on its first pass.
                boolean allDone = true;
                for (int scanIndex = 0; scanIndex < states[pageIndex].length; scanIndex++)
                {
                    if (states[pageIndex][scanIndex] != 2)
                    {
                        allDone = false;

                        break;
                    }
                }
                if (allDone) {
                    clearSlot(pageIndex);
                }
            }
        }
    }

    /**
     * Marks the slot free and drops its entry rows, so findIndex and load then treat the slot as
     * unused.
     */
    static void clearSlot(int pageIndex)
    {
        pageIds[pageIndex] = -1L;
        entryIds[pageIndex] = null;
        states[pageIndex] = null;
        resourceIds[pageIndex] = null;
        amounts[pageIndex] = null;
        extras[pageIndex] = null;
        remainingTime[pageIndex] = null;
        flags[pageIndex] = null;
    }

    /**
     * Reads one record: an operation byte and a page id, then the entry list for operation 1.
     * Operation 0 frees the slot holding that id and does nothing if no slot does; any other
     * operation reads nothing more.
     */
    static void load(String storeName)
    {
        if (pageIds == null) {
            allocate();
        }
        byte operation = DataStore.readByte(storeName);
        long remoteId = DataStore.readLong(storeName);

        if (operation == 0)
        {
            for (int removeSlot = 0; removeSlot < pageIds.length; removeSlot++)
            {
                if (pageIds[removeSlot] == remoteId)
                {
                    clearSlot(removeSlot);

                    return;
                }
            }
        }
        else if (operation == 1)
        {
            int writeSlot = -1;

            int freeIndex = -1;

            // One pass finds both a slot that already holds the id, which is preferred so an
            // update overwrites in place, and the first free slot as a fallback.
            for (int scanIndex = 0; scanIndex < pageIds.length; scanIndex++)
            {
                if (pageIds[scanIndex] == remoteId)
                {
                    writeSlot = scanIndex;
                    break;
                }
                if (freeIndex < 0 && pageIds[scanIndex] < 0L) {
                    freeIndex = scanIndex;
                }
            }
            if (writeSlot < 0) {
                writeSlot = freeIndex;
            }
            // When the id is new and every slot is taken, nothing more is read or stored.
            if (writeSlot >= 0)
            {
                long now = SceneManager.getTimeMillis();

                byte entryCount = DataStore.readByte(storeName);
                // A negative count leaves the slot as it was.
                if (entryCount < 0) {
                    return;
                }

                pageIds[writeSlot] = remoteId;
                entryIds[writeSlot] = new long[entryCount];
                states[writeSlot] = new byte[entryCount];
                resourceIds[writeSlot] = new short[entryCount];
                amounts[writeSlot] = new int[entryCount];
                extras[writeSlot] = new int[entryCount];
                remainingTime[writeSlot] = new int[entryCount];
                flags[writeSlot] = new byte[entryCount];
                intervals[writeSlot] = new int[entryCount];
                lastUpdate[writeSlot] = new long[entryCount];
                remainders[writeSlot] = new long[entryCount];

                // Each entry is read in this order: long id, byte state, short resource id, int
                // amount, int extra, int remaining time, byte flag and int interval.
                for (int entryIndex = 0; entryIndex < entryCount; entryIndex++)
                {
                    entryIds[writeSlot][entryIndex] = DataStore.readLong(storeName);
                    states[writeSlot][entryIndex] = DataStore.readByte(storeName);
                    resourceIds[writeSlot][entryIndex] = DataStore.readShort(storeName);
                    amounts[writeSlot][entryIndex] = DataStore.readInt(storeName);
                    extras[writeSlot][entryIndex] = DataStore.readInt(storeName);
                    remainingTime[writeSlot][entryIndex] = DataStore.readInt(storeName);
                    flags[writeSlot][entryIndex] = DataStore.readByte(storeName);
                    intervals[writeSlot][entryIndex] = DataStore.readInt(storeName);
                    // The clock starts at load time, so time before loading is not counted.
                    lastUpdate[writeSlot][entryIndex] = now;
                    if (intervals[writeSlot][entryIndex] <= 0)
                    {
                        remainders[writeSlot][entryIndex] = 0L;
                        continue;
                    }
                    // The carry is set so the first tick lands once the partial interval of the
                    // remaining time has passed. Example: interval 1000 and remaining time 2300
                    // give rem 300 and carry 700, so after 300 ms the tick sum reaches 1000.
                    long rem = remainingTime[writeSlot][entryIndex] % intervals[writeSlot][entryIndex];
                    remainders[writeSlot][entryIndex] = (rem == 0L) ? 0L : (intervals[writeSlot][entryIndex] - rem);
                }
            }
        }
    }

    /**
     * Nulling pageIds makes the next load call allocate again.
     */
    static void reset()
    {
        pageIds = null;
        entryIds = null;
        states = null;
        resourceIds = null;
        amounts = null;
        extras = null;
        remainingTime = null;
        flags = null;
    }

    /**
     * Creates the outer arrays at MAX_PAGES with null rows and marks every slot free with -1; load
     * creates the rows for each slot.
     */
    static void allocate()
    {
        pageIds = new long[MAX_PAGES];
        entryIds = new long[MAX_PAGES][];
        states = new byte[MAX_PAGES][];
        resourceIds = new short[MAX_PAGES][];
        amounts = new int[MAX_PAGES][];
        extras = new int[MAX_PAGES][];
        remainingTime = new int[MAX_PAGES][];
        flags = new byte[MAX_PAGES][];
        intervals = new int[MAX_PAGES][];
        lastUpdate = new long[MAX_PAGES][];
        remainders = new long[MAX_PAGES][];
        for (int i = 0; i < pageIds.length; i++) {
            pageIds[i] = -1L;
        }
    }
}
