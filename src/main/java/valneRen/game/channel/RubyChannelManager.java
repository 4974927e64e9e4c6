/*
 * Holds the list of ruby purchase channels and tracks one network step at a time: loading a charge
 * URL or placing an order. selectChannel looks a name up in channelTable. If an orderId is already
 * known it orders at once; otherwise it requests the URL and sets pendingAction, so setOrderId
 * places the order when the id arrives. Both steps arm a 20-second deadline, which
 * pollRequestState checks, and consumeOrderReady ends the ordering step.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;

import valneRen.game.Recharge;
import valneRen.game.TipDialog;

public class RubyChannelManager {
    private static String[] channelNames;
    private static int[] channelIds;
    private static String[] channelDescs;
    private static String[] channelPrices;
    private static String[] channelImages;
    private static int[] channelFlags;
    static String orderId;
    static String matchedValue;

    /**
     * Rows of name and value; selectChannel matches column 0 and keeps column 1 in matchedValue.
     */
    static String[][] channelTable;
    static long lastRequestTime;
    static final long retryIntervalMs = 10000L;
    static byte pendingAction;

    private static final byte STATE_IDLE = 0;
    private static final byte STATE_LOADING = 1;
    private static final byte STATE_ORDERING = 2;

    private static final int ORDER_TIMEOUT_MS = 20000;

    private static int requestState;
    private static long requestDeadline;


    /**
     * Returns the first row whose column 0 equals key, or -1 when nothing matches or either
     * argument is null.
     */
    private static int indexOfKey(String[][] table, String key) {
        if (table != null && key != null) {
            for (int i = 0, n = table.length; i < n; i++) {
                if (key.equals(table[i][0])) return i;
            }
        }
        return -1;
    }

    public static void setChannelData(String[] names, int[] ids, String[] descs, String[] prices, String[] images, int[] flags) {
        channelNames = names;
        channelIds = ids;
        channelDescs = descs;
        channelPrices = prices;
        channelImages = images;
        channelFlags = flags;
    }

    /**
     * Returns 0 when idle or when a timed-out step has just been cancelled with a tip, and -1
     * while a step is still running.
     */
    public static int pollRequestState() {
        int result = 0;
        if (requestState != STATE_IDLE) {
            if ((requestState == STATE_LOADING || requestState == STATE_ORDERING) && ScriptUtil.getCurrentTime() > requestDeadline) {
                TipDialog.showTip("");
                requestState = STATE_IDLE;
            } else {
                result = -1;
            }
        }
        return result;
    }

    public static boolean isChannelReady() {
        return false;
    }

    /**
     * True only for the seven codes 6301 through 6307.
     */
    public static boolean isSpecialCode(int code) {
        return code == 6301 || code == 6302 || code == 6303 || code == 6304 || code == 6305 || code == 6306 || code == 6307;
    }

    public static boolean selectChannel(String channelName) {
        boolean result = false;
        if (channelTable != null) {
            matchedValue = null;
            // There is no break, so with duplicate names the last row wins; rows with a null name
            // or value are skipped.
            for (int i = 0; i < channelTable.length; i++) {
                if (channelTable[i][0] != null && channelTable[i][1] != null) {
                    if (channelTable[i][0].equals(channelName)) {
                        matchedValue = channelTable[i][1];
                    }
                }
            }
            if (matchedValue != null) {
                if (orderId != null && !"".equals(orderId)) {
                    requestOrder();
                    result = true;
                } else {
                    requestChannelUrl(1);
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean containsSpecialCode(int[] codes) {
        boolean result = false;
        if (codes != null) {
            for (int code : codes) {
                if (isSpecialCode(code)) {
                    return true;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Action 1 is a foreground request: it shows a progress tip, enters the loading state and arms
     * the deadline. Any other value makes a silent request at most once per 10 seconds.
     */
    public static void requestChannelUrl(int pendingAction) {
        if (pendingAction == 1) {
            RubyChannelManager.pendingAction = 1;
            Recharge.setReqRubyType(1);
            Recharge.reqRubyUrl("com.gbc.ruby.winphoneiap");
            TipDialog.showTipAndActivate("\u83b7\u53d6\u5145\u503c\u5730\u5740...");
            requestState = STATE_LOADING;
            requestDeadline = ScriptUtil.getCurrentTime() + ORDER_TIMEOUT_MS;
        } else {
            long now = ScriptUtil.getCurrentTime();
            // throttle repeated background requests
            if (lastRequestTime + retryIntervalMs < now) {
                lastRequestTime = now;
                Recharge.setReqRubyType(-1);
                Recharge.reqRubyUrl("com.gbc.ruby.winphoneiap");
            }
        }
    }

    /**
     * Always leaves the loading state. A null id changes nothing else; a real id is stored, and if
     * selectChannel was waiting on it, the order is placed here.
     */
    public static void setOrderId(String orderId) {
        if (requestState == STATE_LOADING) {
            requestState = STATE_IDLE;
        }
        if (orderId != null) {
            RubyChannelManager.orderId = orderId;
            if (pendingAction == 1) {
                requestOrder();
            }
            pendingAction = 0;
        }
    }

    public static String[] getChannelNames() {
        return channelNames;
    }

    /**
     * Returns true once per ordering step, whatever orderNo is passed, and goes back to idle.
     */
    public static boolean consumeOrderReady(String orderNo) {
        boolean result = false;
        if (requestState == STATE_ORDERING) {
            requestState = STATE_IDLE;
            result = true;
        }
        return result;
    }

    public static int[] getChannelIds() {
        return channelIds;
    }

    public static String[] getChannelDescs() {
        return channelDescs;
    }

    public static String[] getChannelPrices() {
        return channelPrices;
    }

    public static String[] getChannelImages() {
        return channelImages;
    }

    public static int[] getChannelFlags() {
        return channelFlags;
    }

    public static void tick() {
    }

    public static String getOrderId() {
        return orderId;
    }

    /**
     * Asks Recharge for the order, then enters the ordering state with a fresh 20-second deadline.
     */
    private static void requestOrder() {
        TipDialog.showTipAndActivate("");
        Recharge.reqRechargeOrder();
        requestState = STATE_ORDERING;
        requestDeadline = ScriptUtil.getCurrentTime() + ORDER_TIMEOUT_MS;
    }
}
