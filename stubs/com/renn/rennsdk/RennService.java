// Stand-in for the outside Renren SDK (com.renn.rennsdk): it logs the request it is handed and
// reports it sent through the caller's callback.
package com.renn.rennsdk;

import android.util.Log;

import com.renn.rennsdk.exception.RennException;

public class RennService {
	public void sendAsynRequest(RennParam param, RennExecutor.CallBack callBack) throws RennException {
		Log.i("RennService", "sendAsynRequest " + param);
		callBack.onSuccess(new RennResponse(param.toString()));
	}
}
