// Stand-in for the outside Sina Weibo SDK (com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
