// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk). It stands for an installed WeChat
// client that supports the timeline: a request it is sent is logged, then answered as sent (code 0)
// by starting the app's <package>.wxapi.WXEntryActivity, whose handleIntent hands the answer to
// the caller's IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static final String TAG = "WXAPI";
	/** The client version reported: the first one that shares to the timeline. */
	static final int CLIENT_API = 0x21020001;
	static final String EXTRA_ERR_CODE = "errCode";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			public int getWXAppSupportAPI() {
				return CLIENT_API;
			}

			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			public boolean sendReq(BaseReq req) {
				StringBuilder sb = new StringBuilder("sendReq appId=" + appId + " transaction=" + req.transaction);
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req r = (SendMessageToWX.Req) req;
					sb.append(" scene=").append(r.scene).append(" title=").append(r.message.title)
							.append(" description=").append(r.message.description).append(" media=")
							.append(r.message.mediaObject == null ? null : r.message.mediaObject.getClass().getSimpleName());
				}
				Log.i(TAG, sb.toString());
				String pkg = context.getPackageName();
				Intent intent = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
				intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
