/*
 * Loads a bundled properties asset once and answers key lookups from it. load reads the whole
 * asset as text and hands it to parseConfig, which fills the parallel keys and values arrays line
 * by line and sets loaded. Every getter scans those arrays, so load must have parsed the text
 * before any getter runs; keys is null until then. A missing key reads as an empty string rather
 * than null, and the numeric getters substitute their own defaults when the text is not a number.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;

public class GameConfig {
    public static final String NEWLINE = "\n";

    public static final byte TYPE_ZERO = 0;
    public static final byte TYPE_ONE = 1;
    /**
     * keys[i] and values[i] always come from the same line of the asset, in file order, so one
     * index pairs them.
     */
    private static String[] keys;
    private static String[] values;
    private static final String DEFAULT_CONFIG_PATH = "/script/defautConfig.properties";
    private static final String DEFAULT_CONFIG_NAME = "defautconfig";
    public static boolean loaded = false;
    private static String configText = null;

    /**
     * Linear scan that returns the value of the first line whose key equals key exactly. A
     * duplicate key later in the file is never reached, and an absent key yields an empty string.
     */
    public static String getProperty(String key) {
        for (int idx = 0; idx < keys.length; idx++) {
            if (keys[idx].equals(key)) {
                return values[idx];
            }
        }
        return "";
    }

    /**
     * Matches the first key, in file order, that begins with prefix plus a dot and ends with
     * suffix. With prefix "version" and suffix "num", both "version.num" and "version.fullnum"
     * qualify, and whichever appears first wins.
     */
    public static String getPropertyWithSuffix(String prefix, String suffix) {
        for (int idx = 0; idx < keys.length; idx++) {
            if (keys[idx].startsWith(prefix + ".") && keys[idx].endsWith(suffix)) {
                return values[idx];
            }
        }
        return "";
    }

    public static void load() {
        DataStore.openAssetStream("/script/defautConfig.properties", DEFAULT_CONFIG_NAME);
        byte[] bs = DataStore.readAllBytes(DEFAULT_CONFIG_NAME);
        DataStore.closeInput(DEFAULT_CONFIG_NAME);
        configText = ScriptUtil.bytesToString(bs);
        // Parsing is skipped when the bytes could not be turned into text, which leaves keys unset
        // and loaded false.
        if (configText != null) {
            parseConfig();
        }
    }

    public static void dumpConfig() {
        if (keys == null) {
            ScriptUtil.showToast("读取配置文件失败");
            return;
        }

        for (int idx = 0; idx < keys.length; idx++) {
            ScriptUtil.print(keys[idx] + "=" + values[idx]);
        }
    }

    public static String getVersionNum() {
        return getProperty("version.num");
    }

    public static String getVersionFullNum() {
        return getProperty("version.fullnum");
    }

    public static String getVersionRes() {
        return getProperty("version.res");
    }

    public static String getVersionAssets() {
        return getProperty("version.assets");
    }

    public static String getChannelGw() {
        return getProperty("channel.gw");
    }

    public static String getChannelExitNet() {
        return getProperty("channel.channelExitNet");
    }

    public static String[] getPassportList() {
        return TextWrapper.splitTextFiltered(getProperty("channel.passport"), ",", true);
    }

    public static String getMotherId() {
        return getProperty("channel.motherId");
    }

    public static String getChannelId() {
        return getProperty("channel.id");
    }

    public static String getChannelNum() {
        return getProperty("channel.num");
    }

    public static String getOs() {
        return getProperty("macros.os");
    }

    public static String getTypeNum() {
        return getProperty("macros.typeNum");
    }

    public static int getResNum() {
        String text = getProperty("macros.resNum");
        // Any non-numeric text, including that of an absent key, falls back to 1.
        return ScriptUtil.isNumeric(text) ? ScriptUtil.parseIntSafe(text) : 1;
    }

    public static String getResType() {
        return getProperty("macros.resType");
    }

    public static byte getSpecialAttr() {
        String text = getProperty("channel.specilAttr");
        // The parsed int is narrowed to a byte, so values above 127 wrap: 200 becomes -56. Absent
        // or non-numeric text gives 0.
        return (text != null && !text.equals("") && ScriptUtil.isNumeric(text)) ? (byte) ScriptUtil.parseIntSafe(text) : 0;
    }

    public static String getGameKey() {
        return getProperty("gamekey");
    }

    public static String getShareLink() {
        return getProperty("packetGame.shareLink");
    }

    public static String getJ2meName() {
        return getProperty("packetName.j2me");
    }

    private static void parseConfig() {
        String[] lines = TextWrapper.splitText(configText, NEWLINE);
        if (lines != null && lines.length > 0) {
            for (int idx = 0; idx < lines.length; idx++) {
                // Strips the carriage return left by CRLF line endings, so "a=b\r" yields the
                // value "b" rather than "b\r".
                if (lines[idx].endsWith("\r")) {
                    lines[idx] = lines[idx].substring(0, lines[idx].length() - 1);
                }
            }

            int length = lines.length;
            keys = new String[length];
            values = new String[length];

            for (int idx = 0; idx < length; idx++) {
                int eq = lines[idx].indexOf("=");
                // Splits at the first '=' only, so "a=b=c" gives key "a" and value "b=c". A line
                // with no '=' or starting with '=' becomes a key with an empty value, so blank
                // lines still take a slot.
                if (eq <= 0) {
                    keys[idx] = lines[idx];
                    values[idx] = "";
                } else {
                    keys[idx] = lines[idx].substring(0, eq);
                    values[idx] = lines[idx].substring(eq + 1);
                }
            }
        }
        // loaded is set even when splitting produced no lines; keys and values then keep whatever
        // they held before.
        loaded = true;
    }
}
