/*
 * Singleton that sends background music to one MusicPlayer and short effects to a SoundPool of up
 * to 20 streams. Effects are cached by asset name in soundHandles. The first request for a name
 * starts an asynchronous load and parks the request in pendingPlays. The load-complete listener
 * then calls playSound again, which finds the cached handle and plays it. setActivity must be
 * called before any effect or music is loaded.
 */
package engineBase.io.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

// engineBase.io.audio~SoundManager:音频事件分装类，包含所有音效的操作
public class SoundManager {
	public static SoundManager instance;
	private static Activity activity;

	// 音乐器：播放和控制背景音乐
	MusicPlayer musicPlayer;
	int musicVolume = 100;

	// 音效池：合计播放最多20段音效
	HashMap soundHandles;
	SoundPool soundPool;
	int effectVolume = 100;
	// 等待加载完成后播放的音效：soundId -> {url, loopCount}
	HashMap pendingPlays;

	// 构造函数，禁止外部new
	protected SoundManager() {
		this.soundHandles = new HashMap();
		// At most 20 streams play at once; beyond that SoundPool drops streams according to their
		// priority.
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 100);
		this.pendingPlays = new HashMap();
		this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// Removing the entry means a sample's parked request runs at most once. A nonzero
				// status drops the request, but the handle stays cached.
				Object[] pending = (Object[]) pendingPlays.remove(Integer.valueOf(sampleId));
				if (pending != null && status == 0) {
					playSound((String) pending[0], ((Integer) pending[1]).intValue());
				}
			}
		});
	}

	// 获取单例
	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public static void setActivity(Activity activity) {
		SoundManager.activity = activity;
	}

	// 设置Music的音量
	public void setMusicVolume(int volume) {
		this.musicVolume = volume;
		if (this.musicPlayer != null) {
			this.musicPlayer.setVolume(volume);
		}
	}

	// 设置Effect的音量
	public void setEffectVolume(int volume) {
		this.effectVolume = volume;
		// soundPool的音量是在play时设置的，此处不需要赋值
	}

	// 播放音效
	public void playSound(String url, int loopCount) {
		if (url != null) {
			SoundHandle soundHandle = null;
			// First request for this name: load the sample, cache its handle and defer the play.
			if (this.soundHandles.containsKey(url) == false) {
				try {
					// 从assets的music目录中取得资源文件
					String fileName = "music/" + url;

					AssetFileDescriptor outSound = activity.getAssets().openFd(fileName);
					int soundId;
					try {
						soundId = this.soundPool.load(outSound, 1);
					} finally {
						// The descriptor is closed in finally, so it closes whether or not load
						// throws.
						outSound.close();
					}

					// 加载Sound失败
					if (soundId == 0) {
						System.out.println("加载音效失败：" + url);
					} else {
						// 生成SoundHandle
						soundHandle = new SoundHandle();
						soundHandle.setSoundId(soundId);
						this.soundHandles.put(url, soundHandle);
						// 加载是异步的，加载完成后再播放
						this.pendingPlays.put(Integer.valueOf(soundId), new Object[] { url, Integer.valueOf(loopCount) });
						// The handle is cleared so this call skips playing; playback happens from
						// the load-complete listener.
						soundHandle = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				soundHandle = (SoundHandle) this.soundHandles.get(url);
			}

			if (soundHandle != null) {
				// play方法返回播放Sound的streamId
				// 注意，不同的streamId可能播放同一个soundId的音乐
				int streamId = this.soundPool.play(soundHandle.getSoundId(), 1, 1, 1, loopCount, 1);

				// 如果其他音效记录的streamId和新的相同，则清除其记录
				Iterator it = this.soundHandles.entrySet().iterator();
				while (it.hasNext()) {
					Entry entry = (Entry) it.next();
					SoundHandle value = (SoundHandle) entry.getValue();
					if (value != null && value.getStreamId() == streamId) {
						value.setStreamId(-1);
						break;
					}
				}

				soundHandle.setStreamId(streamId);

				// For example, effectVolume 80 gives 0.8f on both channels. The volume is set once
				// per play, so later volume changes only affect new plays.
				float volumeChanger = this.effectVolume / 100.0f;
				this.soundPool.setVolume(streamId, volumeChanger, volumeChanger);
			}
		}
	}

	// 播放音乐
	public void playMusic(String fileName, int loopCount) {
		if (this.musicPlayer == null) {
			this.musicPlayer = new MusicPlayer();
		}
		this.musicPlayer.stop();
		this.musicPlayer.prepare(fileName);
		// prepare already stops and releases the old player; restart then sets the loop count and
		// starts.
		this.musicPlayer.restart(loopCount);
	}

	// 暂停音乐
	public void pauseMusic() {
		if (this.musicPlayer != null) {
			this.musicPlayer.pause();
		}
	}

	// 恢复音乐
	public void resumeMusic() {
		if (this.musicPlayer != null) {
			this.musicPlayer.noOp();
		}
	}

	// 停止音乐
	public void stopMusic() {
		if (this.musicPlayer != null) {
			this.musicPlayer.stop();
		}
	}

	// 停止音效
	public void stopSound(String fileName) {
		if (this.soundHandles.containsKey(fileName)) {
			SoundHandle soundHandle = (SoundHandle) this.soundHandles.get(fileName);
			if (soundHandle != null) {
				// A handle whose play is still waiting on its load has streamId -1.
				this.soundPool.stop(soundHandle.getStreamId());
			}
		}
	}

	// 停止音乐和所有的音效
	public void stopAll() {
		stopMusic();
		Iterator it = this.soundHandles.entrySet().iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			SoundHandle value = (SoundHandle) entry.getValue();
			// Stream ids are not reset after stopping, so a later stopAll calls stop on them
			// again.
			if (value != null && value.getStreamId() != -1) {
				this.soundPool.stop(value.getStreamId());
			}
		}
	}

	public int getMusicVolume() {
		return this.musicVolume;
	}

	public int getEffectVolume() {
		return this.effectVolume;
	}

	// 获得背景音乐的播放状态
	public int getMusicStatus() {
		// 正在播放返回0，MusicPlayer不存在或未在播放返回-1
		if (this.musicPlayer != null) {
			// Only a playing player gives 0; every other case gives -1.
			if (this.musicPlayer.isPlaying(0)) {
				return 0;
			}
		} else {
			return -1;
		}

		return -1;
	}
}
