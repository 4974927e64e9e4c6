/*
 * Runs the VIP membership screens: a gift page for members and non-members, a daily gift panel
 * that compares the current tier with the next, a level-up reward panel, a privilege description
 * page, and the corner icons that open them. Control moves through the static state value. An icon
 * click queues a request packet and sets the wait state. The reply handler stores the data and
 * calls openVipPage, which parks the screen in state 6 until vipLevel is set again, and
 * handlePendingAction then picks and builds a panel. dispatchState and drawState route each
 * frame's input and drawing by state, so a show method must run before its handle and draw
 * methods, which read the list, group and command entries it registers under fixed keys.
 * checkNetwork drives periodic session, gift and upgrade queries on retry timers, and every field
 * is static, shared by all methods.
 */
package valneRen.game.channel;

import java.lang.reflect.Array;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.GameInfo;
import valneRen.SceneManager;
import valneRen.data.PageData2;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.game.BattleScreen;
import valneRen.game.GameConfig;
import valneRen.game.ScriptManager;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.net.PacketBuffer;

/**
 * VIP蓝钻贵族界面与功能
 */
public class BlueGemVip {
    
    /** 无 */
    public static final int NONE = -1;
    
    /** 界面状态 */
    public static int state;
    
    /**
     * Bounds of the gift page, computed by showNewHandVip and centered on the screen;
     * drawNewHandVip reads them every frame for the frame, separator and promo lines.
     */
    static int newHandX, newHandY, newHandWidth, newHandHeight;
    /**
     * Key under which the gift page registers its list and button group; each command key is this
     * key plus a suffix such as conVip, gain or return.
     */
    static final String newHandVipKey = "newHandVip";
    static final String newHandVipAltKey = "newHandVip";

    /**
     * rowHeight is the height of one reward row and is recomputed by whichever panel is shown
     * last. selectedOption is 1-based in the gift page input but 0-based in the daily and upgrade
     * inputs.
     */
    static int rowHeight, selectedOption;
    /**
     * Bounds of the daily gift panel, taken from TipDialog's panel size and centered on screen.
     */
    static int dayX, dayY, dayWidth, dayHeight;
    /**
     * The daily gift panel and the upgrade panel both remove and re-add the list and group under
     * this key, so only the panel shown last owns these entries.
     */
    static final String dayTaskKey = "dayTask";
    /**
     * Holds the daily panel's second list, which shows the next tier's rewards.
     */
    static final String dayTask2Key = "dayTask2";
    static final String dayTaskAltKey = "dayTask";

    static String pendingText;

    public static final short levelUpCmd = (short)0x1A5A;
    private static int rewardCount;
    /**
     * Rows of [tier, reward id] read by handleRecordResult from a code-2 reply. A row whose tier
     * byte is -1 stores -1 as its tier and keeps id 0. showDayTaskPanel scans the table to find
     * the current, base and next tier rewards.
     */
    private static short[][] vipLevelTable;
    /**
     * Resource amounts of the current tier's daily gift, loaded by showDayTaskPanel. Each amount
     * above zero adds one row ahead of the item rows, both when the list is built and when it is
     * drawn.
     */
    private static int copperCount;
    private static int foodCount;
    private static int silverCount;
    /**
     * Same three amounts for the next tier, listed in the second daily list unless vipTier equals
     * vipTierMax.
     */
    private static int nextCopperCount;
    private static int nextFoodCount;
    private static int nextSilverCount;
    /**
     * Amounts of the level-up gift, read from the record pendingRewardId by showUpgradePanel.
     */
    private static int upgradeCopperCount;
    private static int upgradeFoodCount;
    private static int upgradeSilverCount;
    /**
     * Set when a level-up claim succeeds in handleDayClaim; handleUpgradeInput then returns -1 so
     * the panel closes. showUpgradePanel clears it.
     */
    private static boolean rewardTaken;
    /**
     * Marks whether the last upgrade query was a user request (0) or a silent refresh (non-zero).
     * handleLevelResult shows tips and opens the upgrade panel only for 0.
     */
    private static int requestType;
    static final String illuKey = "illu";
    /**
     * Bounds of the upgrade panel, taken from TipDialog's panel size and centered on screen.
     */
    static int upgradeX, upgradeY, upgradeWidth, upgradeHeight;
    static final String dayTaskPanelKey = "dayTask";
    static final String dayTask1Key = "dayTask1";
    static final String dayTaskBackKey = "dayTask";
    /**
     * Parallel arrays filled by loadRanks with one entry per record in the reply; the same index
     * in each array belongs to the same record.
     */
    public static long[] rankIds;
    public static String[] rankNames;
    public static String[] rankTitles;
    public static String[] rankExtra;
    /**
     * Set by saveDayTaskType. When it is non-zero, handleRecordResult updates the gift data
     * without tips and without opening the page.
     */
    static int silentFlag;
    /**
     * State values: IDLE is the gift page, WAIT the daily panel, A the upgrade panel, B the
     * privilege page, C the wait for an info reply, and D the wait for the VIP level before a
     * pending panel opens. -1 is closed.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_WAIT = 1;
    private static final int STATE_SHOW_A = 2;
    private static final int STATE_SHOW_B = 3;
    private static final int STATE_SHOW_C = 4;
    private static final int STATE_SHOW_D = 6;
    /**
     * Set by handleClaimResult on success or on an already-claimed reply; the gift page and daily
     * panel inputs then return -1, which closes them. Showing either panel clears it.
     */
    private static boolean rewardClaimed;
    private static int levelA;
    private static int levelB;
    public static final short weixinLevelUpCmd = (short)0x1A5B;
    public static final short dayTaskIconCmd = (short)0x1A5C;
    public static final short vipPayCmd = (short)0x1A5D;
    public static final short vipYearPayCmd = (short)0x1A5E;
    public static final String levelUpIconPath = "vip/levelUp";
    public static final String weixinLevelUpIconPath = "vip/wxLevelUp";
    public static final String dayTaskIconPath = "vip/dayTaskIcon";
    public static final String vipPayPath = "vip/vipPay";
    public static final String vipYearPayPath = "vip/vipYearPay";
    public static final String vipIconPath = "vip/vipIcon";
    public static final String privilegedVipPath = "vip/privilegedVip";
    /**
     * Screen rectangles [x, y, width, height] of the corner icons, laid out by init. init
     * allocates two rows even when iconKeys holds one key.
     */
    static short[][] iconRects;
    static String[] iconKeys;

    /**
     * True when the last upgrade query found a claimable level-up gift. It adds a badge under the
     * first icon and stops tickTimer's periodic upgrade query.
     */
    static boolean hasGift;
    /**
     * Set by every handleLevelResult reply and cleared at level 60 or after a successful claim.
     * The first icon is drawn and clickable only while this is true.
     */
    public static boolean canClaim;
    /**
     * Chooses which icons init loads, and whether the upgrade panel adds the second list with
     * doubled amounts and the renew button; it must be set before init and showUpgradePanel run.
     */
    public static boolean upgraded;
    /**
     * While this is 1, tickTimer sends no upgrade query and only clears the flag after 90 seconds;
     * handleLevelResult clears it on any reply.
     */
    static int cooldownFlag;
    /**
     * SceneManager timestamps for the timers in tickTimer and tickCooldown.
     */
    static long lastCheckTime2, lastCheckTime, lastNotifyTime;
    public static final int TYPE_CAN_VIEW = 1;
    /**
     * Set to TYPE_CAN_VIEW by an icon click; only in that mode do handleBack and refreshNotify
     * route input and drawing to the panels.
     */
    static int mode;
    static long lastUpdateTime;

    // VIP数据状态
    static int loadedFlag = 0;
    static int loadState = 0;   // 0=未加载, 1=加载中, 2=已加载
    /**
     * vipType is also set to 0 or 1 by a code-1 reply (0 on the first one), and a click on the
     * daily icon turns 0 into 1.
     */
    public static int vipType = -1;    // 每日礼包状态: 2=可领取, 3=今日已领取
    public static int vipLevel = -1;   // VIP等级: -1=未加载, 0=非蓝钻, 1=蓝钻, 2=年费蓝钻
    public static int vipTier = 0;     // 蓝钻等级: 1-7
    /**
     * Highest tier. At this tier the daily panel shows a congratulation line instead of next-tier
     * rewards, and init preloads one icon for each tier from 1 to this value.
     */
    static int vipTierMax = 7;

    // 异步加载请求状态
    private static int pendingAction = -1;
    /**
     * Reward id from a code-1 gift reply; showNewHandVip loads its amounts and item table when it
     * is not -1.
     */
    private static int pendingId = -1;

    /** 新手VIP可领取的道具列表 [[itemId, count], ...] */
    private static short[][] newHandRewardItems = {
        {5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}
    };

    /** 提示文本 */
    static String promoTextNewHand = "您是蓝钻贵族，我们为你准备了以下价值24Q币的大礼包：";
    static String promoTextBlueGem = "成为蓝钻贵族，将可获得以下价值24Q币的大礼包：";
    static String promoTextPrivilege = "此外，您还享受全场道具8折优惠，双倍升级礼包等尊贵特权！";

    /** 当前等级每日礼包物品 [[itemId, count], ...] */
    private static short[][] copperRewardItems = {
        {5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}
    };

    /** 0级每日礼包物品 */
    private static short[][] foodRewardItems = {
        {5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}
    };

    /** 下一等级每日礼包物品 */
    private static short[][] silverRewardItems = {
        {5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}
    };

    /** 日福利面板焦点 (0=当前列表, 1=下一级列表, 2=按钮) */
    static byte dayTaskPhase = 1;

    /** 待处理奖励ID */
    private static int pendingRewardId = -1;

    // 升级奖励状态
    public static int upgradeState = -1;

    /** 升级礼包物品列表 [[itemId, count], ...] */
    private static short[][] dayRewardItems = {
        {5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}
    };

    /**
     * Focus in the upgrade panel, with the same values as dayTaskPhase: 0 first list, 1 second
     * list, 2 buttons.
     */
    static byte dayTaskStep = 1;

    /**
     * Paints the tip dialog. drawState calls it while state is 6 so the loading tip stays on
     * screen until the VIP level arrives.
     */
    private static void closeDialog() {
        TipDialog.paint();
    }

    /**
     * 显示新手礼包页面
     * @return -1 表示VIP信息未加载
     */
    private static int showNewHandVip() {
        int result = 0;
        if (vipLevel == -1) {
            result = -1;
        } else {
            // 应用待加载的奖励数据
            if (pendingId != -1) {
                // pendingId comes from a code-1 gift reply. Its values replace the default reward
                // table before rows are counted, so the row count matches the table that
                // drawNewHandVip indexes.
                levelA = PageData2.getValueA(pendingId);
                levelB = PageData2.getValueB(pendingId);
                rewardCount = PageData2.getValueC(pendingId);
                newHandRewardItems = PageData2.getShortTable(pendingId);
            }

            // Non-members (vipLevel 0) with vipType 0 get the gift page with a join button, and
            // other non-members get the privilege page. Members get the gift page with claim and
            // renew buttons.
            if (vipLevel == 0) {
                if (vipType == 0) {
                    clearPanelC();
                    state = 0;
                } else {
                    showPrivilegePage();
                    state = 3;
                }
            } else {
                clearPanelA();
                state = 0;
            }

            // Layout runs only for the gift page; when the privilege page was chosen,
            // showPrivilegePage has already built it.
            if (state == 0) {
                rewardClaimed = false;
                // Row height is the reference image height plus 16, raised to at least two text
                // lines plus 10. With an image 30 high and 20-pixel lines, 46 is raised to 50.
                rowHeight = ScriptResourceApi.getImageHeight(2126, -1) + 16;
                int lineHeight = ScriptGraphics.getLineHeight();
                if (rowHeight < lineHeight * 2 + 10) {
                    rowHeight = lineHeight * 2 + 10;
                }

                // 计算面板宽度：取默认宽度与"提示文本宽度+边距"的较大值
                int textWidth = ScriptGraphics.getTextWidth(promoTextPrivilege) + 50;
                newHandWidth = 400; // 默认宽度
                if (newHandWidth < textWidth) {
                    textWidth += 20;
                    newHandWidth = textWidth;
                }

                // Three rows plus 110 leaves room for the promo lines, the separator and the
                // buttons; integer division centers the page.
                newHandHeight = rowHeight * 3 + 110;
                newHandX = (ScriptUtil.getScreenWidth() - newHandWidth) / 2;
                newHandY = (ScriptUtil.getScreenHeight() - newHandHeight) / 2;

                // 设置列表矩形
                ListManager.removeList(newHandVipKey);
                // The list viewport is inset 6 from the left and 30 from the top, and leaves 100
                // at the bottom for the privilege line and the buttons.
                ListManager.addList(newHandVipKey, new short[] {
                    (short)((newHandX + 6)),
                    (short)((newHandY + 30)),
                    (short)((newHandWidth - 18)),
                    (short)((newHandHeight - 100))
                });

                // 添加列表项
                if (newHandRewardItems != null) {
                    // One row per reward entry. drawNewHandVip indexes newHandRewardItems by row,
                    // so the count must equal the table length.
                    for (int k = 0; k < newHandRewardItems.length; k++) {
                        ListManager.appendItem(newHandVipKey, rowHeight);
                    }
                }

                // 设置命令组
                ItemGroups.removeGroup(newHandVipKey, true);
                ItemGroups.addGroup(newHandVipKey);

                // All buttons share one width, the renew caption's width plus 30. Height comes
                // from TipDialog frame 8, and the button row sits 6 above the page bottom.
                int btnWidth = ScriptGraphics.getTextWidth("续费蓝钻") + 30;
                int btnHeight = TipDialog.getFrameWidth(8);
                int btnX = newHandX + 5;
                int btnY = newHandY + newHandHeight - btnHeight - 6;

                // Non-members get two buttons (join, return) and members three (claim, renew,
                // return). selectedOption is set to the button count, which keeps the group drawn
                // as focused.
                if (vipLevel == 0) {
                    // 开通蓝钻按钮
                    CommandBuffer.addCommand(newHandVipKey + "conVip", btnWidth, btnHeight);
                    ItemGroups.addPositionedItem(newHandVipKey, newHandVipKey + "conVip", btnX, btnY);
                    selectedOption = 2;
                } else {
                    // 领取按钮
                    CommandBuffer.addCommandWithText(newHandVipKey + "gain", 8, 2639, 2639, "", btnWidth);
                    ItemGroups.addPositionedItem(newHandVipKey, newHandVipKey + "gain", btnX, btnY);
                    
                    // 续费按钮
                    int centerX = newHandX + (newHandWidth - btnWidth) / 2;
                    CommandBuffer.addCommandWithText(newHandVipKey + "conVip", 8, -1, 3616, "续费蓝钻", btnWidth);
                    ItemGroups.addPositionedItem(newHandVipKey, newHandVipKey + "conVip", centerX, btnY);
                    selectedOption = 3;
                }

                // 返回按钮
                int returnX = newHandX + newHandWidth - btnWidth - 5;
                CommandBuffer.addCommandWithText(newHandVipKey + "return", 8, 2547, 2547, "返回", btnWidth);
                ItemGroups.addPositionedItem(newHandVipKey, newHandVipKey + "return", returnX, btnY);
                // Focus starts on the return button.
                ItemGroups.selectItem(newHandVipKey, newHandVipKey + "return");
            }
        }
        return result;
    }

    /**
     * 处理新手礼包输入
     * @return -1 表示关闭页面
     */
    private static int handleNewHandVipInput() {
        // Returns -1 to close the page and 0 to keep it. Once a claim reply sets rewardClaimed,
        // the next call returns -1.
        int result = -1;
        if (!rewardClaimed) {
            // Pointer input inside the list viewport scrolls the list, and the buttons are skipped
            // for that frame.
            short[] rect = ListManager.getStats(newHandVipKey);
            if (ScriptSystem.applyFlagsInverted(1, rect[0], rect[1], rect[2], rect[3])) {
                ListManager.updateInput(newHandVipKey, 2);
            } else {
                // The last character of the action string drives the handling: 0 means nothing to
                // do, and 2 is where the focused button fires. The 1-based selectedOption follows
                // the button order built in showNewHandVip.
                String action = ItemGroups.moveSelection(newHandVipKey, 2);
                if (!action.endsWith("0")) {
                    selectedOption = ItemGroups.getSelectedIndex(newHandVipKey) + 1;
                    if (action.endsWith("2")) {
                        // For non-members, button 1 is join: it sets platform type 0 and closes.
                        // Button 2 is return.
                        if (vipLevel == 0) {
                            if (selectedOption == 1) {
                                scriptAPI.extAPI.GameInfo.setPlatformType(0);
                                return result;
                            }
                            if (selectedOption == 2) {
                                return result;
                            }
                        } else {
                            // For members, button 1 sends the claim and keeps the page open for
                            // the reply, button 2 sets platform type 0 and closes like join, and
                            // button 3 returns.
                            if (selectedOption == 1) {
                                sendClaimDayTask();
                                TipDialog.showTipAndActivate("领取奖励中，请稍候...");
                                return 0;
                            }
                            if (selectedOption == 2) {
                                scriptAPI.extAPI.GameInfo.setPlatformType(0);
                                return result;
                            }
                            if (selectedOption == 3) {
                                return result;
                            }
                        }
                    }
                }
            }
            // No button closed the page this frame, so it stays open.
            result = 0;
        }
        return result;
    }

    /**
     * 绘制新手礼包界面
     */
    private static void drawNewHandVip() {
        // The outer frame extends 1 past each side, 5 above and 2 below the page bounds.
        TipDialog.drawPanel(5, newHandX - 1, newHandY - 5, newHandWidth + 2, newHandHeight + 7);
        short[] rect = ListManager.getStats(newHandVipKey);
        int[] clip = ScriptGraphics.getClip();
        int itemCount = ListManager.getItemCount(newHandVipKey);
        // With no rows, a placeholder panel and text are drawn instead of the list.
        if (itemCount == 0) {
            TipDialog.drawPanel(5, newHandX + 5, newHandY + 30, newHandWidth - 10, newHandHeight - 70);
            ScriptGraphics.setColor(7265480);
            ScriptGraphics.drawText("列表为空", newHandX + 15, newHandY + 35, 0);
        } else {
            // The clip matches the viewport but is 20 wider on the right, so the scroll bar drawn
            // at rect[0] + rect[2] + 3 stays visible.
            ScriptGraphics.setClip(rect[0] - 3, rect[1] - 3, rect[2] + 20, rect[3]);
            int itemX = rect[0] + 6;
            for (int i = 0; i < itemCount; i++) {
                short[] item = newHandRewardItems[i];
                // rect[4] is subtracted as the scroll offset, and a row is drawn only when it
                // overlaps the viewport. With top 100, height 200 and rowHeight 50, a row at 80 is
                // drawn (80 + 50 > 100), while one at 300 is not.
                int itemY = rect[1] + ListManager.itemOffset(newHandVipKey, i) - rect[4];
                if (itemY < rect[1] + rect[3] && rowHeight + itemY > rect[1]) {
                    TipDialog.drawPanel(5, rect[0], itemY, rect[2], rowHeight);
                    // Item ids are mapped through PageData2 to image ids. The icon is centered
                    // vertically in the row, the name sits beside it at the icon's top, and the
                    // count sits on the line that ends at the icon's bottom.
                    short iconId = PageData2.getSlotValue(item[0]);
                    int iconW = ScriptResourceApi.getImageWidth(iconId, -1);
                    int iconH = ScriptResourceApi.getImageHeight(iconId, -1);
                    int textY = itemY + (rowHeight - iconH) / 2;
                    ScriptResourceApi.drawImage(iconId, itemX, textY, 0);
                    ScriptGraphics.drawText(PageData2.getName(item[0]), itemX + iconW + 5, textY, 0);
                    ScriptGraphics.drawText("数量：" + item[1], 
                        itemX + iconW + 5, textY + iconH - ScriptGraphics.getLineHeight(), 0);
                }
            }
            ListManager.drawList(newHandVipKey, rect[0] + rect[2] + 3, rect[1], rect[3]);
            // The clip is restored so the buttons and promo text below are not cut off.
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        // The group is drawn as focused while selectedOption is 1 to 3, which both layouts set.
        ItemGroups.drawSelectedGroup(newHandVipKey, selectedOption == 1 || selectedOption == 2 || selectedOption == 3);
        
        // 绘制支付按钮
        int btnX = ItemGroups.getItemX(newHandVipKey, newHandVipKey + "conVip") - (ScriptGraphics.getImageWidth(vipPayPath) - CommandBuffer.getValue(newHandVipKey + "conVip")) / 2;
        int btnY = ItemGroups.getItemY(newHandVipKey, newHandVipKey + "conVip") - (ScriptGraphics.getImageHeight(vipPayPath) - CommandBuffer.getWidth(newHandVipKey + "conVip")) / 2;
        if (vipLevel == 1) {
            ScriptGraphics.drawImage(vipPayPath + "1", btnX, btnY, 0, 0);
        } else if (vipLevel == 2) {
            ScriptGraphics.drawImage(vipYearPayPath + "1", btnX, btnY, 0, 0);
        } else {
            int btnLeft = ItemGroups.getItemX(newHandVipKey, newHandVipKey + "conVip");
            int btnTop = ItemGroups.getItemY(newHandVipKey, newHandVipKey + "conVip");
            int btnWidth = CommandBuffer.getValue(newHandVipKey + "conVip");
            int btnHeight = CommandBuffer.getWidth(newHandVipKey + "conVip");
            drawPayText(btnLeft + (btnWidth - ScriptGraphics.getImageWidth(vipPayPath)) / 2, btnTop + (btnHeight - ScriptGraphics.getImageHeight(vipPayPath)) / 2);
        }

        // 绘制分隔线
        int returnY = ItemGroups.getItemY(newHandVipKey, newHandVipKey + "return") - 5;
        TipDialog.drawCenteredFrame(newHandX + 10, returnY, 10, newHandWidth - 20, -1, false);

        // 绘制提示文本
        ScriptGraphics.setColor(0xFFFF00);
        // Each promo line is centered using the width of the text that is drawn.
        ScriptGraphics.drawText(vipLevel == 0 ? promoTextBlueGem : promoTextNewHand, newHandX + (newHandWidth - ScriptGraphics.getTextWidth(vipLevel == 0 ? promoTextBlueGem : promoTextNewHand)) / 2, rect[1] - ScriptGraphics.getLineHeight() - 5, 0);
        // The privilege line sits one line plus 5 above the separator.
        ScriptGraphics.drawText(promoTextPrivilege, newHandX + (newHandWidth - ScriptGraphics.getTextWidth(promoTextPrivilege)) / 2, returnY - ScriptGraphics.getLineHeight() - 5, 0);

        // 绘制VIP图标
        if (vipLevel == 1 || vipLevel == 2) {
            drawVipIcon(newHandX, newHandY);
        }
    }

    /**
     * 显示日福利面板
     * @return -1 表示VIP信息未加载
     */
    private static int showDayTaskPanel() {
        // Returns -1 while vipLevel is unknown and 0 otherwise, including when non-members are
        // sent to the privilege page.
        int result = -1;
        if (vipLevel != -1) {
            if (vipLevel == 0) {
                showPrivilegePage();
                state = 3;
            } else {
                state = 1;
                if (vipLevel == 1) {
                    onShowAnimation();
                } else {
                    hideOverlayB();
                }
                rewardClaimed = false;

                short nextTierId, baseTierId, currentTierId;
                // Each table row is matched once, in priority order: current tier, then tier 0,
                // then the next tier. With vipTier 3 and rows (0,10),(3,12),(4,15), the ids become
                // current 12, base 10 and next 15. At vipTier 0, a tier-0 row counts as current.
                if (vipLevelTable != null) {
                    nextTierId = baseTierId = currentTierId = -1;
                    for (int i = 0; i < vipLevelTable.length; i++) {
                        if (vipLevelTable[i][0] == vipTier) {
                            currentTierId = vipLevelTable[i][1];
                        } else if (vipLevelTable[i][0] == 0) {
                            baseTierId = vipLevelTable[i][1];
                        } else if (vipLevelTable[i][0] == vipTier + 1) {
                            nextTierId = vipLevelTable[i][1];
                        }
                    }
                } else {
                    nextTierId = baseTierId = currentTierId = -1;
                }

                // When no row matches, copper, food and silver are reset to 0.
                if (currentTierId >= 0) {
                    // Values A to C of the reward record fill the copper, food and silver amounts,
                    // which drawDayTaskPanel labels in that order.
                    copperCount = PageData2.getValueA(currentTierId);
                    foodCount = PageData2.getValueB(currentTierId);
                    silverCount = PageData2.getValueC(currentTierId);
                    copperRewardItems = PageData2.getShortTable(currentTierId);
                } else {
                    copperCount = foodCount = silverCount = 0;
                    copperRewardItems = new short[0][];
                }

                // Base-tier items go into foodRewardItems and are not counted into either list.
                if (baseTierId >= 0) {
                    foodRewardItems = PageData2.getShortTable(baseTierId);
                } else {
                    foodRewardItems = new short[0][];
                }

                if (nextTierId >= 0) {
                    nextCopperCount = PageData2.getValueA(nextTierId);
                    nextFoodCount = PageData2.getValueB(nextTierId);
                    nextSilverCount = PageData2.getValueC(nextTierId);
                    silverRewardItems = PageData2.getShortTable(nextTierId);
                } else {
                    nextCopperCount = nextFoodCount = nextSilverCount = 0;
                    silverRewardItems = new short[0][];
                }

                // Daily rows are the reference image height plus 4, tighter than the gift page's
                // rows.
                rowHeight = ScriptResourceApi.getImageHeight(2126, -1) + 4;
                dayWidth = TipDialog.panelWidth;
                dayHeight = TipDialog.panelHeight;

                int listHeight1, listHeight2;
                // At the top tier, the first list gets three rows and the second one row for the
                // congratulation line; otherwise each gets two rows. Both heights add 5.
                if (vipTier == vipTierMax) {
                    listHeight1 = rowHeight * 3 + 5;
                    listHeight2 = rowHeight + 5;
                } else {
                    listHeight1 = rowHeight * 2 + 5;
                    listHeight2 = rowHeight * 2 + 5;
                }

                dayX = (ScriptUtil.getScreenWidth() - dayWidth) / 2;
                dayY = (ScriptUtil.getScreenHeight() - dayHeight) / 2;
                int centerOffset = (dayWidth - 50) / 2;

                ListManager.removeList(dayTaskKey);
                ListManager.addList(dayTaskKey, new short[] {
                    (short)((dayX + 6)),
                    (short)((dayY + 20)),
                    (short)((dayWidth - 12)),
                    (short)(listHeight1)
                });

                // Rows are appended in the order drawDayTaskPanel reads them: one for each
                // positive resource amount, then one per item. The draw step repeats the same
                // positive tests, so both agree on how many resource rows come first.
                if (copperCount > 0) {
                    ListManager.appendItem(dayTaskKey, rowHeight);
                }
                if (foodCount > 0) {
                    ListManager.appendItem(dayTaskKey, rowHeight);
                }
                if (silverCount > 0) {
                    ListManager.appendItem(dayTaskKey, rowHeight);
                }
                if (copperRewardItems != null) {
                    for (int k = 0; k < copperRewardItems.length; k++) {
                        ListManager.appendItem(dayTaskKey, rowHeight);
                    }
                }

                ListManager.removeList(dayTask2Key);
                // The second list starts 25 below the bottom of the first, using the first list's
                // height as ListManager reports it.
                ListManager.addList(dayTask2Key, new short[] {
                    (short)((dayX + 6)),
                    (short)(((dayY + 20) + ListManager.getStats(dayTaskKey)[3] + 25)),
                    (short)((dayWidth - 18)),
                    (short)(listHeight2)
                });

                // At the top tier the second list stays empty, and handleDayTaskInput also skips
                // pointer scrolling for it.
                if (vipTier != vipTierMax) {
                    if (nextCopperCount > 0) {
                        ListManager.appendItem(dayTask2Key, rowHeight);
                    }
                    if (nextFoodCount > 0) {
                        ListManager.appendItem(dayTask2Key, rowHeight);
                    }
                    if (nextSilverCount > 0) {
                        ListManager.appendItem(dayTask2Key, rowHeight);
                    }
                    if (silverRewardItems != null) {
                        for (int k = 0; k < silverRewardItems.length; k++) {
                            ListManager.appendItem(dayTask2Key, rowHeight);
                        }
                    }
                }

                ItemGroups.removeGroup(dayTaskKey, true);
                ItemGroups.addGroup(dayTaskKey);

                int textW = ScriptGraphics.getTextWidth("续费蓝钻") + 30;
                int btnH = TipDialog.getFrameWidth(8);
                int btnX = dayX + 5;
                // The button row sits at the bottom edge of the panel, with claim on the left and
                // return on the right.
                int btnY = dayY + dayHeight - btnH;

                CommandBuffer.addCommandWithText(dayTaskKey + "gain", 8, 2639, 2639, "", textW);
                ItemGroups.addPositionedItem(dayTaskKey, dayTaskKey + "gain", btnX, btnY);

                short[] rect = ListManager.getStats(dayTaskKey);
                short rectX = rect[0];
                // The renew button is centered within the first list's width, not the panel's.
                int centerX = (rect[2] - textW) / 2 + rectX;

                CommandBuffer.addCommand(dayTaskKey + "conVip", textW, btnH);
                ItemGroups.addPositionedItem(dayTaskKey, dayTaskKey + "conVip", centerX, btnY);

                int returnX = dayX + dayWidth - textW - 5;
                CommandBuffer.addCommandWithText(dayTaskKey + "return", 8, 2547, 2547, "返回", textW);
                ItemGroups.addPositionedItem(dayTaskKey, dayTaskKey + "return", returnX, btnY);
                // Focus starts on the return button with the buttons owning focus (phase 2).
                selectedOption = 3;
                ItemGroups.selectItem(dayTaskKey, dayTaskKey + "return");
                dayTaskPhase = 2;
            }
            result = 0;
        }
        return result;
    }

    /**
     * 处理日福利面板输入
     * @return -1 表示关闭页面
     */
    private static int handleDayTaskInput() {
        // maxSel is the input mode handed to the second list while it has focus.
        int maxSel = 3;
        int result = 0;
        // After a claim reply has marked the gift as taken, the panel closes.
        if (rewardClaimed) {
            result = -1;
        } else {
            short[] rect = ListManager.getStats(dayTaskKey);
            short[] rect1 = ListManager.getStats(dayTask2Key);

            // Pointer input inside either list scrolls that list and skips all key handling for
            // the frame.
            if (ScriptSystem.applyFlagsInverted(1, rect[0], rect[1], rect[2], rect[3])) {
                ListManager.updateInput(dayTaskKey, 2);
            } else if (vipTier != vipTierMax && ScriptSystem.applyFlagsInverted(1, rect1[0], rect1[1], rect1[2], rect1[3])) {
                ListManager.updateInput(dayTask2Key, 2);
            } else {
                // Keys are read only when tipState is 0; tipState 2 can still fire the focused
                // button in the final check.
                int tipState = TipDialog.getPressDelayState();
                int pressed = 0;

                if (tipState == 0) {
                    // Input state 262144 closes at once and 131072 sends the claim whatever has
                    // focus; both reset the input counters before returning.
                    if (ScriptSystem.hasState(262144)) {
                        ScriptSystem.resetCounters();
                        return -1;
                    }
                    if (ScriptSystem.hasState(131072)) {
                        sendClaimDayTask();
                        TipDialog.showTipAndActivate("领取奖励中，请稍候...");
                        ScriptSystem.resetCounters();
                        return result;
                    }

                    // When the claim button (index 0) has focus and input state 1 is set, focus
                    // moves up to the next-tier list, or to the current list when the next-tier
                    // list is empty.
                    if (dayTaskPhase == 2 && ItemGroups.getSelectedIndex(dayTaskKey) == 0) {
                        if (ScriptSystem.hasState(1)) {
                            if (ListManager.getItemCount(dayTask2Key) != 0) {
                                dayTaskPhase = 1;
                            } else if (ListManager.getItemCount(dayTaskKey) != 0) {
                                dayTaskPhase = 0;
                            }
                            ScriptSystem.resetCounters();
                        }
                    }

                    // The button group gets mode 3 while it has focus and 2 otherwise. Suffix 1
                    // gives focus back to the buttons, and suffix 2 marks a button press.
                    String action = ItemGroups.moveSelection(dayTaskKey, dayTaskPhase == 2 ? 3 : 2);
                    if (action.endsWith("0")) {
                        pressed = 0;
                    } else if (action.endsWith("1")) {
                        dayTaskPhase = 2;
                        pressed = 0;
                    } else if (action.endsWith("2")) {
                        pressed = 1;
                        ScriptSystem.resetCounters();
                    } else {
                        pressed = 0;
                    }

                    int index;
                    // As handled here, updateInput returns 10000 plus an index, or -100 minus an
                    // index, to select a row and give that list focus. A value equal to the item
                    // count means the cursor left the bottom, so focus moves to the next list or
                    // to the buttons; -1 only resets counters. For example, 10002 selects row 2
                    // and -103 row 3.
                    int listResult = ListManager.updateInput(dayTaskKey, dayTaskPhase == 0 ? 3 : 2);
                    if (ListManager.getItemCount(dayTaskKey) != 0) {
                        if (listResult >= 10000) {
                            index = listResult - 10000;
                            dayTaskPhase = 0;
                        } else if (listResult == ListManager.getItemCount(dayTaskKey)) {
                            index = ListManager.getItemCount(dayTaskKey) - 1;
                            if (ListManager.getItemCount(dayTask2Key) != 0) {
                                dayTaskPhase = 1;
                            } else {
                                dayTaskPhase = 2;
                            }
                            ScriptSystem.resetCounters();
                        } else if (listResult == -1) {
                            ScriptSystem.resetCounters();
                        } else if (listResult <= -100) {
                            index = -listResult - 100;
                            dayTaskPhase = 0;
                        }
                    }

                    // The second list is handled the same way, except that leaving its top (-1)
                    // moves focus back to the first list, or to the buttons when that is empty,
                    // and leaving its bottom moves focus to the buttons.
                    listResult = ListManager.updateInput(dayTask2Key, dayTaskPhase != 1 ? 2 : maxSel);
                    if (ListManager.getItemCount(dayTask2Key) != 0) {
                        if (listResult >= 10000) {
                            index = listResult - 10000;
                            dayTaskPhase = 1;
                        } else if (listResult == ListManager.getItemCount(dayTask2Key)) {
                            index = ListManager.getItemCount(dayTask2Key) - 1;
                            dayTaskPhase = 2;
                            ScriptSystem.resetCounters();
                        } else if (listResult == -1) {
                            if (ListManager.getItemCount(dayTaskKey) != 0) {
                                dayTaskPhase = 0;
                            } else {
                                dayTaskPhase = 2;
                            }
                            ScriptSystem.resetCounters();
                        } else if (listResult <= -100) {
                            index = -listResult - 100;
                            dayTaskPhase = 1;
                        }
                    }
                }

                // A press, or tipState 2, fires a button only while the buttons own focus: 0
                // claims, 1 opens the pay page and 2 returns, and all three close the panel.
                if ((tipState == 2 || pressed != 0) && dayTaskPhase != 0 && dayTaskPhase != 1) {
                    if (dayTaskPhase == 2) {
                        selectedOption = ItemGroups.getSelectedIndex(dayTaskKey);
                        if (selectedOption == 0) {
                            sendClaimDayTask();
                            TipDialog.showTipAndActivate("领取奖励中，请稍候...");
                            result = -1;
                        } else if (selectedOption == 1) {
                            GameInfo.openPayPage();
                            result = -1;
                        } else if (selectedOption == 2) {
                            result = -1;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 绘制日福利面板
     */
    private static void drawDayTaskPanel() {
        // The title is drawn in its own frame just above the panel frame.
        TipDialog.drawCenteredText(dayX - 1, dayY - 5 - TipDialog.getFrameWidth(9), 9, dayWidth + 2, "蓝钻贵族每日礼包", false);
        TipDialog.drawPanel(5, dayX - 1, dayY - 5, dayWidth + 2, dayHeight + 7);

        int[] clip = ScriptGraphics.getClip();
        int lineH = ScriptGraphics.getLineHeight();
        short[] rect = ListManager.getStats(dayTaskKey);

        // The title is drawn at size 14, and the default font is restored before rows are drawn,
        // so row text uses the normal line height measured above.
        ScriptGraphics.setFontSize(-1, 14);
        ScriptGraphics.setColor(0xFFFF00);
        String titleText = "您是蓝钻贵族：" + vipTier + "级";
        ScriptGraphics.drawText(titleText, rect[0], rect[1] - lineH, 0);
        ScriptGraphics.useDefaultFont();

        short titleX = rect[0];
        // The tier icon follows the title text and ends 5 above the list top.
        drawVipIcon(ScriptGraphics.getTextWidth(titleText) + titleX, rect[1] - ScriptGraphics.getImageHeight(currentIconKey()) - 5);

        ScriptGraphics.setClip(rect[0] - 3, rect[1] - 3, rect[2] + 20, rect[3]);
        int itemX = rect[0] + 6;
        int itemCount = ListManager.getItemCount(dayTaskKey);
        ScriptGraphics.setColor(7265480);

        // Bits 2, 4 and 8 mark which resource rows exist. Each row takes the lowest remaining bit
        // and clears it, and typeCount shifts later rows into the item table. With copper 100,
        // food 0 and silver 5, rows 0 and 1 show copper and silver, and row 2 shows
        // copperRewardItems[0].
        int flags = 0;
        int typeCount = 0;

        if (copperCount > 0) {
            flags = 2;
            typeCount = 1;
        }
        if (foodCount > 0) {
            flags |= 4;
            typeCount++;
        }
        if (silverCount > 0) {
            flags |= 8;
            typeCount++;
        }

        for (int index = 0; index < itemCount; index++) {
            short iconId = 0;
            String label = "";
            int count = 0;

            if (flags != 0) {
                if ((flags & 2) == 2) {
                    iconId = PageData2.getSlotValue(83);
                    label = "铜钱";
                    count = copperCount;
                    flags &= ~2;
                } else if ((flags & 4) == 4) {
                    iconId = PageData2.getSlotValue(54);
                    label = "粮食";
                    count = foodCount;
                    flags &= ~4;
                } else if ((flags & 8) == 8) {
                    iconId = PageData2.getSlotValue(95);
                    label = "白银";
                    count = silverCount;
                    flags &= ~8;
                }
            } else {
                short[] reward = copperRewardItems[index - typeCount];
                iconId = PageData2.getSlotValue(reward[0]);
                label = PageData2.getName(reward[0]);
                count = reward[1];
            }

            int itemY = rect[1] + ListManager.itemOffset(dayTaskKey, index) - rect[4];
            if (itemY < rect[1] + rect[3] && rowHeight + itemY > rect[1]) {
                TipDialog.drawPanel(5, rect[0], itemY, rect[2], rowHeight);
                int iconW = ScriptResourceApi.getImageWidth(iconId, -1);
                int iconH = ScriptResourceApi.getImageHeight(iconId, -1);
                int textY = (rowHeight - iconH) / 2 + itemY;
                ScriptResourceApi.drawImage(iconId, itemX, textY, 0);
                ScriptGraphics.drawText(label, itemX + iconW + 5, textY, 0);
                ScriptGraphics.drawText("数量：" + count, itemX + iconW + 5, textY + iconH - ScriptGraphics.getLineHeight(), 0);

                // The cursor highlight is drawn only while this list owns focus (phase 0).
                boolean selected = (ListManager.getCursor(dayTaskKey) == index && dayTaskPhase == 0);
                if (selected) {
                    TipDialog.drawPanel(3, itemX - 5, itemY - 2, rect[2], ListManager.getItemSize(dayTaskKey, index) + 4);
                }
            }
        }

        // The scroll bar sits 3 to the right of the viewport.
        ListManager.drawList(dayTaskKey, rect[0] + rect[2] + 3, rect[1], rect[3]);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);

        short[] rect1 = ListManager.getStats(dayTask2Key);
        int itemCount2 = ListManager.getItemCount(dayTask2Key);

        ScriptGraphics.setFontSize(-1, 14);
        ScriptGraphics.setColor(0xFFFF00);
        // The second list's heading is drawn above it whether or not the member is at the top
        // tier.
        ScriptGraphics.drawText("如果您升级到下一蓝钻贵族，您将获得这些奖励：", rect1[0], rect1[1] - lineH, 0);
        ScriptGraphics.useDefaultFont();

        ScriptGraphics.setClip(rect1[0] - 3, rect1[1] - 3, rect1[2] + 20, rect1[3]);
        int itemX2 = rect1[0] + 6;
        ScriptGraphics.setColor(7265480);

        flags = 0;
        typeCount = 0;
        if (nextCopperCount > 0) {
            flags = 2;
            typeCount = 1;
        }
        if (nextFoodCount > 0) {
            flags |= 4;
            typeCount++;
        }
        if (nextSilverCount > 0) {
            flags |= 8;
            typeCount++;
        }

        // Below the top tier the next-tier rows are drawn; at the top tier a single panel row
        // holds the congratulation line.
        if (vipTier != vipTierMax) {
            for (int index = 0; index < itemCount2; index++) {
                short iconId = 0;
                String label = "";
                int count = 0;

                if (flags != 0) {
                    if ((flags & 2) == 2) {
                        iconId = PageData2.getSlotValue(83);
                        label = "铜钱";
                        count = nextCopperCount;
                        flags &= ~2;
                    } else if ((flags & 4) == 4) {
                        iconId = PageData2.getSlotValue(54);
                        label = "粮食";
                        count = nextFoodCount;
                        flags &= ~4;
                    } else if ((flags & 8) == 8) {
                        iconId = PageData2.getSlotValue(95);
                        label = "白银";
                        count = nextSilverCount;
                        flags &= ~8;
                    }
                } else {
                    short[] reward = silverRewardItems[index - typeCount];
                    iconId = PageData2.getSlotValue(reward[0]);
                    label = PageData2.getName(reward[0]);
                    count = reward[1];
                }

                int itemY = rect1[1] + ListManager.itemOffset(dayTask2Key, index) - rect1[4];
                if (itemY < rect1[1] + rect1[3] && rowHeight + itemY > rect1[1]) {
                    TipDialog.drawPanel(5, rect1[0], itemY, rect1[2], rowHeight);
                    int iconW = ScriptResourceApi.getImageWidth(iconId, -1);
                    int iconH = ScriptResourceApi.getImageHeight(iconId, -1);
                    int textY = (rowHeight - iconH) / 2 + itemY;
                    ScriptResourceApi.drawImage(iconId, itemX2, textY, 0);
                    ScriptGraphics.drawText(label, itemX2 + iconW + 5, textY, 0);
                    ScriptGraphics.drawText("数量：" + count, itemX2 + iconW + 5, textY + iconH - ScriptGraphics.getLineHeight(), 0);

                    boolean selected = (ListManager.getCursor(dayTask2Key) == index && dayTaskPhase == 1);
                    if (selected) {
                        TipDialog.drawPanel(3, itemX2 - 5, itemY - 2, rect1[2], ListManager.getItemSize(dayTask2Key, index) + 4);
                    }
                }
            }
            ListManager.drawList(dayTask2Key, rect1[0] + rect1[2] + 3, rect1[1], rect1[3]);
        } else {
            TipDialog.drawPanel(5, rect1[0], rect1[1], rect1[2], rowHeight);
            ScriptGraphics.drawText("恭喜！你已经是蓝钻最高等级！", rect1[0] + 5, rect1[1] + 5, 0);
        }

        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        // The buttons are drawn as focused only in phase 2.
        ItemGroups.drawSelectedGroup(dayTaskKey, dayTaskPhase == 2);

        int conW = CommandBuffer.getValue(dayTaskKey + "conVip");
        int conH = CommandBuffer.getWidth(dayTaskKey + "conVip");
        int conX = ItemGroups.getItemX(dayTaskKey, dayTaskKey + "conVip");
        // The pay image is centered in the renew button. While that button (index 1) has focus, a
        // highlight frame is drawn 2 up and 2 left, 6 wider and 4 taller than the image.
        int payX = (conW - ScriptGraphics.getImageWidth(vipPayPath)) / 2 + conX;
        int payY = ItemGroups.getItemY(dayTaskKey, dayTaskKey + "conVip") + (conH - ScriptGraphics.getImageHeight(vipPayPath)) / 2;

        drawPayText(payX, payY);
        if (dayTaskPhase == 2 && ItemGroups.getSelectedIndex(dayTaskKey) == 1) {
            payX -= 2;
            payY -= 2;
            TipDialog.drawPanel(3, payX, payY, 
                ScriptGraphics.getImageWidth(vipPayPath) + 6, 
                ScriptGraphics.getImageHeight(vipPayPath) + 4);
        }

        // The separator runs 5 above the return button.
        int returnY = ItemGroups.getItemY(dayTaskKey, dayTaskKey + "return") - 5;
        TipDialog.drawCenteredFrame(dayX + 10, returnY, 10, dayWidth - 20, -1, false);
    }

    private static void onShowAnimation() {
        // 空方法
    }

    /**
     * 检查新手礼包领取状态
     * @return -1表示已领取，0表示未领取
     */
    private static int checkNewHandClaim() {
        // Returns -1 once a claim reply has set rewardClaimed, otherwise 0.
        return rewardClaimed ? -1 : 0;
    }

    private static void hideOverlay() {
        // 空方法
    }

    private static void hideOverlayB() {
        // 空方法
    }

    /**
     * 检查日福利领取状态
     * @return -1表示已领取，0表示未领取
     */
    private static int checkDayTaskClaim() {
        return rewardClaimed ? -1 : 0;
    }

    private static void resetOverlay() {
        // 空方法
    }

    /**
     * 显示尊贵特权界面
     */
    private static void showPrivilegePage() {
        // Builds the privilege page through BattleScreen's illustration panel, then resizes it
        // from TipDialog's panel: width 10 narrower, and height down to the dialog bottom less 15
        // and one line spacing.
        state = 3;
        BattleScreen.showIlluPanel(
            "蓝钻会员享有如下特权：\n1、蓝钻专属称号；\n2、蓝钻属性加成（攻、防各+5%）；\n3、蓝钻专属每日礼包；\n4、蓝钻专属升级礼包；\n5、蓝钻刷黄经验加成10%；\n6、蓝钻资源产量加成15%；\n7、蓝钻每日可购买资源翻倍。\n",
            (short)-1, "蓝钻贵族特权页面", 1);

        BattleScreen.panelWidth = (short)(TipDialog.panelWidth - 10);
        BattleScreen.panelHeight = (short)(TipDialog.bottomY - 15 - BattleScreen.lineSpacing);

        String illuText = "蓝钻会员享有如下特权：\n1、蓝钻专属称号；\n2、蓝钻属性加成（攻、防各+5%）；\n3、蓝钻专属每日礼包；\n4、蓝钻专属升级礼包；\n5、蓝钻刷黄经验加成10%；\n6、蓝钻资源产量加成15%；\n7、蓝钻每日可购买资源翻倍。\n";
        // The scroll range is the wrapped text height at the panel width less 20, plus one font
        // height.
        int textH = TipDialog.getTextHeight(illuText, BattleScreen.panelWidth - 20) + BattleScreen.fontHeight;

        PanelManager.removePanel(illuKey);
        PanelManager.addPanel(illuKey, new short[] {
            (short)((TipDialog.panelX + 5)),
            (short)((TipDialog.closeButtonY + 5)),
            BattleScreen.panelWidth,
            BattleScreen.panelHeight
        });
        PanelManager.setRange(illuKey, BattleScreen.panelWidth, textH);

        ItemGroups.removeGroup(illuKey, true);
        CommandBuffer.addCommandWithText("illu" + "sure", 8, -1, -1, "续费蓝钻", BattleScreen.buttonWidth);
        CommandBuffer.addCommandWithText("illu" + "return", 8, 2547, 2547, "", BattleScreen.bottomMargin);

        // Buttons are placed only when addGroup returns 0. Renew sits 20 in from the left and
        // return at the right edge, both one line spacing plus 5 above the panel bottom.
        if (ItemGroups.addGroup(illuKey) == 0) {
            ItemGroups.addPositionedItem(illuKey, "illu" + "sure", TipDialog.panelX + 20, TipDialog.panelY + TipDialog.panelHeight - 5 - BattleScreen.lineSpacing);
            ItemGroups.addPositionedItem(illuKey, "illu" + "return", TipDialog.panelX + BattleScreen.panelWidth - BattleScreen.bottomMargin, TipDialog.panelY + TipDialog.panelHeight - 5 - BattleScreen.lineSpacing);
        }
    }

    /**
     * 处理尊贵特权界面输入
     * @return -1 表示关闭页面
     */
    private static int handleIllustrationInput() {
        // Choice 1 opens the pay page and closes, choice 0 closes, and any other value keeps the
        // page open.
        int result = -1;
        int choice = BattleScreen.pollIlluChoice();
        if (choice == 1) {
            GameInfo.openPayPage();
        } else if (choice != 0) {
            result = 0;
        }
        return result;
    }

    /**
     * 绘制尊贵特权界面
     */
    private static void drawIllustrationPanel() {
        BattleScreen.drawIlluPanel();
        // This key only sizes the image: the join image for non-members, the renew image for other
        // levels and the annual image for annual members. Drawing then picks drawYearPayText or
        // drawPayText to match.
        String key;
        if (vipLevel == 0) {
            key = vipPayPath;
        } else {
            key = vipPayPath + "1";
        }
        if (vipLevel == 2) {
            key = vipYearPayPath;
            key = key + "1";
        }

        int x = TipDialog.panelX + 5;
        int y = ItemGroups.getItemY("illu", "illu" + "sure") + (CommandBuffer.getWidth("illu" + "sure") - ScriptGraphics.getImageHeight(key)) / 2;

        if (vipLevel == 2) {
            drawYearPayText(x, y);
        } else {
            drawPayText(x, y);
        }

        // The highlight follows the illu group's selection of the renew button.
        if (ItemGroups.getSelectedIndex(illuKey) == 0) {
            x -= 2;
            TipDialog.drawPanel(3, x, y, ScriptGraphics.getImageWidth(key) + 6, ScriptGraphics.getImageHeight(key));
        }
    }

    /**
     * 显示VIP升级面板
     * @return -1 表示VIP信息未加载
     */
    private static int showUpgradePanel() {
        // Returns -1 while vipLevel is unknown. Otherwise it loads the level-up gift from
        // pendingRewardId, which handleLevelResult sets from its reply.
        int result = 0;
        if (vipLevel == -1) {
            result = -1;
        } else {
            upgradeState = 1;
            rewardTaken = false;
            state = 2;

            upgradeCopperCount = PageData2.getValueA(pendingRewardId);
            upgradeFoodCount = PageData2.getValueB(pendingRewardId);
            upgradeSilverCount = PageData2.getValueC(pendingRewardId);
            dayRewardItems = PageData2.getShortTable(pendingRewardId);

            rowHeight = ScriptResourceApi.getImageHeight(2126, -1) + 4;
            upgradeWidth = TipDialog.panelWidth;
            int listHeight = rowHeight * 2 + 5;
            upgradeHeight = TipDialog.panelHeight;

            upgradeX = (ScriptUtil.getScreenWidth() - upgradeWidth) / 2;
            upgradeY = (ScriptUtil.getScreenHeight() - upgradeHeight) / 2;

            ListManager.removeList(dayTaskKey);
            // Without upgraded there is one list of double height (four rows plus 10); with it,
            // two lists of two rows plus 5 each.
            if (upgraded) {
                ListManager.addList(dayTaskKey, new short[] {
                    (short)((upgradeX + 6)),
                    (short)((upgradeY + 20)),
                    (short)((upgradeWidth - 18)),
                    (short)(listHeight)
                });
            } else {
                ListManager.addList(dayTaskKey, new short[] {
                    (short)((upgradeX + 6)),
                    (short)((upgradeY + 20)),
                    (short)((upgradeWidth - 18)),
                    (short)(listHeight * 2)
                });
            }

            // Every row has the same height, so only the row count matters here; drawUpgradePanel
            // decides what each row shows. Resource rows are added only when the item table is
            // present.
            if (dayRewardItems != null) {
                for (int k = 0; k < dayRewardItems.length; k++) {
                    ListManager.appendItem(dayTaskKey, rowHeight);
                }
            }

            if (dayRewardItems != null) {
                if (upgradeCopperCount > 0) {
                    ListManager.appendItem(dayTaskKey, rowHeight);
                }
                if (upgradeFoodCount > 0) {
                    ListManager.appendItem(dayTaskKey, rowHeight);
                }
                if (upgradeSilverCount > 0) {
                    ListManager.appendItem(dayTaskKey, rowHeight);
                }
            }

            // With upgraded, a second list below the first repeats the same rows, 25 below the
            // first list's bottom.
            if (upgraded) {
                ListManager.removeList(dayTask1Key);
                ListManager.addList(dayTask1Key, new short[] {
                    (short)((upgradeX + 6)),
                    (short)(((upgradeY + 20) + ListManager.getStats(dayTaskKey)[3] + 25)),
                    (short)((upgradeWidth - 18)),
                    (short)(listHeight)
                });

                if (dayRewardItems != null) {
                    if (upgradeCopperCount > 0) {
                        ListManager.appendItem(dayTask1Key, rowHeight);
                    }
                    if (upgradeFoodCount > 0) {
                        ListManager.appendItem(dayTask1Key, rowHeight);
                    }
                    if (upgradeSilverCount > 0) {
                        ListManager.appendItem(dayTask1Key, rowHeight);
                    }
                    for (int k = 0; k < dayRewardItems.length; k++) {
                        ListManager.appendItem(dayTask1Key, rowHeight);
                    }
                }
            }

            ItemGroups.removeGroup(dayTaskKey, true);
            ItemGroups.addGroup(dayTaskKey);

            // The claim button takes BattleScreen.bottomMargin as its width, and the renew and
            // return buttons take buttonWidth.
            int bottomMargin = BattleScreen.bottomMargin;
            int btnH = TipDialog.getFrameWidth(8);
            int buttonWidth = BattleScreen.buttonWidth;
            int btnX = upgradeX + 5;
            int btnY = upgradeY + upgradeHeight - btnH;

            CommandBuffer.addCommandWithText(dayTaskKey + "gain", 8, 2639, 2639, "", bottomMargin);
            ItemGroups.addPositionedItem(dayTaskKey, dayTaskKey + "gain", btnX, btnY);

            // The renew button exists only with upgraded, so without it the group holds claim and
            // return at indexes 0 and 1.
            if (upgraded) {
                int conX = upgradeX + (upgradeWidth - buttonWidth) / 2;
                CommandBuffer.addCommandWithText(dayTaskKey + "conVip", 8, -1, 3616, "续费蓝钻", buttonWidth);
                ItemGroups.addPositionedItem(dayTaskKey, dayTaskKey + "conVip", conX, btnY);
            }

            int returnX = upgradeX + upgradeWidth - buttonWidth - 5;
            CommandBuffer.addCommandWithText(dayTaskKey + "return", 8, 2547, 2547, "返回", buttonWidth);
            ItemGroups.addPositionedItem(dayTaskKey, dayTaskKey + "return", returnX, btnY);
            // Focus starts on the return button with the buttons owning focus (step 2).
            selectedOption = 2;
            ItemGroups.selectItem(dayTaskKey, dayTaskKey + "return");
            dayTaskStep = 2;
        }
        return result;
    }

    /**
     * 处理升级面板输入
     * @return -1 表示关闭页面
     */
    private static int handleUpgradeInput() {
        // Returns -1 to close the panel and 0 to keep it. After a successful claim sets
        // rewardTaken, the next call closes the panel.
        int maxSel = 3;
        int result = 0;
        if (rewardTaken) {
            result = -1;
        } else {
            short[] rect = ListManager.getStats(dayTaskKey);
            int pressed;
            int tipState;

            // With upgraded, pointer input scrolls whichever of the two lists it falls in;
            // otherwise only the single list is checked.
            if (upgraded) {
                short[] rect1 = ListManager.getStats(dayTask1Key);
                if (ScriptSystem.applyFlagsInverted(1, rect[0], rect[1], rect[2], rect[3])) {
                    ListManager.updateInput(dayTaskKey, 2);
                    pressed = 0;
                    tipState = 0;
                } else if (ScriptSystem.applyFlagsInverted(1, rect1[0], rect1[1], rect1[2], rect1[3])) {
                    ListManager.updateInput(dayTask1Key, 2);
                    pressed = 0;
                    tipState = 0;
                } else {
                    tipState = TipDialog.getPressDelayState();
                    if (tipState == 0) {
                        // Input state 262144 closes and 131072 sends the level-up claim, whatever
                        // has focus.
                        if (ScriptSystem.hasState(262144)) {
                            ScriptSystem.resetCounters();
                            return -1;
                        }
                        if (ScriptSystem.hasState(131072)) {
                            sendClaimUpgrade();
                            TipDialog.showTipAndActivate("领取奖励中，请稍候...");
                            ScriptSystem.resetCounters();
                            return result;
                        }

                        // From the claim button, input state 1 moves focus up to the second list.
                        if (dayTaskStep == 2 && ItemGroups.getSelectedIndex(dayTaskKey) == 0) {
                            if (ScriptSystem.hasState(1)) {
                                dayTaskStep = 1;
                                ScriptSystem.resetCounters();
                            }
                        }

                        String action = ItemGroups.moveSelection(dayTaskKey, dayTaskStep == 2 ? 3 : 2);
                        if (action.endsWith("0")) {
                            pressed = 0;
                        } else if (action.endsWith("1")) {
                            dayTaskStep = 2;
                            pressed = 0;
                        } else if (action.endsWith("2")) {
                            pressed = 1;
                            ScriptSystem.resetCounters();
                        } else {
                            pressed = 0;
                        }

                        int index;
                        // Same result codes as the daily panel: leaving the first list's bottom
                        // moves focus to the second list.
                        int listResult = ListManager.updateInput(dayTaskKey, dayTaskStep == 0 ? 3 : 2);
                        if (ListManager.getItemCount(dayTaskKey) != 0) {
                            if (listResult >= 10000) {
                                index = listResult - 10000;
                                dayTaskStep = 0;
                            } else if (listResult == ListManager.getItemCount(dayTaskKey)) {
                                index = ListManager.getItemCount(dayTaskKey) - 1;
                                dayTaskStep = 1;
                                ScriptSystem.resetCounters();
                            } else if (listResult == -1) {
                                ScriptSystem.resetCounters();
                            } else if (listResult <= -100) {
                                index = -listResult - 100;
                                dayTaskStep = 0;
                            }
                        }

                        // Leaving the second list's top returns focus to the first list, and
                        // leaving its bottom moves focus to the buttons.
                        if (upgraded) {
                            listResult = ListManager.updateInput(dayTask1Key, dayTaskStep != 1 ? 2 : maxSel);
                            if (ListManager.getItemCount(dayTaskKey) != 0) {
                                if (listResult >= 10000) {
                                    index = listResult - 10000;
                                    dayTaskStep = 1;
                                } else if (listResult == ListManager.getItemCount(dayTask1Key)) {
                                    index = ListManager.getItemCount(dayTask1Key) - 1;
                                    dayTaskStep = 2;
                                    ScriptSystem.resetCounters();
                                } else if (listResult == -1) {
                                    dayTaskStep = 0;
                                    ScriptSystem.resetCounters();
                                } else if (listResult <= -100) {
                                    index = -listResult - 100;
                                    dayTaskStep = 1;
                                }
                            }
                        }
                    } else {
                        pressed = 0;
                    }
                }
            } else if (ScriptSystem.applyFlagsInverted(1, rect[0], rect[1], rect[2], rect[3])) {
                ListManager.updateInput(dayTaskKey, 2);
                pressed = 0;
                tipState = 0;
            } else {
                tipState = TipDialog.getPressDelayState();
                if (tipState == 0) {
                    if (ScriptSystem.hasState(262144)) {
                        ScriptSystem.resetCounters();
                        return -1;
                    }
                    if (ScriptSystem.hasState(131072)) {
                        sendClaimUpgrade();
                        TipDialog.showTipAndActivate("领取奖励中，请稍候...");
                        ScriptSystem.resetCounters();
                        return result;
                    }

                    if (dayTaskStep == 2 && ItemGroups.getSelectedIndex(dayTaskKey) == 0) {
                        if (ScriptSystem.hasState(1)) {
                            dayTaskStep = 1;
                            ScriptSystem.resetCounters();
                        }
                    }

                    String action = ItemGroups.moveSelection(dayTaskKey, dayTaskStep == 2 ? 3 : 2);
                    if (action.endsWith("0")) {
                        pressed = 0;
                    } else if (action.endsWith("1")) {
                        dayTaskStep = 2;
                        pressed = 0;
                    } else if (action.endsWith("2")) {
                        pressed = 1;
                        ScriptSystem.resetCounters();
                    } else {
                        pressed = 0;
                    }

                    int index;
                    // The list gets maxSel as its mode while it has focus, and leaving its bottom
                    // gives focus back to the buttons.
                    int listResult = ListManager.updateInput(dayTaskKey, dayTaskStep != 0 ? 2 : maxSel);
                    if (ListManager.getItemCount(dayTaskKey) != 0) {
                        if (listResult >= 10000) {
                            index = listResult - 10000;
                            dayTaskStep = 0;
                        } else if (listResult == ListManager.getItemCount(dayTaskKey)) {
                            index = ListManager.getItemCount(dayTaskKey) - 1;
                            dayTaskStep = 2;
                            ScriptSystem.resetCounters();
                        } else if (listResult == -1) {
                            ScriptSystem.resetCounters();
                        } else if (listResult <= -100) {
                            index = -listResult - 100;
                            dayTaskStep = 0;
                        }
                    }
                } else {
                    pressed = 0;
                }
            }

            // Index 0 claims and keeps the panel open for the reply. Index 1 is renew with
            // upgraded, which opens the pay page, and return otherwise; both close, as does index
            // 2.
            if ((tipState == 2 || pressed != 0) && dayTaskStep != 0 && dayTaskStep != 1 && dayTaskStep == 2) {
                selectedOption = ItemGroups.getSelectedIndex(dayTaskKey);
                if (selectedOption == 0) {
                    sendClaimUpgrade();
                    TipDialog.showTipAndActivate("领取奖励中，请稍候...");
                } else if (selectedOption == 1) {
                    if (upgraded) {
                        GameInfo.openPayPage();
                    }
                    result = -1;
                } else if (selectedOption == 2) {
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * 绘制升级面板
     */
    private static void drawUpgradePanel() {
        TipDialog.drawPanel(5, upgradeX - 1, upgradeY - 5, upgradeWidth + 2, upgradeHeight + 7);

        int[] clip = ScriptGraphics.getClip();
        int lineH = ScriptGraphics.getLineHeight();
        short[] rect = ListManager.getStats(dayTaskKey);

        ScriptGraphics.setColor(0xFFFF00);
        ScriptGraphics.setFontSize(-1, 14);
        ScriptGraphics.drawText("恭喜您升级了，您将获得以下奖励：", rect[0], rect[1] - lineH, 0);
        ScriptGraphics.useDefaultFont();

        ScriptGraphics.setClip(rect[0] - 3, rect[1] - 3, rect[2] + 20, rect[3]);
        int itemX = rect[0] + 6;
        int itemCount = ListManager.getItemCount(dayTaskKey);
        ScriptGraphics.setColor(7265480);

        // Same bit scheme as the daily panel, using the level-up amounts. Here the resource row
        // icons are drawn directly from ids 83, 54 and 913.
        int flags = 0;
        int typeCount = 0;

        if (upgradeCopperCount > 0) {
            flags = 2;
            typeCount = 1;
        }
        if (upgradeFoodCount > 0) {
            flags |= 4;
            typeCount++;
        }
        if (upgradeSilverCount > 0) {
            flags |= 8;
            typeCount++;
        }

        for (int index = 0; index < itemCount; index++) {
            short iconId = 0;
            String label = "";
            int count = 0;

            if (flags != 0) {
                if ((flags & 2) == 2) {
                    iconId = 83;
                    count = upgradeCopperCount;
                    label = "铜钱";
                    flags &= ~2;
                } else if ((flags & 4) == 4) {
                    iconId = 54;
                    count = upgradeFoodCount;
                    label = "粮食";
                    flags &= ~4;
                } else if ((flags & 8) == 8) {
                    iconId = 913;
                    count = upgradeSilverCount;
                    label = "白银";
                    flags &= ~8;
                }
            } else {
                short[] reward = dayRewardItems[index - typeCount];
                iconId = PageData2.getSlotValue(reward[0]);
                label = PageData2.getName(reward[0]);
                count = reward[1];
            }

            int itemY = rect[1] + ListManager.itemOffset(dayTaskKey, index) - rect[4];
            if (itemY < rect[1] + rect[3] && rowHeight + itemY > rect[1]) {
                TipDialog.drawPanel(5, rect[0], itemY, rect[2], rowHeight);
                int iconW = ScriptResourceApi.getImageWidth(iconId, -1);
                int iconH = ScriptResourceApi.getImageHeight(iconId, -1);
                int textY = (rowHeight - iconH) / 2 + itemY;
                ScriptResourceApi.drawImage(iconId, itemX, textY, 0);
                ScriptGraphics.drawText(label, itemX + iconW + 5, textY, 0);
                ScriptGraphics.drawText("数量：" + count, itemX + iconW + 5, textY + iconH - ScriptGraphics.getLineHeight(), 0);

                boolean selected = (ListManager.getCursor(dayTaskKey) == index && dayTaskStep == 0);
                if (selected) {
                    TipDialog.drawPanel(3, itemX - 5, itemY - 2, rect[2], ListManager.getItemSize(dayTaskKey, index) + 4);
                }
            }
        }

        ListManager.drawList(dayTaskKey, rect[0] + rect[2] + 3, rect[1], rect[3]);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);

        // With upgraded, a separator is drawn at the first list's bottom, and a second list below
        // it shows the member rows under a heading followed by the tier icon.
        if (upgraded) {
            TipDialog.drawCenteredFrame(upgradeX + 10, rect[1] + rect[3], 10, rect[2] - 5, -1, false);
            short[] rect1 = ListManager.getStats(dayTask1Key);

            ScriptGraphics.setFontSize(-1, 14);
            ScriptGraphics.setColor(0xFFFF00);
            ScriptGraphics.drawText("蓝钻贵族将获得以下奖励：", rect1[0], rect1[1] - lineH, 0);
            ScriptGraphics.useDefaultFont();

            short titleX = rect1[0];
            drawVipIcon(ScriptGraphics.getTextWidth("蓝钻贵族将获得以下奖励：") + titleX + 2, rect1[1] - ScriptGraphics.getImageHeight(currentIconKey()) - 5);
            ScriptGraphics.setClip(rect1[0] - 3, rect1[1] - 3, rect1[2] + 20, rect1[3]);

            int itemX2 = rect1[0] + 6;
            int itemCount2 = ListManager.getItemCount(dayTask1Key);
            ScriptGraphics.setColor(7265480);

            flags = 0;
            typeCount = 0;
            if (upgradeCopperCount > 0) {
                flags = 2;
                typeCount = 1;
            }
            if (upgradeFoodCount > 0) {
                flags |= 4;
                typeCount++;
            }
            if (upgradeSilverCount > 0) {
                flags |= 8;
                typeCount++;
            }

            for (int index = 0; index < itemCount2; index++) {
                short iconId = 0;
                String label = "";
                int count = 0;

                if (flags != 0) {
                    if ((flags & 2) == 2) {
                        iconId = 83;
                        count = upgradeCopperCount;
                        label = "铜钱";
                        flags &= ~2;
                    } else if ((flags & 4) == 4) {
                        iconId = 54;
                        count = upgradeFoodCount;
                        label = "粮食";
                        flags &= ~4;
                    } else if ((flags & 8) == 8) {
                        iconId = 913;
                        count = upgradeSilverCount;
                        label = "白银";
                        flags &= ~8;
                    }
                } else {
                    short[] reward = dayRewardItems[index - typeCount];
                    iconId = PageData2.getSlotValue(reward[0]);
                    label = PageData2.getName(reward[0]);
                    count = reward[1];
                }

                int itemY = rect1[1] + ListManager.itemOffset(dayTask1Key, index) - rect1[4];
                if (itemY < rect1[1] + rect1[3] && rowHeight + itemY > rect1[1]) {
                    TipDialog.drawPanel(5, rect1[0], itemY, rect1[2], rowHeight);
                    int iconW = ScriptResourceApi.getImageWidth(iconId, -1);
                    int iconH = ScriptResourceApi.getImageHeight(iconId, -1);
                    int textY = (rowHeight - iconH) / 2 + itemY;
                    ScriptResourceApi.drawImage(iconId, itemX2, textY, 0);
                    ScriptGraphics.drawText(label, itemX2 + iconW + 5, textY, 0);
                    // Member rows show twice the base amount; a base of 50 copper is drawn as 100.
                    ScriptGraphics.drawText("数量：" + count * 2, itemX2 + iconW + 5, textY + iconH - ScriptGraphics.getLineHeight(), 0);

                    boolean selected = (ListManager.getCursor(dayTask1Key) == index && dayTaskStep == 1);
                    if (selected) {
                        TipDialog.drawPanel(3, itemX2, itemY, rect1[2], ListManager.getItemSize(dayTask1Key, index));
                    }
                }
            }

            ListManager.drawList(dayTask1Key, rect1[0] + rect1[2] + 3, rect1[1], rect1[3]);
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        ItemGroups.drawSelectedGroup(dayTaskKey, dayTaskStep == 2);

        // The renew image is chosen as in drawIllustrationPanel and centered in the conVip button;
        // the highlight shows while that button has focus.
        if (upgraded) {
            int x = ItemGroups.getItemX(dayTaskKey, dayTaskKey + "conVip");
            int y = ItemGroups.getItemY(dayTaskKey, dayTaskKey + "conVip");
            String payKey;
            if (vipLevel == 0) {
                payKey = vipPayPath;
            } else {
                payKey = vipPayPath + "1";
            }
            if (vipLevel == 2) {
                payKey = vipYearPayPath;
                payKey = payKey + "1";
            }
            int payX = x + (CommandBuffer.getValue(dayTaskKey + "conVip") - ScriptGraphics.getImageWidth(payKey)) / 2;
            int payY = (CommandBuffer.getWidth(dayTaskKey + "conVip") - ScriptGraphics.getImageHeight(payKey)) / 2 + y;

            if (vipLevel == 2) {
                drawYearPayText(payX, payY);
            } else {
                drawPayText(payX, payY);
            }

            if (dayTaskStep == 2 && ItemGroups.getSelectedIndex(dayTaskKey) == 1) {
                payX -= 2;
                TipDialog.drawPanel(3, payX, payY, ScriptGraphics.getImageWidth(payKey) + 6, ScriptGraphics.getImageHeight(payKey));
            }
        }

        // The separator runs 5 above the return button.
        int returnY = ItemGroups.getItemY(dayTaskKey, dayTaskKey + "return") - 5;
        TipDialog.drawCenteredFrame(upgradeX + 10, returnY, 10, upgradeWidth - 20, -1, false);
    }

    /**
     * Must run before drawIcons and handleIconClick, which read iconKeys and iconRects. It also
     * resets loadState so checkNetwork sends the session request again.
     */
    public static void init() {
        // 加载VIP图标资源
        loadState = 0;
        // With upgraded, both icons load; otherwise only the one key. The rectangle array is still
        // allocated with two rows.
        if (upgraded) {
            iconKeys = new String[] {
                levelUpIconPath, dayTaskIconPath
            };
        } else {
            iconKeys = new String[] {
                weixinLevelUpIconPath
            };
        }

        int[] dims = {2, 4};
        iconRects = (short[][])Array.newInstance(short.class, dims);

        // Icons are laid out right to left, starting 155 from the right edge, or 110 when the
        // status code is 0. Each is shifted left by its width plus 3 and placed 30 from the top.
        // On an 800-wide screen with status 0 and icons 50 and 40 wide, the last icon lands at x
        // 647 and the first at 594.
        int x = ScriptUtil.getScreenWidth() - 155;
        int drawX;
        if (ScriptManager.getStatusCode() == 0) {
            drawX = ScriptUtil.getScreenWidth() - 110;
        } else {
            drawX = x;
        }

        for (int i = iconKeys.length - 1; i >= 0; i--) {
            ScriptGraphics.loadPng(iconKeys[i]);
            int w = ScriptGraphics.getImageWidth(iconKeys[i]);
            int h = ScriptGraphics.getImageHeight(iconKeys[i]);
            drawX -= w + 3;
            iconRects[i][0] = (short)drawX;
            iconRects[i][1] = (short)30;
            iconRects[i][2] = (short)w;
            iconRects[i][3] = (short)h;
        }

        // 预加载支付按钮资源
        ScriptGraphics.loadPng(dayTaskIconPath);
        ScriptGraphics.loadPng(dayTaskIconPath + "1");
        ScriptGraphics.loadPng(vipPayPath);
        ScriptGraphics.loadPng(vipPayPath + "1");
        ScriptGraphics.loadPng(vipYearPayPath);
        ScriptGraphics.loadPng(vipYearPayPath + "1");
        // One icon per tier from 1 to vipTierMax, matching currentIconKey's key format, plus one
        // extra image.
        for (int i = 0; i < vipTierMax; i++) {
            ScriptGraphics.loadPng(vipIconPath + (i + 1));
        }
        ScriptGraphics.loadPng(vipIconPath + "8_1");
    }



    public static void setMode(int newMode) {
        mode = newMode;
    }

    /** 绘制续费按钮图片 */
    public static void drawPayText(int x, int y) {
        // Members (levels 1 and 2) get the renew image with the "1" suffix, and every other level
        // the base image.
        ScriptGraphics.drawImage(vipPayPath + (vipLevel == 1 || vipLevel == 2 ? "1" : ""), x, y, 0, 0);
    }

    /** 发送时间戳 */
    public static void saveTimestamp(long timestamp) {
        // The long is serialized through the shared "data" output: open, write, take the bytes,
        // then close. The bytes are queued as packet 0x6003.
        DataStore.openOutput("data");
        DataStore.writeLong("data", timestamp);
        byte[] bytes = DataStore.getOutputBytes("data");
        DataStore.closeOutput("data");
        PacketBuffer.addPacket((short)0x6003, bytes);
    }

    /** 读取VIP状态 (VIP页面信息) */
    public static void readVipStatus(String key) {
        // A byte of 1 marks the session as loaded (2); any other value sets 0, so checkNetwork
        // sends the request again on its next call.
        if (DataStore.readByte(key) == 1) {
            loadState = 2;
        } else {
            loadState = 0;
        }
    }

    /**
     * 请求VIP信息
     */
    public static void requestVipInfo(int type) {
        requestPayInfo(type);
    }

    /** 绘制年费续费按钮图片 */
    public static void drawYearPayText(int x, int y) {
        // The annual image gets the "1" suffix only for annual members (level 2).
        ScriptGraphics.drawImage(vipYearPayPath + (vipLevel == 2 ? "1" : ""), x, y, 0, 0);
    }

    /**
     * 加载排名列表数据
     */
    public static void loadRankList(String key) {
        loadRanks(key);
    }

    /** 检查VIP功能是否可用 */
    public static boolean isVipEnabled() {
        // The VIP icons and clicks are active only when BattleScreen reports a screen wider than
        // 320.
        return BattleScreen.screenWidth > 320;
    }

    /** 处理VIP入口点击事件 */
    public static int handleIconClick() {
        int result = 0;
        // checkNetwork runs on every call, which keeps the session and refresh timers going.
        // Returns 0 when an icon took the click, and -1 when none did, the feature is off, or the
        // first icon was hit while canClaim is false.
        checkNetwork();
        if (!isVipEnabled()) {
            result = -1;
        } else {
            if (iconRects != null) {
                for (int i = 0; i < iconRects.length; i++) {
                    short[] rect = iconRects[i];
                    if (ScriptSystem.applyFlagsInverted(1, rect[0], rect[1], rect[2], rect[3])) {
                        ScriptSystem.resetCounters();
                        // The first icon starts the level-up gift query. The second starts the
                        // daily gift query once vipType is known, turning 0 into 1 first; a hit on
                        // it while vipType is -1 is consumed and still returns 0.
                        if (i == 0) {
                            if (canClaim) {
                                setMode(TYPE_CAN_VIEW);
                                requestVipInfo(1);
                                return result;
                            }
                            return -1;
                        }
                        if (i == 1 && vipType != -1) {
                            if (vipType == 0) {
                                vipType = 1;
                            }
                            setMode(TYPE_CAN_VIEW);
                            requestVipInfo(0);
                        }
                        return result;
                    }
                }
            }
            result = -1;
        }
        return result;
    }

    /** 打开VIP页面, -1 表示只重置状态 */
    public static void openVipPage(int action) {
        // vipLevel is reset so handlePendingAction waits for a fresh value. With an action, the
        // VIP info request is queued and the loading tip is activated but hidden. State 6 is set
        // even for -1, which handlePendingAction turns into a close.
        vipLevel = -1;
        pendingAction = action;
        if (pendingAction != -1) {
            sendLoadVipInfo();
            TipDialog.showTipAndActivate("信息加载中...");
            TipDialog.setTipVisible(false);
        }
        state = 6;
    }

    /** 绘制当前蓝钻等级图标 */
    public static void drawVipIcon(int x, int y) {
        String iconKey = currentIconKey();
        // Nothing is drawn unless currentIconKey returns a tier key, which happens only at
        // vipLevel 1.
        if (iconKey != "") {
            ScriptGraphics.drawImage(iconKey, x, y, 0, 0);
        }
    }

    /** 处理领取奖励响应 */
    public static void claimReward(String key) {
        // Reply layout: a status byte; on status 0, a level byte, honor, coin and food longs, and
        // the role table; then a message and the rank list, read in that order.
        byte code = DataStore.readByte(key);
        if (code == 0) {
            Role.setLevel(DataStore.readByte(key));
            Role.setHonorPoint(DataStore.readLong(key));
            Role.setCoin(DataStore.readLong(key));
            Role.setFood(DataStore.readLong(key));
            RoleTable.loadRoles(key);
        }
        String message = DataStore.readUTF(key);
        loadRanks(key);
        TipDialog.showTipWithType(code == 0 ? "领取成功!\n" + message : message, 1);
    }

    /** 绘制VIP图标 */
    public static void drawIcons() {
        // The second icon's image follows vipType: 2 gives the available image, 3 the claimed one,
        // and any other value an empty key. The first icon is drawn only while canClaim is true.
        if (isVipEnabled()) {
            for (int i = 0; i < iconKeys.length; i++) {
                short[] rect = iconRects[i];
                String key = iconKeys[i];
                if (i == 1) {
                    if (vipType == 2) {
                        key = dayTaskIconPath;
                    } else if (vipType == 3) {
                        key = dayTaskIconPath + "1";
                    } else {
                        key = "";
                    }
                }
                if (i != 0 || canClaim) {
                    ScriptGraphics.drawImage(key, rect[0], rect[1], 0, 0);
                    if (i == 0 && hasGift) {
                        // The badge is centered under the first icon: with an icon 50 wide and a
                        // badge 20 wide, it starts 15 in from the icon's left.
                        int x = rect[0] + (ScriptGraphics.getImageWidth(key) - ScriptResourceApi.getImageWidth(6819, -1)) / 2;
                        short y = rect[1];
                        ScriptResourceApi.drawImage(6819, x, ScriptGraphics.getImageHeight(key) + y, 0);
                    }
                }
            }
        }
    }

    /** 请求每日礼包信息 */
    public static void saveDayTaskType(int flag) {
        // A flag of 0 is a user request; any other value refreshes silently. Packet 0x6010 carries
        // a single zero byte.
        silentFlag = flag;
        PacketBuffer.addPacket((short)0x6010, new byte[]{0});
    }

    /** 处理每日礼包信息响应 */
    public static void handleRecordResult(String key) {
        // Marks the daily data as loaded, so tickCooldown waits at least a minute before it can
        // query again.
        loadedFlag = 1;
        // A first byte of 0 means the reply is usable. The second byte then selects the gift kind:
        // 1 carries one reward id for the gift page, 2 a tier table for the daily panel, and any
        // other value means already claimed today (vipType 3).
        if (DataStore.readByte(key) == 0) {
            byte code = DataStore.readByte(key);
            if (code == 1) {
                // vipType becomes 0 on the first such reply and 1 after any earlier value.
                if (vipType == -1) {
                    vipType = 0;
                } else {
                    vipType = 1;
                }
                pendingId = DataStore.readShort(key);
                // A reward id of -1 is a failure; silent refreshes drop it without a tip and
                // without closing.
                if (pendingId == -1) {
                    if (silentFlag == 0) {
                        TipDialog.showTip("更新失败！");
                        openVipPage(-1);
                    }
                    return;
                }
                TipDialog.setTipVisible(false);
            } else if (code == 2) {
                if (DataStore.readByte(key) == -1) {
                    if (silentFlag == 0) {
                        TipDialog.showTip("更新失败！");
                        openVipPage(-1);
                    }
                    return;
                }
                if (silentFlag == 0) {
                    TipDialog.setTipVisible(false);
                }
                vipType = code;
                // The table is sized from a count byte and read as pairs of a tier byte and a
                // reward short; a tier of -1 carries no id.
                int count = DataStore.readByte(key);
                int[] dims = new int[]{count, 2};
                vipLevelTable = (short[][])Array.newInstance(short.class, dims);
                for (int i = 0; i < count; i++) {
                    byte tierLevel = DataStore.readByte(key);
                    if (tierLevel != -1) {
                        short tierRewardId = DataStore.readShort(key);
                        vipLevelTable[i][0] = (short)tierLevel;
                        vipLevelTable[i][1] = (short)tierRewardId;
                    } else {
                        vipLevelTable[i][0] = -1;
                    }
                }
            } else {
                vipType = 3;
            }
            // Only a user request opens the page, with action 0, which shows the panel that
            // matches vipType.
            if (silentFlag == 0) {
                openVipPage(0);
            }
        } else if (silentFlag == 0) {
            TipDialog.showTip("更新失败！");
            openVipPage(-1);
        }
    }

    public static void tickTimer() {
        // While no gift is pending and cooldownFlag is not 1, a silent upgrade query is sent at
        // most once a minute.
        long now = SceneManager.getTimeMillis();
        if (cooldownFlag != 1) {
            if (!hasGift && now - lastCheckTime >= 60000) {
                lastCheckTime = now;
                saveState(1);
                lastCheckTime2 = SceneManager.getTimeMillis();
            }
        } else if (now - lastCheckTime2 >= 90000) {
            cooldownFlag = 0;
            lastCheckTime2 = now;
        }
    }

    /**
     * 请求升级礼包信息
     */
    public static void saveState(int type) {
        requestType = type;
        PacketBuffer.addPacket((short)0x6014, new byte[]{0});
    }

    /** 处理每日礼包领取结果 */
    public static void handleClaimResult(String key) {
        // Same reply layout as claimReward without the rank list. Status -2 (already claimed) also
        // marks the gift as taken, so the panel closes as it does after success.
        byte code = DataStore.readByte(key);
        if (code == 0) {
            Role.setLevel(DataStore.readByte(key));
            Role.setHonorPoint(DataStore.readLong(key));
            Role.setCoin(DataStore.readLong(key));
            Role.setFood(DataStore.readLong(key));
            RoleTable.loadRoles(key);
        }
        String message = DataStore.readUTF(key);
        if (code == 0) {
            message = "领取成功!\n" + message;
            rewardClaimed = true;
        }
        if (code == -2) {
            message = "您今日已领取过,请明日再来!";
            rewardClaimed = true;
        }
        TipDialog.showTipWithType(message, 1);
        saveDayTaskType(1); // 静默刷新每日礼包状态
    }

    public static void tickCooldown() {
        // With loadedFlag 0 and no VIP level yet, a silent daily query is sent and the flag set to
        // 1. After 60 seconds at 1 the flag drops back to 0, so the query repeats while vipLevel
        // stays -1.
        if (loadedFlag == 0) {
            if (vipLevel == -1) {
                loadedFlag = 1;
                saveDayTaskType(1); // 加载VIP礼包状态
                lastNotifyTime = SceneManager.getTimeMillis();
            }
        } else if (loadedFlag == 1) {
            long now = SceneManager.getTimeMillis();
            if (now - lastNotifyTime >= 60000) {
                loadedFlag = 0;
                lastNotifyTime = now;
            }
        }
    }

    /** 请求礼包信息并显示等待提示 */
    private static void requestPayInfo(int type) {
        // Type 0 queries the daily gift and any other type the level-up gift, both as user
        // requests. State 4 makes dispatchState return -1 until a reply calls openVipPage and
        // moves the state on.
        if (type == 0) {
            saveDayTaskType(0);
        } else {
            saveState(0);
        }
        TipDialog.showTipAndActivate("信息加载中...");
        state = 4;
    }

    /** 处理VIP升级相关结果 (升级礼包领取状态) */
    public static void handleLevelResult(String key) {
        // Any reply re-enables the first icon and clears the cooldown.
        canClaim = true;
        cooldownFlag = 0;
        // Each branch condition calls readByte again, so the else-if reads a second byte rather
        // than re-testing the first. The stream layout must match this read order.
        if (DataStore.readByte(key) == -1) {
            if (requestType == 0) {
                TipDialog.showTip("更新失败！");
                openVipPage(-1);
            }
            hasGift = false;
        } else if (DataStore.readByte(key) == 0) {
            hasGift = true;
            pendingRewardId = DataStore.readShort(key);
            // A reward id of -1 is a failure even on a success status; the tip is shown only
            // when requestType is 0.
            if (pendingRewardId == -1) {
                if (requestType == 0) {
                    TipDialog.showTip("更新失败！");
                    openVipPage(-1);
                }
            } else if (requestType == 0) {
                TipDialog.setTipVisible(false);
                openVipPage(1);
            } else {
                upgradeState = 0;
            }
        } else {
            hasGift = false;
            // With no gift at level 60 or above, the icon is hidden and the screen closed without
            // a tip. Below 60, a user request names the next multiple of 10: at level 23, 23 % 10
            // = 3 and 23 + 7 = 30; at level 30 the remainder is 0 and the target is 40.
            if (Role.getLevel() >= 60) {
                TipDialog.setTipVisible(false);
                canClaim = false;
                openVipPage(-1);
                state = -1;
            } else if (requestType == 0) {
                int remainder = Role.getLevel() % 10;
                TipDialog.showTip("您需要达到" + ((remainder == 0 ? 10 : 10 - remainder) + Role.getLevel()) + "级才能领取");
                openVipPage(-1);
                state = -1;
            }
        }
    }

    /**
     * 处理VIP返回事件
     * @return -1 表示关闭
     */
    public static int handleBack() {
        // While a tip is shown it takes the input and 0 is returned. Otherwise, in view mode, -1
        // from dispatchState is passed on so the VIP screen closes.
        int result = -1;
        if (TipDialog.isVisible()) {
            TipDialog.processTip();
        } else if (mode == TYPE_CAN_VIEW && dispatchState() == -1) {
            return result;
        }
        return 0;
    }

    /** 发送整数值 (内部使用) */
    private static void saveInt(int value) {
        // Same serialization pattern as saveTimestamp, for one int queued as packet 0x6000.
        DataStore.openOutput("data");
        DataStore.writeInt("data", value);
        byte[] bytes = DataStore.getOutputBytes("data");
        DataStore.closeOutput("data");
        PacketBuffer.addPacket((short)0x6000, bytes);
    }

    /** 处理升级礼包领取结果 */
    public static void handleDayClaim(String key) {
        // Same reply layout as handleClaimResult. On success the panel closes on its next input,
        // and the first icon and its badge are hidden. The tip is then forced visible, and a
        // silent upgrade query refreshes the state.
        byte code = DataStore.readByte(key);
        if (code == 0) {
            Role.setLevel(DataStore.readByte(key));
            Role.setHonorPoint(DataStore.readLong(key));
            Role.setCoin(DataStore.readLong(key));
            Role.setFood(DataStore.readLong(key));
            RoleTable.loadRoles(key);
        }
        String message = DataStore.readUTF(key);
        if (code == 0) {
            message = "领取成功!\n" + message;
            rewardTaken = true;
            hasGift = false;
            canClaim = false;
        }
        TipDialog.showTipWithType(message, 1);
        TipDialog.setTipVisible(true);
        saveState(TYPE_CAN_VIEW);
    }

    public static void refreshNotify() {
        // The tip is painted after the panel so it stays on top.
        if (mode == TYPE_CAN_VIEW) {
            drawState();
        }
        if (TipDialog.isVisible()) {
            TipDialog.paint();
        }
    }

    /**
     * Reads two ints, level then tier, in that order. A level other than -1 lets
     * handlePendingAction build the pending panel.
     */
    public static void loadVipLevel(String key) {
        vipLevel = DataStore.readInt(key);
        vipTier = DataStore.readInt(key);
    }
    /**
     * 定时刷新VIP信息
     */
    public static void checkNetwork() {
        // loadState 0 sends the session packet and moves to 1. If no reply moves it to 2 within a
        // minute, it falls back to 0 and the packet is sent again.
        if (loadState == 0) {
            loadState = 1;
            // The "msdk" channel and every other channel both identify themselves with the
            // platform's session key (GameInfo), as the same 0x6005 packet.
            if (GameConfig.getChannelId().equals("msdk")) {
                sendOtherRequest();
            } else {
                sendNameRequest();
            }
            lastUpdateTime = SceneManager.getTimeMillis();
        } else if (loadState == 1) {
            long now = SceneManager.getTimeMillis();
            if (now - lastUpdateTime >= 60000) {
                loadState = 0;
                lastUpdateTime = now;
            }
        }
        // For channels other than the one tested here, the daily and upgrade refresh timers also
        // run.
        if (!GameConfig.getChannelId().equals("txdtSG")) {
            tickCooldown();
            tickTimer();
        }
    }

    /** 加载排名列表数据 */
    private static void loadRanks(String key) {
        // The count is one signed byte. Each entry is a long followed by three UTF strings, read
        // in this order into the parallel arrays.
        byte count = DataStore.readByte(key);
        rankIds = new long[count];
        rankNames = new String[count];
        rankTitles = new String[count];
        rankExtra = new String[count];

        for (int i = 0; i < count; i++) {
            rankIds[i] = DataStore.readLong(key);
            rankNames[i] = DataStore.readUTF(key);
            rankTitles[i] = DataStore.readUTF(key);
            rankExtra[i] = DataStore.readUTF(key);
        }
    }

    public static void sendNameRequest() {
        // Marks the session load as in progress and queues packet 0x6005 with the platform session
        // token.
        loadState = 1;
        DataStore.openOutput("data");
        DataStore.writeUTF("data", GameInfo.getSessionToken());
        byte[] bytes = DataStore.getOutputBytes("data");
        DataStore.closeOutput("data");
        PacketBuffer.addPacket((short)0x6005, bytes);
    }
    public static void sendOtherRequest() {
        loadState = 1;
        DataStore.openOutput("data");
        DataStore.writeUTF("data", GameInfo.getSessionToken());
        byte[] bytes = DataStore.getOutputBytes("data");
        DataStore.closeOutput("data");
        PacketBuffer.addPacket((short)0x6005, bytes);
    }

    /** 分发状态处理 */
    public static int dispatchState() {
        // Returns -1 to close the screen and 0 to keep it. A state with no handler, such as 5,
        // returns 0.
        int result = 0;
        if (state == -1) return NONE;
        else if (state == STATE_SHOW_C) {
            result = getNoResult();
        } else if (state == STATE_SHOW_D) {
            result = handlePendingAction();
        } else if (state == STATE_IDLE) {
            result = handleNewHandVipInput();
        } else if (state == STATE_WAIT) {
            result = handleDayTaskInput();
        } else if (state == STATE_SHOW_A) {
            result = handleUpgradeInput();
        } else if (state == STATE_SHOW_B) {
            result = handleIllustrationInput();
        }
        return result;
    }

    /** 绘制当前状态 */
    public static void drawState() {
        // States 4 and 6 draw only their wait layer, and state 6 paints the loading tip. States 0
        // to 3 each draw their own panel.
        if (state == 4) clearPanelE();
        else if (state == 6) closeDialog();
        if (state == 0) drawNewHandVip();
        else if (state == 1) drawDayTaskPanel();
        else if (state == 2) drawUpgradePanel();
        else if (state == 3) drawIllustrationPanel();
    }

    static void clearPanelA() {
        // 空方法
    }

    static int getIdleCode() {
        return 0;
    }

    static void clearPanelB() {
        // 空方法
    }

    static void clearPanelC() {
        // 空方法
    }

    static int getNoneCode() {
        return 0;
    }

    static void clearPanelD() {
        // 空方法
    }

    /** 发送领取请求 (领取日福利) */
    public static void sendClaimDayTask() {
        // Queues packet 0x6012 with a single zero byte.
        PacketBuffer.addPacket((short)0x6012, new byte[]{0});
    }

    /** 发送领取请求 (领取升级奖励) */
    public static void sendClaimUpgrade() {
        // Queues packet 0x6016 with a single zero byte.
        PacketBuffer.addPacket((short)0x6016, new byte[]{0});
    }

    /** 发送加载VIP信息请求 */
    public static void sendLoadVipInfo() {
        // Queues packet 0x6018 with an empty payload.
        PacketBuffer.addPacket((short)0x6018, new byte[0]);
    }

    /** 获取当前VIP等级对应的图标 */
    private static String currentIconKey() {
        // Only level 1 has a tier icon, built from vipIconPath plus vipTier, so tier 3 gives
        // vip/vipIcon3. Every other level yields the empty literal.
        return vipLevel == 1 ? vipIconPath + vipTier : "";
    }

    /**
     * 获取空结果
     * @return -1
     */
    private static int getNoResult() {
        return -1;
    }

    private static void clearPanelE() {
        // 空方法
    }

    /**
     * 处理待处理的操作
     * @return -1 表示关闭
     */
    private static int handlePendingAction() {
        // Runs while in state 6. Returns -1 when no action is pending, when processTip returns
        // 200, or when vipLevel is -2. Returns 0 while vipLevel is still -1, so the wait continues
        // until loadVipLevel sets it.
        int result = -1;
        if (pendingAction != -1) {
            int tipResult = TipDialog.processTip();
            if (tipResult != 200) {
                int level = vipLevel;
                if (level != -2) {
                    if (level != -1) {
                        vipLevel = level;
                        // Action 0 chooses by membership and vipType: non-members get the
                        // privilege page, vipType 2 the daily panel, 3 an already-claimed tip that
                        // closes, and 0 or 1 the gift page. Any other action opens the upgrade
                        // panel.
                        if (pendingAction == 0) {
                            // 显示新手VIP或续费面板
                            if (vipLevel == 0) {
                                showPrivilegePage();
                            } else if (vipType != 0 && vipType != 1) {
                                if (vipType == 2) {
                                    if (showDayTaskPanel() == -1) {
                                        return result;
                                    }
                                } else if (vipType == 3) {
                                    TipDialog.setTipVisible(true);
                                    TipDialog.showTipWithType("您今日已领取过,请明日再来!", 1);
                                    return result;
                                }
                            } else if (showNewHandVip() == -1) {
                                return result;
                            }
                        } else {
                            if (showUpgradePanel() == -1) {
                                return result;
                            }
                        }
                    }
                    result = 0;
                }
            }
        }
        return result;
    }
}
