package com.dortelio.venus.core.platform;

import android.content.Context;

import com.sina.weibo.sdk.utils.LogUtil;
import com.dortelio.venus.core.config.ConfigManager;
import com.dortelio.venus.core.config.PlatformConfig;
import com.dortelio.venus.core.params.ShareParams;

/**
 * Base class for one share target. Subclasses are built by PlatformFactory via reflection, so they
 * need a public no-arg constructor.
 */
public abstract class Platform {
    protected Context context;
    protected PlatformConfig config;

    /**
     * 
     * <p>
     * Title: getPlatformName
     * </p>
     * <p>
     * Description: 通过这个name，可以从Config对象中获取某平台的ID，厂商ID
     * </p>
     * 
     * @return 平台名字
     */
    protected abstract String getPlatformName();

    /**
     * 
     * <p>
     * Title: getTag
     * </p>
     * <p>
     * Description: 打印工具的tag
     * </p>
     */
    protected abstract String getTag();

    /**
     * 
     * <p>
     * Title: doShare
     * </p>
     * <p>
     * Description: 开启这个平台的分享逻辑
     * </p>
     * 
     * @param params
     *            分享的资源内容（资源可能会被分成：文本，图片，多媒体等）
     */
    public abstract void doShare(ShareParams params);

    /**
     * 
     * <p>
     * Title: initPlatform
     * </p>
     * <p>
     * Description: Platform初始化方法，场景如下： 1.检查ConfigManager是否初始化，如果没有则初始化。
     * 2.将按平台名函数fetch得到的config对象设置在此对象
     * </p>
     * 
     * @param context
     */
    public void initPlatform(Context context) {
        // Loads the config lazily when share is opened without cfgSDK. After this, config may
        // still be null when the XML has no tag matching getPlatformName(), so doShare must allow
        // for that.
        this.context = context;
        if (!ConfigManager.hasInit()) {
            ConfigManager.initConfig(context);
        }
        config = ConfigManager.getPlatformConfig(getPlatformName());
        if (config == null) {
            LogUtil.d(getTag(), "找不到" + getPlatformName() + "的配置信息");
        }
    }
}
