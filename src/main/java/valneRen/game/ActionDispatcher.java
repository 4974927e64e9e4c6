/*
 * Runs the country scene's overview panel and the sub-pages opened from it, and handles the server
 * replies those pages trigger. processState starts the page named by pageState. After that,
 * checkStepResult advances that page each step and updateState3 draws it, and both switch on the
 * same pageState values, so pageState is the state the three share. Reply handlers read fields in
 * a fixed order from the DataStore stream named by their argument, then update ScriptState or Role
 * and show a tip. Request methods write fields into a named output stream and queue the bytes
 * through PacketBuffer.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;
import scriptAPI.api.ScriptUtil;

/**
 * 国家概况面板及各页面的跳转、更新与绘制
 */
public class ActionDispatcher {


    /** 1 表示焦点在概况面板上 */
    static int focusMode;

    /** 概况列表每行按钮的位置 */
    static short[][] rowButtonRects;

    static short[] noticeButtonRect;

    static short[] subtitleButtonRect;

    static short[] lastButtonRect;

    /** 焦点所在元素：0=列表，1~4=按钮 */
    static byte focusTarget;

    static int focusRow;

    /** 当前页面 */
    static byte pageState;

    /**
     * Values of pageState. The switches below also use the literals 11, 12, 14 and 16, which have
     * no constant here.
     */
    static final byte PAGE_OCCUPY = 0;

    static final byte PAGE_ROLE = 2;

    static final byte PAGE_TOPLIST = 4;

    static final byte PAGE_CITY = 6;

    static final byte PAGE_DUTY = 8;

    static final byte PAGE_STAGE = 10;

    static final byte PAGE_CITY_MENU = 18;

    static final byte PAGE_REQUISITION = 20;


    public static boolean refreshPending;


    public static byte resultState;

    static int scrollOffset;


    static boolean dirty = false; // 表格脏标记

    static boolean allyDone = false; // 表格脏标记

    public static byte armyMode2;

    static long targetId;

    static byte subMode;

    static byte subState;



    static long[] countryIds2;




    static final int TAB_FIRST = 0;

    static final int TAB_SECOND = 2;

    static final int TAB_THIRD = 4;

    static final int TAB_FOURTH = 6;

    /** 概况面板区域：[x, y, width] */
    static short[] situationRect;

    /**
     * Screen metrics are read once, when the class is initialized, and are not updated afterwards.
     */
    static int screenWidth = ScriptUtil.getScreenWidth();

    static int screenHeight = ScriptUtil.getScreenHeight();

    /**
     * Scales with screen width using integer division: 5 at width 240, 10 at width 480, and 6 at
     * width 300 (1500 / 240 = 6).
     */
    static int margin = screenWidth * 5 / 240;

    /**
     * Width of the popup built by openMenuPopup, which also centers the popup with it: 70 when
     * margin is 5.
     */
    static int popupWidth = margin * 2 + 60;

    static int lineHeight = ScriptGraphics.getLineHeight();


    /** Enters the country scene (8): its frame, the "country" tabs and the main view. */
    public static void start() {
        // processState sets menuIndex to 1. Entering the scene puts it back to 0 before the panel
        // is drawn.
        CountryScreen.menuIndex = 0;
        CountryScreen.drawDutyPanel();
    }

    /** The country changed, or the scene starts afresh: cached tables and widgets go first. */
    public static void resetCountry() {
        // The clear comes before start, so the redraw does not use state left from the previous
        // country.
        CountryScreen.clearAllData();
        start();
    }

    /**
     * Both values are narrowed to short, so anything outside -32768..32767 wraps. The bytes are
     * taken from the stream before it is closed, and the same stream name is used for every step.
     */
    static void requestOwnItemRoleList(int first, int second) {
        DataStore.openOutput("reqCountryCreateOwnItemRoleList");
        DataStore.writeShort("reqCountryCreateOwnItemRoleList", (short) first);
        DataStore.writeShort("reqCountryCreateOwnItemRoleList", (short) second);
        byte[] data = DataStore.getOutputBytes("reqCountryCreateOwnItemRoleList");
        DataStore.closeOutput("reqCountryCreateOwnItemRoleList");
        PacketBuffer.addPacket((short) 5195, data);
    }

    /**
     * 读取并保存角色数据
     */
    static void applyRoleData(String s) {
        // Reads ten fields in a fixed order: int, long, long, int, long, long, then four shorts.
        // The stream carries no field tags, so this order must match the reply; one read out of
        // place shifts every later field. Both callers then call ScriptState.loadBonuses on the
        // same stream.
        ScriptState.setScore(DataStore.readInt(s));
        ScriptState.setStartTime(DataStore.readLong(s));
        ScriptState.setLeaveTime(DataStore.readLong(s));
        ScriptState.setCost(DataStore.readInt(s));
        ScriptState.setReward(DataStore.readLong(s));
        ScriptState.setExpireTime(DataStore.readLong(s));
        ScriptState.setAttackBonus(DataStore.readShort(s));
        ScriptState.setDefenseBonus(DataStore.readShort(s));
        ScriptState.setSpeedBonus(DataStore.readShort(s));
        ScriptState.setLuckBonus(DataStore.readShort(s));
    }

    /**
     * 绘制国家概况面板
     */
    public static void drawSituation() {
        // Stats indices as used here: [0] x, [1] y, [2] width, [3] visible height, [4] scroll
        // offset, [5] total content height. The list is drawn with x set 5 pixels inside the right
        // edge of panelRect2.
        ListManager.drawList("situation", ArmyPanel.panelRect2[0] + ArmyPanel.panelRect2[2] - 5, ArmyPanel.panelRect2[1], ListManager.getStats("situation")[3]);
        int[] clip = ScriptGraphics.getClip();
        // Rows are clipped to the panel's width and the list's visible height. The earlier clip is
        // restored once the rows are drawn.
        ScriptGraphics.setClip(ArmyPanel.panelRect2[0], ArmyPanel.panelRect2[1], ArmyPanel.panelRect2[2], ListManager.getStats("situation")[3]);
        short listX = ListManager.getStats("situation")[0];
        short listY = ListManager.getStats("situation")[1];
        // Each row gets an equal share of the content height, minus a 3-pixel gap: 200 over 8
        // items gives 25 - 3 = 22.
        int rowHeight = ListManager.getStats("situation")[5] / ListManager.getItemCount("situation") - 3;
        // With list width 200 and margin 5, rowWidth is 200 - 5 - 50 = 145. The notice and
        // subtitle text below also wrap to this width.
        int rowWidth = ListManager.getStats("situation")[2] - margin - (margin * 2 + 40);
        short scrollY = ListManager.getStats("situation")[4];
        // labels and values are parallel arrays indexed by row. Each has 8 entries, so the item
        // count of "situation" must not exceed 8.
        String[] labels = {TextLoader.getText(329, "", (String[][]) null),
                TextLoader.getText(330, "", (String[][]) null) + "",
                TextLoader.getText(331, "", (String[][]) null),
                TextLoader.getText(332, "", (String[][]) null),
                TextLoader.getText(1891, "", (String[][]) null),
                TextLoader.getText(1895, "", (String[][]) null) + "",
                TextLoader.getText(333, "", (String[][]) null),
                TextLoader.getText(2664, "", (String[][]) null)};
        // Row 4 shows StatB followed directly by StatC, with no separator.
        String[] values = {ScriptState.getPlayerName(), ScriptState.getRewardText(), ScriptState.getLevel() + "",
                "" + ScriptState.getStatA(), ScriptState.getStatB() + "" + ScriptState.getStatC(),
                "" + ScriptState.getStatD(), "" + ScriptState.getScore(), "" + ScriptState.getBudget()};
        for (int i = 0; i < ListManager.getItemCount("situation"); i++) {
            int offset = ListManager.itemOffset("situation", i);
            // 只绘制可见的行
            if (offset - scrollY <= ListManager.getStats("situation")[3] && offset - scrollY + rowHeight > 0) {
                TipDialog.drawPanel(5, listX, listY + offset - scrollY, rowWidth, rowHeight);
                // A row is highlighted only while focus is on the panel (phase 1) at level 0, the
                // list, and cellHeight holds that row's index.
                boolean focused = CountryScreen.phase == 1 && CountryScreen.level == 0 && CountryScreen.cellHeight == i;
                // Centers the text vertically in the row by adding (rowHeight - lineHeight) / 2 to
                // the row's top.
                TipDialog.drawTextAt(labels[i], listX + 5, (rowHeight - lineHeight) / 2 + (listY + offset - scrollY), 0, focused ? 16383799 : 8321219);
                // The value starts exactly where the label's measured width ends, so label texts
                // carry their own spacing.
                TipDialog.drawTextAt(values[i], ScriptGraphics.getTextWidth(labels[i]) + (listX + 5), (rowHeight - lineHeight) / 2 + (listY + offset - scrollY), 0,
                        focused ? 16383799 : 8321219);
                // Rows whose rankGrid entry is null get no frame. A non-null entry supplies x, y
                // and width in its first three slots.
                if (CountryScreen.rankGrid[i] != null) {
                    TipDialog.drawCenteredFrame(CountryScreen.rankGrid[i][0], CountryScreen.rankGrid[i][1], 8, CountryScreen.rankGrid[i][2], 2545, focused);
                }
            }
        }
        // The clip is restored before the notice, subtitle and buttons, which lie below the list
        // area.
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipDialog.drawWrappedText(TextLoader.getText(1899, "", (String[][]) null) + ":" + ScriptState.getNoticeText(),
                ArmyPanel.panelRect2[0], CountryScreen.cityPositions[1], rowWidth, 16383799);
        // Focus levels 1 to 4 correspond to the four frames drawn here and below, in drawing
        // order.
        TipDialog.drawCenteredFrame(CountryScreen.cityPositions[0], CountryScreen.cityPositions[1], 8, CountryScreen.cityPositions[2], 2618, CountryScreen.phase == 1 && CountryScreen.level == 1);
        TipDialog.drawCenteredText(ArmyPanel.panelRect2[0], CountryScreen.cityPositions[1] + TipDialog.getFrameWidth(8) + 3, 10, ArmyPanel.panelRect2[2], "", false);
        TipDialog.drawWrappedText(TextLoader.getText(1900, "", (String[][]) null) + ":" + ScriptState.getSubtitleText(),
                ArmyPanel.panelRect2[0], CountryScreen.cellIds[1], rowWidth, 16383799);
        TipDialog.drawCenteredFrame(CountryScreen.cellIds[0], CountryScreen.cellIds[1], 8, CountryScreen.cellIds[2], 2618, CountryScreen.phase == 1 && CountryScreen.level == 2);
        TipDialog.drawCenteredFrame(CountryPage.allyRect[0], CountryPage.allyRect[1], 8, CountryPage.allyRect[2], 2827, CountryScreen.phase == 1 && CountryScreen.level == 3);
        TipDialog.drawCenteredFrame(CountryScreen.cellSizes[0], CountryScreen.cellSizes[1], 8, CountryScreen.cellSizes[2], 2913, CountryScreen.phase == 1 && CountryScreen.level == 4);
    }

    static void setSelectedIndex(int index) {
        CountryPage.selectedIndex = index;
    }

    /**
     * type is narrowed to byte and count to short before writing, in that order.
     */
    static void requestUseItemConvertArmy(int type, int count) {
        DataStore.openOutput("reqCountryCreateUseItemConverArmy");
        DataStore.writeByte("reqCountryCreateUseItemConverArmy", (byte) type);
        DataStore.writeShort("reqCountryCreateUseItemConverArmy", (short) count);
        byte[] data = DataStore.getOutputBytes("reqCountryCreateUseItemConverArmy");
        DataStore.closeOutput("reqCountryCreateUseItemConverArmy");
        PacketBuffer.addPacket((short) 5204, data);
    }

    /**
     * Only processState sets menuIndex to 1 before starting a page. Pages other than 0 and 2 also
     * set BattleScreen.flushPending. A pageState with no branch here, such as 18, starts nothing.
     */
    public static void processState() {
        CountryScreen.menuIndex = 1;
        if (pageState == 0) {
            // 占领
            long l = ScriptState.getGold();
            // Owner state 0 opens the city panel at once in scene 10. State 1 requests the city
            // info and shows a waiting tip. Any other value does nothing.
            switch (CityTable.getOwnerState(l)) {
                case 0:
                    CityPanel.setCurrentFief(l);
                    CityPanel.reloadPanel();
                    SceneManager.setScene(10);
                    break;
                case 1:
                    CityPanel.requestCityInfo(0, l, null);
                    CityPanel.setHoverRow(0);
                    TipDialog.showTipAndActivate(TextLoader.getText(188, "", (String[][]) null));
                    break;
            }
        } else if (pageState == 2) {
            // 角色信息
            if (ScriptState.getRewardText().equals(Role.getName())) {
                RoleManager.init();
                SceneManager.setScene(42);
                SceneManager.setLastScene(6);
            } else {
                // 跳转玩家主城
                ClanManaFlow.sendRoleInfoRequest(ScriptState.getExperience(), ScriptState.getRewardText());
                TipDialog.showTipAndActivate(TextLoader.getText(1902, "", (String[][]) null));
            }
        } else if (pageState == 4) {
            // 战榜
            BattleScreen.flushPending = true;
            TopListPage.resetAll();
            TopListPage.setTopListTab(2);
        } else if (pageState == 6) {
            // 城市
            BattleScreen.flushPending = true;
            CountryPage.initCityPanel();
        } else if (pageState == 8) {
            // 任务列表
            BattleScreen.flushPending = true;
            CountryPage.checkDutyState();
        } else if (pageState == 10) {
            // 攻关
            BattleScreen.flushPending = true;
            CountryPanel.resetStage();
        } else if (pageState == 11) {
            // 国家
            BattleScreen.flushPending = true;
            AllyPanel.loadCountryData();
        } else if (pageState == 12) {
            // 国家公告
            BattleScreen.flushPending = true;
            CityPanel.showAnnouncement(ScriptState.getNoticeText());
        } else if (pageState == 16) {
            // 国家宣言
            BattleScreen.flushPending = true;
            CityPanel.showAnnouncement(ScriptState.getSubtitleText());
            // Only page 16 sets announceY to 1 after loading the text. Page 12 leaves it as
            // showAnnouncement set it.
            CityPanel.announceY = 1;
        } else if (pageState == 14) {
            // 兑换码
            BattleScreen.flushPending = true;
            CountryPage.resetState2();
        } else if (pageState == 20) {
            // 征收兑换奖励
            BattleScreen.flushPending = true;
            resetState2();
        }
    }

    /**
     * 处理服务器返回的结果并更新角色数据
     */
    public static void handleOfferResult(String s2) {
        // The result byte is read first but acted on only after the rest of the reply is consumed.
        // Role resources, the offer value and a flag byte follow, and role data and bonuses are
        // read only when the flag is 0.
        byte b = DataStore.readByte(s2);
        CountryScreen.loadRoleResources(s2);
        Role.setOffer(DataStore.readLong(s2));
        if (DataStore.readByte(s2) == 0) {
            applyRoleData(s2);
            ScriptState.loadBonuses(s2);
        }
        // On success the fourth value is the span leaveTime - startTime: a start of 100 and a
        // leave of 160 show 60.
        if (b == 0) {
            TipDialog.setTipVisible(false);
            TipDialog.showTip(TextLoader.getText(403, "",
                    new String[][]{{"", "" + ScriptState.getScore()},
                    {"", "" + ScriptState.getStartTime()},
                    {"", "" + ScriptState.getLeaveTime()},
                    {"", "" + (ScriptState.getLeaveTime() - ScriptState.getStartTime())},
                    {"", "" + ScriptState.getBonusF()},
                    {"", "" + ScriptState.getBonusG()}}));
        } else {
            // Codes -1 to -6 each select a text. Any other non-zero code shows an empty tip.
            String s3 = b == -1 ? TextLoader.getText(201, "", (String[][]) null)
                    : b == -2 ? TextLoader.getText(552, "", (String[][]) null)
                    : b == -3 ? TextLoader.getText(551, "", (String[][]) null)
                    : b == -4 ? TextLoader.getText(2120, "", (String[][]) null)
                    : b == -5 ? TextLoader.getText(215, "", (String[][]) null)
                    : b == -6 ? TextLoader.getText(2094, "", (String[][]) null) : "";
            TipDialog.showTip(s3);
        }

    }

    static void showSwitchResult(int result) {
        // Only results 1 and 0 change armyState and show a tip. Any other value leaves both alone.
        if (result == 1) {
            GamePanels.armyState = 17;
            TipDialog.showTipWithType(TextLoader.getText(454, "", (String[][]) null), 0);
        } else if (result == 0) {
            GamePanels.armyState = 7;
            TipDialog.showTipWithType(TextLoader.getText(455, "", (String[][]) null), 0);
        }
    }

    /**
     * 使用道具的结果
     */
    public static void handleUseItemResult(String s) {
        // The reply layout matches handleOfferResult, but the code-to-text mapping differs. A
        // non-zero flag shows a tip here, and the result tip is then shown after it.
        byte b = DataStore.readByte(s);
        CountryScreen.loadRoleResources(s);
        Role.setOffer(DataStore.readLong(s));
        if (DataStore.readByte(s) == 0) {
            applyRoleData(s);
            ScriptState.loadBonuses(s);
        } else {
            TipDialog.showTip(TextLoader.getText(543, "", (String[][]) null));
        }
        if (b == 0) {
            TipDialog.showTip(TextLoader.getText(2119, "", (String[][]) null) + "!");
        } else {
            String message = "";
            if (b == -1) {
                message = TextLoader.getText(552, "", (String[][]) null);
            } else if (b == -2) {
                message = TextLoader.getText(551, "", (String[][]) null);
            } else if (b == -3) {
                message = TextLoader.getText(553, "", (String[][]) null);
            } else if (b == -4) {
                message = TextLoader.getText(554, "", (String[][]) null);
            } else if (b == -5) {
                message = TextLoader.getText(555, "", (String[][]) null);
            } else if (b == -6) {
                message = TextLoader.getText(215, "", (String[][]) null);
            }
            TipDialog.showTip(message);
        }
    }

    /**
     * Advances the current page by one step. Values from the sub-page updaters are passed through
     * unchanged, and -1 is returned when the page has nothing to report.
     */
    public static int checkStepResult() {
        switch (pageState) {
            case 0:
                break;
            case 2:
                // 处理跳转到玩家主城界面
                int state = ClanManaFlow.getStateFlag();
                // For page 2, flag 0 returns 0 and flag 1 returns the sub-flow's result. Flag -1
                // clears the flag and falls through to -1.
                switch (state) {
                    case 0:
                        return 0;
                    case -1:
                        ClanManaFlow.resetStateFlag();
                        break;
                    case 1:
                        return ClanManaFlow.updateSubState();
                }
                break;
            case 4:
                // 战榜
                return TopListPage.updateCurrentPage();
            case 6:
                // 城市
                return CountryPage.updateCityPage();
            case 18:
                int i = CityPanel.getPageStateValue();
                // Sub-state 0 goes straight back to the city page. Sub-state 1 runs the city menu
                // until it returns 0.
                switch (i) {
                    case 0:
                        pageState = 6;
                        break;
                    case 1:

                        if (CityPanel.updateCityMenu() == 0) {
                            // The selected city is saved before initCityPanel and reapplied after
                            // it, so the same city stays selected on return to page 6.
                            int a = CountryPage.getSelectedCity();
                            CountryPage.initCityPanel();
                            CountryPage.selectCity(a);
                            pageState = 6;
                        }
                        break;
                }
                break;
            case 8:
                // 任务
                return CountryPage.updateMemberFlow();
            case 10:
                // 攻关
                return CountryPanel.updateStage();
            case 11:
                // 国家
                if (AllyPanel.pollLoad() == 0) {
                    return 0;
                }
                break;
            case 12:
                int k = CityPanel.handleAnnounce();
                if (k == 0) {
                    return 0;
                }
                if (k == 1) {
                    // Editing the notice needs flag 4. Without it the role kind is set to 0 and a
                    // refusal tip is shown.
                    if (ScriptState.getFlag(4)) {
                        // The input label allows at least 30 characters, or the current text's
                        // length if that is longer: a 45-character notice gives 45.
                        int l = 30;
                        if (CityPanel.announceText.length() > l) {
                            l = CityPanel.announceText.length();
                        }
                        ScriptSystem.createLabel("announce", TextLoader.getText(334, "", (String[][]) null), CityPanel.announceText, 0, 0, l, 0, false);
                    } else {
                        CityPanel.setRoleKind(0);
                        TipDialog.showTip(TextLoader.getText(335, "", (String[][]) null));
                    }
                } else if (k == 2) {
                    // A request is sent only when the edited text differs from the stored notice.
                    // Unchanged text shows a tip and the page stays open.
                    if (!CityPanel.announceText.equals(ScriptState.getNoticeText())) {
                        CountryPage.sendNoticeModify(0, CityPanel.announceText);
                        TipDialog.showTipAndActivate(TextLoader.getText(334, "", (String[][]) null));
                        return 0;
                    }
                    TipDialog.showTip(TextLoader.getText(336, "", (String[][]) null));
                }
                break;
            case 16:
                int m = CityPanel.handleAnnounce();
                if (m == 0) {
                    return 0;
                }
                if (m == 1) {
                    // The declaration follows the notice flow, but it is gated by flag 5, uses a
                    // fixed 15-character limit and compares against the subtitle text.
                    if (ScriptState.getFlag(5)) {
                        ScriptSystem.createLabel("announce", TextLoader.getText(337, "", (String[][]) null), CityPanel.announceText, 0, 0, 15, 0, false);
                    } else {
                        CityPanel.setRoleKind(0);
                        TipDialog.showTip(TextLoader.getText(338, "", (String[][]) null));
                    }
                } else if (m == 2) {
                    if (!CityPanel.announceText.equals(ScriptState.getSubtitleText())) {
                        CountryPage.sendNoticeModify(1, CityPanel.announceText);
                        TipDialog.showTipAndActivate(TextLoader.getText(337, "", (String[][]) null));
                        return 0;
                    }
                    TipDialog.showTip(TextLoader.getText(339, "", (String[][]) null));
                }
                break;
            case 14:
                // 兑换码
                return CountryPage.updateExchange();
            case 20:
                return CountryPage.tickRequisition();
        }
        return -1;
    }

    /**
     * Mode 2 builds the enemy panel and sets armyMode2 to 0. Any other value builds the buttons
     * and sets it to 1.
     */
    public static void setCountryMode(int a) {
        if (a == 2) {
            CountryPage.initEnemyPanel();
            armyMode2 = 0;
        } else {
            CountryPage.initEnemyButtons();
            armyMode2 = 1;
        }
    }

    /**
     * 公告/宣言修改结果
     */
    public static void handleNameInput(String s2) {
        // Layout: a result byte, a byte choosing the text (0 notice, 1 declaration), then the
        // text. On success announceText always takes the text, while ScriptState is updated only
        // for targets 0 and 1.
        byte b = DataStore.readByte(s2);
        byte b2 = DataStore.readByte(s2);
        String s3 = DataStore.readUTF(s2);
        if (b == 0) {
            CityPanel.announceText = s3;
            if (b2 == 0) {
                ScriptState.setNoticeText(CityPanel.announceText);
            } else if (b2 == 1) {
                ScriptState.setSubtitleText(CityPanel.announceText);
            }
            TipDialog.setTipVisible(false);
        } else {
            // Codes -1 to -4 each select a text. Any other non-zero code shows an empty tip.
            String s6 = b == -1 ? TextLoader.getText(498, "", (String[][]) null)
                    : b == -2 ? TextLoader.getText(307, "", (String[][]) null)
                    : b == -3 ? TextLoader.getText(558, "", (String[][]) null)
                    : b == -4 ? TextLoader.getText(556, "", (String[][]) null) : "";
            TipDialog.showTip(s6);
        }
    }

    /**
     * Draw counterpart of checkStepResult, keyed on the same pageState values. For page 2 it also
     * clears the flag when it is -1. Page 18 in sub-state 0 draws nothing.
     */
    public static void updateState3() {
        switch (pageState) {
            case 0:
                break;
            case 2:
                // 处理跳转到玩家主城界面
                int state = ClanManaFlow.getStateFlag();
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        ClanManaFlow.dispatchPage();
                        break;
                    case -1:
                        ClanManaFlow.resetStateFlag();
                        break;
                }
                break;
            case 4:
                // 战榜
                TopListPage.drawCurrentPage();
                break;
            case 6:
                // 城市
                CountryPanel.drawCities();
                break;
            case 8:
                // 任务
                CountryPage.drawMemberFlow();
                break;
            case 10:
                // 攻关
                CountryPanel.drawCurrentMode();
                break;
            case 11:
                // 国家
                AllyPanel.drawLoad();
                break;
            case 12:
                CityPanel.drawAnnounce(2788, null);
                break;
            case 16:
                CityPanel.drawAnnounce(3112, null);
                break;
            case 18:
                int i = CityPanel.getPageStateValue();
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        CityPanel.handleCurrentState();
                        break;
                }
                break;
            case 14:
                CountryPage.handleClick();
                break;
            case 20:
                CountryPage.refreshState();
                break;
        }

    }

    static final byte MODE_NONE2 = 0;

    static final byte MODE_TABS = 4;

    static byte STATE_ACTIVE = 1;

    public static void openMenuPopup(int index) {
        // The index is narrowed to byte and stored. Only 0, 1 and 2 fill the command arrays, and
        // in each set the last entry is pop_return, the only one with a picture.
        CountryPanel.pendingAction = (byte) index;
        short iconFrames[] = null;
        short iconIds[] = null;
        String labels[] = null;
        String commands[] = null;
        if (CountryPanel.pendingAction == 0) {
            commands = new String[] {"checkapply", "agree", "remove_apply", "pop_return"};
            iconFrames = new short[]{-1, -1, -1, 2938}; // no pictures but Return's: each button drawn as its text (the arrays were empty)
            // iconIds refers to the same array as iconFrames, so both arguments get the same value
            // for each button.
            iconIds = iconFrames;
            labels = new String[]{"", "", "", ""};
        } else if (CountryPanel.pendingAction == 1) {
            commands = new String[] {"checkvice", "recharge", "remove", "pop_return"};
            iconFrames = new short[]{-1, -1, -1, 2938};
            iconIds = iconFrames;
            labels = new String[]{"", "", "", ""};
        } else if (CountryPanel.pendingAction == 2) {
            commands = new String[] {"point", "pop_return"};
            iconFrames = new short[]{-1, 2938};
            iconIds = iconFrames;
            labels = new String[]{"", ""};
        }
        // Height grows with the number of commands: 4 commands with a frame width of 20 give 4 *
        // 30 = 120.
        int H = commands.length * (TipDialog.getFrameWidth(7) + 10);
        // The old group and its commands are removed before being added again, so reopening the
        // popup does not leave duplicate entries.
        ItemGroups.removeGroup("armymana_pop", true);
        for (int i = 0; i < commands.length; i++) {
            CommandBuffer.remove(commands[i]);
        }
        for (int i = 0; i < commands.length; i++) {
            CommandBuffer.addCommandWithText(commands[i], 7, iconIds[i], iconFrames[i], labels[i], popupWidth);
        }
        // The group is centered on screen, and its items are added only when addMenuGroup returns
        // 0.
        if (ItemGroups.addMenuGroup("armymana_pop", (screenWidth - popupWidth) / 2, (screenHeight - H) / 2, popupWidth, H) == 0) {
            for (int i = 0; i < commands.length; i++) {
                ItemGroups.addItem("armymana_pop", commands[i]);
            }
        }
    }

    /**
     * 解析列表表格数据
     */
    public static void parseTableData(String data) {
        // countryPages is created on first use as 2 by 2 and indexed by tab, so tab must be 0 or
        // 1.
        if (CountryScreen.countryPages == null) {
            CountryScreen.countryPages = new short[2][2];
        }
        byte type = DataStore.readByte(data);
        byte tab = DataStore.readByte(data);
        // For type 0 the layout is two shorts of page info, a size byte, then size pairs of a long
        // and a UTF string. Tab 0 stores them as ids and titles, tab 1 as colors and contents.
        if (type == 0) {
            CountryScreen.countryPages[tab][0] = DataStore.readShort(data);
            CountryScreen.countryPages[tab][1] = DataStore.readShort(data);
            byte size = DataStore.readByte(data);
            if (tab == 0) {
                countryIds2 = new long[size];
                CountryScreen.countryTitles = new String[size];
            } else if (tab == 1) {
                CountryScreen.countryContents = new String[size];
                CountryScreen.countryColors= new long[size];
            }
            for (int i = 0; i < size; ++i) {
                if (tab == 0) {
                    countryIds2[i] = DataStore.readLong(data);
                    CountryScreen.countryTitles[i] = DataStore.readUTF(data);
                } else if (tab == 1) {
                    CountryScreen.countryColors[i] = DataStore.readLong(data);
                    CountryScreen.countryContents[i] = DataStore.readUTF(data);
                }
            }
            // The tab's loading flag is cleared in any case, but its list is rebuilt only when
            // that tab is the one selected.
            if (tab == 0) {
                CountryPage.tab0Loading = false;
                if (tab == CountryPage.selectedTab) {
                    CountryPage.resetCountryList();
                }
            } else if (tab == 1) {
                CountryPage.tab1Loading = false;
                if (tab == CountryPage.selectedTab) {
                    CountryPage.resetCountryContents();
                }
            }
        } else {
            // A non-zero type clears both loading flags without reading further.
            CountryPage.tab0Loading = false;
            CountryPage.tab1Loading = false;
        }
    }

    public static void resetState2() {
        CountryPage.showRequitool();
        CountryPage.pageReset = 0;
    }

    // ---- replies to country requests that had no handler ----

    /** The preview of assigning resources to a member (5149): result byte and the text to confirm. */
    public static void assignTarget(String s) {
        TipDialog.setTipVisible(false);
        // The result byte is consumed only to reach the message, so success and failure show the
        // same way.
        DataStore.readByte(s);
        TipDialog.showTip(DataStore.readUTF(s));
    }

    /** Withdrawing an application (5199): result byte and message. */
    public static void handleRecruitMessage(String s) {
        TipDialog.setTipVisible(false);
        // The result byte is read and discarded, and the message is shown whatever the result.
        DataStore.readByte(s);
        TipDialog.showTip(DataStore.readUTF(s));
    }

    /** Cancelling the notice (5183): result byte and message. */
    public static void handleDonate(String s) {
        TipDialog.setTipVisible(false);
        // The result byte is read and discarded, and the message is shown whatever the result.
        DataStore.readByte(s);
        TipDialog.showTip(DataStore.readUTF(s));
    }

    /** Leaving the country (4107): result byte and message; on success the role has no country. */
    public static void onLeaveCountry(String s) {
        TipDialog.setTipVisible(false);
        byte result = DataStore.readByte(s);
        String message = DataStore.readUTF(s);
        // Only result 0 clears the country and restarts the scene. The message is shown after
        // that, for both outcomes.
        if (result == 0) {
            Role.setCounty(-1L);
            resetCountry(); // the country page, if shown, starts afresh instead of drawing the tables just cleared
        }
        TipDialog.showTip(message);
    }
}
