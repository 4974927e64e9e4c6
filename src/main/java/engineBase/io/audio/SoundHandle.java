/*
 * Pairs a SoundPool sample id with the stream last played from it; a streamId of -1 means no
 * recorded stream.
 */
package engineBase.io.audio;

public class SoundHandle {
	private int soundId;
	private int streamId = -1;

	public int getSoundId() {
		return this.soundId;
	}

	public void setSoundId(int soundId) {
		this.soundId = soundId;
	}

	public int getStreamId() {
		return this.streamId;
	}

	public void setStreamId(int streamId) {
		this.streamId = streamId;
	}
}
