/*
 * Tracks the time of the last sync and stores it as a long in record 7 of a record store, so the
 * 60-second expiry survives restarts. backupRecord writes the current time; isExpired restores the
 * stored value when memory holds none. Server values are read and saved through LoginSession2,
 * keyed by the user id or by serverCodes.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.extAPI.LoginSession2;
import valneRen.SceneManager;
import valneRen.data.UserSession;

public class SaveTimer {
   public static final long TIMEOUT_MS = 60000L;

   public static final String[] serverCodes = new String[]{"001", "002", "003", "004", "005", "006", "007"};
   public static long lastSyncTime = 0L;

   public static String loadServerValue() {
       return LoginSession2.decodeToken(UserSession.getUserId());
   }

   /**
    * index must be 0 to 6 to pick a code from serverCodes; the second parameter is ignored.
    */
   public static void saveServerValue(final int index, final String unused, final String value) {
      LoginSession2.saveSession(serverCodes[index],value);
   }
   /**
    * Writes the time into a named output buffer, takes its bytes, then stores them as record 7;
    * the buffer is closed before the record store is opened.
    */
   public static void backupRecord() {
      lastSyncTime = SceneManager.getTimeMillis();
      DataStore.openOutput("king_game1.3303147");
      DataStore.writeLong("king_game1.3303147", lastSyncTime);
      byte[] bytes = DataStore.getOutputBytes("king_game1.3303147");
      DataStore.closeOutput("king_game1.3303147");
      DataStore.openRecordStore("king_game1.330314");
      DataStore.writeRecord("king_game1.330314", 7, bytes);
      DataStore.closeRecordStore("king_game1.330314");
   }

   public static boolean isExpired() {
      // A time of 0 or less triggers a restore; if nothing is stored it stays 0, so the result is
      // true. Example: synced at 1000 and now 70000 gives 69000 > 60000, so expired.
      if(lastSyncTime <= 0L) {
         restoreRecord();
      }

      return SceneManager.getTimeMillis() - lastSyncTime > 60000L;
   }

   public static void restoreRecord() {
      // Reads the time only when the store, record 7 and its bytes all exist; otherwise
      // lastSyncTime keeps its current value.
      if(DataStore.recordStoreExists("king_game1.330314")) {
         DataStore.openRecordStore("king_game1.330314");
         if(DataStore.hasRecord("king_game1.330314", 7)) {
            byte[] bytes = DataStore.readRecord("king_game1.330314", 7);
            if(bytes != null) {
               DataStore.openFromBytes(bytes, "king_game1.3303147");
               lastSyncTime = DataStore.readLong("king_game1.3303147");
               DataStore.closeInput("king_game1.3303147");
            }
         }
      }

   }

   public static byte recordFlag;
}
