/*
 * Background loop that PushMessageService starts. Every ten seconds it reads the clock as a
 * yyyyMMdd day number and an HHmm number, then picks the first event slot whose eventTimes value
 * lies 1 to 30 above that number. If the game is not in the foreground and that slot has not fired
 * today, it posts an XG local notification. It then records the day in the service's static
 * pushedDays array and in the PushGameSet preferences.
 */
package com.gartelix.king;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/*定时检测活动时间
 * 游戏不在前台时推送本地通知到通知栏，每个活动每天只推送一次
 */
class NotificationThread extends Thread {
	/**
	 * Cleared by PushMessageService.onDestroy and checked only after each sleep, so the loop can
	 * run one more cycle.
	 */
	public boolean running = true;
	final PushMessageService service;

	NotificationThread(PushMessageService svc) {
		this.service = svc;
	} 
	@Override
	@SuppressWarnings("static-access")
	public void run() {
		while (running) { 
			try {
				sleep(10000);
				// Stays -1 when no slot falls inside the window this cycle.
				int xx = -1;
				int curday = 0,nowtimes  =0;
				String curtime = "";
				// The leading zero is lost when parsing: a clock of 09:05 yields "0905", so
				// nowtimes becomes 905.
				String timeStr = new SimpleDateFormat("yyyyMMdd,HHmm").format(new Date());
				String allArray[] = timeStr.split(",");
				curday = Integer.valueOf(allArray[0]);
				nowtimes  =  Integer.valueOf(allArray[1]);
				// Slots are tested in index order and only the first match is used; e.g.
				// eventTimes[1] is 1230, so a nowtimes of 1215 gives 15, within (0,30], and
				// selects slot 1.
				if(service.eventTimes[0] - nowtimes <= 30 && service.eventTimes[0] - nowtimes > 0){
					if(service.pushedDays[0] != curday){
						xx = 0;
						// Only when slot 0 matches on a day it has not yet fired are earlier local
						// notifications cleared.
						XGPushManager.clearLocalNotifications(this.service);
					}else{
						xx = 0;
					}
				}else if(service.eventTimes[1] - nowtimes <= 30 && service.eventTimes[1] - nowtimes > 0){
					xx = 1;
				} else if(service.eventTimes[2] - nowtimes <= 30 && service.eventTimes[2] - nowtimes > 0){
					xx = 2;
				}else if(service.eventTimes[3] - nowtimes <= 30 && service.eventTimes[3] - nowtimes > 0){
					xx = 3;
				} else if(service.eventTimes[4] - nowtimes <= 30 && service.eventTimes[4] - nowtimes > 0){
					xx = 4;
				}
				if(xx >= 0){
					curtime = "抢城-"+service.cityNames[xx]+"活动将在"+(service.eventTimes[xx] - nowtimes) + "分钟后打响,请勇士们积极参加!";
				}
				// A pushedDays entry equal to curday means the slot already fired today, so each
				// slot posts at most once per day.
				if(xx >= 0 && service.pushedDays[xx] != curday){
					if(service.isGameForeground()){
						//游戏在前台时不推送
					}else{				
						XGLocalMessage msg = new XGLocalMessage();
						msg.setTitle(PushMessageService.getAppLabel(service));
						msg.setContent(curtime);
						msg.setActivity("com.gartelix.king.KingActivity");
						XGPushManager.addLocalNotification(service, msg);
						// Kept in memory for the next cycle and in preferences so onCreate can
						// restore it after a restart.
						service.pushedDays[xx] = curday;
						SharedPreferences sharedPreferences = service.getSharedPreferences("PushGameSet", Context.MODE_MULTI_PROCESS);
						if(sharedPreferences != null){
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("ISPUSH_"+xx, service.pushedDays[xx]);
							editor.commit();
						}
					}
					
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
