/*
 * Saves and restores the game's local state in several named record stores through DataStore, and
 * loads script data tables either from stored records or from bundled /script/ assets. Each write
 * builds a byte buffer with openOutput, write calls, getOutputBytes and closeOutput, then stores
 * it in one numbered record. Each read does the reverse with openFromBytes, read calls in the same
 * order, and closeInput, so the writer and reader of a record must keep the same field layout.
 * Static fields hold both the loaded values and the progress of a two-stage script download.
 * startResourceDownload asks for a file list, splitDownloadList fills downloadList, and repeated
 * pollDownload calls take that list, fetch each file and store it as a dynamic script. Downloaded
 * and bundled map scripts share one dynamic store, where record 1 counts the entries kept in
 * records 2 onward.
 */
package valneRen.game;

import java.lang.reflect.Array;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import scriptAPI.extAPI.XGAPI;

import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.GroupTable;
import valneRen.data.PageData;
import valneRen.data.PageData2;
import valneRen.data.PageData3;
import valneRen.data.PageDataStore;
import valneRen.data.PropertyTable;
import valneRen.data.RecordTable;
import valneRen.data.TextLoader;
import valneRen.data.UnitStats;
import valneRen.net.Account;

/**
 * All members are static, so the loaded values and the download progress are shared by every
 * caller.
 */
public class ScriptManager {
    public static final int LIST_SLOT_2 = 0x02;
    public static final int LIST_SLOT_3 = 0x03;
    public static final int LIST_SLOT_4 = 0x04;
    public static final int LIST_SLOT_5 = 0x05;
    public static final int LIST_SLOT_6 = 0x06;
    public static final int LIST_SLOT_7 = 0x07;
    public static final int LIST_SLOT_8 = 0x08;
    public static final int LIST_SLOT_9 = 0x09;
    public static final int LIST_SLOT_10 = 0x0a;
    public static final int LIST_SLOT_11 = 0x0b;
    public static final int LIST_SLOT_12 = 0x0c;
    public static final int LIST_SLOT_13 = 0x0d;
    public static final int LIST_SLOT_14 = 0x0e;
    public static final int LIST_SLOT_15 = 0x0f;
    public static final int LIST_SLOT_16 = 0x10;
    public static final int LIST_SLOT_17 = 0x11;
    public static final int LIST_SLOT_18 = 0x12;
    public static final int LIST_SLOT_19 = 0x13;
    public static final int LIST_SLOT_20 = 0x14;
    public static final int LIST_SLOT_21 = 0x15;
    public static final int LIST_SLOT_22 = 0x16;
    public static final int LIST_SLOT_23 = 0x17;
    /**
     * Server time of the last script refresh, read from record 1 of the script store by
     * loadScriptTime. While the server time is later than this, checkScriptsUpdate and
     * loadScriptsIntoGame read bundled assets instead of stored records.
     */
    public static long lastScriptTime;
    /**
     * Path sent with the latest resource list request.
     */
    static String currentPath;
    /**
     * File list parsed by splitDownloadList. Null means no answer has arrived yet and an empty
     * array means there is nothing to fetch. takeDownloadList hands it over once and then clears
     * it.
     */
    static String[] downloadList;
    /**
     * Holds the settings bytes in record 2, stored as a length byte followed by the bytes, and a
     * one-boolean validity marker in record 3.
     */
    static final String INFO_STORE_KEY = "king_Info1.35";
    public static String currentScriptName;
    public static String baseUrl;
    /**
     * Time from SceneManager.getTimeMillis when the current download stage began; pollDownload
     * measures both of its timeouts from this value.
     */
    public static long downloadStartTime;
    /**
     * Download stage: STATE_ONE waits for the file list and STATE_TWO fetches the files.
     * pollDownload does nothing for any other value except return -1.
     */
    public static byte downloadState;
    /**
     * File names of the files being fetched in stage two, each cut down to the part after its last
     * '/'. It runs parallel to downloadedData.
     */
    public static String[] pendingScripts;
    /**
     * One slot per pending file, null until ScriptResourceApi.readData returns bytes for it.
     */
    public static byte[][] downloadedData;
    public static byte statusCode;
    public static final byte STATE_NONE = 0x0;
    public static final byte STATE_ACTIVE = 0x1;
    /**
     * Record 1 of this store holds the time of the last resource check as a long.
     */
    private static final String CHECK_UPDATE_KEY = "checkUpdateResource";
    /**
     * Record 1 of this store holds the account key as UTF, followed by the chosen server index as
     * one byte.
     */
    static final String PASSPORT_URL_KEY = "tempPassportUrl";
    /**
     * Records of this store: 1 game time, 2 name block, 3 a boolean read by loadGameSettings, 4
     * map table, 5 unit list, 6 sound flag, 8 first-setup flag, 9 map flags.
     */
    public static final String GAME_STORE_KEY = "king_game1.330314";
    public static final byte STATE_ONE = 0x01;
    public static final byte STATE_TWO = 0x02;
    public static final byte STATE_THREE = 0x03;
    public static final byte STATE_FOUR = 0x04;
    public static final byte STATE_FIVE = 0x05;
    public static final byte STATE_SIX = 0x06;
    public static final byte STATE_SEVEN = 0x07;
    public static final byte STATE_EIGHT = 0x08;
    static int pendingCount;
    /**
     * Rows of four ints. Column 0 is a key that saveMapTable matches; each of the other columns
     * holds 0 or 1 for that key.
     */
    static int[][] mapTable;
    /**
     * Row count, set when loadMapTable builds mapTable.
     */
    static int mapTableSize;
    /**
     * Three booleans per (map, slot) pair. loadMapFlags sizes it as map count × longest slot count
     * × 3, so maps with fewer slots leave their trailing entries untouched by save and load.
     */
    static boolean[][][] mapFlags;
    /**
     * Parallel with unitFlags, unitCount entries long, filled from record 5 by loadUnitList.
     */
    public static short[] unitIds;
    public static boolean[] unitFlags;
    public static int unitCount;
    /**
     * Record 1 holds the entry count as an int. Entry n lives in record n+1 as a name (UTF), a
     * time (long) and the script bytes.
     */
    public static final String DYNAMIC_STORE_KEY = "dynamics_scripts1.34";
    public static final int SLOT_ONE = 0x01;
    public static final int SLOT_TWO = 0x02;
    public static final int SLOT_THREE = 0x03;
    public static final int SLOT_ZERO = 0x0;
    public static final int SLOT_ONE_B = 0x01;
    public static final int SLOT_TWO_B = 0x02;
    public static final int SLOT_THREE_B = 0x03;
    public static final int SLOT_FOUR = 0x4;
    public static final int SLOT_FIVE = 0x05;
    public static final int SLOT_SIX = 0x6;
    public static final int SLOT_SEVEN = 0x07;
    public static final int SLOT_EIGHT = 0x8;
    public static final int SLOT_NINE = 0x9;
    public static final int SLOT_TEN = 0xa;
    public static final int SLOT_ELEVEN = 0xb;
    public static final int SLOT_TWELVE = 0xc;
    public static final int SLOT_THIRTEEN = 0xd;
    public static final int SLOT_FOURTEEN = 0xe;
    public static final int SLOT_FIFTEEN = 0xf;
    public static final int SCRIPT_SLOT_16 = 0x10;
    /**
     * Record 1 holds lastScriptTime. SCRIPT_FILES[i] is stored in record i+2, so the 22 files
     * occupy records 2 to 23.
     */
    public static final String SCRIPT_STORE_KEY = "king_script1.34";
    public static final int SLOT_ONE_C = 0x01;
    /**
     * Byte 0 goes to DataStore.setMode, and bytes 12 and 14 index SIZE_LIMITS and SIZE_STEPS.
     * Those two bytes must therefore stay within 0–2 and 0–3, or the lookups throw
     * ArrayIndexOutOfBoundsException. The default of 16 zero bytes selects the first entry of each
     * table.
     */
    static byte[] infoBytes = new byte[16];
    /**
     * Indexed by infoBytes[12] to set ScriptResourceApi's maximum store size.
     */
    public static final int[] SIZE_LIMITS = {0x1400000, 0x300000, 0x180000};
    /**
     * Indexed by infoBytes[14] to set ScriptResourceApi's resource buffer size.
     */
    public static final int[] SIZE_STEPS = {0x25800, 0xc800, 0x2800, 0x0};
    /**
     * Position matters: it decides the record number (index + 2) and which loader
     * loadScriptsIntoGame calls. Index 20 also feeds checkScriptsUpdate and index 21 feeds
     * loadScriptFromStore.
     */
    public static final String[] SCRIPT_FILES = {"scriptItem.sc", "scriptItemEffect.sc", "scriptEquip.sc", "scriptEquipType.sc", "scriptEquipEffect.sc", "scriptBuilding.sc", "scriptTech.sc", "scriptTechEffect.sc", "scriptSoldier.sc", "scriptSkill.sc", "scriptSkillEffect.sc", "scriptRoleProf.sc", "scriptMine.sc", "scriptGuide.sc", "scriptMMhelp.sc", "scriptFreshman.sc", "FAQ.txt", "scriptFB.sc", "scriptFBEvent.sc", "scriptBanyou.sc", "scriptRoleName.sc", "sentence.txt"};
    /**
     * Set from record 1 by loadGameSettings and by saveGameTime.
     */
    public static long gameTime = 0x0;
    public static boolean soundEnabled = true;
    /**
     * Default text from TextLoader, replaced by loadGameSettings or saveUserName.
     */
    public static String playerName = TextLoader.getText(1189, "di_\u65e0\u540d", null);
    /**
     * Replaced from record 2 by loadGameSettings or by saveUserName.
     */
    public static short serverIndex = 0x80;
    public static boolean soundFlag = true;
    /**
     * Bundled map scripts that ensureScriptsLoaded copies into the dynamic store when that store
     * holds no entries.
     */
    public static final String[] MAP_SCRIPTS = {"1-1-1.sc", "1-1-2.sc", "1-1-3.sc", "1-2-1.sc", "1-2-3.sc", "1-3-1.sc", "1-3-2.sc", "1-3-3.sc", "1-3-a.sc", "1-4-1.sc", "1-4-2.sc", "1-4-3.sc", "1-5-1.sc", "1-5-2.sc", "1-5-3.sc", "1-6-1.sc", "1-6-2.sc", "1-6-3.sc", "1-7-1.sc", "1-7-2.sc", "1-7-3.sc", "1-8-1.sc", "1-8-3.sc", "1-9-1.sc", "1-9-3.sc", "1-10-1.sc", "1-10-2.sc", "1-10-3.sc", "1-11-1.sc", "1-11-2.sc", "1-11-3.sc", "1-12-1.sc", "2-1-1.sc", "2-1-3.sc", "2-2-1.sc", "2-2-2.sc", "2-2-3.sc", "2-3-1.sc", "2-3-3.sc", "2-4-1.sc", "2-4-3.sc", "2-5-1.sc", "2-5-3.sc", "2-6-1.sc", "2-6-2.sc", "2-6-3.sc", "2-7-1.sc", "2-7-2.sc", "2-7-3.sc", "2-8-3.sc", "2-8-12.sc", "2-9-1.sc", "2-9-3.sc", "2-10-1.sc", "2-10-3.sc", "2-11-1.sc", "2-11-3.sc", "2-12-1.sc", "2-12-2.sc", "2-12-3.sc", "3-1-1.sc", "3-1-3.sc", "3-2-1.sc", "3-2-3.sc", "3-3-1.sc", "3-3-3.sc", "3-4-1.sc", "3-4-3.sc", "3-5-1.sc", "3-5-3.sc", "3-6-1.sc", "3-6-3.sc", "3-7-1.sc", "3-7-3.sc", "3-8-1.sc", "3-8-3.sc", "3-9-1.sc", "3-9-3.sc", "3-10-1.sc", "3-10-3.sc", "3-11-1.sc", "3-11-3.sc", "3-12-1.sc", "3-12-3.sc", "3-13-1.sc", "3-13-3.sc", "3-14-1.sc", "3-14-2.sc", "3-14-3.sc", "4-1-1.sc", "4-1-2.sc", "4-1-3.sc", "4-2-1.sc", "4-2-3.sc", "4-3-1.sc", "4-3-3.sc", "4-4-1.sc", "4-4-2.sc", "4-4-3.sc", "4-5-1.sc", "4-5-3.sc", "4-6-1.sc", "4-6-3.sc", "4-7-1.sc", "4-7-3.sc", "4-8-1.sc", "4-8-3.sc", "4-9-1.sc", "4-9-2.sc", "4-9-3.sc", "4-10-1.sc", "4-10-3.sc", "4-11-1.sc", "4-11-3.sc", "4-12-1.sc", "4-12-3.sc", "4-13-1.sc", "4-13-2.sc", "5-1-1.sc", "5-1-2.sc", "5-1-3.sc", "5-2-1.sc", "5-2-3.sc", "5-3-1.sc", "5-3-3.sc", "5-4-1.sc", "5-4-2.sc", "5-4-3.sc", "5-5-1.sc", "5-5-3.sc", "5-6-1.sc", "5-6-2.sc", "5-6-3.sc", "5-7-1.sc", "5-7-2.sc", "5-7-3.sc", "5-8-1.sc", "5-8-3.sc", "5-9-1.sc", "5-9-3.sc", "5-10-1.sc", "5-10-3.sc"};
    /**
     * Cached copy of the dynamic store's header count. findDynamicScript and
     * loadDynamicScriptCount refresh it, and incrementScriptCount raises it and writes it back.
     */
    public static int dynamicScriptCount = 0;
    /**
     * True when record 8 is absent or holds true, that is until loadFirstSetup has written false
     * once.
     */
    public static boolean firstSetup;
    /**
     * Stored time of the last dynamic entry read, or -1 after a search that found nothing.
     */
    public static long dynamicScriptTime = -1L;
    /**
     * Returns true unless record 1 holds a time less than a week before now. A missing store, a
     * missing record or null data all count as due. markResourceChecked writes the time this
     * method checks.
     */
    public static boolean isResourceCheckDue() {
        boolean due = true;
        if (DataStore.recordStoreExists(CHECK_UPDATE_KEY)) {
            DataStore.openRecordStore(CHECK_UPDATE_KEY);
            if (DataStore.hasRecord(CHECK_UPDATE_KEY, 1)) {
                byte[] data = DataStore.readRecord(CHECK_UPDATE_KEY, 1);
                if (data != null) {
                    DataStore.openFromBytes(data, CHECK_UPDATE_KEY);
                    long savedTime = DataStore.readLong(CHECK_UPDATE_KEY);
                    // checked less than a week ago
                    if (ScriptUtil.getCurrentTime() - savedTime < 604800000L) {
                        due = false;
                    }
                    // closeInput runs only on the branch where openFromBytes ran, so each input
                    // that is opened is also closed.
                    DataStore.closeInput(CHECK_UPDATE_KEY);
                }
            }
            DataStore.closeRecordStore(CHECK_UPDATE_KEY);
        }
        return due;
    }
    
    /**
     * Overwrites record 1 with the current time, so isResourceCheckDue returns false for the next
     * week.
     */
    public static void markResourceChecked() {
        DataStore.openOutput(CHECK_UPDATE_KEY);
        DataStore.writeLong(CHECK_UPDATE_KEY, ScriptUtil.getCurrentTime());
        byte[] data = DataStore.getOutputBytes(CHECK_UPDATE_KEY);
        DataStore.closeOutput(CHECK_UPDATE_KEY);
        DataStore.openRecordStore(CHECK_UPDATE_KEY);
        DataStore.writeRecord(CHECK_UPDATE_KEY, 1, data);
        DataStore.closeRecordStore(CHECK_UPDATE_KEY);
    }
    
    public static byte getStatusCode() {
        return statusCode;
    }
    
    /**
     * The byte is sign-extended, so a stored 0xFF reads back as -1.
     */
    public static int getInfoByte(int index) {
        return infoBytes[index];
    }
    
    /**
     * Linear search. It returns -1 for a name not in SCRIPT_FILES, and saveScriptSlot ignores -1,
     * so saveScriptByName with an unknown name stores nothing.
     */
    public static int indexOfScript(String fileName) {
        int i;
        for (i = 0; i < SCRIPT_FILES.length; i++) {
            if (SCRIPT_FILES[i].equals(fileName)) {
                return i;
            }
        }
        i = -1;
        return i;
    }
    
    /**
     * Stores a script under its name. It overwrites the record of an entry with the same name, or
     * appends a new entry when there is none. findDynamicScript gives the existing record number
     * (2 or more) or -1, and refreshes dynamicScriptCount, which the append path relies on.
     * Returns the record number used.
     */
    public static int saveDynamicScript(String scriptName, long time, byte[] data) {
        int slot = findDynamicScript(scriptName);
        DataStore.openOutput("dynamics_sc");
        DataStore.writeUTF("dynamics_sc", scriptName);
        DataStore.writeLong("dynamics_sc", time);
        DataStore.writeBytes("dynamics_sc", data);
        byte[] record = DataStore.getOutputBytes("dynamics_sc");
        DataStore.closeOutput("dynamics_sc");
        if (slot >= 0x2) {
            DataStore.openRecordStore(DYNAMIC_STORE_KEY);
            DataStore.writeRecord(DYNAMIC_STORE_KEY, slot, record);
            DataStore.closeRecordStore(DYNAMIC_STORE_KEY);
        } else {
            DataStore.openRecordStore(DYNAMIC_STORE_KEY);
            // Appends after the last entry: with 3 entries in records 2–4, the new one goes to
            // record 5.
            DataStore.writeRecord(DYNAMIC_STORE_KEY, (dynamicScriptCount + 0x2), record);
            DataStore.closeRecordStore(DYNAMIC_STORE_KEY);
            // Must follow the write: it raises the count and rewrites the header so the new record
            // is counted.
            incrementScriptCount();
            // After the increment, count + 1 is the record just written. For example, count 3
            // writes record 5, the count becomes 4, and 4 + 1 = 5.
            slot = dynamicScriptCount + 0x01;
        }
        return slot;
    }
    
    public static void setStatusCode(byte status) {
        statusCode = status;
    }
    
    /**
     * The narrowing cast keeps the low 8 bits, so 300 is stored as 44.
     */
    public static void setInfoByte(int index, int value) {
        infoBytes[index] = (byte) value;
    }
    
    /**
     * Clears the flag at [mapIndex][slot][unit], then rewrites record 9 as count followed by the
     * flags of the first count maps, lengths[i] slots each and three per slot. mapFlags must
     * already be allocated, as loadMapFlags does. These loops must match the ones in loadMapFlags
     * for the record to read back correctly.
     */
    public static void saveMapFlags(int mapIndex, int slot, int unit, int count, int[] lengths) {
        DataStore.openOutput(GAME_STORE_KEY);
        mapFlags[mapIndex][slot][unit] = false;
        DataStore.writeInt(GAME_STORE_KEY, count);
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < lengths[i]; j++) {
                for (int k = 0; k < 3; k++) {
                    DataStore.writeBoolean(GAME_STORE_KEY, mapFlags[i][j][k]);
                }
            }
        }
        byte[] data = DataStore.getOutputBytes(GAME_STORE_KEY);
        DataStore.closeOutput(GAME_STORE_KEY);
        DataStore.openRecordStore(GAME_STORE_KEY);
        DataStore.writeRecord(GAME_STORE_KEY, 0x09, data);
        DataStore.closeRecordStore(GAME_STORE_KEY);
    }
    
    /**
     * Index i goes to record i+2 because record 1 holds the script time. A negative index, as
     * indexOfScript returns for unknown names, is skipped.
     */
    public static void saveScriptSlot(int index, byte[] data) {
        if (index >= 0) {
            DataStore.openRecordStore(SCRIPT_STORE_KEY);
            DataStore.writeRecord(SCRIPT_STORE_KEY, (index + 0x2), data);
            DataStore.closeRecordStore(SCRIPT_STORE_KEY);
        }
    }
    
    /**
     * Builds mapFlags from record 9, or sets every in-range flag to true when the store exists but
     * has no such record. The array is allocated only when mapFlags is null, sized by the longest
     * of lengths: count 2 with lengths {3,5} gives a 2×5×3 array. When the store does not exist,
     * nothing is allocated or set.
     */
    public static void loadMapFlags(int count, int[] lengths) {
        if (DataStore.recordStoreExists(GAME_STORE_KEY)) {
            DataStore.openRecordStore(GAME_STORE_KEY);
            if (DataStore.hasRecord(GAME_STORE_KEY, 0x09)) {
                byte[] data = DataStore.readRecord(GAME_STORE_KEY, 0x09);
                if (data != null) {
                    if (mapFlags == null) {
                        int max = 0;
                        for (int k = 0; k < lengths.length; k++) {
                            if (max < lengths[k]) {
                                max = lengths[k];
                            }
                        }
                        int[] dims = {count, max, 3};
                        mapFlags = (boolean[][][]) Array.newInstance(boolean.class, dims);
                    }
                    DataStore.openFromBytes(data, GAME_STORE_KEY);
                    // Skips the count written by saveMapFlags. The loops use the caller's count
                    // and lengths, which must match the ones used when saving.
                    DataStore.readInt(GAME_STORE_KEY);
                    for (int i = 0; i < count; i++) {
                        for (int j = 0; j < lengths[i]; j++) {
                            for (int k = 0; k < 3; k++) {
                                mapFlags[i][j][k] = DataStore.readBoolean(GAME_STORE_KEY);
                            }
                        }
                    }
                    DataStore.closeInput(GAME_STORE_KEY);
                }
            } else {
                if (mapFlags == null) {
                    int max = 0;
                    for (int k = 0; k < lengths.length; k++) {
                        if (max < lengths[k]) {
                            max = lengths[k];
                        }
                    }
                    int[] dims = {count, max, 3};
                    mapFlags = (boolean[][][]) Array.newInstance(boolean.class, dims);
                }
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < lengths[i]; j++) {
                        for (int k = 0; k < 3; k++) {
                            mapFlags[i][j][k] = true;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets column `column` to 1 in the row whose first entry equals rowCount, adding that row when
     * it is absent. It then rewrites record 4 as a row count followed by four ints per row.
     * columnCount is the number of rows in rows to search and copy.
     */
    public static void saveMapTable(int rowCount, int[][] rows, int column, int columnCount) {
        DataStore.openOutput(GAME_STORE_KEY);
        int r = 0;
        int found;
        // The search leaves r at the matching row with found = 1, or ends with found = 0 after
        // columnCount rows.
        while (true) {
            if (r >= columnCount) {
                found = 0;
                break;
            }
            if (rowCount == rows[r][0]) {
                found = 1;
                break;
            }
            r++;
        }
        if (found != 0) {
            for (int i = 0; i < columnCount; i++) {
                // On the found path, mapTable becomes the caller's array itself, so setting the
                // mark also changes rows.
                mapTable = rows;
                if (i == r) {
                    mapTable[i][column] = 1;
                }
                if (i == 0) {
                    DataStore.writeInt(GAME_STORE_KEY, columnCount);
                }
                for (int j = 0; j < 4; j++) {
                    DataStore.writeInt(GAME_STORE_KEY, mapTable[i][j]);
                }
            }
        } else {
            // Not-found path, for example: rows {{5,0,1,0}}, columnCount 1, rowCount 7, column 2
            // give the new table {{5,0,1,0},{7,0,1,0}}, written as 2 followed by eight ints.
            int added = 0;
            for (int i = 0; i < columnCount; i++) {
                int newCount = columnCount + 1;
                if (i == 0) {
                    int[] dims = {newCount, 4};
                    mapTable = (int[][]) Array.newInstance(int.class, dims);
                    DataStore.writeInt(GAME_STORE_KEY, newCount);
                }
                for (int j = 0; j < 4; j++) {
                    mapTable[i][j] = rows[i][j];
                    DataStore.writeInt(GAME_STORE_KEY, mapTable[i][j]);
                }
                // The new row is added right after the last existing row has been copied and
                // written, so it comes last in the record. `added` keeps this to one time.
                if (i == columnCount - 1 && added == 0) {
                    mapTable[newCount - 1][0] = rowCount;
                    DataStore.writeInt(GAME_STORE_KEY, mapTable[newCount - 1][0]);
                    // j starts at 1, so column 0 keeps the key even when column is 0.
                    for (int j = 1; j < 4; j++) {
                        if (j == column) {
                            mapTable[newCount - 1][j] = 1;
                        } else {
                            mapTable[newCount - 1][j] = 0;
                        }
                        DataStore.writeInt(GAME_STORE_KEY, mapTable[newCount - 1][j]);
                    }
                    added = 1;
                }
            }
        }
        byte[] data = DataStore.getOutputBytes(GAME_STORE_KEY);
        DataStore.closeOutput(GAME_STORE_KEY);
        DataStore.openRecordStore(GAME_STORE_KEY);
        DataStore.writeRecord(GAME_STORE_KEY, 0x04, data);
        DataStore.closeRecordStore(GAME_STORE_KEY);
    }
    
    public static void setScriptTime(long time) {
        lastScriptTime = time;
    }
    
    /**
     * Queues request 91 on Account with the given path, name and date, a page size of 30 and
     * targets 2,3,4,5.
     */
    static void requestResourceList(String path, String name, long date) {
        currentPath = path;
        Account.enqueue(91, "resource/list.action?path=" + path + "&name=" + name + "&pageSize=" + 30 + "&date=" + date + "&target=2,3,4,5");
    }
    /**
     * Only state 1 starts a run. It clears any old pending list, enters stage one, sends the list
     * request with baseUrl as path and the given path as name, and shows a tip with a 60 s
     * timeout. pollDownload then drives the rest of the run.
     */
    public static void startResourceDownload(String path, long date, int state) {
        if (state == 0x01) {
            pendingScripts = null;
            downloadState = STATE_ONE;
            requestResourceList(baseUrl, path, date);
            TipDialog.showTipAndActivate(TextLoader.getText(1190, "di_\u8054\u7f51\u8d44\u6e90\u7248\u672c", null));
            TipDialog.setTipVisible(false);
            TipDialog.setTimeout(60000);
            downloadStartTime = SceneManager.getTimeMillis();
        }
    }
    
    public static void saveScriptByName(String scriptName, byte[] data) {
        saveScriptSlot(indexOfScript(scriptName), data);
    }
    
    /**
     * Writes record 2 as boolean false, name, index. loadGameSettings reads the same three fields,
     * putting the boolean into soundEnabled.
     */
    public static void saveUserName(String name, short index) {
        playerName = name;
        serverIndex = index;
        DataStore.openOutput(GAME_STORE_KEY);
        DataStore.writeBoolean(GAME_STORE_KEY, false);
        DataStore.writeUTF(GAME_STORE_KEY, name);
        DataStore.writeShort(GAME_STORE_KEY, index);
        byte[] data = DataStore.getOutputBytes(GAME_STORE_KEY);
        DataStore.closeOutput(GAME_STORE_KEY);
        DataStore.openRecordStore(GAME_STORE_KEY);
        DataStore.writeRecord(GAME_STORE_KEY, 0x02, data);
        DataStore.closeRecordStore(GAME_STORE_KEY);
    }
    
    /**
     * Record 6 holds this one boolean, which loadSoundFlag reads into soundFlag. The soundFlag
     * field itself is not changed here.
     */
    public static void saveSoundFlag(boolean flag) {
        DataStore.openOutput(GAME_STORE_KEY);
        DataStore.writeBoolean(GAME_STORE_KEY, flag);
        byte[] data = DataStore.getOutputBytes(GAME_STORE_KEY);
        DataStore.closeOutput(GAME_STORE_KEY);
        DataStore.openRecordStore(GAME_STORE_KEY);
        DataStore.writeRecord(GAME_STORE_KEY, 0x06, data);
        DataStore.closeRecordStore(GAME_STORE_KEY);
    }
    
    /**
     * Record 5 holds count followed by (id, flag) pairs, the layout loadUnitList reads. Both
     * arrays need at least count entries. unitIds and unitFlags are not replaced here.
     */
    public static void saveUnitList(boolean[] flags, int count, short[] ids) {
        DataStore.openOutput(GAME_STORE_KEY);
        DataStore.writeInt(GAME_STORE_KEY, count);
        unitCount = count;
        for (int i = 0; i < count; i++) {
            DataStore.writeShort(GAME_STORE_KEY, ids[i]);
            DataStore.writeBoolean(GAME_STORE_KEY, flags[i]);
        }
        byte[] data = DataStore.getOutputBytes(GAME_STORE_KEY);
        DataStore.closeOutput(GAME_STORE_KEY);
        DataStore.openRecordStore(GAME_STORE_KEY);
        DataStore.writeRecord(GAME_STORE_KEY, 0x05, data);
        DataStore.closeRecordStore(GAME_STORE_KEY);
    }
    
    /**
     * Returns the live array, so changes made through it are what saveInfo later writes.
     */
    public static byte[] getInfoBytes() {
        return infoBytes;
    }
    
    /**
     * Always appends, without checking names as saveDynamicScript does. Storing the same name
     * twice therefore leaves two entries, and findDynamicScript returns the earlier record. The
     * returned record number is worked out as on the append path there.
     */
    public static int saveDynamicScriptWithTime(String scriptName, long time, byte[] data) {
        DataStore.openOutput("dynamics_sc");
        DataStore.writeUTF("dynamics_sc", scriptName);
        DataStore.writeLong("dynamics_sc", time);
        DataStore.writeBytes("dynamics_sc", data);
        byte[] record = DataStore.getOutputBytes("dynamics_sc");
        DataStore.closeOutput("dynamics_sc");
        DataStore.openRecordStore(DYNAMIC_STORE_KEY);
        DataStore.writeRecord(DYNAMIC_STORE_KEY, (dynamicScriptCount + 0x2), record);
        DataStore.closeRecordStore(DYNAMIC_STORE_KEY);
        incrementScriptCount();
        dynamicScriptTime = time;
        return dynamicScriptCount + 0x01;
    }
    
    /**
     * Reads the settings bytes from record 2 and applies them to DataStore, ScriptResourceApi and
     * XGAPI. Record 3 is a marker. When it is missing or false, the whole store is deleted, the
     * marker is rewritten as true, the in-memory infoBytes are applied and saved back as record 2
     * by saveInfo, and the method returns early.
     */
    public static void loadInfo() {
        if (DataStore.recordStoreExists(INFO_STORE_KEY)) {
            DataStore.openRecordStore(INFO_STORE_KEY);
            boolean valid;
            if (DataStore.hasRecord(INFO_STORE_KEY, 0x3)) {
                DataStore.openFromBytes(DataStore.readRecord(INFO_STORE_KEY, 0x3), INFO_STORE_KEY);
                valid = DataStore.readBoolean(INFO_STORE_KEY);
                DataStore.closeInput(INFO_STORE_KEY);
            } else {
                valid = false;
            }
            if (!valid) {
                // Deleting drops any old record 2, so the bytes in memory (the defaults on a first
                // run) become the stored settings.
                DataStore.deleteRecordStore(INFO_STORE_KEY);
                DataStore.closeRecordStore(INFO_STORE_KEY);
                DataStore.openOutput(INFO_STORE_KEY);
                DataStore.writeBoolean(INFO_STORE_KEY, true);
                byte[] data = DataStore.getOutputBytes(INFO_STORE_KEY);
                DataStore.closeOutput(INFO_STORE_KEY);
                DataStore.openRecordStore(INFO_STORE_KEY);
                DataStore.writeRecord(INFO_STORE_KEY, 0x3, data);
                DataStore.closeRecordStore(INFO_STORE_KEY);
                if (infoBytes != null) {
                    DataStore.setMode(infoBytes[0x0]);
                    ScriptResourceApi.setRmsMaxSize(SIZE_LIMITS[infoBytes[0xc]]);
                    ScriptResourceApi.setResBufSize(SIZE_STEPS[infoBytes[0xe]]);
                    XGAPI.applySettings(infoBytes);
                }
                saveInfo();
                return;
            }
            if (DataStore.hasRecord(INFO_STORE_KEY, 0x2)) {
                byte[] data = DataStore.readRecord(INFO_STORE_KEY, 0x2);
                if (data != null) {
                    DataStore.openFromBytes(data, INFO_STORE_KEY);
                    byte count = DataStore.readByte(INFO_STORE_KEY);
                    // Keeps at least 16 bytes so the fixed indices 0, 10, 12 and 14 exist. A count
                    // of 10 gives 16 bytes with the last six zero; a count of 20 keeps 20.
                    infoBytes = new byte[16 > count ? 16 : count];
                    for (int i = 0; i < count; i++) {
                        infoBytes[i] = DataStore.readByte(INFO_STORE_KEY);
                    }
                    DataStore.closeInput(INFO_STORE_KEY);
                }
            }
            DataStore.closeRecordStore(INFO_STORE_KEY);
        }
        // Also runs when the store is absent, which applies the default bytes.
        if (infoBytes != null) {
            DataStore.setMode(infoBytes[0x0]);
            ScriptResourceApi.setRmsMaxSize(SIZE_LIMITS[infoBytes[0xc]]);
            ScriptResourceApi.setResBufSize(SIZE_STEPS[infoBytes[0xe]]);
            XGAPI.applySettings(infoBytes);
        }
    }
    
    /**
     * Updates lastScriptTime in memory and record 1 together.
     */
    public static void saveScriptTime(long time) {
        setScriptTime(time);
        DataStore.openOutput(SCRIPT_STORE_KEY);
        DataStore.writeLong(SCRIPT_STORE_KEY, time);
        byte[] data = DataStore.getOutputBytes(SCRIPT_STORE_KEY);
        DataStore.closeOutput(SCRIPT_STORE_KEY);
        DataStore.openRecordStore(SCRIPT_STORE_KEY);
        DataStore.writeRecord(SCRIPT_STORE_KEY, 0x1, data);
        DataStore.closeRecordStore(SCRIPT_STORE_KEY);
    }
    
    /**
     * The date sent is the later of server time and the saved script time: saved 500 and now 400
     * send 500. Clearing downloadList first means an earlier list cannot be taken as the answer to
     * this request.
     */
    static void startScriptListRequest(String path) {
        long now = GameConfig.getServerTime();
        long saved = getScriptTime();
        currentPath = path;
        downloadList = null;
        Account.enqueue(91, new StringBuilder().append("resource/list.action?path=").append(path).append("&pageSize=").append(30).append("&date=").append(now <= saved ? saved : now).append("&target=2,3,4,5").toString());
    }
    
    /**
     * Returns the bytes after the name and time, or null when the record is absent. On success it
     * also sets currentScriptName and dynamicScriptTime from the entry.
     */
    public static byte[] loadDynamicScript(int slot) {
        DataStore.openRecordStore(DYNAMIC_STORE_KEY);
        byte[] data = DataStore.readRecord(DYNAMIC_STORE_KEY, slot);
        DataStore.closeRecordStore(DYNAMIC_STORE_KEY);
        byte[] script;
        if (data != null) {
            DataStore.openFromBytes(data, "dynamics_sc");
            currentScriptName = DataStore.readUTF("dynamics_sc");
            dynamicScriptTime = DataStore.readLong("dynamics_sc");
            script = DataStore.readAllBytes("dynamics_sc");
            DataStore.closeInput("dynamics_sc");
        } else {
            script = null;
        }
        return script;
    }
    
    /**
     * Writes a length byte and then the bytes to record 2, the layout loadInfo reads. The length
     * passes through a byte cast, so the array must stay under 128 bytes to read back. It then
     * applies the bytes as loadInfo does.
     */
    public static void saveInfo() {
        if (infoBytes != null) {
            DataStore.openOutput(INFO_STORE_KEY);
            DataStore.writeByte(INFO_STORE_KEY, (byte) infoBytes.length);
            for (int i = 0; i < infoBytes.length; i++) {
                DataStore.writeByte(INFO_STORE_KEY, infoBytes[i]);
            }
            byte[] data = DataStore.getOutputBytes(INFO_STORE_KEY);
            DataStore.closeOutput(INFO_STORE_KEY);
            DataStore.openRecordStore(INFO_STORE_KEY);
            DataStore.writeRecord(INFO_STORE_KEY, 0x2, data);
            DataStore.closeRecordStore(INFO_STORE_KEY);
        }
        if (infoBytes != null) {
            DataStore.setMode(infoBytes[0x0]);
            ScriptResourceApi.setRmsMaxSize(SIZE_LIMITS[infoBytes[0xc]]);
            ScriptResourceApi.setResBufSize(SIZE_STEPS[infoBytes[0xe]]);
            setInfoByte(0xa, infoBytes[0xa]);
            XGAPI.applySettings(infoBytes);
        }
    }
    
    /**
     * Record 1 holds this one long, which loadGameSettings reads into gameTime.
     */
    public static void saveGameTime(long time) {
        gameTime = time;
        DataStore.openOutput(GAME_STORE_KEY);
        DataStore.writeLong(GAME_STORE_KEY, time);
        byte[] data = DataStore.getOutputBytes(GAME_STORE_KEY);
        DataStore.closeOutput(GAME_STORE_KEY);
        DataStore.openRecordStore(GAME_STORE_KEY);
        DataStore.writeRecord(GAME_STORE_KEY, 0x01, data);
        DataStore.closeRecordStore(GAME_STORE_KEY);
    }
    
    /**
     * "-1" gives an empty list. For example, "h1`h2`h3`h4`a/x.sc`b/y.sc" gives
     * {"a/x.sc","b/y.sc"}. Four or fewer fields also give an empty list, which pollDownload
     * reports by returning 1.
     */
    public static void splitDownloadList(String list) {
        if (list.equals("-1")) {
            downloadList = new String[0];
        } else {
            String[] parts = TextWrapper.splitText(list, "`");
            // the first four fields are a header, the rest are file paths
            if (parts.length > 0x4) {
                int n = parts.length - 0x4;
                downloadList = new String[n];
                for (int i = 0; i < n; i++) {
                    downloadList[i] = parts[i + 0x4];
                }
            } else {
                downloadList = new String[0];
            }
        }
    }
    
    /**
     * Reads the entry count from record 1 into dynamicScriptCount, then scans records 2 to count+1
     * for an entry named scriptName. Returns the first matching record number, or -1. Afterwards,
     * currentScriptName and dynamicScriptTime hold the matched entry's values, or the requested
     * name and -1 after a miss.
     */
    public static int findDynamicScript(String scriptName) {
        if (DataStore.recordStoreExists(DYNAMIC_STORE_KEY)) {
            DataStore.openRecordStore(DYNAMIC_STORE_KEY);
            DataStore.openFromBytes(DataStore.readRecord(DYNAMIC_STORE_KEY, 0x1), "dynamics_scHead");
            dynamicScriptCount = DataStore.readInt("dynamics_scHead");
            DataStore.closeInput("dynamics_scHead");
            for (int i = 0; i < dynamicScriptCount; i++) {
                int slot = i + 0x2;
                byte[] data = DataStore.readRecord(DYNAMIC_STORE_KEY, slot);
                // A null record is skipped and the scan goes on to the next one.
                if (data != null) {
                    DataStore.openFromBytes(data, "dynamics_sc");
                    currentScriptName = DataStore.readUTF("dynamics_sc");
                    dynamicScriptTime = DataStore.readLong("dynamics_sc");
                    if (currentScriptName != null && currentScriptName.equals(scriptName)) {
                        DataStore.closeInput("dynamics_sc");
                        DataStore.closeRecordStore(DYNAMIC_STORE_KEY);
                        return slot;
                    }
                    DataStore.closeInput("dynamics_sc");
                }
            }
            DataStore.closeRecordStore(DYNAMIC_STORE_KEY);
        }
        currentScriptName = scriptName;
        dynamicScriptTime = -1L;
        return -1;
    }
    
    public static long getScriptTime() {
        return lastScriptTime;
    }
    
    /**
     * Leaves lastScriptTime unchanged when the store or record is missing.
     */
    public static void loadScriptTime() {
        if (DataStore.recordStoreExists(SCRIPT_STORE_KEY)) {
            DataStore.openRecordStore(SCRIPT_STORE_KEY);
            if (DataStore.hasRecord(SCRIPT_STORE_KEY, 0x1)) {
                byte[] data = DataStore.readRecord(SCRIPT_STORE_KEY, 0x1);
                if (data != null) {
                    DataStore.openFromBytes(data, SCRIPT_STORE_KEY);
                    lastScriptTime = DataStore.readLong(SCRIPT_STORE_KEY);
                    DataStore.closeInput(SCRIPT_STORE_KEY);
                }
            }
            DataStore.closeRecordStore(SCRIPT_STORE_KEY);
        }
    }
    
    /**
     * Copies the /script/<name> asset into the dynamic store as a new entry stamped with the
     * server time. A null or empty name, or a missing asset, does nothing.
     */
    public static void loadDynamicScriptFile(String scriptName) {
        if (scriptName != null && !scriptName.equals("")) {
            String path = new StringBuilder().append("/script/").append(scriptName).toString();
            if (DataStore.assetExists(path)) {
                DataStore.openAssetStream(new StringBuilder().append("/script/").append(scriptName).toString(), "dy_script");
                byte[] data = DataStore.readAllBytes("dy_script");
                DataStore.closeInput("dy_script");
                saveDynamicScriptWithTime(scriptName, GameConfig.getServerTime(), data);
            }
        }
    }
    
    /**
     * Copies every bundled script asset into records 2 to 23, overwriting whatever those records
     * held.
     */
    public static void loadAllScripts() {
        for (int i = 0; i < SCRIPT_FILES.length; i++) {
            DataStore.openAssetStream(new StringBuilder().append("/script/").append(SCRIPT_FILES[i]).toString(), SCRIPT_FILES[i]);
            byte[] data = DataStore.readAllBytes(SCRIPT_FILES[i]);
            DataStore.closeInput(SCRIPT_FILES[i]);
            saveScriptSlot(i, data);
        }
    }
    
    /**
     * Loads only the group table. It reads from the scriptRoleName.sc asset when the server time
     * is later than lastScriptTime, and otherwise from record 22 (index 20 + 2).
     */
    static void checkScriptsUpdate() {
        int needUpdate = GameConfig.getServerTime() > lastScriptTime ? 1 : 0;
        if (needUpdate != 0 || DataStore.recordStoreExists(SCRIPT_STORE_KEY)) {
            DataStore.openRecordStore(SCRIPT_STORE_KEY);
            if (needUpdate != 0) {
                DataStore.openAssetStream("/script/" + SCRIPT_FILES[0x14], SCRIPT_STORE_KEY);
            } else if (DataStore.hasRecord(SCRIPT_STORE_KEY, 0x16)) {
                byte[] data = DataStore.readRecord(SCRIPT_STORE_KEY, 0x16);
                if (data != null) {
                    DataStore.openFromBytes(data, SCRIPT_STORE_KEY);
                }
            }
            GroupTable.loadGroups(SCRIPT_STORE_KEY);
            DataStore.closeInput(SCRIPT_STORE_KEY);
            DataStore.closeRecordStore(SCRIPT_STORE_KEY);
        }
    }
    
    /**
     * Record 23 holds sentence.txt (index 21 + 2). When that record is missing, the bundled asset
     * is read instead, and the bytes go to TextLoader.load either way.
     */
    public static void loadScriptFromStore() {
        DataStore.openRecordStore(SCRIPT_STORE_KEY);
        byte[] data;
        if (DataStore.hasRecord(SCRIPT_STORE_KEY, 0x17)) {
            data = DataStore.readRecord(SCRIPT_STORE_KEY, 0x17);
        } else {
            DataStore.openAssetStream("/script/" + SCRIPT_FILES[0x15], SCRIPT_FILES[0x15]);
            data = DataStore.readAllBytes(SCRIPT_FILES[0x15]);
            DataStore.closeInput(SCRIPT_FILES[0x15]);
        }
        DataStore.closeRecordStore(SCRIPT_STORE_KEY);
        TextLoader.load(data);
    }
    
    /**
     * Feeds each script file to its table loader in SCRIPT_FILES order. The source is the bundled
     * asset when the server time is later than lastScriptTime, and otherwise record i+2. The
     * record number picks the loader, for example record 2 (scriptItem.sc) goes to
     * PageData2.loadPages. Record 23 (sentence.txt) matches no branch; loadScriptFromStore reads
     * that one.
     */
    static void loadScriptsIntoGame() {
        int n = 0;
        int needUpdate = GameConfig.getServerTime() > lastScriptTime ? 1 : 0;
        if (needUpdate != 0 || DataStore.recordStoreExists(SCRIPT_STORE_KEY)) {
            DataStore.openRecordStore(SCRIPT_STORE_KEY);
            for (int i = n; i < SCRIPT_FILES.length; i++) {
                int slot = i + 0x2;
                if (needUpdate != 0) {
                    DataStore.openAssetStream("/script/" + SCRIPT_FILES[i], SCRIPT_STORE_KEY);
                } else if (DataStore.hasRecord(SCRIPT_STORE_KEY, slot)) {
                    byte[] data = DataStore.readRecord(SCRIPT_STORE_KEY, slot);
                    if (data != null) {
                        DataStore.openFromBytes(data, SCRIPT_STORE_KEY);
                    }
                }
                // Each loader reads from the input named SCRIPT_STORE_KEY opened just above. The
                // closeInput after the chain keeps one input open at a time.
                if (slot == 0x2) {
                    PageData2.loadPages(SCRIPT_STORE_KEY);
                } else if (slot == 0x3) {
                    PageData2.loadTexts(SCRIPT_STORE_KEY);
                } else if (slot == 0x4) {
                    UnitStats.loadItems(SCRIPT_STORE_KEY);
                } else if (slot == 0x5) {
                    UnitStats.loadLevels(SCRIPT_STORE_KEY);
                } else if (slot == 0x6) {
                    UnitStats.loadTemplates(SCRIPT_STORE_KEY);
                } else if (slot == 0x7) {
                    PageDataStore.loadPageTable(SCRIPT_STORE_KEY);
                } else if (slot == 0x8) {
                    PageDataStore.loadAdCounts(SCRIPT_STORE_KEY);
                } else if (slot == 0x9) {
                    PageDataStore.loadAdDurations(SCRIPT_STORE_KEY);
                } else if (slot == 0xa) {
                    BuildingTable.load(SCRIPT_STORE_KEY);
                } else if (slot == 0xb) {
                    RecordTable.loadRecords(SCRIPT_STORE_KEY);
                } else if (slot == 0xc) {
                    RecordTable.loadAliases(SCRIPT_STORE_KEY);
                } else if (slot == 0xd) {
                    GeneralCache.loadStrings(SCRIPT_STORE_KEY);
                } else if (slot == 0xe) {
                    PageData3.loadIndex(SCRIPT_STORE_KEY);
                } else if (slot == 0xf) {
                    GuideManager.load(SCRIPT_STORE_KEY);
                } else if (slot == 0x10) {
                    MenuController.loadItems(SCRIPT_STORE_KEY);
                } else if (slot == 0x11) {
                    FreshmanGuide.loadTable(SCRIPT_STORE_KEY);
                } else if (slot == 0x12) {
                    MenuController.parsePages(SCRIPT_STORE_KEY);
                } else if (slot == 0x13) {
                    PageData.loadData(SCRIPT_STORE_KEY);
                } else if (slot == 0x14) {
                    PageData.loadNames(SCRIPT_STORE_KEY);
                } else if (slot == 0x15) {
                    PropertyTable.load(SCRIPT_STORE_KEY);
                } else if (slot == 0x16) {
                    GroupTable.loadGroups(SCRIPT_STORE_KEY);
                }
                DataStore.closeInput(SCRIPT_STORE_KEY);
            }
            DataStore.closeRecordStore(SCRIPT_STORE_KEY);
        }
    }
    
    /**
     * Hands the list over once. pollDownload calls this on each poll, so null means the answer has
     * not arrived yet.
     */
    public static String[] takeDownloadList() {
        String[] list = downloadList;
        downloadList = null;
        return list;
    }
    
    public static void loadPassportUrl() {
        // the passport servers of the settings, one of which the saved index picks
        GameConfig.setServerUrls(valneRen.game.GameConfig.getPassportList());
        // The saved choice is restored only when the stored account key equals the current one and
        // the index lies within serverUrls; otherwise the base URL and index stay as they are.
        if (DataStore.recordStoreExists(PASSPORT_URL_KEY)) {
            DataStore.openRecordStore(PASSPORT_URL_KEY);
            if (DataStore.hasRecord(PASSPORT_URL_KEY, 0x1)) {
                byte[] data = DataStore.readRecord(PASSPORT_URL_KEY, 0x1);
                if (data != null) {
                    DataStore.openFromBytes(data, PASSPORT_URL_KEY);
                    String url = DataStore.readUTF(PASSPORT_URL_KEY);
                    byte index = DataStore.readByte(PASSPORT_URL_KEY);
                    if (url.equals(GameConfig.getAccountKey()) && index >= 0 && index < GameConfig.serverUrls.length) {
                        GameConfig.setBaseUrl(GameConfig.serverUrls[index]);
                        Account.setCurrentIndex(index);
                    }
                    DataStore.closeInput(PASSPORT_URL_KEY);
                }
            }
            DataStore.closeRecordStore(PASSPORT_URL_KEY);
        }
    }
    
    /**
     * Writes the current account key and server index for loadPassportUrl. The index passes
     * through a byte cast.
     */
    public static void savePassportUrl() {
        DataStore.openOutput(PASSPORT_URL_KEY);
        DataStore.writeUTF(PASSPORT_URL_KEY, GameConfig.getAccountKey());
        DataStore.writeByte(PASSPORT_URL_KEY, (byte) Account.getCurrentIndex());
        byte[] data = DataStore.getOutputBytes(PASSPORT_URL_KEY);
        DataStore.closeOutput(PASSPORT_URL_KEY);
        DataStore.openRecordStore(PASSPORT_URL_KEY);
        DataStore.writeRecord(PASSPORT_URL_KEY, 0x1, data);
        DataStore.closeRecordStore(PASSPORT_URL_KEY);
    }
    
    /**
     * Reads record 1 into gameTime and record 2 into soundEnabled, playerName and serverIndex,
     * with layouts matching saveGameTime and saveUserName. Missing records leave those fields as
     * they were.
     */
    public static void loadGameSettings() {
        if (DataStore.recordStoreExists(GAME_STORE_KEY)) {
            DataStore.openRecordStore(GAME_STORE_KEY);
            if (DataStore.hasRecord(GAME_STORE_KEY, 0x1)) {
                byte[] data = DataStore.readRecord(GAME_STORE_KEY, 0x1);
                if (data != null) {
                    DataStore.openFromBytes(data, GAME_STORE_KEY);
                    gameTime = DataStore.readLong(GAME_STORE_KEY);
                    DataStore.closeInput(GAME_STORE_KEY);
                }
            }
            if (DataStore.hasRecord(GAME_STORE_KEY, 0x2)) {
                byte[] data = DataStore.readRecord(GAME_STORE_KEY, 0x2);
                if (data != null) {
                    DataStore.openFromBytes(data, GAME_STORE_KEY);
                    soundEnabled = DataStore.readBoolean(GAME_STORE_KEY);
                    playerName = DataStore.readUTF(GAME_STORE_KEY);
                    serverIndex = DataStore.readShort(GAME_STORE_KEY);
                    DataStore.closeInput(GAME_STORE_KEY);
                }
            }
            if (DataStore.hasRecord(GAME_STORE_KEY, 0x3)) {
                byte[] data = DataStore.readRecord(GAME_STORE_KEY, 0x3);
                if (data != null) {
                    DataStore.openFromBytes(data, GAME_STORE_KEY);
                    DataStore.readBoolean(GAME_STORE_KEY);
                    DataStore.closeInput(GAME_STORE_KEY);
                }
            }
            if (DataStore.hasRecord(GAME_STORE_KEY, 0x6)) {
                byte[] data = DataStore.readRecord(GAME_STORE_KEY, 0x6);
                if (data != null) {
                    DataStore.openFromBytes(data, GAME_STORE_KEY);
                    DataStore.readBoolean(GAME_STORE_KEY);
                    DataStore.closeInput(GAME_STORE_KEY);
                }
            }
            DataStore.closeRecordStore(GAME_STORE_KEY);
        }
    }
    
    /**
     * The flag is true when record 8 is missing. Afterwards false is always written, so only the
     * first call after the record is created sees true.
     */
    public static void loadFirstSetup() {
        boolean setup = true;
        if (DataStore.hasRecord(GAME_STORE_KEY, 0x8)) {
            byte[] data = DataStore.readRecord(GAME_STORE_KEY, 0x8);
            if (data != null) {
                DataStore.openFromBytes(data, "firstsetup");
                setup = DataStore.readBoolean("firstsetup");
                DataStore.closeInput("firstsetup");
            }
        }
        firstSetup = setup;
        saveFirstSetup();
    }
    
    public static void saveFirstSetup() {
        DataStore.openOutput("firstsetup");
        DataStore.writeBoolean("firstsetup", false);
        byte[] data = DataStore.getOutputBytes("firstsetup");
        DataStore.closeOutput("firstsetup");
        DataStore.openRecordStore(GAME_STORE_KEY);
        DataStore.writeRecord(GAME_STORE_KEY, 0x8, data);
        DataStore.closeRecordStore(GAME_STORE_KEY);
    }
    
    public static boolean isJ2meBuild() {
        if (!scriptAPI.api.Platform2.getPlatformName().equals("j2me")) {
        }
        return false;
    }
    
    /**
     * Record 4 holds a row count followed by four ints per row, as saveMapTable writes it. A
     * missing record gives a single zero row. An absent store leaves mapTable unchanged.
     */
    public static void loadMapTable() {
        if (DataStore.recordStoreExists(GAME_STORE_KEY)) {
            DataStore.openRecordStore(GAME_STORE_KEY);
            if (DataStore.hasRecord(GAME_STORE_KEY, 0x04)) {
                byte[] data = DataStore.readRecord(GAME_STORE_KEY, 0x04);
                if (data != null) {
                    DataStore.openFromBytes(data, GAME_STORE_KEY);
                    int[] dims = new int[2];
                    int rows = DataStore.readInt(GAME_STORE_KEY);
                    mapTableSize = rows;
                    dims[0] = rows;
                    dims[1] = 4;
                    mapTable = (int[][]) Array.newInstance(int.class, dims);
                    for (int i = 0; i < rows; i++) {
                        for (int j = 0; j < 4; j++) {
                            mapTable[i][j] = DataStore.readInt(GAME_STORE_KEY);
                        }
                    }
                    DataStore.closeInput(GAME_STORE_KEY);
                }
            } else {
                int[] dims = {1, 4};
                mapTable = (int[][]) Array.newInstance(int.class, dims);
                mapTableSize = 1;
                for (int i = 0; i < 1; i++) {
                    for (int j = 0; j < 4; j++) {
                        mapTable[i][j] = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Record 5 holds a count followed by id/flag pairs. A missing record gives one entry with id 0
     * and flag false. An absent store leaves the arrays unchanged.
     */
    public static void loadUnitList() {
        int i = 0;
        if (DataStore.recordStoreExists(GAME_STORE_KEY)) {
            DataStore.openRecordStore(GAME_STORE_KEY);
            if (DataStore.hasRecord(GAME_STORE_KEY, 0x05)) {
                byte[] data = DataStore.readRecord(GAME_STORE_KEY, 0x05);
                if (data != null) {
                    DataStore.openFromBytes(data, GAME_STORE_KEY);
                    int count = DataStore.readInt(GAME_STORE_KEY);
                    unitCount = count;
                    unitIds = new short[count];
                    unitFlags = new boolean[count];
                    for (; i < count; i++) {
                        unitIds[i] = DataStore.readShort(GAME_STORE_KEY);
                        unitFlags[i] = DataStore.readBoolean(GAME_STORE_KEY);
                    }
                    DataStore.closeInput(GAME_STORE_KEY);
                }
            } else {
                unitIds = new short[1];
                unitFlags = new boolean[1];
                unitCount = 1;
                unitIds[0] = 0;
                unitFlags[0] = false;
            }
        }
    }
    
    /**
     * Returns soundFlag, loaded from record 6, not soundEnabled.
     */
    public static boolean isSoundEnabled() {
        return soundFlag;
    }
    
    /**
     * Defaults to true only when the store exists but record 6 is missing.
     */
    public static void loadSoundFlag() {
        if (DataStore.recordStoreExists(GAME_STORE_KEY)) {
            DataStore.openRecordStore(GAME_STORE_KEY);
            if (DataStore.hasRecord(GAME_STORE_KEY, 0x06)) {
                byte[] data = DataStore.readRecord(GAME_STORE_KEY, 0x06);
                if (data != null) {
                    DataStore.openFromBytes(data, GAME_STORE_KEY);
                    soundFlag = DataStore.readBoolean(GAME_STORE_KEY);
                    DataStore.closeInput(GAME_STORE_KEY);
                }
            } else {
                soundFlag = true;
            }
        }
    }
    
    /**
     * Returns the header count, or -1 when the store is absent, and refreshes dynamicScriptCount
     * on the way.
     */
    public static int loadDynamicScriptCount() {
        int count;
        if (DataStore.recordStoreExists(DYNAMIC_STORE_KEY)) {
            DataStore.openRecordStore(DYNAMIC_STORE_KEY);
            DataStore.openFromBytes(DataStore.readRecord(DYNAMIC_STORE_KEY, 0x1), "dynamics_scHead");
            dynamicScriptCount = DataStore.readInt("dynamics_scHead");
            DataStore.closeInput("dynamics_scHead");
            DataStore.closeRecordStore(DYNAMIC_STORE_KEY);
            count = dynamicScriptCount;
        } else {
            count = -1;
        }
        return count;
    }
    
    /**
     * Raises the count and rewrites record 1. The header is written under the input name
     * "dynamics_sc", but it is the same single int that is read back under "dynamics_scHead".
     */
    public static void incrementScriptCount() {
        dynamicScriptCount++;
        DataStore.openOutput("dynamics_sc");
        DataStore.writeInt("dynamics_sc", dynamicScriptCount);
        byte[] data = DataStore.getOutputBytes("dynamics_sc");
        DataStore.closeOutput("dynamics_sc");
        DataStore.openRecordStore(DYNAMIC_STORE_KEY);
        DataStore.writeRecord(DYNAMIC_STORE_KEY, 0x01, data);
        DataStore.closeRecordStore(DYNAMIC_STORE_KEY);
    }
    
    /**
     * A count of 0, or -1 for an absent store, triggers an import of every MAP_SCRIPTS asset. Each
     * asset that exists becomes one entry.
     */
    public static void ensureScriptsLoaded() {
        if (loadDynamicScriptCount() <= 0) {
            for (int i = 0; i < MAP_SCRIPTS.length; i++) {
                loadDynamicScriptFile(MAP_SCRIPTS[i]);
            }
        }
    }
    
    /**
     * Moves the download forward one step per call. It returns -1 while still working, 0 once
     * every file has been fetched and stored, 1 for an empty list, and 3 on timeout after showing
     * a tip. Stage one waits up to 30 s for the list, then turns paths into file names and moves
     * to stage two. Stage two retries each missing file on every call until all have data.
     * downloadState is not reset here.
     */
    public static int pollDownload() {
        int result = 0;
        if (downloadState == 0x1) {
            pendingScripts = takeDownloadList();
            if (pendingScripts == null) {
                TipDialog.update();
                if (SceneManager.getTimeMillis() - downloadStartTime >= 30000L) {
                    String failMsg = TextLoader.getText(1191, "di_\u63d0\u793a\u8d44\u6e90\u8d85\u65f6", null);
                    TipDialog.showTip(failMsg);
                    // This 30 s stage-one limit is separate from the 60 s tip timeout set when the
                    // run started.
                    return 3;
                }
            } else {
                if (pendingScripts.length == 0) {
                    return 1;
                }
                String[] reversed = new String[pendingScripts.length];
                String[] names = new String[pendingScripts.length];
                int[] starts = new int[pendingScripts.length];
                // keep only the part after the last '/' of each path
                for (int i = 0; i < pendingScripts.length; i++) {
                    reversed[i] = "";
                    for (int j = pendingScripts[i].length() - 1; j >= 0; j--) {
                        reversed[i] = reversed[i] + pendingScripts[i].substring(j, j + 1);
                    }
                    // Example: for "a/b/x.sc" (length 8) the reversed string is "cs.x/b/a", with
                    // '/' at 4, so the start is 8 − 4 = 4 and the name is "x.sc".
                    starts[i] = pendingScripts[i].length() - reversed[i].indexOf("/");
                    names[i] = pendingScripts[i].substring(starts[i], pendingScripts[i].length());
                }
                pendingScripts = names;
                String tip = TextLoader.getText(1192, "re_\u8054\u7f51\u66f4\u65b0\u811a\u672c", new String[][] {{"\u811a\u672c\u6570", new StringBuilder().append("0/").append(pendingScripts.length).toString()}});
                TipDialog.showTipAndActivate(tip);
                TipDialog.setTipVisible(false);
                // The tip gets 40 s per file while the check below allows 30 s per file: 3 files
                // give a 120000 ms tip timeout and a 90000 ms limit.
                TipDialog.setTimeout(pendingScripts.length * 40 * 1000);
                downloadState = STATE_TWO;
                downloadStartTime = SceneManager.getTimeMillis();
                downloadedData = new byte[pendingScripts.length][];
            }
        } else if (downloadState == STATE_TWO) {
            TipDialog.update();
            if (SceneManager.getTimeMillis() - downloadStartTime >= pendingScripts.length * 30 * 1000) {
                String failMsg = TextLoader.getText(1193, "di_\u63d0\u793a\u4e0b\u8d44\u8d85\u65f6", null);
                TipDialog.showTip(failMsg);
                return 3;
            }
            int done = 0;
            for (int i = 0; i < pendingScripts.length; i++) {
                if (downloadedData[i] == null) {
                    // readData may return null while a file is not ready. That slot stays null and
                    // is tried again on the next call.
                    downloadedData[i] = ScriptResourceApi.readData(GameConfig.getUserName(), baseUrl, pendingScripts[i], false);
                }
                if (downloadedData[i] != null) {
                    done++;
                }
            }
            String tip = TextLoader.getText(1192, "re_\u8054\u7f51\u66f4\u65b0\u811a\u672c", new String[][] {{"\u811a\u672c\u6570", new StringBuilder().append(done).append("/").append(pendingScripts.length).toString()}});
            TipDialog.setTipText(tip);
            if (done == pendingScripts.length) {
                // The fetch in this loop runs only for slots that are still null; at this point
                // done equals the length, so every slot already has data.
                for (int i = 0; i < pendingScripts.length; i++) {
                    if (downloadedData[i] == null) {
                        downloadedData[i] = ScriptResourceApi.readData(GameConfig.getUserName(), baseUrl, pendingScripts[i], false);
                    }
                    long now = SceneManager.getTimeMillis();
                    // Combines the three date fields as decimal digits: values 5, 6 and 7 give
                    // 50607, which is stored as the entry's time.
                    int stamp = ScriptUtil.getDateField(now, 1) * 10000 + ScriptUtil.getDateField(now, 2) * 100 + ScriptUtil.getDateField(now, 5);
                    // saveDynamicScript overwrites an entry with the same name, so files fetched
                    // again replace their older copies.
                    saveDynamicScript(pendingScripts[i], stamp, downloadedData[i]);
                }
                pendingScripts = null;
                downloadedData = (byte[][]) null;
                return result;
            }
        }
        // -1 also covers every state other than one and two.
        return -1;
    }
    
    public static void stopDownloadUi() {
        TipDialog.processTip();
    }
    
    /**
     * Deletes the dynamic, game, script, info, guide and check stores. Afterwards
     * isResourceCheckDue returns true and loadInfo finds no store.
     */
    public static void clearAllStores() {
        DataStore.openRecordStore(DYNAMIC_STORE_KEY);
        DataStore.deleteRecordStore(DYNAMIC_STORE_KEY);
        DataStore.openRecordStore(GAME_STORE_KEY);
        DataStore.deleteRecordStore(GAME_STORE_KEY);
        DataStore.openRecordStore(SCRIPT_STORE_KEY);
        DataStore.deleteRecordStore(SCRIPT_STORE_KEY);
        DataStore.openRecordStore(INFO_STORE_KEY);
        DataStore.deleteRecordStore(INFO_STORE_KEY);
        DataStore.openRecordStore("king_guide_1321313");
        DataStore.deleteRecordStore("king_guide_1321313");
        DataStore.deleteRecordStore(CHECK_UPDATE_KEY);
    }
}
