package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;

// Bridge to the card-pay gateway SDK of RechargeChannel (DES-ciphered card data), outside code the
// tree doesn't have. On Android alone no gateway answers: there is no result code, and the card is
// not charged.
public class CryptoHelper {
	public static String desProcess(String order, String fen, String yuan, String cardNo, String cardPwd, String chid) {
		ScriptUtil.print("CryptoHelper: card charge " + order + " not taken");
		return null;
	}
}
