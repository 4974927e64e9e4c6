/*
 * Parses a table of templates from a DataStore file into parallel static arrays, one index per
 * template, and finds a template's index by its id. load reads a count, sizes every outer array to
 * it, and then reads each template's fixed header followed by several groups of optional sections
 * that fill per-template rows. indexOf searches the ids that load filled, so load must run first.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

class PageTemplates
{
    /**
     * Cost rows come from section kind 1; a template's row stays null when it has no such section.
     */
    static int[][] costA;

    static int[][] costB;

    static int[][] costC;

    static int[][] costD;

    /**
     * Reward rows come from marker-0 sections in the third section group; null when absent.
     */
    static int[][] rewardA;

    static int[][] rewardB;

    static int[][] rewardC;

    /**
     * Tag bytes come from marker-0 sections in the last group; null when absent.
     */
    static byte[][] tags;

    public static final short KIND_0 = 0;

    public static final short KIND_1 = 1;

    public static final short KIND_2 = 2;

    public static final short KIND_3 = 3;

    public static final short KIND_4 = 4;

    public static final short KIND_5 = 5;

    public static final short KIND_6 = 6;

    public static final short KIND_8 = 8;

    /**
     * Template ids in file order; the position here is the index into every other array.
     */
    static short[] ids;

    static byte[] levels;

    static String[] names;

    static String[] descriptions;

    static short[] groupIds;

    /**
     * Per-template list of shorts read after the description, sized by its own count byte.
     */
    static short[][] requirements;

    static short[] costs;

    /**
     * Step rows for one template all have the same length and are indexed by the 1-based row
     * number read from the file, minus one.
     */
    static byte[][] stepKinds;

    static byte[][] stepParamA;

    static byte[][] stepParamB;

    static byte[][] stepParamC;

    static byte[][] stepParamD;

    static byte[][] stepParamE;

    static int[][] stepValues;

    static int[][] bonusA;

    static int[][] bonusB;

    static int[][] bonusC;

    static int[][] bonusD;

    /**
     * Returns the first index whose id equals id, or -1; the short ids widen to int for the
     * comparison.
     */
    static int indexOf(int id)
    {
        for (int index = 0; index < ids.length; index++)
        {
            if (id == ids[index]) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Replaces levels, names and descriptions with fresh arrays sized to ids, which discards what
     * load stored there.
     */
    static void allocateEntries()
    {
        int length = ids.length;
        levels = new byte[length];
        names = new String[length];
        descriptions = new String[length];
    }

    /**
     * Any exception, including a row number outside 1 to the row count, stops loading and prints
     * its stack trace, leaving the arrays filled up to that point.
     */
    static void load(String file)
    {
        try
        {
            short entryCount = DataStore.readShort(file);
            // Every outer array is replaced on each call, so a second load discards the earlier
            // table.
            ids = new short[entryCount];
            levels = new byte[entryCount];
            names = new String[entryCount];
            descriptions = new String[entryCount];
            groupIds = new short[entryCount];
            requirements = new short[entryCount][];
            costs = new short[entryCount];
            stepKinds = new byte[entryCount][];
            stepParamA = new byte[entryCount][];
            stepParamB = new byte[entryCount][];
            stepParamC = new byte[entryCount][];
            stepParamD = new byte[entryCount][];
            stepParamE = new byte[entryCount][];
            stepValues = new int[entryCount][];
            bonusA = new int[entryCount][];
            bonusB = new int[entryCount][];
            bonusC = new int[entryCount][];
            bonusD = new int[entryCount][];
            costA = new int[entryCount][];
            costB = new int[entryCount][];
            costC = new int[entryCount][];
            costD = new int[entryCount][];
            rewardA = new int[entryCount][];
            rewardB = new int[entryCount][];
            rewardC = new int[entryCount][];
            tags = new byte[entryCount][];

            for (int entryIndex = 0; entryIndex < entryCount; entryIndex++)
            {
                // Header layout: short id, an unused byte, name, level byte, an unused short, then
                // the description.
                ids[entryIndex] = DataStore.readShort(file);

                DataStore.readByte(file);

                names[entryIndex] = DataStore.readUTF(file);

                levels[entryIndex] = DataStore.readByte(file);

                DataStore.readShort(file);

                descriptions[entryIndex] = DataStore.readUTF(file);

                byte reqCount = DataStore.readByte(file);
                requirements[entryIndex] = new short[reqCount];

                for (int reqIndex = 0; reqIndex < reqCount; reqIndex++) {
                    requirements[entryIndex][reqIndex] = DataStore.readShort(file);
                }
                groupIds[entryIndex] = DataStore.readShort(file);
                costs[entryIndex] = DataStore.readShort(file);
                // Each step section starts with a marker byte; only marker 0 is followed by rows,
                // and any other marker reads nothing more.
                byte stepCount = DataStore.readByte(file);
                for (int sIndex = 0; sIndex < stepCount; sIndex++)
                {
                    if (DataStore.readByte(file) == 0)
                    {
                        byte stepRows = DataStore.readByte(file);
                        stepKinds[entryIndex] = new byte[stepRows];
                        stepParamA[entryIndex] = new byte[stepRows];
                        stepParamB[entryIndex] = new byte[stepRows];
                        stepParamC[entryIndex] = new byte[stepRows];
                        stepParamD[entryIndex] = new byte[stepRows];
                        stepParamE[entryIndex] = new byte[stepRows];
                        stepValues[entryIndex] = new int[stepRows];

                        for (int srIndex = 0; srIndex < stepRows; srIndex++)
                        {
                            // Rows carry their own 1-based position, so they may arrive in any
                            // order. Example: a row numbered 3 is stored at index 2.
                            int sRow = DataStore.readByte(file) - 1;
                            // Kind, C and E are read as shorts and narrowed to byte, which keeps
                            // only their low eight bits.
                            stepKinds[entryIndex][sRow] = (byte) DataStore.readShort(file);
                            stepParamA[entryIndex][sRow] = DataStore.readByte(file);
                            stepParamB[entryIndex][sRow] = DataStore.readByte(file);
                            stepParamC[entryIndex][sRow] = (byte) DataStore.readShort(file);
                            stepParamD[entryIndex][sRow] = DataStore.readByte(file);
                            stepParamE[entryIndex][sRow] = (byte) DataStore.readShort(file);
                            stepValues[entryIndex][sRow] = DataStore.readInt(file);

                            // A trailing byte per step row is read and ignored so the reads stay
                            // aligned with the stream.
                            DataStore.readByte(file);
                        }
                    }
                }
                // Section kind 0 fills the bonus rows and kind 1 the cost rows, each with four
                // ints per row; any other kind reads nothing more.
                byte sectionCount = DataStore.readByte(file);

                for (int secIndex = 0; secIndex < sectionCount; secIndex++)
                {
                    byte sectionKind = DataStore.readByte(file);
                    if (sectionKind == 0)
                    {
                        byte rowCount = DataStore.readByte(file);
                        bonusA[entryIndex] = new int[rowCount];
                        bonusB[entryIndex] = new int[rowCount];
                        bonusC[entryIndex] = new int[rowCount];
                        bonusD[entryIndex] = new int[rowCount];

                        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
                        {
                            int bRow = DataStore.readByte(file) - 1;
                            bonusA[entryIndex][bRow] = DataStore.readInt(file);
                            bonusB[entryIndex][bRow] = DataStore.readInt(file);
                            bonusC[entryIndex][bRow] = DataStore.readInt(file);
                            bonusD[entryIndex][bRow] = DataStore.readInt(file);
                        }
                    }
                    else if (sectionKind == 1)
                    {
                        byte rowCount = DataStore.readByte(file);
                        costA[entryIndex] = new int[rowCount];
                        costB[entryIndex] = new int[rowCount];
                        costC[entryIndex] = new int[rowCount];
                        costD[entryIndex] = new int[rowCount];

                        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
                        {
                            int cRow = DataStore.readByte(file) - 1;
                            costA[entryIndex][cRow] = DataStore.readInt(file);
                            costB[entryIndex][cRow] = DataStore.readInt(file);
                            costC[entryIndex][cRow] = DataStore.readInt(file);
                            costD[entryIndex][cRow] = DataStore.readInt(file);
                        }
                    }
                }
                // Reward sections follow with the same marker rule and three ints per row.
                byte kindCount = DataStore.readByte(file);

                for (int kIndex = 0; kIndex < kindCount; kIndex++)
                {
                    if (DataStore.readByte(file) == 0)
                    {
                        byte rowCount = DataStore.readByte(file);
                        rewardA[entryIndex] = new int[rowCount];
                        rewardB[entryIndex] = new int[rowCount];
                        rewardC[entryIndex] = new int[rowCount];

                        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
                        {
                            int rRow = DataStore.readByte(file) - 1;
                            rewardA[entryIndex][rRow] = DataStore.readInt(file);
                            rewardB[entryIndex][rRow] = DataStore.readInt(file);
                            rewardC[entryIndex][rRow] = DataStore.readInt(file);
                        }
                    }
                }
                // Tag sections come last, with one byte per row.
                byte tagCount = DataStore.readByte(file);

                for (int tagIndex = 0; tagIndex < tagCount; tagIndex++)
                {
                    if (DataStore.readByte(file) == 0)
                    {
                        byte tagLength = DataStore.readByte(file);
                        tags[entryIndex] = new byte[tagLength];

                        for (int rowIndex = 0; rowIndex < tagLength; rowIndex++)
                        {
                            int tRow = DataStore.readByte(file) - 1;
                            tags[entryIndex][tRow] = DataStore.readByte(file);
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
