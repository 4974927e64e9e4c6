/*
 * Callback for a MusicPlayer's MediaPlayer: each finished play uses up one of the owner's
 * loopCount, restarting playback until one remains, then stopping.
 */
package engineBase.io.audio;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final MusicPlayer owner;

	CompletionListener(MusicPlayer owner) {
		this.owner = owner;
	}

	// 播放结束后：如果loopCount大于1，则减一并再次播放；否则停止
	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (owner.loopCount > 1) {
			owner.loopCount--;
			owner.player.start();
		} else {
			owner.stop();
		}
	}
}
