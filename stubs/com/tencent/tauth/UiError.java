// Stand-in for the outside QQ open SDK (com.tencent.tauth): only the members this project calls.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
