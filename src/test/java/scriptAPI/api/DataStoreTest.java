package scriptAPI.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valneRen.GameLaunch;
import valneRen.game.ScriptManager;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	/** A reply as ChatPanel reads it: status, a message to skip, then an optional part. */
	@Test
	public void replyPartsAreSkippedAndDetected() {
		DataStore.openOutput("reply");
		DataStore.writeByte("reply", (byte) 0);
		DataStore.writeUTF("reply", "sent");
		DataStore.writeInt("reply", 7);
		DataStore.openFromBytes(DataStore.getOutputBytes("reply"), "reply");

		assertEquals(0, DataStore.readByte("reply"));
		DataStore.skipInput("reply");
		assertTrue(DataStore.hasMore("reply"));
		assertEquals(7, DataStore.readInt("reply"));
		assertFalse(DataStore.hasMore("reply"));
	}

	/** The splash screen's check of the info store: an invalid store is deleted and written anew. */
	@Test
	public void invalidInfoStoreIsRebuilt() {
		GameLaunch.launch();
		String store = "king_Info1.35";
		DataStore.openRecordStore(store);
		DataStore.writeRecord(store, 3, new byte[] { 0 });
		DataStore.writeRecord(store, 5, new byte[] { 9 });
		DataStore.closeRecordStore(store);
		assertTrue(DataStore.recordStoreExists(store));

		ScriptManager.loadInfo();

		DataStore.openRecordStore(store);
		assertArrayEquals(new byte[] { 1 }, DataStore.readRecord(store, 3));
		assertFalse("the old records went with the store", DataStore.hasRecord(store, 5));
	}

	/** A copy's story record (the map table) and the map flags: each read back from its own record after the other is saved. */
	@Test
	public void mapTableAndMapFlagsKeepTheirOwnRecords() throws Exception {
		GameLaunch.launch();
		DataStore.deleteRecordStore(ScriptManager.GAME_STORE_KEY);
		Field flags = ScriptManager.class.getDeclaredField("mapFlags");
		flags.setAccessible(true);
		flags.set(null, null);
		ScriptManager.saveMapTable(7, new int[][] { { 0, 0, 0, 0 } }, 1, 1);
		ScriptManager.loadMapFlags(1, new int[] { 2 });
		ScriptManager.saveMapFlags(0, 1, 2, 1, new int[] { 2 });

		ScriptManager.loadMapTable();
		Field table = ScriptManager.class.getDeclaredField("mapTable");
		table.setAccessible(true);
		assertArrayEquals(new int[][] { { 0, 0, 0, 0 }, { 7, 1, 0, 0 } }, (int[][]) table.get(null));
		flags.set(null, null);
		ScriptManager.loadMapFlags(1, new int[] { 2 });
		boolean[][][] read = (boolean[][][]) flags.get(null);
		assertArrayEquals(new boolean[] { true, true, true }, read[0][0]);
		assertArrayEquals(new boolean[] { true, true, false }, read[0][1]);
	}
}
