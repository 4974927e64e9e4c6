/*
 * Validates a prepaid-card recharge request and submits it for processing. getRechargeMessage
 * turns the channel id into a card-type index with channelIndex, checks the amount against that
 * card type's allowed denominations with checkAmount, and only on success passes the order, the
 * amount in fen and in yuan, the card number, the password and the index to
 * CryptoHelper.desProcess. The returned code is turned into text by describeErrorCode and followed
 * by the order from Recharge.order.
 */
package valneRen.game.channel;

import valneRen.game.Recharge;

public class RechargeChannel {

	private static final String mobileAmountMessage = "移动卡充值面额不正确。\n允许面额有:10元 20元 30元 50元 100元 300元 500元";
	private static final String unicomAmountMessage = "联通卡充值面额不正确。\n允许面额有:20元 30元 50元 100元 300元 500元";
	private static final String telecomAmountMessage = "电信卡充值面额不正确。\n允许面额有:20元 30元 50元 100元";

	//神州付参数
	//1401——移动卡免入口的充值方式  1402——联通卡免入口的充值方式  1403——电信卡免入口的充值方式
	private static final String[] channelIds = {"1401", "1402", "1403"};
	/**
	 * The three amount arrays pair with channelIds by position: index 0 with mobileAmounts, 1 with
	 * unicomAmounts, 2 with telecomAmounts, and each message above lists the same values as its
	 * array, so both must change together.
	 */
	private static final int[] mobileAmounts = {10, 20, 30, 50, 100, 300, 500}; //移动卡 允许出现的 值
	private static final int[] unicomAmounts = {20, 30, 50, 100, 300, 500};     //联通卡 允许出现的 值
	private static final int[] telecomAmounts = {20, 30, 50, 100};              //电信卡 允许出现的 值

	public static String getOrder(){
		return Recharge.order;
	}

	/**
	 * Returns either a validation message or the code description followed by the order. Example:
	 * channel 1401 with amount 50 gives money "5000", value "50" and chid "0"; 50 is in
	 * mobileAmounts, so desProcess runs, and a code such as 200, whose description is empty,
	 * yields just the order string.
	 */
	public static String getRechargeMessage(int channelId, int amount, String cardNo, String cardPwd){
		String money = amount * 100 + "";  //转化成 分为单位
		
		//以元为单位的金额
		String value  = amount + "";			
		
		String chid = channelIndex(channelId + "");//通道类型  0——移动卡 1——联通卡 2——电信卡
		String errorMsg = checkAmount(channelId + "" , amount); 
		if("".equals(errorMsg)){
			StringBuffer sb = new StringBuffer();
			String result = scriptAPI.extAPI.CryptoHelper.desProcess(getOrder(), money, value, cardNo, cardPwd, chid);
			sb = sb.append(describeErrorCode(result)).append(getOrder());
			return sb.toString();

		}else{
			return errorMsg ;
		}
	}


	/**
	 * 根据提交支付后 返回的错误代码提示信息。
	 * @param code  错误代码
	 * @return 提示语
	 */
	private static String describeErrorCode(String code){
		String desc = "";
		// Null, empty or the text "null" give an empty description; any other non-numeric code
		// makes Integer.parseInt throw NumberFormatException out through getRechargeMessage.
		if(code == null || "".equals(code) || "null".equals(code)){
			return desc;
		}
		switch(Integer.parseInt(code)){	
			case 0:
				desc = "";
				break;
			case 200:
				desc = "";
				break;
			case 201:
				desc = "";
				break;
			case 904:
				desc = "商户没有激活";
				break;
			case 905:
				desc = "商户没有使用该接口的权限";
				break;
			case 906:
				desc = "商户没有设置密钥(privateKey)";
				break;
			case 907:
				desc = "商户没有设置 DES密钥";
				break;
			case 908:
				desc = "该笔订单已经处理完成";
				break;
			case 909:
				desc = "该笔订单不符合重复支付的条件";
				break;
			case 910:
				desc = "服务器返回地址，不符合规范";
				break;
			case 911:
				desc = "";
				break;
			case 912:
				desc = "";
				break;
			case 913:
				desc = "该地方卡暂时不支持 ";
				break;
			case 914:
				desc = "";
				break;
			case 915:
				desc = "";
				break;
			case 916:
				desc = "商户不支持该充值卡的支付";
				break;
			case 101:
				desc = "";
				break;
			case 102:
				desc = "";
				break;
			case 103:
				desc = "";
				break;

			case 501:
				desc = "";
				break;
			case 502:
				desc = "";
				break;
			case 107:
				desc = "多次支付时卡内余额不足";
				break;
			case 105:
				desc = "密码正在处理中";
				break;
			case 902:
				desc = "商户参数不全";
				break;
			case 109:
				desc = "";
				break;
			case 104:
				desc = "";
				break;
			case 106:
				desc = "";
				break;
			case 903:
				desc = "";
				break;
			case 917:
				desc = "参数格式不正确";
				break;
			default:
				desc = "找不到匹配代码 code=" + code;
		}
		return desc;
	}

	/**
	 * 检查金额合法性
	 */
	private static String checkAmount(String index, int amount){
		// Stays empty on success, and getRechargeMessage treats the empty result as the signal to
		// proceed. Example: channel "1403" with 50 returns telecomAmountMessage because 50 is not
		// in telecomAmounts.
		String usedItems = "";
		if(index.equals(channelIds[0])){
			boolean isUsed = false;
			for(int a = 0; a<mobileAmounts.length; a++){
				if(amount == mobileAmounts[a]){
					isUsed = true;
					break;
				}
			}
			if(!isUsed){
				return mobileAmountMessage;
			}
		}
		else if(index.equals(channelIds[1])){
			boolean isUsed = false;
			for(int a = 0; a<unicomAmounts.length; a++){
				if(amount == unicomAmounts[a]){
					isUsed = true;
					break;
				}
			}
			if(!isUsed){
				return unicomAmountMessage;
			}
		}
		else if(index.equals(channelIds[2])){
			boolean isUsed = false;
			for(int a = 0; a<telecomAmounts.length; a++){
				if(amount == telecomAmounts[a]){
					isUsed = true;
					break;
				}
			}
			if(!isUsed){
				return telecomAmountMessage;
			}
		}else{
			return "通道类型有误！";
		}
		return usedItems;
	}

	/**
	 * Runs before checkAmount, so an unknown channel prints its message here and gets an empty
	 * index, but checkAmount then rejects it and desProcess is never reached.
	 */
	private static String channelIndex(String channelId){
		if(channelIds[0].equals(channelId)){//移动卡
			return "0";
		}
		else if(channelIds[1].equals(channelId)){//联通卡
			return "1";
		}
		else if(channelIds[2].equals(channelId)){//电信卡
			return "2";
		}else{
			System.out.println("神州付通道号有误....");
			return "";
		}
	}
	
}
