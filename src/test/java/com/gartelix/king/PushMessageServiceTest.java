/*
 * Launches the game through StartRunner and puts it in the background by faking the running task
 * list. It then polls the notification manager until the push service's thread posts. Event times
 * are HHmm integers, rewritten around the current time so that only the first one is near. The
 * finally block restores them and destroys the started services.
 */
package com.gartelix.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import main.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Uses native graphics, a paused looper and a fixed 320x480 mdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class PushMessageServiceTest {
	/** The game launched by the start command starts its push service, whose thread posts once before an event while the game is away. */
	@Test
	public void launchedGamePostsOneNotificationBeforeAnEventAndNoneAgainThatDay() throws Exception {
		// For example, 14:35 gives 1435.
		int now = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
		int[] saved = PushMessageService.eventTimes.clone();
		for (int i = 0; i < saved.length; i++) {
			// Adding 1000 or more pushes every event past 2359, out of the HHmm range, so none of
			// these can fall due.
			PushMessageService.eventTimes[i] = now + 1000 * (i + 1);
		}
		// Twenty HHmm units ahead, for example 1435 becomes 1455.
		PushMessageService.eventTimes[0] = now + 20;
		StartRunner runner = new StartRunner();
		KingActivity activity = runner.launch();
		try {
			// the player goes to the home screen: the game is no longer in front
			ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
			other.topActivity = new ComponentName("com.android.launcher", "Home");
			// The task list now holds only the launcher, so the game is not the top activity.
			shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
			NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

			List<Notification> posted = shadowOf(manager).getAllNotifications();
			// Polls for up to 30 seconds in 500 ms steps, because the post comes from the
			// service's own thread.
			for (int waited = 0; posted.isEmpty() && waited < 30000; waited += 500) {
				Thread.sleep(500);
				posted = shadowOf(manager).getAllNotifications();
			}
			assertEquals(1, posted.size());
			String text = shadowOf(posted.get(0)).getContentText().toString();
			assertTrue(text, text.startsWith("抢城-新野活动将在"));
			int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			// The day of the post is stored as a yyyyMMdd integer under ISPUSH_0.
			assertEquals(today, activity.getSharedPreferences("PushGameSet", Context.MODE_PRIVATE).getInt("ISPUSH_0", 0));

			// Waits 11 seconds so the service thread can run again, then checks the count is still
			// one.
			Thread.sleep(11000);
			assertEquals(1, shadowOf(manager).getAllNotifications().size());
		} finally {
			// Stops the services and restores the static event times, which would otherwise carry
			// over to other tests.
			runner.services.forEach(s -> s.destroy());
			System.arraycopy(saved, 0, PushMessageService.eventTimes, 0, saved.length);
		}
	}
}
