/*
 * Shares to a chat conversation in the messaging app, choosing a path by request type. Typed
 * requests go to WechatShare with its flag set to false. Type -1 takes the local path, which first
 * checks the installed client's API level. When the PassCheck config value is "true", that path
 * fires an explicit send intent at the app's share screen; otherwise it builds a webpage message
 * with a thumbnail and sends it through the SDK. initPlatform must run first, because it creates
 * and registers the wxApi handle, and failures are reported through ShareOperator.
 */
package com.dortelio.venus.wechat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dortelio.venus.wechat.util.WechatShare;

public class Wechat extends Platform {

	public static final String TAG = "Wechat";
	
	/**
	 * Created in initPlatform and null before then.
	 */
	private IWXAPI wxApi;
	
    /**
     * Tags each request with a time-based id: "webpage" at millis 12345 gives "webpage12345", and
     * a null type gives just "12345".
     */
    private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
    
    @Override
	public void doShare(ShareParams params) {
		// Any type other than -1 goes through WechatShare, which must accept the params before
		// anything is sent; the moments platform passes true where this one passes false.
		if (params.getType() == -1) {
			doShare(params.getWebpageUrl(), params.getText(), params.getImagePath());
		} else {
			WechatShare wechatShare = new WechatShare(wxApi);
			if (wechatShare.checkParams(context, params)) {
				wechatShare.doShare(params, false);
			}
		}
	}
    
    public void doShare (String webpageUrl, String text, String imagePath) {
    	try{ 
    		// A positive level is read as the client being present, and zero or less reports an
    		// install prompt instead. If wxApi is still null, the NullPointerException lands in
    		// the catch below.
    		if (wxApi.getWXAppSupportAPI() > 0) {
    			// Only the exact string "true" takes the intent route; a missing or different
    			// value uses the SDK.
    			if ("true".equals(config.get(Constants.PASS_CHECK_KEY))) {
    				ShareOperator.doSharing();
    				Intent intent = new Intent();
    				ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    				intent.setComponent(comp);
    				intent.setAction("android.intent.action.SEND");
    				intent.setType("text/plain");
    				// Appends the page link as a source note, or a fixed default link when the URL
    				// is null or empty; a null text shows up as "null" in the result.
    				if (webpageUrl != null && webpageUrl.length() != 0) {
    					intent.putExtra(Intent.EXTRA_TEXT, text + "（分享自：" + webpageUrl + "）"); // 分享的内容
    				} else {
    					intent.putExtra(Intent.EXTRA_TEXT, text + "（分享自：http://www.share.example）"); // 分享的内容
    				}
    				context.startActivity(intent);
    			} else {
    				Bitmap bmpTemp = ScreenShoot.getLoacalBitmap(imagePath);
            		WXWebpageObject webpage = new WXWebpageObject();
            		// 此处的URL请根据业务需求改成自身需要的URL
            		webpage.webpageUrl = webpageUrl;
            		WXMediaMessage msg = new WXMediaMessage(webpage);
            		msg.title = text;
            		msg.description = text;
                    
            		// The thumbnail is built from the image file at imagePath.
            		msg.thumbData = Util.bmpToByteArray(bmpTemp, true); 
               	
            		SendMessageToWX.Req req = new SendMessageToWX.Req();
            		req.transaction = buildTransaction("webpage");
            		req.message = msg;
            		// The session scene sends to a chat rather than to the timeline.
            		req.scene = SendMessageToWX.Req.WXSceneSession;
            		wxApi.sendReq(req);
    			}
        		
        	} else {
        		ShareOperator.doFail("请先安装微信客户端!");
        	}
		} catch(Exception e) {
			// String.valueOf turns a null exception message into the string "null" so it can still
			// be logged.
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
		// The superclass runs first, and then the app id is read from config to create the handle
		// and to register it.
		super.initPlatform(context);
		wxApi = WXAPIFactory.createWXAPI(context, config.get(Constants.APP_ID_KEY));
        wxApi.registerApp(config.get(Constants.APP_ID_KEY));
	}

	@Override
	protected String getPlatformName() {
		return Constants.PLATFORM_NAME;
	}
}
