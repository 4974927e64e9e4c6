package valneRen.game;

import scriptAPI.api.DataStore;

/**
 * The arena: the player's rank and opponents, the top list, the points shop, the defence
 * line-up, the battle reports, and the results of challenges, purchases, bonuses and strategy
 * changes (replies -7584 to -7568). The tree holds no opener or view of the arena beyond the
 * illustration return state (screenState), so the replies fill the arena's state and report
 * their results as tips.
 */
public class ArenaScreen {
    public static int screenState;

    static int rank;
    static int score;
    static int challengesLeft;
    static long nextChallengeTime;
    static long[] opponentIds = new long[0];
    static String[] opponentNames = new String[0];
    static short[] opponentLevels = new short[0];
    static int[] opponentRanks = new int[0];

    static int[] topRanks = new int[0];
    static String[] topNames = new String[0];
    static short[] topLevels = new short[0];

    static int points;
    static short[] shopItems = new short[0];
    static int[] shopPrices = new int[0];
    static byte[] shopBought = new byte[0];

    static long[] lineupIds = new long[0];

    static long[] reportIds = new long[0];
    static String[] reportTexts = new String[0];
    static long[] reportTimes = new long[0];

    static boolean lastWin;

    /** int rank, int score, byte challenges left, long next time, byte count, then long id, UTF name, short level, int rank each. */
    public static void onMainInfo(String handle) {
        TipDialog.setTipVisible(false);
        rank = DataStore.readInt(handle);
        score = DataStore.readInt(handle);
        challengesLeft = DataStore.readByte(handle);
        nextChallengeTime = DataStore.readLong(handle);
        int n = DataStore.readByte(handle);
        opponentIds = new long[n];
        opponentNames = new String[n];
        opponentLevels = new short[n];
        opponentRanks = new int[n];
        for (int i = 0; i < n; i++) {
            opponentIds[i] = DataStore.readLong(handle);
            opponentNames[i] = DataStore.readUTF(handle);
            opponentLevels[i] = DataStore.readShort(handle);
            opponentRanks[i] = DataStore.readInt(handle);
        }
    }

    /** short count, then int rank, UTF name, short level each. */
    public static void loadTopList(String handle) {
        TipDialog.setTipVisible(false);
        int n = DataStore.readShort(handle);
        topRanks = new int[n];
        topNames = new String[n];
        topLevels = new short[n];
        for (int i = 0; i < n; i++) {
            topRanks[i] = DataStore.readInt(handle);
            topNames[i] = DataStore.readUTF(handle);
            topLevels[i] = DataStore.readShort(handle);
        }
    }

    /** int points, short count, then short item, int price, byte bought each. */
    public static void onShopInfo(String handle) {
        TipDialog.setTipVisible(false);
        points = DataStore.readInt(handle);
        int n = DataStore.readShort(handle);
        shopItems = new short[n];
        shopPrices = new int[n];
        shopBought = new byte[n];
        for (int i = 0; i < n; i++) {
            shopItems[i] = DataStore.readShort(handle);
            shopPrices[i] = DataStore.readInt(handle);
            shopBought[i] = DataStore.readByte(handle);
        }
    }

    /** byte count, then the general ids of the defence line-up. */
    public static void loadSolidList(String handle) {
        int n = DataStore.readByte(handle);
        lineupIds = new long[n];
        for (int i = 0; i < n; i++) {
            lineupIds[i] = DataStore.readLong(handle);
        }
    }

    /** short count, then long id, UTF text, long time each. */
    public static void onBattleReport(String handle) {
        TipDialog.setTipVisible(false);
        int n = DataStore.readShort(handle);
        reportIds = new long[n];
        reportTexts = new String[n];
        reportTimes = new long[n];
        for (int i = 0; i < n; i++) {
            reportIds[i] = DataStore.readLong(handle);
            reportTexts[i] = DataStore.readUTF(handle);
            reportTimes[i] = DataStore.readLong(handle);
        }
    }

    /** byte result, UTF message. */
    public static void onGetBonus(String handle) {
        showResult(handle);
    }

    /** byte result, int points left, UTF message. */
    public static void onBuyResult(String handle) {
        TipDialog.setTipVisible(false);
        DataStore.readByte(handle);
        points = DataStore.readInt(handle);
        TipDialog.showTip(DataStore.readUTF(handle));
    }

    /** byte result, boolean won, int new rank, UTF message. */
    public static void onChallengeResult(String handle) {
        TipDialog.setTipVisible(false);
        byte result = DataStore.readByte(handle);
        lastWin = DataStore.readBoolean(handle);
        int newRank = DataStore.readInt(handle);
        if (result == 0) {
            rank = newRank;
            challengesLeft = Math.max(0, challengesLeft - 1);
        }
        TipDialog.showTip(DataStore.readUTF(handle));
    }

    /** byte result, UTF message. */
    public static void onStrategyAdjust(String handle) {
        showResult(handle);
    }

    static void showResult(String handle) {
        TipDialog.setTipVisible(false);
        DataStore.readByte(handle);
        TipDialog.showTip(DataStore.readUTF(handle));
    }
}
