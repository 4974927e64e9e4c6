/*
 * Static helpers for scripts: string checks and conversions, URL encoding, an MD5 hex digest,
 * picking fields out of a date, screen size, and Android actions such as opening a URL or exiting.
 * getDateField reuses one static Date and Calendar on every call, with no synchronization.
 * downloader holds the most recent Task from startDownload, so getDownloadStatus reports that
 * task's state, or -1 before any download has started.
 */
package scriptAPI.api;

import android.content.Intent;
import android.net.Uri;

import engineBase.scene.Screen;
import engineBase.diagnostics.PerfMonitor;
import engineBase.geometry.Task;
import engineBase.geometry.Utils;
import main.CanvasSwitcher;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

public class ScriptUtil {
    /**
     * These values equal the java.util.Calendar field numbers YEAR, MONTH, DAY_OF_MONTH,
     * HOUR_OF_DAY, MINUTE and SECOND, so they can be passed straight to getDateField.
     */
    public static final int YEAR = 1;
    public static final int MONTH = 2;
    public static final int DAY = 5;
    public static final int HOUR_OF_DAY = 11;
    public static final int MINUTE = 12;
    public static final int SECOND = 13;
    static Date date;
    static Calendar calendar;
    private static Task downloader = null;

    public ScriptUtil() {
        super();
    }

    /**
     * Edges are inclusive, so the rectangle spans rectW + 1 values. For example, rectX 10 and
     * rectW 5 accept x from 10 through 15.
     */
    public static boolean isInRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        return x >= rectX && x <= rectX + rectW && y >= rectY && y <= rectY + rectH;
    }

    public static int getScreenWidth() {
        return Screen.width;
    }

    public static long parseLong(String value) {
        return Long.parseLong(value);
    }

    /**
     * Accepts ASCII digits and letters by byte value, and an empty string returns true. Calling
     * getBytes inside the loop re-encodes the string on every step.
     */
    public static boolean isAlphanumeric(String input) {
        boolean result = false;
        if(input.length() != 0) {
            int index = 0;
            while(index < input.length()) {
                byte current = input.getBytes()[index];
                if(((current >= 48) && (current <= 57) || (current >= 97) && (current <= 122) || (current >= 65) && (current <= 90))) {
                    ++index;
                    continue;
                }

                return result;
            }

            return true;
        }

        return true;
    }

    public static void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        CanvasSwitcher.getInstance().getContext().startActivity(intent);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the first equal entry. Null entries are skipped, and a null keyword gives -1.
     */
    public static int indexOf(String keyword, String[] list) {
        if(keyword != null) {
            int index = 0;
            while(index < list.length) {
                if((list[index] != null) && (list[index].equals(keyword))) {
                    return index;
                }

                ++index;
            }
        }

        return -1;
    }

    public static void showToast(String text) {
        PerfMonitor.printText(text);
    }

    /**
     * If encoding fails, the input comes back unchanged.
     */
    public static String urlEncode(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getScreenHeight() {
        return Screen.height;
    }

    /**
     * Replaces only the char at index, and the replacement may be any length. For example, "abc",
     * 1, "XY" gives "aXYc". An index outside the string returns a copy of the source.
     */
    public static String replaceCharAt(String source, int index, String replacement) {
            char[] chars = source.toCharArray();
            String result= "";
            int i=0;
            while (i < chars.length) {
               if (i==index){
                 result += replacement;
               }else{
                 result += chars[i];
              }
               i++;
		}
		return result;
	}

        /**
         * Reads the value in base 16, so "ff" gives 255. Bad input throws NumberFormatException.
         */
        public static int parseHex(String value) {
        return Integer.valueOf(value, 16).intValue();
    }

    public static String urlDecode(String value) {
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Null or blank input gives null, and a failure gives "". Each hash byte is split into its
     * high and low nibble, so 0x0a becomes "0a" with the leading zero kept. The result is always
     * 32 lowercase hex characters.
     */
    public static String md5(String data) {
        String hex = null;
        if(data != null && data.trim().length() >= 1) {
	    hex = "";
            try {
                byte[] bytes = data.getBytes("UTF-8");
                MessageDigest digest = MessageDigest.getInstance("MD5");
                StringBuffer buffer = new StringBuffer();
                byte[] hash = digest.digest(bytes);
                int length = hash.length;
                int index = 0;
                while(index < length) {
                    byte current = hash[index];
                    buffer.append(Integer.toHexString((current & 240) >>> 4));
                    buffer.append(Integer.toHexString(current & 15));
                    ++index;
                }

                hex = buffer.toString();
		
            } catch (Exception e) {
				hex = "";
                e.printStackTrace();
            }
        }
        return hex;
    }

    public static void print(String text) {
        System.out.println(text);
    }

    /**
     * Returns -1 until startDownload has created a task.
     */
    public static byte getDownloadStatus() {
        byte status = -1;
        if(downloader != null) {
            status = ScriptUtil.downloader.getState();
        }
        return status;
    }

    /**
     * Returns false if either argument is null, even when both are.
     */
    public static boolean isEqual(Object input1, Object input2) {
        boolean ret= false;
        if((input1 == null) || (input2 == null)) {
            ret= false;
        }
        else {
            ret= input1.equals(input2);
        }
        return ret;
    }

    // parses at most the first nine characters
    public static int parseIntSafe(String value) {
        int val = 0;
        String digits = value;
        if(value.length() > 9) {
              digits= value.substring(0, 9);
       }       
        val = Integer.parseInt(digits);
        return val;
    }

    public static int checkOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
         return Utils.checkOverlap(x1, y1, w1, h1, x2, y2, w2, h2);
       
    }

    /**
     * Unlike isAlphanumeric, an empty string gives false. Signs are rejected, so "-5" is false.
     */
    public static boolean isNumeric(String input) {
        boolean result = false;
        if(input.length() != 0) {
            int index = 0;
            while(index < input.length()) {
                byte current = input.getBytes()[index];
                if((current < 48) || (current > 57)) {
                    return result;
                }

                ++index;
            }

            return true;
        }

        return result;
    }

    /**
     * Null input or a decoding failure gives "" rather than null.
     */
    public static String bytesToString(byte[] data) {
       String ret;
       ret= null;
       if(data != null) {
            try {
                ret= new String(data, "utf-8");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return ret != null ? ret : "";
    }

    public static void exitGame() {
        CanvasSwitcher.getInstance();
        CanvasSwitcher.exitApp();
    }

    /**
     * Uses the device's default time zone through Calendar.getInstance. The shared Date is created
     * on the first call and reset on later ones.
     */
    public static int getDateField(long timestamp, int field) {
        if(ScriptUtil.date == null) {
            ScriptUtil.date = new Date(timestamp);
            ScriptUtil.calendar = Calendar.getInstance();
        }
        else {
            ScriptUtil.date.setTime(timestamp);
        }

        ScriptUtil.calendar.setTime(ScriptUtil.date);
        int result = ScriptUtil.calendar.get(field);
        // Calendar months are zero-based
        if (field == MONTH){
               // Calendar counts January as 0, so this makes January 1.
               result += 1;
       }
        return result;
    }

    /**
     * The new Task replaces the tracked one, so getDownloadStatus reports only the latest
     * download.
     */
    public static void startDownload(String resUrl, String destUrl, int resId) {
        ScriptUtil.downloader = new Task(resUrl, destUrl, resId);
        Task task = ScriptUtil.downloader;
        task.start();
    }
}
