package engineBase.io.audio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	@Test
	public void playsMusicFromAssets() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(260, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		MusicPlayer.setActivity(activity);
		SoundManager audio = SoundManager.getInstance();

		audio.playMusic("choose.mp3", 0);
		assertEquals(0, audio.getMusicStatus());
		audio.stopMusic();
		assertEquals(-1, audio.getMusicStatus());
	}
}
