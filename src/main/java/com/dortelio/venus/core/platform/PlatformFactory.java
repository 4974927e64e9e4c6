/*
 * Maps platform names to fully qualified class names and creates a Platform by reflection through
 * its no-argument constructor. The core therefore refers to platform modules only by string. It
 * returns null for an unknown name or any failure.
 */
package com.dortelio.venus.core.platform;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PlatformFactory {

    /**
     * Keys must equal the config element names, case included, that reach create from
     * ConfigManager.getPlatforms.
     */
    private static final Map<String, String> classMap = new HashMap<String, String>();
    static {
        classMap.put(PlatformName.SINA_WEIBO, "com.dortelio.venus.sinaWeibo.SinaWeibo");
        classMap.put(PlatformName.WECHAT, "com.dortelio.venus.wechat.Wechat");
        classMap.put(PlatformName.WECHAT_MOMENTS, "com.dortelio.venus.wechat.moments.WechatMoments");
        classMap.put(PlatformName.QQ, "com.dortelio.venus.tencent.QQ");
        classMap.put(PlatformName.QZONE, "com.dortelio.venus.tencent.Qzone");
        classMap.put(PlatformName.TENCENT_WEIBO, "com.dortelio.venus.tencent.weibo.TencentWeibo");
        classMap.put(PlatformName.REN_REN, "com.dortelio.venus.renren.Renren");
        classMap.put(PlatformName.KAI_XIN, "com.dortelio.venus.kaixin.KaixinShare");
        classMap.put(PlatformName.G139, "com.dortelio.venus.g139.G139");

    }

    public static Platform create(String platformName) {
        try {
            String className = classMap.get(platformName);
            if (className != null) {
                // A class that is not packaged throws ClassNotFoundException, and one that is not
                // a Platform throws ClassCastException; the catch below handles both.
                return (Platform) Class.forName(className).newInstance();
            }

        } catch (Exception e) {
            Log.e("PlatformFactory", "实例化平台对象异常" + e.getMessage());
        }
        return null;
    }

}
