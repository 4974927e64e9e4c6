/*
 * Service that hosts the notification schedule. onCreate stores the static context, starts a
 * NotificationThread and reloads each slot's last-pushed day from PushGameSet preferences, and
 * onDestroy clears the thread's running flag. The thread reads the static cityNames, eventTimes
 * and pushedDays arrays directly, and calls getAppLabel for the title and isGameForeground to
 * suppress pushes. onBind returns null.
 */
package com.gartelix.king;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.List;

public class PushMessageService extends Service {
	/**
	 * Set in onCreate; until then isGameForeground returns false.
	 */
	private static Context serviceContext;
	/**
	 * Indexed in parallel with eventTimes and pushedDays by slot 0 to 4; the name goes into the
	 * notification text.
	 */
	static String cityNames [] = {
		"新野",
		"虎牢关",
		"洛阳",
		"荆州",
		"长安"
	};
	private static String cityLevels [] = {
		"县城",
		"州城",
		"都城",
		"州城",
		"都城"
	};
	/**
	 * NotificationThread compares these with the clock read as an HHmm integer; e.g. 20*60+30
	 * evaluates to 1230.
	 */
	static int eventTimes [] = {
		19*60+20,//一天推送一次
		20*60+30,
		25*60+30,
		32*60+40,
		34*60+20
	};
	/**
	 * Per-slot yyyyMMdd day of the last notification, 0 when never pushed; persisted under ISPUSH_
	 * plus the index.
	 */
	static int pushedDays [] = {
		0,0,0,0,0
	};
	private NotificationThread notifier = null;
	/**
	 * Returns the label the package manager reports for this package, which NotificationThread
	 * uses as the notification title.
	 */
	public static String getAppLabel(Context context) {
		PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
	}
	/**
	 * Asks ActivityManager for the single most recent task and returns true only when its top
	 * activity's package is non-empty and equals this app's package.
	 */
	public static boolean isGameForeground() {
        boolean result = false;
        if(serviceContext == null) {
            return result;
        }
        ActivityManager activityManager = (ActivityManager) serviceContext.getSystemService(ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String packageName = runningTaskInfos.get(0).topActivity.getPackageName();
        if(!TextUtils.isEmpty(packageName) && packageName.equals(serviceContext.getPackageName())) {
            result = true;
        }
        return result;
    }

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		serviceContext = this;
		notifier = new NotificationThread(this);
		notifier.running = true;
		notifier.start();
		// Missing keys default to 0, meaning never pushed, so a fresh install may notify on its
		// first matching window.
		SharedPreferences sp = this.getSharedPreferences("PushGameSet",Context.MODE_MULTI_PROCESS);
		for(int i = 0;i < pushedDays.length;i++){
			pushedDays[i] = sp.getInt("ISPUSH_"+i, 0);
		}
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// The thread is not interrupted; it exits after its current ten-second sleep ends.
		notifier.running = false; 
		super.onDestroy();
	}
}
