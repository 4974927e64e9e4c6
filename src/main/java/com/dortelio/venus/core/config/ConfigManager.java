/*
 * Parses the asset XuShareSdk.xml into a static map of PlatformConfig, keyed by element name. Each
 * start tag other than PlatformInfo becomes one entry, with Enable, Id and Sort set and every
 * attribute also copied in as a string. getPlatforms sorts the entries and returns the names of
 * the enabled ones for the share menu. getConfig and getPlatformConfig look them up by that same
 * element name.
 */
package com.dortelio.venus.core.config;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigManager {
    /**
     * Keyed by the exact XML tag name, so lookups are case-sensitive; a repeated tag replaces the
     * earlier entry.
     */
    private static final Map<String, PlatformConfig> configMap = new HashMap<String, PlatformConfig>();
    private static final String CONFIG_PATH = "XuShareSdk.xml";
    /**
     * Set after a parse attempt even when an IOException or XmlPullParserException was logged, so
     * it means an attempt was made, not that entries exist.
     */
    private static boolean isInit = false;

    /**
     * For a platform absent from the map pc is null, so pc.get throws NullPointerException.
     */
    public static String getConfig(String platform, String key) {
        PlatformConfig pc = getPlatformConfig(platform);
        return pc.get(key);
    }

    public static PlatformConfig getPlatformConfig(String platform) {
        return configMap.get(platform);
    }

    public static List<String> getPlatforms() {
        List<PlatformConfig> platfromConifgs = new ArrayList<PlatformConfig>(configMap.values());
        // The order comes from PlatformConfig's natural ordering; disabled entries are dropped
        // only after sorting.
        Collections.sort(platfromConifgs);
        List<String> platforms = new ArrayList<String>();
        for (PlatformConfig config : platfromConifgs) {
            if (config.isEnable()) {
                platforms.add(config.getName());
            }
        }
        return platforms;
    }

    public static boolean hasInit() {
        return isInit;
    }

    /**
     * Calling this again re-reads the file and overwrites entries with the same tag name; entries
     * are never removed.
     */
    public static void initConfig(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(CONFIG_PATH);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String platformNode = parser.getName();
                    // Only the root name is skipped, so a start tag at any depth counts as a
                    // platform.
                    if (!platformNode.equals("PlatformInfo")) {
                        PlatformConfig config = new PlatformConfig();
                        config.setName(platformNode);
                        // Only the exact string "true" enables; "True" or a missing attribute
                        // gives false.
                        config.setEnable("true".equals(parser.getAttributeValue(null, "Enable")) ? true : false);
                        config.setId(parser.getAttributeValue(null, "Id"));
                        // A missing or non-numeric Sort throws NumberFormatException, which
                        // neither catch handles, so it leaves initConfig with isInit still false;
                        // the finally still closes the stream.
                        config.setSort(Integer.parseInt(parser.getAttributeValue(null, "Sort")));
                        // Every attribute, Enable, Id and Sort included, is stored as raw text for
                        // getConfig.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            config.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        configMap.put(config.getName(), config);
                    }
                    break;
                }
                // Advances one event per loop; without it the loop would spin on the same event.
                parser.next();
            }
        } catch (IOException e) {
            Log.e("ConfigManager", "读取配置文件出错！" + e.getMessage());
        } catch (XmlPullParserException e) {
            Log.e("ConfigManager", "解析配置文件出错！" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("ConfigManager", "读取配置文件出错！" + e.getMessage());
                }
            }
        }

        isInit = true;
    }
}
