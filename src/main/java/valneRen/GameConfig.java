/*
 * Holds client-wide settings in static fields: server addresses, the HTTP servlet URL, login name,
 * token and channel, plus a set of bit-valued flag constants. Several getters do not read local
 * state but forward to valneRen.game.GameConfig, so their values come from that class.
 * setServerUrls must run before getPasswordUrl when no base URL has been set, because the password
 * URL falls back to the first server entry. PacketBuffer and PacketSync read the HTTP URL, the
 * password URL and the header values from here when sending requests.
 */
package valneRen;

import scriptAPI.api.ScriptUtil;


public class GameConfig {
    public static final int DEFAULT_NONE = 0;
    
    /**
     * Each flag occupies one bit, so groups can be combined with | and tested with &.
     */
    public static final int FLAG_GROUP_16          = 0x10;
    public static final int FLAG_GROUP_32          = 0x20;
    public static final int FLAG_GROUP_64          = 0x40;
    public static final int FLAG_GROUP_128         = 0x80;
    public static final int FLAG_GROUP_256         = 0x100;
    public static final int FLAG_GROUP_512         = 0x200;
    public static final int FLAG_GROUP_1024        = 0x400;
    public static final int FLAG_GROUP_2048        = 0x800;
    public static final int FLAG_GROUP_4096        = 0x1000;
    public static final int FLAG_GROUP_8192        = 0x2000;
    public static final int FLAG_GROUP_16384       = 0x4000;
    public static final int FLAG_GROUP_32768_A     = 0x8000;
    
    /**
     * These share their values with FLAG_GROUP_16384 and FLAG_GROUP_32768_A, so a bit test matches
     * both names alike.
     */
    public static final int FLAG_GROUP_16384_B     = 0x4000;
    public static final int FLAG_GROUP_32768_B     = 0x8000;
    
    /**
     * Also equal to 0x8000, making it a third name for that bit.
     */
    public static final int FLAG_GROUP_32768_C     = 0x8000;

    public static final String DEFAULT_APP_NAME    = "diwang.sanguo";
    public static final String DEFAULT_SERVER_CODE = "0000020000";

    public static String baseUrl;
    public static String httpUrl;
    public static String[] serverUrls;
    static int clientVersion;
    public static String userName;
    public static String token;
    public static String channel;
    public static String imei;

    public static String getBaseUrl() {
        return baseUrl;
    }
    
    public static void setClientVersion(int version) {
        clientVersion = version;
    }

    public static void setBaseUrl(String baseUrl) {
        GameConfig.baseUrl = baseUrl;
    }

    /**
     * The first entry becomes the base URL, so the array needs at least one element; an empty
     * array throws ArrayIndexOutOfBoundsException and a null array throws NullPointerException.
     */
    public static void setServerUrls(String[] servers) {
        serverUrls = servers;
        setBaseUrl(serverUrls[0]);
    }

    public static String getHttpUrl() {
        return httpUrl;
    }

    public static void setHttpUrl(String url) {
        // The servlet path is appended exactly as given, so an input that ends in a slash yields a
        // double slash before kingWapServer.
        httpUrl = url + "/kingWapServer/HttpClient";
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String s) {
        userName = s;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String s) {
        token = s;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String s) {
        channel = s;
    }


    public static String getPasswordUrl() {
        // Falls back to the first configured server on first use and keeps it as the base URL for
        // later calls.
        if (null == baseUrl) {
            baseUrl = serverUrls[0];
        }

        String passwordUrl = baseUrl;
        if (passwordUrl.startsWith("http://")) {
            passwordUrl = passwordUrl.substring("http://".length(), passwordUrl.length());
        }

        if (!passwordUrl.endsWith("/")) {
            passwordUrl += "/";
        }
        passwordUrl += "system/user/password.action";
        return passwordUrl;
    }

    public static int getClientStatus() {
        // The result rests on the parse of version.num in the config properties.
        return ScriptUtil.parseIntSafe(valneRen.game.GameConfig.getVersionNum());
    }

    public static long getServerTime() {
        // Uses ScriptUtil.parseLong on the version-res string, not the parseIntSafe call used for
        // the client status.
        return ScriptUtil.parseLong(valneRen.game.GameConfig.getVersionRes());
    }

    public static String getRoleName() {
        return valneRen.game.GameConfig.getVersionFullNum();
    }

    public static int getClientVersion() {
        return clientVersion;
    }

    public static String getDeviceId() {
        // Concatenation of two config values with no separator between them.
        return valneRen.game.GameConfig.getResNum() + valneRen.game.GameConfig.getTypeNum();
    }

    public static String getAccountKey() {
        return valneRen.game.GameConfig.getChannelNum();
    }

    public static String getAuthKey() {
        return valneRen.game.GameConfig.getMotherId();
    }

    public static String getAppName() {
        String gameKey = valneRen.game.GameConfig.getGameKey();
        // A null or empty game key falls back to DEFAULT_APP_NAME.
        return (null == gameKey || gameKey.equals("")) ? DEFAULT_APP_NAME : gameKey;
    }

}
