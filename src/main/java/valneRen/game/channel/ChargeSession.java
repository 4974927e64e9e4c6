/*
 * Tracks the time of the last sync and stores it in record 7 of a record store, so isExpired() can
 * tell whether more than cacheTimeout (60000 ms) has passed, even after a restart. It also signs
 * the first account data with NumericCodeGenerator and submits requests built from a row of
 * channelTable.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.extAPI.NumericCodeGenerator;
import valneRen.SceneManager;
import valneRen.net.Account;

public class ChargeSession {
   public static final long cacheTimeout = 60000L;
   public static byte status = 0;
   /**
    * Each row holds a code in column 0 and two more strings sent with it; a row outside 0 to 6
    * passed to sendChannelOrder throws ArrayIndexOutOfBoundsException.
    */
   public static final String[][] channelTable = new String[][]{{"002", "", ""}, {"003", "", ""}, {"004", "", ""}, {"005", "", ""}, {"006", "", ""}, {"007", "", ""}, {"008", "", ""}};
   public static long lastSyncTime = 0L;

   public static String getSessionKey() {
      return NumericCodeGenerator.getSignature(Account.getFirstData());
   }

   public static void sendChannelOrder(int row, String key, String value) {
      NumericCodeGenerator.submitRequest(channelTable[row][0], channelTable[row][1], channelTable[row][2], key, value);
   }

   // Stores the sync time as record 7 of the record store.
   public static void saveSession() {
      lastSyncTime = SceneManager.getTimeMillis();
      // The long is written to an in-memory output stream first, and those bytes then replace
      // record 7 in the store.
      DataStore.openOutput("king_game1.3303147");
      DataStore.writeLong("king_game1.3303147", lastSyncTime);
      byte[] data = DataStore.getOutputBytes("king_game1.3303147");
      DataStore.closeOutput("king_game1.3303147");
      DataStore.openRecordStore("king_game1.330314");
      DataStore.writeRecord("king_game1.330314", 7, data);
      DataStore.closeRecordStore("king_game1.330314");
   }

   public static boolean isExpired() {
      // A time of 0 or less means it has not been loaded, so the stored time is read lazily; if
      // nothing is stored it stays 0 and the session counts as expired. Example: now 100000 and
      // last 30000 give 70000 > 60000, so it is expired.
      if(lastSyncTime <= 0L) {
         loadSession();
      }

      return SceneManager.getTimeMillis() - lastSyncTime > 60000L;
   }

   public static void loadSession() {
      if(DataStore.recordStoreExists("king_game1.330314")) {
         DataStore.openRecordStore("king_game1.330314");
         // If the store or record 7 is missing, or the data is null, lastSyncTime is left
         // unchanged.
         if(DataStore.hasRecord("king_game1.330314", 7)) {
            byte[] data = DataStore.readRecord("king_game1.330314", 7);
            if(data != null) {
               DataStore.openFromBytes(data, "king_game1.3303147");
               lastSyncTime = DataStore.readLong("king_game1.3303147");
               DataStore.closeInput("king_game1.3303147");
            }
         }
      }

   }
}
