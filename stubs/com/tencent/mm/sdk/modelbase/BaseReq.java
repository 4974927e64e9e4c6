// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk): only the members this project calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
