/*
 * Keeps the user's session as static state: a state byte, a debug flag, account details, a token,
 * two timestamps, four boolean options and a one-shot pending command. Account details and options
 * are each saved as record 1 in their own DataStore record store. The load methods read the fields
 * back in the same order the save methods write them. Setters and getters expose only the
 * in-memory copy. takePendingCommand and consumeDebugFlag return a value and clear it, so it is
 * acted on once.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

public class UserSession {
    public static byte state;
    public static boolean debugMode;

    /**
     * These defaults stay in effect when no saved account is found: empty id, password and email,
     * and remember set to true.
     */
    static String userId = "";
    private static String token;
    static String password = "";
    static boolean rememberLogin = true;
    static String email = "";
    /**
     * Record store names. Each store keeps its data in record 1.
     */
    public static final String ACCOUNT_STORE = "king_account135";

    public static final String COPYER_STORE = "king_copyercreate34";
    private static long lastLoginTime;
    private static long lastSyncTime;
    static boolean optionA;
    static boolean optionB;
    static boolean optionC;
    static boolean optionD;

    public static void setState(byte s) {
        state = s;
    }

    public static byte getState() {
        return state;
    }

    public static String pendingCommand;

    public static void setPendingCommand(String command) {
        pendingCommand = command;
    }

    /**
     * Returns the command once and clears it. A null or empty command returns null, and an empty
     * command is left in place rather than cleared.
     */
    public static String takePendingCommand() {
        String command = null;
        if (pendingCommand != null && !pendingCommand.equals("")) {
            command = pendingCommand;
            pendingCommand = null;
        }
        return command;
    }

    /**
     * Does nothing when the store is missing. If the store exists but record 1 is absent or null,
     * the store is opened and closed and the fields keep their values. The four reads must match
     * saveAccount's write order: id, password, email, remember flag.
     */
    public static void loadAccount() {
        if (DataStore.recordStoreExists(ACCOUNT_STORE)) {
            DataStore.openRecordStore(ACCOUNT_STORE);
            if (DataStore.hasRecord(ACCOUNT_STORE, 1)) {
                byte[] data = DataStore.readRecord(ACCOUNT_STORE, 1);
                if (data != null) {
                    DataStore.openFromBytes(data, ACCOUNT_STORE);
                    userId = DataStore.readUTF(ACCOUNT_STORE);
                    password = DataStore.readUTF(ACCOUNT_STORE);
                    email = DataStore.readUTF(ACCOUNT_STORE);
                    rememberLogin = DataStore.readBoolean(ACCOUNT_STORE);
                    DataStore.closeInput(ACCOUNT_STORE);
                }
            }
            DataStore.closeRecordStore(ACCOUNT_STORE);
        }
    }

    /**
     * Same pattern as loadAccount for the option store. Without a saved record, each option stays
     * false, or keeps whatever value it was last given.
     */
    public static void loadOptions() {
        if (DataStore.recordStoreExists(COPYER_STORE)) {
            DataStore.openRecordStore(COPYER_STORE);
            if (DataStore.hasRecord(COPYER_STORE, 1)) {
                byte[] data = DataStore.readRecord(COPYER_STORE, 1);
                if (data != null) {
                    DataStore.openFromBytes(data, COPYER_STORE);
                    optionA = DataStore.readBoolean(COPYER_STORE);
                    optionB = DataStore.readBoolean(COPYER_STORE);
                    optionC = DataStore.readBoolean(COPYER_STORE);
                    optionD = DataStore.readBoolean(COPYER_STORE);
                    DataStore.closeInput(COPYER_STORE);
                }
            }
            DataStore.closeRecordStore(COPYER_STORE);
        }
    }

    /**
     * Updates the in-memory fields first, then serialises them and overwrites record 1. When
     * remember is false, an empty string is stored as the password, while the in-memory password
     * keeps pwd until the next loadAccount.
     */
    public static void saveAccount(String uid, String pwd, String mail, boolean remember) {
        userId = uid;
        password = pwd;
        email = mail;
        rememberLogin = remember;

        DataStore.openOutput(ACCOUNT_STORE);
        DataStore.writeUTF(ACCOUNT_STORE, userId);
        DataStore.writeUTF(ACCOUNT_STORE, rememberLogin ? password : "");
        DataStore.writeUTF(ACCOUNT_STORE, email);
        DataStore.writeBoolean(ACCOUNT_STORE, rememberLogin);

        // The bytes are fetched before the output is closed. The record store is opened only for
        // the write and closed right after it.
        byte[] data = DataStore.getOutputBytes(ACCOUNT_STORE);

        DataStore.closeOutput(ACCOUNT_STORE);
        DataStore.openRecordStore(ACCOUNT_STORE);

        DataStore.writeRecord(ACCOUNT_STORE, 1, data);
        DataStore.closeRecordStore(ACCOUNT_STORE);
    }

    /**
     * Same write sequence as saveAccount. loadOptions reads the four flags back in the order A, B,
     * C, D.
     */
    public static void saveOptions(boolean a, boolean b, boolean c, boolean d) {
        optionA = a;
        optionB = b;
        optionC = c;
        optionD = d;

        DataStore.openOutput(COPYER_STORE);
        DataStore.writeBoolean(COPYER_STORE, optionA);
        DataStore.writeBoolean(COPYER_STORE, optionB);
        DataStore.writeBoolean(COPYER_STORE, optionC);
        DataStore.writeBoolean(COPYER_STORE, optionD);

        byte[] data = DataStore.getOutputBytes(COPYER_STORE);

        DataStore.closeOutput(COPYER_STORE);
        DataStore.openRecordStore(COPYER_STORE);

        DataStore.writeRecord(COPYER_STORE, 1, data);
        DataStore.closeRecordStore(COPYER_STORE);
    }

    /**
     * One-shot read: returns true once after setDebugMode(true), then false until the mode is set
     * again.
     */
    public static boolean consumeDebugFlag() {
        boolean flag = false;
        if (debugMode) {
            debugMode = false;
            flag = true;
        }

        return flag;
    }

    public static void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    public static void setToken(String t) {
        token = t;
    }

    public static void setLastLoginTime(long time) {
        lastLoginTime = time;
    }

    public static void setLastSyncTime(long time) {
        lastSyncTime = time;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getToken() {
        return token;
    }

    public static boolean isRememberLogin() {
        return rememberLogin;
    }

    public static String getPassword() {
        return password;
    }

    public static long getLastLoginTime() {
        return lastLoginTime;
    }

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static boolean isOptionA() {
        return optionA;
    }

    public static boolean isOptionB() {
        return optionB;
    }

    public static boolean isOptionC() {
        return optionC;
    }

    public static boolean isOptionD() {
        return optionD;
    }

    public static String getEmail() {
        return email;
    }
}
