package engineBase.io.audio;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final MusicPlayer owner;

	CompletionListener(MusicPlayer owner) {
		this.owner = owner;
	}

	// 播放结束后停止；如果loopCount大于1，则减一并再次播放
	@Override
	public final void onCompletion(MediaPlayer mp) {
		// With looping off, a count above 1 replays and decrements, so count N plays N times in
		// total.
		owner.stop();
		if (owner.loopCount > 1) {
			owner.loopCount--;
			owner.player.start();
		}
	}
}
