package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;

// Bridge to the pay SDK of charge 8102 (ChargeUrlRequester), outside code the tree doesn't have.
// On Android alone no pay is taken: the order stays unpaid and the server credits nothing.
public class ChargeBridge {
	public static void startCharge(int type, String order) {
		ScriptUtil.print("ChargeBridge: charge " + type + " order " + order + " not taken");
	}
}
