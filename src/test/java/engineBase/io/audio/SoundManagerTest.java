/*
 * Plays music through SoundManager, with MusicPlayer given a Robolectric activity and
 * ShadowMediaPlayer reporting every source as 260 ms long with no preparation delay. In these
 * tests a music status of 0 goes with playing, and -1 with stopped or finished.
 */
package engineBase.io.audio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	@Test
	public void playsMusicFromAssets() {
		// MediaInfo(260, 0) gives a 260 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(260, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		MusicPlayer.setActivity(activity);
		SoundManager audio = SoundManager.getInstance();

		audio.playMusic("choose.mp3", 0);
		assertEquals(0, audio.getMusicStatus());
		audio.stopMusic();
		assertEquals(-1, audio.getMusicStatus());
	}

	@Test
	public void musicWithALoopCountPlaysAgainAfterItsEnd() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(260, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		MusicPlayer.setActivity(activity);
		SoundManager audio = SoundManager.getInstance();

		audio.playMusic("choose.mp3", 2);
		// After 300 ms of idling, the 260 ms first pass has ended and the second is playing.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals("the second of two passes plays", 0, audio.getMusicStatus());
		// Another 300 ms brings the total to 600 ms, past the 520 ms of two passes, so playback
		// has finished.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(-1, audio.getMusicStatus());
	}
}
