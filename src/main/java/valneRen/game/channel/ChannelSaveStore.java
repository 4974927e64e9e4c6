/*
 * Starts channel payments and saves one timestamp. requestPay passes a row from PRODUCTS to
 * NumericCodeGenerator.submitRequest. saveProgress writes lastSaveTime into record 7 of a record
 * store, and loadProgress reads it back into the same field.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import valneRen.SceneManager;
import scriptAPI.extAPI.NumericCodeGenerator;
import valneRen.data.UserSession;

public class ChannelSaveStore {
	/**
	 * 300000 ms is five minutes.
	 */
	public static final long TIMEOUT_MS = 300000L;
	public static byte payFlag;
	/**
	 * Each row's three entries go to submitRequest in column order.
	 */
	public static final String[][] PRODUCTS = new String[][] {
		{
			"1", "", "1"
		},
		{
			"1", "", "5"
		},
		{
			"1", "", "10"
		},
		{
			"1", "", "20"
		},
		{
			"1", "", "30"
		},
		{
			"1", "", "50"
		},
		{
			"1", "", "100"
		}
	};
	public static long lastSaveTime = 0L;

	public static String getChannelId() {
		return NumericCodeGenerator.getSignature(UserSession.getUserId());
	}

	/**
	 * productIndex must be 0 to 6, or the array lookup throws ArrayIndexOutOfBoundsException.
	 */
	public static void requestPay(int productIndex, String playerName,
			String roleId) {
		NumericCodeGenerator.submitRequest(PRODUCTS[productIndex][0],
				PRODUCTS[productIndex][1], PRODUCTS[productIndex][2],
				playerName, roleId);
	}

	// the timestamp is serialized into a byte buffer, then stored as record 7
	public static void saveProgress() {
		// The field is updated before writing, so it holds the new time even if storage fails
		// later.
		lastSaveTime = SceneManager.getTimeMillis();
		DataStore.openOutput("king_game1.3303147");
		DataStore.writeLong("king_game1.3303147", lastSaveTime);
		byte[] data = DataStore.getOutputBytes("king_game1.3303147");
		DataStore
				.closeOutput("king_game1.3303147");
		DataStore.openRecordStore("king_game1.330314");
		DataStore.writeRecord("king_game1.330314", 7, data);
		DataStore
				.closeRecordStore("king_game1.330314");
	}

	public static boolean isSupported() {
		return true;
	}

	/**
	 * If the store or record 7 is missing, or the data is null, lastSaveTime keeps its current
	 * value.
	 */
	public static void loadProgress() {
		if (DataStore.recordStoreExists("king_game1.330314")) {
			DataStore.openRecordStore("king_game1.330314");
			if (DataStore.hasRecord("king_game1.330314", 7)) {
				byte[] data = DataStore.readRecord("king_game1.330314", 7);
				if (data != null) {
					// The stream name must match the one saveProgress writes with, so the long is
					// read back from the same layout.
					DataStore.openFromBytes(data, "king_game1.3303147");
					lastSaveTime = DataStore.readLong("king_game1.3303147");
					DataStore.closeInput("king_game1.3303147");
				}
			}
		}
	}
}
