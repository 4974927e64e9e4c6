/*
 * Wraps one Android MediaPlayer for background music loaded from the assets "music/" folder.
 * prepare must run before the other calls, because it creates the player that setLoopCount,
 * isPlaying and setVolume use directly. A positive loopCount turns MediaPlayer looping off, so
 * CompletionListener counts the plays down. A count of zero or less turns looping on, and the
 * sound then repeats until stopped. SoundManager drives it in the order stop, prepare, then
 * restart.
 */
package engineBase.io.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

// engineBase.io.audio~MusicPlayer: 对Android提供的MediaPlayer进行包装
public class MusicPlayer {
	public static final int STATE_IDLE = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_ACTIVE = 2;
	public static final int STATE_DONE = 3;

	// 游戏中的主Activity：用于获取assets中的媒体文件
	private static Activity activity;
	MediaPlayer player;
	/**
	 * Plays left when looping is off. CompletionListener decrements it after each finished play.
	 */
	int loopCount;

	public static void setActivity(Activity activity) {
		MusicPlayer.activity = activity;
	}

	// 以无限循环方式开始播放
	public void start() {
		if (this.player != null) {
			this.setLoopCount(0);
			this.player.start();
		}

	}

	// 设置循环次数，小于等于0时无限循环
	public void setLoopCount(int count) {
		this.loopCount = count;
		// For example, 3 gives looping false and three plays through the completion callback; 0 or
		// -1 gives looping true.
		this.player.setLooping(count > 0 ? false : true);
	}

	public void load(int index, String url, int loopCount) {
		try {
			this.prepare(url);
			this.setLoopCount(loopCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 准备播放参数
	public void prepare(String path) {
		// 释放前一Clip的所有资源
		this.stop();
		// Releasing the old player before creating a new one means only one native player exists
		// per MusicPlayer.
		this.release();

		this.player = new MediaPlayer();

		try {
			// 从assets的music目录中取得资源文件
			String fileName = "music/" + path;
			this.player.reset();
			AssetFileDescriptor fd = activity.getAssets().openFd(fileName);
			this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The descriptor is closed once setDataSource has the file's offset and length.
			fd.close();
			this.player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 按当前的循环次数设置一次循环模式
		this.setLoopCount(loopCount);

		// 注册事件，到达数据流末端时，调用Complete方法
		this.player.setOnPreparedListener(new PreparedListener(this));
		this.player.setOnCompletionListener(new CompletionListener(this));

	}

	public void noOp() {

	}

	// 重新启动
	public void restart(int loopCount) {
		if (this.player != null) {
			this.setLoopCount(loopCount);
			this.player.start();
		}
	}

	// 暂停播放
	public void pause() {
		if (this.player != null) {
			this.player.pause();
		}
	}

	// 播放器是否在播放
	public boolean isPlaying(int soundId) {
		return this.player.isPlaying();
	}

	// 停止播放
	public void stop() {
		if (this.player != null) {
			this.player.stop();
		}
	}

	// 设置音量:取值从0到100，换算后的取值从0.0f到1.0f
	public void setVolume(int volume) {
		// For example, 50 becomes 0.5f on both channels.
		float realVolume = volume / 100.0f;
		player.setVolume(realVolume, realVolume);
	}

	// 清空各项资源
	public void release() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
	}
}
