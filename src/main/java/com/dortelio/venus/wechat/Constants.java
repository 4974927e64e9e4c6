/*
 * Holds the chat platform's name and the config keys it reads.
 */
package com.dortelio.venus.wechat;

public class Constants {

    public static final String PLATFORM_NAME = "Wechat";
    public static final String APP_ID_KEY = "AppId";
    public static final String PASS_CHECK_KEY = "PassCheck";
    
}
