/*
 * Receives WeChat's callbacks for this app. It creates an IWXAPI with the app id stored under
 * ConfigManager's "Wechat"/"AppId" entry and hands each incoming intent to handleIntent, which
 * calls back onReq or onResp. onResp reports the outcome of a share to ShareOperator, the same
 * sink WechatShare uses for validation failures, and then closes the activity.
 */
package com.dortelio.venus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dortelio.venus.core.config.ConfigManager;
import com.dortelio.venus.core.support.ShareOperator;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // wxApi must exist before onNewIntent runs; handling the launch intent here delivers the
        // first callback.
        wxApi = WXAPIFactory.createWXAPI(this, ConfigManager.getConfig("Wechat", "AppId"));
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets later callbacks through this path and handles them the same way.
        wxApi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Every request type reaches default and is ignored, with no reply sent.
        switch (req.getType()) {
            default:
                return;
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // OK reports success to ShareOperator; every other code reports a failure. The activity
        // closes in all cases.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ShareOperator.doSuccess();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ShareOperator.doFail("分享失败！");
                finish();
                break;
            // Cancel, denied and other errors all report failure; the messages differ only in the
            // form of the exclamation mark.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ShareOperator.doFail("分享失败!");
                finish();
                break;
            default:
                ShareOperator.doFail("分享失败！");
                finish();
                break;
        }
    }
}
