// Stand-in for the outside QQ open SDK (com.tencent.tauth): only the members this project calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
