// Stand-in for the outside Renren SDK (com.renn.rennsdk): only the members this project calls.
package com.renn.rennsdk;

public class RennExecutor {
	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}
}
