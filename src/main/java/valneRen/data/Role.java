/*
 * Holds the signed-in player's profile as static fields shared across the game. loadRole fills
 * every field from a DataStore stream in one fixed order, and flushRoleInfo and
 * reqFlushRoleResourceResult later overwrite subsets from server replies. Between replies, run()
 * is polled to accrue coin and food locally from their hourly rates, measured from lastCoinTick
 * and lastFoodTick, which each of those readers restamps to the current time. destroyAllData
 * resets the timers and clears the related data tables and screens held by other modules.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import valneRen.SceneManager;
import valneRen.game.AchieveTask;
import valneRen.game.AchievementScreen;
import valneRen.game.BattleView;
import valneRen.game.ChatPanel;
import valneRen.game.CityMapPanel;
import valneRen.game.CityPanel;
import valneRen.game.ClanManaFlow;
import valneRen.game.ExpeditionPage;
import valneRen.game.GuideManager;
import valneRen.game.LoginScreen;
import valneRen.game.MailPanel;
import valneRen.game.MarketScene;
import valneRen.game.MilitaryScreen;
import valneRen.game.OwnerMap;
import valneRen.game.ProfileSync;
import valneRen.game.RoleManager;
import valneRen.game.TopListPage;
import valneRen.net.PacketBuffer;
import valneRen.game.CountryScreen;

public class Role {
    private static int mineNum;
    private static byte mineMax;
    private static int buildingMax;
    public static final int COUNTRY_DUTY_KING = 0;
    public static final int COUNTRY_DUTY_MINISTER = 2;
    public static final int COUNTRY_DUTY_OFFICER = 3;
    public static final int COUNTRY_DUTY_PEOPLE = 4;
    public static final int COUNTRY_DUTY_PREMIER = 1;
    public static final int COUNTRY_DUTY_VAG = 5;
    /**
     * Raw duty id from the server; getCountryDutytype turns it into a row index of
     * ScriptState.idTable.
     */
    private static short countryDuty;
    private static byte vipLevel;
    private static int honorRank;
    private static int devRank;
    private static int winRank;
    private static int cAmountRank;
    private static int couFigCreditRank;
    /**
     * 86,400,000 ms, which is 24 hours.
     */
    public static final long MARKET_GOLD_FLUSH_TIME = 86400000;
    static long lastRunTime;
    static int extraValue;
    /**
     * Times in ms from which run() measures coin and food not yet accrued; 0 means run() restamps
     * them to now before computing.
     */
    static long lastCoinTick;
    static long lastFoodTick;
    private static long roleId;
    private static String name;
    public static long flushGeneralTime;
    private static long createTm;
    private static byte level;
    private static long coin;
    private static long food;
    private static int sex;
    private static short headIdx;
    private static long honorPoint;
    /**
     * Set directly by loadRole and by field id 12, and also derived in flushRoleInfo from the
     * previous nextLvlHonorPoint when field id 2 changes it.
     */
    private static long curLvHonorPoint;
    private static long nextLvlHonorPoint;
    private static long exploits;
    private static int status;
    private static int coinAdd;
    private static int foodAdd;
    private static long figCredit;
    private static long offer;
    private static long population;
    private static long populationMax;
    private static int fiefNumMax;
    private static int roleNumMax;
    /**
     * Starts at -1, and resetTimers returns it to -1; loadRole and setCounty overwrite it.
     */
    private static long county = -1;
    /**
     * Six display names fetched through TextLoader when the class loads, each by its own text id.
     */
    public static final String[] DUTYNAME = {TextLoader.getText(434, "di_\u6e38\u6c11", (String[][]) null), TextLoader.getText(435, "di_\u56fd\u6c11", (String[][]) null), TextLoader.getText(2206, "di_\u5b98\u5458", (String[][]) null), TextLoader.getText(2207, "di_\u5927\u81e3", (String[][]) null), TextLoader.getText(381, "di_\u4e1e\u76f8", (String[][]) null), TextLoader.getText(2208, "di_\u56fd\u4e3b", (String[][]) null)};

    /**
     * Zeroing the ticks makes the next run() reseed them to the current time, so no coin or food
     * is accrued across the reset.
     */
    static void resetTimers() {
        lastFoodTick = 0;
        lastCoinTick = 0;
        flushGeneralTime = 0;
        lastRunTime = 0;
        county = -1;
    }

    /**
     * Resets this class's timers and county, then clears the tables and UI state held by the
     * listed data and screen modules; profile values such as coin and level keep their last values
     * until a loader overwrites them.
     */
    public static void destroyAllData() {
        resetTimers();
        ScriptState.reset();
        RoleTable.reset();
        SlotTable.release();
        ScriptData.reset();
        CityTable.reset();
        ScriptState.reset();
        RoleTable.reset();
        UnitStats.reset();
        PageDataStore.clearAll();
        GeneralCache.clearAll();
        PageData3.clear();
        ScenarioTable.reset();
        MilitaryScreen.clearUi();
        ChatPanel.clear();
        CityPanel.hideCityPanels();
        CountryScreen.clearAllData();
        OwnerMap.reset();
        ExpeditionPage.reset3();
        BattleView.closeAllPanels();
        ClanManaFlow.clearAllCaches();
        MarketScene.clearUi();
        MailPanel.drawFrame2();
        RoleManager.destroy();
        AchieveTask.reset();
        ProfileSync.reset2();
        TopListPage.clearAllRankData();
        CityMapPanel.resetSelection();
        GuideManager.reset();
        AchievementScreen.clearLists();
    }

    /**
     * Reads a fixed header (coin, food, their rates, two session times as ints, VIP level), then a
     * count of tagged fields, each an id byte followed by a value whose width the id decides; ids
     * above 15 read no value.
     */
    public static void flushRoleInfo(String str) {
        coin = DataStore.readLong(str);
        food = DataStore.readLong(str);
        coinAdd = DataStore.readInt(str);
        foodAdd = DataStore.readInt(str);
        // Both session times are stored in UserSession, not in this class.
        UserSession.setLastLoginTime(DataStore.readInt(str));
        UserSession.setLastSyncTime(DataStore.readInt(str));
        vipLevel = DataStore.readByte(str);
        // Restamps both ticks so run() accrues only from this server snapshot onward.
        lastFoodTick = lastCoinTick = SceneManager.getTimeMillis();
        // Signed byte count; a zero or negative count reads no tagged fields.
        byte fieldCount = DataStore.readByte(str);
        for (int i = 0; i < fieldCount; i++) {
            byte fieldId = DataStore.readByte(str);
            if (fieldId == 0) {
                byte oldLevel = level;
                level = DataStore.readByte(str);
                if (oldLevel > 0 && level != oldLevel) {
                }
            } else if (fieldId == 1) {
                honorPoint = DataStore.readLong(str);
            } else if (fieldId == 2) {
                // When the next-level threshold changes, the old threshold becomes the current
                // level's base: old 1000 and new 2500 give curLvHonorPoint 1000. An id 12 field
                // later in the same reply overwrites it.
                long oldNextLvl = nextLvlHonorPoint;
                nextLvlHonorPoint = DataStore.readLong(str);
                if (oldNextLvl != nextLvlHonorPoint) {
                    curLvHonorPoint = oldNextLvl;
                }
            } else if (fieldId == 3) {
                exploits = DataStore.readLong(str);
            } else if (fieldId == 4) {
                figCredit = DataStore.readLong(str);
            } else if (fieldId == 5) {
                offer = DataStore.readLong(str);
            } else if (fieldId == 6) {
                population = DataStore.readLong(str);
            } else if (fieldId == 7) {
                populationMax = DataStore.readLong(str);
            } else if (fieldId == 8) {
                fiefNumMax = DataStore.readByte(str);
            } else if (fieldId == 9) {
                roleNumMax = DataStore.readByte(str);
            } else if (fieldId == 10) {
                buildingMax = DataStore.readByte(str);
            } else if (fieldId == 11) {
                countryDuty = DataStore.readShort(str);
                // loadFlags reads its own data from the same stream right after the duty value, so
                // it has to run before the next field id is read.
                ScriptState.loadFlags(str);
            } else if (fieldId == 12) {
                curLvHonorPoint = DataStore.readLong(str);
            } else if (fieldId == 13) {
                mineNum = DataStore.readByte(str);
            } else if (fieldId == 14) {
                mineMax = DataStore.readByte(str);
            } else if (fieldId == 15) {
                honorRank = DataStore.readInt(str);
            }
        }
    }

    public static int getBuildingMax() {
        return buildingMax;
    }

    public static int getCAmountRank() {
        return cAmountRank;
    }

    public static long getCoin() {
        return coin;
    }

    public static int getCoinAdd() {
        return coinAdd;
    }

    public static int getCouFigCreditRank() {
        return couFigCreditRank;
    }

    public static int getCountryDuty() {
        return countryDuty;
    }

    /**
     * Scans ScriptState.idTable rows in order and returns the index of the first row containing
     * countryDuty: with rows {7,8} and {3} and duty 3 the result is 1. A missing table or no match
     * returns 0, the same as a match in row 0.
     */
    public static int getCountryDutytype() {
        int i = 0;
        if (ScriptState.idTable == null) {
            return 0;
        }
        int i2 = 0;
        while (i2 < ScriptState.idTable.length) {
            for (int i3 = 0; i3 < ScriptState.idTable[i2].length; i3++) {
                if (countryDuty == ScriptState.idTable[i2][i3]) {
                    return i2;
                }
            }
            i2++;
            i = 0;
        }
        return i;
    }

    public static long getCounty() {
        return county;
    }

    public static long getCreateTm() {
        return createTm;
    }

    public static long getCurLvHonorPoint() {
        return curLvHonorPoint;
    }

    public static int getDevRank() {
        return devRank;
    }

    public static long getExploits() {
        return exploits;
    }

    public static int getFiefNumMax() {
        return fiefNumMax;
    }

    public static long getFigCredit() {
        return figCredit;
    }

    /**
     * Whole seconds until flushGeneralTime, truncated toward zero (1,500 ms left gives 1), and
     * negative once that time has passed.
     */
    public static long getFlushPrepRsRemainTime() {
        return (flushGeneralTime - SceneManager.getTimeMillis()) / 1000;
    }

    public static long getFood() {
        return food;
    }

    public static int getFoodAdd() {
        return foodAdd;
    }

    public static short getHeadIdx() {
        return headIdx;
    }

    public static long getHonorPoint() {
        return honorPoint;
    }

    public static int getHonorRank() {
        return honorRank;
    }

    public static long getId() {
        return roleId;
    }

    public static int getLevel() {
        return level;
    }

    public static int getMineMax() {
        return mineMax;
    }

    public static int getMineNum() {
        return mineNum;
    }

    public static String getName() {
        return name;
    }

    public static long getNextLvlHonorPoint() {
        return nextLvlHonorPoint;
    }

    public static long getOffer() {
        return offer;
    }

    public static long getPopulation() {
        return population;
    }

    public static long getPopulationMax() {
        return populationMax;
    }

    public static int getRoleNumMax() {
        return roleNumMax;
    }

    public static int getSex() {
        return sex;
    }

    public static int getStatus() {
        return status;
    }

    public static byte getVipLevel() {
        return vipLevel;
    }

    public static int getWinRank() {
        return winRank;
    }

    /**
     * Reads the full profile record in exactly this field order and these widths; nothing is
     * tagged, so the stream layout has to match. Ends by restamping the accrual ticks.
     */
    public static void loadRole(String str) {
        roleId = DataStore.readLong(str);
        name = DataStore.readUTF(str);
        level = DataStore.readByte(str);
        coin = DataStore.readLong(str);
        food = DataStore.readLong(str);
        county = DataStore.readLong(str);
        sex = DataStore.readByte(str);
        headIdx = DataStore.readShort(str);
        vipLevel = DataStore.readByte(str);
        honorPoint = DataStore.readLong(str);
        curLvHonorPoint = DataStore.readLong(str);
        nextLvlHonorPoint = DataStore.readLong(str);
        exploits = DataStore.readLong(str);
        status = DataStore.readByte(str);
        coinAdd = DataStore.readInt(str);
        foodAdd = DataStore.readInt(str);
        figCredit = DataStore.readLong(str);
        offer = DataStore.readLong(str);
        population = DataStore.readLong(str);
        populationMax = DataStore.readLong(str);
        fiefNumMax = DataStore.readByte(str);
        roleNumMax = DataStore.readByte(str);
        mineNum = DataStore.readByte(str);
        mineMax = DataStore.readByte(str);
        buildingMax = DataStore.readByte(str);
        countryDuty = DataStore.readShort(str);
        honorRank = DataStore.readInt(str);
        devRank = DataStore.readInt(str);
        winRank = DataStore.readInt(str);
        cAmountRank = DataStore.readInt(str);
        couFigCreditRank = DataStore.readInt(str);
        // An absolute time in ms, compared with SceneManager.getTimeMillis() by
        // getFlushPrepRsRemainTime.
        flushGeneralTime = DataStore.readLong(str);
        lastRunTime = DataStore.readLong(str);
        extraValue = DataStore.readInt(str);
        lastFoodTick = lastCoinTick = SceneManager.getTimeMillis();
    }

    /**
     * Reads the profile and then the other sections from the same stream in the order the sender
     * writes them; each loader consumes its own bytes, so reordering these calls misreads
     * everything after.
     */
    public static void loadRoleAllBaseInfo(String str) {
        loadRole(str);
        PageDataStore.loadAdTable(str);
        PageDataStore.loadAll(str);
        GeneralCache.loadShortList(str);
        GeneralCache.loadSlot(0, str);
        GeneralCache.loadSlot(1, str);
        GeneralCache.loadEntries(str);
        SlotTable.load(str);
        CityTable.loadRecords(str);
        // Two booleans follow the records and set ScenarioTable's two flags.
        ScenarioTable.setFlagOne(DataStore.readBoolean(str));
        ScenarioTable.setFlagTwo(DataStore.readBoolean(str));
        // Clears LoginScreen.reconnecting once the full load has finished.
        boolean reconnecting = LoginScreen.reconnecting;
        LoginScreen.reconnecting = false;
    }

    public static void reqFlushRoleResource() {
        // Queues packet 4128 with a single zero byte as payload through PacketBuffer.
        PacketBuffer.addPacket((short) 4128, new byte[]{0});
    }

    public static void reqFlushRoleResourceResult(String str) {
        coin = DataStore.readLong(str);
        food = DataStore.readLong(str);
        coinAdd = DataStore.readInt(str);
        foodAdd = DataStore.readInt(str);
        population = DataStore.readLong(str);
        populationMax = DataStore.readLong(str);
        // The two session times are read as longs here, whereas flushRoleInfo reads them as ints.
        UserSession.setLastLoginTime(DataStore.readLong(str));
        UserSession.setLastSyncTime(DataStore.readLong(str));
        lastFoodTick = lastCoinTick = SceneManager.getTimeMillis();
    }

    /**
     * Accrues coin and food from hourly rates: gain = rate * elapsed ms / 3,600,000, cut to an
     * int. A tick advances only when at least one unit is added, so fractions carry over: rate 30
     * over 60,000 ms gives 0 and keeps the tick, and after 120,000 ms gives 1. A negative rate
     * never reduces coin or food here, since any gain below 1 is ignored.
     */
    public static void run() {
        long currentTimeMillis = SceneManager.getTimeMillis();
        // A zero tick (after resetTimers or before any load) is seeded with now, which gives no
        // gain on this call.
        if (lastCoinTick == 0) {
            lastCoinTick = currentTimeMillis;
        }
        if (lastFoodTick == 0) {
            lastFoodTick = currentTimeMillis;
        }
        // The int rate times the long elapsed time is computed in long before dividing, so nothing
        // is cut off until the final cast.
        int coinGain = (int) (coinAdd * (currentTimeMillis - lastCoinTick) / 3600000);
        if (coinGain >= 1) {
            coin += coinGain;
            lastCoinTick = currentTimeMillis;
        }
        int foodGain = (int) (foodAdd * (currentTimeMillis - lastFoodTick) / 3600000);
        if (foodGain >= 1) {
            food += foodGain;
            lastFoodTick = currentTimeMillis;
        }
    }

    public static void setBuildingMax(int value) {
        buildingMax = value;
    }

    public static void setCAmountRank(int value) {
        cAmountRank = value;
    }

    public static void setCoin(long value) {
        coin = value;
    }

    public static void setCoinAdd(int value) {
        coinAdd = value;
    }

    public static void setCouFigCreditRank(int value) {
        couFigCreditRank = value;
    }

    public static void setCounty(long value) {
        county = value;
    }

    public static void setCreateTm(long value) {
        createTm = value;
    }

    public static void setDevRank(int value) {
        devRank = value;
    }

    public static void setExploits(long value) {
        exploits = value;
    }

    public static void setFiefNumMax(int value) {
        fiefNumMax = value;
    }

    public static void setFigCredit(long value) {
        figCredit = value;
    }

    public static void setFlushGeneralTime(long value) {
        flushGeneralTime = value;
    }

    public static void setFood(long value) {
        food = value;
    }

    public static void setFoodAdd(int value) {
        foodAdd = value;
    }

    public static void setHeadIdx(short value) {
        headIdx = value;
    }

    public static void setHonorPoint(long value) {
        honorPoint = value;
    }

    public static void setHonorRank(int value) {
        honorRank = value;
    }

    /**
     * Narrows to byte, so values above 127 wrap: 130 is stored as -126.
     */
    public static void setLevel(int value) {
        byte oldLevel = level;
        level = (byte) value;
    }

    /**
     * Also narrowed to byte, with the same wrap above 127.
     */
    public static void setMineMax(int value) {
        mineMax = (byte) value;
    }

    public static void setName(String str) {
        name = str;
    }

    public static void setNextLvlHonorPoint(long value) {
        nextLvlHonorPoint = value;
    }

    public static void setOffer(long value) {
        offer = value;
    }

    public static void setPopulation(long value) {
        population = value;
    }

    public static void setPopulationMax(long value) {
        populationMax = value;
    }

    public static void setRoleNumMax(int value) {
        roleNumMax = value;
    }

    public static void setSex(int value) {
        sex = value;
    }

    public static void setStatus(int value) {
        status = value;
    }

    public static void setWinRank(int value) {
        winRank = value;
    }
}
