/*
 * Runs the in-game recharge screens as a state machine keyed by the static status byte: run()
 * handles one frame of input and returns 0 to leave or -1 to stay, and draw() paints whatever
 * state run() left behind. init() may route through phone binding first, then asks the server for
 * the channel list. reqRechargeListResult fills parallel per-channel arrays indexed by list row.
 * Choosing a row in runChargeList branches on that row's passage code, usually fetching a gateway
 * URL (reqRubyUrl) and then an order serial (reqRechargeOrder), whose reply opens the amount
 * dialog, the card-entry page or a channel helper. Every field is static and shared with the
 * channel helper classes, and ChargeList_Sel must point at a valid row before any branch reads
 * channelPassage.
 */
package valneRen.game;

import scriptAPI.extAPI.ProgressHelper;
import scriptAPI.extAPI.TextWrapper;
import scriptAPI.extAPI.YeepayOrder;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.GameConfig;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.channel.ChannelPurchase;
import valneRen.game.channel.ChannelSaveStore;
import valneRen.game.channel.ChargeChannel;
import valneRen.game.channel.ChargeInputPage;
import valneRen.game.channel.ChargePage;
import valneRen.game.channel.ChargePanel;
import valneRen.game.channel.ChargeRate;
import valneRen.game.channel.ChargeRubySession;
import valneRen.game.channel.ChargeSession;
import valneRen.game.channel.ChargeUrlRequester;
import valneRen.game.channel.MyCardChannel;
import valneRen.game.channel.NetworkSetupChannel;
import valneRen.game.channel.OpenIdRecharge;
import valneRen.game.channel.PassportLogin;
import valneRen.game.channel.RechargeOrder;
import valneRen.game.channel.RubyPayment;
import valneRen.game.channel.SaveTimer;
import valneRen.game.channel.TokenChannel;
import valneRen.game.channel.WebChargeChannel;
import valneRen.game.channel.WechatCharge;
import valneRen.game.channel.WechatPay;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.net.Account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import scriptAPI.api.Platform2;
import valneRen.game.channel.ChargeState;
import valneRen.game.channel.WeiboChannel;

/**
 * 充值页面类，用于放置各种充值相关界面
 */
public class Recharge {

    public static final byte TIP_TYPE = 0;

    // 界面宽高
    static int screenWidth = ScriptUtil.getScreenWidth();
    /**
     * Screen size is read once when the class loads, and later layout uses it. drawGb and initGb
     * centre the amount dialog from these values rather than asking the platform again.
     */
    static int screenHeight = ScriptUtil.getScreenHeight();
    /**
     * Shared layout width that each init method overwrites: initChargeInfo sets
     * TipDialog.panelWidth - 10, initChargeList sets - 15 and initGb sets four fifths. The draw
     * methods read whichever value the most recent init left.
     */
    static int panelWidth = TipDialog.panelWidth - 10;
    /**
     * Scales with the screen, e.g. a 480-pixel-wide screen gives 480 * 5 / 240 = 10, and a
     * 320-pixel-high screen gives unitHeight 320 * 5 / 320 = 5.
     */
    static int unitWidth = screenWidth * 5 / 240;
    static int unitHeight = screenHeight * 5 / 320;
    /**
     * Frame width 8 from TipDialog, reused as the gap between the bottom buttons and the panel
     * edge in every layout here.
     */
    static int bottomMargin = TipDialog.getFrameWidth(8);

    /**
     * Captured once; list rows are made at least twice this tall, and many labels are centred in
     * 25-pixel rows by subtracting it.
     */
    static int fontHeight = ScriptGraphics.getLineHeight();
    /**
     * Focus flag for the list screen: 0 means the channel rows have focus and the cursor row is
     * highlighted, 1 means the button group is active and confirming there exits the screen.
     */
    public static byte chargelist_mainidx;
    /**
     * Row index of the chosen channel, copied from the list cursor in runChargeList before any
     * request goes out. Every later handler (order reply, gateway reply, info page, confirmation)
     * indexes channelPassage with it, so it must stay valid until the flow ends.
     */
    public static int ChargeList_Sel;
    /**
     * True while the channel-list request is outstanding; drawChargeList then shows a waiting text
     * in place of rows, and reqRechargeListResult clears it.
     */
    public static boolean isReqChargeList;

    /**
     * Focus flag for the card-entry page: 0 gives input to the scrolling header panel, 1 to the
     * input items and buttons.
     */
    public static byte chargeInfo_mainidx;
    // 界面高度
    static int panelHeight;
    /**
     * Height of the scrolling header (icon plus description) on the card-entry page, computed by
     * initChargeInfo so that at least 85 pixels remain for the input rows.
     */
    public static int info_Infopanle_H;
    // 按钮宽度
    static int buttonWidth = unitWidth * 2 + 40;
    static int bigButtonWidth = unitWidth * 2 + 60;

    /**
     * Set to 1 when a passage-9900 row is picked while ProgressHelper is showing and an order is
     * requested at once, otherwise 0. reqRechargeOrderResult lays out the page only when it is 1,
     * and the confirmation step sends the card request only when it is 0.
     */
    public static int zhifubao = 0;
    /**
     * Order serial from the server; reqRechargeOrder sets it to null while a request is pending
     * and the reply leaves it null on failure. drawGb draws nothing and run() leaves the amount
     * dialog while it is null.
     */
    public static String order;
    /**
     * Top-left corner of the amount dialog, centred on screen by initGb and read by drawGb.
     */
    static short dialogX, dialogY;

    /**
     * Upper limit for the typed amount: runGb blanks chargeNumGold when its parsed value is above
     * 1,000,000, so "1000001" becomes "".
     */
    static final int maxChargeGold = 1000000;

    /**
     * Amount text typed into the amount dialog, starting at "1". productOrder refuses to continue
     * when it is empty or not numeric.
     */
    public static String chargeNumGold = "1";
    /**
     * Appended after the order serial when drawGb builds its label.
     */
    static String orderSuffix = "";

    /**
     * Card value, account and password typed on the card-entry page; initChargeInfo empties all
     * three so a newly chosen channel never shows the previous entries.
     */
    public static String chargeValue = "";
    public static String chargeAccount = "";
    public static String chargePassword = "";

    /**
     * Numeric form of chargeValue, parsed only when the typed text is numeric. The generic submit
     * path sends it multiplied by 100 unless chargeByValue is set.
     */
    public static int chargeValueInt;

    public static String balance_MSDK;

    // 所有充值方式及相关参数
    public static short channelIdx;
    /**
     * Parallel per-channel arrays filled by reqRechargeListResult, one entry per list row: id sent
     * to the server, icon mode, display name, description, icon resource name and passage code.
     * channelIdx is the row the card-entry page shows; initChargeInfo sets it.
     */
    public static String[] channelId, channelId1;
    public static String[] channelRes, channelRes1;
    /**
     * Address and route from the last line of the list reply; drawChannelImage and drawChargeList
     * pass them to readData when fetching icon bytes.
     */
    public static String channelResAdress;
    public static String channelResAdress1;
    public static String channelResRoute;
    public static String channelResRoute1;
    public static String[] channelName, channelName1;
    public static String[] channelDec, channelDec1;
    public static int[] channelPassage, channelPassage1;
    // 充值渠道图片
    public static int[] channelMode, channelMode1;
    /**
     * Icon cache keys: modes[i] is the channel mode whose image bytes sit in channelData[i], and
     * -1 marks a free slot. resetChannelData makes sure every listed mode owns a slot.
     */
    public static int[] modes;
    public static byte[][] channelData;

    /**
     * When true, confirming the card page skips the field checks and sends chargeValueInt as is
     * instead of multiplied by 100.
     */
    static boolean chargeByValue;

    /**
     * State codes stored in status; STATUS_TIP (12) and STATUS_BINDING (13) are declared further
     * down. The values must stay distinct because run() and draw() test them in if-else chains.
     */
    public static final byte status_list = 0;
    public static final byte status_info = 1;
    public static final byte status_chargesure = 2;
    public static final byte status_GB = 3;
    public static final byte status_goldtip = 4;
    public static final byte STATUS_RENREN = 5;
    public static final byte STATUS_APPSTORE = 6;
    public static final byte STATUS_CHECK_ISRECHARGE = 10;
    public static final byte status_secondlist = 99;

    /**
     * Current screen state; run() changes it and draw() reads it on the same frame, so a state set
     * in run() is painted immediately.
     */
    public static byte status;

    /**
     * drawRenren paints nothing, and runRenren returns 0, which run() hands straight back to its
     * caller, the same value run() returns after destroy().
     */
    static void drawRenren() {
    }

    static int runRenren() {
        return 0;
    }

    /**
     * Releases the list and card-entry UI and clears input labels. Nulling channelId makes the
     * next init_unCheckBinding request a fresh channel list instead of reusing the old one.
     */
    public static void destroy() {
        ItemGroups.removeGroup("rechargelist", true);
        ItemGroups.removeGroup("chargeInfo", true);
        ListManager.removeList("chargeInfo");
        ScriptSystem.clearLabels();
        channelId = null;
    }

    /**
     * Paints one frame for the current status. A visible tip always wins and is drawn inactive
     * with setActive(false), so the state underneath is not painted that frame.
     */
    public static void draw() {
        if (TipDialog.isVisible()) {
            TipDialog.setActive(false);
            TipDialog.paint();
        } else if (status == status_list) {
            drawChargeList();
        } else if (status == status_info) {
            // On the card-entry page the painter depends on the chosen row's passage code. These
            // groups mirror the ones run() uses for input in the same state, so both must be
            // changed together or the page drawn and the page reading keys will differ.
            if (channelPassage[ChargeList_Sel] == 9900)// 支付宝一步式
            {
                ChargePage.drawPanel();
            } else if (channelPassage[ChargeList_Sel] == 2713
                    || channelPassage[ChargeList_Sel] == 2714
                    || channelPassage[ChargeList_Sel] == 2715) {
                ChargeInputPage.drawChannel();
            } else if (channelPassage[ChargeList_Sel] == 6400) {
                ChargeInputPage.drawChannel();
            } else if (channelPassage[ChargeList_Sel] == 2901
                    || channelPassage[ChargeList_Sel] == 2902
                    || channelPassage[ChargeList_Sel] == 2903
                    || channelPassage[ChargeList_Sel] == 2904
                    || channelPassage[ChargeList_Sel] == 2905
                    || channelPassage[ChargeList_Sel] == 2911
                    || channelPassage[ChargeList_Sel] == 2912
                    || channelPassage[ChargeList_Sel] == 2910) {
            } else if (channelPassage[ChargeList_Sel] == 3401) {
                ChargeState.drawChargeInfo();
            } else {
                drawChargeInfo();
            }
        } else if (status == status_chargesure) {
            TipDialog.paint();
        } else if (status == status_GB) {
            // The amount dialog is drawn only once an order serial has arrived; until then the
            // screen shows nothing for this state.
            if (order != null) {
                drawGb();
            }
        } else if (status == status_secondlist) {
            // The second-level card list is drawn only for passages 3402 and 3403; other passages
            // paint nothing in this state.
            if (channelPassage[ChargeList_Sel] == 3402
                    || channelPassage[ChargeList_Sel] == 3403) {
                ChargeState.drawCardList();
            }
        } else if (status == status_GB) {
            if (order != null) {
                drawGb();
            }
        } else if (status == status_goldtip) {
            TipDialog.paint();
        } else if (status == STATUS_RENREN) {
            drawRenren();
        } else if (status == STATUS_APPSTORE) {

        } else if (status == STATUS_TIP)// 提示式
        {
            TipDialog.paint();
        } else if (status == STATUS_BINDING) {
            PhoneBindPanel.drawBind();
        }
    }

    // 画渠道图片
    public static int[] drawChannelImage(int idx, int x, int y) {
        // Draws the icon of row idx at (x, y) and returns {width, height} so callers can place the
        // name beside it. The cache slot comes from getResIdx(channelMode[idx]). On a miss the
        // bytes are read, cached and registered under channelRes[idx], but this frame still draws
        // fallback image 2126 and returns its size, so the real icon shows from the next frame on.
        int mode = getResIdx(channelMode[idx]);
        int w,
         h;
        if (channelData[mode] == null) {
            byte[] temp = null;
            // A null or empty resource name means nothing is read, so the slot stays empty and the
            // fallback image is drawn every frame.
            if ((channelRes[idx] == null) || (channelRes[idx].equals(""))) {
                temp = null;
            } else {
                // Icon bytes are fetched with the address and route from the last line of the list
                // reply; a null result leaves the cache slot empty, so the fetch is tried again
                // next frame.
                temp = ScriptResourceApi.readData(channelResAdress, channelResRoute,
                        channelRes[idx], false);
            }
            if (temp != null) {
                channelData[mode] = temp;
                ScriptGraphics.loadImageBytes(
                        channelRes[idx], channelData[mode]);
            }
            // Fallback image 2126 supplies the size returned for an uncached icon, so the name is
            // placed beside the fallback and shifts once the real icon loads.
            w = ScriptResourceApi.getImageWidth(2126, 0);
            h = ScriptResourceApi.getImageHeight(2126, 0);

            ScriptResourceApi.drawImage(2126, x, y, 0);
        } else {
            // Cache hit: the image was registered under its resource name by an earlier
            // loadImageBytes call and is drawn by that name.
            w = ScriptGraphics.getImageWidth(channelRes[idx]);
            h = ScriptGraphics.getImageHeight(channelRes[idx]);
            ScriptGraphics.drawImage(channelRes[idx], x, y, 0, 0);
        }
        return new int[]{w, h};
    }

    public static void drawChargeInfo() {
        // Draws the card-entry page: a clipped header panel scrolled by the panel's offset, then
        // three label/value rows. Example: panelHeight 300 and info_Infopanle_H 100 give
        // infoItemHeight (300 - 75 - 100 - 10) / 4 = 28, so the value row starts at y + 100 + 28 +
        // 5 and each later row is 25 + 28 = 53 pixels lower.
        BattleScreen.showNoticeById((short) 3075);

        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, panelWidth,
                panelHeight);
        ItemGroups.drawGroup("chargeInfo",
                chargeInfo_mainidx == 1, true);
        int x = TipDialog.panelX + 10;
        int y = TipDialog.closeButtonY + 5;
        // The scroll bar sits at the panel's right edge and is sized to the header height,
        // matching the scroll range set in initChargeInfo.
        PanelManager.showPanel("chargeInfo",
                panelWidth + x - 15, y + 2,
                info_Infopanle_H - 7);
        // The old clip is saved and restored below so the scrolled icon and description cannot
        // spill into the input rows.
        int[] oldClip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(x, y + 5, panelWidth - 10,
                info_Infopanle_H - 5);
        // Element 5 of the panel rect is used as the scroll offset and subtracted from every y
        // inside the header, so scrolling moves icon, name and description together.
        short scrollY = PanelManager.getPanelRect("chargeInfo")[5];
        int temp[] = drawChannelImage(channelIdx, x, y + 5 - scrollY);
        int w = temp[0], h = temp[1];
        // The name sits to the right of the icon with its baseline aligned to the icon's bottom,
        // using the width and height drawChannelImage returned.
        TipDialog.drawTextAt(channelName[channelIdx], x + 5 + w, y + 5 + h - fontHeight
                - scrollY, 0, 0x7EF8C3);
        ScriptGraphics.setColor(0x32C859);
        ScriptGraphics.getWrappedTextHeight(channelDec[channelIdx],
                x, y + 5 + h - scrollY, x, y + 5, panelWidth - 10, info_Infopanle_H
                - 5);
        // 恢复裁剪区域
        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        // 画深色分隔区域
        TipDialog.drawCenteredText(x, y + info_Infopanle_H, 10, panelWidth - 10, "", false);
        // 绘制充值输入信息栏
        int infoItemWidth = CommandBuffer.getValue("chargeInfo_password");

        // Space left after the header, 75 pixels and a 10-pixel margin is split into four equal
        // gaps around the three rows.
        int infoItemHeight = (panelHeight - 75 - info_Infopanle_H - 10) / 4;
        int infoValueY = y + info_Infopanle_H + infoItemHeight + 5;
        int chargeinfo_W = ItemGroups.getItemX("chargeInfo",
                "chargeInfo_value");
        // Labels start at x + 10 and values at the item's x + 5. Adding (25 - fontHeight) / 2
        // centres text in a 25-pixel row: with fontHeight 15 the offset is 5.
        TipDialog.drawTextAt(TextLoader.getText(1772, "", (String[][]) null), x + 10, infoValueY
                + (25 - fontHeight) / 2, 0,
                0xCCCCCC);
        TipDialog.drawTruncatedText(chargeValue, chargeinfo_W + 5, infoValueY
                + (25 - fontHeight) / 2, infoItemWidth, 0xff0000);
        // Advances one row: 25 pixels of row plus one gap, the same step initChargeInfo uses when
        // positioning the input items.
        infoValueY += 25 + infoItemHeight;
        chargeinfo_W = ItemGroups.getItemX("chargeInfo",
                "chargeInfo_account");
        TipDialog.drawTextAt(TextLoader.getText(1773, "", (String[][]) null), x + 10, infoValueY
                + (25 - fontHeight) / 2, 0,
                0xCCCCCC);
        TipDialog.drawTruncatedText(chargeAccount, chargeinfo_W + 5, infoValueY
                + (25 - fontHeight) / 2, infoItemWidth, 0xff0000);
        infoValueY += 25 + infoItemHeight;
        chargeinfo_W = ItemGroups.getItemX("chargeInfo",
                "chargeInfo_password");
        TipDialog.drawTextAt(TextLoader.getText(1367, "", (String[][]) null) + "", x + 10, infoValueY + (25 - fontHeight)
                / 2, 0, 0xCCCCCC);
        TipDialog.drawTruncatedText(chargePassword, chargeinfo_W + 5, infoValueY + (25 - fontHeight)
                / 2, infoItemWidth, 0xff0000);
    }

    public static void drawChargeList() {
        // Paints the channel list. With no rows, or while the list request is pending, it shows a
        // single panel with a message; otherwise it draws the scroll bar, then every row that is
        // at least partly inside the visible area.
        BattleScreen.showNoticeById((short) 3290);
        ItemGroups.drawGroup("rechargelist",
                chargelist_mainidx == 1, true);
        ScriptResourceApi.drawImage(3294, TipDialog.panelX + 5, TipDialog.closeButtonY + 5,
                0);
        short x = ListManager.getStats("rechargelist")[0];
        short y = ListManager.getStats("rechargelist")[1];
        short w = ListManager.getStats("rechargelist")[2];
        short h = ListManager.getStats("rechargelist")[3];
        // While the request is pending any tip is hidden so the waiting text here stays readable.
        if (ListManager.getItemCount("rechargelist") <= 0
                || isReqChargeList) {
            if (isReqChargeList) {
                TipDialog.setTipVisible(false);
            }
            TipDialog.drawPanel(5, x, y, w, h);
            // 显示可用充值方式列表
            TipDialog.drawTextOutlined(isReqChargeList ? TextLoader.getText(1731, "", (String[][]) null)
                    : TextLoader.getText(1761, "", (String[][]) null), x + 5, y + 10,
                    0x7EF8C3, 0, 0);
        } else {
            ListManager.drawList("rechargelist", x + w, y, h);

            // Row height is the list's content height (stat 5) divided by the row count, less 3
            // for spacing: 212 pixels over 4 rows gives 53 - 3 = 50.
            int item_height = ListManager.getStats("rechargelist")[5]
                    / ListManager.getItemCount("rechargelist") - 3;
            // Stat 4 is the scroll offset, subtracted from each row's offset to get its screen
            // position.
            short panelY = ListManager.getStats("rechargelist")[4];
            // 裁剪空间
            int[] oldClip = ScriptGraphics.getClip();
            // Rows are clipped to the list rectangle, 3 pixels higher at the top, so partly
            // scrolled rows are cut off cleanly.
            ScriptGraphics.setClip(x, y - 3, w, h);
            for (int i = 0; i < ListManager
                    .getItemCount("rechargelist"); i++) {
                int offset = ListManager.itemOffset(
                        "rechargelist", i);
                // A row is drawn only if it overlaps the visible band after scrolling. Example:
                // offset 120, panelY 100 and h 200 give a row top 20 pixels into the band, so it
                // is drawn; offset 40 with item_height 50 gives 40 + 50 - 100 = -10, so it is
                // skipped.
                if (offset + item_height - panelY > 0
                        && offset - panelY <= h) {
                    // A row is highlighted only when it is under the cursor and the rows, not the
                    // buttons, have focus.
                    boolean selected = ListManager.getCursor("rechargelist") == i
                            && chargelist_mainidx == 0;
                    TipDialog.drawPanel(5, x, y + offset - panelY, w, item_height);
                    int item_y = y - panelY + offset;
                    // Same cache-or-fallback icon logic as drawChannelImage, but the icon is
                    // centred vertically in the row.
                    int mode = getResIdx(channelMode[i]);
                    int imgW;
                    // 绘制图标
                    if (channelData[mode] == null) {
                        byte[] temp2 = null;
                        if ((channelRes[i] == null) || (channelRes[i].equals(""))) {
                            temp2 = null;
                        } else {
                            temp2 = ScriptResourceApi.readData(channelResAdress, channelResRoute,
                                    channelRes[i], false);
                        }
                        if (temp2 != null) {
                            channelData[mode] = temp2;
                            ScriptGraphics.loadImageBytes(
                                    channelRes[i], channelData[mode]);
                        }
                        int imgH;
                        imgW = ScriptResourceApi.getImageWidth(2126, 0);
                        imgH = ScriptResourceApi.getImageHeight(2126, 0);
                        ScriptResourceApi.drawImage(2126, x + 5, item_y
                                + (item_height - imgH) / 2, 0);
                    } else {
                        imgW = ScriptGraphics.getImageWidth(channelRes[i]);
                        int imgH = ScriptGraphics.getImageHeight(channelRes[i]);
                        ScriptGraphics.drawImage(channelRes[i], x + 5, item_y
                                + (item_height - imgH) / 2, 0, 0);
                    }

                    // Name and description split the row's spare height into three equal gaps.
                    // With item_height 50 and fontHeight 15 the gap is 20 / 3 = 6, so the name
                    // sits 6 pixels down and the description 15 + 40 / 3 = 28 pixels down.
                    TipDialog.drawTextAt(channelName[i], x + 10 + imgW, item_y
                                    + (item_height - fontHeight * 2) / 3, 0,
                            0x7EF8C3);
                    int textWidth = w - 15 - imgW;
                    // Each row keeps its own rolling field keyed by its index. Scrolling is
                    // enabled only for the selected row and only when the description is wider
                    // than the room beside the icon.
                    RollField.draw("channelName" + i, channelDec[i],
                            x + 10 + imgW, item_y + fontHeight + (item_height
                                    - fontHeight * 2) * 2 / 3,
                            textWidth, selected && textWidth < ScriptGraphics.getTextWidth(
                                    channelDec[i]), 0x32C859);
                    // The selection frame is drawn last and 2 pixels larger on each side so it
                    // overlaps the row's own panel.
                    if (selected) {
                        TipDialog.drawPanel(3, x - 2, y + offset - 3 - panelY, w + 4,
                                item_height + 6);
                    }
                }
            }
            // 恢复裁剪区域
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
            TipDialog.drawCenteredText(x - 3, y - 3, 10, w + 10, "", false);
            BattleScreen.drawIlluImage();
        }
    }

    public static void drawGb() {
        // Frame width 9 is the title bar height; the body panel starts below it and the inner
        // panel is inset 5 pixels and shortened by the bottom margin.
        int length = TipDialog.getFrameWidth(9);
        // Centred from the screen size and the current panelWidth and panelHeight, which initGb
        // set to the same values it used for dialogX and dialogY.
        TipDialog.drawCenteredFrame((screenWidth - panelWidth) / 2,
                (screenHeight - panelHeight) / 2, 9, panelWidth, 3076, false);
        TipDialog.drawPanel(4, (screenWidth - panelWidth) / 2,
                (screenHeight - panelHeight) / 2 + length, panelWidth, panelHeight
                        - length);
        TipDialog.drawPanel(5, dialogX + 5, dialogY + length + 5, panelWidth - 10, panelHeight
                - length - 15 - bottomMargin);
        ItemGroups.drawSelectedGroup("", true);
        int x = dialogX + 10;
        int y = dialogY + length + 5;
        int off = (panelHeight - length - 15 - bottomMargin - fontHeight * 2) / 3;
        String label = 
                TextLoader.getText(1775, "", (String[][]) null) + order + orderSuffix;
        // Text is placed relative to the input item's y so it stays aligned with the positions
        // initGb registered.
        int item_y = ItemGroups.getItemY("", "");
        TipDialog.drawTextAt("", x, item_y - (fontHeight
                - TipDialog.getFrameWidth(11)) / 2, 0,
                0x339999);

        // The amount is drawn only when non-empty, truncated to half the panel width; runGb blanks
        // it when the value is too large.
        if (!chargeNumGold.equals("")) {
            int item_x = ItemGroups.getItemX("", "");
            TipDialog.drawTruncatedText(chargeNumGold, item_x, item_y - (fontHeight
                    - TipDialog.getFrameWidth(11)) / 2, panelWidth
                    / 2,
                    0xF9FF37);
        }
    }

    /**
     * Linear search of the cache keys; returns the slot index for a mode or -1 when absent. After
     * resetChannelData every mode in channelMode is present.
     */
    public static int getResIdx(int channelMode) {
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == channelMode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search as getResIdx but returns the cached bytes. The result is null both when the mode
     * has no slot and when its icon has not been read yet.
     */
    public static byte[] gettChannelData(int channelMode) {
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == channelMode) {
                return channelData[i];
            }
        }
        return null;
    }

    /**
     * Entry point of the recharge flow. When PhoneBindPanel.hasItem(2) holds, the platform code
     * matches one of the listed prefixes and the session token is null or empty, the binding page
     * opens first; run() then calls init_unCheckBinding once tickBind reports 1.
     */
    public static void init() {

        boolean needBinding = false;
        // 功能组件开关 - 充值需要绑定手机
        if (PhoneBindPanel.hasItem(2)) {
            if(Platform2.getPlatformCode().startsWith("") ||
                Platform2.getPlatformCode().startsWith("gamebox") ||
                Platform2.getPlatformCode().startsWith("appstore")){
                String token = UserSession.getToken();
                if (token == null || token.equals(""))//未绑定手机平台
                {
                    needBinding = true;
                }
            }
        }

        if (needBinding)//如果未绑定手机
        {
            //直接跳转到绑定页面
            PhoneBindPanel.initBindLayout();
            //进入绑定页面
            status = STATUS_BINDING;
        } else {
            init_unCheckBinding();
        }

    }

    public static final byte STATUS_TIP = 12;


    /**
     * Opens either a check tip (STATUS_CHECK_ISRECHARGE, which makes run() return 0 once the tip
     * is closed) or the channel list, depending on the platform code prefix.
     */
    public static void init_unCheckBinding() {
        //检测手机平台
        String pf = Platform2.getPlatformCode();

        if (pf.startsWith("")) {
            status = STATUS_CHECK_ISRECHARGE;
            TipDialog.showTip(TextLoader
                    .getText(1761, "", (String[][]) null));
        } else {
            status = status_list;
            // The list is requested only when no channel data is held, i.e. the first time or
            // after destroy(). initChargeList runs at once, building zero rows while the request
            // is pending; the reply handler rebuilds the list with one row per channel.
            if (channelId == null) {
                isReqChargeList = true;
                reqRechargeList();
            }
            initChargeList();
        }
    }

    static int getTipState() {
        return 0;
    }

    static void setTipState(int state) {
    }

    static void initTip() {

    }

    static void drawTip() {

    }

    /**
     * Lays out the card-entry page for list row chargePassage, which becomes channelIdx; callers
     * pass the list cursor index, not a passage code. It sizes the scrolling header from icon and
     * description height, registers five items, and resets the typed fields and focus.
     */
    public static void initChargeInfo(int chargePassage) {
        int offX = 5, offY = 5;
        channelIdx = (short) chargePassage;
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.bottomY - 15 - bottomMargin;
        // 输入项目区显示
        String[] cmdtext = 
            {
                "", "", "", "",
                ""
            };
        // Input boxes start this far right of the labels, measured from the label text 1367.
        int firstItemWidth = ScriptGraphics.getTextWidth(TextLoader.getText(1367, "", (String[][]) null)
                + "");
        int inputWidth = panelWidth - 25 - firstItemWidth;// 输入宽度
        int datum = ScriptGraphics.getTextWidth(TextLoader.getText(1730, "", (String[][]) null)) + 10;
        // The icon may not be loaded yet, in which case its height is 0 or less and 48 is assumed
        // so the header still leaves room for it.
        int headH = ScriptGraphics.getImageHeight(channelRes[channelIdx]);
        if (headH <= 0) {
            headH = 48;
        }
        int descH = TipDialog.getTextHeight(channelDec[channelIdx], panelWidth - 15);
        int Pidx3001H = headH;
        // Header height is icon plus description plus 5. If that leaves less than 85 pixels for
        // the inputs, the header is shrunk and scrolls instead: panelHeight 300 with a 250-pixel
        // header gives 50, raised to 85, so the header becomes 215.
        info_Infopanle_H = (Pidx3001H + descH) + 5;
        int infoItemHeight = (panelHeight - info_Infopanle_H);
        if (infoItemHeight < 85)// 充值界面高度<85保证显示控件
        {
            infoItemHeight = 85;
            info_Infopanle_H = panelHeight - infoItemHeight;
        }
        PanelManager.removePanel("chargeInfo");
        PanelManager.addPanel("chargeInfo",
                new short[]{(short) (TipDialog.panelX + 10),
                    (short) (TipDialog.closeButtonY + 10),
                    (short) (panelWidth - 15),
                    (short) (info_Infopanle_H)});
        // The scroll range is the full content height (icon + description + 10), so the panel
        // scrolls only when the header was shrunk below it.
        PanelManager.setRange("chargeInfo",
                panelWidth - 15, Pidx3001H
                + descH + 10);
        // After removing 75 pixels the rest is split into four gaps: 125 left over gives (50 - 10)
        // / 4 = 10 pixels per gap.
        infoItemHeight = infoItemHeight - 75;
        int off = (infoItemHeight - 10) / 4;
        int y = TipDialog.getFrameWidth(11);
        ItemGroups.removeGroup("chargeInfo", true);
        // Five commands are registered in this order, three text inputs then two buttons, and
        // positioned in the same order. runChargeInfo relies on it: selected index 0, 1, 2 open
        // value, account and password input, 3 submits and 4 goes back.
        CommandBuffer.addCommandWithText(cmdtext[0], 24, -1, -1, "",
                inputWidth);
        CommandBuffer.addCommandWithText(cmdtext[1], 24, -1, -1, "",
                inputWidth);
        CommandBuffer.addCommandWithText(cmdtext[2], 24, -1, -1, "",
                inputWidth);
        CommandBuffer.addCommandWithText(cmdtext[3], 8,
                0xC04,
                0xC04, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmdtext[4], 8,
                0x9F3,
                0x9F3, "", buttonWidth);
        // Items are positioned only when addGroup returns 0; otherwise the group keeps the
        // positions it already has.
        if (ItemGroups.addGroup("chargeInfo") == 0) {
            offX = TipDialog.panelX + offX + 10;
            // The first input row starts below the header plus one gap, and each later row is 25 +
            // off lower, matching the row spacing drawChargeInfo uses.
            offY += TipDialog.closeButtonY + info_Infopanle_H + 5 + off;
            ItemGroups.addPositionedItem("chargeInfo",
                    cmdtext[0], offX + firstItemWidth, offY + (25 - y)
                    / 2);
            offY += off + 25;
            ItemGroups.addPositionedItem("chargeInfo",
                    cmdtext[1], offX + firstItemWidth, offY + (25 - y)
                    / 2);
            offY += off + 25;
            ItemGroups.addPositionedItem("chargeInfo",
                    cmdtext[2], offX + firstItemWidth, offY + (25 - y)
                    / 2);
            // Both buttons sit on one line near the bottom of the box, left-aligned and
            // right-aligned, kept clear of the margin twice.
            y = TipDialog.boxHeight + TipDialog.boxY - 10;
            y = y - 2 * bottomMargin;
            ItemGroups.addPositionedItem("chargeInfo",
                    cmdtext[3],
                    TipDialog.panelX + 5, y + 5 + bottomMargin);
            ItemGroups.addPositionedItem("chargeInfo",
                    cmdtext[4],
                    TipDialog.panelX + TipDialog.panelWidth - 5
                    - buttonWidth, y + 5 + bottomMargin);
        }
        // The typed fields are cleared so a new channel starts blank, and focus goes to the items
        // so the first input is ready.
        chargeValue = "";
        chargeAccount = "";
        chargePassword = "";
        chargeValueInt = 0;
        chargeInfo_mainidx = 1;
    }

    /**
     * Rebuilds the list screen: one button, then a list with one row per entry of channelId. Row
     * height is twice the font height but at least 50, e.g. fontHeight 20 gives 50 and fontHeight
     * 30 gives 60.
     */
    public static void initChargeList() {
        String[] cmdtext = 
            {
                ""
            };
        // 指令
        panelWidth = TipDialog.panelWidth - 15;
        panelHeight = TipDialog.bottomY - 15 - bottomMargin - fontHeight;
        // The old group is removed first so repeated calls, after the list reply or after
        // returning from a sub-page, do not stack duplicate buttons.
        ItemGroups.removeGroup("rechargelist", true);
        CommandBuffer.addCommandWithText(cmdtext[0], 8,
                0x9F3,
                0x9F3, "", buttonWidth);
        // 查询这些指令是否已经分组
        if (ItemGroups.addGroup("rechargelist") == 0) {
            ItemGroups.addPositionedItem("rechargelist",
                    cmdtext[0],
                    TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth,
                    TipDialog.boxY + TipDialog.boxHeight - 5 - bottomMargin);
        }
        // 初始化充值列表界面参数
        ListManager.removeList("rechargelist");
        int list_ih = fontHeight * 2;
        if (list_ih < 50) {
            list_ih = 50;
        }
        // The list starts one text line below the header image, leaving room for the title drawn
        // there.
        if (ListManager.addList("rechargelist",
                new short[]{(short) (TipDialog.panelX + 5),
                    (short) (TipDialog.closeButtonY + 5 + fontHeight),
                    (short) panelWidth,
                    (short) panelHeight}) == 0) {
            // With channelId still null, because the list request is pending, no rows are added
            // and drawChargeList shows its message.
            if (channelId != null) {
                for (int i = 0; i < channelId.length; i++) {
                    ListManager.appendItem("rechargelist", list_ih);
                }
            }
        }
        // Focus returns to the rows each time the list is rebuilt.
        chargelist_mainidx = 0;
    }

    public static void initGB_MSDK() {
        // Skips the order request and opens the amount dialog directly; run() still returns 0 from
        // that dialog while order is null.
        TipDialog.setTipVisible(false);
        status = status_GB;
        initGb();
    }

    /**
     * Builds the centred amount dialog: four fifths of the panel width and half of bottomY tall.
     * Example: TipDialog.panelWidth 400 gives 320, and a 480-wide screen puts dialogX at 80. Items
     * are one input then two buttons, which runGb maps to 0 edit, 1 confirm and 2 cancel.
     */
    public static void initGb() {
        String[] cmdGblist = 
            {
                "", "", ""
            };
        int length = TipDialog.getFrameWidth(9);
        panelWidth = TipDialog.panelWidth * 4 / 5;
        panelHeight = TipDialog.bottomY / 2;
        dialogX = (short) ((screenWidth - panelWidth) / 2);
        dialogY = (short) ((screenHeight - panelHeight) / 2);

        int off = (panelHeight - length - 15 - bottomMargin - fontHeight * 2) / 3;
        // The input box is half the dialog width but is narrowed so it still fits beside its
        // label: w = min(panelWidth / 2, panelWidth - 20 - label width).
        int w = panelWidth / 2;
        if (panelWidth - 20 - ScriptGraphics.getTextWidth("") < w) {
            w = panelWidth - 20 - ScriptGraphics.getTextWidth("");
        }

        ItemGroups.removeGroup("", true);
        CommandBuffer.addCommandWithText(cmdGblist[0], 11, -1, -1, "",
                w);
        CommandBuffer.addCommandWithText(cmdGblist[1], 8,
                0xA0A,
                0xA0A, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmdGblist[2], 8,
                0x9F3,
                0x9F3, "", buttonWidth);
        // Items are positioned only when addGroup returns 0, the same pattern as the other layouts
        // here.
        if (ItemGroups.addGroup("") == 0) {
            ItemGroups.addPositionedItem("",
                    cmdGblist[0],
                    dialogX + 10 + ScriptGraphics
                    .getTextWidth(""),
                    dialogY + length + 5 + off);
            ItemGroups.addPositionedItem("",
                    cmdGblist[1], dialogX + 5, dialogY
                    + panelHeight - 5 - bottomMargin);
            ItemGroups.addPositionedItem("",
                    cmdGblist[2],
                    dialogX + panelWidth - 5 - buttonWidth,
                    dialogY + panelHeight - 5 - bottomMargin);
        }
    }

    /**
     * Shows a two-button panel; in status_goldtip, run() restarts the flow through init() when the
     * confirm label is chosen and leaves the screen for any other button.
     */
    public static void initGoldTip(String info) {
        TipDialog.showTipPanelB(info, new String[]{TipDialog.confirmLabel, TipDialog.cancelLabel},
                new short[]{2557, 2547}, new String[]{"",
                    ""}, 0);
        status = status_goldtip;
    }

    public static void productOrder() {
        // Both a valid amount and an order serial are required before anything is sent; each
        // missing one shows its own tip and stops here.
        if (chargeNumGold.equals("") || !ScriptUtil.isNumeric(chargeNumGold)) {
            TipDialog.showTip(TextLoader
                    .getText(1737, "", (String[][]) null));
            return;
        }
        if (order == null || order.equals("")) {
            TipDialog.showTip(TextLoader
                    .getText(1754, "", (String[][]) null));
            return;
        }
        // Dispatches on the chosen row's passage code. Only 9600, 9602, 2201-2205, 8101, 8102,
        // 8020 and 6500 start work here; for every other code nothing is sent and run() moves on
        // as it does after any submit.
        if (channelPassage != null) {
            if (channelPassage[ChargeList_Sel] == 9600) {
                // The typed amount text is handed to the rate helper before submitting the fee.
                ChargeRate.setRate(chargeNumGold);
                ChargeRate.submitFee();
            } else if (channelPassage[ChargeList_Sel] == 9602) {
                RubyPayment.startPayment(order, chargeNumGold);
            } else if (channelPassage[ChargeList_Sel] == 1000
                    || channelPassage[ChargeList_Sel] == 1001) {

            } else if (channelPassage[ChargeList_Sel] == 1002
                    || channelPassage[ChargeList_Sel] == 1003) {
            } else if (channelPassage[ChargeList_Sel] == 1004) {
            } else if (channelPassage[ChargeList_Sel] == 1300) {
            } else if (channelPassage[ChargeList_Sel] == 321) {
            } else if (channelPassage[ChargeList_Sel] == 6600) {
            } else if (channelPassage[ChargeList_Sel] == 1301) {
            } else if (channelPassage[ChargeList_Sel] == 9700) {
            } else if (channelPassage[ChargeList_Sel] == 1900
                    || channelPassage[ChargeList_Sel] == 1901
                    || channelPassage[ChargeList_Sel] == 1902) {
            } else if (channelPassage[ChargeList_Sel] == 2000) {
            } else if (channelPassage[ChargeList_Sel] == 5700) {
            } else if (channelPassage[ChargeList_Sel] == 6000
                    || channelPassage[ChargeList_Sel] == 700
                    || channelPassage[ChargeList_Sel] == 800
                    || channelPassage[ChargeList_Sel] == 801
                    || channelPassage[ChargeList_Sel] == 1500) {
            } else if (channelPassage[ChargeList_Sel] == 3000) {
            } else if (channelPassage[ChargeList_Sel] == 3101
                    || channelPassage[ChargeList_Sel] == 3102
                    || channelPassage[ChargeList_Sel] == 3103
                    || channelPassage[ChargeList_Sel] == 3104
                    || channelPassage[ChargeList_Sel] == 3105
                    || channelPassage[ChargeList_Sel] == 3106) {
            } else if (channelPassage[ChargeList_Sel] == 1600) {
            } else if (channelPassage[ChargeList_Sel] == 1700) {
            } else if (channelPassage[ChargeList_Sel] == 1501
                    || channelPassage[ChargeList_Sel] == 1502
                    || channelPassage[ChargeList_Sel] == 1503) {

            } else if (channelPassage[ChargeList_Sel] == 2201
                    || channelPassage[ChargeList_Sel] == 2202
                    || channelPassage[ChargeList_Sel] == 2203
                    || channelPassage[ChargeList_Sel] == 2204
                    || channelPassage[ChargeList_Sel] == 2205) {
                ChargeChannel.submitOrder();
            } else if (channelPassage[ChargeList_Sel] == 2400
                    || channelPassage[ChargeList_Sel] == 4300) {
            } else if (channelPassage[ChargeList_Sel] == 8101) {
                WechatCharge.requestCharge();
            } else if (channelPassage[ChargeList_Sel] == 8102) {
                ChargeUrlRequester.requestChargeUrl(order, chargeNumGold);
            } else if (channelPassage[ChargeList_Sel] == 8020) {
                WechatPay.requestOrder();
            } else if (channelPassage[ChargeList_Sel] == 6500) {
                // The amount text is handed to RechargeOrder.setServerId before the order is sent.
                RechargeOrder.setServerId(chargeNumGold);
                RechargeOrder.sendOrder();
            } else if (channelPassage[ChargeList_Sel] == 5100
                    || channelPassage[ChargeList_Sel] == 5103
                    || channelPassage[ChargeList_Sel] == 5104) {
            }
        }
    }

    /**
     * Queues request type 12 to the charge-order endpoint. Only account and password are
     * URL-encoded; the type id, amount and area key are appended raw, and the target list is fixed
     * at 1 and 91.
     */
    public static void reqCharge(String typeId, int amount, String account,
            String password) {
        Account.enqueue(12, "asset/charge/order.action?session=" + Account.getFirstData() + "&"
                + "typeId=" + typeId + "&amount=" + amount + "&account="
                + encodeParam(account) + "&password=" + encodeParam(password) + "&areaKey="
                + LoginScreen.areaKey + "&target=" + 1 + "," + 91);

    }

    /**
     * String.valueOf turns a null into the text "null", so encoding never receives null. Java
     * guarantees UTF-8 support, so the catch only keeps the method compiling and returns the text
     * unencoded.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static void reqChargeResult(String result) {
        // Reply format is "code`message" and split[1] must exist. A negative code such as "-3`No
        // card" shows the message alone; otherwise the success text and label 1775 are shown
        // followed by split[1].
        String[] split = TextWrapper.splitText(result, "`");
        if (split[0].startsWith("-")
                && ScriptUtil.parseIntSafe(split[0]) < 0) {
            TipDialog.showTip(split[1]);
        } else {
            TipDialog.showTip(TextLoader
                    .getText(1736, "", (String[][]) null)
                    + ""
                    + TextLoader
                    .getText(1775, "", (String[][]) null)
                    + split[1]);
        }
    }

    /**
     * Gate for the amount dialog: while it is false, run() returns 0 from status_GB.
     */
    public static boolean commodityResult = true;

    public static void reqInitCommodityResult(int result) {

        // 0 hides the tip and lets the amount dialog run; -1 and 1 block it with different tips;
        // any other value changes nothing.
        if (result == 0) {
            TipDialog.setTipVisible(false);
            commodityResult = true;
        } else if (result == -1) {
            commodityResult = false;
            TipDialog.showTip(TextLoader
                    .getText(1759, "", (String[][]) null));
        } else if (result == 1) {
            commodityResult = false;
            TipDialog.showTip(TextLoader
                    .getText(1732, "", (String[][]) null));
        }

    }

    /**
     * 查询充值列表
     */
    public static void reqRechargeList() {
        // Queues request type 11 for the channel list, with a fixed set of target codes.
        Account.enqueue(11, "asset/type/list.action?session=" + Account.getFirstData()
                + "&target=" + "1,2,3,5,6,7,21,91");
    }

    public static void reqRechargeListResult(String result) {
        // The waiting flag is cleared first, so the message view goes away even when the reply is
        // an error.
        isReqChargeList = false;
        String[] split = TextWrapper.splitText(result, "`");
        // An error reply has the form "-code`message" and its message is shown as a tip.
        if (split[0].startsWith("-")
                && ScriptUtil.parseIntSafe(split[0]) < 0) {
            TipDialog.showTip(split[1]);
        } else {
            // A good reply is one line per channel plus a final line "address`route". Each channel
            // line is "id`mode`name`passage", then either "res" or "desc`res". Example: three
            // lines give two channels. With exactly five fields the description is empty; with
            // fewer than five, description and resource stay null and the row draws the fallback
            // icon.
            String[] temp = TextWrapper.splitTextFiltered(result, "\n", false);
            int count = temp.length;
            if (count > 0 && !temp[0].equals("")) {
                if (!"".equals(LoginScreen.resChannel))
                {
                    ScriptResourceApi.addResChannel(GameConfig.getUserName(),
                            LoginScreen.resChannel, 5120);
                }
                // Arrays are replaced rather than refilled, so rows from a previous list never
                // survive; the final line is excluded by sizing them count - 1.
                channelId = new String[count - 1];
                channelMode = new int[count - 1];
                channelName = new String[count - 1];
                channelDec = new String[count - 1];
                channelRes = new String[count - 1];
                channelPassage = new int[count - 1];
                String[] temp2;
                for (int i = 0; i < count - 1; i++) {
                    temp2 = TextWrapper.splitTextFiltered(temp[i], "`", false);
                    channelId[i] = temp2[0];
                    channelMode[i] = ScriptUtil.parseIntSafe(temp2[1]);
                    channelName[i] = temp2[2];
                    channelPassage[i] = ScriptUtil.parseIntSafe(temp2[3]);
                    if (temp2.length == 5) {
                        channelDec[i] = "";
                        channelRes[i] = temp2[4];
                    } else if (temp2.length > 5) {
                        channelDec[i] = temp2[4];
                        channelRes[i] = temp2[5];
                    }
                }

                // The last line supplies the icon address and route used by readData, so it must
                // contain both fields.
                String[] split2 = TextWrapper.splitText(temp[count - 1], "`");
                channelResAdress = split2[0];
                channelResRoute = split2[1];
                // The icon cache is extended for the new modes before the list is rebuilt, so
                // drawing the first frame finds a slot for every row.
                Recharge.resetChannelData();
                initChargeList();
            } else {
                // A reply with no usable first line is printed for debugging and the empty-list
                // tip is shown.
                ScriptUtil.print(result);
                TipDialog.showTip(TextLoader
                        .getText(1761, "", (String[][]) null));
            }
        }
    }

    /**
     * Set from outside; -1 suppresses every tip reqRubyUrlResult would show, and a malformed reply
     * resets it to 0.
     */
    private static int reqRubyType;

    public static void setReqRubyType(int type) {
        reqRubyType = type;
    }

    /**
     * Queues request type 13 for an order serial. Once the channel list exists the chosen row's
     * type id is added. order is nulled and a waiting tip shown, so the amount dialog cannot act
     * on a stale serial.
     */
    public static void reqRechargeOrder() {
        String cmd = "asset/charge/order-serial.action?session=" + Account.getFirstData() + "&areaKey="
                + LoginScreen.areaKey;
        if (channelPassage != null) {
            cmd = "asset/charge/order-serial.action?session=" + Account.getFirstData() + "&typeId="
                    + channelId[ChargeList_Sel] + "&areaKey=" + LoginScreen.areaKey;
        }
        Account.enqueue(13, cmd);
        order = null;
        TipDialog.showTipAndActivate(TextLoader
                .getText(1746, "", (String[][]) null));
    }

    /**
     * Same request but with a serial supplied by a channel helper (session key, saved value,
     * generated id); reqRechargeOrderResult handles both replies.
     */
    public static void reqRechargeOrder(String serial) {
        String cmd = "asset/charge/order-serial.action?session=" + Account.getFirstData() + "&serial=" + serial
                + "&areaKey=" + LoginScreen.areaKey;
        if (channelPassage != null) {
            cmd = "asset/charge/order-serial.action?session=" + Account.getFirstData() + "&typeId="
                    + channelId[ChargeList_Sel] + "&serial=" + serial + "&areaKey=" + LoginScreen.areaKey;
        }

        Account.enqueue(13, cmd);
        order = null;
        TipDialog.showTipAndActivate(TextLoader
                .getText(1746, "", (String[][]) null));
    }

    public static void reqRechargeOrderResult(String result) {
        // A reply of "-1" means no serial: a tip is shown and order stays null, so drawGb and
        // run() treat the amount dialog as unusable.
        if (result.equals("-1")) {
            TipDialog.showTip(TextLoader
                    .getText(1754, "", (String[][]) null));
            order = null;// 拿不到或出错，将order根据情况设为null
        } else {
            TipDialog.setTipVisible(false);
            order = result;
            // Routes by the chosen row's passage. Most codes, unknown ones included, open the
            // amount dialog via initGb. 2202-2204 open the card page that runChargeList laid out
            // before requesting. Codes whose helpers need the serial hand it over, and some
            // passages do nothing here.
            if (channelPassage != null) {
                if (channelPassage[ChargeList_Sel] == 9900)// 支付宝一步式
                {
                    TipDialog.setTipVisible(false);
                    if (zhifubao == 1) {
                        ChargePage.layoutChannel(ChargeList_Sel);
                        // 1 is status_info; the page was just laid out with ChargePage for this
                        // row.
                        status = 1;
                    }
                } else if (channelPassage[ChargeList_Sel] == 2713
                        || channelPassage[ChargeList_Sel] == 2714
                        || channelPassage[ChargeList_Sel] == 2715) {
                    TipDialog.setTipVisible(false);
                    // The input page is shown only in view mode 1, which runChargeList or
                    // reqRubyUrlResult set when the order was requested.
                    if (ChargeInputPage.viewMode == 1) {
                        ChargeInputPage.layoutChannel(ChargeList_Sel);
                        status = 1;
                    }
                } else if (channelPassage[ChargeList_Sel] == 6400) {

                    TipDialog.setTipVisible(false);
                    if (ChargeInputPage.viewMode == 1) {
                        ChargeInputPage.layoutChannel(ChargeList_Sel);
                        status = 1;
                    }
                } else if (channelPassage[ChargeList_Sel] == 3000
                        || channelPassage[ChargeList_Sel] == 2901
                        || channelPassage[ChargeList_Sel] == 2902
                        || channelPassage[ChargeList_Sel] == 2903
                        || channelPassage[ChargeList_Sel] == 2904
                        || channelPassage[ChargeList_Sel] == 2905
                        || channelPassage[ChargeList_Sel] == 2911
                        || channelPassage[ChargeList_Sel] == 2912
                        || channelPassage[ChargeList_Sel] == 2910) {
                } else if (channelPassage[ChargeList_Sel] == 1101
                        || channelPassage[ChargeList_Sel] == 2801) {
                    // Both paths finish the flow at once and return to the list: one calls
                    // PassportLogin.validatePay, the other reports success with the new serial.
                    if (Platform2.getPlatformCode().equals("")
                            || Platform2.getPlatformCode().equals("")) {
                        PassportLogin.validatePay();
                        status = status_list;
                    } else {
                        ChargeRubySession.reportSucc(order);
                        status = status_list;
                    }
                } else if (channelPassage[ChargeList_Sel] == 321
                        || channelPassage[ChargeList_Sel] == 1301
                        || channelPassage[ChargeList_Sel] == 9700
                        || channelPassage[ChargeList_Sel] == 2000) {
                } else if (channelPassage[ChargeList_Sel] == 8020
                        || channelPassage[ChargeList_Sel] == 8101
                        || channelPassage[ChargeList_Sel] == 8102) {
                    TipDialog.setTipVisible(false);
                    status = status_GB;
                    initGb();
                } else if (channelPassage[ChargeList_Sel] == 5700
                        || channelPassage[ChargeList_Sel] == 6000
                        || channelPassage[ChargeList_Sel] == 700
                        || channelPassage[ChargeList_Sel] == 500
                        || channelPassage[ChargeList_Sel] == 800
                        || channelPassage[ChargeList_Sel] == 801
                        || channelPassage[ChargeList_Sel] == 1500) {
                } else if (channelPassage[ChargeList_Sel] == 2201
                        || channelPassage[ChargeList_Sel] == 2205) {
                    TipDialog.setTipVisible(false);
                    status = status_GB;
                    initGb();
                } else if (channelPassage[ChargeList_Sel] == 2500
                        || channelPassage[ChargeList_Sel] == 4000 || channelPassage[ChargeList_Sel] == 4300) {
                } else if (channelPassage[ChargeList_Sel] == 2202
                        || channelPassage[ChargeList_Sel] == 2203
                        || channelPassage[ChargeList_Sel] == 2204)//支付通
                {
                    status = status_info;
                    TipDialog.setTipVisible(false);
                } else if (channelPassage[ChargeList_Sel] == 2400
                        || channelPassage[ChargeList_Sel] == 3501
                        || channelPassage[ChargeList_Sel] == 3502
                        || channelPassage[ChargeList_Sel] == 3503
                        || channelPassage[ChargeList_Sel] == 3504
                        || channelPassage[ChargeList_Sel] == 3505
                        || channelPassage[ChargeList_Sel] == 3506
                        || channelPassage[ChargeList_Sel] == 3601
                        || channelPassage[ChargeList_Sel] == 3602
                        || channelPassage[ChargeList_Sel] == 3603
                        || channelPassage[ChargeList_Sel] == 3604
                        || channelPassage[ChargeList_Sel] == 3605
                        || channelPassage[ChargeList_Sel] == 3606
                        || channelPassage[ChargeList_Sel] == 3101
                        || channelPassage[ChargeList_Sel] == 3102
                        || channelPassage[ChargeList_Sel] == 3103
                        || channelPassage[ChargeList_Sel] == 3104
                        || channelPassage[ChargeList_Sel] == 3105
                        || channelPassage[ChargeList_Sel] == 3106
                        || channelPassage[ChargeList_Sel] == 4901
                        || channelPassage[ChargeList_Sel] == 4902
                        || channelPassage[ChargeList_Sel] == 4903
                        || channelPassage[ChargeList_Sel] == 4904
                        || channelPassage[ChargeList_Sel] == 4905
                        || channelPassage[ChargeList_Sel] == 5400
                        || channelPassage[ChargeList_Sel] == 1900
                        || channelPassage[ChargeList_Sel] == 1901
                        || channelPassage[ChargeList_Sel] == 1902
                        || channelPassage[ChargeList_Sel] == 1600
                        || channelPassage[ChargeList_Sel] == 1700
                        || channelPassage[ChargeList_Sel] == 1501
                        || channelPassage[ChargeList_Sel] == 1502
                        || channelPassage[ChargeList_Sel] == 1503) {
                } else if (channelPassage[ChargeList_Sel] == 2301
                        || channelPassage[ChargeList_Sel] == 2302
                        || channelPassage[ChargeList_Sel] == 2303
                        || channelPassage[ChargeList_Sel] == 2304
                        || channelPassage[ChargeList_Sel] == 2305
                        || channelPassage[ChargeList_Sel] == 2306
                        || channelPassage[ChargeList_Sel] == 2307) {
                    TipDialog.setTipVisible(false);
                    // ChargeSession.status was set from the passage (2301 gives 0 up to 2307
                    // giving 6) when the row was chosen; the row's description goes along as the
                    // second argument.
                    ChargeSession.sendChannelOrder(ChargeSession.status, channelDec[ChargeList_Sel], order);
                } else if (channelPassage[ChargeList_Sel] == 5501
                        || channelPassage[ChargeList_Sel] == 5502
                        || channelPassage[ChargeList_Sel] == 5503
                        || channelPassage[ChargeList_Sel] == 5504
                        || channelPassage[ChargeList_Sel] == 5505
                        || channelPassage[ChargeList_Sel] == 5506
                        || channelPassage[ChargeList_Sel] == 5507) {
                    TipDialog.setTipVisible(false);
                    // Same pattern for 5501-5507 with SaveTimer.recordFlag, chosen from the
                    // passage at selection time.
                    SaveTimer.saveServerValue(SaveTimer.recordFlag,
                            channelDec[ChargeList_Sel], order);
                } else if (channelPassage[ChargeList_Sel] == 6201
                        || channelPassage[ChargeList_Sel] == 6202
                        || channelPassage[ChargeList_Sel] == 6203
                        || channelPassage[ChargeList_Sel] == 6204
                        || channelPassage[ChargeList_Sel] == 6205
                        || channelPassage[ChargeList_Sel] == 6206
                        || channelPassage[ChargeList_Sel] == 6207) {
                    TipDialog.setTipVisible(false);

                    // Same pattern for 6201-6207 with ChannelSaveStore.payFlag.
                    ChannelSaveStore.requestPay(ChannelSaveStore.payFlag, channelDec[ChargeList_Sel], order);
                } else if (channelPassage[ChargeList_Sel] == 9600) {
                    TipDialog.setTipVisible(false);
                    status = status_GB;
                    initGb();
                } else if (channelPassage[ChargeList_Sel] == 9602) {
                    TipDialog.setTipVisible(false);
                    status = status_GB;
                    initGb();
                } else if (channelPassage[ChargeList_Sel] == 6500) {
                    TipDialog.setTipVisible(false);
                    status = status_GB;
                    initGb();
                } else if (channelPassage[ChargeList_Sel] == TokenChannel.getMaxRetry()
                        || channelPassage[ChargeList_Sel] == 5103
                        || channelPassage[ChargeList_Sel] == 5104) {
                } else if (channelPassage[ChargeList_Sel] == 3401) {
                    // Requests the in-game login with the new serial; status is left unchanged, so
                    // the current screen stays while the helper works.
                    TipDialog.showTipAndActivate("请求授权中，请稍后...");
                    MyCardChannel.requestIngameLogin(order);
                } else if (channelPassage[ChargeList_Sel] == 3402) {
                    TipDialog.showTipAndActivate("请求充值中，请稍后...");
                    // Bills the card entry at ChargeState.selectedIndex of MyCardChannel's
                    // selected arrays with the serial, then switches to the second-level list.
                    MyCardChannel.requestBilling(
                            MyCardChannel.selectedNames[ChargeState.selectedIndex],
                            order,
                            ScriptUtil.parseIntSafe(MyCardChannel.selectedServiceIds[ChargeState.selectedIndex]));
                    status = status_secondlist;
                } else if (channelPassage[ChargeList_Sel] == 3403) {
                    TipDialog.showTipAndActivate("请求充值中，请稍后...");
                    MyCardChannel.requestMemberAuth(order, ScriptUtil.parseIntSafe(MyCardChannel.selectedServiceIds[ChargeState.selectedIndex]));
                    status = status_list;
                } else if (channelPassage[ChargeList_Sel] == 3301
                        || channelPassage[ChargeList_Sel] == 3302
                        || channelPassage[ChargeList_Sel] == 3303
                        || channelPassage[ChargeList_Sel] == 3304
                        || channelPassage[ChargeList_Sel] == 3305
                        || channelPassage[ChargeList_Sel] == 3306
                        || channelPassage[ChargeList_Sel] == 3307) {

                } else {
                    TipDialog.setTipVisible(false);
                    // Any passage not matched above opens the amount dialog.
                    status = status_GB;
                    initGb();
                }
            } else {
                // Without a channel list there is no passage to route on, so the amount dialog
                // opens directly.
                TipDialog.setTipVisible(false);
                status = status_GB;
                initGb();
            }
        }
    }

    public static void reqSendOrder(int result) {
        // Only -1 is treated as failure and shown as tip 1756; every other value just hides the
        // tip.
        if (result == -1) {
            TipDialog.showTip(TextLoader
                    .getText(1756, "", (String[][]) null));
        } else {
            TipDialog.setTipVisible(false);
        }
    }

    public static String rubyUrl;

    public static void reqRubyUrl(String str) {

        // A request is sent only when no URL is held. "-1" marks one as in flight: a second
        // selection before the reply sees "-1" and sends nothing. reqRubyUrlResult resets it to ""
        // and stores the URL on success, so a failed fetch is retried on the next selection.
        if ((rubyUrl == null) || ("".equals(rubyUrl))) {
            rubyUrl = "-1";
            String url = "system/gateway/access-url.action?identity=" + str;
            Account.enqueue(17, url);
            // The full URL, base plus path, is printed for debugging.
            ScriptUtil.print(GameConfig.getBaseUrl() + url);
        }
    }

    public static void reqRubyUrlResult(String result) {
        // Cleared before parsing, so every outcome, including a malformed reply, allows a fresh
        // request later.
        rubyUrl = "";
        if (reqRubyType != -1) {
            TipDialog.setTipVisible(false);
        }
        String[] split = TextWrapper.splitText(result, "`");
        // The reply must be exactly "code`url"; any other field count is treated as a fetch
        // failure.
        if (split.length != 2) {
            if (reqRubyType != -1) {
                TipDialog.showTip("正在获取充值地址异常，请稍后重试！");
            }
            reqRubyType = 0;
        } else if (split[0].startsWith("-")
                && ScriptUtil.parseIntSafe(split[0]) < 0) {
            if (reqRubyType != -1) {
                TipDialog.showTip(split[1]);
            }
        } else {
            // The URL is stored, then handed to the helper for the chosen passage, usually
            // followed by an order request, so the order reply finds the helper ready. For 5700
            // and 2000 the URL is only stored.
            rubyUrl = split[1];
            if (channelPassage[ChargeList_Sel] == 6400) {
                reqRechargeOrder();
                // View mode 1 is set after the request so reqRechargeOrderResult lays out the
                // input page when the serial arrives.
                ChargeInputPage.viewMode = 1;
            } else if (channelPassage[ChargeList_Sel] == 1101) {
                reqRechargeOrder();
            } else if (channelPassage[ChargeList_Sel] == 9602) {
                RubyPayment.setUrl(rubyUrl);
                reqRechargeOrder();
            } else if (channelPassage[ChargeList_Sel] == 5700 || channelPassage[ChargeList_Sel] == 2000) {
            } else if (channelPassage[ChargeList_Sel] == 5103
                    || channelPassage[ChargeList_Sel] == TokenChannel.getMaxRetry()
                    || channelPassage[ChargeList_Sel] == 5104) {
                OpenIdRecharge.setRechargeUrl(rubyUrl);
                reqRechargeOrder();
            } else if (channelPassage[ChargeList_Sel] == 2400) {
                WebChargeChannel.setUrl(rubyUrl);
                reqRechargeOrder();
            } else if (channelPassage[ChargeList_Sel] == 321) {
                ChannelPurchase.setChannelName(rubyUrl);
                reqRechargeOrder();
            } else if (channelPassage[ChargeList_Sel] == 2910
                    || channelPassage[ChargeList_Sel] == 2911
                    || channelPassage[ChargeList_Sel] == 2912) {
                ChargePanel.setChargeUrl(rubyUrl);
                // These passages send a serial generated from the helper's account instead of a
                // plain order request.
                reqRechargeOrder(ChargePanel.generateOrderId(ChargePanel.chargeAccount));
            } else if (channelPassage[ChargeList_Sel] == 1700) {
                NetworkSetupChannel.setUrl(rubyUrl);
                reqRechargeOrder();
            } else if (channelPassage[ChargeList_Sel] == 8102) {
                ChargeUrlRequester.setBaseUrl(rubyUrl);
                reqRechargeOrder();
            }
        }
    }

    private static final byte STATUS_BINDING = 13;

    public static int run() {
        // Returns 0 to leave the recharge screen and -1 to stay. A visible tip consumes the
        // frame's input first, and any button pressed on it hides it.
        int ret = 0;
        int index = -1;
        if (TipDialog.isVisible()) {
            index = TipDialog.processTip();
            if (index >= 0) {
                TipDialog.setTipVisible(false);
            }
        } else {
            // Reached only after the check tip from init_unCheckBinding is closed, so closing it
            // leaves the screen.
            if (status == STATUS_CHECK_ISRECHARGE) {
                return 0;
            } else if (status == status_list) {
                // The input page's polling call runs every frame while the list is shown, so a
                // pending result can arrive while the player is on the list.
                ChargeInputPage.queryYeepay();
                // runChargeList returns 0 only when the player exits; the UI is released before
                // leaving.
                if ((ret = runChargeList()) == 0) {
                    destroy();
                    return 0;
                }
            } else if (status == status_info) {
                // Input handling mirrors the painters chosen in draw() for the same passage codes.
                if (channelPassage[ChargeList_Sel] == 9900)// 支付宝一步式
                {
                    ret = ChargePage.processInput();
                } else if (channelPassage[ChargeList_Sel] == 2713
                        || channelPassage[ChargeList_Sel] == 2714
                        || channelPassage[ChargeList_Sel] == 2715) {
                    ret = ChargeInputPage.checkInputs();
                } else if (channelPassage[ChargeList_Sel] == 6400) {
                    ret = ChargeInputPage.checkInputs();
                } else if (channelPassage[ChargeList_Sel] == 2901
                        || channelPassage[ChargeList_Sel] == 2902
                        || channelPassage[ChargeList_Sel] == 2903
                        || channelPassage[ChargeList_Sel] == 2904) {
                    ret = 0;
                } else if (channelPassage[ChargeList_Sel] == 2905) {
                    ret = 0;
                } else if (channelPassage[ChargeList_Sel] == 2911
                        || channelPassage[ChargeList_Sel] == 2912) {
                    ret = 0;
                } else if (channelPassage[ChargeList_Sel] == 2910) {
                    ret = 0;
                } else if (channelPassage[ChargeList_Sel] == 3401) {
                    ret = ChargeState.updateChargeInfo();
                } else {
                    ret = runChargeInfo();
                }
                // Page handlers return 0 for back (the list is rebuilt), 2 for submit and -1 for
                // stay.
                if (ret == 0)// 返回充值主界面(0)
                {
                    status = status_list;
                    initChargeList();
                } else if (ret == 2)// 进入充值阶段
                {
                    if (channelPassage[ChargeList_Sel] == 9900) {
                        ChargePage.submitCharge();
                    } else if (channelPassage[ChargeList_Sel] == 2713
                            || channelPassage[ChargeList_Sel] == 2714
                            || channelPassage[ChargeList_Sel] == 2715) {
                        ChargeInputPage.submitCharge();
                    } else if (channelPassage[ChargeList_Sel] == 6400) {
                        ChargeInputPage.submitCharge();
                    } else if (channelPassage[ChargeList_Sel] == 2901
                            || channelPassage[ChargeList_Sel] == 2902
                            || channelPassage[ChargeList_Sel] == 2903
                            || channelPassage[ChargeList_Sel] == 2904
                            || channelPassage[ChargeList_Sel] == 2905
                            || channelPassage[ChargeList_Sel] == 2911
                            || channelPassage[ChargeList_Sel] == 2912
                            || channelPassage[ChargeList_Sel] == 2910) {
                    } else if (channelPassage[ChargeList_Sel] == 3401) {
                        ChargeState.submitCharge();
                    } else if (channelPassage[ChargeList_Sel] == 3403) {
                        ChargeState.submitCharge();
                    } else {
                        // Without chargeByValue the fields are checked in order: value empty,
                        // value not positive, account empty, password empty. The first failure
                        // shows its tip and the page stays open; only when all pass does the
                        // confirmation dialog open, listing value, account and password.
                        if (chargeByValue) {
                            status = status_chargesure;
                            TipDialog.showTipWithType(
                                    TextLoader.getText(1748, "", (String[][]) null),
                                    0);
                        } else
                            if (chargeValue.equals("")) {
                                // 充值值不能为空！
                                TipDialog.showTip(TextLoader
                                        .getText(1740, "", (String[][]) null));
                            } else if (chargeValueInt <= 0) {
                                // 充值值不能小于零！
                                TipDialog.showTip(TextLoader
                                        .getText(1738, "", (String[][]) null));
                            } else if (chargeAccount.equals("")) {
                                // 充值卡账户不能为空！
                                TipDialog.showTip(TextLoader
                                        .getText(1744, "", (String[][]) null));
                            } else if (chargePassword.equals("")) {
                                // 密码不能为空！！
                                TipDialog.showTip(TextLoader
                                        .getText(1743, "", (String[][]) null));
                            } else {
                                status = status_chargesure;
                                TipDialog.showTipWithType(
                                        TextLoader.getText(
                                                1727, "",
                                                new String[][]{
                                                    {"", chargeValue}
                                                }) + "\n" +
                                        TextLoader
                                        .getText(1773, "", (String[][]) null) +
                                        chargeAccount
                                        + "\n"
                                        + TextLoader
                                        .getText(1367, "", (String[][]) null)
                                        + ":" + chargePassword, 0);
                            }
                    }
                }
            } else if (status == status_secondlist) {
                if (channelPassage[ChargeList_Sel] == 3402
                        || channelPassage[ChargeList_Sel] == 3403) {
                    if (ChargeState.updateCardList() == 0) {
                        status = status_list;
                    }
                }
            } else if (status == status_chargesure) {
                // Confirmation dialog: 0 is the first button and 1 the second. On 1 the player
                // returns to a rebuilt list; any other result keeps the dialog.
                ret = TipDialog.processTip();
                if (ret == 0) {
                    if (channelPassage[ChargeList_Sel] == 9900) {
                        // With zhifubao 0 the card request is sent; otherwise the progress view is
                        // dismissed and the list shown again.
                        if (zhifubao == 0) {
                            // The amount is sent in hundredths unless chargeByValue is set: a
                            // typed 50 is sent as 5000.
                            int value = chargeValueInt * 100;
                            if (chargeByValue) {
                                value = chargeValueInt;
                            }
                            reqCharge(channelId[channelIdx],
                                    value, chargeAccount, chargePassword);
                            TipDialog.showTipAndActivate(TextLoader
                                    .getText(1762, "", (String[][]) null));
                            // Back on the card page with a waiting tip, so the reply can be shown
                            // there.
                            status = status_info;

                            ScriptSystem.clearLabels();
                        } else {
                            status = status_list;
                            ProgressHelper.dismiss();
                        }
                    } else if (channelPassage[ChargeList_Sel] == 2713
                            || channelPassage[ChargeList_Sel] == 2714
                            || channelPassage[ChargeList_Sel] == 2715) {
                        // Same branching on the input page's view mode: 0 sends the card request,
                        // other values submit through the helper and return to the list.
                        if (ChargeInputPage.viewMode == 0) {
                            int value = chargeValueInt * 100;
                            if (chargeByValue) {
                                value = chargeValueInt;
                            }
                            reqCharge(channelId[channelIdx],
                                    value, chargeAccount, chargePassword);
                            TipDialog.showTipAndActivate(TextLoader
                                    .getText(1762, "", (String[][]) null));
                            status = status_info;

                            ScriptSystem.clearLabels();
                        } else {
                            status = status_list;
                            YeepayOrder.submit();
                        }
                    } else if (channelPassage[ChargeList_Sel] == 6400) {
                        if (ChargeInputPage.viewMode == 0) {
                            int value = chargeValueInt * 100;
                            if (chargeByValue) {
                                value = chargeValueInt;
                            }
                            reqCharge(channelId[channelIdx],
                                    value, chargeAccount, chargePassword);
                            TipDialog.showTipAndActivate(TextLoader
                                    .getText(1762, "", (String[][]) null));
                            status = status_info;

                            ScriptSystem.clearLabels();
                        } else {
                            status = status_list;
                            ChargeInputPage.requestYeepay();
                        }
                    } else if (channelPassage[ChargeList_Sel] == 2901
                            || channelPassage[ChargeList_Sel] == 2902
                            || channelPassage[ChargeList_Sel] == 2903
                            || channelPassage[ChargeList_Sel] == 2904
                            || channelPassage[ChargeList_Sel] == 2905
                            || channelPassage[ChargeList_Sel] == 2911
                            || channelPassage[ChargeList_Sel] == 2912
                            || channelPassage[ChargeList_Sel] == 2910) {
                    } else if (channelPassage[ChargeList_Sel] == 2202
                            || channelPassage[ChargeList_Sel] == 2203
                            || channelPassage[ChargeList_Sel] == 2204) {
                        // The typed fields are copied into ChargeChannel before checkAndPay; a
                        // non-empty message from it is shown as a tip, and the list is shown
                        // either way.
                        ChargeChannel.channelCode = "" + channelPassage[ChargeList_Sel];
                        ChargeChannel.channelMerchant = chargeAccount;
                        ChargeChannel.channelSecret = chargePassword;
                        ChargeChannel.faceValue = chargeValueInt;
                        String msg = ChargeChannel.checkAndPay();
                        if (!"".equals(msg)) {
                            TipDialog.showTip(msg);
                        }
                        status = status_list;
                        ScriptSystem.clearLabels();
                    } else if (channelPassage[ChargeList_Sel] == 3401) {
                        TipDialog.showTipAndActivate("");
                        // Sends the in-game charge with the row id, typed account and password and
                        // the order serial.
                        MyCardChannel.requestIngameCharge(channelId[channelIdx], chargeAccount, chargePassword, order);
                        status = status_list;
                    } else {
                        // Default path: the same hundredths conversion and card request as above.
                        int value = chargeValueInt * 100;
                        if (chargeByValue) {
                            value = chargeValueInt;
                        }
                        reqCharge(channelId[channelIdx],
                                value, chargeAccount, chargePassword);
                        TipDialog.showTipAndActivate(TextLoader
                                .getText(1762, "", (String[][]) null));
                        status = status_info;
                        ScriptSystem.clearLabels();
                    }
                } else if (ret == 1) {
                    status = status_list;// 否，返回充值列表
                    initChargeList();
                }
            } else if (status == STATUS_APPSTORE) {

            } else if (status == STATUS_RENREN) {
                return runRenren();
            } else if (status == status_GB) {
                // The amount dialog runs only while commodityResult holds and a serial is present;
                // otherwise run() returns 0 and the screen closes.
                if (commodityResult) {
                    if (order == null) {
                        return 0;
                    }

                    ret = runGb();
                    if (ret == 0) {
                        // After cancel (0) or after productOrder (1), passages 8020 and 8101
                        // return to the list; every other passage leaves the screen. The length
                        // check keeps the index inside the array.
                        if (channelPassage != null
                                && channelPassage.length > ChargeList_Sel
                                && (channelPassage[ChargeList_Sel] == 8020 || channelPassage[ChargeList_Sel] == 8101)) {
                            status = status_list;
                        } else {
                            return 0;
                        }
                    } else if (ret == 1) {
                        productOrder();
                        if (channelPassage != null
                                && channelPassage.length > ChargeList_Sel
                                && (channelPassage[ChargeList_Sel] == 8020 || channelPassage[ChargeList_Sel] == 8101)) {
                            status = status_list;
                        } else {
                            return 0;
                        }
                    }
                } else {
                    return 0;
                }

            } else if (status == status_goldtip) {
                // Confirming the tip restarts the whole flow through init(); any other button
                // leaves the screen.
                index = TipDialog.processTip();
                if (index >= 0) {
                    String lable = TipDialog.getCommandName(index);
                    if (lable.equals(TipDialog.confirmLabel)) {
                        init();
                    } else {
                        return 0;
                    }
                }
            } else if (status == STATUS_BINDING) {
                // Binding page: 0 leaves, 1 continues to the list without checking binding again,
                // any other value stays on the binding page.
                int result = PhoneBindPanel.tickBind();
                if (result == 0) {
                    return 0;
                } else if (result == 1) {
                    init_unCheckBinding();
                }

            } else if (status == STATUS_TIP) {
                // First button: for the platform names checked, a URL ending with
                // Account.getFirstData() is opened; either way the list is shown again. The second
                // button only returns to the list.
                index = TipDialog.processTip();
                if (index == 0) {
                    if (Platform2.getPlatformName().equals("")) {
                        ScriptUtil.openUrl("" + Account.getFirstData());
                    } else if (Platform2.getPlatformName()
                            .equals("flash")) {
                        ScriptUtil.openUrl("" + Account.getFirstData());
                    }
                    status = status_list;
                } else if (index == 1) {
                    status = status_list;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Handles one frame on the list screen and returns 0 to exit, -1 otherwise. A press-delay
     * result of 2 is acted on like a confirm, so a delayed press started here completes on a later
     * frame.
     */
    public static int runChargeList() {
        boolean forSelect = false;
        boolean doConfirm = false;
        int dialogResult = TipDialog.getPressDelayState();
        if (dialogResult == 0) {
            // With focus on the buttons and the first button selected, state bit 1 gives focus
            // back to the rows.
            if (chargelist_mainidx == 1
                    && ItemGroups.getSelectedIndex("rechargelist") == 0
                    && ScriptSystem.hasState(1)) {
                chargelist_mainidx = 0;
                ScriptSystem.resetCounters();
            }
            // State bit 262144 moves focus to the buttons and starts a press delay; when the delay
            // later reports 2 with focus on the buttons, this method returns 0 and the screen
            // closes.
            if (ScriptSystem.hasState(262144)) {
                chargelist_mainidx = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                return -1;
            }
            // A label ending in "2" confirms the current focus; one ending in "1" moves focus to
            // the buttons.
            String btnLabel = ItemGroups.moveSelection("rechargelist", chargelist_mainidx == 1 ? 3 : 2);
            if (btnLabel.endsWith("2"))// 确定
            {
                doConfirm = true;
                ScriptSystem.resetCounters();
            } else if (btnLabel.endsWith("1"))// 取消
            {
                chargelist_mainidx = 1;
                ScriptSystem.resetCounters();
                return -1;
            }
            // An empty list cannot hold focus, so focus moves to the buttons.
            if (ListManager.getItemCount("rechargelist") <= 0
                    && chargelist_mainidx == 0) {
                chargelist_mainidx = 1;
            } else {
                int optionSelect = ListManager.updateInput("rechargelist", chargelist_mainidx == 0 ? 3 : 2);
                // Moving the cursor one past the last row moves focus to the buttons; results of
                // -100 or less keep focus on the rows; 10000 or more means a row was picked.
                if (optionSelect == ListManager.getItemCount("rechargelist") && chargelist_mainidx == 0) {
                    chargelist_mainidx = 1;
                    ScriptSystem.resetCounters();
                } else if (optionSelect <= -100) {
                    chargelist_mainidx = 0;
                } else if (optionSelect >= 10000) {
                    chargelist_mainidx = 0;
                    forSelect = true;
                }
            }
        }

        if (dialogResult == 2
                || doConfirm || forSelect) {
            if (chargelist_mainidx == 0) {
                int charge_sel = ListManager
                        .getCursor("rechargelist");
                TipDialog.setActive(false);
                // Stored before branching because every reply handler reads
                // channelPassage[ChargeList_Sel] later.
                ChargeList_Sel = charge_sel;
                if (channelPassage[charge_sel] == 9900)// 支付宝一步式
                {
                    ProgressHelper.init();
                    // ProgressHelper.init() decides whether the progress view is showing. If so,
                    // the order is requested at once and zhifubao is set to 1; otherwise it is set
                    // to 0 and nothing is requested here.
                    if (ProgressHelper.showing) {
                        TipDialog.showTipAndActivate(TextLoader
                                .getText(1746, "", (String[][]) null));
                        TipDialog.setActive(false);
                        reqRechargeOrder();
                        zhifubao = 1;
                    } else {
                        zhifubao = 0;
                    }
                } else if (channelPassage[charge_sel] == 1101) {
                    // Uses the held gateway URL when present, else fetches it, in which case
                    // reqRubyUrlResult requests the order. View mode 1 is set either way so the
                    // order reply lays out the input page.
                    if (rubyUrl == null || rubyUrl.equals("")) {
                        TipDialog.showTipAndActivate("");
                        reqRubyUrl("com.gbc.ruby.gamebox");
                    } else {
                        reqRechargeOrder();
                    }
                    ChargeInputPage.viewMode = 1;
                } else if (channelPassage[charge_sel] == 2713
                        || channelPassage[charge_sel] == 2714
                        || channelPassage[charge_sel] == 2801
                        || channelPassage[charge_sel] == 1200
                        || channelPassage[charge_sel] == 2715) {
                    reqRechargeOrder();
                    ChargeInputPage.viewMode = 1;
                } else if (channelPassage[charge_sel] == 9602) {
                    // RubyPayment's URL is set from rubyUrl in reqRubyUrlResult, so equality shows
                    // the held URL was fetched for this passage.
                    if (rubyUrl == null || rubyUrl.equals("") || !rubyUrl.equals(RubyPayment.getUrl())) {
                        rubyUrl = null; // a gateway kept for another channel: this channel asks for its own
                        TipDialog.showTipAndActivate("");
                        reqRubyUrl("" + Platform2.getPlatform());
                    } else {
                        reqRechargeOrder();
                    }
                } else if (channelPassage[charge_sel] == 321) {
                    // ChannelPurchase.channelName is likewise set from rubyUrl on a successful
                    // fetch, which is what this equality tests.
                    if (rubyUrl == null || rubyUrl.equals("") || !rubyUrl.equals(ChannelPurchase.channelName)) {
                        rubyUrl = null; // a gateway kept for another channel: this channel asks for its own
                        TipDialog.showTipAndActivate("");
                        reqRubyUrl("com.gbc.ruby.dangle");
                    } else {
                        reqRechargeOrder();
                    }
                } else if (channelPassage[charge_sel] == 6400) {
                    if (rubyUrl == null || rubyUrl.equals("")) {
                        TipDialog.showTipAndActivate("");
                        reqRubyUrl("" + Platform2.getPlatform());
                    } else {
                        reqRechargeOrder();
                        ChargeInputPage.viewMode = 1;
                    }
                } else if (channelPassage[ChargeList_Sel] == 3000
                        || channelPassage[ChargeList_Sel] == 2901
                        || channelPassage[ChargeList_Sel] == 2902
                        || channelPassage[ChargeList_Sel] == 2903
                        || channelPassage[ChargeList_Sel] == 2904
                        || channelPassage[ChargeList_Sel] == 2905
                        || channelPassage[ChargeList_Sel] == 2911
                        || channelPassage[ChargeList_Sel] == 2912
                        || channelPassage[ChargeList_Sel] == 2910) {
                } else if (channelPassage[ChargeList_Sel] == 9813) {
                    // Passage 9813 shows a tip whose text and type depend on the platform name,
                    // then switches to STATUS_TIP, where run() handles its buttons.
                    if (Platform2.getPlatformName().equals("")) {
                        TipDialog.showTipWithType(TextLoader.getText(1751, "", (String[][]) null),
                                0);
                    } else if (Platform2.getPlatformName()
                            .equals("flash")) {
                        TipDialog.showTipWithType(TextLoader.getText(1751, "", (String[][]) null),
                                0);
                    } else {
                        TipDialog.showTipWithType(TextLoader.getText(1758, "", (String[][]) null),
                                1);
                    }
                    status = STATUS_TIP;
                    initChargeList();
                } else if (channelPassage[ChargeList_Sel] == 2201
                        || channelPassage[ChargeList_Sel] == 2202
                        || channelPassage[ChargeList_Sel] == 2203
                        || channelPassage[ChargeList_Sel] == 2204
                        || channelPassage[ChargeList_Sel] == 2205) {
                    // The card page is laid out first; the order reply then either opens it
                    // (2202-2204) or the amount dialog (2201, 2205).
                    initChargeInfo(charge_sel);
                    reqRechargeOrder();
                } else if (channelPassage[ChargeList_Sel] == 700
                        || channelPassage[ChargeList_Sel] == 500
                        || channelPassage[ChargeList_Sel] == 800
                        || channelPassage[ChargeList_Sel] == 801
                        || channelPassage[charge_sel] == 2400
                        || channelPassage[charge_sel] == 2500
                        || channelPassage[charge_sel] == 2600
                        || channelPassage[charge_sel] == 4000
                        || channelPassage[charge_sel] == 4300
                        || channelPassage[ChargeList_Sel] == 3501
                        || channelPassage[ChargeList_Sel] == 3502
                        || channelPassage[ChargeList_Sel] == 3503
                        || channelPassage[ChargeList_Sel] == 3504
                        || channelPassage[ChargeList_Sel] == 3505
                        || channelPassage[ChargeList_Sel] == 3506
                        || channelPassage[ChargeList_Sel] == 3601
                        || channelPassage[ChargeList_Sel] == 3602
                        || channelPassage[ChargeList_Sel] == 3603
                        || channelPassage[ChargeList_Sel] == 3604
                        || channelPassage[ChargeList_Sel] == 3605
                        || channelPassage[ChargeList_Sel] == 3606
                        || channelPassage[ChargeList_Sel] == 3101
                        || channelPassage[ChargeList_Sel] == 3102
                        || channelPassage[ChargeList_Sel] == 3103
                        || channelPassage[ChargeList_Sel] == 3104
                        || channelPassage[ChargeList_Sel] == 3105
                        || channelPassage[ChargeList_Sel] == 3106
                        || channelPassage[ChargeList_Sel] == 4901
                        || channelPassage[ChargeList_Sel] == 4902
                        || channelPassage[ChargeList_Sel] == 4903
                        || channelPassage[ChargeList_Sel] == 4904
                        || channelPassage[ChargeList_Sel] == 4905
                        || channelPassage[ChargeList_Sel] == 5400) {
                } else if (channelPassage[charge_sel] == 1300) {
                    WeiboChannel.onDetach();
                } else if (channelPassage[ChargeList_Sel] == 1301
                        || channelPassage[ChargeList_Sel] == 9700
                        || channelPassage[ChargeList_Sel] == 2000
                        || channelPassage[ChargeList_Sel] == 5700
                        || channelPassage[ChargeList_Sel] == 6000
                        || channelPassage[ChargeList_Sel] == 700
                        || channelPassage[ChargeList_Sel] == 500
                        || channelPassage[ChargeList_Sel] == 800
                        || channelPassage[ChargeList_Sel] == 801
                        || channelPassage[ChargeList_Sel] == 1500
                        || channelPassage[ChargeList_Sel] == 1900
                        || channelPassage[ChargeList_Sel] == 1901
                        || channelPassage[ChargeList_Sel] == 1902
                        || channelPassage[charge_sel] == 1600
                        || channelPassage[ChargeList_Sel] == 1700
                        || channelPassage[charge_sel] == TokenChannel.getMaxRetry()
                        || channelPassage[ChargeList_Sel] == 5103
                        || channelPassage[ChargeList_Sel] == 5104
                        || channelPassage[ChargeList_Sel] == 1501
                        || channelPassage[ChargeList_Sel] == 1502
                        || channelPassage[ChargeList_Sel] == 1503) {
                } else if (channelPassage[ChargeList_Sel] == 9600) {
                    reqRechargeOrder();
                } else if (channelPassage[ChargeList_Sel] == 6500) {
                    reqRechargeOrder();
                } else if (channelPassage[ChargeList_Sel] == 9200) {

                } else if (channelPassage[ChargeList_Sel] == 3401) {
                    // The order is requested and the page laid out here; status changes to
                    // status_info only when the page is shown by the reply flow.
                    reqRechargeOrder();
                    initChargeInfo(charge_sel);
                } else if (channelPassage[ChargeList_Sel] == 3402) {
                    // Without service ids the charge list is fetched first; otherwise the billing
                    // list is requested. Both show a waiting tip.
                    if (MyCardChannel.serviceIds == null || MyCardChannel.serviceIds.length <= 0) {
                        MyCardChannel.sendChargeListRequest();
                        TipDialog.showTipAndActivate("");
                    } else {
                        MyCardChannel.requestBillingList();
                        TipDialog.showTipAndActivate("");
                    }
                } else if (channelPassage[ChargeList_Sel] == 3403) {
                    // Without service ids the card page opens at once. Otherwise the selected
                    // arrays are made to refer to the goods arrays, so indexes chosen in the card
                    // list line up with the ids used in reqRechargeOrderResult.
                    if (MyCardChannel.serviceIds == null || MyCardChannel.serviceIds.length <= 0) {
                        initChargeInfo(charge_sel);
                        status = status_info;
                    } else {
                        MyCardChannel.selectedNames = new String[MyCardChannel.serviceIds.length];
                        MyCardChannel.selectedDescriptions = new String[MyCardChannel.serviceIds.length];
                        MyCardChannel.selectedServiceIds = new String[MyCardChannel.serviceIds.length];
                        MyCardChannel.selectedPrices = new String[MyCardChannel.serviceIds.length];
                        MyCardChannel.selectedNames = MyCardChannel.goodNames;
                        MyCardChannel.selectedDescriptions = MyCardChannel.goodDescriptions;
                        MyCardChannel.selectedServiceIds = MyCardChannel.serviceIds;
                        MyCardChannel.selectedPrices = MyCardChannel.prices;
                        TipDialog.setTipVisible(false);
                        ChargeState.showCardList();
                        status = status_secondlist;
                    }
                } else if (channelPassage[ChargeList_Sel] == 2301
                        || channelPassage[ChargeList_Sel] == 2302
                        || channelPassage[ChargeList_Sel] == 2303
                        || channelPassage[ChargeList_Sel] == 2304
                        || channelPassage[ChargeList_Sel] == 2305
                        || channelPassage[ChargeList_Sel] == 2306
                        || channelPassage[ChargeList_Sel] == 2307) {
                    // The serial comes from the session key, and ChargeSession.status is set from
                    // the passage (2301 gives 0 up to 2307 giving 6) for reqRechargeOrderResult to
                    // pass on.
                    reqRechargeOrder(ChargeSession.getSessionKey());
                    if (channelPassage[charge_sel] == 2301) {
                        ChargeSession.status = 0;
                    } else if (channelPassage[charge_sel] == 2302) {
                        ChargeSession.status = 1;
                    } else if (channelPassage[charge_sel] == 2303) {
                        ChargeSession.status = 2;
                    } else if (channelPassage[charge_sel] == 2304) {
                        ChargeSession.status = 3;
                    } else if (channelPassage[charge_sel] == 2305) {
                        ChargeSession.status = 4;
                    } else if (channelPassage[charge_sel] == 2306) {
                        ChargeSession.status = 5;
                    } else if (channelPassage[charge_sel] == 2307) {
                        ChargeSession.status = 6;
                    }
                } else if (channelPassage[charge_sel] == 5501
                        || channelPassage[charge_sel] == 5502
                        || channelPassage[charge_sel] == 5503
                        || channelPassage[charge_sel] == 5504
                        || channelPassage[charge_sel] == 5505
                        || channelPassage[charge_sel] == 5506
                        || channelPassage[charge_sel] == 5507) {
                    // Same mapping for 5501-5507 into SaveTimer.recordFlag, with the serial taken
                    // from the saved value.
                    reqRechargeOrder(SaveTimer.loadServerValue());
                    if (channelPassage[charge_sel] == 5501) {
                        SaveTimer.recordFlag = 0;
                    } else if (channelPassage[charge_sel] == 5502) {
                        SaveTimer.recordFlag = 1;
                    } else if (channelPassage[charge_sel] == 5503) {
                        SaveTimer.recordFlag = 2;
                    } else if (channelPassage[charge_sel] == 5504) {
                        SaveTimer.recordFlag = 3;
                    } else if (channelPassage[charge_sel] == 5505) {
                        SaveTimer.recordFlag = 4;
                    } else if (channelPassage[charge_sel] == 5506) {
                        SaveTimer.recordFlag = 5;
                    } else if (channelPassage[charge_sel] == 5507) {
                        SaveTimer.recordFlag = 6;
                    }
                } else if (channelPassage[charge_sel] == 6201
                        || channelPassage[charge_sel] == 6202
                        || channelPassage[charge_sel] == 6203
                        || channelPassage[charge_sel] == 6204
                        || channelPassage[charge_sel] == 6205
                        || channelPassage[charge_sel] == 6206
                        || channelPassage[charge_sel] == 6207) {
                    // When the helper reports itself unsupported a tip is shown and the method
                    // returns before RollField.destroy, leaving the list as it was.
                    if (!ChannelSaveStore.isSupported()) {
                        TipDialog.showTip("操作过于频繁，请稍候再试！");
                        return -1;
                    }
                    reqRechargeOrder(ChannelSaveStore.getChannelId());
                    if (channelPassage[charge_sel] == 6201) {
                        ChannelSaveStore.payFlag = 0;
                    } else if (channelPassage[charge_sel] == 6202) {
                        ChannelSaveStore.payFlag = 1;
                    } else if (channelPassage[charge_sel] == 6203) {
                        ChannelSaveStore.payFlag = 2;
                    } else if (channelPassage[charge_sel] == 6204) {
                        ChannelSaveStore.payFlag = 3;
                    } else if (channelPassage[charge_sel] == 6205) {
                        ChannelSaveStore.payFlag = 4;
                    } else if (channelPassage[charge_sel] == 6206) {
                        ChannelSaveStore.payFlag = 5;
                    } else if (channelPassage[charge_sel] == 6207) {
                        ChannelSaveStore.payFlag = 6;
                    }
                } else if (channelPassage[ChargeList_Sel] == 3301
                        || channelPassage[ChargeList_Sel] == 3302
                        || channelPassage[ChargeList_Sel] == 3303
                        || channelPassage[ChargeList_Sel] == 3304
                        || channelPassage[ChargeList_Sel] == 3305
                        || channelPassage[ChargeList_Sel] == 3306
                        || channelPassage[ChargeList_Sel] == 3307) {
                } else if (channelPassage[ChargeList_Sel] == 8020
                        || channelPassage[ChargeList_Sel] == 8101
                        || channelPassage[ChargeList_Sel] == 8102) {
                    // These passages need the gateway URL before an order; when it is already held
                    // the order is requested directly.
                    if (rubyUrl == null || rubyUrl.equals("")) {
                        TipDialog.showTipAndActivate("");
                        reqRubyUrl("com.gbc.ruby.gamebox");
                    } else {
                        reqRechargeOrder();
                    }
                } else {
                    // Any other passage opens the generic card-entry page.
                    initChargeInfo(charge_sel);
                    status = status_info;
                }
            } else {
                // A confirm while the buttons have focus exits the screen.
                if (chargelist_mainidx == 1) {
                    return 0;// 退出充值列表(0)
                }
            }
            // Runs after every handled selection, so the per-row rolling text fields are rebuilt
            // from scratch the next time the list is drawn.
            RollField.destroy();
        }

        return -1;
    }

    public static int runChargeInfo() {
        // Handles one frame on the card-entry page and returns 2 for submit (item 3), 0 for back
        // (item 4, labels cleared) and -1 otherwise. Typed input arrives through named labels,
        // read every frame.
        int ret = 2;
        String label = "";
        label = ScriptSystem.getLabel("value");
        // 充值值
        if (!label.equals("") && !label.equals(chargeValue)) {
            // Only numeric text is accepted: "50" sets chargeValue and chargeValueInt 50, while
            // "5a" shows tip 1739 and its label is removed so it is not read again.
            if (ScriptUtil.isNumeric(label)) {
                chargeValue = label;
                chargeValueInt = ScriptUtil.parseIntSafe(chargeValue);
            } else {
                TipDialog.showTip(TextLoader
                        .getText(1739, "", (String[][]) null));
                ScriptSystem.removeLabel("value");
            }
        }
        label = ScriptSystem.getLabel("chargeaccount");
        // 充值卡账号
        if (!label.equals("") && !label.equals(chargeAccount)) {
            // Account and password are copied whenever their labels hold new text; no format is
            // checked here, only emptiness at submit time.
            chargeAccount = label;
        }
        label = ScriptSystem.getLabel("chargepass");
        // 充值卡密码
        if (!label.equals("") && !label.equals(chargePassword)) {
            chargePassword = label;
        }
        String btnLabel = "";
        // State 2, or element 3 of the panel rect reaching element 7, moves focus from the header
        // panel to the items; only state 2 also resets the input counters.
        int state = PanelManager.handlePanelInput(
                "chargeInfo", chargeInfo_mainidx == 0 ? 3 : 2);
        if (state == 2 || PanelManager.getPanelRect("chargeInfo")[3] >= PanelManager
                .getPanelRect("chargeInfo")[7]) {
            chargeInfo_mainidx = 1;
            if (state == 2) {
                ScriptSystem.resetCounters();
            }
        }
        // State bits 131072 and 262144 jump to the submit or the back item and start a press
        // delay, so the action fires on a later frame.
        if (ScriptSystem.hasState(131072)) {
            chargeInfo_mainidx = 1;
            TipDialog.startPressDelay();
            ItemGroups.selectItem("chargeInfo",
                    "chargeInfo_charge");
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            chargeInfo_mainidx = 1;
            TipDialog.startPressDelay();
            ItemGroups.selectItem("chargeInfo",
                    "chargeInfo_game");
            ScriptSystem.resetCounters();
        }
        // With the first item selected, state bit 1 hands focus back to the scrolling header.
        if (chargeInfo_mainidx == 1 && ItemGroups.getSelectedIndex("chargeInfo") == 0) {
            if (ScriptSystem.hasState(1)) {
                chargeInfo_mainidx = 0;
                ScriptSystem.resetCounters();

            } else if (ScriptSystem.hasFlag(1)) {
                ScriptSystem.resetCounters();

            }
        }
        btnLabel = ItemGroups.moveSelection("chargeInfo",
                chargeInfo_mainidx == 1 ? 3 : 2);
        if (btnLabel.endsWith("2"))// 确定
        {
            // Item order matches the registration order in initChargeInfo: the first three open an
            // input pre-filled with the current text, whose result comes back through the same
            // label names read above.
            byte selected = ItemGroups.getSelectedIndex("chargeInfo");
            if (selected == 0) {
                ScriptSystem.createLabel("value",
                        TextLoader
                                .getText(1741, "", (String[][]) null), chargeValue,
                        0, 0, 5, 1,
                        false);
            } else if (selected == 1) {
                ScriptSystem.createLabel(
                        "chargeaccount",
                        TextLoader
                                .getText(1744, "", (String[][]) null),
                        chargeAccount, 0, 0, 50, 0, false);
            } else if (selected == 2) {
                ScriptSystem.createLabel("chargepass",
                        TextLoader
                                .getText(1742, "", (String[][]) null),
                        chargePassword, 0, 0, 50, 0, false);
            } else if (selected == 3) {
                // ret is 2, which run() takes as submit.
                return ret;
            } else if (selected == 4) {
                // Labels are cleared before going back so typed text is not applied to the next
                // page.
                ScriptSystem.clearLabels();
                return 0;
            }
        } else if (btnLabel.equals("1"))// 取消
        {
            chargeInfo_mainidx = 1;
        }
        return -1;
    }

    public static int runGb() {
        // Handles one frame of the amount dialog: returns 1 (ok) when confirm is chosen, 0 when
        // cancel is chosen (its group and rolling text removed), and -1 otherwise.
        int ret = 0;
        int ok = 1;
        String label = "";
        label = ScriptSystem.getLabel("");
        // New amount text replaces chargeNumGold; a value above maxChargeGold is blanked, so
        // "2000000" becomes "" and productOrder will refuse it.
        if (!label.equals("") && !label.equals(chargeNumGold)) {
            chargeNumGold = label;
            if (ScriptUtil.parseIntSafe(chargeNumGold) > maxChargeGold) {
                chargeNumGold = "";
            }
        }
        // State bit 131072 selects the confirm item (index 1); 262144 selects the slot before the
        // first free one, the cancel item in a three-item group (3 - 1 = 2).
        if (ScriptSystem.hasState(131072)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("", ok);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("", ItemGroups.getFreeItemSlot("") - 1);
            ScriptSystem.resetCounters();
        }
        // Item 0 opens the amount input pre-filled with the current text, 1 returns ok and 2
        // cancels after removing the dialog group.
        String btnLabel = ItemGroups.moveSelection("", 3);
        if (btnLabel.endsWith("2"))// 确定
        {
            byte selected = ItemGroups.getSelectedIndex("");
            if (selected == 0) {
                ScriptSystem.createLabel("", "",
                        chargeNumGold, 0, 0, 16, 1, false);
            } else if (selected == 1) {
                return ok;
            } else if (selected == 2) {
                ItemGroups.removeGroup("", true);
                RollField.destroy();
                return ret;
            }
        }
        return -1;
    }

    /**
     * Stores bytes in the first empty slot whose key is free (-1) or already this mode, then
     * stops. If no slot qualifies the bytes are not kept.
     */
    public static void setChannelData(int channelMode, byte[] temp) {
        for (int i = 0; i < channelData.length; i++) {
            if (channelData[i] == null && (modes[i] == -1 || modes[i] == channelMode)) {
                modes[i] = channelMode;
                channelData[i] = temp;
                break;
            }
        }
    }

    public static void resetChannelData() {
        // First use: the cache is sized to the channel list with every key set to -1.
        if (modes == null) {
            modes = new int[channelMode.length];
            channelData = new byte[channelMode.length][];
            for (int i = 0; i < modes.length; i++) {
                modes[i] = -1;
            }
        }
        int index;
        // Each listed mode missing from the keys takes a free slot or, when none is left, the
        // arrays grow by one with old entries copied. Example: keys {4, -1} and modes {4, 7, 9}: 4
        // is present, 7 takes slot 1, and 9 grows the keys to {4, 7, 9}. Slots for modes no longer
        // listed are kept.
        for (int i = 0; i < channelMode.length; i++) {
            if (ScriptMath.indexOfInt(channelMode[i], modes) == -1) {
                index = ScriptMath.indexOfInt(-1, modes);
                if (index < 0) {

                    int[] oldModes = modes;
                    byte[][] oldData = channelData;
                    // The new length is one more than the old, and the last slot receives the new
                    // mode with no bytes, so drawing will fetch its icon.
                    index = oldModes.length + 1;
                    modes = new int[index];
                    channelData = new byte[index][];

                    for (int j = 0; j < oldModes.length; j++) {
                        modes[j] = oldModes[j];
                        channelData[j] = oldData[j];
                    }
                    modes[modes.length - 1] = channelMode[i];
                    channelData[channelData.length - 1] = null;
                } else {
                    modes[index] = channelMode[i];
                    channelData[index] = null;
                }
            }
        }
    }
}
