package com.dortelio.venus.core.params;

import java.io.Serializable;

/**
 * This object is passed between activities as a Serializable Intent extra. Keeping the fields
 * serializable and serialVersionUID fixed keeps that extra readable.
 */
public class ShareParams implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2198590538112241760L;

    private String text;
    private String title;
    private String description;
    private String imagePath;
    private String webpageUrl;
    private String musicUrl;
    private String videoUrl;
    private String appPath;
    private String extInfo;

    /**
     * Token and the music author and title are extra fields that only some platforms may read. The
     * constructor leaves them null.
     */
    private String token;
    private String musicAuthor;
    private String musicTitle;

    /** 分享类型标识 */
    public int type;

    /** 分享的文本标识 */
    public static final int TEXT_SHARE = 0;
    /** 分享的图片标识 */
    public static final int IMAGE_SHARE = 1;
    /** 分享的音乐标识 */
    public static final int MUSIC_SHARE = 2;
    /** 分享的视频标识 */
    public static final int VIDEO_SHARE = 3;
    /** 分享的网页标识 */
    public static final int WEBPAGE_SHARE = 4;
    /** 分享的应用标识 */
    public static final int APP_SHARE = 5;

    /**
     * Only the type is set; every string field starts null until its setter is called.
     */
    public ShareParams(int type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    /**
     * @return 返回 appPath
     */

    public String getAppPath() {
        return appPath;
    }

    /**
     * @return 返回 description
     */

    public String getDescription() {
        return description;
    }

    /**
     * @return 返回 extInfo
     */

    public String getExtInfo() {
        return extInfo;
    }

    /**
     * @return 返回 imagePath
     */

    public String getImagePath() {
        return imagePath;
    }

    /**
     * @return 返回 musicAuthor
     */

    public String getMusicAuthor() {
        return musicAuthor;
    }

    /**
     * @return 返回 musicTitle
     */

    public String getMusicTitle() {
        return musicTitle;
    }

    /**
     * @return 返回 musicUrl
     */

    public String getMusicUrl() {
        return musicUrl;
    }

    /**
     * @return 返回 text
     */

    public String getText() {
        return text;
    }

    /**
     * @return 返回 title
     */

    public String getTitle() {
        return title;
    }

    /**
     * @return 返回 type
     */

    public int getType() {
        return type;
    }

    /**
     * @return 返回 videoUrl
     */

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * @return 返回 webpageUrl
     */

    public String getWebpageUrl() {
        return webpageUrl;
    }

    /**
     * @param appPath
     *            设置 appPath 为当前值
     */

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    /**
     * @param description
     *            设置 description 为当前值
     */

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param extInfo
     *            设置 extInfo 为当前值
     */

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * @param imagePath
     *            设置 imagePath 为当前值
     */

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    /**
     * @param musicTitle
     *            设置 musicTitle 为当前值
     */

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    /**
     * @param musicUrl
     *            设置 musicUrl 为当前值
     */

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    /**
     * @param text
     *            设置 text 为当前值
     */

    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param title
     *            设置 title 为当前值
     */

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @param type
     *            设置 type 为当前值
     */

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @param videoUrl
     *            设置 videoUrl 为当前值
     */

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * @param webpageUrl
     *            设置 webpageUrl 为当前值
     */

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
