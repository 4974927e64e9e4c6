/*
 * Posts to the messaging app's timeline, following the chat platform but adding timeline-specific
 * steps. Typed requests go to WechatShare with its flag set to true. Type -1 reads the client's
 * API level once. If PassCheck is "true", it launches the app's timeline share screen with an
 * image and a caption. Otherwise, if the level reaches TIMELINE_SUPPORTED_VERSION, it sends a
 * webpage message to the timeline scene through the SDK. initPlatform must run before any share
 * because it creates wxApi, and every failure, including thrown exceptions, ends in
 * ShareOperator.doFail.
 */
package com.dortelio.venus.wechat.moments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.platform.Platform;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.core.utils.ScreenShoot;
import com.dortelio.venus.wechat.Util;
import com.dortelio.venus.wechat.util.WechatShare;

import java.io.File;

public class WechatMoments extends Platform {
    
    public static final String TAG = "WechatMoments";
    
    /**
     * Lowest client API level accepted for SDK timeline posts; a positive level below it fails
     * with a version message.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    
    /**
     * Created in initPlatform and null before then, so an early three-argument share throws and is
     * reported as a failure.
     */
    private IWXAPI wxApi;
    
    /**
     * Gives ids like "webpage12345" at millis 12345, or just "12345" when the type is null.
     */
    private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
    
    @Override
	public void doShare(ShareParams params) {
		if (params.getType() == -1) {
			doShare(params.getWebpageUrl(), params.getText(), params.getImagePath());
		} else {
			WechatShare wechatShare = new WechatShare(wxApi);
			if (wechatShare.checkParams(context, params)) {
				wechatShare.doShare(params, true);
			}
		}
	}
    
    public void doShare (String webpageUrl, String text, String imagePath) {
    	try{ 
    		// Read once so that the install check and the version check use the same value.
    		int wxSdkVersion = wxApi.getWXAppSupportAPI();  
        	if (wxSdkVersion > 0) {
        		if ("true".equals(config.get(Constants.PASS_CHECK_KEY))) {
        			ShareOperator.doSharing();
        			Intent intent = new Intent();  
    				ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");  
    				intent.setComponent(comp);  
    				intent.setAction(Intent.ACTION_SEND);
    				// The timeline screen gets an image stream, with the caption in the
    				// "Kdescription" extra instead of plain text.
    				intent.setType("image/*");
    				// Uses the page link as the source note, or a fixed default link when the URL
    				// is null or empty.
    				if (webpageUrl != null && webpageUrl.length() != 0) {
    					intent.putExtra("Kdescription", text + "（分享自：" + webpageUrl + "）"); // 分享的内容
    				} else {
    					intent.putExtra("Kdescription", text + "（分享自：http://www.share.example）"); // 分享的内容
    				}	
    				// A null imagePath makes new File throw, and the catch turns that into a
    				// failure report.
    				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath))); //分享的图片
    				context.startActivity(intent);
        		} else {
        			// Only the SDK route is gated by version; the intent route above runs for any
        			// positive level.
        			if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {  
        				Bitmap bmpTemp = ScreenShoot.getLoacalBitmap(imagePath);
                		WXWebpageObject webpage = new WXWebpageObject();
                		// 此处的URL请根据业务需求改成自身需要的URL
                		webpage.webpageUrl = webpageUrl;
                		WXMediaMessage msg = new WXMediaMessage(webpage);
                		msg.title = text;
                		msg.description = text;
                        msg.thumbData = Util.bmpToByteArray(bmpTemp, true); 
                   	
                		SendMessageToWX.Req req = new SendMessageToWX.Req();
                		req.transaction = buildTransaction("webpage");
                		req.message = msg;
                		// The timeline scene posts publicly to the feed rather than to a single
                		// chat.
                		req.scene = SendMessageToWX.Req.WXSceneTimeline;
                		wxApi.sendReq(req);
                	} else {
                		ShareOperator.doFail("微信客户端版本过低无法分享!");
                	}
        		}
        		
        	} else {
        		ShareOperator.doFail("请先安装微信客户端!");
        	}
		} catch(Exception e) {
			// String.valueOf keeps a null exception message loggable as "null".
			Log.e(TAG, String.valueOf(e.getMessage()));
			ShareOperator.doFail("分享失败!");
		}
    }
    
	@Override
	protected String getTag() {
		return TAG;
	}
	
	@Override
	public void initPlatform(Context context) {
		super.initPlatform(context);
		// The app id from config is used both to create the handle and to register it, after the
		// superclass setup.
		wxApi = WXAPIFactory.createWXAPI(context, config.get(Constants.APP_ID_KEY));
    	wxApi.registerApp(config.get(Constants.APP_ID_KEY));
	}

	@Override
	protected String getPlatformName() {
		return Constants.PLATFORM_NAME;
	}
}
