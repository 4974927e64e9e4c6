package scriptAPI.api;

import static org.junit.Assert.assertEquals;

import com.gartelix.king.KingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptResourceApiTest {

	/** A cutscene figure switched to its walking sequence, as CartonScene plays it. */
	@Test
	public void playSwitchesTheSpritesSequence() {
		Robolectric.buildActivity(KingActivity.class).setup();
		assertEquals(0, ScriptResourceApi.loadSprite("cartron0", 3030, 40, 50));

		ScriptResourceApi.playSprite("cartron0", 3, -1);
		assertEquals(3, ScriptResourceApi.getSpriteFrame("cartron0"));
		ScriptResourceApi.playSprite("cartron0", 9, -1);
		assertEquals("no such sequence", 3, ScriptResourceApi.getSpriteFrame("cartron0"));
		ScriptResourceApi.playSprite("none", 2, -1);
	}
}
