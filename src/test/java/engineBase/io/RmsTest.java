/*
 * Checks that Rms record stores persist across separate instances under Robolectric's application
 * context. A store that was never opened leaves nothing behind when closed. Writing record 1 twice
 * keeps only the second bytes. A deleted record reads back after reopening as absent, and as null.
 */
package engineBase.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RmsTest {

	@Test
	public void recordsSurviveCloseAndReopen() {
		// The context has to be set before any Rms is constructed or queried.
		Rms.setContext(RuntimeEnvironment.getApplication());
		Rms probe = new Rms("king_script1.34");
		assertFalse(probe.exists("king_script1.34"));
		probe.close();
		assertFalse("closing a store never opened writes nothing", probe.exists("king_script1.34"));

		Rms rms = new Rms("king_script1.34");
		rms.open();
		rms.setRecord(1, new byte[] { 1, 2, 3 });
		rms.setRecord(2, new byte[] { 4 });
		// Overwrites record 1, so only { 9 } should survive the reopen.
		rms.setRecord(1, new byte[] { 9 });
		rms.deleteRecord(2);
		rms.close();

		Rms again = new Rms("king_script1.34");
		assertTrue(again.exists("king_script1.34"));
		again.open();
		assertArrayEquals(new byte[] { 9 }, again.getRecord(1));
		assertFalse(again.hasRecord(2));
		assertNull(again.getRecord(2));
		again.close();
	}
}
