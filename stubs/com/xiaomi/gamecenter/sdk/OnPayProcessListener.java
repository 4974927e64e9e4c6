// Stand-in for the outside Xiaomi game center SDK: the pay result listener.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
