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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {
	@Test
	public void postsOneNotificationBeforeAnEventAndNoneAgainThatDay() throws Exception {
		int now = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
		int[] saved = PushMessageService.eventTimes.clone();
		for (int i = 0; i < saved.length; i++) {
			PushMessageService.eventTimes[i] = now + 1000 * (i + 1);
		}
		PushMessageService.eventTimes[0] = now + 20;
		ServiceController<PushMessageService> controller = Robolectric.buildService(PushMessageService.class);
		try {
			PushMessageService service = controller.create().get();
			ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
			other.topActivity = new ComponentName("com.android.launcher", "Home");
			shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
			NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

			List<Notification> posted = shadowOf(manager).getAllNotifications();
			for (int waited = 0; posted.isEmpty() && waited < 30000; waited += 500) {
				Thread.sleep(500);
				posted = shadowOf(manager).getAllNotifications();
			}
			assertEquals(1, posted.size());
			String text = shadowOf(posted.get(0)).getContentText().toString();
			assertTrue(text, text.startsWith("抢城-新野活动将在"));
			int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			assertEquals(today, service.getSharedPreferences("PushGameSet", Context.MODE_PRIVATE).getInt("ISPUSH_0", 0));

			Thread.sleep(11000);
			assertEquals(1, shadowOf(manager).getAllNotifications().size());
		} finally {
			controller.destroy();
			System.arraycopy(saved, 0, PushMessageService.eventTimes, 0, saved.length);
		}
	}
}
