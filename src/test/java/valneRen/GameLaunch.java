package valneRen;

import com.gartelix.king.KingActivity;

import org.robolectric.Robolectric;

/** The game launched for a test that runs its frames. */
public final class GameLaunch {
	private GameLaunch() {
	}

	/**
	 * Starts KingActivity as a player launches the game: no frame has run yet, so the first one opens
	 * the splash (scene 0), whatever scene another test class left in the statics, which Robolectric
	 * keeps between the classes run in one JVM.
	 */
	public static void launch() {
		SceneManager.started = false;
		SceneManager.setScene(0);
		Robolectric.buildActivity(KingActivity.class).setup();
	}
}
