/*
 * Builds charge requests as "asset/charge/<action>.action?session=..." query strings, queues them
 * through Account.enqueue, and parses the replies handed to processResponse. Each reply is routed
 * by its leading key to a handler. Depending on the key, the handler fills the static goods or
 * selected-item arrays, stores the in-game auth code, opens a web page, or shows a tip.
 * parseChargeList stores serviceIds and prices, which parseBillingList later matches its items
 * against, so the full charge list must be parsed first. Three text scanners, splitFields,
 * splitChargeItems and getTagValue, cut replies into fields.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.data.Role;
import valneRen.game.Recharge;
import valneRen.game.TipDialog;
import valneRen.net.Account;

public class MyCardChannel {
    /**
     * Action name for every request built here except requestIngameCharge, which uses its own.
     */
    static final String apiName = "mycardapi";
    private static final String[] authPrefixes = new String[]{"ingameAuth"};
    /**
     * memberPrefixes[1] is both the reqType sent by requestMemberAuth and requestIngameLogin and
     * the reply key routed to handleMemberLogin.
     */
    private static final String[] memberPrefixes = new String[]{"auth", "memberlogin"};
    /**
     * Shared by requests and replies. Index 1 is sent by requestBilling and answered into
     * commonResult, and index 3 by requestBillingList into parseBillingList. Index 5 is sent by
     * sendChargeListRequest and answered into parseChargeList, while replies keyed by index 0 or 2
     * are accepted without action.
     */
    public static final String[] messageKeys = new String[]{"billingauth", "billinglogin", "productsQuery", "paymensQueryFor", "paymensQueryForPriceUrl", "commonchargeList"};
    /**
     * Set by a successful handleIngameAuth and sent by requestIngameCharge; empty until then.
     */
    public static String authCode = "";
    public static String[] goodNames;
    public static String[] goodDescriptions;
    public static String[] goodServiceIds;
    /**
     * Items offered for selection, filled by parseBillingList, or by parseChargeList for channel
     * 3403.
     */
    public static String[] selectedNames;
    public static String[] selectedDescriptions;
    public static String[] selectedServiceIds;
    public static String[] selectedPrices;
    /**
     * serviceIds is the same array as goodServiceIds; together with prices it forms a parallel
     * lookup from service id to price.
     */
    public static String[] serviceIds;
    public static String[] prices;
    /**
     * Return code and message pairs for findMessage; code "1" counts as success in
     * handleMemberLogin, and callers replace an empty message with a fixed error text.
     */
    public static final String[][] returnCodeMessages = new String[][]{{"1", ""}, {"-11", ""}, {"-12", ""}, {"-13", "此服務代碼目前無法使用"}, {"-14", "此服務代碼已超過使用期限 "}, {"-15", ""}, {"-16", ""}, {"-17", " 商家交易序號重複 "}, {"-19", "系統發生問題"}};
    public static final String billingUrl = "https://www.mycard520.com.tw/MyCardBilling?AuthCode=";
    public static final String loginUrl = "https://member.mycard520.com.tw/MemberLoginService?";
    static byte statusFlag = 0;

    public static void refreshBilling(final String[] labels) {
        // Passes an empty string to parseChargeList; labels is not read.
        parseChargeList("");
    }

    /**
     * The amount goes in as an int, target is fixed at "1,91", and queue code 20 is used as in the
     * other requests here except requestIngameCharge.
     */
    public static void requestMemberAuth(final String orderNo, final int amountCents) {
        final StringBuffer param = new StringBuffer();
        param.append("asset/charge/");
        param.append(apiName);
        param.append(".action");
        param.append("?session=");
        param.append(Account.getFirstData());
        param.append("&chargeType=member");
        param.append("&amount=");
        param.append(amountCents);
        param.append("&reqType=");
        param.append(memberPrefixes[1]);
        param.append("&order=");
        param.append(orderNo);
        param.append("&target=");
        param.append("1,91");
        final String url = param.toString();
        ScriptUtil.print("请求会员授权" + url);
        Account.enqueue(20, url);
    }

    /**
     * Same frame as requestMemberAuth with chargeType billing plus service id, order and amount;
     * the reply is handled by commonResult.
     */
    public static void requestBilling(final String serviceId, final String orderNo, final int amountCents) {
        final StringBuffer param = new StringBuffer();
        param.append("asset/charge/");
        param.append(apiName);
        param.append(".action");
        param.append("?session=");
        param.append(Account.getFirstData());
        param.append("&chargeType=billing");
        param.append("&reqType=");
        param.append(messageKeys[1]);
        param.append("&serviceId=");
        param.append(serviceId);
        param.append("&order=");
        param.append(orderNo);
        param.append("&amount=");
        param.append(amountCents);
        param.append("&target=");
        param.append("1,91");
        final String url = param.toString();
        ScriptUtil.print("" + url);
        Account.enqueue(20, url);
    }

    /**
     * Its reply reaches parseBillingList, which needs serviceIds and prices from an earlier
     * parseChargeList.
     */
    public static void requestBillingList() {
        final StringBuffer param = new StringBuffer();
        param.append("asset/charge/");
        param.append(apiName);
        param.append(".action");
        param.append("?session=");
        param.append(Account.getFirstData());
        param.append("&chargeType=billing");
        param.append("&reqType=");
        param.append(messageKeys[3]);
        param.append("&target=");
        param.append("1,91");
        final String url = param.toString();
        ScriptUtil.print("" + url);
        Account.enqueue(20, url);
    }

    /**
     * No reqType here: messageKeys[5] is sent as the chargeType.
     */
    public static void sendChargeListRequest() {
        final StringBuffer param = new StringBuffer();
        param.append("asset/charge/");
        param.append(apiName);
        param.append(".action");
        param.append("?session=");
        param.append(Account.getFirstData());
        param.append("&chargeType=");
        param.append(messageKeys[5]);
        param.append("&target=");
        param.append("1,91");
        final String url = param.toString();
        ScriptUtil.print("" + url);
        Account.enqueue(20, url);
    }

    public static void requestIngameLogin(final String userInput) {
        final StringBuffer param = new StringBuffer();
        param.append("asset/charge/");
        param.append(apiName);
        param.append(".action");
        param.append("?session=");
        param.append(Account.getFirstData());
        param.append("&chargeType=ingame");
        param.append("&reqType=");
        param.append(memberPrefixes[1]);
        param.append("&order=");
        param.append(userInput);
        param.append("&target=");
        param.append("1,91");
        final String url = param.toString();
        ScriptUtil.print("" + url);
        Account.enqueue(20, url);
    }

    /**
     * Sends the stored authCode and the role id, sets ChargeState.cardPending before queuing, and
     * uses queue code 12.
     */
    public static void requestIngameCharge(final String typeId, final String psNum, final String psPwd, final String ingameNick) {
        final StringBuffer param = new StringBuffer();
        param.append("asset/charge/");
        param.append("mycardingame");
        param.append(".action");
        param.append("?session=");
        param.append(Account.getFirstData());
        param.append("&typeId=");
        param.append(typeId);
        param.append("&account=");
        param.append(psNum);
        param.append("&password=");
        param.append(psPwd);
        param.append("&gameUser=");
        param.append(Role.getId());
        param.append("&authCode=");
        param.append(MyCardChannel.authCode);
        param.append("&order=");
        param.append(ingameNick);
        param.append("&target=");
        param.append("1,91");
        // "&password=" is always appended above, so indexOf cannot return -1 and the substring
        // below always succeeds.
        final String url = param.toString();
        // the password and everything after it stay out of the log
        ScriptUtil.print("" + url.substring(0, url.indexOf("&password=")));
        ChargeState.cardPending = true;
        Account.enqueue(12, url);
    }

    /**
     * Branches strip the key plus one separator character, except parseChargeList, which gets the
     * whole reply. Because messageKeys[3] is a prefix of messageKeys[4], a reply starting with the
     * longer key also goes to parseBillingList.
     */
    public static void processResponse(final String data) {
        System.out.println("" + data);
        System.out.println("" + data);
        if (data.startsWith(MyCardChannel.authPrefixes[0])) {
            handleIngameAuth(data.substring((MyCardChannel.authPrefixes[0] + "`").length()));
        } else if (data.startsWith(MyCardChannel.memberPrefixes[1])) {
            handleMemberLogin(data.substring((MyCardChannel.memberPrefixes[1] + "`").length()));
        } else if (data.startsWith(MyCardChannel.messageKeys[0])) {
        } else if (data.startsWith(MyCardChannel.messageKeys[1])) {
            commonResult(data.substring(MyCardChannel.messageKeys[1].length() + 1));
        } else if (data.startsWith(MyCardChannel.messageKeys[2])) {
        } else if (data.startsWith(MyCardChannel.messageKeys[3])) {
            parseBillingList(data.substring(MyCardChannel.messageKeys[3].length() + 1));
        } else if (data.startsWith(MyCardChannel.messageKeys[5])) {
            parseChargeList(data);
        }
    }

    /**
     * The local loginUrl shadows the class constant; the page is opened through
     * ScriptUtil.openUrl, not queued.
     */
    public static void openMemberLogin(final String authCode) {
        final String params = "AuthCode=" + authCode;
        final String loginUrl = MyCardChannel.loginUrl + params;
        ScriptUtil.print("请求会员登陆，跳出网站：" + loginUrl);
        ScriptUtil.openUrl(loginUrl);
    }

    /**
     * Reads four fields: field 0 equal to "1" opens the billing page with field 3. Otherwise field
     * 1 is shown, or the fixed error text when it is empty or null.
     */
    public static void commonResult(String data) {
        ScriptUtil.print("" + data);
        final String[] results = splitFields(4, data);
        TipDialog.setTipVisible(false);
        // Comparing from the literal keeps a null field 0, left by too few separators, from
        // throwing.
        if ("1".equals(results[0])) {
            ExitDialogPopUp(results[3]);
        } else {
            final String message = results[1];
            final String tip = ("".equals(message) || message == null) ? "系統發生問題" : message;
            TipDialog.showTip(tip);
        }
    }

    public static void ExitDialogPopUp(final String authCodeWeb) {
        final String loginUrl = MyCardChannel.billingUrl + authCodeWeb;
        ScriptUtil.print("" + loginUrl);
        ScriptUtil.openUrl(loginUrl);
    }

    /**
     * Splits on backticks: a first field of "1" stores field 2 as authCode, shows the charge info
     * for Recharge.ChargeList_Sel and sets status 1; otherwise field 1 is shown.
     */
    public static void handleIngameAuth(final String data) {
        ScriptUtil.print("" + data);
        TipDialog.setTipVisible(false);
        final String[] results = TextWrapper.splitTextFiltered(data, "`", false);
        if (results[0].equals("1")) {
            MyCardChannel.authCode = results[2];
            ChargeState.showChargeInfo(Recharge.ChargeList_Sel);
            Recharge.status = 1;
        } else {
            TipDialog.showTip(results[1]);
        }
    }

    /**
     * Acts only when the reply contains <ReturnMsgNo>, otherwise it just hides the tip. Code "1"
     * opens the member login page with the <ReturnAuthCode> value, and any other code is looked up
     * in returnCodeMessages.
     */
    public static void handleMemberLogin(final String data) {
        ScriptUtil.print("" + data);
        TipDialog.setTipVisible(false);
        if (data != null) {
            if (data.indexOf("<ReturnMsgNo>") > -1) {
                final String returnMsgNo = getTagValue("<ReturnMsgNo>", data);
                if (returnMsgNo.equals(MyCardChannel.returnCodeMessages[0][0])) {
                    final String loginCode = getTagValue("<ReturnAuthCode>", data);
                    openMemberLogin(loginCode);
                } else {
                    final String message = findMessage(returnMsgNo, MyCardChannel.returnCodeMessages);
                    final String tip = ("".equals(message) || message == null) ? "系統發生問題" : message;
                    TipDialog.showTip(tip);
                }
            }
        }
    }

    /**
     * Each comma-separated item splits into name, description and service id. Its price comes from
     * the prices entry whose serviceIds entry matches, and stays null if none does.
     */
    public static void parseBillingList(final String billingsList) {
        ScriptUtil.print("" + billingsList);
        final String[] temps = splitChargeItems(billingsList);
        if (temps.length > 0) {
            MyCardChannel.selectedNames = new String[temps.length];
            MyCardChannel.selectedDescriptions = new String[temps.length];
            MyCardChannel.selectedServiceIds = new String[temps.length];
            MyCardChannel.selectedPrices = new String[temps.length];
            for (int i = 0; i < temps.length; ++i) {
                final String[] fields = splitFields(3, temps[i]);
                MyCardChannel.selectedNames[i] = fields[0];
                MyCardChannel.selectedDescriptions[i] = fields[1];
                MyCardChannel.selectedServiceIds[i] = fields[2];
                // serviceIds must already be set by parseChargeList; the first matching id wins.
                for (int j = 0; j < MyCardChannel.serviceIds.length; ++j) {
                    if (MyCardChannel.serviceIds[j].equals(MyCardChannel.selectedServiceIds[i])) {
                        MyCardChannel.selectedPrices[i] = MyCardChannel.prices[j];
                        break;
                    }
                }
            }
            TipDialog.setTipVisible(false);
            ChargeState.showCardList();
            // A non-empty list shows the card list and sets status 99, as the 3403 path does.
            Recharge.status = 99;
        } else {
            TipDialog.setTipVisible(false);
            TipDialog.showTip("沒有使用的金流");
        }
    }

    /**
     * Expects exactly five "@" segments: the key, then names, descriptions, service ids and
     * prices, each split on backticks. For example "commonchargeList@A`B@dA`dB@7`8@10`20" gives
     * two goods with service ids 7 and 8 priced 10 and 20.
     */
    public static void parseChargeList(final String listMess) {
        ScriptUtil.print("解析所有金流金额的和对应黄金的数据 还有会员充值的充值列表billing 和会员都要请求:" + listMess);
        final String[] separateMess = TextWrapper.splitTextFiltered(listMess, "@", false);
        if (separateMess.length == 5) {
            MyCardChannel.goodNames = TextWrapper.splitText(separateMess[1], "`");
            MyCardChannel.goodDescriptions = TextWrapper.splitText(separateMess[2], "`");
            MyCardChannel.goodServiceIds = TextWrapper.splitText(separateMess[3], "`");
            MyCardChannel.serviceIds = MyCardChannel.goodServiceIds;
            MyCardChannel.prices = TextWrapper.splitText(separateMess[4], "`");
            // Channel 3402 requests a filtered billing list and waits behind a tip, while 3403
            // offers the full list at once. Any other channel code only stores the lists.
            if (Recharge.channelPassage[Recharge.ChargeList_Sel] == 3402) {
                requestBillingList();
                TipDialog.showTipAndActivate("");
            } else if (Recharge.channelPassage[Recharge.ChargeList_Sel] == 3403) {
                MyCardChannel.selectedNames = new String[MyCardChannel.serviceIds.length];
                MyCardChannel.selectedDescriptions = new String[MyCardChannel.serviceIds.length];
                MyCardChannel.selectedServiceIds = new String[MyCardChannel.serviceIds.length];
                MyCardChannel.selectedPrices = new String[MyCardChannel.serviceIds.length];
                // These assignments replace the arrays just allocated, so the selected arrays are
                // the very arrays of the full lists and a change through either name shows in
                // both.
                MyCardChannel.selectedNames = MyCardChannel.goodNames;
                MyCardChannel.selectedDescriptions = MyCardChannel.goodDescriptions;
                MyCardChannel.selectedServiceIds = MyCardChannel.serviceIds;
                MyCardChannel.selectedPrices = MyCardChannel.prices;
                TipDialog.setTipVisible(false);
                ChargeState.showCardList();
                Recharge.status = 99;
            }
        } else {
            TipDialog.setTipVisible(false);
            TipDialog.showTip("没有使用的金流");
        }
    }

    /**
     * Linear scan of column 0 returning column 1 of the first match, or "" when none matches; key
     * must not be null.
     */
    public static String findMessage(final String key, final String[][] temps) {
        String message = "";
        for (int i = 0; i < temps.length; ++i) {
            if (key.equals(temps[i][0])) {
                message = temps[i][1];
                break;
            }
        }
        return message;
    }

    // Splits a "|"-separated record into num fields; a record after ">" ends at the next "<".
    public static String[] splitFields(final int num, final String str) {
        // Without a ">", last starts at -1, so the increment before each cut lands on the field's
        // first character. For num 3 and "a|b|c" the bars at 1 and 3 give "a" and "b", then the
        // rest gives "c". Fewer bars than num-1 leave trailing fields null.
        int count = 0;
        final String[] fields = new String[num];
        int last = str.indexOf(">");
        if (last != -1) {
            for (int readPos = str.indexOf(">"); readPos + 1 < str.length(); readPos++) {
                if (str.substring(readPos, readPos + 1).equals("|")) {
                    ++count;
                    last++;
                    fields[count - 1] = str.substring(last, readPos);
                    last = readPos;
                }
                if (count == num - 1) {
                    // For num 2 and "x>a|b<", the bar gives "a" and the last field ends at the
                    // first "<" after ">", giving "b"; a "<" must follow the ">".
                    int endIndex = str.substring(str.indexOf(">"), str.length()).indexOf("<");
                    last++;
                    fields[count] = str.substring(last, endIndex + str.indexOf(">"));
                    return fields;
                }
            }
            return fields;
        }
        for (int readPos = 0; readPos + 1 < str.length(); readPos++) {
            if (str.substring(readPos, readPos + 1).equals("|")) {
                ++count;
                last++;
                fields[count - 1] = str.substring(last, readPos);
                last = readPos;
            }
            if (count == num - 1) {
                last++;
                fields[count] = str.substring(last);
                break;
            }
        }
        return fields;
    }

    // Returns the text between <tag> and </tag>, or "" if the tag is absent.
    public static String getTagValue(final String beginStr, final String source) {
        String pattern = "";
        if (source.indexOf(beginStr) > -1) {
            // The closing tag is the opening tag with "/" inserted after its first character, so
            // "<A>5</A>" yields "5"; the closing tag must be present.
            pattern = source.substring(source.indexOf(beginStr) + beginStr.length(), source.indexOf(String.valueOf(beginStr.substring(0, 1)) + "/" + beginStr.substring(1)));
        }
        return pattern;
    }

    // Splits the ","-separated items that follow ">" up to the next "<".
    public static String[] splitChargeItems(final String s) {
        // The first pass counts commas from ">" to the end. With no comma the result is empty, so
        // a single item yields nothing and parseBillingList reports no channel.
        int length = s.indexOf(">");
        int count = 0;
        String[] items = new String[0];
        while (length + 1 < s.length()) {
            final String tmp = s.substring(length, length + 1);
            if (tmp.equals(",")) {
                ++count;
            }
            ++length;
        }
        if (count > 0) {
            items = new String[count + 1];
            int last = 0;
            length = s.indexOf(">");
            last = s.indexOf(">");
            int count2 = 0;
            while (length + 1 < s.length()) {
                final String tmp = s.substring(length, length + 1);
                if (tmp.equals(",")) {
                    ++count2;
                    items[count2 - 1] = s.substring(last + 1, length);
                    last = length;
                }
                if (count2 == count) {
                    // The last item runs to the first "<" after ">": for "k>a,b,c<" the commas
                    // give "a" and "b", and this step takes "c".
                    final String read2 = s.substring(last + 1, s.substring(s.indexOf(">"), s.length()).indexOf("<") + s.indexOf(">"));
                    items[count2] = read2;
                    break;
                }
                ++length;
            }
        }
        return items;
    }
}
