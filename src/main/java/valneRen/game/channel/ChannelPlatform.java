/*
 * Holds the channel code and platform type. refreshChannelCode sets channelCode from the platform
 * channel for two known values and leaves it unchanged for any other. buildLoginUrl reads
 * channelCode, so the refresh should run first. The lifecycle hooks are empty, getStatus always
 * returns -1, and reportEvent queues its text as a toast.
 */
package valneRen.game.channel;

import scriptAPI.api.Platform2;
import scriptAPI.extAPI.ScriptMessenger;
import valneRen.GameConfig;
import valneRen.game.LoginScreen2;

public class ChannelPlatform {
   public static String channelCode;
   public static byte platformType;
   static int channelFlag;
   static final int CODE_NONE = 0;
   static final int CODE_ONE = 1;
   static boolean initialized;

   public static void refreshChannelCode() {
      if(Platform2.getChannel().equals("UCZBIOS")) {
         channelCode = "sgzbuc";
      } else if(Platform2.getChannel().equals("UCDWSGIOS")) {
         channelCode = "";
      }

   }

   public static void reportEvent(String event) {
      ScriptMessenger.queueToast(event);
   }

   public static void onStart() {
   }

   public static void onMessage(String message ) {
   }

   public static void onPause() {
   }

   public static byte getStatus() {
      return -1;
   }

   public static void onResume() {
   }

   public static void onStop() {
   }


   /**
    * The query carries the device id and client status; the result is the base URL followed by the
    * area-list path LoginScreen2 builds from the channel code, account key and fixed parameters.
    */
   public static String buildLoginUrl() {
      String query = "cType=" + GameConfig.getDeviceId() + "&cVersion=" +
              GameConfig.getClientStatus() ;
      return GameConfig.getBaseUrl() + LoginScreen2.buildAreaListUrl("", "", channelCode,
              "", GameConfig.getAccountKey(), "diwang.sanguo", query,
              "diwang.sanguo", "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,31,32,33,34,41,91");
   }

   static {
      channelCode = "";
      platformType = -1;
   }
}
