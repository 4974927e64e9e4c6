/*
 * Turns the Tencent SDK's share callbacks into ShareOperator results. Each callback wraps its
 * outcome in a Message tagged ON_COMPLETE, ON_ERROR or ON_CANCEL and posts it to mHandler.
 * handleMessage then calls ShareOperator.doSuccess for completion, and ShareOperator.doFail for
 * both error and cancel. ShareOperator therefore runs on the Handler's thread, not on the thread
 * the SDK calls back on.
 */
package com.dortelio.venus.tencent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.core.utils.LogUtil;

/**
 * 回调
 *
 * */
@SuppressLint("HandlerLeak")
public class BaseUIListener implements IUiListener {
	public BaseUIListener(Context context, String platform) {
		mContext = context;
	}
    public BaseUIListener(Context context) {
        mContext = context;
    }
    
    private Context mContext;
 
    private static final int ON_COMPLETE = 0;
	private static final int ON_ERROR = 1;
	private static final int ON_CANCEL = 2;
    
    @Override
    public void onComplete(Object response) {
        LogUtil.info("BaseUILintener", response.toString());
        Message msg = mHandler.obtainMessage();
		msg.what = ON_COMPLETE;
		msg.obj = response;
		mHandler.sendMessage(msg);
    }

	@Override
	public void onError(UiError throwable) {
		Message msg = mHandler.obtainMessage();
		msg.what = ON_ERROR;
		msg.obj = throwable;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onCancel() {
		Message msg = mHandler.obtainMessage();
		msg.what = ON_CANCEL;
		// No obj is attached because the cancel branch of handleMessage reads only msg.what.
		mHandler.sendMessage(msg);
	}
	
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this listener, so the
	 * listener must be created on a thread with a Looper, such as the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ON_ERROR:
				// 分享失败
				UiError tError = (UiError) msg.obj;
				// The SDK's error message and detail are only logged; doFail always receives the
				// same fixed text.
				Log.e("BaseUIListener","errorMsg:" + tError.errorMessage + "errorDetail:" + tError.errorDetail);
				ShareOperator.doFail("分享失败！");
				break;
			case ON_COMPLETE:
				// 分享成功
				ShareOperator.doSuccess();
				break;
			case ON_CANCEL:
				// 分享取消
				ShareOperator.doFail("分享失败！");
				break;
			}
		}
	};
}
