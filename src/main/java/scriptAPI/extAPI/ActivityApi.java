package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;

// Bridge to a channel SDK's user centre and pay (ChannelPayment), outside code the tree doesn't
// have. On Android alone there is no user centre to open, and no pay is taken: the order stays
// unpaid and the server credits nothing.
public class ActivityApi {
	public static void reset() {
		ScriptUtil.print("ActivityApi: no channel user centre");
	}

	public static void setResult(int amount, String payChannel) {
		ScriptUtil.print("ActivityApi: pay " + amount + " on " + payChannel + " not taken");
	}
}
