/*
 * Builds WeChat share requests from ShareParams and sends them through the IWXAPI passed to the
 * constructor. checkParams checks the fields each type needs, and doShare then dispatches on
 * params.type (0 text, 1 image, 2 music, 3 video, 4 webpage) to one share method. Every share
 * method wraps its payload in a WXMediaMessage and tags it with a transaction id made from a type
 * prefix and the current time. It picks the timeline or session scene from share2Circle. All but
 * text also attach a thumbnail decoded from a local image file. The outcome arrives later through
 * WXEntryActivity, not as a return value.
 */
package com.dortelio.venus.wechat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.wechat.Util;

import java.io.File;

public class WechatShare {
	public static final String TAG = "WechatShare";
	/**
	 * Both sides are forced to 150 pixels by createScaledBitmap, so a non-square source image is
	 * stretched rather than cropped.
	 */
	private static final int THUMB_SIZE = 150;
	private IWXAPI wxApi;

	public WechatShare(IWXAPI api) {
		wxApi = api;
	}

	/**
	 * For example, type "img" at millisecond count 12345 gives "img12345", and a null type gives
	 * just "12345". Two calls with the same type in the same millisecond produce the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Only null and the empty string count as blank, so a value made only of spaces passes the
	 * checks in checkParams.
	 */
	private boolean isBlank(String string){
		return string == null || string.length() == 0;
	}
	
	/**
	 * Checks the fields that doShare needs for params.type 0 to 4 and reports the first missing one
	 * through ShareOperator.doFail. Returns false for any other type, so call this before doShare.
	 */
	public boolean checkParams(Context context, ShareParams params){
		if (params.type == 0) {
			if (isBlank(params.getText())){
				ShareOperator.doFail("分享的内容为空！");
				return false;
			}
		}else if (params.type == 1) {
			if (isBlank(params.getImagePath())){
				ShareOperator.doFail("分享的图片为空！");
				return false;
			}
		}else if (params.type == 2) {
			if (isBlank(params.getMusicUrl())){
				ShareOperator.doFail("分享的音频为空！");
				return false;
			}
			if (isBlank(params.getImagePath())){
				ShareOperator.doFail("分享的图片为空！");
				return false;
			}
		}else if (params.type == 3) {
			if (isBlank(params.getVideoUrl())){
				ShareOperator.doFail("分享的视频为空！");
				return false;
			}
			if (isBlank(params.getImagePath())){
				ShareOperator.doFail("分享的图片为空！");
				return false;
			}
		}else if (params.type == 4) {
			if (isBlank(params.getWebpageUrl())){
				ShareOperator.doFail("分享的网页地址为空！");
				return false;
			}
			if (isBlank(params.getImagePath())){
				ShareOperator.doFail("分享的图片为空！");
				return false;
			}
		}else{
			ShareOperator.doFail("不支持的分享类型！");
			return false;
		}
		return true;
	}
	
	/**
	 * Does no validation of its own, and an unsupported type falls through every branch and
	 * silently does nothing. For webpages the title comes from getText, while music and video take
	 * getTitle.
	 */
	public void doShare(ShareParams params, boolean share2Circle){
		if (params.type == 0)
			shareText(params.getText(), share2Circle);
		else if (params.type == 1)
			shareImage(params.getImagePath(), share2Circle);
		else if (params.type == 2)
			shareMusic(params.getMusicUrl(), params.getTitle(), params.getDescription(), 
					params.getImagePath(), share2Circle);
		else if (params.type == 3)
			shareVideo(params.getVideoUrl(), params.getTitle(), params.getDescription(), 
					params.getImagePath(), share2Circle);
		else if (params.type == 4)
			shareWebpage(params.getText(), params.getDescription(), params.getWebpageUrl(), 
					params.getImagePath(), share2Circle);
	}
	
	/*
	 * 分享图片
	 */
	public void shareImage(String picfile, boolean share2Circle) {
		File file = new File(picfile);
		// A missing file makes shareImage return without sending or reporting anything. The other
		// share methods decode thumbPath with no such check.
		if (!file.exists()) {
			return;
		}
		WXImageObject wxPic = new WXImageObject();
		// The full image is referenced by path; only the thumbnail is embedded as bytes.
		wxPic.setImagePath(picfile);

		WXMediaMessage wxMediaMsg = new WXMediaMessage();
		wxMediaMsg.mediaObject = wxPic;

		Bitmap bmp = BitmapFactory.decodeFile(picfile);
		Bitmap thumpBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		// The full-size decode is released as soon as the scaled copy exists, because only the
		// thumbnail is kept.
		bmp.recycle();
		wxMediaMsg.thumbData = Util.bmpToByteArray(thumpBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = wxMediaMsg;
		// true sends to the timeline scene and false to a single chat session; the same choice is
		// repeated in each share method.
		req.scene = share2Circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/*
	 * 分享音乐
	 */
	public void shareMusic(String url, String musicTitle, String musicDesc, String thumbPath, boolean share2Circle) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = musicTitle;
		msg.description = musicDesc;

		Bitmap bmp = BitmapFactory.decodeFile(thumbPath);
		Bitmap thumpBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumpBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msg;
		req.scene = share2Circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/*
	 * 分享文本
	 */
	public void shareText(String shareString, boolean share2Circle) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareString;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The text object carries the plain string, while the description appends a fixed
		// attribution suffix.
		msg.description = shareString + "（分享自：http://www.sharesite.example）";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = share2Circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/*
	 * 分享视频
	 */
	public void shareVideo(String videoUrl, String videoTitle, String videoDesc, String thumbPath, boolean share2Circle) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = videoUrl;
		
		WXMediaMessage wxMediaMessage = new WXMediaMessage(video);
		wxMediaMessage.title = videoTitle;
		wxMediaMessage.description = videoDesc;
		Bitmap bmp = BitmapFactory.decodeFile(thumbPath);
		Bitmap thumpBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		wxMediaMessage.thumbData = Util.bmpToByteArray(thumpBmp, true);

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = wxMediaMessage;
		req.scene = share2Circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/*
	 * 分享网页
	 */
	public void shareWebpage(String webpageTitle, String webpageDesc, String url, String thumbPath, boolean share2Circle) {
		// Here the thumbnail is built before the media object, but the result is the same as in
		// the other methods.
		Bitmap bmp = BitmapFactory.decodeFile(thumbPath);
		Bitmap thumpBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = webpageTitle;
		msg.description = webpageDesc;
		msg.thumbData = Util.bmpToByteArray(thumpBmp, true);

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = share2Circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

}
