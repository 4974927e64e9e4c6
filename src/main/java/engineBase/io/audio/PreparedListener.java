/*
 * Receives MusicPlayer's prepared notification and takes no action on it.
 */
package engineBase.io.audio;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	PreparedListener(MusicPlayer owner) {

	}

	@Override
	public final void onPrepared(MediaPlayer mediaplayer) {

	}
};
