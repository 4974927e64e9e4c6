package scriptAPI.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
