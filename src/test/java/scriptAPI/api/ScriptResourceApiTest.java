/*
 * Loads a sprite through the script resource API and checks that playing a sequence sets its
 * current frame, and that an unknown sequence leaves the frame unchanged.
 */
package scriptAPI.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valneRen.GameLaunch;

@RunWith(RobolectricTestRunner.class)
public class ScriptResourceApiTest {

	/** A cutscene figure switched to its walking sequence, as CartonScene plays it. */
	@Test
	public void playSwitchesTheSpritesSequence() {
		GameLaunch.launch();
		assertEquals(0, ScriptResourceApi.loadSprite("cartron0", 3030, 40, 50));

		ScriptResourceApi.playSprite("cartron0", 3, -1);
		assertEquals(3, ScriptResourceApi.getSpriteFrame("cartron0"));
		ScriptResourceApi.playSprite("cartron0", 9, -1);
		assertEquals("no such sequence", 3, ScriptResourceApi.getSpriteFrame("cartron0"));
		// This call has no assertion, so the test passes as long as playing a name that was never
		// loaded throws nothing.
		ScriptResourceApi.playSprite("none", 2, -1);
	}
}
